package app.tilemap;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Sprite frame sheet wrapper that caches image metadata for uniform-grid draw calls.
 */
public class SpriteFrame {

	/**
	 * A value of -1 means the grid has not been measured yet. It is computed on the first draw,
	 * and cellWidth and cellHeight must be nonzero by then.
	 */
	int columns = -1;
	int rows = -1;
	public String name = "";
	public String resourceKey = "";
	public Image image = null;
	public int cellWidth = 0;
	public int cellHeight = 0;

	public void drawFrame(Graphics g, int frame, int x, int y, boolean flipX, boolean flipY, int clipX, int clipY, int clipW, int clipH) {
		// Passes true, which takes the plain Graphics path.
		drawFrameEx(g, frame, x, y, flipX, flipY, clipX, clipY, clipW, clipH, true);
	}

	public void drawFrameEx(Graphics g, int frame, int x, int y, boolean flipX, boolean flipY, int clipX, int clipY, int clipW, int clipH, boolean directDraw) {
		if (this.image == null) return;
		if (this.columns == -1) {
			this.columns = this.image.getWidth() / this.cellWidth;
			this.rows = this.image.getHeight() / this.cellHeight;
		}
		// Frames run row-major. For example, a 64 px sheet with 16 px cells has 4 columns, so
		// frame 6 is column 2, row 1.
		int col = frame % this.columns;
		int row = frame / this.columns;
		int trans = 0;
		if (flipX) {
			// The whole sheet is mirrored, so the cell index is mirrored to land on the same
			// frame.
			col = this.columns - col - 1;
			trans |= DirectGraphics.FLIP_HORIZONTAL;
		}
		if (flipY) {
			row = this.rows - row - 1;
			trans |= DirectGraphics.FLIP_VERTICAL;
		}
		int cellX = col * this.cellWidth;
		int cellY = row * this.cellHeight;
		g.setClip(clipX, clipY, clipW, clipH);
		if (directDraw == false) {
			DirectGraphics dg = DirectUtils.getDirectGraphics(g);
			// The sheet is shifted so that only the chosen cell falls inside the clip.
			dg.drawImage(this.image, x - cellX, y - cellY, Graphics.TOP | Graphics.LEFT, trans);
		} else {
			// The same mirrored sheet through MIDP 2.0's own transforms.
			g.drawRegion(this.image, 0, 0, this.image.getWidth(), this.image.getHeight(),
					(flipX ? Sprite.TRANS_MIRROR : 0) ^ (flipY ? Sprite.TRANS_MIRROR_ROT180 : 0),
					x - cellX, y - cellY, Graphics.TOP | Graphics.LEFT);
		}
	}

	public SpriteFrame copy() {
		SpriteFrame result = new SpriteFrame();
		result.cellHeight = this.cellHeight;
		// The image is shared, and the measured grid is carried over.
		result.image = this.image;
		result.resourceKey = this.resourceKey;
		result.name = this.name;
		result.rows = this.rows;
		result.columns = this.columns;
		result.cellWidth = this.cellWidth;
		return result;
	}

	public void setImage(Image image) {
		this.image = image;
		// A new sheet may have another size, so its grid is measured again on the next draw.
		this.columns = -1;
	}

	public void drawCellAt(Graphics g, int frame, int x, int y, boolean flipX, boolean flipY, boolean directDraw) {
		drawFrameEx(g, frame, x, y, flipX, flipY, x, y, this.cellWidth, this.cellHeight, directDraw);
	}

	public void drawCellAtSimple(Graphics g, int frame, int x, int y, boolean flipX, boolean flipY) {
		drawFrameEx(g, frame, x, y, flipX, flipY, x, y, this.cellWidth, this.cellHeight, false);
	}
}
