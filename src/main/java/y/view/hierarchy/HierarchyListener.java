package y.view.hierarchy;

/**
 * Is told of changes of a hierarchy.
 */
public interface HierarchyListener {
  void hierarchyChange(HierarchyEvent event);
}
