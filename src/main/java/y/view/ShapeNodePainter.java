package y.view;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;

import y.base.Node;
import y.view.hierarchy.HierarchyManager;

/**
 * Paints a node that has a shape like 
 * Rectangle, RoundRect, Parallelogram, Ellipse, or Hexagon.
 */
public class ShapeNodePainter extends AbstractCustomNodePainter implements GenericNodeRealizer.ContainsTest{
  //~ Static fields/initializers ---------------------------------------------

  /** Constant specifying a rectangular shape for this painter. */
  public static final byte RECT = 0;

  /** Constant specifying a round-rectangle shape for this painter. */
  public static final byte ROUND_RECT = 1;

  /** Constant specifying an elliptical shape for this painter. */
  public static final byte ELLIPSE = 2;

  /** Constant specifying a parallelogram shape for this painter. */
  public static final byte PARALLELOGRAM = 3;

  /** Constant specifying a hexagon shape for this painter. */
  public static final byte HEXAGON = 4;

  /** Constant specifying a triangle shape for this painter. */
  public static final byte TRIANGLE = 5;

  /** Constant specifying a 3d rectangle shape for this painter. */
  public static final byte RECT_3D = 6;

  /** Constant specifying a octagon shape for this painter. */
  public static final byte OCTAGON = 7;

  /** Constant specifying a diamond shape for this painter. */
  public static final byte DIAMOND = 8;

  /** Constant specifying a trapezoid shape for this painter. */
  public static final byte TRAPEZOID = 9;

  /** Another constant specifying a trapezoid shape for this painter. */
  public static final byte TRAPEZOID_2 = 10;
  
  //~ Instance fields --------------------------------------------------------

  /** Holds value of the shape type. */
  private byte shapeType;

  /** Holds the current shape. */
  private Shape shape;

  /** Reusable path for the polygonal shape types. */
  private GeneralPath path;

  private boolean groupDepthFillColorEnabled = true;
  
  //~ Constructors -----------------------------------------------------------

  /** 
   * Creates a new <code>ShapeNodePainter</code> instance.
   * The default shape type is <code>RECT</code>.
   */
  public ShapeNodePainter() {
    this(RECT);
  }

  /** Creates a new <code>ShapeNodePainter</code> instance. */
  public ShapeNodePainter(byte shapeType) {
    this.shapeType = shapeType;

    // The path uses even-odd winding and is reused for every polygonal type, so each case resets
    // it before redrawing. The shape field keeps whatever instance the last update produced.
    this.path = new GeneralPath(GeneralPath.WIND_EVEN_ODD, 9);
    this.shape = this.path;
  }

  //~ Methods ----------------------------------------------------------------

  /** 
   *  Fills and draws the node depending on the shapeType.
   */
  protected void paintNode(NodeRealizer realizer, Graphics2D gfx, boolean forceSelected) {
    // The fill is drawn before the border, so the border stays on top.
    updateShape(realizer);
    paintFilledShape(realizer, gfx, shape);
    paintShapeBorder(realizer, gfx, shape);
  }

  private void updateShape(NodeRealizer realizer) {
    double x, y, w, h;
    if (realizer != null) {
      x = realizer.getX();
      y = realizer.getY();
      w = realizer.getWidth();
      h = realizer.getHeight();
    } else {
      // A null realizer yields a unit square at the origin.
      x = y = 0.0;
      w = h = 1.0d;
    }

    switch (shapeType) {
      case HEXAGON:

        path.reset();
        // The side points sit 10% of the width in from each edge. For w = 100, the top edge runs
        // from 10 to 90.
        path.moveTo((float)x, (float)(y + (h / 2.)));
        path.lineTo((float)(x + w * 0.1), (float)y);
        path.lineTo((float)(x + w * 0.9), (float)y);
        path.lineTo((float)(x + w), (float)(y + (h / 2.)));
        path.lineTo((float)(x + w * 0.9), (float)(y + h));
        path.lineTo((float)(x + w * 0.1), (float)(y + h));
        path.closePath();

        shape = path;

        break;

      case OCTAGON:

        // The corner cut is w / (2 + sqrt 2), which makes all eight edges equal when w equals h.
        // For w = 100, dx ≈ 29.29, so the straight edges are 100 - 58.58 = 41.42 long and the
        // diagonals are 29.29 * sqrt 2 ≈ 41.42.
        double d = Math.sqrt(2);
        double dx = w / (d + 2.);
        double dy = h / (d + 2.);

        path.reset();
        path.moveTo((float)x, (float)(y + dy));
        path.lineTo((float)(x + dx), (float)y);
        path.lineTo((float)(x + w - dx), (float)y);
        path.lineTo((float)(x + w), (float)(y + dy));
        path.lineTo((float)(x + w), (float)(y + h - dy));
        path.lineTo((float)(x + w - dx), (float)(y + h));
        path.lineTo((float)(x + dx), (float)(y + h));
        path.lineTo((float)x, (float)(y + h - dy));
        path.closePath();

        shape = path;

        break;

      case DIAMOND:

        path.reset();
        path.moveTo((float)x, (float)(y + (h * 0.5)));
        path.lineTo((float)(x + (w * 0.5)), (float)y);
        path.lineTo((float)(x + w), (float)(y + (h * 0.5)));
        path.lineTo((float)(x + (w * 0.5)), (float)(y + h));
        path.closePath();

        shape = path;

        break;

      case PARALLELOGRAM:

        path.reset();
        path.moveTo((float)(x + (w * 0.1)), (float)y);
        path.lineTo((float)(x + w), (float)y);
        path.lineTo((float)(x + w * 0.9), (float)(y + h));
        path.lineTo((float)x, (float)(y + h));
        path.closePath();

        shape = path;

        break;

      case TRAPEZOID:

        path.reset();
        path.moveTo((float)x, (float)(y + h));
        // The top edge spans the middle half of the width. TRAPEZOID_2 mirrors this vertically.
        path.lineTo((float)(x + w * 0.25), (float)y);
        path.lineTo((float)(x + w * 0.75), (float)y);
        path.lineTo((float)(x + w), (float)(y + h));
        path.closePath();

        shape = path;

        break;

      case TRAPEZOID_2:

        path.reset();
        path.moveTo((float)x, (float)y);
        path.lineTo((float)(x + w), (float)y);
        path.lineTo((float)(x + w * 0.75), (float)(y + h));
        path.lineTo((float)(x + w * 0.25), (float)(y + h));
        path.closePath();

        shape = path;

        break;

      case ROUND_RECT:

        // The existing instance is reused only if the previous update produced the same class.
        // After a polygonal type, a new object is allocated.
        if (shape instanceof RoundRectangle2D.Double) {
          ((RoundRectangle2D.Double)shape).setFrame(x, y, w, h);
        } else {
          // Corners are rounded with an 8 by 8 arc.
          shape = new RoundRectangle2D.Double(x, y, w, h, 8, 8);
        }

        break;

      case ELLIPSE:

        if (shape instanceof Ellipse2D.Double) {
          ((Ellipse2D.Double)shape).setFrame(x, y, w, h);
        } else {
          shape = new Ellipse2D.Double(x, y, w, h);
        }
        break;

      // Unknown shape types fall through to a plain rectangle. RECT_3D shares that rectangle for
      // filling and hit testing, and its bevel is drawn later instead of a border.
      default:
      case RECT_3D:
      case RECT:

        if (shape instanceof Rectangle2D.Double) {
          ((Rectangle2D.Double)shape).setFrame(x, y, w, h);
        } else {
          shape = new Rectangle2D.Double(x, y, w, h);
        }

        break;

      case TRIANGLE:

        path.reset();
        path.moveTo((float)(x + (w / 2.)), (float)y);
        path.lineTo((float)(x + w), (float)(y + h));
        path.lineTo((float)x, (float)(y + h));
        path.closePath();

        shape = path;

        break;
    }
  }

  protected void paintFilledShape(NodeRealizer realizer, Graphics2D gfx, Shape shape) {
    // Transparent nodes get no fill, but their border is still painted.
    if (!realizer.isTransparent()) {
      Paint paint = getFillPaint(realizer, realizer.isSelected());

      if (paint != null) {
        gfx.setPaint(paint);
        gfx.fill(shape);
      }
    }
  }

  protected Color getFillColor(NodeRealizer realizer, boolean selected) {
    Color fillColor = super.getFillColor(realizer, selected);
    // The color is only adjusted when a fill color exists and the node is a group node in a graph
    // that has a HierarchyManager.
    if (isGroupDepthFillColorEnabled() && fillColor != null) {
      Node node = realizer.getNode();
      if (node != null) {
        HierarchyManager hm = HierarchyManager.getInstance(node.getGraph());
        if (hm != null && hm.isGroupNode(node)) {
          int localGroupDepth = hm.getLocalGroupDepth(node);
          if (localGroupDepth > 0) {
            // Each level of local group depth darkens every channel by 20, clamped at 0, and alpha
            // is kept. For example, (200, 100, 30) at depth 2 becomes (160, 60, 0).
            fillColor = new Color(
              Math.max(fillColor.getRed()-(20*localGroupDepth),0),
              Math.max(fillColor.getGreen()-(20*localGroupDepth),0),
              Math.max(fillColor.getBlue()-(20*localGroupDepth),0),
              fillColor.getAlpha());
          }
        }
      }
    }
    return fillColor;
  }

  protected void paintShapeBorder(NodeRealizer realizer, Graphics2D gfx, Shape shape) {
    // RECT_3D paints a bevel in the fill color instead of a line border. With no fill color,
    // nothing is drawn.
    if (shapeType == RECT_3D) {
      Color fillColor = getFillColor(realizer, realizer.isSelected());

      if (fillColor == null) {
        // no fill color => nothing to paint
        return;
      }

      gfx.setColor(fillColor);
      paintBevel(realizer, gfx, true);
      // the bevel replaces the line border
      return;
    }

    Color lineColor = getLineColor(realizer, realizer.isSelected());

    if (lineColor != null) {
      // The caller's stroke is restored after drawing, because the realizer's line type replaces
      // it.
      Stroke restoreStroke = gfx.getStroke();
      gfx.setStroke(realizer.getLineType());
      gfx.setColor(lineColor);

      if (shapeType == ELLIPSE) {
        // draw ellipses antialiased unless antialiasing is already on or printing
        GraphicsContext ctx = (GraphicsContext)gfx.getRenderingHint(YRenderingHints.GRAPHICS_CONTEXT_KEY);
        Object oldAA = gfx.getRenderingHint(RenderingHints.KEY_ANTIALIASING);

        // The hint is changed only when antialiasing is off and the output is not being printed.
        // The previous value is then restored so later painting is unaffected.
        if (RenderingHints.VALUE_ANTIALIAS_ON.equals(oldAA) || ((ctx != null) && ctx.isPrinting())) {
          gfx.draw(shape);
        } else {
          gfx.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
          gfx.draw(shape);
          gfx.setRenderingHint(RenderingHints.KEY_ANTIALIASING, oldAA);
        }
      } else {
        gfx.draw(shape);
      }

      gfx.setStroke(restoreStroke);
    }
  }

  private void paintBevel(NodeRealizer realizer, Graphics2D gfx, boolean pop) {
    double x = realizer.getX();
    double y = realizer.getY();
    double w = realizer.getWidth();
    double h = realizer.getHeight();

    Paint oldPaint = gfx.getPaint();
    Color fillColor = gfx.getColor();

    Color highlight = fillColor.brighter();
    Color shadow = fillColor.darker();
    
    if (!pop) {
      gfx.setColor(shadow);
    } else if (oldPaint != fillColor) {
      gfx.setColor(fillColor);
    }

    gfx.setColor(pop ? highlight : shadow);

    // The cached rectangle is shared, so it is re-framed before every fill and no reference to it
    // is kept.
    RenderCache rc = RenderCache.getInstance();
    Rectangle2D.Double r = rc.rectangle;
    // These are one-pixel strips. The left column and top row use the first color, and the bottom
    // row and right column use the second. With pop set, this gives a raised look: highlight
    // top-left and shadow bottom-right.
    r.setFrame(x, y, 1d, h);
    gfx.fill(r);
    r.setFrame(x + 1d, y, w - 2d, 1d);
    gfx.fill(r);
    gfx.setColor(pop ? shadow : highlight);
    r.setFrame(x + 1d, y + h - 1d, w - 1d, 1d);
    gfx.fill(r);
    r.setFrame(x + w - 1d, y, 1d, h - 1d);
    gfx.fill(r);

    // setColor also replaced the paint, so restoring the paint undoes the bevel colors for later
    // drawing.
    gfx.setPaint(oldPaint); // restore state
  }

  /** Specifies the shape type that should be used for this painter. */
  public void setShapeType(byte shapeType) {
    this.shapeType = shapeType;
  } // setShapeType()

  /**
   * Returns the shape type used for this painter.
   */
  public byte getShapeType() {
    return shapeType;
  } // getShapeType()

  /**
   * Sets a flag indicating whether or not the fill color for the shape 
   * that is rendered should be modified based on the depth of the node 
   * within its enclosing groups if those exist.
   */
  public void setGroupDepthFillColorEnabled(boolean enabled) {
    groupDepthFillColorEnabled = enabled;
  }

  /**
   * Returns a flag indicating whether or not the fill color for the shape 
   * that is rendered should be modified based on the depth of the node 
   * within its enclosing groups if those exist.
   */
  public boolean isGroupDepthFillColorEnabled() {
    return groupDepthFillColorEnabled;
  }

  /**
   * Returns a reference to the current shape instance.
   */
  protected Shape getShape(NodeRealizer nr) {
    updateShape(nr);
    return shape;
  }

  /** Specified by GenericNodeRealizer.ContainsTest. */
  public boolean contains(NodeRealizer realizer, double x, double y) {
    // The shape is rebuilt from the realizer's current bounds, so hit testing matches the painted
    // geometry.
    updateShape(realizer);
    return shape.contains(x, y);
  } // contains(NodeRealizer, double, double)
}
