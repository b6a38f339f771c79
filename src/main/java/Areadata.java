/*
 * Serializable record of a rectangle on one image, with an integer action code, a URL and a target
 * string, all set once by the constructor and read through getters.
 */
import java.io.Serializable;

public class Areadata
  implements Serializable
{

  public int getAction()
  {
    return action;
  }

  public String getTarget()
  {
    return target;
  }

  /**
   * Coordinates come y before x: Areadata(0, 10, 20, 30, 40, ...) gives topy 10, leftx 20, bottomy
   * 30, rightx 40; nothing is checked.
   */
  public Areadata(int indx, int y1, int x1, int y2, int x2, int act, String url_, String targ_)
  {
    imageindex = indx;
    topy = y1;
    leftx = x1;
    bottomy = y2;
    rightx = x2;
    action = act;
    url = url_;
    target = targ_;
  }

  public int getLeftx()
  {
    return leftx;
  }

  public int getRightx()
  {
    return rightx;
  }

  public int getTopy()
  {
    return topy;
  }

  public int getImageindex()
  {
    return imageindex;
  }

  public String getUrl()
  {
    return url;
  }

  public int getBottomy()
  {
    return bottomy;
  }

  private int imageindex;
  private int topy;
  private int leftx;
  private int bottomy;
  private int rightx;
  private int action;
  private String url;
  private String target;
}
