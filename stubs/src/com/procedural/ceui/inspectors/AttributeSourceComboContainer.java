/* Stand-in for the host program, which is not available: the attribute inspector's reset of local
 * edits. */
package com.procedural.ceui.inspectors;

import com.esri.prt.clients.ce.IDerivable;
import com.procedural.cemodel.AttributeOperations;
import com.procedural.cemodel.CEModel;
import com.procedural.cemodel.CEObjectAttributeMap;
import com.procedural.cemodel.CESelectionProvider;
import com.procedural.cga.CGAUtilities;

import java.util.HashSet;
import java.util.Set;

import org.corebounce.operations.OperationManager;

public class AttributeSourceComboContainer {
	/**
	 * Removes from the selected shapes every local edit when all is true, else the highlighted
	 * ones that the selection's local edits name, as one operation.
	 */
	public static void resetLocalEdit(CEModel model, boolean all, boolean uniqueValues, String levelName) {
		CESelectionProvider sp = model.getSelectionProvider();
		IDerivable[] derivables = CGAUtilities.findDerivables(sp.getSelectedObjects());
		CEObjectAttributeMap map = model.getAttributeMap();
		CEObjectAttributeMap to = new CEObjectAttributeMap(derivables, map);
		for (IDerivable d : derivables) {
			Set<String> keys = new HashSet<>();
			if (all)
				map.getNames(d.getUUID(), d.getSubObjId(), keys, "/shapeTree/localEdits/");
			else if (sp.getLocalEdits() != null)
				keys = sp.getLocalEdits().findHighlightedLocalEditsToDelete(uniqueValues, levelName);
			for (String key : keys)
				to.removeNoUpdate(d, key);
		}
		AttributeOperations.changeAttributes(OperationManager.OP.COMMIT, model, new CEObjectAttributeMap(derivables, map), to, "Reset Local Edits");
	}
}
