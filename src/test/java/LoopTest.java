/*
 * Runs the canvas loop on its own thread with a 20 ms delay and a scene that only counts ticks.
 * After half a second it checks the count, then checks that quit ends the thread and removes the
 * MIDlet's context.
 */
import static org.junit.Assert.*;

import app.tilemap.GameCanvas;
import app.tilemap.Sequencer;
import org.junit.Test;
import org.microemu.MIDletBridge;

public class LoopTest {
	int ticks = 0;

	@Test
	public void loopTicksAtItsFixedStepUntilQuitEndsItAndTheMIDlet() throws Exception {
		GameCanvas canvas = Game.start();
		canvas.setScene(new Sequencer(canvas) {
			public void tick() {
				ticks++;
			}
		});
		canvas.frameDelay = 20;
		canvas.stopped = false;
		Thread loop = new Thread(canvas);
		loop.start();
		Thread.sleep(500);
		// Never more than one tick a step: no catching up.
		assertTrue("ticks " + ticks, ticks >= 10 && ticks <= 26);
		canvas.quit();
		loop.join(1000);
		assertFalse(loop.isAlive());
		assertNull(MIDletBridge.getMIDletContext(PZMIDlet.instance));
	}
}
