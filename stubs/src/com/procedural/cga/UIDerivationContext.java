/* Stand-in for the host program, which is not available: the derivation context of a shape in
 * the scene. */
package com.procedural.cga;

import com.esri.prt.clients.ce.DerivationContext;
import com.esri.prt.clients.ce.IDerivable;

public class UIDerivationContext extends DerivationContext {
	public UIDerivationContext(IDerivable derivable) {
		super(derivable);
	}
}
