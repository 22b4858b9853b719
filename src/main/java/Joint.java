import java.awt.Color;
import java.awt.Graphics;

/**
 * A mass-1 point. Links add spring pulls into displacement, and update() turns them into motion.
 */
public class Joint {
  
  public FPoint position; 
  public FPoint displacement; 
  public FPoint velocity;
  public int id;
  
  /**
   * Each joint draws K in [-0.10, -0.08] and D in [0.9325, 0.9575], so joints respond slightly
   * differently.
   */
  private final float K =  0.0f - (0.09f + (float)(0.02 * (Math.random() -0.5)));
  private final float D =  0.945f + (float)(0.025 * (Math.random() -0.5));

  // maximium velocity magnitution
  private static final float MAX_VELOCITY = 10.0f;

  // temporaries used only within moveTowards()
  private float mtx, mty, mth; // mag_tmp_x, mag_tmp_y, mth_tmp

  // 0.75 would never make it from 1 screen to another, it would get infinitely
  // close.
  // 1.0 would make it from anywhere to anywhere in 1 step
  // 0.5 from anywhere to anywhere in 2 steps
  // 0.375 ...
  private static final float MOVE_TOWARDS_ALPHA = 0.75f; 
  private static final float MOVE_TOWARDS_BETA = 0.25f; 

  // finally, the maximum velocity as affected by moveTowards()
  private static final float MAX_MOVEMENT = 16.0f;

  // temporaries used only within update()
  private float forceX, forceY;
  
  public Joint(float x, float y, int i) {
    position = new FPoint(x,y);
    velocity = new FPoint();
    displacement = new FPoint();
    id = i;
  }

  public void draw(Graphics g) {
    int x = (int) position.x;
    int y = (int) position.y; 
    
    g.setColor(Color.gray);
    g.fillOval(x-2,y-2, 5, 5);
  }

  public void set(float sx, float sy) {
    position.set(sx,sy); // move instantaneously
  }

  /**
   * Accumulates over calls until update() clears it.
   */
  public void addDisplacement(float spx, float spy) {
    displacement.translate(spx,spy);
  }
  
  public float getDisplacementSquared() {
      return displacement.x*displacement.x + displacement.y*displacement.y;
  }    

  /** 
   * moves towards the target, not instantaneously: at most MAX_MOVEMENT
   * per call.
   */
  public void moveTowards(final float ux, final float uy) {
    mtx = ux - position.x;
    mty = uy - position.y;      
    // For a target 32 away, mth = 0.5 and the joint moves 16. At zero distance the quotient is
    // infinite, min gives 1, and the step is zero.
    mth = Math.min(1.0f, MAX_MOVEMENT / (float) Math.sqrt(mtx*mtx + mty*mty));
    position.x += mtx * mth;
    position.y += mty * mth;
  }

  /**
   * Order matters: decay velocity, add spring force, clamp each component to ±10, move, then clear
   * displacement for the next round of link updates.
   */
  public void update() {
      
    // Hooke's Law, except our K's below shouldn't be negative
    // F = -kx - bv or F = K*displacement - D*velocity
    // U = mass * acceleration => a = F/mass
    // but since our mass is 1.0, F = a : acceleration = Spring + Damping
    
    forceX =  K * displacement.x;  // want to define it internally positive but
    forceY =  K * displacement.y;  // need negative, spring forces
    
    velocity.scale(D);
    velocity.translate(forceX, forceY);
    velocity.clamp(MAX_VELOCITY);
    position.translate(velocity);
    displacement.clear();   
  }
  
}
