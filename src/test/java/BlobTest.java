/*
 * Checks Blob, a shape outlined by knots. pointWithin is tested against a convex square and a
 * concave L shape, and draw must fill the square's interior at precisions 0, 5 and 20. The helper
 * blob builds each shape by adding knots in order.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import org.junit.jupiter.api.Test;

public class BlobTest {

  /**
   * xy must hold an even count of values, read as x, y pairs in knot order.
   */
  static Blob blob(int precision, float... xy) {
    Blob b = new Blob(precision);
    for (int i = 0; i < xy.length; i += 2) b.addKnot(xy[i], xy[i + 1]);
    return b;
  }

  @Test
  void pointWithinTellsInsideFromOutsideTheKnots() {
    Blob square = blob(5, 100, 100, 200, 100, 200, 200, 100, 200);
    assertTrue(square.pointWithin(150, 150));
    assertFalse(square.pointWithin(250, 150));
    Blob ell = blob(5, 0, 0, 100, 0, 100, 40, 40, 40, 40, 100, 0, 100);
    assertTrue(ell.pointWithin(20, 70));
    // (70, 70) lies in the notch cut from the 100 by 100 bounds, whose inner corner is (40, 40),
    // so a bounds check alone would wrongly accept it.
    assertFalse(ell.pointWithin(70, 70), "inside the bounds, outside the outline");
    assertFalse(blob(5).pointWithin(0, 0), "no knots");
  }

  @Test
  void drawFillsTheOutlineThroughTheKnotsAtAnyPrecision() {
    for (int precision : new int[] {0, 5, 20}) {
      BufferedImage image = new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB);
      Graphics g = image.getGraphics();
      g.setColor(Color.white);
      blob(precision, 100, 100, 200, 100, 200, 200, 100, 200).draw(g);
      // Inside points, including (102, 102) just within a corner, must be white; points outside
      // stay black, the new image's initial colour.
      assertEquals(0xFFFFFF, image.getRGB(150, 150) & 0xFFFFFF, "precision " + precision);
      assertEquals(0xFFFFFF, image.getRGB(102, 102) & 0xFFFFFF, "precision " + precision);
      assertEquals(0, image.getRGB(150, 50) & 0xFFFFFF, "precision " + precision);
      assertEquals(0, image.getRGB(250, 150) & 0xFFFFFF, "precision " + precision);
    }
  }
}
