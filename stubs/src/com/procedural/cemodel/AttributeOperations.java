/* Stand-in for the host program, which is not available: attribute changes as undoable
 * operations. */
package com.procedural.cemodel;

import org.corebounce.operations.OperationManager;
import org.corebounce.operations.OperationManager.Operation;

import java.util.HashMap;
import java.util.List;

public class AttributeOperations {
	/** The model's entries of the objects in to become to's, recorded as one operation. */
	public static void changeAttributes(OperationManager.OP op, CEModel model, CEObjectAttributeMap from, CEObjectAttributeMap to, String name) {
		apply(model, to);
		OperationManager.operations.add(new Operation(name, from, to));
	}

	/** The last recorded operation takes to as its after-state. */
	public static void replaceLastOperationChangeAttributes(CEObjectAttributeMap to) {
		List<Operation> operations = OperationManager.operations;
		operations.get(operations.size() - 1).to = to;
		apply(CEModelProvider.getDefault().getCurrentModel(), to);
	}

	public static String getChangeAttrOpName(String key) {
		return "Change " + key;
	}

	private static void apply(CEModel model, CEObjectAttributeMap to) {
		CEObjectAttributeMap map = model.getAttributeMap();
		for (String id : to.values.keySet()) {
			map.values.put(id, new HashMap<>(to.values.get(id)));
			map.sources.put(id, new HashMap<>(to.sources.get(id)));
		}
	}
}
