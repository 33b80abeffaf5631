/*
 * Supplies the texts and cell values for a panel listing security connections, built on
 * InformationalConnectionPanel, which receives the operation and connection type unchanged. The
 * border label, title, description and both column headings are looked up in RB by fixed resource
 * keys. Each table row shows SecurityConnectionType's label for the source connection in the type
 * column and the connection's display name in the name column.
 */
package com.ralnoro.metadata.promotion.visuals.connections;

import com.ralnoro.metadata.promotion.ConnectionTypeInterface;
import com.ralnoro.metadata.promotion.ImportOperationInterface;
import com.ralnoro.metadata.promotion.SourceConnectionInterface;
import com.ralnoro.metadata.promotion.connections.SecurityConnectionType;

/** Panel to display information
  */
public class SecurityConnectionPanel extends InformationalConnectionPanel {

	/**	Construct
	 *	@param operation The operation this represents
	 *	@param type The connection type
	 */
	public SecurityConnectionPanel(ImportOperationInterface operation, ConnectionTypeInterface type) {
		super(operation, type);
	}

	/** Get the suffix of the help topic for this panel
	 * @return the suffix
	 */
	public String getHelpTopicSuffix() {
		// A fixed string rather than an RB lookup, so this suffix stays the same in every locale.
		return("misscontrolswin");
	}

	public String getPanelBorderLabel() {
		return RB.getStringResource("SecurityConnectionPanel.BorderTitle.txt");
	}

	public String getPanelDescription() {
		return RB.getStringResource("SecurityConnectionPanel.Desc.txt");
	}

	public String getPanelTitle() {
		return RB.getStringResource("SecurityConnectionPanel.Title.txt");
	}

	public String getTableSourceColumnName() {
		return RB.getStringResource("SecurityConnectionPanel.Column.Type.txt");
	}

	public String getTableTargetColumnName() {
		return RB.getStringResource("SecurityConnectionPanel.Column.Name.txt");
	}

	public String getTableSourceColumnValue(SourceConnectionInterface sourceValue) {
		return SecurityConnectionType.getConnectionLabel(sourceValue);
	}

	public String getTableTargetColumnValue(SourceConnectionInterface sourceValue) {
		// The source connection is dereferenced directly, so a null sourceValue throws here.
		return sourceValue.getDisplayName();
	}
}
