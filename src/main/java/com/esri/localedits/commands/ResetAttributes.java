/*
 * Command that resets the selected shapes' attributes as one committed change. It snapshots the
 * attributes of the selected derivables, resets local edits, resets each derivable's rule file
 * attributes and removes its style attributes. It then snapshots again and commits the before and
 * after maps through AttributeOperations. The operation level is raised for the whole sequence and
 * lowered in a finally block, so it is restored even if a step throws.
 */
package com.esri.localedits.commands;

import com.esri.localedits.I18N;
import com.esri.prt.clients.ce.IDerivable;
import com.procedural.cemodel.AttributeOperations;
import com.procedural.cemodel.CEModel;
import com.procedural.cemodel.CEObjectAttributeMap;
import com.procedural.ceui.commands.CEAbstractCommand;
import com.procedural.ceui.inspectors.AttributeSourceComboContainer;
import com.procedural.cga.CERuleFile;
import com.procedural.cga.CGAAttributeList;
import com.procedural.cga.CGAUtilities;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.corebounce.operations.OperationManager;
import org.eclipse.swt.widgets.Event;

/**
 *
 *  Reset attributes to the rule file defaults
 */
public class ResetAttributes extends CEAbstractCommand {

	public ResetAttributes()
	{
	}

	/**
	 *	Reset shapes attribute
	 *
	 */
	protected void execute(Event ev, CEModel model)
	{
		List<IDerivable> derivables = Arrays.asList(CGAUtilities.findDerivables(model.getSelectionProvider().getSelectedObjects()));

		OperationManager.incOpLevel();
		try {
			CEObjectAttributeMap oldMap = model.getAttributeMap();
			// Must be taken before any reset, because the later snapshot reads the same oldMap
			// after it has been changed.
			CEObjectAttributeMap beforeReset = new CEObjectAttributeMap(derivables, oldMap);

			AttributeSourceComboContainer.resetLocalEdit(model, true, false, null);

			for (IDerivable derivable : derivables){
				CERuleFile ruleFile = CERuleFile.getRuleFile(derivable);
				if (ruleFile != null){
					CGAAttributeList[] attributeLists = ruleFile.getAttributeLists();
					// resetAttributes takes an array, so each derivable is wrapped alone and reset
					// against its own rule file; a derivable without a rule file skips this but
					// still loses its style attributes.
					IDerivable[] derivables1 =  new IDerivable[]{derivable};
					for (CGAAttributeList attrs : attributeLists)
						CGAUtilities.resetAttributes(derivables1, attrs, model, true);
				}

				// style attributes
				Set<String> keys = new HashSet<String>();
				// Collects the names under the /ce/style/ prefix for this derivable's UUID and
				// sub-object id; the loop then drops each one from the live map.
				oldMap.getNames(derivable.getUUID(), derivable.getSubObjId(), keys, "/ce/style/");
				for (String key : keys)
					oldMap.removeNoUpdate(derivable, key);
			}
			// Second snapshot, after all resets and removals, which serves as the new state for
			// the commit.
			CEObjectAttributeMap newMap = new CEObjectAttributeMap(derivables, oldMap);

			AttributeOperations.changeAttributes(OperationManager.OP.COMMIT, model, beforeReset, newMap, I18N.RESET_ATTRIBUTES.value());
		}
		finally
		{
			OperationManager.decOpLevel();
		}


	}
}
