/*
 * Drives the title screen through the shared Game helper and checks it by sampling pixel colours,
 * the title tune's Player state and the screen's fields. The tests cover the looping animations,
 * the blinking prompt and the menu cursor limits. They also cover the help form reached from the
 * title and pause menus, the music toggle carrying over into the shooter screen, and pausing while
 * another Displayable covers the canvas. Each test starts from Game.title().
 */
import static org.junit.Assert.*;

import app.tilemap.CanvasAccess;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.StringItem;
import javax.microedition.media.Player;
import org.junit.Test;

public class TitleTest {
	/**
	 * Colours are 0xRRGGBB values, compared with what Game.rgb returns at fixed sample points.
	 */
	static final int BACKGROUND = 0x141e5a, LOGO = 0xe6b428, BOOM = 0xf06e1e, PANEL = 0x5a6eaa, CURSOR = 0x78c8e6;

	/**
	 * Index 0 of the canvas's players is the tune the title screen starts.
	 */
	static Player titleTrack() {
		return CanvasAccess.track(Game.canvas, 0);
	}

	@Test
	public void titleAnimatesPlaysItsTuneAndTheMenuOpensAndMovesWithinItsRows() {
		TitleScreen title = Game.title();
		assertEquals(11, title.index);
		assertEquals(Player.STARTED, titleTrack().getState());
		Image first = Game.frame();
		assertEquals(BACKGROUND, Game.rgb(first, 170, 100));
		assertEquals(LOGO, Game.rgb(first, 20, 120));
		assertEquals(BOOM, Game.rgb(first, 50, 2));
		// The boom blinks and both animations loop.
		Game.tick(4);
		assertEquals(BACKGROUND, Game.rgb(Game.frame(), 50, 2));
		assertEquals(1, title.logoEffect.frame);
		Game.tick(4);
		assertEquals(0, title.boomEffect.frame);
		assertEquals(0, title.logoEffect.frame);
		// The prompt blinks: drawn in 11 frames of every 12.
		int shown = 0;
		for (int i = 0; i < 12; i++)
			if (StartTest.countGreen(Game.frame(), 180, 196) > 0) shown++;
		assertEquals(11, shown);

		Game.tap(Game.FIRE);
		assertTrue(title.menuShown);
		// The menu opens over 10 ticks; the cursor shows once it is open.
		Game.tick(9);
		assertEquals(PANEL, Game.rgb(Game.frame(), 48, 90));
		Game.tick(1);
		assertEquals(CURSOR, Game.rgb(Game.frame(), 48, 90));
		// The cursor is clamped: UP on row 0 stays at 0, and five DOWNs from there stop at row 3.
		// Key code -1 then moves it up one row, from 3 to 2.
		Game.tap(Game.UP);
		assertEquals(0, title.selectedIndex);
		for (int i = 0; i < 5; i++) Game.tap(Game.DOWN);
		assertEquals(3, title.selectedIndex);
		Game.tap(-1);
		assertEquals(2, title.selectedIndex);
		assertEquals(12, title.index);
	}

	/**
	 * Calls the canvas's commandAction with the form's Back command, as the host would on that
	 * key, then waits until the canvas is shown again.
	 */
	static Form helpShownThenBack(String text) {
		Game.waitFor(() -> Game.display().getCurrent() instanceof Form);
		Form help = (Form) Game.display().getCurrent();
		assertEquals("帮助信息", help.getTitle());
		assertTrue(((StringItem) help.get(0)).getText().indexOf(text) >= 0);
		Command back = CanvasAccess.backCommand(Game.canvas);
		assertEquals("返回", back.getLabel());
		assertEquals(Command.BACK, back.getCommandType());
		Game.canvas.commandAction(back, help);
		Game.waitFor(() -> Game.canvas.isCanvasShown());
		return help;
	}

	@Test
	public void helpFromTheTitleMenuAndThePauseMenuGoesBackToTheCanvas() {
		TitleScreen title = Game.title();
		Game.choose(1);
		helpShownThenBack("数字键[1]");
		assertEquals(12, title.index);

		ShooterScreen game = Game.play();
		Game.tap(Game.SOFT);
		assertTrue(game.paused);
		// In the pause menu, one DOWN then FIRE picks the second row, which opens help.
		Game.tap(Game.DOWN);
		Game.tap(Game.FIRE);
		helpShownThenBack(ShooterScreen.HELP_TEXT);
		assertTrue(game.paused);
	}

	@Test
	public void musicRowStopsAndStartsTheTuneAndTheChoiceStays() {
		TitleScreen title = Game.title();
		Game.choose(2);
		// Turning music off leaves no current track and stops the title Player back to PREFETCHED,
		// not CLOSED.
		assertEquals(-1, TitleScreen.musicState);
		assertEquals(-1, CanvasAccess.currentTrack(Game.canvas));
		assertEquals(Player.PREFETCHED, titleTrack().getState());
		Game.tick(10);
		Image off = Game.frame();
		Game.tap(Game.FIRE);
		Game.tick(1);
		assertEquals(0, TitleScreen.musicState);
		assertEquals(Player.STARTED, titleTrack().getState());
		Game.tick(10);
		Image on = Game.frame();
		// Any one pixel differing in the menu's music label area between the off and on frames
		// proves the label was redrawn.
		boolean labelChanged = false;
		for (int x = 56; x < 120; x++)
			for (int y = 127; y < 143; y++)
				labelChanged |= Game.rgb(on, x, y) != Game.rgb(off, x, y);
		assertTrue(labelChanged);

		// Off again: the game's screen keeps the choice and starts no tune.
		Game.tap(Game.FIRE);
		Game.tick(1);
		Game.play();
		assertEquals(-1, CanvasAccess.currentTrack(Game.canvas));
		assertEquals(Player.PREFETCHED, titleTrack().getState());
		// musicState is static and outlives this test, so it is set back to on.
		TitleScreen.musicState = 0;
	}

	@Test
	public void coveredCanvasStopsTicksAndPausesTheTuneUntilShownAgain() throws Exception {
		TitleScreen title = Game.title();
		Game.display().setCurrent(new Form("来电"));
		Game.waitFor(() -> Game.canvas.hidden);
		assertEquals(Player.PREFETCHED, titleTrack().getState());
		int frames = Game.canvas.frameCount;
		// While hidden, a running loop adds no frames.
		runLoop(300);
		assertEquals(frames, Game.canvas.frameCount);

		Game.display().setCurrent(Game.canvas);
		Game.waitFor(() -> !Game.canvas.hidden);
		assertEquals(Player.STARTED, titleTrack().getState());
		runLoop(500);
		assertTrue(Game.canvas.frameCount > frames + 2);
	}

	/**
	 * Runs the canvas as a Runnable on its own thread for ms milliseconds, then sets stopped to
	 * end it and joins for at most two seconds.
	 */
	static void runLoop(long ms) throws InterruptedException {
		Game.canvas.stopped = false;
		Thread loop = new Thread(Game.canvas);
		loop.start();
		Thread.sleep(ms);
		Game.canvas.stopped = true;
		loop.join(2000);
	}
}
