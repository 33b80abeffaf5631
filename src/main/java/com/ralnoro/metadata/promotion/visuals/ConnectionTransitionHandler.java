/*
 * Builds the import wizard's chain of connection and substitution panels. setTransitions first
 * undoes the previous chain, then gathers connection types and substitution types and creates a
 * panel class for each by reflection. addPanelToWizard links each new panel to the one before it
 * through NEXT transitions. The ConnectionIntroPanel leads to the first panel, and the last panel
 * leads to ImportSummary. setStartingPanel must be called before setTransitions, because resetting
 * and the condition states both use the starting panel.
 */
package com.ralnoro.metadata.promotion.visuals;

import com.ralnoro.metadata.promotion.ConnectionTypeInterface;
import com.ralnoro.metadata.promotion.DependentConnectionMapping;
import com.ralnoro.metadata.promotion.DependentConnectionTypeInterface;
import com.ralnoro.metadata.promotion.ImportHandler;
import com.ralnoro.metadata.promotion.ImportOperationInterface;
import com.ralnoro.metadata.promotion.Log;
import com.ralnoro.metadata.promotion.PromptingTypeInterface;
import com.ralnoro.metadata.promotion.PropertiesManager;
import com.ralnoro.metadata.promotion.SubstitutionTypeInterface;
import com.ralnoro.metadata.promotion.connections.MissingResourceConnectionType;
import com.ralnoro.metadata.promotion.visuals.connections.ConnectionPanelInterface;
import com.ralnoro.metadata.promotion.visuals.connections.PromptingPanelInterface;
import com.ralnoro.metadata.promotion.visuals.connections.SubstitutionPanelInterface;
import com.ralnoro.text.Message;
import com.ralnoro.workspace.WAPropertyTab;
import com.ralnoro.workspace.WAWizardDialog;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

class ConnectionTransitionHandler {

	/**
	 * Caches panel classes by panel name. It is static, so all handlers share it, and the class
	 * loaded first for a name is reused whatever loader a later type has.
	 */
	private static Map _panelClassMap = new HashMap(5);
	/**
	 * Constructor signature for plain connection panels: (ImportOperationInterface,
	 * ConnectionTypeInterface). Each entry loads its class on first use and stores it in a static
	 * field declared below; those fields have no initializers, so the stored values persist.
	 */
	private static Class[] CONNECTION_CONSTRUCTOR_ARGS =
			new Class[] {
			ConnectionTransitionHandler.importOperationInterfaceClass == null ? (ConnectionTransitionHandler.importOperationInterfaceClass = loadClass("com.ralnoro.metadata.promotion.ImportOperationInterface")) : ConnectionTransitionHandler.importOperationInterfaceClass,
			ConnectionTransitionHandler.connectionTypeInterfaceClass == null ? (ConnectionTransitionHandler.connectionTypeInterfaceClass = loadClass("com.ralnoro.metadata.promotion.ConnectionTypeInterface")) : ConnectionTransitionHandler.connectionTypeInterfaceClass
														 };
	/**
	 * Constructor signature for dependent connection panels; the Integer parameter receives the
	 * index of the dependent connection the panel handles.
	 */
	private static Class[] CONNECTION_CONSTRUCTOR_ARGS_DEPTYPE =
			new Class[] {
			ConnectionTransitionHandler.importOperationInterfaceClass == null ? (ConnectionTransitionHandler.importOperationInterfaceClass = loadClass("com.ralnoro.metadata.promotion.ImportOperationInterface")) : ConnectionTransitionHandler.importOperationInterfaceClass,
			ConnectionTransitionHandler.dependentConnectionTypeInterfaceClass == null ? (ConnectionTransitionHandler.dependentConnectionTypeInterfaceClass = loadClass("com.ralnoro.metadata.promotion.DependentConnectionTypeInterface")) : ConnectionTransitionHandler.dependentConnectionTypeInterfaceClass,
			ConnectionTransitionHandler.integerClass == null ? (ConnectionTransitionHandler.integerClass = loadClass("java.lang.Integer")) : ConnectionTransitionHandler.integerClass
														 };
	/**
	 * Constructor signature for substitution panels; the List parameter receives the substitutions
	 * mapped to the type.
	 */
	private static Class[] SUBSTITUTION_CONSTRUCTOR_ARGS =
			new Class[] {ConnectionTransitionHandler.importOperationInterfaceClass == null ? (ConnectionTransitionHandler.importOperationInterfaceClass = loadClass("com.ralnoro.metadata.promotion.ImportOperationInterface")) : ConnectionTransitionHandler.importOperationInterfaceClass,
			ConnectionTransitionHandler.substitutionTypeInterfaceClass == null ? (ConnectionTransitionHandler.substitutionTypeInterfaceClass = loadClass("com.ralnoro.metadata.promotion.SubstitutionTypeInterface")) : ConnectionTransitionHandler.substitutionTypeInterfaceClass,
			ConnectionTransitionHandler.listClass == null ? (ConnectionTransitionHandler.listClass = loadClass("java.util.List")) : ConnectionTransitionHandler.listClass
														 };

	private ImportOperationInterface _importOperation;
	private ImportWizardInterface _wizard;
	private WizardModel _model;
	private WizardPanelInterface _startingPanel;
	/**
	 * Last panel added; its NEXT transition is rewired when another panel follows it.
	 */
	private PromptingPanelInterface _previousPanel = null;
	/**
	 * Panels added in the current run, in wizard order; resetTransitions uses it to remove them.
	 */
	private List _panelList;
	/**
	 * Holds the prompting types, not panel names, in insertion order with duplicates dropped; a
	 * dependent type with several panels appears once.
	 */
	private Set _panelNameSet;
	
	private Log _log;
	static Class importOperationInterfaceClass;
	static Class connectionTypeInterfaceClass;
	static Class dependentConnectionTypeInterfaceClass;
	static Class integerClass;
	static Class substitutionTypeInterfaceClass;
	static Class listClass;
	static Class connectionTransitionHandlerClass;

	/**
	 * Takes the import operation and the wizard model from the wizard; the model must be a
	 * WizardModel or the cast fails.
	 */
	public ConnectionTransitionHandler(ImportWizardInterface importWizard) {
		_wizard = importWizard;
		_importOperation = importWizard.getImportHandler();
		_model = (WizardModel)importWizard.getWizardModel();
		_panelList = new ArrayList();
		_panelNameSet = new LinkedHashSet();
		_log = Log.getInstance((connectionTransitionHandlerClass == null ? (connectionTransitionHandlerClass = loadClass("com.ralnoro.metadata.promotion.visuals.ConnectionTransitionHandler")) : connectionTransitionHandlerClass).getName());
	}

	/**
	 * Sets the wizard panel used to begin the connection panels
	 * @param panel The starting wizard panel
	 */
	void setStartingPanel(WizardPanelInterface panel) {
		_startingPanel = panel;
	}

	/**
	 * Loads the connection/substitution panels and sets the wizard transitions.
	 */
	public void setTransitions() {
		// Clears the panels and transitions from any earlier call, so the method can be run again.
		resetTransitions();

		List typesList = new ArrayList();
		PromptingPanelInterface panel;
		try {
			// The security connection type is added only when security metadata is part of the
			// import, and it comes first.
			if (_importOperation.isSecurityMetadataIncluded()) {
				ConnectionTypeInterface connectionTypes = ((ImportHandler)_importOperation).getSecurityConnectionType();
				if (connectionTypes != null)
					typesList.add(connectionTypes);
			}
			// The missing-resource type is always added before the operation's own types, so its
			// panel, if any, comes earlier in the chain.
			typesList.add(new MissingResourceConnectionType(_importOperation));
			if (_log.isDebugEnabled())
				_log.debug("Checking for connection panels");
			typesList.addAll(_importOperation.getConnectionTypes());
			for (Iterator iter = typesList.iterator(); iter.hasNext();) {
				ConnectionTypeInterface type = (ConnectionTypeInterface)iter.next();
				// Types with no panel name get no panel.
				if (type != null && type.getPanelName() != null) {
					panel = null;
					if (type instanceof DependentConnectionTypeInterface) {
						DependentConnectionTypeInterface depType = (DependentConnectionTypeInterface)type;
						DependentConnectionMapping map = depType.getDependentConnectionMapping();
						if (map != null) {
							List connections = map.getDependentConnections();
							if (connections != null && connections.size() > 0) {
								int size = connections.size();
								// One panel per dependent connection. For example, three dependent
								// connections create panels with indexes 0, 1 and 2, chained in
								// that order.
								for (int index = 0; index < size; index++) {
									panel = createPanel(depType, index);
									if (panel != null)
										addPanelToWizard(panel, depType);
								}
							}
						}
					} else {
						// A non-dependent type gets a panel only when it has at least one source
						// connection.
						List connectionPoints = type.getSourceConnections();
						if (connectionPoints != null && connectionPoints.size() > 0) {
							panel = createPanel(type);
							if (panel != null)
								addPanelToWizard(panel, type);
						}
					}
				}
			}
			if (_log.isDebugEnabled())
				_log.debug("Checking for substitution panels");
			PropertiesManager propManager = ((ImportHandler)_importOperation).getPropertiesManager();
			if (propManager != null) {
				Map typeMap = propManager.getSubstitutions();
				if (typeMap != null && typeMap.size() > 0) {
					SubstitutionTypeInterface type;
					List substitutions;
					for (Iterator iter = typeMap.keySet().iterator(); iter.hasNext();) {
						panel = null;
						type = (SubstitutionTypeInterface)iter.next();
						substitutions = (List)typeMap.get(type);
						if (substitutions != null && substitutions.size() > 0) {
							// One panel per substitution type with a non-empty list; panel order
							// follows the map's key iteration order.
							panel = createPanel(type, substitutions);
							if (panel != null)
								addPanelToWizard(panel, type);
						}
					}
				}
			}
		} catch (Exception e) {
			// Any failure stops loading. Panels added so far stay in the wizard, and neither the
			// ImportSummary link nor CONNECTION_PANELS is updated.
			String msg = Message.format(RB.getResources(), "ConnectionTransitionHandler.FailureLoadingPanels.fmt.txt", e.getMessage());
			_log.error(msg);
			_log.debug("Connection Panels", e);
			return;
		}
		// With no panels, the starting panel's condition becomes FINISH.
		if (_panelList.size() == 0) {
			((WAPropertyTab)_startingPanel).setConditionState("FINISH");
			if (_log.isDebugEnabled())
				_log.debug("No connection or substitution panels to display.");
		} else if (_previousPanel != null) {
			// Sends the last added panel's NEXT to ImportSummary, which ends the chain.
			_model.removeTransition(_previousPanel.getPanelName(), "NEXT");
			_model.addTransition(_previousPanel.getPanelName(), "NEXT", "ImportSummary");
		}
		// Passes a list copy of the collected types to the wizard.
		_wizard.replaceWizardData("CONNECTION_PANELS", new ArrayList(_panelNameSet));
	}

	/**
	 * Records the panel, adds it as a wizard tab and links it into the chain. For panels A, B and
	 * C added in turn: intro→A on the first call, then A→B and B→C; setTransitions later sets
	 * C→ImportSummary.
	 */
	private void addPanelToWizard(PromptingPanelInterface panel, PromptingTypeInterface type) {
		_panelList.add(panel);
		_panelNameSet.add(type);
		((WAWizardDialog)_wizard).addTab(panel.getPanelTitle(), panel.getPanelName(), (WAPropertyTab)panel, false);
		// The first panel switches the starting panel to the CONNECTIONS condition and becomes the
		// intro panel's NEXT target.
		if (_panelList.size() == 1) {
			((WAPropertyTab)_startingPanel).setConditionState("CONNECTIONS");
			_model.removeTransition("ConnectionIntroPanel", "NEXT");
			_model.addTransition("ConnectionIntroPanel", "NEXT", panel.getPanelName());
		}
		if (_previousPanel != null) {
			_model.removeTransition(_previousPanel.getPanelName(), "NEXT");
			_model.addTransition(_previousPanel.getPanelName(), "NEXT", panel.getPanelName());
		}
		_previousPanel = panel;
	}

	private PromptingPanelInterface createPanel(ConnectionTypeInterface type) throws Exception {
		Class c = getPanelClass(type);
		if (c == null)
			return null;
		// The panel class needs a public constructor with exactly these parameter types; otherwise
		// getConstructor throws and setTransitions stops in its catch block.
		Constructor cons = c.getConstructor(CONNECTION_CONSTRUCTOR_ARGS);
		ConnectionPanelInterface panel = (ConnectionPanelInterface)cons.newInstance(new Object[] {_importOperation, type});
		return panel;
	}

	private PromptingPanelInterface createPanel(DependentConnectionTypeInterface type, int panelIndex) throws Exception {
		Class c = getPanelClass(type);
		if (c == null)
			return null;
		Constructor cons = c.getConstructor(CONNECTION_CONSTRUCTOR_ARGS_DEPTYPE);
		// The index is boxed to match the Integer constructor parameter.
		ConnectionPanelInterface panel = (ConnectionPanelInterface)cons.newInstance(new Object[] {_importOperation, type, new Integer(panelIndex)});
		return panel;

	}
	
	private PromptingPanelInterface createPanel(SubstitutionTypeInterface type, List substitutions) throws Exception {
		Class c = getPanelClass(type);
		if (c == null)
			return null;
		Constructor cons = c.getConstructor(SUBSTITUTION_CONSTRUCTOR_ARGS);
		SubstitutionPanelInterface panel = (SubstitutionPanelInterface)cons.newInstance(new Object[] {_importOperation, type, substitutions});
		return panel;
	}

	/**
	 * Treats the type's panel name as a fully qualified class name. Returns null when there is
	 * none, so the matching createPanel also returns null and no panel is added.
	 */
	private Class getPanelClass(PromptingTypeInterface type) throws ClassNotFoundException {
		String panelName = type.getPanelName();
		if (panelName == null)
			return null;
		Class c = (Class)_panelClassMap.get(panelName);
		if (c == null) {
			// Loads and initializes the class through the type's own class loader, so panel
			// classes visible to that loader are found.
			c = Class.forName(panelName, true, type.getClass().getClassLoader());
			_panelClassMap.put(panelName, c);
		}
		return c;
	}
	
	/**
	 * Removes each of the panels from the wizard as well as all of their transitions.
	 */
	private void resetTransitions() {
		if (_log.isDebugEnabled())
			_log.debug("Resetting transitions for connection/substitution panels");
		// Remove transition from start panel to the connection panels
		_model.removeTransition(_startingPanel.getPanelName(), "NEXT");
		// The starting panel's NEXT is reset to an empty target until a first panel is added.
		_model.addTransition(_startingPanel.getPanelName(), "NEXT", "");
		int len = _panelList.size();
		PromptingPanelInterface panel;
		for (int i = 0; i < len; i++) {
			panel = (PromptingPanelInterface)_panelList.get(i);
			// Each earlier panel loses its NEXT transition and is removed from the model before
			// the lists are cleared.
			_model.removeTransition(panel.getPanelName(), "NEXT");
			_model.removePanel(panel.getPanelName());
		}
		_panelList.clear();
		_panelNameSet.clear();
	}


	/**
	 * Wraps ClassNotFoundException in the unchecked NoClassDefFoundError, keeping it as the cause,
	 * so the static field initializers can call this without handling a checked exception.
	 */
	static Class loadClass(String className) {

		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(e);
		}
	}


}
