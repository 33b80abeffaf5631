package com.ralnoro.metadata.promotion.visuals;

import com.ralnoro.metadata.promotion.ImportHandler;

/**
 * Keys into the wizard data shared by import panels; each value is a plain string, so two keys
 * with the same text would overwrite each other's entry.
 */
public interface ImportWizardInterface extends PromotionWizardInterface {
	// Wizard Data keys
	static final String CONNECTION_GROUP_LIST = "CONNECTION_GROUPS";
	static final String CONNECTIONS = "CONNECTIONS";
	static final String IMPORT_PACKAGE = "IMPORT_PACKAGE";
	static final String CONNECTION_PANELS = "CONNECTION_PANELS";
	static final String LOAD_PACKAGE = "LOAD_PACKAGE";
	static final String LOAD_PACKAGE_ERROR = "LOAD_PACKAGE_ERROR";

	/**
	 * @return the ImportHandler for this wizard
	 */
	ImportHandler getImportHandler();

	/**
	 * @return the ConnectionTransitionHandler for this wizard
	 */
	ConnectionTransitionHandler getConnectionHandler();
	
	/**
	 * @return the DependencyAnalyzer for the Impact Analysis panel
	 */
	DependencyAnalyzer getDependencyAnalyzer();
}
