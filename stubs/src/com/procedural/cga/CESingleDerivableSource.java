/* Stand-in for the host program, which is not available: a source of one derivable. */
package com.procedural.cga;

public interface CESingleDerivableSource {
	Object getDerivationContext();
}
