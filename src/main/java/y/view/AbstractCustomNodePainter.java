package y.view;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Paint;

/**
 * Base class of painters; the colors come from the realizer.
 */
public abstract class AbstractCustomNodePainter implements GenericNodeRealizer.Painter {
  public void paint(NodeRealizer context, Graphics2D gfx) {
    paintNode(context, gfx, false);
  }

  protected abstract void paintNode(NodeRealizer context, Graphics2D gfx, boolean forceSelected);

  /** The paint the node is filled with: its fill color. */
  protected Paint getFillPaint(NodeRealizer context, boolean selected) {
    return getFillColor(context, selected);
  }

  protected Color getFillColor(NodeRealizer context, boolean selected) {
    return context.getFillColor();
  }

  protected Color getLineColor(NodeRealizer context, boolean selected) {
    return context.getLineColor();
  }
}
