import java.awt.Graphics;
import java.util.Vector;

/**
 * A creature skeleton: a 12-joint ring with cross links, two eye stalks and extra internal
 * springs.
 */
public class Obzok {

  public static Skeleton S;

  // hmmm, should this be in TIS
  // as a history of what was inserted?
  public static Vector stalkVector; 
  
  private static float initx, inity, initr;
  private static final float TWO_PI = 2 * (float) Math.PI;
  
  private static int nDivs;
  private static float dang; // change in angle between joints
  private static float jointSep;
  
  private static final boolean BOUNDARY = true;
  private static final boolean INTERNAL = false;
  
  private static final float linkStrength = 1.0f;

  public Obzok() {
    S = new Skeleton();
    
    initx = 390.0f;
    inity = 340.0f;
    initr = 60.0f;
    nDivs = 12;
    stalkVector = new Vector(5);

    dang = TWO_PI/nDivs; // compute increment angle per div
    // That is -75 degrees.
    float myang = -2.5f*dang; // initial angle, should be least wiggly
    // Chord between adjacent ring joints from the law of cosines: r = 60 and 30 degrees give about
    // 31.06.
    jointSep = (float)Math.sqrt(2.0f * initr*initr * (1.0f-Math.cos(dang)));

    // create joints with polar coords
    for (int i=0; i < nDivs; i++) {
      float px = (float)(initx + initr * Math.cos(myang + i*dang));
      float py = (float)(inity + initr * Math.sin(myang + i*dang));
      S.addJoint(px,py);
    }

    int nDivs2 = nDivs / 2;
    for (int i=0; i < nDivs; i++) {
      S.addLink(i, (i+1) % nDivs, BOUNDARY, linkStrength);

      // middles of octant (12)
      for (int j = 2; j < nDivs2; j++) {
        // Links each joint to those 2 to 5 steps ahead, once per pair. Strength is 0.55 for 2
        // steps and 0.25 for 5.
        S.addLink(i, (i+j) % nDivs, INTERNAL, linkStrength*(0.05f + 1.0f/j));
      }
    }

    // eyes
    insertStalk(0,4);
    insertStalk(1,3);

    // adding some internal spring links
   float strength = 0.1f;
    S.addLink(5,10, INTERNAL, strength);
    S.addLink(7,10, INTERNAL, strength);
    S.addLink(6,9, INTERNAL, strength);
    S.addLink(7,9, INTERNAL, strength);
    S.addLink(6,11, INTERNAL, strength);
    S.addLink(6,10, INTERNAL, strength);
    S.addLink(5,11, INTERNAL, strength);
  
    S.addWiggleLink(4,11, INTERNAL, strength);

    // These fixed indices assume the 26 joints (12 + 8 + 6) present after both stalks.
    S.addLink(24,0, INTERNAL, 2.0f); // left eye 
    S.addLink(7,15, INTERNAL, 2.0f); // mouth
    S.addLink(14,16, INTERNAL, 2.0f); // mouth
    S.addLink(25,9, INTERNAL, 2.0f); // right eye 
    S.addLink(24,1, INTERNAL, 2.0f); // left eye 
    S.addLink(13,16, INTERNAL, 2.0f); // mouth
    
    S.setEyeID(Skeleton.LEFT_EYE,2); // left eye
    S.setEyeID(Skeleton.RIGHT_EYE,10); // right eye

    // this must be called when everything IS constructed

// Benefit to doing this?: reduce possible GC objects in tight loops.
    S.finishConstructing(); 
    
  }
  
  public void draw(Graphics g) {
    S.drawBody(g);
    S.drawEyes(g);
    S.drawZees(g);
    S.drawMouth(g);
  }

  /**
   * Inserts 2*nSegments joints starting at this division's current index: first an outward centre
   * line, then a return line offset sideways.
   */
  public void insertStalk(int whichDiv_, int nSegments) {
    int whichDiv, startJoint;
    // insert a stalk at the desired joint, have it be longer at the
    // outermore joints so it's easier to see up close
    //  1   2*1 + 1
    //  2   2*2 + 1
    //  3   2*3 + 1
    //  4   2*4 + 1
    // so we need 2*nSegments*2 joints for tissage
    // but what about number of links?

    // coords:
    whichDiv = whichDiv_ % nDivs; // in case we're inserting at 12 instead of 0
    startJoint = whichDiv;
    
    boolean doesExist = false;
    int segs = 0;
    // Stalks at lower divisions were inserted earlier, so their joints shift this one's start
    // index.
    for (int i = 0; i < stalkVector.size(); i++) {
      Stalk o = (Stalk)stalkVector.elementAt(i);
      if (o.whichDiv == whichDiv) {
        doesExist = true;
        segs = o.nSegments;
        break;
      }
      else {
        if (o.whichDiv < whichDiv) {
          startJoint += o.nSegments * 2;
        }
      }
    }

    int njnts = S.nJoints;  // constantly recalculated as we insert

    int jID = startJoint;   // jointID
    float strength = 2.0f;

    // center of stalk
    Joint j0 = (Joint) S.joints.elementAt((startJoint + njnts - 1) % njnts);
    Joint j1 = (Joint) S.joints.elementAt((startJoint));

    // flipped left and right side links for correct updating if inserted
    // into a relaxed (not 12-gon) shape.
    S.flipLinkGender(j0, j1);
    
    float xx = j0.position.x;
    float yy = j0.position.y;

    // Division 0 gives -90 degrees: dx = 0 and dy = -jointSep, which is up on screen.
    float ang = (whichDiv - 3) * dang; // center stalk point   
  
    float dx = jointSep*(float)Math.cos(ang);
    float dy = jointSep*(float)Math.sin(ang);

    for (int i = 0; i < nSegments; i++) {
      
      xx += dx;
      yy += dy;

      // The return value is used as the new joint count for wrapping.
      njnts = S.insertJoint(xx,yy,jID);
      S.addLink(jID,(jID - 1 + njnts) % njnts, BOUNDARY, strength);

      jID += 1;
    }

    // vector perpendicular to coords, for the rest of stalk (should
    // split the ang, so further you go, more it goes in
    // you make two lines of joints, left & right, out from center line
    // use dx and dy to make them consistent
      
    xx = (xx - dy);
    yy = (yy + dx);

    for (int i = 0; i < nSegments ; i++) {

      njnts = S.insertJoint(xx, yy, jID);
      // added i is equivalent to saying i+1 cause inserted elsewhere
      // just need to handle initial link to origin
      S.addLink(jID, jID - 1, BOUNDARY, strength);

      // stalk supports to internal zees (from. to)
      if (i > 0) {
        // from below to above (cross)
        // want to loop and add in pairings (cross and three)
        // and then that changes with repeats..
        // like 4 in mouth, hmm

        S.addLink(jID, jID - (i*2 + 1), INTERNAL, strength);
        S.addLink(jID, jID - (i*2),     INTERNAL, strength);
      }

      // two supports for each added vertex / joint !
      S.addLink(jID, (jID - (i+1)*2 + njnts) % njnts , INTERNAL, strength);

      xx -= dx;
      yy -= dy;
        
      jID++;
    }

    // final link for stalk
    // base inter
    S.addLink(jID, jID - 1, BOUNDARY, strength);

    // two supports, one for boundary and one for connected link that supports
    S.addLink(jID, jID - nSegments*2, INTERNAL, strength);

    // adds in some attached springs (the -1 is for middle)
    // it's kind of confusing.. but it reflects the spiral structure
    // of the zee shape.
    int xo = (startJoint - 1) % njnts; 
    for (int i = 0; i < nSegments -1; i++) {
      // 12 joints
      S.addLink( (xo + i + njnts) % njnts, (xo +2*nSegments - (1+i) + njnts) % njnts, INTERNAL, strength);
      S.addLink( (xo + nSegments - i) % njnts, (xo + nSegments + 3 + i)% njnts, INTERNAL, strength);
    }
    
    // Recorded so later insertions can offset past this stalk.
    stalkVector.addElement(new Stalk(whichDiv,nSegments,startJoint));
  }

  // this utility was made for Stalks, used for storing stuff...
  private class Stalk {
    public int whichDiv;
    public int nSegments;
    public int startJointID;

    public Stalk(int whichDiv, int nSegments, int startJointID) {
      this.whichDiv = whichDiv;
      this.nSegments = nSegments;
      this.startJointID = startJointID;
    }
      
    
  }
  
}
