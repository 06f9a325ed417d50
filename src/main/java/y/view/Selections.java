package y.view;

import y.base.DataProvider;
import y.base.Edge;
import y.base.Node;
import y.util.DataProviderAdapter;

/**
 * Selection state as data providers.
 */
public class Selections {
  private Selections() {
  }

  /** Node or edge to whether it is selected in the graph. */
  public static DataProvider createSelectionDataProvider(final Graph2D graph) {
    return new DataProviderAdapter() {
      public Object get(Object dataHolder) {
        return Boolean.valueOf(getBool(dataHolder));
      }

      public boolean getBool(Object dataHolder) {
        return dataHolder instanceof Node ? graph.isSelected((Node) dataHolder)
            : dataHolder instanceof Edge && graph.isSelected((Edge) dataHolder);
      }
    };
  }
}
