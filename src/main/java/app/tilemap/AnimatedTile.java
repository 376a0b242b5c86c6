package app.tilemap;

import javax.microedition.lcdui.Graphics;

public class AnimatedTile
{
  public int frame = 0, sequence = 0;
  int ticks = 0;
  public boolean finished = false, visible = true, loop = true;
  public String label = "", key = "";
  public byte[][][] frames = null;
  public SpriteFrame tileSet = null;

  public boolean paused = false;

  /**
   * The new instance shares frames and tileSet with this one but starts with fresh playback state.
   */
  public AnimatedTile copy()
  {
    AnimatedTile r = new AnimatedTile();
    r.tileSet = tileSet;
    r.key = key;
    r.label = label;
    r.frames = frames;
    return r;
  }

  // Begin playing a sequence - loops forever while loop is set
  public void start(int sequence, boolean loop)
  {
    this.sequence = sequence;
    ticks = 0;
    frame = 0;
    this.loop = loop;
    finished = false;
    paused = false;
  }

  // Advance one animation frame - Each frame item consists of the
  // duration of the frame in ticks and groups of four values - the sprite
  // cell to draw, its x and y offset and the flip flags
  public void advanceFrame()
  {
    if (frames[sequence] == null) return;
    if (paused) return;

    // wait
    this.ticks++;
    // Strict comparison keeps each frame up for duration+1 ticks. Example: a duration of 3
    // advances on the fourth call.
    if (ticks > frames[sequence][frame][0])
    {
      frame++;
      ticks = 0;
    }

    // loop if set
    if (frame >= frames[sequence].length)
    {
      if (loop) frame = 0;
      else
      {
        // A non-looping sequence holds its last frame and reports finished.
        frame = frames[sequence].length - 1;
        finished = true;
      }
    }
  }

  public void draw(Graphics g, int x, int y)
  {
    if (frames == null) return;

    if (!visible) return;

    if (frames[sequence] == null) return;
    if (frames[sequence][frame] == null) return;

    // draw the groups of cell, x, y and flags
    for (int f = 1; f < frames[sequence][frame].length; f+=4)
    {
      // The cell is masked to 0–255 because bytes are signed. Bit 0 of the flags flips x and bit 1
      // flips y.
      tileSet.drawCellAtSimple(g, (frames[sequence][frame][f] & 0xFF),
                               frames[sequence][frame][f + 1] + x,
                               frames[sequence][frame][f + 2] + y,
                               (frames[sequence][frame][f + 3] & (1 << 0)) != 0, // flip x
                               (frames[sequence][frame][f + 3] & (1 << 1)) != 0); // flip y
    }
  }
}
