package com.ralnoro.metadata.promotion.visuals.connections;

import com.ralnoro.swing.visuals.tableview.SortHeaderRenderer;
import com.ralnoro.swing.visuals.tableview.TableView;
import com.ralnoro.swing.visuals.tableview.TableViewUtil;
import com.ralnoro.table.SortException;
import com.ralnoro.table.SortableInterface;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Point;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.MouseInputAdapter;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

/**
 * This is a special table used for the connection mapping that keeps trying to Select the first row.
 */
public class PromotionTable extends TableView implements ListSelectionListener {
	/** Specialized model with more sorting */
	private SortableInterface sortableModel;

	/** Header click handler added by the latest sortable setModel call */
	private MouseInputAdapter headerSortAdapter;

	/**
	 * PromotionTable constructor.
	 */
	public PromotionTable() {
		super();
	}

	/**
	 * PromotionTable constructor.
	 *
	 * @param numRows
	 *            number of rows
	 * @param numColumns
	 *            number of columns
	 */
	public PromotionTable(int numRows, int numColumns) {
		super(numRows, numColumns);
	}

	/**
	 * PromotionTable constructor.
	 *
	 * @param dm
	 *            a model
	 */
	public PromotionTable(TableModel dm) {
		super(dm);
	}

	/**
	 * This constructor specifies the table data and column names.
	 *
	 * @param rowData
	 *            An Object[][] containing the cell values.
	 * @param columnNames
	 *            An Object[] containing column names.
	 */
	public PromotionTable(Object[][] rowData, Object[] columnNames) {
		super(rowData, columnNames);
	}

	/**
	 * This constructor specifies the table data and column names.
	 *
	 * @param rowData
	 *            A Vector containing the row data.
	 * @param columnNames
	 *            A Vector containing the column names.
	 */
	public PromotionTable(Vector rowData, Vector columnNames) {
		super(rowData, columnNames);
	}

	/**
	 * PromotionTable constructor.
	 *
	 * @param dm
	 *            a model
	 * @param cm
	 *            a column model
	 */
	public PromotionTable(TableModel dm, TableColumnModel cm) {
		super(dm, cm);
	}

	/**
	 * PromotionTable constructor.
	 *
	 * @param dm
	 *            a model
	 * @param cm
	 *            a column model
	 * @param sm
	 *            a selection model
	 */
	public PromotionTable(TableModel dm, TableColumnModel cm, ListSelectionModel sm) {
		super(dm, cm, sm);
	}

	/**
	 * Down arrow while a combo box editor is active opens its popup instead of moving the row
	 * selection; returning false leaves the key to the combo box.
	 */
	protected boolean processKeyBinding(KeyStroke stroke, KeyEvent evt, int condition, boolean pressed) {
		Component cellEditorComp = this.getEditorComponent();
        if( cellEditorComp != null  &&
          (  cellEditorComp instanceof JComboBox )  &&
          evt.getKeyCode() == KeyEvent.VK_DOWN )
		{
		    JComboBox combo = (JComboBox) cellEditorComp;
			if ( ! combo.isPopupVisible() ) {
		        combo.showPopup();
		    	}
		    // Also reached when the popup is already open, so a second Down never reaches the
		    // table bindings.
		    return false;
	    	}
		return super.processKeyBinding(stroke, evt, condition, pressed);
	}

	/**
	 * Key events on cells involved in editing get no special processing here.
	 *
	 * @param e the KeyEvent.
	 */
	public void processComponentKeyEvent(java.awt.event.KeyEvent e) {

	}

	public void initializeLocalVars() {
		super.initializeLocalVars();
		// Columns are fixed in place and resize each other, so model index 0 stays the leftmost,
		// control-colored column.
		setAutoResizeMode(AUTO_RESIZE_SUBSEQUENT_COLUMNS);
		getTableHeader().setReorderingAllowed(false);
		this.setRowHeaderVisible(false);
		this.setCellSelectionEnabled(false);	// Change from super setting
		this.setColumnSelectionAllowed(false);	// Change from super setting
		this.setRowSelectionAllowed(true);		// Change from super setting
		// Single row selection lets valueChanged treat "no selected row" as the one state to
		// correct.
		this.getRowModel().getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);	// Change from super setting
		// The table listens on both the row model and its own selection model, so valueChanged can
		// run twice for one change.
		this.getRowModel().getSelectionModel().addListSelectionListener(this);	// Change from super setting
		this.setPopupMenuEnabled(false);
		this.getSelectionModel().addListSelectionListener(this);
		
		SortHeaderRenderer headerRenderer = new SortHeaderRenderer();
		headerRenderer.setHorizontalAlignment(SwingConstants.LEFT);
		getTableHeader().setDefaultRenderer(headerRenderer);
				
		this.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// set tool tips using cell values.
		this.addMouseMotionListener(new MouseMotionAdapter(){
			public void mouseMoved(MouseEvent event) {
				// determine point of mouse position
				Point p = event.getPoint();

				// findOut the table column of mouse position
				int hitColumnIndex = columnAtPoint(p);

				// find out the table row of mouse position
				int hitRowIndex = rowAtPoint(p);

				// columnAtPoint and rowAtPoint return -1 off the cells; the tip is then left as it
				// was.
				if ((hitColumnIndex != -1) && (hitRowIndex != -1)) {
					// peel out the table element
					Object obj = getValueAt(convertRowIndexToModel(hitRowIndex), convertColumnIndexToModel(hitColumnIndex));
					// A null cell value clears the tip instead of showing "null".
					String tip = null;
					if (obj != null) tip = obj.toString();
					// sets a tool tip text for our JTable
					setToolTipText(tip);
				}
			}
		} );
	}
	
	public void setModel(TableModel newModel) {
		super.setModel(newModel);
		// Add sorting for table model
		if ( newModel instanceof SortableInterface ) {
			this.sortableModel = (SortableInterface)newModel;
			try {
				// Initial sort is ascending (direction 0) on model column 0; a SortException is
				// ignored and the model keeps its order.
				this.sortableModel.sort(new String[] {newModel.getColumnName(0)}, new int[] {0});
			} catch ( SortException e ) {
			}
			// Each call with a sortable model replaces the header listener pair added by the
			// previous call, so only one handler runs the sort.
			MouseInputAdapter mouseAdapter = new MouseInputAdapter() {
				boolean pressOk = false;
				/**
				 * A drag on the header cancels a pending sort click.
				 * @param event The mouse event.
				 */
				public void mouseDragged(MouseEvent event) {
					pressOk = false;
				}

				/**
				 * A press counts as a sort click only while the header shows the default cursor.
				 * @param event The mouse event.
				 */
				public void mousePressed(MouseEvent event) {
					// A non-default cursor on the header means a column-resize press, which must
					// not sort.
					if (getTableHeader().getCursor() == Cursor.getDefaultCursor()) {
						pressOk = true;
					} else {
						pressOk = false;
					}
				}

				public void mouseReleased(MouseEvent event) {
					if (! SwingUtilities.isLeftMouseButton(event)) return;
					if (! pressOk) return;
					// Get the column that was clicked on.
					int col = convertColumnIndexToModel(getTableHeader().columnAtPoint(event.getPoint()));
					String columnName = TableViewUtil.getColumnName(getModel(), col);
		    
					// Only sort if the model allows sorting on this column.
					if (sortableModel.isSortAllowed() &&  sortableModel.isColumnSortable(columnName) ) {

						String[] columns = sortableModel.getSortedColumns();
						int[] directions = sortableModel.getSortedDirections();
						// A column not already sorted starts ascending (0); a column already
						// sorted flips, 0 to 1 and anything else to 0.
						int direction = 0;
						// Existing Sort Column
						if ((columnName != null) && (columns != null) && (directions != null) &&
								(columns.length == directions.length)) {
								// Loop through all the selected columns and their directions
								for (int i = 0; i < columns.length; i++) {
									// If the same column exists - flip the direction
									if (columnName.equals(columns[i])) {
										// get opposite direction
										if (directions[i] == 0) {
											direction = 1;
										} else {
											direction = 0;
										}
										break;
									}
								}
						}
						// Only the clicked column is sorted, so any multi-column sort is replaced
						// by a single key.
						List newColumns = new ArrayList();
						List newDirections = new ArrayList();
						newColumns.add(columnName);
						newDirections.add(new Integer(direction));
						int size = newDirections.size();
						int[] ndirections = new int[size];
						for (int i = 0; i < size; i++) {
							ndirections[i] = ((Integer) newDirections.get(i)).intValue();
						}
						try {
							sortableModel.sort((String[]) newColumns.toArray(new String[0]), ndirections);
						} catch (SortException ex) {
							ex.printStackTrace();
						}
						// Repaint the column header
						getTableHeader().repaint();
					}
				}
		    	};
		    	if (headerSortAdapter != null) {
		    		getTableHeader().removeMouseMotionListener(headerSortAdapter);
		    		getTableHeader().removeMouseListener(headerSortAdapter);
		    	}
		    	headerSortAdapter = mouseAdapter;
		    	getTableHeader().addMouseMotionListener(mouseAdapter);
		    	getTableHeader().addMouseListener(mouseAdapter);
		    }
	}

	/**
	 * Same initial sort as setModel, but adds no header click handlers.
	 */
	public void setModel2(TableModel newModel) {
		super.setModel(newModel);
		// Add sorting for table model
		if ( newModel instanceof SortableInterface ) {
			this.sortableModel = (SortableInterface)newModel;
			try {
				this.sortableModel.sort(new String[] {newModel.getColumnName(0)}, new int[] {0});
			} catch ( SortException e ) {
			}
		}
	}
    
	/** Listen for changes to the selected cell.
	 * @param e the ListSelectionEvent
	 */
	public void valueChanged(ListSelectionEvent e) {
		super.valueChanged(e);
		int firstIndex = e.getFirstIndex();
		// Reselects the row at the event's first index whenever the selection becomes empty, so a
		// row stays selected while rows exist.
		if ( this.getSelectedRow() == -1 && this.getRowCount() > firstIndex ) {
			this.setRowSelectionInterval(firstIndex,firstIndex);
		}
	}

	protected void validateCurrentCell() {
		super.validateCurrentCell();
		// Column 0 holds labels, so the current cell moves to column 1 whenever the table has more
		// than one column.
		if (this.getColumnCount() > 1 && this.getCurrentColumn() == 0) {
			this.setCurrentColumn(1);
		}
	}
	protected void repaintCurrentCell() {
		super.repaintCurrentCell();
		if (this.getCurrentRow() >= 0 && this.getCurrentColumn() >= 0) {
			// Also repaints column 0 of the current row so its selected coloring follows the
			// current row.
			repaint(this.getCellRect(this.getCurrentRow(), 0, false));
		}
	}
}
