import java.awt.Graphics;
import java.awt.Polygon;
import java.awt.Rectangle;

/**
 * Closed outline through the knots: each knot and its successor bound one cubic Bezier segment,
 * and all segments are filled as one polygon.
 */
public class Blob {

  //**** bezier stuff
  
  private static final int MAX_PRECISION = 12;
  private static final int MIN_PRECISION = 2;
  private int PRECISION;
  /**
   * These read PRECISION before the constructor sets it; setPrecision overwrites both.
   */
  private int nBezPoints = PRECISION;
  private int nBezSegments = PRECISION - 1;
  /**
   * Sized for MAX_PRECISION rows, so any clamped precision fits without reallocating.
   */
  private float[][] matrix = new float[MAX_PRECISION][4];

  //**** blob stuff

  private static final float SPLINE_BIAS = 0.25f;
  private static final int MAX_KNOTS = 150;
  private FPoint[] knots = new FPoint[MAX_KNOTS];
  private int nKnots;
  private Rectangle rBounds;
  private Polygon P;
  private int nPts;
  private int[] xPts, yPts;
  private FPoint fph, fpi, fpj, fpk;
  private float x0, x1, x2, x3, y0, y1, y2, y3;

  // less GC
  private float m0, m1, m2, m3;
  private float[] M;
  private int n, nK, nKnotsm2;
  
  public Blob(int precision) {
    setPrecision(precision);
    nKnots = 0;
    // Preallocated so addKnot(float, float) can write into existing points.
    for (int i = 0; i < MAX_KNOTS; i++) knots[i] = new FPoint();
    P = new Polygon();
    nPts = 0;
    rBounds = new Rectangle();
  }

  /**
   * Only the counts reset; knot objects stay allocated for reuse.
   */
  public void clear() {
    nKnots = 0;
    nPts = 0;
  }

  public synchronized void setPrecision(int c) {
    // The lower bound of 2 keeps nBezSegments at least 1, so generateInternalMatrix never divides
    // by zero. setPrecision(20) gives 12 points and 11 segments.
    PRECISION = Math.max(MIN_PRECISION, Math.min(c, MAX_PRECISION));
    nBezPoints = PRECISION;
    nBezSegments = PRECISION - 1;
    generateInternalMatrix();
  }

  /**
   * Row i holds the cubic Bernstein weights at t = i/nBezSegments as [t^3, (1-t)^3, 3t(1-t)^2,
   * 3t^2(1-t)]. Column 0 weights the end point and column 1 the start. At precision 5, row 2 (t =
   * 0.5) is 0.125, 0.125, 0.375, 0.375, which sums to 1.
   */
  private void generateInternalMatrix() {
    for (int i=0; i < nBezPoints; i++) {
      float t = (float)i / nBezSegments;
      float tsq = t*t;
      matrix[i][0] = tsq*t;
      float u = 1.0f - t;
      float usq = u * u;
      matrix[i][1] = usq*u;
      matrix[i][2] = t*usq*3.0f;
      matrix[i][3] = tsq*u*3.0f;
    }
  }
  
  /**
   * Stores the caller's object, so later changes to p move the knot. The count stops at
   * MAX_KNOTS-1, and further calls overwrite that uncounted last slot.
   */
  public synchronized void addKnot(FPoint p) {
    knots[nKnots] = p;
    nKnots = Math.min(nKnots+1,MAX_KNOTS-1); 
  }

  
  /**
   * The caller must keep the count below MAX_KNOTS, or this index throws.
   */
  public synchronized void addKnot(float x, float y) {
    knots[nKnots].x = x;
    knots[nKnots].y = y;
    nKnots++;
  }

  /**
   * Even-odd ray test against the straight lines between knots, not the drawn spline. With no
   * knots the bounds get a negative size and contains() returns false.
   */
  public boolean pointWithin(float tx, float ty) {
    int xmin = 99999;
    int ymin = 99999;
    int xmax = -99999;
    int ymax = -99999;
    for (int i=0; i < nKnots; i++) {
      xmin = (int) Math.min(xmin,knots[i].x);
      ymin = (int) Math.min(ymin,knots[i].y);
      xmax = (int) Math.max(xmax,knots[i].x);
      ymax = (int) Math.max(ymax,knots[i].y);
    }
    rBounds.x = xmin;
    rBounds.y = ymin;
    rBounds.height = ymax - ymin;
    rBounds.width = xmax - xmin;

    if (!rBounds.contains((int)tx,(int)ty)) return false;

    boolean evenOdd = false;
    
    int i, j;
    float deltaX, deltaY;
    float rx, ry;
    float fraction;
    float lastY = 0;
    int nPoly = nKnots;

    // try to find an unambiguous starting point
    for (i = 0; i < nPoly && knots[i].y == ty; i++) { }
    
    for (int k = 0; k < nPoly; k++) {
      j = (i + 1) % nPoly;

      deltaX = knots[j].x - knots[i].x;
      deltaY = knots[j].y - knots[i].y;

      // if the end of a segment is aligned with the axis
      if (deltaY == 0.0f) {
        i = j;
        continue;
      }

      rx = tx - knots[i].x;
      ry = ty - knots[i].y;

      // Remembers which side the segment arriving at an on-ray vertex came from. The next segment
      // counts the vertex only if the ray passes through it rather than touching it.
      if (knots[j].y == ty && knots[j].x >= tx)
        lastY = knots[i].y;

      // if segment's end points are in opposite halfplanes
      boolean lastHemi = lastY > ty;
      boolean currHemi = knots[j].y > ty;

      if (knots[i].y == ty && knots[i].x >= tx &&
          lastHemi != currHemi) {
        evenOdd = !evenOdd;
      }

      // Intersects the segment if fraction of the line at which
      // intersection occurs is between 0.0 and 1.0 and if the intersection
      // is to the right of the ray origin
      fraction = ry/deltaY;
      if (fraction >= 0 && fraction <= 1 &&
          fraction * deltaX >= rx) {
        evenOdd = !evenOdd;
      }

      i = j;
    }

    return evenOdd;
  }

  /**
   * Fresh point arrays are allocated on every call. A segment's t=1 point repeats the next
   * segment's t=0 point.
   */
  public synchronized void draw(Graphics g) {

    if (nKnots <= 0) return;

    n = 0;
    nK = nKnots;
    nKnotsm2 = nKnots-2;
    
    // For example, 12 knots at precision 5 give 60 polygon points.
    nPts = nK * nBezPoints;
    xPts = new int[nPts];
    yPts = new int[nPts];
    
    for (int k = 0; k < nK; k++) {
      // the standard method
      if (0 < k && k < nKnotsm2) {
        fph = knots[k-1]; fpi = knots[k];
        fpj = knots[k+1]; fpk = knots[k+2];
      }
      // wrap around
      else {
        fpi = knots[k];
        fpj = knots[(k+1) % nK];
        fph = knots[(k+nK-1) %nK];
        fpk = knots[(k+2)% nK];
      }
      // P0 = curr.P, and we are evaluating to draw intermediate
      // points between P0 and P3
      x0 = fpi.x;
      y0 = fpi.y;
      x3 = fpj.x;
      y3 = fpj.y;

      // this is p0 + ((p3 - p.prev) * h), where h = SPLINE_BIAS
      // cardinal spline with \alpha=\beta
      x1 = x0 + ((x3 - fph.x) * SPLINE_BIAS);
      y1 = y0 + ((y3 - fph.y) * SPLINE_BIAS);

      // and then we find the last control point
      // from the k-th knot, and the 2nd next knot (k+2)th knot
      x2 = (x3 - ((fpk.x - x0) * SPLINE_BIAS));
      y2 = (y3 - ((fpk.y - y0) * SPLINE_BIAS));

      // evaluate the Bezier segment at each precomputed parameter step
      for (int j = 0; j < nBezPoints; j++) {
        M = matrix[j];

        // m1 pairs with P0 and m0 with P3, following the matrix column layout.
        m1 = M[1]; m2 = M[2]; m3 = M[3]; m0 = M[0];
        xPts[n] = (int) ( m1*x0 + m2*x1 + m3*x2 + m0*x3 ); 
        yPts[n++] = (int) ( m1*y0 + m2*y1 + m3*y2 + m0*y3 );
      }
    }

    P.xpoints = xPts;
    P.ypoints = yPts;
    P.npoints = nPts;
    g.fillPolygon(P);

  }

}
