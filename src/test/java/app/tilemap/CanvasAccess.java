package app.tilemap;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Player;

/** Reaches the canvas members that only its own package sees: keys, paint, the form's Back, tracks. */
public class CanvasAccess {
	public static void press(GameCanvas canvas, int keyCode) {
		canvas.keyPressed(keyCode);
	}

	public static void release(GameCanvas canvas, int keyCode) {
		canvas.keyReleased(keyCode);
	}

	public static void paint(GameCanvas canvas, Graphics g) {
		canvas.paint(g);
	}

	/** The Back command of the form that showMessage put up last. */
	public static Command backCommand(GameCanvas canvas) {
		return canvas.backCommand;
	}

	public static int mapKey(GameCanvas canvas, int keyCode) {
		return canvas.mapKey(keyCode);
	}

	public static void setDirectDraw(ScrollMapLayer layer, boolean directDraw) {
		layer.directDraw = directDraw;
	}

	public static int currentTrack(GameCanvas canvas) {
		return canvas.currentTrack;
	}

	public static Player track(GameCanvas canvas, int index) {
		return canvas.players[index];
	}
}
