// Stand-in for Nokia's UI API (com.nokia.mid.ui), which no registry serves; a Nokia phone brings
// its own. Only what the game calls.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

/**
 * A Canvas shown full screen, so the soft keys reach keyPressed as their own key codes.
 */
public abstract class FullCanvas extends Canvas {
	protected FullCanvas() {
		setFullScreenMode(true);
	}
}
