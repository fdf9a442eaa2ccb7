/*
 * Tests static helpers and step behaviour of the local edits commands on the shared Scene. It
 * covers cleaning "|"-separated item lists, walking child indices to find a tree node, clamping
 * the wildcard step counter, and a tree where each floor reads height from its own rule. Tests
 * here leave edit mode themselves, since this class has no teardown.
 */
package com.esri.localedits;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static com.esri.localedits.Scene.HEIGHT;

import com.esri.localedits.commands.StepDown;
import com.esri.localedits.commands.StepUp;
import com.esri.localedits.commands.StepUpWildcard;
import com.esri.prt.clients.ce.IShapeTree.IShapeTreeNode;
import com.esri.prt.clients.ce.ShapeTree;

import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

class LocalEditsCommandTest {
	@Test
	void removeEmptyNodesDropsEmptyItemsAndOuterBars() {
		// Items with nothing after the colon are dropped, together with the bars around them.
		assertEquals("a:1", LocalEditsCommand.removeEmptyNodes("b:|a:1|c:"));
		// Empty items and the leading and trailing bars also disappear.
		assertEquals("x:1|y:2", LocalEditsCommand.removeEmptyNodes("|x:1||e:|y:2|"));
	}

	@Test
	void getStnFromTkWalksChildIndicesBelowTheRoot() {
		IShapeTreeNode root = new Scene().tree.root;
		// Each ";"-separated index picks a child below the root, so "0;1;1;" is B's second leaf.
		assertEquals("0;1;1;", LocalEditsCommand.getStnFromTk(root, "0;1;1;").getTreeKey());
		// The root has three children, so index 5 finds none and the result is null.
		assertNull(LocalEditsCommand.getStnFromTk(root, "0;5;"));
	}

	@Test
	void calcLeSelectionClampsTheWildcardStepBelowTheLastStep() throws Exception {
		Scene scene = new Scene();
		scene.enter("0;0;0;");
		scene.run(new StepUpWildcard(), new StepUpWildcard(), new StepUpWildcard());
		// The third press does not raise the counter past 1.
		assertEquals(1, scene.les().getLocalEditStepupWildcard());
		scene.tool.leaveEditMode();
	}

	/** A and B split into floors read by their own rules, so height's first position is a floor's root. */
	@Test
	void wildcardFromAShapeRootStarsItsTreeKeyAlone() throws Exception {
		Scene scene = new Scene();
		for (String building : new String[] { "0;0;", "0;1;" })
			for (IShapeTreeNode floor : Scene.node((ShapeTree.Node) scene.tree.getFromTreekey(building), "0:", "0|0", "4|" + HEIGHT + ":2").getChildren()) {
				ShapeTree.Node tiled = Scene.node((ShapeTree.Node) floor, ":" + HEIGHT, "0|1", "2|" + HEIGHT + ":1");
				Scene.node(tiled.addChild(), null, null, "0");
				Scene.node(tiled.addChild(), null, null, "0");
			}
		scene.enter("0;0;0;0;", "0;1;0;1;");
		// Height's positions are the floors' tree keys alone, with no subtree key.
		assertEquals(Set.of("0;0;0;", "0;1;0;"), scene.positions(HEIGHT));
		scene.run(new StepUp());
		// After one step up, the value 30 is stored for both subtrees of the root, as the final
		// map shows.
		scene.drag(HEIGHT, 30.0);
		scene.run(new StepDown(), new StepUpWildcard());
		// The wildcard stars the building index inside the tree key, covering the floor of both
		// buildings.
		assertEquals(Set.of("0;*;0;"), scene.positions(HEIGHT));
		assertEquals(Set.of("0;0;0;0;", "0;0;0;1;", "0;1;0;0;", "0;1;0;1;"), scene.les().getSelectedLeafes());
		// The starred position shows 30, the nearest stored value.
		assertEquals(30.0, scene.les().getValue(HEIGHT));
		scene.drag(HEIGHT, 31.0);
		String le = LocalEditsJobsTest.LE;
		// The new value goes under the starred key, and the two earlier edits keep 30.
		assertEquals(Map.of(le + "0;(0);" + HEIGHT, 30.0, le + "0;(1);" + HEIGHT, 30.0, le + "0;*;0;" + HEIGHT, 31.0), scene.attributes(le));
		scene.tool.leaveEditMode();
	}
}
