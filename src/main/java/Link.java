/*
 * A spring between two joints that holds their position objects, so it always sees their current
 * coordinates; update adds equal and opposite displacements to the joints, which Joint.update
 * turns into force and then clears. The rest length starts as the joints' distance at
 * construction.
 */
import java.awt.Color;
import java.awt.Graphics;

public class Link {

  public Joint j0;
  public Joint j1;

  public FPoint fp0;
  public FPoint fp1;

  public boolean onBoundary;
  public float restLength;   // temporary public access here.
  private float dx, dy, dh;  // dh = delta pos ||h||.. make temps?
  private float stretch;
  private float strength;
  private float restLength0; // this is the originally computed rest length
  
  public Link(Joint j0_, Joint j1_, boolean endpointsOnBoundary, float str) {
    j0 = j0_;
    j1 = j1_;
    fp0 = j0.position;
    fp1 = j1.position;
    onBoundary = endpointsOnBoundary;
    dx = fp0.x - fp1.x;
    dy = fp0.y - fp1.y;
    dh = (float) Math.sqrt(dx * dx + dy * dy);
    restLength0 = dh;
    restLength = dh;
    stretch = 0.0f;
    strength = str;

  }
  
  public void wiggle(float amplitude, float period) {
    double t = System.currentTimeMillis() / period;
    // With amplitude 0.1 the rest length swings between 0.9 and 1.1 times the original.
    restLength = restLength0*(1.0f + amplitude*(float)Math.sin(t));
  }
  
  public void update() {
    dx = fp0.x - fp1.x;
    dy = fp0.y - fp1.y;
    dh = (float) Math.sqrt(dx * dx + dy * dy);

    // handle special case when u = s, no displacement, just don't divide
    if (dh == 0.0f) dh = 0.1f;

    stretch = (dh - restLength)*strength;  // strength
        
    float sdx = (dx / dh) * stretch;
    float sdy = (dy / dh) * stretch;

    // On a stretched link j0 gets a displacement pointing away from j1, which Joint's negative K
    // turns into a pull back toward j1, and the reverse for j1.
    j0.addDisplacement(sdx,sdy);
    j1.addDisplacement(-sdx,-sdy);

  }

  public void flipBoundary() {
    onBoundary = !onBoundary;
  }

  public void draw(Graphics g) {
    int x0 = (int)fp0.x;
    int y0 = (int)fp0.y;
    int x1 = (int)fp1.x;
    int y1 = (int)fp1.y;
    if (onBoundary) {
      g.setColor(Color.red);
    } else {
      g.setColor(Color.green);
    }
    g.drawLine(x0,y0,x1,y1);
  }
  
}
