/* Stand-in for the host program, which is not available: selection helpers. */
package org.corebounce.ui;

import java.util.List;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;

public class SelectionUtilities {
	/** The elements of a structured selection; none for any other selection. */
	public static List<?> elements(ISelection selection) {
		if (selection instanceof IStructuredSelection)
			return ((IStructuredSelection) selection).toList();
		return List.of();
	}
}
