/* Stand-in for the host program, which is not available: a log named after its owner. */
package org.corebounce.rcp;

public class Log {
	public final String name;

	private Log(String name) {
		this.name = name;
	}

	public static Log get(Object owner) {
		return new Log(owner.getClass().getName());
	}
}
