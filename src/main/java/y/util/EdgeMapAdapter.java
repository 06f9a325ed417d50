package y.util;

import y.base.EdgeMap;

/**
 * An edge map that keeps nothing; subclasses override what they need.
 */
public class EdgeMapAdapter extends DataProviderAdapter implements EdgeMap {
  public void set(Object edge, Object value) {
  }

  public void setBool(Object edge, boolean value) {
  }
}
