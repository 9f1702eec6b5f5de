package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Game canvas that holds the tables filled by initTables and paints a background chosen by state
 * before drawScreen runs.
 */
public class lhpcanvas extends Canvas implements Runnable {
    private final lhpMIDlet midlet;
    private lhptext text;
    private Image backImage;
    private int[] settings;
    private int playerType = 0;
    private byte[][] itemSlots;
    private int[][] itemTable;
    private int[][][] animationTable;
    /**
     * The starting value 99 is what paint draws as the loading screen with the progress bar.
     */
    private int state = 99;
    private int canvasHeight;
    private int canvasWidth;
    private int lineHeight;
    private int visibleLines;
    private int topMargin;
    private Font font;
    /**
     * 4800 is the first value paint draws at full brightness.
     */
    private int timeOfDay = 4800;
    private byte curRegion = 0;
    private int[][] timeWindows;
    private String[] names;
    private int[][] characterStats;
    private int[] characterLevels;
    private int[][][] characterRanges;
    /**
     * Progress is measured in tenths of the bar's inner width; see the fill in paint.
     */
    private int barUnits = 11;
    private boolean compactLayout = false;
    /**
     * When set, initTables reduces every character type to its low bit.
     */
    private boolean reduceTypes = false;

    // Fills the static game tables: item slots, time windows, item table and character data.
    private void initTables() {
        // curRegion is reset to 0 every time the tables are filled.
        curRegion = 0;
        // itemSlots is a byte table, so every value here must stay within -128..127. The 120
        // entries are close to that limit.
        itemSlots[0][0] = 25;
        itemSlots[0][1] = 4;
        itemSlots[0][2] = 120;
        itemSlots[0][3] = 120;
        itemSlots[1][0] = 25;
        itemSlots[1][1] = 4;
        itemSlots[1][2] = 120;
        itemSlots[1][3] = 120;
        itemSlots[2][0] = 20;
        itemSlots[2][1] = 4;
        itemSlots[2][2] = 4;
        itemSlots[2][3] = 0;
        itemSlots[3][0] = 30;
        itemSlots[3][1] = 3;
        itemSlots[3][2] = 8;
        itemSlots[3][3] = 0;
        itemSlots[4][0] = 30;
        itemSlots[4][1] = 3;
        itemSlots[4][2] = 8;
        itemSlots[4][3] = 0;
        itemSlots[5][0] = 20;
        itemSlots[5][1] = 5;
        itemSlots[5][2] = 14;
        itemSlots[5][3] = 12;
        itemSlots[6][0] = 25;
        itemSlots[6][1] = 5;
        itemSlots[6][2] = 14;
        itemSlots[6][3] = 12;
        itemSlots[7][0] = 20;
        itemSlots[7][1] = 5;
        itemSlots[7][2] = 10;
        itemSlots[7][3] = 8;
        itemSlots[8][0] = 20;
        itemSlots[8][1] = 3;
        itemSlots[8][2] = 24;
        itemSlots[8][3] = 24;
        itemSlots[9][0] = 10;
        itemSlots[9][1] = 1;
        itemSlots[9][2] = 0;
        itemSlots[9][3] = 0;
        itemSlots[10][0] = 15;
        itemSlots[10][1] = 3;
        itemSlots[10][2] = 2;
        itemSlots[10][3] = 0;
        itemSlots[11][0] = 10;
        itemSlots[11][1] = 3;
        itemSlots[11][2] = 12;
        itemSlots[11][3] = 12;
        itemSlots[12][0] = 25;
        itemSlots[12][1] = 3;
        itemSlots[12][2] = 24;
        itemSlots[12][3] = 18;
        itemSlots[13][0] = 25;
        itemSlots[13][1] = 5;
        itemSlots[13][2] = 6;
        itemSlots[13][3] = 0;
        itemSlots[14][0] = 25;
        itemSlots[14][1] = 1;
        itemSlots[14][2] = 0;
        itemSlots[14][3] = 0;
        itemSlots[15][0] = 25;
        itemSlots[15][1] = 5;
        itemSlots[15][2] = 0;
        itemSlots[15][3] = 0;
        itemSlots[16][0] = 20;
        itemSlots[16][1] = 3;
        itemSlots[16][2] = 3;
        itemSlots[16][3] = 0;
        // Each pair has its first value below its second. The last pair ends at 28, beyond 24.
        timeWindows[0][0] = 0;
        timeWindows[0][1] = 24;
        timeWindows[1][0] = 8;
        timeWindows[1][1] = 18;
        timeWindows[2][0] = 10;
        timeWindows[2][1] = 18;
        timeWindows[3][0] = 10;
        timeWindows[3][1] = 22;
        timeWindows[4][0] = 16;
        timeWindows[4][1] = 28;
        itemTable[1][0] = 1;
        itemTable[1][1] = 8;
        itemTable[1][2] = 15;
        itemTable[2][0] = 2;
        itemTable[2][1] = 8;
        itemTable[2][2] = 12;
        itemTable[3][0] = 3;
        itemTable[3][1] = 12;
        itemTable[3][2] = 13;
        itemTable[4][0] = 4;
        itemTable[4][1] = 12;
        itemTable[4][2] = 15;
        itemTable[20][0] = 1;
        itemTable[20][1] = 8;
        itemTable[20][2] = 9;
        itemTable[25][0] = 2;
        itemTable[25][1] = 8;
        itemTable[25][2] = 10;
        itemTable[26][0] = 2;
        itemTable[26][1] = 8;
        itemTable[26][2] = 3;
        itemTable[27][0] = 2;
        itemTable[27][1] = 12;
        itemTable[27][2] = 8;
        itemTable[28][0] = 2;
        itemTable[28][1] = 1;
        itemTable[28][2] = 10;
        itemTable[29][0] = 2;
        itemTable[29][1] = 8;
        itemTable[29][2] = 7;
        itemTable[30][0] = 3;
        itemTable[30][1] = 12;
        itemTable[30][2] = 8;
        itemTable[31][0] = 3;
        itemTable[31][1] = 9;
        itemTable[31][2] = 4;
        itemTable[35][0] = 4;
        itemTable[35][1] = 8;
        itemTable[35][2] = 10;
        itemTable[36][0] = 4;
        itemTable[36][1] = 3;
        itemTable[36][2] = 7;
        itemTable[37][0] = 4;
        itemTable[37][1] = 2;
        itemTable[37][2] = 12;
        itemTable[39][0] = 5;
        itemTable[39][1] = 0;
        itemTable[39][2] = 0;
        names[0] = "Andre";
        characterStats[0][0] = 4;
        characterStats[0][1] = 8;
        characterStats[0][2] = 8;
        characterStats[0][3] = 2;
        characterStats[0][4] = 0;
        characterLevels[0] = 1;
        // Each range holds three values. In every row here the first value is not above the
        // second.
        characterRanges[0][0][0] = 10;
        characterRanges[0][0][1] = 20;
        characterRanges[0][0][2] = 10;
        characterRanges[0][1][0] = 0;
        characterRanges[0][1][1] = 5;
        characterRanges[0][1][2] = 2;
        characterRanges[0][2][0] = 0;
        characterRanges[0][2][1] = 10;
        characterRanges[0][2][2] = 5;
        characterRanges[0][3][0] = 5;
        characterRanges[0][3][1] = 10;
        characterRanges[0][3][2] = 4;
        // Each character's sequence starts with 39 and ends with a 1039 entry. The lengths differ,
        // reaching 17 steps in row 4, so the middle dimension must hold at least that many.
        animationTable[0][0][0] = 39;
        animationTable[0][1][0] = 101;
        animationTable[0][1][1] = 85;
        animationTable[0][2][0] = 10;
        animationTable[0][3][0] = 201;
        animationTable[0][3][1] = 170;
        animationTable[0][4][0] = 104;
        animationTable[0][5][0] = 36;
        animationTable[0][6][0] = 1004;
        animationTable[0][6][1] = 10;
        animationTable[0][7][0] = 1039;
        names[1] = "Fabian";
        characterStats[1][0] = 0;
        characterStats[1][1] = 3;
        characterStats[1][2] = 7;
        characterStats[1][3] = 2;
        characterStats[1][4] = 0;
        characterLevels[1] = 1;
        characterRanges[1][0][0] = 0;
        characterRanges[1][0][1] = 10;
        characterRanges[1][0][2] = 3;
        characterRanges[1][1][0] = 0;
        characterRanges[1][1][1] = 10;
        characterRanges[1][1][2] = 4;
        characterRanges[1][2][0] = 5;
        characterRanges[1][2][1] = 20;
        characterRanges[1][2][2] = 10;
        characterRanges[1][3][0] = 5;
        characterRanges[1][3][1] = 15;
        characterRanges[1][3][2] = 6;
        animationTable[1][0][0] = 39;
        animationTable[1][1][0] = 102;
        animationTable[1][1][1] = 100;
        animationTable[1][2][0] = 28;
        animationTable[1][3][0] = 302;
        animationTable[1][3][1] = 120;
        animationTable[1][4][0] = 201;
        animationTable[1][5][0] = 120;
        animationTable[1][6][0] = 11;
        animationTable[1][7][0] = 1020;
        animationTable[1][7][1] = 175;
        animationTable[1][8][0] = 1001;
        animationTable[1][9][0] = 1039;
        names[2] = "Manuela";
        characterStats[2][0] = 3;
        characterStats[2][1] = 13;
        characterStats[2][2] = 5;
        characterStats[2][3] = 3;
        characterStats[2][4] = 0;
        characterLevels[2] = 2;
        characterRanges[2][0][0] = 10;
        characterRanges[2][0][1] = 15;
        characterRanges[2][0][2] = 4;
        characterRanges[2][1][0] = 5;
        characterRanges[2][1][1] = 20;
        characterRanges[2][1][2] = 5;
        characterRanges[2][2][0] = 0;
        characterRanges[2][2][1] = 5;
        characterRanges[2][2][2] = 1;
        characterRanges[2][3][0] = 20;
        characterRanges[2][3][1] = 35;
        characterRanges[2][3][2] = 10;
        animationTable[2][0][0] = 39;
        animationTable[2][1][0] = 202;
        animationTable[2][1][1] = 105;
        animationTable[2][2][0] = 125;
        animationTable[2][3][0] = 12;
        animationTable[2][4][0] = 129;
        animationTable[2][4][1] = 130;
        animationTable[2][5][0] = 26;
        animationTable[2][6][0] = 129;
        animationTable[2][6][1] = 140;
        animationTable[2][7][0] = 12;
        animationTable[2][8][0] = 325;
        animationTable[2][8][1] = 177;
        animationTable[2][9][0] = 202;
        animationTable[2][10][0] = 104;
        animationTable[2][11][0] = 37;
        animationTable[2][12][0] = 1004;
        animationTable[2][12][1] = 15;
        animationTable[2][13][0] = 1039;
        names[3] = "Kerstin";
        characterStats[3][0] = 5;
        characterStats[3][1] = 5;
        characterStats[3][2] = 6;
        characterStats[3][3] = 1;
        characterStats[3][4] = 0;
        characterLevels[3] = 2;
        characterRanges[3][0][0] = 5;
        characterRanges[3][0][1] = 15;
        characterRanges[3][0][2] = 10;
        characterRanges[3][1][0] = 0;
        characterRanges[3][1][1] = 10;
        characterRanges[3][1][2] = 6;
        characterRanges[3][2][0] = 0;
        characterRanges[3][2][1] = 5;
        characterRanges[3][2][2] = 2;
        characterRanges[3][3][0] = 0;
        characterRanges[3][3][1] = 10;
        characterRanges[3][3][2] = 5;
        animationTable[3][0][0] = 39;
        animationTable[3][1][0] = 203;
        animationTable[3][1][1] = 105;
        animationTable[3][2][0] = 130;
        animationTable[3][3][0] = 31;
        animationTable[3][4][0] = 430;
        animationTable[3][4][1] = 125;
        animationTable[3][5][0] = 303;
        animationTable[3][6][0] = 202;
        animationTable[3][7][0] = 125;
        animationTable[3][8][0] = 13;
        animationTable[3][9][0] = 1025;
        animationTable[3][9][1] = 175;
        animationTable[3][10][0] = 1002;
        animationTable[3][11][0] = 1039;
        names[4] = "Hekja";
        characterStats[4][0] = 3;
        characterStats[4][1] = 10;
        characterStats[4][2] = 7;
        characterStats[4][3] = 5;
        characterStats[4][4] = 0;
        characterLevels[4] = 3;
        characterRanges[4][0][0] = 10;
        characterRanges[4][0][1] = 20;
        characterRanges[4][0][2] = 2;
        characterRanges[4][1][0] = 30;
        characterRanges[4][1][1] = 45;
        characterRanges[4][1][2] = 10;
        characterRanges[4][2][0] = 5;
        characterRanges[4][2][1] = 15;
        characterRanges[4][2][2] = 1;
        characterRanges[4][3][0] = 15;
        characterRanges[4][3][1] = 25;
        characterRanges[4][3][2] = 5;
        animationTable[4][0][0] = 39;
        animationTable[4][1][0] = 203;
        animationTable[4][1][1] = 103;
        animationTable[4][2][0] = 130;
        animationTable[4][3][0] = 14;
        animationTable[4][4][0] = 430;
        animationTable[4][4][1] = 140;
        animationTable[4][5][0] = 303;
        animationTable[4][6][0] = 202;
        animationTable[4][7][0] = 125;
        animationTable[4][8][0] = 27;
        animationTable[4][9][0] = 425;
        animationTable[4][9][1] = 170;
        animationTable[4][10][0] = 302;
        animationTable[4][11][0] = 203;
        animationTable[4][12][0] = 130;
        animationTable[4][13][0] = 14;
        animationTable[4][14][0] = 1030;
        animationTable[4][14][1] = 215;
        animationTable[4][15][0] = 1003;
        animationTable[4][16][0] = 1039;
        names[5] = "Max";
        characterStats[5][0] = 4;
        characterStats[5][1] = 8;
        characterStats[5][2] = 8;
        characterStats[5][3] = 1;
        characterStats[5][4] = 0;
        characterLevels[5] = 3;
        characterRanges[5][0][0] = 0;
        characterRanges[5][0][1] = 10;
        characterRanges[5][0][2] = 4;
        characterRanges[5][1][0] = 5;
        characterRanges[5][1][1] = 10;
        characterRanges[5][1][2] = 8;
        characterRanges[5][2][0] = 5;
        characterRanges[5][2][1] = 15;
        characterRanges[5][2][2] = 6;
        characterRanges[5][3][0] = 0;
        characterRanges[5][3][1] = 15;
        characterRanges[5][3][2] = 10;
        animationTable[5][0][0] = 39;
        animationTable[5][1][0] = 203;
        animationTable[5][1][1] = 110;
        animationTable[5][2][0] = 130;
        animationTable[5][3][0] = 15;
        animationTable[5][4][0] = 1030;
        animationTable[5][4][1] = 213;
        animationTable[5][5][0] = 1003;
        animationTable[5][6][0] = 1039;
        names[6] = "Phillip";
        characterStats[6][0] = 2;
        characterStats[6][1] = 8;
        characterStats[6][2] = 10;
        characterStats[6][3] = 4;
        characterStats[6][4] = 0;
        characterLevels[6] = 4;
        characterRanges[6][0][0] = 10;
        characterRanges[6][0][1] = 15;
        characterRanges[6][0][2] = 2;
        characterRanges[6][1][0] = 25;
        characterRanges[6][1][1] = 35;
        characterRanges[6][1][2] = 10;
        characterRanges[6][2][0] = 10;
        characterRanges[6][2][1] = 15;
        characterRanges[6][2][2] = 4;
        characterRanges[6][3][0] = 5;
        characterRanges[6][3][1] = 10;
        characterRanges[6][3][2] = 2;
        animationTable[6][0][0] = 39;
        animationTable[6][1][0] = 203;
        animationTable[6][1][1] = 160;
        animationTable[6][2][0] = 130;
        animationTable[6][3][0] = 31;
        animationTable[6][4][0] = 430;
        animationTable[6][4][1] = 205;
        animationTable[6][5][0] = 303;
        animationTable[6][6][0] = 204;
        animationTable[6][7][0] = 16;
        animationTable[6][8][0] = 1004;
        animationTable[6][8][1] = 35;
        animationTable[6][9][0] = 1039;
        names[7] = "Sarah";
        characterStats[7][0] = 5;
        characterStats[7][1] = 12;
        characterStats[7][2] = 10;
        characterStats[7][3] = 2;
        characterStats[7][4] = 0;
        characterLevels[7] = 4;
        characterRanges[7][0][0] = 5;
        characterRanges[7][0][1] = 10;
        characterRanges[7][0][2] = 5;
        characterRanges[7][1][0] = 0;
        characterRanges[7][1][1] = 5;
        characterRanges[7][1][2] = 1;
        characterRanges[7][2][0] = 10;
        characterRanges[7][2][1] = 20;
        characterRanges[7][2][2] = 10;
        characterRanges[7][3][0] = 5;
        characterRanges[7][3][1] = 15;
        characterRanges[7][3][2] = 7;
        animationTable[7][0][0] = 39;
        animationTable[7][1][0] = 104;
        animationTable[7][1][1] = 163;
        animationTable[7][2][0] = 17;
        animationTable[7][3][0] = 1004;
        animationTable[7][3][1] = 25;
        animationTable[7][4][0] = 1039;
        names[8] = "Christian";
        characterStats[8][0] = 2;
        characterStats[8][1] = 9;
        characterStats[8][2] = 12;
        characterStats[8][3] = 3;
        characterStats[8][4] = 0;
        characterLevels[8] = 1;
        characterRanges[8][0][0] = 5;
        characterRanges[8][0][1] = 15;
        characterRanges[8][0][2] = 3;
        characterRanges[8][1][0] = 5;
        characterRanges[8][1][1] = 15;
        characterRanges[8][1][2] = 3;
        characterRanges[8][2][0] = 0;
        characterRanges[8][2][1] = 10;
        characterRanges[8][2][2] = 10;
        characterRanges[8][3][0] = 5;
        characterRanges[8][3][1] = 15;
        characterRanges[8][3][2] = 3;
        names[9] = "Stefanie";
        characterStats[9][0] = 1;
        characterStats[9][1] = 13;
        characterStats[9][2] = 2;
        characterStats[9][3] = 4;
        characterStats[9][4] = 0;
        characterLevels[9] = 2;
        characterRanges[9][0][0] = 5;
        characterRanges[9][0][1] = 20;
        characterRanges[9][0][2] = 3;
        characterRanges[9][1][0] = 10;
        characterRanges[9][1][1] = 20;
        characterRanges[9][1][2] = 4;
        characterRanges[9][2][0] = 5;
        characterRanges[9][2][1] = 10;
        characterRanges[9][2][2] = 2;
        characterRanges[9][3][0] = 0;
        characterRanges[9][3][1] = 10;
        characterRanges[9][3][2] = 10;
        names[10] = "Mary-Anne";
        characterStats[10][0] = 3;
        characterStats[10][1] = 12;
        characterStats[10][2] = 5;
        characterStats[10][3] = 3;
        characterStats[10][4] = 0;
        characterLevels[10] = 3;
        characterRanges[10][0][0] = 5;
        characterRanges[10][0][1] = 15;
        characterRanges[10][0][2] = 2;
        characterRanges[10][1][0] = 0;
        characterRanges[10][1][1] = 10;
        characterRanges[10][1][2] = 10;
        characterRanges[10][2][0] = 10;
        characterRanges[10][2][1] = 15;
        characterRanges[10][2][2] = 5;
        characterRanges[10][3][0] = 0;
        characterRanges[10][3][1] = 10;
        characterRanges[10][3][2] = 1;
        names[11] = "Martin";
        characterStats[11][0] = 0;
        characterStats[11][1] = 2;
        characterStats[11][2] = 2;
        characterStats[11][3] = 5;
        characterStats[11][4] = 0;
        characterLevels[11] = 4;
        characterRanges[11][0][0] = 0;
        characterRanges[11][0][1] = 10;
        characterRanges[11][0][2] = 10;
        characterRanges[11][1][0] = 15;
        characterRanges[11][1][1] = 25;
        characterRanges[11][1][2] = 2;
        characterRanges[11][2][0] = 10;
        characterRanges[11][2][1] = 25;
        characterRanges[11][2][2] = 5;
        characterRanges[11][3][0] = 15;
        characterRanges[11][3][1] = 25;
        characterRanges[11][3][2] = 3;
        // The first eight characters also appear as entries 10..17 of the item table.
        for (int i = 0; i < 8; i++) {
            // This runs after every character is filled because it reads characterLevels and
            // characterStats. Rows 10..17 are written only here. Since row 39 is also set, the
            // item table needs at least 40 rows.
            itemTable[10 + i][0] = characterLevels[i];
            itemTable[10 + i][1] = characterStats[i][1];
            itemTable[10 + i][2] = characterStats[i][2];
        }
        // Column 4 is rebuilt for every character from settings: settings[4]*250, plus
        // (settings[3]-2)*500 when the character's type parity differs from playerType's. Example:
        // settings[4]=2 and settings[3]=3 give 500 for matching parity and 1000 otherwise. A
        // settings[3] below 2 makes the extra term negative. The zeros written earlier for column
        // 4 are always replaced here.
        for (int i = 0; i < 12; i++) {
            characterStats[i][4] = settings[4] * 250;
            if ((playerType & 1) != (characterStats[i][0] & 1)) {
                characterStats[i][4] += (settings[3] - 2) * 500;
            }
            // Keeps only the low bit, so types become 0 or 1. The parity test above reads only
            // that bit, so it gives the same result before or after this reduction.
            if (reduceTypes) {
                characterStats[i][0] = characterStats[i][0] & 1;
            }
        }
    }

    public void paint(Graphics graphics) {
        // Green is the fallback for states not matched below. The later checks override it, so
        // state 99 ends up white and state 4 black.
        graphics.setColor(0, 128, 0);
        if (state == 2 || state == 3) {
            // Background fades in and out with the time of day.
            if (timeOfDay > 2400 && timeOfDay < 4800) {
                // Green rises from 0 to 199 across 2400..4799 (3600 gives 100). It then meets the
                // constant 200 used from 4800.
                graphics.setColor(30, (timeOfDay - 2400) / 12, 30);
            } else if (timeOfDay > 4799 && timeOfDay < 10800) {
                graphics.setColor(30, 200, 30);
            } else if (timeOfDay > 10799 && timeOfDay < 13200) {
                // This mirrors the rise: 10800 gives 200 and 13199 gives 1. Exactly 2400 and every
                // value outside these ranges fall to the dark colour below.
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
            // canvasWidth is captured further down, in the size check. On the first paint it is
            // still 0, this test fails, and only the second text is drawn.
            if (font.stringWidth(new StringBuffer().append(text.getText(1)).append(text.getText(2)).toString()) <= canvasWidth - 10) {
                // Anchor 36 is Graphics.BOTTOM | Graphics.LEFT, so the text's bottom sits 14
                // pixels above the canvas bottom, just above the bar frame.
                graphics.drawString(new StringBuffer().append(text.getText(1)).append(text.getText(2)).toString(), 2,
                        getHeight() - 14, 36);
            } else {
                graphics.drawString(text.getText(2), 2, getHeight() - 14, 36);
            }
            graphics.setColor(255, 0, 0);
            // The frame spans from 12 to 2 pixels above the bottom. The fill inside starts 2
            // pixels further in on each side.
            graphics.drawRect(0, getHeight() - 12, getWidth() - 1, 10);
            // Multiplying before dividing keeps precision. With width 176, barUnits 5 gives
            // 5*172/10 = 86 pixels, and 10 fills the 172-pixel inside of the frame.
            graphics.fillRect(2, getHeight() - 10, barUnits * (getWidth() - 4) / 10, 7);
            // Layout is recomputed only when the height changes, and only while state is 99. Other
            // states use the values captured here.
            if (canvasHeight != getHeight()) {
                canvasHeight = getHeight();
                canvasWidth = getWidth();
                lineHeight = font.getHeight();
                topMargin = canvasHeight / 8;
                if (compactLayout) {
                    topMargin = 2;
                }
                // Two text lines plus 2 pixels are reserved below the top margin. Example: height
                // 208, font height 16 and margin 26 give (208-26-32-2)/16 = 9 lines. With
                // compactLayout the margin is 2, which gives 10.
                visibleLines = (canvasHeight - topMargin - 2 * lineHeight - 2) / lineHeight;
            }
        }
        // This runs for every state after the background fill, so screen content is always drawn
        // over it.
        drawScreen(graphics);
    }
}
