/*
 * A collectible that drifts left one pixel per update and, when it touches the player, raises the
 * player's weapon stage, may start player sequence 3 and removes itself. create() both builds it
 * and registers it through game.addEffect, so it is moved and drawn with the other effects.
 */
import javax.microedition.lcdui.Graphics;

public class Pickup extends Sprite {
	public Pickup(int startX, int startY) {

		this.anim = game.owner.getAnimation("item");

		pos[0] = startX;
		pos[1] = startY;
		vel[0] = -1;
		vel[1] = 0;

		this.bounds[0][0] = 0;
		this.bounds[0][1] = 0;
		this.bounds[1][0] = 10;
		this.bounds[1][1] = 10;
	}

	public static Pickup create(int x, int y) {
		Pickup that = new Pickup(x, y);
		game.addEffect(that);
		return that;
	}

	public void move(){
		pos[0] += vel[0];
		pos[1] += vel[1];
	}

	public void update() {
		move();
		anim.advanceFrame();
		if (collidesWith(game.player)) {
			// The weapon stage is capped at 4. Every pickup collected at stage 4 creates the two
			// Bullet2 objects again.
			game.player.weaponStage = game.player.weaponStage >= 4 ? game.player.weaponStage : game.player.weaponStage+1;

			// Sequence 4 is the one whose end makes Player2 call loseLife, so a pickup taken then
			// must not replace it with sequence 3.
			if (game.player.anim.sequence != 4) {
				game.player.anim.start(3,false);
			}
			if (game.player.weaponStage == 4) {
				Bullet2.createBullet(1);
				Bullet2.createBullet(2);
			}
			remove();
		}
	}

	public void draw(Graphics gc) {
		int[] screenPos = toScreen();
		anim.draw(gc, screenPos[0],screenPos[1]);
	}
}
