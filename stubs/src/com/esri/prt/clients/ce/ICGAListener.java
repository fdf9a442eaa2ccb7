/* Stand-in for the host program, which is not available: told of derivations and disposals. */
package com.esri.prt.clients.ce;

import java.util.Collection;
import java.util.Set;

public interface ICGAListener {
	void derivedOnSWTThread(Set<DerivationContext> dcs);

	void disposed(Collection<DerivationContext> disposedEDCs);

	void setReports(Set<DerivationContext> reports);
}
