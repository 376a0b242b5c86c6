package app.tilemap;

import com.nokia.mid.ui.FullCanvas;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.midlet.MIDlet;

/**
 * Full-screen game canvas for J2ME.
 * Provides main loop, key mapping, menu/message helpers, resource loading, and MIDI playback.
 */
public class GameCanvas extends FullCanvas implements Runnable, CommandListener {
	
	static final int STATE_IDLE = 0;
	static final int STATE_LOADING = 1;
	static final int STATE_PLAYING = 2;
	static final int STATE_MENU = 3;
	static final int STATE_PAUSED = 4;
	static final int STATE_OVER = 5;
	
	public static final int KEY_SOFT_LEFT = 1024;
	public static final int KEY_SOFT_RIGHT = 1025;
	
	// Main loop state
	// Frame counter increments each tick when running.
	public int frameCount = 0;
	// Show FPS overlay when true.
	public boolean showFps = false;
	// Loop stop flag; set true to terminate.
	public boolean stopped = false;
	// Hidden/paused state; when true updates and rendering are skipped.
	public boolean hidden = false;
	// Enable garbage collection each frame when true.
	public boolean gcEnabled = false;
	// Last mapped key action for a single frame.
	public int lastAction = 0;
	// Current pressed key action used by scenes.
	public int keyAction = 0;
	// Current active scene/sequencer.
	public Sequencer scene = null;
	
	// Fixed frame delay in milliseconds (derived from FPS).
	public int frameDelay = 33;
	// When true, pause music while hidden.
	public boolean pauseOnHide = true;
	public boolean useGameKeys = true;
	
	public MIDlet midlet = null;
	// Passed to loaded map layers as their direct-draw flag.
	public boolean directDraw = false;
	
	public String versionText = "1.00";
	int fps = 0;
	// Platform-specific key codes for soft keys and alternates.
	public int softLeftCode = -6;
	public int softRightCode = -7;
	public int altRightCode = -7;
	Command backCommand = null;
	public String[] strings = null;
	
	// Resources
	public Image[] images = null;
	public Hashtable imageMap = null;
	public SpriteFrame[] sprites = null;
	public Hashtable spriteMap = null;
	public AnimatedTile[] animations = null;
	public Hashtable animationMap = null;
	
	// MIDI playback
	Player[] players = null;
	int currentTrack = -1;
	boolean musicMuted = false;
	boolean loopTrack = false;
	boolean musicReady = false;
	
	public GameCanvas(MIDlet midlet, int fps) {
		// Set fixed frame delay based on FPS.
		this.frameDelay = 1000 / fps;
		this.midlet = midlet;
	}
	
	/**
	 * Render the current scene and optional FPS overlay.
	 */
	protected void paint(Graphics g) {
		if (this.scene != null) this.scene.paint(g);
		if (this.showFps) {
			// This resets the clip in case the scene left a narrower one.
			g.setClip(0, 0, 256, 256);
			g.setColor(255, 0, 0);
			g.drawString("V" + this.versionText + " FPS:" + fps, 0, 0,
					Graphics.TOP | Graphics.LEFT);
		}
	}
	
	/**
	 * Handle command actions.
	 * Current behavior returns to the game canvas when the OK button is pressed.
	 */
	public void commandAction(Command c, Displayable d) {
		if (c == backCommand) {
			Display.getDisplay(midlet)
			.setCurrent(this);
			// Clearing backCommand keeps a command from an older form from matching again.
			backCommand = null;
		}
	}
	
	/**
	 * Check if this canvas is currently active.
	 *
	 * @return true if this canvas is the current Display item.
	 */
	public boolean isCanvasShown() {
		return Display.getDisplay(midlet)
		.getCurrent() == this;
	}
	
	/**
	 * Main fixed-step loop.
	 * Updates the scene at fixed intervals and throttles repaint to fps.
	 */
	public void run() {
		try {
			long lastTime = System.currentTimeMillis();
			// FPS counter accumulator.
			int ct = 0;
			while (!this.stopped) {
				long t = System.currentTimeMillis();
				if (!this.hidden) {
					this.frameCount++;
					if (this.scene != null) {
						this.scene.tick();
					}
					// tick may call quit, and this check keeps the loop from painting after the
					// MIDlet is destroyed.
					if (this.stopped) return;
					// Consume input action after update.
					lastAction = 0;
					// Paint only while this canvas is current, not while a message form is on
					// screen.
					if (isCanvasShown()) {
						repaint();
						serviceRepaints();
					}
				}
				// This is a fixed step with no catch-up. At 30 fps (33 ms), a 10 ms tick sleeps 23
				// ms, and an overrunning tick only yields.
				long dt = System.currentTimeMillis() - t;
				if (dt < this.frameDelay) {
					Thread.sleep(this.frameDelay - dt);
				} else {
					Thread.yield();
				}
				if (this.gcEnabled) System.gc();
				if (this.showFps) {
					// This counts loop passes, including hidden ones, not painted frames.
					ct++;
					if (System.currentTimeMillis() - lastTime >= 1000l) {
						this.fps = ct;
						lastTime = System.currentTimeMillis();
						ct = 0;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	protected void keyPressed(int i) {
		this.keyAction = this.lastAction = mapKey(i);
	}
	
	protected void keyReleased(int i) {
		this.keyAction = 0;
	}
	
	/**
	 * Map native key codes to game actions.
	 *
	 * @param keyData key code from J2ME event.
	 * @return mapped action code or original key code.
	 */
	int mapKey(int keyData) {
		if (keyData == 0) return 0;
		if (!this.useGameKeys) return keyData;
		int action = 0;
		if (keyData == this.softLeftCode) {
			action = KEY_SOFT_LEFT;
		} else if (keyData == this.softRightCode) {
			action = KEY_SOFT_RIGHT;
		} else if (keyData == this.altRightCode) {
			action = KEY_SOFT_RIGHT;
		}
		if (action != 0) return action;
		// The digit table yields the same values as Canvas UP, LEFT, RIGHT, DOWN and FIRE, so
		// scenes see one code set. Soft keys use 1024 and 1025, above those codes. Keys matched
		// nowhere come back as raw codes.
		switch (keyData) {
			case '2':
				action = UP;
				break;
			case '4':
				action = LEFT;
				break;
			case '6':
				action = RIGHT;
				break;
			case '8':
				action = DOWN;
				break;
			case '5':
				action = FIRE;
				break;
			// Keypad 1 and 3, the special weapons, stay raw rather than becoming GAME_A and GAME_B.
			case '1':
			case '3':
				return keyData;
		}
		if (action != 0) return action;
		action = getGameAction(keyData);
		return action != 0 ? action : keyData;
	}
	
	/**
	 * Show a modal message form with a custom back label.
	 *
	 * @param title  form title.
	 * @param text   message body.
	 * @param backLabel label for the back command.
	 */
	public void showMessage(String title, String text, String backLabel) {
		// This clears held keys, because the canvas gets no release while the form is shown.
		keyAction = lastAction = 0;
		Form frm = new Form(title, new Item[]{new StringItem("", text)});
		backCommand = new Command(backLabel, Command.BACK, 0);
		frm.addCommand(backCommand);
		frm.setCommandListener(this);
		Display.getDisplay(midlet).setCurrent(frm);
	}
	
	public void showMessageWithBack(String title, String text) {
		showMessage(title, text, "返回");
	}
	
	public void startThread() {
		new Thread(this).start();
	}
	
	/**
	 * Pause rendering when the app is hidden.
	 */
	public void hideNotify() {
		this.setHidden(true);
	}
	
	/**
	 * Resume rendering when the app is shown.
	 */
	public void showNotify() {
		this.setHidden(false);
	}
	
	/**
	 * Set hidden/paused state, optionally pausing music and scene.
	 *
	 * @param hidden true to hide.
	 */
	public void setHidden(boolean hidden) {
		// The guard keeps repeated notifications from stopping or restarting music twice.
		if (this.hidden == hidden) return;
		this.hidden = hidden;
		if (this.pauseOnHide) this.setMusicPaused(this.hidden);
		if (this.scene != null) this.scene.setHidden(this.hidden);
	}
	
	public void setScene(Sequencer sequencer) {
		this.scene = sequencer;
		// Clears keys so one held in the old scene does not act in the new one.
		this.keyAction = this.lastAction = 0;
	}
	
	/**
	 * Stop loop and signal the MIDlet to exit.
	 */
	public void quit() {
		// stopped is set first so the loop ends at its next check.
		this.stopped = true;
		this.midlet.notifyDestroyed();
	}
	
	byte[] readBytes(DataInputStream input) {
		try {
			byte[] data = new byte[input.readShort()];
			input.readFully(data);
			return data;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Load a packaged resource file.
	 * Detects top-level block types and initializes image and animation metadata.
	 * Results include image sets, animation metadata, and text strings.
	 *
	 * @param path resource path under application root.
	 */
	public void loadResources(String path) {
		try {
			InputStream stream = getClass().getResourceAsStream(path);
			DataInputStream input = new DataInputStream(stream);
			// The file is a run of blocks, each a 1-byte id and a 2-byte length, ending at id -1.
			// Ids parsed here read their payload field by field, so the parsed content must match
			// the declared length. Unknown ids are skipped by length.
			int topLevelId = input.readByte();
			while (topLevelId != -1) {
				int blockLength = input.readUnsignedShort();
				int count;
				if (topLevelId == 0) {
					byte total = input.readByte();
					if (total > 0) {
						this.imageMap = new Hashtable();
						this.images = new Image[total];
						for (int i = 0; i < total; i++) {
							String name = input.readUTF();
							byte[] data = readBytes(input);
							this.images[i] = Image.createImage(data, 0, data.length);
							this.imageMap.put(name, this.images[i]);
						}
					}
				} else if (topLevelId == 5) {
					count = input.readShort();
					this.strings = new String [count];
					for (int i = 0; i < count; i++) {
						this.strings[i] = input.readUTF();
					}
				} else if (topLevelId == 1) {
					count = input.readByte();
					if (count > 0) {
						this.spriteMap = new Hashtable();
						this.sprites = new SpriteFrame[count];
						for (int j = 0; j < count; j++) {
							this.sprites[j] = new SpriteFrame();
							this.sprites[j].name = input.readUTF();
							this.sprites[j].resourceKey = input.readUTF();
							this.sprites[j].cellWidth = input.readShort();
							this.sprites[j].cellHeight = input.readShort();
							this.spriteMap.put(this.sprites[j].name, this.sprites[j]);
						}
					}
				} else if (topLevelId == 2) {
					count = input.readByte();
					if (count > 0) {
						this.animations = new AnimatedTile[count];
						this.animationMap = new Hashtable();
						for (int anim = 0; anim < count; anim++) {
							this.animations[anim] = new AnimatedTile();
							this.animations[anim].label = input.readUTF();
							this.animations[anim].key = input.readUTF();
							byte sequenceCount = input.readByte();
							if (sequenceCount != 0) {
								// Only animations with at least one sequence go into animationMap. A
								// sequence with no frames is left null.
								this.animations[anim].frames = new byte[sequenceCount][][];
								for (int i = 0; i < sequenceCount; i++) {
									byte sequenceLength = input.readByte();
									if (sequenceLength != 0) {
										this.animations[anim].frames[i] = new byte[sequenceLength][];
										for (int j = 0; j < sequenceLength; j++) {
											byte duration = input.readByte();
											byte cellCount = input.readByte();
											// Each frame is stored as its duration followed by 4
											// bytes per cell. For example, 2 cells give a
											// 9-byte array laid out as [duration, c0 x4, c1 x4].
											this.animations[anim].frames[i][j] =
													new byte[cellCount * 4 + 1];
											this.animations[anim].frames[i][j][0] = duration;
											for (int k = 0; k < cellCount; k++) {
												this.animations[anim].frames[i][j][1 + k * 4] =
														input.readByte();
												this.animations[anim].frames[i][j][2 + k * 4] =
														input.readByte();
												this.animations[anim].frames[i][j][3 + k * 4] =
														input.readByte();
												this.animations[anim].frames[i][j][4 + k * 4] =
														input.readByte();
											}
										}
									}
								}
								this.animationMap.put(this.animations[anim].label, this.animations[anim]);
							}
						}
					}
				} else {
					input.skipBytes(blockLength);
				}
				topLevelId = input.readByte();
			}
			stream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public String[] getStrings() {
		return this.strings;
	}
	
	/**
	 * Load frame data by name from the resource file.
	 *
	 * @param path resource path.
	 * @param name frame data key.
	 * @return per-frame 7-element tuples or null if not found.
	 */
	public short[][] loadFrameData(String path, String name) {
		try {
			InputStream stream = getClass().getResourceAsStream(path);
			DataInputStream input = new DataInputStream(stream);
			int topLevelId = input.readByte();
			while (topLevelId != -1) {
				int blockLength = input.readUnsignedShort();
				if (topLevelId == 4) {
					byte total = input.readByte();
					for (int i = 0; i < total; i++) {
						String entryName = input.readUTF();
						short bytes = input.readShort();
						if (entryName.equals(name)) {
							// Each frame is stored as 7 short values.
							short[][] frames = new short[bytes / 2 / 7][7];
							for (int k = 0; k < frames.length; k++) {
								for (int m = 0; m < 7; m++) {
									frames[k][m] = input.readShort();
								}
							}
							stream.close();
							return frames;
						} else {
							input.skipBytes(bytes);
						}
					}
				} else {
					input.skipBytes(blockLength);
				}
				topLevelId = input.readByte();
			}
			stream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Load map pattern data by name from the resource file.
	 *
	 * @param path resource path.
	 * @param name pattern name or key.
	 * @return a built ScrollMapLayer or null if not found.
	 */
	public ScrollMapLayer loadPattern(String path, String name) {
		try {
			InputStream stream = getClass().getResourceAsStream(path);
			DataInputStream input = new DataInputStream(stream);
			int topLevelId = input.readByte();
			while (topLevelId != -1) {
				int blockLength = input.readUnsignedShort();
				// Only the first type-3 block is searched. If the name is not in it, null is
				// returned without reading later blocks.
				if (topLevelId == 3) {
					byte total = input.readByte();
					for (int i = 0; i < total; i++) {
						String entryName = input.readUTF();
						String tileSetKey = input.readUTF();
						short bytes = input.readShort();
						if (name.equals(entryName)) {
							ScrollMapLayer layer = new ScrollMapLayer();
							layer.label = entryName;
							layer.tileSetKey = tileSetKey;
							if (input.readByte() == 1) {
								layer.locked = true;
								layer.hint = input.readUTF();
							}
							layer.fillColor = input.readInt();
							byte columns = input.readByte();
							byte rows = input.readByte();
							// Tiles are indexed [column][row][x][y]. The file stores chunks row by
							// row, with a flag byte before each; unflagged chunks stay null.
							// Inside a chunk, y is the outer loop.
							layer.tiles = new byte[columns][rows][][];
							byte chunkWidth = input.readByte();
							byte chunkHeight = input.readByte();
							layer.chunkSize[0] = chunkWidth;
							layer.chunkSize[1] = chunkHeight;
							for (int j = 0; j < rows; j++) {
								for (int k = 0; k < columns; k++) {
									if (input.readByte() != 0) {
										layer.tiles[k][j] = new byte[chunkWidth][chunkHeight];
										for (int m = 0; m < chunkHeight; m++) {
											for (int n = 0; n < chunkWidth; n++) {
												layer.tiles[k][j][n][m] = input.readByte();
											}
										}
									}
								}
							}
							stream.close();
							layer.directDraw = this.directDraw;
							return layer;
						} else {
							input.skipBytes(bytes);
						}
					}
					stream.close();
					return null;
				}
				input.skipBytes(blockLength);
				topLevelId = input.readByte();
			}
			stream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public Image getImage(String key) {
		// Requires that loadResources has created imageMap.
		if (this.imageMap.containsKey(key)) {
			return (Image) this.imageMap.get(key);
		} else {
			return null;
		}
	}
	
	/**
	 * Fetch a sprite frame set by name and bind its image.
	 *
	 * @param key sprite name.
	 * @return SpriteFrame with image assigned, or null.
	 */
	public SpriteFrame getSprite(String key) {
		if (this.spriteMap.containsKey(key)) {
			SpriteFrame sprite = (SpriteFrame) this.spriteMap.get(key);
			Image img = this.getImage(sprite.resourceKey);
			if (img == null) return null;
			// Binds the image onto the stored entry and returns that shared instance, not a copy.
			sprite.setImage(img);
			return sprite;
		} else {
			return null;
		}
	}
	
	/**
	 * Fetch an animation set by name and bind its tile sprite.
	 *
	 * @param key animation key.
	 * @return AnimatedTile copy or null.
	 */
	public AnimatedTile getAnimation(String key) {
		if (this.animationMap.containsKey(key)) {
			AnimatedTile anim = (AnimatedTile) this.animationMap.get(key);
			// tileSet is set on the stored entry before the copy is made.
			anim.tileSet = this.getSprite(anim.key);
			return anim.copy();
		} else {
			return null;
		}
	}
	
	/**
	 * One byte of the reflected CRC-32 (polynomial 0xEDB88320), computed bit by bit. The caller
	 * seeds it with 0xffffffff and inverts the final value.
	 */
	public static int crc32Step(byte b, int crc) {
		int v = crc ^ (b & 0xFF);
		for (int i = 0; i < 8; i++) {
			if ((v & 1) != 0) {
				v = (v >>> 1) ^ 0xEDB88320;
			} else {
				v = v >>> 1;
			}
		}
		return v;
	}
	
	/**
	 * Patch a PNG in-memory by replacing RGB triplets inside the PLTE chunk and return an Image.
	 * Recomputes the chunk CRC to keep it valid after edits.
	 *
	 * @param src original PNG bytes.
	 * @param offset palette entry index at which patching starts.
	 * @param patch palette patch bytes (RGB triplets).
	 * @return Image built from patched bytes, or null if no PLTE chunk is found.
	 */
	public Image createPatchedImage(byte[] src, int offset, byte[] patch) {
		int i = 0;
		byte[] PLTE_TAG = {'P', 'L', 'T', 'E'};
		int matched = 0;
		while (i < src.length) {
			if (src[i] == PLTE_TAG[matched]) matched++;
			else matched = 0;
			i++;
			if (matched >= PLTE_TAG.length) break;
		}
		
		if (matched != PLTE_TAG.length) return null;
		
		// Start of the PLTE payload; the chunk length precedes the tag.
		int paletteStart = i;
		
		// The chunk length is the 4 big-endian bytes just before the tag, so it starts 8 bytes
		// back from the payload start.
		int length = (src[paletteStart - 8] & 0xFF) << 24 |
				(src[paletteStart + 1 - 8] & 0xFF) << 16 |
				(src[paletteStart + 2 - 8] & 0xFF) << 8 |
				(src[paletteStart + 3 - 8] & 0xFF);
		
		// The CRC covers the chunk type and the payload, so the tag's 4 bytes are fed first,
		// seeded with all ones.
		int crc = 0xffffffff;
		for (int j = 0; j < 4; j++) {
			crc = crc32Step(src[paletteStart + j - 4], crc);
		}
		
		int idx = 0;
		// Patching starts at byte 3 * offset of the payload (for offset 2, byte 6, the third
		// entry). The patch length must be a multiple of 3. Every entry feeds the CRC, whether it
		// was patched or not.
		for (int j = paletteStart; j < paletteStart + length; j += 3) {
			if (j >= paletteStart + 3 * offset && idx < patch.length) {
				src[j] = patch[idx];
				src[j + 1] = patch[idx + 1];
				src[j + 2] = patch[idx + 2];
				idx += 3;
			}
			crc = crc32Step(src[j], crc);
			crc = crc32Step(src[j + 1], crc);
			crc = crc32Step(src[j + 2], crc);
		}
		crc = ~crc;
		// The inverted CRC overwrites the stored one right after the payload, big-endian. src is
		// edited in place, so the caller's array keeps the patched bytes.
		src[paletteStart + length] = (byte) (crc >> 24);
		src[paletteStart + length + 1] = (byte) (crc >> 16);
		src[paletteStart + length + 2] = (byte) (crc >> 8);
		src[paletteStart + length + 3] = (byte) crc;
		
		return Image.createImage(src, 0, src.length);
	}
	
	/**
	 * Load raw bytes by name from a resource file.
	 *
	 * @param path resource path.
	 * @param name data key.
	 * @return raw byte array or null.
	 */
	public byte[] loadRawBytes(String path, String name) {
		try {
			InputStream stream = getClass().getResourceAsStream(path);
			DataInputStream input = new DataInputStream(stream);
			int topLevelId = input.readByte();
			while (topLevelId != -1) {
				int blockLength = input.readUnsignedShort();
				// This reads block 0 in the same name, length and bytes layout that loadResources
				// uses for images, so it returns encoded image bytes by name, as
				// createPatchedImage expects.
				if (topLevelId == 0) {
					byte total = input.readByte();
					for (int i = 0; i < total; i++) {
						String entryName = input.readUTF();
						short bytes = input.readShort();
						if (name.equals(entryName)) {
							byte[] data = new byte[bytes];
							input.readFully(data);
							stream.close();
							return data;
						} else {
							input.skipBytes(bytes);
						}
					}
					stream.close();
					return null;
				}
				input.skipBytes(blockLength);
				topLevelId = input.readByte();
			}
			stream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Release loaded resources.
	 */
	public void clearResources() {
		// The maps are cleared rather than nulled, so lookups afterwards return null instead of
		// throwing.
		if (this.animationMap != null) {
			this.animationMap.clear();
		}
		if (this.imageMap != null) {
			this.imageMap.clear();
		}
		if (this.spriteMap != null) {
			this.spriteMap.clear();
		}
		this.animations = null;
		this.images = null;
		this.strings = null;
		this.sprites = null;
	}
	
	/**
	 * Load and prepare MIDI tracks from resource paths.
	 *
	 * @param paths resource paths to MIDI files.
	 */
	public void loadTracks(String[] paths) {
		this.releaseTracks();
		this.players = new Player[paths.length];
		for (int i = 0; i < this.players.length; i++) {
			try {
				String path = paths[i];
				InputStream stream = getClass().getResourceAsStream(path);
				this.players[i] = Manager.createPlayer(stream, "audio/midi");
				// Realizing and prefetching up front keeps the later start calls short. Volume
				// runs from 0 to 100.
				this.players[i].realize();
				this.players[i].prefetch();
				VolumeControl v = (VolumeControl) this.players[i].getControl("VolumeControl");
				if (v != null) v.setLevel(90);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		this.currentTrack = -1;
	}
	
	/**
	 * Start a track by index and optionally loop it.
	 *
	 * @param index track index, -1 to stop.
	 * @param loop loop playback.
	 */
	public void playTrack(int index, boolean loop) {
		try {
			// The playing track is stopped and rewound before another starts.
			if (this.currentTrack >= 0) {
				this.players[this.currentTrack].stop();
				this.players[this.currentTrack].setMediaTime(0l);
			}
			this.currentTrack = -1;
			this.loopTrack = false;
			if (index >= 0) {
				if (!this.musicMuted) {
					// A loop count of -1 repeats without end.
					this.players[index].setLoopCount(loop ? -1 : 1);
					this.players[index].start();
				}
				// The index is recorded even while muted, so unmuting resumes a looping track. A
				// bad index throws before this line and leaves currentTrack at -1.
				this.currentTrack = index;
				this.loopTrack = loop;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Release and close all loaded MIDI resources.
	 */
	public void releaseTracks() {
		if (this.players == null) return;
		for (int i = 0; i < this.players.length; i++) {
			if (this.players[i] != null) this.players[i].close();
			this.players[i] = null;
		}
		this.players = null;
		this.currentTrack = -1;
		this.loopTrack = false;
	}
	
	/**
	 * Pause or resume current track based on the given state.
	 *
	 * @param state true to pause/stop, false to resume.
	 */
	public void setMusicPaused(boolean state) {
		try {
			if (this.currentTrack < 0 || this.musicMuted) return;
			// Pausing rewinds to the start. Only looping tracks are restarted on resume.
			if (state) {
				this.players[this.currentTrack].stop();
				this.players[this.currentTrack].setMediaTime(0l);
			} else if (this.loopTrack) {
				this.players[this.currentTrack].start();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Query the mute state.
	 *
	 * @return true if muted.
	 */
	public boolean isMuted() {
		return this.musicMuted;
	}
	
	/**
	 * Toggle music mute state and stop/resume playback if needed.
	 *
	 * @param state true to mute.
	 */
	public void setMuted(boolean state) {
		try {
			this.musicMuted = state;
			if (this.currentTrack < 0) return;
			// Same stop-and-rewind rule as pausing. Unmuting restarts only looping tracks.
			if (this.musicMuted) {
				this.players[this.currentTrack].stop();
				this.players[this.currentTrack].setMediaTime(0l);
			} else if (this.loopTrack) {
				this.players[this.currentTrack].start();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
