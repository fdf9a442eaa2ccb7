/* Stand-in for the host program, which is not available. The stand-in queues no change
 * notifications, so there is nothing to flush. */
package org.corebounce.adapters;

public class ChangeCore {
	public static void flushAllCores() {
	}
}
