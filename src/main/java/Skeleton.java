/*
 * Simulates and draws a soft 2D body made of joints joined by links, with eyes, a mouth and
 * floating "z" letters. While it is being built, joints and links live in the Vectors and each
 * method reads them from there; finishConstructing copies them into arrays, sets constructed, and
 * most methods then branch on that flag. move advances one physics step whose wiggle and random
 * jitter depend on how long ago the last mouse event was, and the mouse handlers pick and drag a
 * joint. drawEyes computes the orientation and sleeping state that correctOrientation, drawMouth
 * and drawZees read afterwards. Most state is static and shared by every instance; only the blob
 * and the mouth matrix belong to the instance.
 */
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.util.Vector;

public class Skeleton
{
	/**
	A class to define controllable, deformable 2D bodies. */

	//---Fields-------------------------------------------------------------
	public static int nJoints;
	public static int nLinks;

	/**
	 * Holds 1/nJoints, cached by finishConstructing so computeCentroid can multiply instead of
	 * divide.
	 */
	private static float nJointsInv;

	private static Joint[] jointArray;
	private static Link[] linkArray;
	/**
	 * Each entry is the same FPoint object as that joint's position, so translating an entry moves
	 * the joint itself.
	 */
	private static FPoint[] jointFPArray;
	/**
	 * Chooses between the array path (true) and the Vector path (false) in nearly every method.
	 */
	private static boolean constructed;

	/**
	 * Index into linkArray of the link that wiggles; -1 means none, and addWiggleLink overwrites
	 * it.
	 */
	private static int wiggleLinkID = -1;
	private static float randomMovementAmount;
	private static float wiggleAmount;
	private static float wiggleSpeed;

	public static Vector joints;
	public static Vector links;

	public static FPoint centroid;
	private Blob B;  // For drawing.
	private static float mouseX;
	private static float mouseY;
	private static float screenXc;
	private static float screenYc;
	private static ObzokApplet APP;
	private static float displacement;  // ||total displacement||
	private static FPoint totalDisplacement;

	/**
	 * Written by drawEyes and read by correctOrientation and drawMouth, so it lags by one draw.
	 */
	private static float orientation = 0;
	/**
	 * Reset by mouse events; the idle time since then drives wiggle, jitter, blinking and sleep.
	 */
	private static long lastInteractionTime;

	// For sleeping behavior:
	private static final long BEDTIME = 16000;  // Time until bedtime.
	/**
	 * Idle time at which random jitter reaches its full size and the wiggle starts to fade.
	 */
	private static final long SNORETIME = 6000;
	private static final long RANDTIME = 6000;
	private static final float HALF_PI = (float)(0.5*Math.PI);

	// For grabbing behavior:
	private static int grabJoint = -1;
	private static boolean grabbed = false;
	/**
	 * Offset from the pointer to the chosen joint when the press was farther than
	 * MIN_GRAB_DISTANCE; mouseDrag shrinks it each event.
	 */
	private static float grabOffsetX;
	private static float grabOffsetY;
	private static final float MIN_GRAB_DISTANCE = 30;

	// For coloring behavior:
	private static final Color baseColor = new Color(255, 240, 240);
	private static float[] baseHSB;
	private static Color bodyColor = new Color(255, 240, 240);

	// For eye-behavior:
	public static final int LEFT_EYE = 0;
	public static final int RIGHT_EYE = 1;
	/**
	 * Each eye is drawn at the average of four consecutive joints starting at this index.
	 */
	private static int leftEyeStartJoint = 0;
	private static int rightEyeStartJoint = 0;
	private static float leftEyeR, leftPupR;
	private static int leftEyeD, leftPupD;
	private static int rightEyeD, rightPupD;
	private static float rightEyeR, rightPupR;
	private static FPoint Lj, Rj;
	private static float Lx, Ly;
	private static float Rx, Ry;
	private static float dxml, dyml, dhml;
	private static float dxpl, dypl;
	private static float dxmr, dymr, dhmr;
	private static float dxpr, dypr;
	private static float lookXl;
	private static float lookYl;
	private static float lookXr;
	private static float lookYr;
	private static float cosl;
	private static float sinl;
	private static float cosr;
	private static float sinr;
	private static float bdxl;
	private static float bdyl;
	private static float bdhl;
	private static float bdxr;
	private static float bdyr;
	private static float bdhr;
	private static float view;
	private static final float SCOPE = 200;

	/**
	 * While deadpan is true the look vector is zero, so the pupils drift back to the centre of the
	 * eyes.
	 */
	private static boolean deadpan = true;
	private static long deadpanStartTime = 0;
	private static final long deadpanDuration = 850;
	private static final float deadpanProbability = (float)0.0095;
	private static boolean timeToBlink = false;
	private static long lastBlinkTime = 0;
	private static final long minimumBlinkHiatus = 3000;
	private static final float blinkProbability = (float) 0.05;
	private static final Color eyeColor = new Color(192, 153, 153);
	private static final float initialOrientation = (float)0.25;

	// For mouth-drawing behavior:
	private static final float mouthR = 70;
	private static int mouthD = (int)(2*mouthR);
	private static int mouthAng;
	private static float mouthX;
	private static float mouthY;
	private static float ux0, ux1, ux2, ux3;
	private static float uy0, uy1, uy2, uy3;
	private static float vx1 = 0;
	private static float vy1 = 0;
	private static float vx2 = 0;
	private static float vy2 = 0;
	private static float mouthWeight0, mouthWeight1,
			mouthWeight2, mouthWeight3;
	private static float[] weights;
	private static final int MOUTH_PTS = 8;
	/**
	 * Row i holds the four cubic Bezier weights for mouth point i, filled by generateMouthMatrix.
	 */
	private float[][] matrix = new float[MOUTH_PTS][4];
	/**
	 * Phase offset for the grabbed-mouth wobble; it grows by a random 0 to 10 each call.
	 */
	private static float unc = 500;

	// For sleeping behavior:
	private static boolean sleeping;
	private static Zparticle[] zees;
	private static final int nZees = 10;


	//---Constructor--------------------------------------------------------
	public Skeleton()
	{
		// Every construction resets the shared static state, including any earlier skeleton's
		// joints.
		constructed = false;
		joints = new Vector<Joint>(32);
		links = new Vector<Link>(100);
		nJoints = 0;
		nLinks = 0;
		B = new Blob(10);
		// The centroid must exist before the Zparticles are made, because their constructors read
		// it.
		centroid = new FPoint();

		totalDisplacement = new FPoint();
		displacement = 0;
		wiggleAmount = 0;
		wiggleSpeed = 500;

		randomMovementAmount = 0.50f;
		lastInteractionTime = System.currentTimeMillis();

		sleeping = false;
		zees = new Zparticle[nZees];
		for(int i=0; i<nZees; i++)
			zees[i] = new Zparticle();

		baseHSB = new float[3];
		Color.RGBtoHSB(baseColor.getRed(), baseColor.getGreen(),
				baseColor.getBlue(), baseHSB);
		// Must run before drawMouth, which reads matrix.
		generateMouthMatrix();
	}


	//---Methods------------------------------------------------------------
	public void setScreenCenter(float Xc, float Yc, ObzokApplet Communicator)
	{
		screenXc = Xc;
		// The smoothed mouth position starts at the screen centre.
		mouthX = screenXc;
		screenYc = Yc;
		mouthY = screenYc;
		APP = Communicator;
	}


	//----------------------------------------------------------------------
	public void addJoint(float x, float y)
	{
		// The joint's id is the count before adding, which equals its index in the Vector.
		Joint j = new Joint(x,y,nJoints);
		joints.addElement(j);
		nJoints++;
		return;
	}


	//----------------------------------------------------------------------
	public int insertJoint(float x, float y, int index)
	{
		// The id is the count before insertion, which equals the joint's index only when inserting
		// at the end; the new count is returned.
		Joint j = new Joint(x,y,nJoints);
		joints.insertElementAt(j, index);
		nJoints = joints.size();
		return nJoints;
	}


	//----------------------------------------------------------------------
	public void addLink(int a, int b, boolean gender, float stiffness)
	{
		// Out-of-range indices or a link from a joint to itself are ignored without any error.
		nJoints = joints.size();
		if((a>=0)&&(a<joints.size())&&
				(b>=0)&&(b<joints.size())&&(a!=b))
		{
			Joint ja, jb;
			ja = (Joint)(joints.elementAt(a));
			jb = (Joint)(joints.elementAt(b));
			links.addElement(new Link(ja,jb,gender,stiffness));
			nLinks++;
		}
		else
			return;
	}


	//----------------------------------------------------------------------
	public void addWiggleLink(int a, int b, boolean gender, float stiffness)
	{
		nJoints = joints.size();
		if((a>=0)&&(a<joints.size())&&
				(b>=0)&&(b<joints.size())&&(a!=b))
		{
			Joint ja, jb;
			ja = (Joint)(joints.elementAt(a));
			jb = (Joint)(joints.elementAt(b));
			links.addElement(new Link(ja,jb,gender,stiffness));
			// The wiggle link's index is the link count before adding it.
			wiggleLinkID = nLinks;
			nLinks++;
		}
		else
			return;
	}


	//----------------------------------------------------------------------
	public void finishConstructing()
	{
		nJoints = joints.size();
		jointArray = new Joint[nJoints];
		jointFPArray = new FPoint[nJoints];

		nLinks = links.size();
		linkArray = new Link[nLinks];

		// With no joints this is 1/0, positive infinity in float arithmetic; computeCentroid skips
		// that case because nJoints is 0.
		nJointsInv = 1f/nJoints;

		int s;
		for(s=0; s<nJoints; s++)
		{
			jointArray[s] = (Joint)(joints.elementAt(s));
			jointFPArray[s] = jointArray[s].position;
		}

		// Links or joints added after this call never reach the arrays used by the constructed
		// path.
		for(s=0; s<nLinks; s++)
		{ linkArray[s] = (Link)(links.elementAt(s)); }

		constructed = true;
		// The particles are reset after this, so they start at the freshly computed centroid.
		computeCentroid();
		for(int i=0; i<nZees; i++)
			zees[i].init();
		return;
	}


	//----------------------------------------------------------------------
	public void flipLinkGender(Joint ja, Joint jb)
	{
		int s = 0;
		boolean go = true;
		// Only the first link joining the two joints, in either direction, is flipped.
		while((go) &&(s<links.size()))
		{
			Link L = (Link)(links.elementAt(s++));
			if((L.j0.equals(ja))&&(L.j1.equals(jb)))
			{
				L.flipBoundary();
				go = false;
			}
			else if((L.j0.equals(jb))&&(L.j1.equals(ja)))
			{
				L.flipBoundary();
				go = false;
			}
		}
		return;
	}


	//----------------------------------------------------------------------
	public void moveCentroid()
	{
		if(constructed)
		{
			// Uses the stored centroid without recomputing it; each call moves every joint 5% of
			// the gap, e.g. a centroid 100 px left of centre shifts everything 5 px right.
			float dx = 0.05f*(screenXc-centroid.x);
			float dy = 0.05f*(screenYc-centroid.y);
			for(int s=0; s<nJoints; s++)
			{
				jointFPArray[s].translate(dx,dy);
			}
		}
		else if(nJoints>0)
		{
			float dx = 0.05f*(screenXc-centroid.x);
			float dy = 0.05f*(screenYc-centroid.y);
			Joint k;
			int size = joints.size();
			for(int s=0; s<size; s++)
			{
				k = (Joint)(joints.elementAt(s));
				k.position.x += dx;
				k.position.y += dy;
			}
		}
		return;
	}


	//----------------------------------------------------------------------
	public synchronized void move()
	{
		if(constructed)
		{
			long deltaTime = System.currentTimeMillis()-lastInteractionTime;

			// 1.75 up to 6000 ms after an interaction, then falling to 0.5 at bedtime (16000 ms);
			// for example, 11000 ms idle gives 1.125.
			wiggleAmount = 0.5f + 1.25f*
					((Math.min(BEDTIME,Math.max(deltaTime,SNORETIME))-BEDTIME)/-10000f);
			wiggleSpeed = 700;
			if(wiggleLinkID>=0)
				linkArray[wiggleLinkID].wiggle(wiggleAmount,wiggleSpeed);

			// Jitter ramps linearly from 0 just after an interaction to 0.5 at 6000 ms idle, e.g.
			// 3000 ms gives 0.25.
			randomMovementAmount = 0.50f*Math.min(deltaTime,SNORETIME)/SNORETIME;
			moveRandomly();
			correctOrientation();

			// Every link updates before any joint does.
			for(int L=0; L<nLinks; L++)
			{ linkArray[L].update(); }

			for(int j=0; j<nJoints; j++)
			{ jointArray[j].update(); }
		}
		else
		{
			// The unbuilt path has no wiggle, jitter or orientation correction, only link and
			// joint updates.
			nLinks = links.size();
			for(int L=0; L<nLinks; L++)
			{ ((Link)(links.elementAt(L))).update(); }

			nJoints = joints.size();
			for(int j=0; j<nJoints; j++)
			{ ((Joint)(joints.elementAt(j))).update(); }
		}
		return;
	}


	//----------------------------------------------------------------------
	public synchronized void mouseUp(float x, float y)
	{
		lastInteractionTime = System.currentTimeMillis();
		grabbed = false;
		grabJoint = -1;
		mouseX = x;
		mouseY = y;
		return;
	}


	//----------------------------------------------------------------------
	public synchronized void mouseDown(float x, float y)
	{
		lastInteractionTime = System.currentTimeMillis();

		mouseX = x;
		mouseY = y;
		// A press while a grab is already held changes nothing except the pointer position.
		if(!grabbed)
		{
			grabJoint = -1;
			// Sentinel larger than any expected on-screen distance, so the first joint always
			// becomes the nearest.
			float minDistance = 99999;
			if(constructed)
			{
				for(int s=0; s<nJoints; s++)
				{
					FPoint q = jointFPArray[s];
					float dx = q.x-x;
					float dy = q.y-y;
					float dist = (float)Math.sqrt(dx*dx+dy*dy);
					if(dist<minDistance)
					{
						minDistance = dist;
						// The nearest joint is always recorded, but grabbed becomes true only
						// within 30 px, where the offset is zero.
						grabJoint = s;
						if(dist<=MIN_GRAB_DISTANCE)
						{
							grabOffsetX = 0;
							grabOffsetY = 0;
							grabbed = true;
						}
						else
						{
							grabOffsetX = dx;
							grabOffsetY = dy;
						}
					}
				}
				// A press farther than 30 px from every joint still grabs the nearest joint,
				// keeping its offset, if it falls inside the blob outline from the last drawBody.
				if(!grabbed)
					if(B.pointWithin(x, y))
						grabbed = true;
			}
			else
			{
				nJoints = joints.size();
				for(int s=0; s<nJoints; s++)
				{
					Joint J = ((Joint)(joints.elementAt(s)));
					float dx = J.position.x-x;
					float dy = J.position.y-y;
					float dist = (float)Math.sqrt(dx*dx+dy*dy);
					if(dist<minDistance)
					{
						minDistance = dist;
						// The unbuilt path records a joint only within 30 px and keeps no offset.
						if(dist<=MIN_GRAB_DISTANCE)
						{
							grabJoint = s;
							grabbed = true;
						}
					}
				}
			}
		}
		return;
	}


	//----------------------------------------------------------------------
	public synchronized void mouseDrag(float x, float y)
	{
		lastInteractionTime = System.currentTimeMillis();

		mouseX = x;
		mouseY = y;
		if((grabbed)&&(grabJoint>-1))
		{
			if(constructed)
			{
				// The joint is pulled toward the pointer plus the offset; the offset shrinks 4%
				// per drag event, e.g. 100 then 96 then 92.16, so the joint slides under the
				// pointer.
				jointArray[grabJoint].moveTowards(x+grabOffsetX, y+grabOffsetY);
				grabOffsetX *= 0.96f;
				grabOffsetY *= 0.96f;
			}
			else
			{
				Joint J = ((Joint)(joints.elementAt(grabJoint)));
				J.moveTowards(x,y);
			}
		}
		return;
	}


	//----------------------------------------------------------------------
	public synchronized void mouseMove(float x, float y)
	{
		// Only real movement counts as an interaction; the grab is always released, since a move
		// implies the button is up.
		if(((mouseX-x)!=0)||((mouseY-y)!=0))
			lastInteractionTime = System.currentTimeMillis();
		mouseX = x;
		mouseY = y;
		grabbed = false;
		grabJoint = -1;
		return;
	}


	//----------------------------------------------------------------------
	public void moveRandomly()
	{
		if(randomMovementAmount>0)
		{
			if(constructed)
			{
				for(int s=0; s<nJoints; s++)
				{
					FPoint q = jointFPArray[s];
					// Each coordinate moves by a uniform amount in plus or minus half of
					// randomMovementAmount.
					q.x += randomMovementAmount*(float)(Math.random()-0.5);
					q.y += randomMovementAmount*(float)(Math.random()-0.5);
				}
			}
			else if(nJoints>0)
			{
				nJoints = joints.size();
				for(int s=0; s<nJoints; s++)
				{
					FPoint p = ((Joint)(joints.elementAt(s))).position;
					// The unbuilt path uses a fixed plus or minus 0.5 instead of the idle-scaled
					// amount.
					p.x += (float)(Math.random()-0.5);
					p.y += (float)(Math.random()-0.5);
				}
			}
		}
		return;
	}


	//----------------------------------------------------------------------
	public synchronized FPoint computeCentroid()
	{
		float xSum, ySum, Xc, Yc;
		// With no joints the centroid keeps its previous value; the same shared object is returned
		// every time.
		if(nJoints>0)
		{
			if(constructed)
			{
				xSum = 0;
				ySum = 0;
				for(int s=0; s<nJoints; s++)
				{
					FPoint q = jointFPArray[s];
					xSum += q.x;
					ySum += q.y;
				}
				centroid.set(xSum*nJointsInv,ySum*nJointsInv);
			}
			else
			{
				xSum = 0;
				ySum = 0;
				nJoints = joints.size();
				for(int s=0; s<nJoints; s++)
				{
					FPoint p = ((Joint)(joints.elementAt(s))).position;
					xSum += p.x;
					ySum += p.y;
				}
				Xc = xSum/nJoints;
				Yc = ySum/nJoints;
				centroid.set(Xc,Yc);
			}
		}
		return centroid;
	}


	//----------------------------------------------------------------------
	public void drawCentroid(Graphics g)
	{
		g.setColor(Color.yellow);
		g.fillOval((int)(centroid.x-3), (int)(centroid.y-3), 6, 6);
		return;
	}


	//----------------------------------------------------------------------
	public synchronized void drawBody(Graphics g)
	{
		if(constructed)
		{
			// Knots are rebuilt from current positions each frame, and the blob also serves
			// mouseDown's hit test.
			B.clear();
			for(int s=0; s<nJoints; s++)
			{ B.addKnot(jointFPArray[s]); }

			g.setColor(bodyColor);
			B.draw(g);
		}
		else
		{
			B.clear();
			nJoints = joints.size();
			for(int s=0; s<nJoints; s++)
			{
				Joint J = ((Joint)(joints.elementAt(s)));
				B.addKnot(J.position);
			}
			g.setColor(bodyColor);
			B.draw(g);
		}
		return;
	}


	//----------------------------------------------------------------------
	public synchronized void drawStructure(Graphics g)
	{
		if(constructed)
		{
			// Joints are drawn first, so links are painted over them.
			for(int j=0; j<nJoints; j++)
			{ jointArray[j].draw(g); }
			for(int L=0; L<nLinks; L++)
			{ linkArray[L].draw(g); }
		}
		else
		{
			int size = joints.size();
			for(int s=0; s<size; s++)
			{ ((Joint)(joints.elementAt(s))).draw(g); }
			size = links.size();
			for(int s=0; s<size; s++)
			{ ((Link)(links.elementAt(s))).draw(g); }
		}
		return;
	}


	//----------------------------------------------------------------------
	public void setEyeID(int eyeID, int eyeJointID)
	{
		if(eyeID==LEFT_EYE)
		{
			leftEyeStartJoint = eyeJointID;
			// A radius of 8 gives an eye diameter of 16, a pupil radius of 2 and a pupil diameter
			// of 5.
			leftEyeR = 8;
			leftEyeD = (int)(leftEyeR*2);
			leftPupR = leftEyeR*0.25f;
			leftPupD = (int)(leftPupR*2+1);
		}
		else if(eyeID==RIGHT_EYE)
		{
			rightEyeStartJoint = eyeJointID;
			rightEyeR = 8;
			rightEyeD = (int)(rightEyeR*2);
			rightPupR = rightEyeR*0.25f;
			rightPupD = (int)(rightPupR*2+1);
		}
		return;
	}


	//----------------------------------------------------------------------
	private void correctOrientation()
	{
		// Push joint 20 sideways to turn the body back toward its initial orientation.
		// The push is the joint-to-centroid vector rotated a quarter turn and scaled by 3% of the
		// angle error, so zero error gives no push. Orientation is the value from the last
		// drawEyes call, and at least 21 joints are required.
		float dx,dy;
		float w = 0.03f*(orientation-initialOrientation);
		dx = (centroid.x-jointFPArray[20].x)*w;
		dy = (centroid.y-jointFPArray[20].y)*w;
		jointArray[20].addDisplacement(dy,-dx);
		return;
	}


	//----------------------------------------------------------------------
	public synchronized void drawEyes(Graphics g)
	{
		int s;
		// Reads jointFPArray, so it needs finishConstructing and eye start joints that leave four
		// joints in range.
		Rx = Ry = Lx = Ly = 0;
		for(s=0; s<4; s++)
		{
			Lj = jointFPArray[s+leftEyeStartJoint];
			Rj = jointFPArray[s+rightEyeStartJoint];
			Lx += Lj.x;
			Rx += Rj.x;
			Ly += Lj.y;
			Ry += Rj.y;
		}
		Lx /= 4;
		Ly /= 4;
		Rx /= 4;
		Ry /= 4;

		// Angle from the centroid to the midpoint of the eyes plus a quarter turn; eyes straight
		// above the centroid (screen y grows downward) give atan2(-d, 0) = -pi/2, so the
		// orientation is 0.
		orientation = (float)(0.5*Math.PI + Math.atan2(0.5*(Ly+Ry)-centroid.y,
				0.5*(Lx+Rx)-centroid.x));

		g.setColor(Color.white);
		g.fillOval((int)(Lx-leftEyeR+1),(int)(Ly-leftEyeR),leftEyeD,leftEyeD);  //Left-eye.
		g.fillOval((int)(Rx-rightEyeR+1),(int)(Ry-rightEyeR),rightEyeD,rightEyeD);  //Right-eye.
		g.setColor(eyeColor);
		g.drawOval((int)(Lx-leftEyeR),(int)(Ly-leftEyeR),leftEyeD,leftEyeD);  //Left-eye.
		g.drawOval((int)(Rx-rightEyeR),(int)(Ry-rightEyeR),rightEyeD,rightEyeD);  //Right-eye.

		lookXl = 0;
		lookYl = 0;
		lookXr = 0;
		lookYr = 0;

		long timeNow = System.currentTimeMillis();

		// A stare lasts 850 ms; a new one starts with chance 0.0095 per call, only once 1700 ms
		// have passed since the last one began.
		if(deadpan)
		{
			if(timeNow-deadpanStartTime>deadpanDuration)
				deadpan = false;
		}
		else
		{
			lookXl = mouseX-Lx;
			lookYl = mouseY-Ly;
			lookXr = mouseX-Rx;
			lookYr = mouseY-Ry;
			if((Math.random()<deadpanProbability)&&
					(timeNow-deadpanStartTime>(2*deadpanDuration)))
			{
				deadpanStartTime = timeNow;
				deadpan = true;
			}
		}

		// After 16000 ms idle the eyes stay shut, and the particles are reset to the centroid
		// once, when sleep begins.
		if((timeNow-lastInteractionTime)>BEDTIME)
		{
			timeToBlink = true;
			if(!sleeping)
				// Fall asleep!
				for(int i=0; i<nZees; i++)
					zees[i].init();
			sleeping = true;
		}
		else if((timeNow-lastBlinkTime>minimumBlinkHiatus)&&
				(Math.random()<blinkProbability))
		{
			timeToBlink = true;
			lastBlinkTime = timeNow;
			sleeping = false;
		}
		else
		{
			timeToBlink = false;
			// Waking through this branch calls APP.initIBs once.
			if(sleeping)
				APP.initIBs();
			sleeping = false;
		}

		g.setColor(eyeColor);
		if(timeToBlink)
		{
			// The closed eye is a line of length twice the eye radius, perpendicular to the
			// direction from the centroid to that eye.
			bdxl = Lx-centroid.x;
			bdyl = Ly-centroid.y;
			bdhl = leftEyeR/(float)Math.sqrt(bdxl*bdxl+bdyl*bdyl);
			cosl = bdyl*bdhl;
			sinl = bdxl*bdhl;
			bdxr = Rx-centroid.x;
			bdyr = Ry-centroid.y;
			bdhr = rightEyeR/(float)Math.sqrt(bdxr*bdxr+bdyr*bdyr);
			cosr = bdyr*bdhr;
			sinr = bdxr*bdhr;
			g.drawLine((int)(Lx-cosl),(int)(Ly+sinl),(int)(Lx+cosl),(int)(Ly-sinl));
			g.drawLine((int)(Rx-cosr),(int)(Ry+sinr),(int)(Rx+cosr),(int)(Ry-sinr));
		}
		else
		{
			// The look vector is smoothed by halving its gap to the new target on each call.
			dxml = 0.5f*(dxml+lookXl);
			dyml = 0.5f*(dyml+lookYl);
			dhml = (float)Math.sqrt(dxml*dxml+dyml*dyml);
			// The pupil shift is 0.6 eye radii times min(distance, 200)/200 along the look
			// direction; with radius 8 a pointer 100 px away gives 2.4 px, and at 200 px or more
			// the cap is 4.8 px.
			view = (dhml>0) ? Math.min(dhml,SCOPE)/SCOPE*(leftEyeR*0.6f)/dhml : 0;
			dxpl = dxml*view;
			dypl = dyml*view;

			dxmr = 0.5f*(dxmr+lookXr);
			dymr = 0.5f*(dymr+lookYr);
			dhmr = (float)Math.sqrt(dxmr*dxmr+dymr*dymr);
			view = (dhmr>0) ? Math.min(dhmr,SCOPE)/SCOPE*(rightEyeR*0.6f)/dhmr : 0;
			dxpr = dxmr*view;
			dypr = dymr*view;

			g.fillOval((int)(Lx-leftPupR+dxpl),(int)(Ly-leftPupR+dypl),leftPupD,leftPupD);
			g.fillOval((int)(Rx-rightPupR+dxpr),(int)(Ry-rightPupR+dypr),rightPupD,rightPupD);
		}
		return;
	}


	//----------------------------------------------------------------------
	private void generateMouthMatrix()
	{
		// Cubic Bezier weights for each mouth point.
		float t, t2, s, s2;
		for(int i=0; i<MOUTH_PTS; i++)
		{
			// t runs from 0 to 1 in MOUTH_PTS-1 = 7 steps; column 0 weighs the end point and
			// column 1 the start point, so row 0 is [0, 1, 0, 0].
			t = i/(float)(MOUTH_PTS-1);
			t2 = t*t;
			matrix[i][0] = t*t2;
			s = 1-t;
			s2 = s*s;
			matrix[i][1] = s*s2;
			matrix[i][2] = t*s2*3;
			matrix[i][3] = t2*s*3;
		}
		return;
	}


	//----------------------------------------------------------------------
	public void drawMouth(Graphics g)
	{
		g.setColor(eyeColor);
		// The mouth centre moves halfway each call toward the midpoint of the centroid and joint
		// 20.
		mouthX = 0.5f*mouthX+0.25f*(centroid.x+jointFPArray[20].x);
		mouthY = 0.5f*mouthY+0.25f*(centroid.y+jointFPArray[20].y);

		// Half-width of the mouth, laid along the orientation angle.
		float R = 11f+ObzokApplet.obzokError;
		float dx = R*(float)Math.cos(orientation);
		float dy = R*(float)Math.sin(orientation);
		ux0 = mouthX-dx;
		uy0 = mouthY-dy;
		ux3 = mouthX+dx;
		uy3 = mouthY+dy;

		float vReduction = 0.99f;
		float vReduceC = 1-vReduction;
		float wiggly = 0.10f;
		float wigglyC = 1-wiggly;
		if(grabbed)
		{
			// For grabbed joints 0 to 15, the two control points get opposite perpendicular
			// offsets from a slow sine wave and keep only 10% of their previous offsets.
			if(grabJoint<=15)
			{
				unc += (float)(10*Math.random());
				float wig = wigglyC*0.5f*
						(float)Math.sin((System.currentTimeMillis()+unc)/2000.0);
				vx1 = wiggly*vx1-dy*wig;
				vy1 = wiggly*vy1+dx*wig;
				vx2 = wiggly*vx2+dy*wig;
				vy2 = wiggly*vy2-dx*wig;
			}
			else
			{
				// Otherwise both control points relax by 1% per call toward 0.5 (grabbed) or 0.1
				// (not grabbed) times the perpendicular (-dy, dx); with R = 11 that is 5.5 px or
				// 1.1 px.
				vx1 = vReduction*vx1-vReduceC*dy*0.5f;
				vy1 = vReduction*vy1+vReduceC*dx*0.5f;
				vx2 = vReduction*vx2-vReduceC*dy*0.5f;
				vy2 = vReduction*vy2+vReduceC*dx*0.5f;
			}
		}
		else
		{
			vx1 = vReduction*vx1-vReduceC*dy*0.1f;
			vy1 = vReduction*vy1+vReduceC*dx*0.1f;
			vx2 = vReduction*vx2-vReduceC*dy*0.1f;
			vy2 = vReduction*vy2+vReduceC*dx*0.1f;
		}
		// The inner control points sit at 33% and 66% along the mouth line, plus their offsets.
		ux1 = ux0+0.33f*(ux3-ux0)+vx1;
		uy1 = uy0+0.33f*(uy3-uy0)+vy1;
		ux2 = ux0+0.66f*(ux3-ux0)+vx2;
		uy2 = uy0+0.66f*(uy3-uy0)+vy2;

		int x0a = (int)(ux0);
		int y0a = (int)(uy0);
		// Starting from the first end point, this draws seven segments through the remaining
		// Bezier points; weights[1] pairs with ux0 and weights[0] with ux3.
		for(int i=1; i<MOUTH_PTS; i++)
		{
			weights = matrix[i];
			mouthWeight1 = weights[1];
			mouthWeight2 = weights[2];
			mouthWeight3 = weights[3];
			mouthWeight0 = weights[0];
			int x = (int)(mouthWeight1*ux0+mouthWeight2*ux1+mouthWeight3*ux2+mouthWeight0*ux3);
			int y = (int)(mouthWeight1*uy0+mouthWeight2*uy1+mouthWeight3*uy2+mouthWeight0*uy3);
			g.drawLine(x0a,y0a, x,y);
			x0a = x;
			y0a = y;
		}
		return;
	}


	//----------------------------------------------------------------------
	public void drawZees(Graphics g)
	{
		if(sleeping)
		{
			// The particles advance only while asleep and are drawn before they move.
			g.setColor(bodyColor);
			for(int i=0; i<nZees; i++)
			{
				zees[i].draw(g);
				zees[i].move();
			}
		}
		return;
	}


	/**
	 * Reads the outer, shared centroid when reset.
	 */
	private class Zparticle
	{
		private FPoint position = new FPoint();
		private FPoint velocity = new FPoint();
		private Font font;
		private float fx, fy;

		public Zparticle()
		{
			init();
			// The font size is an int from 8 to 17.
			font = new Font("Helvetica", Font.PLAIN,
					(int)(8+10*Math.random()));
		}


		public void init()
		{
			position.set(centroid.x,centroid.y);
			velocity.clear();
		}


		public void move()
		{
			// Each force component is half its old value plus fresh noise; the -0.7 bias makes fy
			// average -0.2, so with a velocity decay of 0.9 the speed settles near -2 per call,
			// moving upward on screen.
			fx = 0.5f*(fx+(float)(Math.random()-0.5));
			fy = 0.5f*(fy+(float)(Math.random()-0.7));
			velocity.scale(0.9f);
			velocity.translate(fx,fy);
			position.translate(velocity);
			// Re-initialize if particle goes off the top of the screen.
			if(position.y<0)
				init();
		}


		public void draw(Graphics g)
		{
			g.setFont(font);
			g.drawString("z", (int)position.x, (int)position.y);
			return;
		}
	}
} // End of Skeleton class.
