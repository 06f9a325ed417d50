package y.util;

import java.util.Map;

import y.base.Edge;
import y.base.EdgeMap;

/**
 * Edge maps backed by arrays or maps.
 */
public class Maps {
  private Maps() {
  }

  /** A boolean edge map that keeps the value of each edge at its index. */
  public static EdgeMap createIndexEdgeMap(final boolean[] values) {
    return new EdgeMapAdapter() {
      public Object get(Object edge) {
        return Boolean.valueOf(getBool(edge));
      }

      public boolean getBool(Object edge) {
        return values[((Edge) edge).index()];
      }

      public void set(Object edge, Object value) {
        setBool(edge, Boolean.TRUE.equals(value));
      }

      public void setBool(Object edge, boolean value) {
        values[((Edge) edge).index()] = value;
      }
    };
  }

  /** An edge map that keeps its values in the map. */
  public static EdgeMap createEdgeMap(final Map map) {
    return new EdgeMapAdapter() {
      public Object get(Object edge) {
        return map.get(edge);
      }

      public boolean getBool(Object edge) {
        return Boolean.TRUE.equals(map.get(edge));
      }

      public void set(Object edge, Object value) {
        map.put(edge, value);
      }

      public void setBool(Object edge, boolean value) {
        map.put(edge, Boolean.valueOf(value));
      }
    };
  }
}
