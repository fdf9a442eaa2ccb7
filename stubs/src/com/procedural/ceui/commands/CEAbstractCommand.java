/* Stand-in for the host program, which is not available: a command handler that runs on the
 * current scene. */
package com.procedural.ceui.commands;

import com.procedural.cemodel.CEModel;
import com.procedural.cemodel.CEModelProvider;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.swt.widgets.Event;

public abstract class CEAbstractCommand extends AbstractHandler {
	public Object execute(ExecutionEvent event) {
		Object trigger = event.getTrigger();
		execute(trigger instanceof Event ? (Event) trigger : null, CEModelProvider.getDefault().getCurrentModel());
		return null;
	}

	protected abstract void execute(Event event, CEModel model);
}
