/*
 * A boss enemy for levels 1 to 4. The constructor loads three animations: the shared idle one, a
 * recoloured copy used as a hit flash, and an explosion. It also sets hp, start position and
 * hitboxes for the level. Each update loops the explosion once the boss has died and clears the
 * hit flash, then runs the level's state machine, which moves the boss and spawns bullets. Last it
 * checks body contact with the player and whether the player's shield or beam reaches the boss.
 * hit() lowers hp and starts the explosion at zero, and draw() keeps the idle frame under the
 * explosion.
 */
import app.tilemap.AnimatedTile;
import javax.microedition.lcdui.Graphics;

public class BossEnemy extends Sprite{
	
	/**
	 * One row per level, indexed by level-1. Each row is handed whole to createPatchedAnimation to
	 * build that level's hit animation from the same image as the idle one. The rows differ in
	 * length.
	 */
	private byte[][] hitPalettes = {
			{
		        0, 0, 0, 
		        -17, -17, -105,
		        20, 20, 20, 
		        -17, -17, -105, 
		        -1, -1, -1, 
		        -17, -17, -105, 
		        -17, -17, -105, 
		        -1, -1, -1, -1, -1, -1, -1, -1, -1,
		        -1, -1, -1, -1, -1, -1, -1, -1, -1,
		        -1, -1, -1, -1, -1, -1, -1, -1, -1,
		        -1, -1, -1, -1, -1, -1
			},
			{
		        0, 0, 0, 
		        20, 20, 20, 
		        -1, -1, -1, 
		        -17, -17, -105, 
		        -1, -1, -1, 
		        -17, -17, -105, 
		        -17, -17, -105, 
		        -1, -1, -1, -1, -1, -1, -1, -1, -1,
		        -1, -1, -1, -1, -1, -1, -1, -1, -1,
		        -1, -1, -1
			},
			{
		        0, 0, 0, 
		        20, 20, 20,
		        -17, -17, -105, 
		        -1, -1, -1, 
		        -17, -17, -105, 
		        -1, -1, -1, 
		        -1, -1, -1, 
		        -17, -17, -105, 
		        -17, -17, -105, 
		        -1, -1, -1, -1, -1, -1, -1, -1, -1,
		        -1, -1, -1, -1, -1, -1, -1, -1, -1,
		        -1, -34, -112, 
		        -1, -1, -1
		    },
		    {
		        0, 0, 0, 
		        20, 20, 20, 
		        -17, -17, -105, 
		        -1, -1, -1, 
		        -17, -17, -105, 
		        -17, -17, -105, 
		        -1, -1, -1, -1, -1, -1, -1, -1, -1,
		        -1, -1, -1, -1, -1, -1, -1, -1, -1,
		        -1, -1, -1, -1, -1, -1, -1, -1, -1,
		        -1, -1, -1, -1, -1, -1, -1, -1, -1,
		        -1, -1, -1, -1, -1, -1
		    }
	};
	
	/**
	 * idleSprite is the resting look, hitSprite is shown for one update after each hit, and
	 * explosionSprite is used from death on. releaseResources nulls all three but leaves anim
	 * pointing at whichever one is current.
	 */
	AnimatedTile idleSprite = null;
	AnimatedTile hitSprite = null;
	AnimatedTile explosionSprite = null;
	
	/**
	 * Counts finished runs of the explosion. It goes back to 0 when stageResult is set.
	 */
	int explosionCount = 0;
	
	/**
	 * Selects the palette row, the stats, the attack pattern and the hitbox layout.
	 */
	int level;
	
	/**
	 * Both arrays use the same layout as bounds: [0] is the (x, y) offset of the top-left corner
	 * and [1] is the bottom-right corner, both relative to getX/getY. extraHitbox is created only
	 * for levels 1 and 4, and secondHitbox only for level 4. collidesWith reads them only for
	 * those levels.
	 */
	public int[][] extraHitbox;
	public int[][] secondHitbox;
	
	public BossEnemy(int level) {
		super();
		this.level = level;
		// hit() zeroes these on death; update moves the boss through pos directly.
		vel[0]=2;
		vel[1]=2;
		
		// For example, level 2 gives the animation key "boss2" and the image "boss2.png", which
		// the hit copy is patched from.
		String name = "boss"+level;
		String file = "boss"+level+".png";
		
		// Load animations
		idleSprite = Sprite.game.owner.getAnimation(name);
		
		// hitPalettes is indexed by level-1, so only levels 1 to 4 can be constructed. Any other
		// level throws here, before the switch below is reached.
		hitSprite = Sprite.game.createPatchedAnimation(name, file, hitPalettes[level-1]);
		
		// The explosion comes from one shared animation that is not tied to the level.
		explosionSprite = Sprite.game.owner.getAnimation("boom");
		
		anim = idleSprite;
		
		// Levels 1 to 3 start at x = 128*15 = 1920 and level 4 starts at 128*30 = 3840. State 0
		// then slides the boss left to its fighting x.
		switch (level) {
		case 1:
			hp = 150;
			pos[0] = 128*15; 
			pos[1] = 160;
			// Level 1 body box spans x 0..36 and y 17..48. extraHitbox below adds x 40..80, y
			// 0..33.
			bounds[0][0] = 0;
			bounds[0][1] = 17;
			bounds[1][0] = 36;
			bounds[1][1] = 48;
			extraHitbox = new int[2][2];
			extraHitbox[0][0] = 40;
			extraHitbox[0][1] = 0;
			extraHitbox[1][0] = 80;
			extraHitbox[1][1] = 33;
			break;
		case 2:
			hp = 250;
			pos[0] = 128*15; 
			pos[1] = 63;
			bounds[0][0] = 0;
			bounds[0][1] = 7;
			bounds[1][0] = 65;
			bounds[1][1] = 68;
			break;
		case 3:
			hp = 350;
			pos[0] = 128*15; 
			pos[1] = 63;
			bounds[0][0] = 0;
			bounds[0][1] = 0;
			bounds[1][0] = 72;
			bounds[1][1] = 68;
			break;
		case 4:
			hp = 500;
			pos[0] = 128*30; 
			pos[1] = 61;
			bounds[0][0] = 0;
			bounds[0][1] = 0;
			bounds[1][0] = 29;
			bounds[1][1] = 29;
			// Level 4 has three boxes: bounds is the top-left 0..29 square, extraHitbox the part
			// below it (x 0..29, y 44..73), and secondHitbox a right column (x 30..69, y 0..73).
			extraHitbox = new int[2][2];
			extraHitbox[0][0] = 0;
			extraHitbox[0][1] = 44;
			extraHitbox[1][0] = 29;
			extraHitbox[1][1] = 73;
			secondHitbox = new int[2][2];
			secondHitbox[0][0] = 30;
			secondHitbox[0][1] = 0;
			secondHitbox[1][0] = 69;
			secondHitbox[1][1] = 73;
			break;
		// Levels outside 1..4 never get here, because the palette index has already thrown.
		default:
			break;
		}
		
		// State 0 is the entry slide in every level.
		state = 0;
	}

	/**
	 * Drops the animation and palette references so they can be collected once the boss is no
	 * longer used.
	 */
	public void releaseResources() {
		idleSprite = null;
		hitSprite = null;
		explosionSprite = null;
		hitPalettes = null;
	}
	
	public void update() {	
		// The explosion restarts each time it finishes, and explosionCount counts those finishes.
		// stageResult is set on the fourth finish, so the explosion plays four times in all.
		if(anim.finished && anim == explosionSprite) {
			explosionCount++;
			if(explosionCount > 3) {
				// switch the game to state 1 once the explosion has looped
				Sprite.game.stageResult = 1;
				explosionCount = 0;
			} else {
				// Restarts from frame 0 for the next run.
				anim.start(0, false);
			}
		} else {
			// Advance the explosion animation every update
			if(anim == explosionSprite) {
				// Only the explosion is advanced here; the idle and hit animations are never
				// advanced by this class.
				anim.advanceFrame();
			}
		}
		
		// hit() switches anim to hitSprite, and this check reverts it on the next update.
		// Since the collision checks below run after this and can call hit() again, the hit frame
		// is what gets drawn in between.
		if(anim == hitSprite)  {
			anim = idleSprite;
		}
		
		// Attack pattern of each boss level
		switch (level){
		case 1:
			switch(state){
			case 0:
				// Entering
				if(pos[0] > 1840){
					// Takes 80 updates, from 1920 down to 1840.
					pos[0]-=1;
				} else state++;
				break;
			case 1:
				// Up going spray
				if(pos[1] > 20) {
					pos[1]-=1;
				}else state = 2;
				
				// The boss moves one pixel per update, so this fires once for each multiple of
				// five it passes on the way up.
				if(pos[1]%5 == 0) {
					Bullet.spawn(2, pos[0]+32, pos[1], -1, 0);
				}
				break;
			case 2:
				// Descends until pos[1]+49 reaches 190, i.e. stops at pos[1] = 141.
				if(pos[1]+49<190) {
					pos[1]+=1;
				} else state = 3;
				
				if(pos[1]%5 == 0) {
					Bullet.spawn(2, pos[0], pos[1]+32, -1, 0);
				}
				break;
			case 3:
				//Snipe Mode
				if(pos[1]+25<88){
					Bullet.spawn(2, pos[0], pos[1]+16, -1, 1);
					Bullet.spawn(2, pos[0], pos[1]+16, -1, 0);
					Bullet.spawn(2, pos[0], pos[1]+16, -1, -1);
					state = 4;
				}
				else {
					pos[1] -= 3;
				}
				break;
			case 4:
				// From 60 it drops in steps of 5 and stops at 145, the first value where 145+49 >=
				// 190.
				if(pos[1]+49<190){
					pos[1] += 5;
				}
				else state = 5;
				
				break;
			case 5:
				//Snipe Mode
				if(pos[1]+25<88){
					Bullet.spawn(2, pos[0], pos[1]+16, -1, 1);
					Bullet.spawn(2, pos[0], pos[1]+16, -1, 0);
					Bullet.spawn(2, pos[0], pos[1]+16, -1, -1);
					state = 6;
				}
				else {
					pos[1] -= 3;
				}
				break;
			case 6: 
				// Moves right 5 per update until x >= 238*8 = 1904. From 1840 that takes 13
				// updates and ends at 1905.
				if(pos[0]<238*8) pos[0]+=5;
				else state = 7;
				break;
			case 7:
				// Fires two bullets every update for 20 updates, using age as the counter, then
				// resets it.
				if(age<20){
					Bullet.spawn(6, pos[0], pos[1]+0, -2, 0);
					Bullet.spawn(6, pos[0], pos[1]+32, -2, 0);
					age++;
				}
				else {
					age = 0;
					state = 8;
				}
				break;
			case 8:
				if(pos[1]+49<190){
					pos[1] += 5;
				}
				else state = 0;
				
				break;
			}
			break;
		case 2:
			switch(state){
			case 0: 
				// Entering
				if(pos[0] > 1850){
					pos[0] -= 1;
				}
				else {
					state++;
				}
				break;
			case 1:
				// The six bullets form a chevron pointing left and are fired only at age 0. Age
				// then counts up to 10, so the state lasts 11 updates.
				if(age == 0){
					Bullet.spawn(2, pos[0], pos[1], -1, 0);
					Bullet.spawn(2, pos[0]-10, pos[1]+10, -1, 0);
					Bullet.spawn(2, pos[0]-20, pos[1]+20, -1, 0);
					Bullet.spawn(2, pos[0]-20, pos[1]+30, -1, 0);
					Bullet.spawn(2, pos[0]-10, pos[1]+40, -1, 0);
					Bullet.spawn(2, pos[0], pos[1]+50, -1, 0);
				}
				if(age<10){
					age++;
				}
				else {
					state++;
					age = 0;
				}
				break;
			case 2:
				if(age == 0){
					Bullet.spawn(7, pos[0], pos[1], -1, 0);
					Bullet.spawn(7, pos[0]-10, pos[1]+10, -1, 0);
					Bullet.spawn(7, pos[0]-20, pos[1]+20, -1, 0);
					Bullet.spawn(7, pos[0]-20, pos[1]+30, -1, 0);
					Bullet.spawn(7, pos[0]-10, pos[1]+40, -1, 0);
					Bullet.spawn(7, pos[0], pos[1]+50, -1, 0);
				}
				if(age<30){
					age++;
				}
				else {state++; age = 0;}
				break;
			case 3:
				// All eight bullets start at one point; the last two arguments cover the eight
				// compass directions.
				if(age == 0){
					Bullet.spawn(2, pos[0]-32, pos[1]+25, -1, 0);
					Bullet.spawn(2, pos[0]-32, pos[1]+25, -1, 1);
					Bullet.spawn(2, pos[0]-32, pos[1]+25, -1, -1);
					Bullet.spawn(2, pos[0]-32, pos[1]+25, 1, 0);
					Bullet.spawn(2, pos[0]-32, pos[1]+25, 1, 1);
					Bullet.spawn(2, pos[0]-32, pos[1]+25, 1, -1);
					Bullet.spawn(2, pos[0]-32, pos[1]+25, 0, 1);
					Bullet.spawn(2, pos[0]-32, pos[1]+25, 0, -1);
				}
				if(age<30){
					age++;
				}
				else {state++; age = 0;}
				break;
			case 4:
				if(age == 0){
					Bullet.spawn(7, pos[0]-10, pos[1]+10, -1, -1);
					Bullet.spawn(7, pos[0]-20, pos[1]+20, -1, -1);
					Bullet.spawn(7, pos[0]-30, pos[1]+30, -1, -1);
					Bullet.spawn(7, pos[0]-40, pos[1]+40, -1, -1);
										
					Bullet.spawn(7, pos[0]-10, pos[1]+40, -1, 1);
					Bullet.spawn(7, pos[0]-20, pos[1]+30, -1, 1);
					Bullet.spawn(7, pos[0]-30, pos[1]+20, -1, 1);
					Bullet.spawn(7, pos[0]-40, pos[1]+10, -1, 1);
				}
				age++;
				if(age<30){
					age++;
				}
				else { state++; age = 0;}
				break;
			case 5:
				// From 1850, 38 steps of 3 land exactly on 1736. State 6 then goes right to 30*64
				// = 1920, and state 0 walks it back to 1850.
				if(pos[0] > 1736){
					pos[0]-=3;
				}
				else {state++;}
				break;
			case 6:
				if(pos[0]<30*64){
					pos[0]+=3;
				}
				else {state = 0;}
				break;
			}
			break;
		case 3:
			switch(state){
			case 0: 
				// Entering
				if(pos[0] > 1840){
					pos[0] -= 1;
				}
				else {
					state++;
				}
				break;
			case 1:
				// Eight bullets placed around the body, each heading outward on the side it starts
				// from.
				if(age == 0){
					Bullet.spawn(7, pos[0], pos[1], -1,-1);
					Bullet.spawn(7, pos[0]+27, pos[1]-10, 0, -1);
					Bullet.spawn(7, pos[0]-10, pos[1]+25, -1, 0);
					
					Bullet.spawn(7, pos[0], pos[1]+50, -1, 1);
					Bullet.spawn(7, pos[0]+27, pos[1]+60, 0, 1);
					
					Bullet.spawn(7, pos[0]+53, pos[1], 1, -1);
					Bullet.spawn(7, pos[0]+63, pos[1]+25, 1, 0);
					Bullet.spawn(7, pos[0]+53, pos[1]+50, 1, 1);
					
				}
				if(age<30){
					age++;
				}
				else {age = 0; state++;}
				break;
			case 2:
				// From 1840, 32 steps of 3 reach exactly 1744; state 4 brings the boss back to
				// 1840.
				if(pos[0]>1744)
					pos[0]-=3;
				else {state++;}
				break;
			case 3:
				if(age == 0){
					Bullet.spawn(7, pos[0], pos[1], -1,-1);
					Bullet.spawn(7, pos[0]+27, pos[1]-10, 0, -1);
					Bullet.spawn(7, pos[0]-10, pos[1]+25, -1, 0);
					
					Bullet.spawn(7, pos[0], pos[1]+50, -1, 1);
					Bullet.spawn(7, pos[0]+27, pos[1]+60, 0, 1);
					
					Bullet.spawn(7, pos[0]+53, pos[1], 1, -1);
					Bullet.spawn(7, pos[0]+63, pos[1]+25, 1, 0);
					Bullet.spawn(7, pos[0]+53, pos[1]+50, 1, 1);
					
				}
				if(age<30){
					age++;
				}
				else {age = 0; state++;}
				break;
			case 4:
				if(pos[0]<1840)
					pos[0]+=3;
				else {state++;}
				break;
			case 5:
				if(age==0){
					Bullet.spawn(2, pos[0], pos[1], -1, 0);
					Bullet.spawn(2, pos[0]-10, pos[1]+10, -1, 0);
					Bullet.spawn(2, pos[0]-20, pos[1]+20, -1, 0);
					Bullet.spawn(2, pos[0]-20, pos[1]+30, -1, 0);
					Bullet.spawn(2, pos[0]-10, pos[1]+40, -1, 0);
					Bullet.spawn(2, pos[0], pos[1]+50, -1, 0);
					
					Bullet.spawn(7, pos[0]+10, pos[1]-5, -1, 0);
					Bullet.spawn(7, pos[0], pos[1]+10, -1, 0);
					Bullet.spawn(7, pos[0]-10, pos[1]+25, -1, 0);
					Bullet.spawn(7, pos[0], pos[1]+25, -1, 0);
					Bullet.spawn(7, pos[0]+10, pos[1]+25, -1, 0);
					Bullet.spawn(7, pos[0], pos[1]+40, -1, 0);
					Bullet.spawn(7, pos[0]+10, pos[1]+55, -1, 0);
				}
				if(age<30){
					age++;
				}
				else {age = 0; state = 1;}
				break;
			}
			break;
		case 4:
			
			switch(state){
			case 0: 
				// Entering
				if(pos[0] > 3760){
					pos[0] -= 1;
				}
				else {
					state++;
				}
				break;
			case 1:
				if(age == 0){
					// Four straight directions here; state 2 adds the four diagonals from the same
					// point 6 updates later.
					Bullet.spawn(2, pos[0]-32, pos[1]+27, -1, 0);
					Bullet.spawn(2, pos[0]-32, pos[1]+27, 1, 0);
					Bullet.spawn(2, pos[0]-32, pos[1]+27, 0, 1);
					Bullet.spawn(2, pos[0]-32, pos[1]+27, 0, -1);
				}
				if(age<5){
					age++;
				}
				else {
					state++;
					age = 0;
				}
				break;
			case 2:
				if(age == 0){
					Bullet.spawn(2, pos[0]-32, pos[1]+27, 1, 1);
					Bullet.spawn(2, pos[0]-32, pos[1]+27, 1, -1);
					Bullet.spawn(2, pos[0]-32, pos[1]+27, -1, 1);
					Bullet.spawn(2, pos[0]-32, pos[1]+27, -1, -1);
				}
				if(age<30){
					age++;
				}
				else {state++; age = 0;}
				break;
			case 3:
				if(age == 0){
					Bullet.spawn(2, pos[0]-10, pos[1]+14, -1, 0);
					Bullet.spawn(2, pos[0], pos[1]+14, -1, 0);
					Bullet.spawn(2, pos[0]+10, pos[1]+14, -1, 0);
					Bullet.spawn(2, pos[0]-20, pos[1]+14, -1, 0);
					Bullet.spawn(2, pos[0]-10, pos[1]+40, -1, 0);
					Bullet.spawn(2, pos[0], pos[1]+40, -1, 0);
					Bullet.spawn(2, pos[0]+10, pos[1]+40, -1, 0);
					Bullet.spawn(2, pos[0]-20, pos[1]+40, -1, 0);
					
					Bullet.spawn(7, pos[0]-10, pos[1]+22, -1, 0);
					Bullet.spawn(7, pos[0], pos[1]+30, -1, 0);
					Bullet.spawn(7, pos[0]+10, pos[1]+22, -1, 0);
					Bullet.spawn(7, pos[0]-20, pos[1]+30, -1, 0);
					Bullet.spawn(7, pos[0]-30, pos[1]+22, -1, 0);
				}
				
				if(age<30){
					age++;
				}
				else {state++; age = 0;}
				break;
			case 4:
				if(age == 0){
					Bullet.spawn(7, pos[0], pos[1], -1, -1);
					Bullet.spawn(7, pos[0]-10, pos[1]+10, -1, -1);
					Bullet.spawn(7, pos[0]-20, pos[1]+20, -1, -1);
					Bullet.spawn(7, pos[0]-30, pos[1]+30, -1, -1);
					Bullet.spawn(7, pos[0]-40, pos[1]+40, -1, -1);
					//mirror the upper 5 bullets
					Bullet.spawn(7, pos[0], pos[1]+50, -1, 1);
					Bullet.spawn(7, pos[0]-10, pos[1]+40, -1, 1);
					Bullet.spawn(7, pos[0]-20, pos[1]+30, -1, 1);
					Bullet.spawn(7, pos[0]-30, pos[1]+20, -1, 1);
					Bullet.spawn(7, pos[0]-40, pos[1]+10, -1, 1);
				}
				age++;
				if(age<30){
					age++;
				}
				else { state++; age = 0;}
				break;
			case 5: 
				
				// States 5, 7 and 9 fire the same double stream at three heights. States 6 and 8
				// move the boss between them: down from 61 to 91 in 15 steps of 2, then up to 31
				// in 30 steps.
				if(age < 20){
					Bullet.spawn(6, pos[0], pos[1]+22, -2, 0);
					Bullet.spawn(6, pos[0], pos[1]+40, -2, 0);
					age++;
				}
				else {
					age = 0;
					state++;
				}
				break;
			case 6:
				if(pos[1] < 91) pos[1]+=2;
				else state++;
				break;
			case 7: 
				
				if(age < 20){
					Bullet.spawn(6, pos[0], pos[1]+22, -2, 0);
					Bullet.spawn(6, pos[0], pos[1]+40, -2, 0);
					age++;
				}
				else {
					age = 0;
					state++;
				}
				break;
			case 8:
				if(pos[1] > 31) pos[1]-=2;
				else state++;
				break;
			case 9: 
				
				if(age < 20){
					Bullet.spawn(6, pos[0], pos[1]+22, -2, 0);
					Bullet.spawn(6, pos[0], pos[1]+40, -2, 0);
					age++;
				}
				else {
					age = 0;
					state++;
				}
				break;
			case 10:
				// State 8 leaves pos[1] at 31; this climbs back to 61 in 15 updates before state 1.
				if(pos[1] < 61) pos[1]+=2;
				else state = 1;
				break;
			}
			break;
		}
		
		
		
		
		//Updating collisions
		Sprite player = Sprite.game.player;
        if (player != null) {
            if(this.collidesWith(player)){
            	// The player takes 1 damage for every update the boxes overlap.
            	player.hit(1);
            }
        }
        
        if(player != null && Sprite.game.player.shieldOn == true){
			int pos1[], pos2[];
			pos1 = this.toScreen();
			pos2 = Sprite.game.player.toScreen();
			// Squared distance between the player's point (x+85, y+13) and the boss's point (x+35,
			// y+35), so no square root is needed. For example, dx = 60 and dy = 60 gives 7200,
			// which is under 8100 = 90*90, so the boss takes 1 damage this update.
			int dist = (pos2[0]+85-pos1[0]-35)*(pos2[0]+85-pos1[0]-35)+(pos2[1]+13-pos1[1]-35)*(pos2[1]+13-pos1[1]-35);
			if(dist < 90*90){
				this.hit(1);
			}
		}
        
        if(player != null && Sprite.game.player.beamOn && Sprite.game.player.timer > 6){
			int pos1[], pos2[];
			pos1 = this.toScreen();
			pos2 = Sprite.game.player.toScreen();
			// The beam is a band from the player's x+38 to 176 on screen. Its centre is
			// (176+px+38)/2 and its half width (176-px-38)/2; the boss is treated as 35 wide on
			// each side of x+35. For px = 20 that is a centre of 117 and a half width of 59, so
			// the boss is hit when |bx+35-117| < 94 and its y+35 lies within 48 of the player's
			// y+13.
			if(Math.abs(pos1[0]+35-((176+pos2[0]+38)/2)) < (176-pos2[0]-38)/2+35 && (Math.abs(pos1[1]+35-(pos2[1]+13)) < 48)){
				this.hit(1);
			}
		}
	}
	
	/**
	 * Axis-aligned overlap with inclusive edges between the other sprite's bounds box and each box
	 * this level has. Any one overlap returns true, and unknown levels return false.
	 */
	public boolean collidesWith(Sprite other) {
		int x1 = getX();
		int y1 = getY();
		int x2 = other.getX();
		int y2 = other.getY();
		
		switch(level) {
			case 1:
				// collcount counts how many of the boss's boxes overlap; only whether it is
				// non-zero matters.
				int collcount = 0;
				if (x2 + other.bounds[1][0] >= x1 + this.bounds[0][0] && x2
	                    + other.bounds[0][0] <= x1 + this.bounds[1][0]
	                    && y2 + other.bounds[1][1] >= y1 + this.bounds[0][1]
	                    && y2 + other.bounds[0][1] <= y1 + this.bounds[1][1])
					collcount++;
				if (x2 + other.bounds[1][0] >= x1 + this.extraHitbox[0][0]
	                    && x2 + other.bounds[0][0] <= x1
	                            + this.extraHitbox[1][0]
	                    && y2 + other.bounds[1][1] >= y1
	                            + this.extraHitbox[0][1]
	                    && y2 + other.bounds[0][1] <= y1
	                            + this.extraHitbox[1][1])
					collcount++;
				if(collcount >=1) return true;
				return false;
			case 2:
			case 3:
				collcount = 0;
				if (x2 + other.bounds[1][0] >= x1 + this.bounds[0][0] && x2
                    + other.bounds[0][0] <= x1 + this.bounds[1][0]
                    && y2 + other.bounds[1][1] >= y1 + this.bounds[0][1]
                    && y2 + other.bounds[0][1] <= y1 + this.bounds[1][1])
					collcount++;
				if(collcount >=1) return true;
				return false;
			case 4:
				collcount = 0;
				if (x2 + other.bounds[1][0] >= x1 + this.bounds[0][0] && x2
	                    + other.bounds[0][0] <= x1 + this.bounds[1][0]
	                    && y2 + other.bounds[1][1] >= y1 + this.bounds[0][1]
	                    && y2 + other.bounds[0][1] <= y1 + this.bounds[1][1])
					collcount++;
				if (x2 + other.bounds[1][0] >= x1 + this.extraHitbox[0][0]
	                    && x2 + other.bounds[0][0] <= x1
	                            + this.extraHitbox[1][0]
	                    && y2 + other.bounds[1][1] >= y1
	                            + this.extraHitbox[0][1]
	                    && y2 + other.bounds[0][1] <= y1
	                            + this.extraHitbox[1][1])
					collcount++;
				if (x2 + other.bounds[1][0] >= x1 + this.secondHitbox[0][0]
	                    && x2 + other.bounds[0][0] <= x1
	                            + this.secondHitbox[1][0]
	                    && y2 + other.bounds[1][1] >= y1
	                            + this.secondHitbox[0][1]
	                    && y2 + other.bounds[0][1] <= y1
	                            + this.secondHitbox[1][1])
					collcount++;
				if(collcount >=1) return true;
				return false;
			default:
				return false;
		}
	}

	public void hit(int damage) {
		// hp can go below zero, since nothing clamps it.
		hp-=damage;
		// Charge rises only while the player is using neither the shield nor the beam, stays below 30,
		// and hp lands on a multiple of 5. With damage 1, that is one charge per five hits.
		if(Sprite.game.player.shieldOn == false && Sprite.game.player.beamOn == false && Sprite.game.player.charge < 30 && hp%5==0)
			Sprite.game.player.charge++;
		// Testing anim != explosionSprite makes the death branch run once: the explosion, state
		// 100 and the 1000 points. Later hits while exploding only lower hp further.
		if(hp <= 0 && anim != explosionSprite){
			vel[0] = 0;
			vel[1] = 0;
			anim = explosionSprite;
			anim.start(0, false);
			state = 100;
			Sprite.game.player.score += 1000;
		} else if (anim != explosionSprite) {
			// Stays until the next update reverts it to idleSprite.
			anim = hitSprite;
		}
	}
	
	public void draw(Graphics g){
		int[] screenPos = this.toScreen();
		
		// While exploding, the idle frame is drawn first at the same spot so the boss stays
		// visible under the explosion.
		if(anim == explosionSprite) {
			idleSprite.draw(g, screenPos[0], screenPos[1]);
		}
		
		anim.draw(g, screenPos[0], screenPos[1]);
	}
	
}
