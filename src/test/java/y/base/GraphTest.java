/*
 * Checks that hiding a node detaches it and its edges while the remaining nodes are re-indexed,
 * that an edge retargeted while hidden comes back with its new ends, that removing nodes during a
 * cursor loop still visits each one, and that a removed YList cell keeps its successor link.
 */
package y.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class GraphTest {
  @Test
  public void hiddenEdgesCanBeChangedAndShownAgain() {
    Graph graph = new Graph();
    Node a = graph.createNode();
    Node b = graph.createNode();
    Node c = graph.createNode();
    Edge ab = graph.createEdge(a, b);
    Edge bc = graph.createEdge(b, c);

    graph.hide(b);
    assertNull(b.getGraph());
    assertNull(ab.getGraph());
    assertFalse(graph.contains(bc));
    assertEquals(1, c.index());
    assertEquals(0, graph.E());

    graph.changeEdge(ab, a, c);
    assertFalse(a.edges().ok());
    graph.unhide(b);
    // Unhiding b does not bring back its edges: the count stays 0 until ab is unhidden by itself.
    assertEquals(0, graph.E());
    graph.unhide(ab);
    assertSame(c, ab.target());
    assertSame(ab, c.inEdges().edge());
    assertSame(ab, a.outEdges().edge());
    assertFalse(b.edges().ok());
    assertEquals(0, ab.index());
    // The unhidden b is appended, taking index 2 after a and c.
    assertEquals(2, b.index());
  }

  @Test
  public void removalWhileIterating() {
    Graph graph = new Graph();
    Node a = graph.createNode();
    graph.createEdge(a, graph.createNode());
    graph.createEdge(a, a);
    int visited = 0;
    for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
      graph.removeNode(nc.node());
      visited++;
    }
    assertEquals(2, visited);
    assertEquals(0, graph.N() + graph.E());

    YList list = new YList();
    list.add("first");
    list.add("second");
    ListCell cell = list.firstCell();
    list.removeCell(cell);
    // The removed cell still points to its former successor.
    assertEquals("second", cell.succ().getInfo());
    assertEquals(1, list.size());
    assertTrue(list.contains("second"));
  }
}
