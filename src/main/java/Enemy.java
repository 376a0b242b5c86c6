/*
 * An enemy that fires once per 65-update age cycle, follows a movement script for its kind, and
 * takes damage from contact, the player's shield and the beam. hit picks between the flash
 * sequence kind + 6 and the non-looping death sequence 4. update restarts the idle loop when the
 * flash ends, and when the death sequence ends it queues removal and awards score. While sequence
 * 4 plays, the enemy never fires, and further hits change nothing visible.
 */
import javax.microedition.lcdui.Graphics;

public class Enemy extends Sprite {
 int kind;
 boolean dropOnDeath;
 int fireDelay;
 int moveTimer = 0;

 public Enemy() {
 }

 public Enemy(int kind, int x, int y, int dx, int dy, boolean dropOnDeath) {
  this.kind = kind;
  this.dropOnDeath = dropOnDeath;
  pos[0] = x;
  pos[1] = y;
  vel[0] = dx;
  vel[1] = dy;
  anim = game.owner.getAnimation("enemy");
  anim.start(this.kind, true);
  bounds[0][0] = 0;
  bounds[0][1] = 0;
  bounds[1][0] = 22;
  bounds[1][1] = 22;
  hp = 3;
  state = 0;
  age = 0;
  // fireDelay is 10 to 59, because the unsigned shift keeps the remainder non-negative.
  fireDelay = 10 + ((game.random.nextInt() >>> 1) % 50);
 }

 public static Enemy create(int kind, int x, int y, int dx, int dy, boolean dropOnDeath) {
  Enemy enemy = new Enemy(kind, x, y, dx, dy, dropOnDeath);
  game.addEnemy(enemy);
  return enemy;
 }

 public void update() {
  age++;
  anim.advanceFrame();
  // The enemy is removed only when the non-looping death animation ends, giving 300 points and
  // raising the charge up to 30.
  if (anim.finished && anim.sequence == 4) {
   remove();
   
   if (dropOnDeath) {
    Pickup.create(pos[0] - 10, pos[1]);
   }
   
   game.player.score += 300;
   if (game.player.charge < 30) {
    game.player.charge++;
   }
  }
  if (anim.finished && anim.sequence == kind + 6) {
   anim.start(kind, true);
  }
  
  // Movement uses the velocity left by the previous update; the script below sets the velocity for
  // the next one.
  move();
  
  if (age == fireDelay && anim.sequence != 4) {
   // xDirection is 0 or -1, while yDirection can be -1, 0 or 1, because the signed remainder keeps
   // the sign of nextInt. The both-zero case becomes a leftward shot so that the bullet still
   // moves.
   int xDirection = -((game.random.nextInt() >>> 1) % 2);
   int yDirection = game.random.nextInt() % 2;
   if (xDirection == 0 && yDirection == 0) {
    xDirection = -1;
   }
   // Kind 0 fires straight left with owner 5, kinds 1 and 3 use owner 2, and kind 2 uses owner 7,
   // all of which can hit the player. Other kinds never fire.
   switch (kind) {
     case 0:
      Bullet.spawn(5, pos[0], pos[1], -2, 0);
      break;
     case 1:
      Bullet.spawn(2, pos[0], pos[1], xDirection, yDirection);
      break;
     case 2:
      Bullet.spawn(7, pos[0], pos[1], xDirection, yDirection);
      break;
     case 3:
      Bullet.spawn(2, pos[0], pos[1], xDirection, yDirection);
      break;
   }
  }
  // age runs from 1 to 65 and then wraps, so age == fireDelay matches once per 65 updates.
  if (age > 64) {
   age = 0;
  }
  
  switch (kind) {
    case 0:
            // Kind 0 flies left for 41 updates, then veers diagonally for 31 (down if above y 108,
            // up otherwise). It then flies left for another 41 and heads right at 2 from then on.
            switch (state) {
              case 0:
                    vel[0] = -2;
                    vel[1] = 0;
                    moveTimer++;
                    
                    if (moveTimer > 40) {
                            moveTimer = 0;
                            if (getY() < 108) {
                                    state = 1;
                            }
                            else {
                                    state = 2;
                            }
                    }
                    break;
              case 1:
                    vel[0] = 1;
                    vel[1] = 1;
                    moveTimer++;
                    
                    if (moveTimer > 30) {
                            state = 3;
                            moveTimer = 0;
                    }
                    break;
              case 2:
                    vel[0] = 1;
                    vel[1] = -1;
                    moveTimer++;
                    
                    if (moveTimer > 30) {
                            state = 3;
                            moveTimer = 0;
                    }
                    break;
              case 3:
                    vel[0] = -2;
                    vel[1] = 0;
                    moveTimer++;
                    if (moveTimer > 40) {
                            state = 4;
                            moveTimer = 0;
                    }
                    break;
              case 4:
                    vel[0] = 2;
                    vel[1] = 0;
                    break;
            }
            break;
    case 2:
            // Kind 2 bobs 15 pixels up and 15 down, pausing one update at each turn while
            // moveTimer resets.
            switch (state) {
              case 0:
                    if (moveTimer < 15) {
                            pos[1]--;
                            moveTimer++;
                    }
                    else {
                            moveTimer = 0;
                            state++;
                    }
                    break;
              case 1:
                    if (moveTimer < 15) {
                            pos[1]++;
                            moveTimer++;
                    }
                    else {
                            moveTimer = 0;
                            state--;
                    }
                    break;
            }
            break;
  }
  
  int[] screenPos = toScreen();
  // Removal waits until the whole cell has left the screen, not just its top-left corner.
  if (screenPos[0] + anim.tileSet.cellWidth < 0
      || screenPos[0] > ShooterScreen.screenWidth
      || screenPos[1] + anim.tileSet.cellHeight < 0
      || screenPos[1] > ShooterScreen.screenHeight) {
   remove();
  }
  
  Sprite player = game.player;
  // Contact costs both sides one hit point.
  if (this.collidesWith(player)) {
   player.hit(1);
   hit(1);
  }
  
  if (game.player.shieldOn) {
   int[] playerPos = game.player.toScreen();
   // The shield circle used for bullets, with the radius grown by the enemy's 11-pixel half-size
   // to 66. It hits on every update the enemy stays inside, so hp 3 reaches 0 on the third update.
   int distance =
    (playerPos[0] + 85 - screenPos[0] - 11) * (playerPos[0] + 85 - screenPos[0] - 11)
    + (playerPos[1] + 13 - screenPos[1] - 11) * (playerPos[1] + 13 - screenPos[1] - 11);
   if (distance < 66 * 66) {
    hit(1);
   }
  }

  if (game.player.beamOn && game.player.timer > 6) {
   int[] enemyPos = toScreen();
   int[] playerPos = game.player.toScreen();
   // The beam band used for bullets, widened by 11 horizontally and to 24 vertically for the
   // enemy's size.
   int dx = enemyPos[0] + 11 - (176 + playerPos[0] + 38) / 2;
   int dy = enemyPos[1] + 11 - (playerPos[1] + 13);
   
   if (Math.abs(dx) < ((176 - playerPos[0] - 38) / 2 + 11) && Math.abs(dy) < 24) {
    hit(1);
   }
  }
 }

 public void move() {
  // scrollSpeed is added on top of vel, so a zero vel still shifts the enemy by scrollSpeed each
  // update.
  pos[0] += vel[0] + game.scrollSpeed;
  pos[1] += vel[1];
 }
 
 public void hit(int damage) {
  hp -= damage;
  
  // Only the first drop to 0 or below starts the death sequence; later hits only lower hp further.
  if (hp <= 0 && anim.sequence != 4) {
   vel[0] = game.scrollSpeed * 2;
   vel[1] = 0;
   anim.start(4, false);
  }
  else if (anim.sequence != 4) {
   anim.start(kind + 6, false);
  }
 }

 public void draw(Graphics g) {
  int[] screenPos = toScreen();
  anim.draw(g, screenPos[0], screenPos[1]);
 }
}
