/*
 * Tests a manager that hides every node outside one partition value, together with the edges
 * touching those nodes, and can later restore the whole graph. Each displayPartition call replaces
 * the previously shown partition, and unhideAll brings back even edges that the caller hid or
 * re-routed in between.
 */
package y.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import y.base.Edge;
import y.base.Graph;
import y.base.Node;
import y.base.NodeMap;

public class GraphPartitionManagerTest {
  @Test
  public void displaysOnePartitionAndUnhidesAll() {
    Graph graph = new Graph();
    NodeMap partition = graph.createNodeMap();
    Node x1 = graph.createNode();
    Node x2 = graph.createNode();
    Node top = graph.createNode();
    partition.set(x1, "x");
    partition.set(x2, "x");
    Edge inner = graph.createEdge(x1, x2);
    Edge across = graph.createEdge(top, x1);
    GraphPartitionManager manager = new GraphPartitionManager(graph, partition);

    // Shows only the nodes mapped to "x": top is hidden, and so is across, because it touches top.
    manager.displayPartition("x");
    assertTrue(graph.contains(x1) && graph.contains(x2) && !graph.contains(top));
    assertTrue(graph.contains(inner) && !graph.contains(across));

    // the caller hides one edge and re-routes another in between
    graph.hide(inner);
    graph.changeEdge(across, top, x2);
    // A null partition value selects the nodes that were never assigned one, so only top is shown
    // and no edge survives.
    manager.displayPartition(null);
    assertEquals(1, graph.N());
    assertTrue(graph.contains(top) && graph.E() == 0);

    // Brings back all three nodes and both edges, including inner, which the caller hid, and
    // across with its new endpoints.
    manager.unhideAll();
    assertEquals(3, graph.N());
    assertEquals(2, graph.E());
    assertTrue(graph.contains(inner) && graph.contains(across));
  }
}
