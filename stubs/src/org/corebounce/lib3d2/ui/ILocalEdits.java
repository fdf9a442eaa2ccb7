/* Stand-in for the host program, which is not available. The host's handle tool reads the
 * positions and values of the handle attributes through this, and sends each handle drag to it as
 * a property change (name: the attribute with its style, new value: the dragged value). */
package org.corebounce.lib3d2.ui;

import java.beans.PropertyChangeListener;
import java.util.Set;

public interface ILocalEdits extends PropertyChangeListener {
	Set<String> getSelectedLeafes();

	boolean isBelowSelection(String le);

	boolean hasEditsAbove(String le);

	boolean hasEditsBelow(String le);

	boolean hasEditsHere(String le);

	Object getValue(String le);

	void resetStepup();

	boolean isGlobal(String le);

	boolean hasEditLocations(String le);

	Set<String> findHighlightedLocalEditsToDelete(boolean uniqueValues, String levelName);

	void setStepup(int stepup, int stepupWildcard);
}
