package com.esri.localedits;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.esri.localedits.commands.StepUpWildcard;
import com.esri.prt.clients.ce.IShapeTree.IShapeTreeNode;

import org.junit.jupiter.api.Test;

class LocalEditsCommandTest {
	@Test
	void removeEmptyNodesDropsEmptyItemsAndOuterBars() {
		assertEquals("a:1", LocalEditsCommand.removeEmptyNodes("b:|a:1|c:"));
		assertEquals("x:1|y:2", LocalEditsCommand.removeEmptyNodes("|x:1||e:|y:2|"));
	}

	@Test
	void getStnFromTkWalksChildIndicesBelowTheRoot() {
		IShapeTreeNode root = new Scene().tree.root;
		assertEquals("0;1;1;", LocalEditsCommand.getStnFromTk(root, "0;1;1;").getTreeKey());
		assertNull(LocalEditsCommand.getStnFromTk(root, "0;5;"));
	}

	@Test
	void calcLeSelectionClampsTheWildcardStepBelowTheLastStep() throws Exception {
		Scene scene = new Scene();
		scene.enter("0;0;0;");
		scene.run(new StepUpWildcard(), new StepUpWildcard(), new StepUpWildcard());
		assertEquals(1, scene.les().getLocalEditStepupWildcard());
		scene.tool.leaveEditMode();
	}
}
