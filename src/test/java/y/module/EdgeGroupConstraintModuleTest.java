/*
 * Tests EdgeGroupConstraintModule on a hub with edges to a, b and c plus an edge from d to a,
 * setting the method and sphere options before each start and reading the resulting source and
 * target group id providers. The tests check the three configuration methods, how the sphere of
 * action limits which edge ends change, that remove-all disables the other options and drops both
 * providers, and the static automatic grouping with merging.
 */
package y.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeMap;
import y.base.Node;
import y.geom.YPoint;
import y.layout.PortConstraintKeys;
import y.option.OptionHandler;
import y.view.Graph2D;

public class EdgeGroupConstraintModuleTest {
  /**
   * Field initializers run per test instance, so each test gets a new graph with hub at index 0
   * and d at index 4.
   */
  Graph2D graph = new Graph2D();
  EdgeGroupConstraintModule module = new EdgeGroupConstraintModule();
  OptionHandler options = module.getOptionHandler();
  Node hub = graph.createNode();
  Node a = graph.createNode();
  Node b = graph.createNode();
  Node c = graph.createNode();
  Node d = graph.createNode();
  Edge ha = graph.createEdge(hub, a);
  Edge hb = graph.createEdge(hub, b);
  Edge hc = graph.createEdge(hub, c);
  Edge da = graph.createEdge(d, a);

  Object sourceGroup(Edge e) {
    // Looks the provider up on each call, since a run may remove it.
    return graph.getDataProvider(PortConstraintKeys.SOURCE_GROUPID_KEY).get(e);
  }

  Object targetGroup(Edge e) {
    return graph.getDataProvider(PortConstraintKeys.TARGET_GROUPID_KEY).get(e);
  }

  void run(String method, String sphere) {
    options.set(EdgeGroupConstraintModule.CONFIGURATION_METHOD_KEY, method);
    options.set(EdgeGroupConstraintModule.SPHERE_OF_ACTION_KEY, sphere);
    module.start(graph);
  }

  @Test
  public void setsGroupsByEachMethod() {
    graph.setSourcePointRel(ha, new YPoint(10, 0));
    graph.setSourcePointRel(hb, new YPoint(10, 0));
    graph.setSourcePointRel(hc, new YPoint(0, 15));
    graph.setTargetPointRel(ha, new YPoint(0, -15));
    graph.setTargetPointRel(da, new YPoint(0, -15));
    // ha and hb share source offset (10,0) and get one source group, hc alone at (0,15) gets none,
    // and ha and da share target offset (0,-15) at a and get one target group.
    run("FROM_SKETCH", "ALL");
    assertNotNull(sourceGroup(ha));
    assertEquals(sourceGroup(ha), sourceGroup(hb));
    assertNull(sourceGroup(hc));
    assertNull(sourceGroup(da));
    assertNotNull(targetGroup(ha));
    assertEquals(targetGroup(ha), targetGroup(da));

    options.set(EdgeGroupConstraintModule.GROUP_AT_SOURCE_KEY, "S");
    // Manual entry gives every edge the entered source id and no target group, replacing the
    // sketch groups.
    run("ENTER_MANUALLY", "ALL");
    for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
      assertEquals("S", sourceGroup(ec.edge()));
      assertNull(targetGroup(ec.edge()));
    }

    run("AUTOMATIC", "ALL");
    // Automatic ids are the source node's index as a decimal string, "0" for hub and "4" for d;
    // the single edge from d still gets one.
    String hubGroup = "" + hub.index();
    assertEquals(hubGroup, sourceGroup(ha));
    assertEquals(hubGroup, sourceGroup(hb));
    assertEquals(hubGroup, sourceGroup(hc));
    assertEquals("" + d.index(), sourceGroup(da));
    assertNull(targetGroup(ha));
    assertNull(targetGroup(da));
  }

  @Test
  public void sphereOfActionLimitsTheChanges() {
    options.set(EdgeGroupConstraintModule.GROUP_AT_SOURCE_KEY, "S");
    options.set(EdgeGroupConstraintModule.GROUP_AT_TARGET_KEY, "T");
    graph.setSelected(hb, true);
    // Only the selected edge hb receives S; it also gets T at its target, checked below.
    run("ENTER_MANUALLY", "SELECTED_EDGES");
    assertEquals("S", sourceGroup(hb));
    assertNull(sourceGroup(ha));

    graph.setSelected(d, true);
    options.set(EdgeGroupConstraintModule.GROUP_AT_SOURCE_KEY, "S2");
    // With d selected, only ends at d change: da's source becomes S2, its target at the unselected
    // a stays unset, and hb keeps its groups.
    run("ENTER_MANUALLY", "SELECTED_NODES");
    assertEquals("S2", sourceGroup(da));
    assertEquals("T", targetGroup(hb));
    assertNull(targetGroup(da));
    assertEquals("S", sourceGroup(hb));
    // hb is still the only selected edge, so da keeps S2.
    run("AUTOMATIC", "SELECTED_EDGES");
    assertEquals("S2", sourceGroup(da));
  }

  @Test
  public void selectedNodesGroupLikeAllWhenEveryNodeIsSelected() {
    // a now receives three edges, as many as hub sends.
    graph.createEdge(graph.createNode(), a);
    run("AUTOMATIC", "ALL");
    Map groups = new HashMap();
    for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
      groups.put(ec.edge(), sourceGroup(ec.edge()) + "/" + targetGroup(ec.edge()));
      // Selecting both ends of every edge selects every node.
      graph.setSelected(ec.edge().source(), true);
      graph.setSelected(ec.edge().target(), true);
    }
    run("AUTOMATIC", "SELECTED_NODES");
    for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
      assertEquals(groups.get(ec.edge()), sourceGroup(ec.edge()) + "/" + targetGroup(ec.edge()));
      // No edge carries both a source and a target group.
      assertTrue(sourceGroup(ec.edge()) == null || targetGroup(ec.edge()) == null);
    }
  }

  @Test
  public void removeAllDisablesTheOtherOptionsAndRemovesTheGroups() {
    run("AUTOMATIC", "ALL");
    String[] others = {EdgeGroupConstraintModule.CONFIGURATION_METHOD_KEY, EdgeGroupConstraintModule.GROUP_AT_SOURCE_KEY,
                       EdgeGroupConstraintModule.GROUP_AT_TARGET_KEY, EdgeGroupConstraintModule.SPHERE_OF_ACTION_KEY};
    // Setting remove-all disables the four other options at once, before any run.
    options.set(EdgeGroupConstraintModule.REMOVE_ALL_KEY, Boolean.TRUE);
    for (int i = 0; i < others.length; i++) {
      assertFalse(options.isEnabled(others[i]));
    }
    module.start(graph);
    assertNull(graph.getDataProvider(PortConstraintKeys.SOURCE_GROUPID_KEY));
    assertNull(graph.getDataProvider(PortConstraintKeys.TARGET_GROUPID_KEY));
    // Clearing it enables them again.
    options.set(EdgeGroupConstraintModule.REMOVE_ALL_KEY, Boolean.FALSE);
    for (int i = 0; i < others.length; i++) {
      assertTrue(options.isEnabled(others[i]));
    }
  }

  @Test
  public void automaticGroupsCanBeMerged() {
    EdgeMap sources = graph.createEdgeMap();
    EdgeMap targets = graph.createEdgeMap();
    Edge ba = graph.createEdge(b, a);
    Edge aa = graph.createEdge(a, a);
    // With merging on, ha carries hub's id at both ends, da carries a's id at both ends, ba
    // carries a's id at its source, and the self-loop aa gets no source group.
    EdgeGroupConstraintModule.createEdgeGroupsAutomatically(graph, graph.edges(), sources, targets, true);
    // hub's source port and a's target port both have three edges: the tie goes to the source
    String hubGroup = "" + hub.index();
    String groupA = "" + a.index();
    assertEquals(hubGroup, sources.get(ha));
    assertEquals(hubGroup, targets.get(ha));
    assertEquals(groupA, targets.get(da));
    assertEquals(groupA, sources.get(da));
    assertEquals(groupA, sources.get(ba));
    assertNull(sources.get(aa));
  }
}
