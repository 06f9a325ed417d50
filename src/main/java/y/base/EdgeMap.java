package y.base;

/**
 * Associates values with edges.
 */
public interface EdgeMap extends DataProvider {
  void set(Object edge, Object value);

  void setBool(Object edge, boolean value);
}
