/*
 * Command that resets local edits through AttributeSourceComboContainer.resetLocalEdit with true
 * as the first flag. ResetHighlightedLocalEdits makes the same call with false there, and all
 * other arguments match.
 */
package com.esri.localedits.commands;

import com.procedural.cemodel.CEModel;
import com.procedural.ceui.commands.CEAbstractCommand;
import com.procedural.ceui.inspectors.AttributeSourceComboContainer;

import org.eclipse.swt.widgets.Event;

/**
 *
 *  Reset all local edits
 */
public class ResetAllLocalEdits extends CEAbstractCommand {

	public ResetAllLocalEdits() {
	}

	/**
	 *	Reset all local edits
	 *
	 */
	protected void execute(Event ev, CEModel model)
	{
		AttributeSourceComboContainer.resetLocalEdit(model, true, false, null);
	}

}
