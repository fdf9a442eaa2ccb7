/* Stand-in for the host program, which is not available: the attributes of a rule file. */
package com.procedural.cga;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CGAAttributeList {
	private final List<CGAAttributeRow> rows;

	public CGAAttributeList(CGAAttributeRow... rows) {
		this.rows = List.of(rows);
	}

	public List<CGAAttributeRow> getFromModel() {
		return rows;
	}

	/** The names with style of the attributes of this style. */
	public Set<String> getAttrsForStyle(String style) {
		Set<String> names = new HashSet<>();
		for (CGAAttributeRow row : rows)
			if (row.getAttribute().getStyle().equals(style))
				names.add(row.getNameWithStyle());
		return names;
	}
}
