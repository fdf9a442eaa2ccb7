package com.esri.localedits;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.corebounce.collections.IntList;

/**
 *  Stores the state of a local edit and provides helpers to compute on top of local edit data.
 */
public class LocalEditState {
	
	public String applyToTreekey;
	public IntList stnChildIndices = null;
	
	// Save the current info about how many leaves this LE will affect 
	public int numAffectedLeafes;
	public Object value;
	public boolean isGlobal;
	public boolean isBelowSelection;
	
	public List<String> editsAbove = new ArrayList<String>(); 
	public List<String> editsHere = new ArrayList<String>(); 
	public List<String> editsBelow = new ArrayList<String>();
	
	public LocalEditState(LocalEditState other) {
		applyToTreekey = other.applyToTreekey; 
		// The copy shares the same IntList object. isBelowSelection is not copied and stays false,
		// and the edit lists start empty.
		stnChildIndices = other.stnChildIndices;
		numAffectedLeafes = other.numAffectedLeafes; 
		value = other.value;
		isGlobal = other.isGlobal;
	
		// We ignore editsAbove,Here,Below
	}
	
	public  LocalEditState() {
	}
	
	public String toString() {
		return "tk " + applyToTreekey + " numAffected " + numAffectedLeafes;
	}
	
	/**
	 * Extracts sub tree keys of an edit string. The key are case sensative xyz(path.to.stn);
	 * @param s
	 * @return
	 */
	public static String extractSubTk(String s) {
		// "xyz(path.to.stn);" gives "path.to.stn." with a trailing dot, matching subtree key form.
		// Without both parentheses it gives "".
		int lindex = s.indexOf('(');
		int rindex = s.indexOf(')');
		
		if (lindex == -1 || rindex == -1)
			return ""; 
		
		return s.substring(lindex + 1, rindex) + ".";
	}
	
	public static String extractTk(String s) {
		// Text before '(', or the whole string when there is none.
		int lindex = s.indexOf('(');
				
		if (lindex == -1)
			return s; 
		
		return s.substring(0, lindex);
	}
	
	public static boolean is2Childof1(String[] localEditTk, String[] testTk, IntList testTkLastcachedLevel, String[] parentTk, String[] parentSubTk) {
		// When the tree keys match up to wildcards, the subtree keys decide. Otherwise the tree
		// keys are compared.
		if (LocalEditState.equalsWildcardAndIsHigher(localEditTk, parentTk)) 
			// Do subtk comparision
			return LocalEditState.is2Childof(testTk, null, parentSubTk);
		else
			return LocalEditState.is2Childof(localEditTk, testTkLastcachedLevel, parentTk);
	}
	
	public static boolean is2Childof1(String localEdit, IntList lastcachedStnLevel, String parentLe) {
		String localEditTreeKey = LocalEditState.extractTk(localEdit);
		String parentLeTreeKey = LocalEditState.extractTk(parentLe);
		
		String[] localEditTk = localEditTreeKey.split(";");
		String[] parentTk = parentLeTreeKey.split(";");
		
		if (LocalEditState.equalsWildcardAndIsHigher(localEditTk, parentTk)) {
			// Equal treekey, compare the subkeys
			String localEditSubTk = LocalEditState.extractSubTk(localEdit);
			String parentSubTk = LocalEditState.extractSubTk(parentLe);
			String[] localEditSubTkArr = localEditSubTk.split("\\.");
			String[] parentSubTkArr = parentSubTk.split("\\.");
			
			// Do subtk comparision
			return LocalEditState.is2Childof(localEditSubTkArr, null, parentSubTkArr);
		} else {
			return LocalEditState.is2Childof(localEditTk, lastcachedStnLevel, parentTk);
		}
	}	
	
	public static boolean equalsWildcard(String[] test, String[] parent) {

		// Lengths must match, and "*" on either side matches any token.
		if (test.length != parent.length ) return false;
		
		for (int i=0; i<test.length; i++) {
			if (!test[i].equals("*") && !parent[i].equals("*") && !test[i].equals(parent[i]))
				return false;
		}
		return true;
	}

	public static boolean equalsWildcardAndIsHigher(String[] test, String[] parent) {
		
		if (test.length != parent.length ) return false;
		
		// A "*" in parent is accepted only once test has had a "*" at that position or earlier.
		// Example: test {a,*,0} against parent {a,1,*} gives true, but {a,0} against {a,*} gives
		// false.
		boolean hasWildcard = false;
		
		for (int i=0; i<test.length; i++) {
			if (test[i].equals("*")) hasWildcard = true;
			else if (parent[i].equals("*")) {
				if (hasWildcard == false) {
					return false;
				}
			}
			else {
				if (!test[i].equals(parent[i]))
					return false;
			}
		}
		return true;
	}
	
	public static boolean is2Childof(String[] test, IntList testContainsLastCachedStnLeafe, String[] parent) {
		// test must be a prefix of parent.
		if (parent.length < test.length) return false;
		
		// Empty test key is parent of everything
		if (test.length == 1 && test[0].isEmpty())
			return true;
		
		// A token where neither side is "*" must parse as an integer in test, even when it equals
		// the parent token. The parent token may be an integer or a range "[a:b]". Example: {0,3}
		// against {0,[2:5],1} gives true.
		for (int i=0; i<test.length; i++) {
			String t = test[i];
			String p = parent[i];
			if (!t.equals("*") && !p.equals("*")) {
				int index = -1;
				try {
					index = Integer.parseInt(t);
				} catch (NumberFormatException ne) {
					return false;
				}
				if (!matches(index, p))
					return false;
					
			} else 
				continue;
		}

		int firstSubIndex = -1;
		
		// With a cached-index list, parent must be strictly longer, and its next token must match
		// one of those indices.
		if (testContainsLastCachedStnLeafe != null) {
			// last index
			// walk down lower levels to search through subnodes.
			if (parent.length > test.length) {
				
				firstSubIndex = test.length;
				String subParentIndexStr = parent[firstSubIndex];

				boolean leafMatch = false;
				for(int j=0; j<testContainsLastCachedStnLeafe.size(); j++) {
					int stnLeafeIndex = testContainsLastCachedStnLeafe.get(j);
					if (matches(stnLeafeIndex, subParentIndexStr)) {
						leafMatch = true;
						break;
					}
				}
				if (!leafMatch) 
					return false;
			} else {
				// parent.length <= test.length
				return false;
			}
		}

		return true;
	}

	/**
	 * Tests if v matches regex. Regex can be any integer or a range [xxx:zzz]
	 * @param v
	 * @param regex
	 * @return
	 */
	private static boolean matches(int v, String regex) {
		if (regex.equals("*"))
			return true;
		else if (regex.startsWith("[") && regex.endsWith("]")) {
			// Both range bounds are inclusive, so 5 matches "[2:5]". Malformed ranges and
			// non-numbers give false.
			String range = regex.replace("[", "").replace("]", "");
			String[] numbers = range.split(":");
			if (numbers.length == 2) {
				try {
					int v1 = Integer.parseInt(numbers[0]); 
					int v2 = Integer.parseInt(numbers[1]);
					
					if (!(v >= v1 && v <= v2)) 
						return false;
				} catch (NumberFormatException n) {
					return false;
				}
			} else
				return false;
		} else {
			// plain index
		
			int regexIndex = -1;
			try {
				regexIndex = Integer.parseInt(regex);
			} catch (NumberFormatException ne) {
				return false;
			}
		
			if (v != regexIndex) 
				return false;
		}
		return true;
	}
	
	/**
	 * Returns the set of all selected edits that can be safely deleted from local edits.
	 * @param ucolPrefix prefix removed from each selected element
	 * @param leDB local edit states by attribute
	 * @param seletedElements the selected elements
	 * @param deleteHighlightedEditsWithSelectedKey whether edits at or above the selection are deleted
	 * @param attrName if not null, only elements with this attribute are processed
	 * @return
	 */
	public static Set<String> findHighlightedLocalEditsToDelete(String ucolPrefix, Map<String, List<LocalEditState>> leDB, Set<String> seletedElements, boolean deleteHighlightedEditsWithSelectedKey, String attrName) {

		Set<String> ret = new HashSet<String>();
		
		// Do we have any local edits ?
		if (leDB == null) 
			return ret;
		
		

	 	String[] selected = seletedElements.toArray(new String[seletedElements.size()]);
		
		String[] tk = new String[selected.length];
		String[] attr = new String[selected.length];
				
		for (int sl=0; sl<selected.length; sl++) {
			String selectedStr = selected[sl];
			
			// Every occurrence of the prefix is removed, not only a leading one.
			selectedStr = selectedStr.replace(ucolPrefix, "");
			
			// Splits at the last ';': "a;0;height" gives tree key "a;0;" and attribute "height".
			// With no ';', the tree key is "".
			int lastIndex = selectedStr.lastIndexOf(";");
			tk[sl] = selectedStr.substring(0, lastIndex + 1);
			attr[sl] = selectedStr.substring(lastIndex + 1, selectedStr.length());
		}
		
		for (int sl=0; sl<tk.length; sl++) {
			
			String selAttr = attr[sl];
			String selTk = tk[sl];
			
			// Process edits on attrName only.
			if (attrName != null && !selAttr.equals(attrName)) continue;
			
			List<LocalEditState> allSameEditStates = leDB.get(selAttr);

			if (allSameEditStates == null) continue;
						
			// Check the selected node and all its parents and compute if any matches. 
			for (LocalEditState les : allSameEditStates) {
			
				// Without the flag, only edits marked below the selection that act at or below the
				// selected key qualify.
				if (deleteHighlightedEditsWithSelectedKey == false &&  les.isBelowSelection && 
						(les.editsBelow.contains(selTk) || les.editsHere.contains(selTk) )) {
									// The original selected string, prefix included, is returned.
									ret.add(selected[sl]);
						continue;
				}

				if (deleteHighlightedEditsWithSelectedKey && 
						(les.editsAbove.contains(selTk) || les.editsHere.contains(selTk))) {
									ret.add(selected[sl]);
						continue;
				}
			
			}
		}
		return ret;
	}


	
}
