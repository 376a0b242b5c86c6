// Stand-in for Nokia's UI API (com.nokia.mid.ui), which no registry serves; a Nokia phone brings
// its own. Only what the game calls.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class DirectUtils {
	// Sprite transforms by flip flags: none, left-right, top-bottom, both.
	static final int[] TRANSFORMS = { Sprite.TRANS_NONE, Sprite.TRANS_MIRROR, Sprite.TRANS_MIRROR_ROT180,
			Sprite.TRANS_ROT180 };

	public static DirectGraphics getDirectGraphics(final Graphics g) {
		return new DirectGraphics() {
			public void drawImage(Image img, int x, int y, int anchor, int manipulation) {
				int flips = manipulation & (FLIP_HORIZONTAL | FLIP_VERTICAL);
				g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), TRANSFORMS[flips], x, y, anchor);
			}
		};
	}
}
