import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import org.junit.jupiter.api.Test;

public class ImplicitBlobTest {

  @Test
  void particlesSettleWhereTheSummedFieldMeetsTheThreshold() {
    Skeleton s = new Skeleton();
    s.addJoint(280, 300);
    s.addJoint(320, 300);
    s.finishConstructing();
    // On the line x = 300 the field is 2 / (400 + y^2), which is 0.0002 at y = 98.
    ImplicitBlob blob = new ImplicitBlob(s, 0.0002f, 40);
    assertEquals(1.1, blob.calculateError(), 0.05, "40 particles evenly on a circle");
    // A blob built later on another skeleton leaves this one on its own joints.
    Skeleton other = new Skeleton();
    other.addJoint(100, 500);
    other.addJoint(140, 500);
    other.finishConstructing();
    new ImplicitBlob(other, 0.0002f, 40);
    for (int i = 0; i < 400; i++) blob.move();
    assertEquals(1.1, blob.calculateError(), 0.1, "still evenly spread");
    BufferedImage image = new BufferedImage(600, 600, BufferedImage.TYPE_INT_RGB);
    Graphics g = image.getGraphics();
    g.setColor(Color.white);
    blob.draw(g);
    assertEquals(0xFFFFFF, image.getRGB(300, 300 + 92) & 0xFFFFFF);
    assertEquals(0xFFFFFF, image.getRGB(300, 300 - 92) & 0xFFFFFF);
    assertEquals(0, image.getRGB(300, 300 + 104) & 0xFFFFFF);
    assertEquals(0, image.getRGB(300, 300 - 104) & 0xFFFFFF);
  }
}
