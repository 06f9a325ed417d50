package y.view;

import java.awt.geom.Rectangle2D;

/**
 * Shapes that painters reuse instead of allocating new ones.
 */
public class RenderCache {
  private static final RenderCache INSTANCE = new RenderCache();

  /** Re-framed before each use; keep no reference to it. */
  public final Rectangle2D.Double rectangle = new Rectangle2D.Double();

  private RenderCache() {
  }

  public static RenderCache getInstance() {
    return INSTANCE;
  }
}
