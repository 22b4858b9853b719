import java.awt.Graphics;
import java.util.Vector;

/**
 * A ring of npts particles, started on a circle of radius 150 about the skeleton centroid. They
 * are driven toward the curve where the sum of 1/d^2 to all joints equals threshold, and their
 * positions become the knots of a Blob.
 */
public class ImplicitBlob {

  // the skeleton this blob is built on
  private Skeleton S;
  /**
   * Each instance keeps its own skeleton, so constructing another instance leaves the skeleton
   * the first one reads.
   */
  private Vector joints;
  private int nJoints;
  private FPoint centroid; 
  private float centroidX, centroidY;
  private FPoint[] FPArray;

  private static final float h = 0.25f; // time step
  private static final float h6 =  h/6.0f;
  private static final float h2 =  h/2.0f;
  private static final float TWO_PI = 2 * (float) Math.PI;

  private static final float K = -50000.0f;
  /**
   * 0.0007 * 2 * sqrt(50000), about 0.313.
   */
  private static final float D = 0.0007f * (float)(Math.sqrt(Math.abs(K)) * 2.0f);

  // for stability
  private static final float MAX_FORCE = 0.8f;
  private static final float MIN_FORCE = -0.8f;

  private float[] xposf, yposf;
  private float[] xvelf, yvelf;
  private int npts;
  private float threshold;
  
  private float cose[], sine[];
  private Blob B;

  // static for no GC
  private static float G1x, G2x, G3x, G4x;
  private static float G1y, G2y, G3y, G4y;
  private static float p1x, v1x; // xpos, xvel
  private static float p1y, v1y; // ypos, yvel
  private static float p2x, v2x;
  private static float p2y, v2y;
  private static float p3x, v3x;
  private static float p3y, v3y;
  private static float p4x, v4x;
  private static float p4y, v4y;

  // use skeleton to get joints and initial particle density locations

  public ImplicitBlob(Skeleton S_, float threshold_, int npts_) {
    threshold = threshold_;

    S = S_;
    // get joints for threshold check
    joints = S.joints;
    nJoints = S.nJoints;

    // get centroid of joints
    S.computeCentroid();

    centroid = S.centroid;
    centroidX = centroid.x;
    centroidY = centroid.y;

    FPArray = new FPoint[nJoints];
    for (int i = 0; i < nJoints; i++) {
      // Holds the joints' own position objects, so moved joints are seen without recopying.
      FPArray[i] = ((Joint)joints.elementAt(i)).position;
    }

    npts = npts_;
    // npts must not exceed the Blob's knot capacity of 150, since move() adds one knot per
    // particle.
    B = new Blob(5);
    
    xposf = new float[npts];
    yposf = new float[npts];
    xvelf = new float[npts];
    yvelf = new float[npts];

    cose = new float[npts];
    sine = new float[npts];

    // in future, make this relative to the joints 
    float r = 150.0f; 

    for (int i=0; i < npts; i++) {
      // For example, npts = 40 spaces particles 9 degrees apart.
      float a = ((float)i / npts) * TWO_PI;
      cose[i] = r * (float) Math.cos(a);
      sine[i] = r * (float) Math.sin(a);
    }
    
    init();
  }

  public void init() {
    for (int i=0; i < npts; i++) {
      xvelf[i] = yvelf[i] = 0.0f;
      xposf[i] = centroidX + cose[i];
      yposf[i] = centroidY + sine[i];
    }
  }

  // normalized maximum-to-avg distance
  public float calculateError() {
    float t, avg = 0, nmax = 0;
    
    for (int i=1; i < npts; i++) { // start at 1
      t = Math.abs(xposf[i] - xposf[i-1]) + Math.abs(yposf[i] - yposf[i-1]);
      avg += t;
      if (t > nmax) {
        nmax = t;
      }
    }
    
    avg /= (npts - 1);

    return (nmax / avg);
  }

  public void draw(Graphics g) {
    B.draw(g);
  }

  public void move() {
    B.clear();
    
    // Re-read every step so centroid changes on the skeleton object are followed.
    centroidX = centroid.x;
    centroidY = centroid.y;

    // Runge-Kutta 4th order

    for (int i=0; i < npts; i++) {
    
      // STEP 1
      
      p1x = xposf[i];
      p1y = yposf[i];
        
      //compute accel. at point 1
      float dr = 0;
      for (int j = 0; j < nJoints; j++) {
        float dx = p1x - FPArray[j].x;
        float dy = p1y - FPArray[j].y;
        // A particle exactly on a joint makes this term infinite.
        dr += 1.0f/(dx * dx + dy * dy);
      }
  
      float dx1 = p1x - centroidX;
      float dy1 = p1y - centroidY;
      // Dividing by the distance makes f1 * dx1 the force along the unit vector from the centroid.
      // The clamp acts on this per-distance factor, so a clamped force still grows with
      // distance: up to 0.8 * 150 = 120 at radius 150. A particle on the centroid gets an infinite
      // factor, which the clamp cuts to 0.8 and dx1 = 0 then zeroes.
      float dist1 = (float) Math.sqrt(dx1 * dx1 + dy1 * dy1);
      // K is negative: a weak field (dr < threshold) pulls the particle toward the centroid, and a
      // strong one pushes it outward.
      float f1 = K * (threshold - dr) / dist1;
      
      if (f1 > MAX_FORCE)  f1 = MAX_FORCE;
      else if (f1 < MIN_FORCE) f1 = MIN_FORCE;
      
      // The state is position and velocity; the acceleration is the field force minus velocity
      // damping.
      G1x = f1 * dx1  - D * (v1x = xvelf[i]);
      G1y = f1 * dy1  - D * (v1y = yvelf[i]);
      
      // STEP 2

      p2x = p1x + h2 * v1x; // half a step from p1
      p2y = p1y + h2 * v1y;

      // compute accel. at point 2
      dr = 0;
      for (int j = 0; j < nJoints; j++) {
        float dx = p2x - FPArray[j].x;
        float dy = p2y - FPArray[j].y;
        dr += 1.0f/(dx * dx + dy * dy);
      }

      float dx2 = p2x - centroidX;
      float dy2 = p2y - centroidY;
      float dist2 = (float)Math.sqrt(dx2 * dx2 + dy2 * dy2);
      float f2 = K * (threshold - dr) / dist2;
      if (f2 > MAX_FORCE)  f2 = MAX_FORCE;
      else if (f2 < MIN_FORCE) f2 = MIN_FORCE;
      
      G2x = f2 * dx2  - D * (v2x = v1x + h2 * G1x);
      G2y = f2 * dy2  - D * (v2y = v1y + h2 * G1y);

      // STEP 3

      p3x = p1x + h2 * v2x; // put another half step there
      p3y = p1y + h2 * v2y;

      // compute accel. at point 3
      dr = 0;
      for (int j = 0; j < nJoints; j++) {
        float dx = p3x - FPArray[j].x;
        float dy = p3y - FPArray[j].y;
        dr += 1.0f/(dx * dx + dy * dy);
      }

      float dx3 = p3x - centroidX;
      float dy3 = p3y - centroidY;
      float dist3 = (float)Math.sqrt(dx3 * dx3 + dy3 * dy3);
      float f3 = K * (threshold - dr) / dist3;
      if (f3 > MAX_FORCE)  f3 = MAX_FORCE;
      else if (f3 < MIN_FORCE) f3 = MIN_FORCE;

      G3x = f3 * dx3  - D * (v3x = v1x + h2 * G2x);
      G3y = f3 * dy3  - D * (v3y = v1y + h2 * G2y);

      // STEP 4

      p4x = p1x + h * v3x; // h
      p4y = p1y + h * v3y; // h

      dr = 0;
      for (int j = 0; j < nJoints; j++) {
        float dx = p4x - FPArray[j].x;
        float dy = p4y - FPArray[j].y;
        dr += 1.0f/(dx * dx + dy * dy);
      }    

      float dx4 = p4x - centroidX;
      float dy4 = p4y - centroidY;
      float dist4 = (float)Math.sqrt(dx4 * dx4 + dy4 * dy4);
      float f4 = K * (threshold - dr) / dist4;
      if (f4 > MAX_FORCE)  f4 = MAX_FORCE;
      else if (f4 < MIN_FORCE) f4 = MIN_FORCE;

      G4x = f4 * dx4 - D * (v4x = v1x + h * G3x);
      G4y = f4 * dy4 - D * (v4y = v1y + h * G3y);

      // RK4 weights 1, 2, 2, 1 over six.
      xposf[i] = p1x + h6 * (v1x + 2 * v2x + 2 * v3x + v4x);
      xvelf[i] = v1x + h6 * (G1x + 2 * G2x + 2 * G3x + G4x);
            
      yposf[i] = p1y + h6 * (v1y + 2 * v2y + 2 * v3y + v4y);
      yvelf[i] = v1y + h6 * (G1y + 2 * G2y + 2 * G3y + G4y);

      // Knots follow particle order, so the ring's order becomes the outline's order.
      B.addKnot(xposf[i],yposf[i]);
      
    }

  }

}
