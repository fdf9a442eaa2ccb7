/* Stand-in for the host program, which is not available: the undoable operations, recorded in
 * order. Operations recorded while the operation level is above 0 become one operation when it
 * returns to 0: the first one's before-state, the last one's name and after-state. */
package org.corebounce.operations;

import java.util.ArrayList;
import java.util.List;

public class OperationManager {
	public enum OP {
		COMMIT
	}

	public static class Operation {
		public final String name;
		public final Object from;
		public Object to;

		public Operation(String name, Object from, Object to) {
			this.name = name;
			this.from = from;
			this.to = to;
		}
	}

	/** Host side: the recorded operations, the last one last. */
	public static final List<Operation> operations = new ArrayList<>();

	private static int opLevel;
	private static int groupStart;

	public static void incOpLevel() {
		if (opLevel++ == 0)
			groupStart = operations.size();
	}

	public static void decOpLevel() {
		if (--opLevel == 0 && operations.size() - groupStart > 1) {
			List<Operation> group = operations.subList(groupStart, operations.size());
			Operation last = group.get(group.size() - 1);
			Operation joined = new Operation(last.name, group.get(0).from, last.to);
			group.clear();
			operations.add(joined);
		}
	}
}
