/**
 * A mutable 2D float point, used for positions, velocities and displacements and changed in place
 * through set, translate, scale and clamp; magnitude returns the squared length x*x + y*y, with no
 * square root.
 */
public class FPoint {
  public float x, y;

  public FPoint() {
    x = 0.0f; 
    y = 0.0f;
  }

  public FPoint(float x_, float y_) {
    x = x_;
    y = y_;
  }

  public FPoint(FPoint p) {
    x = p.x;
    y = p.y;
  }

  public final void clear() {
    x = 0.0f;
    y = 0.0f;
  }

  public final void set(FPoint p) {
    x = p.x;
    y = p.y;
  }

  public final void set(float x_, float y_) {
    x = x_;
    y = y_;
  }

  public final void translate(float x_, float y_) {
    x += x_;
    y += y_;
  }

  public final void translate(FPoint p) {
    x += p.x;
    y += p.y;
  }

  public final void scale(float s) {
    x *= s;
    y *= s;
  }

  public final void scale(float sx, float sy) {
    x *= sx;
    y *= sy;
  }

  public final void scale(FPoint sp) {
    x *= sp.x;
    y *= sp.y;
  }

  public final float magnitude() {
    return x * x + y * y;
  }

  /**
   * Limits each component to [-m, m] on its own, so (12, -3) with m = 10 becomes (10, -3).
   */
  public final void clamp(float m) {
    x = Math.min(m, Math.max(x, -m));
    y = Math.min(m, Math.max(y, -m));
  }

  /**
   * Coordinates are compared exactly as floats.
   */
  public final boolean equals(Object t) {
    if (t instanceof FPoint) {
      FPoint q = (FPoint) t;
      return (q.x == x && q.y == y);
    } else {
      return false;
    }
  }

  public final String toString() { 
    return new StringBuffer("FPoint[").append(x).append(",").append(y)
        .append("]").toString();
  }
}
