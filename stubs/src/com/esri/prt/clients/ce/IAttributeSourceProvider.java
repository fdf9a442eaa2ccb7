/* Stand-in for the host program, which is not available: an object with attribute lists. */
package com.esri.prt.clients.ce;

public interface IAttributeSourceProvider {
	int getNumAttributeLists();

	Object getAttributeList(int index);
}
