package y.util;

import y.base.DataProvider;
import y.base.Edge;

/**
 * Data providers derived from others.
 */
public class DataProviders {
  private DataProviders() {
  }

  /** Edge to the node provider's value at its source. */
  public static DataProvider createSourceDataProvider(DataProvider nodeData) {
    return createEndDataProvider(nodeData, true);
  }

  /** Edge to the node provider's value at its target. */
  public static DataProvider createTargetDataProvider(DataProvider nodeData) {
    return createEndDataProvider(nodeData, false);
  }

  private static DataProvider createEndDataProvider(final DataProvider nodeData, final boolean source) {
    return new DataProviderAdapter() {
      public Object get(Object edge) {
        return nodeData.get(source ? ((Edge) edge).source() : ((Edge) edge).target());
      }

      public boolean getBool(Object edge) {
        return nodeData.getBool(source ? ((Edge) edge).source() : ((Edge) edge).target());
      }
    };
  }
}
