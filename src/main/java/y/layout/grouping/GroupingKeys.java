package y.layout.grouping;

/**
 * Keys of the node providers that describe a grouped graph.
 */
public interface GroupingKeys {
  /** Node to whether it is a group node. */
  Object GROUP_DPKEY = "y.layout.grouping.GroupingKeys.GROUP_DPKEY";

  /** Node to its id. */
  Object NODE_ID_DPKEY = "y.layout.grouping.GroupingKeys.NODE_ID_DPKEY";

  /** Node to the id of its parent group, null at the top level. */
  Object PARENT_NODE_ID_DPKEY = "y.layout.grouping.GroupingKeys.PARENT_NODE_ID_DPKEY";
}
