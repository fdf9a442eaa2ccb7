/*
 * Command whose constructor and execute both do nothing, so running it leaves the model unchanged.
 */
package com.esri.localedits.commands;

import com.procedural.cemodel.CEModel;
import com.procedural.ceui.commands.CEAbstractCommand;

import org.eclipse.swt.widgets.Event;

public class LocalEditsMenu extends CEAbstractCommand
{
	public LocalEditsMenu()
	{
	}

	protected void execute(Event event, CEModel model)
	{
	}
}
