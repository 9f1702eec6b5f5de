package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Game canvas: draws the map, the characters and the interface.
 */

public class lhpcanvas extends Canvas implements Runnable {

	/**
	 * Owning MIDlet, fixed at construction.
	 */
	private final lhpMIDlet midlet;

	/** Holds the game texts. */
	private lhptext text;

	/** Title screen images. */
	private Image tempImage;
	private Image bgImage;

	/** Floor images, chosen by the map cell value divided by 8. */
	private Image playerImage;
	private Image backgroundImage;
	private Image bonusImage;
	private Image fitnessSquareImage;
	private Image imageH;

	/** Wall images. */
	private Image backImage;
	private Image logoImage;

	/** Furniture images. */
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

	/** Character sprite sheets. */
	private Image[] characterImages;

	/** Interface icons. */
	private Image backIcon;
	private Image buttonIcon;
	private Image scrollIcon;

	/**
	 * Per-cell furniture: the low five bits (value & 31) hold the furniture code 1 to 17, and bit
	 * 32 marks it as switched on or in use.
	 */
	private byte[][] tileMap;

	/** Holds the floor and wall information of each map cell. */
	private byte[][] mapBuffer;

	private int[] stats;
	private int[] skillPoints;

	/**
	 * Index into characterImages of the sprite sheet drawn for the player.
	 */
	private int choice = 0;

	/** Keeps track of how much money you have. */
	private int budgetLimit = 1000;

	private int blinkTimer = 0;
	private int lastDelta = 0;
	private int cooldown = 0;
	private byte[][][] actions;
	private byte[] actionCounts;
	private byte actionIndex;

	/**
	 * Screen mode. 2 to 4 draw the map and 1 or 9 the title screen; 3, 4 and 9 also call
	 * drawScreen last.
	 */
	private int state = 99;

	private int dialogState;
	private int canvasHeight;
	private int canvasWidth;
	private int buttonHeight;
	private int initialX;
	private int initialY;
	private int cursorX;
	private int cursorY;
	private int offsetX;
	private int offsetY;
	private int foo4;
	private int foo5;
	private int walkTimer;
	private int facing;
	private int lineHeight;
	private int dialogX;
	private int dialogY;
	private String[] lines;
	private byte[] flags;
	private int itemY;
	private Font font;
	private int animFrame = 0;
	private int animFrame2 = 0;
	/**
	 * Clock value with 600 units per hour and 10 per minute, so 4800 shows as 08:00.
	 */
	private int timeOfDay = 4800;
	private String label;
	private int action = 0;
	private int nextState = 99;
	private int actionTime;
	private int amount;
	private int areaX;
	private int areaY;
	private int areaWidth;
	private int areaHeight;
	private byte curRegion = 0;
	private boolean gameOver = false;
	/**
	 * Per inhabitant: [0] sprite sheet index, [1] and [2] map cell, and [4] a 0 to 10000 value
	 * drawn as the meter in drawGame.
	 */
	private int[][] cellData;
	private int[] npcStates;
	private int[] itemCosts;
	private int[] itemStocks;
	private int[] npcFrames;
	/**
	 * Per inhabitant sprite column 0 to 3. Other values draw no sprite.
	 */
	private int[] cellOwner;
	/**
	 * Number of inhabitant slots that drawGame walks through each frame.
	 */
	private int rowTileCount = 12;
	private boolean compact = false;
	private boolean hasBonus = false;

	/**
	 * Paints one frame for the current state. The map, the border and the stat bars come first,
	 * and drawScreen goes on top last in states 3, 4 and 9.
	 */
	public void drawGame(Graphics g) {

		//Load the font once, smaller on short screens.

		if(gameOver == false) {

			// Screens shorter than 255 px get the small font.
			if(canvasHeight<255)
				font = Font.getFont(0, 0, Font.SIZE_SMALL);
			else
				font = Font.getFont(0, 0, Font.SIZE_MEDIUM);

			// Set so the font is picked only on the first paint. A later change in canvas height
			// keeps the first font.
			gameOver = true;
		}

		if ( state == 2 || state == 3 || state == 4){

			int countGoal3 = 0, countGoal4 = 0, countGoal5 = 0, countGoal6 = 0, countGoal7 = 0;

			// Scroll offset and centre cell are copied so that the whole frame uses one consistent
			// position.
			int oox = offsetX;
			int ooy = offsetY;
			int spx = cursorX;
			int spy = cursorY;

			// Defaults for the middle layout: mapWidth is used later as the number of stat bars
			// per row.
			int shiftY = 0, shiftY3 = 0, shiftY4 = 0, mapWidth = 3;

			// Map area: a 5 px margin each side and a 45 px strip below for the bars. On a 128x160
			// screen that gives 118x115.
			areaX = 5;
			areaY = 5;
			areaWidth = canvasWidth - (areaX * 2);
			areaHeight = canvasHeight - 45;

			// Below 80 px of map there is no border. The bars move 30 px up over the map and their
			// rows close from 18 to 13 px apart.
			if(areaHeight<80) {

				areaX = 0;
				areaY = 0;
				areaWidth = canvasWidth;
				areaHeight = canvasHeight;
				shiftY = -25;
				shiftY3 = -30;
				shiftY4 = -5;
			}

			// Large layout: a 10 px margin, an 85 px strip, two bars per row, and the clock and
			// money pushed 75 px down into the strip. The small layout sets the height under 125,
			// so both branches never apply together.
			if(areaWidth>128 && areaHeight>128) {

				areaX = 10;
				areaY = 10;
				areaWidth = canvasWidth - (areaX * 2);
				areaHeight = canvasHeight - 85;
				shiftY = 85 - areaY;
				mapWidth = 2;
			}

			// shiftYMod is used as the x pixel of the centre cell and shiftXMod as its y pixel.
			int shiftYMod = areaWidth / 2 - 15;
			int shiftXMod = areaHeight / 2 - 7;

			int shiftX = 0, shiftX2 = 0, shiftX3 = 0;

			// Cell offsets from the centre that cover the area, in steps of 28 px across and 14 px
			// down. They bound the diamond of cells walked below.
			int foo2 = ((areaHeight - shiftXMod) / 14) * -1 + ((areaWidth - shiftYMod) / 28) * 1;
			int fooo2 = ((areaHeight - shiftXMod) / 14) * -1 + ((areaWidth - shiftYMod) / 28) * -1;
			int foo3 = ((areaHeight - shiftXMod) / 14) * 1 + ((areaWidth - shiftYMod) / 28) * 1;

			//Reset clip to the whole screen, then clip to the map area.
			g.setClip(0, 0, canvasWidth, canvasHeight);
			// clipRect only narrows the current clip, so the clip is reset to the full screen
			// first.
			g.clipRect(areaX, areaY, areaWidth, areaHeight);

			int i = 0;

			if(state == 2 || state == 3) {

				// The row width i grows until the middle row and then shrinks, so the visited
				// cells form a diamond in map space, which fills the rectangle on screen.
				for (int y=fooo2; y<=foo3+1; ++y) {

					if(y>(foo3+1-fooo2)/2) i--;
					else i++;

					for (int x=foo2-i; x<=foo2+i; ++x) {

						// The map is 29x29, and cells outside 0 to 28 are skipped.
						if(x+spx >= 0 && y+spy >= 0 && x+spx < 29 && y+spy < 29) {

							//Walls, only when on screen.

							if((-y * buttonHeight + x * buttonHeight - oox) + shiftYMod < areaWidth && (-y * buttonHeight + x * buttonHeight - oox) + shiftYMod > -28 && (x * (buttonHeight / 2) + y * 7 - ooy) + shiftXMod < areaHeight+30 && (x * (buttonHeight / 2) + y * 7 - ooy) + shiftXMod > -14) {

								// Bit 1 draws the wall on one edge and bit 2 the wall on the other
								// edge, but bit 4 suppresses both. Walls are drawn 37 px up, so
								// they get a larger 30 px bottom margin than the floor's 15.
								byte cell = mapBuffer[x+spx][y+spy];

								if((cell & 1) == 1 && (cell & 4) == 0)
									g.drawImage(backImage, areaX + (-y * buttonHeight) + (x * buttonHeight) - oox + buttonHeight + shiftYMod, areaY + (x * (buttonHeight / 2)) + (y * 7) - ooy - 37 + shiftXMod, 20);

								if((cell & 2) == 2 && (cell & 4) == 0)
									g.drawImage(logoImage, areaX + (-y * buttonHeight) + (x * buttonHeight) - oox + shiftYMod, areaY + (x * (buttonHeight / 2)) + (y * 7) - ooy - 37 + shiftXMod, 20);
							}

							//Floor and furniture, only when on screen.

							if((-y * buttonHeight + x * buttonHeight - oox) + shiftYMod < areaWidth && (-y * buttonHeight + x * buttonHeight - oox) + shiftYMod > -28 && (x * (buttonHeight / 2) + y * 7 - ooy) + shiftXMod < areaHeight+15 && (x * (buttonHeight / 2) + y * 7 - ooy) + shiftXMod > -14) {

								countGoal5++;

								// Floor type is the cell value divided by 8. Only 1 to 5 have an
								// image, so 0, higher values and negative bytes draw no floor. The
								// floor is drawn only when neighbouring walls or furniture codes
								// don't cover it. In state 3 it is also left out inside the dialog
								// rectangle.
								int mapWidth1 = mapBuffer[x+spx][y+spy] / 8;

								//The floor is skipped where walls or tall furniture cover it, and behind the dialog box.

								if(((mapBuffer[x+spx+1][y+spy] & 6) != 2 || (mapBuffer[x+spx+1][y+spy+1] & 6) != 2)
										&& ((mapBuffer[x+spx+2][y+spy+1] & 6) != 2 || (mapBuffer[x+spx+2][y+spy+2] & 6) != 2)
										&& ((mapBuffer[x+spx][y+spy+1] & 5) != 1 || (mapBuffer[x+spx+1][y+spy+1] & 5) != 1)
										&& ((mapBuffer[x+spx+1][y+spy+2] & 5) != 1 || (mapBuffer[x+spx+2][y+spy+2] & 5) != 1)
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
										&& (-y * buttonHeight + x * buttonHeight - oox) + shiftYMod < areaWidth
										&& (-y * buttonHeight + x * buttonHeight - oox) + shiftYMod > -28
										&& (x * (buttonHeight / 2) + y * 7 - ooy) + shiftXMod < areaHeight
										&& (x * (buttonHeight / 2) + y * 7 - ooy) + shiftXMod > -14
										&& (state == 2
										|| (-y * buttonHeight + x * buttonHeight - oox) + shiftYMod >= canvasWidth - dialogX - 32
										|| (-y * buttonHeight + x * buttonHeight - oox) + shiftYMod <= dialogX
										|| (x * (buttonHeight / 2) + y * 7 - ooy) + shiftXMod >= dialogY + 2 * lineHeight + dialogState * lineHeight - 14
										|| (x * (buttonHeight / 2) + y * 7 - ooy) + shiftXMod <= dialogY)) {

									countGoal6++;

									if(mapWidth1 == 1) {
										g.drawImage(playerImage, areaX + (-y * buttonHeight) + (x * buttonHeight) - oox + shiftYMod, areaY + (x * (buttonHeight / 2)) + (y * (buttonHeight / 2)) - ooy + shiftXMod, 20);
									}

									if(mapWidth1 == 2) {
										g.drawImage(backgroundImage, areaX + (-y * buttonHeight) + (x * buttonHeight) - oox + shiftYMod, areaY + (x * (buttonHeight / 2)) + (y * (buttonHeight / 2)) - ooy + shiftXMod, 20);
									}

									if(mapWidth1 == 3) {
										g.drawImage(bonusImage, areaX + (-y * buttonHeight) + (x * buttonHeight) - oox + shiftYMod, areaY + (x * (buttonHeight / 2)) + (y * (buttonHeight / 2)) - ooy + shiftXMod, 20);
									}

									if(mapWidth1 == 4) {
										g.drawImage(fitnessSquareImage, areaX + (-y * buttonHeight) + (x * buttonHeight) - oox + shiftYMod, areaY + (x * (buttonHeight / 2)) + (y * (buttonHeight / 2)) - ooy + shiftXMod, 20);
									}

									if(mapWidth1 == 5) {
										g.drawImage(imageH, areaX + (-y * buttonHeight) + (x * buttonHeight) - oox + shiftYMod, areaY + (x * (buttonHeight / 2)) + (y * (buttonHeight / 2)) - ooy + shiftXMod, 20);
									}
								}

								// Each furniture image is raised by its own height so that its
								// base sits on the cell.
								int tile = tileMap[x+spx][y+spy] & 31;

								if(tile == 1)
									g.drawImage(bedRightImage, areaX + (-y * buttonHeight) + (x * buttonHeight) - oox - 2 + shiftYMod, areaY + (x * (buttonHeight / 2)) + (y * (buttonHeight / 2)) - ooy - 13 + shiftXMod, 20);

								if(tile == 2)
									g.drawImage(bedLeftImage, areaX + (-y * buttonHeight) + (x * buttonHeight) - oox + shiftYMod, areaY + (x * (buttonHeight / 2)) + (y * (buttonHeight / 2)) - ooy - 9 + shiftXMod, 20);

								if(tile == 3)
									g.drawImage(showerImage, areaX + (-y * buttonHeight) + (x * buttonHeight) - oox + shiftYMod, areaY + (x * (buttonHeight / 2)) + (y * (buttonHeight / 2)) - ooy - 38 + shiftXMod, 20);

								if(tile == 4)
									g.drawImage(bathtubRightImage, areaX + (-y * buttonHeight) + (x * buttonHeight) - oox + shiftYMod, areaY + (x * (buttonHeight / 2)) + (y * (buttonHeight / 2)) - ooy - 10 + shiftXMod, 20);

								if(tile == 5)
									g.drawImage(bathtubLeftImage, areaX + (-y * buttonHeight) + (x * buttonHeight) - oox + shiftYMod, areaY + (x * (buttonHeight / 2)) + (y * (buttonHeight / 2)) - ooy - 10 + shiftXMod, 20);

								if(tile == 6)
									g.drawImage(bookshelfImage, areaX + (-y * buttonHeight) + (x * buttonHeight) - oox + 1 + shiftYMod, areaY + (x * (buttonHeight / 2)) + (y * (buttonHeight / 2)) - ooy - 30 + shiftXMod, 20);

								if(tile == 7)
									g.drawImage(computerImage, areaX + (-y * buttonHeight) + (x * buttonHeight) - oox + shiftYMod, areaY + (x * (buttonHeight / 2)) + (y * (buttonHeight / 2)) - ooy - 18 + shiftXMod, 20);

								if(tile == 8) {

									g.drawImage(fitnessImage, areaX + (-y * buttonHeight) + (x * buttonHeight) - oox + shiftYMod, areaY + (x * (buttonHeight / 2)) + (y * (buttonHeight / 2)) - ooy - 26 + shiftXMod, 20);

									// A switched-on code 8 blinks a short line during 2 of every 4
									// frames.
									if((tileMap[x+spx][y+spy] & 32) == 32 && animFrame % 4 < 2) {
										g.setColor(0, 0, 0);
										g.drawLine(areaX + (-y * buttonHeight) + (x * buttonHeight) - oox + 4 + shiftYMod + 4, areaY + (x * (buttonHeight / 2)) + (y * (buttonHeight / 2)) - ooy + 4 + shiftXMod, areaX + (-y * buttonHeight) + (x * buttonHeight) - oox + 4 + shiftYMod + 4, areaY + (x * (buttonHeight / 2)) + (y * (buttonHeight / 2)) - ooy + 4 + shiftXMod + 2);
									}
								}

								if(tile == 9) {

									g.drawImage(tvImage, areaX + (-y * buttonHeight) + (x * buttonHeight) - oox + 4 + shiftYMod, areaY + (x * (buttonHeight / 2)) + (y * (buttonHeight / 2)) - ooy - 16 + shiftXMod, 20);

									//Switched on: random coloured lines on the screen.

									if((tileMap[x+spx][y+spy] & 32) == 32) {

										for(i=0;i<9;i++) {
											g.setColor(randomInt(255), randomInt(255), randomInt(255));
											g.drawLine(areaX + (-y * buttonHeight) + (x * buttonHeight) - oox + 4 + shiftYMod + 8, areaY + (x * (buttonHeight / 2)) + (y * (buttonHeight / 2)) - ooy - 16 + shiftXMod + 9 + i, areaX + (-y * buttonHeight) + (x * buttonHeight) - oox + 4 + shiftYMod + 20, areaY + (x * (buttonHeight / 2)) + (y * (buttonHeight / 2)) - ooy - 16 + shiftXMod + 6 - 2 + i);
										}
									}
								}

								if(tile == 10)
									g.drawImage(tableImage, areaX + (-y * buttonHeight) + (x * buttonHeight) - oox + shiftYMod, areaY + (x * (buttonHeight / 2)) + (y * (buttonHeight / 2)) - ooy - 12 + shiftXMod, 20);

								if(tile == 11)
									g.drawImage(sinkImage, areaX + (-y * buttonHeight) + (x * buttonHeight) - oox + shiftYMod, areaY + (x * (buttonHeight / 2)) + (y * (buttonHeight / 2)) - ooy - 16 + shiftXMod, 20);

								if(tile == 12)
									g.drawImage(chairImage, areaX + (-y * buttonHeight) + (x * buttonHeight) - oox + 4 + shiftYMod, areaY + (x * (buttonHeight / 2)) + (y * (buttonHeight / 2)) - ooy - 17 + shiftXMod, 20);

								if(tile == 13)
									g.drawImage(armchairImage, areaX + (-y * buttonHeight) + (x * buttonHeight) - oox + shiftYMod, areaY + (x * (buttonHeight / 2)) + (y * (buttonHeight / 2)) - ooy - 18 + shiftXMod, 20);

								if(tile == 14)
									g.drawImage(stoveImage, areaX + (-y * buttonHeight) + (x * buttonHeight) - oox + shiftYMod, areaY + (x * (buttonHeight / 2)) + (y * (buttonHeight / 2)) - ooy - 17 + shiftXMod, 20);

								if(tile == 15)
									g.drawImage(counterImage, areaX + (-y * buttonHeight) + (x * buttonHeight) - oox + shiftYMod, areaY + (x * (buttonHeight / 2)) + (y * (buttonHeight / 2)) - ooy - 18 + shiftXMod, 20);

								if(tile == 16)
									g.drawImage(fridgeImage, areaX + (-y * buttonHeight) + (x * buttonHeight) - oox + 2 + shiftYMod, areaY + (x * (buttonHeight / 2)) + (y * (buttonHeight / 2)) - ooy - 25 + shiftXMod, 20);

								if(tile == 17)
									g.drawImage(toiletImage, areaX + (-y * buttonHeight) + (x * buttonHeight) - oox + 4 + shiftYMod, areaY + (x * (buttonHeight / 2)) + (y * (buttonHeight / 2)) - ooy - 30 + shiftXMod, 20);
							}
						}

						//Blinking marker on the selected cell.

						if(x+spx == initialX && y+spy == initialY && animFrame % 10 < 5) {
							// The selected cell blinks during 5 of every 10 frames.
							g.drawImage(backgroundImage, areaX + (-y * buttonHeight) + (x * buttonHeight) - oox + shiftYMod, areaY + (x * (buttonHeight / 2)) + (y * (buttonHeight / 2)) - ooy + shiftXMod, 20);
						}

						//Draw the inhabitants standing on this cell.

						for (int j=0; j<rowTileCount; ++j) {

							//Check to see if we're not drawing people outside the map's x or y bounds

							if(npcStates[j] == curRegion && x+spx == cellData[j][1] && y+spy == cellData[j][2]
									&& areaX + (-y * buttonHeight) + (x * buttonHeight) + 6 + shiftYMod - oox - itemCosts[j] > areaX-16
									&& areaX + (-y * buttonHeight) + (x * buttonHeight) + 6 + shiftYMod - oox - itemCosts[j] < areaX + areaWidth
									&& areaY + (x * (buttonHeight / 2)) + (y * (buttonHeight / 2)) - 25 + shiftXMod - ooy - itemStocks[j] > areaY-35
									&& areaY + (x * (buttonHeight / 2)) + (y * (buttonHeight / 2)) - 25 + shiftXMod - ooy - itemStocks[j] < areaY + areaHeight) {

								//If walking, pick the animation frame.

								int animation;

								// Odd positive frame counts use the second sprite row, 35 px down.
								if(npcFrames[j] > 0 && npcFrames[j] % 2 == 1) animation = 1;
								else animation = 0;

								int temp3Goal = areaX + (-y * buttonHeight) + (x * buttonHeight) + 6 + shiftYMod - oox - itemCosts[j];
								int temp4Goal = areaY + (x * (buttonHeight / 2)) + (y * (buttonHeight / 2)) - 25 + shiftXMod - ooy - itemStocks[j];

								// A sheet holds 16 px wide columns and 35 px tall rows, so the
								// clip shows a single frame.
								g.clipRect(temp3Goal, temp4Goal, 16, 35);

								// Columns 1, 2, 3 and 0 sit 32, 16, 48 and 0 px into the sheet.
								if(cellOwner[j] == 1) {
									g.drawImage(characterImages[cellData[j][0]], temp3Goal - 32, temp4Goal - 35 * animation, 20);
								}

								else if(cellOwner[j] == 2) {
									g.drawImage(characterImages[cellData[j][0]], temp3Goal - 16, temp4Goal - 35 * animation, 20);
								}

								else if(cellOwner[j] == 3) {
									g.drawImage(characterImages[cellData[j][0]], temp3Goal - 48, temp4Goal - 35 * animation, 20);
								}

								else if(cellOwner[j] == 0) {
									g.drawImage(characterImages[cellData[j][0]], temp3Goal, temp4Goal - 35 * animation, 20);
								}

								// Restores the map clip because the next clipRect would otherwise
								// narrow it further.
								g.setClip(areaX, areaY, areaWidth, areaHeight);
							}
						}

						int temp3 = 0;
						int temp4 = 0;
						int temp5 = 0;

						//The player stands on the centre cell.

						if(x==0 && y==0) {

							// 33 is furniture code 1 with bit 32 set. 35, 36, 40, 44, 45 and 49
							// below are codes 3, 4, 8, 12, 13 and 17 with the same bit, each
							// getting its own clip and offset.
							if(tileMap[x+spx][y+spy] == 33) {
								// Action 90 draws a second character from cellData[nextState][0],
								// and both get a random 0 to 1 px jitter.
								if(action != 90) {

									temp3 = 11;
									temp4 = -12;

									g.clipRect(areaX + (-y * buttonHeight) + (x * buttonHeight) + temp3 + shiftYMod, areaY + (x * (buttonHeight / 2)) + (y * (buttonHeight / 2)) + temp4 + shiftXMod, 16, 10);

									g.drawImage(characterImages[choice], areaX + (-y * buttonHeight) + (x * buttonHeight) + temp3 + shiftYMod - 64, areaY + (x * (buttonHeight / 2)) + (y * (buttonHeight / 2)) + temp4 + shiftXMod - 35, 20);

									g.setClip(areaX, areaY, areaWidth, areaHeight);
								}

								else {

									temp3 = 6;
									temp4 = -14;

									g.clipRect(areaX + (-y * buttonHeight) + (x * buttonHeight) + temp3 + shiftYMod, areaY + (x * (buttonHeight / 2)) + (y * (buttonHeight / 2)) + temp4 + shiftXMod, 16, 9);

									g.drawImage(characterImages[choice], areaX + (-y * buttonHeight) + (x * buttonHeight) + temp3 + shiftYMod - 64, areaY + (x * (buttonHeight / 2)) + (y * (buttonHeight / 2)) + temp4 + shiftXMod - randomInt(2) - 35, 20);

									g.setClip(areaX, areaY, areaWidth, areaHeight);

									temp3 = 12;
									temp4 = -12;

									g.clipRect(areaX + (-y * buttonHeight) + (x * buttonHeight) + temp3 + shiftYMod, areaY + (x * (buttonHeight / 2)) + (y * (buttonHeight / 2)) + temp4 + shiftXMod, 16, 9);

									g.drawImage(characterImages[cellData[nextState][0]], areaX + (-y * buttonHeight) + (x * buttonHeight) + temp3 + shiftYMod - 64, areaY + (x * (buttonHeight / 2)) + (y * (buttonHeight / 2)) + temp4 + shiftXMod - randomInt(2) - 35, 20);

									g.setClip(areaX, areaY, areaWidth, areaHeight);
								}
							}

							else if(tileMap[x+spx][y+spy] == 35) {

								temp3 = 6;
								temp4 = -25;

								g.clipRect(areaX + (-y * buttonHeight) + (x * buttonHeight) + temp3 + shiftYMod, areaY + (x * (buttonHeight / 2)) + (y * (buttonHeight / 2)) + temp4 + shiftXMod, 16, 29);

								g.drawImage(characterImages[choice], areaX + (-y * buttonHeight) + (x * buttonHeight) + temp3 + shiftYMod - 64, areaY + (x * (buttonHeight / 2)) + (y * (buttonHeight / 2)) + temp4 + shiftXMod - 35, 20);

								g.setClip(areaX, areaY, areaWidth, areaHeight);
							}

							else if(tileMap[x+spx][y+spy] == 36) {

								temp5 = randomInt(3);
								temp3 = 5;
								temp4 = -11;

								g.clipRect(areaX + (-y * buttonHeight) + (x * buttonHeight) + temp3 + shiftYMod, areaY + (x * (buttonHeight / 2)) + (y * (buttonHeight / 2)) + temp4 + shiftXMod + temp5, 16, 11 - temp5);

								g.drawImage(characterImages[choice], areaX + (-y * buttonHeight) + (x * buttonHeight) + temp3 + shiftYMod - 64, areaY + (x * (buttonHeight / 2)) + (y * (buttonHeight / 2)) + temp4 + temp5 + shiftXMod - 35, 20);

								g.setClip(areaX, areaY, areaWidth, areaHeight);
							}

							else if(tileMap[x+spx][y+spy] == 40) {

								temp5 = randomInt(3);
								temp3 = 7;
								temp4 = -31;

								g.clipRect(areaX + (-y * buttonHeight) + (x * buttonHeight) + temp3 + shiftYMod, areaY + (x * (buttonHeight / 2)) + (y * (buttonHeight / 2)) + temp4 + shiftXMod + temp5, 16, 34);

								g.drawImage(characterImages[choice], areaX + (-y * buttonHeight) + (x * buttonHeight) + temp3 + shiftYMod - 48, areaY + (x * (buttonHeight / 2)) + (y * (buttonHeight / 2)) + temp4 + temp5 + shiftXMod, 20);

								g.setClip(areaX, areaY, areaWidth, areaHeight);
							}

							else if(tileMap[x+spx][y+spy] == 44 || tileMap[x+spx][y+spy] == 45) {

								temp3 = 4;
								temp4 = -25;

								g.clipRect(areaX + (-y * buttonHeight) + (x * buttonHeight) + temp3 + shiftYMod, areaY + (x * (buttonHeight / 2)) + (y * (buttonHeight / 2)) + temp4 + shiftXMod, 16, 34);

								g.drawImage(characterImages[choice], areaX + (-y * buttonHeight) + (x * buttonHeight) + temp3 + shiftYMod - 64, areaY + (x * (buttonHeight / 2)) + (y * (buttonHeight / 2)) + temp4 + shiftXMod, 20);

								g.setClip(areaX, areaY, areaWidth, areaHeight);
							}

							else if(tileMap[x+spx][y+spy] == 49) {
								temp3 = 5;
								temp4 = -26;

								g.clipRect(areaX + (-y * buttonHeight) + (x * buttonHeight) + temp3 + shiftYMod, areaY + (x * (buttonHeight / 2)) + (y * (buttonHeight / 2)) + temp4 + shiftXMod, 16, 34);

								g.drawImage(characterImages[choice], areaX + (-y * buttonHeight) + (x * buttonHeight) + temp3 + shiftYMod - 64, areaY + (x * (buttonHeight / 2)) + (y * (buttonHeight / 2)) + temp4 + shiftXMod, 20);

								g.setClip(areaX, areaY, areaWidth, areaHeight);
							}

							else {

								temp3 = 6;
								temp4 = -25;

								// While walking next to a cell whose (value & 6) is 2, the sprite
								// clip narrows from 16 to 12 px.
								if (((mapBuffer[spx+1][spy] & 6) == 2) && (walkTimer > 0))
									g.clipRect(areaX + (-y * buttonHeight) + (x * buttonHeight) + temp3 + shiftYMod, areaY + (x * (buttonHeight / 2)) + (y * (buttonHeight / 2)) + temp4 + shiftXMod, 12, 35);
								else
									g.clipRect(areaX + (-y * buttonHeight) + (x * buttonHeight) + temp3 + shiftYMod, areaY + (x * (buttonHeight / 2)) + (y * (buttonHeight / 2)) + temp4 + shiftXMod, 16, 35);

								//Pick the sprite column from the walking direction or facing.

								if(foo4 != -1 && facing != 1) {
									// Column chosen from foo5 or facing: -16 is column 1, -48
									// column 3, 0 column 0, and the fallback -32 column 2. An odd
									// animFrame2 while walking selects the second row.
									if(foo5 == 1 || facing == 2) {
										temp5 = 0;

										if(walkTimer > 0) {
											if(animFrame2 % 2 == 1) temp5 = 1;
											else temp5 = 0;
										}

										g.drawImage(characterImages[choice], areaX + (-y * buttonHeight) + (x * buttonHeight) + temp3 + shiftYMod - 16, areaY + (x * (buttonHeight / 2)) + (y * (buttonHeight / 2)) + temp4 - temp5 * 35 + shiftXMod, 20);
									}

									else if(foo5 == -1 || facing == 3) {
										temp5 = 0;

										if(walkTimer > 0) {
											if(animFrame2 % 2 == 1) temp5 = 1;
											else temp5 = 0;
										}

										g.drawImage(characterImages[choice], areaX + (-y * buttonHeight) + (x * buttonHeight) + temp3 + shiftYMod - 48, areaY + (x * (buttonHeight / 2)) + (y * (buttonHeight / 2)) + temp4 - temp5 * 35 + shiftXMod, 20);
									}

									else if((foo4 == 0 && foo5 == 0) || foo4==1 || facing==0) {
										temp5 = 0;
										if(walkTimer > 0) {
											if(animFrame2 % 2 == 1) temp5 = 1;
											else temp5 = 0;
										}

										g.drawImage(characterImages[choice], areaX + (-y * buttonHeight) + (x * buttonHeight) + temp3 + shiftYMod, areaY + (x * (buttonHeight / 2)) + (y * (buttonHeight / 2)) + temp4 - temp5 * 35 + shiftXMod, 20);
									}
								}

								else {
									temp5 = 0;
									if(walkTimer > 0) {
										if(animFrame2 % 2 == 1) temp5 = 1;
										else temp5 = 0;
									}

									g.drawImage(characterImages[choice], areaX + (-y * buttonHeight) + (x * buttonHeight) + temp3 + shiftYMod - 32, areaY + (x * (buttonHeight / 2)) + (y * (buttonHeight / 2)) + temp4 - temp5 * 35 + shiftXMod, 20);
								}

								g.setClip(areaX, areaY, areaWidth, areaHeight);
							}

							//Blue water lines.

							if(tileMap[x+spx][y+spy] == 35) {
								for(i=0;i<9;i++) {

									g.setColor(0, 0, 255);

									temp3 = randomInt(13)+5;
									temp4 = randomInt(20)-12;

									g.drawLine(areaX + (-y * buttonHeight) + (x * buttonHeight) - oox + 4 + shiftYMod + temp3, areaY + (x * (buttonHeight / 2)) + (y * (buttonHeight / 2)) - ooy - 16 + shiftXMod + i + temp4, areaX + (-y * buttonHeight) + (x * buttonHeight) - oox + 4 + shiftYMod + temp3, areaY + (x * (buttonHeight / 2)) + (y * (buttonHeight / 2)) - ooy - 16 + shiftXMod + i + temp4 + randomInt(5)+5);
								}
							}

							//Money gained or spent rises above the player.

							if(blinkTimer > 0) {
								// A loss shows red with a minus sign, and a gain or zero shows
								// green. The label is raised blinkTimer pixels above the player.
								if(lastDelta < 0) {
									label = "-$" + (-lastDelta);
									g.setColor(255,0,0);
								}

								if(lastDelta >= 0) {
									label = "$" + (lastDelta);
									g.setColor(0,255,0);
								}

								g.drawString(label, areaX + (-y * buttonHeight) + (x * buttonHeight) + 6 + shiftYMod + 8, areaY + (x * (buttonHeight / 2)) + (y * (buttonHeight / 2)) - 15 + shiftXMod - blinkTimer, Graphics.TOP | Graphics.HCENTER);
							}
						}
					}
				}
			}

			//Draw border and box.

			g.setClip(0, 0, canvasWidth, canvasHeight);

			int outerBorderWidth = areaX;

			if(areaY>0 && areaX>0) {
				// Shade step over the bottom strip's height. With a 75 px strip it is 200/75 = 2.
				// This branch needs areaY > 0, which only the two bordered layouts give.
				int colorDecrement = 200/(canvasHeight - areaHeight - areaY);

				// Rings from the map edge outward: the ring at i = 0 is black, and each later one
				// is 255 - i*step grey.
				for(i=0;i<=outerBorderWidth;i=i+1) {
					g.setColor((255-(i*colorDecrement)), (255-(i*colorDecrement)), (255-(i*colorDecrement)));

					if(i==0) g.setColor(0, 0, 0);

					g.drawRect(areaX - i, areaY - i, areaWidth-1 + (i*2), areaHeight-1 + (i*2));
				}

				// Continues the same shading as horizontal lines down the bottom strip.
				for(i=outerBorderWidth;i<=canvasHeight - areaHeight - areaY;i=i+1) {
					g.setColor((255-(i*colorDecrement)), (255-(i*colorDecrement)), (255-(i*colorDecrement)));
					g.drawLine(0, areaHeight + areaY + i, canvasWidth, areaHeight + areaY + i);
				}
			}

			// The full-screen small layout hides the bars in state 4.
			if(state != 4 || areaX > 0) {

				int divideBy = mapWidth;

				//Stat bars with their icons and change arrows.

				int lineWidth = areaWidth/divideBy;

				// Six stats on a 0 to 10000 scale. The fill is (lineWidth - 4) * stat / 10000, so
				// with lineWidth 52 a stat of 5000 fills 24 px.
				for(i=0;i<=5;i++) {
					g.setColor(63, 63, 255);
					// Below 1250 the bar turns red.
					if(stats[i]<1250) g.setColor(255, 0, 0);
					g.fillRect(areaX + (i%divideBy)*(lineWidth)+2, areaY + shiftY3 + areaHeight + 4 + ((i/divideBy)*(18+shiftY4)) + 2, ((lineWidth-4) * stats[i]/10000), 8);
					g.setColor(0, 0, 0);
					g.drawRect(areaX + (i%divideBy)*(lineWidth), areaY + shiftY3 + areaHeight + 2 + ((i/divideBy)*(18+shiftY4)) + 2, lineWidth-2, 11);

					// At or below 2500 the icon blinks during 3 of every 6 frames.
					if(stats[i] > 2500 || animFrame%6 < 3) {
						g.clipRect(areaX + (i%divideBy)*(lineWidth)+4, areaY + shiftY3 + areaHeight + 2 + ((i/divideBy)*(18+shiftY4)), 16, 16);
						// backIcon is a 3 by 2 grid of 16 px icons: column i % 3 and row i / 3.
						g.drawImage(backIcon, areaX + (i%divideBy)*(lineWidth)-(i%3)*16+4, areaY + shiftY3 + areaHeight + 2 + ((i/divideBy)*(18+shiftY4)) - (i/3)*16, 20);
					}

					g.setClip(0, 0, canvasWidth, canvasHeight);

					// A positive flag shows the left 10 px of scrollIcon, and a negative one shows
					// the next 10 px.
					if(flags[i] > 0 && animFrame%6 < 3) {

						g.clipRect(areaX + (i%divideBy)*(lineWidth)+20+2, areaY + shiftY3 + areaHeight + 2 + ((i/divideBy)*(18+shiftY4)), 10, 16);
						g.drawImage(scrollIcon, areaX + (i%divideBy)*(lineWidth)+20+2, areaY + shiftY3 + areaHeight + 2 + ((i/divideBy)*(18+shiftY4)), 20);

						g.setClip(0, 0, canvasWidth, canvasHeight);
					}

					else if(flags[i] < 0 && animFrame%6 < 3) {

						g.clipRect(areaX + (i%divideBy)*(lineWidth)+20+2, areaY + shiftY3 + areaHeight + 2 + ((i/divideBy)*(18+shiftY4)), 10, 16);
						g.drawImage(scrollIcon, areaX + (i%divideBy)*(lineWidth)+20+2 - 10, areaY + shiftY3 + areaHeight + 2 + ((i/divideBy)*(18+shiftY4)), 20);

						g.setClip(0, 0, canvasWidth, canvasHeight);
					}
				}
			}

			// The clock and money appear in the large layout, or in states 2 and 3.
			if(shiftY > 0 || state < 4) {

					//Clock and money.

					g.setColor(255, 255, 255);

					label = "";
					// Hours are timeOfDay / 600 and minutes are (timeOfDay % 600) / 10, each
					// zero-padded. For example, 4815 gives 08:01.
					if(timeOfDay/600 < 10) label = label + "0";
					label = label + (timeOfDay/600) + ":";
					if(((timeOfDay%600)/10) < 10) label = label + "0";
					label = label + ((timeOfDay%600)/10);

					g.drawString(label, areaX + areaWidth-2, areaY + areaHeight-2 + shiftY, Graphics.BOTTOM | Graphics.RIGHT);
					g.drawString("$ "+budgetLimit, areaX, areaY + areaHeight-2 + shiftY, Graphics.BOTTOM | Graphics.LEFT);
			}

			// actionIndex is checked against the count before it indexes actions.
			if ( (action > 0 && actionIndex < actionCounts[curRegion])) {

				// Entry [5] == 0 selects the bar, and [4] is its width in pixels.
				if(actions[curRegion][actionIndex][5] == 0 && action < 80) {

					//Progress bar of the current action.

					g.setColor(0, 255, 0);

					g.fillRect(areaX + 6 + shiftYMod + 17, areaY + shiftXMod - 25, actions[curRegion][actionIndex][4], 4);

				}

				if((action == 80 || action == 90) && actionTime > 0) {

					g.setColor(0, 255, 0);

					g.fillRect(areaX + 6 + shiftYMod + 17, areaY + shiftXMod - 25, actionTime, 4);
				}

				//Skill box: icon, level and progress to the next level.

				if(action == 57 || action == 8 || action == 70 || action == 80 || action == 14 || action == 90) {

					// Action codes 14, 80, 90, 8, 57 and 70 map to skill slots 0 to 5. The slot
					// index also picks the icon from the same 3 by 2 grid.
					if(action == 14) i = 0;

					if(action == 80) i = 1;

					if(action == 90) i = 2;

					if(action == 8) i = 3;

					if(action == 57) i = 4;

					if(action == 70) i = 5;

					g.setColor(96, 96, 96);
					g.fillRect(areaX + 6 + shiftYMod + 17, areaY + shiftXMod - 20, 46, 28);

					g.setColor(255, 255, 255);
					g.drawRect(areaX + 6 + shiftYMod + 17, areaY + shiftXMod - 20, 46, 27);

					g.clipRect(areaX + 6 + shiftYMod + 20, areaY + shiftXMod - 17, 16, 16);
					g.drawImage(buttonIcon, areaX - (i%3)*16+6 + shiftYMod + 20, areaY + shiftXMod - 17 - (i/3)*16, 20);

					g.setClip(0, 0, canvasWidth, canvasHeight);

					g.setColor(255, 0, 0);

					g.fillRect(areaX + 6 + shiftYMod + 21, areaY + shiftXMod, 41, 6);

					g.setColor(0, 255, 0);

					// Level is skillPoints / 200, and progress is the remainder / 5, which is 0 to
					// 39 px inside the 41 px red bar. 450 points give level 2 and 10 px.
					g.fillRect(areaX + 6 + shiftYMod + 20, areaY + shiftXMod + 1, (skillPoints[i]%200)/5, 4);

					g.setColor(255, 255, 255);

					g.drawString("" + (skillPoints[i]/200), areaX + 6 + shiftYMod + 38, areaY + shiftXMod - 17, Graphics.TOP | Graphics.LEFT);
				}
			}

			// The meter for the character in nextState. 99 is excluded here.
			if((action == 80 || action == 90) && nextState != 99) {

				int foo1 = 0;

				// foo1 is negative when the 58 px box would start above the screen, and
				// subtracting it pushes the box down to the top edge.
				if(areaY + shiftXMod - 38 < 0)
					foo1 = areaY + shiftXMod - 38;

				g.setColor(96, 96, 96);
				g.fillRect(areaX + shiftYMod - 20, areaY + shiftXMod - 38 - foo1, 24, 58);

				g.setColor(0, 196, 0);
				// A value of 0 to 10000 fills 0 to 57 px from the bottom. 5000 fills 28 px.
				g.fillRect(areaX + shiftYMod - 20, areaY + shiftXMod - 38 - foo1 + 58 - (cellData[nextState][4]*57)/10000, 24, (cellData[nextState][4]*57)/10000);

				g.setColor(255, 255, 255);
				g.drawRect(areaX + shiftYMod - 20, areaY + shiftXMod - 38 - foo1, 24, 58);

				g.clipRect(areaX + shiftYMod + 9 - 24, areaY + shiftXMod - 33 - foo1, 16, 16);
				g.drawImage(backIcon, areaX + shiftYMod + 9 - 24 - 32, areaY + shiftXMod - 33 - 16 - foo1 , 20);

				g.setClip(0, 0, canvasWidth, canvasHeight);

				g.clipRect(areaX + shiftYMod + 9 - 24, areaY + shiftXMod + 32 - 33 - foo1, 16, 16);
				g.drawImage(backIcon, areaX + shiftYMod + 9 - 24, areaY + shiftXMod + 32 - 33 - foo1, 20);

				g.setClip(0, 0, canvasWidth, canvasHeight);

				g.setColor(127, 0, 0);
				g.fillRect(areaX + shiftYMod + 6 - 16, areaY + shiftXMod + 16 - 25 - foo1, 6, 16);

				g.setColor(0, 127, 0);
				g.fillRect(areaX + shiftYMod + 6 - 16, areaY + shiftXMod - 25 - foo1, 6, 16);

				// amount / 3 pixels grow up in green from the middle, or down in red when
				// negative.
				if(amount > 0) {
					g.setColor(0, 255, 0);
					g.fillRect(areaX + shiftYMod + 6 - 15, areaY + shiftXMod + 16 - 25 - amount/3 - foo1, 4, amount/3);
				}

				if(amount < 0) {
					g.setColor(255, 0, 0);
					g.fillRect(areaX + shiftYMod + 6 - 15, areaY + shiftXMod + 16 - 25 - foo1, 4, -amount/3);
				}
			}

// Message box across the top, itemY lines tall plus one spare line.
if(cooldown > 0 && state == 2) {

	g.setColor(255, 255, 255);

	g.fillRect(1, 0, canvasWidth-2, (itemY + 1) * lineHeight);

	g.setColor(0, 0, 0);

	g.drawRect(1, 0, canvasWidth-2, (itemY + 1) * lineHeight);

	for(int lineIndex=0; lineIndex<itemY; lineIndex++) {
		g.drawString(lines[lineIndex], canvasWidth / 2, (lineIndex) * lineHeight + (lineHeight / 2), Graphics.TOP | Graphics.HCENTER);
	}
}

		}

		if ( state == 1 || state == 9 ) {

			// Compact mode centres tempImage on the full height without the header image.
			if (!compact) {
				if(tempImage != null)
					g.drawImage(tempImage, canvasWidth / 2, (canvasHeight + 30) / 2, Graphics.VCENTER | Graphics.HCENTER);

				if(bgImage != null)
					g.drawImage(bgImage, canvasWidth / 2, 2, Graphics.TOP | Graphics.HCENTER);
			}

			else  if(tempImage != null) g.drawImage(tempImage, canvasWidth / 2, (canvasHeight) / 2, Graphics.VCENTER | Graphics.HCENTER);

			g.setColor(80, 160, 255);

			// Text title lines stand in when there is no header image.
			if (hasBonus && bgImage == null) {
				g.drawString(text.getText(1), canvasWidth / 2, 2, Graphics.TOP | Graphics.HCENTER);
				g.drawString(text.getText(2), canvasWidth / 2, 3 + lineHeight, Graphics.TOP | Graphics.HCENTER);
			}

			g.setColor(127, 127, 127);

			// The same text is drawn in grey, then in black 1 px to the left, as a shadow.
			g.drawString("(c)2004 MDES", canvasWidth / 2, canvasHeight - lineHeight - 2, Graphics.TOP | Graphics.HCENTER);
			g.setColor(0, 0, 0);

			g.drawString("(c)2004 MDES", canvasWidth / 2 - 1, canvasHeight - lineHeight - 2, Graphics.TOP | Graphics.HCENTER);

			if ( state == 9 ){
				drawScreen(g);
			}
		}

		// States 3 and 4 draw drawScreen over the finished map.
		if ( state == 3 || state == 4) {
			drawScreen(g);
		}
	}
}
