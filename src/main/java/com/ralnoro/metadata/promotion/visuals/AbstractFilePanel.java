/*
 * Wizard tab with a label, a text field and a Browse button for choosing a ".spk" package file.
 * initialize creates the widgets and pre-fills the field from a static previous file name that all
 * instances share, and layoutWidgets arranges them. getSelectedFileName turns the typed text into
 * a full path with the extension, and getSelectedDirectory derives the folder where the
 * JFileChooser opened by onBrowse starts. setCurrentDirectory stores a file's parent folder
 * through PromotionUtil.
 */
package com.ralnoro.metadata.promotion.visuals;

import com.ralnoro.metadata.promotion.PromotionUtil;
import com.ralnoro.swing.visuals.LabelView;
import com.ralnoro.swing.visuals.util.Util;
import com.ralnoro.visuals.AutoSizingGridLayout;
import com.ralnoro.workspace.WATextField;
import com.ralnoro.workspace.WsDescriptionWizardTab;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.filechooser.FileFilter;

/**
 * Abstract wizard tab used to select the package file
 * for importing/exporting objects.
 */
public abstract class AbstractFilePanel extends WsDescriptionWizardTab
{
	/**
	 * Paths are split only on the platform separator, so on Windows a path typed with "/" has no
	 * split point.
	 */
	protected final static String FILE_SEPARATOR =
        System.getProperty("file.separator");
		
    protected String _currentDirectory;
    
    protected String _labelText;
    protected String _fileName;
    
    protected LabelView _fileLabel; 
    protected WATextField _fileText;
    protected JButton _browseButton;
    
    /**
     * Static, so its value carries over to every later instance in the JVM.
     */
    static String _previousFileName = "";

    /**
     * Initialize variables.
     */
    public void initialize()
    {
        super.initialize();

        // get current directory
        _currentDirectory = PromotionUtil.getCurrentDirectory();
        
        _fileText = new WATextField();
        // Calls length() without a null check, so setPreviousFileName must not be given null.
        if(_previousFileName.length() > 0)
        {
        	// set previous file name
        	_fileText.setText(_previousFileName);
        }
        
        _fileLabel = new LabelView();

        _browseButton = new JButton();
		Util.configureMnemonicForButton(_browseButton,RB.getStringResource("Common.Browse.txt")); 
        _browseButton.addActionListener(new ActionListener(){
        	public void actionPerformed(ActionEvent e) {
        		onBrowse();
        	}});

        // set the label of the dialog
        _fileLabel.setVerticalAlignment(SwingConstants.BOTTOM);
        _fileLabel.setWrapStyleWord(true);
        _fileLabel.setLineWrap(true);

       	// _labelText must be set before initialize runs; otherwise the label receives null.
       	_fileLabel.setText(_labelText);
		
    }
    
    public void layoutWidgets()
    {
        AutoSizingGridLayout layout = new AutoSizingGridLayout(0, 1, 5, 10, true, true, true);
        setLayout(layout);
        add(_fileLabel);

        JPanel filePanel = new JPanel();
        AutoSizingGridLayout fileLayout = new AutoSizingGridLayout(1, 2, 5, 5, true, true, true);
        fileLayout.setRemainderColumn(1);
        filePanel.setLayout(fileLayout);
        filePanel.add(_fileText);
        filePanel.add(_browseButton);
        add(filePanel);
    }
    
    public static void setPreviousFileName(String fileName)
    {
    	_previousFileName = fileName;
    }
    
    public static String getPreviousFileName()
    {
    	return _previousFileName;
    }

    public abstract void setText(String text);
    
    
    /**
     * Stores the parent directory of the given file as the current directory.
     * 
     */
    protected void setCurrentDirectory(String fileName)
    {
    	if(fileName == null)
    	{
    		return;
    	}
    	
    	// For "/data/pkg/a.spk" this stores "/data/pkg"; a name without a separator leaves the
    	// stored directory unchanged.
    	int index = fileName.lastIndexOf(FILE_SEPARATOR);
    	if(index > -1)
    	{
    		String parentPath = fileName.substring(0, index);
    		PromotionUtil.setCurrentDirectory(parentPath);
    	}
    }
    
    /**
     * Gets the selected filename from the text field.
     * 
     */
    public String getSelectedFileName()
    {
    	// Empty text gives null. "export" becomes the current directory plus "/export.spk".
    	// "/tmp/x.SPK" is kept as it is. "/tmp/dir/" gives null. "/tmp/x.Spk" becomes
    	// "/tmp/x.Spk.spk", because only all-lowercase and all-uppercase extensions are
    	// recognised.
    	String fileName = _fileText.getText().trim();
    	if(fileName.length() == 0)
    	{
    		return null;
    	}
    	
    	if(fileName.indexOf(FILE_SEPARATOR) < 0)
    	{
    		// file chooser defaults to current directory
    		fileName = PromotionUtil.getCurrentDirectory() + FILE_SEPARATOR + fileName;
    	}
    	else if(fileName.endsWith(FILE_SEPARATOR))
    	{
    		// it appears that a directory has selected - cannot be a package file
    		return null;
    	}
    	
    	if(!fileName.endsWith(".spk") &&
    			!fileName.endsWith(".spk".toUpperCase()))
    	{
    	    // add the extension
    	    fileName += ".spk";
    	}
    	return fileName;
    }

    public String getSelectedDirectory()
    {
    	String fileName = _fileText.getText().trim();
        if(fileName.length() == 0)
        {
            return null;
        }
        
        // Rules in order: a trailing separator is returned as typed, and a package path with a
        // separator gives its parent. An existing directory gives the path with a separator
        // appended. Any other text gives its parent, or null when it has no separator, so a bare
        // "a.spk" gives null.
        if(fileName.endsWith(FILE_SEPARATOR))
        {
            return fileName;
        }
        
        if(fileName.endsWith(".spk") ||
           fileName.endsWith(".spk".toUpperCase()))
        {
            int index = fileName.lastIndexOf(FILE_SEPARATOR);
            if(index > -1)
            {
            	return fileName.substring(0, index);
            }
        }
        
        // For "/tmp/out", this gives "/tmp/out/" when it is a directory and "/tmp" otherwise.
        String dir = fileName + FILE_SEPARATOR;
        File directory = new File(dir);
        if(directory.exists() && directory.isDirectory())
        {
        	return dir;
        }
        
        int index = fileName.lastIndexOf(FILE_SEPARATOR);
        return (index == -1) ? null : fileName.substring(0, index);
    }

    private void onBrowse()
    {
    	// Falls back to the stored current directory when the text yields no folder.
    	String defaultPath = getSelectedDirectory();
    	if(defaultPath == null)
    	{
    		defaultPath = PromotionUtil.getCurrentDirectory();
    	}
    	
        JFileChooser chooser = new JFileChooser(defaultPath);          
        chooser.setApproveButtonText(RB.getStringResource("FilePanel.OK.txt"));
        chooser.setDialogTitle(RB.getStringResource("FilePanel.Browse.txt"));
        chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        chooser.addChoosableFileFilter(new BrowseFilter());
        int rc = chooser.showOpenDialog(this);
        if (rc == JFileChooser.APPROVE_OPTION) 
        {
            File selectedFile = chooser.getSelectedFile();
            if(selectedFile != null)
            {
            	String path = selectedFile.getPath();
            	// The chosen path goes into the field unchanged; the extension is added later by
            	// getSelectedFileName, and the stored current directory is not updated here.
            	_fileText.setText(path);
            }
        }
    }
    
	private class BrowseFilter extends FileFilter
	{
	    public boolean accept(File f)
	    {
	        // Directories are accepted so the user can move between folders; the extension check
	        // ignores case.
	        if (f.isDirectory())
	        {
	        	return true;
	        }
	        
	        String name = f.getName().toLowerCase();
	        if (name.endsWith(".spk"))
	        {
	            return true;
	        }
	
	        return false;
	    }
	
	    public String getDescription()
	    {
	        return RB.getStringResource("FilePanel.Filter.Description.txt");
	    }
	}
}
