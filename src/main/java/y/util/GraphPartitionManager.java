package y.util;

import y.base.DataProvider;
import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeList;
import y.base.Graph;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeList;

/**
 * Shows one partition of a graph at a time. The nodes and edges are those visible when the
 * manager is created.
 */
public class GraphPartitionManager {
  private final Graph graph;
  private final DataProvider partitionId;
  private final NodeList nodes = new NodeList();
  private final EdgeList edges;

  public GraphPartitionManager(Graph graph, DataProvider partitionId) {
    this.graph = graph;
    this.partitionId = partitionId;
    nodes.addAll(graph.nodes());
    edges = new EdgeList(graph.edges());
  }

  /** Shows exactly the nodes whose partition id equals id, with the edges among them. */
  public void displayPartition(Object id) {
    for (NodeCursor cursor = nodes.nodes(); cursor.ok(); cursor.next()) {
      Node node = cursor.node();
      Object nodeId = partitionId.get(node);
      boolean show = id == null ? nodeId == null : id.equals(nodeId);
      if (show) {
        graph.unhide(node);
      } else if (graph.contains(node)) {
        graph.hide(node);
      }
    }
    unhideEdges();
  }

  /** Shows every node and edge again. */
  public void unhideAll() {
    for (NodeCursor cursor = nodes.nodes(); cursor.ok(); cursor.next()) {
      graph.unhide(cursor.node());
    }
    unhideEdges();
  }

  private void unhideEdges() {
    for (EdgeCursor cursor = edges.edges(); cursor.ok(); cursor.next()) {
      Edge edge = cursor.edge();
      if (graph.contains(edge.source()) && graph.contains(edge.target())) {
        graph.unhide(edge);
      }
    }
  }
}
