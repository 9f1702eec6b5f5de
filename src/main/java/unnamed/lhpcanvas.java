package unnamed;

import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public class lhpcanvas extends Canvas implements Runnable {

	private final lhpMIDlet midlet;
	private final Display display;

	private lhptext text;
	private lhppolysound polySound;
	private Random random = null;
	private volatile Thread gameThread = null;
	private RecordStore recordStore = null;
	private byte[] saveData;
	private Image tempImage;
	private Image bgImage;
	private Image skylineImage;
	private Image playerImage;
	private Image backgroundImage;
	private Image kitchenSquareImage;
	private Image fitnessSquareImage;
	private Image overlayImage;
	private Image backImage;
	private Image logoImage;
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
	private Image backIcon;
	private Image buttonIcon;
	private Image scrollIcon;
	private Image starIcon;

	private int hMove;
	private int moveY;
	private int timerTicks = 0;
	private byte[][] tileMap;
	private byte[][] mapBuffer;
	private int[] stats;
	private int[] derivedStats;
	private int[] levels;
	private int choice = 0;
	private int difficulty = 0;
	private int cursorX2 = 0;
	private int cursorY2 = 0;
	private int budgetLimit = 1000;
	private int frameCounter = 0;
	private int missCount = 0;
	private boolean paused = false;
	private int blinkTimer = 0;
	private int lastDelta = 0;
	private int cooldown = 0;
	private int displayTime = 600;
	private int currentCode = 0;
	private boolean soundOn = true;
	private byte[][][] actions;
	private byte[] actionCounts;
	private byte[][] itemSlots;
	private byte actionIndex;
	private int[][] itemTable;
	private int[][][] animationFrames;
	private byte[] roomFlags;
	private int buildType;
	private int state = 99;
	private int cursor;
	private int dialogState;
	private int screenState;
	private int canvasHeight;
	private int canvasWidth;
	private int buttonWidth;
	private int buttonHeight;
	private int gridWidth;
	private int goalY;
	private int cursorX;
	private int cursorY;
	private int endX;
	private int endY;
	private int offsetX;
	private int offsetY;
	private int colCount;
	private int pendingY;
	private int pauseTimer;
	private int facing;
	private int lineHeight;
	private boolean initialized = false;
	private int topMargin = 0;
	private int columns;
	private int lineSpacing;
	private int cellWidth;
	private int cellHeight;
	private int fieldX;
	private int fieldY;
	private String label;
	private String[] itemLabels;
	private String[] lines;
	private int[] itemCodes;
	private byte[] flags;
	private int[] counts;
	private byte maxLineWidth;
	private int listOffset;
	private int listIndex;
	private int listCount;
	private Font font;
	private int fadeTimer = 10;
	private int fadeCount = 0;
	private int cameraMode = 4;
	private int cursorMode = 2;
	private int currentMode = 2;
	private int animFrame = 0;
	private int animFrame2 = 0;
	private int timeOfDay = 4800;
	private int accumulator = 0;
	private String label2;
	private int action = 0;
	private int flashTimer = 0;
	private int heldKey = 0;
	private int lastSlot = 99;
	private int nextState = 99;
	private int actionIndex2;
	private int actionTime;
	private int amount;
	private int areaX;
	private int areaY;
	private int areaWidth;
	private int areaHeight;
	private byte curRegion = 0;
	private byte musicVolume = 0;
	private int[][] timeWindows;
	private boolean gameOver = false;
	private String[] names;
	private int[][] cellData;
	private int[] itemValues;
	private int[] itemCosts;
	private int[] itemStocks;
	private int[] npcStates;
	private int[] cellOwner;
	private int[][][] actionTable;
	private int rowTileCount = 12;
	private int barUnits = 11;
	private boolean hasAlternate = false;
	private boolean paused2 = false;
	private boolean compact = false;
	private boolean hasBonus = false;

	public lhpcanvas(lhpMIDlet midlet1, Display display1) {
		setFullScreenMode(true);
		midlet = midlet1;
		display = display1;
		text = new lhptext();
		canvasHeight = getHeight();
		canvasWidth = getWidth();
		buttonWidth = 14;
		buttonHeight = 14;
		// Font.getFont(0, 0, 8) is the system face, plain style, small size. Screens 255 pixels or
		// taller get medium size.
		if (canvasHeight < 255) {
			font = Font.getFont(0, 0, 8);
		} else {
			font = Font.getFont(0, 0, 0);
		}
		if (canvasHeight < 140 || canvasWidth < 140) {
			paused2 = true;
		} else {
			paused2 = false;
		}
		// Screens shorter than 100 pixels use fixed 2-pixel cells and a 16-pixel top margin.
		if (canvasHeight < 100) {
			compact = true;
			topMargin = 16;
		} else {
			compact = false;
			topMargin = 0;
		}
		lineHeight = font.getHeight();
		label = "";
		// maxLineWidth ends as one less than the number of X characters that fit within
		// canvasWidth - 6. If 25 fit, it is 24. With 40 iterations it stays within byte range.
		for (int i = 0; i < 40; i++) {
			label += "X";
			if (font.stringWidth(label) < canvasWidth - 6) {
				maxLineWidth = (byte) i;
			}
		}
		lineSpacing = 3;
		cellWidth = canvasWidth / 24;
		if (compact) {
			cellWidth = 2;
		}
		cellHeight = canvasHeight / 8;
		if (compact) {
			cellHeight = 2;
		}
		// This counts how many text lines fit under one cell row plus two lines and 2 pixels.
		// Example: height 208, lineHeight 16, cellHeight 26 gives (208 - 26 - 32 - 2) / 16 = 9.
		columns = (canvasHeight - cellHeight - 2 * lineHeight - 2) / lineHeight;
		fieldX = 0;
		fieldY = 0;
		label = "";
		random = new Random();
		tileMap = new byte[55][55];
		mapBuffer = new byte[55][55];
		stats = new int[6];
		for (int i = 0; i < 6; i++) {
			stats[i] = 10000;
		}
		flags = new byte[6];
		for (int i = 0; i < 6; i++) {
			flags[i] = 0;
		}
		derivedStats = new int[6];
		levels = new int[5];
		saveData = new byte[10 * (10 * 4)];
		actions = new byte[5][50][6];
		itemLabels = new String[30];
		itemCodes = new int[30];
		lines = new String[20];
		counts = new int[20];
		actionCounts = new byte[5];
		itemSlots = new byte[20][4];
		timeWindows = new int[5][2];
		characterImages = new Image[6];
		names = new String[10 + 5];
		cellData = new int[10 + 2][5];
		actionTable = new int[10 + 2][4][3];
		itemValues = new int[10 + 2];
		cellOwner = new int[10 + 2];
		itemCosts = new int[10 + 2];
		itemStocks = new int[10 + 2];
		npcStates = new int[10 + 2];
		itemTable = new int[5 * 8][3];
		animationFrames = new int[8][18][2];
		roomFlags = new byte[10 + 2];
		gridWidth = 29;
		goalY = 29;
		if (!hasBonus) {
			tempImage = loadImage("/titelb.png");
			bgImage = loadImage("/titeltexta.png");
		} else {
			tempImage = loadImage("/titelb_small_16f.png");
		}
		barUnits = 10;
	}

	/**
	 * i must be positive, or the modulo throws ArithmeticException.
	 */
	private int randomInt(int i) {
		int j = 0;
		j = random.nextInt();
		if (j < 0) {
			j *= -1;
		}
		return j % i;
	}

	public void startThread() {
		gameThread = new Thread(this);
		gameThread.start();
	}

	/**
	 * Returns null when the resource cannot be read, so every image field may be null.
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
	 * Does not interrupt a pending wait. The thread stops after that wait ends.
	 */
	public void stopThread() {
		gameThread = null;
	}

	/**
	 * Runs at most one frame every 100 ms. Clearing or replacing gameThread ends the loop at the
	 * next check, after the current frame's work and wait.
	 */
	public void run() {
		int i = 100;
		Thread thread = Thread.currentThread();
		try {
			while (thread == gameThread) {
				long l = System.currentTimeMillis();
				if (!initialized) {
					tick();
				}
				repaint(0, 0, getWidth(), getHeight());
				// Forces the paint to finish before this frame's loading stage blocks the thread,
				// so the screen is updated between stages.
				serviceRepaints();
				// Resources are loaded one stage per frame while the title screen is shown
				if (state == 99) {
					// barUnits starts at 10 from the constructor and counts down 9, 8, 7, 6, 4, 2,
					// 1, 0. The first frame only calls controlSound(0).
					if (barUnits > 9) {
						controlSound(0);
						barUnits = 9;
					} else if (barUnits == 9) {
						playerImage = loadImage("/wood_square.png");
						backgroundImage = loadImage("/bath_square.png");
						kitchenSquareImage = loadImage("/kitchen_square.png");
						backImage = loadImage("/wand3_rechts.png");
						logoImage = loadImage("/wand3_links.png");
						// This runs before the stages that read hasBonus. When hasBonus is set,
						// characterImages slots 2 to 5 stay null.
						hasExtraFeatures();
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
						characterImages[0] = loadImage("/mann_a.png");
						if (!hasBonus) {
							characterImages[2] = loadImage("/mann_b.png");
							characterImages[4] = loadImage("/mann_c.png");
						}
						barUnits = 4;
					} else if (barUnits == 4) {
						characterImages[1] = loadImage("/frau_a.png");
						if (!hasBonus) {
							characterImages[3] = loadImage("/frau_b.png");
							characterImages[5] = loadImage("/frau_c.png");
						}
						barUnits = 2;
					} else if (barUnits == 2) {
						backIcon = loadImage("/bed_icon.png");
						scrollIcon = loadImage("/updown.png");
						starIcon = loadImage("/sterne.png");
						barUnits = 1;
					} else if (barUnits == 1) {
						// The final stage leaves the loading screen by moving state from 99 to 1.
						barUnits = 0;
						state = 1;
						controlSound(1);
					}
				}
				l = System.currentTimeMillis() - l;
				// In state 2 this samples the first 10 frames and counts those whose work took
				// over 170 ms. Setting fadeTimer to -1 stops the sampling for good.
				if (state == 2 && fadeTimer > -1) {
					if (fadeTimer > 0) {
						fadeTimer--;
						if (l > 170L) {
							fadeCount++;
						}
					}
					if (fadeTimer == 0 && pauseTimer == 0) {
						// More than 5 slow frames out of the 10 sampled switch cameraMode to 2.
						if (fadeCount > 5) {
							cameraMode = 2;
						}
						fadeTimer = -1;
					}
				}
				// Sleeps only for what is left of the 100 ms frame, so a frame that took 30 ms
				// waits 70 ms. A frame that runs over does not wait at all. wait() needs this
				// object's monitor, hence the synchronized block.
				if (l < (long) i) {
					synchronized (this) {
						wait((long) i - l);
					}
				}
			}
		} catch (InterruptedException interruptedexception) {
		}
	}

}
