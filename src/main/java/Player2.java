/*
 * The player ship. Each update advances counters, runs the shield and beam timers, scrolls with
 * the map, fires on a fixed cadence, reads keys and checks the tile under the ship for
 * stage-specific damaging tiles. weaponStage chooses the bullet pattern, and charge pays for the
 * shield and beam bought from the keypad. The static trail keeps 16 points, newest first, shifted
 * in by pushTrail and moved with the ship by moveTrail and scroll. After a respawn or a beam,
 * ticks gives 30 updates of blinking and immunity, and loseLife respawns the ship until lives run
 * out.
 */
import app.tilemap.GameCanvas;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class Player2 extends Sprite{

	/**
	 * Ranges from 0 to 4: Pickup raises it, loseLife resets it to 0 and fireWeapon reads it.
	 */
	public int weaponStage;
	/**
	 * Static, so all Player2 objects share one list of 16 {x, y} points, and each constructor
	 * replaces it with 16 copies of {0, 88}.
	 */
	public static int trail[][];
	public int shotIndex;
	/**
	 * 16 points on a circle of radius 15, 22.5 degrees apart, starting at +x and turning clockwise
	 * on screen because y grows downward (15*cos 22.5 ≈ 14, 15*sin 22.5 ≈ 6).
	 */
	public int offsets[][];
	public int lives;
	public int score;
	public int charge;
	boolean shieldOn = false;
	boolean beamOn = false;
	/**
	 * Shield and beam share this one counter, which works only because handleInput never starts
	 * one while the other runs.
	 */
	int timer = 0;
	/**
	 * Stops at 100; below 30 the ship blinks in draw and hit ignores damage.
	 */
	public int ticks;
	public Player2(){
		vel[0] = 4;
		vel[1] = 4;
		hp = 1;
		lives = 4;
		weaponStage = 0;
		score = 0;
		charge = 0;
		ticks = 0;

		pos[0] = 5;
		pos[1] = ShooterScreen.screenHeight / 2;


		trail = new int[][]{
				{0,88},
				{0,88},
				{0,88},
				{0,88},
				{0,88},
				{0,88},
				{0,88},
				{0,88},
				{0,88},
				{0,88},
				{0,88},
				{0,88},
				{0,88},
				{0,88},
				{0,88},
				{0,88},
		};

		offsets = new int[][]{
				{ 15,  0},
				{ 14,  6},
				{ 11, 11},
				{  6, 14},
				{  0, 15},
				{ -6, 14},
				{-11, 11},
				{-14,  6},
				{-15, 0},
				{-14, -6},
				{-11,-11},
				{ -6,-14},
				{  0,-15},
				{  6,-14},
				{ 11,-11},
				{ 14, -6}
		};

		anim = game.owner.getAnimation("player");
		bounds[0][0] = 8;
		bounds[0][1] = 8;
		bounds[1][0] = 28;
		bounds[1][1] = 14;
	}

	/**
	 * Runs once the death sequence 4 finishes. While lives remain, it respawns the ship at the
	 * start point with stage, charge and ticks cleared, and empties the shot and effect lists.
	 * With no lives left it only sets stageResult to 2 and leaves sequence 4 as it is.
	 */
	public void loseLife(){
		if (lives > 0){
			lives--;
			hp = 1;
			weaponStage = 0;
			charge = 0;
			ticks = 0;
			pos[0] = 5;
			pos[1] = ShooterScreen.screenHeight / 2;
			anim.start(0,true);
			// Restarts the firing cadence from zero.
			age = 0;

			game.playerShots.removeAllElements();
			game.effects.removeAllElements();
		} else {
			game.stageResult = 2;
		}
	}


	/**
	 * Scrolling runs before fireWeapon, so shots leave from the scrolled position. The tile check
	 * runs last, so it tests the position after input and clamping.
	 */
	public void update(){
		age++;

		if (ticks < 100){
			ticks++;
		}

		// Starting from 0, timer reaches 11 on the 11th update, so the shield lasts 11 updates.
		if (shieldOn){
			timer++;
			if (timer > 10){
				timer = 0;
				shieldOn = false;
			}
		}

		// Timer values 0 and 1 push offsets[1], the lower-right point, and 2 and 3 push
		// offsets[15], the upper-right point, four copies each update. After 4 updates the 16
		// pushes have filled the trail: slots 0-7 hold the upper point and slots 8-15 the lower.
		// The beam ends when timer passes 30, after 31 updates.
		if (beamOn){

			if (timer < 4){
				if (timer < 2){
				pushTrail(pos[0] + 8 + offsets[1][0], pos[1] + 8 + offsets[1][1]);
					pushTrail(pos[0] + 8 + offsets[1][0], pos[1] + 8 + offsets[1][1]);
					pushTrail(pos[0] + 8 + offsets[1][0], pos[1] + 8 + offsets[1][1]);
					pushTrail(pos[0] + 8 + offsets[1][0], pos[1] + 8 + offsets[1][1]);
				} else {
					pushTrail(pos[0] + 8 + offsets[15][0], pos[1] + 8 + offsets[15][1]);
					pushTrail(pos[0] + 8 + offsets[15][0], pos[1] + 8 + offsets[15][1]);
					pushTrail(pos[0] + 8 + offsets[15][0], pos[1] + 8 + offsets[15][1]);
					pushTrail(pos[0] + 8 + offsets[15][0], pos[1] + 8 + offsets[15][1]);
				}
			}

			timer++;
			if (timer > 30){
				timer = 0;
				beamOn = false;
			}
		}

		scroll();

		if (age % 5 == 0 && anim.sequence != 4){
			fireWeapon();
		}

		anim.advanceFrame();
		handleInput();
		// age counts 1 to 11, then resets to 0. So age % 5 == 0 fires at 5 and 10, giving two
		// volleys per 11 updates. age % 10 == 0 in fireWeapon fires only at 10.
		if (age > 10){
			age = 0;
		}
		// Sequence 3 is started without looping (see Pickup), so once it ends the ship goes back
		// to the looping sequence 0.
		if (anim.sequence == 3 && anim.finished){
			anim.start(0,true);
		}
		if (anim.sequence == 4 && anim.finished){
			loseLife();
		}

		// Samples the single tile under the point 11 right and 8 down from the ship's origin.
		int[] tilePos = game.tileMap.pixelToCell(pos[0] + 11,pos[1] + 8);
		int tileType = game.tileMap.getTile(tilePos[0],tilePos[1]);

		// Each stage damages on its own tile ranges, and stages other than 2 to 4 check none. 100
		// damage against hp 1 always kills unless ticks < 30.
		switch (game.stage) {
			case 2:
				if (tileType >= 0 && tileType <= 5 ||
					tileType >= 13 && tileType <= 18){
					hit(100);
				}
				break;
			case 3:
				if (tileType >= 19 && tileType <= 25){
					hit(100);
				}
				break;
			case 4:
				if (tileType >= 23 && tileType <= 28){
					hit(100);
				}
				break;
		}
	}

	/**
	 * An early return during sequence 4 or while the shield is up also skips trail updates,
	 * pausing and the edge clamps for that update.
	 */
	public void handleInput() {
		if (anim.sequence == 4 || shieldOn == true){
			return;
		} else {

			int key = game.owner.keyAction;

			// no movement: restore the idle frame
			if (key == 0 && anim.sequence != 0 && anim.sequence != 3 && anim.sequence != 4){
				anim.start(0, true);
			}

			// up
			if (key == Canvas.UP){
				// Every trail point shifts 3 pixels the same way the ship moves.
				moveTrail(1);
				if (anim.sequence != 2 && anim.sequence != 3 && anim.sequence != 4){
					anim.start(2, true);
				}
				pos[1] -= vel[1];
			}

			// down
			if (key == Canvas.DOWN){
				moveTrail(2);
				if (anim.sequence != 1 && anim.sequence != 3 && anim.sequence != 4){
					anim.start(1, true);
				}
				pos[1] += vel[1];
			}

			// left
			if (key == Canvas.LEFT) {
				moveTrail(3);
				if (anim.sequence != 0 && anim.sequence != 3 && anim.sequence != 4){
					anim.start(0, true);
				}
				pos[0] -= vel[0];
			}

			// right
			if (key == Canvas.RIGHT){
				moveTrail(4);
				if (anim.sequence != 0 && anim.sequence != 3 && anim.sequence != 4){
					anim.start(0, true);
				}
				pos[0] += vel[0];
			}
			// Here age runs from 1 to 11, so the even values 2 to 10 push the next circle point on
			// 5 of every 11 updates. During the beam this is skipped because update fills the
			// trail itself.
			if (age % 2 == 0 && weaponStage > 2 && beamOn == false){
				pushTrail(pos[0] + 8 + offsets[shotIndex][0], pos[1] + 8 + offsets[shotIndex][1]);

				if (shotIndex < 15){
					shotIndex++;
				} else {
					shotIndex = 0;
				}
			}
			int pressed = game.owner.lastAction;
			// Keypad 1 raises the shield, which costs 10 charge. Keypad 3 fires the beam, which
			// needs exactly 30 charge and weapon stage 4, and it uses all of it.
			if (pressed == Canvas.KEY_NUM1 && charge >= 10 && !shieldOn && !beamOn){
				Bullet.create(3,pos[0] + 15, pos[1] + 4, 5, 0);
				shieldOn = true;
				charge -= 10;
			}

			if (pressed == Canvas.KEY_NUM3 &&
				charge == 30 &&
				weaponStage == 4 && !shieldOn
				&& !beamOn){
				ticks = 0;
				beamOn = true;
				charge = 0;
			}


			if (pressed == GameCanvas.KEY_SOFT_LEFT || pressed == GameCanvas.KEY_SOFT_RIGHT){
				game.paused = true;
			}

			int[] origin = game.tileMap.scrollOffset;
			int fWidth = anim.tileSet.cellWidth;
			int fHeight = anim.tileSet.cellHeight;

			// The clamps run after movement, so the ship stays inside the visible map window. x is
			// in map coordinates and follows scrollOffset.
			if (pos[1] <= 0) {
				pos[1] = 0;
			}

			if (pos[1] >= ShooterScreen.screenHeight - fHeight) {
				pos[1] = ShooterScreen.screenHeight - fHeight;
			}

			if (pos[0] <= origin[0]) {
				pos[0] = origin[0];
			}

			if (pos[0] >= origin[0] + ShooterScreen.screenWidth - fWidth) {
				pos[0] = origin[0] + ShooterScreen.screenWidth - fWidth;
			}
			return;
		}

	}

	/**
	 * The ship's x follows scrollSpeed, but trail x moves by exactly 1 per update whenever
	 * scrollSpeed is nonzero.
	 */
	public void scroll(){
		pos[0] += game.scrollSpeed;
		if (game.scrollSpeed != 0){
			for (int i = 0; i < 16; i++){
				trail[i][0]++;
			}
		}
	}

	public void moveTrail(int direction){
		switch (direction){
			case 1://move up
				for (int i = 0; i < 16; i++){
					trail[i][1] = trail[i][1] - 3;
				}
				break;
			case 2://move down
				for (int i = 0; i < 16; i++){
					trail[i][1] = trail[i][1] + 3;
				}
				break;
			case 3://move left
				for (int i = 0; i < 16; i++){
					trail[i][0] = trail[i][0] - 3;
				}
				break;
			case 4://move right
				for (int i = 0; i < 16; i++){
					trail[i][0] = trail[i][0] + 3;
				}
				break;
		}
	}

	/**
	 * Each push shifts the earlier points down, so afterwards trail[0] holds offsets[15] and
	 * trail[15] holds offsets[0].
	 */
	public void resetTrail(){
		for (int i = 0 ; i < 16; i++){
			pushTrail(pos[0] + 8 + offsets[i][0], pos[1] + 8 + offsets[i][1]);
		}
	}

  public void draw(Graphics gc){
		int[] screenPos = toScreen();


		// Blinks in 3-update steps: ticks 0-2 draw, 3-5 hide, 6-8 draw, and so on to 29. For
		// example, ticks 4 gives 4/3 = 1, which is odd, so the ship is hidden.
		if (ticks < 30){
			if (ticks / 3 % 2 == 0){
				anim.draw(gc, screenPos[0],screenPos[1]);
			}
		} else {
			if (ticks >= 30){
				anim.draw(gc, screenPos[0],screenPos[1]);
			}
		}

		// The two ring sets share the centre (x+82.5, y+12.5): 30+105/2 and 28+109/2. The odd set
		// is 4 pixels wider, so the shield pulses ahead of the ship with timer parity.
		if (shieldOn){
			if (timer % 2 == 0){

				// Resets the clip to the whole 176x208 area before drawing outside the sprite.
				gc.setClip(0,0,176,208);

				gc.setColor(48, 0, 152);
				gc.drawArc(screenPos[0] + 30, screenPos[1] - 40, 105, 105, 0, 360);

				gc.setColor(33, 85, 203);
				gc.fillArc(screenPos[0] + 31, screenPos[1] - 39, 103, 103, 0, 360);

				gc.setColor(99, 192, 240);
				gc.fillArc(screenPos[0] + 34, screenPos[1] - 36, 97, 97, 0, 360);

				gc.setColor(214, 248, 255);
				gc.fillArc(screenPos[0] + 39, screenPos[1] - 31, 87, 87, 0, 360);
			} else {
				gc.setClip(0,0,176,208);

				gc.setColor(48, 0, 152);
				gc.drawArc(screenPos[0] + 28, screenPos[1] - 42, 109, 109, 0, 360);

				gc.setColor(33, 85, 203);
				gc.fillArc(screenPos[0] + 29, screenPos[1] - 41, 107, 107, 0, 360);

				gc.setColor(99, 192, 240);
				gc.fillArc(screenPos[0] + 32, screenPos[1] - 38, 101, 101, 0, 360);

				gc.setColor(214, 248, 255);
				gc.fillArc(screenPos[0] + 37, screenPos[1] - 33, 91, 91, 0, 360);
			}
		}

		if (beamOn){
			gc.setClip(0,0,176,208);
			// Timer values 1 to 6 draw a pair of triangles with their apex at (x+30, y+8). Their
			// far edges start at x 0 and step 40 pixels right each update, and the last pair sits
			// at the right edge.
			if (timer == 1){
				gc.setColor(232,200,251);
				gc.fillTriangle(0,0,10,0,screenPos[0] + 30,screenPos[1] + 8);
				gc.fillTriangle(screenPos[0] + 30,screenPos[1] + 8,0,208,10,208);
			}
			if (timer == 2){
				gc.setColor(232,200,251);
				gc.fillTriangle(40,0,50,0,screenPos[0] + 30,screenPos[1] + 8);
				gc.fillTriangle(screenPos[0] + 30,screenPos[1] + 8,40,208,50,208);
			}
			if (timer == 3){
				gc.setColor(232,200,251);
				gc.fillTriangle(80,0,90,0,screenPos[0] + 30,screenPos[1] + 8);
				gc.fillTriangle(screenPos[0] + 30,screenPos[1] + 8,80,208,90,208);
			}
			if (timer == 4){
				gc.setColor(232,200,251);
				gc.fillTriangle(120,0,130,0,screenPos[0] + 30,screenPos[1] + 8);
				gc.fillTriangle(screenPos[0] + 30,screenPos[1] + 8,120,208,130,208);
			}
			if (timer == 5){
				gc.setColor(232,200,251);
				gc.fillTriangle(160,0,170,0,screenPos[0] + 30,screenPos[1] + 8);
				gc.fillTriangle(screenPos[0] + 30,screenPos[1] + 8,160,208,170,208);
			}
			if (timer == 6){
				gc.setColor(232,200,251);
				gc.fillTriangle(166,20,176,20,screenPos[0] + 30,screenPos[1] + 8);
				gc.fillTriangle(screenPos[0] + 30,screenPos[1] + 8,166,188,176,188);
			}

			// From timer 7 to 29 a horizontal beam runs from x+40 to the right edge. Its core is
			// 24 or 22 pixels tall depending on timer parity, so it flickers.
			if (timer > 6  && timer < 30){
				if (timer % 2 == 0) {
					gc.setColor(105, 42, 141);
					gc.drawLine(screenPos[0] + 40, screenPos[1] - 3, 176, screenPos[1] - 3);
					gc.drawLine(screenPos[0] + 40, screenPos[1] + 26, 176, screenPos[1] + 26);
					gc.setColor(190, 134, 221);
					gc.drawLine(screenPos[0] + 40, screenPos[1] - 2, 176, screenPos[1] - 2);
					gc.drawLine(screenPos[0] + 40, screenPos[1] + 25, 176, screenPos[1] + 25);
					gc.setColor(232, 200, 251);
					gc.drawLine(screenPos[0] + 40, screenPos[1] - 1, 176, screenPos[1] - 1);
					gc.drawLine(screenPos[0] + 40, screenPos[1] + 24, 176, screenPos[1] + 24);
					gc.setColor(251, 251, 251);
					gc.fillRect(screenPos[0] + 40, screenPos[1], 176 - screenPos[0] - 38, 24);
				} else {
					gc.setColor(105, 42, 141);
					gc.drawLine(screenPos[0] + 40, screenPos[1] - 2, 176, screenPos[1] - 2);
					gc.drawLine(screenPos[0] + 40, screenPos[1] + 25, 176, screenPos[1] + 25);
					gc.setColor(190, 134, 221);
					gc.drawLine(screenPos[0] + 40, screenPos[1] - 1, 176, screenPos[1] - 1);
					gc.drawLine(screenPos[0] + 40, screenPos[1] + 24, 176, screenPos[1] + 24);
					gc.setColor(232, 200, 251);
					gc.drawLine(screenPos[0] + 40, screenPos[1], 176, screenPos[1]);
					gc.drawLine(screenPos[0] + 40, screenPos[1] + 23, 176, screenPos[1] + 23);
					gc.setColor(251, 251, 251);
					gc.fillRect(screenPos[0] + 40, screenPos[1] + 1, 176 - screenPos[0] - 38, 22);
				}
			}
		}
	}

	public void fireWeapon(){
		switch(weaponStage){
			case 0: /* stage 0: single forward shot */
				Bullet.create(0,pos[0] + 15, pos[1] + 4, 5, 0);
				break;

			case 1: /* stage 1: three forward shots */
				Bullet.create(0, pos[0] + 15,pos[1] + 4, 5,0);
				Bullet.create(0, pos[0] + 15, pos[1], 5, 0);
				Bullet.create(0, pos[0] + 15, pos[1] + 8, 5, 0);
				break;

			case 2: /* stage 2: adds diagonal shots every 10 ticks */
				Bullet.create(0, pos[0] + 15, pos[1] + 4, 5,0);
				Bullet.create(0, pos[0] + 15, pos[1], 5, 0);
				Bullet.create(0, pos[0] + 15, pos[1] + 8, 5, 0);

				if (age % 10 == 0){
					Bullet.create(3, pos[0],	  pos[1],	  3, -2);
					Bullet.create(3, pos[0], pos[1] + 13, 3,  2);
				}
				break;
			case 3:
			// Stages 3 and 4 fire the same bullets, so stage 4 differs only in what Pickup and the
			// beam check.
			case 4: /* stage 3 and up: adds rearward shots */
				Bullet.create(0, pos[0] + 15, pos[1] + 4, 5,  0);
				Bullet.create(0, pos[0] + 15, pos[1],     5, 0);
				Bullet.create(0, pos[0] + 15, pos[1] + 8, 5, 0);

				if (age % 10 == 0){
					Bullet.create(3, pos[0],		  pos[1],	  3, -2);
					Bullet.create(3, pos[0], pos[1] + 13, 3,  2);
				}
				Bullet.create(1, pos[0], pos[1], -3, 0);
				Bullet.create(1, pos[0], pos[1] + 8, -3, 0);
				break;
		}
	}

	/**
	 * Damage is ignored in the first 30 ticks after a respawn or a beam. When hp reaches 0 or
	 * below, the death sequence 4 starts only once, and update calls loseLife when it finishes.
	 */
	public void hit(int damage){
		if (ticks < 30){
			return;
		}

		hp -= damage;
		if (hp <= 0){
			if (anim.sequence != 4){
				anim.start(4,false);
			}
		}
	}

	/**
	 * Each point moves one slot toward the end, the old trail[15] is dropped and the new point
	 * goes in at index 0, so the first slot always holds the newest point.
	 */
	public void pushTrail(int x, int y){
		trail[15][0] = trail[14][0];
		trail[15][1] = trail[14][1];
		trail[14][0] = trail[13][0];
		trail[14][1] = trail[13][1];
		trail[13][0] = trail[12][0];
		trail[13][1] = trail[12][1];
		trail[12][0] = trail[11][0];
		trail[12][1] = trail[11][1];
		trail[11][0] = trail[10][0];
		trail[11][1] = trail[10][1];
		trail[10][0] = trail[9][0];
		trail[10][1] = trail[9][1];
		trail[9][0] = trail[8][0];
		trail[9][1] = trail[8][1];
		trail[8][0] = trail[7][0];
		trail[8][1] = trail[7][1];
		trail[7][0] = trail[6][0];
		trail[7][1] = trail[6][1];
		trail[6][0] = trail[5][0];
		trail[6][1] = trail[5][1];
		trail[5][0] = trail[4][0];
		trail[5][1] = trail[4][1];
		trail[4][0] = trail[3][0];
		trail[4][1] = trail[3][1];
		trail[3][0] = trail[2][0];
		trail[3][1] = trail[2][1];
		trail[2][0] = trail[1][0];
		trail[2][1] = trail[1][1];
		trail[1][0] = trail[0][0];
		trail[1][1] = trail[0][1];
		trail[0][0] = x;
		trail[0][1] = y;
	}
}
