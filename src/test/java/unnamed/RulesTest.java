/*
 * Checks the rules beneath play by setting the canvas fields and calling its private methods by
 * reflection: need decay, learning gain, talk morale, wrapping, drawing of switched-on furniture,
 * save and settings records, buying and selling, opening hours and pay. slice makes the next tick
 * handle exactly one time slice, so each result is an exact number.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/** The rules that the jobs rest on: needs, learning, talks, messages, saving, buying, hours, pay. */
public class RulesTest extends GameTestBase {

	/** Runs the one tick in which exactly one 20-unit time slice is processed. */
	private void slice() throws Exception {
		set("accumulator", Integer.valueOf(21));
		call("tick");
	}

	@Test
	public void needsDecayLowNeedsCostMoodAndStatsStayWithinRange() throws Exception {
		newGame("male", "normal", "furnished");
		int[] stats = ints("stats");
		System.arraycopy(new int[] {10000, 50, 400, 700, 400, 20}, 0, stats, 0, 6);
		slice();
		// In one slice needs 0, 3 and 4 fall by 14, 22 and 15, need 1 rises to 2030, and needs 2
		// and 5 stop at 0 instead of going negative; message 430 follows.
		assertArrayEquals(new int[] {9986, 2030, 0, 678, 385, 0}, stats);
		assertEquals(new lhptext().getText(430), message());
		go(52, 2);
		go(50, 1);
		choose("use it");
		stats[0] = 9995;
		// From 9995 while in use, need 0 stops at the 10000 ceiling.
		slice();
		assertEquals(10000, stats[0]);
	}

	@Test
	public void learningRewardPeaksBelowTheThresholdAndLowNeedsCutIt() throws Exception {
		newGame("male", "normal", "furnished");
		int[] terms = {4200, 4000, 3600, 3400, 3200, 3000, 2800, 1400, 1200, -600, -800};
		int[] rewards = {0, 1, 2, 2, 3, 3, 4, 4, 3, 3, 2};
		// With a second argument of 2, the gain is 0 at 4200, rises as the term drops to 4 from
		// 2800 down to 1400, then falls back to 2 at -800.
		for (int i = 0; i < terms.length; i++) {
			assertEquals("term " + terms[i], rewards[i], tier(terms[i]));
		}
		set("action", Integer.valueOf(14));
		assertEquals(6, tier(2800));
		set("action", Integer.valueOf(0));
		ints("stats")[5] = 1500;
		assertEquals(3, tier(2800));
		ints("stats")[0] = 1000;
		assertEquals(2, tier(2800));
		ints("stats")[5] = 900;
		assertEquals(0, tier(2800));
		assertEquals(new lhptext().getText(440), message());
	}

	private int tier(int term) throws Exception {
		return ((Byte) call("experienceGain", Integer.valueOf(term), Byte.valueOf((byte) 2))).intValue();
	}

	@Test
	public void talkMoraleFollowsSkillAgainstTopicAndIsClamped() throws Exception {
		newGame("male", "normal", "furnished");
		set("targetNpc", Integer.valueOf(0));
		set("talkTopic", Integer.valueOf(0));
		java.util.Arrays.fill(ints("skills"), 0);
		int[] andre = ((int[][]) get(canvas, "npcs"))[0];
		// For person 0 and topic 0, no skill and no friendship give -50, skill 0 at 3000 gives 37,
		// and friendship 10700 with needs 2 and 0 low gives -7.
		andre[4] = 0;
		call("updateMorale");
		assertEquals(-50, intOf("moraleDelta"));
		ints("skills")[0] = 3000;
		call("updateMorale");
		assertEquals(37, intOf("moraleDelta"));
		andre[4] = 10700;
		ints("stats")[2] = 1500;
		ints("stats")[0] = 1000;
		call("updateMorale");
		assertEquals(-7, intOf("moraleDelta"));
	}

	@Test
	public void messagesWrapAfterSpacesAndBreakLongWords() throws Exception {
		set("maxLineWidth", Byte.valueOf((byte) 5));
		call("wrapText", "abcdefghij no ");
		call("wrapText", "ab cd efgh ");
		assertEquals(2, intOf("lineCount"));
		assertEquals("ab cd efgh ", message());
		assertEquals("ab cd ", ((String[]) get(canvas, "lines"))[0]);
		assertEquals(" ", ((String[]) get(canvas, "lines"))[2]);
		call("wrapText", "abcdefghij ");
		assertEquals("abcdef", ((String[]) get(canvas, "lines"))[0]);
		assertEquals("abcdefghij ", message());
		call("wrapText", "ab cd efgh");
		assertEquals("ab cd efgh", message());
	}

	@Test
	public void aSwitchedOnTvAndARunningShowerDrawOnlyOverTheirOwnCell() throws Exception {
		newGame("male", "normal", "furnished");
		// A TV at 1,6, off and then on: its lines fill at most 13 by 14 pixels.
		byte[][] tiles = (byte[][]) get(canvas, "tileMap");
		tiles[1][6] = 9;
		int[] off = pixels();
		// Adding 32 to a tile code switches the item on: the TV's 9 becomes 41 here, and the
		// shower's 3 becomes 35 below.
		tiles[1][6] = 9 | 32;
		assertChangedWithin(13, 14, off, pixels());
		// The player in a shower on a 240x320 screen, with the water off and then running.
		set("canvasWidth", Integer.valueOf(240));
		set("canvasHeight", Integer.valueOf(320));
		screen = Image.createImage(240, 320);
		tiles[1][6] = 9;
		tiles[3][3] = 3;
		off = pixels();
		tiles[3][3] = 35;
		assertChangedWithin(20, 45, off, pixels());
	}

	private void assertChangedWithin(int width, int height, int[] before, int[] after) {
		// Takes the bounding box of every differing pixel; right stays -1 when nothing differs, so
		// an unchanged frame fails too.
		int left = screen.getWidth(), top = after.length, right = -1, bottom = -1;
		for (int i = 0; i < after.length; i++) {
			if (after[i] != before[i]) {
				left = Math.min(left, i % screen.getWidth());
				right = Math.max(right, i % screen.getWidth());
				top = Math.min(top, i / screen.getWidth());
				bottom = Math.max(bottom, i / screen.getWidth());
			}
		}
		assertTrue(left + "," + top + " to " + right + "," + bottom, right >= 0 && right - left < width && bottom - top < height);
	}

	@Test
	public void gameSlotRoundTripRestoresTheWholeGame() throws Exception {
		newGame("female", "charming", "furnished");
		// Every saved field gets an unusual value, including region 3 and each person's entries 1,
		// 2 and 4, so a field the slot misses shows up in the snapshot.
		call("changeRoom", Integer.valueOf(3));
		set("playerX", Integer.valueOf(5));
		set("playerY", Integer.valueOf(6));
		set("money", Integer.valueOf(123456));
		set("timeOfDay", Integer.valueOf(13579));
		set("jobType", Integer.valueOf(2));
		set("jobRank", Integer.valueOf(4));
		set("mealQuality", Integer.valueOf(20));
		set("bookLevel", Integer.valueOf(3));
		set("characterType", Integer.valueOf(4));
		System.arraycopy(new int[] {1, 99, 1234, 5678, 9999, 10000}, 0, ints("stats"), 0, 6);
		System.arraycopy(new int[] {12799, 0, 201, 4000, 77, 600}, 0, ints("skills"), 0, 6);
		((byte[][][]) get(canvas, "facilities"))[0][3][3] = 5;
		int[][] people = (int[][]) get(canvas, "npcs");
		for (int i = 0; i < 12; i++) {
			people[i][1] = i;
			people[i][2] = 20 - i;
			people[i][4] = 9876 - i * 100;
			ints("npcArea")[i] = i % 6;
			((byte[]) get(canvas, "scheduleIndex"))[i] = (byte) i;
		}
		call("saveGame", Integer.valueOf(1));
		String saved = snapshot();
		restart();
		hold();
		// After a restart slot 2 is empty: loadGame returns false and money stays 1000, while slot
		// 1 must bring back the same snapshot.
		assertFalse((Boolean) call("loadGame", Integer.valueOf(2)));
		assertEquals(1000, intOf("money"));
		assertTrue((Boolean) call("loadGame", Integer.valueOf(1)));
		assertEquals(saved, snapshot());
	}

	private String snapshot() throws Exception {
		StringBuffer s = new StringBuffer();
		String[] names = {"money", "timeOfDay", "curRegion", "playerX", "playerY", "jobType", "jobRank",
				"mealQuality", "bookLevel", "playerType", "characterType"};
		for (int i = 0; i < names.length; i++) {
			s.append(names[i]).append('=').append(get(canvas, names[i])).append(' ');
		}
		s.append(java.util.Arrays.toString(ints("stats"))).append(java.util.Arrays.toString(ints("skills")));
		s.append(java.util.Arrays.toString(ints("traits"))).append(java.util.Arrays.toString(ints("npcArea")));
		s.append(java.util.Arrays.toString((byte[]) get(canvas, "scheduleIndex")));
		s.append(((byte[]) get(canvas, "facilityCount"))[0]);
		for (byte[] item : ((byte[][][]) get(canvas, "facilities"))[0]) {
			s.append(java.util.Arrays.toString(item));
		}
		for (int[] person : (int[][]) get(canvas, "npcs")) {
			s.append(java.util.Arrays.toString(person));
		}
		return s.toString();
	}

	@Test
	public void settingsRecordIsMissingAtFirstAndRestoresSoundOnAndNormalControl() throws Exception {
		hold();
		assertFalse((Boolean) call("loadSettings"));
		assertEquals(4, intOf("walkFrames"));
		set("walkFrames", Integer.valueOf(2));
		set("baseSpeed", Integer.valueOf(1));
		call("saveSettings");
		set("walkFrames", Integer.valueOf(4));
		set("baseSpeed", Integer.valueOf(3));
		set("invertedControls", Boolean.TRUE);
		// Between saving and loading, speed, control and sound all change; loading restores
		// walkFrames 2, timeSpeed 1 from the saved baseSpeed 1, normal control and sound on.
		call("controlSound", Integer.valueOf(-1));
		assertTrue((Boolean) call("loadSettings"));
		assertEquals(2, intOf("walkFrames"));
		assertEquals(1, intOf("timeSpeed"));
		assertEquals(Boolean.FALSE, get(canvas, "invertedControls"));
		assertTrue(((lhppolysound) get(canvas, "polySound")).enabled);
	}

	@Test
	public void buyingIsRefusedWithoutRoomMoneySpaceOrAwayFromHome() throws Exception {
		newGame("male", "normal", "furnished");
		// With 500 money, the $250 bed is refused with 462, the $600 bookshelf with 460, a chair
		// after 30 added facilities with 463, and a chair in region 1 with 461; none of them
		// spends money or leaves play.
		buy("bed", "$250");
		assertRefused(462);
		buy("bookshelf", "$600");
		assertRefused(460);
		for (int i = 0; i < 30; i++) {
			call("addFacility", 20, 20, 12, 1, 0);
		}
		buy("chair", "$100");
		assertRefused(463);
		call("changeRoom", Integer.valueOf(1));
		menu();
		choose("buy items");
		choose("chair");
		assertRefused(461);
	}

	private void buy(String item, String price) throws Exception {
		menu();
		choose("buy items");
		choose(item);
		choose(price);
	}

	private void assertRefused(int message) throws Exception {
		assertEquals(message, intOf("messageCode"));
		assertEquals(500, intOf("money"));
		assertEquals(2, intOf("state"));
	}

	@Test
	public void sellingRefundsHalfThePriceAndClearsTheItem() throws Exception {
		newGame("male", "normal", "furnished");
		go(52, 2);
		go(50, 1);
		choose(">> sell");
		// Selling the item on tiles [1][1] and [1][2] refunds 125, raising 500 to 625, and clears
		// both tiles and its facility record.
		assertEquals(625, intOf("money"));
		assertEquals(0, ((byte[][]) get(canvas, "tileMap"))[1][1]);
		assertEquals(0, ((byte[][]) get(canvas, "tileMap"))[1][2]);
		assertEquals(0, ((byte[][][]) get(canvas, "facilities"))[0][0][0]);
	}

	@Test
	public void openingHoursWithThePubOpenPastMidnight() throws Exception {
		newGame("male", "normal", "furnished");
		toDoor();
		// At 600 units an hour, the pub is entered as region 4 at 2:00 but refused at 5:00; home
		// and the gym are entered at 5:00 and 22:00; the pub is refused at 15:00 but open at
		// 16:00. A refusal keeps the region of the previous entry.
		assertEquals(4, enter("pub", 1200));
		assertEquals(4, enter("pub", 3000));
		assertEquals(4, intOf("state"));
		assertEquals(0, enter("my home", 3000));
		assertEquals(3, enter("gym", 13200));
		assertEquals(3, enter("pub", 9000));
		assertEquals(4, enter("pub", 9600));
		set("timeOfDay", Integer.valueOf(13800));
		// In the pub at 23:00, 11 frames bring no warning 515; at 3:40 they do, and at 4:00 the
		// player is sent to the chooser.
		frame(11);
		assertEquals(2, intOf("state"));
		assertTrue(intOf("messageCode") != 515);
		set("timeOfDay", Integer.valueOf(2200));
		frame(11);
		assertEquals(515, intOf("messageCode"));
		set("timeOfDay", Integer.valueOf(2400));
		frame(11);
		assertEquals(4, intOf("state"));
		assertEquals(100, intOf("screenState"));
	}

	/** Picks a place in the location chooser at the given time; returns the region then. */
	private int enter(String place, int time) throws Exception {
		set("state", Integer.valueOf(4));
		set("screenState", Integer.valueOf(100));
		set("timeOfDay", Integer.valueOf(time));
		// One frame runs at the forced time before the place is chosen.
		frame(1);
		choose(place);
		return intOf("curRegion");
	}

	@Test
	public void jobPaysEachHalfHourOnlyAtItsPlace() throws Exception {
		newGame("male", "normal", "furnished");
		set("jobType", Integer.valueOf(2));
		set("jobRank", Integer.valueOf(2));
		// With job 2 at rank 2 and skill 5 at 1200, one half-hour slice costs 1 at home and nets
		// +12 in region 2; with job 1 set, region 1 brings only the cost of 1.
		ints("skills")[5] = 1200;
		halfHour();
		assertEquals(499, intOf("money"));
		call("changeRoom", Integer.valueOf(2));
		halfHour();
		assertEquals(511, intOf("money"));
		set("jobType", Integer.valueOf(1));
		call("changeRoom", Integer.valueOf(1));
		halfHour();
		assertEquals(510, intOf("money"));
	}

	private void halfHour() throws Exception {
		set("sliceCounter", Integer.valueOf(14));
		slice();
	}
}
