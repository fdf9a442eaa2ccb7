/*
 * Command that lowers the wildcard local edit step by one through LocalEditsCommand.stepUpDown and
 * leaves the plain step unchanged, since it passes 0 first.
 */
package com.esri.localedits.commands;

import com.esri.localedits.LocalEditsCommand;
import com.procedural.cemodel.CEModel;
import com.procedural.ceui.commands.CEAbstractCommand;

import org.eclipse.swt.widgets.Event;

public class StepDownWildcard extends CEAbstractCommand {

	public StepDownWildcard()
	{}

	// wildcard step down of local edits
	protected void execute(Event ev, CEModel model)
	{
		LocalEditsCommand.stepUpDown(0, -1);
	}
}
