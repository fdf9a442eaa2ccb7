/* Stand-in for the host program, which is not available: a tool of an edit mode. While the user is
 * in the mode, every selection change refreshes the tool. */
package com.procedural.ceui.tools;

import com.procedural.cemodel.CEModelProvider;
import com.procedural.cemodel.CESelectionProvider;

import org.corebounce.ui.IEditObjectsChangedListener;
import org.corebounce.ui.hid.ITool;
import org.corebounce.ui.hid.UIVector;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;

public abstract class AbstractEditModeTool implements ITool, ISelectionChangedListener {
	protected IEditObjectsChangedListener.EditObjectMode editMode;

	public abstract boolean begin(UIVector vpCoord);

	public void refresh() {
	}

	protected void attachedNewEditObject() {
	}

	protected void detachedEditObject() {
	}

	public void selectionChanged(SelectionChangedEvent event) {
		refresh();
	}

	/** Host side: the user enters the edit mode on editObject. */
	public void enterEditMode(Object editObject) {
		CESelectionProvider sp = CEModelProvider.getDefault().getCurrentModel().getSelectionProvider();
		sp.setEditObject(editObject);
		sp.addSelectionChangedListener(this);
		attachedNewEditObject();
	}

	/** Host side: the user leaves the edit mode. */
	public void leaveEditMode() {
		CESelectionProvider sp = CEModelProvider.getDefault().getCurrentModel().getSelectionProvider();
		detachedEditObject();
		sp.removeSelectionChangedListener(this);
		sp.setEditObject(null);
	}
}
