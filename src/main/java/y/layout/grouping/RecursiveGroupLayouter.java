package y.layout.grouping;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.HashMap;
import java.util.Map;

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
import y.geom.YPoint;
import y.layout.AbstractLayoutStage;
import y.layout.EdgeLayout;
import y.layout.LayoutGraph;
import y.layout.Layouter;
import y.layout.NodeLayout;
import y.layout.PortConstraint;
import y.layout.PortConstraintKeys;
import y.util.GraphPartitionManager;

/**
 * Adapter which transforms a Layouter with no knowledge about group nodes into a Layouter which can handle these
 * kind of graphs.
 * Any Layouter can be wrapped into the <code>RecursiveGroupLayouter</code>. If the input <code>LayoutGraph</code> is not
 * a group graph, it is simply passed to the Layouter to be wrapped.
 * <p>
 * Otherwise, the hierarchy of groups is traversed from leaves to root and for each group:
 * <ol>
 *  <li> a partition that only displays the nodes inside the current group is set up </li>
 *  <li> the wrapped Layouter instance is called with the resulting graph</li>
 *  <li> the group node is made visible again</li>
 *  <li> the bounds of the group node are updated via a <code>GroupBoundsCalculator</code> instance</li>
 * </ol>
 * </p>
 */
public class RecursiveGroupLayouter extends AbstractLayoutStage {
  private NodeMap originalNodeLocations;
  private EdgeMap processedEdges;
  private GroupBoundsCalculator groupBoundsCalculator;
  private DataProvider savedNodeIdProvider;
  private DataProvider savedParentNodeIdProvider;
  private DataProvider savedGroupProvider;
  private Map edgeSourceReplacements;
  private Map edgeTargetReplacements;
  private Map savedSourcePoints;
  private Map savedTargetPoints;
  private DataProvider sourcePortConstraintProvider;
  private DataProvider targetPortConstraintProvider;

  public RecursiveGroupLayouter() {
    this(null, new MinimumSizeGroupBoundsCalculator());
  }

  public RecursiveGroupLayouter(Layouter coreLayouter) {
    this(coreLayouter, new MinimumSizeGroupBoundsCalculator());
  }

  public RecursiveGroupLayouter(Layouter coreLayouter, GroupBoundsCalculator groupBoundsCalculator) {
    this.setCoreLayouter(coreLayouter);
    this.groupBoundsCalculator = groupBoundsCalculator;
  }

  /**
   * A null core layouter is accepted. Then only group bounds are recalculated.
   */
  public boolean canLayout(LayoutGraph graph) {
    return graph != null;
  }

  public void doLayout(LayoutGraph graph) {
    Layouter coreLayouter = getCoreLayouter();
    if (Grouping.isGrouped(graph)) {
      //handle nested graphs as a series of simple graphs
      Grouping grouping = new Grouping(graph);
      initializeState(graph);

      DataProvider parentIdProvider = graph.getDataProvider(GroupingKeys.PARENT_NODE_ID_DPKEY);
      GraphPartitionManager partitionManager = new GraphPartitionManager(graph, parentIdProvider);

      DataProvider idProvider = graph.getDataProvider(GroupingKeys.NODE_ID_DPKEY);

      // Offsets are only needed when a core layouter moves nodes. Without one, groups are just
      // resized around their children.
      if (coreLayouter != null) {
        //stores the location of each group node after its contents were laid out
        originalNodeLocations = graph.createNodeMap();
      }

      // The providers were read above, before this removal, so the core layouter sees a flat
      // graph. restoreGroupProviders puts them back at the end.
      saveAndRemoveGroupProviders(graph);
      // Strong port constraints are recorded before any edge is redirected or laid out, so
      // restoreEdgePoints can reset them afterwards.
      recordEdgePoints(graph);

      //layout the group nodes bottom-up

      for (ListCell cell = grouping.getDescendants(grouping.getRoot()).lastCell(); cell != null; cell = cell.pred()) {
        Node group = (Node) cell.getInfo();
        if (grouping.isGroupNode(group)) {

          //display only the children in the partition set by the group id
          Object partitionId = idProvider.get(group);
          // Partition ids are group node ids, so this shows the nodes whose parent id is this
          // group's id.
          partitionManager.displayPartition(partitionId);

          if (coreLayouter != null) {
            //redirect edges that connect to the contents of group nodes to the group nodes
            redirectGroupEdges(graph, grouping);
            //perform layout operation on visible graph
            coreLayouter.doLayout(graph);
          }

          if (groupBoundsCalculator != null) {
            Rectangle2D bounds = groupBoundsCalculator.calculateBounds(graph, group, grouping.getChildren(group));
            // Bounds are computed while the group is still hidden and applied once it is shown.
            // Without a calculator the group keeps its previous size and location.
            graph.unhide(group);
            graph.setSize(group, bounds.getWidth(), bounds.getHeight());
            graph.setLocation(group, bounds.getX(), bounds.getY());
          }
          else {
            graph.unhide(group);
          }

          if (coreLayouter != null) {
            //record the location of the group node
            NodeLayout groupLayout = graph.getNodeLayout(group);
            // The location is recorded after the bounds are set, so later offsets measure only
            // movement caused by enclosing levels.
            originalNodeLocations.set(group, new Point2D.Double(groupLayout.getX(), groupLayout.getY()));

            //restore edges that were temporarily reassigned to the group node
            restoreEdgeEndpoints(graph, grouping);
          }
        }
      }

      //lay out the top level of the hierarchy
      NodeList rootChildren = grouping.getChildren(grouping.getRoot());
      // The first root child's parent id stands for the whole top-level partition. With no root
      // children the id is null.
      Object partitionId = rootChildren != null && rootChildren.size() > 0 ? parentIdProvider.get(rootChildren.firstNode()) : null;
      partitionManager.displayPartition(partitionId);

      if (coreLayouter != null) {
        //redirect edges that connect to the contents of group nodes to the group nodes
          redirectGroupEdges(graph, grouping);
        //perform layout operation
        coreLayouter.doLayout(graph);
        //restore edges that were temporarily reassigned to the group node
        restoreEdgeEndpoints(graph, grouping);
      }
      // Everything must be visible again before moveDescendants, which walks every level's
      // children and their incident edges.
      partitionManager.unhideAll();

      //move all descendants by the offsets of their enclosing groups
      if (coreLayouter != null) {
        processedEdges = graph.createEdgeMap();
        moveDescendants(graph, grouping, grouping.getRoot(), 0, 0);
        graph.disposeEdgeMap(processedEdges);
        processedEdges = null;
      }
      // This runs after all node moves, so the reset ports end up relative to the final node
      // positions.
      restoreEdgePoints(graph);
      restoreGroupProviders(graph);

      if (coreLayouter != null) {
        graph.disposeNodeMap(originalNodeLocations);
      }
      // This is cleared even when no map was created, so getNodeOffset never reads a disposed map.
      originalNodeLocations = null;

      grouping.dispose();
    }
    else {
      //graph has only one level
      if (coreLayouter != null) {
        coreLayouter.doLayout(graph);
      }
    }
  }

  private void moveDescendants(LayoutGraph graph, Grouping grouping, Node parent, double dx, double dy) {
    for (ListCell cell = grouping.getChildren(parent).firstCell(); cell != null; cell = cell.succ()) {
      Node child = (Node) cell.getInfo();
      NodeLayout layout = graph.getNodeLayout(child);
      layout.setLocation(layout.getX() + dx, layout.getY() + dy);

      //ok, now we have to move the incident edges, but make sure that we don't move an edge twice:
      for (EdgeCursor cursor = child.edges(); cursor.ok(); cursor.next()) {
        Edge edge = cursor.edge();
        // EdgeMap booleans start out false, so every edge is eligible for moving once.
        if (!processedEdges.getBool(edge)) {
          Node source = edge.opposite(child);
          // An edge moves with this child when its other end is a sibling or is represented on
          // this level. processedEdges keeps the visit to its other end from moving it a second
          // time.
          if (grouping.getParent(source) == parent || grouping.getRepresentative(source, grouping.getParent(child)) != null) {
            translateEdge(graph, edge, dx, dy);
            processedEdges.setBool(edge, true);
          }
        }
      }

      if (grouping.isGroupNode(child)) {
        //move the incoming edges of the group whose end points have no representatives on the other level
        for (EdgeCursor cursor = grouping.getEdgesGoingIn(child).edges(); cursor.ok(); cursor.next()) {
          Edge edge = cursor.edge();
          if (!processedEdges.getBool(edge)) {
            Node source = edge.source();
            Node target = edge.target();
            // This catches edges crossing the group's boundary that the test above skips, because
            // neither end is represented on the other's level.
            if (grouping.getRepresentative(source, grouping.getParent(target)) == null &&
                grouping.getRepresentative(target, grouping.getParent(source)) == null) {
              translateEdge(graph, edge, dx, dy);
              processedEdges.setBool(edge, true);
            }
          }
        }
        //move all other outgoing edges
        for (EdgeCursor cursor = grouping.getEdgesGoingOut(child).edges(); cursor.ok(); cursor.next()) {
          Edge edge = cursor.edge();
          if (!processedEdges.getBool(edge)) {
            Node source = edge.source();
            Node target = edge.target();
            if (grouping.getRepresentative(source, grouping.getParent(target)) == null &&
                grouping.getRepresentative(target, grouping.getParent(source)) == null) {
              translateEdge(graph, edge, dx, dy);
              processedEdges.setBool(edge, true);
            }
          }
        }
        Point2D.Double origLoc = (Point2D.Double) originalNodeLocations.get(child);
        // Contents move by how far the group has travelled since its own contents were laid out,
        // including the dx/dy already applied above. Example: recorded at (100, 50), moved by its
        // parent level's layout to (300, 80), then by dx = 20 to (320, 80): the children shift by
        // (220, 30).
        moveDescendants(graph, grouping, child, layout.getX() - origLoc.x, layout.getY() - origLoc.y);
      }
    }
  }

  private void translateEdge(LayoutGraph graph, Edge edge, double dx, double dy) {
    EdgeLayout layout = graph.getEdgeLayout(edge);
    // Only bends are moved. End points are stored relative to their nodes, which moveDescendants
    // moves separately.
    for (int i = 0; i < layout.pointCount(); i++) {
      YPoint p = layout.getPoint(i);
      layout.setPoint(i, p.x + dx, p.y + dy);
    }
  }

  public GroupBoundsCalculator getGroupBoundsCalculator() {
    return groupBoundsCalculator;
  }

  public void setGroupBoundsCalculator(GroupBoundsCalculator groupBoundsCalculator) {
    this.groupBoundsCalculator = groupBoundsCalculator;
  }

  private void saveAndRemoveGroupProviders(LayoutGraph graph) {
    savedGroupProvider = graph.getDataProvider(GroupingKeys.GROUP_DPKEY);
    savedNodeIdProvider = graph.getDataProvider(GroupingKeys.NODE_ID_DPKEY);
    savedParentNodeIdProvider = graph.getDataProvider(GroupingKeys.PARENT_NODE_ID_DPKEY);

    graph.removeDataProvider(GroupingKeys.GROUP_DPKEY);
    graph.removeDataProvider(GroupingKeys.NODE_ID_DPKEY);
    graph.removeDataProvider(GroupingKeys.PARENT_NODE_ID_DPKEY);
  }

  private void restoreGroupProviders(LayoutGraph graph) {
    graph.addDataProvider(GroupingKeys.GROUP_DPKEY, savedGroupProvider);
    graph.addDataProvider(GroupingKeys.NODE_ID_DPKEY, savedNodeIdProvider);
    graph.addDataProvider(GroupingKeys.PARENT_NODE_ID_DPKEY, savedParentNodeIdProvider);
  }

  private void recordEdgePoints(LayoutGraph graph) {
    for (EdgeCursor cursor = graph.edges(); cursor.ok(); cursor.next()) {
      Edge edge = cursor.edge();
      if (sourcePortConstraintProvider != null && hasStrongPortConstraint(edge, sourcePortConstraintProvider)) {
        savedSourcePoints.put(edge, graph.getSourcePointRel(edge));
      }
      if (targetPortConstraintProvider != null && hasStrongPortConstraint(edge, targetPortConstraintProvider)) {
        savedTargetPoints.put(edge, graph.getTargetPointRel(edge));
      }
    }
  }
  private void restoreEdgePoints(LayoutGraph graph) {
    for (EdgeCursor cursor = graph.edges(); cursor.ok(); cursor.next()) {
      Edge edge = cursor.edge();
      YPoint sourcePoint = (YPoint) savedSourcePoints.get(edge);
      if (sourcePoint != null) {
        // A strongly constrained port is reset to its recorded offset from the node if redirection
        // or layout changed it. Unconstrained ports keep whatever the layout produced.
        if (graph.getSourcePointRel(edge).compareTo(sourcePoint) != 0) {
          graph.setSourcePointRel(edge, sourcePoint);
        }
      }
      YPoint targetPoint = (YPoint) savedTargetPoints.get(edge);
      if (targetPoint != null) {
        if (graph.getTargetPointRel(edge).compareTo(targetPoint) != 0) {
          graph.setTargetPointRel(edge, targetPoint);
        }
      }
    }
  }

  private void initializeState(LayoutGraph graph) {
    edgeSourceReplacements = new HashMap();
    edgeTargetReplacements = new HashMap();
    savedSourcePoints = new HashMap();
    savedTargetPoints = new HashMap();
    sourcePortConstraintProvider = graph.getDataProvider(PortConstraintKeys.SOURCE_PORT_CONSTRAINT_KEY);
    targetPortConstraintProvider = graph.getDataProvider(PortConstraintKeys.TARGET_PORT_CONSTRAINT_KEY);
  }

  private void redirectGroupEdges(LayoutGraph graph, Grouping grouping) {
    for (NodeCursor cursor = graph.nodes(); cursor.ok(); cursor.next()) {
      Node groupNode = cursor.node();
      if (grouping.isGroupNode(groupNode)) {
        for (EdgeCursor edgesGoingIn = grouping.getEdgesGoingIn(groupNode).edges(); edgesGoingIn.ok(); edgesGoingIn.next()) {
          Edge currentEdge = edgesGoingIn.edge();
          // Only edges ending at a descendant, not at groupNode itself, are redirected. The
          // original target is kept so restoreEdgeEndpoints can reconnect it.
          if (currentEdge.target() != groupNode) {
            //target is some representative inside of groupNode
            if (currentEdge.source().getGraph() != null) {
              edgeTargetReplacements.put(currentEdge, currentEdge.target());
              YPoint targetPoint = graph.getTargetPointAbs(currentEdge);
              // The descendant keeps its coordinates until moveDescendants runs. So the end point
              // is shifted by how far the groups between it and groupNode have moved since they
              // were recorded. groupNode's own offset is excluded.
              YPoint offset = getAccumulatedOffset(graph, grouping, currentEdge.target(), groupNode);
              graph.changeEdge(currentEdge, currentEdge.source(), groupNode);
              graph.setTargetPointAbs(currentEdge, new YPoint(targetPoint.x + offset.x, targetPoint.y + offset.y));
              if (currentEdge.getGraph() == null) {
                //edge is hidden, make it visible
                graph.unhide(currentEdge);
              }
            }
            else {
              //source is hidden, try with its representative, instead
              Node sourceRepr = grouping.getRepresentative(currentEdge.source(), grouping.getParent(groupNode));
              // Only the target end is redirected here. The hidden source stays as it is and the
              // edge's visibility is left unchanged.
              if (sourceRepr != null && sourceRepr.getGraph() != null) {
                edgeTargetReplacements.put(currentEdge, currentEdge.target());
                YPoint targetPoint = graph.getTargetPointAbs(currentEdge);
                YPoint offset = getAccumulatedOffset(graph, grouping, currentEdge.target(), groupNode);
                graph.changeEdge(currentEdge, currentEdge.source(), groupNode);
                graph.setTargetPointAbs(currentEdge, new YPoint(targetPoint.x + offset.x, targetPoint.y + offset.y));
              }
            }
          }
        }

        for (EdgeCursor edgesGoingOut = grouping.getEdgesGoingOut(groupNode).edges(); edgesGoingOut.ok(); edgesGoingOut.next()) {
          Edge currentEdge = edgesGoingOut.edge();
          if (currentEdge.source() != groupNode) {
            if (currentEdge.target().getGraph() != null) {
              edgeSourceReplacements.put(currentEdge, currentEdge.source());
              YPoint sourcePoint = graph.getSourcePointAbs(currentEdge);
              YPoint offset = getAccumulatedOffset(graph, grouping, currentEdge.source(), groupNode);
              graph.changeEdge(currentEdge, groupNode, currentEdge.target());
              graph.setSourcePointAbs(currentEdge, new YPoint(sourcePoint.x + offset.x, sourcePoint.y + offset.y));
              if (currentEdge.getGraph() == null) {
                //edge is hidden, make it visible
                graph.unhide(currentEdge);
              }
            }
            else {
              //target is hidden, try with its representative, instead
              Node targetRepr = grouping.getRepresentative(currentEdge.target(), grouping.getParent(groupNode));
              if (targetRepr != null && targetRepr.getGraph() != null) {
                edgeSourceReplacements.put(currentEdge, currentEdge.source());
                YPoint sourcePoint = graph.getSourcePointAbs(currentEdge);
                YPoint offset = getAccumulatedOffset(graph, grouping, currentEdge.source(), groupNode);
                graph.changeEdge(currentEdge, groupNode, currentEdge.target());
                graph.setSourcePointAbs(currentEdge, new YPoint(sourcePoint.x + offset.x, sourcePoint.y + offset.y));
              }
            }
          }
        }
      }
    }
  }

  private void restoreEdgeEndpoints(LayoutGraph graph, Grouping grouping) {
    Edge edge;
    Node replacement;
    //iterate over a copy, since edges are hidden while iterating
    EdgeList duplicateList = new EdgeList(graph.edges());
    for (EdgeCursor cursor = duplicateList.edges(); cursor.ok(); cursor.next()) {
      edge = cursor.edge();
      replacement = (Node) edgeSourceReplacements.get(edge);
      if (replacement != null) {
        YPoint sourcePoint = graph.getSourcePointAbs(edge);
        // Unlike the redirect, this walk stops at the group's parent, so it also subtracts the
        // group's own displacement from the core layout. Example: the descendant is in B inside
        // group A. The redirect added B's offset (30, 10). If the layout then moved A by (100, 0),
        // (130, 10) is subtracted here. That puts the end back in the descendant's frame, which
        // moveDescendants has not translated yet.
        YPoint offset = getAccumulatedOffset(graph, grouping, replacement, grouping.getParent(edge.source()));
        graph.changeEdge(edge, replacement, edge.target());
        graph.setSourcePointAbs(edge, new YPoint(sourcePoint.x - offset.x, sourcePoint.y - offset.y));
        //do we have to hide this edge, again?
        if (edge.getGraph() != null) {
          // The restored end is a descendant of a group, so the edge is hidden again. unhideAll at
          // the end shows it once more.
          graph.hide(edge);
        }
      }
    }
    for (EdgeCursor cursor = duplicateList.edges(); cursor.ok(); cursor.next()) {
      edge = cursor.edge();
      replacement = (Node) edgeTargetReplacements.get(edge);
      if (replacement != null) {
        YPoint targetPoint = graph.getTargetPointAbs(edge);
        YPoint offset = getAccumulatedOffset(graph, grouping, replacement, grouping.getParent(edge.target()));
        graph.changeEdge(edge, edge.source(), replacement);
        graph.setTargetPointAbs(edge, new YPoint(targetPoint.x - offset.x, targetPoint.y - offset.y));
        //do we have to hide this edge, again?
        if (edge.getGraph() != null) {
          graph.hide(edge);
        }
      }
    }
  }

  private boolean hasStrongPortConstraint(Edge edge, DataProvider provider) {
    PortConstraint pc = (PortConstraint) provider.get(edge);
    // A missing constraint counts as not strong.
    return pc != null ? pc.isStrong() : false;
  }

  private YPoint getNodeOffset(LayoutGraph graph, Node node) {
    YPoint offset = null;
    NodeLayout nl = graph.getNodeLayout(node);
    if (originalNodeLocations != null) {
      //offset of the node from its recorded location
      Point2D.Double originalLocation = (Point2D.Double) originalNodeLocations.get(node);
      if (originalLocation != null) {
        offset = new YPoint(nl.getX() - originalLocation.x, nl.getY() - originalLocation.y);
      }
    }
    // Nodes without a recorded location, such as non-group nodes or any node when no core layouter
    // ran, report a zero offset.
    return offset != null ? offset : new YPoint();
  }

  private YPoint getAccumulatedOffset(LayoutGraph graph, Grouping grouping, Node node, Node base) {
    YPoint offset = new YPoint();
    if (originalNodeLocations != null) {
      Node current = grouping.getParent(node);
      // This sums the offsets of the node's ancestors, starting at its parent and stopping before
      // base. If base is not an ancestor, the walk runs up to the root.
      while (current != null) {
        if (current == base) {
          break;
        }
        offset = YPoint.add(offset, getNodeOffset(graph, current));
        current = grouping.getParent(current);
      }
    }
    return offset;
  }
}
