import static org.junit.Assert.*;

import app.tilemap.CanvasAccess;
import javax.microedition.media.Player;
import org.junit.Test;
import org.microemu.MIDletBridge;

public class QuitTest {
	@Test
	public void quitRowReleasesTheTuneEndsTheLoopAndTheMIDlet() {
		Game.title();
		Player tune = CanvasAccess.track(Game.canvas, 0);
		Game.canvas.stopped = false;
		Game.choose(3);
		assertEquals(Player.CLOSED, tune.getState());
		assertTrue(Game.canvas.stopped);
		// The host has taken the MIDlet down: its context is gone and another MIDlet runs.
		assertNull(MIDletBridge.getMIDletContext(PZMIDlet.instance));
		assertNotSame(PZMIDlet.instance, MIDletBridge.getCurrentMIDlet());
	}
}
