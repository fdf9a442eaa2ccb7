/* Stand-in for the host program, which is not available: the scene's selection, its edit object
 * and the local edits of that selection. Every selection change reaches the listeners, among them
 * the active edit-mode tool. */
package com.procedural.cemodel;

import java.util.ArrayList;
import java.util.List;

import org.corebounce.lib3d2.ui.ILocalEdits;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;

public class CESelectionProvider implements ISelectionProvider {
	private final List<ISelectionChangedListener> listeners = new ArrayList<>();
	private ISelection selection = StructuredSelection.EMPTY;
	private Object editObject;
	private ILocalEdits localEdits;

	public void addSelectionChangedListener(ISelectionChangedListener listener) {
		listeners.add(listener);
	}

	public void removeSelectionChangedListener(ISelectionChangedListener listener) {
		listeners.remove(listener);
	}

	public ISelection getSelection() {
		return selection;
	}

	public void setSelection(ISelection selection) {
		this.selection = selection;
		fireSelectionChanged();
	}

	public void fireSelectionChanged() {
		SelectionChangedEvent event = new SelectionChangedEvent(this, selection);
		for (ISelectionChangedListener listener : new ArrayList<>(listeners))
			listener.selectionChanged(event);
	}

	public Object[] getSelectedObjects() {
		return ((IStructuredSelection) selection).toArray();
	}

	public Object getEditObject() {
		return editObject;
	}

	/** Host side: the object whose edit mode the user is in, or null. */
	public void setEditObject(Object editObject) {
		this.editObject = editObject;
	}

	public ILocalEdits getLocalEdits() {
		return localEdits;
	}

	public void setLocalEdits(ILocalEdits localEdits) {
		this.localEdits = localEdits;
	}
}
