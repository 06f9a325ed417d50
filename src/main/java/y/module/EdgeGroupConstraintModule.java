/*
 * Assigns source and target edge group ids in the graph's PortConstraintKeys group-id data
 * providers, or removes those providers. mainrun first binds the two shared map fields to the
 * graph's providers, creating them if needed. It then picks the edges to process from the scope
 * option and fills ids by one of three methods: shared port points in the drawing, two fixed ids
 * typed by the user, or a greedy grouping by node degree. For the selected-nodes scope the map
 * fields are swapped for write-filtering wrappers and restored at the end, so helpers that read
 * the fields see the wrappers only inside that window.
 */
package y.module;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import y.base.DataProvider;
import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeMap;
import y.base.Node;
import y.base.NodeCursor;
import y.geom.YPoint;
import y.layout.LayoutGraph;
import y.layout.PortConstraintKeys;
import y.option.ConstraintManager;
import y.option.OptionHandler;
import y.util.DataProviders;
import y.util.EdgeMapAdapter;
import y.util.Maps;
import y.util.Tuple;
import y.util.pq.BHeapIntNodePQ;
import y.view.Graph2D;
import y.view.Selections;

public class EdgeGroupConstraintModule extends LayoutModule
{

  /**
   * initEdgeGroupMaps refreshes the graph and both group-id maps on every run. In the
   * selected-nodes scope the two map fields briefly hold SelectiveEdgeMap wrappers.
   */
  private Graph2D graph;
  private EdgeMap sourceGroups;
  private EdgeMap targetGroups;

//preconfiguration methods
  final static String CONFIGURATION_METHOD_KEY = "CONFIGURATION_METHOD";
  final static String FROM_SKETCH_VALUE = "FROM_SKETCH";
  final static String ENTER_MANUALLY_VALUE = "ENTER_MANUALLY";
  final static String AUTOMATIC_VALUE = "AUTOMATIC";
  /**
   * Array order matters: index 0 is the default passed to addEnum, so grouping from the sketch is
   * preselected.
   */
  final static String[] CONFIGURATION_METHODS = {
    FROM_SKETCH_VALUE,
    ENTER_MANUALLY_VALUE,
    AUTOMATIC_VALUE,
  };

// preconfigured key for output group name at source node
  final static String GROUP_AT_SOURCE_KEY = "GROUP_AT_SOURCE";

// preconfigured key for output group name at target node
  final static String GROUP_AT_TARGET_KEY = "GROUP_AT_TARGET";

// preconfigured key for sphere of action
  final static String SPHERE_OF_ACTION_KEY = "SPHERE_OF_ACTION";
  final static String ALL_VALUE = "ALL";
  final static String SELECTED_EDGES_VALUE = "SELECTED_EDGES";
  final static String SELECTED_NODES_VALUE = "SELECTED_NODES";
  /**
   * Index 0, the whole graph, is the default scope.
   */
  final static String[] SPHERE_OF_ACTIONS = {
    ALL_VALUE,
    SELECTED_EDGES_VALUE,
    SELECTED_NODES_VALUE,
  };

// preconfigured key for remove all edge groups
  final static String REMOVE_ALL_KEY = "REMOVE_ALL";

  final static String MODULE_NAME = "EDGE_GROUPS";

  public EdgeGroupConstraintModule()
  {
    super(MODULE_NAME,
          "Example Vendor",
          "Configures edge group constraints.");
  }


  protected OptionHandler createOptionHandler() {
    OptionHandler op = new OptionHandler(getModuleName());

    op.addEnum(CONFIGURATION_METHOD_KEY, CONFIGURATION_METHODS, 0);
    op.addString(GROUP_AT_SOURCE_KEY, "");
    op.addString(GROUP_AT_TARGET_KEY, "");
    op.addEnum(SPHERE_OF_ACTION_KEY, SPHERE_OF_ACTIONS, 0);
    op.addBool(REMOVE_ALL_KEY, false);

//add listener that enables/disables option dependent on
//selected remove all state
    ConstraintManager cm = new ConstraintManager(op);
    // Checking remove-all disables every other option, since mainrun returns before reading them.
    cm.setEnabledOnValueEquals(
      REMOVE_ALL_KEY,
      Boolean.FALSE,
      CONFIGURATION_METHOD_KEY
    );
    cm.setEnabledOnValueEquals(
      REMOVE_ALL_KEY,
      Boolean.FALSE,
      GROUP_AT_SOURCE_KEY
    );
    cm.setEnabledOnValueEquals(
      REMOVE_ALL_KEY,
      Boolean.FALSE,
      GROUP_AT_TARGET_KEY
    );
    cm.setEnabledOnValueEquals(
      REMOVE_ALL_KEY,
      Boolean.FALSE,
      SPHERE_OF_ACTION_KEY
    );

    return op;
  }

  protected  void mainrun() {
    // Runs before the remove-all check so removeEdgeGroupMaps has maps to dispose. If the graph
    // had none, fresh ones are created, registered and then disposed.
    initEdgeGroupMaps();

    OptionHandler op = getOptionHandler();

    if (op.getBool(REMOVE_ALL_KEY)) {
      removeEdgeGroupMaps();
      return;
    }

    EdgeCursor ec;
    EdgeMap oldTargetGroups = null;
    EdgeMap oldSourceGroups = null;

    String sphereOfAction = op.getString(SPHERE_OF_ACTION_KEY);
    if (sphereOfAction.equals(ALL_VALUE)) {
      ec = graph.edges();
    } else {
      if (sphereOfAction.equals(SELECTED_EDGES_VALUE)) {
        ec = graph.selectedEdges();
      } else {

        // The selected-nodes scope processes every edge but filters the writes: an end is written
        // only when its node is selected. Because clearing is filtered too, an end at an
        // unselected node keeps its old id. In the automatic method that old id still blocks
        // grouping at the other end.
        oldSourceGroups   = sourceGroups;
        oldTargetGroups = targetGroups;

        sourceGroups =
          new SelectiveEdgeMap(
            sourceGroups,
            DataProviders.createSourceDataProvider(Selections.createSelectionDataProvider(graph)));

        targetGroups =
          new SelectiveEdgeMap(
            targetGroups,
            DataProviders.createTargetDataProvider(Selections.createSelectionDataProvider(graph)));

        ec = graph.edges();
      }
    }

    String option = op.getString(CONFIGURATION_METHOD_KEY);
    if (option.equals(FROM_SKETCH_VALUE)) {
      assignGroupsByPort(graph, ec);
    } else {
      if (option.equals(ENTER_MANUALLY_VALUE)) {
        String sourceGroup = op.getString(GROUP_AT_SOURCE_KEY);
        // A blank text field becomes null, so the manual method removes the group at that end
        // instead of storing an empty id.
        if (sourceGroup != null && sourceGroup.length() < 1) {
          sourceGroup = null;
        }
        String targetGroup = op.getString(GROUP_AT_TARGET_KEY);
        if (targetGroup != null && targetGroup.length() < 1) {
          targetGroup = null;
        }

        assignManualGroups(graph, ec, sourceGroups, sourceGroup, targetGroups, targetGroup);
      }
      else {
        createEdgeGroupsAutomatically(graph, ec, sourceGroups, targetGroups, false);
      }
    }

    // Restores the unwrapped maps. The wrappers wrote through to them, so the results stay in the
    // graph's providers.
    if (oldSourceGroups != null) {
      sourceGroups = oldSourceGroups;
      targetGroups = oldTargetGroups;
      oldTargetGroups = oldSourceGroups = null;
    }
  }

  /**
   * Initializes the edge groups for the given edges.
   * If <code>mergeGroups</code> is set, each edge finally gets the same
   * group id at its source and at its target.
   */
  public static void createEdgeGroupsAutomatically(
    Graph2D graph, EdgeCursor ec,
    EdgeMap sourceGroups, EdgeMap targetGroups,
    boolean mergeGroups)
  {
    //mark the edges that are processed
    EdgeMap selected = Maps.createIndexEdgeMap(new boolean[graph.E()]);
    for (; ec.ok(); ec.next()) {
      selected.setBool(ec.edge(), true);
    }

    // Groups are cleared on the processed edges only; the others keep theirs.
    for (ec = graph.edges(); ec.ok(); ec.next()) {
      // Clearing first means ids from an earlier run cannot block the grouping below, which skips
      // edges whose other end already has an id.
      if (!selected.getBool(ec.edge())) continue;
      sourceGroups.set(ec.edge(), null);
      targetGroups.set(ec.edge(), null);
    }

//initialize priority queues
    BHeapIntNodePQ sourcePort = new BHeapIntNodePQ(graph);
    BHeapIntNodePQ targetPort = new BHeapIntNodePQ(graph);

    for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
      Node n = nc.node();

      int degree = 0;
      for (ec = n.outEdges(); ec.ok(); ec.next()) {
        if (selected.getBool(ec.edge()) && !ec.edge().isSelfLoop()) {
          degree++;
        }
      }
      sourcePort.add(n, -degree);

      degree = 0;
      for (ec = n.inEdges(); ec.ok(); ec.next()) {
        if (selected.getBool(ec.edge()) && !ec.edge().isSelfLoop()) {
          degree++;
        }
      }
      targetPort.add(n, -degree);
    }

    //always group at the port with the most ungrouped edges; an edge
    //grouped at one end is not grouped at its other end
    while(!sourcePort.isEmpty() && !targetPort.isEmpty()){
      int sourceDegree = 0;
      int targetDegree = 0;

      if (!sourcePort.isEmpty()) {
        sourceDegree = -sourcePort.getMinPriority();
      }

      if (!targetPort.isEmpty()) {
        targetDegree = - targetPort.getMinPriority();
      }

      // Ties go to the source side. Example: node A has three processed out-edges to B, C and D,
      // which have no other edges. The source top is A at 3 and the target tops are 1, so A is
      // removed and all three edges get A's index as source id. B, C and D then drop to 0 in the
      // target queue, and later ties at 0 remove nodes that find nothing left to group.
      if (targetDegree > sourceDegree) {
        Node u = targetPort.removeMin();
        for (EdgeCursor edgeCursor = u.inEdges(); edgeCursor.ok(); edgeCursor.next()) {
          Edge e = edgeCursor.edge();
          Object group = sourceGroups.get(e);
          // An edge already grouped at its source is skipped. Each newly grouped edge lowers its
          // source node's remaining count by one, which is why the priority rises by one.
          if (group == null && selected.getBool(e) && !e.isSelfLoop()) {
            targetGroups.set(e, "" +u.index());
            sourcePort.changePriority(e.source(), sourcePort.getPriority(e.source()) + 1);
          }
        }
      } else {
        Node u = sourcePort.removeMin();
        for (EdgeCursor edgeCursor = u.outEdges(); edgeCursor.ok(); edgeCursor.next()) {
          Edge e = edgeCursor.edge();
          Object group = targetGroups.get(e);
          if (group == null && selected.getBool(e) && !e.isSelfLoop()) {
            // The id is the node index as a decimal string, so all edges grouped at one node share
            // the same id.
            sourceGroups.set(e, "" +u.index());
            targetPort.increasePriority(e.target(),targetPort.getPriority(e.target())+1);
          }
        }
      }
    }

    if (!mergeGroups) {
      return;
    }

    // When merging, the source id wins and is copied to the target. Edges without either id stay
    // ungrouped, and edges not processed are left as they are.
    for (ec = graph.edges(); ec.ok(); ec.next()) {
      Edge e = ec.edge();
      if (!selected.getBool(e)) continue;
      if (sourceGroups.get(e) != null) {
        targetGroups.set(e,sourceGroups.get(e));
      } else {
        if (targetGroups.get(e) != null) {
          sourceGroups.set(e, targetGroups.get(e));
        }
      }
    }
  }

  private void initEdgeGroupMaps() {
    graph = getGraph2D();

    DataProvider dp = graph.getDataProvider(PortConstraintKeys.SOURCE_GROUPID_KEY);
    // An existing provider is reused only if it is writable as an EdgeMap. Otherwise a new map
    // backed by a WeakHashMap, whose keys do not keep edges reachable, is registered under the
    // key.
    if (dp!=null && dp instanceof EdgeMap) {
      sourceGroups = (EdgeMap)dp;
    } else {
      sourceGroups = Maps.createEdgeMap(new WeakHashMap());
      graph.addDataProvider(
        PortConstraintKeys.SOURCE_GROUPID_KEY,sourceGroups
      );
    }

    dp = graph.getDataProvider(PortConstraintKeys.TARGET_GROUPID_KEY);
    if (dp!=null && dp instanceof EdgeMap) {
      targetGroups = (EdgeMap)dp;
    } else {
      targetGroups = Maps.createEdgeMap(new WeakHashMap());
      graph.addDataProvider(
        PortConstraintKeys.TARGET_GROUPID_KEY,targetGroups
      );
    }
  }

  private void removeEdgeGroupMaps() {
    graph = getGraph2D();

    // Providers are unregistered before the maps are disposed. The fields are nulled so a later
    // run sets them up again through initEdgeGroupMaps.
    if (graph.getDataProvider(PortConstraintKeys.SOURCE_GROUPID_KEY) != null) {
      graph.removeDataProvider(PortConstraintKeys.SOURCE_GROUPID_KEY);
    }

    if (graph.getDataProvider(PortConstraintKeys.TARGET_GROUPID_KEY) != null) {
      graph.removeDataProvider(PortConstraintKeys.TARGET_GROUPID_KEY);
    }

    if (sourceGroups != null) {
      graph.disposeEdgeMap(sourceGroups);
      sourceGroups = null;
    }

    if (targetGroups != null) {
      graph.disposeEdgeMap(targetGroups);
      targetGroups = null;
    }
  }

  /**
   * Assigns equal source edge group ids to edges at the same
   * location at the source and assigns equal target edge group ids
   * to edges at the same location at the target node.
   */
  private void assignGroupsByPort(LayoutGraph graph, EdgeCursor ec) {
    // Per-edge flags indexed by edge index let the per-node loops below skip unprocessed edges.
    EdgeMap selectedEdges = Maps.createIndexEdgeMap(new boolean[graph.E()]);
    for(; ec.ok(); ec.next()) {
      selectedEdges.setBool(ec.edge(), true);
    }

    NodeCursor nc;
    EdgeCursor outEc;
    EdgeCursor inEc;

    Map sourcePortMap = new HashMap();

    for(nc = graph.nodes(); nc.ok(); nc.next()) {
      Node n = nc.node();
      sourcePortMap.clear();
      for (outEc = n.outEdges(); outEc.ok(); outEc.next()) {
        Edge e = outEc.edge();
        YPoint pt = graph.getSourcePointRel(e);
        if (!selectedEdges.getBool(e)) continue;

        // Edges at the relative origin, the node center, are never grouped. Each map entry keeps
        // the last edge seen at a point. Example: e1, e2 and e3 all leave at (10,0), so e2 finds
        // e1 and both get a tuple of the node and that point, then e3 finds e2 and both get
        // another such tuple. An edge alone at its point keeps whatever id it had.
        if (!pt.equals(YPoint.ORIGIN)) {
          Object obj = sourcePortMap.get(pt);
          if (obj != null) {
            Edge ee = (Edge) obj;

            Object group = Tuple.create(n, pt);
            sourceGroups.set(ee, group);
            sourceGroups.set(e, group);
          }
          sourcePortMap.put(pt, e);
        }
      }

      // Same pairing at the target end, keyed by the relative target point.
      Map targetPortMap = new HashMap();
      for (inEc = n.inEdges(); inEc.ok(); inEc.next()) {
        Edge e = inEc.edge();
        YPoint pt = graph.getTargetPointRel(e);
        if (!selectedEdges.getBool(e)) continue;

        if (!pt.equals(YPoint.ORIGIN)) {
          Object obj = targetPortMap.get(pt);
          if (obj != null) {
            Edge ee = (Edge) obj;

            Object group = Tuple.create(n, pt);
            targetGroups.set(ee, group);
            targetGroups.set(e, group);
          }
          targetPortMap.put(pt, e);
        }
      }

    }
  }

  /**
   * Sets a single source edge group id and a single target edge group id
   * for all specified edges.
   */
  private void assignManualGroups(
    LayoutGraph graph,
    EdgeCursor edgeCursor,
    EdgeMap sourceGroups, Object sourceGroup,
    EdgeMap targetGroups, Object targetGroup) {

    // Null ids are written as well, so a blank field clears that end on every edge. With the
    // selected-nodes wrappers, only ends at selected nodes change.
    for (; edgeCursor.ok(); edgeCursor.next()) {
      Edge e = edgeCursor.edge();
      sourceGroups.set(e, sourceGroup);
      targetGroups.set(e, targetGroup);
    }
  }

  /**
   * Wraps a group map so that writes pass only when the selection provider is true for the edge,
   * while reads go straight to the delegate. mainrun builds one wrapper per end, with providers
   * derived from the node selection, which limits changes to ends at selected nodes.
   */
  class SelectiveEdgeMap extends EdgeMapAdapter {
    EdgeMap delegate;
    DataProvider selection;

    SelectiveEdgeMap(EdgeMap delegate, DataProvider selection) {
      this.delegate = delegate;
      this.selection = selection;
    }

    public void set(Object edge, Object data) {
      if (selection.getBool(edge)) {
        delegate.set(edge, data);
      }
    }

    public Object get(Object edge) {
      return delegate.get(edge);
    }
  }

}
