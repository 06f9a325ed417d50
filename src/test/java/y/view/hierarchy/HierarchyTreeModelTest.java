/*
 * Tests a Swing tree model that mirrors a graph hierarchy. The root is the top graph, and the
 * children are group members and the nodes in a folder's inner graph. Each test builds a hierarchy
 * through the manager, creates the model (which attaches the recorder), and then changes the
 * graphs. The events the model fires are compared as strings of kind, path and child indices. The
 * tests also cover batching between firePreEvent and firePostEvent, ordering by comparators, label
 * editing through the model, and the manager's path queries.
 */
package y.view.hierarchy;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JTree;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreePath;

import org.junit.Test;

import y.base.Node;
import y.base.NodeList;
import y.view.Graph2D;
import y.view.Graph2DView;

public class HierarchyTreeModelTest {
  Graph2D graph = new Graph2D();
  HierarchyManager manager = new HierarchyManager(graph);
  /**
   * JUnit makes a new instance for each test, so the graph, manager and event list start empty
   * every time.
   */
  List events = new ArrayList();

  /** Records each event as its kind, its path and its child indices. */
  TreeModelListener recorder = new TreeModelListener() {
    public void treeNodesChanged(TreeModelEvent e) {
      record("changed", e);
    }

    public void treeNodesInserted(TreeModelEvent e) {
      record("inserted", e);
    }

    public void treeNodesRemoved(TreeModelEvent e) {
      record("removed", e);
    }

    public void treeStructureChanged(TreeModelEvent e) {
      record("structure", e);
    }

    void record(String kind, TreeModelEvent e) {
      // The format yields strings such as "inserted[graph][4]". Because Arrays.toString prints
      // null as "null", an expected "[]" means the model sent an empty index array.
      events.add(kind + Arrays.asList(e.getPath()) + Arrays.toString(e.getChildIndices()));
    }
  };

  HierarchyTreeModel model() {
    HierarchyTreeModel model = new HierarchyTreeModel(manager);
    // Changes made before this call are not recorded, which lets tests build a hierarchy silently
    // first.
    model.addTreeModelListener(recorder);
    return model;
  }

  Node labelled(Graph2D g, String label) {
    Node node = g.createNode();
    g.setLabelText(node, label);
    return node;
  }

  @Test
  public void mirrorsTheHierarchy() {
    Node a = graph.createNode();
    Node group = manager.createGroupNode(graph);
    Node b = graph.createNode();
    manager.setParentNode(b, group);
    Node folder = manager.createFolderNode(graph);
    Graph2D inner = manager.getInnerGraph(folder);
    Node x = inner.createNode();
    Node emptyFolder = manager.createFolderNode(graph);
    HierarchyTreeModel model = model();
    JTree tree = new JTree(model);
    tree.expandRow(0);

    Object root = model.getRoot();
    assertSame(graph, root);
    assertEquals(Arrays.asList(new Object[]{a, group, folder, emptyFolder}),
                 Arrays.asList(new Object[]{model.getChild(root, 0), model.getChild(root, 1),
                                            model.getChild(root, 2), model.getChild(root, 3)}));
    assertSame(b, model.getChild(group, 0));
    assertSame(x, model.getChild(folder, 0));
    assertTrue(model.isLeaf(a));
    // Groups and folders count as non-leaves even when, like emptyFolder, they have no children.
    assertFalse(model.isLeaf(group) || model.isLeaf(emptyFolder));

    Node c = graph.createNode();
    graph.removeNode(a);
    String rootPath = "[" + graph + "]";
    // c is appended after a, group, folder and emptyFolder at index 4. Removing a then reports
    // index 0.
    assertEquals(Arrays.asList(new Object[]{"inserted" + rootPath + "[4]", "removed" + rootPath + "[0]"}), events);
    events.clear();
    manager.setParentNode(c, folder);
    // Moving c into a folder is reported as one structure change at the root, not as separate
    // remove and insert events.
    assertEquals(Arrays.asList(new Object[]{"structure" + rootPath + "[]"}), events);
    assertTrue(inner.contains(c));
    assertEquals(2, model.getChildCount(folder));
    manager.setParentNode(x, group);
    assertTrue(graph.contains(x));
    assertSame(x, model.getChild(group, 1));
    // By now x has moved out to group, so c is the folder's only child, at index 0.
    assertEquals(0, model.getIndexOfChild(folder, c));
    // The four rows are the root and its remaining children: group, folder and emptyFolder.
    assertEquals(4, tree.getRowCount());
  }

  @Test
  public void membersOfARemovedGroupGoToItsParent() {
    Node outer = manager.createGroupNode(graph);
    Node grp = manager.createGroupNode(graph);
    manager.setParentNode(grp, outer);
    Node mem = graph.createNode();
    manager.setParentNode(mem, grp);
    HierarchyTreeModel model = model();
    JTree tree = new JTree(model);
    for (int row = 0; row < tree.getRowCount(); row++) {
      tree.expandRow(row);
    }
    // Removing grp is expected to move mem up into outer rather than delete it.
    graph.removeNode(grp);
    assertTrue(graph.contains(mem));
    assertSame(outer, manager.getParentNode(mem));
    assertSame(mem, model.getChild(outer, 0));
    tree.expandRow(1);
    assertEquals(Arrays.asList(new Object[]{graph, outer, mem}),
                 Arrays.asList(tree.getPathForRow(2).getPath()));
    // The rows are graph, outer and mem.
    assertEquals(3, tree.getRowCount());
  }

  @Test
  public void batchesMergeAtTheCommonAncestor() {
    Node f1 = manager.createFolderNode(graph);
    Graph2D inner1 = manager.getInnerGraph(f1);
    Node f2 = manager.createFolderNode(inner1);
    Graph2D inner2 = manager.getInnerGraph(f2);
    model();
    manager.firePreEvent();
    // A batch with one insertion still yields a single inserted event on the path to f2.
    inner2.createNode();
    manager.firePostEvent();
    manager.firePreEvent();
    // Nested brackets: the inner firePostEvent sends nothing. The two insertions reach listeners
    // only at the outer post, as one structure event on the path [graph, f1].
    manager.firePreEvent();
    inner2.createNode();
    manager.firePostEvent();
    inner2.createNode();
    manager.firePostEvent();
    assertEquals(Arrays.asList(new Object[]{
        "inserted" + Arrays.asList(new Object[]{graph, f1, f2}) + "[0]",
        "structure" + Arrays.asList(new Object[]{graph, f1}) + "[]"}), events);
  }

  @Test
  public void comparatorsReorderOnLabelChange() {
    Node b = labelled(graph, "b");
    Node c = labelled(graph, "c");
    HierarchyTreeModel model = model();
    graph.setLabelText(c, "x");
    // Without a comparator a label change does not reorder anything and fires no events.
    assertTrue(events.isEmpty());
    model.setChildComparator(HierarchyTreeModel.createLabelTextComparator());
    graph.setLabelText(c, "a");
    assertSame(c, model.getChild(graph, 0));
    // Renaming c to "a" moves it from index 1 to index 0, reported as a remove followed by an
    // insert.
    assertEquals(Arrays.asList(new Object[]{"removed[" + graph + "][1]", "inserted[" + graph + "][0]"}), events);

    model.setChildComparator(HierarchyTreeModel.createNodeStateComparator(manager));
    Node group = manager.createGroupNode(graph);
    graph.setLabelText(group, "z");
    // The state comparator puts the group first despite its label "z", then orders plain nodes by
    // label: c ("a") before b ("b").
    assertEquals(Arrays.asList(new Object[]{group, c, b}),
                 Arrays.asList(new Object[]{model.getChild(graph, 0), model.getChild(graph, 1), model.getChild(graph, 2)}));
    Node x = labelled(manager.getInnerGraph(manager.createFolderNode(graph)), "0");
    // b and x lie in different graphs of the hierarchy, and the comparator is expected to order b
    // after x.
    assertTrue(HierarchyTreeModel.createNodeStateComparator(manager).compare(b, x) > 0);
  }

  @Test
  public void aMovedFolderAnnouncesItsContents() {
    Node a = graph.createNode();
    Node folder = manager.createFolderNode(graph);
    manager.getInnerGraph(folder).createNode();
    model();
    manager.fireHierarchyEvent(HierarchyEvent.NODES_MOVED, new NodeList(folder), graph);
    // The folder is removed and reinserted at its index 1, behind a, and its inner child is then
    // announced under the path to the folder.
    assertEquals(Arrays.asList(new Object[]{"removed[" + graph + "][1]", "inserted[" + graph + "][1]",
                                            "inserted" + Arrays.asList(new Object[]{graph, folder}) + "[0]"}), events);
  }

  @Test
  public void editingALabelCanBeUndoneAndRepaintsEnclosingViews() {
    Node folder = manager.createFolderNode(graph);
    Graph2D inner = manager.getInnerGraph(folder);
    Node x = labelled(inner, "old");
    final int[] repaints = new int[1];
    // These anonymous views only count repaint calls. One shows the top graph and one the folder's
    // inner graph.
    new Graph2DView(graph) {
      public void repaint() {
        repaints[0]++;
      }
    };
    new Graph2DView(inner) {
      public void repaint() {
        repaints[0]++;
      }
    };
    HierarchyTreeModel model = model();
    // The tree path is the manager's ancestor path for x, extended by x itself.
    model.valueForPathChanged(new TreePath(manager.getTreePath(x)).pathByAddingChild(x), "new");
    assertEquals("new", inner.getLabelText(x));
    // The counter reaches 2, so each of the two views repainted once.
    assertEquals(2, repaints[0]);
    inner.undo();
    assertEquals("old", inner.getLabelText(x));
  }

  @Test
  public void managerPathsAndMoves() {
    Node group = manager.createGroupNode(graph);
    Node f1 = manager.createFolderNode(graph);
    manager.setParentNode(f1, group);
    Graph2D inner1 = manager.getInnerGraph(f1);
    Node f2 = manager.createFolderNode(inner1);
    Graph2D inner2 = manager.getInnerGraph(f2);
    Node x = inner2.createNode();
    // The path lists the ancestors of x, from the top graph down to the folder f2, and does not
    // include x itself.
    assertArrayEquals(new Object[]{graph, group, f1, f2}, manager.getTreePath(x));
    assertArrayEquals(new Object[]{graph, group, f1}, manager.getTreePath(inner1));
    // Passing false leaves out the folder f1 that owns inner1.
    assertArrayEquals(new Object[]{graph, group}, manager.getTreePath(inner1, false));
    assertSame(inner1, manager.getNearestCommonAncestor(inner2, inner1));
    // A folder's inner graph on a different branch shares only the top graph with inner2.
    assertSame(graph, manager.getNearestCommonAncestor(inner2, manager.getInnerGraph(manager.createFolderNode(graph))));
    assertSame(manager, HierarchyManager.getInstance(inner2));

    // a selected group moves into a folder with its member and the edge between them
    Node g2 = manager.createGroupNode(graph);
    Node y = graph.createNode();
    manager.setParentNode(y, g2);
    graph.createEdge(g2, y);
    graph.createEdge(y, group);
    graph.setSelected(g2, true);
    manager.setParentNode(g2, f2);
    // The member y moves with its group, and the group keeps its selection in the new graph.
    assertTrue(inner2.contains(y) && inner2.isSelected(g2));
    assertEquals(1, inner2.E());
    // The edge from g2 to y moves into inner2. The edge from y to group, which would cross between
    // graphs, no longer appears in the top graph.
    assertEquals(0, graph.E());
    assertSame(f2, manager.getParentNode(g2));
    // y is nested one group deep inside g2 within inner2.
    assertEquals(1, manager.getLocalGroupDepth(y));
  }
}
