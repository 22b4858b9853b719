/*
 * Runs the whole applet in an AppletHost and judges it by the pixels it paints and by the static
 * state of Skeleton and ObzokApplet. The areas covered are parameters and defaults, the animation
 * thread, eyes following the pointer, dragging, key presses, sleeping and waking, and palette
 * changes. Skeleton keeps its joints, centroid and timers in static fields, so each test builds a
 * fresh host, and the AfterEach hook closes whichever host is left. Tests that must not meet a
 * random blink or deadpan reset those timers through reflection before stepping frames.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.image.BufferedImage;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

public class ObzokAppletTest {

  /**
   * These are exact colours, compared after the alpha byte is masked off.
   */
  private static final int BODY = 0xFFF0F0;
  private static final int EYE = 0xC09999;
  private AppletHost host;

  @AfterEach
  void close() {
    host.close();
  }

  static int rgb(BufferedImage image, double x, double y) {
    return image.getRGB((int) x, (int) y) & 0xFFFFFF;
  }

  static Joint joint(int i) {
    // Reads Skeleton's static joints vector, not a field of any one host.
    return (Joint) Skeleton.joints.elementAt(i);
  }

  /** Mean x offset of the eye-coloured pixels inside the eye whose four joints start at first. */
  static double pupilOffset(BufferedImage image, int first) {
    // The eye's centre is the mean of its four joints' positions.
    float ex = 0, ey = 0;
    for (int i = first; i < first + 4; i++) {
      ex += joint(i).position.x / 4;
      ey += joint(i).position.y / 4;
    }
    double sum = 0;
    int n = 0;
    // Scans a 15 by 15 box around that centre and keeps pixels whose centres lie within 6.5 px and
    // are exactly eye-coloured. Offsets are measured from pixel centres, so a pupil shifted left
    // gives a negative mean.
    for (int x = (int) ex - 7; x <= ex + 7; x++)
      for (int y = (int) ey - 7; y <= ey + 7; y++)
        if (Math.hypot(x + 0.5 - ex, y + 0.5 - ey) < 6.5 && rgb(image, x, y) == EYE) {
          sum += x + 0.5 - ex;
          n++;
        }
    assertTrue(n > 0, "no eye colour inside the eye");
    return sum / n;
  }

  /** Blinks and deadpan pauses are random: none may start within the next 1.7 s. */
  static void noBlinkOrDeadpanSoon() throws Exception {
    // Both clocks are set to now and deadpan is cleared, so the timing of either one counts from
    // this call.
    long now = System.currentTimeMillis();
    AppletHost.setStatic(Skeleton.class, "lastBlinkTime", now);
    AppletHost.setStatic(Skeleton.class, "deadpanStartTime", now);
    AppletHost.setStatic(Skeleton.class, "deadpan", false);
  }

  @Test
  void startsWithGivenParametersAndDefaultsForMissingOnes() {
    // An 800 by 600 canvas, with the background given as the hex colour 102030.
    host = new AppletHost("width", "800", "height", "600", "background", "102030");
    BufferedImage image = host.paint();
    assertEquals(0x102030, rgb(image, 5, 5));
    assertEquals(0x102030, rgb(image, 799, 599));
    // (800, 600) is one pixel past the canvas, so the white pre-fill from paint shows there.
    assertEquals(0xFFFFFF, rgb(image, 800, 600));
    // The body is built around (390, 340); the centroid lies in the notch between the stalks.
    assertEquals(BODY, rgb(image, 390, 340));
    host.close();

    // With no parameters the canvas falls back to 780 by 580 on black, as the edge checks at (779,
    // 579) and (780, 580) show.
    host = new AppletHost();
    image = host.paint();
    assertEquals(0, rgb(image, 5, 5));
    assertEquals(0, rgb(image, 779, 579));
    assertEquals(0xFFFFFF, rgb(image, 780, 580));
    assertEquals(BODY, rgb(image, 390, 340));
  }

  @Test
  void animatesTowardTheCentreInHalosUntilStopped() throws Exception {
    host = new AppletHost();
    FPoint c = Skeleton.centroid;
    // Before start no frame has run, so 80 px right of the centroid is still background.
    assertEquals(0, rgb(host.paint(), c.x + 80, c.y), "no halo before the first frame");
    host.applet.start();
    // Polls the live centroid for up to 10 s until it is within 5 px of (390, 290), the middle of
    // the default 780 by 580 canvas.
    long end = System.currentTimeMillis() + 10000;
    while (Math.hypot(c.x - 390, c.y - 290) > 5 && System.currentTimeMillis() < end) Thread.sleep(20);
    assertEquals(0, Math.hypot(c.x - 390, c.y - 290), 5);
    // The pixel 80 px from the centroid must now show a halo, which is neither background nor body
    // colour.
    int halo = rgb(host.paint(), c.x + 80, c.y);
    assertNotEquals(0, halo);
    assertNotEquals(BODY, halo);

    // The 100 ms wait lets any frame already under way finish; after that, the sampled position
    // must not change over 200 ms.
    host.applet.stop();
    Thread.sleep(100);
    float x = c.x, y = c.y;
    Thread.sleep(200);
    assertEquals(x, c.x);
    assertEquals(y, c.y);
  }

  @Test
  void eyesFollowThePointer() throws Exception {
    host = new AppletHost();
    noBlinkOrDeadpanSoon();
    // The pointer is at the far left, then ten frames let the eyes turn; the two eyes' groups of
    // four joints start at 2 and 10.
    host.applet.mouseMove(null, 0, 200);
    BufferedImage image = host.frames(10);
    assertTrue(pupilOffset(image, 2) < -2);
    assertTrue(pupilOffset(image, 10) < -2);
    // 779 is the rightmost column of the default canvas.
    host.applet.mouseMove(null, 779, 200);
    image = host.frames(10);
    assertTrue(pupilOffset(image, 2) > 2);
    assertTrue(pupilOffset(image, 10) > 2);
  }

  /** How far joint i moves right in five frames of dragging 100 px right from the press. */
  private float dragRight(int i, float pressX, float pressY) throws Exception {
    // The position before the press is the baseline for the returned distance.
    float x = joint(i).position.x;
    host.applet.mouseDown(null, (int) pressX, (int) pressY);
    // Drags 100 px right at the same height, then holds there for five frames.
    host.applet.mouseDrag(null, (int) pressX + 100, (int) pressY);
    host.frames(5);
    return joint(i).position.x - x;
  }

  /** A new applet after one frame, and its joint nearest to (x, y). */
  private int freshNearest(float x, float y) throws Exception {
    // Each case starts from a newly built body after one frame, so the previous host is closed
    // first.
    if (host != null) host.close();
    host = new AppletHost();
    host.frames(1);
    int nearest = 0;
    // A linear search keeps the joint with the smallest Euclidean distance; on a tie the lower
    // index wins.
    for (int i = 0; i < Skeleton.nJoints; i++)
      if (Math.hypot(joint(i).position.x - x, joint(i).position.y - y)
          < Math.hypot(joint(nearest).position.x - x, joint(nearest).position.y - y))
        nearest = i;
    return nearest;
  }

  @Test
  void pressAndDragPullsTheJointUnderThePointer() throws Exception {
    int onJoint = freshNearest(400, 400);
    FPoint p = joint(onJoint).position;
    assertTrue(dragRight(onJoint, p.x, p.y) > 20, "pressed on a joint");
    // After release, dragging to the right edge over five frames must move the joint less than 3
    // px.
    host.applet.mouseUp(null, 0, 0);
    float x = p.x;
    host.applet.mouseDrag(null, 780, (int) p.y);
    host.frames(5);
    assertTrue(p.x - x < 3, "released");
    host.applet.mouseUp(null, 0, 0);

    // The body's centre lies more than 30 px from every joint.
    assertTrue(dragRight(freshNearest(390, 340), 390, 340) > 20, "pressed inside the outline");
    host.applet.mouseUp(null, 0, 0);

    // (5, 5) is far from a body near the canvas middle, so the press grabs nothing.
    assertTrue(dragRight(freshNearest(5, 5), 5, 5) < 3, "pressed far away");
    host.applet.mouseUp(null, 0, 0);
  }

  @Test
  void anyKeyRestartsTheHalosOnTheirStartCircle() throws Exception {
    host = new AppletHost();
    FPoint c = Skeleton.centroid;
    // The colour 140 px right of the centroid after one frame is the reference for the halo's
    // start circle.
    int start = rgb(host.frames(1), c.x + 140, c.y);
    BufferedImage image = host.frames(200);
    assertNotEquals(start, rgb(image, c.x + 140, c.y));
    // 'q' stands for any key. One frame later the colour at 140 px on both sides matches the
    // reference again, while at 160 px it differs.
    host.applet.keyDown(null, 'q');
    image = host.frames(1);
    assertEquals(start, rgb(image, c.x + 140, c.y));
    assertEquals(start, rgb(image, c.x - 140, c.y));
    assertNotEquals(start, rgb(image, c.x + 160, c.y));
  }

  /** Whether body-coloured pixels show at least 10 px above the highest joint. */
  static boolean bodyColourAboveJoints(BufferedImage image) {
    // top starts at 9999, so the first joint's y always replaces it; rows down to 10 px above the
    // top joint are scanned across the default width of 780.
    float top = 9999;
    for (int i = 0; i < Skeleton.nJoints; i++) top = Math.min(top, joint(i).position.y);
    for (int y = 0; y < top - 10; y++)
      for (int x = 0; x < 780; x++)
        if (rgb(image, x, y) == BODY) return true;
    return false;
  }

  @Test
  void fallsAsleepWhenLeftAloneAndWakesOnPointerMotion() throws Exception {
    host = new AppletHost();
    FPoint c = Skeleton.centroid;
    host.applet.mouseMove(null, 0, 200);
    // The halo reference colour at 140 px, taken after one frame with the pointer at the left.
    int start = rgb(host.frames(1), c.x + 140, c.y);
    noBlinkOrDeadpanSoon();
    BufferedImage image = host.frames(20);
    assertTrue(pupilOffset(image, 2) < -2, "awake, the eyes look left");
    assertFalse(bodyColourAboveJoints(image));

    // Backdates the last interaction by just over 16 s, so the following frames treat the body as
    // left alone.
    AppletHost.setStatic(Skeleton.class, "lastInteractionTime", System.currentTimeMillis() - 16001);
    image = host.frames(100);
    // Asleep, the eye-coloured pixels lie symmetrically about the centre, so their mean offset is
    // within 1.5 px of zero.
    assertEquals(0, pupilOffset(image, 2), 1.5, "asleep, a closed eye is a line across it");
    assertTrue(bodyColourAboveJoints(image), "z's rise");
    assertNotEquals(start, rgb(image, c.x + 140, c.y));

    noBlinkOrDeadpanSoon();
    // A one-pixel move counts as pointer motion; the checks use the second of the two frames that
    // follow.
    host.applet.mouseMove(null, 1, 200);
    host.frames(1);
    image = host.frames(1);
    assertTrue(pupilOffset(image, 2) < -1, "awake again");
    assertFalse(bodyColourAboveJoints(image));
    assertEquals(start, rgb(image, c.x + 140, c.y), "the halos restart");
  }

  @Test
  void pressAfterAMinutePicksANewPalette() throws Exception {
    host = new AppletHost();
    // The same array object is read before and after the presses, so replaced entries show up in
    // it; entry 30 is compared by identity.
    Color[] palette = (Color[]) AppletHost.getStatic(ObzokApplet.class, "blobPalette");
    Color brightest = palette[30];
    // Backdates the last press by just over a minute, so the next press comes more than a minute
    // after it.
    AppletHost.setStatic(ObzokApplet.class, "lastPressTime", System.currentTimeMillis() - 60001);
    host.applet.mouseDown(null, 5, 5);
    host.applet.mouseUp(null, 5, 5);
    assertNotSame(brightest, palette[30]);
    brightest = palette[30];
    host.applet.mouseDown(null, 5, 5);
    host.applet.mouseUp(null, 5, 5);
    assertSame(brightest, palette[30], "a press within a minute of the previous one keeps it");
  }
}
