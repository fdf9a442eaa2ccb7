/* Stand-in for the host program, which is not available: the registered CGA listeners. */
package com.esri.prt.clients.ce;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

public class CGAListenerRegistry {
	private static final List<ICGAListener> listeners = new ArrayList<>();

	public static void addCGAListener(ICGAListener listener) {
		listeners.add(listener);
	}

	public static void removeCGAListener(ICGAListener listener) {
		listeners.remove(listener);
	}

	/** Host side: a derivation of these contexts has finished. */
	public static void derived(Set<DerivationContext> dcs) {
		for (ICGAListener listener : new ArrayList<>(listeners))
			listener.derivedOnSWTThread(dcs);
	}

	/** Host side: these contexts are gone. */
	public static void disposed(Collection<DerivationContext> dcs) {
		for (ICGAListener listener : new ArrayList<>(listeners))
			listener.disposed(dcs);
	}
}
