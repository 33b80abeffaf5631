package com.ralnoro.metadata.promotion.visuals.connections;

import com.ralnoro.metadata.promotion.visuals.AbstractPromotionPanel;
import com.ralnoro.swing.visuals.util.LayoutConstants;
import com.ralnoro.workspace.WsTable;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JScrollPane;
import javax.swing.UIManager;

/**
 * <p><code>ConnectionPropertiesComponent</code> provides a GUI view of any properties associated with an import
 * connection.  The properties are displayed in a read-only table backed by an
 * <code>AbstractPropertiesTableModel</code>.</p>
 *
 */

public class ConnectionPropertiesComponent extends AbstractPromotionPanel
{
	
	protected WsTable _table;
	
	protected JScrollPane _scrollPane;
	
	protected AbstractPropertiesTableModel _model;
	

	/**
	 * Constructs the component for the given properties table model.
	 */
	public ConnectionPropertiesComponent(AbstractPropertiesTableModel model)
	{
		_model = model;
		
		initialize();
		layoutWidgets();
	}
	
	
	/**
	 * Loads the source and target data into the table model.
	 */
	public void loadComponent(Object sourceData, Object targetData)
	{
		_model.setPropertyData(sourceData, targetData);		
	}
	
	
	public String getLabel()
	{
		return RB.getStringResource("ConnectionPropertiesComponent.Label.txt");
	}
		
	
	private void initialize()
	{		
		_table = new WsTable(_model);
		// 3 equals JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS in Swing.
		_table.setAutoResizeMode(3);		
		_table.setBackground(UIManager.getColor("TextField.inactiveBackground"));
		_table.setRowHeaderVisible(false);
		_table.setRowHoldingEnabled(false);
		_table.setColumnHidingEnabled(false);
		_table.setColumnHoldingEnabled(false);
		_table.setColumnsReorderable(false);
		_table.setSortingEnabled(false);
		_table.setCellSelectionEnabled(false);
		// Read-only display: no sorting, selection, reordering or editing.
		_table.setEditable(false);
		_table.setModel(_model);
		
		_scrollPane = new JScrollPane(_table);		
	}
	
	
	private void layoutWidgets()
	{							
		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();
		
		this.setLayout(gbl);
		
				
		gbc = new GridBagConstraints();
		gbc.gridx =0;
		// Only child of the layout; gridy 1 with weights of 1.0 lets the scroll pane fill the
		// whole panel.
		gbc.gridy = 1;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.weightx = 1.0;
		gbc.weighty = 1.0;
		gbc.anchor  = GridBagConstraints.NORTHWEST;
		gbc.insets = LayoutConstants.EMPTY_INSETS;
		gbl.setConstraints(_scrollPane, gbc);		
		this.add(_scrollPane);
	}	

}
