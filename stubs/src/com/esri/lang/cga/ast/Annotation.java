/* Stand-in for the host program, which is not available: rule attribute annotations. */
package com.esri.lang.cga.ast;

public class Annotation {
	public enum Enum {
		HANDLE("@Handle");

		public final String label;

		Enum(String label) {
			this.label = label;
		}
	}
}
