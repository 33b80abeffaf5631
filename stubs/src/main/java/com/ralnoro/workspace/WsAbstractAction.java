/* Stand-in for the outside class com.ralnoro.workspace.WsAbstractAction, written from this project's calls. */
package com.ralnoro.workspace;

import javax.swing.AbstractAction;

/** An action for the console's buttons; subclasses supply actionPerformed. */
public abstract class WsAbstractAction extends AbstractAction {
}
