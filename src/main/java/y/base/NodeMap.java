package y.base;

/**
 * Associates values with nodes.
 */
public interface NodeMap extends DataProvider {
  void set(Object node, Object value);

  void setBool(Object node, boolean value);
}
