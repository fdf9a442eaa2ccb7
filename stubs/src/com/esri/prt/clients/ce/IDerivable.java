/* Stand-in for the host program, which is not available: an object that rules derive. */
package com.esri.prt.clients.ce;

public interface IDerivable {
	String getUUID();

	int getSubObjId();

	DerivationContext getDerivationContext();

	Object getRuleBase();
}
