/*
 * Checks that a Link pushes or pulls its two Joints toward their spacing, and that moveTowards
 * caps each step at 16 px.
 */
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

public class JointLinkTest {

  /** The distance between two joints 100 apart at rest after one spring step at distance d. */
  static float afterOneStep(float d) {
    Joint a = new Joint(0, 0, 0);
    Joint b = new Joint(100, 0, 1);
    Link link = new Link(a, b, true, 1);
    // b is moved only after the link exists, so d is the stretched or compressed distance the link
    // sees.
    b.set(d, 0);
    link.update();
    a.update();
    b.update();
    return b.position.x - a.position.x;
  }

  @Test
  void aStretchedLinkPullsItsJointsTogetherAndACompressedOnePushesThemApart() {
    assertTrue(afterOneStep(150) < 150);
    assertTrue(afterOneStep(50) > 50);
    assertEquals(100, afterOneStep(100), 0.001);
  }

  @Test
  void moveTowardsMovesAtMostSixteenPixels() {
    Joint j = new Joint(0, 0, 0);
    j.moveTowards(100, 0);
    assertEquals(16, j.position.x, 0.001);
    // From 16 the target 26 is 10 away, within the cap, so the joint lands exactly on it.
    j.moveTowards(26, 0);
    assertEquals(26, j.position.x, 0.001);
    assertEquals(0, j.position.y, 0.001);
  }
}
