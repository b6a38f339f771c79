import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Frame;
import java.awt.Label;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.MalformedURLException;
import java.net.URL;

/** Evaluation
* The evaluation notice: a small non-modal window, opened on every start of
* the applet, that tells the viewer this is an evaluation version, shows the
* title and opens the vendor's page through the applet's context.
*/
public class Evaluation extends Frame implements ActionListener {

  private Applet applet;
  private String url;

  public Evaluation(Applet thisapplet, String title, String thisurl) {
    super("Evaluation Version");
    applet = thisapplet;
    url = thisurl;
    setLayout(new BorderLayout());
    add(new Label("This is an evaluation version of:", Label.CENTER), BorderLayout.NORTH);
    add(new Label(title, Label.CENTER), BorderLayout.CENTER);
    Button visit = new Button("Visit the vendor's page");
    visit.addActionListener(this);
    add(visit, BorderLayout.SOUTH);
    // Closing the notice only disposes this window; the applet keeps running, and each start opens
    // a new notice.
    addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        dispose();
      }
    });
    pack();
    setVisible(true);
  }

  public void actionPerformed(ActionEvent evt) {
    try {
      // "_blank" asks the host to open the page in a new window so the applet's page stays. A URL
      // that doesn't parse is only printed, and the click does nothing else.
      applet.getAppletContext().showDocument(new URL(url), "_blank");
    } catch(MalformedURLException mue) {
      mue.printStackTrace();
    }
  }
}
