/*
 * Checks Skeleton's static joint and link lists. Building an Obzok must leave 26 joints, each
 * touching exactly two boundary links, and flipLinkGender must change only the link between the
 * given pair. drawStructure and drawCentroid must put each colour only near the feature it marks.
 * linkBetween finds a link in either direction, and toSegment gives a pixel's distance to a link
 * as drawn between truncated integer endpoints.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.awt.image.BufferedImage;
import org.junit.jupiter.api.Test;

public class SkeletonTest {

  static Joint joint(int i) {
    return (Joint) Skeleton.joints.elementAt(i);
  }

  static Link linkBetween(int a, int b) {
    for (Object o : Skeleton.links) {
      Link l = (Link) o;
      // Matches either endpoint order, since a link may be stored as (a, b) or (b, a); returns
      // null when no link joins the pair.
      if ((l.j0 == joint(a) && l.j1 == joint(b)) || (l.j0 == joint(b) && l.j1 == joint(a))) return l;
    }
    return null;
  }

  static double toSegment(double x, double y, FPoint p, FPoint q) {
    // Endpoints are truncated to ints to match drawn pixel coordinates. t projects the point onto
    // the segment and is clamped to 0..1, so past either end the distance is to that endpoint. For
    // example, (5, 3) against (0, 0)-(10, 0) gives t = 0.5 and distance 3.
    double x0 = (int) p.x, y0 = (int) p.y, dx = (int) q.x - x0, dy = (int) q.y - y0;
    double t = Math.max(0, Math.min(1, ((x - x0) * dx + (y - y0) * dy) / (dx * dx + dy * dy)));
    return Math.hypot(x - x0 - t * dx, y - y0 - t * dy);
  }

  @Test
  void obzokInsertsBothStalksIntoTheBoundary() {
    new Obzok();
    assertEquals(26, Skeleton.nJoints);
    assertEquals(26, Skeleton.joints.size());
    // The ring joints 11, 0 and 1 now stand at 25, 8 and 15: a stalk went into each gap.
    assertFalse(linkBetween(25, 8).onBoundary);
    assertFalse(linkBetween(8, 15).onBoundary);
    assertTrue(linkBetween(15, 16).onBoundary);
    // On a closed outline every joint has one boundary link on each side, so each joint must count
    // exactly two.
    for (int i = 0; i < 26; i++) {
      int boundary = 0;
      for (Object o : Skeleton.links) {
        Link l = (Link) o;
        if (l.onBoundary && (l.j0 == joint(i) || l.j1 == joint(i))) boundary++;
      }
      assertEquals(2, boundary, "boundary links at joint " + i);
    }
  }

  @Test
  void flipLinkGenderFlipsOnlyTheLinkBetweenTheTwoJoints() {
    Skeleton s = new Skeleton();
    s.addJoint(0, 0);
    s.addJoint(10, 0);
    s.addJoint(0, 10);
    s.addLink(0, 1, true, 1);
    s.addLink(1, 2, true, 1);
    // The joints are passed in reverse of the link's order, so the flip must find the link in
    // either direction.
    s.flipLinkGender(joint(1), joint(0));
    assertFalse(linkBetween(0, 1).onBoundary);
    assertTrue(linkBetween(1, 2).onBoundary);
  }

  @Test
  void drawStructureAndDrawCentroidShowJointsLinksAndCentroid() {
    new Obzok();
    BufferedImage image = new BufferedImage(780, 580, BufferedImage.TYPE_INT_RGB);
    Obzok.S.drawStructure(image.getGraphics());
    Obzok.S.drawCentroid(image.getGraphics());
    FPoint c = Skeleton.centroid;
    int gray = 0, red = 0, green = 0, yellow = 0;
    for (int x = 0; x < 780; x++)
      for (int y = 0; y < 580; y++) {
        int rgb = image.getRGB(x, y) & 0xFFFFFF;
        // Black is untouched background; every other pixel must be explained by a feature near it.
        if (rgb == 0) continue;
        double boundary = 99, internal = 99, nearestJoint = 99;
        for (Object o : Skeleton.links) {
          Link l = (Link) o;
          double d = toSegment(x, y, l.fp0, l.fp1);
          if (l.onBoundary) boundary = Math.min(boundary, d);
          else internal = Math.min(internal, d);
        }
        for (int i = 0; i < Skeleton.nJoints; i++)
          nearestJoint = Math.min(nearestJoint,
              Math.hypot(x - (int) joint(i).position.x, y - (int) joint(i).position.y));
        // Gray must lie within 3.5 px of a joint, red within 1.5 px of a boundary link, green
        // within 1.5 px of an internal link, and yellow within 4.5 px of the centroid.
        if (rgb == 0x808080) { gray++; assertTrue(nearestJoint < 3.5); }
        if (rgb == 0xFF0000) { red++; assertTrue(boundary < 1.5); }
        if (rgb == 0x00FF00) { green++; assertTrue(internal < 1.5); }
        if (rgb == 0xFFFF00) { yellow++; assertTrue(Math.hypot(x - c.x, y - c.y) < 4.5); }
      }
    // Each of the four colours must appear at least once.
    assertTrue(gray > 0 && red > 0 && green > 0 && yellow > 0);
  }
}
