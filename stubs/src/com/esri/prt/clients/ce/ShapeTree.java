/* Stand-in for the host program, which is not available: a shape tree that the host side builds
 * node by node, in place of a derivation. */
package com.esri.prt.clients.ce;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ShapeTree implements IShapeTree {
	private final DerivationContext derivationContext;
	private final Map<String, Node> nodes = new HashMap<>();
	public final Node root;

	/** The new tree becomes the context's tree. */
	public ShapeTree(DerivationContext derivationContext) {
		this.derivationContext = derivationContext;
		root = new Node(null, "0;", -1);
		derivationContext.setShapeTree(this);
	}

	public IShapeTreeNode getFromTreekey(String treeKey) {
		return nodes.get(treeKey);
	}

	public DerivationContext getDerivationContext() {
		return derivationContext;
	}

	public class Node implements IShapeTreeNode {
		private final Node parent;
		private final String treeKey;
		private final int indexInParent;
		private final List<IShapeTreeNode> children = new ArrayList<>();
		private final Map<String, Object> attributes = new HashMap<>();

		private Node(Node parent, String treeKey, int indexInParent) {
			this.parent = parent;
			this.treeKey = treeKey;
			this.indexInParent = indexInParent;
			nodes.put(treeKey, this);
		}

		/** Host side: appends a child. */
		public Node addChild() {
			Node child = new Node(this, treeKey + children.size() + ";", children.size());
			children.add(child);
			return child;
		}

		/** Host side: sets an attribute, returns this node. */
		public Node set(String name, Object value) {
			attributes.put(name, value);
			return this;
		}

		public String getTreeKey() {
			return treeKey;
		}

		public List<IShapeTreeNode> getChildren() {
			return children;
		}

		public IShapeTreeNode getParent() {
			return parent;
		}

		public int getIndexInParent() {
			return indexInParent;
		}

		public IShapeTree getShapeTree() {
			return ShapeTree.this;
		}

		public Object getAttrValue(String name) {
			return attributes.get(name);
		}

		public String getAttrValueString(String name) {
			Object value = attributes.get(name);
			return value == null ? null : value.toString();
		}

		public Map<String, Object> getAttributeValues(Set<String> names) {
			Map<String, Object> values = new HashMap<>();
			for (String name : names)
				if (attributes.containsKey(name))
					values.put(name, attributes.get(name));
			return values;
		}

		@Override
		public String toString() {
			return treeKey;
		}
	}
}
