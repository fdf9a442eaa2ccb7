/* Stand-in for the host program, which is not available: the shape tree of a derivation. */
package com.esri.prt.clients.ce;

import java.util.List;
import java.util.Map;
import java.util.Set;

public interface IShapeTree {
	IShapeTreeNode getFromTreekey(String treeKey);

	DerivationContext getDerivationContext();

	interface IShapeTreeNode {
		/** The root is "0;", child i of a node with key K is K + "i;". */
		String getTreeKey();

		List<IShapeTreeNode> getChildren();

		IShapeTreeNode getParent();

		/** -1 at the root. */
		int getIndexInParent();

		IShapeTree getShapeTree();

		Object getAttrValue(String name);

		/** null when the node has no such attribute. */
		String getAttrValueString(String name);

		Map<String, Object> getAttributeValues(Set<String> names);
	}
}
