import static org.junit.jupiter.api.Assertions.*;

import java.awt.image.BufferedImage;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

public class ObzokAppletTest {

  private static final int BODY = 0xFFF0F0;
  private AppletHost host;

  @AfterEach
  void close() {
    host.close();
  }

  static int rgb(BufferedImage image, double x, double y) {
    return image.getRGB((int) x, (int) y) & 0xFFFFFF;
  }

  @Test
  void startsWithGivenParametersAndDefaultsForMissingOnes() {
    host = new AppletHost("width", "800", "height", "600", "background", "102030");
    BufferedImage image = host.paint();
    assertEquals(0x102030, rgb(image, 5, 5));
    assertEquals(0x102030, rgb(image, 799, 599));
    assertEquals(0xFFFFFF, rgb(image, 800, 600));
    // The body is built around (390, 340); the centroid lies in the notch between the stalks.
    assertEquals(BODY, rgb(image, 390, 340));
    host.close();

    host = new AppletHost();
    image = host.paint();
    assertEquals(0, rgb(image, 5, 5));
    assertEquals(0, rgb(image, 779, 579));
    assertEquals(0xFFFFFF, rgb(image, 780, 580));
    assertEquals(BODY, rgb(image, 390, 340));
  }
}
