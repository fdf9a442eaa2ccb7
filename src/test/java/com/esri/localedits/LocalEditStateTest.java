/*
 * Tests the static tree-key helpers of LocalEditState on token arrays and on full key strings.
 * Full keys write a ";"-separated tree key, optionally followed by a dotted subtree key in
 * parentheses. Relations accept index ranges such as "[2:5]", the "*" wildcard and a list of
 * cached child indices. The last test checks which stored local edit paths a highlighted reset
 * would delete.
 */
package com.esri.localedits;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.corebounce.collections.IntList;
import org.junit.jupiter.api.Test;

class LocalEditStateTest {
	/**
	 * Varargs collect the tokens into an array, keeping each case on one line.
	 */
	static String[] tk(String... tokens) {
		return tokens;
	}

	@Test
	void is2ChildofMatchesIndicesRangesAndWildcards() {
		// True only when the second array is longer and every token of the first matches; "3"
		// falls in the inclusive range "[2:5]".
		assertTrue(LocalEditState.is2Childof(tk("0", "3"), null, tk("0", "[2:5]", "1")));
		assertTrue(LocalEditState.is2Childof(tk("0", "5"), null, tk("0", "[2:5]")));
		// The range ends at 5, so 6 is outside it.
		assertFalse(LocalEditState.is2Childof(tk("0", "6"), null, tk("0", "[2:5]")));
		// A "*" in the first array matches any index in the second.
		assertTrue(LocalEditState.is2Childof(tk("0", "*"), null, tk("0", "4", "1")));
		assertFalse(LocalEditState.is2Childof(tk("0", "1", "2"), null, tk("0", "1")));
		// Equal arrays are not a parent and child.
		assertFalse(LocalEditState.is2Childof(tk("a"), null, tk("a")));
		// A single empty token matches any longer array.
		assertTrue(LocalEditState.is2Childof(tk(""), null, tk("0", "2")));
	}

	@Test
	void is2ChildofWithCachedIndicesNeedsALongerParentWithOneOfThem() {
		IntList cached = new IntList();
		cached.add(1);
		cached.add(3);
		// With cached indices {1, 3}, the second array's token after the first's length must name
		// one of them: "3" does, "[2:4]" covers 3, "2" matches neither.
		assertTrue(LocalEditState.is2Childof(tk("0"), cached, tk("0", "3")));
		assertTrue(LocalEditState.is2Childof(tk("0"), cached, tk("0", "[2:4]", "0")));
		assertFalse(LocalEditState.is2Childof(tk("0"), cached, tk("0", "2")));
		assertFalse(LocalEditState.is2Childof(tk("0"), cached, tk("0")));
	}

	@Test
	void equalsWildcardAndIsHigherAcceptsParentWildcardOnlyAfterOneInTest() {
		// A wildcard in the second array is accepted here only after the first array has its own
		// "*" at an earlier position; the other three cases are rejected.
		assertTrue(LocalEditState.equalsWildcardAndIsHigher(tk("a", "*", "0"), tk("a", "1", "*")));
		assertFalse(LocalEditState.equalsWildcardAndIsHigher(tk("a", "0"), tk("a", "*")));
		assertFalse(LocalEditState.equalsWildcardAndIsHigher(tk("a", "0"), tk("a", "1")));
		assertFalse(LocalEditState.equalsWildcardAndIsHigher(tk("a"), tk("a", "1")));
	}

	@Test
	void is2Childof1ComparesSubtreeKeysUnderEqualTreeKeys() {
		// Under equal tree keys the subtree keys decide: "2" is the parent of "2.0", but not the
		// other way round.
		assertTrue(LocalEditState.is2Childof1("0;1;(2);", null, "0;1;(2.0);"));
		assertFalse(LocalEditState.is2Childof1("0;1;(2.0);", null, "0;1;(2);"));
		// The "*" in the tree key matches the "1" of the other key.
		assertTrue(LocalEditState.is2Childof1("0;*;(0);", null, "0;1;(0);"));
		// A bare tree key is a parent of a longer key that carries a subtree key.
		assertTrue(LocalEditState.is2Childof1("0;", null, "0;1;(0);"));
	}

	@Test
	void extractTkAndSubTk() {
		assertEquals("0;1;", LocalEditState.extractTk("0;1;(2.3);"));
		// The subtree key is the text in parentheses, with its trailing dot, so "(2.3);" gives
		// "2.3.".
		assertEquals("2.3.", LocalEditState.extractSubTk("0;1;(2.3);"));
		assertEquals("0;1;", LocalEditState.extractTk("0;1;"));
		// Without parentheses the subtree key is empty.
		assertEquals("", LocalEditState.extractSubTk("0;1;"));
	}

	@Test
	void findHighlightedLocalEditsToDeleteFollowsItsFlag() {
		LocalEditState state = new LocalEditState();
		state.isBelowSelection = true;
		state.editsHere.add("0;1;");
		state.editsBelow.add("0;1;0;");
		state.editsAbove.add("0;");
		Map<String, List<LocalEditState>> leDB = Map.of("D$h", List.of(state));
		Set<String> existing = Set.of("/le/0;1;D$h", "/le/0;1;0;D$h", "/le/0;D$h", "/le/0;1;D$w");
		// Paths are prefix + key + attribute, and only existing paths are returned; with the flag
		// false, the here and below keys are chosen.
		assertEquals(Set.of("/le/0;1;D$h", "/le/0;1;0;D$h"), LocalEditState.findHighlightedLocalEditsToDelete("/le/", leDB, existing, false, null));
		// With the flag true, the above keys are chosen instead of the below ones.
		assertEquals(Set.of("/le/0;1;D$h", "/le/0;D$h"), LocalEditState.findHighlightedLocalEditsToDelete("/le/", leDB, existing, true, null));
		// Filtering for D$w finds nothing, since only D$h has states.
		assertEquals(Set.of(), LocalEditState.findHighlightedLocalEditsToDelete("/le/", leDB, existing, true, "D$w"));
		state.isBelowSelection = false;
		// A state not below the selection contributes nothing when the flag is false.
		assertEquals(Set.of(), LocalEditState.findHighlightedLocalEditsToDelete("/le/", leDB, existing, false, null));
	}
}
