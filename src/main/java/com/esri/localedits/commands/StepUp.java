/*
 * Command that raises the plain local edit step by one through LocalEditsCommand.stepUpDown and
 * leaves the wildcard step unchanged, since it passes 0.
 */
package com.esri.localedits.commands;

import com.esri.localedits.LocalEditsCommand;
import com.procedural.cemodel.CEModel;
import com.procedural.ceui.commands.CEAbstractCommand;

import org.eclipse.swt.widgets.Event;

public class StepUp extends CEAbstractCommand {

	public StepUp()
	{}

	// step up of local edits
	protected void execute(Event ev, CEModel model)
	{
		LocalEditsCommand.stepUpDown(1, 0);
	}
}
