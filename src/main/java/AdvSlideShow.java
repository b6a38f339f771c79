/*
 * Runs a looping slide show of images in an applet. start reads the applet parameters, shows a
 * loading screen and calls get_datafromfile. That method reads the data file at dataURL line by
 * line, counts the IMG tags to size the per-image arrays, then fills image, imagepause and
 * imagetransition and collects LINK areas from the IMG, PAUSE, LINK and STOP tags. run then moves
 * or zooms the entering image one step per STEPDELAY ms until it is in place, swaps it into the
 * shown slot and sleeps for that image's pause. paint draws each state into the offscreen
 * SIRbuffer through pad and copies it to the screen, and mousePressed opens the link areas of the
 * shown image. The static verify helpers turn parameter strings into values, with defaults.
 */
import java.applet.Applet;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.ImageObserver;
import java.awt.image.MemoryImageSource;
import java.awt.image.PixelGrabber;
import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

/** AdvSlideShow
* Applet that shows a slide show of images with sliding and zooming
* transitions, read from a data file.
*/
public class AdvSlideShow extends Applet
    implements Runnable, MouseMotionListener, MouseListener {

  // Startup Messages
  private String          startmessage             = "Loading data - please wait....";
  /**
   * Colors of the loading screen; start replaces both from parameters before the first paint.
   */
  private Color           startbgcolor             = new Color(255,255,255);
  private Color           starttxtcolor            = new Color(75,75,75);
  /**
   * Raw lines of the data file; get_datafromfile rebuilds it on each load and scans it twice.
   */
  private Vector          imagedata                = null;
  /**
   * Areadata records for LINK tags, each tied to the image index that was current when its tag was
   * read.
   */
  private Vector          areadata                 = null;
  /**
   * image, imagepause and imagetransition are parallel arrays of length nimages, indexed by image
   * position in the data file.
   */
  private Image[]         image                    = null;
  /**
   * Pause in milliseconds that run sleeps once an image has landed.
   */
  private int[]           imagepause               = null;
  /**
   * Transition codes 0 to 9 as returned by verifyTrans; run and paint branch on them.
   */
  private int[]           imagetransition          = null;
  private int             nimages                  = 0;
  /**
   * Image index that ends the show when it becomes the shown image; get_datafromfile sets -1 for
   * no STOP tag.
   */
  private int             stopIndex                = 0;

  // Misc data
  private Color           bgcolor                  = null;
  /**
   * Inset in pixels: images and link areas are offset by it, and paint draws that many nested
   * border frames.
   */
  private int             borderwidth              = 0;
  private Color           bordercolor              = null;
  /**
   * Raw Speed parameter; start turns it into STEPDELAY.
   */
  private double          speed                    = 0.0;
  private Color           linkcolor                = null;
  /**
   * DefaultPause parameter in seconds; start turns it into PAUSETIME.
   */
  private double          dfpause                  = 0.0;
  private String          datafile                 = null;

  // Image Show Variables
  Thread                  mainthread;
  /**
   * Loop condition of run; stop clears it and start sets it again.
   */
  boolean                 threadflag               = false;
  /**
   * True for the one pass right after an image has landed, so that pass sleeps the image pause
   * instead of STEPDELAY.
   */
  boolean                 waiting                  = false;
  /**
   * True while the shown image sits in place with no transition running; only then does paint draw
   * link frames and mousePressed react.
   */
  boolean                 scrollend                = false;
  /**
   * Index of the image in place; run starts it at -1 and keeps it one behind nextimage, wrapping
   * at nimages.
   */
  private int             previmage                = 0;
  /**
   * Index of the image that is entering.
   */
  private int             nextimage                = 0;
  /**
   * prevx to prevh give the shown image's place and size; the size is only changed by the outside
   * transition (9), which shrinks it.
   */
  private int             prevx                    = 0;
  private int             prevy                    = 0;
  private int             prevw                    = 0;
  private int             prevh                    = 0;
  /**
   * nextx to nexty give the entering image's place; nextw and nexth are only used by the center
   * zoom (8).
   */
  private int             nextx                    = 0;
  private int             nextw                    = 0;
  private int             nexth                    = 0;
  private int             nexty                    = 0;
  /**
   * Milliseconds between animation steps, clamped by start to 4..104.
   */
  private int             STEPDELAY                = 0;
  /**
   * Default pause in milliseconds, given to each image before any PAUSE tag overrides it.
   */
  private int             PAUSETIME                = 0;

  /**
   * Shared counter, used by paint's border loop and as the current image index while
   * get_datafromfile parses.
   */
  private int             index                    = 0;
  /**
   * Applet size taken in start; the offscreen buffer has this size and right or bottom entries
   * start at these coordinates.
   */
  private int             WIDTH                    = 0;
  private int             HEIGHT                   = 0;
  /**
   * Data line being parsed; the parser cuts it from the front as each tag is consumed.
   */
  private String          line                     = null;
  private String          linkfields               = null;
  private double          pauseSeconds             = 0.0;
  private Image           scaledimage              = null;
  private StringTokenizer st                       = null;
  private boolean         started                  = false;
  /**
   * Offscreen image that paint draws into through pad before one copy to the screen.
   */
  private Image           SIRbuffer                = null;
  private Graphics        pad                      = null;
  /**
   * Parse positions within line: start of the current tag, its closing ">" and the first comma.
   */
  private int             tagStart                 = -1;
  private int             tagEnd                   = -1;
  private int             commaPos                 = -1;
  /**
   * Never assigned in the code shown, so every drawImage and getWidth/getHeight call that takes it
   * passes null as the observer.
   */
  private static ImageObserver imageObserver       = null;

  /**
   * Set when the data file cannot be read or yields no image; paint then shows the error text
   * instead of slides.
   */
  private boolean error = false;

  /**
   * Applet lifecycle hook called when the page is left; the slide thread is only signalled, not
   * joined.
   */
  public void stop() {
    // The loop ends only after its current sleep, since threadflag is checked once per step. A
    // thread that a later start has replaced ends there too. start adds the listeners again.
    threadflag = false;
    removeMouseMotionListener(this);
    removeMouseListener(this);
  }

  /** Verifies the true/false values for the applet parameters. */
  public static boolean verifybool(String fromapplet, String dfvalue) {
    // Null or empty input falls back to dfvalue, which must itself be non-empty for the substring
    // below.
    if(fromapplet == null || fromapplet.length() < 1)
      fromapplet = dfvalue;
    boolean boolanswer = false;
    // Only the first character counts, case-insensitively: "true", "T" and "tx" give true,
    // anything else gives false.
    if( fromapplet.toLowerCase().substring(0,1).equals("t") )
      boolanswer = true;
    return boolanswer;
  }

  public void mouseDragged(MouseEvent evt) {
  }

  public void mouseClicked(MouseEvent evt) {
  }

  /**
   * Opens a link only while an image sits in place, checking just the areas recorded for the shown
   * image.
   */
  public void mousePressed(MouseEvent evt) {
    if( scrollend ) {
      Enumeration adata = areadata.elements();
      while( adata.hasMoreElements()) {
        Areadata thisdata = (Areadata)(adata.nextElement());
        if( thisdata.getImageindex() == previmage ) {
          // Area coordinates are shifted by borderwidth to match where paint draws them, e.g.
          // leftx 10 with a 5 px border gives left 15.
          int left = thisdata.getLeftx() + borderwidth;
          int right = thisdata.getRightx() + borderwidth;
          int top = thisdata.getTopy() + borderwidth;
          int bottom = thisdata.getBottomy() + borderwidth;
          // Strict comparisons, so a click exactly on the drawn outline does not count as inside.
          if(evt.getX() > left && evt.getX() < right) {
            if(evt.getY() > top && evt.getY() < bottom) {
              // get_datafromfile gives every area action 3, the only action handled here.
              switch(thisdata.getAction()) {
                case 3:
                try {
                  // The link URL is resolved against the page's document base, while the data file
                  // and images use the code base; a malformed URL is printed and nothing opens.
                  URL toshow = new URL(getDocumentBase(),thisdata.getUrl());
                  this.getAppletContext().showDocument(toshow,thisdata.getTarget());
                } catch(MalformedURLException mue) {
                  mue.printStackTrace();
                }
              }
            }
          }
        }
      }
    }
  }

  public void mouseMoved(MouseEvent e) {
  }

  public void mouseReleased(MouseEvent e) {
  }

  /**
   * Chooses one of three screens: slides once start has finished without error, the error message,
   * or the loading message before that.
   */
  public void paint(Graphics g) {
    if(started && !error) {

    /**
    * This paint method draws the images as they come in, keeps track of the 
    * current and previous. 
    */
      pad.setColor(bgcolor);
      pad.fillRect(0,0,this.getSize().width,this.getSize().height);
      // For the outside transition the next image is drawn full size underneath and the shrinking,
      // rescaled previous image on top, so the old slide appears to collapse into its center.
      if(imagetransition[nextimage] == 9) { //outside center
        scaledimage = image[previmage].getScaledInstance(prevw,prevh,Image.SCALE_FAST);
        pad.drawImage(image[nextimage],nextx,nexty,imageObserver);
        pad.drawImage(scaledimage,prevx,prevy,imageObserver);
      } else {
        // Any other transition draws the shown image unscaled at its resting place, the border
        // inset.
        pad.drawImage(image[previmage],prevx,prevy,imageObserver);
      }
      // The entering image is drawn over the shown one only during a transition; the outside case
      // already drew it above.
      if(!scrollend) {
        if(imagetransition[nextimage] == 8) { //inside center
          // Center zoom draws the entering image scaled to its current nextw by nexth, which run
          // grows by 2 px per step.
          scaledimage = image[nextimage].getScaledInstance(nextw,nexth,Image.SCALE_FAST);
          pad.drawImage(scaledimage,nextx,nexty,imageObserver);
        } else if(imagetransition[nextimage] != 9) {
          pad.drawImage(image[nextimage],nextx,nexty,imageObserver);
        }
      }
      
      // Link frames appear only once the image is in place; their size is right minus left by
      // bottom minus top, offset by borderwidth.
      if( scrollend ) {
        Enumeration adata = areadata.elements();
        pad.setColor(linkcolor);
        while( adata.hasMoreElements()) {
          Areadata thisdata = (Areadata)(adata.nextElement());
          if( thisdata.getImageindex() == previmage ) {
            pad.drawRect(thisdata.getLeftx() + borderwidth,
                         thisdata.getTopy() + borderwidth,
                         thisdata.getRightx() - thisdata.getLeftx(),
                         thisdata.getBottomy() - thisdata.getTopy());
          }
        }
      }
      
      pad.setColor(bordercolor);
      // Draws borderwidth frames, each 1 px further in; with borderwidth 3 on a 200x100 applet the
      // frames are (0,0,199,99), (1,1,197,97) and (2,2,195,95).
      for(index=0; index < borderwidth; index = index + 1)
        pad.drawRect(index,index,WIDTH - (index * 2) - 1,HEIGHT - (index * 2) - 1);
      g.drawImage(SIRbuffer,0,0,this);
      // Returns so the buffer is not copied to the screen a second time below.
      return;
    } else if(error) {

    /**
    * If the data file failed to load, show an error message.
    */
      pad.setColor(new Color(255, 255, 255));
      // Draws a fixed white box over the buffer and names the data file that failed, without
      // clearing the rest of the buffer.
      pad.fillRect(20, 15, 300, 50);
      pad.setColor(new Color(200, 30, 30));
      pad.setFont(new Font("Helvetica", Font.BOLD,12));
      pad.drawString("Error Loading Data File:",30,30);
      pad.drawString(datafile,30,45);
      pad.drawString("Check parameter 'dataURL'",30,60);
    } else {

      // Loading screen, drawn while started is false, which start sets before anything is loaded.
      pad.setColor(startbgcolor);
      pad.fillRect(0,0,this.getSize().width,this.getSize().height);
      pad.setColor(starttxtcolor);
      pad.setFont(new Font("Helvetica", Font.PLAIN,10));
      pad.drawString(startmessage,30,30);
    }
    g.drawImage(SIRbuffer,0,0,this);
  }

  /** Converts a Hexadecimal value to a decimal value */
  public static int hexconvert(String fromapplet) {
    /**
    * This function converts the hexadecimal string into it's 
    * decimal value.
    */
    int outcome1 = 0;
    // Reads exactly two characters: null input (trim throws) or a string shorter than 2 becomes
    // "00", and any character outside 0-9 or A-F counts as 0.
    int outcome2 = 0;
    String dfvalue = "00";
    try {
      fromapplet = fromapplet.trim();
    } catch(Exception e) {
      fromapplet = dfvalue;
    }
    if(fromapplet.length() < 2)
      fromapplet = dfvalue;
    // Characters match case-insensitively, so "8f" gives 8 and 15, and 8 * 16 + 15 = 143;
    // characters past the second are ignored, so "FFx" gives 255.
    if(fromapplet.substring(0,1).equalsIgnoreCase("0")) {outcome1 = 0;}
    if(fromapplet.substring(0,1).equalsIgnoreCase("1")) {outcome1 = 1;}
    if(fromapplet.substring(0,1).equalsIgnoreCase("2")) {outcome1 = 2;}
    if(fromapplet.substring(0,1).equalsIgnoreCase("3")) {outcome1 = 3;}
    if(fromapplet.substring(0,1).equalsIgnoreCase("4")) {outcome1 = 4;}
    if(fromapplet.substring(0,1).equalsIgnoreCase("5")) {outcome1 = 5;}
    if(fromapplet.substring(0,1).equalsIgnoreCase("6")) {outcome1 = 6;}
    if(fromapplet.substring(0,1).equalsIgnoreCase("7")) {outcome1 = 7;}
    if(fromapplet.substring(0,1).equalsIgnoreCase("8")) {outcome1 = 8;}
    if(fromapplet.substring(0,1).equalsIgnoreCase("9")) {outcome1 = 9;}
    if(fromapplet.substring(0,1).equalsIgnoreCase("A")) {outcome1 = 10;}
    if(fromapplet.substring(0,1).equalsIgnoreCase("B")) {outcome1 = 11;}
    if(fromapplet.substring(0,1).equalsIgnoreCase("C")) {outcome1 = 12;}
    if(fromapplet.substring(0,1).equalsIgnoreCase("D")) {outcome1 = 13;}
    if(fromapplet.substring(0,1).equalsIgnoreCase("E")) {outcome1 = 14;}
    if(fromapplet.substring(0,1).equalsIgnoreCase("F")) {outcome1 = 15;}

    if(fromapplet.substring(1,2).equalsIgnoreCase("0")) {outcome2 = 0;}
    if(fromapplet.substring(1,2).equalsIgnoreCase("1")) {outcome2 = 1;}
    if(fromapplet.substring(1,2).equalsIgnoreCase("2")) {outcome2 = 2;}
    if(fromapplet.substring(1,2).equalsIgnoreCase("3")) {outcome2 = 3;}
    if(fromapplet.substring(1,2).equalsIgnoreCase("4")) {outcome2 = 4;}
    if(fromapplet.substring(1,2).equalsIgnoreCase("5")) {outcome2 = 5;}
    if(fromapplet.substring(1,2).equalsIgnoreCase("6")) {outcome2 = 6;}
    if(fromapplet.substring(1,2).equalsIgnoreCase("7")) {outcome2 = 7;}
    if(fromapplet.substring(1,2).equalsIgnoreCase("8")) {outcome2 = 8;}
    if(fromapplet.substring(1,2).equalsIgnoreCase("9")) {outcome2 = 9;}
    if(fromapplet.substring(1,2).equalsIgnoreCase("A")) {outcome2 = 10;}
    if(fromapplet.substring(1,2).equalsIgnoreCase("B")) {outcome2 = 11;}
    if(fromapplet.substring(1,2).equalsIgnoreCase("C")) {outcome2 = 12;}
    if(fromapplet.substring(1,2).equalsIgnoreCase("D")) {outcome2 = 13;}
    if(fromapplet.substring(1,2).equalsIgnoreCase("E")) {outcome2 = 14;}
    if(fromapplet.substring(1,2).equalsIgnoreCase("F")) {outcome2 = 15;}
    
    int outcome = (outcome1 * 16) + outcome2;

    return outcome;
  }

  /** Makes sure the applet parameter is a string. */
  public static String verifystr(String fromapplet, String dfvalue) {
    // Null or empty input gives dfvalue; any other string, even all spaces, is returned unchanged
    // and untrimmed.
    String outcome = " ";
    if(fromapplet == null || fromapplet.equals(""))
      outcome = dfvalue;
    else
      outcome = fromapplet;
    return outcome;
  }

  /** Determines the appropriate transition for the image to slide in on */
  public static int verifyTrans(String fromapplet) {
    /**
    * This function verifies that the transition is an acceptable value.
    */
    int outcome = 0;
    // Null input falls back to "left" and gives 7, while a non-null string matching no name gives
    // 0 (top).
    String dfvalue = "left";
    try {
      fromapplet = fromapplet.trim();
    } catch(Exception e) {
      fromapplet = dfvalue;
    }
    // Names are trimmed and compared case-insensitively, so " Top Left " gives 1.
    if(fromapplet.equalsIgnoreCase("top")) {outcome = 0;}
    if(fromapplet.equalsIgnoreCase("top left")) {outcome = 1;}
    if(fromapplet.equalsIgnoreCase("top right")) {outcome = 2;}
    if(fromapplet.equalsIgnoreCase("right")) {outcome = 3;}
    if(fromapplet.equalsIgnoreCase("bottom right")) {outcome = 4;}
    if(fromapplet.equalsIgnoreCase("bottom")) {outcome = 5;}
    if(fromapplet.equalsIgnoreCase("bottom left")) {outcome = 6;}
    if(fromapplet.equalsIgnoreCase("left")) {outcome = 7;}
    if(fromapplet.equalsIgnoreCase("center")) {outcome = 8;}
    if(fromapplet.equalsIgnoreCase("outside")) {outcome = 9;}
    return outcome;
  }

  /**
   * Skips the background clear of the default AWT update; paint copies the whole buffer to the
   * screen anyway.
   */
  public void update(Graphics g) {
    paint(g);
  }

  public void mouseEntered(MouseEvent e) {
  }

  public void mouseExited(MouseEvent e) {
  }

  /** Fills in the appropriate Red, Green, and Blue color values once you send in
  * the String value (assigned by applet parameters). */
  public static Color verifyclr(String fromapplet, String dfvalue, String separator) {
    // Returns black for anything it cannot read.
    Color outcome = new Color(0,0,0);
    int red = 0;
    int green = 0;
    int blue = 0;
    // Null or empty input uses dfvalue; the trim catch below is only reached when dfvalue is null
    // too.
    if(fromapplet == null || fromapplet.equals(""))
      fromapplet = dfvalue;
    try
      {
      fromapplet = fromapplet.trim();
      }
    catch(Exception e)
      {
      fromapplet = "0" + separator + "0" + separator + "0";
      }
    String thisstring = verifystr(fromapplet, dfvalue);
    outcome = new Color(0,0,0);
    // Missing tokens stay 0, so "255" gives pure red; Math.abs turns "-10" into 10.
    StringTokenizer st = new StringTokenizer(thisstring, separator);
    try
      {
        if(st.hasMoreTokens())
          red = Math.abs(Integer.parseInt(st.nextToken()));
        if(st.hasMoreTokens())
          green = Math.abs(Integer.parseInt(st.nextToken()));
        if(st.hasMoreTokens())
          blue = Math.abs(Integer.parseInt(st.nextToken()));
        // A component above 255 makes the Color constructor throw IllegalArgumentException, caught
        // below as black.
        outcome = new Color(red, green, blue);
      }
    catch(Exception e)
      {
      outcome = new Color(0,0,0);
      }
    // The checks run in order: comma-separated numbers first, then "#RRGGBB", then names, and a
    // later match overrides an earlier one. A "#" string fails the number parse (black) and is
    // then replaced by its hex value, so "#FF8000" gives 255,128,0. A shorter one stays black.
    if(thisstring.startsWith("#") && thisstring.length() > 6) {
      red = hexconvert(thisstring.substring(1,3));
      green = hexconvert(thisstring.substring(3,5));
      blue = hexconvert(thisstring.substring(5,7));
      outcome = new Color(red, green, blue);
    }
    // Names must match the whole trimmed string, case-insensitively, and then replace any numeric
    // or hex result.
    if(thisstring.equalsIgnoreCase("red")) {
      outcome = new Color(255,0,0);}
    if(thisstring.equalsIgnoreCase("light red")) {
      outcome = new Color(255,75,75);}
    if(thisstring.equalsIgnoreCase("dark red")) {
      outcome = new Color(100,0,0);}
    if(thisstring.equalsIgnoreCase("green")) {
      outcome = new Color(0,255,0);}
    if(thisstring.equalsIgnoreCase("light green")) {
      outcome = new Color(75,255,75);}
    if(thisstring.equalsIgnoreCase("dark green")) {
      outcome = new Color(0,100,0);}
    if(thisstring.equalsIgnoreCase("blue")) {
      outcome = new Color(0,0,255);}
    if(thisstring.equalsIgnoreCase("light blue")) {
      outcome = new Color(75,75,255);}
    if(thisstring.equalsIgnoreCase("dark blue")) {
      outcome = new Color(0,0,100);}
    if(thisstring.equalsIgnoreCase("orange")) {
      outcome = new Color(255,128,0);}
    if(thisstring.equalsIgnoreCase("light orange")) {
      outcome = new Color(255,175,100);}
    if(thisstring.equalsIgnoreCase("dark orange")) {
      outcome = new Color(208,104,0);}
    if(thisstring.equalsIgnoreCase("yellow")) {
      outcome = new Color(255,255,0);}
    if(thisstring.equalsIgnoreCase("light yellow")) {
      outcome = new Color(255,255,100);}
    if(thisstring.equalsIgnoreCase("dark yellow")) {
      outcome = new Color(200,200,0);}
    if(thisstring.equalsIgnoreCase("pink")) {
      outcome = new Color(255,128,128);}
    if(thisstring.equalsIgnoreCase("light pink")) {
      outcome = new Color(255,172,172);}
    if(thisstring.equalsIgnoreCase("dark pink")) {
      outcome = new Color(255,77,77);}
    if(thisstring.equalsIgnoreCase("purple")) {
      outcome = new Color(255,0,255);}
    if(thisstring.equalsIgnoreCase("light purple")) {
      outcome = new Color(255,100,255);}
    if(thisstring.equalsIgnoreCase("dark purple")) {
      outcome = new Color(140,0,140);}
    if(thisstring.equalsIgnoreCase("grey")) {
      outcome = new Color(127,127,127);}
    if(thisstring.equalsIgnoreCase("light grey")) {
      outcome = new Color(200,200,200);}
    if(thisstring.equalsIgnoreCase("dark grey")) {
      outcome = new Color(50,50,50);}
    if(thisstring.equalsIgnoreCase("black")) {
      outcome = new Color(0,0,0);}
    if(thisstring.equalsIgnoreCase("white")) {
      outcome = new Color(255,255,255);}
    return outcome;
  }

  /** Reads the applet parameters, loads the data file and starts the
  * slide show thread. */
  public void start() {
    // started stays false during loading, so any paint before the end shows the loading screen.
    started = false;
    new Evaluation(this,
                   "Advanced Slide Show, version 3.1 - " +
                   "by Example Vendor.",
                   "http://www.vendor.example/advslideshow/index.htm");
    // Size and buffer are taken again on every start, so a restarted applet draws at its current
    // size.
    WIDTH = (this.getSize()).width;
    HEIGHT = (this.getSize()).height;
    SIRbuffer = this.createImage(WIDTH,HEIGHT);
    pad = SIRbuffer.getGraphics();
    addMouseMotionListener(this);
    addMouseListener(this);
    
    startmessage = verifystr(getParameter("startupmessage"),"Loading data, please wait....");
    startbgcolor = verifyclr(getParameter("startBGcolor"),"255,255,255",",");
    starttxtcolor = verifyclr(getParameter("startTXTcolor"),"75,75,75",",");
    // Paints the loading message now, because get_datafromfile blocks while the file and every
    // image download.
    paint(getGraphics());
    
    bgcolor = verifyclr(getParameter("BGcolor"),"255,255,255",",");
    borderwidth = verifyint(getParameter("BorderWidth"));
    bordercolor = verifyclr(getParameter("BorderColor"),"255,255,255",",");
    speed = verifydbl(getParameter("Speed"));
    linkcolor = verifyclr(getParameter("LinkColor"),"0,0,255",",");
    dfpause = verifydbl(getParameter("DefaultPause"));
    // A single space stands for "no dataURL given" and skips loading.
    datafile = verifystr(getParameter("dataURL")," ");

    /**
    * Invert the speed scale into the sleep delay between animation 
    * steps, clamped to 4..104 ms.
    */

    STEPDELAY = 104 - ((int)Math.round(speed));
    // The pause is rounded to whole seconds first: 2.4 gives 2000 ms and 2.6 gives 3000 ms. Speed
    // 50 gives STEPDELAY 54, speed 200 is clamped to 4, and speed -10 to 104.
    PAUSETIME = ((int)Math.round(dfpause)) * 1000;
    if(STEPDELAY < 4) {STEPDELAY = 4;}
    if(STEPDELAY > 104) {STEPDELAY = 104;}
    if(!(datafile.equals(" "))) {
      get_datafromfile(datafile);
    }
    // started must be true before the thread runs, or paint would keep showing the loading screen.
    started = true;
    mainthread = new Thread(this);
    // A new thread replaces any earlier one; the old loop exits because mainthread no longer names
    // it.
    threadflag = true;
    // With no image to show, the error message is painted and no thread is started.
    if(nimages < 1) {
      error = true;
      paint(this.getGraphics());
    } else {
      mainthread.start();
    }
  }
/**
* Loads an image and copies its pixels into a memory image.
*/
  public Image downloadImage(String thisimage) {
    // Blocks until the image at the code-base-relative path is loaded, then copies its pixels into
    // a memory-backed image.
    MediaTracker tracker = new MediaTracker(this);
    Image theImage = getImage(getCodeBase(), thisimage);
    tracker.addImage(theImage, 0);
    try {
      showStatus("Loading Image...");
      tracker.waitForID(0);
      showStatus("");
    }
    catch(InterruptedException e) {
        // When the wait is interrupted, a blank image of the applet's size is returned in place of
        // the picture.
        return createImage(this.size().width,this.size().height);
    }
    int w = theImage.getWidth(this);
    int h = theImage.getHeight(this);
    int[] pix = new int[w * h];
    // Grabs the full w by h pixel block into pix in row order, with w as the scan width.
    PixelGrabber pg = new PixelGrabber(theImage,0,0,w,h,pix,0,w);
    try {
      pg.grabPixels();
    }
    catch(InterruptedException e) {
      System.err.println("interrupted waiting for pixels!");
      showStatus("Image loading error");
      return createImage(this.size().width,this.size().height);
    }
    // The ABORT status bit means the pixels were not fully delivered, so a blank image is returned
    // instead.
    if((pg.status()&ImageObserver.ABORT) != 0) {
      System.err.println("image fetch aborted or errored");
      showStatus("Image loading error");
      return createImage(this.size().width,this.size().height);
    }
    // Builds the returned image from the copied pixel array with the same size and scan width.
    return createImage(new MemoryImageSource(w, h, pix, 0, w));
  }

  /**
   * Animation loop, run on mainthread. Each pass advances the entering image one step, paints, and
   * sleeps either STEPDELAY or, just after a landing, the landed image's pause.
   */
  public void run() {
    waiting = true;
    previmage = -1;
    nextimage = 0;
    prevx = borderwidth;
    prevy = borderwidth;
    nextx = borderwidth;
    nexty = borderwidth;
    // Starting with scrollend true makes the first pass treat image 0 as landed. The indices
    // advance to previmage 0 and nextimage 1 (0 with a single image), and waiting makes that pass
    // sleep image 0's pause.
    scrollend = true;
    // Exits when stop clears threadflag or when a later start has put a different thread in
    // mainthread.
    while (threadflag && mainthread == Thread.currentThread()) {
      // Each slide case moves the entering image 1 px per step toward the border inset on its
      // axes, clamps at the inset and sets scrollend on arrival. A 120 px image entering from the
      // left with a 2 px border starts at -120 and needs 122 steps, about 6.6 s at a 54 ms
      // STEPDELAY.
      switch(imagetransition[nextimage]) {
        case 0:
        nexty = nexty + 1;
        if(nexty > borderwidth) {nexty = borderwidth;}
        if(nexty >= borderwidth) {scrollend = true;}
        break;
        case 1:
        nextx = nextx + 1;
        nexty = nexty + 1;
        if(nextx > borderwidth) {nextx = borderwidth;}
        if(nexty > borderwidth) {nexty = borderwidth;}
        if(nexty >= borderwidth && nextx >= borderwidth) 
          {scrollend = true;}
        break;
        case 2:
        nextx = nextx - 1;
        nexty = nexty + 1;
        if(nextx < borderwidth) {nextx = borderwidth;}
        if(nexty > borderwidth) {nexty = borderwidth;}
        if(nexty >= borderwidth && nextx <= borderwidth) 
          {scrollend = true;}
        break;
        case 3:
        nextx = nextx - 1;
        if(nextx < borderwidth) {nextx = borderwidth;}
        if(nextx <= borderwidth) {scrollend = true;}
        break;
        case 4:
        nextx = nextx - 1;
        nexty = nexty - 1;
        if(nextx < borderwidth) {nextx = borderwidth;}
        if(nexty < borderwidth) {nexty = borderwidth;}
        if(nexty <= borderwidth && nextx <= borderwidth) 
          {scrollend = true;}
        break;
        case 5:
        nexty = nexty - 1;
        if(nexty < borderwidth) {nexty = borderwidth;}
        if(nexty <= borderwidth) {scrollend = true;}
        break;
        case 6:
        nextx = nextx + 1;
        nexty = nexty - 1;
        if(nextx > borderwidth) {nextx = borderwidth;}
        if(nexty < borderwidth) {nexty = borderwidth;}
        if(nexty <= borderwidth && nextx >= borderwidth) 
          {scrollend = true;}
        break;
        case 7:
        nextx = nextx + 1;
        if(nextx > borderwidth) {nextx = borderwidth;}
        if(nextx >= borderwidth) {scrollend = true;}
        break;
        case 8:
        // Grows the image 2 px each way while moving its corner up and left by 1, so it stays
        // centered. When the corner passes the inset, the size snaps to the image's full width or
        // height.
        nextw = nextw + 2;
        nexth = nexth + 2;
        nextx = nextx - 1;
        nexty = nexty - 1;
        if(nextx < borderwidth) {
          nextx = borderwidth;
          nextw = image[nextimage].getWidth(imageObserver);
        }
        if(nexty < borderwidth) {
          nexty = borderwidth;
          nexth = image[nextimage].getHeight(imageObserver);
        }
        if(nexty <= borderwidth && nextx <= borderwidth) 
          {scrollend = true;}
        break;
        case 9:
        // Shrinks the shown image 2 px each way around its center; the transition ends when either
        // side reaches 0.
        prevw = prevw - 2;
        prevh = prevh - 2;
        prevx = prevx + 1;
        prevy = prevy + 1;
        if(prevw < 0) {prevw = 0;}
        if(prevh < 0) {prevh = 0;}
        if(!(prevw > 0 && prevh > 0)) 
          {scrollend = true;}
        break;
        default:
        nextx = borderwidth;
        nexty = borderwidth;
      } //switch of image transition type
      // The landing advances both indices with wraparound, then places the new entering image at
      // its start position.
      if(scrollend) {
        nextimage = nextimage + 1;
        previmage = previmage + 1;
        if(previmage >= nimages) {previmage = 0;}
        if(nextimage >= nimages) {nextimage = 0;}
        prevx = borderwidth;
        prevy = borderwidth;
        // Entry positions put the next image just outside the applet on the side named by its
        // transition. Negative width or height is used for top and left, and WIDTH or HEIGHT for
        // right and bottom. It then moves 1 px per step, with STEPDELAY ms between steps, until it
        // lands on the border inset.
        switch(imagetransition[nextimage]) {
          case 0:
            nextx = borderwidth;
            nexty = -image[nextimage].getHeight(imageObserver);
            break;
          case 1:
            nextx = -image[nextimage].getWidth(imageObserver);
            nexty = -image[nextimage].getHeight(imageObserver);
            break;
          case 2:
            nextx = WIDTH;
            nexty = -image[nextimage].getHeight(imageObserver);
            break;
          case 3:
            nextx = WIDTH;
            nexty = borderwidth;
            break;
          case 4:
            nextx = WIDTH;
            nexty = HEIGHT;
            break;
          case 5:
            nextx = borderwidth;
            nexty = HEIGHT;
            break;
          case 6:
            nextx = -image[nextimage].getWidth(imageObserver);
            nexty = HEIGHT;
            break;
          case 7:
            nextx = -image[nextimage].getWidth(imageObserver);
            nexty = borderwidth;
            break;
          case 8:
            nextw = 0;
            nexth = 0;
            nextx = (image[nextimage].getWidth(imageObserver)/2) + 
                    borderwidth;
            nexty = (image[nextimage].getHeight(imageObserver)/2) + 
                    borderwidth;
            break;
          case 9:
            // The outside transition starts from the new shown image at full size and keeps the
            // next image at rest underneath it.
            prevw = image[previmage].getWidth(imageObserver);
            prevh = image[previmage].getHeight(imageObserver);
            prevx = borderwidth;
            prevy = borderwidth;
            nextx = borderwidth;
            nexty = borderwidth;
        } 
        // Makes this pass sleep the newly shown image's pause instead of STEPDELAY.
        waiting = true;
      }
      // Paints straight onto the applet's own graphics on this thread every pass, then releases
      // that context.
      Graphics g = this.getGraphics();
      paint(g);
      g.dispose();
      // The shown image is drawn once before the thread stops itself when it reaches the STOP
      // index; stopIndex -1 never matches.
      if(stopIndex == previmage) {
        try {
          mainthread.stop();
        } catch(Exception e) {
          System.out.println("Failed to stop thread.");
          // If the stop call throws, that image's pause is set to 9999999 ms, which holds it on
          // screen that long before the loop goes on.
          imagepause[previmage] = 9999999;
        }
      }
      // After the pause both flags are cleared, so the next pass starts the entering image's
      // transition.
      if(waiting) {
        try {
            // An interrupted sleep is only printed and the loop goes on.
            Thread.sleep(imagepause[previmage]);
        }
        catch(InterruptedException e) {
            System.out.println("Error - The thread failed to sleep");
        }
        waiting = false;
        scrollend = false;
      } else {
        try {
            Thread.sleep(STEPDELAY);
        }
        catch(InterruptedException e) {
            System.out.println("Error - The thread failed to sleep");
        }
      }
    }
  }

  public void init() {
    // Keeps the loading screen until start finishes.
    started = false;
  }

  /** Builds a font from the font name, style and size in the 
  * parameter. */
  public static Font verifyfnt(String fromapplet, String dfvalue, String separator) {
    // Reads a "name<sep>style<sep>size" string; with separator "|", "Arial|B|14" gives bold Arial
    // at size 14.
    Font outfont;
    String dffnname = "Courier";
    String dffnstyle = "N";
    int dffnsize = 12;
    try
      {
      fromapplet = fromapplet.trim();
      }
    catch(Exception e)
      {
      // Null input becomes this string, which verifystr then keeps, so dfvalue applies only to an
      // empty string.
      fromapplet = "Courier|N|10";
      }
    String thisstring = verifystr(fromapplet, dfvalue);
    String fontname = dffnname;
    String fontstyle = dffnstyle;
    int fontsize = dffnsize;
    StringTokenizer st = new StringTokenizer(thisstring, separator);
    try
      {
        if(st.hasMoreTokens())
          fontname = st.nextToken();
        if(st.hasMoreTokens())
          fontstyle = (st.nextToken()).toUpperCase();
        if(st.hasMoreTokens())
          fontsize = Integer.parseInt(st.nextToken());
        if(fontstyle.equals("B"))
          outfont = new Font(fontname, Font.BOLD, fontsize);
        else if(fontstyle.equals("I"))
          outfont = new Font(fontname, Font.ITALIC, fontsize);
        else if(fontstyle.equals("BI") || fontstyle.equals("IB"))
          outfont = new Font(fontname, Font.BOLD + Font.ITALIC, fontsize);
        else
          outfont = new Font(fontname, Font.PLAIN, fontsize);
      }
    catch(Exception e)
      {
      // A size that is not an integer makes parseInt throw and gives plain Courier at 12.
      outfont = new Font(dffnname, Font.PLAIN, dffnsize);
      }
    return outfont;
  }

  /** Verifies that the applet parameter value is a numeric. */
  public static int verifyint(String fromapplet) {
    // Null input becomes "0"; surrounding spaces are trimmed, so " 12 " gives 12, while "12.5"
    // fails the parse and gives 0.
    String dfvalue = "0";
    try {
      fromapplet = fromapplet.trim();
    } catch(Exception e) {
      fromapplet = dfvalue;
    }
    int intanswer = 0;
    try {
      intanswer = Integer.parseInt(fromapplet);
    } catch(Exception e) {
      intanswer = 0;
    }
    return intanswer;
  }

  /** Verifies that the applet parameter value is a double value */
  public static double verifydbl(String fromapplet) {
    // Null or unparsable input gives 0.0; the parsed value goes through float, so it keeps only
    // float precision.
    String dfvalue = "0.0";
    try {
      fromapplet = fromapplet.trim();
    } catch(Exception e) {
      fromapplet = dfvalue;
    }
    double dblanswer = 0;
    try {
      dblanswer = Double.valueOf(fromapplet).floatValue();
    } catch(Exception e) {
      dblanswer = 0;
    }
    return dblanswer;
  }

  /**
   * Loads and parses the data file in two passes over its lines: first counting IMG tags to size
   * the arrays, then reading the tags in order.
   */
  private void get_datafromfile(String file) {

    URL datafileurl = null;

    URLConnection uc = null;
    DataInputStream di = null;

    // Fresh vectors on each load, so a restart does not keep the areas or lines of the previous
    // file.
    areadata = new Vector();
    imagedata = new Vector();

    try {
      // The data file path is resolved against the code base; a malformed URL sets error and
      // returns before any parsing.
      datafileurl = new URL(this.getCodeBase(), file);
    } catch(MalformedURLException mue) {
      System.out.println("Bad URL for File Location : " + file);
      error = true;
      return;
    }

    try {
      uc = datafileurl.openConnection();
      uc.connect();
      di = new DataInputStream(new BufferedInputStream(uc.getInputStream()));
      // Reads every line before parsing; a tag split across two lines is not joined.
      while((line = di.readLine()) != null) {
        imagedata.addElement(line);
      }    
    } catch (IOException e) {
      // On a read failure the error screen is painted, but parsing still runs over the lines read
      // so far.
      System.out.println("IO Error:" + e.getMessage());
      error = true;
      paint(this.getGraphics());
    } finally {
      try {
        if(di != null) {di.close();}
      } catch(IOException e) {
      }
    }

    boolean lastchunk = false;
    nimages = 0;
    // Counts each "<IMG" occurrence, case-sensitive, cutting the line after each match so several
    // per line count. "<IMG left,a.gif><PAUSE 3><IMG b.gif>" counts 2.
    Enumeration idata = imagedata.elements();
    while(idata.hasMoreElements()) {
      line = (String)(idata.nextElement());
      lastchunk = false;
      while(!lastchunk) {
        tagStart = line.indexOf("<IMG");
        if(tagStart > -1) {
          nimages = nimages + 1;
          line = line.substring(tagStart + 4);
        } else {
          lastchunk = true;
          line = "";
        }
        if(line.length() < 1)
          lastchunk = true;
      }
    }
    image = new Image[nimages];
    imagepause = new int[nimages];
    imagetransition = new int[nimages];
    int tagIndicator = -1;
    index = 0;
    // -1 means no STOP tag; run never matches it.
    stopIndex = -1;
    // the first image keeps index 0
    boolean nextindex = true;
    Enumeration data = imagedata.elements();
    while(data.hasMoreElements()) {
      line = (String)(data.nextElement());
      lastchunk = false;
      while(!lastchunk) {
        // Each pass takes the first "<" in the rest of the line and checks which tag name begins
        // exactly there.
        tagStart = line.indexOf("<");
        tagIndicator = 0;
        if(tagStart > -1) {
          if(line.indexOf("<IMG") == tagStart) {tagIndicator = 1;}
          if(line.indexOf("<PAUSE") == tagStart) {tagIndicator = 2;}
          if(line.indexOf("<LINK") == tagStart) {tagIndicator = 3;}
          if(line.indexOf("<STOP>") == tagStart) {tagIndicator = 4;}
        } else {
          lastchunk = true;
          line = "";
          tagIndicator = 0;
        }
        switch(tagIndicator) {
          case 1:
            tagEnd = line.indexOf(">");
            if(tagEnd > -1) {
              // Each IMG after the first moves to the next array slot; PAUSE, LINK and STOP tags
              // then apply to this latest image.
              if(!(nextindex)) {
                index = index + 1;
              }
              nextindex = false;
              commaPos = line.indexOf(",");
              if(commaPos > -1 && commaPos < tagEnd) {
                // The transition name lies between "<IMG " and the first comma inside the tag. With
                // no comma there the transition is top and the name starts right after "<IMG ".
                imagetransition[index] = verifyTrans(line.substring(
                                           tagStart + 5,commaPos));
              } else {
                imagetransition[index] = 0;
                commaPos = tagStart + 4;
              }
              // "<IMG right,pics/a.gif>" gives transition 3 and file "pics/a.gif", and "<IMG
              // a.gif>" takes the file from just after "<IMG ", giving "a.gif".
              String thisimage = line.substring(commaPos + 1,tagEnd);
              image[index] = downloadImage(thisimage);
              // Default pause for this image until a later PAUSE tag overrides it.
              imagepause[index] = PAUSETIME;
              line = line.substring(tagEnd + 1);
            } else {
              // An IMG tag with no ">" on this line is skipped past "<IMG " and the scan
              // continues.
              line = line.substring(tagStart + 5);
            }
            break;
          case 2:
            tagEnd = line.indexOf(">");
            if(tagEnd > -1) {
              // The number starts after "<PAUSE " and is rounded to whole seconds: "<PAUSE 2.5>"
              // gives 3000 ms.
              pauseSeconds = verifydbl(line.substring(
                                         tagStart + 7,tagEnd));
              imagepause[index] = ((int)Math.round(pauseSeconds)) * 1000;
              line = line.substring(tagEnd + 1);
            } else {
              line = line.substring(tagStart + 6);
            }
            break;
          case 3:
            tagEnd = line.indexOf(">");
            if(tagEnd > -1) {
              int areaX = 0;
              int areaY = 0;
              int areaW = WIDTH;
              int areaH = HEIGHT;
              String thisurl = " ";
              String theframe = "_self";
              // Fields after "<LINK " are url,target,x,y,w,h; missing width or height default to
              // the applet's size. "<LINK page.htm,_blank,10,20,50,30>" gives left 10, top 20,
              // right 60 and bottom 50.
              linkfields = verifystr(line.substring(tagStart + 6,tagEnd),
                                " ,_self,0,0");
              st = new StringTokenizer(linkfields,",");
              if(st.hasMoreTokens()) { thisurl = st.nextToken();}
              if(st.hasMoreTokens()) { theframe = st.nextToken();}
              if(st.hasMoreTokens()) { areaX = verifyint(st.nextToken());}
              if(st.hasMoreTokens()) { areaY = verifyint(st.nextToken());}
              if(st.hasMoreTokens()) { areaW = verifyint(st.nextToken());}
              if(st.hasMoreTokens()) { areaH = verifyint(st.nextToken());}
              // Areadata receives y before x, then the bottom (y + h) and right (x + w) edges.
              areadata.addElement(new Areadata(index, areaY, areaX, areaY + areaH, 
                                               areaX + areaW, 3, thisurl, theframe));
              line = line.substring(tagEnd + 1);
            } else {
              line = line.substring(tagStart + 5);
            }
            break;
          case 4:
            // Drops "<STOP>" and marks the current image as the one where the show ends.
            line = line.substring(tagStart + 6);
            stopIndex = index;
            break;
          default:
            // skip past an unknown tag so the scan moves on
            if(tagStart > -1) {
              line = line.substring(tagStart + 1);
            }
            break;
        }
        // An empty remainder ends this line's scan, and parsing moves to the next line.
        if(line.length() < 1)
          lastchunk = true;
      }
    }
  }

}
