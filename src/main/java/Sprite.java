/*
 * Base class holding world position, velocity, hit points and a hit box, with no-op update, draw
 * and hit. All sprites share the static game scene, which must be set before any subclass
 * constructor reads it.
 */
import javax.microedition.lcdui.Graphics;
import app.tilemap.AnimatedTile;

public class Sprite {
 public AnimatedTile anim;
 public int[] pos = new int[2];
 public int[] vel = new int[2];
 public int hp;
 /**
  * bounds[0] is the top-left and bounds[1] the bottom-right corner of the hit box, offset from
  * pos.
  */
 public int[][] bounds = new int[2][2];
 
 int  state;
 int  age;
 
 /** The parent scene */
 public static ShooterScreen game;

 public void update() {
 }

 public void draw(Graphics g) {
 }

 public int getX() {
  return pos[0];
 }

 public int getY() {
  return pos[1];
 }

 /**
  * Box test with inclusive edges, so a box ending at x 8 and one starting at x 8 collide.
  */
 public boolean collidesWith(Sprite s) {
  int ax = getX();
  int ay = getY();
  int bx = s.getX();
  int by = s.getY();
  if (ax + bounds[0][0] > bx + s.bounds[1][0]) {
   return false;
  }
  if (ax + bounds[1][0] < bx + s.bounds[0][0]) {
   return false;
  }
  if (ay + bounds[0][1] > by + s.bounds[1][1]) {
   return false;
  }
  if (ay + bounds[1][1] < by + s.bounds[0][1]) {
   return false;
  }
  return true;
 }

 public int[] toScreen() {
  int[] position = { getX(), getY() };
  return game.tileMap.toScreen(position);
 }

 public boolean isOffScreen() {
  int[] screenPos = toScreen();
  if (screenPos[0] < -anim.tileSet.cellWidth || screenPos[0] > ShooterScreen.screenWidth) {
   return true;
  } else if (screenPos[1] < -anim.tileSet.cellHeight || screenPos[1] > ShooterScreen.screenHeight) {
   return true;
  }
  return false;
 }

 public void remove() {
  // Removal is deferred: the scene's deadObjects list collects the sprite.
  game.deadObjects.addElement(this);
 }

 public void hit(int damage) {
 }
}
