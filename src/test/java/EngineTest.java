/*
 * Checks the tile-map engine (GameCanvas, ScrollMapLayer, SpriteFrame and AnimatedTile) against
 * the emulated MIDlet that Game.start brings up. Each test takes a canvas from canvas() and drives
 * one area: resource packs, palette patching, music tracks, map scrolling, cell drawing, animation
 * timing, and key mapping. Small helpers build in-memory fixtures, such as a colour sheet, an 8×8
 * tiled map and a hand-written pack. Painted pixels can then be compared with colours computed
 * separately. CanvasAccess is the way in to tracks, key mapping, painting and key presses.
 */
import static org.junit.Assert.*;

import app.tilemap.AnimatedTile;
import app.tilemap.CanvasAccess;
import app.tilemap.GameCanvas;
import app.tilemap.ScrollMapLayer;
import app.tilemap.Sequencer;
import app.tilemap.SpriteFrame;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.CRC32;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;
import org.junit.Test;

public class EngineTest {
	/**
	 * One colour per tile cell of the test sheet, so the colour expected at any map cell is
	 * TILES[tile(x, y)].
	 */
	static final int[] TILES = { 0xff0000, 0x00ff00, 0x0000ff, 0xffff00 };
	static final int FILL = 0x202020;

	/**
	 * Starts the shared MIDlet once, then builds a separate canvas on it at 15 fps, so a test does
	 * not work on the canvas the game itself runs.
	 */
	static GameCanvas canvas() {
		Game.start();
		return new GameCanvas(PZMIDlet.instance, 15);
	}

	/**
	 * Map sizes are checked in pixels as chunks × cells per chunk × cell size. Stage 4 is 3904
	 * wide, the other stages 2000, and every stage is 208 high, the screen height that Game gives
	 * the device.
	 */
	@Test
	public void packsLoadEveryNameTheGameAsksForAndClearEmptiesThem() {
		GameCanvas canvas = canvas();
		canvas.loadResources("/title.bin");
		assertNotNull(canvas.getImage("title.png"));
		assertNotNull(canvas.getImage("titlebg.png"));
		for (String name : new String[] { "titlepp", "titleOption", "titleboom" })
			assertNotNull(name, canvas.getAnimation(name).tileSet.image);

		// Loading a second pack drops what the first one loaded, so title.png is gone afterwards.
		canvas.loadResources("/player.bin");
		assertNull(canvas.getImage("title.png"));
		assertEquals(6, canvas.getSprite("num").cellWidth);
		assertEquals(3, canvas.getSprite("icon").image.getWidth() / canvas.getSprite("icon").cellWidth);
		String[] names = { "player", "enemy", "bullet", "item", "boom", "boss1", "boss2", "boss3", "boss4" };
		int[] sequences = { 5, 10, 8, 1, 1, 1, 1, 1, 1 };
		for (int i = 0; i < names.length; i++) {
			AnimatedTile animation = canvas.getAnimation(names[i]);
			assertNotNull(names[i], animation.tileSet.image);
			assertEquals(names[i], sequences[i], animation.frames.length);
		}
		for (int stage = 1; stage <= 4; stage++) {
			ScrollMapLayer map = canvas.loadPattern("/player.bin", "stage" + stage);
			SpriteFrame tiles = canvas.getSprite(map.tileSetKey);
			assertEquals(stage == 4 ? 3904 : 2000, map.tiles.length * map.chunkSize[0] * tiles.cellWidth);
			assertEquals(208, map.tiles[0].length * map.chunkSize[1] * tiles.cellHeight);
			assertNotNull(canvas.loadRawBytes("/player.bin", "boss" + stage + ".png"));
		}
		// A name the pack lacks gives null, for a map and for a raw entry alike, rather than an
		// exception.
		assertNull(canvas.loadPattern("/player.bin", "stage5"));
		assertNull(canvas.loadRawBytes("/player.bin", "boss5.png"));

		// clearResources empties the image, sprite and animation lookups together.
		canvas.clearResources();
		assertNull(canvas.getImage("num.png"));
		assertNull(canvas.getSprite("num"));
		assertNull(canvas.getAnimation("player"));

		// The small fixture pack holds two strings and two frame entries. "walk" has two rows and
		// "skip" one, while "run" is absent and reads as null.
		canvas.loadResources("/tiny.bin");
		assertArrayEquals(new String[] { "one", "two" }, canvas.getStrings());
		short[][] walk = canvas.loadFrameData("/tiny.bin", "walk");
		assertEquals(2, walk.length);
		assertEquals(8, walk[1][0]);
		assertEquals(14, walk[1][6]);
		assertEquals(1, canvas.loadFrameData("/tiny.bin", "skip").length);
		assertNull(canvas.loadFrameData("/tiny.bin", "run"));
	}

	/** Loads its own copy of Piecemeal, whose resource streams read and skip at most 7 bytes a call. */
	static class PiecemealLoader extends ClassLoader {
		/**
		 * Bytes served in place of any resource named long.bin.
		 */
		final byte[] longPack;

		PiecemealLoader(byte[] longPack) {
			super(EngineTest.class.getClassLoader());
			this.longPack = longPack;
		}

		/**
		 * Only Piecemeal is defined here, from the parent's own class bytes, and every other class
		 * is delegated to the parent. Class.getResourceAsStream on a class defined by this loader
		 * calls this loader's getResourceAsStream. findLoadedClass returns the earlier definition,
		 * because defining the same name twice in one loader throws.
		 */
		protected synchronized Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
			if (!name.equals(Piecemeal.class.getName())) return super.loadClass(name, resolve);
			Class<?> loaded = findLoadedClass(name);
			if (loaded != null) return loaded;
			ByteArrayOutputStream code = new ByteArrayOutputStream();
			try (InputStream in = getParent().getResourceAsStream(name + ".class")) {
				for (int b; (b = in.read()) != -1;) code.write(b);
			} catch (IOException e) {
				throw new ClassNotFoundException(name, e);
			}
			return defineClass(name, code.toByteArray(), 0, code.size());
		}

		public InputStream getResourceAsStream(String name) {
			// Class.getResourceAsStream strips the leading slash, so "/long.bin" arrives here as
			// "long.bin" and is served from memory, while every other name comes from the parent.
			InputStream in = name.equals("long.bin") ? new ByteArrayInputStream(longPack) : getParent().getResourceAsStream(name);
			// The wrapper caps each array read and each skip at 7 bytes. A reader that takes one
			// call's result as the whole block gets a short block.
			return new FilterInputStream(in) {
				public int read(byte[] b, int off, int len) throws IOException {
					return super.read(b, off, Math.min(len, 7));
				}

				public long skip(long n) throws IOException {
					return super.skip(Math.min(n, 7));
				}
			};
		}
	}

	/**
	 * Adds nothing to GameCanvas. It gives PiecemealLoader a class to redefine, and its public
	 * constructor lets the test build it by reflection.
	 */
	public static class Piecemeal extends GameCanvas {
		public Piecemeal(MIDlet midlet, int fps) {
			super(midlet, fps);
		}
	}

	/** A pack whose first block, of maps, is longer than 32767 bytes; then frames and strings. */
	static byte[] longPack() throws IOException {
		// One frame entry, "walk", whose leading short 14 equals the byte size of the seven shorts
		// 1..7 after it.
		ByteArrayOutputStream frames = new ByteArrayOutputStream();
		DataOutputStream f = new DataOutputStream(frames);
		f.writeByte(1);
		f.writeUTF("walk");
		f.writeShort(14);
		for (int i = 1; i <= 7; i++) f.writeShort(i);
		ByteArrayOutputStream pack = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(pack);
		// Block tag 3 with a 40001-byte body of zeros. 40001 is past 32767, so its short length
		// reads back negative if taken as signed.
		out.writeByte(3);
		out.writeShort(40001);
		out.write(new byte[40001]);
		out.writeByte(4);
		out.writeShort(frames.size());
		frames.writeTo(out);
		// The strings block is 7 bytes long: a 2-byte count of 1, then writeUTF's 2-byte length
		// and the 3 bytes of "one".
		out.writeByte(5);
		out.writeShort(7);
		out.writeShort(1);
		out.writeUTF("one");
		// A tag of -1 follows the last block.
		out.writeByte(-1);
		return pack.toByteArray();
	}

	/**
	 * The piecemeal canvas has to read the same bytes as a plain canvas, although its streams give
	 * at most 7 bytes a call. It also has to skip long.bin's 40001-byte block in 7-byte pieces to
	 * reach the frames and strings behind it.
	 */
	@Test
	public void packsReadWholeFromStreamsThatGiveLessThanAskedAndPastLongBlocks() throws Exception {
		GameCanvas plain = canvas();
		// Built reflectively so that the class in use is the one PiecemealLoader defined. The cast
		// to GameCanvas works because GameCanvas itself still comes from the parent loader.
		GameCanvas canvas = (GameCanvas) new PiecemealLoader(longPack()).loadClass(Piecemeal.class.getName())
				.getConstructor(MIDlet.class, int.class).newInstance(PZMIDlet.instance, 15);
		canvas.loadResources("/title.bin");
		assertNotNull(canvas.getImage("title.png"));
		assertNotNull(canvas.getImage("titlebg.png"));
		assertArrayEquals(plain.loadRawBytes("/player.bin", "boss2.png"), canvas.loadRawBytes("/player.bin", "boss2.png"));
		assertNotNull(canvas.loadPattern("/player.bin", "stage4"));

		canvas.loadResources("/long.bin");
		assertArrayEquals(new String[] { "one" }, canvas.getStrings());
		assertEquals(7, canvas.loadFrameData("/long.bin", "walk")[0][6]);
	}

	/**
	 * Palette entry 1 is recoloured to (10, 20, 30), which shows as 0x0a141e at (5, 5). Then the
	 * PLTE chunk's CRC is checked in the png array that was passed in, after the call.
	 */
	@Test
	public void patchedImageShowsTheNewColourAndKeepsThePaletteCrcRight() {
		GameCanvas canvas = canvas();
		byte[] png = canvas.loadRawBytes("/player.bin", "boss2.png");
		Image patched = canvas.createPatchedImage(png, 1, new byte[] { 10, 20, 30 });
		assertEquals(0x0a141e, Game.rgb(patched, 5, 5));
		// The hibyte-0 String constructor maps each byte to one char, so a char index is also a
		// byte offset.
		int at = new String(png, 0).indexOf("PLTE");
		// The big-endian chunk length sits in the four bytes before the chunk type.
		int length = (png[at - 4] & 0xff) << 24 | (png[at - 3] & 0xff) << 16 | (png[at - 2] & 0xff) << 8 | png[at - 1] & 0xff;
		CRC32 crc = new CRC32();
		// A PNG chunk's CRC covers its 4 type bytes plus its data, but not its length.
		crc.update(png, at, 4 + length);
		// The stored CRC follows the data, big-endian. The 0xffL mask keeps the top byte from
		// sign-extending into a negative long.
		long stored = (png[at + 4 + length] & 0xffL) << 24 | (png[at + 5 + length] & 0xff) << 16
				| (png[at + 6 + length] & 0xff) << 8 | png[at + 7 + length] & 0xff;
		assertEquals(crc.getValue(), stored);
		// Three bytes are no PNG, and the call gives null rather than throwing.
		assertNull(canvas.createPatchedImage(new byte[] { 1, 2, 3 }, 0, new byte[] { 1, 2, 3 }));
	}

	@Test
	public void tracksPlayLoopStopPauseMuteAndRelease() {
		GameCanvas canvas = canvas();
		canvas.loadTracks(new String[] { "/title.MID", "/game.MID" });
		Player title = CanvasAccess.track(canvas, 0), game = CanvasAccess.track(canvas, 1);
		canvas.playTrack(0, true);
		assertEquals(Player.STARTED, title.getState());
		canvas.playTrack(1, false);
		// Playing another track stops the previous one, which is left prefetched rather than
		// closed.
		assertEquals(Player.PREFETCHED, title.getState());
		assertEquals(Player.STARTED, game.getState());
		// A track played once is not started again on resume; a looping one is.
		canvas.setMusicPaused(true);
		assertEquals(Player.PREFETCHED, game.getState());
		// Pausing also rewinds the track to media time 0.
		assertEquals(0, game.getMediaTime());
		canvas.setMusicPaused(false);
		assertEquals(Player.PREFETCHED, game.getState());
		canvas.playTrack(0, true);
		canvas.setMusicPaused(true);
		canvas.setMusicPaused(false);
		assertEquals(Player.STARTED, title.getState());

		canvas.setMuted(true);
		assertTrue(canvas.isMuted());
		assertEquals(Player.PREFETCHED, title.getState());
		// Muting stops playback but keeps track 0 current, so unmuting starts it again.
		assertEquals(0, CanvasAccess.currentTrack(canvas));
		canvas.setMuted(false);
		assertEquals(Player.STARTED, title.getState());

		// Index -1 stops playback and leaves no current track.
		canvas.playTrack(-1, true);
		assertEquals(-1, CanvasAccess.currentTrack(canvas));
		assertEquals(Player.PREFETCHED, title.getState());
		// Index 5 is past the two loaded tracks and also leaves no current track.
		canvas.playTrack(5, true);
		assertEquals(-1, CanvasAccess.currentTrack(canvas));
		canvas.releaseTracks();
		assertEquals(Player.CLOSED, title.getState());
		assertEquals(Player.CLOSED, game.getState());
	}

	/** A sheet of cells in one row, each filled with its colour. */
	static Image sheet(int[] colours, int cell) {
		Image image = Image.createImage(colours.length * cell, cell);
		Graphics g = image.getGraphics();
		for (int i = 0; i < colours.length; i++) {
			g.setColor(colours[i]);
			g.fillRect(i * cell, 0, cell, cell);
		}
		return image;
	}

	/**
	 * Tile pattern of the test map: (x + 2y) mod 4. For example (1,1) gives 3, (7,0) gives 3 and
	 * (0,1) gives 2.
	 */
	static int tile(int x, int y) {
		return (x + 2 * y) % 4;
	}

	/** An 8×8 cell map in four 4×4 chunks, seen through a 16×16 window. */
	static ScrollMapLayer map(boolean directDraw) {
		return map(new ScrollMapLayer(), directDraw);
	}

	/**
	 * Also refills a layer after releaseResources, as the scroll test does.
	 */
	static ScrollMapLayer map(ScrollMapLayer map, boolean directDraw) {
		map.chunkSize = new int[] { 4, 4 };
		// Indexed as [chunk x][chunk y][cell x in chunk][cell y in chunk].
		map.tiles = new byte[2][2][4][4];
		for (int x = 0; x < 8; x++)
			for (int y = 0; y < 8; y++)
				map.tiles[x / 4][y / 4][x % 4][y % 4] = (byte) tile(x, y);
		map.fillColor = FILL;
		CanvasAccess.setDirectDraw(map, directDraw);
		SpriteFrame tiles = new SpriteFrame();
		tiles.cellWidth = tiles.cellHeight = 8;
		tiles.setImage(sheet(TILES, 8));
		map.configure(tiles, null, 0, 0, 16, 16);
		return map;
	}

	/**
	 * Paints the layer and samples every third pixel. Each sample must show the colour of the map
	 * cell under it, found from scrollOffset with floorDiv and floorMod so that negative offsets
	 * still land on cells 0..7. With offset -4 and x 0, floorDiv(-4, 8) is -1, which floorMod
	 * turns into cell 7.
	 */
	static void assertWindow(ScrollMapLayer map) {
		Image window = Image.createImage(16, 16);
		map.paint(window.getGraphics());
		for (int x = 0; x < 16; x += 3)
			for (int y = 0; y < 16; y += 3) {
				int cx = Math.floorMod(Math.floorDiv(map.scrollOffset[0] + x, 8), 8);
				int cy = Math.floorMod(Math.floorDiv(map.scrollOffset[1] + y, 8), 8);
				assertEquals("at " + x + "," + y, TILES[tile(cx, cy)], Game.rgb(window, x, y));
			}
	}

	/**
	 * The same moves are checked with direct drawing on and off.
	 */
	@Test
	public void scrollMapRedrawsStripsOrAllAndWrapsAndReplacesTiles() {
		Game.start();
		for (boolean directDraw : new boolean[] { true, false }) {
			ScrollMapLayer map = map(directDraw);
			// The cache is 24×24, one 8-pixel cell more than the 16-pixel window each way.
			// drawSize is 64×64, eight cells of 8 pixels.
			assertArrayEquals(new int[] { 24, 24 }, map.cacheSize);
			assertArrayEquals(new int[] { 64, 64 }, map.drawSize);
			map.redrawAt(new int[] { 8, 8 });
			assertWindow(map);
			// Short steps and far jumps; after each one the whole window must match the map.
			int[][] targets = { { 20, 8 }, { 20, 20 }, { 4, 4 }, { 56, 56 } };
			for (int[] target : targets) {
				map.scrollTo(target);
				assertWindow(map);
			}
		}

		ScrollMapLayer map = map(true);
		// Without wrap, a cell off the 8×8 map reads -1.
		assertEquals(-1, map.getTile(-1, 0));
		assertEquals(-1, map.getTile(0, 8));
		map.redrawAt(new int[] { 8, 8 });
		// replaceTile returns the old tile. With false the map keeps the old tile, and with true
		// it stores the new one.
		assertEquals(tile(1, 1), map.replaceTile(1, 1, 0, false));
		assertEquals(tile(1, 1), map.getTile(1, 1));
		assertEquals(tile(1, 1), map.replaceTile(1, 1, 0, true));
		assertEquals(0, map.getTile(1, 1));
		Image window = Image.createImage(16, 16);
		map.paint(window.getGraphics());
		// The replaced cell shows in the next paint without another redraw call.
		assertEquals(TILES[0], Game.rgb(window, 12, 12));

		// With wrap on, coordinates wrap around the 8×8 map: (-1,0) reads cell (7,0) and (8,9)
		// reads cell (0,1).
		map.wrap = true;
		assertEquals(tile(7, 0), map.getTile(-1, 0));
		assertEquals(tile(0, 1), map.getTile(8, 9));
		map.replaceTile(1, 1, tile(1, 1), true);
		map.redrawAt(new int[] { 4, 4 });
		// An offset of -4 lies left of the map, so the window's left strip must come from column
		// 7.
		assertEquals(-4, map.scrollOffset[0]);
		assertWindow(map);

		// pixelToCell floors, so pixel -1 is cell -1. toScreen subtracts the offset of -4, so 20
		// becomes 24.
		assertArrayEquals(new int[] { -1, 1 }, map.pixelToCell(-1, 9));
		assertArrayEquals(new int[] { 16, 24 }, map.cellToPixel(2, 3));
		assertArrayEquals(new int[] { 24, 24 }, map.toScreen(new int[] { 20, 20 }));

		// A released layer given its tiles again is configured and scrolled anew.
		map.releaseResources();
		// Refills the same released object rather than a new one.
		map(map, true).redrawAt(new int[] { 8, 8 });
		map.scrollTo(new int[] { 20, 8 });
		assertWindow(map);
	}

	/** Draws cell 3 of a 2×2 sheet of 8×8 cells, each marked in its top-left quadrant. */
	static Image drawCell(boolean flipX, boolean flipY, boolean directDraw) {
		Image image = Image.createImage(16, 16);
		Graphics g = image.getGraphics();
		// Each cell gets a dark base with its TILES colour in the top-left 4×4 quadrant. Cell 3 is
		// base 0x404040 marked TILES[3].
		int[] base = { 0x400000, 0x004000, 0x000040, 0x404040 };
		for (int i = 0; i < 4; i++) {
			g.setColor(base[i]);
			g.fillRect(i % 2 * 8, i / 2 * 8, 8, 8);
			g.setColor(TILES[i]);
			g.fillRect(i % 2 * 8, i / 2 * 8, 4, 4);
		}
		SpriteFrame cells = new SpriteFrame();
		cells.cellWidth = cells.cellHeight = 8;
		cells.setImage(image);
		Image out = Image.createImage(20, 20);
		// Cell 3 lands at (6,6) and covers pixels 6..13 of a 20×20 white image.
		cells.drawCellAt(out.getGraphics(), 3, 6, 6, flipX, flipY, directDraw);
		return out;
	}

	@Test
	public void spriteCellsDrawAloneAndFlipAndAnimationsLoopOrEnd() {
		Game.start();
		boolean[][] flips = { { false, false }, { true, false }, { false, true }, { true, true } };
		for (boolean directDraw : new boolean[] { false, true })
			for (boolean[] flip : flips) {
				Image out = drawCell(flip[0], flip[1], directDraw);
				// Unflipped, the mark covers 6..9, so 7 is sampled. A flip moves it to 10..13, so
				// 12 is sampled.
				int markX = flip[0] ? 12 : 7, markY = flip[1] ? 12 : 7;
				assertEquals(TILES[3], Game.rgb(out, markX, markY));
				assertEquals(0x404040, Game.rgb(out, flip[0] ? 7 : 12, markY));
				// Pixels outside 6..13 stay white, so no other cell of the sheet is drawn.
				assertEquals(0xffffff, Game.rgb(out, 3, 3));
				assertEquals(0xffffff, Game.rgb(out, 16, 16));
			}

		// Frame 0 lasts 3 ticks and frame 1 one tick.
		AnimatedTile animation = new AnimatedTile();
		animation.frames = new byte[][][] { { { 2, 0, 0, 0, 0 }, { 0, 1, 0, 0, 0 } } };
		animation.start(0, true);
		int[] looping = { 0, 0, 1, 0, 0 };
		for (int expected : looping) {
			animation.advanceFrame();
			assertEquals(expected, animation.frame);
		}
		// The copy shares the frames array but starts at frame 0 with its own state.
		AnimatedTile copy = animation.copy();
		assertSame(animation.frames, copy.frames);
		assertEquals(0, copy.frame);
		// Played once, the animation stops on its last frame and sets finished, which the copy
		// does not share.
		animation.start(0, false);
		for (int i = 0; i < 5; i++) animation.advanceFrame();
		assertEquals(1, animation.frame);
		assertTrue(animation.finished);
		assertFalse(copy.finished);
	}

	@Test
	public void keysMapToActionsFpsShowsAndScenesClearHeldKeys() {
		GameCanvas canvas = canvas();
		// Pairs of raw key code and expected action. The codes for 1, 3 and # come back unchanged.
		int[][] keys = { { -6, 1024 }, { -7, 1025 }, { 50, 1 }, { 52, 2 }, { 54, 5 }, { 56, 6 }, { 53, 8 },
				{ -1, 1 }, { -2, 6 }, { -3, 2 }, { -4, 5 }, { -5, 8 }, { 49, 49 }, { 51, 51 }, { 35, 35 } };
		for (int[] key : keys) assertEquals("key " + key[0], key[1], CanvasAccess.mapKey(canvas, key[0]));
		// With game keys off, every code comes back as it was sent.
		canvas.useGameKeys = false;
		assertEquals(-6, CanvasAccess.mapKey(canvas, -6));
		assertEquals(50, CanvasAccess.mapKey(canvas, 50));

		Image frame = Image.createImage(176, 208);
		CanvasAccess.paint(canvas, frame.getGraphics());
		// The region StartTest.count checks holds no 0xff0000 until showFps is set.
		assertEquals(0, StartTest.count(frame, 0, 16, 0xff0000));
		canvas.showFps = true;
		CanvasAccess.paint(canvas, frame.getGraphics());
		assertTrue(StartTest.count(frame, 0, 16, 0xff0000) > 0);

		// A key still held when a scene is set leaves neither keyAction nor lastAction behind.
		CanvasAccess.press(canvas, 54);
		canvas.setScene(new Sequencer(canvas));
		assertEquals(0, canvas.keyAction);
		assertEquals(0, canvas.lastAction);
	}
}
