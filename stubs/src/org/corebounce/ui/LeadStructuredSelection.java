/* Stand-in for the host program, which is not available: a selection with a lead element. */
package org.corebounce.ui;

import java.util.List;

import org.eclipse.jface.viewers.StructuredSelection;

public class LeadStructuredSelection extends StructuredSelection {
	public final Object lead;

	public LeadStructuredSelection(Object[] elements, Object lead) {
		super(elements);
		this.lead = lead;
	}

	public LeadStructuredSelection(List<?> elements, Object lead) {
		super(elements);
		this.lead = lead;
	}
}
