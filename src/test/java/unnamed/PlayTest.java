/*
 * Plays the game with the phone keys through GameTestBase, one test per feature: new game, walking
 * and the door, clock, furniture, buying, scores, options, save slots, opening hours, people, jobs
 * and music. Each test calls newGame, which holds the canvas thread, so frame counts fix exactly
 * how far play runs, and results are read from the canvas fields by reflection.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** One test for each job of play, driven with the phone keys. */
public class PlayTest extends GameTestBase {

	@Test
	public void newGameSetsSexCharacterAndFurnishedHomeAndStartsAtEight() throws Exception {
		newGame("female", "intellectual", "furnished");
		// A female intellectual in a furnished home starts in play state 2 in region 0, with 19
		// furnishings, tileMap[1][1] set to 1, and a clock that gives hour 8 when divided by 600.
		assertEquals(2, intOf("state"));
		assertEquals(0, intOf("curRegion"));
		assertEquals(1, intOf("playerType"));
		assertArrayEquals(new int[] {5, 5, 2, 0, 1}, ints("traits"));
		assertArrayEquals(new int[] {1200, 400, 600, 400, 2400, 2000}, ints("skills"));
		assertEquals(500, intOf("money"));
		assertEquals(19, ((byte[]) get(canvas, "facilityCount"))[0]);
		assertEquals(1, ((byte[][]) get(canvas, "tileMap"))[1][1]);
		assertEquals(8, intOf("timeOfDay") / 600);
	}

	@Test
	public void wallsAndFurnitureBlockTheDoorLeadsOutAndInvertedControlTurns() throws Exception {
		newGame("male", "normal", "furnished");
		// Three presses of key 2 end blocked at 3,2 with screen 10 open, which << back closes.
		go(50, 3);
		assertPosition(3, 2);
		assertEquals(10, intOf("screenState"));
		choose("<< back");
		go(54, 1);
		go(50, 3);
		assertPosition(4, 0);
		assertEquals(2, intOf("state"));
		go(56, 11);
		go(54, 6);
		go(56, 3);
		assertEquals(4, intOf("state"));
		assertEquals(100, intOf("screenState"));
		choose("my home");
		// Choosing my home in the chooser puts the player at 10,13; with inverted control, one
		// press of key 2 then moves to 9,13.
		assertPosition(10, 13);
		menu();
		choose("gameoptions");
		choose("control");
		choose("inverted");
		choose("<< back");
		go(50, 1);
		assertPosition(9, 13);
	}

	@Test
	public void clockRunsNeedsFallThoughtsShowAndMoneyDrains() throws Exception {
		newGame("male", "normal", "furnished");
		int start = intOf("timeOfDay");
		// At the default speed, 330 frames advance timeOfDay by 660, two units a frame; meanwhile
		// every need falls below 10000, message 406 shows and money drops from 500 to 498.
		frame(330);
		assertEquals(start + 660, intOf("timeOfDay"));
		for (int i = 0; i < 6; i++) {
			assertTrue(ints("stats")[i] < 10000);
		}
		assertTrue(intOf("messageTimer") > 0);
		assertEquals(new lhptext().getText(406), message());
		assertEquals(498, intOf("money"));
	}

	@Test
	public void furnitureMenusRunActionsThatChangeNeedsAndSkills() throws Exception {
		newGame("male", "normal", "furnished");
		go(52, 2);
		go(50, 1);
		assertEquals(Arrays.asList("<< back", "use it", ">> sell"),
				Arrays.asList((String[]) get(canvas, "itemLabels")).subList(0, 3));
		// Need 0 is lowered to 5000 so that the 20 frames of action 1 can be seen to raise it; key
		// 5 then ends the action with the player at 1,3.
		ints("stats")[0] = 5000;
		choose("use it");
		assertEquals(1, intOf("action"));
		frame(20);
		assertTrue(ints("stats")[0] > 5000);
		key(53);
		assertEquals(0, intOf("action"));
		assertPosition(1, 3);
		go(54, 3);
		go(56, 2);
		go(52, 1);
		choose("work");
		assertEquals(57, intOf("action"));
		int skill = ints("skills")[4];
		frame(60);
		assertTrue(ints("skills")[4] > skill);
	}

	@Test
	public void boughtItemIsPaidAndPlacedBesideThePlayer() throws Exception {
		newGame("male", "normal", "empty");
		// The empty home starts with 3000; the $250 bed leaves 2750, sets tileMap[3][4] and
		// tileMap[3][5] to 1 and 2, and is the only furnishing, while the player stays at 3,3.
		assertEquals(3000, intOf("money"));
		go(56, 1);
		menu();
		choose("buy items");
		choose("bed");
		choose("$250");
		assertEquals(2750, intOf("money"));
		assertEquals(1, ((byte[][]) get(canvas, "tileMap"))[3][4]);
		assertEquals(2, ((byte[][]) get(canvas, "tileMap"))[3][5]);
		assertEquals(1, ((byte[]) get(canvas, "facilityCount"))[0]);
		assertPosition(3, 3);
	}

	@Test
	public void infoAndScoreScreensAndCongratulationsAtTenThousand() throws Exception {
		newGame("male", "normal", "furnished");
		menu();
		choose("playerinfo");
		assertEquals(120, intOf("screenState"));
		key(53);
		assertEquals(2, intOf("state"));
		menu();
		choose("my score");
		assertEquals(130, intOf("screenState"));
		// A fresh game scores below 10000; once money, rank, skills, every friendship and every
		// item level are raised, the score is exactly 10000, and closing the score screen opens
		// screen 140 first.
		assertTrue(intOf("totalScore") < 10000);
		key(53);
		assertEquals(2, intOf("state"));
		set("money", Integer.valueOf(10000));
		set("jobRank", Integer.valueOf(5));
		Arrays.fill(ints("skills"), 8000);
		for (int[] person : (int[][]) get(canvas, "npcs")) {
			person[4] = 10000;
		}
		for (byte[] item : ((byte[][][]) get(canvas, "facilities"))[0]) {
			item[3] = 6;
		}
		menu();
		choose("my score");
		assertEquals(10000, intOf("totalScore"));
		key(53);
		assertEquals(140, intOf("screenState"));
		key(53);
		assertEquals(2, intOf("state"));
	}

	@Test
	public void optionsAreSavedOnExitAndLoadedAtTheNextStart() throws Exception {
		newGame("male", "normal", "furnished");
		menu();
		choose("gameoptions");
		choose("timefactor");
		choose("gamespeed");
		choose("control");
		choose("inverted");
		choose("sound");
		choose("off");
		choose("exit game");
		assertNull(MIDletBridge.getMIDletContext(midlet));
		restart();
		// After restart the saved options are back: the gamespeed choice gives walkFrames 2
		// instead of the default 4, both speeds read 3, control is inverted and sound is off.
		assertEquals(3, intOf("baseSpeed"));
		assertEquals(3, intOf("timeSpeed"));
		assertEquals(2, intOf("walkFrames"));
		assertEquals(Boolean.TRUE, get(canvas, "invertedControls"));
		assertFalse(((lhppolysound) get(canvas, "polySound")).enabled);
	}

	@Test
	public void gameSlotIsSavedAndLoadedFromTheOptionsAndTheTitle() throws Exception {
		newGame("male", "normal", "furnished");
		frame(40);
		menu();
		choose("gameoptions");
		choose("save");
		choose("gameslot 2");
		int[] stats = ints("stats").clone();
		int time = intOf("timeOfDay");
		menu();
		choose("buy items");
		choose("chair");
		choose("$100");
		// The chair bought after saving costs 100; loading slot 2 brings back 500 and 19
		// furnishings, and after a restart the title's load also restores the clock, needs, the
		// male normal traits and the tiles.
		assertEquals(400, intOf("money"));
		menu();
		choose("gameoptions");
		choose("load");
		choose("gameslot 2");
		assertEquals(500, intOf("money"));
		assertEquals(19, ((byte[]) get(canvas, "facilityCount"))[0]);
		restart();
		hold();
		key(49);
		choose("load");
		choose("gameslot 2");
		assertEquals(2, intOf("state"));
		assertEquals(500, intOf("money"));
		assertEquals(time, intOf("timeOfDay"));
		assertArrayEquals(stats, ints("stats"));
		assertArrayEquals(new int[] {2, 3, 2, 3, 2}, ints("traits"));
		assertEquals(19, ((byte[]) get(canvas, "facilityCount"))[0]);
		assertEquals(1, ((byte[][]) get(canvas, "tileMap"))[1][1]);
	}

	@Test
	public void locationChooserRefusesClosedPlacesAndClosingTimeSendsOut() throws Exception {
		newGame("male", "normal", "furnished");
		toDoor();
		choose("library");
		// The library is refused at this hour, so the chooser stays in state 4 and region 0; the
		// office is entered as region 1.
		assertEquals(4, intOf("state"));
		assertEquals(0, intOf("curRegion"));
		choose("office");
		assertEquals(2, intOf("state"));
		assertEquals(1, intOf("curRegion"));
		set("timeOfDay", Integer.valueOf(10600));
		frame(12);
		// From 10600, 12 frames bring the closing warning, and 100 more send the player back to
		// the chooser.
		assertEquals("Closes in 15 minutes. ", message());
		frame(100);
		assertEquals(4, intOf("state"));
		assertEquals(100, intOf("screenState"));
	}

	@Test
	public void peopleFollowTheirDayAndTalksChangeFriendshipAndMood() throws Exception {
		newGame("male", "normal", "furnished");
		toBoss();
		assertEquals(20, intOf("screenState"));
		assertEquals(Arrays.asList("<< back", "info about", "talk...", "job for me?"),
				Arrays.asList((String[]) get(canvas, "itemLabels")).subList(0, 4));
		// Person 8 is the one toBoss faces; talking about sport runs action 80 for up to 150
		// frames, after which their friendship (entry 4) and mood (need 5) must both be higher.
		int friendship = ((int[][]) get(canvas, "npcs"))[8][4];
		int mood = ints("stats")[5];
		choose("talk...");
		choose("sport");
		for (int i = 0; i < 150 && intOf("action") == 80; i++) {
			frame(1);
		}
		assertEquals(0, intOf("action"));
		assertTrue(((int[][]) get(canvas, "npcs"))[8][4] > friendship);
		assertTrue(ints("stats")[5] > mood);
		assertTrue(intOf("timeOfDay") > 5200);
		assertEquals(1, ints("npcArea")[0]);
		// The one-line header of info about, on a screen too short for the tall one, stays red
		// above the gradient when the person has no stars.
		((int[][]) get(canvas, "npcs"))[8][3] = 0;
		go(54, 1);
		choose("info about");
		int lineHeight = intOf("lineHeight");
		set("canvasHeight", Integer.valueOf(lineHeight * 4 + 60 + 45));
		int[] info = pixels();
		int corner = (intOf("areaY") + lineHeight + 3) * screen.getWidth() + intOf("areaX") + intOf("areaWidth") - 1;
		assertEquals(0xFF0000, info[corner] & 0xFFFFFF);
	}

	@Test
	public void acceptedJobPaysWhileWorkingAndHigherWagesRaiseTheRank() throws Exception {
		newGame("male", "normal", "furnished");
		toBoss();
		choose("job for me?");
		choose("work here");
		assertEquals(1, intOf("jobType"));
		assertEquals(1, intOf("jobRank"));
		go(52, 1);
		go(50, 1);
		choose("work");
		int money = intOf("money");
		frame(100);
		assertTrue(intOf("money") > money);
		settle();
		((int[][]) get(canvas, "npcs"))[8][4] = 10000;
		go(54, 2);
		choose("higher wages?");
		assertEquals(2, intOf("jobRank"));
	}

	@Test
	public void tracksPlayWhileSoundIsOnAndOffSilences() throws Exception {
		lhppolysound sound = (lhppolysound) get(canvas, "polySound");
		// currentTrack is 1 on the title, 2 in play, 4 while talking and 3 at work; sound off sets
		// 0, and later work keeps it at 0.
		assertEquals(1, sound.currentTrack);
		newGame("male", "normal", "furnished");
		assertEquals(2, sound.currentTrack);
		toBoss();
		choose("talk...");
		choose("sport");
		assertEquals(4, sound.currentTrack);
		settle();
		go(52, 1);
		go(50, 1);
		choose("work");
		assertEquals(3, sound.currentTrack);
		menu();
		choose("gameoptions");
		choose("sound");
		choose("off");
		assertEquals(0, sound.currentTrack);
		choose("<< back");
		go(50, 1);
		choose("work");
		assertEquals(57, intOf("action"));
		assertEquals(0, sound.currentTrack);
	}

	private void assertPosition(int x, int y) throws Exception {
		assertEquals(x + "," + y, intOf("playerX") + "," + intOf("playerY"));
	}
}
