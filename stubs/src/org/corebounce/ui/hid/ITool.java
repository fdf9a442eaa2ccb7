/* Stand-in for the host program, which is not available: a viewport tool. */
package org.corebounce.ui.hid;

public interface ITool {
}
