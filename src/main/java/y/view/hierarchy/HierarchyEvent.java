package y.view.hierarchy;

import java.util.EventObject;

import y.base.Graph;

/**
 * A change of a hierarchy.
 */
public class HierarchyEvent extends EventObject {
  /** A node was created; the data is the node. */
  public static final int NODE_CREATED = 0;
  /** A node is about to be removed; the data is the node. */
  public static final int NODE_REMOVED = 1;
  /** A node became a group or folder node; the data is the node. */
  public static final int NODE_STATE_CHANGED = 2;
  /** Nodes moved; the data is a NodeList, the context the graph they left. */
  public static final int NODES_MOVED = 3;
  /** The label of a node changed; the data is the node. */
  public static final int LABEL_CHANGED = 4;
  /** A batch of changes begins. */
  public static final int PRE_EVENT = 10;
  /** A batch of changes ends. */
  public static final int POST_EVENT = 11;

  private final int type;
  private final Object data;
  private final Graph context;

  HierarchyEvent(Object source, int type, Object data, Graph context) {
    super(source);
    this.type = type;
    this.data = data;
    this.context = context;
  }

  public int getType() {
    return type;
  }

  public Object getData() {
    return data;
  }

  public Graph getContext() {
    return context;
  }
}
