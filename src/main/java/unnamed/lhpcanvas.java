/*
 * Runs a tile-based simulation game on a full-screen MIDP Canvas. A thread started by startThread
 * calls tick about every 100 ms, then repaints and waits out the rest of the frame. tick advances
 * a clock of 600 units per hour, moves scheduled characters, drains six stats in 20-unit slices,
 * applies the running action and steps the player across tileMap and wallMap. paint and drawGame
 * draw the isometric room, bars and overlays, and drawScreen draws the menus; keyPressed turns
 * keys into movement flags or a fire press, and processKeyInput acts on itemCodes[cursor]. Both
 * threads share every field, and handlingKey keeps tick from running while processKeyInput edits
 * them.
 */
package unnamed;

import java.io.IOException;
import java.util.Random;

import app.core.GameScreen;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * The state field holds 99 while loading, 1 for the title image, 9 for title menus, 2 for play, 3
 * for a menu over the room and 4 for a full panel. screenState then selects which menu or panel
 * drawScreen draws and processKeyInput handles.
 */
public class lhpcanvas extends Canvas implements Runnable, GameScreen {

	private final lhpMIDlet midlet;
	private final Display display;

	private lhptext text;
	private lhppolysound polySound;
	private Random random = null;
	/**
	 * run keeps looping only while the current thread is the one stored here, so replacing or
	 * clearing it ends the old loop; volatile makes a change written by the event thread visible
	 * to the loop thread.
	 */
	private volatile Thread gameThread = null;
	private RecordStore recordStore = null;
	/**
	 * One shared buffer: settings use its first 4 bytes and save games use the first 320, and
	 * loadSettings and loadGame read record 1 back into it.
	 */
	private byte[] saveData;
	private Image titleImage;
	private Image titleTextImage;
	private Image skylineImage;
	private Image woodSquareImage;
	private Image bathSquareImage;
	private Image kitchenSquareImage;
	private Image fitnessSquareImage;
	private Image wood2SquareImage;
	private Image wallRightImage;
	private Image wallLeftImage;
	private Image bedRightImage;
	private Image bedLeftImage;
	private Image tableImage;
	private Image showerImage;
	private Image bookshelfImage;
	private Image bathtubRightImage;
	private Image bathtubLeftImage;
	private Image computerImage;
	private Image tvImage;
	private Image sinkImage;
	private Image chairImage;
	private Image armchairImage;
	private Image stoveImage;
	private Image counterImage;
	private Image fridgeImage;
	private Image toiletImage;
	private Image fitnessImage;
	private Image[] characterImages;
	private Image statIcons;
	private Image skillIcons;
	private Image upDownIcon;
	private Image starIcon;

	/**
	 * hMove and moveY hold -1, 0 or 1, set by keyPressed and cleared together by keyReleased; tick
	 * starts at most one step per frame from them, and only when no step is running.
	 */
	private int hMove;
	private int moveY;
	private int timerTicks = 0;
	/**
	 * tileMap and wallMap are indexed [column][row]. The low five bits of a tileMap cell (value &
	 * 31) hold a furniture id, 0 meaning walkable, and bit 32 marks the object as in use.
	 */
	private byte[][] tileMap;
	/**
	 * wallMap bit 1 is a wall on a cell's low-row edge, bit 2 a wall on its low-column edge, bit 4
	 * a door that suppresses both, and value / 8 the floor kind written by markRegion.
	 */
	private byte[][] wallMap;
	/**
	 * Six stats on a 0..10000 scale, all starting full; tick drains them per slice, raises them
	 * during actions and clamps them at 0.
	 */
	private int[] stats;
	/**
	 * Skill points: the displayed level is points / 200, and experienceGain compares that level
	 * against eight times a facility or character level.
	 */
	private int[] skills;
	/**
	 * Five trait values of 0 to 5, set by a preset in screen 45; skills, durations, thresholds and
	 * relation starting values are derived from them.
	 */
	private int[] traits;
	/**
	 * Selects the player's entry in characterImages; its low bit is compared with npcs[..][0] & 1
	 * in initTables and showActions.
	 */
	private int playerType = 0;
	private int characterType = 0;
	private int jobType = 0;
	private int jobRank = 0;
	private int money = 1000;
	/**
	 * Counts 20-unit slices so that money and wages change once every 15 slices.
	 */
	private int sliceCounter = 0;
	private int totalScore = 0;
	private boolean paused = false;
	private int blinkTimer = 0;
	private int lastDelta = 0;
	private int messageTimer = 0;
	/**
	 * Frame countdown that throttles setMessage: codes below 410 are shown only once it reaches 0.
	 */
	private int messageDelay = 600;
	/**
	 * The last message shown; setMessage ignores a request for the same code.
	 */
	private int messageCode = 0;
	private boolean soundOn = true;
	/**
	 * facilities[room][slot][field], rooms 0 to 4 and 50 slots each. Field 0 is the 1-based type
	 * (0 means empty), 1 the column, 2 the row, 3 the level, and 4 and 5 the remaining minutes and
	 * hours of a running action.
	 */
	private byte[][][] facilities;
	/**
	 * Per room, one past the highest slot ever filled; slots freed by selling stay inside this
	 * count with type 0.
	 */
	private byte[] facilityCount;
	/**
	 * Row r describes facility type r+1. Column 0 is the price unit, column 1 the number of
	 * options and stars, and column 2 the base action duration.
	 */
	private byte[][] facilityTypes;
	private byte currentFacility;
	/**
	 * Targets for character schedules: column 0 is the area, and columns 1 and 2 are the cell.
	 */
	private int[][] waypoints;
	/**
	 * Schedule entries for the first eight characters: [0] is a code and [1] a time in tenths of
	 * an hour (timeOfDay / 60).
	 */
	private int[][][] npcSchedules;
	private byte[] scheduleIndex;
	/**
	 * Index into facilityTypes picked in screen 7; the placed object gets type buildType + 1.
	 */
	private int buildType;
	private int state = 99;
	private int cursor;
	private int maxCursor;
	/**
	 * Chooses the menu or panel. Values below 100 are list menus drawn in the common frame, and
	 * 100 and above are full panels.
	 */
	private int screenState;
	private int canvasHeight;
	private int canvasWidth;
	private int buttonWidth;
	/**
	 * Pixel width of one cell step: x moves tileSize horizontally and tileSize / 2 vertically in
	 * the isometric projection.
	 */
	private int tileSize;
	/**
	 * Exit cell of the current room, set by changeRoom. The player starts one row above it, tick
	 * leaves the room when playerY reaches it, and drawGame blinks a marker on it.
	 */
	private int doorX;
	private int doorY;
	private int playerX;
	private int playerY;
	/**
	 * The cell the player stood on before an action moved them onto furniture; endAction puts the
	 * player back there.
	 */
	private int returnX;
	private int returnY;
	/**
	 * Pixel shift of the whole view while the player's step animates, so the map slides under the
	 * centred player.
	 */
	private int offsetX;
	private int offsetY;
	/**
	 * Direction of the step in progress (-1, 0 or 1 per axis); a new step can start only when both
	 * are 0.
	 */
	private int stepX;
	private int stepY;
	/**
	 * Frames left in the current step, counting down from walkFrames - 1.
	 */
	private int stepFrames;
	/**
	 * 0 is +x, 1 is -x, 2 is +y and 3 is -y, as set by the movement branches in tick.
	 */
	private int facing;
	private int lineHeight;
	/**
	 * True while processKeyInput runs on the event thread; run skips tick meanwhile, so menu
	 * changes are not half-applied by a game step.
	 */
	private boolean handlingKey = false;
	private int topMargin = 0;
	/**
	 * Number of list rows a menu shows before it scrolls; derived from the height in the
	 * constructor and again in paint.
	 */
	private int visibleLines;
	private int lineSpacing;
	private int marginX;
	private int marginY;
	private int cursorRow;
	private int scrollOffset;
	private String label;
	/**
	 * Parallel lists for the current menu: itemLabels[n] is drawn and itemCodes[n] is what
	 * processKeyInput acts on.
	 */
	private String[] itemLabels;
	private String[] lines;
	private int[] itemCodes;
	/**
	 * Per-stat trend flags reset every slice; drawGame shows an up arrow for positive values and a
	 * down arrow for negative ones.
	 */
	private byte[] statDelta;
	private int[] counts;
	/**
	 * One less than the number of "X" characters that fit the screen width, used by wrapText as
	 * its line length.
	 */
	private byte maxLineWidth;
	private int listOffset;
	private int lineCount;
	private int listCount;
	private Font font;
	/**
	 * Slow-frame sampling in state 2: ten frames are timed, and more than five slow ones switch
	 * walkFrames to 2.
	 */
	private int sampleFrames = 10;
	private int slowFrames = 0;
	/**
	 * Frames per step, 2 or 4; both the player and the characters use it for their offsets.
	 */
	private int walkFrames = 4;
	/**
	 * Clock units added per frame (1 to 3, set in the options menu); timeSpeed is the current rate
	 * and is raised during actions.
	 */
	private int baseSpeed = 2;
	private int timeSpeed = 2;
	private int animFrame = 0;
	private int walkCounter = 0;
	/**
	 * Clock in units of a tenth of a minute: 600 per hour and 14400 per day, so the start value is
	 * 08:00.
	 */
	private int timeOfDay = 4800;
	/**
	 * Clock units not yet turned into 20-unit slices.
	 */
	private int accumulator = 0;
	private String infoText;
	/**
	 * The running activity, 0 for none. Codes 1 to 17 are facility types, 57 comes from option
	 * 302, 60 is eating, 70 reading, 80 talking and 90 option 602.
	 */
	private int action = 0;
	private int mealQuality = 0;
	private int bookLevel = 0;
	/**
	 * Facility slot of the TV used by option 303 or switched by a TV's own menu; 99 means none.
	 */
	private int tvIndex = 99;
	/**
	 * Character next to the player for menus and talking; 99 means none.
	 */
	private int targetNpc = 99;
	/**
	 * Topic of an action 80: 0 to 3 from screen 30, 5 from option 605, and 6 from option 602.
	 */
	private int talkTopic;
	/**
	 * Slices left for actions 80 and 90, also drawn as a bar in pixels.
	 */
	private int actionTime;
	/**
	 * Morale change per slice from updateMorale, clamped to -50..50.
	 */
	private int moraleDelta;
	/**
	 * Viewport of the map in pixels, recomputed by drawGame each frame and reused by drawScreen
	 * panels.
	 */
	private int areaX;
	private int areaY;
	private int areaWidth;
	private int areaHeight;
	/**
	 * The room the player is in, 0 to 4; prevRegion remembers it while option 602 moves the player
	 * home.
	 */
	private byte curRegion = 0;
	private byte prevRegion = 0;
	/**
	 * Opening and closing hours per region. A closing hour of 28 is read % 24, so that region's
	 * window wraps past midnight.
	 */
	private int[][] areaHours;
	private boolean fontChosen = false;
	private String[] names;
	/**
	 * Per character: [0] sprite index, [1] column, [2] row, [3] star count and [4] relation on
	 * 0..10000.
	 */
	private int[][] npcs;
	private int[] npcArea;
	private int[] npcOffsetX;
	private int[] npcOffsetY;
	private int[] npcStep;
	private int[] npcFacing;
	/**
	 * Per character and topic: the minimum and maximum skill level wanted, and a weight.
	 */
	private int[][][] npcInterests;
	private int npcCount = 12;
	/**
	 * Loading stage counter that doubles as the bar length in tenths; it counts down to 0.
	 */
	private int barUnits = 11;
	private boolean invertedControls = false;
	private boolean smallScreen = false;
	private boolean compact = false;
	/**
	 * When set, fewer and smaller images are loaded and character sprites fold to indices 0 and 1.
	 */
	private boolean reducedGraphics = false;

	/**
	 * Measures the screen, picks font and margins, allocates all tables and loads the title
	 * images; game images load later in run's loading stages.
	 */
	public lhpcanvas(lhpMIDlet midlet1, Display display1) {
		// Full-screen mode is set before getHeight and getWidth, so the sizes read below are those
		// of the full-screen canvas.
		setFullScreenMode(true);
		midlet = midlet1;
		display = display1;
		text = new lhptext();
		canvasHeight = getHeight();
		canvasWidth = getWidth();
		buttonWidth = 14;
		tileSize = 14;
		// Screens 255 pixels or taller get medium size.
		if (canvasHeight < 255) {
			// drawGame repeats this font choice once with the same height rule.
			font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		} else {
			font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
		}
		// smallScreen only tightens star spacing in screen 110.
		if (canvasHeight < 140 || canvasWidth < 140) {
			smallScreen = true;
		} else {
			smallScreen = false;
		}
		// compact screens also use 2-pixel margins below and draw the title image without the
		// header image.
		if (canvasHeight < 100) {
			compact = true;
			topMargin = 16;
		} else {
			compact = false;
			topMargin = 0;
		}
		lineHeight = font.getHeight();
		// Grows label one "X" at a time. Example: 8-pixel glyphs on a 176-pixel screen fit 21 X's
		// in 170 pixels, giving maxLineWidth 20.
		label = "";
		for (int i = 0; i < 40; i++) {
			label += "X";
			if (font.stringWidth(label) < canvasWidth - 6) {
				maxLineWidth = (byte) i;
			}
		}
		lineSpacing = 3;
		// Example: width 176 gives marginX 7, and height 208 gives marginY 26.
		marginX = canvasWidth / 24;
		if (compact) {
			marginX = 2;
		}
		marginY = canvasHeight / 8;
		if (compact) {
			marginY = 2;
		}
		// This counts how many text lines fit under one cell row plus two lines and 2 pixels.
		// Example: height 208, lineHeight 16, marginY 26 gives (208 - 26 - 32 - 2) / 16 = 9.
		visibleLines = (canvasHeight - marginY - 2 * lineHeight - 2) / lineHeight;
		cursorRow = 0;
		scrollOffset = 0;
		label = "";
		random = new Random();
		// changeRoom clears only 30 by 30 cells, and drawGame reads neighbours up to two cells
		// past index 28, so the arrays are larger than the drawn range.
		tileMap = new byte[55][55];
		wallMap = new byte[55][55];
		stats = new int[6];
		for (int i = 0; i < 6; i++) {
			stats[i] = 10000;
		}
		statDelta = new byte[6];
		for (int i = 0; i < 6; i++) {
			statDelta[i] = 0;
		}
		skills = new int[6];
		traits = new int[5];
		// saveGame passes the first 320 bytes of this buffer to setRecord.
		saveData = new byte[10 * (10 * 4)];
		// 5 rooms, 50 slots and 6 fields, laid out as described on the field.
		facilities = new byte[5][50][6];
		itemLabels = new String[30];
		itemCodes = new int[30];
		lines = new String[20];
		counts = new int[20];
		facilityCount = new byte[5];
		facilityTypes = new byte[20][4];
		areaHours = new int[5][2];
		characterImages = new Image[6];
		names = new String[10 + 5];
		// Twelve characters are allocated: tick runs schedules for the first eight, and the rest
		// stay where initTables puts them.
		npcs = new int[10 + 2][5];
		npcInterests = new int[10 + 2][4][3];
		npcArea = new int[10 + 2];
		npcFacing = new int[10 + 2];
		npcOffsetX = new int[10 + 2];
		npcOffsetY = new int[10 + 2];
		npcStep = new int[10 + 2];
		// Forty waypoint rows, because schedule codes select a row with code % 100.
		waypoints = new int[5 * 8][3];
		// Eight schedules of up to 18 entries; tick also reads the entry after the current one, so
		// the last used entry must be followed by another.
		npcSchedules = new int[8][18][2];
		scheduleIndex = new byte[10 + 2];
		doorX = 29;
		doorY = 29;
		// Only the title images are loaded now, so the title can be drawn while run loads the rest
		// stage by stage.
		if (!reducedGraphics) {
			titleImage = loadImage("/titelb.png");
			titleTextImage = loadImage("/titeltexta.png");
		} else {
			titleImage = loadImage("/titelb_small_16f.png");
		}
		// At 10 the first loop pass takes the barUnits > 9 branch, which creates the sound player
		// before anything uses it.
		barUnits = 10;
	}

	/**
	 * Returns 0..i-1 for a positive i by flipping a negative nextInt and taking the remainder;
	 * used for character facing and drawing jitter.
	 */
	private int randomInt(int i) {
		int j = random.nextInt();
		if (j < 0) {
			j *= -1;
		}
		return j % i;
	}

	/**
	 * Each call starts a new loop thread; an earlier loop exits because it is no longer the thread
	 * stored in gameThread.
	 */
	public void startThread() {
		gameThread = new Thread(this);
		gameThread.start();
	}

	/**
	 * An IOException leaves the result null, so a missing resource does not stop a loading stage.
	 */
	private static Image loadImage(String s) {
		Image image = null;
		try {
			image = Image.createImage(s);
		} catch (IOException ioexception) {
		}
		return image;
	}

	/**
	 * run leaves its loop at the next check, after finishing the current frame and its wait.
	 */
	public void stopThread() {
		gameThread = null;
	}

	/**
	 * One pass per frame: tick unless a menu is being handled, a synchronous repaint, one loading
	 * stage in state 99, slow-frame sampling in state 2, then a wait that pads the frame to
	 * frameLength ms. An interrupt ends the loop.
	 */
	public void run() {
		int frameLength = 100;
		Thread thread = Thread.currentThread();
		try {
			while (thread == gameThread) {
				long millis = System.currentTimeMillis();
				if (!handlingKey) {
					tick();
				}
				// serviceRepaints blocks until paint has run, so the measured time includes
				// drawing and the next tick never overlaps the previous paint.
				repaint(0, 0, getWidth(), getHeight());
				serviceRepaints();
				// Resources are loaded one stage per frame while the title screen is shown
				if (state == 99) {
					// Stage order: 10 creates the sound player, 9 loads floors and walls and then
					// settings, 8 and 7 load furniture, 6 and 4 load characters, and 2 loads
					// icons; each branch lowers barUnits so the next frame runs the next stage.
					if (barUnits > 9) {
						controlSound(0);
						barUnits = 9;
					} else if (barUnits == 9) {
						woodSquareImage = loadImage("/wood_square.png");
						bathSquareImage = loadImage("/bath_square.png");
						kitchenSquareImage = loadImage("/kitchen_square.png");
						wallRightImage = loadImage("/wand3_rechts.png");
						wallLeftImage = loadImage("/wand3_links.png");
						// Loads the saved settings, now that controlSound(0) has made the sound
						// player that they switch on or off.
						loadSettings();
						barUnits = 8;
					} else if (barUnits == 8) {
						bedRightImage = loadImage("/bett1_rechts.png");
						bedLeftImage = loadImage("/bett1_links.png");
						showerImage = loadImage("/dusche1.png");
						tableImage = loadImage("/tisch1.png");
						armchairImage = loadImage("/sessel1.png");
						chairImage = loadImage("/stuhl.png");
						bathtubRightImage = loadImage("/badewanne1_rechts.png");
						bathtubLeftImage = loadImage("/badewanne1_links.png");
						barUnits = 7;
					} else if (barUnits == 7) {
						bookshelfImage = loadImage("/regal_buecher.png");
						computerImage = loadImage("/computer.png");
						tvImage = loadImage("/fernseher.png");
						sinkImage = loadImage("/waschbecken.png");
						stoveImage = loadImage("/herd.png");
						counterImage = loadImage("/tresen.png");
						fridgeImage = loadImage("/kuehlschrank.png");
						toiletImage = loadImage("/toilette.png");
						fitnessImage = loadImage("/fitness.png");
						barUnits = 6;
					} else if (barUnits == 6) {
						// Even character indices load in this stage and odd ones in the next; with
						// reducedGraphics only indices 0 and 1 exist, and initTables folds
						// npcs[..][0] to match.
						characterImages[0] = loadImage("/mann_a.png");
						if (!reducedGraphics) {
							characterImages[2] = loadImage("/mann_b.png");
							characterImages[4] = loadImage("/mann_c.png");
						}
						// barUnits skips 5 and 3, so each of the last stages shortens the bar by
						// two tenths.
						barUnits = 4;
					} else if (barUnits == 4) {
						characterImages[1] = loadImage("/frau_a.png");
						if (!reducedGraphics) {
							characterImages[3] = loadImage("/frau_b.png");
							characterImages[5] = loadImage("/frau_c.png");
						}
						barUnits = 2;
					} else if (barUnits == 2) {
						// skillIcons is not loaded here; loadImages loads it with the extra floor
						// images when a game starts.
						statIcons = loadImage("/bed_icon.png");
						upDownIcon = loadImage("/updown.png");
						starIcon = loadImage("/sterne.png");
						barUnits = 1;
					} else if (barUnits == 1) {
						// Loading ends at 0: state 1 shows the title and track 1 starts.
						barUnits = 0;
						state = 1;
						controlSound(1);
					}
				}
				// millis now holds the time this frame spent on tick, painting and loading.
				millis = System.currentTimeMillis() - millis;
				// In state 2 this samples the first 10 frames and counts those whose work took
				// over 170 ms. Setting sampleFrames to -1 stops the sampling for good.
				if (state == 2 && sampleFrames > -1) {
					// sampleFrames counts down from 10, and a frame over 170 ms adds to
					// slowFrames.
					if (sampleFrames > 0) {
						sampleFrames--;
						if (millis > 170L) {
							slowFrames++;
						}
					}
					// The verdict waits until no player step is animating, so walkFrames never
					// changes in the middle of a step.
					if (sampleFrames == 0 && stepFrames == 0) {
						// More than 5 slow frames out of the 10 sampled switch walkFrames to 2.
						if (slowFrames > 5) {
							walkFrames = 2;
						}
						sampleFrames = -1;
					}
				}
				// Object.wait needs the monitor of this, hence the block. It releases that monitor
				// while sleeping, which the synchronized tick also uses, and a frame that took
				// frameLength or more skips the wait.
				if (millis < frameLength) {
					synchronized (this) {
						wait(frameLength - millis);
					}
				}
			}
		} catch (InterruptedException interruptedexception) {
		}
	}

	/**
	 * Runs once per frame from run. Outside state 2 it only advances animFrame and blinkTimer and
	 * clamps stats. In state 2 it also moves the clock and characters, processes slices of stat
	 * and action effects, checks the exit and walks the player.
	 */
	private synchronized void tick() {
		byte tileLevel = 0;

		// Global animation counter (for blinking, sprites, etc.)
		animFrame++;
		// blinkTimer is 0 when idle; addMoney sets it to 1, and it counts up to 31 and resets,
		// which makes the money text rise for about 30 frames.
		if(blinkTimer>0) {
			blinkTimer++;
			if(blinkTimer>30)blinkTimer=0;
		}
		// animFrame cycles 0 to 99.
		if(animFrame==100)animFrame=0;

		if(state==2) {

			// Clock and slice accumulator grow together by timeSpeed, so raising timeSpeed during
			// an action speeds up both game time and its effects.
			timeOfDay+=timeSpeed;
			accumulator+=timeSpeed;
			// Message pacing uses baseSpeed, so actions do not shorten it; messageTimer counts
			// plain frames.
			messageDelay-=baseSpeed;
			if(messageDelay<0)messageDelay=0;
			messageTimer--;
			if(messageTimer<0)messageTimer=0;

			// Advance each NPC along its schedule
			for(int i=0; i<8; i++) {
				// A schedule code splits into code / 100, a jump length, and code % 100, a
				// waypoint row. Jumps below 10 advance once the time stored in the entry after the
				// jump comes near.
				int advance=npcSchedules[i][scheduleIndex[i]][0]/100;
				if(advance<10) {
					// The target entry's time t matches while (timeOfDay - 100) / 60 <= t <=
					// (timeOfDay + 100) / 60. For t = 85 that is timeOfDay 5000 to 5259, about
					// 08:20 to 08:45.
					if(npcSchedules[i][scheduleIndex[i]+advance+1][1]>=(timeOfDay-100)/60&&npcSchedules[i][scheduleIndex[i]+advance+1][1]<=(timeOfDay+100)/60) {
						scheduleIndex[i]+=advance+1;
						// A character leaving its schedule slot ends a conversation with the
						// player at once.
						if(action==80&&targetNpc==i) {
							endAction();
							action=0;
						}
					}
				} else if(npcSchedules[i][scheduleIndex[i]][0]==1039) {
					// Code 1039 ends the day: the schedule restarts at entry 0 and the character
					// is parked in area 5, which is never a player region, so it is neither drawn
					// nor walked.
					scheduleIndex[i]=0;
					advance=0;
					npcArea[i]=5;
					npcOffsetX[i]=0;
					npcOffsetY[i]=0;
					npcStep[i]=0;
				}

				// Move the NPC to its target area
				if(npcArea[i]!=waypoints[npcSchedules[i][scheduleIndex[i]][0]%100][0]) {
					// A target in another area moves the character there at once, onto the
					// waypoint cell with its step animation cleared.
					npcArea[i]=waypoints[npcSchedules[i][scheduleIndex[i]][0]%100][0];
					npcs[i][1]=waypoints[npcSchedules[i][scheduleIndex[i]][0]%100][1];
					npcs[i][2]=waypoints[npcSchedules[i][scheduleIndex[i]][0]%100][2];
					npcOffsetX[i]=0;
					npcOffsetY[i]=0;
					npcStep[i]=0;
				}

				// When the target's area is not the player's region and the entry has a jump, the
				// character goes straight to the next entry's waypoint instead of walking, and
				// faces 0 or 2 at random.
				if(curRegion!=waypoints[npcSchedules[i][scheduleIndex[i]][0]%100][0]&&advance>0) {
					scheduleIndex[i]++;
					npcArea[i]=waypoints[npcSchedules[i][scheduleIndex[i]][0]%100][0];
					npcs[i][1]=waypoints[npcSchedules[i][scheduleIndex[i]][0]%100][1];
					npcs[i][2]=waypoints[npcSchedules[i][scheduleIndex[i]][0]%100][2];
					npcOffsetX[i]=0;
					npcOffsetY[i]=0;
					npcStep[i]=0;
					npcFacing[i] = randomInt(2)*2;
				} else if(npcSchedules[i][scheduleIndex[i]+1][1]==0&&npcs[i][1]==waypoints[npcSchedules[i][scheduleIndex[i]][0]%100][1]
						&&npcs[i][2]==waypoints[npcSchedules[i][scheduleIndex[i]][0]%100][2]&&npcOffsetX[i]==0&&npcOffsetY[i]==0) {
					// An entry followed by one with time 0 advances as soon as the character
					// stands exactly on its waypoint.
					scheduleIndex[i]++;
					npcFacing[i] = randomInt(2)*2;
				}

				// Walk toward the target tile one step at a time
				if((npcs[i][1]!=waypoints[npcSchedules[i][scheduleIndex[i]][0]%100][1]||npcs[i][2]!=waypoints[npcSchedules[i][scheduleIndex[i]][0]%100][2]
						||npcOffsetX[i]!=0||npcOffsetY[i]!=0)&&npcArea[i]<5) {
					// Characters walk one axis at a time, trying +column, -column, +row and -row
					// in that order; only a neighbour whose tileMap is 0 is entered, and other
					// characters and the player are not checked.
					if((npcs[i][1]<waypoints[npcSchedules[i][scheduleIndex[i]][0]%100][1]&&tileMap[npcs[i][1]+1][npcs[i][2]]==0)
							||(npcOffsetX[i]>0&&npcOffsetY[i]>0&&npcs[i][1]==waypoints[npcSchedules[i][scheduleIndex[i]][0]%100][1])) {
						// For +column the cell changes on the first frame and the offset shrinks
						// to 0. With walkFrames 4 and tileSize 14, step 1 gives offsets 10 and 5,
						// step 2 gives 7 and 3, and step 4 resets them.
						npcStep[i]++;
						npcFacing[i]=0;
						if(npcStep[i]==1)npcs[i][1]++;
						npcOffsetX[i]=tileSize*2*(walkFrames-npcStep[i])/(walkFrames*2);
						npcOffsetY[i]=tileSize*(walkFrames-npcStep[i])/(walkFrames*2);
						if(npcStep[i]==walkFrames){npcStep[i]=0;npcOffsetX[i]=0;npcOffsetY[i]=0;}
					} else if(npcs[i][1]>waypoints[npcSchedules[i][scheduleIndex[i]][0]%100][1]&&tileMap[npcs[i][1]-1][npcs[i][2]]==0) {
						// For -column the cell changes only on the last frame, while the offset
						// grows from 0 (3, 7, 10 with walkFrames 4); the order is the reverse of
						// the +column case.
						npcStep[i]++;
						npcFacing[i]=1;
						if(npcStep[i]==walkFrames){npcs[i][1]--;npcStep[i]=0;}
						npcOffsetX[i]=tileSize*2*npcStep[i]/(walkFrames*2);
						npcOffsetY[i]=tileSize*npcStep[i]/(walkFrames*2);
					} else if((npcs[i][2]<waypoints[npcSchedules[i][scheduleIndex[i]][0]%100][2]&&tileMap[npcs[i][1]][npcs[i][2]+1]==0)
							||(npcOffsetX[i]<0&&npcOffsetY[i]>0&&npcs[i][2]==waypoints[npcSchedules[i][scheduleIndex[i]][0]%100][2])) {
						// The row axis mirrors the column axis with a negative horizontal offset,
						// because +row moves left on screen.
						npcStep[i]++;
						npcFacing[i]=2;
						if(npcStep[i]==1)npcs[i][2]++;
						npcOffsetX[i]=-(tileSize*2*(walkFrames-npcStep[i])/(walkFrames*2));
						npcOffsetY[i]=tileSize*(walkFrames-npcStep[i])/(walkFrames*2);
						if(npcStep[i]==walkFrames){npcStep[i]=0;npcOffsetX[i]=0;npcOffsetY[i]=0;}
					} else if(npcs[i][2]>waypoints[npcSchedules[i][scheduleIndex[i]][0]%100][2]&&tileMap[npcs[i][1]][npcs[i][2]-1]==0) {
						npcStep[i]++;
						npcFacing[i]=3;
						if(npcStep[i]==walkFrames){npcs[i][2]--;npcStep[i]=0;}
						npcOffsetX[i]=-(tileSize*2*npcStep[i]/(walkFrames*2));
						npcOffsetY[i]=tileSize*npcStep[i]/(walkFrames*2);
					}
				}
			}

			// Process elapsed time in steps of 20
			while(accumulator>20){
				// Warning 515 appears from 200 units (20 minutes) before closing. Example: region
				// 2 closes at 18, which is 10800, so the warning starts at 10600. For region 4 it
				// is the wrapped close time.
				if((timeOfDay>=areaHours[curRegion][1]*600-200&&curRegion>0&&curRegion<4)||(timeOfDay<=areaHours[curRegion][0]*600&&timeOfDay>=areaHours[curRegion][1]%24*600-200&&curRegion==4)){
					setMessage(515);
				}
				// At closing time the action ends and the player is sent to the region map in
				// state 4.
				if((timeOfDay>=areaHours[curRegion][1]*600&&curRegion>0&&curRegion<4)||(timeOfDay<=areaHours[curRegion][0]*600&&timeOfDay>=areaHours[curRegion][1]%24*600&&curRegion==4)){
					endAction();
					action=0;
					screenState=100;
					state=4;
				}

				// Each pass handles one slice of 20 clock units, two game minutes; a remainder of
				// up to 20 waits for the next frame.
				accumulator-=20;
				sliceCounter++;
				// Every 15 slices (30 game minutes) money drops by 1, and a player who is in their
				// job's region earns a wage there.
				if(sliceCounter>14) {
					sliceCounter=0;
					money--;
					// Example: jobType 2 and jobRank 1 with skills[5] = 800 pay 5 + 800 / 400 = 7.
					if(jobType==2&&curRegion==2)
						addMoney(jobRank*5+skills[5]/400);
					if(jobType==3&&curRegion==3)
						addMoney(jobRank*5+skills[3]/600);
					if(jobType==1&&curRegion==1&&action==57)
						addMoney(jobRank*8+skills[4]/400*3/2);
				}

				// Statistics decay over time
				stats[0]-=16-(traits[1]+1)/2;
				// stats[0] above loses 16 - (traits[1] + 1) / 2 per slice, so traits[1] = 3 gives
				// 14; the other stats lose fixed amounts.
				stats[1]-=20;
				stats[2]-=10;
				stats[3]-=22;
				stats[4]-=15;
				stats[5]-=7;

				// Every relation drops by 1 per slice, never below 0.
				for(int i=0; i<npcCount; i++) {
					npcs[i][4]--;
					if(npcs[i][4]<0)npcs[i][4]=0;
				}

				// Trend flags are rebuilt every slice from the checks and action effects below, so
				// the arrows show only the latest slice.
				for(int i=0; i<6; i++)
					statDelta[i]=0;

				// Low-stat checks drain stats[5] and queue warnings; setMessage's delay keeps
				// these repeated codes from flooding the screen.
				if(stats[4]<1500){stats[5]-=3;setMessage(404);}
				if(stats[4]<500){stats[5]-=5;statDelta[5]--;}
				if(stats[3]<750){stats[5]-=15;statDelta[5]-=2;setMessage(403);}
				if(stats[2]<500){stats[5]-=6;statDelta[5]-=5;setMessage(402);}
				if(stats[1]<1100){setMessage(401);}
				// stats[1] below 100 is refilled by 2000 at the cost of emptying stats[2].
				if(stats[1]<100){stats[1]+=2000;stats[2]=0;setMessage(430);}
				if(stats[0]<1000){setMessage(400);}
				if(stats[0]<250){stats[4]-=15;statDelta[4]=-3;}

				// Without a job, message 406 is requested every slice and shown whenever the
				// message delay allows.
				if(jobType==0){setMessage(406);}

				// Action-specific effects
				if(action==80&&targetNpc!=99) {
					// Talking runs the clock at 7 times baseSpeed, gains skill 1 against the
					// character's star count, and adds moraleDelta to stats[5] and to the
					// character's relation, capped at 10000.
					timeSpeed=baseSpeed*7;
					skills[1]+=experienceGain(skills[1],(byte)npcs[targetNpc][3]);
					updateMorale();
					stats[5]+=moraleDelta;
					statDelta[5]+=moraleDelta/10;
					npcs[targetNpc][4]+=moraleDelta/1;
					if(npcs[targetNpc][4]>10000)npcs[targetNpc][4]=10000;
					if(stats[5]>10000)stats[5]=10000;

					// actionTime counts slices, so a talk started with 30 lasts 30 slices.
					actionTime--;
					if(actionTime<=0) {
						endAction();
						action=0;
					}
				}
				if(action==90) {
					// Action 90 uses topic 6, doubles the skill gain and morale effect, and costs
					// 20 each of stats[2] and stats[3] per slice; it relies on targetNpc having
					// been set by screen 20.
					timeSpeed=baseSpeed*7;
					skills[2]+=experienceGain(skills[2],(byte)npcs[targetNpc][3])*2;
					updateMorale();
					stats[5]+=moraleDelta*2;
					statDelta[5]+=moraleDelta/5;
					stats[2]-=20;
					statDelta[2]-=2;
					stats[3]-=20;
					statDelta[3]-=2;
					npcs[targetNpc][4]+=moraleDelta*2;
					if(npcs[targetNpc][4]>10000)npcs[targetNpc][4]=10000;
					if(stats[5]>10000)stats[5]=10000;

					actionTime--;
					if(actionTime<=0) {
						endAction();
						action=0;
					}
				}

				if(action>0&&action<80) { // Facility actions
					// Facility actions also run the clock at 7 times baseSpeed; action 1 raises it
					// to 20 times below.
					timeSpeed=baseSpeed*7;
					// level is field 3 of the facility the action started from; most gains grow
					// with it.
					byte facilityType=facilities[curRegion][currentFacility][0];
					byte level=facilities[curRegion][currentFacility][3];

					if(action==1) {
						// Example: level 2 and traits[1] = 3 add 54 + 12 + 15 = 81 to stats[0] per
						// slice.
						stats[0]+=54+level*6+traits[1]*5;
						statDelta[0]+=6;
						stats[4]+=30+level*10;
						statDelta[4]+=4;
						timeSpeed=baseSpeed*20;
					}
					if(action==3) {
						stats[2]+=250+level*75;
						statDelta[2]+=30;
					}
					// Action 11 raises stats[2] only while it is below 6500 + level * 500.
					if(action==11 && stats[2]<6500+level*500) {
						stats[2]+=250+level*25;
						statDelta[2]+=15;
					}
					if(action==4) {
						stats[2]+=175+level*50;
						statDelta[2]+=20;
						stats[4]+=50+level*40;
						statDelta[4]+=9;
					}
					if(action==17) {
						stats[1]+=600;
						statDelta[1]+=50;
						stats[2]-=130-level*30;
						statDelta[2]-=10;
					}
					if(action==8) {
						skills[3]+=experienceGain(skills[3],level);
						if(stats[5]<4000+skills[3]/2) {
							stats[5]+=15+level*5;
							statDelta[5]+=2;
						}
						stats[3]-=30;
						statDelta[3]-=3;
						stats[2]-=40;
						statDelta[2]-=4;
					}
					if(action==12) {
						stats[4]+=75+level*15;
						statDelta[4]+=7;
					}
					if(action==13) {
						stats[4]+=120+level*20;
						statDelta[4]+=12;
					}

					// Level of the facility the player stands on
					if((action==7 || action==57 || action==9 || action==60 || action==70) && (tileMap[playerX][playerY] & 0x1f)!=0) {
						// With an occupied tile, tileLevel starts at 1 and takes the level of a
						// facility placed exactly at the player's cell; on an empty tile it stays
						// 0.
						tileLevel=1;
						for(int i=0;i<facilityCount[curRegion];i++){
							if(facilities[curRegion][i][1]==playerX&&facilities[curRegion][i][2]==playerY)
								tileLevel=facilities[curRegion][i][3];
						}
					}
					if(action==7) {
						// Action 7 raises stats[5] only while it is below 5000 + level * 500; the
						// seat under the player then decides the stats[4] change (0 standing, 12
						// the chair image, 13 the armchair image).
						if(stats[5]<5000+level*500) {
							stats[5]+=30+level*10;
							statDelta[5]+=4;
						}
						if((tileMap[playerX][playerY] & 0x1f)==0){
							stats[4]-=10;
							statDelta[4]--;
						}
						if((tileMap[playerX][playerY] & 0x1f)==12){
							stats[4]+=5+tileLevel*3;
							statDelta[4]=0;
						}
						if((tileMap[playerX][playerY] & 0x1f)==13){
							stats[4]+=25+tileLevel*10;
							statDelta[4]+=2;
						}
					}
					if(action==57) {
						skills[4]+=experienceGain(skills[4],level);
						if((tileMap[playerX][playerY] & 0x1f)==0){
							stats[4]-=10;
							statDelta[4]--;
						}
						if((tileMap[playerX][playerY] & 0x1f)==12){
							stats[4]+=5+tileLevel*3;
							statDelta[4]=0;
						}
						if((tileMap[playerX][playerY] & 0x1f)==13){
							stats[4]+=25+tileLevel*10;
							statDelta[4]+=2;
						}
					}
					if(action==9 || action==60 || action==70) {
						// facilityType is the object the action came from. Types 9, 16, 14 and 6
						// leave the player standing and cost stats[4]; types 1, 4, 12 and 13 add
						// rest that grows with tileLevel.
						if(facilityType==9||facilityType==16||facilityType==14||facilityType==6) {
							stats[4]-=10;
							statDelta[4]--;
						}
						if(facilityType==1) {
							stats[4]+=25+tileLevel*5;
							statDelta[4]+=2;
							if(action==60) {
								stats[2]-=25;
								statDelta[2]-=3;
							}
						}
						if(facilityType==4) {
							stats[2]+=150+tileLevel*40;
							statDelta[2]+=18;
							stats[4]+=40+tileLevel*30;
							statDelta[4]+=6;
						}
						if(facilityType==12) {
							stats[4]+=35+tileLevel*10;
							statDelta[4]+=3;
						}
						if(facilityType==13) {
							stats[4]+=55+tileLevel*20;
							statDelta[4]+=6;
						}
						if(action==9) {
							stats[4]+=20+level*10;
							statDelta[4]+=2;
							if(stats[5]<4000+level*600) {
								stats[5]+=15+level*10;
								statDelta[5]+=2;
							}
						}
						if(action==60) {
							// Example: mealQuality 25 adds 250 + 150 = 400 to stats[3] and, while
							// stats[5] is below 6250, adds (25 - 10) * 3 = 45 to it.
							stats[3]+=250+mealQuality*6;
							statDelta[3]+=25;
							stats[1]-=90;
							statDelta[1]-=9;
							if(mealQuality<10) {
								stats[5]-=10;
								statDelta[5]--;
							}
							if(mealQuality>20 && stats[5]<5000+mealQuality*50){
								stats[5]+=(mealQuality-10)*3;
								statDelta[5]+=3;
							}
						}
						if(action==70) {
							skills[5]+=experienceGain(skills[5],(byte)bookLevel);
						}
					}
					if(action==14) {
						// Example: level 3 costs 30 - 15 = 15 of stats[2] per slice.
						stats[2]-=30-level*5;
						statDelta[2]-=3;
						skills[0]+=experienceGain(skills[0],level);
					}

					// Stat cap checks
					for(int i=0; i<6; i++) {
						if(stats[i]>10000)
							stats[i]=10000;
					}

					// Progress the action timer
					facilities[curRegion][currentFacility][4]--;
					// Field 4 counts minutes and borrows an hour from field 5 when it falls below
					// 0. A stored time of m minutes and h hours ends after m + 60h + 1 slices, so
					// 15 and 1 give 76.
					if(facilities[curRegion][currentFacility][4]<0) {
						facilities[curRegion][currentFacility][5]--;
						if(facilities[curRegion][currentFacility][5]<0) { // Action completed
							// Finishing action 14 opens a two-option dialog (codes 309 and 308)
							// before the action is cleared.
							if(action==14) { // Show the result dialog
								resetCursor();
								// Facility names use text codes 200 + type - 1.
								label=text.getText(facilities[curRegion][currentFacility][0]+200-1);
								itemLabels[0]=text.getText(309);
								itemCodes[0]=309;
								itemLabels[1]=text.getText(308);
								itemCodes[1]=308;
								maxCursor=1;
								state=3;
								screenState=10;
							}
							endAction();
							action=0;
						} else {
							// Refills the minute counter after an hour was taken.
							facilities[curRegion][currentFacility][4]+=60;
						}
					}
				}
			}

			// Wrap the clock at the end of the day
			if(timeOfDay>=14400) {
				// The clock wraps at 14400, which is 24 * 600.
				timeOfDay=0;
			}

			// The step countdown runs even while an action is active.
			if(stepFrames>0)stepFrames--;

			// Reaching doorY ends the area only once the current step's animation has finished.
			if(stepFrames==0&&playerY>=doorY) { // Reached the exit row
				// Leaving puts the region map on screen with the cursor on the current region.
				hMove=0;
				moveY=0;
				screenState=100;
				cursor=curRegion;
				maxCursor=4;
				state=4;
			}

			if(action==0) { // Movement processing (only when not acting)
				// One new step per frame, only when none is running. A wall or an occupied tile
				// blocks the step, and walking into a character opens its menu.
				if(hMove==1&&stepX==0&&stepY==0) {
					facing=0;
					// +x crosses the low-column edge of the target cell, so that cell's bit 2 is
					// checked; -x below checks the player's own cell.
					if((wallMap[playerX+1][playerY]&2)==0) {
						// An occupied tile opens its facility menu through showActions with code
						// 0.
						if(tileMap[playerX+1][playerY]==0) {
							targetNpc=99;
							for(int i=0;i<npcCount;i++){
								// If several NPCs match, the last one wins; 99 means none. NPCs
								// are passed as id+100 so showActions can tell them from plain tiles.
								if(npcs[i][1]==playerX+1&&npcs[i][2]==playerY&&curRegion==npcArea[i])
									targetNpc=i;
							}

							if(targetNpc==99) {
								// +x moves playerX at once and lets the offset run down; -x below
								// moves playerX only when its animation ends.
								stepX=1;
								playerX++;
								stepFrames=walkFrames-1;
							} else {
								showActions(playerX+1,playerY,targetNpc+100);
							}
						} else {
							showActions(playerX+1,playerY,0);
						}
					}
				}
				if(hMove==-1&&stepX==0&&stepY==0) {
					facing=1;
					if((wallMap[playerX][playerY]&2)==0) {
						if(tileMap[playerX-1][playerY]==0) {
							targetNpc=99;
							for(int i=0;i<npcCount;i++){
								if(npcs[i][1]==playerX-1&&npcs[i][2]==playerY&&curRegion==npcArea[i])
									targetNpc=i;
							}

							if(targetNpc==99) {
								// playerX is changed at the end of this step, in the stepX < 0
								// block below.
								stepX=-1;
								stepFrames=walkFrames-1;
							} else {
								showActions(playerX-1,playerY,targetNpc+100);
							}
						} else {
							showActions(playerX-1,playerY,0);
						}
					}
				}
				if(moveY==1&&stepX==0&&stepY==0) {
					facing=2;
					// +y crosses the target cell's low-row edge (bit 1); -y checks the player's
					// own cell.
					if((wallMap[playerX][playerY+1]&1)==0) {
						if(tileMap[playerX][playerY+1]==0) {
							targetNpc=99;
							for(int i=0;i<npcCount;i++){
								if(npcs[i][1]==playerX&&npcs[i][2]==playerY+1&&curRegion==npcArea[i])
									targetNpc=i;
							}

							if(targetNpc==99) {
								stepY=1;
								playerY++;
								stepFrames=walkFrames-1;
							} else {
								showActions(playerX,playerY+1,targetNpc+100);
							}
						} else {
							showActions(playerX,playerY+1,0);
						}
					}
				}
				if(moveY==-1&&stepX==0&&stepY==0) {
					facing=3;
					if((wallMap[playerX][playerY]&1)==0) {
						if(tileMap[playerX][playerY-1]==0) {
							targetNpc=99;
							for(int i=0;i<npcCount;i++){
								if(npcs[i][1]==playerX&&npcs[i][2]==playerY-1&&curRegion==npcArea[i])
									targetNpc=i;
							}

							if(targetNpc==99) {
								stepY=-1;
								stepFrames=walkFrames-1;
							} else {
								showActions(playerX,playerY-1,targetNpc+100);
							}
						} else {
							showActions(playerX,playerY-1,0);
						}
					}
				}

				// Screen offsets while a step is animated
				if(stepX>0) {
					// Example: walkFrames 4 and stepFrames 3 give offsetX = -(28 * 3 / 8) = -10
					// and offsetY = -(14 * 3 / 8) = -5.
					walkCounter++;
					offsetX=-(tileSize*2*stepFrames/(walkFrames*2));
					offsetY=-(tileSize*stepFrames/(walkFrames*2));
					if(stepFrames==0){stepX=0;offsetX=0;offsetY=0;}
				}
				if(stepX<0) {
					walkCounter++;
					offsetX=-(tileSize*2*(walkFrames-stepFrames)/(walkFrames*2));
					offsetY=-(tileSize*(walkFrames-stepFrames)/(walkFrames*2));
					if(stepFrames==0){playerX--;stepX=0;offsetX=0;offsetY=0;}
				}
				if(stepY>0) {
					walkCounter++;
					offsetX=tileSize*2*stepFrames/(walkFrames*2);
					offsetY=-(tileSize*stepFrames/(walkFrames*2));
					if(stepFrames==0){stepY=0;offsetX=0;offsetY=0;}
				}
				if(stepY<0) {
					walkCounter++;
					offsetX=tileSize*2*(walkFrames-stepFrames)/(walkFrames*2);
					offsetY=-(tileSize*(walkFrames-stepFrames)/(walkFrames*2));
					if(stepFrames==0){playerY--;stepY=0;offsetX=0;offsetY=0;}
				}
				// walkCounter only needs its parity for the sprite row, so it is kept small.
				if(walkCounter>100)walkCounter-=100;
			}
		}

		// Keep statistics from going negative
		for(int i=0;i<6;i++){
			// Stats stay non-negative in every state; the upper cap of 10000 is applied only by
			// the facility and talk branches.
			if(stats[i]<0)stats[i]=0;
		}
	}

    // Fills the static game tables: item slots, time windows, item table and character data.
    private void initTables() {
        // curRegion is reset here; starting or loading a game calls changeRoom afterwards to set
        // the real room.
        curRegion = 0;
        // facilityTypes is a byte table, so every value here must stay within -128..127. The 120
        // entries are close to that limit.
        facilityTypes[0][0] = 25;
        // Row r is facility type r+1: column 0 is the price unit (building costs price * 10 per
        // option and selling refunds half of that per level), column 1 the option count and column
        // 2 the base duration, multiplied by 5 and then halved.
        facilityTypes[0][1] = 4;
        facilityTypes[0][2] = 120;
        facilityTypes[0][3] = 120;
        facilityTypes[1][0] = 25;
        facilityTypes[1][1] = 4;
        facilityTypes[1][2] = 120;
        facilityTypes[1][3] = 120;
        facilityTypes[2][0] = 20;
        facilityTypes[2][1] = 4;
        facilityTypes[2][2] = 4;
        facilityTypes[2][3] = 0;
        facilityTypes[3][0] = 30;
        facilityTypes[3][1] = 3;
        facilityTypes[3][2] = 8;
        facilityTypes[3][3] = 0;
        facilityTypes[4][0] = 30;
        facilityTypes[4][1] = 3;
        facilityTypes[4][2] = 8;
        facilityTypes[4][3] = 0;
        facilityTypes[5][0] = 20;
        facilityTypes[5][1] = 5;
        facilityTypes[5][2] = 14;
        facilityTypes[5][3] = 12;
        facilityTypes[6][0] = 25;
        facilityTypes[6][1] = 5;
        facilityTypes[6][2] = 14;
        facilityTypes[6][3] = 12;
        facilityTypes[7][0] = 20;
        facilityTypes[7][1] = 5;
        facilityTypes[7][2] = 10;
        facilityTypes[7][3] = 8;
        facilityTypes[8][0] = 20;
        facilityTypes[8][1] = 3;
        facilityTypes[8][2] = 24;
        facilityTypes[8][3] = 24;
        facilityTypes[9][0] = 10;
        facilityTypes[9][1] = 1;
        facilityTypes[9][2] = 0;
        facilityTypes[9][3] = 0;
        facilityTypes[10][0] = 15;
        facilityTypes[10][1] = 3;
        facilityTypes[10][2] = 2;
        facilityTypes[10][3] = 0;
        facilityTypes[11][0] = 10;
        facilityTypes[11][1] = 3;
        facilityTypes[11][2] = 12;
        facilityTypes[11][3] = 12;
        facilityTypes[12][0] = 25;
        facilityTypes[12][1] = 3;
        facilityTypes[12][2] = 24;
        facilityTypes[12][3] = 18;
        facilityTypes[13][0] = 25;
        facilityTypes[13][1] = 5;
        facilityTypes[13][2] = 6;
        facilityTypes[13][3] = 0;
        facilityTypes[14][0] = 25;
        facilityTypes[14][1] = 1;
        facilityTypes[14][2] = 0;
        facilityTypes[14][3] = 0;
        facilityTypes[15][0] = 25;
        facilityTypes[15][1] = 5;
        facilityTypes[15][2] = 0;
        facilityTypes[15][3] = 0;
        facilityTypes[16][0] = 20;
        facilityTypes[16][1] = 3;
        facilityTypes[16][2] = 3;
        facilityTypes[16][3] = 0;
        // Hours are whole hours, compared as hour * 600 with timeOfDay; region 0 spans 0 to 24.
        areaHours[0][0] = 0;
        areaHours[0][1] = 24;
        areaHours[1][0] = 8;
        areaHours[1][1] = 18;
        areaHours[2][0] = 10;
        areaHours[2][1] = 18;
        areaHours[3][0] = 10;
        areaHours[3][1] = 22;
        areaHours[4][0] = 16;
        areaHours[4][1] = 28;
        // Rows 1 to 4 are cells next to the doors of regions 1 to 4, where scheduled characters
        // appear on arrival.
        waypoints[1][0] = 1;
        waypoints[1][1] = 8;
        waypoints[1][2] = 15;
        waypoints[2][0] = 2;
        waypoints[2][1] = 8;
        waypoints[2][2] = 12;
        waypoints[3][0] = 3;
        waypoints[3][1] = 12;
        waypoints[3][2] = 13;
        waypoints[4][0] = 4;
        waypoints[4][1] = 12;
        waypoints[4][2] = 15;
        waypoints[20][0] = 1;
        waypoints[20][1] = 8;
        waypoints[20][2] = 9;
        waypoints[25][0] = 2;
        waypoints[25][1] = 8;
        waypoints[25][2] = 10;
        waypoints[26][0] = 2;
        waypoints[26][1] = 8;
        waypoints[26][2] = 3;
        waypoints[27][0] = 2;
        waypoints[27][1] = 12;
        waypoints[27][2] = 8;
        waypoints[28][0] = 2;
        waypoints[28][1] = 1;
        waypoints[28][2] = 10;
        waypoints[29][0] = 2;
        waypoints[29][1] = 8;
        waypoints[29][2] = 7;
        waypoints[30][0] = 3;
        waypoints[30][1] = 12;
        waypoints[30][2] = 8;
        waypoints[31][0] = 3;
        waypoints[31][1] = 9;
        waypoints[31][2] = 4;
        waypoints[35][0] = 4;
        waypoints[35][1] = 8;
        waypoints[35][2] = 10;
        waypoints[36][0] = 4;
        waypoints[36][1] = 3;
        waypoints[36][2] = 7;
        waypoints[37][0] = 4;
        waypoints[37][1] = 2;
        waypoints[37][2] = 12;
        waypoints[39][0] = 5;
        waypoints[39][1] = 0;
        waypoints[39][2] = 0;
        names[0] = "Andre";
        // Columns of npcs: sprite index, column, row, star count and relation. Column 4 is
        // recomputed from traits at the end of this method.
        npcs[0][0] = 4;
        npcs[0][1] = 8;
        npcs[0][2] = 8;
        npcs[0][3] = 2;
        npcs[0][4] = 0;
        npcArea[0] = 1;
        // npcInterests[n][topic] holds the minimum skill level, the maximum skill level and the
        // weight that updateMorale uses; screen 110 shows (weight + 1) / 2 stars.
        npcInterests[0][0][0] = 10;
        npcInterests[0][0][1] = 20;
        npcInterests[0][0][2] = 10;
        npcInterests[0][1][0] = 0;
        npcInterests[0][1][1] = 5;
        npcInterests[0][1][2] = 2;
        npcInterests[0][2][0] = 0;
        npcInterests[0][2][1] = 10;
        npcInterests[0][2][2] = 5;
        npcInterests[0][3][0] = 5;
        npcInterests[0][3][1] = 10;
        npcInterests[0][3][2] = 4;
        // For the first character: entry 0 (area 5, hidden) moves to entry 1 at time 85; it then
        // appears at waypoint 1 by region 1's door and walks to waypoint 10, its home cell,
        // through entry 2, or jumps there at once when the player is elsewhere.
        npcSchedules[0][0][0] = 39;
        npcSchedules[0][1][0] = 101;
        npcSchedules[0][1][1] = 85;
        npcSchedules[0][2][0] = 10;
        npcSchedules[0][3][0] = 201;
        npcSchedules[0][3][1] = 170;
        npcSchedules[0][4][0] = 104;
        npcSchedules[0][5][0] = 36;
        npcSchedules[0][6][0] = 1004;
        npcSchedules[0][6][1] = 10;
        npcSchedules[0][7][0] = 1039;
        names[1] = "Fabian";
        npcs[1][0] = 0;
        npcs[1][1] = 3;
        npcs[1][2] = 7;
        npcs[1][3] = 2;
        npcs[1][4] = 0;
        npcArea[1] = 1;
        npcInterests[1][0][0] = 0;
        npcInterests[1][0][1] = 10;
        npcInterests[1][0][2] = 3;
        npcInterests[1][1][0] = 0;
        npcInterests[1][1][1] = 10;
        npcInterests[1][1][2] = 4;
        npcInterests[1][2][0] = 5;
        npcInterests[1][2][1] = 20;
        npcInterests[1][2][2] = 10;
        npcInterests[1][3][0] = 5;
        npcInterests[1][3][1] = 15;
        npcInterests[1][3][2] = 6;
        npcSchedules[1][0][0] = 39;
        npcSchedules[1][1][0] = 102;
        npcSchedules[1][1][1] = 100;
        npcSchedules[1][2][0] = 28;
        npcSchedules[1][3][0] = 302;
        npcSchedules[1][3][1] = 120;
        npcSchedules[1][4][0] = 201;
        npcSchedules[1][5][0] = 120;
        npcSchedules[1][6][0] = 11;
        npcSchedules[1][7][0] = 1020;
        npcSchedules[1][7][1] = 175;
        npcSchedules[1][8][0] = 1001;
        npcSchedules[1][9][0] = 1039;
        names[2] = "Manuela";
        npcs[2][0] = 3;
        npcs[2][1] = 13;
        npcs[2][2] = 5;
        npcs[2][3] = 3;
        npcs[2][4] = 0;
        npcArea[2] = 2;
        npcInterests[2][0][0] = 10;
        npcInterests[2][0][1] = 15;
        npcInterests[2][0][2] = 4;
        npcInterests[2][1][0] = 5;
        npcInterests[2][1][1] = 20;
        npcInterests[2][1][2] = 5;
        npcInterests[2][2][0] = 0;
        npcInterests[2][2][1] = 5;
        npcInterests[2][2][2] = 1;
        npcInterests[2][3][0] = 20;
        npcInterests[2][3][1] = 35;
        npcInterests[2][3][2] = 10;
        npcSchedules[2][0][0] = 39;
        npcSchedules[2][1][0] = 202;
        npcSchedules[2][1][1] = 105;
        npcSchedules[2][2][0] = 125;
        npcSchedules[2][3][0] = 12;
        npcSchedules[2][4][0] = 129;
        npcSchedules[2][4][1] = 130;
        npcSchedules[2][5][0] = 26;
        npcSchedules[2][6][0] = 129;
        npcSchedules[2][6][1] = 140;
        npcSchedules[2][7][0] = 12;
        npcSchedules[2][8][0] = 325;
        npcSchedules[2][8][1] = 177;
        npcSchedules[2][9][0] = 202;
        npcSchedules[2][10][0] = 104;
        npcSchedules[2][11][0] = 37;
        npcSchedules[2][12][0] = 1004;
        npcSchedules[2][12][1] = 15;
        npcSchedules[2][13][0] = 1039;
        names[3] = "Kerstin";
        npcs[3][0] = 5;
        npcs[3][1] = 5;
        npcs[3][2] = 6;
        npcs[3][3] = 1;
        npcs[3][4] = 0;
        npcArea[3] = 2;
        npcInterests[3][0][0] = 5;
        npcInterests[3][0][1] = 15;
        npcInterests[3][0][2] = 10;
        npcInterests[3][1][0] = 0;
        npcInterests[3][1][1] = 10;
        npcInterests[3][1][2] = 6;
        npcInterests[3][2][0] = 0;
        npcInterests[3][2][1] = 5;
        npcInterests[3][2][2] = 2;
        npcInterests[3][3][0] = 0;
        npcInterests[3][3][1] = 10;
        npcInterests[3][3][2] = 5;
        npcSchedules[3][0][0] = 39;
        npcSchedules[3][1][0] = 203;
        npcSchedules[3][1][1] = 105;
        npcSchedules[3][2][0] = 130;
        npcSchedules[3][3][0] = 31;
        npcSchedules[3][4][0] = 430;
        npcSchedules[3][4][1] = 125;
        npcSchedules[3][5][0] = 303;
        npcSchedules[3][6][0] = 202;
        npcSchedules[3][7][0] = 125;
        npcSchedules[3][8][0] = 13;
        npcSchedules[3][9][0] = 1025;
        npcSchedules[3][9][1] = 175;
        npcSchedules[3][10][0] = 1002;
        npcSchedules[3][11][0] = 1039;
        names[4] = "Hekja";
        npcs[4][0] = 3;
        npcs[4][1] = 10;
        npcs[4][2] = 7;
        npcs[4][3] = 5;
        npcs[4][4] = 0;
        npcArea[4] = 3;
        npcInterests[4][0][0] = 10;
        npcInterests[4][0][1] = 20;
        npcInterests[4][0][2] = 2;
        npcInterests[4][1][0] = 30;
        npcInterests[4][1][1] = 45;
        npcInterests[4][1][2] = 10;
        npcInterests[4][2][0] = 5;
        npcInterests[4][2][1] = 15;
        npcInterests[4][2][2] = 1;
        npcInterests[4][3][0] = 15;
        npcInterests[4][3][1] = 25;
        npcInterests[4][3][2] = 5;
        npcSchedules[4][0][0] = 39;
        npcSchedules[4][1][0] = 203;
        npcSchedules[4][1][1] = 103;
        npcSchedules[4][2][0] = 130;
        npcSchedules[4][3][0] = 14;
        npcSchedules[4][4][0] = 430;
        npcSchedules[4][4][1] = 140;
        npcSchedules[4][5][0] = 303;
        npcSchedules[4][6][0] = 202;
        npcSchedules[4][7][0] = 125;
        npcSchedules[4][8][0] = 27;
        npcSchedules[4][9][0] = 425;
        npcSchedules[4][9][1] = 170;
        npcSchedules[4][10][0] = 302;
        npcSchedules[4][11][0] = 203;
        npcSchedules[4][12][0] = 130;
        npcSchedules[4][13][0] = 14;
        npcSchedules[4][14][0] = 1030;
        npcSchedules[4][14][1] = 215;
        npcSchedules[4][15][0] = 1003;
        npcSchedules[4][16][0] = 1039;
        names[5] = "Max";
        npcs[5][0] = 4;
        npcs[5][1] = 8;
        npcs[5][2] = 8;
        npcs[5][3] = 1;
        npcs[5][4] = 0;
        npcArea[5] = 3;
        npcInterests[5][0][0] = 0;
        npcInterests[5][0][1] = 10;
        npcInterests[5][0][2] = 4;
        npcInterests[5][1][0] = 5;
        npcInterests[5][1][1] = 10;
        npcInterests[5][1][2] = 8;
        npcInterests[5][2][0] = 5;
        npcInterests[5][2][1] = 15;
        npcInterests[5][2][2] = 6;
        npcInterests[5][3][0] = 0;
        npcInterests[5][3][1] = 15;
        npcInterests[5][3][2] = 10;
        npcSchedules[5][0][0] = 39;
        npcSchedules[5][1][0] = 203;
        npcSchedules[5][1][1] = 110;
        npcSchedules[5][2][0] = 130;
        npcSchedules[5][3][0] = 15;
        npcSchedules[5][4][0] = 1030;
        npcSchedules[5][4][1] = 213;
        npcSchedules[5][5][0] = 1003;
        npcSchedules[5][6][0] = 1039;
        names[6] = "Phillip";
        npcs[6][0] = 2;
        npcs[6][1] = 8;
        npcs[6][2] = 10;
        npcs[6][3] = 4;
        npcs[6][4] = 0;
        npcArea[6] = 4;
        npcInterests[6][0][0] = 10;
        npcInterests[6][0][1] = 15;
        npcInterests[6][0][2] = 2;
        npcInterests[6][1][0] = 25;
        npcInterests[6][1][1] = 35;
        npcInterests[6][1][2] = 10;
        npcInterests[6][2][0] = 10;
        npcInterests[6][2][1] = 15;
        npcInterests[6][2][2] = 4;
        npcInterests[6][3][0] = 5;
        npcInterests[6][3][1] = 10;
        npcInterests[6][3][2] = 2;
        npcSchedules[6][0][0] = 39;
        npcSchedules[6][1][0] = 203;
        npcSchedules[6][1][1] = 160;
        npcSchedules[6][2][0] = 130;
        npcSchedules[6][3][0] = 31;
        npcSchedules[6][4][0] = 430;
        npcSchedules[6][4][1] = 205;
        npcSchedules[6][5][0] = 303;
        npcSchedules[6][6][0] = 204;
        npcSchedules[6][7][0] = 16;
        npcSchedules[6][8][0] = 1004;
        npcSchedules[6][8][1] = 35;
        npcSchedules[6][9][0] = 1039;
        names[7] = "Sarah";
        npcs[7][0] = 5;
        npcs[7][1] = 12;
        npcs[7][2] = 10;
        npcs[7][3] = 2;
        npcs[7][4] = 0;
        npcArea[7] = 4;
        npcInterests[7][0][0] = 5;
        npcInterests[7][0][1] = 10;
        npcInterests[7][0][2] = 5;
        npcInterests[7][1][0] = 0;
        npcInterests[7][1][1] = 5;
        npcInterests[7][1][2] = 1;
        npcInterests[7][2][0] = 10;
        npcInterests[7][2][1] = 20;
        npcInterests[7][2][2] = 10;
        npcInterests[7][3][0] = 5;
        npcInterests[7][3][1] = 15;
        npcInterests[7][3][2] = 7;
        npcSchedules[7][0][0] = 39;
        npcSchedules[7][1][0] = 104;
        npcSchedules[7][1][1] = 163;
        npcSchedules[7][2][0] = 17;
        npcSchedules[7][3][0] = 1004;
        npcSchedules[7][3][1] = 25;
        npcSchedules[7][4][0] = 1039;
        // Characters 8 to 11 get no schedule rows; tick moves only entries 0 to 7, so these stay
        // in their home area and cell.
        names[8] = "Christian";
        npcs[8][0] = 2;
        npcs[8][1] = 9;
        npcs[8][2] = 12;
        npcs[8][3] = 3;
        npcs[8][4] = 0;
        npcArea[8] = 1;
        npcInterests[8][0][0] = 5;
        npcInterests[8][0][1] = 15;
        npcInterests[8][0][2] = 3;
        npcInterests[8][1][0] = 5;
        npcInterests[8][1][1] = 15;
        npcInterests[8][1][2] = 3;
        npcInterests[8][2][0] = 0;
        npcInterests[8][2][1] = 10;
        npcInterests[8][2][2] = 10;
        npcInterests[8][3][0] = 5;
        npcInterests[8][3][1] = 15;
        npcInterests[8][3][2] = 3;
        names[9] = "Stefanie";
        npcs[9][0] = 1;
        npcs[9][1] = 13;
        npcs[9][2] = 2;
        npcs[9][3] = 4;
        npcs[9][4] = 0;
        npcArea[9] = 2;
        npcInterests[9][0][0] = 5;
        npcInterests[9][0][1] = 20;
        npcInterests[9][0][2] = 3;
        npcInterests[9][1][0] = 10;
        npcInterests[9][1][1] = 20;
        npcInterests[9][1][2] = 4;
        npcInterests[9][2][0] = 5;
        npcInterests[9][2][1] = 10;
        npcInterests[9][2][2] = 2;
        npcInterests[9][3][0] = 0;
        npcInterests[9][3][1] = 10;
        npcInterests[9][3][2] = 10;
        names[10] = "Mary-Anne";
        npcs[10][0] = 3;
        npcs[10][1] = 12;
        npcs[10][2] = 5;
        npcs[10][3] = 3;
        npcs[10][4] = 0;
        npcArea[10] = 3;
        npcInterests[10][0][0] = 5;
        npcInterests[10][0][1] = 15;
        npcInterests[10][0][2] = 2;
        npcInterests[10][1][0] = 0;
        npcInterests[10][1][1] = 10;
        npcInterests[10][1][2] = 10;
        npcInterests[10][2][0] = 10;
        npcInterests[10][2][1] = 15;
        npcInterests[10][2][2] = 5;
        npcInterests[10][3][0] = 0;
        npcInterests[10][3][1] = 10;
        npcInterests[10][3][2] = 1;
        names[11] = "Martin";
        npcs[11][0] = 0;
        npcs[11][1] = 2;
        npcs[11][2] = 2;
        npcs[11][3] = 5;
        npcs[11][4] = 0;
        npcArea[11] = 4;
        npcInterests[11][0][0] = 0;
        npcInterests[11][0][1] = 10;
        npcInterests[11][0][2] = 10;
        npcInterests[11][1][0] = 15;
        npcInterests[11][1][1] = 25;
        npcInterests[11][1][2] = 2;
        npcInterests[11][2][0] = 10;
        npcInterests[11][2][1] = 25;
        npcInterests[11][2][2] = 5;
        npcInterests[11][3][0] = 15;
        npcInterests[11][3][1] = 25;
        npcInterests[11][3][2] = 3;
        // The first eight characters also appear as entries 10..17 of the item table.
        for (int i = 0; i < 8; i++) {
            // This runs after every character is filled because it reads npcArea and
            // npcs. Rows 10..17 are written only here. Since row 39 is also set, the
            // item table needs at least 40 rows.
            waypoints[10 + i][0] = npcArea[i];
            waypoints[10 + i][1] = npcs[i][1];
            waypoints[10 + i][2] = npcs[i][2];
        }
        // Column 4 is rebuilt for every character from traits: traits[4]*250, plus
        // (traits[3]-2)*500 when the character's type parity differs from playerType's. Example:
        // traits[4]=2 and traits[3]=3 give 500 for matching parity and 1000 otherwise. A
        // traits[3] below 2 makes the extra term negative. The zeros written earlier for column
        // 4 are always replaced here.
        for (int i = 0; i < 12; i++) {
            npcs[i][4] = traits[4] * 250;
            if ((playerType & 1) != (npcs[i][0] & 1)) {
                npcs[i][4] += (traits[3] - 2) * 500;
            }
            if (reducedGraphics) {
                npcs[i][0] = npcs[i][0] & 1;
            }
        }
    }

    public void paint(Graphics graphics) {
        // Green is the default fill; play states tint it by time of day, panels use black, and the
        // title and loading screens use white.
        graphics.setColor(0, 128, 0);
        if (state == 2 || state == 3) {
            // Background fades in and out with the time of day.
            if (timeOfDay > 2400 && timeOfDay < 4800) {
                // Example: timeOfDay 3600 gives a green level of (3600 - 2400) / 12 = 100 while
                // the background brightens toward 07:59.
                graphics.setColor(30, (timeOfDay - 2400) / 12, 30);
            } else if (timeOfDay > 4799 && timeOfDay < 10800) {
                graphics.setColor(30, 200, 30);
            } else if (timeOfDay > 10799 && timeOfDay < 13200) {
                graphics.setColor(30, 200 - (timeOfDay - 10800) / 12, 30);
            } else {
                graphics.setColor(30, 0, 30);
            }
        }
        if (state == 4) {
            graphics.setColor(0, 0, 0);
        }
        if (state == 1 || state == 9 || state == 99) {
            graphics.setColor(255, 255, 255);
        }
        graphics.fillRect(0, 0, getWidth(), getHeight());
        if (state == 99) {
            // Loading screen with progress bar.
            graphics.setColor(127, 127, 127);
            // The title and subtitle are joined when they fit the width less 10 px; otherwise only
            // the subtitle is shown.
            if (font.stringWidth(text.getText(1) + text.getText(2)) <= canvasWidth - 10) {
                // The text's bottom sits 14 pixels above the canvas bottom, just above the bar
                // frame.
                graphics.drawString(text.getText(1) + text.getText(2), 2,
                        getHeight() - 14, Graphics.BOTTOM | Graphics.LEFT);
            } else {
                graphics.drawString(text.getText(2), 2, getHeight() - 14, Graphics.BOTTOM | Graphics.LEFT);
            }
            graphics.setColor(255, 0, 0);
            graphics.drawRect(0, getHeight() - 12, getWidth() - 1, 10);
            // The bar length is barUnits tenths of the inner width, e.g. barUnits 6 on a 176-pixel
            // screen gives 6 * 172 / 10 = 103 px.
            graphics.fillRect(2, getHeight() - 10, barUnits * (getWidth() - 4) / 10, 7);
            // The size is rechecked only while loading, so a height that changes after the
            // constructor ran is picked up before play starts.
            if (canvasHeight != getHeight()) {
                canvasHeight = getHeight();
                canvasWidth = getWidth();
                lineHeight = font.getHeight();
                marginY = canvasHeight / 8;
                if (compact) {
                    marginY = 2;
                }
                // Two text lines plus 2 pixels are reserved below the top margin. Example: height
                // 208, font height 16 and margin 26 give (208-26-32-2)/16 = 9 lines. With
                // compact the margin is 2, which gives 10.
                visibleLines = (canvasHeight - marginY - 2 * lineHeight - 2) / lineHeight;
            }
        }
        // This runs for every state after the background fill, so screen content is always drawn
        // over it. drawGame calls drawScreen last where a state has one.
        drawGame(graphics);
    }

/**
 * Runs on the system event thread. Keys first set movement flags or a button number (5 acts as
 * fire), then the current state decides what the press does. Movement flags stay set until
 * keyReleased.
 */
public void keyPressed(int key) {
    int button = 0;
    int gameAction = this.getGameAction(key);
    // The pound key skips the mapping, so it reaches the state logic as a plain press with no
    // button.
    if (key != KEY_POUND) {
        // with inverted controls in state 2 the directions are turned by a quarter
        switch (key) {
            case KEY_NUM1: {
                button = 1;
                break;
            }
            case KEY_NUM2: {
                // With invertedControls in play, up moves -x, down +x, left +y and right -y; menus
                // keep the plain mapping.
                if (this.state == 2 && this.invertedControls) {
                    this.hMove = -1;
                } else {
                    this.moveY = -1;
                }
                button = 2;
                break;
            }
            case KEY_NUM3: {
                button = 3;
                break;
            }
            case KEY_NUM4: {
                if (this.state == 2 && this.invertedControls) {
                    this.moveY = 1;
                    break;
                }
                this.hMove = -1;
                break;
            }
            case KEY_NUM5: {
                button = 5;
                break;
            }
            case KEY_NUM6: {
                if (this.state == 2 && this.invertedControls) {
                    this.moveY = -1;
                    break;
                }
                this.hMove = 1;
                break;
            }
            case KEY_NUM7:
                break;
            case KEY_NUM8: {
                if (this.state == 2 && this.invertedControls) {
                    this.hMove = 1;
                    break;
                }
                this.moveY = 1;
                break;
            }
            case KEY_NUM9: {
                break;
            }
            case KEY_STAR: {
                button = 5;
                break;
            }
            case KEY_NUM0: {
                button = 5;
                break;
            }
            // Raw key codes 9 and 10 are also treated as fire.
            case 9: {
                button = 5;
                break;
            }
            case 10: {
                button = 5;
                break;
            }
            default : {
                // Keys without a digit mapping fall back to the device's game actions, so
                // navigation keys work as directions and fire.
                switch (gameAction) {
                    case UP: {
                        if (this.state == 2 && this.invertedControls) {
                            this.hMove = -1;
                            break;
                        }
                        this.moveY = -1;
                        break;
                    }
                    case LEFT: {
                        if (this.state == 2 && this.invertedControls) {
                            this.moveY = 1;
                            break;
                        }
                        this.hMove = -1;
                        break;
                    }
                    case RIGHT: {
                        if (this.state == 2 && this.invertedControls) {
                            this.moveY = -1;
                            break;
                        }
                        this.hMove = 1;
                        break;
                    }
                    case DOWN: {
                        if (this.state == 2 && this.invertedControls) {
                            this.hMove = 1;
                            break;
                        }
                        this.moveY = 1;
                        break;
                    }
                    case FIRE: {
                        button = 5;
                        break;
                    }
                    default:
                        break;
                }
                break;
            }
        }
    }
    // On the title image any key or direction opens the main menu, screen 40.
    if (this.state == 1) {
        if (button > 0 || this.hMove != 0 || this.moveY != 0) {
            this.state = 9;
            this.screenState = 40;
        }
    } else if (this.state == 2) {
        if (button == 5) {
            // On fire, a shown message is dismissed first, then a pending action is run, and
            // only otherwise is the menu opened.
            if (this.messageTimer > 0) {
                this.messageTimer = 0;
            } else if (this.action > 0) {
                this.endAction();
                // The action is reset after endAction, because endAction reads it.
                this.action = 0;
            } else {
                this.screenState = 5;
                this.maxCursor = 0;
                this.resetCursor();
                this.state = 3;
            }
        }
    } else if (this.state == 3 || this.state == 4 || this.state == 5 || this.state == 9) {
        // The cursor stays within 0..maxCursor; in state 4 with screenState 100, left and right
        // also move it.
        if ((this.moveY == -1 || this.state == 4 && this.screenState == 100 && this.hMove == -1) && this.cursor > 0) {
            --this.cursor;
            --this.cursorRow;
            // cursorRow is kept within 0..visibleLines-1; stepping past either edge shifts
            // scrollOffset instead.
            if (this.cursorRow < 0) {
                --this.scrollOffset;
                ++this.cursorRow;
            }
        }
        if ((this.moveY == 1 || this.state == 4 && this.screenState == 100 && this.hMove == 1) && this.cursor < this.maxCursor) {
            ++this.cursor;
            ++this.cursorRow;
            if (this.cursorRow >= this.visibleLines) {
                ++this.scrollOffset;
                --this.cursorRow;
            }
        }
        if (button == 5) {
            // maxCursor is zeroed before processKeyInput runs, so that call sees 0.
            this.maxCursor = 0;
            this.processKeyInput();
        }
    }
}

/**
 * Every money change also restarts the rising amount that drawGame shows above the player, red for
 * spending and green for income.
 */
private void addMoney(int delta) {
    this.money += delta;
    this.blinkTimer = 1;
    this.lastDelta = delta;
}

/**
 * Undoes an action's hold on the world: it gives skill feedback, clears timers and busy bits,
 * restores the clock rate and moves the player back to returnX/returnY. action must still hold the
 * old value when this runs.
 */
private void endAction() {
    if (this.action == 60) {
        this.mealQuality = 0;
    }
    if (this.action == 70) {
        // Messages 441 and 442 fire when stat/200 (truncated) is more than 2 above the target
        // times 8, or more than 20 below it; e.g. 3000/200 = 15 against bookLevel 2 (16) gives
        // neither.
        if (this.skills[5] / 200 - 2 > this.bookLevel * 8) {
            this.setMessage(441);
        }
        if (this.skills[5] / 200 < this.bookLevel * 8 - 20) {
            this.setMessage(442);
        }
        this.bookLevel = 0;
    }
    // A meal shared through option 605 (topic 5) is used up when the talk ends.
    if (this.action == 80 && this.talkTopic == 5) {
        this.mealQuality = 0;
    }
    // Ending action 9 switches off the TV at tvIndex: its timer and busy bit are cleared, which
    // ends option 303 for nearby seats.
    if (this.action == 9) {
        this.facilities[this.curRegion][this.tvIndex][4] = 0;
        this.facilities[this.curRegion][this.tvIndex][5] = 0;
        int col = this.facilities[this.curRegion][this.tvIndex][1];
        int row = this.facilities[this.curRegion][this.tvIndex][2];
        // Masking with 31 keeps the furniture id and drops the busy bit 32.
        this.tileMap[col][row] = (byte)(this.tileMap[col][row] & 31);
    }
    // These checks run only for a real entry: currentFacility 99 means none, and they apply only while
    // in state 2.
    if (this.action == 57 && this.currentFacility != 99 && this.state == 2) {
        if (this.skills[4] / 200 - 2 > this.facilities[this.curRegion][this.currentFacility][3] * 8) {
            this.setMessage(441);
        }
        if (this.skills[4] / 200 + 20 < this.facilities[this.curRegion][this.currentFacility][3] * 8) {
            this.setMessage(442);
        }
    }
    if (this.action == 14 && this.currentFacility != 99 && this.state == 2) {
        if (this.skills[0] / 200 - 2 > this.facilities[this.curRegion][this.currentFacility][3] * 8) {
            this.setMessage(441);
        }
        if (this.skills[0] / 200 + 20 < this.facilities[this.curRegion][this.currentFacility][3] * 8) {
            this.setMessage(442);
        }
    }
    if (this.action == 8 && this.currentFacility != 99 && this.state == 2) {
        if (this.skills[3] / 200 - 2 > this.facilities[this.curRegion][this.currentFacility][3] * 8) {
            this.setMessage(441);
        }
        if (this.skills[3] / 200 + 20 < this.facilities[this.curRegion][this.currentFacility][3] * 8) {
            this.setMessage(442);
        }
    }
    // The moraleDelta bands are below -30 (420), -30 to -11 (421), 11 to 30 (422) and above 30 (423);
    // -10 to 10 shows nothing.
    if (this.action == 80 && this.moraleDelta < -30) {
        this.setMessage(420);
    }
    if (this.action == 80 && this.moraleDelta < -10 && this.moraleDelta > -31) {
        this.setMessage(421);
    }
    if (this.action == 80 && this.moraleDelta > 10 && this.moraleDelta < 31) {
        this.setMessage(422);
    }
    if (this.action == 80 && this.moraleDelta > 30) {
        this.setMessage(423);
    }
    // The clock returns to baseSpeed from the raised action rate.
    this.timeSpeed = this.baseSpeed;
    this.facilities[this.curRegion][this.currentFacility][4] = 0;
    this.facilities[this.curRegion][this.currentFacility][5] = 0;
    int col = this.facilities[this.curRegion][this.currentFacility][1];
    int row = this.facilities[this.curRegion][this.currentFacility][2];
    this.tileMap[col][row] = (byte)(this.tileMap[col][row] & 31);
    // The tile under the player is cleared before the player jumps to returnX/returnY below, so the old
    // position is the one reset.
    this.tileMap[this.playerX][this.playerY] = (byte)(this.tileMap[this.playerX][this.playerY] & 31);
    // After option 602 the player returns to the room the talk started in; changeRoom puts them at
    // its door and the next lines then restore returnX and returnY.
    if (this.action == 90) {
        this.curRegion = this.prevRegion;
        this.changeRoom(this.curRegion);
    }
    this.playerX = this.returnX;
    this.playerY = this.returnY;
}

/**
 * Any key release stops movement on both axes, even while another direction key is still held.
 */
public void keyReleased(int key) {
    this.hMove = 0;
    this.moveY = 0;
}

public void keyRepeated(int i) {
    if (this.state == 2) {
    }
}

public void pointerDragged(int x, int y) {
}

public void pointerPressed(int x, int y) {
}

public void pointerReleased(int x, int y) {
}

	/**
	 * Draws the play and panel states: the map viewport with walls, floors, furniture, characters
	 * and the player, then the border, stat bars, clock, money, action and relation meters and the
	 * message box. Menu states then call drawScreen, and the title states draw the title image.
	 */
	public void drawGame(Graphics g) {

		//Load the font once, smaller on short screens.

		if(fontChosen == false) {

			// The font is chosen once here, so a height change seen in paint does not change the
			// font.
			if(canvasHeight<255)
				font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
			else
				font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);

			fontChosen = true;
		}

		if ( state == 2 || state == 3 || state == 4){

			// The loop below uses cell offsets (x, y) from the player's cell, so (0, 0) is the
			// player's own cell drawn at the viewport centre.
			int oox = offsetX;
			int ooy = offsetY;
			int spx = playerX;
			int spy = playerY;

			// Defaults for the middle layout, with three stat bars per row.
			int textShiftY = 0, barShiftY = 0, barRowShift = 0, barsPerRow = 3;

			// Default layout: 5-pixel margins and a 45-pixel strip below the map for three bars
			// per row.
			areaX = 5;
			areaY = 5;
			areaWidth = canvasWidth - (areaX * 2);
			areaHeight = canvasHeight - 45;

			// Very short screens use the full canvas for the map and pull the bars and text up
			// over it with negative shifts.
			if(areaHeight<80) {

				areaX = 0;
				areaY = 0;
				areaWidth = canvasWidth;
				areaHeight = canvasHeight;
				textShiftY = -25;
				barShiftY = -30;
				barRowShift = -5;
			}

			// Example: 176 by 208 first gives 166 by 163; both exceed 128, so the layout becomes
			// 156 by 123 at (10, 10), with two bars per row and the text shifted by 75.
			if(areaWidth>128 && areaHeight>128) {

				areaX = 10;
				areaY = 10;
				areaWidth = canvasWidth - (areaX * 2);
				areaHeight = canvasHeight - 85;
				textShiftY = 85 - areaY;
				barsPerRow = 2;
			}

			// The pixel position of the centre cell.
			int centerX = areaWidth / 2 - 15;
			// centerX and centerY are the pixel offsets of the player's cell: 156 / 2 - 15 = 63
			// and 123 / 2 - 7 = 54 in the layout above.
			int centerY = areaHeight / 2 - 7;

			// These bound the cell offsets that can reach the viewport. The example layout gives
			// 69 / 14 = 4 and 93 / 28 = 3, so midColumn is -1 and rows run from -7 to 7.
			int midColumn = ((areaHeight - centerY) / 14) * -1 + ((areaWidth - centerX) / 28) * 1;
			int firstRow = ((areaHeight - centerY) / 14) * -1 + ((areaWidth - centerX) / 28) * -1;
			int lastRow = ((areaHeight - centerY) / 14) * 1 + ((areaWidth - centerX) / 28) * 1;

			//Reset clip to the whole screen, then clip to the map area.
			g.setClip(0, 0, canvasWidth, canvasHeight);
			// Everything in the map is clipped to the viewport, and each sprite later narrows this
			// clip further.
			g.clipRect(areaX, areaY, areaWidth, areaHeight);

			int i = 0;

			if(state == 2 || state == 3) {

				// Rows are walked from back to front so nearer objects overdraw farther ones; the
				// column span i grows until the middle row and then shrinks.
				for (int y=firstRow; y<=lastRow+1; ++y) {

					if(y>(lastRow+1-firstRow)/2) i--;
					else i++;

					for (int x=midColumn-i; x<=midColumn+i; ++x) {

						// Only cells 0 to 28 on both axes are drawn, although the floor test reads
						// neighbours up to two cells beyond.
						if(x+spx >= 0 && y+spy >= 0 && x+spx < 29 && y+spy < 29) {

							//Walls, only when on screen.

							if((-y * tileSize + x * tileSize - oox) + centerX < areaWidth && (-y * tileSize + x * tileSize - oox) + centerX > -28 && (x * (tileSize / 2) + y * 7 - ooy) + centerY < areaHeight+30 && (x * (tileSize / 2) + y * 7 - ooy) + centerY > -14) {

								// Bit 1 draws the right-hand wall image and bit 2 the left-hand
								// one; a door bit 4 hides both.
								byte cell = wallMap[x+spx][y+spy];

								if((cell & 1) == 1 && (cell & 4) == 0)
									g.drawImage(wallRightImage, areaX + (-y * tileSize) + (x * tileSize) - oox + tileSize + centerX, areaY + (x * (tileSize / 2)) + (y * 7) - ooy - 37 + centerY, 20);

								if((cell & 2) == 2 && (cell & 4) == 0)
									g.drawImage(wallLeftImage, areaX + (-y * tileSize) + (x * tileSize) - oox + centerX, areaY + (x * (tileSize / 2)) + (y * 7) - ooy - 37 + centerY, 20);
							}

							//Floor and furniture, only when on screen.

							if((-y * tileSize + x * tileSize - oox) + centerX < areaWidth && (-y * tileSize + x * tileSize - oox) + centerX > -28 && (x * (tileSize / 2) + y * 7 - ooy) + centerY < areaHeight+15 && (x * (tileSize / 2) + y * 7 - ooy) + centerY > -14) {

								// The floor kind is the upper part of the wallMap byte written by
								// markRegion; kinds 1 to 5 select the five floor images.
								int floorKind = wallMap[x+spx][y+spy] / 8;

								//The floor is skipped where walls or tall furniture cover it, and behind the dialog box.

								if(((wallMap[x+spx+1][y+spy] & 6) != 2 || (wallMap[x+spx+1][y+spy+1] & 6) != 2)
										&& ((wallMap[x+spx+2][y+spy+1] & 6) != 2 || (wallMap[x+spx+2][y+spy+2] & 6) != 2)
										&& ((wallMap[x+spx][y+spy+1] & 5) != 1 || (wallMap[x+spx+1][y+spy+1] & 5) != 1)
										&& ((wallMap[x+spx+1][y+spy+2] & 5) != 1 || (wallMap[x+spx+2][y+spy+2] & 5) != 1)
										&& (tileMap[x+spx][y+spy] & 31) != 3
										&& (tileMap[x+spx+1][y+spy+1] & 31) != 3
										&& (tileMap[x+spx][y+spy] & 31) != 4
										&& (tileMap[x+spx][y+spy] & 31) != 5
										&& (tileMap[x+spx+1][y+spy+1] & 31) != 11
										&& (tileMap[x+spx][y+spy] & 31) != 13
										&& (tileMap[x+spx+1][y+spy+1] & 31) != 13
										&& (tileMap[x+spx][y+spy] & 31) != 14
										&& (tileMap[x+spx+1][y+spy+1] & 31) != 14
										&& (tileMap[x+spx][y+spy] & 31) != 16
										&& (tileMap[x+spx+1][y+spy+1] & 31) != 16
										&& (-y * tileSize + x * tileSize - oox) + centerX < areaWidth
										&& (-y * tileSize + x * tileSize - oox) + centerX > -28
										&& (x * (tileSize / 2) + y * 7 - ooy) + centerY < areaHeight
										&& (x * (tileSize / 2) + y * 7 - ooy) + centerY > -14
										&& (state == 2
										|| (-y * tileSize + x * tileSize - oox) + centerX >= canvasWidth - marginX - 32
										|| (-y * tileSize + x * tileSize - oox) + centerX <= marginX
										|| (x * (tileSize / 2) + y * 7 - ooy) + centerY >= marginY + 2 * lineHeight + maxCursor * lineHeight - 14
										|| (x * (tileSize / 2) + y * 7 - ooy) + centerY <= marginY)) {

									if(floorKind == 1) {
										g.drawImage(woodSquareImage, areaX + (-y * tileSize) + (x * tileSize) - oox + centerX, areaY + (x * (tileSize / 2)) + (y * (tileSize / 2)) - ooy + centerY, 20);
									}

									if(floorKind == 2) {
										g.drawImage(bathSquareImage, areaX + (-y * tileSize) + (x * tileSize) - oox + centerX, areaY + (x * (tileSize / 2)) + (y * (tileSize / 2)) - ooy + centerY, 20);
									}

									if(floorKind == 3) {
										g.drawImage(kitchenSquareImage, areaX + (-y * tileSize) + (x * tileSize) - oox + centerX, areaY + (x * (tileSize / 2)) + (y * (tileSize / 2)) - ooy + centerY, 20);
									}

									if(floorKind == 4) {
										g.drawImage(fitnessSquareImage, areaX + (-y * tileSize) + (x * tileSize) - oox + centerX, areaY + (x * (tileSize / 2)) + (y * (tileSize / 2)) - ooy + centerY, 20);
									}

									if(floorKind == 5) {
										g.drawImage(wood2SquareImage, areaX + (-y * tileSize) + (x * tileSize) - oox + centerX, areaY + (x * (tileSize / 2)) + (y * (tileSize / 2)) - ooy + centerY, 20);
									}
								}

								// Each furniture id is drawn with its own upward shift so that the
								// image's foot sits on the cell.
								int tile = tileMap[x+spx][y+spy] & 31;

								if(tile == 1)
									g.drawImage(bedRightImage, areaX + (-y * tileSize) + (x * tileSize) - oox - 2 + centerX, areaY + (x * (tileSize / 2)) + (y * (tileSize / 2)) - ooy - 13 + centerY, 20);

								if(tile == 2)
									g.drawImage(bedLeftImage, areaX + (-y * tileSize) + (x * tileSize) - oox + centerX, areaY + (x * (tileSize / 2)) + (y * (tileSize / 2)) - ooy - 9 + centerY, 20);

								if(tile == 3)
									g.drawImage(showerImage, areaX + (-y * tileSize) + (x * tileSize) - oox + centerX, areaY + (x * (tileSize / 2)) + (y * (tileSize / 2)) - ooy - 38 + centerY, 20);

								if(tile == 4)
									g.drawImage(bathtubRightImage, areaX + (-y * tileSize) + (x * tileSize) - oox + centerX, areaY + (x * (tileSize / 2)) + (y * (tileSize / 2)) - ooy - 10 + centerY, 20);

								if(tile == 5)
									g.drawImage(bathtubLeftImage, areaX + (-y * tileSize) + (x * tileSize) - oox + centerX, areaY + (x * (tileSize / 2)) + (y * (tileSize / 2)) - ooy - 10 + centerY, 20);

								if(tile == 6)
									g.drawImage(bookshelfImage, areaX + (-y * tileSize) + (x * tileSize) - oox + 1 + centerX, areaY + (x * (tileSize / 2)) + (y * (tileSize / 2)) - ooy - 30 + centerY, 20);

								if(tile == 7)
									g.drawImage(computerImage, areaX + (-y * tileSize) + (x * tileSize) - oox + centerX, areaY + (x * (tileSize / 2)) + (y * (tileSize / 2)) - ooy - 18 + centerY, 20);

								if(tile == 8) {

									g.drawImage(fitnessImage, areaX + (-y * tileSize) + (x * tileSize) - oox + centerX, areaY + (x * (tileSize / 2)) + (y * (tileSize / 2)) - ooy - 26 + centerY, 20);

									// A busy machine of id 8 blinks a short line for two of every
									// four frames.
									if((tileMap[x+spx][y+spy] & 32) == 32 && animFrame % 4 < 2) {
										g.setColor(0, 0, 0);
										g.drawLine(areaX + (-y * tileSize) + (x * tileSize) - oox + 4 + centerX + 4, areaY + (x * (tileSize / 2)) + (y * (tileSize / 2)) - ooy + 4 + centerY, areaX + (-y * tileSize) + (x * tileSize) - oox + 4 + centerX + 4, areaY + (x * (tileSize / 2)) + (y * (tileSize / 2)) - ooy + 4 + centerY + 2);
									}
								}

								if(tile == 9) {

									g.drawImage(tvImage, areaX + (-y * tileSize) + (x * tileSize) - oox + 4 + centerX, areaY + (x * (tileSize / 2)) + (y * (tileSize / 2)) - ooy - 16 + centerY, 20);

									//Switched on: random coloured lines on the screen.

									if((tileMap[x+spx][y+spy] & 32) == 32) {

										// A busy TV shows nine lines of random colours across its
										// screen every frame.
										for(int j=0;j<9;j++) {
											g.setColor(randomInt(255), randomInt(255), randomInt(255));
											g.drawLine(areaX + (-y * tileSize) + (x * tileSize) - oox + 4 + centerX + 8, areaY + (x * (tileSize / 2)) + (y * (tileSize / 2)) - ooy - 16 + centerY + 9 + j, areaX + (-y * tileSize) + (x * tileSize) - oox + 4 + centerX + 20, areaY + (x * (tileSize / 2)) + (y * (tileSize / 2)) - ooy - 16 + centerY + 6 - 2 + j);
										}
									}
								}

								if(tile == 10)
									g.drawImage(tableImage, areaX + (-y * tileSize) + (x * tileSize) - oox + centerX, areaY + (x * (tileSize / 2)) + (y * (tileSize / 2)) - ooy - 12 + centerY, 20);

								if(tile == 11)
									g.drawImage(sinkImage, areaX + (-y * tileSize) + (x * tileSize) - oox + centerX, areaY + (x * (tileSize / 2)) + (y * (tileSize / 2)) - ooy - 16 + centerY, 20);

								if(tile == 12)
									g.drawImage(chairImage, areaX + (-y * tileSize) + (x * tileSize) - oox + 4 + centerX, areaY + (x * (tileSize / 2)) + (y * (tileSize / 2)) - ooy - 17 + centerY, 20);

								if(tile == 13)
									g.drawImage(armchairImage, areaX + (-y * tileSize) + (x * tileSize) - oox + centerX, areaY + (x * (tileSize / 2)) + (y * (tileSize / 2)) - ooy - 18 + centerY, 20);

								if(tile == 14)
									g.drawImage(stoveImage, areaX + (-y * tileSize) + (x * tileSize) - oox + centerX, areaY + (x * (tileSize / 2)) + (y * (tileSize / 2)) - ooy - 17 + centerY, 20);

								if(tile == 15)
									g.drawImage(counterImage, areaX + (-y * tileSize) + (x * tileSize) - oox + centerX, areaY + (x * (tileSize / 2)) + (y * (tileSize / 2)) - ooy - 18 + centerY, 20);

								if(tile == 16)
									g.drawImage(fridgeImage, areaX + (-y * tileSize) + (x * tileSize) - oox + 2 + centerX, areaY + (x * (tileSize / 2)) + (y * (tileSize / 2)) - ooy - 25 + centerY, 20);

								if(tile == 17)
									g.drawImage(toiletImage, areaX + (-y * tileSize) + (x * tileSize) - oox + 4 + centerX, areaY + (x * (tileSize / 2)) + (y * (tileSize / 2)) - ooy - 30 + centerY, 20);
							}
						}

						//Blinking marker on the selected cell.

						if(x+spx == doorX && y+spy == doorY && animFrame % 10 < 5) {
							g.drawImage(bathSquareImage, areaX + (-y * tileSize) + (x * tileSize) - oox + centerX, areaY + (x * (tileSize / 2)) + (y * (tileSize / 2)) - ooy + centerY, 20);
						}

						//Draw the inhabitants standing on this cell.

						for (int j=0; j<npcCount; ++j) {

							//Check to see if we're not drawing people outside the map's x or y bounds

							if(npcArea[j] == curRegion && x+spx == npcs[j][1] && y+spy == npcs[j][2]
									&& areaX + (-y * tileSize) + (x * tileSize) + 6 + centerX - oox - npcOffsetX[j] > areaX-16
									&& areaX + (-y * tileSize) + (x * tileSize) + 6 + centerX - oox - npcOffsetX[j] < areaX + areaWidth
									&& areaY + (x * (tileSize / 2)) + (y * (tileSize / 2)) - 25 + centerY - ooy - npcOffsetY[j] > areaY-35
									&& areaY + (x * (tileSize / 2)) + (y * (tileSize / 2)) - 25 + centerY - ooy - npcOffsetY[j] < areaY + areaHeight) {

								//If walking, pick the animation frame.

								int animation;

								// Odd step frames use the second sprite row, 35 px down in the
								// sheet, which gives a two-frame walk.
								if(npcStep[j] > 0 && npcStep[j] % 2 == 1) animation = 1;
								else animation = 0;

								int npcX = areaX + (-y * tileSize) + (x * tileSize) + 6 + centerX - oox - npcOffsetX[j];
								int npcY = areaY + (x * (tileSize / 2)) + (y * (tileSize / 2)) - 25 + centerY - ooy - npcOffsetY[j];

								// Sprite sheets hold 16 by 35 frames; the clip shows one frame,
								// and facing picks the column through the image shift (0, 16, 32
								// or 48 px).
								g.clipRect(npcX, npcY, 16, 35);

								if(npcFacing[j] == 1) {
									g.drawImage(characterImages[npcs[j][0]], npcX - 32, npcY - 35 * animation, 20);
								}

								else if(npcFacing[j] == 2) {
									g.drawImage(characterImages[npcs[j][0]], npcX - 16, npcY - 35 * animation, 20);
								}

								else if(npcFacing[j] == 3) {
									g.drawImage(characterImages[npcs[j][0]], npcX - 48, npcY - 35 * animation, 20);
								}

								else if(npcFacing[j] == 0) {
									g.drawImage(characterImages[npcs[j][0]], npcX, npcY - 35 * animation, 20);
								}

								// Restores the viewport clip for the next cell.
								g.setClip(areaX, areaY, areaWidth, areaHeight);
							}
						}

						int spriteX = 0;
						int spriteY = 0;
						int spriteOffset = 0;

						//The player stands on the centre cell.

						if(x==0 && y==0) {

							// These compare the full tileMap value including bit 32, so 33, 35,
							// 36, 40, 44, 45 and 49 are ids 1, 3, 4, 8, 12, 13 and 17 in use; each
							// is drawn with the player only partly visible.
							if(tileMap[x+spx][y+spy] == 33) {
								// Action 90 draws a second character from npcs[targetNpc][0],
								// and both get a random 0 to 1 px jitter.
								if(action != 90) {

									spriteX = 11;
									spriteY = -12;

									g.clipRect(areaX + (-y * tileSize) + (x * tileSize) + spriteX + centerX, areaY + (x * (tileSize / 2)) + (y * (tileSize / 2)) + spriteY + centerY, 16, 10);

									g.drawImage(characterImages[playerType], areaX + (-y * tileSize) + (x * tileSize) + spriteX + centerX - 64, areaY + (x * (tileSize / 2)) + (y * (tileSize / 2)) + spriteY + centerY - 35, 20);

									g.setClip(areaX, areaY, areaWidth, areaHeight);
								}

								else {

									spriteX = 6;
									spriteY = -14;

									g.clipRect(areaX + (-y * tileSize) + (x * tileSize) + spriteX + centerX, areaY + (x * (tileSize / 2)) + (y * (tileSize / 2)) + spriteY + centerY, 16, 9);

									g.drawImage(characterImages[playerType], areaX + (-y * tileSize) + (x * tileSize) + spriteX + centerX - 64, areaY + (x * (tileSize / 2)) + (y * (tileSize / 2)) + spriteY + centerY - randomInt(2) - 35, 20);

									g.setClip(areaX, areaY, areaWidth, areaHeight);

									spriteX = 12;
									spriteY = -12;

									g.clipRect(areaX + (-y * tileSize) + (x * tileSize) + spriteX + centerX, areaY + (x * (tileSize / 2)) + (y * (tileSize / 2)) + spriteY + centerY, 16, 9);

									g.drawImage(characterImages[npcs[targetNpc][0]], areaX + (-y * tileSize) + (x * tileSize) + spriteX + centerX - 64, areaY + (x * (tileSize / 2)) + (y * (tileSize / 2)) + spriteY + centerY - randomInt(2) - 35, 20);

									g.setClip(areaX, areaY, areaWidth, areaHeight);
								}
							}

							else if(tileMap[x+spx][y+spy] == 35) {

								spriteX = 6;
								spriteY = -25;

								g.clipRect(areaX + (-y * tileSize) + (x * tileSize) + spriteX + centerX, areaY + (x * (tileSize / 2)) + (y * (tileSize / 2)) + spriteY + centerY, 16, 29);

								g.drawImage(characterImages[playerType], areaX + (-y * tileSize) + (x * tileSize) + spriteX + centerX - 64, areaY + (x * (tileSize / 2)) + (y * (tileSize / 2)) + spriteY + centerY - 35, 20);

								g.setClip(areaX, areaY, areaWidth, areaHeight);
							}

							else if(tileMap[x+spx][y+spy] == 36) {

								// A random 0 to 2 pixel shift each frame makes the player bob
								// while in this object.
								spriteOffset = randomInt(3);
								spriteX = 5;
								spriteY = -11;

								g.clipRect(areaX + (-y * tileSize) + (x * tileSize) + spriteX + centerX, areaY + (x * (tileSize / 2)) + (y * (tileSize / 2)) + spriteY + centerY + spriteOffset, 16, 11 - spriteOffset);

								g.drawImage(characterImages[playerType], areaX + (-y * tileSize) + (x * tileSize) + spriteX + centerX - 64, areaY + (x * (tileSize / 2)) + (y * (tileSize / 2)) + spriteY + spriteOffset + centerY - 35, 20);

								g.setClip(areaX, areaY, areaWidth, areaHeight);
							}

							else if(tileMap[x+spx][y+spy] == 40) {

								spriteOffset = randomInt(3);
								spriteX = 7;
								spriteY = -31;

								g.clipRect(areaX + (-y * tileSize) + (x * tileSize) + spriteX + centerX, areaY + (x * (tileSize / 2)) + (y * (tileSize / 2)) + spriteY + centerY + spriteOffset, 16, 34);

								g.drawImage(characterImages[playerType], areaX + (-y * tileSize) + (x * tileSize) + spriteX + centerX - 48, areaY + (x * (tileSize / 2)) + (y * (tileSize / 2)) + spriteY + spriteOffset + centerY, 20);

								g.setClip(areaX, areaY, areaWidth, areaHeight);
							}

							else if(tileMap[x+spx][y+spy] == 44 || tileMap[x+spx][y+spy] == 45) {

								spriteX = 4;
								spriteY = -25;

								g.clipRect(areaX + (-y * tileSize) + (x * tileSize) + spriteX + centerX, areaY + (x * (tileSize / 2)) + (y * (tileSize / 2)) + spriteY + centerY, 16, 34);

								g.drawImage(characterImages[playerType], areaX + (-y * tileSize) + (x * tileSize) + spriteX + centerX - 64, areaY + (x * (tileSize / 2)) + (y * (tileSize / 2)) + spriteY + centerY, 20);

								g.setClip(areaX, areaY, areaWidth, areaHeight);
							}

							else if(tileMap[x+spx][y+spy] == 49) {
								spriteX = 5;
								spriteY = -26;

								g.clipRect(areaX + (-y * tileSize) + (x * tileSize) + spriteX + centerX, areaY + (x * (tileSize / 2)) + (y * (tileSize / 2)) + spriteY + centerY, 16, 34);

								g.drawImage(characterImages[playerType], areaX + (-y * tileSize) + (x * tileSize) + spriteX + centerX - 64, areaY + (x * (tileSize / 2)) + (y * (tileSize / 2)) + spriteY + centerY, 20);

								g.setClip(areaX, areaY, areaWidth, areaHeight);
							}

							else {

								// Default case: the player is standing or walking, with a full 16
								// by 35 clip.
								spriteX = 6;
								spriteY = -25;

								// While a step runs beside a left-hand wall one cell ahead in +x,
								// the clip is narrowed to 12 px so the sprite does not overlap
								// that wall.
								if (((wallMap[spx+1][spy] & 6) == 2) && (stepFrames > 0))
									g.clipRect(areaX + (-y * tileSize) + (x * tileSize) + spriteX + centerX, areaY + (x * (tileSize / 2)) + (y * (tileSize / 2)) + spriteY + centerY, 12, 35);
								else
									g.clipRect(areaX + (-y * tileSize) + (x * tileSize) + spriteX + centerX, areaY + (x * (tileSize / 2)) + (y * (tileSize / 2)) + spriteY + centerY, 16, 35);

								//Pick the sprite column from the walking direction or facing.

								if(stepX != -1 && facing != 1) {
									// Column chosen from stepY or facing: -16 is column 1, -48
									// column 3, 0 column 0, and the fallback -32 column 2. An odd
									// walkCounter while walking selects the second row.
									if(stepY == 1 || facing == 2) {
										spriteOffset = 0;

										if(stepFrames > 0) {
											if(walkCounter % 2 == 1) spriteOffset = 1;
											else spriteOffset = 0;
										}

										g.drawImage(characterImages[playerType], areaX + (-y * tileSize) + (x * tileSize) + spriteX + centerX - 16, areaY + (x * (tileSize / 2)) + (y * (tileSize / 2)) + spriteY - spriteOffset * 35 + centerY, 20);
									}

									else if(stepY == -1 || facing == 3) {
										spriteOffset = 0;

										if(stepFrames > 0) {
											if(walkCounter % 2 == 1) spriteOffset = 1;
											else spriteOffset = 0;
										}

										g.drawImage(characterImages[playerType], areaX + (-y * tileSize) + (x * tileSize) + spriteX + centerX - 48, areaY + (x * (tileSize / 2)) + (y * (tileSize / 2)) + spriteY - spriteOffset * 35 + centerY, 20);
									}

									else if((stepX == 0 && stepY == 0) || stepX==1 || facing==0) {
										spriteOffset = 0;
										if(stepFrames > 0) {
											if(walkCounter % 2 == 1) spriteOffset = 1;
											else spriteOffset = 0;
										}

										g.drawImage(characterImages[playerType], areaX + (-y * tileSize) + (x * tileSize) + spriteX + centerX, areaY + (x * (tileSize / 2)) + (y * (tileSize / 2)) + spriteY - spriteOffset * 35 + centerY, 20);
									}
								}

								else {
									spriteOffset = 0;
									if(stepFrames > 0) {
										if(walkCounter % 2 == 1) spriteOffset = 1;
										else spriteOffset = 0;
									}

									g.drawImage(characterImages[playerType], areaX + (-y * tileSize) + (x * tileSize) + spriteX + centerX - 32, areaY + (x * (tileSize / 2)) + (y * (tileSize / 2)) + spriteY - spriteOffset * 35 + centerY, 20);
								}

								g.setClip(areaX, areaY, areaWidth, areaHeight);
							}

							//Blue water lines.

							if(tileMap[x+spx][y+spy] == 35) {
								for(int j=0;j<9;j++) {

									g.setColor(0, 0, 255);

									spriteX = randomInt(13)+5;
									spriteY = randomInt(20)-12;

									g.drawLine(areaX + (-y * tileSize) + (x * tileSize) - oox + 4 + centerX + spriteX, areaY + (x * (tileSize / 2)) + (y * (tileSize / 2)) - ooy - 16 + centerY + j + spriteY, areaX + (-y * tileSize) + (x * tileSize) - oox + 4 + centerX + spriteX, areaY + (x * (tileSize / 2)) + (y * (tileSize / 2)) - ooy - 16 + centerY + j + spriteY + randomInt(5)+5);
								}
							}

							//Money gained or spent rises above the player.

							if(blinkTimer > 0) {
								// lastDelta comes from addMoney; 0 counts as a gain and shows "$0"
								// in green.
								if(lastDelta < 0) {
									infoText = "-$" + (-lastDelta);
									g.setColor(255,0,0);
								}

								if(lastDelta >= 0) {
									infoText = "$" + (lastDelta);
									g.setColor(0,255,0);
								}

								// The amount rises one pixel per frame as blinkTimer counts up.
								g.drawString(infoText, areaX + (-y * tileSize) + (x * tileSize) + 6 + centerX + 8, areaY + (x * (tileSize / 2)) + (y * (tileSize / 2)) - 15 + centerY - blinkTimer, Graphics.TOP | Graphics.HCENTER);
							}
						}
					}
				}
			}

			//Draw border and box.

			g.setClip(0, 0, canvasWidth, canvasHeight);

			int outerBorderWidth = areaX;

			if(areaY>0 && areaX>0) {
				// The grey step per ring comes from the strip height below the map. Example: 208 -
				// 123 - 10 = 75 gives 200 / 75 = 2 per line, from white to darker grey.
				int colorDecrement = 200/(canvasHeight - areaHeight - areaY);

				for(i=0;i<=outerBorderWidth;i=i+1) {
					g.setColor((255-(i*colorDecrement)), (255-(i*colorDecrement)), (255-(i*colorDecrement)));

					if(i==0) g.setColor(0, 0, 0);

					g.drawRect(areaX - i, areaY - i, areaWidth-1 + (i*2), areaHeight-1 + (i*2));
				}

				// The strip under the map is filled line by line with the same gradient,
				// continuing from the ring count.
				for(i=outerBorderWidth;i<=canvasHeight - areaHeight - areaY;i=i+1) {
					g.setColor((255-(i*colorDecrement)), (255-(i*colorDecrement)), (255-(i*colorDecrement)));
					g.drawLine(0, areaHeight + areaY + i, canvasWidth, areaHeight + areaY + i);
				}
			}

			if(state != 4 || areaX > 0) {

				//Stat bars with their icons and change arrows.

				int lineWidth = areaWidth/barsPerRow;

				// Each bar is (lineWidth - 4) * stat / 10000 px long. Example: lineWidth 78 and a
				// stat of 5000 give 37 px, drawn red below 1250.
				for(i=0;i<=5;i++) {
					g.setColor(63, 63, 255);
					if(stats[i]<1250) g.setColor(255, 0, 0);
					g.fillRect(areaX + (i%barsPerRow)*(lineWidth)+2, areaY + barShiftY + areaHeight + 4 + ((i/barsPerRow)*(18+barRowShift)) + 2, ((lineWidth-4) * stats[i]/10000), 8);
					g.setColor(0, 0, 0);
					g.drawRect(areaX + (i%barsPerRow)*(lineWidth), areaY + barShiftY + areaHeight + 2 + ((i/barsPerRow)*(18+barRowShift)) + 2, lineWidth-2, 11);

					// Below 2500 the stat icon blinks, showing for three of every six frames.
					if(stats[i] > 2500 || animFrame%6 < 3) {
						g.clipRect(areaX + (i%barsPerRow)*(lineWidth)+4, areaY + barShiftY + areaHeight + 2 + ((i/barsPerRow)*(18+barRowShift)), 16, 16);
						// statIcons is a 3 by 2 grid of 16 px icons: column i % 3 and row i / 3.
						g.drawImage(statIcons, areaX + (i%barsPerRow)*(lineWidth)-(i%3)*16+4, areaY + barShiftY + areaHeight + 2 + ((i/barsPerRow)*(18+barRowShift)) - (i/3)*16, 20);
					}

					g.setClip(0, 0, canvasWidth, canvasHeight);

					// A positive flag shows the left 10 px of upDownIcon, and a negative one shows
					// the next 10 px.
					if(statDelta[i] > 0 && animFrame%6 < 3) {

						g.clipRect(areaX + (i%barsPerRow)*(lineWidth)+20+2, areaY + barShiftY + areaHeight + 2 + ((i/barsPerRow)*(18+barRowShift)), 10, 16);
						g.drawImage(upDownIcon, areaX + (i%barsPerRow)*(lineWidth)+20+2, areaY + barShiftY + areaHeight + 2 + ((i/barsPerRow)*(18+barRowShift)), 20);

						g.setClip(0, 0, canvasWidth, canvasHeight);
					}

					else if(statDelta[i] < 0 && animFrame%6 < 3) {

						g.clipRect(areaX + (i%barsPerRow)*(lineWidth)+20+2, areaY + barShiftY + areaHeight + 2 + ((i/barsPerRow)*(18+barRowShift)), 10, 16);
						g.drawImage(upDownIcon, areaX + (i%barsPerRow)*(lineWidth)+20+2 - 10, areaY + barShiftY + areaHeight + 2 + ((i/barsPerRow)*(18+barRowShift)), 20);

						g.setClip(0, 0, canvasWidth, canvasHeight);
					}
				}
			}

			if(textShiftY > 0 || state < 4) {

					//Clock and money.

					g.setColor(255, 255, 255);

					// Formats timeOfDay as HH:MM. Example: 5130 gives 5130 / 600 = 8 and 530 / 10
					// = 53, so "08:53".
					infoText = "";
					if(timeOfDay/600 < 10) infoText = infoText + "0";
					infoText = infoText + (timeOfDay/600) + ":";
					if(((timeOfDay%600)/10) < 10) infoText = infoText + "0";
					infoText = infoText + ((timeOfDay%600)/10);

					g.drawString(infoText, areaX + areaWidth-2, areaY + areaHeight-2 + textShiftY, Graphics.BOTTOM | Graphics.RIGHT);
					g.drawString("$ "+money, areaX, areaY + areaHeight-2 + textShiftY, Graphics.BOTTOM | Graphics.LEFT);
			}

			// currentFacility is checked against the count before it indexes facilities.
			if ( (action > 0 && currentFacility < facilityCount[curRegion])) {

				// Only while the hour field is 0 is the remaining minute count drawn as a bar, one
				// pixel per minute.
				if(facilities[curRegion][currentFacility][5] == 0 && action < 80) {

					//Progress bar of the current action.

					g.setColor(0, 255, 0);

					g.fillRect(areaX + 6 + centerX + 17, areaY + centerY - 25, facilities[curRegion][currentFacility][4], 4);

				}

				if((action == 80 || action == 90) && actionTime > 0) {

					g.setColor(0, 255, 0);

					// Talk progress is drawn as actionTime pixels, so it shrinks one pixel per
					// slice.
					g.fillRect(areaX + 6 + centerX + 17, areaY + centerY - 25, actionTime, 4);
				}

				//Skill box: icon, level and progress to the next level.

				if(action == 57 || action == 8 || action == 70 || action == 80 || action == 14 || action == 90) {

					// Maps the action to the skill it trains; the icon is the cell at column i % 3
					// and row i / 3 of skillIcons.
					if(action == 14) i = 0;

					if(action == 80) i = 1;

					if(action == 90) i = 2;

					if(action == 8) i = 3;

					if(action == 57) i = 4;

					if(action == 70) i = 5;

					g.setColor(96, 96, 96);
					g.fillRect(areaX + 6 + centerX + 17, areaY + centerY - 20, 46, 28);

					g.setColor(255, 255, 255);
					g.drawRect(areaX + 6 + centerX + 17, areaY + centerY - 20, 46, 27);

					g.clipRect(areaX + 6 + centerX + 20, areaY + centerY - 17, 16, 16);
					g.drawImage(skillIcons, areaX - (i%3)*16+6 + centerX + 20, areaY + centerY - 17 - (i/3)*16, 20);

					g.setClip(0, 0, canvasWidth, canvasHeight);

					g.setColor(255, 0, 0);

					g.fillRect(areaX + 6 + centerX + 21, areaY + centerY, 41, 6);

					g.setColor(0, 255, 0);

					// Level is skills / 200, and progress is the remainder / 5, which is 0 to
					// 39 px inside the 41 px red bar. 450 points give level 2 and 10 px.
					g.fillRect(areaX + 6 + centerX + 20, areaY + centerY + 1, (skills[i]%200)/5, 4);

					g.setColor(255, 255, 255);

					g.drawString("" + (skills[i]/200), areaX + 6 + centerX + 38, areaY + centerY - 17, Graphics.TOP | Graphics.LEFT);
				}
			}

			// The meter for the character in targetNpc. 99 is excluded here.
			if((action == 80 || action == 90) && targetNpc != 99) {

				int boxShift = 0;

				// boxShift is negative when the 58 px box would start above the screen, and
				// subtracting it pushes the box down to the top edge.
				if(areaY + centerY - 38 < 0)
					boxShift = areaY + centerY - 38;

				g.setColor(96, 96, 96);
				g.fillRect(areaX + centerX - 20, areaY + centerY - 38 - boxShift, 24, 58);

				g.setColor(0, 196, 0);
				// The green fill shows the relation out of 57 px. Example: 5000 gives 57 * 5000 /
				// 10000 = 28 px, rising from the bottom.
				g.fillRect(areaX + centerX - 20, areaY + centerY - 38 - boxShift + 58 - (npcs[targetNpc][4]*57)/10000, 24, (npcs[targetNpc][4]*57)/10000);

				g.setColor(255, 255, 255);
				g.drawRect(areaX + centerX - 20, areaY + centerY - 38 - boxShift, 24, 58);

				g.clipRect(areaX + centerX + 9 - 24, areaY + centerY - 33 - boxShift, 16, 16);
				g.drawImage(statIcons, areaX + centerX + 9 - 24 - 32, areaY + centerY - 33 - 16 - boxShift , 20);

				g.setClip(0, 0, canvasWidth, canvasHeight);

				g.clipRect(areaX + centerX + 9 - 24, areaY + centerY + 32 - 33 - boxShift, 16, 16);
				g.drawImage(statIcons, areaX + centerX + 9 - 24, areaY + centerY + 32 - 33 - boxShift, 20);

				g.setClip(0, 0, canvasWidth, canvasHeight);

				// Dark red and dark green 16-pixel halves form the scale on which the moraleDelta
				// bar grows from the middle.
				g.setColor(127, 0, 0);
				g.fillRect(areaX + centerX + 6 - 16, areaY + centerY + 16 - 25 - boxShift, 6, 16);

				g.setColor(0, 127, 0);
				g.fillRect(areaX + centerX + 6 - 16, areaY + centerY - 25 - boxShift, 6, 16);

				// moraleDelta / 3 pixels grow up in green from the middle, or down in red when
				// negative.
				if(moraleDelta > 0) {
					g.setColor(0, 255, 0);
					g.fillRect(areaX + centerX + 6 - 15, areaY + centerY + 16 - 25 - moraleDelta/3 - boxShift, 4, moraleDelta/3);
				}

				if(moraleDelta < 0) {
					g.setColor(255, 0, 0);
					g.fillRect(areaX + centerX + 6 - 15, areaY + centerY + 16 - 25 - boxShift, 4, -moraleDelta/3);
				}
			}

// Message box across the top, lineCount lines tall plus one spare line.
if(messageTimer > 0 && state == 2) {

	g.setColor(255, 255, 255);

	// The box is lineCount + 1 lines tall, so an empty message still gets one spare line.
	g.fillRect(1, 0, canvasWidth-2, (lineCount + 1) * lineHeight);

	g.setColor(0, 0, 0);

	g.drawRect(1, 0, canvasWidth-2, (lineCount + 1) * lineHeight);

	for(int lineIndex=0; lineIndex<lineCount; lineIndex++) {
		g.drawString(lines[lineIndex], canvasWidth / 2, (lineIndex) * lineHeight + (lineHeight / 2), Graphics.TOP | Graphics.HCENTER);
	}
}

		}

		if ( state == 1 || state == 9 ) {

			// Compact mode centres titleImage on the full height without the header image.
			if (!compact) {
				// The title image is centred 15 px below the middle to leave room for the header
				// image above.
				if(titleImage != null)
					g.drawImage(titleImage, canvasWidth / 2, (canvasHeight + 30) / 2, Graphics.VCENTER | Graphics.HCENTER);

				if(titleTextImage != null)
					g.drawImage(titleTextImage, canvasWidth / 2, 2, Graphics.TOP | Graphics.HCENTER);
			}

			else  if(titleImage != null) g.drawImage(titleImage, canvasWidth / 2, (canvasHeight) / 2, Graphics.VCENTER | Graphics.HCENTER);

			g.setColor(80, 160, 255);

			// Text stands in for the header image only in reduced-graphics mode when that image is
			// missing.
			if (reducedGraphics && titleTextImage == null) {
				g.drawString(text.getText(1), canvasWidth / 2, 2, Graphics.TOP | Graphics.HCENTER);
				g.drawString(text.getText(2), canvasWidth / 2, 3 + lineHeight, Graphics.TOP | Graphics.HCENTER);
			}

			g.setColor(127, 127, 127);

			// The footer string is drawn twice, grey and then black 1 px to the left, for a
			// shadow.
			g.drawString("(c)2004 MDES", canvasWidth / 2, canvasHeight - lineHeight - 2, Graphics.TOP | Graphics.HCENTER);
			g.setColor(0, 0, 0);

			g.drawString("(c)2004 MDES", canvasWidth / 2 - 1, canvasHeight - lineHeight - 2, Graphics.TOP | Graphics.HCENTER);

			if ( state == 9 ){
				drawScreen(g);
			}
		}

		// Menus in states 3 and 4 are drawn last, over the map.
		if ( state == 3 || state == 4) {
			drawScreen(g);
		}
	}

   /**
    * Each branch first fills the item tables and then draws. For the list screens, maxCursor is
    * the highest filled item index (screen 41 fills slots 0..2 and sets 2). For the scrolled
    * panels 120, 121 and 130, maxCursor is the number of rows that do not fit.
    */
   public void drawScreen(Graphics graphics) {
      // Main menu: processKeyInput sends 100 to screen 41, 23 to 42 and 101 to 43, and 24 quits.
      if (this.screenState == 40) {
         this.label = this.text.getText(1) + this.text.getText(2);
         if (this.font.stringWidth(this.label) > this.canvasWidth - 2 * this.marginX - 5) {
            this.label = this.text.getText(2);
         }

         this.itemCodes[0] = 100;
         this.itemLabels[0] = this.text.getText(100);
         this.itemCodes[1] = 23;
         this.itemLabels[1] = this.text.getText(23);
         this.itemCodes[2] = 101;
         this.itemLabels[2] = this.text.getText(101);
         this.itemCodes[3] = 24;
         this.itemLabels[3] = this.text.getText(24);
         this.maxCursor = 3;
      }

      // 111 and 112 set playerType to 0 or 1 before the trait presets in screen 45.
      if (this.screenState == 41) {
         this.label = this.text.getText(110);
         this.itemCodes[0] = 299;
         this.itemLabels[0] = this.text.getText(299);
         this.itemCodes[1] = 111;
         this.itemLabels[1] = this.text.getText(111);
         this.itemCodes[2] = 112;
         this.itemLabels[2] = this.text.getText(112);
         this.maxCursor = 2;
      }

      // Slots 1 and 2 go to loadGame; a failed load returns to screen 40.
      if (this.screenState == 42) {
         this.label = this.text.getText(23);
         this.itemCodes[0] = 299;
         this.itemLabels[0] = this.text.getText(299);
         this.itemCodes[1] = 1;
         this.itemLabels[1] = this.text.getText(30) + "1";
         this.itemCodes[2] = 2;
         this.itemLabels[2] = this.text.getText(30) + "2";
         this.maxCursor = 2;
      }

      // Sound menu, reached from the title (43) or from in-game options (18): code 4 enables sound
      // and 5 disables it.
      if (this.screenState == 43 || this.screenState == 18) {
         this.label = this.text.getText(101);
         this.itemCodes[0] = 299;
         this.itemLabels[0] = this.text.getText(299);
         this.itemCodes[1] = 4;
         this.itemLabels[1] = this.text.getText(4);
         this.itemCodes[2] = 5;
         this.itemLabels[2] = this.text.getText(5);
         this.maxCursor = 2;
      }

      // 26 and 27 clear or set invertedControls.
      if (this.screenState == 17) {
         this.label = this.text.getText(25);
         this.itemCodes[0] = 299;
         this.itemLabels[0] = this.text.getText(299);
         this.itemCodes[1] = 26;
         this.itemLabels[1] = this.text.getText(26);
         this.itemCodes[2] = 27;
         this.itemLabels[2] = this.text.getText(27);
         this.maxCursor = 2;
      }

      // Codes 121 to 127 are the seven trait presets applied in processKeyInput.
      if (this.screenState == 45) {
         this.label = this.text.getText(120);
         this.itemCodes[0] = 299;
         this.itemLabels[0] = this.text.getText(299);

         for(int item = 1; item <= 7; ++item) {
            this.itemCodes[item] = 120 + item;
            this.itemLabels[item] = this.text.getText(120 + item);
         }

         this.maxCursor = 7;
      }

      // 141 starts with an empty home and 3000 money (loadLevel 0); 142 starts with a furnished
      // home and 500 (loadLevel 1).
      if (this.screenState == 46) {
         this.label = this.text.getText(140);
         this.itemCodes[0] = 299;
         this.itemLabels[0] = this.text.getText(299);
         this.itemCodes[1] = 141;
         this.itemLabels[1] = this.text.getText(141);
         this.itemCodes[2] = 142;
         this.itemLabels[2] = this.text.getText(142);
         this.maxCursor = 2;
      }

      // In-game menu: 11 opens building, 10 options, 12 the stats panel (120) and 13 the score
      // panel (130).
      if (this.screenState == 5) {
         this.label = this.text.getText(9);
         this.itemCodes[0] = 299;
         this.itemLabels[0] = this.text.getText(299);
         this.itemCodes[1] = 11;
         this.itemLabels[1] = this.text.getText(11);
         this.itemCodes[2] = 10;
         this.itemLabels[2] = this.text.getText(10);
         this.itemCodes[3] = 12;
         this.itemLabels[3] = this.text.getText(12);
         this.itemCodes[4] = 13;
         this.itemLabels[4] = this.text.getText(13);
         this.maxCursor = 4;
      }

      // Options: 20 cycles speed, 21 walk smoothness, 25 controls, 101 sound, 22 save, 23 load and
      // 24 save settings and quit.
      if (this.screenState == 6) {
         this.label = this.text.getText(10);
         this.itemCodes[0] = 299;
         this.itemLabels[0] = this.text.getText(299);
         this.itemCodes[1] = 20;
         this.itemLabels[1] = this.text.getText(20);
         this.itemCodes[2] = 21;
         this.itemLabels[2] = this.text.getText(21);
         this.itemCodes[3] = 25;
         this.itemLabels[3] = this.text.getText(25);
         this.itemCodes[4] = 101;
         this.itemLabels[4] = this.text.getText(101);
         this.itemCodes[5] = 22;
         this.itemLabels[5] = this.text.getText(22);
         this.itemCodes[6] = 23;
         this.itemLabels[6] = this.text.getText(23);
         this.itemCodes[7] = 24;
         this.itemLabels[7] = this.text.getText(24);
         this.maxCursor = 7;
      }

      // Example of the count: 17 types minus the two skipped give 15 options after back, so
      // maxCursor is 15.
      if (this.screenState == 7) {
         this.label = this.text.getText(11);
         this.itemCodes[0] = 299;
         this.itemLabels[0] = this.text.getText(299);
         int count = 0;

         // build types 1 and 4 are not offered in this list
         for(int type = 0; type < 17; ++type) {
            if (type != 1 && type != 4) {
               ++count;
               this.itemCodes[count] = 200 + type;
               this.itemLabels[count] = this.text.getText(200 + type);
            }
         }

         this.maxCursor = count;
      }

      if (this.screenState == 8) {
         this.label = this.text.getText(200 + this.buildType);
         this.itemCodes[0] = 299;
         this.itemLabels[0] = this.text.getText(299);

         // facilityTypes[type][1] is the number of options and [0] the unit price. Option n costs
         // price*10*n, so a price of 5 labels option 3 as "$150". The byte values are widened to
         // int, so this cannot overflow.
         for(int item = 1; item <= this.facilityTypes[this.buildType][1]; ++item) {
            this.itemCodes[item] = item;
            this.itemLabels[item] = "$" + this.facilityTypes[this.buildType][0] * 10 * item;
         }

         this.maxCursor = this.facilityTypes[this.buildType][1];
      }

      // Screens 15 (save) and 16 (load) reuse text codes 22 and 23 as labels via screenState + 7.
      if (this.screenState == 15 || this.screenState == 16) {
         this.label = this.text.getText(this.screenState + 7);
         this.itemCodes[0] = 299;
         this.itemLabels[0] = this.text.getText(299);
         this.itemCodes[1] = 1;
         this.itemLabels[1] = this.text.getText(30) + "1";
         this.itemCodes[2] = 2;
         this.itemLabels[2] = this.text.getText(30) + "2";
         this.maxCursor = 2;
      }

      if (this.screenState == 10) {
      }

      if (this.screenState == 20) {
      }

      // The label depends on whether the player already has a job; 702 takes a job in the current
      // region.
      if (this.screenState == 23) {
         if (this.jobType == 0) {
            this.label = this.text.getText(700);
         } else {
            this.label = this.text.getText(701);
         }

         this.itemCodes[0] = 299;
         this.itemLabels[0] = this.text.getText(299);
         this.itemCodes[1] = 702;
         this.itemLabels[1] = this.text.getText(702);
         this.maxCursor = 1;
      }

      // Talk topics 650 to 653 become talkTopic 0 to 3.
      if (this.screenState == 30) {
         this.label = this.text.getText(640);
         this.itemCodes[0] = 299;
         this.itemLabels[0] = this.text.getText(299);

         for(int item = 0; item < 4; ++item) {
            this.itemLabels[item + 1] = this.text.getText(650 + item);
            this.itemCodes[item + 1] = 650 + item;
         }

         this.maxCursor = 4;
      }

      // Region map: five marks on a line for regions 0 to 4, under a sky coloured by time of day
      // above a skyline.
      if (this.screenState == 100) {
         graphics.clipRect(this.areaX, this.areaY, this.areaWidth, this.areaHeight);
         this.maxCursor = 4;
         this.label = this.text.getText(510);

         for(int item = 0; item < 5; ++item) {
            this.itemLabels[item] = this.text.getText(500 + item);
         }

         // Example: areaHeight 123 and lineHeight 16 give a horizon 49 + (123 - 32 - 4 - 49) / 2 =
         // 68 px below the top.
         int horizon = 49 + (this.areaHeight - this.lineHeight * 2 - 4 - 49) / 2;
         // sky colour follows the time of day
         if (this.timeOfDay > 4800 && this.timeOfDay < 10800) {
            graphics.setColor(80, 160, 255);
         } else if ((this.timeOfDay > 3000 && this.timeOfDay <= 4800 || this.timeOfDay >= 10800 && this.timeOfDay < 12600)) {
            graphics.setColor(30, 60, 160);
         } else {
            graphics.setColor(5, 10, 80);
         }

         graphics.fillRect(this.areaX, this.areaY, this.areaWidth, horizon);
         graphics.setColor(0, 64, 0);
         graphics.fillRect(this.areaX, this.areaY + horizon, this.areaWidth, this.areaHeight - horizon);
         // Two copies meet at the centre. With reducedGraphics, a third copy sits centred and the
         // outer two are pushed 21 px apart.
         if (!this.reducedGraphics) {
            graphics.drawImage(this.skylineImage, this.canvasWidth / 2, this.areaY + horizon, Graphics.BOTTOM | Graphics.RIGHT);
            graphics.drawImage(this.skylineImage, this.canvasWidth / 2, this.areaY + horizon, Graphics.BOTTOM | Graphics.LEFT);
         } else {
            graphics.drawImage(this.skylineImage, this.canvasWidth / 2 - 21, this.areaY + horizon, Graphics.BOTTOM | Graphics.RIGHT);
            graphics.drawImage(this.skylineImage, this.canvasWidth / 2, this.areaY + horizon, Graphics.BOTTOM | Graphics.HCENTER);
            graphics.drawImage(this.skylineImage, this.canvasWidth / 2 + 21, this.areaY + horizon, Graphics.BOTTOM | Graphics.LEFT);
         }

         // The line sits 10 px under the horizon but never lower than the two text lines at the
         // bottom.
         int lineY = this.areaY + horizon + 10;
         if (lineY > this.areaY + this.areaHeight - this.lineHeight * 2 - 5) {
            lineY = this.areaY + this.areaHeight - this.lineHeight * 2 - 5;
         }

         graphics.setColor(0, 255, 0);
         graphics.drawLine(this.areaX + 7, lineY, this.areaX + this.areaWidth - 7, lineY);
         // Mark spacing: a width of 156 gives (156 - 14) / 4 = 35 px between regions.
         int step = (this.areaX + this.areaWidth - 7 - (this.areaX + 7)) / 4;

         for(int mark = 0; mark < 5; ++mark) {
            graphics.setColor(127, 127, 127);
            graphics.fillRect(this.areaX + 7 + mark * step - 2, lineY - 2, 5, 5);
         }

         graphics.setColor(255, 255, 255);
         // The cursor square pulses from 0 to 8 px as animFrame % 5 cycles.
         graphics.drawRect(this.areaX + 7 + this.cursor * step - this.animFrame % 5, lineY - this.animFrame % 5, 2 * (this.animFrame % 5), 2 * (this.animFrame % 5));
         graphics.drawString(this.label, this.areaX + 2, this.areaY + 1, 20);
         graphics.drawString(this.itemLabels[this.cursor], this.areaX + 2, this.areaY + this.areaHeight - 2 * this.lineHeight - 1, 20);
         // Slot 0 gets text 511 instead of an hours line, so row 0 of areaHours is never read
         // here.
         if (this.cursor != 0) {
            // red unless the current time lies in the slot's hours (the last slot wraps past midnight)
            if ((this.timeOfDay < this.areaHours[this.cursor][0] * 600 || this.timeOfDay > this.areaHours[this.cursor][1] * 600 || this.cursor >= 4) && (this.timeOfDay < this.areaHours[this.cursor][0] * 600 && this.timeOfDay > this.areaHours[this.cursor][1] % 24 * 600 || this.cursor != 4)) {
               graphics.setColor(255, 0, 0);
            } else {
               graphics.setColor(0, 255, 0);
            }

            // Hours are printed % 24, so region 4 shows "16-4h".
            graphics.drawString(this.text.getText(512) + this.areaHours[this.cursor][0] + "-" + this.areaHours[this.cursor][1] % 24 + "h", this.areaX + 2, this.areaY + this.areaHeight - this.lineHeight - 1, 20);
         } else {
            graphics.drawString(this.text.getText(511), this.areaX + 2, this.areaY + this.areaHeight - this.lineHeight - 1, 20);
         }

         graphics.setClip(0, 0, this.canvasWidth, this.canvasHeight);
      }

      // targetNpc starts at 99, which means no entry is selected. npcs, names and npcInterests
      // are indexed by it, so the guard must stay.
      if (this.screenState == 110 && this.targetNpc != 99) {
         int iconShrink;
         // Shrinking the step from 13 to 10 px lets the star rows overlap when smallScreen or compact
         // is set.
         if (!this.smallScreen && !this.compact) {
            iconShrink = 0;
         } else {
            iconShrink = 3;
         }

         graphics.setColor(127, 0, 0);
         graphics.fillRect(this.areaX, this.areaY + this.areaHeight - this.lineHeight * 4 - 20, this.areaWidth, this.lineHeight * 4 + 20);
         graphics.setColor(255, 255, 255);

         // Each topic row shows (weight + 1) / 2 stars, so weight 10 gives 5 and weight 3 gives 2.
         for(int row = 0; row < 4; ++row) {
            for(int star = 0; star < (this.npcInterests[this.targetNpc][row][2] + 1) / 2; ++star) {
               graphics.clipRect(this.areaX + this.areaWidth - (13 - iconShrink) * star - 13, this.areaY + this.areaHeight - this.lineHeight * (4 - row) + (this.lineHeight - 16) / 2, 13, 12);
               graphics.drawImage(this.starIcon, this.areaX + this.areaWidth - (13 - iconShrink) * star - 26, this.areaY + this.areaHeight - this.lineHeight * (4 - row) + (this.lineHeight - 16) / 2, 20);
               graphics.setClip(0, 0, this.canvasWidth, this.canvasHeight);
            }

            graphics.drawString(this.text.getText(650 + row), this.areaX + 2, this.areaY + this.areaHeight - this.lineHeight * (4 - row), 20);
         }

         graphics.clipRect(this.areaX + 2, this.areaY + this.areaHeight - this.lineHeight * 4 - 18, 16, 16);
         // statIcons and skillIcons are grids of 16 px cells. The negative offsets choose the cell
         // shown through the 16x16 clip, here column 2 of row 1.
         graphics.drawImage(this.statIcons, this.areaX + 2 - 32, this.areaY + this.areaHeight - this.lineHeight * 4 - 18 - 16, 20);
         graphics.setClip(0, 0, this.canvasWidth, this.canvasHeight);
         graphics.setColor(96, 96, 96);
         graphics.fillRect(this.areaX + 2 + 18, this.areaY + this.areaHeight - this.lineHeight * 4 - 16, this.areaWidth - 2 - 18 - 2, 12);
         graphics.setColor(255, 255, 255);
         graphics.drawRect(this.areaX + 2 + 18, this.areaY + this.areaHeight - this.lineHeight * 4 - 16, this.areaWidth - 2 - 18 - 2, 12);
         graphics.setColor(0, 255, 0);
         // npcs[..][4] is read on a 0..10000 scale. Example: areaWidth 120 and a value of 5000
         // give a bar of 98*5000/10000 = 49 px.
         graphics.fillRect(this.areaX + 2 + 20, this.areaY + this.areaHeight - this.lineHeight * 4 - 14, (this.areaWidth - 2 - 16 - 4) * this.npcs[this.targetNpc][4] / 10000, 9);
         int headerHeight = 0;
         // Tall viewports get a 40-pixel header with portrait, name and stars; shorter ones get
         // one line with right-aligned stars; otherwise there is no header.
         if (this.areaHeight > this.lineHeight * 4 + 20 + 40) {
            graphics.setColor(255, 0, 0);
            graphics.fillRect(this.areaX, this.areaY, this.areaWidth, 40);
            graphics.clipRect(this.areaX + 2, this.areaY + 2, 16, 35);
            graphics.drawImage(this.characterImages[this.npcs[this.targetNpc][0]], this.areaX + 2, this.areaY + 2, 20);
            graphics.setClip(0, 0, this.canvasWidth, this.canvasHeight);
            graphics.setColor(192, 0, 0);
            graphics.fillRect(this.areaX + 2 + 18, this.areaY + 2, this.areaWidth - 2 - 19, this.lineHeight);
            graphics.setColor(255, 255, 255);
            this.infoText = this.names[this.targetNpc];
            if (this.targetNpc > 7) {
               this.infoText += " " + this.text.getText(610);
            }

            graphics.drawString(this.infoText, this.areaX + 2 + 20, this.areaY + 2, 20);
            headerHeight = 40;

            for(int star = 0; star < this.npcs[this.targetNpc][3]; ++star) {
               graphics.clipRect(this.areaX + 2 + 18 + star * 13, this.areaY + 2 + this.lineHeight + 2, 13, 12);
               graphics.drawImage(this.starIcon, this.areaX + 2 + 18 + star * 13 - 13, this.areaY + 2 + this.lineHeight + 2, 20);
               graphics.setClip(0, 0, this.canvasWidth, this.canvasHeight);
            }
         } else if (this.areaHeight > this.lineHeight * 4 + this.lineHeight + 4) {
            graphics.setColor(255, 0, 0);
            graphics.fillRect(this.areaX, this.areaY, this.areaWidth, this.lineHeight + 4);

            for(int star = 0; star < this.npcs[this.targetNpc][3]; ++star) {
               graphics.clipRect(this.areaX + this.areaWidth - 2 - star * (13 - iconShrink) - 13, this.areaY + 2, 13, 12);
               graphics.drawImage(this.starIcon, this.areaX + this.areaWidth - 2 - star * (13 - iconShrink) - 26, this.areaY + 2, 20);
               graphics.setClip(0, 0, this.canvasWidth, this.canvasHeight);
            }
            headerHeight = this.lineHeight + 4;

            this.infoText = this.names[this.targetNpc];
            graphics.setColor(255, 255, 255);
            if (this.targetNpc > 7) {
               this.infoText += " " + this.text.getText(610);
            }

            graphics.drawString(this.infoText, this.areaX + 2, this.areaY + 2, 20);
         }

         // The space between the header and the interest block is shaded from bright to half red;
         // a height of 0 or less draws nothing.
         int gradientHeight = this.areaHeight - (this.lineHeight * 4 + 20 + headerHeight);

         for(int line = 0; line < gradientHeight; ++line) {
            graphics.setColor(255 - line * 127 / gradientHeight, 0, 0);
            graphics.drawLine(this.areaX, this.areaY + line + headerHeight, this.areaWidth + this.areaX - 1, this.areaY + line + headerHeight);
         }
      }

      // Stats panel with ten rows: six skill levels, three trait meters and the job rank. cursor
      // hides that many leading rows, so the arrow keys scroll through them.
      if (this.screenState == 120 || this.screenState == 121) {
         int rowHeight = this.lineHeight;
         if (rowHeight < 16) {
            rowHeight = 16;
         }

         // Example: areaHeight 123 and 16-pixel rows give 7 rows, a 4-pixel margin and maxCursor
         // 11 - 7 = 4.
         int rowCount = (this.areaHeight - 2) / rowHeight;
         int margin = (this.areaHeight - 2 - rowCount * rowHeight) / 2;
         this.maxCursor = 11 - rowCount;
         int top = 2;
         graphics.setColor(255, 0, 0);
         graphics.fillRect(this.areaX + 1, this.areaY + top - 1, this.areaWidth - 2, rowHeight);
         graphics.setColor(127, 0, 0);
         graphics.fillRect(this.areaX + 1, this.areaY + top + rowHeight, this.areaWidth - 2, this.areaHeight - (top + rowHeight + 1));
         graphics.setColor(255, 255, 255);
         graphics.drawImage(this.upDownIcon, this.areaX + this.areaWidth - 26, this.areaY + top - 1, 20);
         graphics.drawString(this.text.getText(121 + this.characterType), this.areaX + 2, this.areaY + top, 20);
         int rowY = top + (rowHeight + margin);

         for(int stat = 0; stat < 6; ++stat) {
            // Row text codes: skill 0 uses 650, skills 1 and 2 use 654 and 655, and skills 3 to 5
            // use 651 to 653; the icon comes from the matching cell of skillIcons.
            if (this.cursor < stat + 1 && rowY + rowHeight <= this.areaHeight) {
               if (stat == 0) {
                  graphics.drawString(this.text.getText(650 + stat), this.areaX + 2, this.areaY + rowY, 20);
               }

               if (stat > 0 && stat < 3) {
                  graphics.drawString(this.text.getText(653 + stat), this.areaX + 2, this.areaY + rowY, 20);
               }

               if (stat > 2 && stat < 6) {
                  graphics.drawString(this.text.getText(648 + stat), this.areaX + 2, this.areaY + rowY, 20);
               }

               graphics.clipRect(this.areaX + this.areaWidth - 24 - this.font.stringWidth("XX"), this.areaY + rowY, 16, 16);
               if (stat == 0) {
                  graphics.drawImage(this.skillIcons, this.areaX + this.areaWidth - 24 - this.font.stringWidth("XX"), this.areaY + rowY, 20);
               }

               if (stat == 1) {
                  graphics.drawImage(this.skillIcons, this.areaX + this.areaWidth - 24 - this.font.stringWidth("XX") - 16, this.areaY + rowY, 20);
               }

               if (stat == 2) {
                  graphics.drawImage(this.skillIcons, this.areaX + this.areaWidth - 24 - this.font.stringWidth("XX") - 32, this.areaY + rowY, 20);
               }

               if (stat == 3) {
                  graphics.drawImage(this.skillIcons, this.areaX + this.areaWidth - 24 - this.font.stringWidth("XX"), this.areaY + rowY - 16, 20);
               }

               if (stat == 4) {
                  graphics.drawImage(this.skillIcons, this.areaX + this.areaWidth - 24 - this.font.stringWidth("XX") - 16, this.areaY + rowY - 16, 20);
               }

               if (stat == 5) {
                  graphics.drawImage(this.skillIcons, this.areaX + this.areaWidth - 24 - this.font.stringWidth("XX") - 32, this.areaY + rowY - 16, 20);
               }

               graphics.setClip(0, 0, this.canvasWidth, this.canvasHeight);
               graphics.drawString("" + this.skills[stat] / 200, this.areaX + this.areaWidth - 2, this.areaY + rowY, Graphics.TOP | Graphics.RIGHT);
               rowY += rowHeight;
            }
         }

         // The three skill rows show traits[1], traits[3] and traits[4].
         for(int skill = 0; skill < 3; ++skill) {
            if (this.cursor < skill + 7 && rowY + rowHeight <= this.areaHeight) {
               int levelIndex = 1;
               if (skill == 1) {
                  levelIndex = 3;
               }

               if (skill == 2) {
                  levelIndex = 4;
               }

               // Five stars, with the first traits value of them in the second frame of starIcon
               // (shifted 13 px).
               for(int star = 0; star < 5; ++star) {
                  graphics.clipRect(this.canvasWidth - this.areaX - 15 - star * 10, this.areaY + rowY, 13, 12);
                  if (this.traits[levelIndex] <= star) {
                     graphics.drawImage(this.starIcon, this.canvasWidth - this.areaX - 15 - star * 10, this.areaY + rowY, 20);
                  }

                  if (this.traits[levelIndex] > star) {
                     graphics.drawImage(this.starIcon, this.canvasWidth - this.areaX - 15 - 13 - star * 10, this.areaY + rowY, 20);
                  }

                  graphics.setClip(0, 0, this.canvasWidth, this.canvasHeight);
               }

               graphics.drawString(this.text.getText(660 + skill), this.areaX + 2, this.areaY + rowY, 20);
               rowY += rowHeight;
            }
         }

         // The last panel row shows jobRank on the same five-star meter.
         if (this.cursor < 10 && rowY + rowHeight <= this.areaHeight) {
            for(int star = 0; star < 5; ++star) {
               graphics.clipRect(this.canvasWidth - this.areaX - 15 - star * 10, this.areaY + rowY, 13, 12);
               if (this.jobRank <= star) {
                  graphics.drawImage(this.starIcon, this.canvasWidth - this.areaX - 15 - star * 10, this.areaY + rowY, 20);
               }

               if (this.jobRank > star) {
                  graphics.drawImage(this.starIcon, this.canvasWidth - this.areaX - 15 - 13 - star * 10, this.areaY + rowY, 20);
               }

               graphics.setClip(0, 0, this.canvasWidth, this.canvasHeight);
            }

            graphics.drawString(this.text.getText(470), this.areaX + 2, this.areaY + rowY, 20);
            rowY += rowHeight;
         }
      }

      // Score panel: five categories each capped at 2000, summed to a total out of 10000. Each
      // category takes a text row and a bar row, and cursor hides leading rows.
      if (this.screenState == 130) {
         int rowHeight = this.lineHeight;
         int rowCount = (this.areaHeight - 2) / rowHeight;
         int margin = (this.areaHeight - 2 - rowCount * rowHeight) / 2;
         this.maxCursor = 12 - rowCount;
         if (this.maxCursor < 0) {
            this.maxCursor = 0;
         }

         graphics.setColor(255, 0, 0);
         graphics.fillRect(this.areaX + 1, this.areaY, this.areaWidth - 2, rowHeight * 2 + 1);
         graphics.setColor(127, 0, 0);
         graphics.fillRect(this.areaX + 1, this.areaY + 2 + rowHeight * 2, this.areaWidth - 2, this.areaHeight - (2 + rowHeight * 2));
         int rowY = 2 + margin + 2 * rowHeight;
         // totalScore is reset on every paint because it accumulates the five capped scores below.
         // Without the reset, each repaint would add the total again.
         int score = 0;
         this.totalScore = 0;

         // five partial scores, each capped at 2000, summed into the total
         for(int category = 0; category < 5; ++category) {
            int sum;
            if (category == 0) {
               sum = 0;

               // Example: relations summing to 30000 score 600, jobRank 2 scores 800, skill levels
               // summing to 20 score 240, home levels summing to 10 score 200, and 3000 money
               // scores 600.
               for(int k = 0; k < 12; ++k) {
                  sum += this.npcs[k][4];
               }

               score = sum / 50;
            }

            if (category == 1) {
               score = this.jobRank * 400;
            }

            if (category == 2) {
               sum = 0;

               for(int k = 0; k < 6; ++k) {
                  sum += this.skills[k] / 200;
               }

               score = sum * 8 + 80;
            }

            if (category == 3) {
               sum = 0;

               // Only room 0 counts, and only slots with a type and a level above 0.
               for(int k = 0; k < this.facilityCount[0]; ++k) {
                  if (this.facilities[0][k][3] > 0 && this.facilities[0][k][0] > 0) {
                     sum += this.facilities[0][k][3];
                  }
               }

               score = sum * 20;
            }

            if (category == 4) {
               score = this.money / 5;
            }

            if (score > 2000) {
               score = 2000;
            }

            this.totalScore += score;
            if (this.cursor < category * 2 + 1 && rowY + rowHeight <= this.areaHeight) {
               graphics.setColor(255, 255, 255);
               graphics.drawString(this.text.getText(41 + category) + ": " + score, this.areaX + 4, this.areaY + rowY, 20);
               rowY += rowHeight;
            }

            if (this.cursor < category * 2 + 2 && rowY + rowHeight <= this.areaHeight) {
               if (score < 2000) {
                  graphics.setColor(255, 255, 255);
               } else {
                  graphics.setColor(255, 255, 0);
               }

               graphics.drawRect(this.areaX + 4, this.areaY + rowY + 1, this.areaWidth - 9, rowHeight - 4);
               graphics.setColor(255, 0, 0);
               graphics.fillRect(this.areaX + 5, this.areaY + rowY + 2, this.areaWidth - 10, rowHeight - 5);
               graphics.setColor(0, 255, 0);
               graphics.fillRect(this.areaX + 5, this.areaY + rowY + 2, score * (this.areaWidth - 10) / 2000, rowHeight - 5);
               rowY += rowHeight;
            }
         }

         graphics.setColor(255, 255, 255);
         // The total bar fills totalScore / 10000 of the width; screen 140 follows once the total
         // reaches 10000.
         graphics.drawString(this.text.getText(40) + ": " + this.totalScore, this.areaX + 2, this.areaY + 1, 20);
         graphics.drawRect(this.areaX + 2, this.areaY + rowHeight + 2, this.areaWidth - 4, rowHeight - 4);
         graphics.setColor(127, 0, 0);
         graphics.fillRect(this.areaX + 3, this.areaY + rowHeight + 3, this.areaWidth - 5, rowHeight - 5);
         graphics.setColor(0, 255, 0);
         graphics.fillRect(this.areaX + 3, this.areaY + rowHeight + 3, this.totalScore * (this.areaWidth - 5) / 10000, rowHeight - 5);
      } else if (this.screenState == 140) {
         // End screen shown after the score panel once the total reaches 10000, with the player's
         // sprite centred.
         graphics.setColor(255, 255, 0);
         graphics.fillRect(this.areaX + 1, this.areaY + 1, this.areaWidth - 2, this.areaHeight - 2);
         graphics.setColor(0, 0, 0);
         graphics.drawString(this.text.getText(46), this.canvasWidth / 2, this.areaY + 3, Graphics.TOP | Graphics.HCENTER);
         graphics.drawString(this.text.getText(47 + this.playerType), this.canvasWidth / 2, this.areaY + 4 + this.lineHeight + 2, Graphics.TOP | Graphics.HCENTER);
         graphics.clipRect(this.canvasWidth / 2 - 8, this.areaHeight / 2 - 17 + this.areaY + this.lineHeight, 16, 35);
         graphics.drawImage(this.characterImages[this.playerType], this.canvasWidth / 2 - 8, this.areaHeight / 2 - 17 + this.areaY + this.lineHeight + 2, 20);
         graphics.setClip(0, 0, this.canvasWidth, this.canvasHeight);
      }

      if (this.screenState < 100) {
         int visibleRows;
         // visibleRows is the index of the last row drawn, so at most `visibleLines` rows are shown and
         // the rest scroll.
         if (this.maxCursor < this.visibleLines) {
            visibleRows = this.maxCursor;
         } else {
            visibleRows = this.visibleLines - 1;
         }

         // Shaded bands fade toward the header and footer edges; the band depth is half a line
         // plus one.
         for(int i = 0; i <= this.lineHeight / 2 + 1; ++i) {
            graphics.setColor(255 - (this.lineHeight / 2 + 1 - i) * 16, 255 - (this.lineHeight / 2 + 1 - i) * 16, 255 - (this.lineHeight / 2 + 1 - i) * 16);
            graphics.drawLine(this.marginX, this.marginY + i, this.canvasWidth - this.marginX, this.marginY + i);
            graphics.drawLine(this.marginX, this.marginY + this.lineHeight + 2 - i, this.canvasWidth - this.marginX, this.marginY + this.lineHeight + 2 - i);
            graphics.drawLine(this.marginX, this.marginY + i + (visibleRows + 1) * this.lineHeight + this.lineHeight + 3, this.canvasWidth - this.marginX, this.marginY + i + (visibleRows + 1) * this.lineHeight + this.lineHeight + 3);
            graphics.drawLine(this.marginX, this.marginY + this.lineHeight - i + (visibleRows + 1) * this.lineHeight + this.lineHeight + 3, this.canvasWidth - this.marginX, this.marginY + this.lineHeight - i + (visibleRows + 1) * this.lineHeight + this.lineHeight + 3);
         }

         if (this.screenState == 10 || this.screenState == 11) {
            // Action types are 1-based, hence the -1 into facilityTypes. The option count gives the
            // number of stars, and [3] how many use the second frame.
            for(int i = 0; i < this.facilityTypes[this.facilities[this.curRegion][this.currentFacility][0] - 1][1]; ++i) {
               graphics.clipRect(this.canvasWidth - this.marginX - 15 - i * 10, this.marginY + 1, 13, 12);
               if (this.facilities[this.curRegion][this.currentFacility][3] <= i) {
                  graphics.drawImage(this.starIcon, this.canvasWidth - this.marginX - 15 - i * 10, this.marginY + 1, 20);
               }

               if (this.facilities[this.curRegion][this.currentFacility][3] > i) {
                  graphics.drawImage(this.starIcon, this.canvasWidth - this.marginX - 15 - 13 - i * 10, this.marginY + 1, 20);
               }

               graphics.setClip(0, 0, this.canvasWidth, this.canvasHeight);
            }
         }

         // Character menu header: five stars, of which the first star-count are shown in the
         // second frame.
         if (this.screenState == 20 && this.targetNpc != 99) {
            for(int i = 0; i < 5; ++i) {
               graphics.clipRect(this.canvasWidth - this.marginX - 15 - i * 10, this.marginY + 1, 13, 12);
               if (this.npcs[this.targetNpc][3] <= i) {
                  graphics.drawImage(this.starIcon, this.canvasWidth - this.marginX - 15 - i * 10, this.marginY + 1, 20);
               }

               if (this.npcs[this.targetNpc][3] > i) {
                  graphics.drawImage(this.starIcon, this.canvasWidth - this.marginX - 15 - 13 - i * 10, this.marginY + 1, 20);
               }

               graphics.setClip(0, 0, this.canvasWidth, this.canvasHeight);
            }
         }

         // The topic under the cursor shows its skill icon: topics 1 to 4 map to cells 0, 3, 4 and
         // 5 of skillIcons.
         if (this.screenState == 30 && this.cursor > 0) {
            graphics.clipRect(this.canvasWidth - this.marginX - 16, this.marginY, 16, 16);
            if (this.cursor == 1) {
               graphics.drawImage(this.skillIcons, this.canvasWidth - this.marginX - 16, this.marginY, 20);
            }

            if (this.cursor == 2) {
               graphics.drawImage(this.skillIcons, this.canvasWidth - this.marginX - 16, this.marginY - 16, 20);
            }

            if (this.cursor == 3) {
               graphics.drawImage(this.skillIcons, this.canvasWidth - this.marginX - 16 - 16, this.marginY - 16, 20);
            }

            if (this.cursor == 4) {
               graphics.drawImage(this.skillIcons, this.canvasWidth - this.marginX - 16 - 32, this.marginY - 16, 20);
            }

            graphics.setClip(0, 0, this.canvasWidth, this.canvasHeight);
         }

         graphics.setColor(0, 0, 0);
         // Header box, footer box, grey list area and white highlight bar, all measured in lines
         // from marginY.
         graphics.drawRect(this.marginX, this.marginY, this.canvasWidth - this.marginX * 2, this.lineHeight + 2);
         graphics.drawRect(this.marginX, this.marginY + (visibleRows + 1) * this.lineHeight + this.lineHeight + 3, this.canvasWidth - this.marginX * 2, this.lineHeight + 1);
         graphics.setColor(180, 180, 180);
         graphics.fillRect(this.marginX + 3, this.marginY + this.lineHeight + 3, this.canvasWidth - this.marginX * 2 - 5, this.lineHeight * (visibleRows + 1));
         graphics.setColor(255, 255, 255);
         // cursorRow is the highlighted row within the visible window, not an item index.
         graphics.fillRect(this.marginX + 3, this.marginY + this.lineHeight + 3 + this.cursorRow * this.lineHeight + 1, this.canvasWidth - this.marginX * 2 - 5, this.lineHeight - 1);
         graphics.setColor(0, 0, 0);
         graphics.drawString(this.label, this.marginX + 3, this.marginY + 2, 20);
         graphics.setColor(0, 0, 255);
         if (this.screenState != 8) {
            for(int row = 0; row <= visibleRows; ++row) {
               // Codes 20 and 21 get a fill bar behind their label. The defaults give 2/3 of the
               // width for baseSpeed 2 and (6-4)/4 = 1/2 for walkFrames 4.
               if (this.itemCodes[row + this.scrollOffset] == 20) {
                  graphics.setColor(0, 255, 0);
                  graphics.fillRect(this.marginX + 6, this.marginY + this.lineHeight + 3 + row * this.lineHeight + 3, this.baseSpeed * (this.canvasWidth - this.marginX * 2 - 10) / 3, this.lineHeight - 5);
                  graphics.setColor(0, 0, 255);
               }

               if (this.itemCodes[row + this.scrollOffset] == 21) {
                  graphics.setColor(0, 255, 0);
                  graphics.fillRect(this.marginX + 6, this.marginY + this.lineHeight + 3 + row * this.lineHeight + 3, (6 - this.walkFrames) * (this.canvasWidth - this.marginX * 2 - 10) / 4, this.lineHeight - 5);
                  graphics.setColor(0, 0, 255);
               }

               graphics.drawString(this.itemLabels[row + this.scrollOffset], this.canvasWidth / 2, this.marginY + this.lineHeight + 3 + row * this.lineHeight, Graphics.TOP | Graphics.HCENTER);
            }
         } else {
            // Screen 8 lists prices left-aligned, and row n shows n stars for the option count.
            for(int row = 0; row <= visibleRows; ++row) {
               graphics.drawString(this.itemLabels[row + this.scrollOffset], this.marginX + 3, this.marginY + this.lineHeight + 3 + row * this.lineHeight, 20);

               for(int star = 1; star <= row + this.scrollOffset; ++star) {
                  graphics.clipRect(this.canvasWidth - this.marginX - 5 - star * 10, this.marginY + this.lineHeight + 3 + row * this.lineHeight, 13, 12);
                  graphics.drawImage(this.starIcon, this.canvasWidth - this.marginX - 5 - star * 10 - 13, this.marginY + this.lineHeight + 3 + row * this.lineHeight, 20);
                  graphics.setClip(0, 0, this.canvasWidth, this.canvasHeight);
               }
            }
         }

         // scroll arrow when more items follow below
         if (this.scrollOffset + visibleRows < this.maxCursor) {
            graphics.setColor(0, 0, 0);
            graphics.clipRect(this.canvasWidth - this.marginX - 14, this.marginY + 1 + (visibleRows + 1) * this.lineHeight + this.lineHeight + 3 + this.lineHeight / 2 - 8, 10, 16);
            graphics.drawImage(this.upDownIcon, this.canvasWidth - this.marginX - 14 - 10, this.marginY + 1 + (visibleRows + 1) * this.lineHeight + this.lineHeight + 3 + this.lineHeight / 2 - 8, 20);
            graphics.setClip(0, 0, this.canvasWidth, this.canvasHeight);
         }
      }

   }

	/**
	 * Computes moraleDelta, the morale change for the current cell action, clamped to ±50. If targetNpc
	 * is 99, only the low-stat penalties apply.
	 */
	public void updateMorale() {
		// Works in long so that the product of the difference and the remaining headroom cannot
		// overflow before the division.
		long morale = 0L;
		int baseValue = 0;
		int rangeMin = 0;
		int rangeMax = 0;
		moraleDelta = 0;

		// Without a character, only the tiredness penalties at the end apply.
		if (targetNpc != 99) {
			if (talkTopic < 5) {
				// Topics 0 to 3 read their range and weight from the character's interests.
				rangeMin = npcInterests[targetNpc][talkTopic][0];
				rangeMax = npcInterests[targetNpc][talkTopic][1];
				// From targetNpc 8 onward, topics 0–3 get a bonus in their matching region (4, 3,
				// 1, 2). The job rank replaces the stars when the job is in that region.
				if (targetNpc > 7
						&& ((talkTopic == 0 && curRegion == 4)
						|| (talkTopic == 1 && curRegion == 3)
						|| (talkTopic == 2 && curRegion == 1)
						|| (talkTopic == 3 && curRegion == 2))) {
					// The bonus uses the character's stars unless the player works in this region,
					// in which case jobRank is used.
					if (jobType != curRegion) {
						rangeMin += (npcs[targetNpc][3] - 1) * 6;
						rangeMax += (npcs[targetNpc][3] - 1) * 8;
					}
					if (jobType == curRegion) {
						rangeMin += (jobRank - 1) * 8;
						rangeMax += (jobRank - 1) * 10;
					}
				}
			}
			else if (talkTopic == 5) {
				// Topic 5 (a shared meal) accepts any level up to the character's topic-0 maximum.
				rangeMin = 0;
				rangeMax = npcInterests[targetNpc][0][1];
			}
			else if (talkTopic == 6) {
				// Topic 6 scales the range with the character's stars: 3 stars give 12 to 24.
				rangeMin = npcs[targetNpc][3] * 6 - 6;
				rangeMax = npcs[targetNpc][3] * 8;
			}
			if (talkTopic == 5) {
				// Action 5 scales mealQuality by 200 so that the /200 below yields mealQuality
				// itself.
				baseValue = mealQuality * 200;
			}
			else if (talkTopic == 6) {
				// Topics 1 to 3 use skills 3 to 5; topic 0 uses skill 0 and topic 6 skill 2.
				baseValue = skills[2];
			}
			else if (talkTopic == 0) {
				baseValue = skills[0];
			}
			else if (talkTopic > 0) {
				baseValue = skills[talkTopic + 2];
			}
			int skillLevel = baseValue / 200;
			int moralePenalty = 0;
			if (talkTopic < 5) {
				moralePenalty = npcInterests[targetNpc][talkTopic][2];
			}
			else if (talkTopic == 5) {
				moralePenalty = npcInterests[targetNpc][0][2] / 2 + 4;
			}
			else if (talkTopic == 6) {
				moralePenalty = 10 + traits[3] / 2;
			}
			// The relation is the gap to close: morale shrinks as the relation nears maxAvailable
			// and is 0 once it reaches it.
			int availableMorale = npcs[targetNpc][4];
			// For example, penalty 3, traits[4] 2 and skills[1] 800 give 3000 + 0 + 400 =
			// 3400.
			int maxAvailable = moralePenalty * 1000 + (traits[4] - 2) * 350 + skills[1] / 200 * 100;
			// A different sprite index adds (traits[3] - 2) * 700, which is negative for traits[3]
			// below 2.
			if (playerType != npcs[targetNpc][0]) {
				maxAvailable += (traits[3] - 2) * 700;
			}
			if (availableMorale < maxAvailable) {
				// Every 600 of skills[1] lowers both requirements by one, but never below 1.
				int reqMin = rangeMin - skills[1] / 600;
				int reqMax = rangeMax - skills[1] / 600;
				if (reqMin < 1) { reqMin = 1; }
				if (reqMax < 1) { reqMax = 1; }
				// Example: weight 10 and skills[0] 3000 give level 15; skills[1] 800 lowers the
				// range 10..20 to 9..19, and maxDiff is 50.
				int maxDiff = moralePenalty * 3 + 20;
				// A level below the range gives a loss of the weight times the shortfall.
				if (skillLevel < reqMin) {
					if (talkTopic < 5) {
						morale = -(npcInterests[targetNpc][talkTopic][2] * (reqMin - skillLevel));
					}
					if (talkTopic == 6) {
						morale = -(moralePenalty * (reqMin - skillLevel));
					}
				}
				else {
					if (skillLevel > reqMax + 2) {
						skillLevel = reqMax + 2;
					}
					// reqMax is clamped to at least 1 above, so this division never divides
					// by zero. With the cap at 141, weight is at most (r+2)*100/r, which is 300
					// when r is 1.
					int weight = skillLevel * 100 / reqMax;
					// Continuing the example: weight 15 * 100 / 19 = 78, maxAvailable 11100 and
					// relation 2000 give 39 * 9100 / 11100 = 31.
					morale = (maxDiff * weight / 100L) * (maxAvailable - availableMorale) / maxAvailable;
				}
			}
		}
		// For example, stats[2] of 1500 subtracts (2500-1500)/200 = 5.
		if (stats[2] < 2500) {
			morale -= (2500 - stats[2]) / 200;
		}
		if (stats[0] < 1500) {
			morale -= (1500 - stats[0]) / 200;
		}
		// The clamp keeps a single slice between -50 and 50 whatever the inputs.
		if (morale > 50L) { morale = 50L; }
		if (morale < -50L) { morale = -50L; }
		moraleDelta = (int) morale;
	}

	/**
	 * Returns skill points gained per slice, 0 to 6. It peaks at 4 when the level is 2 to 9 below
	 * the target, drops to 0 more than 4 above it, and is cut when stats[5] or stats[0] is low.
	 */
	public byte experienceGain(int term, byte modifier) {
		int quality = term / 200;
		// The target is modifier * 8 as a byte, which holds for modifiers up to 15.
		byte threshold = (byte) (modifier * 8);
		byte reward;
		// Example: target 24 (modifier 3) and skill 5000 (level 25) land in the "above target"
		// band and give 2.
		if (quality > threshold + 4) {
			reward = 0;
		}
		else if (quality > threshold + 2) {
			reward = 1;
		}
		else if (quality > threshold) {
			reward = 2;
		}
		else if (quality > threshold - 2) {
			reward = 3;
		}
		else if (quality > threshold - 10) {
			reward = 4;
		}
		else if (quality > threshold - 20) {
			reward = 3;
		}
		else {
			reward = 2;
		}
		// Action 14 gains half again: 2 becomes 3 and 4 becomes 6.
		if (action == 14) {
			reward = (byte) (reward * 3 / 2);
		}
		// stats[5] below 2000 costs one point, and below 1000 blocks gain with message 440;
		// stats[0] works the same with 1500 and 500.
		if (stats[5] < 2000) {
			reward--;
		}
		if (stats[5] < 1000) {
			reward = 0;
			setMessage(440);
		}
		if (stats[0] < 1500) {
			reward--;
		}
		if (stats[0] < 500) {
			reward = 0;
			setMessage(440);
		}
		// The two decrements can push the reward below 0, so it is floored.
		if (reward < 0) { reward = 0; }
		return reward;
	}

	/**
	 * Acts on the selected menu item according to screenState. Item 299 means back on most screens.
	 */
	public void processKeyInput() {
		// Set before any change, so the game thread skips tick until this method returns.
		handlingKey = true;

		if (screenState == 40) {
			if (itemCodes[cursor] == 100) { screenState = 41; }
			if (itemCodes[cursor] == 23)  { screenState = 42; }
			if (itemCodes[cursor] == 101) { screenState = 43; }
			if (itemCodes[cursor] == 24)  {
				// Quitting stops the game loop before the midlet exits.
				stopThread();
				this.midlet.quit();
			}
			resetCursor();
		}
		else if (screenState == 41) {
			// Every screen listed in a branch resets the cursor afterwards, so the next menu
			// starts at its first row.
			if (itemCodes[cursor] == 299) { screenState = 40; }
			if (itemCodes[cursor] == 111) { playerType = 0; screenState = 45; }
			if (itemCodes[cursor] == 112) { playerType = 1; screenState = 45; }
			resetCursor();
		}
		else if (screenState == 43) {
			if (itemCodes[cursor] == 299) { screenState = 40; }
			if (itemCodes[cursor] == 4)   {
				screenState = 40;
				controlSound(99);
			}
			if (itemCodes[cursor] == 5)   {
				screenState = 40;
				controlSound(-1);
			}
			resetCursor();
		}
		else if (screenState == 42) {
			if (itemCodes[cursor] == 299) { screenState = 40; }
			else {
				// Tables are reset before the load so its data overwrites fresh values.
				initTables();
				// A successful load needs the play images, which the title screens do not load.
				if (loadGame(itemCodes[cursor])) {
					loadImages();
					setMessage(801);
					state = 2;
				}
				else screenState = 40;
			}
			resetCursor();
		}
		else if (screenState == 45) {
			// Presets set all five traits; 126 is all zeros and 127 all fives.
			if (itemCodes[cursor] != 299) {
				if (itemCodes[cursor] == 121) {
					traits[0] = 2;
					traits[1] = 3;
					traits[2] = 2;
					traits[3] = 3;
					traits[4] = 2;
				}
				if (itemCodes[cursor] == 122) {
					traits[0] = 1;
					traits[1] = 3;
					traits[2] = 5;
					traits[3] = 1;
					traits[4] = 3;
				}
				if (itemCodes[cursor] == 123) {
					traits[0] = 5;
					traits[1] = 5;
					traits[2] = 2;
					traits[3] = 0;
					traits[4] = 1;
				}
				if (itemCodes[cursor] == 124) {
					traits[0] = 0;
					traits[1] = 1;
					traits[2] = 1;
					traits[3] = 5;
					traits[4] = 3;
				}
				if (itemCodes[cursor] == 125) {
					traits[0] = 2;
					traits[1] = 2;
					traits[2] = 1;
					traits[3] = 2;
					traits[4] = 5;
				}
				if (itemCodes[cursor] == 126) {
					traits[0] = 0;
					traits[1] = 0;
					traits[2] = 0;
					traits[3] = 0;
					traits[4] = 0;
				}
				if (itemCodes[cursor] == 127) {
					traits[0] = 5;
					traits[1] = 5;
					traits[2] = 5;
					traits[3] = 5;
					traits[4] = 5;
				}

				// Derived stats are stored scaled by 200, which consumers undo with /200. For
				// example, preset 121 gives skills[0] = 2*3*200 = 1200.
				skills[0] = traits[2] * 3;
				skills[1] = traits[4] * 2;
				skills[2] = traits[3] + traits[2] + traits[4];
				skills[3] = traits[2] + traits[3] * 2;
				skills[4] = traits[0] * 2 + traits[2];
				skills[5] = traits[0] * 2;

				// Presets 121–127 map to characterType 0–6.
				characterType = itemCodes[cursor] - 121;
				// Scaling by 200 turns the base values into skill points at the matching level.
				for (int i = 0; i < 6; i++) {
					skills[i] = skills[i] * 200; }

				// initTables runs after traits and playerType are set, because it derives each
				// character's starting relation from them.
				initTables();

				screenState = 46;
			} else {
				screenState = 41;
			}
			resetCursor();
		}
		else if (screenState == 46) {
			if (itemCodes[cursor] == 299) {
				screenState = 45;
			} else {
				loadImages();
				curRegion = 0;
				// 141 gives level 0 and 142 level 1; loadLevel also rebuilds the other rooms, and
				// changeRoom then draws room 0.
				loadLevel(itemCodes[cursor] - 141);
				changeRoom(curRegion);
				// The start cell (3, 3) replaces the door position that changeRoom set.
				playerX = 3; playerY = 3;
				if (itemCodes[cursor] == 141) money = 3000;
				else money = 500;
				state = 2;
			}
			resetCursor();
		}
		else if (screenState == 5) {
			// Back (299) returns to play; the other codes open submenus or panels in state 4.
			if (itemCodes[cursor] == 299) { state = 2; }
			if (itemCodes[cursor] == 10)  { screenState = 6; }
			if (itemCodes[cursor] == 11)  { screenState = 7; }
			if (itemCodes[cursor] == 12)
				{ screenState = 120; state = 4; }
			if (itemCodes[cursor] == 13)
				{ screenState = 130; state = 4; }
			resetCursor();
		}
		else if (screenState == 6) {
			if (itemCodes[cursor] == 299) { state = 2; resetCursor(); }
			// baseSpeed cycles 1, 2, 3, and walkFrames alternates between 2 and 4.
			if (itemCodes[cursor] == 20)  { baseSpeed += 1; if (baseSpeed > 3) { baseSpeed = 1; } timeSpeed = baseSpeed; }
			// Each press cycles the value; the menu stays open so the new bar shows at once.
			if (itemCodes[cursor] == 21)  { walkFrames += 2; if (walkFrames > 4) { walkFrames = 2; } }
			if (itemCodes[cursor] == 22)  { screenState = 15; resetCursor(); }
			if (itemCodes[cursor] == 23)  { screenState = 16; resetCursor(); }
			if (itemCodes[cursor] == 24)  {
				// Settings are saved before quitting, but the game itself is not.
				saveSettings();
				stopThread();
				this.midlet.quit();
			}
			if (itemCodes[cursor] == 25)  { screenState = 17; resetCursor(); }
			if (itemCodes[cursor] == 101) { screenState = 18; resetCursor(); }
		}
		else if (screenState == 7) {
			if (itemCodes[cursor] == 299) { screenState = 5; resetCursor(); }
			else if (curRegion == 0) {
				// Building is offered only at home (region 0); elsewhere message 461 is shown.
				buildType = itemCodes[cursor] - 200;
				screenState = 8;
				resetCursor();
			}
			else {
				setMessage(461);
				state = 2;
				resetCursor();
			}
		}
		else if (screenState == 8) {
			if (itemCodes[cursor] == 299) { screenState = 7; resetCursor(); }
			// building types 0 and 3 need a free, unflagged tile below the player
			else if (buildType != 0 && buildType != 3
					|| tileMap[playerX][playerY + 1] <= 0
					&& (wallMap[playerX][playerY + 1] & 1) <= 0) {
				// cursor doubles as the quantity here. For example, cursor 2 with a facilityTypes cost
				// of 15 needs a budget of 300.
				if (money < cursor * facilityTypes[buildType][0] * 10) {
					// cursor is the option count, so a price unit of 15 and option 2 cost 300.
					setMessage(460);
					state = 2; resetCursor();
				}
				else {
					// The object is placed on the player's own cell; with ids 1 and 4 placeTile
					// also fills the row below.
					if (addFacility(playerX, playerY, buildType + 1, cursor, 0)) {
						placeTile((byte) playerX, (byte) playerY, (byte) (buildType + 1));
						// The charge equals the checked price.
						addMoney(-cursor * facilityTypes[buildType][0] * 10);
						// After a successful placement, the player steps back one cell.
						if (facing == 0) { playerX -= 1; }
						if (facing == 1) { playerX += 1; }
						if (facing == 2) { playerY -= 1; }
						if (facing == 3) { playerY += 1; }
					} else setMessage(463);
					state = 2; resetCursor();
				}
			} else {
				setMessage(462);
				state = 2; resetCursor();
			}
		}
		else if (screenState == 15) {
			if (itemCodes[cursor] == 299) {
				screenState = 6;
				resetCursor();
			}
			else {
				// A failed save shows no message but still returns to play.
				if (saveGame(itemCodes[cursor]))
					setMessage(800);
				resetCursor();
				state = 2;
			}
		}
		else if (screenState == 16) {
			if (itemCodes[cursor] == 299) {
				screenState = 6;
				resetCursor();
			}
			else {
				if (loadGame(itemCodes[cursor]))
					setMessage(801);
				resetCursor();
				state = 2;
			}
		}
		else if (screenState == 17) {
			if (itemCodes[cursor] == 299) { screenState = 6; }
			if (itemCodes[cursor] == 26)  { screenState = 6; invertedControls = false; }
			if (itemCodes[cursor] == 27)  { screenState = 6; invertedControls = true; }
			resetCursor();
		}
		else if (screenState == 18) {
			if (itemCodes[cursor] == 299) { screenState = 6; }
			if (itemCodes[cursor] == 4)   {
				screenState = 6;
				controlSound(99);
			}
			if (itemCodes[cursor] == 5)   {
				screenState = 6;
				controlSound(-1);
			}
			resetCursor();
		}
		else if (screenState == 10) {
			if (itemCodes[cursor] == 299) { }

			// These options start an activity; the facility's type becomes the action before
			// options adjust it.
			if (itemCodes[cursor] == 300 ||
					itemCodes[cursor] == 301 ||
					itemCodes[cursor] == 302 ||
					itemCodes[cursor] == 303 ||
					itemCodes[cursor] == 304 ||
					itemCodes[cursor] == 307 ||
					itemCodes[cursor] == 308) {

				action = facilities[curRegion][currentFacility][0];
				// returnX and returnY record where endAction must put the player back.
				returnX = playerX; returnY = playerY;

				// These types move the player onto the object's own cell.
				if (action == 1 || action == 3 || action == 4 ||
						action == 8 || action == 12 || action == 13 || action == 17) {
					playerX = facilities[curRegion][currentFacility][1];
					playerY = facilities[curRegion][currentFacility][2];
				}

				if (action == 7 && (wallMap[facilities[curRegion][currentFacility][1]][facilities[curRegion][currentFacility][2]] & 1) == 0) {
					// A type-7 action needs the tile above to hold 0, 12 or 13, and bit 0 of wallMap
					// clear on the object's own tile.
					if (tileMap[facilities[curRegion][currentFacility][1]][facilities[curRegion][currentFacility][2] - 1] == 0
							|| tileMap[facilities[curRegion][currentFacility][1]][facilities[curRegion][currentFacility][2] - 1] == 12
							|| tileMap[facilities[curRegion][currentFacility][1]][facilities[curRegion][currentFacility][2] - 1] == 13) {
						playerX = facilities[curRegion][currentFacility][1];
						playerY = facilities[curRegion][currentFacility][2] - 1;
						// Sitting on a seat marks that seat busy; standing on an empty cell faces
						// the player toward +y.
						if (tileMap[playerX][playerY] > 0) {
							tileMap[playerX][playerY] = (byte) (tileMap[playerX][playerY] | 32);
						} else facing = 2;
					}
					// This shifts action by 50 per option step, so option 302 turns action 7
					// into 57. The cost checks below depend on that value.
					action += (itemCodes[cursor] - 301) * 50;

					// Using this type in another region costs money unless the player works there.
					if (action == 7 && curRegion != 0 && jobType != curRegion) addMoney(-8 - 2 * facilities[curRegion][currentFacility][3]);
					if (action == 57 && curRegion != 0 && jobType != curRegion) addMoney(-5 * facilities[curRegion][currentFacility][3]);
				}

				if (action == 9 && itemCodes[cursor] == 304) {
					// Switching a TV on (304) runs no action, but the duration below is still
					// stored in the TV's timer and its busy bit is set. Example: type 9 stores 24
					// * 5 / 2 = 60, that is 0 minutes and 1 hour.
					action = 0;
				}

				// Object types are 1-based, since placement stores buildType+1, so the type is
				// reduced by one before indexing facilityTypes.
				int duration = facilityTypes[facilities[curRegion][currentFacility][0] - 1][2] * 5;
				if (itemCodes[cursor] == 303) {
					// Option 303 takes its duration from the TV at tvIndex, as minutes plus
					// hours*60, before halving.
					duration = facilities[curRegion][tvIndex][4] + facilities[curRegion][tvIndex][5] * 60;
					action = 9;
				}
				// Eating (308) lasts 20 before halving, which is 10 minutes.
				if (itemCodes[cursor] == 308) { duration = 20; action = 60; }
				if (itemCodes[cursor] == 307) {
					// Reading (307) lasts 60 plus 6 per traits[1] point.
					duration = 60 + traits[1] * 6;
					action = 70;
					controlSound(3);
				}
				if (action == 57 || action == 8 || action == 14) { controlSound(3); }
				// Example: type 7 with traits[1] = 3 gives 14 * 5 + 24 = 94, halved to 47 minutes,
				// which lasts 48 slices.
				if (action == 7 || action == 57 || action == 8) duration += traits[1] * 8;

				// For example, stats[1] of 4000 gives 6000/600*2 = 20, which halving makes
				// 10.
				if (action == 17) { duration = (10000 - stats[1]) / 600 * 2; }

				// The time is halved before storing. A duration of 150 becomes 75 and is stored as 15
				// minutes and 1 hour.
				duration = duration / 2;
				// remaining time stored as minutes and hours
				facilities[curRegion][currentFacility][4] = (byte) (duration % 60);
				facilities[curRegion][currentFacility][5] = (byte) (duration / 60);

				// The object is marked busy; endAction clears the mark.
				tileMap[facilities[curRegion][currentFacility][1]][facilities[curRegion][currentFacility][2]] = (byte) (tileMap[facilities[curRegion][currentFacility][1]][facilities[curRegion][currentFacility][2]] | 32);
				// Action 8 outside home costs 5 per level unless the player works in this region.
				if (action == 8 && curRegion != 0 && curRegion != jobType) addMoney(-5 * facilities[curRegion][currentFacility][3]);
			}

			if (itemCodes[cursor] == 305) {
				// Switching the TV off clears its timer and busy bit.
				facilities[curRegion][currentFacility][4] = 0; facilities[curRegion][currentFacility][5] = 0;
				tileMap[facilities[curRegion][currentFacility][1]][facilities[curRegion][currentFacility][2]] = (byte) (tileMap[facilities[curRegion][currentFacility][1]][facilities[curRegion][currentFacility][2]] & 31);
			}
			// Any option on a bookshelf (type 6) sets bookLevel to its level, which later lets
			// seats offer reading.
			if ((itemCodes[cursor] == 306 || itemCodes[cursor] == 307) && facilities[curRegion][currentFacility][0] == 6) {
				bookLevel = facilities[curRegion][currentFacility][3]; if (curRegion != 0 && curRegion != jobType) addMoney(-5 * facilities[curRegion][currentFacility][3]); }
			if (itemCodes[cursor] == 309 || itemCodes[cursor] == 308) {
				if (facilities[curRegion][currentFacility][0] == 14) {
					// Example: a level 2 stove and skills[0] 1200 give 6 + 6 = 12, which shows
					// message 411.
					mealQuality = facilities[curRegion][currentFacility][3] * 3 + skills[0] / 200;
					if (curRegion != jobType || curRegion == 0) addMoney(-8 - facilities[curRegion][currentFacility][3] * 2);
					if (mealQuality < 10) setMessage(410);
					if (mealQuality > 9 && mealQuality < 20) setMessage(411);
					if (mealQuality >= 20) setMessage(412); }
				if (facilities[curRegion][currentFacility][0] == 16) {
					// A type-16 meal has a fixed quality of 8 + 2 per level and costs 10 away from
					// the player's job.
					mealQuality = 8 + facilities[curRegion][currentFacility][3] * 2;
					if (curRegion != jobType || curRegion == 0) addMoney(-10); }
			}
			// Selling refunds half of facilityTypes cost*10 times the object's [3] value. Types 1 and
			// 4 also occupy the tile below, so that tile is cleared too.
			if (itemCodes[cursor] == 310) { addMoney(facilityTypes[facilities[curRegion][currentFacility][0] - 1][0] * 10 * facilities[curRegion][currentFacility][3] / 2);
				// Types 1 and 4 also occupy the cell below, which is cleared too; the slot is
				// freed by setting its type to 0.
				if (facilities[curRegion][currentFacility][0] == 1 || facilities[curRegion][currentFacility][0] == 4) { tileMap[facilities[curRegion][currentFacility][1]][facilities[curRegion][currentFacility][2] + 1] = 0; }
				tileMap[facilities[curRegion][currentFacility][1]][facilities[curRegion][currentFacility][2]] = 0;
				facilities[curRegion][currentFacility][0] = 0;
			}
			// Every option in this menu returns to play, including back.
			state = 2;
		}
		else if (screenState == 20) {
			if (itemCodes[cursor] == 299) { resetCursor(); state = 2; }
			// 600 shows the character panel, 601 the talk topics and 603 the job offer.
			if (itemCodes[cursor] == 600) { resetCursor(); screenState = 110; state = 4; }
			if (itemCodes[cursor] == 601) { resetCursor(); screenState = 30;  state = 3; }
			if (itemCodes[cursor] == 602) {
				// For example, traits[4] 2 and traits[3] 3 give 9500 - 400 - 1050 = 8050.
				int loveThreshold = 9500 - traits[4] * 200 - traits[3] * 350;

				// Example: traits[4] = 2 and traits[3] = 3 need a relation above 8050.
				if (npcs[targetNpc][4] > loveThreshold) {
					int bedIndex = 0;
					while (facilities[0][bedIndex][0] != 1 && bedIndex < 49) bedIndex++;
					// Only a bed (type 1) in room 0 allows this; the search stops at slot 49, and
					// nothing happens if that slot is not a bed either.
					if (facilities[0][bedIndex][0] == 1) {
						prevRegion = curRegion; curRegion = 0;
						action = 90; currentFacility = (byte) bedIndex;
						returnX = playerX; returnY = playerY;

						changeRoom(curRegion);
						playerX = facilities[0][bedIndex][1]; playerY = facilities[0][bedIndex][2];
						// The action lasts 30 slices plus 4 per traits[1] point, counted in
						// actionTime.
						actionTime = 30 + traits[1] * 4;

						talkTopic = 6;
						tileMap[playerX][playerY] = (byte) (tileMap[playerX][playerY] | 32);
					}
				} else {
					// A failed attempt costs 600 from both stats[5] and the cell's value.
					stats[5] -= 600; npcs[targetNpc][4] -= 600;
					setMessage(425);
				}
				resetCursor();
				state = 2;
			}
			if (itemCodes[cursor] == 603) { resetCursor(); screenState = 23; state = 3; }
			if (itemCodes[cursor] == 604) {
				// Example: traits[4] = 2 gives 8750, and a different sprite with traits[3] = 3
				// lowers it to 8300.
				int raiseThreshold = 9250 - traits[4] * 250;
				if (playerType != npcs[targetNpc][0]) raiseThreshold -= traits[3] * 150;

				if (npcs[targetNpc][4] > raiseThreshold) {
					stats[5] = 10000;
					jobRank++;
					// A successful raise spends 6000 of the relation.
					npcs[targetNpc][4] -= 6000;
					setMessage(427);
				} else {
					stats[5] -= 400;
					npcs[targetNpc][4] -= 300;
					setMessage(426);
				}
				resetCursor(); state = 2;
			}
			if (itemCodes[cursor] == 605) {
				// A shared meal (605) is a 15-slice talk on topic 5; at a job in region 4 it also
				// pays mealQuality plus 8 per rank.
				action = 80;
				// The character turns to face the player: opposite x or y direction.
				if (facing == 0) npcFacing[targetNpc] = 1;
				if (facing == 1) npcFacing[targetNpc] = 0;
				if (facing == 2) npcFacing[targetNpc] = 3;
				if (facing == 3) npcFacing[targetNpc] = 2;
				talkTopic = 5; actionTime = 15;
				returnX = playerX; returnY = playerY;
				if (curRegion == 4 && jobType == 4) addMoney(mealQuality + jobRank * 8);
				state = 2;
			}
		}
		else if (screenState == 23) {
			if (itemCodes[cursor] == 299) { resetCursor(); state = 2; }
			if (itemCodes[cursor] == 702) {
				// Taking a job makes the current region the workplace at rank 1; messages 471 to
				// 474 name it.
				jobType = curRegion;
				jobRank = 1;
				resetCursor();
				setMessage(470 + curRegion);
				state = 2;
			}
		}
		else if (screenState == 30) {
			if (itemCodes[cursor] == 299) {
				resetCursor();
				state = 2; }
			if (itemCodes[cursor] >= 650 && itemCodes[cursor] <= 653) {
				action = 80;
				if (facing == 0) { npcFacing[targetNpc] = 1; }
				if (facing == 1) { npcFacing[targetNpc] = 0; }
				if (facing == 2) { npcFacing[targetNpc] = 3; }
				if (facing == 3) { npcFacing[targetNpc] = 2; }
				// Talk codes 650 to 653 give talkTopic 0 to 3 and run 30 slices.
				talkTopic = itemCodes[cursor] - 650;
				actionTime = 30;
				returnX = playerX;
				returnY = playerY;
				state = 2;
				controlSound(4); }
		}
		else if (screenState == 100) {
			// Hours in areaHours are scaled by 600 to match timeOfDay, so the starting value 4800
			// is hour 8. Regions 0–3 need timeOfDay inside [open, close]. Region 4's window wraps
			// past midnight, so it opens if timeOfDay is after opening or before closing mod 24.
			if ((timeOfDay >= areaHours[cursor][0] * 600 && timeOfDay <= areaHours[cursor][1] * 600) && cursor < 4
					|| ((timeOfDay >= areaHours[cursor][0] * 600) || timeOfDay <= (areaHours[cursor][1] % 24) * 600) && cursor == 4) {
				// A closed region ignores the press, leaving the player on the map.
				curRegion = (byte) cursor;
				changeRoom(curRegion);
				resetCursor();
				state = 2;
			}
		}
		else if (screenState == 110 || screenState == 120 || screenState == 130 || screenState == 140) {
			// Leaving screen 130 with totalScore at 10000 or more goes to screen 140 instead of back
			// to play.
			if (screenState == 130 && totalScore >= 10000) {
				screenState = 140;
				resetCursor();
				state = 4;
			}
			else {
				resetCursor();
				state = 2;
			}
		}

		// Cleared after all changes so tick can run again.
		handlingKey = false;
	}

    /**
     * Clears the selection and the scroll position; menus call this when they switch screens.
     */
    public void resetCursor() {
        cursor = 0;
        cursorRow = 0;
        scrollOffset = 0;
        cursorRow = 0;
    }

    /**
     * A code below 100 is the tile at (col,row). A code of 100 or more selects entry code-100 of
     * names and npcs, and that menu opens only when targetNpc is not 99. Option 299 is always
     * first, and maxCursor is set to the index of the last option. A tile of type 1 can collect
     * six options (299, 300, 303, 308, 307, 310), so itemLabels and itemCodes need at least six
     * entries.
     */
    public void showActions(int col, int row, int code) {
        int checkRow;
        int i = 0;
        // Codes below 100 describe a tile; codes from 100 describe character code - 100.
        if (code < 100) {
            // tiles 2 and 5 are the lower half of a two-tile object; look at its top
            if (tileMap[col][row] == 5 || tileMap[col][row] == 2) {
                checkRow = row - 1;
            } else {
                checkRow = row;
            }
            for (int j = 0; j < facilityCount[curRegion]; j++) {
                // Only facilities with a type above 0 match. The whole list is scanned and i restarts
                // at 0 on each match, so if several facilities share a cell, the last one builds the
                // menu.
                if (facilities[curRegion][j][1] == col && facilities[curRegion][j][2] == checkRow && facilities[curRegion][j][0] > 0) {
                    i = 0;
                    // The matching slot becomes currentFacility, which the later option handling
                    // in processKeyInput acts on.
                    currentFacility = (byte) j;
                    label = text.getText(200 + facilities[curRegion][currentFacility][0] - 1);
                    itemLabels[i] = text.getText(299);
                    itemCodes[i] = 299;
                    i++;
                    byte type = facilities[curRegion][j][0];

                    // These types offer the plain use option 300.
                    if (type == 1 || type == 3 || type == 4 || type == 8 || type == 11 || type == 12 || type == 13 || type == 14 || type == 17) {
                        itemLabels[i] = text.getText(300);
                        itemCodes[i] = 300;
                        i++;
                    }
                    // Type 7 offers 301 and 302, except in region 1, which offers only 302.
                    if (type == 7) {
                        if (curRegion != 1) {
                            itemLabels[i] = text.getText(301);
                            itemCodes[i] = 301;
                            i++;
                        }
                        itemLabels[i] = text.getText(302);
                        itemCodes[i] = 302;
                        i++;
                    }
                    // Seats and type 15 offer watching (303) when a running TV is within 5 cells.
                    if (type == 1 || type == 4 || type == 9 || type == 12 || type == 13 || type == 15) {
                        tvIndex = 99;
                        for (int k = 0; k < facilityCount[curRegion]; k++) {
                            // Keeps the last TV (type 9) within 5 cells on both axes whose field
                            // 4 or 5 is nonzero. 99 means none was found.
                            if (facilities[curRegion][k][0] == 9 && facilities[curRegion][k][1] >= col - 5 && facilities[curRegion][k][1] <= col + 5 && facilities[curRegion][k][2] >= checkRow - 5 && facilities[curRegion][k][2] <= checkRow + 5 && (facilities[curRegion][k][4] > 0 || facilities[curRegion][k][5] > 0)) {
                                tvIndex = k;
                            }
                        }
                        if (tvIndex != 99) {
                            itemLabels[i] = text.getText(303);
                            itemCodes[i] = 303;
                            i++;
                        }
                    }
                    if (type == 9) {
                        // For a TV, tvIndex is the facility itself, replacing any TV found by
                        // the nearby search.
                        tvIndex = j;
                        // A TV offers on (304) when its timer is empty and off (305) otherwise.
                        if (facilities[curRegion][j][4] == 0 && facilities[curRegion][j][5] == 0) {
                            itemLabels[i] = text.getText(304);
                            itemCodes[i] = 304;
                            i++;
                        } else {
                            itemLabels[i] = text.getText(305);
                            itemCodes[i] = 305;
                            i++;
                        }
                    }
                    if (type == 6) {
                        itemLabels[i] = text.getText(306);
                        itemCodes[i] = 306;
                        i++;
                        itemLabels[i] = text.getText(307);
                        itemCodes[i] = 307;
                        i++;
                    }
                    // Type 16 offers 308, plus 309 outside region 4.
                    if (type == 16) {
                        if (curRegion != 4) {
                            itemLabels[i] = text.getText(309);
                            itemCodes[i] = 309;
                            i++;
                        }
                        itemLabels[i] = text.getText(308);
                        itemCodes[i] = 308;
                        i++;
                    }
                    // A meal or book taken earlier can be used at a seat or at type 15.
                    if ((type == 1 || type == 4 || type == 12 || type == 13 || type == 15) && mealQuality > 0) {
                        itemLabels[i] = text.getText(308);
                        itemCodes[i] = 308;
                        i++;
                    }
                    if ((type == 1 || type == 4 || type == 12 || type == 13 || type == 15) && bookLevel > 0) {
                        itemLabels[i] = text.getText(307);
                        itemCodes[i] = 307;
                        i++;
                    }
                    // Selling (310) is offered only at home.
                    if (curRegion == 0) {
                        itemLabels[i] = text.getText(310);
                        itemCodes[i] = 310;
                        i++;
                    }
                }
                if (i > 0) {
                    maxCursor = i - 1;
                    hMove = 0;
                    moveY = 0;
                    resetCursor();
                    screenState = 10;
                    state = 3;
                }
            }
        }
        if (code > 99 && targetNpc != 99) {
            int k = 0;
            // The label is the character's name; 601 and 600 are always offered after back.
            label = names[code - 100];
            itemLabels[k] = text.getText(299);
            itemCodes[k] = 299;
            k++;
            itemLabels[k] = text.getText(600);
            itemCodes[k] = 600;
            k++;
            itemLabels[k] = text.getText(601);
            itemCodes[k] = 601;
            k++;
            // 605 needs a prepared meal (mealQuality above 0).
            if (mealQuality > 0) {
                itemLabels[k] = text.getText(605);
                itemCodes[k] = 605;
                k++;
            }
            // Option 602 appears when the low bits differ, e.g. npcs[..][0] 3 with playerType 0.
            if ((npcs[code - 100][0] & 1) != (playerType & 1)) {
                itemLabels[k] = text.getText(602);
                itemCodes[k] = 602;
                k++;
            }
            // Characters 8 to 11 offer a job (603) unless the player works in this region, in
            // which case they offer a raise (604).
            if (code > 107) {
                if (jobType != curRegion) {
                    itemLabels[k] = text.getText(603);
                    itemCodes[k] = 603;
                    k++;
                } else {
                    itemLabels[k] = text.getText(604);
                    itemCodes[k] = 604;
                    k++;
                }
            }
            maxCursor = k - 1;
            hMove = 0;
            moveY = 0;
            resetCursor();
            screenState = 20;
            state = 3;
        }
    }

    /**
     * Record of 4 bytes: walkFrames, baseSpeed, then the sound and inverted-controls
     * flags as 1 or 0, read back in this order by loadSettings.
     */
    public void saveSettings() {
        // walkFrames and baseSpeed fit in a byte (2 to 4 and 1 to 3).
        saveData[0] = (byte) walkFrames;
        saveData[1] = (byte) baseSpeed;

        // controlSound(-2) reads the sound flag without changing it.
        if (controlSound(-2)) {
            saveData[2] = 1;
        } else {
            saveData[2] = 0;
        }
        if (invertedControls) {
            saveData[3] = 1;
        } else {
            saveData[3] = 0;
        }

        try {
            try {
                // The store is deleted first so that record 1 is written fresh; a missing store is
                // ignored.
                RecordStore.deleteRecordStore("lhpsetting");
            } catch (RecordStoreException rse) {
            }

            recordStore = RecordStore.openRecordStore("lhpsetting", true);
            try {
                recordStore.setRecord(1, saveData, 0, 4);
            } catch (RecordStoreException e) {
                // On a new store setRecord fails, and addRecord creates record 1.
                recordStore.addRecord(saveData, 0, 4);
            } finally {
                recordStore.closeRecordStore();
            }
        } catch (RecordStoreException rse) {
        }

    }

    /**
     * Returns false when there is no record 1, e.g. on first run. Opening with create=true then
     * makes an empty store, and getRecord throws. Settings and sampleFrames change only when this
     * returns true.
     */
    public boolean loadSettings() {
        boolean loaded = true;
        try {
            recordStore = RecordStore.openRecordStore("lhpsetting", true);
            try {
                // getRecord fills saveData from offset 0.
                recordStore.getRecord(1, saveData, 0);
            } finally {
                recordStore.closeRecordStore();
            }
        } catch (RecordStoreException rse) {
            loaded = false;
        }

        if (loaded) {
            // Bytes are restored in the order written: speed and walk frames, then sound and
            // controls.
            walkFrames = saveData[0];
            baseSpeed = saveData[1];
            // Byte 1 seeds both baseSpeed and timeSpeed.
            timeSpeed = saveData[1];
            if (saveData[2] == 1) {
                controlSound(99);
            } else {
                controlSound(-1);
            }
            if (saveData[3] == 1) {
                invertedControls = true;
            } else {
                invertedControls = false;
            }
            // Saved settings override the slow-frame test, so it is not run again.
            sampleFrames = -1;
        }
        return loaded;
    }

    /**
     * Record layout, 317 bytes (0 to 316): 0-2 money, 3-4 player position, 5 region, 6 jobType, 7
     * mealQuality, 8 bookLevel, 9-11 timeOfDay, 12-35 stats and skills, 36-40 traits, 41
     * playerType, 42 characterType, 43-242 room 0 facilities, 243 room 0 count, 244 jobRank, 245-316 twelve
     * 6-byte cell entries. loadGame reads the same offsets, so change both together. Returns false
     * when the record store fails.
     */
    public boolean saveGame(int slot) {
        boolean saved = true;
        int i = 0;

        // Numbers are split into base-100 digits. Example: money 12345 is stored as 1, 23 and 45.
        // The top part must stay at or below 127 to fit a byte, and negative values also restore
        // because / and % truncate toward zero.
        saveData[0] = (byte) (money / 10000);
        saveData[1] = (byte) (money % 10000 / 100);
        saveData[2] = (byte) (money % 100);
        saveData[3] = (byte) playerX;
        saveData[4] = (byte) playerY;
        saveData[5] = curRegion;
        saveData[6] = (byte) jobType;
        saveData[7] = (byte) mealQuality;
        saveData[8] = (byte) bookLevel;
        // Example: timeOfDay 4800 is stored as 0, 48 and 0.
        saveData[9] = (byte) (timeOfDay / 10000);
        saveData[10] = (byte) (timeOfDay % 10000 / 100);
        saveData[11] = (byte) (timeOfDay % 100);
        for (i = 0; i < 6; i++) {
            // Stats and skills keep two base-100 digits each; skills above 12799 would not fit the
            // first byte.
            saveData[12 + i * 4] = (byte) (stats[i] / 100);
            saveData[13 + i * 4] = (byte) (stats[i] % 100);
            saveData[14 + i * 4] = (byte) (skills[i] / 100);
            saveData[15 + i * 4] = (byte) (skills[i] % 100);
        }
        for (i = 0; i < 5; i++) {
            saveData[36 + i] = (byte) traits[i];
        }
        saveData[41] = (byte) playerType;
        saveData[42] = (byte) characterType;
        // Only room 0's facility type, position and level are saved; running timers are not.
        for (i = 0; i < 50; i++) {
            saveData[43 + i * 4] = facilities[0][i][0];
            saveData[44 + i * 4] = facilities[0][i][1];
            saveData[45 + i * 4] = facilities[0][i][2];
            saveData[46 + i * 4] = facilities[0][i][3];
        }
        saveData[243] = facilityCount[0];
        saveData[244] = (byte) jobRank;
        // The twelve character entries keep position, area, schedule step and relation.
        for (i = 0; i < 12; i++) {
            saveData[245 + i * 6] = (byte) npcs[i][1];
            saveData[246 + i * 6] = (byte) npcs[i][2];
            saveData[247 + i * 6] = (byte) npcArea[i];
            saveData[248 + i * 6] = scheduleIndex[i];
            saveData[249 + i * 6] = (byte) (npcs[i][4] / 100);
            saveData[250 + i * 6] = (byte) (npcs[i][4] % 100);
        }

        try {
            try {
                RecordStore.deleteRecordStore("lhp" + slot);
            } catch (RecordStoreException rse) {
            }

            // One store per slot, named by the slot number.
            recordStore = RecordStore.openRecordStore("lhp" + slot, true);
            try {
                recordStore.setRecord(1, saveData, 0, 320);
            } catch (RecordStoreException e) {
                recordStore.addRecord(saveData, 0, 330);
            } finally {
                recordStore.closeRecordStore();
            }
        } catch (RecordStoreException rse) {
            saved = false;
        }
        return saved;
    }

    private boolean loadGame(int slot) {
        boolean loaded = true;
        int i = 0;
        try {
            // Opening with create = true makes an empty store for a slot never saved; getRecord
            // then fails and the load reports false.
            recordStore = RecordStore.openRecordStore("lhp" + slot, true);
            try {
                recordStore.getRecord(1, saveData, 0);
            } finally {
                recordStore.closeRecordStore();
            }
        } catch (RecordStoreException rse) {
            loaded = false;
        }
        if (loaded) {
            // Everything is reset first. loadLevel(0) rebuilds rooms 1-4 and leaves room 0 empty
            // for the saved facilities.
            initTables();
            loadLevel(0);
            // The reverse of saveGame's base-100 split.
            money = saveData[0] * 10000 + saveData[1] * 100 + saveData[2];
            curRegion = saveData[5];
            jobType = saveData[6];
            mealQuality = saveData[7];
            bookLevel = saveData[8];
            timeOfDay = saveData[9] * 10000 + saveData[10] * 100 + saveData[11];
            for (i = 0; i < 6; i++) {
                stats[i] = saveData[12 + i * 4] * 100 + saveData[13 + i * 4];
                skills[i] = saveData[14 + i * 4] * 100 + saveData[15 + i * 4];
            }
            for (i = 0; i < 5; i++) {
                traits[i] = saveData[36 + i];
            }
            playerType = saveData[41];
            characterType = saveData[42];
            for (i = 0; i < 50; i++) {
                facilities[0][i][0] = saveData[43 + i * 4];
                facilities[0][i][1] = saveData[44 + i * 4];
                facilities[0][i][2] = saveData[45 + i * 4];
                facilities[0][i][3] = saveData[46 + i * 4];
                // Restored facilities start with no running timer.
                facilities[0][i][4] = 0;
                facilities[0][i][5] = 0;
            }
            facilityCount[0] = saveData[243];
            jobRank = saveData[244];
            for (i = 0; i < 12; i++) {
                npcs[i][1] = saveData[245 + i * 6];
                npcs[i][2] = saveData[246 + i * 6];
                npcArea[i] = saveData[247 + i * 6];
                scheduleIndex[i] = saveData[248 + i * 6];
                npcs[i][4] = saveData[249 + i * 6] * 100 + saveData[250 + i * 6];
                // Step animations are cleared so characters start on whole cells.
                npcOffsetX[i] = 0;
                npcOffsetY[i] = 0;
                npcStep[i] = 0;
            }
            // changeRoom places the region's facilities and moves the player to the entry cell.
            // It must therefore run after the facilities are restored and before the saved
            // position is put back.
            changeRoom(curRegion);
            playerX = saveData[3];
            playerY = saveData[4];
            // changeRoom above has put the player at the door; the saved cell then replaces that
            // position.
            paused = false;
        }
        return loaded;
    }

    /**
     * Takes the first slot whose type is 0 or less. Only slots 0-48 are searched, so a room holds
     * at most 49 facilities, and false means the room is full. Arguments are cast to byte.
     */
    public boolean addFacility(int col, int row, int type, int code, int room) {
        int i = 0;
        boolean added = false;

        // The search stops at 49, so slot 49 is never used, and a full room returns false.
        while (facilities[room][i][0] > 0 && i < 49) {
            i++;
        }
        if (i < 49) {
            facilities[room][i][0] = (byte) type;
            facilities[room][i][1] = (byte) col;
            facilities[room][i][2] = (byte) row;
            facilities[room][i][3] = (byte) code;
            facilities[room][i][4] = 0;
            facilities[room][i][5] = 0;
            // The count grows only when the new slot is at the end; a reused gap inside leaves it
            // unchanged.
            if (i == facilityCount[room]) {
                facilityCount[room]++;
            }
            added = true;
        }

        return added;
    }

    /**
     * Writes a furniture id into an empty cell. It returns true on success and false for an
     * occupied cell, an id of 0 or less, or a lower-half id (2 or 5).
     */
    public boolean placeTile(byte col, byte row, byte id) {
        boolean set = false;
        if (tileMap[col][row] < 1 && id > 0) {
            if (id != 3 && id <= 5) {
                // ids 1 and 4 take two rows; the lower half is stored as id + 1
                if ((id == 1 || id == 4) && tileMap[col][row + 1] < 5) {
                    // Example: id 4 writes 4 in this cell and 5 below it, which drawGame shows as
                    // the two halves of one object; the lower cell must hold a value below 5.
                    tileMap[col][row] += id;
                    tileMap[col][row + 1] += id + 1;
                    set = true;
                }
            } else {
                // Id 3 and ids above 5 take a single cell.
                tileMap[col][row] += id;
                set = true;
            }
        }

        return set;
    }

    /**
     * Fills the rectangle of columns x1..x2 and rows y1..y2 with floor kind tileKind, puts walls
     * on its four edges, and opens a door in the far wall: at row xDoor in column x2 + 1, or at
     * column yDoor in row y2 + 1.
     */
    public void markRegion(int x1, int y1, int x2, int y2, int tileKind, int yDoor, int xDoor) {
        // low bits: 1 and 2 are wall edges, 4 is a door; the upper bits hold the floor kind
        for (int x = x1; x <= x2; x++) {
            for (int y = y1; y <= y2; y++) {
                // Keeps the three low bits and replaces the floor kind.
                wallMap[x][y] = (byte) (wallMap[x][y] & 7 | tileKind * 8);
                // Walls are added only where no door bit is set, so a door opened by an earlier
                // call survives later rectangles that share the edge.
                if (x == x1 && (wallMap[x][y] & 4) == 0) {
                    wallMap[x][y] |= 2;
                }
                if (x == x2 && (wallMap[x][y] & 4) == 0) {
                    wallMap[x + 1][y] |= 2;
                }
                if (y == y1 && (wallMap[x][y] & 4) == 0) {
                    wallMap[x][y] |= 1;
                }
                if (y == y2 && (wallMap[x][y] & 4) == 0) {
                    wallMap[x][y + 1] |= 1;
                }
            }
        }
        // Example: (0, 0, 6, 13, 1, 0, 11) opens a door at row 11 of column 7. & 248 keeps the
        // floor kind and clears the wall bits.
        if (xDoor > 0) {
            wallMap[x2 + 1][xDoor] = (byte) (wallMap[x2 + 1][xDoor] & 248 | 4);
        }
        if (yDoor > 0) {
            wallMap[yDoor][y2 + 1] = (byte) (wallMap[yDoor][y2 + 1] & 248 | 4);
        }

    }

    public void placeFacilities(int room) {
        for (int i = 0; i < facilityCount[room]; i++) {
            placeTile(facilities[room][i][1], facilities[room][i][2], facilities[room][i][0]);
        }
    }

    /**
     * room must be 0..4. For any other value, doorX and doorY keep their previous values.
     */
    public void changeRoom(int room) {
        // Only the first 30 by 30 cells are cleared, which covers every room built below.
        for (int i = 0; i < 30; i++) {
            for (int j = 0; j < 30; j++) {
                tileMap[j][i] = 0;
                wallMap[j][i] = 0;
            }
        }
        // A pending closing warning (515) is dismissed when the room changes.
        if (messageCode == 515) {
            messageTimer = 0;
        }

        curRegion = (byte) room;
        playerX = 0;
        playerY = 0;
        facing = 3;
        if (curRegion == 0) {
            // Home: four rectangles with floor kinds 1, 1, 2 and 3 and their doors; the exit is
            // (10, 14).
            markRegion(0, 0, 6, 13, 1, 0, 11);
            markRegion(7, 8, 17, 13, 1, 10, 0);
            markRegion(7, 0, 12, 7, 2, 9, 5);
            // 20 is floor kind 2 (2 * 8) plus the door bit 4, which opens this cell's wall.
            wallMap[7][5] = 20;
            markRegion(13, 0, 17, 7, 3, 14, 0);
            doorX = 10;
            doorY = 14;
        }
        if (curRegion == 1) {
            markRegion(0, 7, 12, 15, 1, 8, 0);
            markRegion(8, 0, 12, 6, 3, 9, 0);
            markRegion(0, 0, 7, 6, 2, 5, 0);
            doorX = 8;
            doorY = 16;
        }
        if (curRegion == 2) {
            markRegion(0, 0, 16, 12, 5, 8, 0);
            markRegion(6, 0, 10, 5, 3, 8, 0);
            doorX = 8;
            doorY = 13;
        }
        if (curRegion == 3) {
            markRegion(0, 0, 5, 8, 3, 0, 4);
            markRegion(2, 9, 5, 13, 3, 0, 11);
            markRegion(6, 3, 15, 13, 4, 12, 0);
            doorX = 12;
            doorY = 14;
        }
        if (curRegion == 4) {
            markRegion(0, 0, 15, 15, 1, 12, 0);
            markRegion(6, 0, 8, 6, 3, 7, 0);
            markRegion(9, 0, 15, 6, 2, 11, 0);
            doorX = 12;
            doorY = 16;
        }

        // The room's facilities are drawn into the cleared map, and the player starts one row
        // above the exit cell.
        placeFacilities(curRegion);
        playerX = doorX;
        playerY = doorY - 1;
        // Track 2 plays on every room change.
        controlSound(2);
    }

    /**
     * Only level 1 fills room 0. Rooms 1-4 get the same fixed facilities on every call. addFacility
     * arguments are col, row, type, code, room.
     */
    public void loadLevel(int level) {
        // Clears every room and then adds the fixed layouts for rooms 1 to 4, so calling it again
        // rebuilds them.
        byte i, j;
        for (i = 0; i < 5; i++) {
            facilityCount[i] = 0;
            for (j = 0; j < 50; j++) {
                facilities[i][j][0] = 0;
                facilities[i][j][1] = 0;
                facilities[i][j][2] = 0;
                facilities[i][j][3] = 0;
                facilities[i][j][4] = 0;
                facilities[i][j][5] = 0;
            }
        }
        // Level 1 furnishes the home; any other level leaves room 0 empty.
        if (level == 1) {
            addFacility(1, 1, 1, 1, 0);
            addFacility(3, 1, 10, 1, 0);
            addFacility(0, 10, 9, 1, 0);
            addFacility(3, 4, 12, 1, 0);
            addFacility(2, 8, 13, 1, 0);
            addFacility(3, 8, 13, 1, 0);
            addFacility(3, 5, 7, 1, 0);
            addFacility(0, 6, 6, 1, 0);
            addFacility(0, 7, 6, 3, 0);
            addFacility(3, 10, 8, 1, 0);
            addFacility(13, 0, 3, 1, 0);
            addFacility(13, 2, 4, 1, 0);
            addFacility(13, 6, 11, 1, 0);
            addFacility(15, 0, 17, 1, 0);
            addFacility(7, 2, 14, 1, 0);
            addFacility(9, 0, 11, 1, 0);
            addFacility(7, 3, 16, 1, 0);
            addFacility(9, 2, 12, 1, 0);
            addFacility(9, 3, 10, 1, 0);
        }

        for (i = 0; i < 5; i++) {
            // Region 1 gets five pairs: type 12 at level 2 in row 10, and type 7 in row 11 with
            // levels 1 to 5.
            addFacility(i * 2 + 1, 10, 12, 2, 1);
            addFacility(i * 2 + 1, 11, 7, i + 1, 1);
        }
        addFacility(0, 7, 13, 1, 1);
        addFacility(1, 7, 13, 3, 1);
        addFacility(6, 7, 6, 1, 1);
        addFacility(8, 7, 6, 1, 1);
        addFacility(8, 0, 11, 3, 1);
        addFacility(8, 1, 11, 1, 1);
        addFacility(10, 0, 17, 3, 1);
        addFacility(0, 2, 14, 1, 1);
        addFacility(0, 3, 11, 3, 1);
        addFacility(0, 1, 16, 3, 1);
        addFacility(3, 2, 12, 1, 1);
        addFacility(3, 3, 10, 1, 1);

        // Region 2: a column of level 1 to 5 type 6 objects, type 12 seats, and a row of type 15
        // counters.
        for (i = 0; i < 5; i++) {
            addFacility(0, i * 2 + 1, 6, 1 + i, 2);
            addFacility(1, i * 2 + 1, 6, 1 + i, 2);
            addFacility(3, i * 2 + 1, 12, 3, 2);
            if (i != 2) {
                addFacility(6 + i, 6, 13, 2, 2);
                addFacility(6 + i, 8, 10, 1, 2);
            }
            if (i < 5) {
                addFacility(12 + i, 1, 15, 1, 2);
            }
        }
        addFacility(11, 4, 16, 2, 2);
        addFacility(11, 5, 16, 2, 2);
        addFacility(11, 3, 7, 1, 2);
        addFacility(6, 0, 11, 2, 2);
        addFacility(6, 1, 11, 2, 2);
        addFacility(8, 0, 17, 2, 2);

        // Region 3: the fixed objects, then loops for type 4, type 11, type 8 at levels 1 to 5 and
        // a counter row.
        addFacility(6, 5, 16, 4, 3);
        addFacility(6, 6, 16, 3, 3);
        addFacility(6, 3, 9, 3, 3);
        addFacility(8, 3, 13, 2, 3);
        addFacility(13, 8, 10, 1, 3);
        addFacility(13, 7, 12, 2, 3);
        addFacility(2, 9, 11, 2, 3);
        addFacility(3, 9, 17, 3, 3);
        addFacility(4, 9, 10, 3, 3);
        for (i = 0; i < 6; i++) {
            if (i < 5) {
                addFacility(0, i * 2, 3, 4, 3);
            }
            if (i < 3) {
                addFacility(2 + i, 0, 11, 2, 3);
            }
            if (i > 0) {
                addFacility(6 + i, 10, 8, i, 3);
            }
            if (i < 5) {
                addFacility(11 + i, 4, 15, 1, 3);
            }
        }

        // Region 4: type 14 at levels 1 to 5 in column 9, plus tables, seats and counters.
        for (i = 0; i < 5; i++) {
            addFacility(9, i, 14, i + 1, 4);
            if (i < 3) {
                addFacility(i * 4 + 2, 10, 10, 1, 4);
                addFacility(i * 4 + 1, 10, 12, 3, 4);
                addFacility(i * 4 + 2, 9, 12, 3, 4);
                addFacility(i, 1, 15, 1, 4);
            }
        }
        addFacility(1, 4, 13, 3, 4);
        addFacility(2, 4, 13, 2, 4);
        addFacility(0, 7, 9, 3, 4);
        addFacility(11, 0, 10, 1, 4);
        addFacility(12, 0, 11, 2, 4);
        addFacility(13, 0, 11, 3, 4);
        addFacility(12, 3, 16, 5, 4);
        addFacility(6, 0, 17, 3, 4);
        addFacility(6, 2, 11, 3, 4);

    }

    /**
     * Set the message to display.
     * Codes below 410 are only shown once the display timer has run out;
     * codes from 410 on are shown at once. Codes 471 to 479 are prefixed
     * with the text of code 470.
     */
    public void setMessage(int code) {
        // Repeating the current code does nothing, so warnings checked every slice do not restart
        // the box.
        if (code != this.messageCode) {
            if (code < 410) {
                // Short messages: only when no other message is showing
                if (this.messageDelay <= 0) {
                    this.wrapText(text.getText(code));
                    // Warnings show for 40 frames and block further warnings for 400 units of
                    // messageDelay.
                    this.messageTimer = 40;
                    this.messageDelay = 400;
                    this.messageCode = code;
                }
            } else {
                // Other messages: wrap immediately
                if (code > 470 && code < 480) {
                    this.wrapText(text.getText(470) + text.getText(code));
                } else {
                    this.wrapText(text.getText(code));
                }
                // Events show for 50 frames at once, replacing any warning; their 200-unit delay
                // still holds back warnings.
                this.messageTimer = 50;
                this.messageDelay = 200;
                this.messageCode = code;
            }
        }
    }

    /**
     * Wrap a message string into lines of maxLineWidth characters.
     * Breaks after space characters where possible. Stores the wrapped
     * lines in the lines array for rendering.
     */
    private void wrapText(String s) {
        // Example with maxLineWidth 10: "hello big world" breaks after the space at index 9,
        // giving "hello big " and "world", so lineCount is 2.
        int lineStart = 0;
        int pos = 0;
        int breakPos = 0;
        int lineLength = 0;

        // All 20 lines are reset to a space so drawing never meets an old line.
        for (int i = 0; i < 20; i++) {
            this.lines[i] = " ";
        }

        int i = 0;
        // pos starts at 0 and is increased before each check, so the first character is never a
        // break point.
        while (pos < s.length() - 1) {
            pos++;

            // Remember the position just after a space, or the end of the text
            if (s.charAt(pos) == ' ' || pos == s.length() - 1) {
                breakPos = pos + 1;
            }

            lineLength = pos - lineStart;
            // A line closes when it passes maxLineWidth or the text ends; without a space in the
            // line it is cut at the current position.
            if (lineLength > this.maxLineWidth || pos == s.length() - 1) {
                // No space in this line: break at the current position
                if (breakPos == lineStart) {
                    breakPos = pos;
                }
                // Store substring as a line
                this.lines[i] = s.substring(lineStart, breakPos);
                // Scanning resumes at the break, so the space ends the previous line.
                pos = breakPos;
                lineStart = breakPos;
                i++;
            }
        }

        // Reset line state for rendering
        this.listOffset = 0;
        // lineCount sets how many lines the message box draws.
        this.lineCount = i;
        this.listCount = 0;
    }

    /**
     * Release the temporary images and load the skill, square and
     * skyline images.
     */
    public void loadImages() {
        // Title images are dropped once play starts; the play-only images are loaded in their
        // place.
        this.titleImage = null;
        this.titleTextImage = null;

        this.skillIcons = loadImage("/skills.png");
        this.fitnessSquareImage = loadImage("/fitness_square.png");
        this.wood2SquareImage = loadImage("/wood2_square.png");

        if (!this.reducedGraphics) {
            this.skylineImage = loadImage("/skyline.png");
        } else {
            this.skylineImage = loadImage("/skyline_16f.png");
        }
    }

    /**
     * Sound control dispatcher.
     *
     *   -1 : stop sound and disable it
     *    0 : create the sound player
     *   99 : enable sound
     *   >0 : play the given track
     *   -2 : return whether sound is enabled
     * Every other command returns true.
     */
    public boolean controlSound(int command) {
        // polySound is created by command 0 in run's first loading frame; every other command uses
        // it.
        boolean result = true;
        if (command == -1) {
            // Stopping the track and clearing enabled leaves the player object in place, so
            // command 99 can enable it again.
            this.polySound.stopTrack();
            this.polySound.enabled = false;
        } else if (command == 0) {
            this.polySound = new lhppolysound();
        } else if (command == 99) {
            this.polySound.enabled = true;
        } else if (command > 0) {
            // Positive commands are track numbers: 1 for the title, 2 for a room change, and 3 and
            // 4 for some actions and talks.
            this.polySound.playTrack(command);
        } else if (command == -2) {
            result = this.polySound.enabled;
        }
        return result;
    }

}
