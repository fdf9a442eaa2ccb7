/* Stand-in for the host program, which is not available: the entries of a compiled rule file. */
package com.esri.cgac;

import java.util.Set;

public abstract class AbstractRuleFileInfo {
	/** A rule attribute: its style and its annotations. */
	public static class CGAEntry {
		private final String style;
		private final Set<String> annotations;

		public CGAEntry(String style, String... annotations) {
			this.style = style;
			this.annotations = Set.of(annotations);
		}

		public String getStyle() {
			return style;
		}

		/** The annotation with this label, or null when the attribute has none. */
		public String getAnnotation(String label) {
			return annotations.contains(label) ? label : null;
		}
	}
}
