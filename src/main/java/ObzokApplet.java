/*
 * Runs an animated applet in which the mouse drives an Obzok skeleton and 31 ImplicitBlob layers
 * are drawn around it. init reads the size and colour parameters, builds an off-screen image, and
 * creates the skeleton, blobs and palette. start launches a thread whose loop steps the
 * simulation, repaints through the off-screen image and sleeps to pace frames. Mouse handlers only
 * record position and button state in static fields, which the next doSimulation call forwards to
 * the skeleton as a drag or a move. A keypress, or a large error reported by the last blob,
 * re-initialises every blob.
 */
import java.applet.Applet;
import java.awt.Color;
import java.awt.Event;
import java.awt.Graphics;
import java.awt.Image;

public class ObzokApplet extends Applet implements Runnable {

    /**
     * The animation loop runs while this is non-null, and handleStart only creates a thread when
     * it is null, so a second start does not spawn a second loop.
     */
    private static Thread animThread = null;
    /**
     * Set by handleStop and cleared by handleStart; handleRun checks it after each frame to choose
     * between sleeping and stopping.
     */
    private static boolean dieThread = false;
    
    /**
     * Off-screen buffer the size of the canvas; each paint fills and draws into it, then copies it
     * to the screen in one drawImage.
     */
    private static Image canvas;
    private static int mouseX = 0, mouseY = 0;
    private static boolean theMouseDown = false;
    private static boolean okay = false;

    // ultimate animation givens
    private static final float TWO_PI = 2 * (float) Math.PI;
    private static final int mandatorySleepTime = 10;
    /**
     * Each frame sleeps at least 10 ms, then sleeps for whatever is left of a 23 ms budget
     * measured from frame start. If work took 5 ms, the second sleep is 23 - (5 + 10) = 8 ms, so
     * the frame lasts about 23 ms. If work took 20 ms, the second sleep is skipped and the frame
     * lasts about 30 ms.
     */
    private static final int availableTimePerFrame = 23;  // 33 is about 30 fps

    // things garnered from params or defaulted
    private static int canvasWidth, canvasWidthd2, canvasHeight, canvasHeightd2;
    private static final String widthParam = "width";
    private static final String heightParam = "height";
    private static final String creditParam = "credit";
    private static final String backgroundParam = "background";
    private static final String foregroundParam = "foreground";
    
    // decoded colors
    private static Color bgColor, fgColor;
    private static String creditValue;

    // definitions of blobbish things
    private static Obzok obzok;
    /**
     * Shared skeleton taken from Obzok.S; every blob is built on it, and the mouse handlers
     * forward presses and releases to it.
     */
    private static Skeleton obzokSkeleton;
    /**
     * Blobs are drawn in index order, so higher indices, with larger thresholds, more particles
     * and later palette entries, are painted over lower ones.
     */
    private static ImplicitBlob [] IBs;
    private static Color [] blobPalette;
    private static int nIB;

    // error tracking
    public static float obzokError;
    /**
     * Time of the last press, first set in establishParameters; a gap of more than a minute before
     * the next press picks a new palette.
     */
    private static long lastPressTime;

    int place = 6;
    
    //------------------------------------------------------------------------------

    public void init() {handleInit();}
    /**
     * Order matters: the parameters give the size needed by resize and createImage, and
     * establishSimulation uses the half-size centre computed from them.
     */
    private void handleInit() {
        establishParameters();
        resize(canvasWidth, canvasHeight);
        canvas = createImage(canvasWidth, canvasHeight);
        establishSimulation();
    }

    //------------------------------------------------------------------------------

    public void start() { handleStart(); }
    private void handleStart() {
        dieThread = false;
        requestFocus();
        if (animThread == null) {
            animThread = new Thread(this);
            animThread.start();
        }
    }
    
    //------------------------------------------------------------------------------

    public void stop() { handleStop(); }
    private void handleStop() {
        dieThread = true; // a flag for run() to see
        if (animThread != null) {
            animThread.stop();
            animThread = null;
        }
    }
    
    //------------------------------------------------------------------------------

    public void destroy() {
    }
    
    //------------------------------------------------------------------------------

    public void update(Graphics g) { paint(g); }
    /**
     * Paints directly from the animation thread with a fresh Graphics, bypassing the AWT repaint
     * queue. If getGraphics returns null, dispose is skipped and handlePaint catches the
     * NullPointerException from drawImage.
     */
    public void update() { Graphics g = getGraphics(); paint(g); if (g != null) g.dispose(); }

    //------------------------------------------------------------------------------

    public void run() { handleRun(); }
    private void handleRun() {
        long startTime;
        int realDamnTime;
        // Ends once animThread becomes null, which happens either below when dieThread is seen or
        // in handleStop.
        while (animThread != null) {
            startTime = System.currentTimeMillis();
            doSimulation();
            update();
            try {
                if (!dieThread) {
                    try { Thread.sleep(mandatorySleepTime); } catch (InterruptedException e) { }
                    realDamnTime = (int) (availableTimePerFrame - (System.currentTimeMillis() - startTime));
                    if (realDamnTime > 0) {
                        try { Thread.sleep(realDamnTime); } catch (InterruptedException e) { }
                    }
                } else if (animThread != null) {
                    // When stopping has been requested, the thread stops itself, clears the shared
                    // reference and leaves the loop.
                    animThread.stop();
                    animThread = null;
                    break;
                }
            } catch (Exception e) {
                // Any exception raised while pacing or stopping ends the loop.
                break;
            }
        }
    }

    //------------------------------------------------------------------------------

    private void establishParameters() {

        // set defaults
        setBackground(Color.darkGray);
        setForeground(Color.lightGray);
        bgColor = Color.darkGray;
        fgColor = Color.lightGray;
        canvasWidth  = 780;
        canvasHeight = 580;
        String bgValue = "000000";
        String fgValue = "FFFFFF";
        String widthValue = "780";
        String heightValue = "580";

        // get param values
        widthValue = getParameter(widthParam);
        heightValue = getParameter(heightParam);
        bgValue = getParameter(backgroundParam);
        fgValue = getParameter(foregroundParam);
        
        // are they there?
        // Defaults are applied only after getParameter returns null for a missing parameter.
        if (widthValue == null) widthValue = "780";
        if (heightValue == null) heightValue = "580";
        if (bgValue == null) bgValue = "000000";
        if (fgValue == null) fgValue = "FFFFFF";
        
        // set color, size vars from string params
        canvasWidth  = Integer.parseInt(widthValue);
        canvasHeight = Integer.parseInt(heightValue);
        // Colours are six hex digits with no prefix; for example "FF8000" becomes red 255, green
        // 128, blue 0.
        bgColor = stringToColor(bgValue);
        fgColor = stringToColor(fgValue);
        setBackground(bgColor);
        setForeground(fgColor);
        // Integer halves give the screen centre; an odd width such as 781 gives 390.
        canvasWidthd2 = canvasWidth / 2;
        canvasHeightd2 = canvasHeight / 2;

        // get ready
        lastPressTime = System.currentTimeMillis();
    }

    //----------------------------------------------------------------------------------

    private Color stringToColor(String S) {
        // Each two-character slice is decoded as hex by prefixing 0x; a string shorter than six
        // characters makes substring throw.
        int r = Integer.decode("0x" + S.substring(0, 2)).intValue();
        int g = Integer.decode("0x" + S.substring(2, 4)).intValue();
        int b = Integer.decode("0x" + S.substring(4, 6)).intValue();
        return new Color(r, g, b);
    }

    //------------------------------------------------------------------------------

    public synchronized void paint(Graphics screen) {
        handlePaint(screen);
    }
    /**
     * Clears the buffer to the background colour, draws blobs and skeleton into it, then copies it
     * out. A NullPointerException, such as one from a null screen Graphics, is printed instead of
     * propagating.
     */
    private synchronized void handlePaint(Graphics screen) {
        try {
            Graphics g = canvas.getGraphics();
            g.setColor(bgColor);
            g.fillRect(0, 0, canvasWidth, canvasHeight);
            drawSimulation(g);
            g.dispose();
            screen.drawImage(canvas, 0, 0, this);
        } catch (NullPointerException e) {
            System.out.println("error:  " + e.getMessage());    
        }
    }
    private void establishSimulation() {
        obzok = new Obzok();
        obzokSkeleton = Obzok.S;
        // Centres the skeleton on the canvas middle computed in establishParameters.
        obzokSkeleton.setScreenCenter(canvasWidthd2, canvasHeightd2, this);
        nIB = 31;
        IBs = new ImplicitBlob[nIB];
        blobPalette = new Color[nIB];
        float P;
        int i;
        for (i=0; i<nIB; i++) {
            P = (i+1)*0.00008f;
            // Blob i gets the threshold P = (i+1) * 0.00008 and 8 + 4i particles. That runs from
            // 0.00008 and 8 at i = 0 to 0.00248 and 128 at i = 30.
            IBs[i] = new ImplicitBlob(obzokSkeleton, P, 8+i*4);
        }
        // Runs after the arrays exist because it fills blobPalette, which has one colour per blob.
        createPalette();
    }

    //------------------------------------------------------------------------------

    private void createPalette() {
        int i;
        // Each row holds one exponent per colour channel; the chosen row fixes which channel rises
        // fastest across the palette.
        double [][] rgbs = {{1, 2, 5}, {1, 5, 2}, 
                            {2, 1, 5}, {2, 5, 1}, 
                            {5, 1, 2}, {5, 2, 1}};
        // Scaling by 5.99999 and truncating yields an index from 0 to 5, so any of the six rows
        // can be chosen.
        int select = (int) (Math.random() * 5.99999);
        double rr = rgbs[select][0];
        double gg = rgbs[select][1];
        double bb = rgbs[select][2];
        double r, g, b;
        double bright = 0;
        float arg =  1.04f;
        r = g = b = bright;
        float fi;
        for(i=0; i<nIB; i++) {
            fi = (float)i/nIB;
            // fi runs from 0 to 30/31, and dividing by 1.04 keeps the base below 1, so each
            // channel stays under 255. With exponents {1,2,5} at i = 30 the base is about 0.9305,
            // giving red 237, green 220 and blue 177; at i = 0 every channel is 0.
            r = bright + 255*Math.pow(fi/arg, rr);
            g = bright + 255*Math.pow(fi/arg, gg);
            b = bright + 255*Math.pow(fi/arg, bb);
            blobPalette[i] = new Color((int)r, (int)g, (int)b);
        }
    }

    //------------------------------------------------------------------------------

    private void doSimulation() {
        int i;
        // The button state decides whether the pointer is forwarded to the skeleton as a drag or a
        // plain move.
        if (theMouseDown) {
            obzokSkeleton.mouseDrag(mouseX, mouseY);
        } else {
            obzokSkeleton.mouseMove(mouseX, mouseY);
        }
        // The skeleton steps first and its centroid is updated, so the blobs move against this
        // frame's skeleton.
        obzokSkeleton.move();
        obzokSkeleton.moveCentroid();
        obzokSkeleton.computeCentroid();
        // Error is read only from the last, largest blob. Above 10, every blob is re-initialised
        // before moving this frame.
        obzokError = IBs[nIB-1].calculateError();
        if (obzokError > 10) initIBs();
        for(i=0; i<nIB; i++) {
            IBs[i].move();
        }
    }

    //------------------------------------------------------------------------------


    private void drawSimulation(Graphics g) {

        // With no joints nothing is drawn, so the frame shows only the background fill.
        if (Skeleton.nJoints <= 0) return;
        int i;

        for(i=0; i<nIB; i++) { 
            g.setColor(blobPalette[i]);
            IBs[i].draw(g);
        }
        // The skeleton is drawn last so it appears over every blob.
        obzok.draw(g);

    }

    //------------------------------------------------------------------------------

    public boolean mouseDown(Event e, int x, int y) {
        handleMouseDown(x, y);
        return true;
    }
    private void handleMouseDown(int x, int y) {
        mouseX = x;
        mouseY = y;
        theMouseDown = true;
        long now = System.currentTimeMillis();
        // A press more than 60000 ms after the previous one, or after init, picks a new palette.
        if (now - lastPressTime > 60000) {
            createPalette();
        }
        // Updated on every press, so clicking at least once a minute keeps the same palette.
        lastPressTime = now;
        Obzok.S.mouseDown(x, y);
    }

    //------------------------------------------------------------------------------

    public boolean mouseUp(Event e, int x, int y) {
        handleMouseUp(x, y);
        return true;
    }
    private void handleMouseUp(int x, int y) {
        mouseX = x;
        mouseY = y;
        theMouseDown = false;
        Obzok.S.mouseUp(x, y);
    }

    //------------------------------------------------------------------------------

    public boolean mouseMove(Event e, int x, int y) {
        handleMouseMove(x, y);
        return true;
    }
    private void handleMouseMove(int x, int y) {
        mouseX = x;
        mouseY = y;
        // A move with no button clears the flag, so the next frame forwards a plain move even if
        // mouseUp was not seen.
        theMouseDown = false;
    }

    //------------------------------------------------------------------------------

    public boolean mouseDrag(Event e, int x, int y) {
        handleMouseDrag(x, y);
        return true;
    }
    private void handleMouseDrag(int x, int y) {
        mouseX = x;
        mouseY = y;
        theMouseDown = true;
    }

    //------------------------------------------------------------------------------

    public boolean keyDown(Event e, int key) {
        handleKeyDown(e, key);
        return true;
    }

    private void handleKeyDown(Event e, int key) {
        // Every key re-initialises all blobs before the switch runs, so the listed characters have
        // the same effect as any other key.
        initIBs();
        switch ((char) key) {
        case '\n':
        case '\r': 
            break;
        case '[':
            break;
        case ']':
            break;
        case '{':
            break;
        case '}':
            break;
        case '.':
            break;
        case ';':
            break;
        case '\'':
            break;
        case '/':
            break;
        case '?':
            break;
        case '!':
            break;
        case '@':
            break;
        case '6':
            break;
        case 'x':
            break;
        }
    }

    //------------------------------------------------------------------------------

    public void initIBs() {
        // Requires establishSimulation to have filled IBs first; a keypress before that would find
        // a null array.
        for(int i=0; i<nIB; i++) {
            IBs[i].init();
        }
    }

    //------------------------------------------------------------------------------
}
