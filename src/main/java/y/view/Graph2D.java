package y.view;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeList;
import y.base.Node;
import y.base.NodeCursor;
import y.view.hierarchy.HierarchyEvent;
import y.view.hierarchy.HierarchyManager;

/**
 * A graph whose node layouts are {@link NodeRealizer}s, with labels, selection, undo of
 * realizer changes, and views.
 */
public class Graph2D extends y.layout.LayoutGraph {
  private final NodeRealizer defaultNodeRealizer;
  private final HashSet selectedEdges = new HashSet();
  private final ArrayList undoSteps = new ArrayList();
  final ArrayList views = new ArrayList();

  public Graph2D() {
    ShapeNodePainter painter = new ShapeNodePainter();
    defaultNodeRealizer = new GenericNodeRealizer(painter, painter);
  }

  /** Creates a node with a copy of the default realizer. */
  public Node createNode() {
    Node node = super.createNode();
    setRealizer(node, defaultNodeRealizer.createCopy());
    fireHierarchyEvent(HierarchyEvent.NODE_CREATED, node);
    return node;
  }

  /**
   * Removes the node and its edges; a manager is told before, and the members of a group node
   * go to the group's parent first.
   */
  public void removeNode(Node node) {
    HierarchyManager manager = HierarchyManager.getInstance(this);
    if (manager != null) {
      for (NodeCursor nc = nodes(); nc.ok(); nc.next()) {
        if (manager.getParentNode(nc.node()) == node) {
          manager.setParentNode(nc.node(), manager.getParentNode(node));
        }
      }
    }
    fireHierarchyEvent(HierarchyEvent.NODE_REMOVED, node);
    super.removeNode(node);
  }

  private void fireHierarchyEvent(int type, Node node) {
    HierarchyManager manager = HierarchyManager.getInstance(this);
    if (manager != null) {
      manager.fireHierarchyEvent(type, node, this);
    }
  }

  public NodeRealizer getRealizer(Node node) {
    return (NodeRealizer) getNodeLayout(node);
  }

  public void setRealizer(Node node, NodeRealizer realizer) {
    realizer.node = node;
    setNodeLayout(node, realizer);
  }

  public boolean isSelected(Node node) {
    return getRealizer(node).isSelected();
  }

  public void setSelected(Node node, boolean selected) {
    getRealizer(node).selected = selected;
  }

  public boolean isSelected(Edge edge) {
    return selectedEdges.contains(edge);
  }

  public void setSelected(Edge edge, boolean selected) {
    if (selected) {
      selectedEdges.add(edge);
    } else {
      selectedEdges.remove(edge);
    }
  }

  /** The visible selected edges. */
  public EdgeCursor selectedEdges() {
    EdgeList result = new EdgeList();
    for (EdgeCursor cursor = edges(); cursor.ok(); cursor.next()) {
      if (isSelected(cursor.edge())) {
        result.add(cursor.edge());
      }
    }
    return result.edges();
  }

  public String getLabelText(Node node) {
    return getRealizer(node).getLabelText();
  }

  public void setLabelText(Node node, String text) {
    getRealizer(node).setLabelText(text);
    fireHierarchyEvent(HierarchyEvent.LABEL_CHANGED, node);
  }

  /** Keeps copies of the realizers of the nodes as one step that {@link #undo()} puts back. */
  public void backupRealizers(NodeCursor cursor) {
    HashMap backup = new HashMap();
    for (; cursor.ok(); cursor.next()) {
      backup.put(cursor.node(), getRealizer(cursor.node()).createCopy());
    }
    undoSteps.add(backup);
  }

  /** Puts back the realizers of the last backup. */
  public void undo() {
    if (!undoSteps.isEmpty()) {
      Map backup = (Map) undoSteps.remove(undoSteps.size() - 1);
      for (Iterator it = backup.entrySet().iterator(); it.hasNext();) {
        Map.Entry entry = (Map.Entry) it.next();
        setRealizer((Node) entry.getKey(), (NodeRealizer) entry.getValue());
      }
      updateViews();
    }
  }

  /** Repaints the views of this graph. */
  public void updateViews() {
    for (int i = 0; i < views.size(); i++) {
      ((Graph2DView) views.get(i)).repaint();
    }
  }
}
