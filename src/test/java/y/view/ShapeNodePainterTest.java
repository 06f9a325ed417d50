/*
 * Tests how a shape painter draws a node realizer and decides hit-testing for each shape type. The
 * helpers place one node at (10,10) with size 80x60, so it spans x 10..89 and y 10..69. They
 * render it either directly into a white 100x80 image or through a Graph2DView of the same size,
 * and then probe single pixels. FILL and the blue line colour are chosen so that fill, outline and
 * background can be told apart by colour alone.
 */
package y.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import org.junit.Test;

import y.base.Node;
import y.view.hierarchy.HierarchyManager;

public class ShapeNodePainterTest {
  static final int WHITE = Color.white.getRGB();
  static final Color FILL = new Color(200, 100, 30);

  /**
   * Replaced for each shape in paintsEachShapeInAView, so every shape is checked with a single
   * node in the graph.
   */
  Graph2D graph = new Graph2D();
  /**
   * Holds the painter most recently created by realize(), or the one set directly in a test.
   */
  ShapeNodePainter painter;

  Node node(byte shapeType) {
    return realize(graph.createNode(), shapeType);
  }

  /** Puts the node at (10,10) with size 80x60, painted by a new painter of the type. */
  Node realize(Node node, byte shapeType) {
    painter = new ShapeNodePainter(shapeType);
    // The one painter instance is given to the realizer for both of its constructor arguments.
    GenericNodeRealizer realizer = new GenericNodeRealizer(painter, painter);
    realizer.setLocation(10, 10);
    realizer.setSize(80, 60);
    realizer.setFillColor(FILL);
    realizer.setLineColor(Color.blue);
    graph.setRealizer(node, realizer);
    return node;
  }

  static BufferedImage paint(NodeRealizer realizer) {
    // Filled white before painting, so any pixel the realizer leaves alone reads as WHITE. The
    // node's centre is at (50,40).
    BufferedImage image = new BufferedImage(100, 80, BufferedImage.TYPE_INT_RGB);
    Graphics2D gfx = image.createGraphics();
    gfx.setColor(Color.white);
    gfx.fillRect(0, 0, 100, 80);
    realizer.paint(gfx);
    gfx.dispose();
    return image;
  }

  BufferedImage paintView() {
    // The image starts black, so WHITE at (2,2) in the shape test proves that the view paints its
    // own background.
    Graph2DView view = new Graph2DView(graph);
    view.setSize(100, 80);
    BufferedImage image = new BufferedImage(100, 80, BufferedImage.TYPE_INT_RGB);
    Graphics2D gfx = image.createGraphics();
    view.paint(gfx);
    gfx.dispose();
    return image;
  }

  /**
   * Looks for any pixel where blue beats both red and green. Only the blue outline qualifies: FILL
   * (200,100,30), white and black all fail the test.
   */
  static boolean hasLinePixel(BufferedImage image) {
    for (int x = 0; x < 100; x++) {
      for (int y = 0; y < 80; y++) {
        Color c = new Color(image.getRGB(x, y));
        if (c.getBlue() > c.getRed() && c.getBlue() > c.getGreen()) {
          return true;
        }
      }
    }
    return false;
  }

  @Test
  public void paintsEachShapeInAView() {
    // Types 0 to 10 are each drawn alone. The probe at (50,45) lies inside every shape and (2,2)
    // lies outside the node's bounds. RECT_3D is the only type expected to draw no blue outline.
    for (byte type = 0; type <= 10; type++) {
      graph = new Graph2D();
      Node node = node(type);
      BufferedImage image = paintView();
      assertEquals("type " + type, FILL.getRGB(), image.getRGB(50, 45));
      assertEquals("type " + type, WHITE, image.getRGB(2, 2));
      assertEquals("type " + type, type != ShapeNodePainter.RECT_3D, hasLinePixel(image));
      assertTrue(graph.getRealizer(node).contains(50, 45));
      assertFalse(graph.getRealizer(node).contains(5, 5));
    }
  }

  @Test
  public void edgesInsideAGroupShowOverItsFill() {
    HierarchyManager manager = new HierarchyManager(graph);
    Node group = realize(manager.createGroupNode(graph), ShapeNodePainter.RECT);
    Node a = graph.createNode();
    Node b = graph.createNode();
    manager.setParentNode(a, group);
    manager.setParentNode(b, group);
    graph.setSize(a, 10, 10);
    graph.setSize(b, 10, 10);
    graph.setCenter(a, 20, 20);
    graph.setCenter(b, 80, 20);
    graph.createEdge(a, b);
    BufferedImage image = paintView();
    // (50,20) lies on the edge between the two members and away from both nodes, so black shows
    // the edge painted over the group's fill.
    assertEquals(Color.black.getRGB(), image.getRGB(50, 20));
    // Member a covers x 15..25, so (22,20) shows a's own fill drawn over the group.
    assertEquals(graph.getRealizer(a).getFillColor().getRGB(), image.getRGB(22, 20));
  }

  @Test
  public void nestedGroupsAreDarkenedByDepth() {
    HierarchyManager manager = new HierarchyManager(graph);
    Node outer = realize(manager.createGroupNode(graph), ShapeNodePainter.RECT);
    Node middle = realize(manager.createGroupNode(graph), ShapeNodePainter.RECT);
    Node inner = realize(manager.createGroupNode(graph), ShapeNodePainter.RECT);
    Node plain = node(ShapeNodePainter.RECT);
    manager.setParentNode(middle, outer);
    manager.setParentNode(inner, middle);
    manager.setParentNode(plain, inner);
    // Each nesting level subtracts 20 per channel, clamped at 0. Outer keeps (200,100,30), middle
    // gets (180,80,10), and inner gets (160,60,0) because blue would be 30-40.
    assertEquals(FILL.getRGB(), paint(graph.getRealizer(outer)).getRGB(50, 40));
    assertEquals(new Color(180, 80, 10).getRGB(), paint(graph.getRealizer(middle)).getRGB(50, 40));
    assertEquals(new Color(160, 60, 0).getRGB(), paint(graph.getRealizer(inner)).getRGB(50, 40));
    // plain sits three levels deep but is not a group, so its fill stays unchanged.
    assertEquals(FILL.getRGB(), paint(graph.getRealizer(plain)).getRGB(50, 40));
    painter = new ShapeNodePainter();
    painter.setGroupDepthFillColorEnabled(false);
    graph.setRealizer(inner, new GenericNodeRealizer(painter, painter));
    graph.getRealizer(inner).setSize(100, 80);
    graph.getRealizer(inner).setFillColor(FILL);
    // With depth darkening turned off, inner's fill stays FILL even though it is nested two levels
    // deep.
    assertEquals(FILL.getRGB(), paint(graph.getRealizer(inner)).getRGB(50, 40));
  }

  @Test
  public void transparentNodesAreOnlyOutlined() {
    NodeRealizer realizer = graph.getRealizer(node(ShapeNodePainter.ELLIPSE));
    realizer.setTransparent(true);
    BufferedImage image = paint(realizer);
    // The interior keeps the white background while the outline is still drawn.
    assertEquals(WHITE, image.getRGB(50, 40));
    assertTrue(hasLinePixel(image));
  }

  @Test
  public void rect3dHasARaisedBevel() {
    BufferedImage image = paint(graph.getRealizer(node(ShapeNodePainter.RECT_3D)));
    int highlight = FILL.brighter().getRGB();
    int shadow = FILL.darker().getRGB();
    // The bevel is one pixel wide: the left column (x 10) and top row (y 10) use FILL.brighter(),
    // the right column (x 89) and bottom row (y 69) use FILL.darker(), and (11,40) is already
    // plain fill.
    assertEquals(highlight, image.getRGB(10, 40));
    assertEquals(highlight, image.getRGB(50, 10));
    assertEquals(shadow, image.getRGB(89, 40));
    assertEquals(shadow, image.getRGB(50, 69));
    assertEquals(FILL.getRGB(), image.getRGB(11, 40));
  }

  @Test
  public void containsFollowsTheShape() {
    NodeRealizer diamond = graph.getRealizer(node(ShapeNodePainter.DIAMOND));
    // The diamond's corners are at (10,40), (50,10), (90,40) and (50,70). (15,40) gives 35/40 < 1,
    // so it is inside. (20,15) gives 30/40 + 25/30 > 1, so it falls in the empty corner of the
    // bounding box.
    assertTrue(diamond.contains(15, 40));
    assertFalse(diamond.contains(20, 15));
    NodeRealizer ellipse = graph.getRealizer(node(ShapeNodePainter.ELLIPSE));
    // The ellipse is centred at (50,40) with radii 40 and 30. (50,12) gives (28/30)² ≈ 0.87,
    // inside. (13,13) gives (37/40)² + (27/30)² ≈ 1.67, outside.
    assertTrue(ellipse.contains(50, 12));
    assertFalse(ellipse.contains(13, 13));
  }
}
