import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * The host's part in the tests: hands the applet its parameters, holds it in a displayable
 * frame, and steps frames as the animation loop does (simulate, then paint).
 */
class AppletHost implements AppletStub {

  final ObzokApplet applet = new ObzokApplet();
  private final Map<String, String> params = new HashMap<>();
  private final Frame frame = new Frame();

  /** Parameters as name, value pairs. */
  AppletHost(String... nameValues) {
    for (int i = 0; i < nameValues.length; i += 2) params.put(nameValues[i], nameValues[i + 1]);
    applet.setStub(this);
    frame.add(applet);
    frame.addNotify();
    applet.init();
  }

  /** Paints the applet into an image larger than its canvas, filled with white beforehand. */
  BufferedImage paint() {
    BufferedImage image = new BufferedImage(900, 700, BufferedImage.TYPE_INT_RGB);
    Graphics g = image.getGraphics();
    g.setColor(java.awt.Color.white);
    g.fillRect(0, 0, 900, 700);
    applet.paint(g);
    g.dispose();
    return image;
  }

  /** Runs n frames of the animation loop's body, and returns the last one painted. */
  BufferedImage frames(int n) throws Exception {
    Method simulate = ObzokApplet.class.getDeclaredMethod("doSimulation");
    simulate.setAccessible(true);
    BufferedImage image = null;
    for (int i = 0; i < n; i++) {
      simulate.invoke(applet);
      image = paint();
    }
    return image;
  }

  void close() {
    applet.stop();
    frame.dispose();
  }

  static void setStatic(Class<?> c, String name, Object value) throws Exception {
    Field f = c.getDeclaredField(name);
    f.setAccessible(true);
    f.set(null, value);
  }

  static Object getStatic(Class<?> c, String name) throws Exception {
    Field f = c.getDeclaredField(name);
    f.setAccessible(true);
    return f.get(null);
  }

  public boolean isActive() { return true; }
  public URL getDocumentBase() { return null; }
  public URL getCodeBase() { return null; }
  public String getParameter(String name) { return params.get(name); }
  public AppletContext getAppletContext() { return null; }
  public void appletResize(int width, int height) { }
}
