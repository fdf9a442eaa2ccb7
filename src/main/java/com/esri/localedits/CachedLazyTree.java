package com.esri.localedits;

import com.esri.prt.clients.ce.IShapeTree;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.corebounce.collections.IntList;

/**
 *  SubTree defines a tree structure that has a node, for each ShapeTree node in a lazily 
 *  loaded ShapeTree  and encapsulates them in an easy to access structure. It caches
 *  attribute access for a given edit.
 */
public class CachedLazyTree {
	//TODO: reload cache if shp edits where made.
	// TODO: find out if this cache is a memory hog.
	// Maps a treeKey to a complete SubTree. 
	private HashMap<String, SubTree> subTreeCache = new HashMap<String, SubTree>();
	
	/**
	 * Retrieves the root SubTreeNode for the given shape tree node.
	 * @param stn
	 * @return
	 */
	public SubTree.SubTreeNode getSubTreeNode(IShapeTree.IShapeTreeNode stn) {
		return getSubTree(stn).root;
	}
	
	/**
	 * Maps a IShapeTreeNode stn to a SubTree node.
	 * @param stn
	 * @return
	 */
	private SubTree getSubTree(IShapeTree.IShapeTreeNode stn) {
		

		// Cached by tree key. Another shape node with the same key gets the SubTree built from the
		// first node, whose sourceNode is that first node.
		SubTree stTree = subTreeCache.get(stn.getTreeKey());
		if (stTree == null) {
			stTree = createSubtreeFromSTN(stn);
			subTreeCache.put(stn.getTreeKey(), stTree);
		}
		
		return stTree;
	}
	
	/**
	 * The root SubTree is built and cached here, before stnRoot is set.
	 */
	public CachedLazyTree(IShapeTree.IShapeTreeNode root) {
		this.root = getSubTreeNode(root);
		stnRoot = root;
	}
	
	public boolean equalsStnRoot(IShapeTree.IShapeTreeNode stn) {
		// Identity comparison: a different node object with the same tree key does not match.
		return stnRoot == stn;
	}
	
	public SubTree.SubTreeNode getRoot() {
		return root;
	}
	
	SubTree.SubTreeNode root;	
	IShapeTree.IShapeTreeNode stnRoot;
	
	/**
	 * Creates a SubTree-Tree that allows easy access to ShapeTree node attributes.
	 * The SubTree has its root the ShapeTree node given in stn.
	 * Only the requested attributes are loaded. All other requests are blocked due to 
	 * the way the ShapeTree API works.
	 * A separate structur contains information about the direct children access 
	 * 
	 * 
	 * @param stn
	 * @return The constructed SubTree
	 */
	private SubTree createSubtreeFromSTN(IShapeTree.IShapeTreeNode stn) {
		SubTree subTree = new SubTree(stn);
				
		// One slot per shape-tree child, indexed by the child's position in the source node. The
		// per-child list below must have no more entries than the node has children.
		subTree.childToSubtreeNode = new SubTree.SubTreeNode[stn.getChildren().size()];
		String attrUsageDefault = stn.getAttrValueString(".attributesUsageTree");
		String attrUsageCompressed = stn.getAttrValueString(".perChildAttributeUsagePath");
		
		// Both usage attributes must be present and non-empty. Otherwise every child gets its own
		// key from its index and no attributes are stored.
		if (attrUsageDefault != null && attrUsageCompressed != null && attrUsageCompressed.length() > 0 && attrUsageDefault.length() > 0) {
			
			String attrUsageDefaultNonEmpty = LocalEditsCommand.removeEmptyNodes(attrUsageDefault);
			
			// We found the attributes
			String[] us = LocalEditsCommand.regexSplit.split(attrUsageDefaultNonEmpty);
			String[] perChild = LocalEditsCommand.regexSplit.split(attrUsageCompressed);
					
			// attrUsage has interesting data in the form:
			// key.subkey.subsubkey:attr;attr2
			// which tells us: treeKey has attr, and subkey only has attr and attr2 bellow.
			// we preload that data into the subtree.
			
			for (int i=0; i<us.length;i++) {
				// An entry such as "a.b:x;!y" gives key "a.b" and attributes "x" and "!y". Entries
				// with more than one colon produce neither branch and are skipped.
				String[] keyAttrArr = us[i].split(":");

				// Keys get a trailing dot so prefix tests match whole segments: "10." does not
				// start with "1.". An empty key stays "" and resolves to the root, whose key is
				// "".
				if (keyAttrArr.length > 0 && keyAttrArr[0].length() > 0 ) 
					keyAttrArr[0] = keyAttrArr[0] + ".";
				
				if (keyAttrArr.length == 2) {
					// We have a key and attribs, store the attribs
					String[] attribs = keyAttrArr[1].split(";");				
					subTree.insertKey(keyAttrArr[0], attribs, subTree.root);
					// Key without attribs.
					} else if (keyAttrArr.length == 1) {
						subTree.insertKey(keyAttrArr[0], null, subTree.root);
					}
			}
			// Here a lots of inter subtree work is done:
			// We insert the subKeys into the current SubTree, and create links in the source order (that's why the SubTreeNode childToSubtreeNode are needed
			// that store the children of the current SubTree.
			if(perChild.length == 0) perChild = new String[]{""};
			
			// Entry i names the subtree key that owns shape-tree child i. With no entries, child 0
			// is attached to the root.
			for (int i=0; i<perChild.length;i++) {
				String key = perChild[i];
				if (key.length() > 0) key = key + ".";
				subTree.childToSubtreeNode[i] = subTree.insertKey(key, null, subTree.root);

				subTree.childToSubtreeNode[i].stnChildrenIndices.add(i);
			
			}
		} else {
			// No attribute usage information available in the shape tree, mark all childs as being important.
			// We don't store any attribute information !
			
			for (int i=0; i<stn.getChildren().size();i++) {
				// Fallback key from the child index, for example child 2 gets "2.".
				String key = Integer.toString(i) + ".";
				subTree.childToSubtreeNode[i] = subTree.insertKey(key, null, subTree.root);
				subTree.childToSubtreeNode[i].stnChildrenIndices.add(i);
			}
		}
		return subTree;
	}
	
	/**
	 * Joins strings and seperate them with seperator 
	 * @param toJoin
	 * @param seperator
	 * @return
	 */
	public String join(String[] toJoin, String seperator){
		// The separator follows every element, including the last: {"0","2"} with "." gives
		// "0.2.", matching the trailing-dot form of subtree keys.
		String join = "";
		for (String str: toJoin) 
			join += str + seperator;
		return join;
	}
	
	/**
	 * Finds treenodes that refer to target treeKey
	 * @param target
	 * @return
	 */
	void findSubTreeNodes(SubTree.SubTreeNode startNode, String[] target_tokens, String target, HashSet<SubTree.SubTreeNode> matchingNodes) {
		//TODO: heavy recursion, better to cold compute all references when loading local edits one time
		
		// Recurse to this nodes subtrees.
		//	attr.0.[0:1].1    Example
		// compared with
		// so.0  -> it is parent of target
		// so.*.0.1 -> it is parent of target
		// so.*.0 -> it is not parent of target
		if (startNode.isParentOf(target_tokens)) {
		

			//  v--- apply edit here
			// so.0.1.1
			// so.[0:1].1.1

			//apply edits for current node t
			
			// root edit, return root
			if (startNode.getParentTree().soureNodeTkArr.length == target_tokens.length) {
				
				// Target tokens and this tree's key have the same depth, so target selects inside
				// this SubTree. A null target means the whole node matches.
				if (target == null) {
					// We have a subTree-Node that refers to a shape node.
					
				//	sub_tree_node.1;
				//	sub_tree_node.*
				//	sub_tree_node.[7:9];
					matchingNodes.add(startNode);
				} else {
				  // Now leafs refer to nodes, check if we need that.
					if (target.startsWith(startNode.getSubTk())) {
						// A subtree key equal to target is a match. A shorter prefix of target is
						// refined by searching the nested subtree children.
						if (startNode.getSubTk().length() == target.length())
							matchingNodes.add(startNode);
						else
							for (int i=0; i<startNode.getNumChildren(true); i++) 
								findSubTreeNodes(startNode.getChild(i, true), target_tokens, target, matchingNodes);
					}
				}
				// Found description of all leafes, return.
				// TODO: multiple nested * not supported. 
				return;
			} else {
								
				// Compare target with startNode.
				String testIndex = target_tokens[startNode.getParentTree().soureNodeTkArr.length];
				
				// We have an index of the given node. Compare it to all candidates. 
				
				// All childs of startNode
				List<IShapeTree.IShapeTreeNode> allChild = startNode.getParentTree().getSourceNode().getChildren();
				
				// All indieces of cached subNodes
				IntList stnIndicies = new IntList();
				
				// Collects cached child indices from startNode and every node nested below it in
				// this SubTree.
				startNode.getStnChildIndices(stnIndicies);
				
				// The token at this depth must be "*" or a plain integer. Integer.parseInt throws
				// on anything else, such as a range.
				int idx;
				if (testIndex.equals("*"))
							idx = -1;
						else 
							idx = Integer.parseInt(testIndex);
				
				
				// Continue only if this index was cached, otherwise we can't find keys any deeper.
				for (int i=0; i<stnIndicies.size(); i++) {
					// Only children whose indices were cached are followed. Uncached children are
					// never loaded, so edits below them are not found.
					int realIdx = stnIndicies.get(i);
					if (idx == -1) { // Test with wildcard
						// '*' 
							findSubTreeNodes(getSubTree(allChild.get(realIdx)).root, target_tokens, target, matchingNodes);
					} else if (idx == realIdx){
					    findSubTreeNodes(getSubTree(allChild.get(idx)).root, target_tokens, target, matchingNodes);
					}
				}
			}
		}
	}
	
	/**
	 * Computes how many leaves are read below startNode, stopping at target.
	 * It also reports all attributes that are read in reqAttr.
	 * 
	 * @param startNode
	 * @param target
	 * @param localEditAttr
	 * @param reqAttr
	 */
	int findReadCoverage(SubTree.SubTreeNode startNode, SubTree.SubTreeNode target, HashSet<String> localEditAttr, HashSet<String> reqAttr) {
		// Reaching target stops the walk and contributes no leaves.
		if (startNode == target) return 0;
		
		int coverage=0;
		
		// Get all attributes that were touched by this LE
		for (String s : startNode.readAttributes) {
			if (localEditAttr == null || localEditAttr.contains(s))
				reqAttr.add(s);
		}
		// Only names added at this node are recorded, so removing them at the end restores the
		// caller's set exactly and keeps names that were already there. A null localEditAttr
		// already accepts every name and is left as it is.
		HashSet<String> insertedAttrs = new HashSet<String>();
		
		for (String s : startNode.writtenAttributes)
			if (localEditAttr != null && !localEditAttr.contains(s)) {
				localEditAttr.add(s);
				insertedAttrs.add(s);
			}
		
		// leaf ?
		if (startNode.getNumChildren(false) == 0) {
			// A node with neither subtree children nor cached shape-tree children counts as one
			// leaf.
			coverage++;
		} else {
			
			// Compute coverage of all leaves nested below startNode
			for (int i=0; i<startNode.getNumChildren(true); i++)
				coverage += findReadCoverage(startNode.getChild(i, true), target, localEditAttr, reqAttr);
			
			// Compute coverage of stored (leave) indices below startNode
			
			IShapeTree.IShapeTreeNode srcNode = startNode.getParentTree().getSourceNode();
			
			// Cached shape-tree children are counted from their coverage attribute instead of
			// building SubTrees for them.
			for (int i=0; i<startNode.stnChildrenIndices.size();i++) {
				int index = startNode.stnChildrenIndices.get(i);
				IShapeTree.IShapeTreeNode stn = srcNode.getChildren().get(index);
				coverage += findReadCoverageFast(stn, localEditAttr, reqAttr);
			}
		}
		
		// Remove all attributes that just were visited from local edit )
		if (localEditAttr != null) localEditAttr.removeAll(insertedAttrs);
		return coverage;
	}
	
	/**
	 * Computes how many attributes are read as child of stn, by reading the attributesCoverage information.
	 * @param stn
	 * @param localEditAttr
	 * @param reqAttr
	 * @return
	 */
	int findReadCoverageFast(IShapeTree.IShapeTreeNode stn, HashSet<String> localEditAttr, HashSet<String> reqAttr) {

		String attr = stn.getAttrValueString(".attributesCoverage");
		String[] s = attr == null || attr.isEmpty() ? new String[0] : LocalEditsCommand.regexSplit.split(attr);
		
		// No coverage information available.
		if (s.length == 0) {
			return 0;
		}
	
	
		// The first field is the leaf count. The remaining fields are name:value pairs.
		int coverage = Integer.parseInt(s[0]);
		
		for (int i=1; i<s.length; i++) {
			String[] r = s[i].split(":");
			
			// We have some read attribute.
			if (r.length == 2) {
				String attrName = r[0];
				// Names starting with "!" are writes and are not reported as reads. A null
				// localEditAttr accepts every name.
				if (!attrName.startsWith("!") && (localEditAttr == null || localEditAttr.contains(attrName))) {
					reqAttr.add(attrName);	
				}
			}
		}
		
		// A childless shape node adds itself: a first field of 3 on a leaf returns 4.
		if (stn.getChildren().size() == 0) coverage ++;
			
		return coverage;
	}
	
	
	/**
	 * SubTree encapsulates a SubTree of a IShapeTree 
	 */
	class SubTree {
		
		/**
		 * Root node of the tree from which we build the sub trees
		 */
		IShapeTree.IShapeTreeNode sourceNode;
		
		/**
		 * root.getTreeKey (for treeKey mismatch detection)
		 */
		String soureNodeTk;
		/**
		 * Tree key split on ";", compared token by token in isParentOf.
		 */
		String[] soureNodeTkArr;
		
		/**
		 * The root node of all treeNodes in this subTree tree
		 */
		SubTreeNode root = new SubTreeNode();
		
		// List of all attributes used in this tree.
		HashSet<String> allUsedAttribs;
		
		/**
		 * Encadusulates everything attached to a single SubTree-tree node.
		 * 
		 * SubTreeNode is only a tree node, belonging to a SubTree. It only contains metadata about a 
		 * corresponding source TreeNode.
		 * NOTE: a subtree node can be child to a TreeNodes (that are not his own parent) as well. 
		 * Meta data can be obtained by querying childToSubTreeNode.
		 * This class is defined inside SubTree, because they two connot be seperated.
		 */
		class SubTreeNode {
			/**
			 * The sub tree key of this node. Its empty for the root of the tree
			 */
			private String subTk = "";
			/**
			 * An array containing subTk when split with '.'
			 */
			public String[] subTkArr;
			
			/**
			 * The parent node to this sub tree node.
			 */
			private SubTreeNode parent = null;
			

			public HashSet<String> readAttributes = new HashSet<String>(), writtenAttributes = new HashSet<String>();
			
			/**
			 * All nodes a direct child to one of the ShapeTreeNodes
			 */
			private List<SubTreeNode> subTreeChildren = new ArrayList<SubTreeNode>();
			
			/**
			 * Depends only on the enclosing SubTree's key, not on this node. It is true when that
			 * key is a prefix of the tokens, with "*" on either side matching any token. Example:
			 * key "so;0" against "so;*;1" gives true.
			 */
			public boolean isParentOf(String[] treeKeyTokens) {
				
				String[] parentTk = soureNodeTkArr;

				if (treeKeyTokens.length < parentTk.length) return false;
				
				for (int i=0; i<parentTk.length; i++) {
					boolean isValidParentToken =  (treeKeyTokens[i].equals("*") || parentTk[i].equals("*") || parentTk[i].equals(treeKeyTokens[i]) );
					if (!isValidParentToken)	return false;
				}
				return true;
				
			}
			

			/**
			 * Returns true if the given node t is nested bellow this node.
			 * @param t
			 * @return
			 */
			 public boolean isParentOfSubTreeNode(SubTreeNode t) {
				// The search includes cached shape-tree children, which may build and cache their
				// SubTrees.
				if (this.isParentOf(t.getParentTree().soureNodeTkArr)) {
					int cnt = this.getNumChildren(false);
					
					for (int i=0; i<cnt; i++) {
						SubTreeNode child = getChild(i, false);	
						if (child == t) {
							return true;
						} else {
							if (child.isParentOfSubTreeNode(t))
								return true;
						}
					}
				} 
				return false;
			}
			
			/**
			 * Retrieve a list all leaf tiles of the subtree.
			 * Note that leafes for childs of this subtree are not inculded. 
			 *
			 */
			public void getLeaves(HashSet<SubTreeNode> leaveList) {
				// getChild with false also enters the roots of cached child SubTrees, so their
				// leaves are collected as well.
				for (int i=0; i<getNumChildren(false); i++) 
					getChild(i, false).getLeaves(leaveList);
				if (getNumChildren(false) == 0)
					leaveList.add(this);
		}
		
			public SubTreeNode() {

			}
			
			public String getSubTk() {
				return this.subTk;
			}			
			
			public String getTkFull() {		
		
				// The key's trailing dot is dropped: tree key K with subTk "1.2." gives "K(1.2);".
				// The root returns K alone.
				String t = soureNodeTk;

				if (subTk.length() > 0) {
					String subTkTrunc = subTk.substring(0, subTk.length()-1);
					t += "(" + subTkTrunc + ");";
				}
				return t;
			}
			
			public SubTree getParentTree() {
				return SubTree.this;
			}
			
			
			/**
			 * Indices of the shape tree children of the source node that belong to this node.
			 */
			public IntList stnChildrenIndices = new IntList();

			
			/**
			 * Returns the indices of the cached shape tree nodes of this node and all
			 * nodes nested below it in this subtree.
			 * @param results
			 * @return
			 */
			public IntList getStnChildIndices(IntList results) {
				// A null list starts a new one. Otherwise results accumulate into the caller's
				// list.
				if (results == null) results = new IntList();
				if (stnChildrenIndices.size() > 0) {
					// This node has a cached referenche to a shape tree node.
					results.addAll(stnChildrenIndices);
				}
				for (int i=0; i<getNumChildren(true); i++) {
					getChild(i, true).getStnChildIndices(results);
				}
				return results;
			}
			
			/**
			 * Get the parent node
			 * @return
			 */
			public SubTreeNode getParent() {
				// Only SubTree roots lack a parent link. They resolve through the parent shape
				// node's SubTree, building it if needed, to the node owning this child's index.
				// They stay null at the shape-tree root or when the index has no slot.
				if (this.parent == null) {
					// Query the corresponding tree node
					IShapeTree.IShapeTreeNode stn = SubTree.this.getSourceNode();
					IShapeTree.IShapeTreeNode pStn = stn.getParent();
					if (pStn != null) {
						SubTree pTree = getSubTree(pStn);
						int idx = stn.getIndexInParent();
						if (idx != -1 && pTree.childToSubtreeNode.length > idx) {
							return  pTree.childToSubtreeNode[idx];
						}
					}
				}
				
				return parent;
			}
			
			
			// For debugging (eclipse output)
			@Override
			public String toString() {
				return getTkFull();
			}
			
		/**
		 *  Returns the number of children of this SubTreeNode. Either only the children that belong to the subTree are counted, or additionally
		 *  the cached children of the corresponding ShapeTreeNode.
		 * @param checkedSubTree
		 * @return
		 */
		 public int getNumChildren(boolean checkedSubTree) {
			// With false, the count is subtree children followed by cached shape-tree children,
			// matching the index order of getChild.
			if (checkedSubTree)
				return subTreeChildren.size();
			else
				return subTreeChildren.size() + this.stnChildrenIndices.size();
		}
		
		 /**
		  * Get child 
		  * @param i
		  * @param checkSubTree
		  * @return
		  */
		public SubTreeNode getChild(int i, boolean checkSubTree) {
			// Example with 2 subtree children and 3 cached indices: i=3 maps to cached entry 1.
			// With false, past the end returns null. With true, an out-of-range index throws from
			// List.get.
			if (checkSubTree)
				return subTreeChildren.get(i);
			else {
				if (i<subTreeChildren.size())
					return subTreeChildren.get(i);
				else if (i - subTreeChildren.size() < stnChildrenIndices.size()) {
					return getSubtreeNodeForShapeTreeIndex(i - subTreeChildren.size());
				}
			}
			return null;
		}
		
		private SubTreeNode getSubtreeNodeForShapeTreeIndex(
				int i) {
			
			// i is a position in stnChildrenIndices, not a shape-tree child index.
			if (i >= stnChildrenIndices.size() ) return null;
			int tIndex = stnChildrenIndices.get(i);						
			IShapeTree.IShapeTreeNode srcStn = getParentTree().getSourceNode();

			
			return getSubTree(srcStn.getChildren().get(tIndex)).root;
		}
	

	
}

		/**
		 * SubTree needs to reference its parent tree nodes. To simplify handling it has a mapping
		 * (childToSubtreeNode array) between the child storage in the ShapeTree and its own subTreeNode tree child 
		 * representation.
		 */
	    SubTreeNode[] childToSubtreeNode;
		
		/**
		 * Returns the source node on whos SubTree was created.
		 * @return
		 */
	    IShapeTree.IShapeTreeNode getSourceNode() {
	    	return sourceNode;
	    }
		
		/**
		 * Indents one tab per level and prints only subtree children, not cached shape-tree
		 * children.
		 */
		void printSubtree(SubTreeNode st, int level) {
			String str = "";
			for (int i=0; i<level; i++)
				str += "\t";
			str += "subk  " + st.subTk + " attrs " + st.readAttributes + " leafIdx " + st.stnChildrenIndices;
			System.out.println(str);
			
			for (int i=0; i<st.subTreeChildren.size(); i++) 
				printSubtree(st.subTreeChildren.get(i), level + 2);
		}
		
		/**
		 * Creates an empty SubTree for the given shape tree node.
		 * @param treeRoot
		 */
	    SubTree (IShapeTree.IShapeTreeNode treeRoot) {
			sourceNode = treeRoot;
			soureNodeTk = treeRoot.getTreeKey();
			soureNodeTkArr = soureNodeTk.split(";");
			allUsedAttribs = new HashSet<String>();
				
		}
		
		/**
		 * Inserts various new children to the this node.
		 * @param insertKey The key to insert
		 * @param attr  Attributes read in the next path recursion of the attribute
		 * @param t  starting node
		 */
		SubTreeNode insertKey(String insertKey,  String[] attr, SubTreeNode t) {
			// Remains MAX_VALUE when t has no children, so no intermediate node is created.
			int minLength = Integer.MAX_VALUE;

			// End of queued key
			if (t.subTk.equals(insertKey)) {
				// Keys end with "." and are compared by prefix. Descending stops at the node whose
				// key equals insertKey.
				addAttribs(t, attr);
				return t;
			}

			List<SubTreeNode> newSubTreeNode = new ArrayList<SubTreeNode>(); 
			
			// A child whose key prefixes insertKey is descended into at once. Children whose keys
			// extend insertKey are collected to be moved beneath the new node.
			for (int i=0; i<t.subTreeChildren.size();i++) {
				SubTreeNode st = t.subTreeChildren.get(i);
				minLength = Math.min(st.subTkArr.length, minLength);

				// Walk down, insertKey is more specific
				if (insertKey.startsWith(st.subTk)) {
						return insertKey(insertKey, attr, st);
			
				} else if (st.subTk.startsWith(insertKey)) {
					// Collect all subTreeNodes that need to be inserted in between
					// t  ---------------------> t-children
					// t  -------newly inserted -> t-children
					newSubTreeNode.add(st);
				}
			}
			
				// split drops the trailing empty token, so "0.2.3." gives three segments.
				SubTreeNode nextKey = new SubTreeNode();
				nextKey.subTk = insertKey;
				nextKey.subTkArr = nextKey.subTk.split("\\.");
				
				//t  ---------------------> t-children
				//t  -------tempStn ---------- -> nextKey -> 
				
				if (nextKey.subTkArr.length > minLength) {
					// A key deeper than the shallowest sibling gets an intermediate node cut to
					// that depth. Example: siblings "0.1.", insert "0.2.3.", then "0.2." is
					// inserted above it.
					SubTreeNode tempStn = new SubTreeNode();
					tempStn.parent = t;
					// We cannot insert the path as it is, otherwise the trailing "t.subTreeChildren" would just be a tree node taken from t
					tempStn.subTkArr = Arrays.copyOfRange(nextKey.subTkArr, 0, minLength);
					tempStn.subTk = join(tempStn.subTkArr, ".");
					
					
					nextKey.parent = tempStn;
					t.subTreeChildren.add(tempStn);
					tempStn.subTreeChildren.add(nextKey);
					
				} else {
					nextKey.parent = t;
					t.subTreeChildren.add(nextKey);
				}
				
						
				// Rearange the tree. Copy nodes from child of t vector, into the newly created nextStn.
				for (SubTreeNode st : newSubTreeNode) {
					// Collected nodes are re-parented under the new node, keeping parent links and
					// child lists consistent.
					st.parent.subTreeChildren.remove(st);
					st.parent = nextKey;
					nextKey.subTreeChildren.add(st);
				}
				
				// This call ends at once on the key-equality check and attaches attr to the new
				// node.
				return insertKey(insertKey, attr, nextKey);  
		} 
		
		/**
		 * Adds attributes to t. 
		 * @param t
		 * @param attr
		 */
		void addAttribs(SubTreeNode t, String[] attr) {
			
			if(attr == null)
				return;
			
			// Several attributes at the same block
			for (int i=0; i<attr.length; i++) {
				
				String a = attr[i];
				
				boolean writeAccess = false;
				// A leading "!" marks a write. It is stripped, so "!height" is stored as written
				// attribute "height". Both kinds go into allUsedAttribs.
				if (a.startsWith("!")) {
					writeAccess = true;
					a = a.substring(1,a.length());
				}
				
				if (writeAccess) {
					t.writtenAttributes.add(a);
				} else
					t.readAttributes.add(a);
				
				allUsedAttribs.add(a);			
			}
		}

	};
}
