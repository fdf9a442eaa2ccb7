/* Stand-in for the host program, which is not available: the edit modes of an edit object. */
package org.corebounce.ui;

public interface IEditObjectsChangedListener {
	enum EditObjectMode {
		LOCALEDITS
	}
}
