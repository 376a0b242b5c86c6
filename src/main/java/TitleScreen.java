/*
 * Drives the splash-and-menu sequence, with tick() stepping a state machine on index and paint()
 * drawing whatever that state has loaded. States 0-5 load and show three logos, each held for a
 * counter of ticks and then freed. State 10 loads the title assets and music, and 11 waits for
 * FIRE. States 12-13 run and act on the four-item menu, 14 releases everything and 15 hands over
 * to ShooterScreen. paint() checks each image for null, so it can run at any state.
 */
import app.tilemap.AnimatedTile;
import app.tilemap.GameCanvas;
import app.tilemap.Sequencer;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TitleScreen extends Sequencer {

	/**
	 * Counts ticks within the current logo stage and is reset to 0 when the stage ends; paint()
	 * also uses it to time the developer logo's open and close.
	 */
	int counter = 0;

	Image background = null;

	AnimatedTile logoEffect = null;

	Image menuBackground = null;

	AnimatedTile cursorEffect = null;

	AnimatedTile boomEffect = null;

	Image splashLogo = null;

	Image cornerLogo = null;

	Image publisherLogo = null;

	Image developerLogo = null;

	int selectedIndex = 0;

	/**
	 * Static, so the choice outlives this screen; it toggles between 0 and -1 and is passed
	 * straight to playTrack as the track index.
	 */
	static int musicState = 0;

	boolean menuShown = false;

	boolean loading = false;

	public TitleScreen(GameCanvas owner) {
		super(owner);
		// subIndex is reused by paint() as the blink counter for the "press 5" prompt.
		subIndex = 0;
	}

	public void paint(Graphics g) {
		g.setColor(0xffffff);
		g.fillRect(0, 0, 176, 208);
		
		if (splashLogo != null) {
			g.drawImage(splashLogo, 88, 104, Graphics.HCENTER | Graphics.VCENTER);
		}
		
		if (cornerLogo != null && publisherLogo != null) {
			g.drawImage(cornerLogo, 3, 3, Graphics.TOP | Graphics.LEFT);
			g.drawImage(publisherLogo, 88, 120, Graphics.HCENTER | Graphics.VCENTER);
		}
		
		if (developerLogo != null && index == 5) {
			// Opening: four clip windows grow around (69,92), (107,92), (69,116) and (107,116),
			// each counter*4 by counter*2. At counter 14 the first is 56x28 at (41,78).
			if (counter < 15) {
				g.setClip(69 - counter * 2, 92 - counter, counter * 4, counter * 2);
				g.drawImage(developerLogo, 88, 104, Graphics.HCENTER | Graphics.VCENTER);
				
				g.setClip(107 - counter * 2, 92 - counter, counter * 4, counter * 2);
				g.drawImage(developerLogo, 88, 104, Graphics.HCENTER | Graphics.VCENTER);
				
				g.setClip(69 - counter * 2, 116 - counter, counter * 4, counter * 2);
				g.drawImage(developerLogo, 88, 104, Graphics.HCENTER | Graphics.VCENTER);
				
				g.setClip(107 - counter * 2, 116 - counter, counter * 4, counter * 2);
				g.drawImage(developerLogo, 88, 104, Graphics.HCENTER | Graphics.VCENTER);
			} else if (counter > 25) {
				// Closing: each window shrinks by 4 pixels of width per tick; at counter 34, r=9
				// leaves a 2-pixel-wide window.
				int r = counter - 25;
				g.setClip(50 + r * 2, 80 + r, 38 - r * 4, 24 - r * 2);
				g.drawImage(developerLogo, 88, 104, Graphics.HCENTER | Graphics.VCENTER);
				
				g.setClip(88 + r * 2, 80 + r, 38 - r * 4, 24 - r * 2);
				g.drawImage(developerLogo, 88, 104, Graphics.HCENTER | Graphics.VCENTER);
				
				g.setClip(50 + r * 2, 104 + r, 38 - r * 4, 24 - r * 2);
				g.drawImage(developerLogo, 88, 104, Graphics.HCENTER | Graphics.VCENTER);
				
				g.setClip(88 + r * 2, 104 + r, 38 - r * 4, 24 - r * 2);
				g.drawImage(developerLogo, 88, 104, Graphics.HCENTER | Graphics.VCENTER);
			} else {
				g.drawImage(developerLogo, 88, 104, Graphics.HCENTER | Graphics.VCENTER);
			}
		}
		
		// The clip is reset so the layers below draw on the full screen.
		g.setClip(0, 0, 176, 208);
		
		if (background != null) {
			g.drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);
		}
		
		if (logoEffect != null) {
			logoEffect.draw(g, 14, 114);
		}
		
		if (boomEffect != null) {
			boomEffect.draw(g, 48, 0);
		}
		
		g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD,
				Font.SIZE_MEDIUM));
		if (menuShown) {
			if (menuBackground != null) {
				// The menu unrolls from the y=122 line; at elapsed 10 the clip spans 72..172 and
				// covers all four rows.
				g.setClip(46, 122 - elapsed * 5, 82, elapsed * 10);
				g.drawImage(menuBackground, 46, 74, Graphics.TOP | Graphics.LEFT);
				
			}
			
			if (cursorEffect != null && elapsed == 10) {
				cursorEffect.draw(g, 46, 74 + 24 * selectedIndex);
			}
			
			g.setClip(46, 122 - elapsed * 5, 82, elapsed * 10);
			g.setColor(0, 42, 224);
			// The highlight bar steps 24 pixels per item, matching the text rows at 79, 103, 127
			// and 151.
			g.fillRoundRect(52, 79 + 24 * selectedIndex, 70, 13, 4, 4);
			g.setColor(0xffffff);
			g.drawString("开始游戏", 56, 79, Graphics.TOP | Graphics.LEFT);
			g.drawString("游戏帮助", 56, 103, Graphics.TOP | Graphics.LEFT);
			if (musicState == 0) {
				g.drawString("音乐关闭", 56, 127, Graphics.TOP | Graphics.LEFT);
			} else {
				g.drawString("音乐开启", 56, 127, Graphics.TOP | Graphics.LEFT);
			}
			g.drawString("退出游戏", 56, 151, Graphics.TOP | Graphics.LEFT);
		}
		
		g.setColor(0x00ff00);
		// subIndex counts 0..10 while the prompt is drawn, then one paint resets it without
		// drawing, so the prompt shows on 11 of every 12 paints.
		if (subIndex <= 10) {
			if (!menuShown && index == 11) {
				g.setClip(0, 0, 176, 208);
				g.drawString("按\"5\"键进入", 88, 180, Graphics.TOP | Graphics.HCENTER);
			}
			subIndex++;
		} else {
			subIndex = 0;
		}
		
		if (loading) {
			g.drawString("读取中", 88, 94, Graphics.TOP | Graphics.HCENTER);
		}
	}

	public void tick() {
		switch (index) {
		case 0:
			try {
				splashLogo = Image.createImage("/monternet.png");
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Failed image loads are only printed and the sequence still moves on, just without
			// that logo.
			index++;
			break;
		case 1:
			if (counter < 25) {
				counter++;
			} else {
				counter = 0;
				splashLogo = null;
				index++;
			}
			break;
		case 2:
			try {
				cornerLogo = Image.createImage("/bboxS60.png");
				publisherLogo = Image.createImage("/mfx_logo_s60.png");
			} catch (Exception e) {
				e.printStackTrace();
			}
			index++;
			break;
		case 3:
			if (counter < 25) {
				counter++;
			} else {
				counter = 0;
				cornerLogo = null;
				publisherLogo = null;
				index++;
			}
			break;
		case 4:
			try {
				developerLogo = Image.createImage("/rgs_logo.png");
			} catch (Exception e) {
				e.printStackTrace();
			}
			index++;
			break;
		case 5:
			if (counter < 40) {
				counter++;
			} else {
				// The jump to 10 skips states 6-9, and loading makes paint() show the loading text
				// while state 10 runs.
				counter = 0;
				developerLogo = null;
				index = 10;
				loading = true;
			}
			break;
		case 10:
			// The resource bundle must be loaded before the getImage/getAnimation lookups below.
			owner.loadResources("/title.bin");
			loading = false;
			background = owner.getImage("title.png");
			logoEffect = owner.getAnimation("titlepp");
			menuBackground = owner.getImage("titlebg.png");
			cursorEffect = owner.getAnimation("titleOption");
			boomEffect = owner.getAnimation("titleboom");
			// also load music track for title screen
			String[] titleTracks = { "/title.MID" };
			owner.loadTracks(titleTracks);
			// Only one track is loaded, so musicState 0 plays it.
			owner.playTrack(musicState, true);
			advance();
			break;
		case 11:
			logoEffect.advanceFrame();
			boomEffect.advanceFrame();
			switch (owner.lastAction) {
			case Canvas.FIRE:
				// menuShown stays true from here on, which makes paint() draw the menu.
				menuShown = true;
				break;
			}
			if (menuShown) {
				advance();
			}
			break;
		case 12:
			// Wait until the menu is chosen
			cursorEffect.advanceFrame();
			logoEffect.advanceFrame();
			boomEffect.advanceFrame();
			boolean fired = false;
			switch (owner.lastAction) {
			case Canvas.DOWN:
				selectedIndex++;
				break;
			case Canvas.UP:
				selectedIndex--;
				break;
			case Canvas.FIRE:
			// The left soft key is handled the same as FIRE.
			case GameCanvas.KEY_SOFT_LEFT:
				fired = true;
				break;
			}
			// elapsed climbs to 10 to drive the menu reveal, and the cursor animation appears only
			// at 10.
			if (elapsed < 10) {
				elapsed++;
			}
			// The clamp runs after the key is applied, so UP on item 0 stays at 0 and DOWN on item
			// 3 stays at 3.
			if (selectedIndex < 0) {
				selectedIndex = 0;
			}
			if (selectedIndex > 3) {
				selectedIndex = 3;
			}
			if (fired) {
				advance();
			}
			break;
		case 13:
			// Something is chosen
			switch (selectedIndex) {
			case 0: // play
				advance();
				break;
			case 1: // help
				String title = "帮助信息";
				String contents = "游戏说明：\n" + 
						"这是一个横版侧视的射击游戏。在游戏中，玩家需要合理的战机打败源源不断出现的敌人，击败最终的boss救出自己的行星。\n" +
						"\n" +
						"使用规则：本游戏为单机应用。\n" +
						"\n" +
						"游戏操作说明：\n" +
						"数字键[1]，释放特殊武器重型离子炮。\n" +
						"数字键[2]，控制向上移动。\n" +
						"数字键[3]，释放特殊武器涡轮激光炮。\n" +
						"数字键[8]，控制向下移动。\n" +
						"数字键[4]，控制向左移动。\n" +
						"数字键[6]，控制向右移动。\n" +
						"\n" +
            			"星海工作室开发\n" +
			            "蓝鲸代理发行\n" +
			            "\n" +
			            "客服邮箱：support@publisher.example\n" +
			            "客服电话：\n" + 
			            "800 000 0000\n" +
			            "020-00000000\n";
				
				
				owner.showMessageWithBack(title, contents);
				// Help and music return straight to the menu state instead of advancing.
				setIndex(12);
				break;
			case 2: // music
				if (musicState == 0) {
					// Trace: 0 becomes -1, and the track is replayed with the new value.
					musicState = -1;
				} else {
					musicState = 0;
				}
				owner.playTrack(musicState, true);
				setIndex(12);
				break;
			case 3: // quit
				owner.releaseTracks();
				owner.quit();
				break;
			}
			break;
		case 14:
			// All title assets and tracks are released before the game scene is built.
			owner.releaseTracks();
			owner.clearResources();
			background = null;
			logoEffect = null;
			menuShown = false;
			cursorEffect = null;
			menuBackground = null;
			boomEffect = null;
			advance();
			break;
		case 15:
			// play next scene
			owner.setScene(new ShooterScreen(owner));
			break;
		}
	}

}
