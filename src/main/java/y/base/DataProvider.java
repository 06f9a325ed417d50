package y.base;

/**
 * Read access to values associated with nodes, edges or other data holders.
 */
public interface DataProvider {
  /** Returns the value for the data holder, or null. */
  Object get(Object dataHolder);

  /** Returns the boolean value for the data holder, false if there is none. */
  boolean getBool(Object dataHolder);
}
