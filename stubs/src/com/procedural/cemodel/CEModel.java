/* Stand-in for the host program, which is not available: a scene with its selection and its
 * attribute values. */
package com.procedural.cemodel;

public class CEModel {
	private final CESelectionProvider selectionProvider = new CESelectionProvider();
	private final CEObjectAttributeMap attributeMap = new CEObjectAttributeMap();

	public CESelectionProvider getSelectionProvider() {
		return selectionProvider;
	}

	public CEObjectAttributeMap getAttributeMap() {
		return attributeMap;
	}
}
