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
  
  // The loop asks for the Display from its own thread while the host calls startApp; taking it
  // here first leaves one Display for both (MicroEmulator makes it on first request, unguarded).
  Display.getDisplay(this);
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
