/*
 * Combo box whose popup keeps the box's width and, in SCROLLING_POPUP_STYLE, gets scroll bars,
 * including a horizontal one when items are wider than the box. updateUI installs a UI delegate
 * chosen by the current look and feel. createPopup builds a BasicComboPopup that reads the owning
 * box's popup style whenever it creates its scroller, configures it or is shown. setPopupStyle
 * accepts only the two style constants and reinstalls the UI on a change, because the scroller is
 * built only when the popup is created.
 */
package com.ralnoro.metadata.promotion.visuals.connections;

import com.sun.java.swing.plaf.motif.MotifLookAndFeel;
import com.sun.java.swing.plaf.windows.WindowsLookAndFeel;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.util.Vector;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JScrollPane;
import javax.swing.LookAndFeel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.plaf.ComboBoxUI;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicComboPopup;
import javax.swing.plaf.basic.ComboPopup;
import javax.swing.plaf.metal.MetalLookAndFeel;

/**
 * A Combo box that shows scroll bars when the popup list is larger than the combo box;
 * does not support auto-complete.
 */
public class EnhancedComboBox extends JComboBox {
	/**
	 * Returned by getUIClassID; updateUI builds its delegates directly and does not look this ID
	 * up in UIManager.
	 */
	private static final String uiClassID = "EnhancedComboBoxUI";

	public static final int STEPPED_POPUP_STYLE = 5;
	public static final int SCROLLING_POPUP_STYLE = 6;

	private int _popupStyle;

	public EnhancedComboBox() {
		super();
		initialize();
	}

	public EnhancedComboBox(ComboBoxModel aModel) {
		super(aModel);
		initialize();
	}

	public EnhancedComboBox(final Object[] items) {
		super(items);
		initialize();
	}

	public EnhancedComboBox(Vector items) {
		super(items);
		initialize();
	}

	/**
	 * Do setup in one place so all constructors work the same
	 */
	protected void initialize() {
		// JComboBox constructors already install a UI before this field is assigned, so updateUI
		// runs again here to rebuild it with the scrolling style.
		_popupStyle = SCROLLING_POPUP_STYLE;
		updateUI();
	}

	@Override
	public void processComponentKeyEvent(KeyEvent e) {
				
			
			// A press of key code 40 opens the popup if it is hidden and is never passed to the
			// superclass, even when the popup is already open; all other events, including
			// releases of that key, get the default handling.
			if (e.getKeyCode() == 40 && e.getID() == e.KEY_PRESSED) {
			
				if (!isPopupVisible())
					showPopup();
			} else {
				super.processComponentKeyEvent(e);
			}
	}

	@Override
	public String getUIClassID() {
		return uiClassID;
	}

	@Override
	public void updateUI() {
		ComboBoxUI comboUI = null;

		LookAndFeel lnf = UIManager.getLookAndFeel();
		ComponentUI ui;
		// Unknown look and feels fall back to the Metal delegate.
		if (lnf instanceof MetalLookAndFeel) {
			ui = new MetalEnhancedComboBoxUI();
		} else if (lnf instanceof WindowsLookAndFeel) {
			ui = new WindowsEnhancedComboBoxUI();
		} else if (lnf instanceof com.sun.java.swing.plaf.motif.MotifLookAndFeel) {
			ui = new MotifEnhancedComboBoxUI();
		} else {
			ui = new MetalEnhancedComboBoxUI();
		}
		setUI((javax.swing.plaf.ComboBoxUI) ui);
	}
	
    protected static ComboPopup createPopup(JComboBox comboBox) {
    	BasicComboPopup popup = new BasicComboPopup( comboBox ){
    		
    	    public void  show(){
    	      // A box of another class is treated as stepped, so no horizontal scroll bar is
    	      // reserved for it.
    	      int style = STEPPED_POPUP_STYLE;
    	      if (comboBox instanceof EnhancedComboBox) {
    	        style = ((EnhancedComboBox)comboBox).getPopupStyle();
    	      }
      	    Dimension popupSize = comboBox.getPreferredSize();
            
    	    boolean horizontalScrollBarPresent = false;
      	    // The popup is always forced to the box's current width, so a wider preferred width
      	    // means the list will need a horizontal scroll bar.
      	    if ((popupSize.width > comboBox.getSize().width) && (style == SCROLLING_POPUP_STYLE)) {
      	      horizontalScrollBarPresent = true;
          	}
    	      
      	    // Height is the height of getMaximumRowCount rows, plus the bar's height once known;
      	    // with box width 120, preferred width 200 and bar height 17 the size is 120 by that
      	    // row height plus 17.
      	    if(horizontalScrollBarPresent && (scroller.getHorizontalScrollBar().getHeight() != 0))
      	      popupSize.setSize(comboBox.getSize().width, getPopupHeightForRowCount(comboBox.getMaximumRowCount())+scroller.getHorizontalScrollBar().getHeight());
      	    else
            popupSize.setSize(comboBox.getSize().width, getPopupHeightForRowCount(comboBox.getMaximumRowCount()));
      	        
      	    // Bounds start at the bottom edge of the box.
      	    Rectangle popupBounds = computePopupBounds( 0, comboBox.getBounds().height, popupSize.width, popupSize.height);
      	    
          	  // Minimum, preferred and maximum are set to one size so layout cannot resize the
          	  // scroller.
          	  scroller.setMaximumSize(popupBounds.getSize());
              scroller.setPreferredSize(popupBounds.getSize());
              scroller.setMinimumSize(popupBounds.getSize());
              list.revalidate();
              int selectedIndex = comboBox.getSelectedIndex();
	          // Mirrors the box's selection in the list, clearing it when nothing is selected and
	          // scrolling the selected row into view.
	          if ( selectedIndex == -1 ) 
	          {
	            list.clearSelection();
	          }   
	          else
	          {
	            list.setSelectedIndex( selectedIndex );
	            list.ensureIndexIsVisible( selectedIndex );
	          }
	          
	          // the scroll bar height is only known once the popup has been shown
	          if(horizontalScrollBarPresent && (scroller.getHorizontalScrollBar().getHeight() == 0)){
	          	setVisible( true );
	          	Dimension dims = new Dimension(popupBounds.getSize());
              dims.height = dims.height + scroller.getHorizontalScrollBar().getHeight();
              scroller.setMaximumSize(dims.getSize());
              scroller.setPreferredSize(dims.getSize());
              scroller.setMinimumSize(dims.getSize());
              list.revalidate();
	          }
	          final BasicComboPopup popup = this;
              final Rectangle popupBnds = popupBounds;
              // Placement is deferred to the event queue and uses JPopupMenu's show(Component,
              // int, int) rather than this no-argument override, so it does not recurse.
              SwingUtilities.invokeLater(new Runnable(){
                public void run(){
                  popup.show( comboBox, popupBnds.x, popupBnds.y);
                }
              });
        }
    	  
          protected JScrollPane createScroller() {
            int style = STEPPED_POPUP_STYLE;
            if (comboBox instanceof EnhancedComboBox) {
              style = ((EnhancedComboBox)comboBox).getPopupStyle();
            }
            // Scrolling style lets both bars appear as needed, while stepped style keeps the
            // default scroller.
            if (style == SCROLLING_POPUP_STYLE) {
              JScrollPane scrollPane = new JScrollPane(list, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
              return scrollPane;

            } else {
              return super.createScroller();
            }
          }
    
          protected void configureScroller(){
            int style = STEPPED_POPUP_STYLE;
            if(comboBox instanceof EnhancedComboBox){
              style = ((EnhancedComboBox)comboBox).getPopupStyle();
            }
            if(style == SCROLLING_POPUP_STYLE){
                // The scroller and its bars are made unfocusable so they cannot take focus from
                // the combo box, and the border is dropped.
                scroller.setFocusable(false);
                scroller.getHorizontalScrollBar().setFocusable(false);
                scroller.getVerticalScrollBar().setFocusable(false);
                scroller.setBorder(null);
            } else
              super.configureScroller();
          }
    	};

    	return popup;
      }
    
    
	public int getPopupStyle() {
		return _popupStyle;
	}

	public void setPopupStyle(int popupStyle) {
		// Values other than the two style constants are silently ignored.
		if (popupStyle != STEPPED_POPUP_STYLE
				&& popupStyle != SCROLLING_POPUP_STYLE)
			return;
		// Listeners are notified and the UI rebuilt only on a real change, so setting the current
		// style again does nothing.
		if (this._popupStyle != popupStyle) {
			final int oldValue = this._popupStyle;
      this._popupStyle = popupStyle;
			firePropertyChange("popupStyle", oldValue, popupStyle);
			updateUI();
		}
	}

}
