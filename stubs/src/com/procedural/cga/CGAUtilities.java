/* Stand-in for the host program, which is not available: rule helpers for shapes. */
package com.procedural.cga;

import com.esri.prt.clients.ce.DerivationContext;
import com.esri.prt.clients.ce.IDerivable;
import com.esri.prt.clients.ce.IShapeTree;
import com.procedural.cemodel.CEModel;

import java.util.LinkedHashSet;
import java.util.Set;

public class CGAUtilities {
	public static String getBaseStyle(IDerivable derivable) {
		return ((Shape) derivable).style;
	}

	/** The derivables of the selected shapes, shape tree nodes and derivation contexts. */
	public static IDerivable[] findDerivables(Object[] selected) {
		Set<IDerivable> derivables = new LinkedHashSet<>();
		for (Object o : selected) {
			if (o instanceof IShapeTree.IShapeTreeNode)
				o = ((IShapeTree.IShapeTreeNode) o).getShapeTree().getDerivationContext();
			if (o instanceof DerivationContext)
				o = ((DerivationContext) o).getDerivable();
			if (o instanceof IDerivable)
				derivables.add((IDerivable) o);
		}
		return derivables.toArray(new IDerivable[0]);
	}

	/** Drops the user values of the list's attributes, so the rule defaults apply again. */
	public static void resetAttributes(IDerivable[] derivables, CGAAttributeList attributes, CEModel model, boolean noUpdate) {
		for (IDerivable d : derivables)
			for (CGAAttributeRow row : attributes.getFromModel())
				model.getAttributeMap().removeNoUpdate(d, "/ce/rule/" + row.getName());
	}
}
