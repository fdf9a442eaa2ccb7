/*
 * Runs the local edits workflow end to end from a plain main method and prints what the plug-in
 * reports at each step. It makes a model current, declares height and width as handle attributes
 * and color as a plain one, and builds a shape tree whose nodes carry usage and coverage strings.
 * It then selects two leaves with the derivation context as lead and enters edit mode. After that
 * it drags handles by firing property change events at the selection provider's local edits, and
 * runs the step commands. It then fires two derivations and runs the three reset commands, before
 * leaving edit mode and disposing the shape. The helpers share the static selection provider and
 * the global operation list of OperationManager.
 */
import com.esri.cgac.AbstractRuleFileInfo.CGAEntry;
import com.esri.handles.STNTool;
import com.esri.lang.cga.ast.Annotation;
import com.esri.localedits.Activator;
import com.esri.localedits.LocalEditsTool;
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
import com.procedural.cemodel.CEModel;
import com.procedural.cemodel.CEModelProvider;
import com.procedural.cemodel.CEModelUtilities;
import com.procedural.cemodel.CESelectionProvider;
import com.procedural.ceui.commands.CEAbstractCommand;
import com.procedural.ceui.tools.ToolDispatcher;
import com.procedural.cga.CERuleFile;
import com.procedural.cga.CGAAttributeList;
import com.procedural.cga.CGAAttributeRow;
import com.procedural.cga.Shape;

import java.beans.PropertyChangeEvent;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.corebounce.lib3d2.ui.ILocalEdits;
import org.corebounce.operations.OperationManager;
import org.corebounce.ui.LeadStructuredSelection;
import org.eclipse.core.commands.ExecutionEvent;

/**
 * Plays the host's part: loads the plug-in, makes one shape with a shape tree, enters the local
 * edits mode on two of its nodes, drags a handle, runs the commands and prints what comes back.
 */
public class LocalEditsExample {
	/**
	 * Keys join the style and the rule attribute name with "$", matching the rows declared under
	 * the "Default" entries below.
	 */
	static final String HEIGHT = "Default$height", WIDTH = "Default$width";
	/**
	 * Kept static so the helpers can reach the current local edits through getLocalEdits() without
	 * passing the model around.
	 */
	static CESelectionProvider sp;

	public static void main(String[] args) throws Exception {
		Activator activator = new Activator();
		// The identity check shows whether constructing the activator made it the instance that
		// getDefault() returns.
		System.out.println("plug-in " + Activator.ID + ", getDefault returns it: " + (Activator.getDefault() == activator));
		CEModel model = new CEModel();
		CEModelProvider.getDefault().setCurrentModel(model);
		sp = model.getSelectionProvider();

		// Only the first entry carries the handle annotation label, so getAnnotation on the plain
		// entry returns null for color.
		CGAEntry handle = new CGAEntry("Default", Annotation.Enum.HANDLE.label), plain = new CGAEntry("Default");
		CERuleFile ruleFile = new CERuleFile(new CGAAttributeList(new CGAAttributeRow(handle, "height", Double.class),
				new CGAAttributeRow(handle, "width", Double.class), new CGAAttributeRow(plain, "color", String.class)));
		Shape shape = new Shape("lot-1", "rules/building.cga", "Default", ruleFile);
		DerivationContext dc = shape.getDerivationContext();
		model.getAttributeMap().put(shape, "/ce/style/name", "Default");

		// Root splits into A (0;0;), B (0;1;) and C (0;2;); A and B split into two leaves each.
		// height is read in all four leaves, width in A's first leaf, in B's second and in C.
		ShapeTree tree = new ShapeTree(dc);
		ShapeTree.Node root = node(tree.root, ":Default$color", "0|1|1", null);
		ShapeTree.Node a = node(root.addChild(), "0:Default$height;Default$width|1:Default$height", "0|1", "2|Default$height:10|Default$width:4");
		ShapeTree.Node b = node(root.addChild(), "0:Default$height|1:Default$height;Default$width", "0|1", "2|Default$height:10|Default$width:4");
		node(root.addChild(), null, null, "0|Default$width:4");
		ShapeTree.Node a0 = node(a.addChild(), null, null, "0");
		node(a.addChild(), null, null, "0");
		node(b.addChild(), null, null, "0");
		ShapeTree.Node b1 = node(b.addChild(), null, null, "0");

		STNTool handleTool = new STNTool();
		ToolDispatcher.getToolDispatcher().register("handleTool", handleTool);
		sp.setSelection(new LeadStructuredSelection(new Object[] { a0, b1, dc }, dc));
		LocalEditsTool tool = new LocalEditsTool();
		tool.enterEditMode(dc);
		System.out.println("\nlocal edits mode on " + a0 + " and " + b1);
		show();

		drag(HEIGHT, 20.0, model, shape);
		// The "{merge:true}" suffix folds this change into the previous operation; the tests show
		// the count stays at one and its target value becomes 21.
		drag(HEIGHT + "{merge:true}", 21.0, model, shape);
		run(new StepUp());
		drag(HEIGHT, 30.0, model, shape);
		run(new StepUp());
		// After two step-ups the width handle can reach the global level, and showAttributes then
		// prints the source recorded for /ce/rule/width.
		drag(WIDTH, 6.0, model, shape);
		for (CEAbstractCommand command : List.of(new StepUp(), new StepDown(), new StepDown(), new StepUpWildcard(), new StepUpWildcard(),
				new StepDownWildcard()))
			run(command);

		// Changing a stored value makes the next derivation differ from the shown state; the tests
		// show that this case sets the selection again, while an unchanged derivation notifies the
		// handle tool.
		System.out.println("\na derivation changes height at " + a0);
		a0.set(HEIGHT, 11.0);
		// Kept to compare by identity, since a re-set selection is a new object.
		Object before = sp.getSelection();
		CGAListenerRegistry.derived(Set.of(dc));
		System.out.println("  selection set again: " + (sp.getSelection() != before) + ", handle tool told: " + handleTool.completed.size());
		System.out.println("a derivation changes nothing");
		before = sp.getSelection();
		CGAListenerRegistry.derived(Set.of(dc));
		System.out.println("  selection set again: " + (sp.getSelection() != before) + ", handle tool told: " + handleTool.completed.size());

		for (CEAbstractCommand command : List.of(new ResetHighlightedLocalEdits(), new ResetAllLocalEdits(), new ResetAttributes())) {
			run(command);
			showAttributes(model, shape);
		}

		tool.leaveEditMode();
		// Leaving edit mode clears the local edits, so this prints null.
		System.out.println("\nedit mode left, local edits: " + sp.getLocalEdits());
		// Disposing the context clears the tool command's context and traversal state.
		CGAListenerRegistry.disposed(List.of(dc));
		System.out.println("shape disposed");
	}

	static ShapeTree.Node node(ShapeTree.Node node, String usage, String perChild, String coverage) {
		// Integer division runs before widening, and keys are two characters a level; "0;0;0;"
		// gives 6 / 2 = 3, so that leaf holds height 13 and width 7.
		double depth = node.getTreeKey().length() / 2;
		// Leaves pass null for the three structure strings, so only inner nodes carry usage,
		// per-child and coverage data.
		return node.set(".attributesUsageTree", usage).set(".perChildAttributeUsagePath", perChild).set(".attributesCoverage", coverage)
				.set(HEIGHT, 10.0 + depth).set(WIDTH, 4.0 + depth).set("Default$color", "grey");
	}

	/**
	 * The ExecutionEvent carries no command, an empty parameter map, no trigger and no application
	 * context; the commands here get their state from the current model instead.
	 */
	static void run(CEAbstractCommand command) throws Exception {
		System.out.println("\n" + command.getClass().getSimpleName());
		command.execute(new ExecutionEvent(null, Map.of(), null, null));
		// Only step commands move the handle positions, so only they print the position state; the
		// reset loop prints attributes instead.
		if (command.getClass().getSimpleName().startsWith("Step"))
			show();
	}

	/**
	 * Simulates a handle drag: the property name is the attribute key and the new value is the
	 * dragged value, with no old value.
	 */
	static void drag(String attr, double value, CEModel model, Shape shape) {
		System.out.println("\ndrag " + attr + " to " + value);
		sp.getLocalEdits().propertyChange(new PropertyChangeEvent(sp, attr, null, value));
		showAttributes(model, shape);
	}

	static void show() {
		ILocalEdits les = sp.getLocalEdits();
		// A TreeSet sorts the leaf keys so the printed order is stable.
		System.out.println("  selected leaves " + new TreeSet<>(les.getSelectedLeafes()));
		for (String attr : List.of(HEIGHT, WIDTH)) {
			System.out.println("  " + attr + " = " + les.getValue(attr) + " global " + les.isGlobal(attr) + " belowSelection "
					+ les.isBelowSelection(attr) + " editsHere " + les.hasEditsHere(attr) + " editsAbove " + les.hasEditsAbove(attr)
					+ " editsBelow " + les.hasEditsBelow(attr) + " editLocations " + les.hasEditLocations(attr));
		}
	}

	static void showAttributes(CEModel model, Shape shape) {
		Set<String> names = new TreeSet<>();
		// The "/" prefix collects every attribute name of this shape, including the local edit
		// entries.
		model.getAttributeMap().getNames(shape.getUUID(), shape.getSubObjId(), names, "/");
		for (String name : names)
			System.out.println("  " + name + " = " + model.getAttributeMap().get(shape, name));
		List<OperationManager.Operation> ops = OperationManager.operations;
		// Every call follows the first drag, which records an operation, so the list is not empty
		// here.
		System.out.println("  operations: " + ops.size() + ", last: " + ops.get(ops.size() - 1).name);
		System.out.println("  source of /ce/rule/width: " + CEModelUtilities.getAttributeSource(shape, "/ce/rule/width", model.getAttributeMap()));
	}
}
