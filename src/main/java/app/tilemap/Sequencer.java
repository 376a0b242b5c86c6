package app.tilemap;

import javax.microedition.lcdui.Graphics;

// Base for stepped sequences.  Subclasses override the hooks to draw
// and to update their state.
public class Sequencer
{
  public int index = 0, elapsed = 0, subIndex = 0;
  public GameCanvas owner = null;

  public Sequencer(GameCanvas owner)
  {
    this.owner = owner;
  }

  public void paint(Graphics g)
  {
  }

  public void setHidden(boolean hidden)
  {
  }

  public void tick()
  {
  }

  /**
   * Both calls restart the step's timer and sub-step at zero.
   */
  public void advance()
  {
    index++;
    elapsed = 0;
    subIndex = 0;
  }

  public void setIndex(int index)
  {
    this.index = index;
    elapsed = 0;
    subIndex = 0;
  }
}
