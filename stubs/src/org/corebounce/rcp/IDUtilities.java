/* Stand-in for the host program, which is not available: plug-in ids. */
package org.corebounce.rcp;

public class IDUtilities {
	/** The id of the plug-in that holds cls: the class's package. */
	public static String id(Class<?> cls) {
		return cls.getPackageName();
	}
}
