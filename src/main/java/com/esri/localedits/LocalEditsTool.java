/*
 * Edit-mode tool that drives a LocalEditsCommand. It activates the command and refreshes its local
 * edit selection when an edit object is attached. It deactivates the command on detach and
 * refreshes the selection again after every tool refresh.
 */
package com.esri.localedits;

import com.procedural.ceui.tools.AbstractEditModeTool;

import org.corebounce.ui.IEditObjectsChangedListener;
import org.corebounce.ui.hid.UIVector;

public class LocalEditsTool extends AbstractEditModeTool
{
	protected LocalEditsCommand		cmd = null;

	public LocalEditsTool()
	{
		editMode = IEditObjectsChangedListener.EditObjectMode.LOCALEDITS;
		cmd = new LocalEditsCommand();
	}

    public boolean begin(UIVector vpCoord)
    {
        return false;
    }

    protected void attachedNewEditObject()
    {
        cmd.activate();
        cmd.updateLESelection();
    }

    protected void detachedEditObject()
    {
        cmd.deactivate();
    }

	@Override
	public void refresh() {
		super.refresh();
		cmd.updateLESelection();
	}
}
