/*
 * Runs a bullet sprite pinned to entry slot*8-1 of the player's recorded trail and kept inside the
 * visible screen. It damages every enemy it overlaps by one on each update. createBullet builds it
 * and registers it with the game's effects. update then animates it, re-pins it to the trail,
 * clamps it and checks collisions.
 */
import javax.microedition.lcdui.Graphics;

public class Bullet2 extends Sprite {

	public int slot;

	public Bullet2(int slot) {
		super();
		anim = game.owner.getAnimation("bullet");
		anim.start(4, true);
		vel[0] = 3;
		vel[1] = 3;
		this.slot = slot;
		// slot must be at least 1; slot 2 reads trail entry 15.
		pos[0] = Player2.trail[slot * 8 - 1][0];
		pos[1] = Player2.trail[slot * 8 - 1][1];
		bounds[0][0] = 0;
		bounds[0][1] = 0;
		bounds[1][0] = 8;
		bounds[1][1] = 8;
	}
	
	public static Bullet2 createBullet(int slot) {
		Bullet2 result = new Bullet2(slot);
		game.addEffect(result);
		return result;
	}

	public void update() {
		// The bullet is never removed here, so an enemy it keeps touching is hit again on every
		// update.
		age++;

		advance();
		anim.advanceFrame();

		// This runs after advance(), so the x step from advance() is replaced by the trail
		// position before drawing.
		clampToBounds();

		for (int i = 0; i < game.enemies.size(); i++) {
			Sprite s = (Sprite) game.enemies.elementAt(i);
			if (collidesWith(s)) {
				s.hit(1);
			}
		}
	}

	public void clampToBounds() {
		pos[0] = Player2.trail[slot * 8 - 1][0];
		pos[1] = Player2.trail[slot * 8 - 1][1];
		int w = anim.tileSet.cellWidth;
		int h = anim.tileSet.cellHeight;
		int[] orig = game.tileMap.scrollOffset;
		// y is kept in 0..screenHeight-h so the whole cell stays on screen vertically.
		if (pos[1] <= 0) {
			pos[1] = 0;
		}
		if (pos[1] >= ShooterScreen.screenHeight - h) {
			pos[1] = ShooterScreen.screenHeight - h;
		}
		// x is kept between the map's scroll offset and offset+screenWidth-w; with offset 100 the
		// bullet stays within 100..100+screenWidth-w in world coordinates.
		if (pos[0] <= orig[0]) {
			pos[0] = orig[0];
		}
		if (pos[0] >= orig[0] + ShooterScreen.screenWidth - w) {
			pos[0] = orig[0] + ShooterScreen.screenWidth - w;
		}
	}

	public void advance() {
		pos[0]++;
	}

	public void draw(Graphics g) {
		int[] s = toScreen();
		anim.draw(g, s[0], s[1]);
	}
}
