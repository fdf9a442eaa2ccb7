/* Stand-in for the host program, which is not available: texts without a translation. */
package org.corebounce.caf;

public class I18Ncaf {
	/** Marks a text that has no translation. */
	public static String flagText(String text) {
		return "!" + text + "!";
	}
}
