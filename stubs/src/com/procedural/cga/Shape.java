/* Stand-in for the host program, which is not available: a shape of the scene, with its rule file
 * and style. */
package com.procedural.cga;

import com.esri.prt.clients.ce.DerivationContext;
import com.esri.prt.clients.ce.IAttributeSourceProvider;
import com.esri.prt.clients.ce.IDerivable;

public class Shape implements IDerivable, IAttributeSourceProvider {
	private final String uuid;
	private final Object ruleBase;
	final String style;
	final CERuleFile ruleFile;
	private final DerivationContext derivationContext = new UIDerivationContext(this);

	public Shape(String uuid, Object ruleBase, String style, CERuleFile ruleFile) {
		this.uuid = uuid;
		this.ruleBase = ruleBase;
		this.style = style;
		this.ruleFile = ruleFile;
	}

	public String getUUID() {
		return uuid;
	}

	public int getSubObjId() {
		return 0;
	}

	public DerivationContext getDerivationContext() {
		return derivationContext;
	}

	public Object getRuleBase() {
		return ruleBase;
	}

	public int getNumAttributeLists() {
		return ruleFile == null ? 0 : ruleFile.getAttributeLists().length;
	}

	public Object getAttributeList(int index) {
		return ruleFile.getAttributeLists()[index];
	}
}
