package y.view;

import java.awt.RenderingHints;

/**
 * Rendering hint keys of the view.
 */
public final class YRenderingHints {
  /** Key of the {@link GraphicsContext} of a paint call. */
  public static final RenderingHints.Key GRAPHICS_CONTEXT_KEY = new RenderingHints.Key(1) {
    public boolean isCompatibleValue(Object value) {
      return value instanceof GraphicsContext;
    }
  };

  private YRenderingHints() {
  }
}
