/* Stand-in for the host program, which is not available: a derivable with the shape tree of its
 * last derivation. */
package com.esri.prt.clients.ce;

public abstract class DerivationContext {
	private final IDerivable derivable;
	private IShapeTree shapeTree;

	protected DerivationContext(IDerivable derivable) {
		this.derivable = derivable;
	}

	public IDerivable getDerivable() {
		return derivable;
	}

	public IShapeTree getShapeTree() {
		return shapeTree;
	}

	/** Host side: a derivation made this tree. */
	public void setShapeTree(IShapeTree shapeTree) {
		this.shapeTree = shapeTree;
	}

	public IShapeTree.IShapeTreeNode getShapeTreeRoot() {
		return shapeTree == null ? null : shapeTree.getFromTreekey("0;");
	}
}
