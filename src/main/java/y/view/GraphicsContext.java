package y.view;

/**
 * Tells painters what they paint for; put into a Graphics2D under
 * {@link YRenderingHints#GRAPHICS_CONTEXT_KEY}.
 */
public class GraphicsContext {
  private final boolean printing;

  public GraphicsContext(boolean printing) {
    this.printing = printing;
  }

  /** Whether the output goes to a printer. */
  public boolean isPrinting() {
    return printing;
  }
}
