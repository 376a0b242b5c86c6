import app.tilemap.CanvasAccess;
import app.tilemap.GameCanvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import org.microemu.app.Headless;

/**
 * Starts PZMIDlet once per test JVM the way MicroEmulator does, stops its loop, and steps it by
 * hand: ticks, key presses with the codes a phone sends, and painted frames.
 */
public class Game {
	static final int UP = 50, DOWN = 56, LEFT = 52, RIGHT = 54, FIRE = 53, SOFT = -6;

	static GameCanvas canvas;
	/** The scene that the MIDlet's own loop was ticking before it was stopped. */
	static Object tickedScene;

	interface Condition {
		boolean holds();
	}

	static synchronized GameCanvas start() {
		if (canvas == null) {
			Headless.main(new String[] { "--appclassloader", "system", "--resizableDevice", "176", "208", "PZMIDlet" });
			waitFor(() -> PZMIDlet.instance != null && PZMIDlet.instance.gameCanvas.isCanvasShown()
					&& PZMIDlet.instance.gameCanvas.frameCount > 1);
			canvas = PZMIDlet.instance.gameCanvas;
			tickedScene = canvas.scene;
			canvas.stopped = true;
			sleep(300);
		}
		return canvas;
	}

	static void waitFor(Condition condition) {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.holds()) {
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
			sleep(20);
		}
	}

	static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	/** One pass of the loop: the scene's tick, then the frame's action is consumed. */
	static void tick(int times) {
		for (int i = 0; i < times; i++) {
			canvas.scene.tick();
			canvas.lastAction = 0;
		}
	}

	static void press(int keyCode) {
		CanvasAccess.press(canvas, keyCode);
	}

	static void release(int keyCode) {
		CanvasAccess.release(canvas, keyCode);
	}

	/** Ticks until the condition holds, at most the given number of times; returns the ticks taken. */
	static int tickUntil(int most, Condition condition) {
		int ticks = 0;
		for (; ticks < most && !condition.holds(); ticks++) tick(1);
		return ticks;
	}

	/** Presses a key for one tick. */
	static void tap(int keyCode) {
		press(keyCode);
		tick(1);
		release(keyCode);
	}

	static Image frame() {
		Image image = Image.createImage(176, 208);
		CanvasAccess.paint(canvas, image.getGraphics());
		return image;
	}

	static int rgb(Image image, int x, int y) {
		int[] pixel = new int[1];
		image.getRGB(pixel, 0, 1, x, y, 1, 1);
		return pixel[0] & 0xffffff;
	}

	static Display display() {
		return Display.getDisplay(PZMIDlet.instance);
	}

	/** The title screen as the game rebuilds it after a game, loaded and waiting for FIRE. */
	static TitleScreen title() {
		start();
		// MicroEmulator hides a displayable after showing it again, so only a covered canvas is set.
		if (display().getCurrent() != canvas) display().setCurrent(canvas);
		waitFor(() -> canvas.isCanvasShown() && !canvas.hidden);
		canvas.releaseTracks();
		canvas.clearResources();
		TitleScreen title = new TitleScreen(canvas);
		title.index = 10;
		canvas.setScene(title);
		tick(1);
		return title;
	}

	/** From the title screen: opens the menu, moves to the row and chooses it. */
	static void choose(int row) {
		tap(FIRE);
		tick(10);
		for (int i = 0; i < row; i++) tap(DOWN);
		tap(FIRE);
		tick(1);
	}

	/** Stage 1 after its card, scrolling. */
	static ShooterScreen play() {
		title();
		choose(0);
		tick(2);
		ShooterScreen game = (ShooterScreen) canvas.scene;
		tick(22);
		return game;
	}
}
