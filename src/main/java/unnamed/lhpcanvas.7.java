package unnamed;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

public class lhpcanvas extends Canvas implements Runnable {
	private final lhpMIDlet midlet;
	private lhptext text;
	private Random random = null;
	private Image titleImage;
	private Image tilesImage;
	private Image buildingsImage;
	private Image iconsImage;
	private Image panelImage;
	private Image cursorImage;
	private Image fontImage;
	private byte[][] map;
	private byte[][] inmap;
	private int[] playerStats;
	private int[] derivedStats;
	private int[] cellSkills;
	private int cellChoice = 0;
	private int difficulty = 0;
	private int alliedRegion = 0;
	private int allianceLevel = 0;
	private int budget = 1000;
	private int progress = 0;
	private byte[][][] regionObjects;
	private byte[][] buildData;
	private byte cellItemSlot;
	private int buildIndex;
	private int state = 99;
	private int cursor;
	private int gameScreen;
	private int cursorX;
	private int cursorY;
	private int endX;
	private int endY;
	private int facing;
	private boolean isInitialized = false;
	private int[] menuItems;
	private int cameraMode = 4;
	private int cursorMode = 2;
	private int currentSelection = 2;
	private int mainTime = 4800;
	private int command = 0;
	private int flashTimer = 0;
	private int heldKey = 0;
	private int lastSelected = 99;
	private int cellState = 99;
	private int cellAction;
	private int timeLeft;
	private int amount;
	private byte currentRegion = 0;
	private byte prevRegion = 0;
	private int[][] regionTimes;
	private int[][] cellValues;
	private int[] cellStatuses;
	private int[][][] cellActions;
	private boolean hasAlternate = false;

	/**
	 * Computes amount, the morale change for the current cell action, clamped to ±50. If cellState
	 * is 99, only the low-stat penalties apply.
	 */
	public void updateMorale() {
		long morale = 0L;
		int baseValue = 0;
		int result = 0;
		int interval = 0;
		amount = 0;

		if (cellState != 99) {
			if (cellAction < 5) {
				result = cellActions[cellState][cellAction][0];
				interval = cellActions[cellState][cellAction][1];
				// From cellState 8 onward, actions 0–3 get a bonus in their matching region (4, 3,
				// 1, 2). The alliance level replaces the cell value when the region is allied.
				if (cellState > 7
						&& ((cellAction == 0 && currentRegion == 4)
						|| (cellAction == 1 && currentRegion == 3)
						|| (cellAction == 2 && currentRegion == 1)
						|| (cellAction == 3 && currentRegion == 2))) {
					if (alliedRegion != currentRegion) {
						result += (cellValues[cellState][3] - 1) * 6;
						interval += (cellValues[cellState][3] - 1) * 8;
					}
					if (alliedRegion == currentRegion) {
						result += (allianceLevel - 1) * 8;
						interval += (allianceLevel - 1) * 10;
					}
				}
			}
			else if (cellAction == 5) {
				result = 0;
				interval = cellActions[cellState][0][1];
			}
			else if (cellAction == 6) {
				result = cellValues[cellState][3] * 6 - 6;
				interval = cellValues[cellState][3] * 8;
			}
			if (cellAction == 5) {
				// Action 5 scales flashTimer by 200 so that the /200 below yields flashTimer
				// itself.
				baseValue = flashTimer * 200;
			}
			else if (cellAction == 6) {
				baseValue = derivedStats[2];
			}
			else if (cellAction == 0) {
				baseValue = derivedStats[0];
			}
			else if (cellAction > 0) {
				baseValue = derivedStats[cellAction + 2];
			}
			int moraleBonus = baseValue / 200;
			int moralePenalty = 0;
			if (cellAction < 5) {
				moralePenalty = cellActions[cellState][cellAction][2];
			}
			else if (cellAction == 5) {
				moralePenalty = cellActions[cellState][0][2] / 2 + 4;
			}
			else if (cellAction == 6) {
				moralePenalty = 10 + cellSkills[3] / 2;
			}
			int availableMorale = cellValues[cellState][4];
			// For example, penalty 3, skills[4] 2 and derivedStats[1] 800 give 3000 + 0 + 400 =
			// 3400.
			int maxAvailable = moralePenalty * 1000 + (cellSkills[4] - 2) * 350 + derivedStats[1] / 200 * 100;
			if (cellChoice != cellValues[cellState][0]) {
				maxAvailable += (cellSkills[3] - 2) * 700;
			}
			if (availableMorale < maxAvailable) {
				// Every 600 of derivedStats[1] lowers both requirements by one, but never below 1.
				int reqMinResult = result - derivedStats[1] / 600;
				int reqMaxResult = interval - derivedStats[1] / 600;
				if (reqMinResult < 1) { reqMinResult = 1; }
				if (reqMaxResult < 1) { reqMaxResult = 1; }
				int maxDiff = moralePenalty * 3 + 20;
				// Falling short of the minimum makes morale negative in proportion to the
				// shortfall. Action 5 has no case here and stays at 0.
				if (moraleBonus < reqMinResult) {
					if (cellAction < 5) {
						morale = -(cellActions[cellState][cellAction][2] * (reqMinResult - moraleBonus));
					}
					if (cellAction == 6) {
						morale = -(moralePenalty * (reqMinResult - moraleBonus));
					}
				}
				else {
					if (moraleBonus > reqMaxResult + 2) {
						moraleBonus = reqMaxResult + 2;
					}
					// reqMaxResult is clamped to at least 1 above, so this division never divides
					// by zero. With the cap at 141, weight is at most (r+2)*100/r, which is 300
					// when r is 1.
					int weight = moraleBonus * 100 / reqMaxResult;
					// The product is truncated in two steps. With maxDiff 26, weight 75,
					// maxAvailable 2000 and availableMorale 1000, it gives 26*75/100 = 19, then
					// 19*1000/2000 = 9.
					morale = (long) (int) (maxDiff * weight / 100L) * (maxAvailable - availableMorale) / maxAvailable;
				}
			}
		}
		// For example, playerStats[2] of 1500 subtracts (2500-1500)/200 = 5.
		if (playerStats[2] < 2500) {
			morale -= (long) ((2500 - playerStats[2]) / 200);
		}
		if (playerStats[0] < 1500) {
			morale -= (long) ((1500 - playerStats[0]) / 200);
		}
		if (morale > 50L) { morale = 50L; }
		if (morale < -50L) { morale = -50L; }
		amount = (int) morale;
	}

	/**
	 * Maps term/200 against modifier*8 to a reward that peaks at 4 just below the threshold and
	 * falls off on both sides. For example, modifier 2 and term 3000 give quality 15 against 16,
	 * so the reward is 3.
	 */
	public byte computeTier(int term, byte modifier) {
		int bonus = 0;
		int quality = term / 200;
		byte threshold = (byte) (modifier * 8);
		byte reward;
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
		if (command == 14) {
			// Integer truncation applies here: 3 becomes 4 and 4 becomes 6. The stat penalties
			// below are applied after this multiplier.
			reward = (byte) (reward * 3 / 2);
		}
		if (playerStats[5] < 2000) {
			reward--;
		}
		if (playerStats[5] < 1000) {
			reward = 0;
			setMessage(440);
		}
		if (playerStats[0] < 1500) {
			reward--;
		}
		if (playerStats[0] < 500) {
			reward = 0;
			setMessage(440);
		}
		// The penalties can push the reward negative, so it is floored at 0.
		if (reward < 0) { reward = 0; }
		return reward;
	}

	/**
	 * Acts on the selected menu item according to gameScreen. Item 299 means back on most screens.
	 */
	public void processKeyInput() {
		isInitialized = true;

		if (gameScreen == 40) {
			if (menuItems[cursor] == 100) { gameScreen = 41; }
			if (menuItems[cursor] == 23)  { gameScreen = 42; }
			if (menuItems[cursor] == 101) { gameScreen = 43; }
			if (menuItems[cursor] == 24)  {
				stopThread();
				this.midlet.quit();
			}
			refresh();
		}
		else if (gameScreen == 41) {
			if (menuItems[cursor] == 299) { gameScreen = 40; }
			if (menuItems[cursor] == 111) { cellChoice = 0; gameScreen = 45; }
			if (menuItems[cursor] == 112) { cellChoice = 1; gameScreen = 45; }
			refresh();
		}
		else if (gameScreen == 43) {
			if (menuItems[cursor] == 299) { gameScreen = 40; }
			if (menuItems[cursor] == 4)   {
				gameScreen = 40;
				controlSound(99);
			}
			if (menuItems[cursor] == 5)   {
				gameScreen = 40;
				controlSound(-1);
			}
			refresh();
		}
		else if (gameScreen == 42) {
			if (menuItems[cursor] == 299) { gameScreen = 40; }
			else {
				initData();
				if (isSelectable(menuItems[cursor])) {
					loadImages();
					setMessage(801);
					state = 2;
				}
				else gameScreen = 40;
			}
			refresh();
		}
		else if (gameScreen == 45) {
			if (menuItems[cursor] != 299) {
				if (menuItems[cursor] == 121) {
					cellSkills[0] = 2;
					cellSkills[1] = 3;
					cellSkills[2] = 2;
					cellSkills[3] = 3;
					cellSkills[4] = 2;
				}
				if (menuItems[cursor] == 122) {
					cellSkills[0] = 1;
					cellSkills[1] = 3;
					cellSkills[2] = 5;
					cellSkills[3] = 1;
					cellSkills[4] = 3;
				}
				if (menuItems[cursor] == 123) {
					cellSkills[0] = 5;
					cellSkills[1] = 5;
					cellSkills[2] = 2;
					cellSkills[3] = 0;
					cellSkills[4] = 1;
				}
				if (menuItems[cursor] == 124) {
					cellSkills[0] = 0;
					cellSkills[1] = 1;
					cellSkills[2] = 1;
					cellSkills[3] = 5;
					cellSkills[4] = 3;
				}
				if (menuItems[cursor] == 125) {
					cellSkills[0] = 2;
					cellSkills[1] = 2;
					cellSkills[2] = 1;
					cellSkills[3] = 2;
					cellSkills[4] = 5;
				}
				if (menuItems[cursor] == 126) {
					cellSkills[0] = 0;
					cellSkills[1] = 0;
					cellSkills[2] = 0;
					cellSkills[3] = 0;
					cellSkills[4] = 0;
				}
				if (menuItems[cursor] == 127) {
					cellSkills[0] = 5;
					cellSkills[1] = 5;
					cellSkills[2] = 5;
					cellSkills[3] = 5;
					cellSkills[4] = 5;
				}

				// Derived stats are stored scaled by 200, which consumers undo with /200. For
				// example, preset 121 gives derivedStats[0] = 2*3*200 = 1200.
				derivedStats[0] = cellSkills[2] * 3;
				derivedStats[1] = cellSkills[4] * 2;
				derivedStats[2] = cellSkills[3] + cellSkills[2] + cellSkills[4];
				derivedStats[3] = cellSkills[2] + cellSkills[3] * 2;
				derivedStats[4] = cellSkills[0] * 2 + cellSkills[2];
				derivedStats[5] = cellSkills[0] * 2;

				// Presets 121–127 map to difficulty 0–6.
				difficulty = menuItems[cursor] - 121;
				for (int i = 0; i < 6; i++) {
					derivedStats[i] = derivedStats[i] * 200; }

				initData();

				gameScreen = 46;
			} else {
				gameScreen = 41;
			}
			refresh();
		}
		else if (gameScreen == 46) {
			if (menuItems[cursor] == 299) {
				gameScreen = 45;
			} else {
				loadImages();
				currentRegion = 0;
				setDifficulty(menuItems[cursor] - 141);
				loadRegion(currentRegion);
				cursorX = 3; cursorY = 3;
				if (menuItems[cursor] == 141) budget = 3000;
				else budget = 500;
				state = 2;
			}
			refresh();
		}
		else if (gameScreen == 5) {
			if (menuItems[cursor] == 299) { state = 2; }
			if (menuItems[cursor] == 10)  { gameScreen = 6; }
			if (menuItems[cursor] == 11)  { gameScreen = 7; }
			if (menuItems[cursor] == 12)
				{ gameScreen = 120; state = 4; }
			if (menuItems[cursor] == 13)
				{ gameScreen = 130; state = 4; }
			refresh();
		}
		else if (gameScreen == 6) {
			if (menuItems[cursor] == 299) { state = 2; refresh(); }
			// cursorMode cycles 1, 2, 3, and cameraMode alternates between 2 and 4.
			if (menuItems[cursor] == 20)  { cursorMode += 1; if (cursorMode > 3) { cursorMode = 1; } currentSelection = cursorMode; }
			if (menuItems[cursor] == 21)  { cameraMode += 2; if (cameraMode > 4) { cameraMode = 2; } }
			if (menuItems[cursor] == 22)  { gameScreen = 15; refresh(); }
			if (menuItems[cursor] == 23)  { gameScreen = 16; refresh(); }
			if (menuItems[cursor] == 24)  {
				// Progress is saved before the thread stops and the MIDlet quits.
				saveProgress();
				stopThread();
				this.midlet.quit();
			}
			if (menuItems[cursor] == 25)  { gameScreen = 17; refresh(); }
			if (menuItems[cursor] == 101) { gameScreen = 18; refresh(); }
		}
		else if (gameScreen == 7) {
			if (menuItems[cursor] == 299) { gameScreen = 5; refresh(); }
			else if (currentRegion == 0) {
				buildIndex = menuItems[cursor] - 200;
				gameScreen = 8;
				refresh();
			}
			else {
				setMessage(461);
				state = 2;
				refresh();
			}
		}
		else if (gameScreen == 8) {
			if (menuItems[cursor] == 299) { gameScreen = 7; refresh(); }
			// building types 0 and 3 need a free, unflagged tile below the cursor
			else if (buildIndex != 0 && buildIndex != 3
					|| map[cursorX][cursorY + 1] <= 0
					&& (inmap[cursorX][cursorY + 1] & 1) <= 0) {
				// cursor doubles as the quantity here. For example, cursor 2 with a buildData cost
				// of 15 needs a budget of 300.
				if (budget < cursor * buildData[buildIndex][0] * 10) {
					setMessage(460);
					state = 2; refresh();
				}
				else {
					if (placeBuilding(cursorX, cursorY, buildIndex + 1, cursor, 0)) {
						setTile((byte) cursorX, (byte) cursorY, (byte) (buildIndex + 1));
						addPoints(-cursor * buildData[buildIndex][0] * 10);
						// After a successful placement, the cursor steps in the facing direction.
						if (facing == 0) { cursorX -= 1; }
						if (facing == 1) { cursorX += 1; }
						if (facing == 2) { cursorY -= 1; }
						if (facing == 3) { cursorY += 1; }
					} else setMessage(463);
					state = 2; refresh();
				}
			} else {
				setMessage(462);
				state = 2; refresh();
			}
		}
		else if (gameScreen == 15) {
			if (menuItems[cursor] == 299) {
				gameScreen = 6;
				refresh();
			}
			else {
				handleTextKey(menuItems[cursor]);
				setMessage(800);
				refresh();
				state = 2;
			}
		}
		else if (gameScreen == 16) {
			if (menuItems[cursor] == 299) {
				gameScreen = 6;
				refresh();
			}
			else {
				if (isSelectable(menuItems[cursor]))
					setMessage(801);
				refresh();
				state = 2;
			}
		}
		else if (gameScreen == 17) {
			if (menuItems[cursor] == 299) { gameScreen = 6; }
			if (menuItems[cursor] == 26)  { gameScreen = 6; hasAlternate = false; }
			if (menuItems[cursor] == 27)  { gameScreen = 6; hasAlternate = true; }
			refresh();
		}
		else if (gameScreen == 18) {
			if (menuItems[cursor] == 299) { gameScreen = 6; }
			if (menuItems[cursor] == 4)   {
				gameScreen = 6;
				controlSound(99);
			}
			if (menuItems[cursor] == 5)   {
				gameScreen = 6;
				controlSound(-1);
			}
			refresh();
		}
		else if (gameScreen == 10) {
			if (menuItems[cursor] == 299) { }

			if (menuItems[cursor] == 300 ||
					menuItems[cursor] == 301 ||
					menuItems[cursor] == 302 ||
					menuItems[cursor] == 303 ||
					menuItems[cursor] == 304 ||
					menuItems[cursor] == 307 ||
					menuItems[cursor] == 308) {

				// An object row holds the type in [0], x and y in [1] and [2], and a level in [3],
				// used in costs. It also holds the timer in [4] as minutes and [5] as hours.
				command = regionObjects[currentRegion][cellItemSlot][0];
				endX = cursorX; endY = cursorY;

				if (command == 1 || command == 3 || command == 4 ||
						command == 8 || command == 12 || command == 13 || command == 17) {
					cursorX = regionObjects[currentRegion][cellItemSlot][1];
					cursorY = regionObjects[currentRegion][cellItemSlot][2];
				}

				if (command == 7 && (inmap[regionObjects[currentRegion][cellItemSlot][1]][regionObjects[currentRegion][cellItemSlot][2]] & 1) == 0) {
					// A type-7 action needs the tile above to hold 0, 12 or 13, and bit 0 of inmap
					// clear on the object's own tile.
					if (map[regionObjects[currentRegion][cellItemSlot][1]][regionObjects[currentRegion][cellItemSlot][2] - 1] == 0
							|| map[regionObjects[currentRegion][cellItemSlot][1]][regionObjects[currentRegion][cellItemSlot][2] - 1] == 12
							|| map[regionObjects[currentRegion][cellItemSlot][1]][regionObjects[currentRegion][cellItemSlot][2] - 1] == 13) {
						cursorX = regionObjects[currentRegion][cellItemSlot][1];
						cursorY = regionObjects[currentRegion][cellItemSlot][2] - 1;
						if (map[cursorX][cursorY] > 0) {
							map[cursorX][cursorY] = (byte) (map[cursorX][cursorY] | 32);
						} else facing = 2;
					}
					// This shifts command by 50 per option step, so option 302 turns command 7
					// into 57. The cost checks below depend on that value.
					command += (menuItems[cursor] - 301) * 50;

					if (command == 7 && currentRegion != 0 && alliedRegion != currentRegion) addPoints(-8 - 2 * regionObjects[currentRegion][cellItemSlot][3]);
					if (command == 57 && currentRegion != 0 && alliedRegion != currentRegion) addPoints(-5 * regionObjects[currentRegion][cellItemSlot][3]);
				}

				if (command == 9 && menuItems[cursor] == 304) {
					command = 0;
				}

				// Object types are 1-based, since placement stores buildIndex+1, so the type is
				// reduced by one before indexing buildData.
				int pre = buildData[regionObjects[currentRegion][cellItemSlot][0] - 1][2] * 5;
				if (menuItems[cursor] == 303) {
					// Option 303 takes its duration from the lastSelected slot as minutes plus
					// hours*60, before halving.
					pre = regionObjects[currentRegion][lastSelected][4] + regionObjects[currentRegion][lastSelected][5] * 60;
					command = 9;
				}
				if (menuItems[cursor] == 308) { pre = 20; command = 60; }
				if (menuItems[cursor] == 307) {
					pre = 60 + cellSkills[1] * 6;
					command = 70;
					controlSound(3);
				}
				if (command == 57 || command == 8 || command == 14) { controlSound(3); }
				if (command == 7 || command == 57 || command == 8) pre += cellSkills[1] * 8;

				// For example, playerStats[1] of 4000 gives 6000/600*2 = 20, which halving makes
				// 10.
				if (command == 17) { pre = (10000 - playerStats[1]) / 600 * 2; }

				// The time is halved before storing. A pre of 150 becomes 75 and is stored as 15
				// minutes and 1 hour.
				pre = pre / 2;
				// remaining time stored as minutes and hours
				regionObjects[currentRegion][cellItemSlot][4] = (byte) (pre % 60);
				regionObjects[currentRegion][cellItemSlot][5] = (byte) (pre / 60);

				// Bit 32 flags a running timer on the object's tile. Option 305 clears it with &
				// 31, which keeps the low five bits.
				map[regionObjects[currentRegion][cellItemSlot][1]][regionObjects[currentRegion][cellItemSlot][2]] = (byte) (map[regionObjects[currentRegion][cellItemSlot][1]][regionObjects[currentRegion][cellItemSlot][2]] | 32);
				if (command == 8 && currentRegion != 0 && currentRegion != alliedRegion) addPoints(-5 * regionObjects[currentRegion][cellItemSlot][3]);
			}

			if (menuItems[cursor] == 305) {
				regionObjects[currentRegion][cellItemSlot][4] = 0; regionObjects[currentRegion][cellItemSlot][5] = 0;
				map[regionObjects[currentRegion][cellItemSlot][1]][regionObjects[currentRegion][cellItemSlot][2]] = (byte) (map[regionObjects[currentRegion][cellItemSlot][1]][regionObjects[currentRegion][cellItemSlot][2]] & 31);
			}
			if ((menuItems[cursor] == 306 || menuItems[cursor] == 307) && regionObjects[currentRegion][cellItemSlot][0] == 6) {
				heldKey = regionObjects[currentRegion][cellItemSlot][3]; if (currentRegion != 0 && currentRegion != alliedRegion) addPoints(-5 * regionObjects[currentRegion][cellItemSlot][3]); }
			if (menuItems[cursor] == 309 || menuItems[cursor] == 308) {
				if (regionObjects[currentRegion][cellItemSlot][0] == 14) {
					flashTimer = regionObjects[currentRegion][cellItemSlot][3] * 3 + derivedStats[0] / 200;
					if (currentRegion != alliedRegion || currentRegion == 0) addPoints(-8 - regionObjects[currentRegion][cellItemSlot][3] * 2);
					if (flashTimer < 10) setMessage(410);
					if (flashTimer > 9 && flashTimer < 20) setMessage(411);
					if (flashTimer >= 20) setMessage(412); }
				if (regionObjects[currentRegion][cellItemSlot][0] == 16) {
					flashTimer = 8 + regionObjects[currentRegion][cellItemSlot][3] * 2;
					if (currentRegion != alliedRegion || currentRegion == 0) addPoints(-10); }
			}
			// Selling refunds half of buildData cost*10 times the object's [3] value. Types 1 and
			// 4 also occupy the tile below, so that tile is cleared too.
			if (menuItems[cursor] == 310) { addPoints(buildData[regionObjects[currentRegion][cellItemSlot][0] - 1][0] * 10 * regionObjects[currentRegion][cellItemSlot][3] / 2);
				if (regionObjects[currentRegion][cellItemSlot][0] == 1 || regionObjects[currentRegion][cellItemSlot][0] == 4) { map[regionObjects[currentRegion][cellItemSlot][1]][regionObjects[currentRegion][cellItemSlot][2] + 1] = 0; }
				map[regionObjects[currentRegion][cellItemSlot][1]][regionObjects[currentRegion][cellItemSlot][2]] = 0;
				regionObjects[currentRegion][cellItemSlot][0] = 0;
			}
			state = 2;
		}
		else if (gameScreen == 20) {
			if (menuItems[cursor] == 299) { refresh(); state = 2; }
			if (menuItems[cursor] == 600) { refresh(); gameScreen = 110; state = 4; }
			if (menuItems[cursor] == 601) { refresh(); gameScreen = 30;  state = 3; }
			if (menuItems[cursor] == 602) {
				// For example, skills[4] 2 and skills[3] 3 give 9500 - 400 - 1050 = 8050.
				int compartTax = 9500 - cellSkills[4] * 200 - cellSkills[3] * 350;

				if (cellValues[cellState][4] > compartTax) {
					int cPos = 0;
					while (regionObjects[0][cPos][0] != 1 && cPos < 49) cPos++;
					if (regionObjects[0][cPos][0] == 1) {
						prevRegion = currentRegion; currentRegion = 0;
						command = 90; cellItemSlot = (byte) cPos;
						endX = cursorX; endY = cursorY;

						loadRegion(currentRegion);
						cursorX = regionObjects[0][cPos][1]; cursorY = regionObjects[0][cPos][2];
						timeLeft = 30 + cellSkills[1] * 4;

						cellAction = 6;
						map[cursorX][cursorY] = (byte) (map[cursorX][cursorY] | 32);
					}
				} else {
					// A failed attempt costs 600 from both playerStats[5] and the cell's value.
					playerStats[5] -= 600; cellValues[cellState][4] -= 600;
					setMessage(425);
				}
				refresh();
				state = 2;
			}
			if (menuItems[cursor] == 603) { refresh(); gameScreen = 23; state = 3; }
			if (menuItems[cursor] == 604) {
				int comp2Tax = 9250 - cellSkills[4] * 250;
				if (cellChoice != cellValues[cellState][0]) comp2Tax -= cellSkills[3] * 150;

				if (cellValues[cellState][4] > comp2Tax) {
					playerStats[5] = 10000;
					allianceLevel++;
					cellValues[cellState][4] -= 6000;
					setMessage(427);
				} else {
					playerStats[5] -= 400;
					cellValues[cellState][4] -= 300;
					setMessage(426);
				}
				refresh(); state = 2;
			}
			if (menuItems[cursor] == 605) {
				command = 80;
				// The stored status is the opposite of facing: 0 and 1 swap, and so do 2 and 3.
				if (facing == 0) cellStatuses[cellState] = 1;
				if (facing == 1) cellStatuses[cellState] = 0;
				if (facing == 2) cellStatuses[cellState] = 3;
				if (facing == 3) cellStatuses[cellState] = 2;
				cellAction = 5; timeLeft = 15;
				endX = cursorX; endY = cursorY;
				if (currentRegion == 4 && alliedRegion == 4) addPoints(flashTimer + allianceLevel * 8);
				state = 2;
			}
		}
		else if (gameScreen == 23) {
			if (menuItems[cursor] == 299) { refresh(); state = 2; }
			if (menuItems[cursor] == 702) {
				alliedRegion = currentRegion;
				allianceLevel = 1;
				refresh();
				setMessage(470 + currentRegion);
				state = 2;
			}
		}
		else if (gameScreen == 30) {
			if (menuItems[cursor] == 299) {
				refresh();
				state = 2; }
			if (menuItems[cursor] >= 650 && menuItems[cursor] <= 653) {
				command = 80;
				if (facing == 0) { cellStatuses[cellState] = 1; }
				if (facing == 1) { cellStatuses[cellState] = 0; }
				if (facing == 2) { cellStatuses[cellState] = 3; }
				if (facing == 3) { cellStatuses[cellState] = 2; }
				cellAction = menuItems[cursor] - 650;
				timeLeft = 30;
				endX = cursorX;
				endY = cursorY;
				state = 2;
				controlSound(4); }
		}
		else if (gameScreen == 100) {
			// Hours in regionTimes are scaled by 600 to match mainTime, so the starting value 4800
			// is hour 8. Regions 0–3 need mainTime inside [open, close]. Region 4's window wraps
			// past midnight, so it opens if mainTime is after opening or before closing mod 24.
			if ((mainTime >= regionTimes[cursor][0] * 600 && mainTime <= regionTimes[cursor][1] * 600) && cursor < 4
					|| ((mainTime >= regionTimes[cursor][0] * 600) || mainTime <= (regionTimes[cursor][1] % 24) * 600) && cursor == 4) {
				currentRegion = (byte) cursor;
				loadRegion(currentRegion);
				refresh();
				state = 2;
			}
		}
		else if (gameScreen == 110 || gameScreen == 120 || gameScreen == 130 || gameScreen == 140) {
			// Leaving screen 130 with progress at 10000 or more goes to screen 140 instead of back
			// to play.
			if (gameScreen == 130 && progress >= 10000) {
				gameScreen = 140;
				refresh();
				state = 4;
			}
			else {
				refresh();
				state = 2;
			}
		}

		isInitialized = false;
	}
}
