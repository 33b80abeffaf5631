/*
 * Informational panel listing missing resources: each row shows the source connection's display
 * name and, for MissingResourceConnection rows, the resource path. All titles and column names
 * come from MissingResourceConnectionPanel resource strings.
 */
package com.ralnoro.metadata.promotion.visuals.connections;

import com.ralnoro.metadata.promotion.ConnectionTypeInterface;
import com.ralnoro.metadata.promotion.ImportOperationInterface;
import com.ralnoro.metadata.promotion.SourceConnectionInterface;
import com.ralnoro.metadata.promotion.connections.MissingResourceConnection;

public class MissingResourceConnectionPanel extends InformationalConnectionPanel
{
    public MissingResourceConnectionPanel(ImportOperationInterface importOperation, ConnectionTypeInterface type)
    {
        super(importOperation, type);
    }

    public String getHelpTopicSuffix(){return "missresourceswin";}
    public String getPanelBorderLabel(){return RB.getStringResource("MissingResourceConnectionPanel.BorderTitle.txt");}
    public String getPanelDescription(){return RB.getStringResource("MissingResourceConnectionPanel.Desc.txt");}
    public String getPanelTitle(){return RB.getStringResource("MissingResourceConnectionPanel.Title.txt");}

    /**
     * Overrides the default source and target headers with Type and Path column names.
     */
    public String getTableSourceColumnName()
    {
        return RB.getStringResource("MissingResourceConnectionPanel.Column.Type.txt");
    }

    public String getTableTargetColumnName()
    {
        return RB.getStringResource("MissingResourceConnectionPanel.Column.Path.txt");
    }

    public String getTableSourceColumnValue(SourceConnectionInterface sourceValue)
    {
        return sourceValue.getDisplayName();
    }

    /**
     * Only MissingResourceConnection has a path; any other source connection shows the
     * Common.Unknown text, the same fallback the table model uses for keys that are not
     * connections.
     */
    public String getTableTargetColumnValue(SourceConnectionInterface sourceValue)
    {
        if(sourceValue instanceof MissingResourceConnection)
        {
            return ((MissingResourceConnection)sourceValue).getPath();
        }
        return RB.getStringResource("Common.Unknown.txt");
    }
}
