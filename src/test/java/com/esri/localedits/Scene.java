/*
 * Builds the host model that the tests share and offers helpers to drive it. The constructor makes
 * a new model current, empties the global operation list, registers the handle tool and creates
 * one shape with handle attributes height and width and a plain color. It then builds a shape tree
 * whose inner nodes carry usage, per-child and coverage strings. Tests call enter() first, which
 * sets the selection and enters edit mode. drag() and run() then change state, and les(),
 * positions() and attributes() read it back.
 */
package com.esri.localedits;

import com.esri.cgac.AbstractRuleFileInfo.CGAEntry;
import com.esri.handles.STNTool;
import com.esri.lang.cga.ast.Annotation;
import com.esri.prt.clients.ce.DerivationContext;
import com.esri.prt.clients.ce.ShapeTree;
import com.procedural.cemodel.CEModel;
import com.procedural.cemodel.CEModelProvider;
import com.procedural.cemodel.CESelectionProvider;
import com.procedural.ceui.commands.CEAbstractCommand;
import com.procedural.ceui.tools.ToolDispatcher;
import com.procedural.cga.CERuleFile;
import com.procedural.cga.CGAAttributeList;
import com.procedural.cga.CGAAttributeRow;
import com.procedural.cga.Shape;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import org.corebounce.operations.OperationManager;
import org.corebounce.ui.LeadStructuredSelection;
import org.eclipse.core.commands.ExecutionEvent;

/**
 * The host's part for the tests, as the example plays it: a current model with one shape whose
 * shape tree splits the root into A (0;0;), B (0;1;) and C (0;2;), A and B into two leaves each.
 */
class Scene {
	static final String HEIGHT = "Default$height", WIDTH = "Default$width";

	/**
	 * Created per Scene, so every test instance gets its own model and selection provider.
	 */
	final CEModel model = new CEModel();
	final CESelectionProvider sp = model.getSelectionProvider();
	final Shape shape;
	final DerivationContext dc;
	final ShapeTree tree;
	final STNTool handleTool = new STNTool();
	final LocalEditsTool tool = new LocalEditsTool();

	Scene() {
		CEModelProvider.getDefault().setCurrentModel(model);
		// The operation list is static and shared, so it is cleared here to keep counts per test.
		OperationManager.operations.clear();
		ToolDispatcher.getToolDispatcher().register("handleTool", handleTool);
		CGAEntry handle = new CGAEntry("Default", Annotation.Enum.HANDLE.label);
		shape = new Shape("lot-1", "rules/building.cga", "Default", new CERuleFile(new CGAAttributeList(new CGAAttributeRow(handle, "height", Double.class),
				new CGAAttributeRow(handle, "width", Double.class), new CGAAttributeRow(new CGAEntry("Default"), "color", String.class))));
		dc = shape.getDerivationContext();
		tree = new ShapeTree(dc);
		// Only the root, A and B get usage strings; C and the leaves have none.
		ShapeTree.Node root = node(tree.root, ":Default$color", "0|1|1", null);
		ShapeTree.Node a = node(root.addChild(), "0:Default$height;Default$width|1:Default$height", "0|1", "2|Default$height:10|Default$width:4");
		ShapeTree.Node b = node(root.addChild(), "0:Default$height|1:Default$height;Default$width", "0|1", "2|Default$height:10|Default$width:4");
		node(root.addChild(), null, null, "0|Default$width:4");
		// Each parent appears twice, giving leaves "0;0;0;", "0;0;1;", "0;1;0;" and "0;1;1;".
		for (ShapeTree.Node parent : List.of(a, a, b, b))
			node(parent.addChild(), null, null, "0");
	}

	/** Values 10 and 4 plus half the key's length for height and width. */
	static ShapeTree.Node node(ShapeTree.Node node, String usage, String perChild, String coverage) {
		// For "0;1;1;" the length is 6, so the depth is 3 and the values are 13 and 7.
		double depth = node.getTreeKey().length() / 2;
		return node.set(".attributesUsageTree", usage).set(".perChildAttributeUsagePath", perChild).set(".attributesCoverage", coverage)
				.set(HEIGHT, 10.0 + depth).set(WIDTH, 4.0 + depth);
	}

	/** Selects these nodes, with the derivation context as lead, and enters the local edits mode. */
	LocalEdits enter(String... treeKeys) {
		List<Object> selected = new ArrayList<>();
		for (String treeKey : treeKeys)
			selected.add(tree.getFromTreekey(treeKey));
		// The context is also part of the selection and serves as its lead, so the tests select it
		// the way the host does.
		selected.add(dc);
		sp.setSelection(new LeadStructuredSelection(selected, dc));
		tool.enterEditMode(dc);
		return les();
	}

	LocalEdits les() {
		// The cast exposes package-level state such as mergedLes to the tests.
		return (LocalEdits) sp.getLocalEdits();
	}

	/** Where the handle of attr edits now. */
	Set<String> positions(String attr) {
		Set<String> positions = new TreeSet<>();
		// Each merged state of the attribute contributes its target key, and the TreeSet drops
		// duplicates.
		for (LocalEditState state : les().mergedLes.get(attr))
			positions.add(state.applyToTreekey);
		return positions;
	}

	void drag(String attr, double value) {
		// Fires the same event a handle drag produces, with no old value.
		sp.getLocalEdits().propertyChange(new PropertyChangeEvent(sp, attr, null, value));
	}

	void run(CEAbstractCommand... commands) throws Exception {
		for (CEAbstractCommand command : commands)
			command.execute(new ExecutionEvent(null, Map.of(), null, null));
	}

	/** The shape's attributes that start with prefix. */
	Map<String, Object> attributes(String prefix) {
		Set<String> names = new TreeSet<>();
		// getNames fills the set with this shape's attribute names that start with the prefix.
		model.getAttributeMap().getNames(shape.getUUID(), shape.getSubObjId(), names, prefix);
		Map<String, Object> attributes = new TreeMap<>();
		for (String name : names)
			attributes.put(name, model.getAttributeMap().get(shape, name));
		return attributes;
	}
}
