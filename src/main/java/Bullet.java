/*
 * A projectile that moves each update, then checks itself against the screen edges, enemies, the
 * player, effects, the boss, the player's shield and beam, and the stage's tiles, queueing its own
 * removal on any match. The owner code picks the animation sequence and which side the bullet can
 * hurt: 0, 1, 3 and 4 damage enemies and the boss, and 2, 5, 6 and 7 damage the player. create
 * puts the new bullet in the player's shot list and spawn puts it in the enemy's.
 */
import javax.microedition.lcdui.Graphics;

public class Bullet extends Sprite {
 int owner;

 public Bullet(int owner, int x, int y, int dx, int dy) {
  this.owner = owner;
  pos[0] = x;
  pos[1] = y;
  vel[0] = dx;
  vel[1] = dy;
  anim = game.owner.getAnimation("bullet");
  anim.start(owner, true);
  // The hit box runs from (0,2) to (8,6) relative to pos, as the min and max corners that
  // collidesWith reads.
  bounds[0][0] = 0;
  bounds[0][1] = 2;
  bounds[1][0] = 8;
  bounds[1][1] = 6;
  age = 0;
 }

 public static Bullet create(int owner, int x, int y, int dx, int dy) {
  Bullet bullet = new Bullet(owner, x, y, dx, dy);
  game.addPlayerShot(bullet);
  return bullet;
 }

 public static Bullet spawn(int owner, int x, int y, int dx, int dy) {
  Bullet bullet = new Bullet(owner, x, y, dx, dy);
  game.addEnemyShot(bullet);
  return bullet;
 }

 public void update() {
  pos[0] += vel[0];
  pos[1] += vel[1];
  // pos is advanced above and again in advance(), so each update moves the bullet by twice vel; a
  // dx of 2 moves it 4 pixels.
  advance();
  
  int []screenPos = toScreen();
  if (screenPos[0] < 0
      || screenPos[0] > ShooterScreen.screenWidth
      || screenPos[1] < 0
      || screenPos[1] > ShooterScreen.screenHeight) {
   remove();
  }
  
  // remove only queues the bullet, so the remaining checks still run in this update after a hit.
  for (int i = 0; i < game.enemies.size(); i++) {
   Sprite enemy = (Sprite)game.enemies.elementAt(i);
   if ((owner == 0 || owner == 1 || owner == 3 || owner == 4) && this.collidesWith(enemy) && enemy.anim.sequence != 4) {
    enemy.hit(1);
    remove();
   }
  }

  Sprite player = game.player;
  if ((owner == 2 || owner == 5 || owner == 6 || owner == 7) && this.collidesWith(player)) {
   player.hit(1);
   remove();
  }
  
  for (int i = 0; i < game.effects.size(); i++) {
   Sprite effect = (Sprite)game.effects.elementAt(i);
   if ((owner == 2 || owner == 5 || owner == 7) && this.collidesWith(effect)) {
    remove();
   }
  }

  if (game.boss != null) {
   BossEnemy boss = game.boss;
   if ((owner == 0 || owner == 1 || owner == 3 || owner == 4) && boss.collidesWith(this)) {
    boss.hit(1);
    remove();
   }
  }

  if (game.player.shieldOn) {
   int[] playerPos = game.player.toScreen();
   // Squared distance from the shield centre (85 and 13 pixels from the player's screen position)
   // to the bullet's centre (4 pixels in); under 55 squared, the bullet is absorbed.
   int distance =
    (playerPos[0] + 85 - screenPos[0] - 4) * (playerPos[0] + 85 - screenPos[0] - 4)
    + (playerPos[1] + 13 - screenPos[1] - 4) * (playerPos[1] + 13 - screenPos[1] - 4);
   if (distance < 55 * 55) {
    remove();
   }
  }

  if (game.player.beamOn && game.player.timer > 6) {
   int[] bulletPos = toScreen();
   int[] playerPos = game.player.toScreen();
   // The beam spans from 38 pixels right of the player to screen x 176. With the player at x 10,
   // its centre is 112 and the test half-width is 64 plus the bullet's 4.
   int dx = bulletPos[0] + 4 - (176 + playerPos[0] + 38) / 2;
   int dy = bulletPos[1] + 4 - (playerPos[1] + 13);
   
   if (Math.abs(dx) < ((176 - playerPos[0] - 38) / 2 + 4) && Math.abs(dy) < 17) {
    remove();
   }
  }
  
  // Samples the tile 3 pixels inside the bullet. Each stage has its own range of blocking tile
  // indices, and other stages have none.
  int[] tilePos = game.tileMap.pixelToCell(pos[0] + 3, pos[1] + 3);
  int tileIndex = game.tileMap.getTile(tilePos[0], tilePos[1]);
  switch (game.stage) {
    case 2:
            if ((tileIndex >= 0 && tileIndex <= 5) || (tileIndex >= 13 && tileIndex <= 18)) {
                    remove();
            }
            break;
    case 3:
            if (tileIndex >= 19 && tileIndex <= 25) {
                    remove();
            }
            break;
    case 4:
            if (tileIndex >= 23 && tileIndex <= 28) {
                    remove();
            }
            break;
  }
 }

 public void draw(Graphics g) {
  int[] screenPos = toScreen();
  anim.draw(g, screenPos[0], screenPos[1]);
 }

 public void advance() {
  pos[0] += vel[0];
  pos[1] += vel[1];
 }
}
