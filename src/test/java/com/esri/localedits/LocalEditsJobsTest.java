/*
 * Runs each plug-in job as the host drives it. JUnit creates a new instance for every test, so
 * each test gets a fresh Scene, whose constructor also empties the shared operation list. Tests
 * select leaves and enter edit mode, then drag handles, run commands or fire derivation events.
 * They then check handle positions, flags, stored attributes and recorded operations, and the
 * teardown leaves edit mode after every test.
 */
package com.esri.localedits;

import static com.esri.localedits.Scene.HEIGHT;
import static com.esri.localedits.Scene.WIDTH;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.esri.localedits.commands.ResetAllLocalEdits;
import com.esri.localedits.commands.ResetAttributes;
import com.esri.localedits.commands.ResetHighlightedLocalEdits;
import com.esri.localedits.commands.StepDown;
import com.esri.localedits.commands.StepDownWildcard;
import com.esri.localedits.commands.StepUp;
import com.esri.localedits.commands.StepUpWildcard;
import com.esri.prt.clients.ce.CGAListenerRegistry;
import com.esri.prt.clients.ce.DerivationContext;
import com.esri.prt.clients.ce.ShapeTree;
import com.procedural.cemodel.CEModelUtilities;
import com.procedural.cemodel.CEObjectAttributeMap;
import com.procedural.cga.CERuleFile;
import com.procedural.cga.Shape;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.corebounce.operations.OperationManager;
import org.corebounce.ui.LeadStructuredSelection;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** One test a job, through the plug-in's classes as the host joins them. */
class LocalEditsJobsTest {
	/**
	 * Prefix under which local edits are stored as shape attributes; the key continues with the
	 * position and then the attribute.
	 */
	static final String LE = "/shapeTree/localEdits/";
	final Scene scene = new Scene();
	/**
	 * The same static list the Scene constructor clears, so sizes count only this test's
	 * operations.
	 */
	final List<OperationManager.Operation> ops = OperationManager.operations;

	@AfterEach
	void leave() {
		scene.tool.leaveEditMode();
	}

	@Test
	void pluginStart() {
		Activator activator = new Activator();
		assertEquals("com.esri.localedits", Activator.ID);
		assertSame(activator, Activator.getDefault());
	}

	@Test
	void enteringSetsPositionsValuesAndFlags() {
		LocalEdits les = scene.enter("0;0;0;", "0;1;1;");
		assertEquals(Set.of("0;0;0;", "0;1;1;"), les.getSelectedLeafes());
		assertEquals(Set.of("0;0;(0);", "0;1;(1);"), scene.positions(HEIGHT));
		assertEquals(Set.of("0;(0);", "0;(1);"), scene.positions(WIDTH));
		// Height sits at A's position, "0;0;" with depth 2, giving 10 + 2; width sits at the root,
		// depth 1, giving 4 + 1.
		assertEquals(12.0, les.getValue(HEIGHT));
		assertEquals(5.0, les.getValue(WIDTH));
		assertFalse(les.isGlobal(HEIGHT));
		assertTrue(les.isBelowSelection(HEIGHT));
		assertFalse(les.isBelowSelection(WIDTH));
		assertTrue(les.hasEditLocations(WIDTH));
		// Color, the attribute without the handle annotation, reports no edit locations.
		assertFalse(les.hasEditLocations("Default$color"));
		assertFalse(les.hasEditsHere(HEIGHT) || les.hasEditsAbove(HEIGHT) || les.hasEditsBelow(HEIGHT));

		// Another shape becomes the edit object, with a node of the same key selected.
		DerivationContext other = new Shape("lot-2", "rules/building.cga", "Default", CERuleFile.getRuleFile(scene.shape)).getDerivationContext();
		ShapeTree.Node a = Scene.node(Scene.node(new ShapeTree(other).root, ":" + HEIGHT, "0", null).addChild(), null, null, "0");
		scene.sp.setEditObject(other);
		scene.sp.setSelection(new LeadStructuredSelection(List.of(Scene.node(a.addChild(), null, null, "0"), other), other));
		// Positions now follow the new edit object's tree: its root reads height, so the position
		// is "0;", not a key from the first shape.
		assertEquals(Set.of("0;"), scene.positions(HEIGHT));
	}

	@Test
	void editFlagsCompareStoredEditsWithEachAttributesPosition() throws Exception {
		scene.enter("0;0;0;");
		scene.drag(WIDTH, 7.0);
		scene.run(new StepUp());
		scene.drag(HEIGHT, 30.0);
		// Width's edit lies at its current position, while height's 30 was stored one level up and
		// reads as above after stepping down.
		scene.run(new StepDown());
		assertTrue(scene.les().hasEditsHere(WIDTH));
		assertFalse(scene.les().hasEditsAbove(WIDTH));
		assertTrue(scene.les().hasEditsAbove(HEIGHT));
		assertFalse(scene.les().hasEditsHere(HEIGHT));
		scene.run(new StepUp());
		assertTrue(scene.les().hasEditsHere(HEIGHT));
	}

	@Test
	void dragStoresLocalEditAndRecordsOperation() throws Exception {
		scene.enter("0;0;0;");
		scene.drag(HEIGHT, 20.0);
		assertEquals(Map.of(LE + "0;0;(0);" + HEIGHT, 20.0), scene.attributes(LE));
		assertEquals(1, ops.size());
		// The operation name is "Change " followed by the full attribute path.
		assertEquals("Change " + LE + "0;0;(0);" + HEIGHT, ops.get(0).name);
		scene.drag(HEIGHT + "{merge:true}", 21.0);
		assertEquals(1, ops.size());
		// The merged drag rewrote the single operation's target map rather than adding a second
		// one.
		assertEquals(21.0, ((CEObjectAttributeMap) ops.get(0).to).get(scene.shape, LE + "0;0;(0);" + HEIGHT));
		assertEquals(21.0, scene.les().getValue(HEIGHT));

		scene.run(new StepUp(), new StepUp());
		assertTrue(scene.les().isGlobal(WIDTH));
		scene.drag(WIDTH, 6.0);
		assertEquals(6.0, scene.model.getAttributeMap().get(scene.shape, "/ce/rule/width"));
		// A global attribute is written to the rule attribute with the user as its source, and no
		// local edit entry is added.
		assertEquals(CEObjectAttributeMap.USER_UUID, CEModelUtilities.getAttributeSource(scene.shape, "/ce/rule/width", scene.model.getAttributeMap()));
		assertEquals(1, scene.attributes(LE).size());
	}

	@Test
	void stepUpAndDownMoveOneLevelAndStopAtTheEnds() throws Exception {
		scene.enter("0;0;0;");
		scene.run(new StepUp());
		assertEquals(Set.of("0;(0);"), scene.positions(HEIGHT));
		assertEquals(Set.of("0;0;0;", "0;0;1;"), scene.les().getSelectedLeafes());
		// The root has depth 1, so its stored height is 11.
		assertEquals(11.0, scene.les().getValue(HEIGHT));
		scene.run(new StepUp(), new StepUp());
		assertEquals(Set.of("0;"), scene.positions(HEIGHT));
		assertTrue(scene.les().isGlobal(HEIGHT));
		// Three step-ups from the leaf stop at the global level, with the counter at 2.
		assertEquals(2, scene.les().getLocalEditStepup());
		scene.run(new StepDown());
		assertEquals(Set.of("0;(0);"), scene.positions(HEIGHT));
		scene.run(new StepDown(), new StepDown());
		assertEquals(Set.of("0;0;(0);"), scene.positions(HEIGHT));
		// Three step-downs from 2 stop at the leaf, with the counter at 0.
		assertEquals(0, scene.les().getLocalEditStepup());
	}

	@Test
	void wildcardStepsGiveStarPositionWithNearestStoredValue() throws Exception {
		scene.enter("0;0;0;");
		scene.run(new StepUp());
		scene.drag(HEIGHT, 30.0);
		scene.run(new StepDown(), new StepUpWildcard());
		assertEquals(Set.of("0;*;(0);"), scene.positions(HEIGHT));
		assertEquals(Set.of("0;0;0;", "0;1;0;"), scene.les().getSelectedLeafes());
		// The starred position shows 30, the value stored at the root above.
		assertEquals(30.0, scene.les().getValue(HEIGHT));
		scene.run(new StepUpWildcard());
		assertEquals(1, scene.les().getLocalEditStepupWildcard());
		scene.run(new StepDownWildcard());
		assertEquals(Set.of("0;0;(0);"), scene.positions(HEIGHT));
	}

	@Test
	void resetAllLocalEditsRemovesEveryLocalEdit() throws Exception {
		scene.enter("0;0;0;");
		scene.drag(HEIGHT, 20.0);
		scene.run(new StepUp());
		scene.drag(WIDTH, 6.0);
		scene.run(new ResetAllLocalEdits());
		assertEquals(Map.of(), scene.attributes(LE));
		// Two drags and one reset operation.
		assertEquals(3, ops.size());
	}

	@Test
	void resetHighlightedLocalEditsRemovesOnlyTheHighlighted() throws Exception {
		scene.enter("0;0;0;");
		scene.run(new StepUp());
		scene.drag(HEIGHT, 30.0);
		scene.run(new StepDown());
		scene.drag(HEIGHT, 20.0);
		// A derivation runs before the reset, as the host would after a drag.
		CGAListenerRegistry.derived(Set.of(scene.dc));
		scene.run(new ResetHighlightedLocalEdits());
		// Only the edit at the current position is removed; the one stored above stays.
		assertEquals(Map.of(LE + "0;(0);" + HEIGHT, 30.0), scene.attributes(LE));
	}

	@Test
	void resetAttributesIsOneOperation() throws Exception {
		scene.model.getAttributeMap().put(scene.shape, "/ce/style/name", "Default");
		scene.enter("0;0;0;");
		scene.drag(HEIGHT, 20.0);
		scene.run(new StepUp(), new StepUp());
		scene.drag(WIDTH, 6.0);
		scene.run(new ResetAttributes());
		// The reset removes every attribute of the shape, the style name put here included, in a
		// single operation named from I18N.
		assertEquals(Map.of(), scene.attributes("/"));
		assertEquals(3, ops.size());
		assertEquals(I18N.RESET_ATTRIBUTES.value(), ops.get(2).name);
	}

	@Test
	void derivationReselectsOrTellsTheHandleTool() {
		scene.enter("0;0;0;");
		Object selection = scene.sp.getSelection();
		CGAListenerRegistry.derived(Set.of(scene.dc));
		assertSame(selection, scene.sp.getSelection());
		// With nothing changed, the handle tool is told about the derivation and the selection
		// object stays the same.
		assertEquals(1, scene.handleTool.completed.size());
		((ShapeTree.Node) scene.tree.getFromTreekey("0;0;0;")).set(HEIGHT, 11.0);
		CGAListenerRegistry.derived(Set.of(scene.dc));
		// After a stored value changes, the selection is set again and the handle tool gets no new
		// call.
		assertNotSame(selection, scene.sp.getSelection());
		assertEquals(1, scene.handleTool.completed.size());
		CGAListenerRegistry.disposed(List.of(scene.dc));
		assertNull(scene.tool.cmd.edc);
		// Disposing the context clears the command's context and its traversal state.
		assertTrue(scene.tool.cmd.traversalAlgos.isEmpty());
	}

	@Test
	void leavingTheEditModeClearsTheLocalEdits() {
		scene.enter("0;0;0;");
		scene.tool.leaveEditMode();
		assertNull(scene.sp.getLocalEdits());
	}
}
