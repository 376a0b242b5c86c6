import app.tilemap.GameCanvas;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class PZMIDlet extends MIDlet {
    static PZMIDlet instance;
    GameCanvas gameCanvas;
    
    public PZMIDlet() {
  // Stored so the static quit() can reach the running MIDlet.
  instance = this;
  
  gameCanvas = new GameCanvas(this, 15);
        
  gameCanvas.versionText = "1.00";

  gameCanvas.setScene(new TitleScreen(gameCanvas));
  
  gameCanvas.startThread();
    }
    
    public void startApp() {
  Display.getDisplay(this).setCurrent(gameCanvas);
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
    }
    
    /**
     * Call once only, because instance is cleared at the end.
     */
    public static void quit() {
        instance.destroyApp(true);
        instance.notifyDestroyed();
        instance = null;
    }
}
