/*
 * Tests the cached subtree index built over a shape tree node. Subtree keys are dot-separated
 * indices such as "0.2.3.". Inserting a key places it under its longest existing prefix and can
 * create or move intermediate nodes. Lookups take a token pattern in which "*" matches any cached
 * child, and coverage queries count leaves and report which attributes are read.
 */
package com.esri.localedits;

import static com.esri.localedits.Scene.HEIGHT;
import static com.esri.localedits.Scene.WIDTH;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.esri.localedits.CachedLazyTree.SubTree.SubTreeNode;
import com.esri.prt.clients.ce.ShapeTree;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.junit.jupiter.api.Test;

class CachedLazyTreeTest {
	@Test
	void insertKeyAddsAnIntermediateNodeAndMovesExtendingKeysUnderANewOne() {
		// Built on C, the child with no usage tree of its own, so the subtree starts empty apart
		// from its root.
		CachedLazyTree tree = new CachedLazyTree(new Scene().tree.getFromTreekey("0;2;"));
		SubTreeNode root = tree.getRoot();
		CachedLazyTree.SubTree subTree = root.getParentTree();
		subTree.insertKey("0.1.", null, root);
		// Attribute names prefixed with "!" land in the written set without the mark; unmarked
		// names land in the read set.
		SubTreeNode deep = subTree.insertKey("0.2.3.", new String[] { "h", "!w" }, root);
		// No "0.2." node existed, so inserting "0.2.3." creates that intermediate node between the
		// new node and the root.
		assertEquals("0.2.", deep.getParent().getSubTk());
		assertSame(root, deep.getParent().getParent());
		assertEquals(Set.of("h"), deep.readAttributes);
		assertEquals(Set.of("w"), deep.writtenAttributes);

		SubTreeNode extended = subTree.insertKey("5.6.", null, root);
		// Inserting the shorter key "5." after "5.6." slots the new node between the root and the
		// existing node, and it takes the given reads.
		SubTreeNode between = subTree.insertKey("5.", new String[] { "x" }, root);
		assertSame(between, extended.getParent());
		assertSame(root, between.getParent());
		assertEquals(Set.of("x"), between.readAttributes);
	}

	@Test
	void findSubTreeNodesFollowsAWildcardIntoEveryCachedChild() {
		Scene scene = new Scene();
		CachedLazyTree tree = new CachedLazyTree(scene.tree.root);
		HashSet<SubTreeNode> found = new HashSet<>();
		// The "*" token matches both A and B, giving their "(0)" subtree nodes; C, built with no
		// usage tree, contributes no match.
		tree.findSubTreeNodes(tree.getRoot(), new String[] { "0", "*" }, "0.", found);
		Set<String> keys = new TreeSet<>();
		for (SubTreeNode n : found)
			keys.add(n.getTkFull());
		assertEquals(Set.of("0;0;(0);", "0;1;(0);"), keys);
	}

	@Test
	void findReadCoverageCountsLeavesAndReportsReadsOfWrittenAttributes() {
		Scene scene = new Scene();
		ShapeTree.Node n = Scene.node(((ShapeTree.Node) scene.tree.getFromTreekey("0;2;")).addChild(), "0:!" + WIDTH + "|0.1:" + WIDTH + ";Default$color", "0.1|0.1|0.1", null);
		Scene.node(n.addChild(), null, null, "2|" + HEIGHT + ":3|!" + WIDTH + ":1|Default$color:2");
		// Cached children without coverage information add nothing.
		Scene.node(n.addChild(), null, null, null);
		// Null and empty coverage strings both count as no coverage.
		Scene.node(n.addChild(), null, null, "");
		CachedLazyTree tree = new CachedLazyTree(n);
		HashSet<String> filter = new HashSet<>(List.of(HEIGHT)), read = new HashSet<>();
		// With a height filter the count is 3, width is reported as well as height, and the filter
		// set is left unchanged.
		assertEquals(3, tree.findReadCoverage(tree.getRoot(), null, filter, read));
		assertEquals(Set.of(HEIGHT, WIDTH), read);
		assertEquals(Set.of(HEIGHT), filter);
		// Passing the root as the second argument yields zero.
		assertEquals(0, tree.findReadCoverage(tree.getRoot(), tree.getRoot(), filter, read));
		// Without a filter every read is reported.
		read.clear();
		// A null filter reports every read attribute, color included.
		assertEquals(3, tree.findReadCoverage(tree.getRoot(), null, null, read));
		assertEquals(Set.of(HEIGHT, WIDTH, "Default$color"), read);
	}
}
