package y.layout;

/**
 * The bounds of a node; the location is the upper left corner.
 */
public class NodeLayout {
  private double x;
  private double y;
  private double width = 30;
  private double height = 30;

  protected NodeLayout() {
  }

  public double getX() {
    return x;
  }

  public double getY() {
    return y;
  }

  public double getWidth() {
    return width;
  }

  public double getHeight() {
    return height;
  }

  public void setLocation(double x, double y) {
    this.x = x;
    this.y = y;
  }

  public void setSize(double width, double height) {
    this.width = width;
    this.height = height;
  }
}
