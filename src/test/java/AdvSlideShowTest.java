/*
 * Drives the slide show applet end to end. Each test writes solid-colour PNGs and a data file into
 * a temporary folder and sets parameters in a shared map. start() then builds the applet with the
 * inner Host as both stub and context, puts it in a visible Frame, and calls init and start.
 * Assertions paint the applet into an off-screen image on the event thread and poll until a pixel
 * predicate holds, while Host records every showDocument call for the tests to inspect. tearDown
 * stops the applet, waits for its thread and disposes every window, so no evaluation notice
 * carries over into the next test.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Button;
import java.awt.Color;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Label;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import javax.imageio.ImageIO;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Runs AdvSlideShow in a visible Frame with a small host, as javaws would, under a display. */
public class AdvSlideShowTest {

  /**
   * Plain 24-bit RGB with no alpha byte, matching what at() returns.
   */
  static final int RED = 0xFF0000, GREEN = 0x00FF00, BLUE = 0x0000FF, CYAN = 0x00FFFF;

  /**
   * A new folder per test, and also the code base, so image and data file names in the tests are
   * relative to its root.
   */
  @Rule public TemporaryFolder dir = new TemporaryFolder();

  /**
   * Read by Host.getParameter; a name that is never put here yields null, which makes the applet
   * fall back to its defaults.
   */
  private final Map<String, String> params = new HashMap<>();
  /**
   * Synchronized because showDocument can run on the event thread while the test thread reads the
   * list.
   */
  private final List<String> shown = Collections.synchronizedList(new ArrayList<>());
  /**
   * Runs before each image is created; one test uses it to capture the screen while the show is
   * still loading.
   */
  private Runnable onImageRequest = null;
  /**
   * The applet that frameNow paints and tearDown stops; the two-show test reassigns it to choose
   * which show is sampled.
   */
  private AdvSlideShow show;

  /** The host: parameters, a file: code base with the document base below it, and showDocument. */
  class Host implements AppletStub, AppletContext {
    public boolean isActive() { return true; }
    public URL getCodeBase() { return url(""); }
    /**
     * One folder below the code base, so a relative link such as a.html resolves to doc/a.html, as
     * the link test expects.
     */
    public URL getDocumentBase() { return url("doc/page.html"); }
    public String getParameter(String name) { return params.get(name); }
    public AppletContext getAppletContext() { return this; }
    public void appletResize(int width, int height) { }
    public AudioClip getAudioClip(URL u) { return null; }
    public Image getImage(URL u) {
      if (onImageRequest != null)
        onImageRequest.run();
      // The default toolkit creates the image from the file URL and loads it asynchronously, the
      // way a browser host would.
      return Toolkit.getDefaultToolkit().createImage(u);
    }
    public Applet getApplet(String name) { return null; }
    public Enumeration<Applet> getApplets() { return Collections.emptyEnumeration(); }
    public void showDocument(URL u) { shown.add(u.toString()); }
    /**
     * Records the URL and the target separated by one space, the exact form the link and notice
     * tests compare.
     */
    public void showDocument(URL u, String target) { shown.add(u + " " + target); }
    public void showStatus(String status) { }
    public void setStream(String key, InputStream stream) { }
    public InputStream getStream(String key) { return null; }
    public Iterator<String> getStreamKeys() { return Collections.emptyIterator(); }
  }

  URL url(String path) {
    try {
      // A relative path becomes a file: URL under the temporary root; the checked exception is
      // rethrown unchecked so Host methods and lambdas can call this.
      return new File(dir.getRoot(), path).toURI().toURL();
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * Fills the whole image with one colour, so any single pixel inside a drawn slide tells which
   * image is showing.
   */
  void image(String name, int rgb, int w, int h) throws Exception {
    BufferedImage b = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
    Graphics g = b.getGraphics();
    g.setColor(new Color(rgb));
    g.fillRect(0, 0, w, h);
    ImageIO.write(b, "png", new File(dir.getRoot(), name));
  }

  /**
   * The data file and dataURL must exist before init, and the frame is shown first so the applet
   * has a sized, visible surface; with data null no file is written and dataURL cannot be read.
   * The frame is 40 by 60 larger than the applet so its insets don't clip it.
   */
  void start(int w, int h, String dataURL, String data) throws Exception {
    File file = new File(dir.getRoot(), dataURL);
    // Creates a subfolder such as data/ for nested names; for a plain name the parent is the root,
    // which already exists.
    file.getParentFile().mkdirs();
    if (data != null)
      Files.write(file.toPath(), data.getBytes("ISO-8859-1"));
    params.put("dataURL", dataURL);
    show = new AdvSlideShow();
    show.setStub(new Host());
    Frame frame = new Frame("AdvSlideShow test");
    frame.setLayout(null);
    frame.add(show);
    show.setBounds(0, 0, w, h);
    frame.setSize(w + 40, h + 60);
    frame.setVisible(true);
    show.init();
    show.start();
  }

  /** Paints on the event thread, so the host's own repaints don't draw into the pad meanwhile. */
  BufferedImage frameNow() {
    BufferedImage b = new BufferedImage(show.getWidth(), show.getHeight(), BufferedImage.TYPE_INT_RGB);
    try {
      EventQueue.invokeAndWait(() -> {
        Graphics g = b.getGraphics();
        show.paint(g);
        g.dispose();
      });
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
    return b;
  }

  /**
   * Drops the alpha byte that getRGB returns, so results compare equal to the RGB constants.
   */
  static int at(BufferedImage b, int x, int y) {
    return b.getRGB(x, y) & 0xFFFFFF;
  }

  /**
   * Samples a fresh frame about every 3 ms for up to 30 seconds and returns the first one the
   * predicate accepts; a state shorter than one sample can be missed. fail throws, so the final
   * return is never reached.
   */
  BufferedImage waitFor(String what, Predicate<BufferedImage> test) throws Exception {
    long end = System.currentTimeMillis() + 30000;
    while (System.currentTimeMillis() < end) {
      BufferedImage b = frameNow();
      if (test.test(b))
        return b;
      Thread.sleep(3);
    }
    fail("timed out waiting for " + what);
    return null;
  }

  /**
   * Waits up to 10 seconds for the show thread, then disposes every window so that notices() in
   * the next test counts only its own notices.
   */
  @After
  public void tearDown() throws Exception {
    if (show != null) {
      show.stop();
      if (show.mainthread != null)
        show.mainthread.join(10000);
    }
    for (Window w : Window.getWindows())
      w.dispose();
  }

  /**
   * Counts only Evaluation frames still showing, so a notice closed earlier is not counted.
   */
  static List<Frame> notices() {
    List<Frame> found = new ArrayList<>();
    for (Frame f : Frame.getFrames())
      if (f instanceof Evaluation && f.isShowing())
        found.add(f);
    return found;
  }

  @Test
  public void startPaintsTheStartupMessageWhileTheDataLoadsThenRunsTheShow() throws Exception {
    params.put("startupmessage", "Loading");
    params.put("startBGcolor", "0,0,255");
    params.put("startTXTcolor", "#FFFF00");
    image("red.png", RED, 60, 40);
    BufferedImage[] loading = new BufferedImage[1];
    // The frame is captured when the slide image is requested, which is after the data file is
    // read but before any slide is drawn, so it shows the startup screen.
    onImageRequest = () -> loading[0] = frameNow();
    start(60, 40, "show.txt", "<IMG red.png>");
    assertEquals(BLUE, at(loading[0], 1, 1));
    boolean text = false;
    // Looks for any yellow pixel in the lower right area, 30..59 by 20..31, rather than at an
    // exact glyph position, so font metrics can vary.
    for (int x = 30; x < 60; x++)
      for (int y = 20; y < 32; y++)
        text |= at(loading[0], x, y) == 0xFFFF00;
    assertTrue("startup message drawn in startTXTcolor", text);
    waitFor("the slide", b -> at(b, 30, 20) == RED);
    assertTrue(show.mainthread.isAlive());
  }

  @Test
  public void everyStartShowsTheEvaluationNoticeWhoseButtonOpensTheVendorsPage() throws Exception {
    image("red.png", RED, 20, 20);
    start(20, 20, "show.txt", "<IMG red.png>");
    assertEquals(1, notices().size());
    Frame notice = notices().get(0);
    String text = "";
    Button button = null;
    for (Component c : notice.getComponents()) {
      if (c instanceof Label)
        text += ((Label) c).getText() + "\n";
      if (c instanceof Button)
        button = (Button) c;
    }
    assertTrue(text, text.toLowerCase().contains("evaluation version"));
    assertTrue(text, text.contains("Advanced Slide Show, version 3.1 - by Example Vendor."));
    // Sends the action straight to the button; the recorded entry must begin with the vendor
    // page's address, with the target appended after it.
    button.dispatchEvent(new ActionEvent(button, ActionEvent.ACTION_PERFORMED, button.getLabel()));
    assertEquals(1, shown.size());
    assertTrue(shown.get(0), shown.get(0).startsWith("http://www.vendor.example/advslideshow/index.htm"));
    notice.dispatchEvent(new WindowEvent(notice, WindowEvent.WINDOW_CLOSING));
    assertFalse(notice.isDisplayable());

    // The thread is stopped and joined before restarting, so the second start does not race the
    // first, even though the earlier notice was closed.
    show.stop();
    show.mainthread.join(10000);
    show.start();
    assertEquals("a new notice on the next start", 1, notices().size());
  }

  @Test
  public void dataFileFromTheCodeBaseGivesImagesWithAndWithoutTransition() throws Exception {
    image("red.png", RED, 40, 30);
    image("green.png", GREEN, 40, 30);
    params.put("Speed", "100");
    // An IMG without a transition, with a LINK on the same line, then an IMG with one.
    start(40, 30, "data/show.txt", "<IMG red.png><LINK a.html,_top>\n<IMG left,green.png>\n");
    // These waits run in order, so red must come first even with a LINK on its line, and then the
    // left transition must end on green.
    waitFor("the first image", b -> at(b, 20, 15) == RED);
    waitFor("the second image", b -> at(b, 20, 15) == GREEN);
  }

  @Test
  public void theShowSlidesAndZoomsInHoldsForThePauseAndLoops() throws Exception {
    image("red.png", RED, 30, 20);
    image("green.png", GREEN, 30, 20);
    params.put("BGcolor", "blue");
    params.put("BorderWidth", "2");
    params.put("BorderColor", "0,255,255");
    params.put("Speed", "74");
    // With a 44 by 34 applet and a 2-pixel border, a 30 by 20 image fills x 2..31 and y 2..21. So
    // 0,0 and 43,33 fall on the border, 38,28 on the background, and 17,12 near the image centre.
    start(44, 34, "show.txt", "<IMG left,red.png><PAUSE 1>\n<IMG center,green.png>\n");
    waitFor("the first slide", b -> at(b, 3, 3) == RED);
    long held = System.currentTimeMillis();
    waitFor("the border and background",
            f -> at(f, 0, 0) == CYAN && at(f, 43, 33) == CYAN && at(f, 38, 28) == BLUE);
    waitFor("the zoom from the center", f -> at(f, 17, 12) == GREEN && at(f, 3, 3) == RED);
    // PAUSE 1 is checked as a hold of at least 900 ms, measured from the first red frame, which
    // leaves slack for the polling.
    assertTrue("held for the pause", System.currentTimeMillis() - held >= 900);
    waitFor("the second slide", f -> at(f, 3, 3) == GREEN && at(f, 31, 21) == GREEN);
    // After the last line the show loops back, so red enters from the left while the right edge is
    // still green.
    waitFor("the first image sliding in from the left",
            f -> at(f, 3, 12) == RED && at(f, 31, 12) == GREEN);
    waitFor("the first slide again", f -> at(f, 31, 21) == RED);
  }

  @Test
  public void aLinkAreaIsDrawnAndAClickInsideItOpensItsUrl() throws Exception {
    image("red.png", RED, 198, 118);
    params.put("BorderWidth", "1");
    params.put("LinkColor", "0,255,0");
    // With a 1-pixel border the outline of the area at 120,80, 60 wide and 30 high, is expected at
    // 121,81 and 181,111; STOP keeps this slide on screen while the clicks are tested.
    start(200, 120, "show.txt", "<IMG red.png><LINK a.html,_self,120,80,60,30><STOP>");
    waitFor("the link area",
            f -> at(f, 121, 81) == GREEN && at(f, 181, 111) == GREEN && at(f, 150, 95) == RED);
    // 185,95 lies right of the area and 150,115 below it, so neither may open anything.
    for (int[] p : new int[][] {{185, 95}, {150, 115}})
      click(p[0], p[1]);
    assertTrue(shown.toString(), shown.isEmpty());
    click(150, 95);
    assertEquals(Collections.singletonList(url("doc/a.html") + " _self"), shown);
  }

  /**
   * Sends only a press with a click count of one, with no release or click event.
   */
  void click(int x, int y) {
    show.dispatchEvent(new MouseEvent(show, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
                                      0, x, y, 1, false));
  }

  @Test
  public void stopHaltsOnTheSlideItFollows() throws Exception {
    image("red.png", RED, 20, 20);
    image("green.png", GREEN, 20, 20);
    image("blue.png", BLUE, 20, 20);
    params.put("Speed", "100");
    start(20, 20, "show.txt", "<IMG red.png>\n<IMG left,green.png><STOP>\n<IMG left,blue.png>\n");
    waitFor("the second slide", b -> at(b, 0, 0) == GREEN && at(b, 19, 19) == GREEN);
    // After STOP the third line is never shown and the thread must end within 10 seconds, leaving
    // green on screen.
    show.mainthread.join(10000);
    assertFalse(show.mainthread.isAlive());
    assertEquals(GREEN, at(frameNow(), 10, 10));
  }

  @Test
  public void aDataFileThatCannotBeReadShowsTheErrorWithItsName() throws Exception {
    // No file is written, so loading fails. The expected panel is drawn with the same calls, and
    // every pixel of 20..319 by 15..64 must match, including the colour, the font and the dataURL
    // name.
    start(320, 70, "missing.txt", null);
    BufferedImage expected = new BufferedImage(320, 70, BufferedImage.TYPE_INT_RGB);
    Graphics g = expected.getGraphics();
    g.setColor(Color.white);
    g.fillRect(20, 15, 300, 50);
    g.setColor(new Color(200, 30, 30));
    g.setFont(new Font("Helvetica", Font.BOLD, 12));
    g.drawString("Error Loading Data File:", 30, 30);
    g.drawString("missing.txt", 30, 45);
    g.drawString("Check parameter 'dataURL'", 30, 60);
    BufferedImage b = frameNow();
    for (int y = 15; y < 65; y++)
      for (int x = 20; x < 320; x++)
        assertEquals("pixel " + x + "," + y, at(expected, x, y), at(b, x, y));
  }

  @Test
  public void parameterParsing() {
    assertEquals(new Color(10, 20, 30), AdvSlideShow.verifyclr("10,20,30", "0,0,0", ","));
    // A minus sign is ignored and a missing component becomes 0, while 300 is out of range and
    // gives black rather than the default.
    assertEquals(new Color(5, 7, 0), AdvSlideShow.verifyclr(" -5,7 ", "0,0,0", ","));
    assertEquals(new Color(1, 2, 3), AdvSlideShow.verifyclr(null, "1,2,3", ","));
    assertEquals(Color.black, AdvSlideShow.verifyclr("300,0,0", "1,2,3", ","));
    assertEquals(new Color(255, 128, 0), AdvSlideShow.verifyclr("#FF8000", "0,0,0", ","));
    assertEquals(new Color(0, 0, 100), AdvSlideShow.verifyclr("Dark Blue", "0,0,0", ","));
    assertEquals(250, AdvSlideShow.hexconvert("Fa"));
    // A character that is not a hex digit counts as 0, so G1 is 1.
    assertEquals(1, AdvSlideShow.hexconvert("G1"));
    assertEquals(0, AdvSlideShow.hexconvert(null));
    assertEquals(1, AdvSlideShow.verifyTrans(" top left "));
    assertEquals(9, AdvSlideShow.verifyTrans("OUTSIDE"));
    assertEquals(7, AdvSlideShow.verifyTrans(null));
    // Trimmed and case-insensitive; null gives 7 and an unknown word gives 0.
    assertEquals(0, AdvSlideShow.verifyTrans("sideways"));
    assertEquals(42, AdvSlideShow.verifyint(" 42 "));
    assertEquals(0, AdvSlideShow.verifyint("4x"));
    assertEquals(0, AdvSlideShow.verifyint(null));
    assertEquals(2.5, AdvSlideShow.verifydbl("2.5"), 0);
    assertEquals(0.0, AdvSlideShow.verifydbl("x"), 0);
    assertEquals("d", AdvSlideShow.verifystr("", "d"));
    assertEquals("v", AdvSlideShow.verifystr("v", "d"));
    // A prefix of true counts as true, any other text is false, and null falls back to the
    // default.
    assertTrue(AdvSlideShow.verifybool("Tr", "f"));
    assertFalse(AdvSlideShow.verifybool("yes", "t"));
    assertTrue(AdvSlideShow.verifybool(null, "t"));
    assertEquals(new Font("Serif", Font.BOLD + Font.ITALIC, 14),
                 AdvSlideShow.verifyfnt("Serif|ib|14", "x", "|"));
    assertEquals(new Font("Serif", Font.BOLD, 12), AdvSlideShow.verifyfnt("Serif|B", "x", "|"));
    // A size that is not a number makes the whole font Courier, plain, 12, not the given default;
    // a missing size gives 12.
    assertEquals(new Font("Courier", Font.PLAIN, 12), AdvSlideShow.verifyfnt("Serif|B|x", "x", "|"));
    assertEquals(new Font("Dialog", Font.ITALIC, 9), AdvSlideShow.verifyfnt("", "Dialog|I|9", "|"));
  }

  @Test
  public void theHostsStopEndsTheShowThread() throws Exception {
    image("red.png", RED, 20, 20);
    params.put("Speed", "100");
    start(20, 20, "show.txt", "<IMG red.png><PAUSE 2>");
    waitFor("the slide", b -> at(b, 10, 10) == RED);
    Thread first = show.mainthread;
    assertTrue(first.isAlive());
    // The restart happens during the two-second pause, so the old thread must end on its own
    // rather than keep running beside the new one.
    show.stop();
    show.start();
    first.join(10000);
    assertFalse("restarted during the pause, the old thread ends", first.isAlive());
    show.stop();
    show.mainthread.join(10000);
    assertFalse(show.mainthread.isAlive());
  }

  @Test
  public void twoShowsInOneJvmEachDrawTheirOwnSlides() throws Exception {
    image("red.png", RED, 20, 20);
    image("green.png", GREEN, 20, 20);
    image("blue.png", BLUE, 20, 20);
    params.put("Speed", "100");
    start(20, 20, "one.txt", "<IMG red.png>\n<IMG green.png>\n");
    AdvSlideShow first = show;
    start(20, 20, "two.txt", "<IMG blue.png>");
    AdvSlideShow second = show;
    waitFor("the second show", b -> at(b, 10, 10) == BLUE);
    // Pointing show back at the first applet makes frameNow sample it; it must keep cycling its
    // own images unaffected by the second.
    show = first;
    waitFor("the first show's second slide", b -> at(b, 10, 10) == GREEN);
    waitFor("the first show's first slide", b -> at(b, 10, 10) == RED);
    // tearDown only stops show, which now refers to the first applet, so the second is stopped
    // here.
    second.stop();
  }
}
