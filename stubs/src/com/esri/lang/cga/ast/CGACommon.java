/* Stand-in for the host program, which is not available: rule language constants. */
package com.esri.lang.cga.ast;

public class CGACommon {
	/** Separates a style from an attribute name, as in Default$height. */
	public static final String STYLE_SEP = "$";
}
