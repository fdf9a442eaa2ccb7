/*
 * Command that resets local edits through AttributeSourceComboContainer.resetLocalEdit with false
 * as the first flag. ResetAllLocalEdits makes the same call with true, and the other arguments are
 * identical.
 */
package com.esri.localedits.commands;

import com.procedural.cemodel.CEModel;
import com.procedural.ceui.commands.CEAbstractCommand;
import com.procedural.ceui.inspectors.AttributeSourceComboContainer;

import org.eclipse.swt.widgets.Event;

/**
 *
 *  Reset highlighted local edits
 */
public class ResetHighlightedLocalEdits extends CEAbstractCommand {

	public ResetHighlightedLocalEdits() {
	}

	/**
	 *	Reset highlighted shapes
	 *
	 */
	protected void execute(Event ev, CEModel model)
	{
		AttributeSourceComboContainer.resetLocalEdit(model, false, false, null);
	}

}
