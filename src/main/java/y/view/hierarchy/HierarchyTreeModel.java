package y.view.hierarchy;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import y.base.Graph;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeList;
import y.view.Graph2D;

/**
 * A tree model that is coupled with a hierarchy manager.
 * The model is kept synchronized with the hierarchy manager
 * by means of a hierarchy listener.
 */
public class HierarchyTreeModel implements TreeModel {

	ArrayList listeners;
	HierarchyManager manager;
	// parent=Node|Graph, children=ArrayList
	HashMap children;
	HashMap parents; // node => graph|node
	Comparator childComparator;
	// remember selection in case something moves in the hierarchy
	Set pendingSelection;


	/**
	 * Creates a new HierarchyTreeModel instance that is synchronized with the
	 * specified HierarchyManager instance. After creation, the hierarchy manager
	 * holds a reference to this instance.
	 */
	public HierarchyTreeModel(HierarchyManager manager) {
		// Listener registration comes before the initial fill, so the manager holds a reference to
		// this model as soon as the constructor returns.
		this.listeners = new ArrayList();
		this.children = new HashMap();
		this.parents = new HashMap();
		this.pendingSelection = new HashSet();

		this.manager = manager;
		manager.addHierarchyListener(new ModelHierarchyListener());
		// Builds the child lists from the current hierarchy, recursing into the inner graph of
		// every folder node.
		addNodes(manager.getRootGraph());
	}


	private void addNodes(Graph graph) {
		for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
			Node node = nc.node();
			insertChild(node);

			if (manager.isFolderNode(node)) {
				addNodes(manager.getInnerGraph(node));
			}
		}
	}

	/**
	 * Specifies a custom comparator that is used to ensure a certain ordering of
	 * the children of any folder node in the hierarchy. If this value is set to
	 * <code>null</code>, no specific ordering is forced.
	 */
	public void setChildComparator(Comparator comp) {
		this.childComparator = comp;
		// Re-sorts all existing lists from the root without notifying listeners. Setting null
		// keeps the current order.
		sortChildren(getRoot());
	}


	// sorts the children of the given parent and, recursively, their children
	private void sortChildren(Object parent) {
		if (hasComparator()) {
			ArrayList childList = childList(parent);
			Collections.sort(childList, childComparator);
			for (Iterator iter = childList.iterator(); iter.hasNext();) {
				sortChildren(iter.next());
			}
		}
	}


	/**
	 * The comparator set to define the children ordering.
	 */
	public Comparator getChildComparator() {
		return childComparator;
	}


	private boolean hasComparator() {
		 return childComparator != null;
	}


	/**
	 * Parents are cached. removeChild drops the entry, so the next lookup asks the manager again
	 * and finds a node's new parent after a move. A node without a parent node hangs below the
	 * root graph.
	 */
	private Object parentOf(Object node) {
		Object result = parents.get(node);
		if (result == null) {
			result = manager.getParentNode((Node)node);
			if (result == null) {
				result = manager.getRootGraph();
			}
			parents.put(node, result);
		}
		return result;
	}


	public void addTreeModelListener(TreeModelListener l) {
		listeners.add(l);
	}

	public Object getChild(Object parent, int index) {
		return childList(parent).get(index);
	}


	public int getChildCount(Object parent) {
		return childList(parent).size();
	}


	public int getIndexOfChild(Object parent, Object child) {
		return childList(parent).indexOf(child);
	}

	public Object getRoot() {
		return manager.getRootGraph();
	}


	/**
	 * Graphs, group nodes and folder nodes are never leaves, even when they have no children, so
	 * the tree shows them as expandable.
	 */
	public boolean isLeaf(Object node) {
		if (node instanceof Node) {
			Node n = (Node) node;
			if (n.getGraph() == null) {
				// node is not contained in any graph
				return true;
			}
			if (manager.isGroupNode(n)) {
				return false;
			} else if (manager.isFolderNode(n)) {
				return false;
			} else {
				return true;
			}
		} else {
			return false;
		}
	}


	public void removeTreeModelListener(TreeModelListener l) {
		listeners.remove(l);
	}


	/**
	 * Changes the label text of the corresponding label of the tree node.
	 */
	public void valueForPathChanged(TreePath path, Object changedNode) {
		Object pathComponent = path.getLastPathComponent();
		if (pathComponent instanceof Node) {
			Node node = (Node) pathComponent;
			if (node.getGraph() instanceof Graph2D) {
				Graph2D graph = (Graph2D) node.getGraph();
				// The realizer backup is taken before the label changes.
				graph.backupRealizers(new NodeList(node).nodes());
				graph.setLabelText(node, changedNode.toString());
				graph.updateViews();
				HierarchyManager manager = HierarchyManager.getInstance(graph);
				if (manager !=  null) {
					Node anchor = manager.getAnchorNode(graph);
					// Walks up through the anchor nodes so every enclosing graph view is refreshed
					// as well. The loop ends when a graph has no anchor node.
					while (anchor != null) {
						((Graph2D) anchor.getGraph()).updateViews();
						anchor = manager.getAnchorNode(anchor.getGraph());
					}
				}
			}
		}
	}


	private int indexInParent(Object node) {
		return childList(parentOf(node)).indexOf(node);
	}


	/**
	 * Find the right place for an object and insert it using this comparator.
	 * If this model has no comparator, node is added to the node list of
	 * parent. Returns the index where the node was inserted.
	 */
	private int insertChild(Object node) {
		ArrayList nodes = childList(parentOf(node));
		if (hasComparator()) {
			// choose place in child list based on specific comparator
			int index = Collections.binarySearch(nodes, node, childComparator);
			if (index < 0) {
				// binarySearch returns (-(lowerBound) - 1)
				index = -index - 1;
			}
			nodes.add(index, node);
			return index;
		} else {
			// preserve existing ordering
			nodes.add(node);
			return nodes.size()-1;
		}
	}



	/**
	 * Removes the specified node from its parent's child list.
	 * Returns the former index of the child node in its parent's list.
	 */
	private int removeChild(Object node) {
		// Uses the cached parent, so a node is removed from the list it was inserted into even if
		// the manager already reports a new parent. Returns -1 if the node is not listed.
		List children = childList(parentOf(node));
		int index = children.indexOf(node);
		if (index >= 0) {
			children.remove(index);
			// Must be removed together with the list entry. A stale cached parent would make
			// insertChild put a moved node back under its old parent.
			parents.remove(node);
		}
		return index;
	}


	/**
	 * Created lazily, so any object, including leaves and unknown keys, reports zero children
	 * instead of failing. Each query leaves an empty list in the map.
	 */
	private ArrayList childList(Object node) {
		ArrayList childNodes = (ArrayList) children.get(node);
		if (childNodes == null) {
			childNodes = new ArrayList();
			children.put(node, childNodes);
		}
		return childNodes;
	}


	// preserve selection
	void rememberSelection(Node node) {
		// Assumes the node lives in a Graph2D. A node outside any graph is not remembered.
		Graph2D graph = (Graph2D) node.getGraph();
		if (graph != null && graph.isSelected(node)) {
			pendingSelection.add(node);
		}
	}


	// resets selection
	void restoreSelection() {
		// Nodes that have been removed from every graph in the meantime are skipped. The set is
		// emptied in any case.
		for (Iterator iter = pendingSelection.iterator(); iter.hasNext();) {
			Node node = (Node) iter.next();
			Graph2D graph = (Graph2D) node.getGraph();
			if (graph == null) {
				continue;
			}
			graph.setSelected(node, true);
		}
		pendingSelection.clear();
	}


	// constants of allowed event types (parameter of *Event)
	private static final byte NODE_REMOVED = 0;
	private static final byte NODE_INSERTED = 1;
	private static final byte NODE_CHANGED = 2;
	private static final byte NODE_STRUCTURE_CHANGED = 3;

	/**
	 * A possible Comparator that compares objects by the return values of
	 * their toString() methods.
	 * If both nodes have the same toString() return value, they are considered
	 * as equal.
	 */
	public static Comparator createToStringComparator() {
		// Nodes with equal toString() values compare as 0, so their relative order is whatever
		// binarySearch places them in.
		return new Comparator() {
			public int compare(Object o1, Object o2) {
				return o1.toString().compareTo(o2.toString());
			}
		};
	}


	/**
	 * A possible Comparator subclass that orders hierarchically by the labels of
	 * the nodes. The label is determined by the Graph2D where each node is currently
	 * contained in.
	 * If both nodes have the same label text, they are considered as equal.
	 */
	public static Comparator createLabelTextComparator() {
		return new Comparator() {
			public int compare(Object o1, Object o2) {
				Node n1 = (Node) o1;
				Node n2 = (Node) o2;
				// Both nodes must belong to a Graph2D with a non-null label text. Otherwise a cast
				// or null access throws.
				Graph2D g1 = (Graph2D) n1.getGraph();
				Graph2D g2 = (Graph2D) n2.getGraph();

				String l1 = g1.getLabelText(n1);
				String l2 = g2.getLabelText(n2);

				return l1.compareTo(l2);
			}
		};
	}


	/**
	 * A possible Comparator subclass that orders hierarchically by the type of the node,
	 * i.e., normal nodes will be ranked after all other nodes.
	 * Two nodes of the same type are compared by their label texts.
	 * If both nodes are of the same type and have the same label text, they are considered
	 * as equal.
	 * @see #createLabelTextComparator()
	 */
	public static Comparator createNodeStateComparator(HierarchyManager manager) {
		return new NodeStateComparator(manager);
	}




	static class NodeStateComparator implements Comparator {
		HierarchyManager manager;
		NodeStateComparator(HierarchyManager manager) {
			this.manager = manager;
		}
		public int compare(Object o1, Object o2) {
			Node n1 = (Node) o1;
			Node n2 = (Node) o2;
			boolean normal1 = manager.isNormalNode(n1);
			boolean normal2 = manager.isNormalNode(n2);

			// Non-normal nodes sort before normal nodes. Nodes of the same kind sort by label
			// text.
			if (normal1 && !normal2) {
				return 1;
			} else if (!normal1 && normal2) {
				return -1;
			} else {
				String l1 = ((Graph2D) n1.getGraph()).getLabelText(n1);
				String l2 = ((Graph2D) n2.getGraph()).getLabelText(n2);
				if (normal1 == normal2) {
					return l1.compareTo(l2);
				} else {
					return 0;
				}
			}
		}
	}




	/**
	 * Holds a queued event and the listener method it is later dispatched to. An unknown type
	 * fails only when fired.
	 */
	private static final class PendingEvent {
		TreeModelEvent event;
		byte type;

		PendingEvent(TreeModelEvent event, byte type) {
			this.event = event;
			this.type = type;
		}

		void fireEvent(ArrayList listeners) {
			switch(type) {
				case NODE_REMOVED:
					for (int i = 0; i < listeners.size(); i++) {
						((TreeModelListener)listeners.get(i)).treeNodesRemoved(event);
					}
					break;
				case NODE_INSERTED:
					for (int i = 0; i < listeners.size(); i++) {
						((TreeModelListener)listeners.get(i)).treeNodesInserted(event);
					}
					break;
				case NODE_CHANGED:
					for (int i = 0; i < listeners.size(); i++) {
						((TreeModelListener)listeners.get(i)).treeNodesChanged(event);
					}
					break;
				case NODE_STRUCTURE_CHANGED:
					for (int i = 0; i < listeners.size(); i++) {
						((TreeModelListener)listeners.get(i)).treeStructureChanged(event);
					}
					break;
				default:
					throw new IllegalArgumentException("Unknown event type " + type);
			}
		}
	}


	private class ModelHierarchyListener implements HierarchyListener {
		private List pendingEvents = new ArrayList();
		private int nestingDepth;

		public void hierarchyChange(HierarchyEvent e) {
			Node node;
			TreeModelEvent event;
			Object[] path;
			switch(e.getType()) {
				case HierarchyEvent.PRE_EVENT:
					// a batch of changes begins
					nestingDepth++;
					return;
				case HierarchyEvent.POST_EVENT:
					// a batch of changes ends
					nestingDepth--;
					if (nestingDepth != 0) {
						return;
					}
					// Several queued events are merged into a single structure change. This means
					// listeners never see the individual inserts and removes of a batch.
					if (pendingEvents.size() > 1) {
						// more than one event pending
						if (pendingEvents.size() > 500) {
							// too many to check which points to the same parent ...
							fireStructureChanged(new TreeModelEvent(this, new Object[]{getRoot()}));
						} else {
							// more than one event && at most 500 events
							// => try to fire structure changed
							Graph parentGraph = null; // common parent of all affected nodes
							for (int i = 0,
								 siz = pendingEvents.size();
								 i < siz; i++)
							{
								TreeModelEvent tme = ((PendingEvent)pendingEvents.get(i)).event;
								Object lpc = tme.getTreePath().getLastPathComponent(); // last path component
								if (lpc instanceof  Node) {
									// A null graph is skipped unless it is the first one seen. The
									// next non-null graph then becomes the candidate.
									Graph thisg = ((Node) lpc).getGraph(); // parent graph of one node

									if (parentGraph == null) {
										parentGraph = thisg;
									} else if (thisg != null) {
										// Folded pairwise, so the result encloses every affected
										// node seen so far.
										parentGraph = manager.getNearestCommonAncestor(parentGraph, thisg);
									}
								} else {
									// the path ends at a graph
									parentGraph = manager.getRootGraph();
									break;
								}
							}

							if (parentGraph != null) {
								Object[] tp = manager.getTreePath(parentGraph);
								TreePath sPath = new TreePath(tp);
								fireStructureChanged(new TreeModelEvent(this, sPath));
							} else {
								// parentGraph == null
								fireStructureChanged(new TreeModelEvent(this, new Object[]{getRoot()}));
							}
						}
					} else {
						// normal case - fire collected events
						for (int i = 0, siz = pendingEvents.size(); i < siz; i++) {
							((PendingEvent) pendingEvents.get(i)).fireEvent(listeners);
						}
					}
					pendingEvents.clear();
					restoreSelection();
					return;

				case HierarchyEvent.NODE_CREATED:
					// a node was added
					node = (Node) e.getData();
					path = manager.getTreePath(node);
					event = new TreeModelEvent(
							this,
							path,
							new int[]{ insertChild(node) },
							new Object[]{node}
							);
					if (nestingDepth == 0) {
						fireNodesInserted(event);
					} else {
						pendingEvents.add(new PendingEvent(event, NODE_INSERTED));
					}
					return;

				case HierarchyEvent.NODE_REMOVED:
					// a node was removed
					node = (Node) e.getData();
					path = manager.getTreePath(node);
					event = new TreeModelEvent(
							this,
							path,
							new int[]{ removeChild(node)},
							new Object[]{node});
					if (nestingDepth == 0) {
						fireNodesRemoved(event);
					} else {
						pendingEvents.add(new PendingEvent(event, NODE_REMOVED));
					}
					return;

				case HierarchyEvent.NODES_MOVED:
				case 8:
					// nodes were moved from the context graph to another graph
					NodeList nodes = (NodeList) e.getData();
					// All removal events use the path of the context graph. The nodes must still
					// be listed under their cached old parent.
					path = manager.getTreePath(e.getContext(), true);

					// first remove all nodes from their former parent
					for (NodeCursor nc = nodes.nodes(); nc.ok(); nc.next()) {
						Node n = nc.node();
						rememberSelection(n); // preserve selection
						TreeModelEvent tme = new TreeModelEvent(
								this,
								path,
								new int[]{ removeChild(n)},
								new Object[]{n});
						if (nestingDepth == 0) {
							fireNodesRemoved(tme);
						} else {
							pendingEvents.add(new PendingEvent(tme, NODE_REMOVED));
						}
					}

					// then insert them below their new parent
					path = manager.getTreePath(nodes.firstNode());
					for (NodeCursor nc = nodes.nodes(); nc.ok(); nc.next()) {
						node = nc.node();
						event = new TreeModelEvent(
								this,
								path,
								new int[]{ insertChild(node)},
								new Object[]{node});

						if (nestingDepth == 0) {
							fireNodesInserted(event);
							// The selection is restored after each insert. Inside a batch this
							// happens once, at the batch end.
							restoreSelection();
						} else {
							pendingEvents.add(new PendingEvent(event, NODE_INSERTED));
						}

						if (manager.isFolderNode(node)) {
							// announce the contents of the folder as well
							notifyFolderContents(node);
						}
					}
					return;

				// Falls through to the next case when a comparator is set, because only then can
				// this change move the node.
				case HierarchyEvent.LABEL_CHANGED:
					// only relevant if a comparator defines the ordering
					if (!hasComparator()) {
						return;
					}
				case HierarchyEvent.NODE_STATE_CHANGED:
					node = (Node) e.getData();
					path = manager.getTreePath(node);
					TreeModelEvent teCh;
					int[] index = new int[1];
					Object[] objects = new Object[1];

					if (!hasComparator()) {
						// the position of the node stays the same
						index[0] = indexInParent(node);
						objects[0] = node;
						teCh = new TreeModelEvent(this, path, index, objects);
						if (nestingDepth == 0) {
							fireNodesChanged(teCh);
						} else {
							pendingEvents.add(new PendingEvent(teCh, NODE_CHANGED));
						}
						return;
					}

					// with a comparator the node can get a new index!
					rememberSelection(node); // preserve selection

					TreeModelEvent teRm;
					// Removal then re-insertion under the same path lets insertChild pick the
					// index the comparator now demands.
					index[0] = removeChild(node);
					objects[0] = node;
					teRm = new TreeModelEvent(this, path, index, objects);
					if (nestingDepth == 0) {
						fireNodesRemoved(teRm);
					} else {
						pendingEvents.add(new PendingEvent(teRm, NODE_REMOVED));
					}

					// now insert again with the new index
					int ind[] = new int[1];
					Object[] obj = new Object[1];
					ind[0] = insertChild(node);
					obj[0] = node;
					teCh = new TreeModelEvent(this, path, ind, obj);
					if (nestingDepth == 0) {
						fireNodesInserted(teCh);
						restoreSelection(); // reset selection
						return;
					} else {
						pendingEvents.add(new PendingEvent(teCh, NODE_INSERTED));
					}
					return;
			}

		}

		private void notifyFolderContents(Node n) {
			// notify about the items within a nested folder node
			Graph graph = manager.getInnerGraph(n);
			Object[] tp = manager.getTreePath(graph);
			int[] index = new int[1];
			Object[] object = new Object[1];
			for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
				Node node = nc.node();
				index[0] = indexInParent(node);
				object[0] = node;
				TreeModelEvent tme = new TreeModelEvent(this, tp, index, object);
				if (nestingDepth == 0) {
					fireNodesInserted(tme);
				} else {
					pendingEvents.add(new PendingEvent(tme, NODE_INSERTED));
				}
				if (manager.isFolderNode(node)) {
					notifyFolderContents(node);
				}
			}
		}

		private void fireNodesInserted(TreeModelEvent e) {
			for (int i = 0; i < listeners.size(); i++) {
				((TreeModelListener) listeners.get(i)).treeNodesInserted(e);
			}
		}

		private void fireNodesChanged(TreeModelEvent e) {
			for (int i = 0; i < listeners.size(); i++) {
				((TreeModelListener) listeners.get(i)).treeNodesChanged(e);
			}
		}

		private void fireStructureChanged(TreeModelEvent e) {
			for (int i = 0; i < listeners.size(); i++) {
				((TreeModelListener) listeners.get(i)).treeStructureChanged(e);
			}
		}

		private void fireNodesRemoved(TreeModelEvent e) {
			for (int i = 0; i < listeners.size(); i++) {
				((TreeModelListener) listeners.get(i)).treeNodesRemoved(e);
			}
		}

	}


}
