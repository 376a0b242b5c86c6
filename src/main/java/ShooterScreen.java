/*
 * Drives one play session of a side-scrolling shooter across four stages. tick runs a per-stage
 * step machine: index 0 loads the map and places the player, index 1 waits through the stage
 * title, and index 2 scrolls, updates sprites and spawns waves. paint draws each frame and also
 * runs the stage-clear, game-over and title-bar timers. Enemy waves are keyed to exact values of
 * tileMap.lastTarget[0], so the map position acts as the level script. Sprites live in four
 * Vectors filled through the add methods and leave only through the deadObjects queue, which
 * removeDeadObjects drains after each update pass; Sprite.game gives sprites access to this scene.
 */
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import app.tilemap.AnimatedTile;
import app.tilemap.GameCanvas;
import app.tilemap.ScrollMapLayer;
import app.tilemap.Sequencer;
import app.tilemap.SpriteFrame;

public class ShooterScreen extends Sequencer
{
	/**
	 * Shown as a full page by the pause menu's second row through showMessageWithBack; it is only
	 * displayed, never parsed.
	 */
	public static final String HELP_TEXT =
			"游戏说明：\n"
			+ "这是一个横版侧视的射击游戏。在游戏中，玩家需要合理的战机打败源源不断出现的敌人，击败最终的boss救出自己的行星。\n"
			+ "\n"
			+ "使用规则：本游戏为单机应用。\n"
			+ "\n"
			+ "游戏操作说明：\n"
			+ "数字键[1]，释放特殊武器重型离子炮。\n"
			+ "数字键[2]，控制向上移动。\n"
			+ "数字键[3]，释放特殊武器涡轮激光炮。\n"
			+ "数字键[8]，控制向下移动。\n"
			+ "数字键[4]，控制向左移动。\n"
			+ "数字键[6]，控制向右移动。\n" + "\n" + "星辰工作室开发\n" + "蓝海游戏代理发行\n" + "\n" + "客服邮箱：support@publisher.example\n"
			+ "客服电话：\n" + "800 555 0100\n" + "020-55550100\n";

	/**
	 * Created in stage 1's load step and kept for the whole session; later stages only move it
	 * back to x 5 at mid-height.
	 */
	public Player2 player;
	/**
	 * updateSprites runs these lists in the order enemies, playerShots, enemyShots, effects, but
	 * paint draws player shots before enemies; initLists creates all four.
	 */
	public Vector enemies;
	public Vector playerShots;
	public Vector enemyShots;
	public Vector effects;

	/**
	 * Set only by a stage's final trigger and released on the first stage-clear frame in paint;
	 * updateSprites and paint skip it while null.
	 */
	public BossEnemy boss;
	public AnimatedTile[] stageData;
	public SpriteFrame iconSheet;
	public SpriteFrame digitSheet;

	public ScrollMapLayer tileMap;
	public boolean paused = false;
	public int menuIndex = 0;
	/**
	 * Sprites queued here are taken out of the four lists at the end of updateSprites; queueing
	 * instead of removing during the loops keeps those loops from skipping the element after a
	 * removed one.
	 */
	public Vector deadObjects;
	/**
	 * 0 while playing; paint treats 1 as stage cleared and 2 as game over and runs the matching
	 * countdown.
	 */
	public int stageResult;
	/**
	 * Runs from 1 to 4; paint raises it after a clear, and the outer switch in tick picks the
	 * stage script from it.
	 */
	public int stage;
	public Random random;
	/**
	 * Pixels the map moves per tick: 1 in stages 1 to 3, 2 in stage 4, and 0 once scrollStage
	 * reaches the map's end, which also freezes the stars.
	 */
	public int scrollSpeed;

	/**
	 * True until stage 1's load step runs; paint shows a loading label while it is set.
	 */
	boolean loading = true;

	/**
	 * Static so other classes can read the screen size; set from the canvas in the constructor.
	 */
	public static int screenWidth;
	public static int screenHeight;
	/**
	 * Ten points each, with [i][0] as x and [i][1] as y; far stars move half as fast as near
	 * stars.
	 */
	private int[][] farStars = new int[10][2];
	private int[][] nearStars = new int[10][2];

	/**
	 * Order matters: Sprite.game and the lists must exist before any sprite is built, which first
	 * happens in stage 1's load step inside tick.
	 */
	public ShooterScreen(GameCanvas owner)
	{
		super(owner);

		screenWidth = owner.getWidth();
		screenHeight = owner.getHeight();
		Sprite.game = this;
		initLists();
		random = new Random();
		stage = 1;
		index = 0;
		subIndex = 0;
	}

	/**
	 * Called once per frame. The pause menu takes priority; otherwise the outer switch on stage
	 * and the inner switch on index choose what runs.
	 */
	public void tick()
	{
		// While paused, only the menu is driven: UP moves the highlight up and DOWN moves it down,
		// clamped to 0..3. FIRE and the left soft key choose the highlighted row. The early return
		// freezes scrolling, spawning and all sprites.
		if (paused)
		{
			switch (owner.lastAction)
			{
			case Canvas.UP:
				menuIndex = (menuIndex == 0) ? 0 : menuIndex - 1;
				break;
			case Canvas.DOWN:
				menuIndex = (menuIndex == 3) ? 3 : menuIndex + 1;
				break;
			case Canvas.FIRE:
			case GameCanvas.KEY_SOFT_LEFT:
				if (menuIndex == 0)
				{
					paused = false;
				}
				if (menuIndex == 1)
				{
					owner.showMessageWithBack("帮助信息", HELP_TEXT);
				}
				if (menuIndex == 2)
				{
					// Toggles musicState between 0 and -1 and passes the new value to playTrack;
					// paint labels this row from the same value.
					TitleScreen.musicState = (TitleScreen.musicState == 0) ? -1 : 0;
					owner.playTrack(TitleScreen.musicState, true);
				}
				if (menuIndex == 3)
				{
					// Leaving for the title releases tracks, loaded resources and the lists before
					// the new scene is set, the same sequence used after the last stage and after
					// game over.
					owner.releaseTracks();
					owner.clearResources();
					releaseLists();
					Sequencer titleScreen = new TitleScreen(owner);
					titleScreen.index = 10;
					owner.setScene(titleScreen);
				}
				break;
			}
			return;
		}

		// Each stage follows the same three index steps: 0 loads, 1 counts elapsed up to 20 while
		// paint shows the title, and 2 plays until paint's stage-clear handling sets index back to
		// 0 for the next stage.
		switch (stage)
		{
		case 1:
			switch (index)
			{
			case 0:
				/* 加载描述文件，也就是我们的数据包 */
				owner.loadResources("/player.bin");
				// Cleared as soon as the resource pack loads, so the loading label appears only on
				// frames painted before this step has run.
				loading = false;
				/* 把我们要使用到的各种素材赋予到我们的canvas中，以便我们用到的时候进行调用 */
				iconSheet = owner.getSprite("icon");
				digitSheet = owner.getSprite("num");
				// Each stage loads its map by name from the same pack; configure looks up the tile
				// set through the map's tileSetKey, so loadPattern must come first.
				tileMap = owner.loadPattern("/player.bin", "stage1");
				tileMap.wrap = false;
				/* 游戏素材加载完之后，还需要进行相关素材的绘制，也就是当前场景需要画面大小，画面位置等信息 */
				/* 使用configure进行相关设置 */
				tileMap.configure(owner.getSprite(tileMap.tileSetKey), null, 0, 0, screenWidth, screenHeight);
				/* 重新画在Canvas上 */
				tileMap.redrawAt(new int[]
				{ screenWidth / 2, screenHeight / 2 });
				/* 背景移动的速度 */
				scrollSpeed = 1;
				/* 加载背景音乐 */
				owner.loadTracks(new String[]
				{ "/game.MID" });
				/* 创建玩家对象 */
				player = new Player2();
				/* 随机把星空的位置放上去 */
				for (int i = 0; i < 10; i++)
				{
					// The unsigned shift clears the sign bit, so the remainder is never negative;
					// x lands in 0..175 and y in 0..207.
					farStars[i][0] = (random.nextInt() >>> 1) % 176;
					farStars[i][1] = (random.nextInt() >>> 1) % 208;
					nearStars[i][0] = (random.nextInt() >>> 1) % 176;
					nearStars[i][1] = (random.nextInt() >>> 1) % 208;
				}

				// All load work is done in this one tick; advance then moves to the title wait.
				advance();
				break;
			/* 等待若干帧，显示关卡名称 */
			case 1:
				// elapsed goes up by one per tick until it reaches 20, so the wait lasts about 21
				// ticks; paint reads the same counter to draw the black title screen and the
				// opening bars.
				if (elapsed < 20)
				{
					elapsed++;
					break;
				}
				// Music starts only here, when stage 1's title wait ends; no later stage case
				// calls playTrack, so this track keeps playing into later stages.
				advance();
				/* 播放相关音乐 */
				owner.playTrack(TitleScreen.musicState, true);
				break;
			/* 第一个场景 */
			case 2:

				// Scrolling runs first so that the spawn switch below reads this tick's new
				// position; sprites update next, then the stars move.
				scrollStage();
				updateSprites();
				scrollStars();
				/* tileMap.lastTarget[0]的位置，也就是我们游戏设定的敌人相关位置，可以根据地图的坐标来进行敌人的调动，以达到关卡运行的目的 */
				switch (tileMap.lastTarget[0])
				{
				// A wave spawns only when lastTarget[0] equals a case exactly; while the map moves
				// by 1, each value holds for one tick, so each wave is created once. Most waves
				// are placed 88 to the right of the trigger value with -2 as the fourth argument,
				// e.g. 0x60 (96) creates a type 0 enemy at x 184, y 52.
				case 0x60:
					Enemy.create(0, tileMap.lastTarget[0] + 88, 52, -2, 0, false);
					break;
				case 0x68:
					Enemy.create(0, tileMap.lastTarget[0] + 88, 52, -2, 0, false);
					break;
				case 0x70:
					Enemy.create(0, tileMap.lastTarget[0] + 88, 52, -2, 0, false);
					break;
				case 0x78:
					Enemy.create(0, tileMap.lastTarget[0] + 88, 52, -2, 0, true);
					break;

				case 0xa0:
					Enemy.create(0, tileMap.lastTarget[0] + 88, 130, -2, 0, false);
					break;
				case 0xa8:
					Enemy.create(0, tileMap.lastTarget[0] + 88, 130, -2, 0, false);
					break;
				case 0xb0:
					Enemy.create(0, tileMap.lastTarget[0] + 88, 130, -2, 0, false);
					break;
				case 0xb8:
					Enemy.create(0, tileMap.lastTarget[0] + 88, 130, -2, 0, true);
					break;

				case 0x100:
					Enemy.create(1, tileMap.lastTarget[0] + 88, 26, -2, 0, false);
					Enemy.create(1, tileMap.lastTarget[0] + 88, 52, -2, 0, false);
					Enemy.create(1, tileMap.lastTarget[0] + 88, 130, -2, 0, false);
					Enemy.create(1, tileMap.lastTarget[0] + 88, 156, -2, 0, false);
					break;

				case 0x120:
					Enemy.create(0, tileMap.lastTarget[0] + 88, 78, -2, 0, false);
					break;
				case 0x128:
					Enemy.create(0, tileMap.lastTarget[0] + 88, 78, -2, 0, false);
					break;
				case 0x130:
					Enemy.create(0, tileMap.lastTarget[0] + 88, 78, -2, 0, false);
					break;
				case 0x138:
					Enemy.create(0, tileMap.lastTarget[0] + 88, 78, -2, 0, false);
					Enemy.create(0, tileMap.lastTarget[0] + 88, 104, -2, 0, false);
					break;

				case 0x140:
					Enemy.create(0, tileMap.lastTarget[0] + 88, 104, -2, 0, false);
					break;
				case 0x148:
					Enemy.create(0, tileMap.lastTarget[0] + 88, 104, -2, 0, false);
					break;
				case 0x150:
					Enemy.create(0, tileMap.lastTarget[0] + 88, 104, -2, 0, true);
					break;

				case 0x1a0:
					Enemy.create(2, tileMap.lastTarget[0] + 88, 52, -2, 0, false);
					Enemy.create(2, tileMap.lastTarget[0] + 88, 156, -2, 0, false);
					break;

				case 0x1e0:
					Enemy.create(0, tileMap.lastTarget[0] + 88, 104, -2, 0, false);
					break;
				case 0x1e8:
					Enemy.create(0, tileMap.lastTarget[0] + 88, 78, -2, 0, false);
					Enemy.create(0, tileMap.lastTarget[0] + 88, 130, -2, 0, false);
					break;
				case 0x1f0:
					Enemy.create(0, tileMap.lastTarget[0] + 88, 104, -2, 0, false);
					break;

				case 0x220:
					Enemy.create(0, tileMap.lastTarget[0] + 88, 26, -2, 0, false);
					Enemy.create(0, tileMap.lastTarget[0] + 88, 156, -2, 0, false);
					break;
				case 0x228:
					Enemy.create(0, tileMap.lastTarget[0] + 88, 0, -2, 0, false);
					Enemy.create(0, tileMap.lastTarget[0] + 88, 52, -2, 0, false);
					Enemy.create(0, tileMap.lastTarget[0] + 88, 130, -2, 0, false);
					Enemy.create(0, tileMap.lastTarget[0] + 88, 182, -2, 0, false);
					break;
				case 0x230:
					Enemy.create(0, tileMap.lastTarget[0] + 88, 26, -2, 0, false);
					Enemy.create(0, tileMap.lastTarget[0] + 88, 156, -2, 0, false);
					break;

				case 0x260:
					Enemy.create(0, tileMap.lastTarget[0] + 88, 104, -2, 0, false);
					break;
				case 0x268:
					Enemy.create(0, tileMap.lastTarget[0] + 88, 78, -2, 0, false);
					Enemy.create(0, tileMap.lastTarget[0] + 88, 130, -2, 0, false);
					break;
				case 0x270:
					Enemy.create(0, tileMap.lastTarget[0] + 88, 104, -2, 0, false);
					break;

				case 0x2c0:
					Enemy.create(0, tileMap.lastTarget[0] + 88, 52, -2, 0, false);
					Enemy.create(0, tileMap.lastTarget[0] + 88, 78, -2, 0, false);
					Enemy.create(0, tileMap.lastTarget[0] + 88, 104, -2, 0, false);
					Enemy.create(0, tileMap.lastTarget[0] + 88, 130, -2, 0, false);
					break;
				case 0x2e0:
					Enemy.create(0, tileMap.lastTarget[0] + 88, 52, -2, 0, false);
					Enemy.create(0, tileMap.lastTarget[0] + 88, 78, -2, 0, false);
					Enemy.create(0, tileMap.lastTarget[0] + 88, 104, -2, 0, false);
					Enemy.create(0, tileMap.lastTarget[0] + 88, 130, -2, 0, false);
					break;

				case 0x320:
					Enemy.create(1, tileMap.lastTarget[0] + 88, 52, -2, 0, false);
					Enemy.create(1, tileMap.lastTarget[0] + 88, 130, -2, 0, false);
					break;
				case 0x328:
					Enemy.create(1, tileMap.lastTarget[0] + 88, 52, -2, 0, false);
					Enemy.create(1, tileMap.lastTarget[0] + 88, 130, -2, 0, false);
					break;
				case 0x330:
					Enemy.create(1, tileMap.lastTarget[0] + 88, 52, -2, 0, false);
					Enemy.create(1, tileMap.lastTarget[0] + 88, 130, -2, 0, false);
					break;
				case 0x338:
					Enemy.create(1, tileMap.lastTarget[0] + 88, 52, -2, 0, false);
					Enemy.create(1, tileMap.lastTarget[0] + 88, 130, -2, 0, false);
					break;

				case 0x380:
					Enemy.create(0, tileMap.lastTarget[0] + 88, 78, -2, 0, false);
					Enemy.create(0, tileMap.lastTarget[0] + 88, 104, -2, 0, false);
					break;
				case 0x388:
					Enemy.create(0, tileMap.lastTarget[0] + 88, 78, -2, 0, false);
					Enemy.create(0, tileMap.lastTarget[0] + 88, 104, -2, 0, false);
					break;
				case 0x390:
					Enemy.create(0, tileMap.lastTarget[0] + 88, 78, -2, 0, false);
					Enemy.create(0, tileMap.lastTarget[0] + 88, 104, -2, 0, false);
					break;
				case 0x398:
					Enemy.create(0, tileMap.lastTarget[0] + 88, 78, -2, 0, false);
					Enemy.create(0, tileMap.lastTarget[0] + 88, 104, -2, 0, false);
					break;

				case 0x3e0:
					Enemy.create(1, tileMap.lastTarget[0] + 88, 78, -2, 0, false);
					Enemy.create(1, tileMap.lastTarget[0] + 88, 104, -2, 0, false);
					Enemy.create(1, tileMap.lastTarget[0] + 88, 52, -2, 0, false);
					Enemy.create(1, tileMap.lastTarget[0] + 88, 130, -2, 0, false);
					break;

				case 0x3f0:
					Enemy.create(1, tileMap.lastTarget[0] + 88, 52, -2, 0, false);
					Enemy.create(1, tileMap.lastTarget[0] + 88, 130, -2, 0, false);
					break;

				case 0x400:
					Enemy.create(1, tileMap.lastTarget[0] + 88, 78, -2, 0, false);
					Enemy.create(1, tileMap.lastTarget[0] + 88, 104, -2, 0, false);
					Enemy.create(1, tileMap.lastTarget[0] + 88, 52, -2, 0, false);
					Enemy.create(1, tileMap.lastTarget[0] + 88, 130, -2, 0, false);
					break;

				case 0x448:
					Enemy.create(0, tileMap.lastTarget[0] + 88, 52, -2, 0, false);
					break;
				case 0x450:
					Enemy.create(0, tileMap.lastTarget[0] + 88, 52, -2, 0, false);
					break;
				case 0x458:
					Enemy.create(0, tileMap.lastTarget[0] + 88, 52, -2, 0, false);
					break;
				case 0x460:
					Enemy.create(0, tileMap.lastTarget[0] + 88, 52, -2, 0, false);
					break;

				case 0x488:
					Enemy.create(0, tileMap.lastTarget[0] + 88, 130, -2, 0, false);
					break;
				case 0x490:
					Enemy.create(0, tileMap.lastTarget[0] + 88, 130, -2, 0, false);
					break;
				case 0x498:
					Enemy.create(0, tileMap.lastTarget[0] + 88, 130, -2, 0, false);
					break;
				case 0x4a0:
					Enemy.create(0, tileMap.lastTarget[0] + 88, 130, -2, 0, false);
					break;

				case 0x4e8:
					Enemy.create(1, tileMap.lastTarget[0] + 88, 26, -2, 0, false);
					Enemy.create(1, tileMap.lastTarget[0] + 88, 52, -2, 0, false);
					Enemy.create(1, tileMap.lastTarget[0] + 88, 130, -2, 0, false);
					Enemy.create(1, tileMap.lastTarget[0] + 88, 156, -2, 0, false);
					break;

				case 0x508:
					Enemy.create(0, tileMap.lastTarget[0] + 88, 78, -2, 0, false);
					break;
				case 0x510:
					Enemy.create(0, tileMap.lastTarget[0] + 88, 78, -2, 0, false);
					break;
				case 0x518:
					Enemy.create(0, tileMap.lastTarget[0] + 88, 78, -2, 0, false);
					break;
				case 0x520:
					Enemy.create(0, tileMap.lastTarget[0] + 88, 78, -2, 0, false);
					Enemy.create(0, tileMap.lastTarget[0] + 88, 104, -2, 0, false);
					break;
				case 0x528:
					Enemy.create(0, tileMap.lastTarget[0] + 88, 104, -2, 0, false);
					break;
				case 0x530:
					Enemy.create(0, tileMap.lastTarget[0] + 88, 104, -2, 0, false);
					break;
				case 0x538:
					Enemy.create(0, tileMap.lastTarget[0] + 88, 104, -2, 0, true);
					break;

				case 0x588:
					Enemy.create(2, tileMap.lastTarget[0] + 88, 52, -2, 0, false);
					Enemy.create(2, tileMap.lastTarget[0] + 88, 156, -2, 0, false);
					break;

				case 0x5c8:
					Enemy.create(0, tileMap.lastTarget[0] + 88, 104, -2, 0, false);
					break;
				case 0x5d0:
					Enemy.create(0, tileMap.lastTarget[0] + 88, 78, -2, 0, false);
					Enemy.create(0, tileMap.lastTarget[0] + 88, 130, -2, 0, false);
					break;
				case 0x5d8:
					Enemy.create(0, tileMap.lastTarget[0] + 88, 104, -2, 0, true);
					break;

				case 0x608:
					Enemy.create(0, tileMap.lastTarget[0] + 88, 26, -2, 0, false);
					Enemy.create(0, tileMap.lastTarget[0] + 88, 156, -2, 0, false);
					break;
				case 0x610:
					Enemy.create(0, tileMap.lastTarget[0] + 88, 0, -2, 0, false);
					Enemy.create(0, tileMap.lastTarget[0] + 88, 52, -2, 0, false);
					Enemy.create(0, tileMap.lastTarget[0] + 88, 130, -2, 0, false);
					Enemy.create(0, tileMap.lastTarget[0] + 88, 182, -2, 0, false);
					break;
				case 0x618:
					Enemy.create(0, tileMap.lastTarget[0] + 88, 26, -2, 0, false);
					Enemy.create(0, tileMap.lastTarget[0] + 88, 156, -2, 0, false);
					break;

				case 0x648:
					Enemy.create(0, tileMap.lastTarget[0] + 88, 104, -2, 0, false);
					break;
				case 0x650:
					Enemy.create(0, tileMap.lastTarget[0] + 88, 78, -2, 0, false);
					Enemy.create(0, tileMap.lastTarget[0] + 88, 130, -2, 0, false);
					break;
				case 0x658:
					Enemy.create(0, tileMap.lastTarget[0] + 88, 104, -2, 0, false);
					break;

				// 0x726 (1830) creates the boss and is the last trigger in stages 1 to 3.
				case 0x726:
					boss = new BossEnemy(stage);
					break;

				}
				break;
			}
			break;

		case 2:
			switch (index)
			{
			/* 加载描述文件，切换场景 */
			case 0:
				// The previous stage map is released before the next one is loaded. The player
				// object is kept, so score and lives carry over between stages.
				tileMap.releaseResources();
				tileMap = null;
				tileMap = owner.loadPattern("/player.bin", "stage2");
				tileMap.wrap = false;
				tileMap.configure(owner.getSprite(tileMap.tileSetKey), null, 0, 0, screenWidth, screenHeight);
				tileMap.redrawAt(new int[]
				{ screenWidth / 2, screenHeight / 2 });
				scrollSpeed = 1;
				// The player is put back at the left edge at mid-height and resetTrail is called,
				// so the new stage does not start from where the last one ended.
				player.pos[0] = 5;
				player.pos[1] = screenHeight / 2;
				player.resetTrail();
				advance();
				break;
			/* 等待若干帧，显示关卡名称 */
			case 1:
				if (elapsed < 20)
				{
					elapsed++;
					break;
				}
				advance();
				break;
			case 2:
				scrollStage();
				updateSprites();

				// Stage 2 does not call scrollStars, and paint draws no stars in stages 2 and 4,
				// so the star arrays stay untouched here.
				switch (tileMap.lastTarget[0])
				{

				case 0x40:
					Enemy.create(0, tileMap.lastTarget[0] + 88, 52, -2, 0, false);
					break;
				case 0x48:
					Enemy.create(0, tileMap.lastTarget[0] + 88, 78, -2, 0, false);
					break;
				case 0x50:
					Enemy.create(0, tileMap.lastTarget[0] + 88, 52, -2, 0, false);
					break;
				case 0x58:
					Enemy.create(0, tileMap.lastTarget[0] + 88, 78, -2, 0, false);
					break;

				case 0x60:
					Enemy.create(0, tileMap.lastTarget[0] + 88, 104, -2, 0, false);
					break;
				case 0x68:
					Enemy.create(0, tileMap.lastTarget[0] + 88, 130, -2, 0, false);
					break;
				case 0x70:
					Enemy.create(0, tileMap.lastTarget[0] + 88, 104, -2, 0, false);
					break;
				case 0x78:
					Enemy.create(0, tileMap.lastTarget[0] + 88, 130, -2, 0, true);
					break;

				case 0xe0:
					Enemy.create(1, tileMap.lastTarget[0] + 88, 52, -2, 0, false);
					Enemy.create(1, tileMap.lastTarget[0] + 88, 104, -2, 0, false);
					break;
				case 0xe8:
					Enemy.create(2, tileMap.lastTarget[0] + 88, 78, -2, 0, false);
					break;

				case 0x110:
					Enemy.create(1, tileMap.lastTarget[0] + 88, 78, -2, 0, false);
					Enemy.create(1, tileMap.lastTarget[0] + 88, 130, -2, 0, false);
					break;
				case 0x118:
					Enemy.create(2, tileMap.lastTarget[0] + 88, 104, -2, 0, false);
					break;

				case 0x140:
					Enemy.create(1, tileMap.lastTarget[0] + 88, 104, -2, 0, false);
					Enemy.create(1, tileMap.lastTarget[0] + 88, 52, -2, 0, false);
					break;
				case 0x148:
					Enemy.create(2, tileMap.lastTarget[0] + 88, 78, -2, 0, false);
					break;

				case 0x190:
					Enemy.create(1, tileMap.lastTarget[0] + 88, 78, -2, 0, false);
					break;
				case 0x198:
					Enemy.create(1, tileMap.lastTarget[0] + 88, 104, -2, 0, false);
					break;
				case 0x1a0:
					Enemy.create(1, tileMap.lastTarget[0] + 88, 130, -2, 0, false);
					break;

				case 0x1e0:
					Enemy.create(1, tileMap.lastTarget[0] + 88, 130, -2, 0, false);
					break;
				case 0x1e8:
					Enemy.create(1, tileMap.lastTarget[0] + 88, 104, -2, 0, false);
					break;
				case 0x1f0:
					Enemy.create(1, tileMap.lastTarget[0] + 88, 78, -2, 0, true);
					break;

				case 0x260:
					Enemy.create(0, tileMap.lastTarget[0] + 88, 52, -2, 0, false);
					Enemy.create(0, tileMap.lastTarget[0] + 88, 104, -2, 0, false);
					break;
				case 0x268:
					Enemy.create(0, tileMap.lastTarget[0] + 88, 52, -2, 0, false);
					Enemy.create(0, tileMap.lastTarget[0] + 88, 104, -2, 0, false);
					break;
				case 0x270:
					Enemy.create(0, tileMap.lastTarget[0] + 88, 52, -2, 0, false);
					Enemy.create(0, tileMap.lastTarget[0] + 88, 104, -2, 0, false);
					break;

				case 0x2f0:
					Enemy.create(0, tileMap.lastTarget[0] + 88, 78, -2, 0, false);
					Enemy.create(0, tileMap.lastTarget[0] + 88, 104, -2, 0, false);
					break;
				case 0x2f8:
					Enemy.create(0, tileMap.lastTarget[0] + 88, 78, -2, 0, false);
					Enemy.create(0, tileMap.lastTarget[0] + 88, 104, -2, 0, false);
					break;
				case 0x300:
					Enemy.create(0, tileMap.lastTarget[0] + 88, 78, -2, 0, false);
					Enemy.create(0, tileMap.lastTarget[0] + 88, 104, -2, 0, false);
					break;

				case 0x360:
					// Type 3 waves are mirrored: they are placed 88 to the left of the trigger
					// with +2 instead of -2, and they are the only waves created on that side.
					Enemy.create(3, tileMap.lastTarget[0] - 88, 78, 2, 0, false);
					Enemy.create(3, tileMap.lastTarget[0] - 88, 156, 2, 0, false);
					break;

				case 0x390:
					Enemy.create(0, tileMap.lastTarget[0] + 88, 104, -2, 0, false);
					break;
				case 0x3a0:
					Enemy.create(0, tileMap.lastTarget[0] + 88, 104, -2, 0, false);
					break;
				case 0x3b0:
					Enemy.create(0, tileMap.lastTarget[0] + 88, 104, -2, 0, true);
					break;

				case 0x3f0:
					Enemy.create(0, tileMap.lastTarget[0] + 88, 78, -2, 0, false);
					break;
				case 0x3f8:
					Enemy.create(0, tileMap.lastTarget[0] + 88, 52, -2, 0, false);
					break;
				case 0x400:
					Enemy.create(0, tileMap.lastTarget[0] + 88, 78, -2, 0, true);
					break;

				case 0x428:
					Enemy.create(0, tileMap.lastTarget[0] + 88, 52, -2, 0, false);
					break;
				case 0x430:
					Enemy.create(0, tileMap.lastTarget[0] + 88, 78, -2, 0, false);
					break;
				case 0x438:
					Enemy.create(0, tileMap.lastTarget[0] + 88, 52, -2, 0, false);
					break;
				case 0x440:
					Enemy.create(0, tileMap.lastTarget[0] + 88, 78, -2, 0, false);
					break;
				case 0x448:
					Enemy.create(0, tileMap.lastTarget[0] + 88, 104, -2, 0, false);
					break;

				case 0x450:
					Enemy.create(2, tileMap.lastTarget[0] + 88, 52, -2, 0, false);
					Enemy.create(2, tileMap.lastTarget[0] + 88, 104, -2, 0, false);
					break;
				case 0x460:
					Enemy.create(2, tileMap.lastTarget[0] + 88, 52, -2, 0, false);
					Enemy.create(2, tileMap.lastTarget[0] + 88, 104, -2, 0, false);
					break;

				case 0x4c8:
					Enemy.create(1, tileMap.lastTarget[0] + 88, 52, -2, 0, false);
					Enemy.create(1, tileMap.lastTarget[0] + 88, 104, -2, 0, false);
					break;
				case 0x4d0:
					Enemy.create(2, tileMap.lastTarget[0] + 88, 78, -2, 0, false);
					break;

				case 0x4f8:
					Enemy.create(1, tileMap.lastTarget[0] + 88, 78, -2, 0, false);
					Enemy.create(1, tileMap.lastTarget[0] + 88, 130, -2, 0, false);
					break;
				case 0x500:
					Enemy.create(2, tileMap.lastTarget[0] + 88, 104, -2, 0, false);
					break;
				case 0x528:
					Enemy.create(1, tileMap.lastTarget[0] + 88, 104, -2, 0, false);
					Enemy.create(1, tileMap.lastTarget[0] + 88, 52, -2, 0, false);
					break;
				case 0x530:
					Enemy.create(2, tileMap.lastTarget[0] + 88, 78, -2, 0, false);
					break;

				case 0x578:
					Enemy.create(1, tileMap.lastTarget[0] + 88, 78, -2, 0, false);
					break;
				case 0x580:
					Enemy.create(1, tileMap.lastTarget[0] + 88, 104, -2, 0, false);
					break;
				case 0x588:
					Enemy.create(1, tileMap.lastTarget[0] + 88, 130, -2, 0, false);
					break;

				case 0x5c8:
					Enemy.create(1, tileMap.lastTarget[0] + 88, 130, -2, 0, false);
					break;
				case 0x5d0:
					Enemy.create(1, tileMap.lastTarget[0] + 88, 104, -2, 0, false);
					break;
				case 0x5d8:
					Enemy.create(1, tileMap.lastTarget[0] + 88, 78, -2, 0, true);
					break;

				case 0x648:
					Enemy.create(0, tileMap.lastTarget[0] + 88, 52, -2, 0, false);
					Enemy.create(0, tileMap.lastTarget[0] + 88, 104, -2, 0, false);
					break;
				case 0x650:
					Enemy.create(0, tileMap.lastTarget[0] + 88, 52, -2, 0, false);
					Enemy.create(0, tileMap.lastTarget[0] + 88, 104, -2, 0, false);
					break;
				case 0x658:
					Enemy.create(0, tileMap.lastTarget[0] + 88, 52, -2, 0, false);
					Enemy.create(0, tileMap.lastTarget[0] + 88, 104, -2, 0, false);
					break;

				case 0x726:
					boss = new BossEnemy(stage);
					break;

				}
				break;
			}
			break;

		case 3:
			switch (index)
			{
			case 0:
				tileMap.releaseResources();
				tileMap = null;
				tileMap = owner.loadPattern("/player.bin", "stage3");
				tileMap.wrap = false;
				tileMap.configure(owner.getSprite(tileMap.tileSetKey), null, 0, 0, screenWidth, screenHeight);
				tileMap.redrawAt(new int[]
				{ screenWidth / 2, screenHeight / 2 });
				scrollSpeed = 1;
				player.pos[0] = 5;
				player.pos[1] = screenHeight / 2;
				player.resetTrail();
				// Stage 3 rerolls the stars, with y in 0..191 this time.
				for (int i = 0; i < 10; i++)
				{
					farStars[i][0] = (random.nextInt() >>> 1) % 176;
					farStars[i][1] = (random.nextInt() >>> 1) % 192;
					nearStars[i][0] = (random.nextInt() >>> 1) % 176;
					nearStars[i][1] = (random.nextInt() >>> 1) % 192;
				}

				advance();
				break;
			case 1:
				if (elapsed < 20)
				{
					elapsed++;
					break;
				}
				advance();
				break;
			case 2:
				scrollStage();
				updateSprites();
				scrollStars();
				switch (tileMap.lastTarget[0])
				{
				case 0x40:
					Enemy.create(0, tileMap.lastTarget[0] + 88, 52, -2, 0, false);
					break;
				case 0x48:
					Enemy.create(0, tileMap.lastTarget[0] + 88, 26, -2, 0, false);
					break;
				case 0x50:
					Enemy.create(0, tileMap.lastTarget[0] + 88, 52, -2, 0, true);
					break;

				case 0x78:
					Enemy.create(0, tileMap.lastTarget[0] + 88, 104, -2, 0, false);
					break;
				case 0x80:
					Enemy.create(0, tileMap.lastTarget[0] + 88, 130, -2, 0, false);
					break;
				case 0x88:
					Enemy.create(0, tileMap.lastTarget[0] + 88, 104, -2, 0, false);
					break;

				case 0xb0:
					Enemy.create(1, tileMap.lastTarget[0] + 88, 52, -2, 0, false);
					break;
				case 0xb8:
					Enemy.create(1, tileMap.lastTarget[0] + 88, 52, -2, 0, false);
					break;
				case 0xc0:
					Enemy.create(1, tileMap.lastTarget[0] + 88, 52, -2, 0, true);
					break;

				case 0x100:
					Enemy.create(1, tileMap.lastTarget[0] + 88, 104, -2, 0, false);
					break;
				case 0x108:
					Enemy.create(1, tileMap.lastTarget[0] + 88, 104, -2, 0, false);
					break;
				case 0x110:
					Enemy.create(1, tileMap.lastTarget[0] + 88, 104, -2, 0, false);
					break;

				case 0x180:
					Enemy.create(1, tileMap.lastTarget[0] + 88, 52, -2, 0, false);
					Enemy.create(1, tileMap.lastTarget[0] + 88, 104, -2, 0, false);
					break;
				case 0x188:
					Enemy.create(1, tileMap.lastTarget[0] + 88, 26, -2, 0, false);
					Enemy.create(1, tileMap.lastTarget[0] + 88, 130, -2, 0, false);
					break;

				case 0x1d0:
					Enemy.create(3, tileMap.lastTarget[0] - 88, 52, 2, 0, false);
					Enemy.create(3, tileMap.lastTarget[0] - 88, 104, 2, 0, false);
					break;
				case 0x1d8:
					Enemy.create(3, tileMap.lastTarget[0] - 88, 26, 2, 0, false);
					Enemy.create(3, tileMap.lastTarget[0] - 88, 130, 2, 0, false);
					break;

				case 0x220:
					Enemy.create(1, tileMap.lastTarget[0] + 88, 52, -2, 0, false);
					Enemy.create(1, tileMap.lastTarget[0] + 88, 104, -2, 0, false);
					break;
				case 0x228:
					Enemy.create(1, tileMap.lastTarget[0] + 88, 26, -2, 0, false);
					Enemy.create(1, tileMap.lastTarget[0] + 88, 130, -2, 0, false);
					break;

				case 0x270:
					Enemy.create(2, tileMap.lastTarget[0] + 88, 78, -2, 0, false);
					break;
				case 0x278:
					Enemy.create(1, tileMap.lastTarget[0] + 88, 78, -2, 0, false);
					break;
				case 0x280:
					Enemy.create(1, tileMap.lastTarget[0] + 88, 78, -2, 0, false);
					break;
				case 0x288:
					Enemy.create(1, tileMap.lastTarget[0] + 88, 78, -2, 0, true);
					break;

				case 0x2e0:
					Enemy.create(0, tileMap.lastTarget[0] + 88, 52, -2, 0, false);
					break;
				case 0x2e8:
					Enemy.create(0, tileMap.lastTarget[0] + 88, 26, -2, 0, false);
					Enemy.create(0, tileMap.lastTarget[0] + 88, 78, -2, 0, false);
					break;
				case 0x2f0:
					Enemy.create(0, tileMap.lastTarget[0] + 88, 52, -2, 0, false);
					Enemy.create(0, tileMap.lastTarget[0] + 88, 104, -2, 0, false);
					break;
				case 0x2f8:
					Enemy.create(0, tileMap.lastTarget[0] + 88, 78, -2, 0, false);
					break;

				case 0x380:
					Enemy.create(0, tileMap.lastTarget[0] + 88, 52, -2, 0, false);
					Enemy.create(0, tileMap.lastTarget[0] + 88, 104, -2, 0, false);
					break;
				case 0x388:
					Enemy.create(0, tileMap.lastTarget[0] + 88, 78, -2, 0, false);
					break;

				case 0x3d0:
					Enemy.create(0, tileMap.lastTarget[0] + 88, 78, -2, 0, false);
					break;
				case 0x3d8:
					Enemy.create(0, tileMap.lastTarget[0] + 88, 52, -2, 0, false);
					Enemy.create(0, tileMap.lastTarget[0] + 88, 104, -2, 0, false);
					break;

				case 0x420:
					Enemy.create(1, tileMap.lastTarget[0] + 88, 78, -2, 0, false);
					break;
				case 0x428:
					Enemy.create(1, tileMap.lastTarget[0] + 88, 78, -2, 0, false);
					break;
				case 0x430:
					Enemy.create(1, tileMap.lastTarget[0] + 88, 78, -2, 0, false);
					break;
				case 0x438:
					Enemy.create(0, tileMap.lastTarget[0] + 88, 52, -2, 0, true);
					break;

				case 0x460:
					Enemy.create(2, tileMap.lastTarget[0] + 88, 52, -2, 0, false);
					Enemy.create(2, tileMap.lastTarget[0] + 88, 104, -2, 0, false);
					break;
				case 0x468:
					Enemy.create(0, tileMap.lastTarget[0] + 88, 130, -2, 0, false);
					break;
				case 0x470:
					Enemy.create(0, tileMap.lastTarget[0] + 88, 104, -2, 0, false);
					break;

				case 0x498:
					Enemy.create(1, tileMap.lastTarget[0] + 88, 52, -2, 0, false);
					break;
				case 0x4a0:
					Enemy.create(1, tileMap.lastTarget[0] + 88, 52, -2, 0, false);
					break;
				case 0x4a8:
					Enemy.create(1, tileMap.lastTarget[0] + 88, 52, -2, 0, false);
					break;

				case 0x4e8:
					Enemy.create(1, tileMap.lastTarget[0] + 88, 104, -2, 0, false);
					break;
				case 0x4f0:
					Enemy.create(1, tileMap.lastTarget[0] + 88, 104, -2, 0, false);
					break;
				case 0x4f8:
					Enemy.create(1, tileMap.lastTarget[0] + 88, 104, -2, 0, true);
					break;

				case 0x568:
					Enemy.create(1, tileMap.lastTarget[0] + 88, 52, -2, 0, false);
					Enemy.create(1, tileMap.lastTarget[0] + 88, 104, -2, 0, false);
					break;
				case 0x570:
					Enemy.create(1, tileMap.lastTarget[0] + 88, 26, -2, 0, false);
					Enemy.create(1, tileMap.lastTarget[0] + 88, 130, -2, 0, false);
					break;

				case 0x5b8:
					Enemy.create(3, tileMap.lastTarget[0] - 88, 52, 2, 0, false);
					Enemy.create(3, tileMap.lastTarget[0] - 88, 104, 2, 0, false);
					break;
				case 0x5c0:
					Enemy.create(3, tileMap.lastTarget[0] - 88, 26, 2, 0, false);
					Enemy.create(3, tileMap.lastTarget[0] - 88, 130, 2, 0, false);
					break;

				case 0x608:
					Enemy.create(1, tileMap.lastTarget[0] + 88, 52, -2, 0, false);
					Enemy.create(1, tileMap.lastTarget[0] + 88, 104, -2, 0, false);
					break;
				case 0x610:
					Enemy.create(1, tileMap.lastTarget[0] + 88, 26, -2, 0, false);
					Enemy.create(1, tileMap.lastTarget[0] + 88, 130, -2, 0, false);
					break;

				case 0x658:
					Enemy.create(2, tileMap.lastTarget[0] + 88, 78, -2, 0, false);
					break;
				case 0x660:
					Enemy.create(1, tileMap.lastTarget[0] + 88, 78, -2, 0, false);
					break;
				case 0x668:
					Enemy.create(1, tileMap.lastTarget[0] + 88, 78, -2, 0, false);
					break;
				case 0x670:
					Enemy.create(1, tileMap.lastTarget[0] + 88, 78, -2, 0, false);
					break;

				case 0x726:
					boss = new BossEnemy(stage);
					break;

				}
				break;
			}
			break;

		case 4:
			switch (index)
			{
			case 0:
				tileMap.releaseResources();
				tileMap = null;
				tileMap = owner.loadPattern("/player.bin", "stage4");
				tileMap.wrap = false;
				tileMap.configure(owner.getSprite(tileMap.tileSetKey), null, 0, 0, screenWidth, screenHeight);
				tileMap.redrawAt(new int[]
				{ screenWidth / 2, screenHeight / 2 });
				// Stage 4 requests 2 pixels per tick, so if scrollTo lands on the requested point
				// only every second position is visited; all of this stage's trigger values are
				// even, so they fire only if the position stays even after this load step.
				scrollSpeed = 2;
				player.pos[0] = 5;
				player.pos[1] = screenHeight / 2;
				player.resetTrail();
				advance();
				break;
			case 1:
				if (elapsed < 20)
				{
					elapsed++;
					break;
				}
				advance();
				break;
			case 2:
				scrollStage();
				updateSprites();
				switch (tileMap.lastTarget[0])
				{

				case 0x80:
					Enemy.create(1, tileMap.lastTarget[0] + 88, 130, -2, 0, false);
					break;
				case 0xa0:
					Enemy.create(1, tileMap.lastTarget[0] + 88, 130, -2, 0, false);
					break;
				case 0xc0:
					Enemy.create(1, tileMap.lastTarget[0] + 88, 130, -2, 0, true);
					break;

				case 0x120:
					Enemy.create(1, tileMap.lastTarget[0] + 88, 78, -2, 0, false);
					break;
				case 0x140:
					Enemy.create(1, tileMap.lastTarget[0] + 88, 78, -2, 0, false);
					break;
				case 0x160:
					Enemy.create(1, tileMap.lastTarget[0] + 88, 104, -2, 0, false);
					break;
				case 0x170:
					Enemy.create(1, tileMap.lastTarget[0] + 88, 78, -2, 0, false);
					break;
				case 0x180:
					Enemy.create(1, tileMap.lastTarget[0] + 88, 104, -2, 0, false);
					break;
				case 0x190:
					Enemy.create(1, tileMap.lastTarget[0] + 88, 78, -2, 0, false);
					break;
				case 0x1a0:
					Enemy.create(1, tileMap.lastTarget[0] + 88, 104, -2, 0, true);
					break;

				case 0x368:
					Enemy.create(1, tileMap.lastTarget[0] + 88, 52, -2, 0, false);
					Enemy.create(1, tileMap.lastTarget[0] + 88, 104, -2, 0, false);
					break;
				case 0x3a0:
					Enemy.create(1, tileMap.lastTarget[0] + 88, 78, -2, 0, false);
					break;
				case 0x3c0:
					Enemy.create(1, tileMap.lastTarget[0] + 88, 78, -2, 0, false);
					break;

				case 0x460:
					Enemy.create(0, tileMap.lastTarget[0] + 88, 78, -2, 0, false);
					Enemy.create(0, tileMap.lastTarget[0] + 88, 104, -2, 0, false);
					break;
				case 0x494:
					Enemy.create(0, tileMap.lastTarget[0] + 88, 78, -2, 0, false);
					Enemy.create(0, tileMap.lastTarget[0] + 88, 104, -2, 0, false);
					break;

				// Waves come from both sides at once: type 1 from the right and type 3 from the
				// left, on the same rows 26 and 156.
				case 0x560:
					Enemy.create(1, tileMap.lastTarget[0] + 88, 26, -2, 0, false);
					Enemy.create(1, tileMap.lastTarget[0] + 88, 156, -2, 0, false);

					Enemy.create(3, tileMap.lastTarget[0] - 88, 26, 2, 0, false);
					Enemy.create(3, tileMap.lastTarget[0] - 88, 156, 2, 0, false);
					break;
				case 0x580:
					Enemy.create(1, tileMap.lastTarget[0] + 88, 26, -2, 0, false);
					Enemy.create(1, tileMap.lastTarget[0] + 88, 156, -2, 0, false);

					Enemy.create(3, tileMap.lastTarget[0] - 88, 26, 2, 0, false);
					Enemy.create(3, tileMap.lastTarget[0] - 88, 156, 2, 0, false);
					break;

				case 0x600:
					Enemy.create(2, tileMap.lastTarget[0] + 88, 104, -2, 0, false);
					break;
				case 0x640:
					Enemy.create(2, tileMap.lastTarget[0] + 88, 78, -2, 0, false);
					break;
				case 0x688:
					Enemy.create(2, tileMap.lastTarget[0] + 88, 52, -2, 0, false);
					break;
				case 0x6c0:
					Enemy.create(2, tileMap.lastTarget[0] + 88, 52, -2, 0, false);
					break;
				case 0x700:
					Enemy.create(2, tileMap.lastTarget[0] + 88, 78, -2, 0, false);
					break;
				case 0x740:
					Enemy.create(2, tileMap.lastTarget[0] + 88, 104, -2, 0, true);
					break;

				case 0x7c0:
					Enemy.create(0, tileMap.lastTarget[0] + 88, 104, -2, 0, false);
					Enemy.create(0, tileMap.lastTarget[0] + 88, 130, -2, 0, false);
					break;
				case 0x800:
					Enemy.create(0, tileMap.lastTarget[0] + 88, 78, -2, 0, false);
					Enemy.create(0, tileMap.lastTarget[0] + 88, 104, -2, 0, false);
					break;
				case 0x840:
					Enemy.create(0, tileMap.lastTarget[0] + 88, 52, -2, 0, false);
					Enemy.create(0, tileMap.lastTarget[0] + 88, 78, -2, 0, false);
					break;

				case 0x8c0:
					Enemy.create(0, tileMap.lastTarget[0] + 88, 52, -2, 0, false);
					break;
				case 0x900:
					Enemy.create(0, tileMap.lastTarget[0] + 88, 78, -2, 0, false);
					break;
				case 0x940:
					Enemy.create(0, tileMap.lastTarget[0] + 88, 104, -2, 0, false);
					break;
				case 0x980:
					Enemy.create(0, tileMap.lastTarget[0] + 88, 130, -2, 0, false);
					break;
				case 0x9c0:
					Enemy.create(0, tileMap.lastTarget[0] + 88, 104, -2, 0, false);
					break;
				case 0xa00:
					Enemy.create(0, tileMap.lastTarget[0] + 88, 78, -2, 0, true);
					break;

				case 0xa88:
					Enemy.create(0, tileMap.lastTarget[0] + 88, 78, -2, 0, false);
					break;
				case 0xac0:
					Enemy.create(0, tileMap.lastTarget[0] + 88, 156, -2, 0, false);
					break;
				case 0xb20:
					Enemy.create(0, tileMap.lastTarget[0] + 88, 78, -2, 0, false);
					break;

				case 0xbc0:
					Enemy.create(0, tileMap.lastTarget[0] + 88, 78, -2, 0, false);
					break;
				case 0xc20:
					Enemy.create(0, tileMap.lastTarget[0] + 88, 78, -2, 0, false);
					break;
				case 0xc80:
					Enemy.create(0, tileMap.lastTarget[0] + 88, 78, -2, 0, false);
					break;

				case 0xcc0:
					Enemy.create(0, tileMap.lastTarget[0] + 88, 130, -2, 0, false);
					break;
				case 0xd20:
					Enemy.create(0, tileMap.lastTarget[0] + 88, 130, -2, 0, false);
					break;
				case 0xd80:
					Enemy.create(0, tileMap.lastTarget[0] + 88, 130, -2, 0, false);
					break;

				case 0xde0:
					Enemy.create(2, tileMap.lastTarget[0] + 88, 52, -2, 0, false);
					Enemy.create(2, tileMap.lastTarget[0] + 88, 78, -2, 0, false);
					Enemy.create(2, tileMap.lastTarget[0] + 88, 104, -2, 0, false);
					Enemy.create(2, tileMap.lastTarget[0] + 88, 130, -2, 0, false);
					break;

				// Stage 4's boss trigger 0xea6 (3750) lies far deeper into the map than the 0x726
				// used by stages 1 to 3.
				case 0xea6:
					boss = new BossEnemy(stage);
					break;

				}
				break;
			}
			break;
		}
	}

	/**
	 * The update order is player, boss, enemies, player shots, enemy shots, effects. Each loop
	 * reads size() again on every pass, so a sprite appended during an update is also updated in
	 * the same tick; removals wait for removeDeadObjects at the end.
	 */
	public void updateSprites()
	{
		if (player != null)
			player.update();
		if (boss != null)
			boss.update();
		for (int loop = 0; loop < enemies.size(); loop++)
		{
			((Sprite) enemies.elementAt(loop)).update();
		}
		for (int loop = 0; loop < playerShots.size(); loop++)
		{
			((Sprite) playerShots.elementAt(loop)).update();
		}
		for (int loop = 0; loop < enemyShots.size(); loop++)
		{
			((Sprite) enemyShots.elementAt(loop)).update();
		}
		for (int loop = 0; loop < effects.size(); loop++)
		{
			((Sprite) effects.elementAt(loop)).update();
		}
		removeDeadObjects();
	}

	/**
	 * Besides drawing, paint owns the stage-clear and game-over countdowns in subIndex, so they
	 * advance once per painted frame rather than per tick, and they do not check paused.
	 */
	public void paint(Graphics g)
	{
		// The whole screen is cleared to black, then the map, stars (stages 1 and 3 only), HUD and
		// sprites are drawn; later draws cover earlier ones, so sprites pass over the HUD.
		g.setColor(0x0);
		g.setClip(0, 0, screenWidth, screenHeight);
		g.fillRect(0, 0, screenWidth, screenHeight);
		if (tileMap != null)
			tileMap.paint(g);
		if (stage == 1 || stage == 3)
			drawStars(g);
		// Both sheets are set in stage 1's load step, so the HUD is skipped before then; drawHud
		// also reads player, which is created in that same step.
		if (iconSheet != null && digitSheet != null)
			drawHud(g);
		if (player != null)
			player.draw(g);
		if (boss != null)
			boss.draw(g);
		// Player shots are drawn before enemies, so enemies cover any shots that overlap them.
		for (int loop = 0; loop < playerShots.size(); loop++)
		{
			((Sprite) playerShots.elementAt(loop)).draw(g);
		}
		for (int loop = 0; loop < enemies.size(); loop++)
		{
			((Sprite) enemies.elementAt(loop)).draw(g);
		}
		for (int loop = 0; loop < enemyShots.size(); loop++)
		{
			((Sprite) enemyShots.elementAt(loop)).draw(g);
		}
		for (int loop = 0; loop < effects.size(); loop++)
		{
			((Sprite) effects.elementAt(loop)).draw(g);
		}

		if (stageResult == 1)
		{
			// The boss is released and cleared on the first clear frame, so its update and draw
			// calls stop from then on.
			if (subIndex == 0)
			{
				boss.releaseResources();
				boss = null;
			}
			// The overlays use fixed 176 by 208 coordinates, with text centred at x 88.
			g.setClip(0, 0, 176, 208);
			g.setColor(0, 0xff, 0);
			if (stage == 4)
				g.drawString("游戏胜利", 88, 100, Graphics.TOP | Graphics.HCENTER);
			else
				g.drawString("过关", 88, 100, Graphics.TOP | Graphics.HCENTER);
			subIndex++;
			// subIndex counts painted frames; once it passes 20 (21 frames of the banner), stages
			// 1 to 3 move to the next stage and stage 4 returns to the title. Example: clearing
			// stage 2 sets stage to 3, and setIndex(0) makes the next tick run stage 3's load
			// step.
			if (subIndex > 20)
			{
				subIndex = 0;
				if (stage < 4)
				{
					stage++;
				} else
				{
					owner.releaseTracks();
					owner.clearResources();
					releaseLists();
					Sequencer titleScreen = new TitleScreen(owner);
					titleScreen.index = 10;
					owner.setScene(titleScreen);
				}
				setIndex(0);
				// Resetting stageResult ends the banner; subIndex is already back at 0 for the
				// next countdown.
				stageResult = 0;
			}
		}
		if (stageResult == 2)
		{
			g.setClip(0, 0, 176, 208);
			g.setColor(0, 0xff, 0);
			g.drawString("游戏结束", 60, 100, Graphics.TOP | Graphics.LEFT);
			subIndex++;
			// After 21 game-over frames the scene returns to the title in the same way as the
			// pause menu's exit row.
			if (subIndex > 20)
			{
				owner.releaseTracks();
				owner.clearResources();
				releaseLists();
				Sequencer titleScreen = new TitleScreen(owner);
				titleScreen.index = 10;
				owner.setScene(titleScreen);
			}
		}
		// The menu box covers x 48..131 and y 59..155. Rows start at y 64 and are 24 pixels apart,
		// and the highlight is the same rectangle redrawn in another colour at 64 + 24 *
		// menuIndex, so menuIndex 2 puts it at y 112.
		if (paused)
		{
			g.setClip(0, 0, 176, 208);
			g.setColor(0xc7d7ff);
			g.fillRoundRect(48, 59, 83, 96, 12, 12);
			g.setColor(0xe5edff);
			for (int i = 0; i < 4; i++)
				g.fillRoundRect(54, 64 + 24 * i, 70, 13, 4, 4);
			g.setColor(0xfff8c9);
			g.fillRoundRect(54, 64 + 24 * menuIndex, 70, 13, 4, 4);
			g.setColor(0x000000);
			g.drawString("继续游戏", 58, 62, Graphics.TOP | Graphics.LEFT);
			g.drawString("游戏帮助", 58, 86, Graphics.TOP | Graphics.LEFT);
			// The third row's label is chosen from musicState, which that row toggles between 0
			// and -1.
			if (TitleScreen.musicState == 0)
				g.drawString("音乐关闭", 58, 110, Graphics.TOP | Graphics.LEFT);
			else
				g.drawString("音乐开启", 58, 110, Graphics.TOP | Graphics.LEFT);
			g.drawString("退出游戏", 58, 134, Graphics.TOP | Graphics.LEFT);
		}
		if (loading)
			g.drawString("读取中", 88, 94, Graphics.TOP | Graphics.HCENTER);
		// While tick is in the title wait (index 1), the first 10 counts show the stage name on
		// black; from 10 to 20, two black bars shrink toward the top and bottom. Example: elapsed
		// 13 gives a top bar 74 pixels tall and a bottom bar of the same height starting at y 134.
		if (index == 1)
		{
			if (elapsed < 10)
			{
				g.setColor(0);
				g.setClip(0, 0, screenWidth, screenHeight);
				g.fillRect(0, 0, screenWidth, screenHeight);
				g.setColor(0xffffff);
				switch (stage)
				{
				case 1:
					g.drawString("星球表层", 88, 94, Graphics.TOP | Graphics.HCENTER);
					break;
				case 2:
					g.drawString("星球洞穴", 88, 94, Graphics.TOP | Graphics.HCENTER);
					break;
				case 3:
					g.drawString("星球基地", 88, 94, Graphics.TOP | Graphics.HCENTER);
					break;
				case 4:
					g.drawString("基地内部", 88, 94, Graphics.TOP | Graphics.HCENTER);
					break;
				}
			} else
			{
				g.setColor(0);
				g.setClip(0, 0, screenWidth, screenHeight);
				// Each bar loses 10 pixels per count, so at elapsed 20 both are 4 pixels tall; the
				// next tick leaves index 1 and the bars are no longer drawn.
				g.fillRect(0, 0, 176, 104 - (elapsed - 10) * 10);
				g.fillRect(0, 104 + (elapsed - 10) * 10, 176, 104 - (elapsed - 10) * 10);
			}
		}
	}

	/**
	 * Clears and nulls enemyShots, enemies and deadObjects. Every caller switches to the title
	 * scene immediately afterwards, because updateSprites and paint dereference these fields.
	 */
	public void releaseLists()
	{
		if (enemyShots != null)
			enemyShots.removeAllElements();
		enemyShots = null;
		if (enemies != null)
			enemies.removeAllElements();
		enemies = null;
		if (deadObjects != null)
			deadObjects.removeAllElements();
		deadObjects = null;
	}

	/**
	 * Each star is a one-pixel line, with far stars in grey and near stars nearly white.
	 */
	public void drawStars(Graphics g)
	{
		for (int i = 0; i < 10; i++)
		{
			g.setColor(0x969696);
			g.drawLine(farStars[i][0], farStars[i][1], farStars[i][0], farStars[i][1]);
			g.setColor(0xfafafa);
			g.drawLine(nearStars[i][0], nearStars[i][1], nearStars[i][0], nearStars[i][1]);
		}
	}

	/**
	 * Far stars move 2 * scrollSpeed pixels left per call and near stars 4 * scrollSpeed. A star
	 * that drops below 0 comes back at x 176 only while lastTarget[0] is under 1690, so near the
	 * end of the map the stars drift off and are not replaced. When scrollSpeed is 0 at the map
	 * end, they stop moving.
	 */
	public void scrollStars()
	{
		for (int i = 0; i < 10; i++)
		{
			farStars[i][0] = farStars[i][0] - 2 * scrollSpeed;
			if (farStars[i][0] < 0 && tileMap.lastTarget[0] < 1690)
			{
				farStars[i][0] = 176;
			}
			nearStars[i][0] = nearStars[i][0] - 4 * scrollSpeed;
			if (nearStars[i][0] < 0 && tileMap.lastTarget[0] < 1690)
			{
				nearStars[i][0] = 176;
			}
		}
	}

	/**
	 * Draws icons at x 2, 110 and 158, five score digits 6 pixels apart from x 14, lives as a
	 * single digit cell at x 170, and a charge bar between the second and third icons.
	 */
	public void drawHud(Graphics g)
	{
		iconSheet.drawCellAtSimple(g, 0, 2, 2, false, false);
		iconSheet.drawCellAtSimple(g, 1, 110, 2, false, false);
		iconSheet.drawCellAtSimple(g, 2, 158, 2, false, false);
		// Digits are taken by division and modulo, most significant first: score 4721 draws 0, 4,
		// 7, 2, 1 at x 14, 20, 26, 32, 38.
		digitSheet.drawCellAtSimple(g, (player.score / 10000), 14, 2, false, false);
		digitSheet.drawCellAtSimple(g, (player.score / 1000) % 10, 20, 2, false, false);
		digitSheet.drawCellAtSimple(g, (player.score / 100) % 10, 26, 2, false, false);
		digitSheet.drawCellAtSimple(g, (player.score / 10) % 10, 32, 2, false, false);
		digitSheet.drawCellAtSimple(g, player.score % 10, 38, 2, false, false);
		// lives is passed straight in as the cell index of the digit sheet.
		digitSheet.drawCellAtSimple(g, player.lives, 170, 2, false, false);

		g.setClip(0, 0, 176, 208);
		// The outline spans x 122 to 153 around a 30-pixel interior starting at x 123. charge is
		// the fill width, so 30 fills it exactly and also turns the outline red; charge 12 fills x
		// 123..134.
		if (player.charge == 30)
		{
			g.setColor(253, 0, 0);
		} else
		{
			g.setColor(88, 36, 118);
		}
		g.drawLine(122, 3, 122, 7);
		g.drawLine(123, 2, 152, 2);
		g.drawLine(123, 8, 152, 8);
		g.drawLine(153, 2, 153, 7);
		if (player.charge > 0)
		{
			g.setColor(190, 134, 222);
			g.fillRect(123, 3, player.charge, 5);
		}
	}

	/**
	 * Called by the constructor; the lists start empty so that updateSprites and paint can iterate
	 * them before any sprite exists.
	 */
	public void initLists()
	{
		enemies = new Vector();
		playerShots = new Vector();
		deadObjects = new Vector();
		enemyShots = new Vector();
		effects = new Vector();
	}

	/**
	 * Requests a move of scrollSpeed pixels right at the same y. Once the requested x reaches
	 * drawSize[0] - screenWidth / 2, scrollSpeed becomes 0, so every later call requests the same
	 * point; the request that hit the limit is still passed to scrollTo. Example: with drawSize[0]
	 * 2048 and width 176 the limit is 1960.
	 */
	public void scrollStage()
	{
		int pt[] = new int[2];
		pt[0] = tileMap.lastTarget[0] + scrollSpeed;
		pt[1] = tileMap.lastTarget[1];
		if (pt[0] >= tileMap.drawSize[0] - screenWidth / 2)
		{
			scrollSpeed = 0;
		}
		tileMap.scrollTo(pt);
	}

	/**
	 * Each queued sprite is removed from whichever of the four lists holds it. contains is checked
	 * first, so a sprite queued twice or no longer listed is passed over. The queue is then
	 * replaced by a new empty Vector.
	 */
	public void removeDeadObjects()
	{
		for (int loop = 0; loop < deadObjects.size(); loop++)
		{
			Sprite sprite = (Sprite) deadObjects.elementAt(loop);
			if (enemies.contains(sprite))
			{
				enemies.removeElement(sprite);
			}
			if (playerShots.contains(sprite))
			{
				playerShots.removeElement(sprite);
			}
			if (enemyShots.contains(sprite))
			{
				enemyShots.removeElement(sprite);
			}
			if (effects.contains(sprite))
			{
				effects.removeElement(sprite);
			}
		}
		deadObjects.removeAllElements();
		deadObjects = null;
		deadObjects = new Vector();
	}

	/**
	 * Each of the four add methods only appends, so list position sets update and draw order, and
	 * newer sprites are drawn over older ones of the same kind.
	 */
	public void addPlayerShot(Sprite sprite)
	{
		playerShots.addElement(sprite);
	}

	public void addEnemy(Sprite sprite)
	{
		enemies.addElement(sprite);
	}

	public void addEnemyShot(Sprite sprite)
	{
		enemyShots.addElement(sprite);
	}

	public void addEffect(Sprite sprite)
	{
		effects.addElement(sprite);
	}

	/**
	 * Builds a recoloured variant of the animation under animationKey. The tile layout comes from
	 * a copy of its tile set, and the image is rebuilt from the bytes stored under imageKey with
	 * the given palette.
	 */
	public AnimatedTile createPatchedAnimation(String animationKey, String imageKey, byte[] palette)
	{
		AnimatedTile base = owner.getAnimation(animationKey);
		byte[] imageBytes = owner.loadRawBytes("/player.bin", imageKey);
		SpriteFrame newSet = base.tileSet.copy();
		// The bytes from the pack are rebuilt into an image with palette, starting at offset 0,
		// and the image is set on the copied tile set rather than on the one base held.
		Image newImage = owner.createPatchedImage(imageBytes, 0, palette);
		newSet.setImage(newImage);
		// No new AnimatedTile is made: the object returned by getAnimation gets the copied tile
		// set and is returned itself.
		base.tileSet = newSet;
		return base;
	}
}
