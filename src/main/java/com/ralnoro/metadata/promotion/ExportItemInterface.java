package com.ralnoro.metadata.promotion;

/**
 * A specialized interface for an export item.
 */
public interface ExportItemInterface extends PromotionItemInterface
{	
	/**
	 * The export operation that owns this item; createExportItem sets it right after creating the
	 * item.
	 */
	public ExportOperationInterface getExportOperation();
	public void setExportOperation(ExportOperationInterface operation);
}
