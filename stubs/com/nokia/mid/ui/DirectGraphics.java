// Stand-in for Nokia's UI API (com.nokia.mid.ui), which no registry serves; a Nokia phone brings
// its own. Only what the game calls.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Image;

public interface DirectGraphics {
	int FLIP_HORIZONTAL = 1;
	int FLIP_VERTICAL = 2;

	/**
	 * Draws the whole image at x, y by the anchor, mirrored as the flip flags say; 0 draws it plain.
	 */
	void drawImage(Image img, int x, int y, int anchor, int manipulation);
}
