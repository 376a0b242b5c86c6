import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;
import org.junit.Test;

public class StartTest {
	static final int MONTERNET = 0x2878c8, CORNER = 0xc83c3c, PUBLISHER = 0x3ca03c, DEVELOPER = 0x9650b4;

	static void tickUntil(TitleScreen title, int index) {
		Game.tickUntil(100, () -> title.index == index);
		assertEquals(index, title.index);
	}

	@Test
	public void startsThenShowsTheThreeSplashStagesAndLoadsTheTitle() {
		Game.start();
		// The MIDlet's own loop was ticking the title screen on the current canvas.
		assertTrue(Game.tickedScene instanceof TitleScreen);
		assertSame(Game.canvas, Game.display().getCurrent());
		// With the system class loader, MicroEmulator's Image.createImage finds files through the
		// current MIDlet, which the host names only after the constructor whose loop ran the first
		// tick; so the splash is stepped again from a title screen made as PZMIDlet makes it.
		TitleScreen title = new TitleScreen(Game.canvas);
		Game.canvas.setScene(title);

		tickUntil(title, 1);
		assertEquals(MONTERNET, Game.rgb(Game.frame(), 88, 104));

		tickUntil(title, 3);
		Image corners = Game.frame();
		assertEquals(CORNER, Game.rgb(corners, 5, 5));
		assertEquals(PUBLISHER, Game.rgb(corners, 88, 120));
		assertEquals(0xffffff, Game.rgb(corners, 88, 90));

		// The developer logo opens in four quadrants, shows whole, then closes.
		tickUntil(title, 5);
		Game.tick(5);
		Image opening = Game.frame();
		assertEquals(DEVELOPER, Game.rgb(opening, 69, 92));
		assertEquals(0xffffff, Game.rgb(opening, 88, 104));
		Game.tick(15);
		assertEquals(DEVELOPER, Game.rgb(Game.frame(), 88, 104));
		Game.tick(10);
		Image closing = Game.frame();
		assertEquals(DEVELOPER, Game.rgb(closing, 69, 92));
		assertEquals(0xffffff, Game.rgb(closing, 88, 104));

		tickUntil(title, 10);
		assertTrue(countGreen(Game.frame(), 94, 110) > 0);
		assertNull(Game.canvas.imageMap);
		Game.tick(1);
		assertEquals(11, title.index);
		assertNotNull(Game.canvas.getImage("title.png"));
		assertEquals(0, countGreen(Game.frame(), 94, 110));
	}

	/** Pixels of green text (smoothed at its edges) in the rows from y0 to y1. */
	static int countGreen(Image image, int y0, int y1) {
		return count(image, y0, y1, 0x00ff00);
	}

	/** Pixels near the colour (each channel within 0x60) in the rows from y0 to y1. */
	static int count(Image image, int y0, int y1, int colour) {
		int count = 0;
		for (int y = y0; y < y1; y++)
			for (int x = 0; x < 176; x++) {
				int rgb = Game.rgb(image, x, y);
				boolean near = true;
				for (int shift = 0; shift < 24; shift += 8)
					near &= Math.abs((rgb >> shift & 0xff) - (colour >> shift & 0xff)) < 0x60;
				if (near) count++;
			}
		return count;
	}
}
