/*
 * Answers queries about a local edit name by looking up the list of LocalEditState entries merged
 * under that name and reporting whether any entry carries a flag, a non-empty edit set or a value.
 * The maps and the listener come in through the constructor and are only read, never built here.
 * The union of selection leaf ids is computed on first request and cached. The step counters are
 * only stored and read back, property changes are forwarded to the supplied listener, and the
 * search for edits to delete is handed to LocalEditState.
 */
package com.esri.localedits;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.corebounce.lib3d2.ui.ILocalEdits;

public class LocalEdits implements ILocalEdits
{
	Set<String> existingLes; //les that are currently assigned to the scene

	/**
	 * Keyed by local edit name; every query method reads this map only through getLes, so a name
	 * with no entry answers false or null.
	 */
	Map<String, List<LocalEditState> > mergedLes = null;

	HashMap<String, LocalEditsCommand.LocalEditsPerSelectedNode> lePerSelectedNode = null;//nodeId to LocalEditsPerSelectedNode mapping

	 /**
	  * Filled once by getSelectedLeafes and not cleared anywhere in this class, so later changes
	  * to lePerSelectedNode do not show up once it is built.
	  */
	 HashSet<String> selectedLeafes = null; //selection autoselected leafes


	 /**
	  * Plain and wildcard step counters; both setters write the pair together and resetStepup
	  * zeroes both.
	  */
	 int stepup = 0;
	 int stepupWildcard = 0;
	 PropertyChangeListener listener;

	public LocalEdits(HashMap<String, LocalEditsCommand.LocalEditsPerSelectedNode> lePerSelectedNode, Map<String, List<LocalEditState> >  mergedLes, Set<String> existingLes,
								PropertyChangeListener listener){
		this.mergedLes = mergedLes;
		this.lePerSelectedNode = lePerSelectedNode;
		this.listener = listener;
		this.existingLes = existingLes;
	}

	int getLocalEditStepup() {
		return stepup;
	}

	int getLocalEditStepupWildcard() {
		return stepupWildcard;
	}

	void setLocalEditsStepup(int stepup, int stepupWildcard) {
		this.stepup = stepup;
		this.stepupWildcard = stepupWildcard;
	}

	private List<LocalEditState> getLes(String leName) {
		return mergedLes.get(leName);
	}

	/**
	 * Returns the same set instance on every call after the first; with no selected nodes it
	 * returns an empty set.
	 */
	public Set<String> getSelectedLeafes() {
		if (selectedLeafes != null)
		 	return selectedLeafes;

		selectedLeafes = new HashSet<String>();
		for (LocalEditsCommand.LocalEditsPerSelectedNode le : lePerSelectedNode.values()) {
			selectedLeafes.addAll(le.leSelectionLeafes);
		}
		return selectedLeafes;
	}

	//returns true if current selections in the scene are below this le
	public boolean isBelowSelection(String le) {
		// One matching state is enough: in a list of three states where only the last is below the
		// selection, the result is true.
		List<LocalEditState> sl = getLes(le);
		if (sl == null)
			return false;

		for (LocalEditState s: sl) {
			if (s.isBelowSelection)
				return true;
		}
		return false;
	}

	public boolean hasEditsAbove(String le) {
		// Same any-match scan as isBelowSelection: true as soon as one state has a non-empty
		// editsAbove set.
		List<LocalEditState> sl = getLes(le);
		if (sl == null)
			return false;
		for (LocalEditState s: sl) {
			if (s.editsAbove.size() > 0)
				return true;
		}
		return false;
	}

	public boolean hasEditsBelow(String le) {
		List<LocalEditState> sl = getLes(le);
		if (sl == null)
			return false;
		for (LocalEditState s: sl) {
			if (s.editsBelow.size() > 0)
				return true;
		}
		return false;
	}

	public boolean hasEditsHere(String le) {
		List<LocalEditState> sl = getLes(le);
		if (sl == null)
			return false;
		for (LocalEditState s: sl) {
			if (s.editsHere.size() > 0)
				return true;
		}
		return false;
	}

	// returns the first non-null value stored for the passed localEditName
	public Object getValue(String le) {
		// List order decides which value wins when several states hold one.
		List<LocalEditState> sl = getLes(le);
		if (sl == null)
			return null;
		for (LocalEditState s: sl) {
			if (s.value != null)
				return s.value;
		}
		return null;
	}

	public void resetStepup() {
		this.stepup = 0;
		this.stepupWildcard = 0;
	}

	public boolean isGlobal(String le) {
		List<LocalEditState> sl = getLes(le);
		if (sl == null)
			return false;
		for (LocalEditState s: sl) {
			if (s.isGlobal)
				return true;
		}
		return false;
	}

	/**
	 * Returns true if le is assigned anywhere in the mergedLes
	 * False otherwise
	 */
	public boolean hasEditLocations(String le) {
		List<LocalEditState> sl = getLes(le);
		// An empty list counts as no location, the same as a missing name.
		if (sl != null && sl.size() > 0)
				return true;
		return false;
	}

	public void propertyChange(PropertyChangeEvent evt) {
			// Throws a NullPointerException if the constructor was given a null listener.
			listener.propertyChange(evt);
	}

	public Set<String> findHighlightedLocalEditsToDelete(boolean uniqueValues, String levelName) {
		// Passes the fixed attribute path prefix together with the merged and existing edit names,
		// and returns whatever LocalEditState computes.
		return LocalEditState.findHighlightedLocalEditsToDelete("/shapeTree/localEdits/", mergedLes, existingLes, uniqueValues, levelName);
	}

	/**
	 * Same effect as setLocalEditsStepup, but public.
	 */
	public void setStepup(int stepup, int stepupWildcard) {
		this.stepup = stepup;
		this.stepupWildcard = stepupWildcard;
	}

}
