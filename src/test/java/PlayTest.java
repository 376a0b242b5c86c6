/*
 * Plays the real game in the emulator, stepping the shared canvas through Game. It covers the
 * stage card, ship movement, volleys and pickups, enemies, shield and beam, death and game over,
 * bosses, the pause menu and the HUD. Most checks read fields of the scene objects directly.
 * Others paint a frame and compare sampled pixels with the colour constants below. Game.play and
 * Game.title rebuild the starting state for each test, while static fields such as Player2.trail
 * and TitleScreen.musicState are read as they stand.
 */
import static org.junit.Assert.*;

import app.tilemap.CanvasAccess;
import java.util.HashSet;
import java.util.Set;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import org.junit.Test;

public class PlayTest {
	static final int SHIP = 0x3cc8fa, FAR_STAR = 0x969696, BOSS1 = 0xc82828, BOSS1_HIT = 0xefef97;

	/**
	 * White pixels in the band StartTest.count covers for 94 and 112, used to detect the stage
	 * card's text.
	 */
	static int countWhite(Image image) {
		return StartTest.count(image, 94, 112, 0xffffff);
	}

	@Test
	public void firstRowStartsStageOneWithItsCardThenScrollsWithItsTune() {
		Game.title();
		Player titleTune = CanvasAccess.track(Game.canvas, 0);
		Game.choose(0);
		Game.tick(1);
		// Choosing the first row closes the title tune and clears the title images.
		assertEquals(Player.CLOSED, titleTune.getState());
		assertNull(Game.canvas.getImage("title.png"));
		Game.tick(1);
		ShooterScreen game = (ShooterScreen) Game.canvas.scene;
		Game.tick(1);
		assertEquals("stage1", game.tileMap.label);
		assertNotNull(game.player);
		assertNotNull(game.digitSheet);
		Player gameTune = CanvasAccess.track(Game.canvas, 0);
		// The stage tune is loaded but waits until the card ends.
		assertEquals(Player.PREFETCHED, gameTune.getState());

		// The card: the stage's name on black, then bars that open from the middle.
		Image card = Game.frame();
		assertTrue(countWhite(card) > 0);
		// During the card, (10,110) is black. Twelve ticks later it shows the ship while (10,60)
		// is still black, as the bars open from the middle.
		assertEquals(0, Game.rgb(card, 10, 110));
		Game.tick(12);
		Image opening = Game.frame();
		assertEquals(SHIP, Game.rgb(opening, 10, 110));
		assertEquals(0, Game.rgb(opening, 10, 60));
		Game.tick(9);
		// The card is over at index 2 and the tune is playing. From then on, each tick moves the
		// map target one pixel.
		assertEquals(2, game.index);
		assertEquals(Player.STARTED, gameTune.getState());
		int target = game.tileMap.lastTarget[0];
		Game.tick(1);
		assertEquals(target + 1, game.tileMap.lastTarget[0]);
	}

	@Test
	public void heldKeysFlyTheShipInsideTheWindowWhileMapStarsAndTrailMove() {
		ShooterScreen game = Game.play();
		Player2 ship = game.player;
		int x = ship.pos[0];
		int offset = game.tileMap.scrollOffset[0];
		Set<Integer> stars = pixels(Game.frame(), FAR_STAR);
		Game.press(Game.RIGHT);
		Game.tick(3);
		// Holding RIGHT for 3 ticks moves the ship 15 pixels, 5 a tick, while the map scrolls 3.
		assertEquals(x + 15, ship.pos[0]);
		assertEquals(offset + 3, game.tileMap.scrollOffset[0]);
		int moved = 0;
		// Pixels are keyed y * 1000 + x, so star + 6 matching an old pixel means that star moved 6
		// pixels left on screen.
		for (Integer star : pixels(Game.frame(), FAR_STAR))
			if (stars.contains(star + 6)) moved++;
		assertTrue(moved > 3);

		ship.ticks = 0;
		ship.pos[0] = game.tileMap.scrollOffset[0] + 120;
		Game.tick(20);
		// The ship stops 30 pixels short of the window's right edge: offset + 176 - 30.
		assertEquals(game.tileMap.scrollOffset[0] + 176 - 30, ship.pos[0]);
		Game.release(Game.RIGHT);

		int trailY = Player2.trail[0][1];
		// Code -1 maps to the same action as UP, so the trail's first point rises 6 in 2 ticks.
		Game.press(-1);
		Game.tick(2);
		assertEquals(trailY - 6, Player2.trail[0][1]);
		ship.ticks = 0;
		Game.tick(28);
		assertEquals(0, ship.pos[1]);
		Game.release(-1);
		Game.press(Game.DOWN);
		ship.ticks = 0;
		ship.pos[1] = 150;
		Game.tick(28);
		Game.release(Game.DOWN);
		Game.press(-3);
		ship.ticks = 0;
		ship.pos[0] = game.tileMap.scrollOffset[0] + 60;
		Game.tick(28);
		Game.release(-3);
		// The ship is held at the bottom, 208 - 16, and at the window's left edge. Code -3 maps to
		// the same action as LEFT.
		assertEquals(208 - 16, ship.pos[1]);
		assertEquals(game.tileMap.scrollOffset[0], ship.pos[0]);
	}

	static Set<Integer> pixels(Image image, int colour) {
		Set<Integer> found = new HashSet<Integer>();
		for (int y = 20; y < 190; y++)
			for (int x = 0; x < 176; x++)
				if (Game.rgb(image, x, y) == colour) found.add(y * 1000 + x);
		return found;
	}

	/** Shots that the ship's next volley adds, at age 5 or 10. */
	static int volley(ShooterScreen game, int age) {
		while (game.player.age != age - 1) Game.tick(1);
		// Clearing the list counts only the new volley.
		game.playerShots.removeAllElements();
		game.player.ticks = 0;
		Game.tick(1);
		return game.playerShots.size();
	}

	@Test
	public void volleysFollowTheWeaponStageAndAPickupBringsTheOptions() {
		ShooterScreen game = Game.play();
		Player2 ship = game.player;
		ship.pos[0] = game.tileMap.scrollOffset[0] + 60;
		// Shots per weapon stage at age 5 and at age 10. For example, stage 2 adds 3 and then 5.
		int[][] volleys = { { 1, 1 }, { 3, 3 }, { 3, 5 }, { 5, 7 }, { 5, 7 } };
		for (int stage = 0; stage <= 4; stage++) {
			ship.weaponStage = stage;
			assertEquals("stage " + stage, volleys[stage][0], volley(game, 5));
			assertEquals("stage " + stage, volleys[stage][1], volley(game, 10));
		}

		ship.weaponStage = 3;
		// A pickup at the ship raises stage 3 to 4, switches to animation 3 and adds two option
		// objects to effects.
		Pickup.create(ship.pos[0] + 5, ship.pos[1] + 5);
		Game.tick(1);
		assertEquals(4, ship.weaponStage);
		assertEquals(3, ship.anim.sequence);
		assertEquals(2, game.effects.size());
		Bullet2 option = (Bullet2) game.effects.elementAt(0);
		// An enemy on the option ends at 2 hp, and an enemy bullet on the option is removed.
		Enemy enemy = Enemy.create(1, option.pos[0], option.pos[1], 0, 0, false);
		option.update();
		assertEquals(2, enemy.hp);
		Bullet shot = Bullet.spawn(2, option.pos[0], option.pos[1], 0, 0);
		shot.update();
		assertTrue(game.deadObjects.contains(shot));
	}

	@Test
	public void enemiesSpawnByScrollMoveFireDieAndLeave() {
		ShooterScreen game = Game.play();
		Player2 ship = game.player;
		// The target moves one pixel a tick, so these ticks bring it to 0x60, where the first
		// enemy appears 88 pixels further right.
		Game.tick(0x60 - game.tileMap.lastTarget[0]);
		assertEquals(1, game.enemies.size());
		Enemy first = (Enemy) game.enemies.elementAt(0);
		assertEquals(0, first.kind);
		assertEquals(0x60 + 88, first.pos[0]);
		assertEquals(52, first.pos[1]);

		// Each kind fires its own bullet; kind 0 turns after 41 updates, kind 2 bobs.
		int left = game.tileMap.scrollOffset[0];
		int[] owners = { 5, 2, 7, 2 };
		Enemy[] kinds = new Enemy[4];
		for (int kind = 0; kind < 4; kind++) {
			kinds[kind] = Enemy.create(kind, left + 150, 20 + 40 * kind, kind == 3 ? 2 : -2, 0, false);
			// A delay of 1 makes each enemy fire on its next update.
			kinds[kind].fireDelay = 1;
			game.enemyShots.removeAllElements();
			kinds[kind].update();
			assertEquals(owners[kind], ((Bullet) game.enemyShots.lastElement()).owner);
		}
		kinds[2].update();
		// Kind 2 starts at y 100 and is at 98 after one more update.
		assertEquals(98, kinds[2].pos[1]);
		for (int i = 0; i < 41; i++) kinds[0].update();
		assertEquals(1, kinds[0].vel[0]);
		assertEquals(1, kinds[0].vel[1]);

		// Player shots: the hit animation, then the death animation, +300, +1 charge and a pickup.
		Enemy target = Enemy.create(1, game.tileMap.scrollOffset[0] + 120, 150, -1, 0, true);
		// The shot starts 10 pixels left of the target and moves 5 a tick.
		Bullet.create(0, target.pos[0] - 10, target.pos[1] + 5, 5, 0);
		Game.tick(1);
		assertEquals(2, target.hp);
		// A hit that leaves hp shows animation 7. A killing hit switches to 4, and points come
		// only once the enemy is removed.
		assertEquals(7, target.anim.sequence);
		target.hp = 1;
		Bullet.create(0, target.pos[0] - 10, target.pos[1] + 5, 5, 0);
		Game.tick(1);
		assertEquals(4, target.anim.sequence);
		int score = ship.score, charge = ship.charge;
		Game.tickUntil(20, () -> !game.enemies.contains(target));
		assertFalse(game.enemies.contains(target));
		assertEquals(score + 300, ship.score);
		assertEquals(charge + 1, ship.charge);
		assertTrue(game.effects.lastElement() instanceof Pickup);

		// An enemy 20 pixels left of the view, moving left, is gone within 2 ticks.
		Enemy leaving = Enemy.create(1, game.tileMap.scrollOffset[0] - 20, 150, -2, 0, false);
		Game.tick(2);
		assertFalse(game.enemies.contains(leaving));
	}

	/** An enemy bullet and an enemy dx right of the ship: the bullet is cleared, the enemy hurt. */
	static void assertClearsAndHurts(ShooterScreen game, int dx) {
		Player2 ship = game.player;
		Bullet shot = Bullet.spawn(2, ship.pos[0] + dx, ship.pos[1] + 10, 0, 0);
		shot.update();
		assertTrue(game.deadObjects.contains(shot));
		Enemy enemy = Enemy.create(1, ship.pos[0] + dx - 5, ship.pos[1], 0, 0, false);
		enemy.update();
		assertEquals(2, enemy.hp);
	}

	@Test
	public void shieldAndBeamCostChargeAndClearBulletsAndHurt() {
		ShooterScreen game = Game.play();
		Player2 ship = game.player;
		ship.charge = 9;
		// Key 49 needs charge: 9 is not enough, while 25 turns the shield on and leaves 15.
		Game.tap(49);
		assertFalse(ship.shieldOn);
		ship.charge = 25;
		Game.tap(49);
		assertTrue(ship.shieldOn);
		assertEquals(15, ship.charge);
		assertClearsAndHurts(game, 80);
		// The shield is off again after these ticks.
		Game.tick(11);
		assertFalse(ship.shieldOn);

		ship.charge = 30;
		ship.weaponStage = 3;
		// Key 51 also needs weapon stage 4, and then it spends all 30 charge.
		Game.tap(51);
		assertFalse(ship.beamOn);
		ship.weaponStage = 4;
		Game.tap(51);
		assertTrue(ship.beamOn);
		assertEquals(0, ship.charge);
		Game.tick(7);
		assertClearsAndHurts(game, 100);
		BossEnemy boss = new BossEnemy(1);
		boss.pos[0] = ship.pos[0] + 60;
		boss.pos[1] = ship.pos[1] - 20;
		boss.update();
		// The beam damages a boss too, leaving 149 hp.
		assertEquals(149, boss.hp);
	}

	static void tickUntilDeathEnds(Player2 ship, int lives) {
		// Waits at most 40 ticks for the death animation to take a life.
		Game.tickUntil(40, () -> ship.lives != lives);
	}

	@Test
	public void hitsKillTheShipWhichRespawnsInGraceUntilTheGameIsOver() {
		ShooterScreen game = Game.play();
		Player2 ship = game.player;
		// ticks is set to 100 before each hit that should land. A ship just respawned ignores the
		// same bullet.
		ship.ticks = 100;
		ship.weaponStage = 3;
		ship.charge = 20;
		Bullet.spawn(2, ship.pos[0] + 10, ship.pos[1] + 8, 0, 0);
		Game.tick(1);
		assertEquals(4, ship.anim.sequence);
		tickUntilDeathEnds(ship, 4);
		// A death takes a life and clears the weapon, the charge and the player's shots, and the
		// ship returns to x 5.
		assertEquals(3, ship.lives);
		assertEquals(0, ship.weaponStage);
		assertEquals(0, ship.charge);
		assertEquals(5, ship.pos[0]);
		assertTrue(game.playerShots.isEmpty());
		// The grace period: no harm, and the ship blinks.
		Bullet.spawn(2, ship.pos[0] + 10, ship.pos[1] + 8, 0, 0);
		Game.tick(1);
		assertEquals(0, ship.anim.sequence);
		int[] at = ship.toScreen();
		// At 3 the ship is not drawn and at 6 it is, which is the blink.
		ship.ticks = 3;
		assertNotEquals(SHIP, Game.rgb(Game.frame(), at[0] + 15, at[1] + 8));
		ship.ticks = 6;
		assertEquals(SHIP, Game.rgb(Game.frame(), at[0] + 15, at[1] + 8));

		ship.ticks = 100;
		Enemy.create(1, ship.pos[0] + 10, ship.pos[1], 0, 0, false);
		Game.tick(1);
		assertEquals(4, ship.anim.sequence);
		tickUntilDeathEnds(ship, 3);

		// Stage 2's top row blocks.
		game.stage = 2;
		game.setIndex(0);
		// 22 ticks take the new stage past its card.
		Game.tick(22);
		assertEquals("stage2", game.tileMap.label);
		ship.ticks = 100;
		ship.pos[1] = 0;
		Game.tick(1);
		assertEquals(4, ship.anim.sequence);

		// With no lives left, the game ends with result 2 and green text. Painting 20 frames, with
		// no ticks, then switches to the title.
		ship.lives = 0;
		Game.tickUntil(40, () -> game.stageResult != 0);
		assertEquals(2, game.stageResult);
		assertTrue(StartTest.countGreen(Game.frame(), 100, 116) > 0);
		for (int i = 0; i < 20; i++) Game.frame();
		assertTrue(Game.canvas.scene instanceof TitleScreen);
		Game.tick(1);
		assertEquals(11, Game.canvas.scene.index);
	}

	/**
	 * Result 1 means the stage was cleared. The tick count lets the caller check how long the
	 * clear took.
	 */
	static int tickUntilCleared(ShooterScreen game) {
		int ticks = Game.tickUntil(100, () -> game.stageResult != 0);
		assertEquals(1, game.stageResult);
		return ticks;
	}

	@Test
	public void bossesEnterFlashWhenHitExplodeAndTheStagesFollow() {
		ShooterScreen game = Game.play();
		Player2 ship = game.player;
		// Scrolling to 0x725 brings in boss 1.
		game.tileMap.scrollTo(new int[] { 0x725, 104 });
		Game.tick(1);
		BossEnemy boss = game.boss;
		assertEquals(1, boss.level);
		Game.tick(1);
		assertEquals(1919, boss.pos[0]);
		Game.tick(80);
		int[] at = boss.toScreen();
		assertEquals(BOSS1, Game.rgb(Game.frame(), at[0] + 10, at[1] + 30));
		// A shot into the boss's second box shows the recoloured copy until its next update.
		Bullet.create(0, boss.pos[0] + 55, boss.pos[1] + 10, 0, 0);
		Game.tick(1);
		assertEquals(149, boss.hp);
		at = boss.toScreen();
		assertEquals(BOSS1_HIT, Game.rgb(Game.frame(), at[0] + 10, at[1] + 30));
		// A boss touching the ship kills it.
		ship.ticks = 100;
		ship.pos[0] = boss.pos[0];
		ship.pos[1] = boss.pos[1] + 20;
		boss.update();
		assertEquals(4, ship.anim.sequence);
		// With no ship set, the boss still moves on.
		game.player = null;
		boss.update();
		game.player = ship;

		boss.hp = 1;
		int score = ship.score;
		// The killing hit on a boss scores 1000.
		boss.hit(1);
		assertEquals(score + 1000, ship.score);
		// Clearing takes more than 24 ticks. Then 20 painted frames move the game to stage 2, and
		// its card shows white text.
		assertTrue(tickUntilCleared(game) > 3 * 8);
		assertTrue(StartTest.countGreen(Game.frame(), 100, 116) > 0);
		assertNull(game.boss);
		for (int i = 0; i < 20; i++) Game.frame();
		assertEquals(2, game.stage);
		Game.tick(1);
		assertEquals("stage2", game.tileMap.label);
		assertTrue(countWhite(Game.frame()) > 0);

		game.stage = 4;
		game.setIndex(0);
		Game.tick(22);
		// Stage 4's boss appears at 0xea4. Clearing it leads to the title after 21 painted frames.
		game.tileMap.scrollTo(new int[] { 0xea4, 104 });
		Game.tick(1);
		assertEquals(4, game.boss.level);
		game.boss.hp = 1;
		game.boss.hit(1);
		tickUntilCleared(game);
		for (int i = 0; i < 21; i++) Game.frame();
		assertTrue(Game.canvas.scene instanceof TitleScreen);
	}

	@Test
	public void softKeyPausesAndEachMenuRowWorks() {
		ShooterScreen game = Game.play();
		Player2 ship = game.player;
		Game.tap(Game.SOFT);
		assertTrue(game.paused);
		int x = ship.pos[0], target = game.tileMap.lastTarget[0];
		// While paused, the ship and the map target stay still, and the menu colour shows at
		// (50,100).
		Game.tick(5);
		assertEquals(x, ship.pos[0]);
		assertEquals(target, game.tileMap.lastTarget[0]);
		assertEquals(0xc7d7ff, Game.rgb(Game.frame(), 50, 100));
		// UP stays on row 0, the first row, and FIRE there resumes play.
		Game.tap(Game.UP);
		assertEquals(0, game.menuIndex);
		Game.tap(Game.FIRE);
		assertFalse(game.paused);
		Game.tick(1);
		assertEquals(target + 1, game.tileMap.lastTarget[0]);

		// Code -7 pauses too. Row 2 toggles music: -1 stops the tune and 0 starts it again.
		Game.tap(-7);
		assertTrue(game.paused);
		Game.tap(Game.DOWN);
		Game.tap(Game.DOWN);
		Game.tap(Game.FIRE);
		assertEquals(-1, TitleScreen.musicState);
		assertEquals(Player.PREFETCHED, CanvasAccess.track(Game.canvas, 0).getState());
		Game.tap(Game.FIRE);
		assertEquals(0, TitleScreen.musicState);
		assertEquals(Player.STARTED, CanvasAccess.track(Game.canvas, 0).getState());
		// Four DOWNs from row 2 stop at row 3, the last row, which returns to the title at index
		// 11.
		for (int i = 0; i < 4; i++) Game.tap(Game.DOWN);
		assertEquals(3, game.menuIndex);
		Game.tap(Game.FIRE);
		assertTrue(Game.canvas.scene instanceof TitleScreen);
		Game.tick(1);
		assertEquals(11, Game.canvas.scene.index);
	}

	@Test
	public void hudShowsScoreDigitsChargeBarAndLives() {
		ShooterScreen game = Game.play();
		Player2 ship = game.player;
		// A sheet whose ten digit cells each have their own colour.
		Image digits = Image.createImage(60, 8);
		Graphics g = digits.getGraphics();
		// Digit d's cell is coloured 0x101010 × (d + 1).
		for (int i = 0; i < 10; i++) {
			g.setColor(0x101010 * (i + 1));
			g.fillRect(i * 6, 0, 6, 8);
		}
		game.digitSheet.setImage(digits);
		ship.score = 12345;
		ship.lives = 3;
		ship.charge = 30;
		Image full = Game.frame();
		// The score 12345 shows its five digits 6 pixels apart from x 15, so digit i + 1 shows
		// colour 0x101010 × (i + 2).
		for (int i = 0; i < 5; i++) assertEquals(0x101010 * (i + 2), Game.rgb(full, 15 + 6 * i, 5));
		// Lives 3 show as digit 3 at x 171.
		assertEquals(0x101010 * 4, Game.rgb(full, 171, 5));
		assertEquals(0xfd0000, Game.rgb(full, 122, 5));
		assertEquals(0xbe86de, Game.rgb(full, 150, 5));
		ship.charge = 10;
		Image part = Game.frame();
		// At charge 10 of 30 the bar's colour at 130 still matches the full bar, while 140 no
		// longer does, and 122 shows another colour.
		assertEquals(0x582476, Game.rgb(part, 122, 5));
		assertEquals(0xbe86de, Game.rgb(part, 130, 5));
		assertNotEquals(0xbe86de, Game.rgb(part, 140, 5));
	}
}
