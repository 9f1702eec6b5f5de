package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

public class lhpcanvas extends Canvas
implements Runnable {
private Image skylineImage;
private Image playerImage;
private Image backgroundImage;
private Image bonusImage;
private Image logoImage;
private int hMove;
private int moveY;
private byte[][] tileMap;
private int[] derivedStats;
private int budgetLimit = 1000;
private int blinkTimer = 0;
private int lastDelta = 0;
private int cooldown = 0;
private byte[][][] actions;
private byte actionIndex;
private int state = 99;
private int cursor;
private int dialogState;
private int screenState;
private int cursorX;
private int cursorY;
private int endX;
private int endY;
private int columns;
private int fieldX;
private int fieldY;
private int cursorMode = 2;
private int currentMode = 2;
private int action = 0;
private int flashTimer = 0;
private int heldKey = 0;
/**
 * 99 marks no slot, matching the 99 check on actionIndex in handleTick.
 */
private int lastSlot = 99;
private int actionIndex2;
private int amount;
private byte curRegion = 0;
private byte musicVolume = 0;
private boolean hasAlternate = false;

public void keyPressed(int key) {
    int anykey = 0;
    int keyCode = this.getGameAction(key);
    if (key != 35) {
        // with the alternate layout in state 2 the directions are turned by a quarter
        switch (key) {
            case 49: {
                anykey = 1;
                break;
            }
            case 50: {
                if (this.state == 2 && this.hasAlternate) {
                    this.hMove = -1;
                } else {
                    this.moveY = -1;
                }
                anykey = 2;
                break;
            }
            case 51: {
                anykey = 3;
                break;
            }
            case 52: {
                if (this.state == 2 && this.hasAlternate) {
                    this.moveY = 1;
                    break;
                }
                this.hMove = -1;
                break;
            }
            case 53: {
                anykey = 5;
                break;
            }
            case 54: {
                if (this.state == 2 && this.hasAlternate) {
                    this.moveY = -1;
                    break;
                }
                this.hMove = 1;
                break;
            }
            case 55:
                break;
            case 56: {
                if (this.state == 2 && this.hasAlternate) {
                    this.hMove = 1;
                    break;
                }
                this.moveY = 1;
                break;
            }
            case 57: {
                break;
            }
            case 42: {
                anykey = 5;
                break;
            }
            case 48: {
                anykey = 5;
                break;
            }
            case 9: {
                anykey = 5;
                break;
            }
            case 10: {
                anykey = 5;
                break;
            }
            default : {
                switch (keyCode) {
                    case 1: {
                        if (this.state == 2 && this.hasAlternate) {
                            this.hMove = -1;
                            break;
                        }
                        this.moveY = -1;
                        break;
                    }
                    case 2: {
                        if (this.state == 2 && this.hasAlternate) {
                            this.moveY = 1;
                            break;
                        }
                        this.hMove = -1;
                        break;
                    }
                    case 5: {
                        if (this.state == 2 && this.hasAlternate) {
                            this.moveY = -1;
                            break;
                        }
                        this.hMove = 1;
                        break;
                    }
                    case 6: {
                        if (this.state == 2 && this.hasAlternate) {
                            this.hMove = 1;
                            break;
                        }
                        this.moveY = 1;
                        break;
                    }
                    case 8: {
                        anykey = 5;
                        break;
                    }
                    default:
                        break;
                }
                break;
            }
        }
    }
    if (this.state == 1) {
        // Held directions are still set here, so even an unmapped key, or '#', leaves state 1
        // while a direction is held.
        if (anykey > 0 || this.hMove != 0 || this.moveY != 0) {
            this.state = 9;
            this.screenState = 40;
        }
    } else if (this.state == 2) {
        if (anykey == 5) {
            // On fire, a running cooldown is dismissed first, then a pending action is run, and
            // only otherwise is the menu opened.
            if (this.cooldown > 0) {
                this.cooldown = 0;
            } else if (this.action > 0) {
                this.handleTick();
                // The action is reset after handleTick, because handleTick reads it.
                this.action = 0;
            } else {
                this.screenState = 5;
                this.dialogState = 0;
                this.openMenu();
                this.state = 3;
            }
        }
    } else if (this.state == 3 || this.state == 4 || this.state == 5 || this.state == 9) {
        // The cursor stays within 0..dialogState; in state 4 with screenState 100, left and right
        // also move it.
        if ((this.moveY == -1 || this.state == 4 && this.screenState == 100 && this.hMove == -1) && this.cursor > 0) {
            --this.cursor;
            --this.fieldX;
            // fieldX is kept within 0..columns-1; stepping past either edge shifts fieldY instead.
            if (this.fieldX < 0) {
                --this.fieldY;
                ++this.fieldX;
            }
        }
        if ((this.moveY == 1 || this.state == 4 && this.screenState == 100 && this.hMove == 1) && this.cursor < this.dialogState) {
            ++this.cursor;
            ++this.fieldX;
            if (this.fieldX >= this.columns) {
                ++this.fieldY;
                --this.fieldX;
            }
        }
        if (anykey == 5) {
            // dialogState is zeroed before processKeyInput runs, so that call sees 0.
            this.dialogState = 0;
            this.processKeyInput();
        }
    }
}

/**
 * The delta may be negative; blinkTimer and lastDelta record the latest change.
 */
private void addPoints(int delta) {
    this.budgetLimit += delta;
    this.blinkTimer = 1;
    this.lastDelta = delta;
}

private void handleTick() {
    if (this.action == 60) {
        this.flashTimer = 0;
    }
    if (this.action == 70) {
        // Messages 441 and 442 fire when stat/200 (truncated) is more than 2 above the target
        // times 8, or more than 20 below it; e.g. 3000/200 = 15 against heldKey 2 (16) gives
        // neither.
        if (this.derivedStats[5] / 200 - 2 > this.heldKey * 8) {
            this.setMessage(441);
        }
        if (this.derivedStats[5] / 200 < this.heldKey * 8 - 20) {
            this.setMessage(442);
        }
        this.heldKey = 0;
    }
    if (this.action == 80 && this.actionIndex2 == 5) {
        this.flashTimer = 0;
    }
    if (this.action == 9) {
        this.actions[this.curRegion][this.lastSlot][4] = 0;
        this.actions[this.curRegion][this.lastSlot][5] = 0;
        int n = this.actions[this.curRegion][this.lastSlot][1];
        int n2 = this.actions[this.curRegion][this.lastSlot][2];
        this.tileMap[n][n2] = (byte)(this.tileMap[n][n2] & 31);
    }
    // These checks run only for a real entry: actionIndex 99 means none, and they apply only while
    // in state 2.
    if (this.action == 57 && this.actionIndex != 99 && this.state == 2) {
        if (this.derivedStats[4] / 200 - 2 > this.actions[this.curRegion][this.actionIndex][3] * 8) {
            this.setMessage(441);
        }
        if (this.derivedStats[4] / 200 + 20 < this.actions[this.curRegion][this.actionIndex][3] * 8) {
            this.setMessage(442);
        }
    }
    if (this.action == 14 && this.actionIndex != 99 && this.state == 2) {
        if (this.derivedStats[0] / 200 - 2 > this.actions[this.curRegion][this.actionIndex][3] * 8) {
            this.setMessage(441);
        }
        if (this.derivedStats[0] / 200 + 20 < this.actions[this.curRegion][this.actionIndex][3] * 8) {
            this.setMessage(442);
        }
    }
    if (this.action == 8 && this.actionIndex != 99 && this.state == 2) {
        if (this.derivedStats[3] / 200 - 2 > this.actions[this.curRegion][this.actionIndex][3] * 8) {
            this.setMessage(441);
        }
        if (this.derivedStats[3] / 200 + 20 < this.actions[this.curRegion][this.actionIndex][3] * 8) {
            this.setMessage(442);
        }
    }
    // The amount bands are below -30 (420), -30 to -11 (421), 11 to 30 (422) and above 30 (423);
    // -10 to 10 shows nothing.
    if (this.action == 80 && this.amount < -30) {
        this.setMessage(420);
    }
    if (this.action == 80 && this.amount < -10 && this.amount > -31) {
        this.setMessage(421);
    }
    if (this.action == 80 && this.amount > 10 && this.amount < 31) {
        this.setMessage(422);
    }
    if (this.action == 80 && this.amount > 30) {
        this.setMessage(423);
    }
    this.currentMode = this.cursorMode;
    this.actions[this.curRegion][this.actionIndex][4] = 0;
    this.actions[this.curRegion][this.actionIndex][5] = 0;
    int n = this.actions[this.curRegion][this.actionIndex][1];
    int n3 = this.actions[this.curRegion][this.actionIndex][2];
    // Masking with 31 keeps the low five bits of the tile and clears its top three.
    this.tileMap[n][n3] = (byte)(this.tileMap[n][n3] & 31);
    // The tile under the cursor is cleared before the cursor jumps to endX/endY below, so the old
    // position is the one reset.
    this.tileMap[this.cursorX][this.cursorY] = (byte)(this.tileMap[this.cursorX][this.cursorY] & 31);
    // The switch comes after the entries above were cleared, so the clearing applies to the region
    // being left.
    if (this.action == 90) {
        this.curRegion = this.musicVolume;
        this.loadRegion(this.curRegion);
    }
    this.cursorX = this.endX;
    this.cursorY = this.endY;
}

public void keyReleased(int key) {
    // Any release clears both directions, even if another key is still down.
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
}
