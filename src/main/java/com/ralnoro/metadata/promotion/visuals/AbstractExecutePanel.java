/*
 * Shows the progress of a promotion run inside a wizard tab: a list of numbered phase texts, a
 * bold status line with optional detail text, and an animated "working" icon. initialize must run
 * before layoutWidgets, startTimer or any callback, because it creates every widget, fills the
 * phase list from the handler's status messages and builds the timer. As the run goes on,
 * updateStatus moves the list selection one row forward and sets the status line, and
 * displayMessage appends detail text to that status. proceedToFinish detaches the listeners, keeps
 * the highest final status in the wizard data, marks the tab valid and, for an
 * AbstractPromotionWizard, sends it a FINISH action.
 */
package com.ralnoro.metadata.promotion.visuals;

import com.ralnoro.metadata.logical.TransportableTypeInterface;
import com.ralnoro.metadata.promotion.AbstractPromotionListener;
import com.ralnoro.metadata.promotion.MessageListener;
import com.ralnoro.metadata.promotion.PromotionHandler;
import com.ralnoro.metadata.promotion.StatusListener;
import com.ralnoro.swing.visuals.util.LayoutConstants;
import com.ralnoro.workspace.WsDescriptionWizardTab;
import com.ralnoro.workspace.WsUIUtilities;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.Iterator;
import java.util.Map;
import java.util.MissingResourceException;

import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.Timer;

/**
 * Receives phase changes as a StatusListener and detail text as a MessageListener; the shared
 * _status string links the two, since details are always appended to the last phase text.
 */
public abstract class AbstractExecutePanel extends WsDescriptionWizardTab 
implements MessageListener, StatusListener
//-----------------------------------------------------------------------------
{
   /** Text for the status details label **/
   private static final String DETAILS_START
      = RB.getStringResource("AbstractExecutePanel.DetailStart.txt");

   /** Text for the status details label **/
   private static final String DETAILS_END
      = RB.getStringResource("AbstractExecutePanel.DetailEnd.txt");

   /**
    * Separates the phase text from the detail text in displayMessage.
    */
   private static final char SPACE = ' ';

   /** Parent wizard user interface component. **/
   protected PromotionWizardInterface _wizard;
   
   /** Component which performs the promotion. **/
   protected PromotionHandler         _operation;
   
   /** Component which displays status for the various promotion phases **/
   protected JList                    _executionList;

   /** Component which displays status for the various promotion phases **/
   protected JScrollPane              _executionScrollPane;

   /** Text label for the execution status **/   
   protected JLabel                   _executionLabel;

   /** Text label for the execution status **/   
   protected JLabel                   _statusLabel;

   /** Image icon for the execution status **/   
   protected JLabel                   _processingLabel;


   
   /** Last status received from the promotion process **/   
   protected String                   _status;

   /** Currently selected index **/   
   private   int                      _selectedListIndex  = 0;

   /** When this is true, it means the panel has proceeded to finish **/
   protected boolean                  _finished           = false;

   /**
    * Fires every 250 ms once startTimer runs and drives timerAction; it is created in initialize,
    * so starting it before then fails.
    */
   protected Timer _timer;
   /**
    * Position in the eight-step icon cycle, kept in 1..8 by timerAction.
    */
   protected int   _imageCount = 0;

   /** Timer image 1 **/
   private static ImageIcon _time1Image
      = Images.getImageIcon(AbstractExecutePanel.class
                               ,RB.getStringResource("ImportExecutePanel.Time1.image"));

   /** Timer image 2 **/
   private static ImageIcon _time2Image
      = Images.getImageIcon(AbstractExecutePanel.class
                               ,RB.getStringResource("ImportExecutePanel.Time2.image"));

   /** Timer image 3 **/
   private static ImageIcon _time3Image
      = Images.getImageIcon(AbstractExecutePanel.class
                               ,RB.getStringResource("ImportExecutePanel.Time3.image"));

   /** Timer image 4 **/
   private static ImageIcon _time4Image
      = Images.getImageIcon(AbstractExecutePanel.class
                               ,RB.getStringResource("ImportExecutePanel.Time4.image"));

   /** Timer image 5 **/
   private static ImageIcon _time5Image
      = Images.getImageIcon(AbstractExecutePanel.class
                               ,RB.getStringResource("ImportExecutePanel.Time5.image"));

   /** Icon displayed with the current phase/status text **/
   private static ImageIcon _runningImage
      = Images.getImageIcon(AbstractExecutePanel.class
                               ,RB.getStringResource("ImportExecutePanel.RunningIcon.image"));

   /** Icon displayed for all non-current phases **/
   private static ImageIcon _emptyImage
      = Images.getImageIcon(AbstractExecutePanel.class
                               ,RB.getStringResource("ImportExecutePanel.Empty.image"));
   
   /**
    * Only stores the wizard and handler; no widget exists until initialize is called.
    */
   public AbstractExecutePanel(PromotionWizardInterface wizard, PromotionHandler operation)
   //-----------------------------------------------------------------------------
   {
      super();
      
      _wizard = wizard;
      _operation = operation;

   }

   
   public void initialize()
   //-----------------------------------------------------------------------------
   {
   
      
      _executionLabel = new JLabel();
      
      _statusLabel = new JLabel();
      _statusLabel.setIcon(_runningImage);
      _statusLabel.setPreferredSize(new Dimension(400,15));

      // Make it bold
      Font fnt = WsUIUtilities.getSystemDefaultFont();
      _statusLabel.setFont(fnt.deriveFont(Font.BOLD));
      
      _processingLabel = new JLabel();
      _executionScrollPane = new JScrollPane();
      _executionList = new JList();
      // A null background makes the list take its parent's background, so the rows blend into the
      // tab.
      _executionList.setBackground(null);
      _executionList.setCellRenderer(new StatusRenderer());

      _executionScrollPane.getViewport().setView(_executionList);
      
      DefaultListModel listModel = new DefaultListModel();
      _executionList.setModel(listModel);

      _executionScrollPane.getViewport().setView(_executionList);
                  
      // Message i is paired with resource key Status_(i+1); for example, the first message (index
      // 0) is prefixed by the text for AbstractExecutePanel.Status_1.txt.
      java.util.List messages = _operation.getStatusMessages();
      
      // Each phase message is prefixed with its numbered resource text; phases without one are skipped
      for( int i = 0; i < messages.size() ; i++ )
      {
         String msg = (String)messages.get(i);
         String resourceKey = new StringBuffer("AbstractExecutePanel.Status_")
                                       .append(i+1)
                                       .append(".txt")
                                       .toString();
         // If the numbered key is missing, the catch drops that phase, so the list may hold fewer
         // rows than there are messages.
         try
         {
            listModel.addElement(new StringBuffer()
                                        .append(RB.getStringResource(resourceKey))
                                        .append(msg)
                                        .toString());
         }
         catch(MissingResourceException e) {}                                       

      }
                 
      // Timer used to update the "working" image   
      java.awt.event.ActionListener listener = new java.awt.event.ActionListener() 
      {
         public void actionPerformed(java.awt.event.ActionEvent evt) 
         {
            timerAction();
         }
       };
      // The timer is only built here, not started; startTimer starts it.
      _timer = new Timer(250, listener);

   }


   public void layoutWidgets()
   //-----------------------------------------------------------------------------
   {            
      GridBagLayout gbl = new GridBagLayout();
      this.setLayout(gbl);
      // Rows 0 and 1 hold the heading label and the phase list; rows 2 to 4 hold nothing and so
      // take no height.
      this.add(_executionLabel,
                 new GridBagConstraints(0,                0, 
                                        1,                1,
                                        1.0,            0.0,
                                        GridBagConstraints.NORTHWEST,
                                        GridBagConstraints.BOTH,
                                        LayoutConstants.EMPTY_INSETS,
                                        0, 0));          
      // Weight 0.5 lets the list take part of the spare height, while the filler in row 7, at
      // weight 1.0, takes the rest; with 300 spare pixels the list gets about 100 and the filler
      // about 200.
      this.add(_executionScrollPane,
                 new GridBagConstraints(0,                1, 
                                        1,                1,
                                        1.0,            0.5,
                                        GridBagConstraints.NORTHWEST,
                                        GridBagConstraints.BOTH,
                                        LayoutConstants.EMPTY_INSETS,
                                        0, 0));                              
      // The bold status line and the animated icon sit below the list, each 5 pixels below the row
      // above it.
      this.add(_statusLabel,
                 new GridBagConstraints(0,                5,
                                        1,                1,
                                        0.0,            0.0,
                                        GridBagConstraints.NORTHWEST,
                                        GridBagConstraints.BOTH,
                                        new Insets(5,0,0,0),
                                        0, 0));
      this.add(_processingLabel,
                 new GridBagConstraints(0,                6,
                                        1,                1,
                                        0.0,            0.0,
                                        GridBagConstraints.NORTHWEST,
                                        GridBagConstraints.BOTH,
                                        new Insets(5,0,0,0),
                                        0, 0));
                                        
      // A gridwidth and gridheight of 0 equal GridBagConstraints.REMAINDER, so this empty panel
      // fills the rest of the grid and pushes the other rows to the top.
      this.add(new JPanel(),
                  new GridBagConstraints(0,               7,
                                       0,               0,
                                       1.0,             1.0,
                                       GridBagConstraints.NORTHWEST,             
                                       GridBagConstraints.BOTH,
                                       new Insets(12,12,12,12),
                                       0, 0)); 
      
   }


   /**
    * The panel is valid only once it has proceeded to finish
    */    
   public boolean validateData()
   //-----------------------------------------------------------------------------
   {
      return _finished;
   }


   /**
    * Status callback: it looks up the message for index and ignores null. The selected row comes
    * from the panel's own counter, not from index, so each accepted call selects the next row in
    * order, starting at row 0.
    */
   public void updateStatus(int index)
   //-----------------------------------------------------------------------------
   {
      String msg = _operation.getStatusMessages(index);

      if( msg != null )
      {
         _status = msg;
         _statusLabel.setText(_status);
         // Selecting the row is what makes StatusRenderer draw it bold with the running icon; the
         // post-increment moves on for the next call.
         _executionList.setSelectedIndex(_selectedListIndex++);
      }
      
   }

   
   /**
    * Attaches this panel to the promotion listener of every type in the handler; proceedToFinish
    * calls removeMessageListeners to undo this.
    */
   public void addMessageListeners()
   //-----------------------------------------------------------------------------
   {
      setMessageListeners(true);
   }

   public void removeMessageListeners()
   //-----------------------------------------------------------------------------
   {
      setMessageListeners(false);
   }


   /**
    * Walks the handler's type map and ignores the keys. Null types, promotion types other than 0
    * or 1, and listeners that are not AbstractPromotionListener are skipped, so add and remove
    * always touch the same set of listeners.
    */
   private void setMessageListeners(boolean add)
   //-----------------------------------------------------------------------------
   {

      Map types = _operation.getTypes();
      int promotionType = _operation.getPromotionType();

      Iterator iter = types.entrySet().iterator();

      while( iter.hasNext() )
      {
         Map.Entry entry = (Map.Entry)iter.next();
         TransportableTypeInterface pt = (TransportableTypeInterface)entry.getValue();

         if( pt != null )
         {
            // Get an export (0) or import (1) listener as needed
            Object obj = null;
            if( promotionType == 0 )
            {
               obj = pt.getExportListener();
            }
            else if( promotionType == 1 )
            {
               obj = pt.getImportListener();
            }

            // Add/remove AbstractPromotion listeners only
            if( obj != null && obj instanceof AbstractPromotionListener )
            {
               AbstractPromotionListener listener = (AbstractPromotionListener)obj;

               if( add )
               {
                  listener.addMessageListener(this);
               }
               else
               {
                  listener.removeMessageListener(this);
               }
            }

         }
      }
   }

   /**
    * Message callback: the status line becomes the last phase text from updateStatus followed by
    * the detail in DETAILS_START and DETAILS_END; a null or empty message restores the bare phase
    * text.
    */
   public void displayMessage(String message)
   //-----------------------------------------------------------------------------
   {
      StringBuffer sb = new StringBuffer();

      sb.append(_status);
      if( message != null && message.length() > 0 )
      {
         sb.append(SPACE);
         sb.append(DETAILS_START);
         sb.append(message);
         sb.append(DETAILS_END);
      }

      _statusLabel.setText(sb.toString());
   }

   /**
    * Cycles the "working" image forward and back through the timer images
    */    
   public void timerAction()
   //--------------------------------------------------------------------------
   {
      // Wraps after 8, so the count runs 1 to 8 over and over; each cycle takes 8 ticks of 250 ms,
      // which is 2 seconds.
      _imageCount++;
      if( _imageCount > 8 ) _imageCount = 1;

      // Steps 1 to 8 map to images 1,2,3,4,5,4,3,2, so the animation runs forward to image 5 and
      // back instead of jumping from 5 to 1.
      switch( _imageCount )
      {
         case 1:
            _processingLabel.setIcon(_time1Image);
            break;
         case 2:
            _processingLabel.setIcon(_time2Image);
            break;
         case 3:
            _processingLabel.setIcon(_time3Image);
            break;
         case 4:
            _processingLabel.setIcon(_time4Image);
            break;
         case 5:
            _processingLabel.setIcon(_time5Image);
            break;
         case 6:
            _processingLabel.setIcon(_time4Image);
            break;
         case 7:
            _processingLabel.setIcon(_time3Image);
            break;
         case 8:
            _processingLabel.setIcon(_time2Image);
            break;
         default:
            _processingLabel.setIcon(_time3Image);
            break;
      }

   }

   /**
    * Shows image 1 at once; the first tick then moves on from whatever _imageCount holds, which is
    * 1 after stopTimer, so the next image is 2.
    */
   public void startTimer()
   //--------------------------------------------------------------------------
   {
      _processingLabel.setVisible(true);
      _processingLabel.setIcon(_time1Image);
      _timer.start();

   }


   /**
    * Resetting the count to 1 means a restarted animation goes on smoothly from image 1 to image
    * 2.
    */
   public void stopTimer()
   //--------------------------------------------------------------------------
   {
      _timer.stop();
      _imageCount = 1;
   }

   /**
    * Locks all four wizard buttons so the user cannot move off the tab while the run is going on.
    */
   protected void disableButtons()
   //--------------------------------------------------------------------------
   {
     _wizard.getNextButton().setEnabled(false);
     _wizard.getBackButton().setEnabled(false);
     _wizard.getCancelButton().setEnabled(false);
     _wizard.getHelpButton().setEnabled(false);
   }


   /**
    * Does nothing when no wizard is set; otherwise the steps below run in order.
    */
   protected void proceedToFinish(int finalStatus)
   //-----------------------------------------------------------------------------
   {
      if( _wizard != null )
      {
        // Remove listeners
        _operation.removeStatusListener(this);
        removeMessageListeners();
  
        // Set final status, keeping the highest one reported
        Integer iStatus = (Integer)_wizard.getWizardData("STATUS");
        if( iStatus == null )
        {
          _wizard.replaceWizardData("STATUS", 
            new Integer(finalStatus));
        }
        else if( finalStatus > iStatus.intValue() )
        { 
          _wizard.replaceWizardData("STATUS", 
            new Integer(finalStatus));
        }
        
        // Must be set before the FINISH event, since validateData returns this flag and it is the
        // only thing that makes the tab valid.
        _finished = true;
        this.validate();
  
        // The event looks as if the Next button sent it, with id 1 and command FINISH; other
        // wizard types only get the status update.
        if( _wizard instanceof AbstractPromotionWizard )
        {
          ActionEvent event = new ActionEvent(_wizard.getNextButton(),
                                              1,
                                              "FINISH");
          ((AbstractPromotionWizard)_wizard).actionPerformed(event);
        }
      }
   }

   /**
    * Renders the current phase bold with the running icon
    */ 
   //-----------------------------------------------------------------------------
   class StatusRenderer
   extends JLabel
   implements javax.swing.ListCellRenderer
   //-----------------------------------------------------------------------------
   {

      /**
       * A single JLabel is reused for every row, so each call sets the text, icon, colours and
       * font again; the font is derived fresh from the list font each time, so a bold font does
       * not carry over to the next row.
       */
      public Component getListCellRendererComponent(JList list,
                                                    Object value,
                                                    int index,
                                                    boolean isSelected,
                                                    boolean cellHasFocus) 
      //-----------------------------------------------------------------------------
      {
         
         Font listFont = list.getFont();
                        
         String text = value.toString();
         
         // An empty row keeps the text and icon left over from the last row drawn; only colours,
         // enabled state and font are reset below.
         if( text != null && text.length() > 0 )
         {
           setText(text);
   
           // The selected row is the current phase that updateStatus chose, so it gets the running
           // icon and a bold font; every other row gets the empty icon and the plain list font.
           if( isSelected )
           {
              setIcon(_runningImage);
              Font boldFont = listFont.deriveFont(Font.BOLD);
              listFont = boldFont;
           }
           else
           {
              setIcon(_emptyImage);
           }   
         }
   
         // The list's own colours are used even for the selected row, so the selection shows only
         // through the icon and the bold font, not through a highlight.
         setBackground(list.getBackground());
         setForeground(list.getForeground());
            
         setEnabled(list.isEnabled());
         setFont(listFont);

         return this;

         
      }
   }

}
