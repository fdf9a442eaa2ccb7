/*
 * Computes local-edit positions in a derived shape tree for the selected shape tree nodes, and
 * writes edited attribute values back into the current model. updateLESelection gathers the handle
 * attributes of the current style and the selected IShapeTreeNodes, then calcLeSelection builds or
 * reuses a CachedLazyTree and one TraversalAlgo per selected tree key. It merges their
 * per-attribute LocalEditState results into a LocalEdits object that is set on the selection
 * provider. propertyChange feeds edited values through flushValueFrom into the attribute map as
 * undoable operations. derivedOnSWTThread drops the cached tree and algorithms after a
 * rederivation, then either reselects the nodes or refreshes the edit flags. The static step
 * counters set by stepUpDown are shared by all instances and consumed by the next
 * updateLESelection.
 */
package com.esri.localedits;

import com.esri.cgac.AbstractRuleFileInfo;
import com.esri.handles.STNTool;
import com.esri.lang.cga.ast.Annotation;
import com.esri.lang.cga.ast.CGACommon;
import com.esri.localedits.CachedLazyTree.SubTree;
import com.esri.localedits.CachedLazyTree.SubTree.SubTreeNode;
import com.esri.prt.clients.ce.CGAListenerRegistry;
import com.esri.prt.clients.ce.DerivationContext;
import com.esri.prt.clients.ce.IAttributeSourceProvider;
import com.esri.prt.clients.ce.ICGAListener;
import com.esri.prt.clients.ce.IDerivable;
import com.esri.prt.clients.ce.IShapeTree;
import com.esri.prt.clients.ce.IShapeTree.IShapeTreeNode;
import com.procedural.cemodel.AttributeOperations;
import com.procedural.cemodel.CEModel;
import com.procedural.cemodel.CEModelProvider;
import com.procedural.cemodel.CEModelUtilities;
import com.procedural.cemodel.CEObjectAttributeMap;
import com.procedural.cemodel.CESelectionProvider;
import com.procedural.ceui.tools.ToolDispatcher;
import com.procedural.cga.CESingleDerivableSource;
import com.procedural.cga.CGAAttributeList;
import com.procedural.cga.CGAAttributeRow;
import com.procedural.cga.CGAUtilities;
import com.procedural.cga.UIDerivationContext;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.regex.Pattern;

import org.corebounce.adapters.ChangeCore;
import org.corebounce.collections.IdentityHashSet;
import org.corebounce.collections.IntList;
import org.corebounce.lib3d2.ui.ILocalEdits;
import org.corebounce.operations.OperationManager;
import org.corebounce.ui.LeadStructuredSelection;
import org.corebounce.ui.SelectionUtilities;
import org.corebounce.ui.hid.ITool;

public class LocalEditsCommand implements PropertyChangeListener, ICGAListener
{
	final static boolean DBG = false;
	/**
	 * Cache of one TraversalAlgo per selected tree key. It is emptied whenever the cached tree is
	 * rebuilt, on rederivation and on reset, and calcLeSelection drops the keys that are no longer
	 * selected.
	 */
	HashMap<String,TraversalAlgo> traversalAlgos = new HashMap<String, TraversalAlgo>();
	/**
	 * Cached view of the edit context's shape tree; null makes updateCachedLazyTree build a new
	 * one from the current root.
	 */
	CachedLazyTree tree = null;

	/**
	 * Snapshot, per selected tree key, of the values of all current-style attributes at selection
	 * time; derivedOnSWTThread compares it with fresh values to detect changes, and flushValueFrom
	 * patches it when a value is written.
	 */
	public HashMap<String,Map<String,Object>> selectedNodesAttributes = new HashMap<>();
	
	/**
	 * Pending step deltas, static so stepUpDown can set them without an instance;
	 * updateLESelection adds them to the stored step values and resets them to 0.
	 */
	static int increaseSelection = 0;
	static int increaseWildcard = 0;
	/**
	 * Style-qualified names of the non-array attributes with a handle annotation; when this set is
	 * empty, calcLeSelection returns null and no local edits are shown.
	 */
	HashSet<String> attribsWithHandles;
	/**
	 * All style-qualified attribute names of the current style, used to snapshot node values.
	 */
	HashSet<String> allAttribsWithStyles;
	String currentStyle;
	public DerivationContext edc;
	PropertyChangeListener propertyListener = null;

	public LocalEditsCommand()
	{
	}
	
	/**
	 * Returns null when there is no current model, and callers treat that as "nothing to do".
	 */
	protected CESelectionProvider getSelectionProvider() {
		CEModel currentModel = CEModelProvider.getDefault().getCurrentModel();
		CESelectionProvider selectionProvider = null;
		if (currentModel != null)
			selectionProvider = currentModel.getSelectionProvider();
		return selectionProvider;
	}

	public void updateLESelection() {
		CESelectionProvider selectionProvider = getSelectionProvider();
		if (selectionProvider == null)
			return;
		Object ed = selectionProvider.getEditObject();

		LocalEdits curLE = (LocalEdits) selectionProvider.getLocalEdits();
		int stepUp = 0, stepWildcard = 0;

		if (curLE!=null)
		{
			stepUp = curLE.getLocalEditStepup();
			stepWildcard = curLE.getLocalEditStepupWildcard();
		}
		// A different edit object invalidates the cached tree; edc itself is only replaced when
		// the new object is a DerivationContext.
		if (ed != edc) {
			tree = null;
		}
		if (ed instanceof DerivationContext)
		{
			edc = (DerivationContext) ed;
		}
		// A pending level change also resets the wildcard span, e.g. stored stepUp 2 with
		// increaseSelection -1 gives stepUp 1 and stepWildcard 0.
		if (increaseSelection != 0) {
			stepUp += increaseSelection;
			increaseSelection = 0;
			stepWildcard = 0;
		}
		if (increaseWildcard != 0) {
			stepWildcard += increaseWildcard;
			increaseWildcard = 0;
		}
		if (edc != null)
		{			
			// Negative steps from repeated step-down requests are clamped to 0; the upper bound is
			// applied later in calcLeSelection.
			stepUp = Math.max(0, stepUp);
			stepWildcard = Math.max(0, stepWildcard);
			// The snapshot and attribute sets are rebuilt from scratch so that attributes of a
			// previous style do not survive.
			selectedNodesAttributes.clear();					
			attribsWithHandles = new HashSet<String>();
			allAttribsWithStyles = new HashSet<String>();
			currentStyle = CGAUtilities.getBaseStyle(edc.getDerivable());
			getAttributes(edc.getDerivable(), attribsWithHandles, true, allAttribsWithStyles, currentStyle);
			IdentityHashSet<IShapeTreeNode> selectionSet = new IdentityHashSet<IShapeTreeNode>();
			// Only shape tree nodes count as selected; other selected objects such as the context
			// itself are skipped.
			for(Object obj : SelectionUtilities.elements(selectionProvider.getSelection()))
				if (obj instanceof IShapeTreeNode)
				{
					IShapeTreeNode stn = (IShapeTreeNode) obj;
					selectionSet.add(stn);
					Map<String, Object> attribValues = stn.getAttributeValues(allAttribsWithStyles);
					selectedNodesAttributes.put(stn.getTreeKey(), attribValues);
				}
			// The old LocalEdits gets the requested steps, while the new one built by
			// calcLeSelection carries the steps clamped to what the traversals allow.
			if (curLE!=null)
			{
				curLE.setLocalEditsStepup(stepUp, stepWildcard);
			}
			selectionProvider.setLocalEdits(calcLeSelection(selectionSet, stepUp, stepWildcard));
		}
	}

	/**
	 * Walks every CGAAttributeList of d (d must be an IAttributeSourceProvider) and returns the
	 * filled attrsForStyle, or null when d is null. Each row counts once; rows with a null
	 * attribute are skipped, and so are rows whose style-qualified name is absent from the list's
	 * set for the given style. Every counted row goes into allAttribsWithStyles. It also goes into
	 * attrsForStyle when onlyAttrsWithHandles is false, or when the row is a non-array type with a
	 * handle annotation.
	 */
	public static HashSet<String> getAttributes(IDerivable d, HashSet<String> attrsForStyle, boolean onlyAttrsWithHandles, HashSet<String> allAttribsWithStyles, String style) 
	{
		if (d == null)
			return null;
		Set<CGAAttributeRow> visitedAttrs = new HashSet<CGAAttributeRow>(); // we visit attributes more often because of annotations
		if (d != null)
		{
			for(int i=0; i<((IAttributeSourceProvider) d).getNumAttributeLists(); i++)
			{
				if (!(((IAttributeSourceProvider) d).getAttributeList(i) instanceof CGAAttributeList))
					continue;
				CGAAttributeList attributeList = (CGAAttributeList) ((IAttributeSourceProvider) d).getAttributeList(i);
				Set<String> attrsForStyleString = attributeList.getAttrsForStyle(style);
				List<CGAAttributeRow> fromModel = attributeList.getFromModel();
				for(CGAAttributeRow row : fromModel) {
					AbstractRuleFileInfo.CGAEntry attr = row.getAttribute();
					
					//Only deal with attributes of the current style
					if (row.getAttribute()!=null && attrsForStyleString!=null && 
							!attrsForStyleString.contains(row.getAttribute().getStyle()+CGACommon.STYLE_SEP+row.getName()))
						continue;
					if (visitedAttrs .contains(row) || attr == null)
						continue;
					visitedAttrs.add(row);
					if (!onlyAttrsWithHandles || (!row.getType().isArray() &&
							attr.getAnnotation(Annotation.Enum.HANDLE.label) != null))
						attrsForStyle.add(row.getNameWithStyle());
					allAttribsWithStyles.add(row.getNameWithStyle());
				}
			}
			return attrsForStyle;
		}
		else
		{
			return attrsForStyle;
		}
	}

	/**
	 * Resolves a tree key relative to stn: the first ';' token names stn itself and each later
	 * token is a child index, so "0;2;1" yields child 1 of child 2. An out-of-range index returns
	 * null, and a non-numeric token makes Integer.parseInt throw NumberFormatException.
	 */
	static public IShapeTreeNode getStnFromTk(IShapeTreeNode stn, String treeKeyString)
	{
		IShapeTreeNode ret = stn;
		String[] stnTokens = treeKeyString.split(";");
		for(int i=1; i<stnTokens.length; i++)
		{
			int idx = Integer.parseInt(stnTokens[i]);
			if (idx >= ret.getChildren().size())
				return null;
			ret = ret.getChildren().get(idx);
		}
		return ret;
	}
	
	
	/**
	 * Recursively adds the tree key of every childless node under stn, stn included.
	 */
	static void findLeafes(IShapeTreeNode stn, HashSet<String> treeKeys)
	{
		if (stn.getChildren().size() == 0)
		{
			treeKeys.add(stn.getTreeKey());
		}
		for(IShapeTreeNode ch : stn.getChildren())
		{
			findLeafes(ch, treeKeys);
		}
	}
	
	/**
	 * Requires edc to be set. Algorithms hold references into the old cached tree, so they are
	 * discarded together with it.
	 */
	private IShapeTree.IShapeTreeNode updateCachedLazyTree() {
		IShapeTreeNode root = edc.getShapeTreeRoot();
		if (tree!=null && !tree.equalsStnRoot(root))
			tree = null;
		if (tree == null)
		{
			tree = new CachedLazyTree(root);
			traversalAlgos.clear();
		}
		return root;
	}
	
	/**
	 * Returns null when there is no selection provider, no shape tree root, no selected node or no
	 * handle attribute. Otherwise the result combines the per-node results at the requested step
	 * and wildcard span.
	 */
	private ILocalEdits calcLeSelection(Set<IShapeTreeNode> selectionIds, int stepNo, int wildCardStepNo) {
		if (getSelectionProvider() == null)
			return null;
		if (edc.getShapeTreeRoot() == null)
			return null;
		if (selectionIds.size() == 0)
			return null;
		if (attribsWithHandles.size()==0)
		{
			return null;
		}
		HashSet<String> treeKeys = new HashSet<String>();
		
		IShapeTree.IShapeTreeNode root = updateCachedLazyTree();
		HashSet<String> existingLes = new HashSet<String>();
		// Stored edits are read after the tree update so that getStoredLocalEdits can attach child
		// indices from the current tree.
		HashMap<String, ArrayList<LocalEditState>> storedLes = getStoredLocalEdits(existingLes);
		
		HashMap<String,LocalEditsPerSelectedNode> lePerSelectedNode = new HashMap<>();
		for(IShapeTreeNode stn : selectionIds)
		{
			String skey = stn.getTreeKey();
			treeKeys.add(skey);
			// One TraversalAlgo is cached per selected tree key and reused while that key stays
			// selected. It is built with the stored edits of the moment of creation.
			// derivedOnSWTThread and a rebuilt cached tree clear the cache.
			TraversalAlgo traversalAlgo = traversalAlgos.get(skey);
			if (traversalAlgo == null)
			{
				traversalAlgo = new TraversalAlgo( tree, stn, attribsWithHandles, storedLes);
				traversalAlgos.put(skey, traversalAlgo);
			}
			// Each node's result is taken at the same step numbers; calcResult clamps them per
			// node to that node's own step count.
			LocalEditsPerSelectedNode lePerNode = traversalAlgo.calcResult(root.getShapeTree(), storedLes, stepNo, wildCardStepNo);
			lePerSelectedNode.put(skey, lePerNode);
		}
		
		//remove obsolete algorithm traversals
		HashSet<String> obsoleteTraversalAlgoIds = new HashSet<String>();
		for(String skey : traversalAlgos.keySet())
		{
			if (!treeKeys.contains(skey))
				obsoleteTraversalAlgoIds.add(skey);
		}
		for(String id : obsoleteTraversalAlgoIds)
			traversalAlgos.remove(id);
		
		// Upper bounds for the steps come from the longest traversal among the remaining
		// algorithms, e.g. lePerStep sizes 4 and 3 give maxStepNo 3 and wildcard maximum 2, so a
		// requested step 5 becomes 3. With no steps at all, both bounds stay at -1 and nothing is
		// clamped.
		int maxStepNo = -1;
		int maxWildCardStepNo = -1;
		for(TraversalAlgo ta : traversalAlgos.values())
		{
			maxStepNo = Math.max(maxStepNo, ta.lePerStep.size()-1);
		}
		maxWildCardStepNo = maxStepNo - 1;

		if (maxStepNo != -1)
			stepNo = Math.min(stepNo, maxStepNo);
		
		if (maxWildCardStepNo != -1)
			wildCardStepNo = Math.min(wildCardStepNo, maxWildCardStepNo);
		
		/*
		 * within a lePerSelectedNodeTree all attribs are handle attribs. 
		 * If we combine the results for different tree keys we can get 
		 * attributes too which are no exported as handles and which do not exist 
		 * at all for some tree keys.   
		 */ 
		
		Map<String,List<LocalEditState>> mergedLes = new HashMap<>();
		
		//update hasEdits flags
		updateHasEditFlags(tree, lePerSelectedNode, storedLes);
		

		// Groups the chosen state of each attribute across all selected nodes.
		for(LocalEditsPerSelectedNode lePerNode : lePerSelectedNode.values()){
			for(Map.Entry<String, LocalEditState> lePerAttrib : lePerNode.leStatesCurrent.entrySet())
			{
				List<LocalEditState> list1 = mergedLes.get(lePerAttrib.getKey());
				if (list1==null)
				{
					list1 = new ArrayList<>();
					mergedLes.put(lePerAttrib.getKey(), list1);
				}
				LocalEditState e = lePerAttrib.getValue();  
				// A state covering as many leaves as the node's selection state is marked below
				// the selection without a key comparison; otherwise is2Childof1 decides from the
				// selection's key and child indices.
				if (e.numAffectedLeafes==lePerNode.leSelection.numAffectedLeafes)
					e.isBelowSelection = true;
				else 
					e.isBelowSelection = LocalEditState.is2Childof1(lePerNode.leSelection.applyToTreekey, lePerNode.leSelection.stnChildIndices, lePerAttrib.getValue().applyToTreekey);
				list1.add(e);
			}
		}
		
		// Within each attribute, exact duplicate keys keep the earlier entry. For related keys,
		// the pair's is2Childof1 result decides which one of the two is dropped. Removal happens
		// after all pairs are compared, so a dropped entry still takes part in later comparisons.
		for(List<LocalEditState> list1 : mergedLes.values())
		{
			HashSet<LocalEditState> ignored = new HashSet<>();
			for(int i=0; i<list1.size()-1; i++){
				LocalEditState le1 = list1.get(i);
				String[] le1tkeys = LocalEditState.extractTk(le1.applyToTreekey).split(";");  //$NON-NLS-1$
				String le1subtree = LocalEditState.extractSubTk(le1.applyToTreekey);
				String[] le1subpath = le1subtree.split("\\."); //$NON-NLS-1$
				for(int j=i+1; j<list1.size(); j++)
				{
					LocalEditState le2 = list1.get(j);
					String[] le2tkeys = LocalEditState.extractTk(le2.applyToTreekey).split(";");  //$NON-NLS-1$
					String le2subtree = LocalEditState.extractSubTk(le2.applyToTreekey);
					String[] le2subpath = le2subtree.split("\\."); //$NON-NLS-1$
					if (le1.applyToTreekey.equals(le2.applyToTreekey))
					{
						ignored.add(le2);
					}
					else if (LocalEditState.is2Childof1(le2tkeys, le2subpath, le2.stnChildIndices, le1tkeys, le1subpath))
						ignored.add(le1);
					else if (LocalEditState.is2Childof1(le1tkeys, le1subpath, le1.stnChildIndices, le2tkeys, le2subpath))
						ignored.add(le2);
				}
			}
			list1.removeAll(ignored);
		}
		
		LocalEdits ret = new LocalEdits(lePerSelectedNode, mergedLes, existingLes , this);
		// The returned object carries the clamped step values, not the requested ones.
		ret.setLocalEditsStepup(stepNo,wildCardStepNo);
		return ret;
	}


	/**
	 * updates for each LocalEditState entry the stored local edits of this attribute
	 * which lie at the same place, upwards or downwards in the derivation tree
	 */
	static void updateHasEditFlags(CachedLazyTree tree, HashMap<String,LocalEditsPerSelectedNode> lePerSelectedNodeTree,
			HashMap<String, ArrayList<LocalEditState>> storedLes) {
		for(LocalEditsPerSelectedNode lps: lePerSelectedNodeTree.values()){
			for(Entry<String,LocalEditState> e : lps.leStatesCurrent.entrySet()){
				String attribName = e.getKey();
				LocalEditState le = e.getValue();
				HashSet<String> attribF = new HashSet<String>();
				attribF.add(attribName);
				String conTk = LocalEditState.extractTk(le.applyToTreekey);
				String conSub = LocalEditState.extractSubTk(le.applyToTreekey);
				String[] skeysCon = conTk.split(";");
				HashSet<SubTree.SubTreeNode> nStn1 = new HashSet<>();
				// nStn1 holds every cached subtree node that le's key resolves to; a key can match
				// several nodes.
				tree.findSubTreeNodes(tree.root, skeysCon, conSub, nStn1);
				
				// The three lists are rebuilt on every call, so repeated calls after a
				// rederivation do not accumulate stale keys.
				le.editsAbove.clear();
				le.editsBelow.clear();
				le.editsHere.clear();
				
				// Each stored edit of this attribute is classified against le's own position.
				// "Below" and "above" only count when the attribute is actually read at the lower
				// node. An unrelated node that reads it makes the edit "elsewhere".
				if (storedLes.containsKey(attribName)){
					for(LocalEditState le1 : storedLes.get(attribName)){
						String le1tkeys = LocalEditState.extractTk(le1.applyToTreekey);
						String[] skeysLE1 = le1tkeys.split(";");
						String le1subtree = LocalEditState.extractSubTk(le1.applyToTreekey);
						HashSet<SubTree.SubTreeNode> nStn2 = new HashSet<>(); 
						tree.findSubTreeNodes(tree.root, skeysLE1, le1subtree, nStn2);
						
						//test, if there is a stored local edit at the same and/or upward and/or downward node(s) in the derivation tree. 
						boolean isAbove = false, isElsewhere = false, isBelow = false, isHere = false;
						// For each node matched by the stored edit, findReadCoverage is filtered
						// to this one attribute; a read test is skipped once the corresponding
						// flag is already set.
						for(SubTree.SubTreeNode n2 : nStn2){
							boolean isRelated = false;
							for(SubTree.SubTreeNode n1 : nStn1){
								if (n1==n2)
								{
									//same place
									isRelated = true;
									isHere = true;
								}
								else if (n1.isParentOfSubTreeNode(n2))
								{
									isRelated = true;
									if (!isBelow)
									{
										HashSet<String> attribsRead = new HashSet<>();
										tree.findReadCoverage(n2, null, attribF, attribsRead);
										if (attribsRead.contains(attribName) )
										{
											isBelow = true;
										}
									}
								}
								else if (n2.isParentOfSubTreeNode(n1))
								{
									isRelated = true;
									if (!isAbove)
									{
										HashSet<String> attribsRead = new HashSet<>();
										tree.findReadCoverage(n1, null, attribF, attribsRead);
										if (attribsRead.contains(attribName))
										{	
											isAbove = true;
										}
									}
								}
							}
							
							//only when no connection found:
							if (!isRelated)
							{
								HashSet<String> attribsRead = new HashSet<>();
								tree.findReadCoverage(n2, null, attribF, attribsRead);
								if (attribsRead.contains(attribName))
								{	
									isElsewhere = true;
								}
							}
						}
						// An edit counts as here only when no unrelated node reads the attribute.
						// It counts as below only when it is not also here, elsewhere or above,
						// while above is recorded regardless of the other flags.
						if (isHere && !isElsewhere)
							le.editsHere.add(le1.applyToTreekey);
						if (isBelow && !isHere && !isElsewhere && !isAbove)
						{
							le.editsBelow.add(le1.applyToTreekey);
						}
						if (isAbove){
							le.editsAbove.add(le1.applyToTreekey);						
						}
					}
				}
			}
		}
	}

	void setAttribute(String key, Object value)
	{
		// All writes go through flushValueFrom, so a key only takes effect when the current
		// LocalEdits has merged states for it.
		flushValueFrom(key, value);
	}

	private String buildTreeKeyString(String key, String stnTreeKey) {
		// Key and node key are appended without a separator, e.g. node key "0;2;" and key "k" give
		// "/shapeTree/localEdits/0;2;k".
		String treeKey = LOCAL_EDITS_SHAPETREE+stnTreeKey+key;
		return treeKey;
	}

	private final static String LOCAL_EDITS_SHAPETREE = "/shapeTree/localEdits/"; //$NON-NLS-1$
	
	/**
	 * returns the stored local edit states of the derivables of the current edit context,
	 * keyed by attribute name.
	 * @param existingLes receives the keys of all found local edits, may be null
	 */
	protected HashMap<String, ArrayList<LocalEditState>> getStoredLocalEdits(Set<String> existingLes) {
		HashMap<String,ArrayList<LocalEditState>> ret = new HashMap<String,ArrayList<LocalEditState>>();

		if (CEModelProvider.getDefault().getCurrentModel() == null)
			return ret;
		IDerivable[] dks = getDerivables(edc);
		CEObjectAttributeMap attributeMap = CEModelProvider.getDefault().getCurrentModel().getAttributeMap();
		for(IDerivable dk : dks) {

			Set<String> keysOfLocalEdits = new HashSet<>();
			// Collects only the attribute names under the local-edits prefix for this derivable.
			attributeMap.getNames(dk.getUUID(), dk.getSubObjId(), keysOfLocalEdits , LOCAL_EDITS_SHAPETREE);

			if (existingLes != null)
				existingLes.addAll(keysOfLocalEdits);
			
			for (String fullKey : keysOfLocalEdits) {
				LocalEditState e = new LocalEditState();
				e.isGlobal = false;
				// The node key is the text between the prefix and the last ';' inclusive, e.g.
				// "/shapeTree/localEdits/0;2;k" gives "0;2;".
				e.applyToTreekey = fullKey.substring(LOCAL_EDITS_SHAPETREE.length(), fullKey.lastIndexOf(";")+1);
				e.value = attributeMap.get(dk, fullKey);
				// The attribute key starts after the smaller of the last '$' and the last ';'. For
				// "…0;2;S$h", '$' comes after ';', so the key is "S$h". Without any '$', the index
				// is -1 and the key becomes the whole full key.
				int sepIndex = Math.min(fullKey.lastIndexOf("$"), fullKey.lastIndexOf(";"));
				String key = fullKey.substring(sepIndex+1, fullKey.length());
				// Child indices are only filled when a cached tree exists and the key matches a
				// subtree node; with several matches, the first one returned by the HashSet
				// iterator is used.
				if (tree != null){
					HashSet<SubTree.SubTreeNode> subTreeNode = new HashSet<>();
					tree.findSubTreeNodes(tree.root, LocalEditState.extractTk(e.applyToTreekey).split(";"), LocalEditState.extractSubTk(e.applyToTreekey), subTreeNode);
					if (subTreeNode.size()>0)
					{
						e.stnChildIndices = subTreeNode.iterator().next().getStnChildIndices(null);
					}
				}
				ArrayList<LocalEditState> lesOfKey = ret.get(key);
				if (lesOfKey == null)
				{
					lesOfKey = new ArrayList<>();
					ret.put(key, lesOfKey);
				}
				lesOfKey.add(e);
			}
		}
		return ret;
	}

	/**
	 * Finds the derivable objects associated with this DerivationContext which
	 * share its rule base.
	 */
	private static IDerivable[] getDerivables(DerivationContext edc) {
		IDerivable derivable = edc.getDerivable();
		Set<Object> source = new HashSet<>();
		source.add(derivable.getDerivationContext());
		IDerivable d=null;
		List<IDerivable> ret = new ArrayList<>();
		for(Object o : source) {
			if (o instanceof CESingleDerivableSource)
				o = ((CESingleDerivableSource) o).getDerivationContext();
			if (o instanceof UIDerivationContext) {
				d = ((UIDerivationContext) o).getDerivable();
			} else if (o instanceof IShapeTreeNode){
				d = ((IShapeTreeNode) o).getShapeTree().getDerivationContext().getDerivable();
			} else
				continue;

			if (edc.getDerivable()==null)
				continue;

			if (d instanceof IDerivable &&
					d.getRuleBase().equals(edc.getDerivable().getRuleBase())) {
				ret.add(d);
			}
		}
		return ret.toArray(new IDerivable[0]);
	}

	/**
	 * Writes value for key into every merged state of that attribute and into the attribute map.
	 * It returns silently when the model, selection provider, current LocalEdits or the
	 * attribute's merged list is missing.
	 */
	private void flushValueFrom(String key, Object value) {
		CEModel currentModel = CEModelProvider.getDefault().getCurrentModel();
		if (currentModel==null)
			return;
		CESelectionProvider selectionProvider = currentModel.getSelectionProvider();
		if (selectionProvider==null)
			return;
		ILocalEdits les = selectionProvider.getLocalEdits();
		if (les == null)
			return;
		Map<String, List<LocalEditState>> mergedLes = ((LocalEdits) les).mergedLes;
		if (mergedLes == null)
			return;
		
		boolean isMergeOp = false;
		// A trailing "{merge:true}" marker is stripped from the key and turns the write into a
		// replacement of the last recorded operation instead of a new commit.
		int idx = key.lastIndexOf("{merge:true}");
		if (idx != -1) {
			isMergeOp = true;
			key = key.substring(0,idx);
		}
		List<LocalEditState> es2 = mergedLes.get(key);
		if (es2 == null)
			return;
		for(LocalEditState e : es2) {
			String selectedStnTreeKey = e.applyToTreekey;
			if (selectedStnTreeKey == null) 
				continue;
			e.value = value;
			
			//update the cached attribute values of the selected nodes
			for(Entry<String,Map<String,Object>> e2 : selectedNodesAttributes.entrySet())
			{
				if (LocalEditState.is2Childof1(selectedStnTreeKey, e.stnChildIndices, e2.getKey()))
				{
					Map<String,Object> attribValues2 = e2.getValue();
					for(String attrName: attribValues2.keySet())
						if (attrName.equals(key))
						{
							attribValues2.put(attrName, value);
						}
				}
			}
			
			// A global state writes "/ce/rule/" plus the key after its first STYLE_SEP; if there
			// is no separator, indexOf gives -1 and the whole key is used.
			String treeKeyString = e.isGlobal ? 
					"/ce/rule/"+key.substring(key.indexOf(CGACommon.STYLE_SEP)+1) : 
						buildTreeKeyString(key, selectedStnTreeKey);
			//todo: rename < Op Name via GUI >
			//todo: combine same Treekeys to one operation

			IDerivable[] dks = getDerivables(edc);
			CEObjectAttributeMap attributeMap = CEModelProvider.getDefault().getCurrentModel().getAttributeMap();

			// from captures the map before the put below and to captures it after, and
			// AttributeOperations uses this pair as the change to record.
			CEObjectAttributeMap from = new CEObjectAttributeMap(dks, attributeMap);
			
			if (e.isGlobal)
			{
				//mark the global style as user change
				for(IDerivable dk : dks)
				if (CEModelUtilities.getAttributeSource(dk, treeKeyString, attributeMap)!=CEObjectAttributeMap.USER_UUID)
				{
					// Global writes are first marked as coming from the user, skipping derivables
					// already marked.
					CEModelUtilities.setAttributeSourceNoUpdate(dk, treeKeyString, CEObjectAttributeMap.USER_UUID, attributeMap);
				}
			}
		
		
			// Only Double, Boolean and String values reach the map; any other type still updates
			// e.value but writes nothing.
			for(IDerivable dk : dks) {
				if (value instanceof Double)
					attributeMap.put(dk, treeKeyString, (Double) value);
				else if (value instanceof Boolean)
					attributeMap.put(dk, treeKeyString, (Boolean) value);
				else if (value instanceof String)
					attributeMap.put(dk, treeKeyString, (String) value);
			}
		
			CEObjectAttributeMap to = new CEObjectAttributeMap(dks, attributeMap);
		
			for(IDerivable dk : dks) {
				if (value instanceof Double)
					to.putNoUpdate(dk, key, (Double) value);
				else if (value instanceof Boolean)
					to.putNoUpdate(dk, key, (Boolean) value);
				else if (value instanceof String)
					to.putNoUpdate(dk, key, (String) value);
			}
			((LocalEdits) les).existingLes.add(treeKeyString);
			if (!isMergeOp)
			{
				AttributeOperations.changeAttributes(OperationManager.OP.COMMIT, currentModel, from, to, AttributeOperations.getChangeAttrOpName(treeKeyString));
			}
			else {
				AttributeOperations.replaceLastOperationChangeAttributes(to);
			}
		}
		// Runs once after all states of the attribute have been written.
		ChangeCore.flushAllCores();
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		// The property name is used as the style-qualified attribute key, optionally with the
		// merge marker.
		setAttribute(evt.getPropertyName(), evt.getNewValue());
	}


	protected void activate() {
		// Registration makes derivedOnSWTThread and disposed receive derivation events.
		CGAListenerRegistry.addCGAListener(this);
	}

	/**
	 * Clears the shown local edits before dropping the cached state, then unregisters from
	 * derivation events.
	 */
	protected void deactivate() {
		CEModel cem = CEModelProvider.getDefault().getCurrentModel();
		if (cem != null){
			CESelectionProvider sp = getSelectionProvider();
			if (sp != null)
				sp.setLocalEdits(null);
		}
		reset();
		CGAListenerRegistry.removeCGAListener(this);
	}

	private void reset() {
		traversalAlgos.clear();
		tree = null;
		edc = null;
		// The static counters are shared, so any pending stepUpDown request is discarded here.
		increaseSelection = increaseWildcard = 0;
		attribsWithHandles = null;
	}

	/**
	 * Result for one selected node: leStatesCurrent maps each handle attribute to its chosen
	 * state, leSelection is the state standing for the selection, and leSelectionLeafes holds the
	 * source-node keys below it.
	 */
	public static class LocalEditsPerSelectedNode {
		HashMap<String,LocalEditState> leStatesCurrent = new HashMap<>();
		LocalEditState leSelection = null;
		HashSet<String> leSelectionLeafes = new HashSet<>();
	}

	/**
	 * Precomputes, for one selected node, the candidate edit positions of every handle attribute
	 * from that node up to the global level. It then groups them into steps, so calcResult only
	 * has to pick or combine stored steps.
	 */
	public static class TraversalAlgo
	{
		/**
		 * One level on the path from the selected node to the root: leaf count so far, attributes
		 * read below, and the attributes that become branched or written at this level.
		 */
		static class CoverageEntry{
			CachedLazyTree.SubTree.SubTreeNode subTreeNode;
			int numLeafes;
			HashSet<String> readAttributes; 
			HashSet<String> writtenUnbranchedAttributes; 
			HashSet<String> branchedAttributes;
		}
		
		/**
		 * Per attribute, the candidate states ordered from the selected node upward; the last
		 * entry is always the global "0;" state.
		 */
		private HashMap<String,ArrayList<LocalEditState>> lePerAttrib = new HashMap<>();
		/**
		 * One attribute-to-state map per step, parallel to leSelectionPerStep.
		 */
		List<HashMap<String, LocalEditState>> lePerStep = new ArrayList<>();
		List<LocalEditState> leSelectionPerStep = new ArrayList<>();
		CachedLazyTree tree = null;
		
		public LocalEditsPerSelectedNode calcResult(IShapeTree shapeTree, HashMap<String,ArrayList<LocalEditState>> stored, int stepNo, int wildCardStepNo)
		{
			LocalEditsPerSelectedNode ret = new LocalEditsPerSelectedNode();
			// leSelectionPerStep is never empty when handle attributes exist, because every
			// attribute list holds at least its global entry; the index is clamped to its last
			// entry.
			ret.leSelection = leSelectionPerStep.get(Math.min(stepNo, leSelectionPerStep.size()-1));
			if (wildCardStepNo == 0)
			{
				if (lePerStep.size() < 1)
				{
					ret.leStatesCurrent = new HashMap<>();
				}
				else
				{
					ret.leStatesCurrent = lePerStep.get(Math.min(stepNo, lePerStep.size()-1));
				}
			}
			else
			{
				// With a wildcard span, both ends are clamped to size-2, which excludes the last
				// step. E.g. 4 steps, stepNo 1 and span 3 give indices 1 and 2; attributes whose
				// two ends share a key keep le1, and the others get a wildcard state.
				HashMap<String, LocalEditState> map = new HashMap<>();
				if (lePerStep.size() < 2)
				{
					ret.leStatesCurrent = map;
				}
				else
				{
					HashMap<String,LocalEditState> hm1 = lePerStep.get(Math.min(stepNo, lePerStep.size()-2));
					HashMap<String,LocalEditState> hm2 = lePerStep.get(Math.min(stepNo + wildCardStepNo, lePerStep.size()-2));
					for(String attrName : hm1.keySet())
					{
						LocalEditState le1 = hm1.get(attrName);
						LocalEditState le2 = hm2.get(attrName);
						HashSet<SubTreeNode> nodes = new HashSet<>();
						if (le1.applyToTreekey.equals(le2.applyToTreekey))
						{
							map.put(attrName, le1);
						}
						else
						{
							LocalEditState newLE = calcWildcardPosition(stored, le1, le2, attrName, nodes);
							map.put(attrName, newLE);
						}
						// When le1 was the selection state, the selection follows it to its
						// wildcard replacement.
						if (le1 == ret.leSelection){
							ret.leSelection = map.get(attrName);
						}
					}
					ret.leStatesCurrent = map;
				}
			}
						
			ret.leSelectionLeafes = findLeafes( ret.leSelection.applyToTreekey);

			return ret;
		}

		/**
		 * Replaces the token of le1's key at the position equal to le2's token count with "*". For
		 * example, "0;2;5;3;" against "0;2;" gives "0;2;*;3". le1's key must have more tokens than
		 * le2's, or the array write throws ArrayIndexOutOfBoundsException.
		 */
		private LocalEditState calcWildcardPosition(HashMap<String, ArrayList<LocalEditState>> stored, LocalEditState le1,
				LocalEditState le2, String attrName, HashSet<SubTreeNode> nodes) {
			LocalEditState newLE = new LocalEditState();
			String le1Tk = LocalEditState.extractTk(le1.applyToTreekey);
			String le1Sub = LocalEditState.extractSubTk(le1.applyToTreekey); 
			String le2Tk = LocalEditState.extractTk(le2.applyToTreekey);
			String[] le1Skeys = le1Tk.split(";");
			int lenLe2TkArr = le2Tk.split(";").length;
			le1Skeys[lenLe2TkArr] = "*";
			// Continuing the example, this yields "0;2;*;3;" followed, when le1Sub is not empty, by
			// "(", le1Sub without its last character and ");".
			String tkWildcard =  LocalEditsCommand.arrayToString(le1Skeys, ";") + ";" + (le1Sub.isEmpty() ? "" : "("+le1Sub.substring(0, le1Sub.length()-1)+");");
			newLE.applyToTreekey = tkWildcard;
			newLE.value = getNearestStoredValue(stored, attrName, newLE );
			newLE.isGlobal = false;
			return newLE;
		}
		
		/**
		 * Unlike the static findLeafes, this collects the source-node tree keys of the trees
		 * owning the leaves below every subtree node matched by treeKey.
		 */
		private HashSet<String> findLeafes(String treeKey) 
		{		
			String[] sskeys = LocalEditState.extractTk(treeKey).split(";");
			String sSubTree = LocalEditState.extractSubTk(treeKey);
			HashSet<SubTreeNode> nStn = new HashSet<>();
			tree.findSubTreeNodes(tree.getRoot(), sskeys, sSubTree, nStn);
			HashSet<SubTreeNode> leafes = new HashSet<>();
			for(SubTreeNode n : nStn){
				n.getLeaves(leafes);
			}
			HashSet<String> collect = new HashSet<String>();
			for(SubTreeNode n : leafes){
				String nParent = n.getParentTree().soureNodeTk;
				collect.add(nParent);
			}
			return collect;
		}

		public HashMap<String, ArrayList<LocalEditState>> calcAllWildcardPositions(HashMap<String,ArrayList<LocalEditState>> stored, 
				int stepNo) 
		{
			HashMap<String, ArrayList<LocalEditState>> ret = new HashMap<>(); 
			// Iterates this instance's lePerAttrib; stored only supplies the nearest stored values.
			// j stops before the last entry, so the global entry is never a wildcard end.
			for(String s : lePerAttrib.keySet())
			{
				ArrayList<LocalEditState> aList1 = lePerAttrib.get(s);
				if (aList1.size() <= stepNo)
					continue;
				LocalEditState le1 = aList1.get(stepNo);
				ArrayList<LocalEditState> ret2 = new ArrayList<>();
				// E.g. a list of 5 entries with stepNo 1 pairs entry 1 with entries 2 and 3,
				// giving two wildcard states.
				for(int j=stepNo+1; j<aList1.size()-1; j++)
				{
					LocalEditState le2 = aList1.get(j);						
					LocalEditState newLE = calcWildcardPosition(stored, le1, le2,  s, null);
					ret2.add(newLE);
				}
				if (ret2.size()>0)
					ret.put(s, ret2);
			}
			
			return ret;
		}

		/**
		 * constructor
		 * @param tree 
		 * @param stn 
		 * @param attribsWithHandles 
		 * @param stored 
		 */
		public TraversalAlgo(CachedLazyTree tree, IShapeTreeNode stn, HashSet<String> attribsWithHandles, 
				HashMap<String,ArrayList<LocalEditState>> stored)
		{
			this.tree = tree;
			
			// First pass: walks from the selected node's subtree node up through getParent until
			// the root, building one CoverageEntry per level.
			SubTreeNode cstn = tree.getSubTreeNode(stn);
			SubTreeNode prevSubTree = null;
			CoverageEntry prevEntry = null;
			ArrayList<CoverageEntry> coverageList = new ArrayList<>();
			while(cstn != null){
				HashSet<String> readCoverage = new HashSet<String>();
				int numNodes = 0;
				for(int i=0; i<cstn.getNumChildren(false); i++)
				{
					// prevSubTree excludes the child already covered by the previous level, so
					// readCoverage only holds reads from sibling branches.
					numNodes += tree.findReadCoverage(cstn.getChild(i, false), prevSubTree, attribsWithHandles, readCoverage);
				}

				CoverageEntry newEntry = new CoverageEntry();
				newEntry.subTreeNode = cstn;
				newEntry.numLeafes = numNodes;
				newEntry.readAttributes = new HashSet<>();
				newEntry.writtenUnbranchedAttributes = new HashSet<>(); 
				newEntry.readAttributes.addAll(cstn.readAttributes);
				if (prevEntry != null){
					newEntry.numLeafes += prevEntry.numLeafes;
					newEntry.readAttributes.addAll(prevEntry.readAttributes);
				}
				// A childless level counts as one leaf itself.
				if (cstn.getNumChildren(false) ==0)
					newEntry.numLeafes += 1;

				newEntry.branchedAttributes = new HashSet<>();
				// An attribute read below that is also read in a sibling branch is branched here.
				// If it is not read there but is written at this level, it is written-through.
				if (prevEntry != null){
					//determine which attributes must be adjusted when moving the edit point one level up.
					for(String attribToAdjust : prevEntry.readAttributes)
					{
						if (readCoverage.contains(attribToAdjust))
							newEntry.branchedAttributes.add(attribToAdjust);
						else if (cstn.writtenAttributes.contains(attribToAdjust))
							newEntry.writtenUnbranchedAttributes.add(attribToAdjust);
					}
				}
				newEntry.readAttributes.addAll(readCoverage);
				// Attributes written at this level are removed from the read set passed upward.
				newEntry.readAttributes.removeAll(cstn.writtenAttributes);
				
				coverageList.add(newEntry);
				prevEntry = newEntry;
				prevSubTree = cstn;
				cstn = cstn.getParent();
			}

			int maxStepNo = 0;
			for(String attrName : attribsWithHandles)
			{
				ArrayList<LocalEditState> leList = new ArrayList<>();
				

				CoverageEntry prevTag = null;
				// Second pass: whenever an attribute is branched or written-through at a level, an
				// edit point is placed one level lower, with that lower level's leaf count and
				// node key.
				for(CoverageEntry coverageTag : coverageList)
				{
					if (prevTag != null)
					{
						boolean containsBranch = coverageTag.branchedAttributes.contains(attrName);
						boolean containsThrough = coverageTag.writtenUnbranchedAttributes.contains(attrName);
						if (containsBranch || containsThrough)
						{
							LocalEditState newLEarp = new LocalEditState();
							newLEarp.numAffectedLeafes += prevTag.numLeafes;
							CachedLazyTree.SubTree.SubTreeNode prevTn = prevTag.subTreeNode;
							newLEarp.applyToTreekey = prevTn.getTkFull();
							newLEarp.stnChildIndices = new IntList();
							prevTn.getStnChildIndices(newLEarp.stnChildIndices);
							// Prefers the nearest stored edit; otherwise the value comes from the
							// source node of the lower level.
							newLEarp.value = getNearestStoredValue(stored, attrName, newLEarp);
							if (newLEarp.value == null)
							{
								Object attrValue = prevTag.subTreeNode.getParentTree().getSourceNode().getAttrValue(attrName);
								newLEarp.value = attrValue;
							}
							newLEarp.isGlobal = false;
							leList.add(newLEarp);
						}
					}
					prevTag = coverageTag;
					// Ends as the length of the longest non-global list, so the third pass runs
					// that many steps plus one.
					maxStepNo = Math.max(maxStepNo, leList.size());
				}
				LocalEditState newLE = new LocalEditState();
				newLE.applyToTreekey = "0;"; // global edit //$NON-NLS-1$
				if (coverageList.size()>0)
					newLE.numAffectedLeafes += coverageList.get(coverageList.size() - 1).numLeafes;
				newLE.isGlobal = true;
				leList.add(newLE);
				lePerAttrib.put(attrName, leList);
			}
			
			// Third pass: at each step, the anchor is chosen from the entries at that step
			// (clamped to each list's last entry), replacing the current anchor whenever
			// is2Childof1 holds for it against the candidate. Every other attribute takes its
			// first entry for which is2Childof1 holds against the anchor.
			for(int step = 0; step <= maxStepNo; step++)
			{
				String minTkey = null;
				IntList minSubIndices = null;
				LocalEditState minStn = null;
				String selectedAttr = null;
				for(String attr : attribsWithHandles){									
					ArrayList<LocalEditState> perAttribList = lePerAttrib.get(attr);

					if (perAttribList == null)
						continue;
					if (perAttribList.size()<=0)
						continue;
					LocalEditState lps = perAttribList.get(Math.min(step,  perAttribList.size()-1));
					if (minTkey == null || LocalEditState.is2Childof1(minTkey, minSubIndices, lps.applyToTreekey))
					{
						minTkey = lps.applyToTreekey;
						minStn = lps;
						minSubIndices = lps.stnChildIndices;
						selectedAttr = attr;
					}
				}
				if (minStn == null)
				{
					break;
				}
				HashMap<String, LocalEditState> lePerStep1 = new HashMap<String,LocalEditState>();
				lePerStep1.put(selectedAttr, minStn);
				for(String attr : attribsWithHandles){
					if (attr.equals(selectedAttr))
						continue;
					LocalEditState minStn2 = null;
					ArrayList<LocalEditState> perAttribList = lePerAttrib.get(attr);
					
					if (perAttribList == null)
						continue;
					if (perAttribList.size() <= 0)
						continue;
					// falls back to the last entry if none matches
					for(LocalEditState lps : perAttribList){
						minStn2 = lps;
						if (LocalEditState.is2Childof1(lps.applyToTreekey, lps.stnChildIndices, minStn.applyToTreekey))
						{
							break;
						}
					}
					
					lePerStep1.put(attr, minStn2);
				}
				leSelectionPerStep.add(minStn);
				lePerStep.add(lePerStep1);
			}
			
		}

		/**
		 * Returns null when there are no stored edits for the attribute or none matches. A later
		 * match replaces the current best unless is2Childof1 places it relative to the best one.
		 */
		private Object getNearestStoredValue(HashMap<String, ArrayList<LocalEditState>> stored, String attributeName, LocalEditState lePresentDef) {
			Object attrValue = null;
			if (stored!=null && stored.get(attributeName)!=null)
			{
				LocalEditState bestMatchingLE = null;
				for(LocalEditState le : stored.get(attributeName))
				{
					//find local edit which has the lowest connection to the selection node of the stnPresentDef tree
					if (LocalEditState.is2Childof1(le.applyToTreekey, le.stnChildIndices, lePresentDef.applyToTreekey))
					{
						if (bestMatchingLE == null || !LocalEditState.is2Childof1(le.applyToTreekey, le.stnChildIndices, bestMatchingLE.applyToTreekey))
						{
							bestMatchingLE = le;
							attrValue = le.value;
						}
					}
				}
			}
			return attrValue;
		}

		public HashMap<String, ArrayList<LocalEditState>> getLePerAttrib() {
			return lePerAttrib;
		}
		
	}
	
	/**
	 * Only ±1 is recognised for either argument, and other values leave the counters untouched.
	 * The selection-changed event is fired only when a counter was set and a model exists; without
	 * a model, the counters wait for the next updateLESelection.
	 */
	public static void stepUpDown(int step, int wildcard) {
		boolean fire = false;
		if (step == 1)
		{
			increaseSelection = 1;
			fire = true;
		}
		else if (step == -1)
		{
			increaseSelection = -1;
			fire = true;
		}
		if (wildcard == -1){
			increaseWildcard = -1;
			fire = true;
		}
		else if (wildcard == 1){
			increaseWildcard = 1;
			fire = true;
		}
		CEModel cem = CEModelProvider.getDefault().getCurrentModel();
		if (fire && cem != null) {
			CESelectionProvider sp = cem.getSelectionProvider();
			if (sp != null)
			{
				sp.fireSelectionChanged();
			}
		}
	}

	
	
	public final static Pattern regexSplit = Pattern.compile("\\|"); //$NON-NLS-1$
	/**
	 * Matches a segment of characters other than '|' and ':' followed by ':' and then '|' or the
	 * end of the input.
	 */
	final static Pattern regexRemoveEmptyNodes = Pattern.compile("[^|:]*:(\\||$)");  //$NON-NLS-1$

	
	/**
	 * E.g. "a:|b:x|c:" drops "a:|" and "c:" to give "b:x|". Doubled bars are collapsed, and
	 * leading and trailing bars are trimmed, giving "b:x".
	 */
	public static String removeEmptyNodes(String input) {
		//remove things like abc:| or abc:
		String ret = regexRemoveEmptyNodes.matcher(input).replaceAll("");  //$NON-NLS-1$
		while(ret.length()>0 && ret.contains("||")) //$NON-NLS-1$
		{
			ret = ret.replaceAll("\\|\\|", "\\|"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		while(ret.length()>0 && ret.indexOf("|") == 0)  //$NON-NLS-1$
			ret = ret.substring(1);
		while(ret.length()>0 && ret.lastIndexOf("|") == ret.length()-1)  //$NON-NLS-1$
			ret = ret.substring(0, ret.length()-1);
		return ret;
	}

	public static String arrayToString(String[] args , String delim){
		 // Arrays.toString gives "[0, 2, *]", the brackets are stripped and ", " becomes delim,
		 // giving "0;2;*" for ';'. A ", " inside an element is replaced as well.
		 return Arrays.toString(args).replaceAll("(^\\[|\\]$)", "").replace(", ", delim);
	}

	@Override
	public void derivedOnSWTThread(Set<DerivationContext> dcs) {
		// Only rederivations of the current edit context matter. The old algorithms and cached
		// tree no longer match the new shape tree, so both are rebuilt first.
		if (dcs.contains(edc) ){
			this.traversalAlgos.clear();
			this.tree = null;
			updateCachedLazyTree(); //rebuild the cached tree
			CESelectionProvider selectionProvider = getSelectionProvider();
			if (selectionProvider == null)
				return;
			
			IShapeTree shapeTree = edc.getShapeTree();
			boolean fire = false;
			if (shapeTree != null){
				boolean nodeChanged = false;
				boolean attribChanged = false;
				if (!selectedNodesAttributes.isEmpty()) {
					List<IShapeTreeNode> selectedNodes = new ArrayList<>(selectedNodesAttributes.size());
					for(Map.Entry<String, Map<String,Object>> e : selectedNodesAttributes .entrySet()) {
						String treeKey = e.getKey();
						Map<String, Object> oldAttribs = e.getValue();
						// A selected key that no longer resolves in the new tree counts as a node
						// change.
						IShapeTreeNode n = shapeTree.getFromTreekey(treeKey);
						if (n!=null) {
							selectedNodes .add(n);
							Map<String, Object> attributeMap = n.getAttributeValues(oldAttribs.keySet());
							if ( !oldAttribs.equals(attributeMap)){
								attribChanged =true;
							}
						}
						else
							nodeChanged = true;
					}
					//test if style was changed (this changes attributes relevant for this tree)
					String newStyle = CGAUtilities.getBaseStyle(edc.getDerivable());
					// A change in nodes, values or style reselects the nodes still present, with
					// edc as lead, which rebuilds the local edits through the selection path.
					if (nodeChanged || attribChanged || !newStyle.equals(currentStyle) ) {
						fire = true;
						if (selectedNodes .isEmpty()) {
							selectionProvider .setSelection(new LeadStructuredSelection(new Object[]{edc}, edc));
						}
						else {
							List<Object> selectedWithEdc = new ArrayList<Object>(selectedNodes);
							selectedWithEdc .add(edc);
							selectionProvider .setSelection(new LeadStructuredSelection(selectedWithEdc, edc));
						}
					}
				}
			}
			
			// Without a reselection, the handle tool is notified directly and the edit flags of
			// the current LocalEdits are refreshed from the stored edits against the new tree.
			if (!fire) {
				//update STNToolbar
				ITool toolById = ToolDispatcher.getToolDispatcher().getToolById("handleTool");
				if (toolById != null && toolById instanceof STNTool) {
					((STNTool)toolById).derivationComplete(dcs);
				}
				ILocalEdits les = selectionProvider.getLocalEdits();
				if (les instanceof LocalEdits){
					HashMap<String, LocalEditsPerSelectedNode> lePerSelectedNode = ((LocalEdits)les).lePerSelectedNode;
					if (lePerSelectedNode != null){
						HashMap<String, ArrayList<LocalEditState>> storedLes = getStoredLocalEdits(null);
						updateHasEditFlags(tree, lePerSelectedNode , storedLes );
					}
				}
			}
		}
	}

	@Override
	public void disposed(Collection<DerivationContext> disposedEDCs) {
		// Only disposal of the current edit context clears the cached state.
		if (disposedEDCs.contains(edc))
		{
			reset();
		}
	}

	@Override
	public void setReports(Set<DerivationContext> reports) {}
}
