package y.layout;

/**
 * Computes a layout of a graph.
 */
public interface Layouter {
  /** Key of a provider that marks selected edges. */
  Object SELECTED_EDGES = "y.layout.Layouter.SELECTED_EDGES";

  /** Key of a provider that marks selected nodes. */
  Object SELECTED_NODES = "y.layout.Layouter.SELECTED_NODES";

  boolean canLayout(LayoutGraph graph);

  void doLayout(LayoutGraph graph);
}
