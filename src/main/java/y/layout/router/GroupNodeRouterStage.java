package y.layout.router;

import java.util.HashSet;
import java.util.Set;

import y.base.DataProvider;
import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeList;
import y.base.EdgeMap;
import y.base.ListCell;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeList;
import y.base.NodeMap;
import y.base.YList;
import y.geom.YPoint;
import y.layout.AbstractLayoutStage;
import y.layout.LayoutGraph;
import y.layout.LayoutStage;
import y.layout.Layouter;
import y.layout.NodeLayout;
import y.layout.grouping.Grouping;
import y.layout.grouping.GroupingKeys;
import y.util.DataProviderAdapter;

/**
 * Layout stage that routes the edges adjacent to group nodes with the
 * {@link y.layout.router.OrthogonalEdgeRouter orthogonal edge router} found in
 * its chain of core layouters.
 * <p>
 * All group nodes are hidden first. If the crossing cost of the router is
 * positive, each group is represented by a small border node at the group's
 * upper left corner with a self-loop along the group's border.
 * After a first routing pass, the edges adjacent to group nodes are routed in
 * batches with their group nodes shown again. Their ends at group nodes are
 * moved to temporary surrogate nodes, which are removed at the end when the
 * edges are connected to their original nodes again.
 * </p>
 * <p>
 * If the graph is flat or no orthogonal edge router is found, the core
 * layouter is simply invoked.
 * </p>
 *
 * @see y.layout.router.OrthogonalEdgeRouter
 */

public class GroupNodeRouterStage extends AbstractLayoutStage {

  boolean cancelled = false;
  final static Object GROUP_BORDER_NODE_DPKEY =
      "GroupNodeRouterStage#GROUP_BORDER_NODE_DPKEY";
  
  boolean groupBorderNodes = true;
  
  public GroupNodeRouterStage() {
  }

  public GroupNodeRouterStage(Layouter coreLayouter) {
    super(coreLayouter);
  }

  public boolean canLayout(LayoutGraph graph) {
    Layouter coreLayouter = getCoreLayouter();
    if (coreLayouter == null) {
      return true;
    }
    // Runs the full stage with the probe as core, so the core is asked about the graph in exactly
    // the state this stage would hand it.
    final CanLayoutProbe probe = new CanLayoutProbe(this);
    doLayout(graph);
    return probe.canLayout(graph);
  }

  public void doLayout(LayoutGraph graph) {

    OrthogonalEdgeRouter oer = findOrthogonalRouter();
    DataProvider groupDP = graph.getDataProvider(GroupingKeys.GROUP_DPKEY);
    boolean groupBorderNodes = this.groupBorderNodes;
    // The local copy turns border nodes off for a non-positive crossing cost without changing the
    // field.
    if (oer != null && oer.getCrossingCost() <= 0.0) {
      groupBorderNodes = false;
    }
    
    if (Grouping.isFlat(graph) || oer == null) { // we do not need a surrogate node layout
      getCoreLayouter().doLayout(graph);
      return;
    }
    EdgeMap sourceReplaceMap = graph.createEdgeMap();
    EdgeMap targetReplaceMap = graph.createEdgeMap();
    EdgeList affectedEdges = new EdgeList();
    NodeList groupsHiddenByMe = new NodeList();
    NodeMap groupBorderMap = graph.createNodeMap();
    if (groupBorderNodes) {
      graph.addDataProvider(GROUP_BORDER_NODE_DPKEY, groupBorderMap);
    }
    Grouping grouping = new Grouping(graph);

    for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
      Node n = nc.node();
      if (!groupDP.getBool(n)) // we only consider groups
      {
        continue;
      }
      // remember the group node and its edges, then hide it

      affectedEdges.addAll(n.edges());
      groupsHiddenByMe.add(n);
      if (groupBorderNodes) {
        Node borderNode = graph.createNode();
        NodeLayout groupLayout = graph.getLayout(n);
        // Example: a group at (10,20) of size 100x50 gets a node centered on (10,20), with loop
        // bends at (110,20), (110,70) and (10,70), tracing the group's border.
        graph.setSize(borderNode, oer.getMinimumDistance(),
                      oer.getMinimumDistance());
        graph.setCenter(borderNode, groupLayout.getX(), groupLayout.getY());
        YList pl = new YList();
        pl.add(new YPoint(groupLayout.getX() + groupLayout.getWidth(), groupLayout.getY()));
        pl.add(new YPoint(groupLayout.getX() + groupLayout.getWidth(),
                          groupLayout.getY() + groupLayout.getHeight()));
        pl.add(new YPoint(groupLayout.getX(), groupLayout.getY() + groupLayout.getHeight()));
        graph.setPoints(graph.createEdge(borderNode, borderNode), pl);
        // mark as group border node
        groupBorderMap.setBool(borderNode, true);
      }
      graph.hide(n);
    }

    final DataProvider selOrigDP = graph.getDataProvider(Layouter.SELECTED_EDGES);
    final DataProvider selNodesDP = graph.
        getDataProvider(Layouter.SELECTED_NODES);
    // The router is forced to route only edges accepted by the filters below. The filters rebuild
    // the original sphere of action: with 2 only originally selected edges, with 4 only edges at
    // selected nodes. selOrigDP is read only for 2 and selNodesDP only for 4.
    final byte origSOA = oer.getSphereOfAction();
    // 2: route selected edges only
    oer.setSphereOfAction((byte) 2);
    final DataProviderAdapter sourceFilter = new DataProviderAdapter() {
      public boolean getBool(Object dataHolder) {
        Edge e = (Edge) dataHolder;
        if (origSOA == 2 &&
            !selOrigDP.getBool(e)) {
          return false;
        }
        // 4: route edges at selected nodes
        if (origSOA == 4) {
          if (!(selNodesDP.getBool(e.source()) ||
                selNodesDP.getBool(e.target()))) {
            return false;
          }
        }
        else if (groupBorderMap.getBool(e.source())) {
          return false;
        }
        return true;
      }
    };

    graph.addDataProvider(Layouter.SELECTED_EDGES, sourceFilter);


    // The first pass runs with all groups hidden, so edges at groups are not routed yet.
    getCoreLayouter().doLayout(graph);

    
    // from now on only route edges adjacent to group nodes
    final DataProviderAdapter surrogateFilter = new DataProviderAdapter() {
      public boolean getBool(Object dataHolder) {
        Edge e = (Edge) dataHolder;
        if (origSOA == 2 &&
            !selOrigDP.getBool(e)) {
          return false;
        }
        if (origSOA == 4) {
          if (!(selNodesDP.getBool(e.source()) ||
                selNodesDP.getBool(e.target()))) {
            return false;
          }
        }
        else if (groupBorderMap.getBool(e.source())) {
          return false;
        }
        // Edges already moved to surrogate nodes no longer touch a group, so they stay fixed in
        // later passes.
        return groupDP.getBool(e.source()) ||
            groupDP.getBool(e.target());
      }
    };
    graph.addDataProvider(Layouter.SELECTED_EDGES, surrogateFilter);
    // edges not yet routed; cells are removed while iterating
    EdgeList unroutedEdges = new EdgeList(affectedEdges.edges());
    EdgeList batch = new EdgeList();
    Set reroutedNodes = new HashSet(); // nodes already involved in the current batch
    for (boolean again = true; again; ) {
      batch.clear();
      reroutedNodes.clear();
      ListCell lc = unroutedEdges.firstCell();
      while (lc != null) {
        Edge e = (Edge) lc.getInfo();
        // An edge waits for a later batch if an endpoint belongs to the hierarchy of a group
        // already handled in this batch. The first edge checked is always taken, so every pass
        // shrinks unroutedEdges and the loop ends.
        if (reroutedNodes.contains(e.source()) ||
            reroutedNodes.contains(e.target())) {
          lc = lc.succ();
          continue;
        }
        // A hidden endpoint is a group; its ancestors and descendants are marked.
        if (!graph.contains(e.source())) {
          Node parent = grouping.getParent(e.source());
          while (parent != null) {
            reroutedNodes.add(parent);
            parent = grouping.getParent(parent);
          }
          reroutedNodes.addAll(grouping.getDescendants(e.source()));
        }
        if (!graph.contains(e.target())) {
          Node parent = grouping.getParent(e.target());
          while (parent != null) {
            reroutedNodes.add(parent);
            parent = grouping.getParent(parent);
          }
          reroutedNodes.addAll(grouping.getDescendants(e.target()));
        }
        batch.add(e);
        unroutedEdges.removeCell(lc);
        lc = lc.succ();
      }
      if (batch.isEmpty()) {
        break;
      }

      // Shows the batch's groups and edges again, since hiding a group also hid its edges.
      for (EdgeCursor ec = batch.edges(); ec.ok(); ec.next()) {
        Edge edge = ec.edge();
        if (!graph.contains(edge.source())) {
          graph.unhide(edge.source());
        }
        if (!graph.contains(edge.target())) {
          graph.unhide(edge.target());
        }
        if (!graph.contains(edge)) {
          graph.unhide(edge);
        }
      }
      getCoreLayouter().doLayout(graph);
      for (EdgeCursor ec = batch.edges(); ec.ok(); ec.next()) {
        Edge e = ec.edge();
        // move the edge end at a group node to a surrogate node
        if (groupDP.getBool(e.source())) {
          Node replacementNode = graph.createNode();
          graph.setSize(replacementNode, 5, 5);
          YList pl = graph.getPathList(e);
          YPoint p = (YPoint) pl.first();
          graph.setCenter(replacementNode, p);
          Node realNode = e.source();
          graph.changeEdge(e, replacementNode, e.target());
          graph.setPath(e, pl);
          sourceReplaceMap.set(e, realNode);
        }
        if (groupDP.getBool(e.target())) {
          Node replacementNode = graph.createNode();
          graph.setSize(replacementNode, 5, 5);
          YList pl = graph.getPathList(e);
          YPoint p = (YPoint) pl.last();
          graph.setCenter(replacementNode, p);
          Node realNode = e.target();
          graph.changeEdge(e, e.source(), replacementNode);
          graph.setPath(e, pl);
          targetReplaceMap.set(e, realNode);
        }
      }
      // hide the group nodes again to continue the iteration
      for (NodeCursor nc = groupsHiddenByMe.nodes(); nc.ok(); ) {
        if (graph.contains(nc.node())) {
          graph.hide(nc.node());
        }
        nc.next();
      }
    }

    for (NodeCursor nc = groupsHiddenByMe.nodes(); nc.ok(); nc.next()) {
      if (!graph.contains(nc.node())) {
        graph.unhide(nc.node());
      }
    }

    // Reconnects each edge to its original ends, keeping its path, then drops the surrogates.
    for (EdgeCursor ec = affectedEdges.edges(); ec.ok(); ec.next()) {

      Edge e = ec.edge();
      Node realSource = sourceReplaceMap.get(e) != null ?
          (Node) sourceReplaceMap.get(e) : e.source();
      Node realTarget = targetReplaceMap.get(e) != null ?
          (Node) targetReplaceMap.get(e) : e.target();
      Node shadowNode = sourceReplaceMap.get(e) != null ? e.source() : null;
      Node shadowNode2 = targetReplaceMap.get(e) != null ? e.target() : null;
      YList pl = graph.getPathList(e);
      graph.changeEdge(e, realSource, realTarget);
      graph.setPath(e, pl);

      // remove the surrogate nodes
      if (shadowNode != null) {
        graph.removeNode(shadowNode);
      }
      if (shadowNode2 != null && shadowNode2 != shadowNode) {
        graph.removeNode(shadowNode2);
      }
    }

    // remove the group border nodes
    for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
      if (groupBorderMap.getBool(nc.node())) {
        graph.removeNode(nc.node());
      }
    }

    // restore selection edges DP and Sphere of Action
    oer.setSphereOfAction(origSOA);
    // Replaces the filter with the caller's selection provider, or leaves none if there was none.
    graph.removeDataProvider(Layouter.SELECTED_EDGES);
    if (selOrigDP != null) {
      graph.addDataProvider(Layouter.SELECTED_EDGES, selOrigDP);
    }
    graph.disposeEdgeMap(sourceReplaceMap);
    graph.disposeEdgeMap(targetReplaceMap);
    if (groupBorderNodes) {
      graph.removeDataProvider(GROUP_BORDER_NODE_DPKEY);
    }
    graph.disposeNodeMap(groupBorderMap);
     grouping.dispose();
  }

  OrthogonalEdgeRouter findOrthogonalRouter() {
    // Only layouters that are a LayoutStage are examined; the walk stops at the first one that is
    // not.
    Layouter layouter = getCoreLayouter();
    while (layouter instanceof LayoutStage) {
      if (layouter instanceof OrthogonalEdgeRouter) {
        return (OrthogonalEdgeRouter) layouter;
      }
      layouter = ( (LayoutStage) layouter).getCoreLayouter();
    }
    return null;
  }

  class CanLayoutProbe extends AbstractLayoutStage {
    boolean canLayoutResult = true;
    Layouter originalCore;
    LayoutStage owner;

    /**
     * Splices this probe between the given stage and its core layouter, so the stage's doLayout
     * reaches the probe in place of its core. The probe must be removed again through canLayout.
     */
    public CanLayoutProbe(LayoutStage stage) {
      owner = stage;
      originalCore = stage.getCoreLayouter();
      setCoreLayouter(originalCore);
      stage.setCoreLayouter(this);
    }

    public void doLayout(LayoutGraph graph) {

      // Only asks the wrapped layouter; nothing is laid out, and a single refusal among several
      // calls makes the result false.
      if (!getCoreLayouter().canLayout(graph)) {
        canLayoutResult = false;
      }
    }

    public boolean canLayout(LayoutGraph graph) {
      // Puts the wrapped layouter back as the owner's core, so call this exactly once after the
      // probe run.
      owner.setCoreLayouter(originalCore); // restore
      return canLayoutResult;
    }
  }

}
