package y.util;

import y.base.DataProvider;

/**
 * A data provider that answers null and false; subclasses override what they need.
 */
public class DataProviderAdapter implements DataProvider {
  public Object get(Object dataHolder) {
    return null;
  }

  public boolean getBool(Object dataHolder) {
    return false;
  }
}
