/* Stand-in for the host program, which is not available: the handle tool. It has no handles to
 * draw, so it only keeps the derivations that it was told of. */
package com.esri.handles;

import com.esri.prt.clients.ce.DerivationContext;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.corebounce.ui.hid.ITool;

public class STNTool implements ITool {
	/** Host side: the derivations the handles were refreshed for, in order. */
	public final List<Set<DerivationContext>> completed = new ArrayList<>();

	public void derivationComplete(Set<DerivationContext> dcs) {
		completed.add(dcs);
	}
}
