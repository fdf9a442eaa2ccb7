/* Stand-in for the host program, which is not available: a viewport coordinate. */
package org.corebounce.ui.hid;

public class UIVector {
}
