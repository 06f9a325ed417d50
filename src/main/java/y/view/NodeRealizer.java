package y.view;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Stroke;

import y.base.Node;
import y.layout.NodeLayout;

/**
 * The layout and look of a node in a {@link Graph2D}.
 */
public abstract class NodeRealizer extends NodeLayout implements Cloneable {
  Node node;
  boolean selected;
  private boolean transparent;
  private Color fillColor = new Color(255, 204, 0);
  private Color lineColor = Color.black;
  private Stroke lineType = new BasicStroke(1);
  private String labelText = "";

  protected NodeRealizer() {
  }

  /** The node this realizer belongs to, null while it belongs to none. */
  public Node getNode() {
    return node;
  }

  public boolean isSelected() {
    return selected;
  }

  /** A transparent node is not filled. */
  public boolean isTransparent() {
    return transparent;
  }

  public void setTransparent(boolean transparent) {
    this.transparent = transparent;
  }

  public Color getFillColor() {
    return fillColor;
  }

  public void setFillColor(Color fillColor) {
    this.fillColor = fillColor;
  }

  public Color getLineColor() {
    return lineColor;
  }

  public void setLineColor(Color lineColor) {
    this.lineColor = lineColor;
  }

  /** The stroke of the node's outline. */
  public Stroke getLineType() {
    return lineType;
  }

  public String getLabelText() {
    return labelText;
  }

  public void setLabelText(String labelText) {
    this.labelText = labelText;
  }

  /** Paints the node, then its label. */
  public abstract void paint(Graphics2D gfx);

  /** Whether the point lies in the node's shape. */
  public abstract boolean contains(double x, double y);

  /** A copy that belongs to no node. */
  public NodeRealizer createCopy() {
    try {
      NodeRealizer copy = (NodeRealizer) clone();
      copy.node = null;
      return copy;
    } catch (CloneNotSupportedException e) {
      throw new IllegalStateException(e.toString());
    }
  }

  /** Paints the label text centered on the node. */
  protected void paintText(Graphics2D gfx) {
    if (labelText.length() > 0) {
      FontMetrics metrics = gfx.getFontMetrics();
      gfx.setColor(Color.black);
      gfx.drawString(labelText,
                     (float) (getX() + (getWidth() - metrics.stringWidth(labelText)) / 2),
                     (float) (getY() + (getHeight() + metrics.getAscent() - metrics.getDescent()) / 2));
    }
  }
}
