/* Stand-in for the host program, which is not available: a compiled rule file. */
package com.procedural.cga;

import com.esri.prt.clients.ce.IDerivable;

public class CERuleFile {
	private final CGAAttributeList[] attributeLists;

	public CERuleFile(CGAAttributeList... attributeLists) {
		this.attributeLists = attributeLists;
	}

	/** The shape's rule file, or null when it has none. */
	public static CERuleFile getRuleFile(IDerivable derivable) {
		return ((Shape) derivable).ruleFile;
	}

	public CGAAttributeList[] getAttributeLists() {
		return attributeLists;
	}
}
