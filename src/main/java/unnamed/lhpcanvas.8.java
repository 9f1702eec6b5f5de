package unnamed;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class lhpcanvas extends Canvas implements Runnable {

    private final lhpMIDlet midlet;
    private final Display display;
    private lhptext text;
    private Random random = null;
    private RecordStore recordStore = null;
    private byte[] saveData;
    private Image bgImage;
    private Image skylineImage;
    private Image playerImage;
    private Image backgroundImage;
    private Image bonusImage;
    private int hMove;
    private int moveY;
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
    private boolean paused = false;
    private int cooldown = 0;
    private int currentCode = 0;
    private byte[][][] actions;
    private byte[] actionCounts;
    private byte actionIndex;
    private byte[] roomFlags;

    private int state = 99;
    private int cursor;
    private int dialogState;
    private int screenState;
    private int gridWidth;
    private int goalY;
    private int cursorX;
    private int cursorY;
    private int facing;
    private int fieldX;
    private int fieldY;
    private String label;
    private String[] itemLabels;
    private int[] itemCodes;

    private int fadeTimer = 10;
    private int cameraMode = 4;
    private int cursorMode = 2;
    private int currentMode = 2;
    private int timeOfDay = 4800;
    private int flashTimer = 0;
    private int heldKey = 0;
    private int lastSlot = 99;
    private int nextState = 99;
    private byte curRegion = 0;
    private String[] names;
    private int[][] cellData;
    private int[] itemValues;
    private int[] itemCosts;
    private int[] itemStocks;
    private int[] npcStates;
    private boolean hasAlternate = false;

    public void resetCursor() {
        cursor = 0;
        fieldX = 0;
        fieldY = 0;
        fieldX = 0;
    }

    /**
     * A code below 100 is the tile at (col,row). A code of 100 or more selects entry code-100 of
     * names and cellData, and that menu opens only when nextState is not 99. Option 299 is always
     * first, and dialogState is set to the index of the last option. A tile of type 1 can collect
     * six options (299, 300, 303, 308, 307, 310), so itemLabels and itemCodes need at least six
     * entries.
     */
    public void showActions(int col, int row, int code) {
        int checkRow;
        int i = 0;
        if (code < 100) {
            // tiles 2 and 5 are the lower half of a two-tile object; look at its top
            if (tileMap[col][row] == 5 || tileMap[col][row] == 2) {
                checkRow = row - 1;
            } else {
                checkRow = row;
            }
            for (int j = 0; j < actionCounts[curRegion]; j++) {
                // Only actions with a type above 0 match. The whole list is scanned and i restarts
                // at 0 on each match, so if several actions share a cell, the last one builds the
                // menu.
                if (actions[curRegion][j][1] == col && actions[curRegion][j][2] == checkRow && actions[curRegion][j][0] > 0) {
                    i = 0;
                    actionIndex = (byte) j;
                    label = text.getText(200 + actions[curRegion][actionIndex][0] - 1);
                    itemLabels[i] = text.getText(299);
                    itemCodes[i] = 299;
                    i++;
                    byte type = actions[curRegion][j][0];

                    if (type == 1 || type == 3 || type == 4 || type == 8 || type == 11 || type == 12 || type == 13 || type == 14 || type == 17) {
                        itemLabels[i] = text.getText(300);
                        itemCodes[i] = 300;
                        i++;
                    }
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
                    if (type == 1 || type == 4 || type == 9 || type == 12 || type == 13 || type == 15) {
                        lastSlot = 99;
                        for (int k = 0; k < actionCounts[curRegion]; k++) {
                            // Keeps the last type-9 action within 5 cells on both axes whose field
                            // 4 or 5 is nonzero. 99 means none was found.
                            if (actions[curRegion][k][0] == 9 && actions[curRegion][k][1] >= col - 5 && actions[curRegion][k][1] <= col + 5 && actions[curRegion][k][2] >= checkRow - 5 && actions[curRegion][k][2] <= checkRow + 5 && (actions[curRegion][k][4] > 0 || actions[curRegion][k][5] > 0)) {
                                lastSlot = k;
                            }
                        }
                        if (lastSlot != 99) {
                            itemLabels[i] = text.getText(303);
                            itemCodes[i] = 303;
                            i++;
                        }
                    }
                    if (type == 9) {
                        // For type 9, the slot is the action itself, replacing any slot found by
                        // the nearby search.
                        lastSlot = j;
                        if (actions[curRegion][j][4] == 0 && actions[curRegion][j][5] == 0) {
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
                    if ((type == 1 || type == 4 || type == 12 || type == 13 || type == 15) && flashTimer > 0) {
                        itemLabels[i] = text.getText(308);
                        itemCodes[i] = 308;
                        i++;
                    }
                    if ((type == 1 || type == 4 || type == 12 || type == 13 || type == 15) && heldKey > 0) {
                        itemLabels[i] = text.getText(307);
                        itemCodes[i] = 307;
                        i++;
                    }
                    if (curRegion == 0) {
                        itemLabels[i] = text.getText(310);
                        itemCodes[i] = 310;
                        i++;
                    }
                }
                // If no action matched, i stays 0 and no menu opens.
                if (i > 0) {
                    dialogState = i - 1;
                    hMove = 0;
                    moveY = 0;
                    resetCursor();
                    screenState = 10;
                    state = 3;
                }
            }
        }
        if (code > 99 && nextState != 99) {
            int k = 0;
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
            if (flashTimer > 0) {
                itemLabels[k] = text.getText(605);
                itemCodes[k] = 605;
                k++;
            }
            // Option 602 appears when the low bits differ, e.g. cellData value 3 with choice 2.
            if ((cellData[code - 100][0] & 1) != (choice & 1)) {
                itemLabels[k] = text.getText(602);
                itemCodes[k] = 602;
                k++;
            }
            // Only entries 8 and above (codes 108 and up) get the 603/604 option.
            if (code > 107) {
                if (cursorX2 != curRegion) {
                    itemLabels[k] = text.getText(603);
                    itemCodes[k] = 603;
                    k++;
                } else {
                    itemLabels[k] = text.getText(604);
                    itemCodes[k] = 604;
                    k++;
                }
            }
            dialogState = k - 1;
            hMove = 0;
            moveY = 0;
            resetCursor();
            screenState = 20;
            state = 3;
        }
    }

    /**
     * Record of 4 bytes: camera mode, cursor mode, then the sound and alternate flags as 1 or 0,
     * read back in this order by loadSettings.
     */
    public void saveSettings() {
        saveData[0] = (byte) cameraMode;
        saveData[1] = (byte) cursorMode;

        if (controlSound(-2)) {
            saveData[2] = 1;
        } else {
            saveData[2] = 0;
        }
        if (hasAlternate) {
            saveData[3] = 1;
        } else {
            saveData[3] = 0;
        }

        try {
            try {
                RecordStore.deleteRecordStore("lhpsetting");
            } catch (RecordStoreException rse) {
            }

            recordStore = RecordStore.openRecordStore("lhpsetting", true);
            try {
                recordStore.setRecord(1, saveData, 0, 4);
            } catch (RecordStoreException e) {
                recordStore.addRecord(saveData, 0, 4);
            }

            recordStore.closeRecordStore();
        } catch (RecordStoreException rse) {
        }

    }

    /**
     * Returns false when there is no record 1, e.g. on first run. Opening with create=true then
     * makes an empty store, and getRecord throws. Settings and fadeTimer change only when this
     * returns true.
     */
    public boolean loadSettings() {
        boolean loaded = true;
        try {
            recordStore = RecordStore.openRecordStore("lhpsetting", true);
            recordStore.getRecord(1, saveData, 0);
            recordStore.closeRecordStore();
        } catch (RecordStoreException rse) {
            loaded = false;
        }

        if (loaded) {
            cameraMode = saveData[0];
            cursorMode = saveData[1];
            // Byte 1 seeds both cursorMode and currentMode.
            currentMode = saveData[1];
            if (saveData[2] == 1) {
                controlSound(99);
            } else {
                controlSound(-1);
            }
            if (saveData[3] == 1) {
                hasAlternate = true;
            } else {
                hasAlternate = false;
            }
            fadeTimer = -1;
        }
        return loaded;
    }

    /**
     * Record layout, 317 bytes (0 to 316): 0-2 budgetLimit, 3-4 cursor, 5 region, 6 cursorX2, 7
     * flashTimer, 8 heldKey, 9-11 timeOfDay, 12-35 stats and derivedStats, 36-40 levels, 41
     * choice, 42 difficulty, 43-242 room 0 actions, 243 room 0 count, 244 cursorY2, 245-316 twelve
     * 6-byte cell entries. loadGame reads the same offsets, so change both together.
     */
    public void saveGame(int slot) {
        int i = 0;

        // Numbers are split into base-100 parts so each lower part is 0..99. For example, 12345 is
        // saved as 1, 23, 45. The top part must stay below 128 to fit a signed byte, so up to
        // 1,279,999 round-trips.
        saveData[0] = (byte) (budgetLimit / 10000);
        saveData[1] = (byte) (budgetLimit % 10000 / 100);
        saveData[2] = (byte) (budgetLimit % 100);
        saveData[3] = (byte) cursorX;
        saveData[4] = (byte) cursorY;
        saveData[5] = curRegion;
        saveData[6] = (byte) cursorX2;
        saveData[7] = (byte) flashTimer;
        saveData[8] = (byte) heldKey;
        saveData[9] = (byte) (timeOfDay / 10000);
        saveData[10] = (byte) (timeOfDay % 10000 / 100);
        saveData[11] = (byte) (timeOfDay % 100);
        // Each stat takes two bytes as hundreds and remainder, so values up to 12,799 round-trip.
        for (i = 0; i < 6; i++) {
            saveData[12 + i * 4] = (byte) (stats[i] / 100);
            saveData[13 + i * 4] = (byte) (stats[i] % 100);
            saveData[14 + i * 4] = (byte) (derivedStats[i] / 100);
            saveData[15 + i * 4] = (byte) (derivedStats[i] % 100);
        }
        for (i = 0; i < 5; i++) {
            saveData[36 + i] = (byte) levels[i];
        }
        saveData[41] = (byte) choice;
        saveData[42] = (byte) difficulty;
        // Only room 0 is stored, and only fields 0-3 of each action. Rooms 1-4 are rebuilt by
        // loadLevel, and fields 4 and 5 are zeroed on load.
        for (i = 0; i < 50; i++) {
            saveData[43 + i * 4] = actions[0][i][0];
            saveData[44 + i * 4] = actions[0][i][1];
            saveData[45 + i * 4] = actions[0][i][2];
            saveData[46 + i * 4] = actions[0][i][3];
        }
        saveData[243] = actionCounts[0];
        saveData[244] = (byte) cursorY2;
        for (i = 0; i < 12; i++) {
            saveData[245 + i * 6] = (byte) cellData[i][1];
            saveData[246 + i * 6] = (byte) cellData[i][2];
            saveData[247 + i * 6] = (byte) itemValues[i];
            saveData[248 + i * 6] = roomFlags[i];
            saveData[249 + i * 6] = (byte) (cellData[i][4] / 100);
            saveData[250 + i * 6] = (byte) (cellData[i][4] % 100);
        }

        try {
            // Deleting first leaves an empty store, so setRecord fails for lack of record 1 and
            // addRecord creates it as ID 1, the first ID RMS assigns. A failed delete, such as
            // when no store exists yet, is ignored.
            try {
                RecordStore.deleteRecordStore("lhp" + slot + "");
            } catch (RecordStoreException rse) {
            }

            recordStore = RecordStore.openRecordStore("lhp" + slot + "", true);
            try {
                recordStore.setRecord(1, saveData, 0, 320);
            } catch (RecordStoreException e) {
                recordStore.addRecord(saveData, 0, 330);
            }

            recordStore.closeRecordStore();
        } catch (RecordStoreException rse) {
        }
    }

    private boolean loadGame(int slot) {
        boolean loaded = true;
        int i = 0;
        try {
            recordStore = RecordStore.openRecordStore("lhp" + slot + "", true);
            recordStore.getRecord(1, saveData, 0);
            recordStore.closeRecordStore();
        } catch (RecordStoreException rse) {
            loaded = false;
        }
        if (loaded) {
            // Everything is reset first. loadLevel(0) rebuilds rooms 1-4 and leaves room 0 empty
            // for the saved actions.
            initData();
            loadLevel(0);
            budgetLimit = saveData[0] * 10000 + saveData[1] * 100 + saveData[2];
            curRegion = saveData[5];
            cursorX2 = saveData[6];
            flashTimer = saveData[7];
            heldKey = saveData[8];
            timeOfDay = saveData[9] * 10000 + saveData[10] * 100 + saveData[11];
            for (i = 0; i < 6; i++) {
                stats[i] = saveData[12 + i * 4] * 100 + saveData[13 + i * 4];
                derivedStats[i] = saveData[14 + i * 4] * 100 + saveData[15 + i * 4];
            }
            for (i = 0; i < 5; i++) {
                levels[i] = saveData[36 + i];
            }
            choice = saveData[41];
            difficulty = saveData[42];
            for (i = 0; i < 50; i++) {
                actions[0][i][0] = saveData[43 + i * 4];
                actions[0][i][1] = saveData[44 + i * 4];
                actions[0][i][2] = saveData[45 + i * 4];
                actions[0][i][3] = saveData[46 + i * 4];
                actions[0][i][4] = 0;
                actions[0][i][5] = 0;
            }
            actionCounts[0] = saveData[243];
            cursorY2 = saveData[244];
            for (i = 0; i < 12; i++) {
                cellData[i][1] = saveData[245 + i * 6];
                cellData[i][2] = saveData[246 + i * 6];
                itemValues[i] = saveData[247 + i * 6];
                roomFlags[i] = saveData[248 + i * 6];
                cellData[i][4] = saveData[249 + i * 6] * 100 + saveData[250 + i * 6];
                // These are not part of the record and start at 0 after every load.
                itemCosts[i] = 0;
                itemStocks[i] = 0;
                npcStates[i] = 0;
            }
            // changeRoom places the region's actions and moves the cursor to the entry cell. It
            // must therefore run after the actions are restored and before the saved cursor is put
            // back.
            changeRoom(curRegion);
            cursorX = saveData[3];
            cursorY = saveData[4];
            paused = false;
        }
        return loaded;
    }

    /**
     * Takes the first slot whose type is 0 or less. Only slots 0-48 are searched, so a room holds
     * at most 49 actions, and false means the room is full. Arguments are cast to byte.
     */
    public boolean addAction(int col, int row, int type, int code, int room) {
        int i = 0;
        boolean added = false;

        while (actions[room][i][0] > 0 && i < 49) {
            i++;
        }
        if (i < 49) {
            actions[room][i][0] = (byte) type;
            actions[room][i][1] = (byte) col;
            actions[room][i][2] = (byte) row;
            actions[room][i][3] = (byte) code;
            actions[room][i][4] = 0;
            actions[room][i][5] = 0;
            // The count grows only when appending at the end. Refilling a freed slot below the
            // count leaves it unchanged.
            if (i == actionCounts[room]) {
                actionCounts[room]++;
            }
            added = true;
        }

        return added;
    }

    /**
     * Places only on an empty cell and only a positive id. Ids 3 and above 5 take one cell. Ids 2
     * and 5 are refused on their own. Ids 1 and 4 also need the cell below to hold less than 5,
     * and row+1 must lie inside the map.
     */
    public boolean placeTile(byte col, byte row, byte id) {
        boolean set = false;
        if (tileMap[col][row] < 1 && id > 0) {
            if (id != 3 && id <= 5) {
                // ids 1 and 4 take two rows; the lower half is stored as id + 1
                if ((id == 1 || id == 4) && tileMap[col][row + 1] < 5) {
                    tileMap[col][row] += id;
                    tileMap[col][row + 1] += id + 1;
                    set = true;
                }
            } else {
                tileMap[col][row] += id;
                set = true;
            }
        }

        return set;
    }

    /**
     * Floor kind covers x1..x2 by y1..y2. A later call overwrites the floor of overlapping cells,
     * while wall bits accumulate. Walls are written into column x2+1 and row y2+1, so the buffer
     * needs one spare column and row. xdoor is a row on the right wall and yDoor a column on the
     * bottom wall. 0 means no door, so no door can sit at index 0.
     */
    public void markRegion(int x1, int y1, int x2, int y2, int tileKind, int yDoor, int xdoor) {
        // low bits: 1 and 2 are wall edges, 4 is a door; the upper bits hold the floor kind
        for (int x = x1; x <= x2; x++) {
            for (int y = y1; y <= y2; y++) {
                mapBuffer[x][y] = (byte) (mapBuffer[x][y] & 7 | tileKind * 8);
                // Cells that already have the door bit get no wall bits.
                if (x == x1 && (mapBuffer[x][y] & 4) == 0) {
                    mapBuffer[x][y] |= 2;
                }
                if (x == x2 && (mapBuffer[x][y] & 4) == 0) {
                    mapBuffer[x + 1][y] |= 2;
                }
                if (y == y1 && (mapBuffer[x][y] & 4) == 0) {
                    mapBuffer[x][y] |= 1;
                }
                if (y == y2 && (mapBuffer[x][y] & 4) == 0) {
                    mapBuffer[x][y + 1] |= 1;
                }
            }
        }
        if (xdoor > 0) {
            // The door keeps the floor kind but clears both wall bits.
            mapBuffer[x2 + 1][xdoor] = (byte) (mapBuffer[x2 + 1][xdoor] & 248 | 4);
        }
        if (yDoor > 0) {
            mapBuffer[yDoor][y2 + 1] = (byte) (mapBuffer[yDoor][y2 + 1] & 248 | 4);
        }

    }

    public void placeActions(int room) {
        for (int i = 0; i < actionCounts[room]; i++) {
            placeTile(actions[room][i][1], actions[room][i][2], actions[room][i][0]);
        }
    }

    /**
     * room must be 0..4. For any other value, gridWidth and goalY keep their previous values.
     */
    public void changeRoom(int room) {
        for (int i = 0; i < 30; i++) {
            for (int j = 0; j < 30; j++) {
                tileMap[j][i] = 0;
                mapBuffer[j][i] = 0;
            }
        }
        if (currentCode == 515) {
            cooldown = 0;
        }

        curRegion = (byte) room;
        cursorX = 0;
        cursorY = 0;
        facing = 3;
        if (curRegion == 0) {
            markRegion(0, 0, 6, 13, 1, 0, 11);
            markRegion(7, 8, 17, 13, 1, 10, 0);
            markRegion(7, 0, 12, 7, 2, 9, 5);
            // 20 is floor kind 2 (16) plus the door bit (4). It must come after the calls above so
            // it replaces the wall bit they left at this cell.
            mapBuffer[7][5] = 20;
            markRegion(13, 0, 17, 7, 3, 14, 0);
            gridWidth = 10;
            goalY = 14;
        }
        if (curRegion == 1) {
            markRegion(0, 7, 12, 15, 1, 8, 0);
            markRegion(8, 0, 12, 6, 3, 9, 0);
            markRegion(0, 0, 7, 6, 2, 5, 0);
            gridWidth = 8;
            goalY = 16;
        }
        if (curRegion == 2) {
            markRegion(0, 0, 16, 12, 5, 8, 0);
            markRegion(6, 0, 10, 5, 3, 8, 0);
            gridWidth = 8;
            goalY = 13;
        }
        if (curRegion == 3) {
            markRegion(0, 0, 5, 8, 3, 0, 4);
            markRegion(2, 9, 5, 13, 3, 0, 11);
            markRegion(6, 3, 15, 13, 4, 12, 0);
            gridWidth = 12;
            goalY = 14;
        }
        if (curRegion == 4) {
            markRegion(0, 0, 15, 15, 1, 12, 0);
            markRegion(6, 0, 8, 6, 3, 7, 0);
            markRegion(9, 0, 15, 6, 2, 11, 0);
            gridWidth = 12;
            goalY = 16;
        }

        placeActions(curRegion);
        // The start is the floor cell just inside the bottom door. Region 0 has its door at column
        // 10 on row 14, so the start is (10,13).
        cursorX = gridWidth;
        cursorY = goalY - 1;
        controlSound(2);
    }

    /**
     * Only level 1 fills room 0. Rooms 1-4 get the same fixed actions on every call. addAction
     * arguments are col, row, type, code, room.
     */
    public void loadLevel(int level) {
        byte i, j;
        for (i = 0; i < 5; i++) {
            actionCounts[i] = 0;
            for (j = 0; j < 50; j++) {
                actions[i][j][0] = 0;
                actions[i][j][1] = 0;
                actions[i][j][2] = 0;
                actions[i][j][3] = 0;
                actions[i][j][4] = 0;
                actions[i][j][5] = 0;
            }
        }
        if (level == 1) {
            addAction(1, 1, 1, 1, 0);
            addAction(3, 1, 10, 1, 0);
            addAction(0, 10, 9, 1, 0);
            addAction(3, 4, 12, 1, 0);
            addAction(2, 8, 13, 1, 0);
            addAction(3, 8, 13, 1, 0);
            addAction(3, 5, 7, 1, 0);
            addAction(0, 6, 6, 1, 0);
            addAction(0, 7, 6, 3, 0);
            addAction(3, 10, 8, 1, 0);
            addAction(13, 0, 3, 1, 0);
            addAction(13, 2, 4, 1, 0);
            addAction(13, 6, 11, 1, 0);
            addAction(15, 0, 17, 1, 0);
            addAction(7, 2, 14, 1, 0);
            addAction(9, 0, 11, 1, 0);
            addAction(7, 3, 16, 1, 0);
            addAction(9, 2, 12, 1, 0);
            addAction(9, 3, 10, 1, 0);
        }

        for (i = 0; i < 5; i++) {
            addAction(i * 2 + 1, 10, 12, 2, 1);
            addAction(i * 2 + 1, 11, 7, i + 1, 1);
        }
        addAction(0, 7, 13, 1, 1);
        addAction(1, 7, 13, 3, 1);
        addAction(6, 7, 6, 1, 1);
        addAction(8, 7, 6, 1, 1);
        addAction(8, 0, 11, 3, 1);
        addAction(8, 1, 11, 1, 1);
        addAction(10, 0, 17, 3, 1);
        addAction(0, 2, 14, 1, 1);
        addAction(0, 3, 11, 3, 1);
        addAction(0, 1, 16, 3, 1);
        addAction(3, 2, 12, 1, 1);
        addAction(3, 3, 10, 1, 1);

        for (i = 0; i < 5; i++) {
            addAction(0, i * 2 + 1, 6, 1 + i, 2);
            addAction(1, i * 2 + 1, 6, 1 + i, 2);
            addAction(3, i * 2 + 1, 12, 3, 2);
            if (i != 2) {
                addAction(6 + i, 6, 13, 2, 2);
                addAction(6 + i, 8, 10, 1, 2);
            }
            if (i < 5) {
                addAction(12 + i, 1, 15, 1, 2);
            }
        }
        addAction(11, 4, 16, 2, 2);
        addAction(11, 5, 16, 2, 2);
        addAction(11, 3, 7, 1, 2);
        addAction(6, 0, 11, 2, 2);
        addAction(6, 1, 11, 2, 2);
        addAction(8, 0, 17, 2, 2);

        addAction(6, 5, 16, 4, 3);
        addAction(6, 6, 16, 3, 3);
        addAction(6, 3, 9, 3, 3);
        addAction(8, 3, 13, 2, 3);
        addAction(13, 8, 10, 1, 3);
        addAction(13, 7, 12, 2, 3);
        addAction(2, 9, 11, 2, 3);
        addAction(3, 9, 17, 3, 3);
        addAction(4, 9, 10, 3, 3);
        for (i = 0; i < 6; i++) {
            if (i < 5) {
                addAction(0, i * 2, 3, 4, 3);
            }
            if (i < 3) {
                addAction(2 + i, 0, 11, 2, 3);
            }
            if (i > 0) {
                addAction(6 + i, 10, 8, i, 3);
            }
            if (i < 5) {
                addAction(11 + i, 4, 15, 1, 3);
            }
        }

        for (i = 0; i < 5; i++) {
            addAction(9, i, 14, i + 1, 4);
            if (i < 3) {
                addAction(i * 4 + 2, 10, 10, 1, 4);
                addAction(i * 4 + 1, 10, 12, 3, 4);
                addAction(i * 4 + 2, 9, 12, 3, 4);
                addAction(i, 1, 15, 1, 4);
            }
        }
        addAction(1, 4, 13, 3, 4);
        addAction(2, 4, 13, 2, 4);
        addAction(0, 7, 9, 3, 4);
        addAction(11, 0, 10, 1, 4);
        addAction(12, 0, 11, 2, 4);
        addAction(13, 0, 11, 3, 4);
        addAction(12, 3, 16, 5, 4);
        addAction(6, 0, 17, 3, 4);
        addAction(6, 2, 11, 3, 4);

    }
}
