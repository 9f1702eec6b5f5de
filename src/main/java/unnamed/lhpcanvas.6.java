package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Canvas for the menus and info panels. drawScreen fills itemCodes and itemLabels and sets
 * dialogState according to screenState. Every array it indexes (itemCodes, itemLabels, itemSlots,
 * cellData, names, actionTable, timeWindows, levels, derivedStats) must already be allocated.
 */
public class lhpcanvas extends Canvas implements Runnable {
   private lhptext text;
   private Image bgImage;
   private Image skylineImage;
   private Image backImage;
   private Image[] characterImages;
   private Image backIcon;
   private Image buttonIcon;
   private Image scrollIcon;
   private Image starIcon;
   private int[] derivedStats;
   private int[] levels;
   private int choice = 0;
   private int difficulty = 0;
   private int cursorX2 = 0;
   private int cursorY2 = 0;
   private int budgetLimit = 1000;
   private int missCount = 0;
   private byte[][][] actions;
   private byte[] actionCounts;
   private byte[][] itemSlots;
   private byte actionIndex;
   private int buildType;
   private int cursor;
   private int dialogState;
   private int screenState;
   private int canvasHeight;
   private int canvasWidth;
   private int lineHeight;
   private int columns;
   private int cellWidth;
   private int cellHeight;
   private int fieldX;
   private int scrollOffset;
   private String label;
   private String[] itemLabels;
   private int[] itemCodes;
   private Font font;
   private int cameraMode = 4;
   private int cursorMode = 2;
   private int animFrame = 0;
   private int timeOfDay = 4800;
   private String label2;
   private int nextState = 99;
   private int areaX;
   private int areaY;
   private int areaWidth;
   private int areaHeight;
   private byte curRegion = 0;
   private int[][] timeWindows;
   private String[] names;
   private int[][] cellData;
   private int[][][] actionTable;
   private boolean paused2 = false;
   private boolean compact = false;
   private boolean hasBonus = false;

   /**
    * Each branch first fills the item tables and then draws. For the list screens, dialogState is
    * the highest filled item index (screen 41 fills slots 0..2 and sets 2). For the scrolled
    * panels 120, 121 and 130, dialogState is the number of rows that do not fit.
    */
   public void drawScreen(Graphics graphics) {
      if (this.screenState == 40) {
         this.label = this.text.getText(1) + this.text.getText(2);
         // If title 1 plus title 2 would not fit between the box borders, only title 2 is shown.
         if (this.font.stringWidth(this.label) > this.canvasWidth - 2 * this.cellWidth - 5) {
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
         this.dialogState = 3;
      }

      if (this.screenState == 41) {
         this.label = this.text.getText(110);
         this.itemCodes[0] = 299;
         this.itemLabels[0] = this.text.getText(299);
         this.itemCodes[1] = 111;
         this.itemLabels[1] = this.text.getText(111);
         this.itemCodes[2] = 112;
         this.itemLabels[2] = this.text.getText(112);
         this.dialogState = 2;
      }

      if (this.screenState == 42) {
         this.label = this.text.getText(23);
         this.itemCodes[0] = 299;
         this.itemLabels[0] = this.text.getText(299);
         this.itemCodes[1] = 1;
         this.itemLabels[1] = this.text.getText(30) + "1";
         this.itemCodes[2] = 2;
         this.itemLabels[2] = this.text.getText(30) + "2";
         this.dialogState = 2;
      }

      if (this.screenState == 43 || this.screenState == 18) {
         this.label = this.text.getText(101);
         this.itemCodes[0] = 299;
         this.itemLabels[0] = this.text.getText(299);
         this.itemCodes[1] = 4;
         this.itemLabels[1] = this.text.getText(4);
         this.itemCodes[2] = 5;
         this.itemLabels[2] = this.text.getText(5);
         this.dialogState = 2;
      }

      if (this.screenState == 17) {
         this.label = this.text.getText(25);
         this.itemCodes[0] = 299;
         this.itemLabels[0] = this.text.getText(299);
         this.itemCodes[1] = 26;
         this.itemLabels[1] = this.text.getText(26);
         this.itemCodes[2] = 27;
         this.itemLabels[2] = this.text.getText(27);
         this.dialogState = 2;
      }

      if (this.screenState == 45) {
         this.label = this.text.getText(120);
         this.itemCodes[0] = 299;
         this.itemLabels[0] = this.text.getText(299);

         for(int item = 1; item <= 7; ++item) {
            this.itemCodes[item] = 120 + item;
            this.itemLabels[item] = this.text.getText(120 + item);
         }

         this.dialogState = 7;
      }

      if (this.screenState == 46) {
         this.label = this.text.getText(140);
         this.itemCodes[0] = 299;
         this.itemLabels[0] = this.text.getText(299);
         this.itemCodes[1] = 141;
         this.itemLabels[1] = this.text.getText(141);
         this.itemCodes[2] = 142;
         this.itemLabels[2] = this.text.getText(142);
         this.dialogState = 2;
      }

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
         this.dialogState = 4;
      }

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
         this.dialogState = 7;
      }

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

         // count ends at 15 (17 types minus two), so the item tables need at least 16 entries.
         this.dialogState = count;
      }

      if (this.screenState == 8) {
         this.label = this.text.getText(200 + this.buildType);
         this.itemCodes[0] = 299;
         this.itemLabels[0] = this.text.getText(299);

         // itemSlots[type][1] is the number of options and [0] the unit price. Option n costs
         // price*10*n, so a price of 5 labels option 3 as "$150". The byte values are widened to
         // int, so this cannot overflow.
         for(int item = 1; item <= this.itemSlots[this.buildType][1]; ++item) {
            this.itemCodes[item] = item;
            this.itemLabels[item] = "$" + this.itemSlots[this.buildType][0] * 10 * item;
         }

         this.dialogState = this.itemSlots[this.buildType][1];
      }

      if (this.screenState == 15 || this.screenState == 16) {
         // This reads text 22 for screen 15 and text 23 for screen 16.
         this.label = this.text.getText(this.screenState + 7);
         this.itemCodes[0] = 299;
         this.itemLabels[0] = this.text.getText(299);
         this.itemCodes[1] = 1;
         this.itemLabels[1] = this.text.getText(30) + "1";
         this.itemCodes[2] = 2;
         this.itemLabels[2] = this.text.getText(30) + "2";
         this.dialogState = 2;
      }

      if (this.screenState == 10) {
      }

      if (this.screenState == 20) {
      }

      if (this.screenState == 23) {
         if (this.cursorX2 == 0) {
            this.label = this.text.getText(700);
         } else {
            this.label = this.text.getText(701);
         }

         this.itemCodes[0] = 299;
         this.itemLabels[0] = this.text.getText(299);
         this.itemCodes[1] = 702;
         this.itemLabels[1] = this.text.getText(702);
         this.dialogState = 1;
      }

      if (this.screenState == 30) {
         this.label = this.text.getText(640);
         this.itemCodes[0] = 299;
         this.itemLabels[0] = this.text.getText(299);

         for(int item = 0; item < 4; ++item) {
            this.itemLabels[item + 1] = this.text.getText(650 + item);
            this.itemCodes[item + 1] = 650 + item;
         }

         this.dialogState = 4;
      }

      if (this.screenState == 100) {
         // clipRect only narrows the current clip, so this branch ends by resetting the clip to
         // the full canvas. Later drawing would otherwise stay confined to the area.
         graphics.clipRect(this.areaX, this.areaY, this.areaWidth, this.areaHeight);
         this.dialogState = 4;
         this.label = this.text.getText(510);

         for(int item = 0; item < 5; ++item) {
            this.itemLabels[item] = this.text.getText(500 + item);
         }

         // The horizon sits 49 px down plus half the height left after two text lines, 4 px and
         // those 49 px. Example: areaHeight 160 and lineHeight 15 give 49 + (160-30-4-49)/2 = 87.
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
         // Anchor 40 is BOTTOM|RIGHT and 36 is BOTTOM|LEFT, so two copies meet at the centre. With
         // the bonus, a third copy (anchor 33, BOTTOM|HCENTER) sits centred and the outer two are
         // pushed 21 px apart.
         if (!this.hasBonus) {
            graphics.drawImage(this.skylineImage, this.canvasWidth / 2, this.areaY + horizon, 40);
            graphics.drawImage(this.skylineImage, this.canvasWidth / 2, this.areaY + horizon, 36);
         } else {
            graphics.drawImage(this.skylineImage, this.canvasWidth / 2 - 21, this.areaY + horizon, 40);
            graphics.drawImage(this.skylineImage, this.canvasWidth / 2, this.areaY + horizon, 33);
            graphics.drawImage(this.skylineImage, this.canvasWidth / 2 + 21, this.areaY + horizon, 36);
         }

         int lineY = this.areaY + horizon + 10;
         if (lineY > this.areaHeight - this.lineHeight * 2 - 5) {
            lineY = this.areaHeight - this.lineHeight * 2 - 5;
         }

         graphics.setColor(0, 255, 0);
         graphics.drawLine(this.areaX + 7, lineY, this.areaX + this.areaWidth - 7, lineY);
         // The gap between the five marks spans the line. Example: areaWidth 120 gives (120-14)/4
         // = 26.
         int step = (this.areaX + this.areaWidth - 7 - (this.areaX + 7)) / 4;

         for(int mark = 0; mark < 5; ++mark) {
            graphics.setColor(127, 127, 127);
            graphics.fillRect(this.areaX + 7 + mark * step - 2, lineY - 2, 5, 5);
         }

         graphics.setColor(255, 255, 255);
         // The square around the selected mark grows from 0 to 4 px and restarts every 5 frames.
         graphics.drawRect(this.areaX + 7 + this.cursor * step - this.animFrame % 5, lineY - this.animFrame % 5, 2 * (this.animFrame % 5), 2 * (this.animFrame % 5));
         graphics.drawString(this.label, this.areaX + 2, this.areaY + 1, 20);
         graphics.drawString(this.itemLabels[this.cursor], this.areaX + 2, this.areaY + this.areaHeight - 2 * this.lineHeight - 1, 20);
         // Slot 0 gets text 511 instead of an hours line, so row 0 of timeWindows is never read
         // here.
         if (this.cursor != 0) {
            // red unless the current time lies in the slot's hours (the last slot wraps past midnight)
            if ((this.timeOfDay < this.timeWindows[this.cursor][0] * 600 || this.timeOfDay > this.timeWindows[this.cursor][1] * 600 || this.cursor >= 4) && (this.timeOfDay < this.timeWindows[this.cursor][0] * 600 && this.timeOfDay > this.timeWindows[this.cursor][1] % 24 * 600 || this.cursor != 4)) {
               graphics.setColor(255, 0, 0);
            } else {
               graphics.setColor(0, 255, 0);
            }

            // The end hour is printed modulo 24, so a window stored as 22 to 26 reads "22-2h".
            graphics.drawString(this.text.getText(512) + this.timeWindows[this.cursor][0] + "-" + this.timeWindows[this.cursor][1] % 24 + "h", this.areaX + 2, this.areaY + this.areaHeight - this.lineHeight - 1, 20);
         } else {
            graphics.drawString(this.text.getText(511), this.areaX + 2, this.areaY + this.areaHeight - this.lineHeight - 1, 20);
         }

         graphics.setClip(0, 0, this.canvasWidth, this.canvasHeight);
      }

      // nextState starts at 99, which means no entry is selected. cellData, names and actionTable
      // are indexed by it, so the guard must stay.
      if (this.screenState == 110 && this.nextState != 99) {
         int iconShrink;
         // Shrinking the step from 13 to 10 px lets the star rows overlap when paused2 or compact
         // is set.
         if (!this.paused2 && !this.compact) {
            iconShrink = 0;
         } else {
            iconShrink = 3;
         }

         graphics.setColor(127, 0, 0);
         graphics.fillRect(this.areaX, this.areaY + this.areaHeight - this.lineHeight * 4 - 20, this.areaWidth, this.lineHeight * 4 + 20);
         graphics.setColor(255, 255, 255);

         for(int row = 0; row < 4; ++row) {
            // The value is rounded up to half as many stars. 5 gives 3, 1 gives 1 and 0 gives
            // none.
            for(int star = 0; star < (this.actionTable[this.nextState][row][2] + 1) / 2; ++star) {
               // starIcon is used as a strip of 13 px frames. The 13x12 clip with the image drawn
               // 13 px further left shows the second frame. Drawing at the clip position shows the
               // first.
               graphics.clipRect(this.areaX + this.areaWidth - (13 - iconShrink) * star - 13, this.areaY + this.areaHeight - this.lineHeight * (4 - row) + (this.lineHeight - 16) / 2, 13, 12);
               graphics.drawImage(this.starIcon, this.areaX + this.areaWidth - (13 - iconShrink) * star - 26, this.areaY + this.areaHeight - this.lineHeight * (4 - row) + (this.lineHeight - 16) / 2, 20);
               graphics.setClip(0, 0, this.canvasWidth, this.canvasHeight);
            }

            graphics.drawString(this.text.getText(650 + row), this.areaX + 2, this.areaY + this.areaHeight - this.lineHeight * (4 - row), 20);
         }

         graphics.clipRect(this.areaX + 2, this.areaY + this.areaHeight - this.lineHeight * 4 - 18, 16, 16);
         // backIcon and buttonIcon are grids of 16 px cells. The negative offsets choose the cell
         // shown through the 16x16 clip, here column 2 of row 1.
         graphics.drawImage(this.backIcon, this.areaX + 2 - 32, this.areaY + this.areaHeight - this.lineHeight * 4 - 18 - 16, 20);
         graphics.setClip(0, 0, this.canvasWidth, this.canvasHeight);
         graphics.setColor(96, 96, 96);
         graphics.fillRect(this.areaX + 2 + 18, this.areaY + this.areaHeight - this.lineHeight * 4 - 16, this.areaWidth - 2 - 18 - 2, 12);
         graphics.setColor(255, 255, 255);
         graphics.drawRect(this.areaX + 2 + 18, this.areaY + this.areaHeight - this.lineHeight * 4 - 16, this.areaWidth - 2 - 18 - 2, 12);
         graphics.setColor(0, 255, 0);
         // cellData[..][4] is read on a 0..10000 scale. Example: areaWidth 120 and a value of 5000
         // give a bar of 98*5000/10000 = 49 px.
         graphics.fillRect(this.areaX + 2 + 20, this.areaY + this.areaHeight - this.lineHeight * 4 - 14, (this.areaWidth - 2 - 16 - 4) * this.cellData[this.nextState][4] / 10000, 9);
         int headerHeight = 0;
         // The tall header with the 16x35 portrait is used only when 40 px fit above the four stat
         // lines and the bar. Otherwise a one-line header is tried, and with no room headerHeight
         // stays 0.
         if (this.areaHeight > this.lineHeight * 4 + 20 + 40) {
            graphics.setColor(255, 0, 0);
            graphics.fillRect(this.areaX, this.areaY, this.areaWidth, 40);
            graphics.clipRect(this.areaX + 2, this.areaY + 2, 16, 35);
            graphics.drawImage(this.characterImages[this.cellData[this.nextState][0]], this.areaX + 2, this.areaY + 2, 20);
            graphics.setClip(0, 0, this.canvasWidth, this.canvasHeight);
            graphics.setColor(192, 0, 0);
            graphics.fillRect(this.areaX + 2 + 18, this.areaY + 2, this.areaWidth - 2 - 19, this.lineHeight);
            graphics.setColor(255, 255, 255);
            this.label2 = this.names[this.nextState];
            // Entries above index 7 get text 610 appended to their name.
            if (this.nextState > 7) {
               this.label2 += " " + this.text.getText(610);
            }

            graphics.drawString(this.label2, this.areaX + 2 + 20, this.areaY + 2, 20);
            headerHeight = 40;

            for(int star = 0; star < this.cellData[this.nextState][3]; ++star) {
               graphics.clipRect(this.areaX + 2 + 18 + star * 13, this.areaY + 2 + this.lineHeight + 2, 13, 12);
               graphics.drawImage(this.starIcon, this.areaX + 2 + 18 + star * 13 - 13, this.areaY + 2 + this.lineHeight + 2, 20);
               graphics.setClip(0, 0, this.canvasWidth, this.canvasHeight);
            }
         } else if (this.areaHeight > this.lineHeight * 4 + this.lineHeight + 4) {
            graphics.setColor(255, 0, 0);
            graphics.fillRect(this.areaX, this.areaY, this.areaWidth, this.lineHeight + 4);

            for(int star = 0; star < this.cellData[this.nextState][3]; ++star) {
               graphics.clipRect(this.areaX + this.areaWidth - 2 - star * (13 - iconShrink) - 13, this.areaY + 2, 13, 12);
               graphics.drawImage(this.starIcon, this.areaX + this.areaWidth - 2 - star * (13 - iconShrink) - 26, this.areaY + 2, 20);
               graphics.setClip(0, 0, this.canvasWidth, this.canvasHeight);
               headerHeight = this.lineHeight + 4;
            }

            this.label2 = this.names[this.nextState];
            graphics.setColor(255, 255, 255);
            if (this.nextState > 7) {
               this.label2 += " " + this.text.getText(610);
            }

            graphics.drawString(this.label2, this.areaX + 2, this.areaY + 2, 20);
         }

         // The gradient fills whatever height is left between the header and the bottom panel.
         // When that is zero or less, the loop does not run, so the division inside never sees
         // zero.
         int gradientHeight = this.areaHeight - (this.lineHeight * 4 + 20 + headerHeight);

         for(int line = 0; line < gradientHeight; ++line) {
            // The red fades from 255 at the top toward 128 at the bottom.
            graphics.setColor(255 - line * 127 / gradientHeight, 0, 0);
            graphics.drawLine(this.areaX, this.areaY + line + headerHeight, this.areaWidth + this.areaX - 1, this.areaY + line + headerHeight);
         }
      }

      if (this.screenState == 120 || this.screenState == 121) {
         // Rows are at least 16 px tall so the 16 px icons fit.
         int rowHeight = this.lineHeight;
         if (rowHeight < 16) {
            rowHeight = 16;
         }

         // Example: areaHeight 100 and lineHeight 12 give rowHeight 16, 6 rows, a margin of
         // (98-96)/2 = 1 and a scroll limit of 11-6 = 5. The title plus 10 content rows make 11,
         // and the limit is not clamped, so it goes negative when more than 11 rows fit.
         int rowCount = (this.areaHeight - 2) / rowHeight;
         int margin = (this.areaHeight - 2 - rowCount * rowHeight) / 2;
         this.dialogState = 11 - rowCount;
         int top = 2;
         graphics.setColor(255, 0, 0);
         graphics.fillRect(this.areaX + 1, this.areaY + top - 1, this.areaWidth - 2, rowHeight);
         graphics.setColor(127, 0, 0);
         graphics.fillRect(this.areaX + 1, this.areaY + top + rowHeight, this.areaWidth - 2, this.areaHeight - (top + rowHeight + 1));
         graphics.setColor(255, 255, 255);
         graphics.drawImage(this.scrollIcon, this.areaX + this.areaWidth - 26, this.areaY + top - 1, 20);
         graphics.drawString(this.text.getText(121 + this.difficulty), this.areaX + 2, this.areaY + top, 20);
         int rowY = top + (rowHeight + margin);

         for(int stat = 0; stat < 6; ++stat) {
            // cursor is the scroll position here: stat row s shows only while cursor <= s, and
            // only while a whole row still fits.
            if (this.cursor < stat + 1 && rowY + rowHeight <= this.areaHeight) {
               if (stat == 0) {
                  graphics.drawString(this.text.getText(650 + stat), this.areaX + 2, this.areaY + rowY, 20);
               }

               // The label order is 650, 654, 655, 651, 652, 653 for stats 0 to 5.
               if (stat > 0 && stat < 3) {
                  graphics.drawString(this.text.getText(653 + stat), this.areaX + 2, this.areaY + rowY, 20);
               }

               if (stat > 2 && stat < 6) {
                  graphics.drawString(this.text.getText(648 + stat), this.areaX + 2, this.areaY + rowY, 20);
               }

               // Stats 0 to 2 show cells 0, 1 and 2 of the first icon row, and stats 3 to 5 the
               // same columns of the second row.
               graphics.clipRect(this.areaX + this.areaWidth - 24 - this.font.stringWidth("XX"), this.areaY + rowY, 16, 16);
               if (stat == 0) {
                  graphics.drawImage(this.buttonIcon, this.areaX + this.areaWidth - 24 - this.font.stringWidth("XX"), this.areaY + rowY, 20);
               }

               if (stat == 1) {
                  graphics.drawImage(this.buttonIcon, this.areaX + this.areaWidth - 24 - this.font.stringWidth("XX") - 16, this.areaY + rowY, 20);
               }

               if (stat == 2) {
                  graphics.drawImage(this.buttonIcon, this.areaX + this.areaWidth - 24 - this.font.stringWidth("XX") - 32, this.areaY + rowY, 20);
               }

               if (stat == 3) {
                  graphics.drawImage(this.buttonIcon, this.areaX + this.areaWidth - 24 - this.font.stringWidth("XX"), this.areaY + rowY - 16, 20);
               }

               if (stat == 4) {
                  graphics.drawImage(this.buttonIcon, this.areaX + this.areaWidth - 24 - this.font.stringWidth("XX") - 16, this.areaY + rowY - 16, 20);
               }

               if (stat == 5) {
                  graphics.drawImage(this.buttonIcon, this.areaX + this.areaWidth - 24 - this.font.stringWidth("XX") - 32, this.areaY + rowY - 16, 20);
               }

               graphics.setClip(0, 0, this.canvasWidth, this.canvasHeight);
               // Stats are shown divided by 200 with integer division, so 1999 shows as 9.
               graphics.drawString("" + this.derivedStats[stat] / 200, this.areaX + this.areaWidth - 2, this.areaY + rowY, 24);
               rowY += rowHeight;
            }
         }

         // The three skill rows show levels[1], levels[3] and levels[4].
         for(int skill = 0; skill < 3; ++skill) {
            if (this.cursor < skill + 7 && rowY + rowHeight <= this.areaHeight) {
               int levelIndex = 1;
               if (skill == 1) {
                  levelIndex = 3;
               }

               if (skill == 2) {
                  levelIndex = 4;
               }

               for(int star = 0; star < 5; ++star) {
                  graphics.clipRect(this.canvasWidth - this.areaX - 15 - star * 10, this.areaY + rowY, 13, 12);
                  // Stars numbered below the level use the second frame, the rest the first.
                  if (this.levels[levelIndex] <= star) {
                     graphics.drawImage(this.starIcon, this.canvasWidth - this.areaX - 15 - star * 10, this.areaY + rowY, 20);
                  }

                  if (this.levels[levelIndex] > star) {
                     graphics.drawImage(this.starIcon, this.canvasWidth - this.areaX - 15 - 13 - star * 10, this.areaY + rowY, 20);
                  }

                  graphics.setClip(0, 0, this.canvasWidth, this.canvasHeight);
               }

               graphics.drawString(this.text.getText(660 + skill), this.areaX + 2, this.areaY + rowY, 20);
               rowY += rowHeight;
            }
         }

         // The last panel row shows cursorY2 on the same five-star meter.
         if (this.cursor < 10 && rowY + rowHeight <= this.areaHeight) {
            for(int star = 0; star < 5; ++star) {
               graphics.clipRect(this.canvasWidth - this.areaX - 15 - star * 10, this.areaY + rowY, 13, 12);
               if (this.cursorY2 <= star) {
                  graphics.drawImage(this.starIcon, this.canvasWidth - this.areaX - 15 - star * 10, this.areaY + rowY, 20);
               }

               if (this.cursorY2 > star) {
                  graphics.drawImage(this.starIcon, this.canvasWidth - this.areaX - 15 - 13 - star * 10, this.areaY + rowY, 20);
               }

               graphics.setClip(0, 0, this.canvasWidth, this.canvasHeight);
            }

            graphics.drawString(this.text.getText(470), this.areaX + 2, this.areaY + rowY, 20);
            rowY += rowHeight;
         }
      }

      if (this.screenState == 130) {
         int rowHeight = this.lineHeight;
         int rowCount = (this.areaHeight - 2) / rowHeight;
         int margin = (this.areaHeight - 2 - rowCount * rowHeight) / 2;
         // 12 rows in all: two header rows plus a text row and a bar row for each of five
         // categories. The clamp keeps the scroll limit at 0 when everything fits.
         this.dialogState = 12 - rowCount;
         if (this.dialogState < 0) {
            this.dialogState = 0;
         }

         graphics.setColor(255, 0, 0);
         graphics.fillRect(this.areaX + 1, this.areaY, this.areaWidth - 2, rowHeight * 2 + 1);
         graphics.setColor(127, 0, 0);
         graphics.fillRect(this.areaX + 1, this.areaY + 2 + rowHeight * 2, this.areaWidth - 2, this.areaHeight - (2 + rowHeight * 2));
         int rowY = 2 + margin + 2 * rowHeight;
         // missCount is reset on every paint because it accumulates the five capped scores below.
         // Without the reset, each repaint would add the total again.
         int score = 0;
         this.missCount = 0;

         // five partial scores, each capped at 2000, summed into the total
         for(int category = 0; category < 5; ++category) {
            int sum;
            if (category == 0) {
               sum = 0;

               for(int k = 0; k < 12; ++k) {
                  sum += this.cellData[k][4];
               }

               score = sum / 50;
            }

            if (category == 1) {
               score = this.cursorY2 * 400;
            }

            if (category == 2) {
               sum = 0;

               for(int k = 0; k < 6; ++k) {
                  sum += this.derivedStats[k] / 200;
               }

               score = sum * 8 + 80;
            }

            if (category == 3) {
               sum = 0;

               // Only entries with a positive value in both [0] and [3] count. The byte values are
               // widened to int before summing.
               for(int k = 0; k < this.actionCounts[0]; ++k) {
                  if (this.actions[0][k][3] > 0 && this.actions[0][k][0] > 0) {
                     sum += this.actions[0][k][3];
                  }
               }

               score = sum * 20;
            }

            if (category == 4) {
               score = this.budgetLimit / 5;
            }

            // The cap keeps each bar within its 2000 scale, so the total never exceeds 10000,
            // which is the divisor of the total bar.
            if (score > 2000) {
               score = 2000;
            }

            this.missCount += score;
            // Category c uses panel row 2c for its text and row 2c+1 for its bar. A row is skipped
            // while cursor has scrolled past it, and only rows that fit whole are drawn.
            if (this.cursor < category * 2 + 1 && rowY + rowHeight <= this.areaHeight) {
               graphics.setColor(255, 255, 255);
               graphics.drawString(this.text.getText(41 + category) + ": " + score, this.areaX + 4, this.areaY + rowY, 20);
               rowY += rowHeight;
            }

            if (this.cursor < category * 2 + 2 && rowY + rowHeight <= this.areaHeight) {
               // A yellow outline marks a score that reached the cap.
               if (score < 2000) {
                  graphics.setColor(255, 255, 255);
               } else {
                  graphics.setColor(255, 255, 0);
               }

               graphics.drawRect(this.areaX + 4, this.areaY + rowY + 1, this.areaWidth - 9, rowHeight - 4);
               graphics.setColor(255, 0, 0);
               graphics.fillRect(this.areaX + 5, this.areaY + rowY + 2, this.areaWidth - 10, rowHeight - 5);
               graphics.setColor(0, 255, 0);
               // Example: a score of 1000 in an area 110 wide fills 1000*100/2000 = 50 px.
               graphics.fillRect(this.areaX + 5, this.areaY + rowY + 2, score * (this.areaWidth - 10) / 2000, rowHeight - 5);
               rowY += rowHeight;
            }
         }

         graphics.setColor(255, 255, 255);
         graphics.drawString(this.text.getText(40) + ": " + this.missCount, this.areaX + 2, this.areaY + 1, 20);
         graphics.drawRect(this.areaX + 2, this.areaY + rowHeight + 2, this.areaWidth - 4, rowHeight - 4);
         graphics.setColor(127, 0, 0);
         graphics.fillRect(this.areaX + 3, this.areaY + rowHeight + 3, this.areaWidth - 5, rowHeight - 5);
         graphics.setColor(0, 255, 0);
         // The total is scaled against 10000, the sum of five caps of 2000.
         graphics.fillRect(this.areaX + 3, this.areaY + rowHeight + 3, this.missCount * (this.areaWidth - 5) / 10000, rowHeight - 5);
      } else if (this.screenState == 140) {
         graphics.setColor(255, 255, 0);
         graphics.fillRect(this.areaX + 1, this.areaY + 1, this.areaWidth - 2, this.areaHeight - 2);
         graphics.setColor(0, 0, 0);
         graphics.drawString(this.text.getText(46), this.canvasWidth / 2, this.areaY + 3, 17);
         graphics.drawString(this.text.getText(47 + this.choice), this.canvasWidth / 2, this.areaY + 4 + this.lineHeight + 2, 17);
         graphics.clipRect(this.canvasWidth / 2 - 8, this.areaHeight / 2 - 17 + this.areaY + this.lineHeight, 16, 35);
         graphics.drawImage(this.characterImages[this.choice], this.canvasWidth / 2 - 8, this.areaHeight / 2 - 17 + this.areaY + this.lineHeight + 2, 20);
         graphics.setClip(0, 0, this.canvasWidth, this.canvasHeight);
      }

      // Screens below 100 share this list box, drawn with the item tables filled above.
      if (this.screenState < 100) {
         int visibleRows;
         // visibleRows is the index of the last row drawn, so at most `columns` rows are shown and
         // the rest scroll.
         if (this.dialogState < this.columns) {
            visibleRows = this.dialogState;
         } else {
            visibleRows = this.columns - 1;
         }

         // Bevel: each line nearer the box edge is 16 levels darker.
         for(int i = 0; i <= this.lineHeight / 2 + 1; ++i) {
            graphics.setColor(255 - (this.lineHeight / 2 + 1 - i) * 16, 255 - (this.lineHeight / 2 + 1 - i) * 16, 255 - (this.lineHeight / 2 + 1 - i) * 16);
            graphics.drawLine(this.cellWidth, this.cellHeight + i, this.canvasWidth - this.cellWidth, this.cellHeight + i);
            graphics.drawLine(this.cellWidth, this.cellHeight + this.lineHeight + 2 - i, this.canvasWidth - this.cellWidth, this.cellHeight + this.lineHeight + 2 - i);
            graphics.drawLine(this.cellWidth, this.cellHeight + i + (visibleRows + 1) * this.lineHeight + this.lineHeight + 3, this.canvasWidth - this.cellWidth, this.cellHeight + i + (visibleRows + 1) * this.lineHeight + this.lineHeight + 3);
            graphics.drawLine(this.cellWidth, this.cellHeight + this.lineHeight - i + (visibleRows + 1) * this.lineHeight + this.lineHeight + 3, this.canvasWidth - this.cellWidth, this.cellHeight + this.lineHeight - i + (visibleRows + 1) * this.lineHeight + this.lineHeight + 3);
         }

         if (this.screenState == 10 || this.screenState == 11) {
            // Action types are 1-based, hence the -1 into itemSlots. The option count gives the
            // number of stars, and [3] how many use the second frame.
            for(int i = 0; i < this.itemSlots[this.actions[this.curRegion][this.actionIndex][0] - 1][1]; ++i) {
               graphics.clipRect(this.canvasWidth - this.cellWidth - 15 - i * 10, this.cellHeight + 1, 13, 12);
               if (this.actions[this.curRegion][this.actionIndex][3] <= i) {
                  graphics.drawImage(this.starIcon, this.canvasWidth - this.cellWidth - 15 - i * 10, this.cellHeight + 1, 20);
               }

               if (this.actions[this.curRegion][this.actionIndex][3] > i) {
                  graphics.drawImage(this.starIcon, this.canvasWidth - this.cellWidth - 15 - 13 - i * 10, this.cellHeight + 1, 20);
               }

               graphics.setClip(0, 0, this.canvasWidth, this.canvasHeight);
            }
         }

         if (this.screenState == 20 && this.nextState != 99) {
            for(int i = 0; i < 5; ++i) {
               graphics.clipRect(this.canvasWidth - this.cellWidth - 15 - i * 10, this.cellHeight + 1, 13, 12);
               if (this.cellData[this.nextState][3] <= i) {
                  graphics.drawImage(this.starIcon, this.canvasWidth - this.cellWidth - 15 - i * 10, this.cellHeight + 1, 20);
               }

               if (this.cellData[this.nextState][3] > i) {
                  graphics.drawImage(this.starIcon, this.canvasWidth - this.cellWidth - 15 - 13 - i * 10, this.cellHeight + 1, 20);
               }

               graphics.setClip(0, 0, this.canvasWidth, this.canvasHeight);
            }
         }

         if (this.screenState == 30 && this.cursor > 0) {
            graphics.clipRect(this.canvasWidth - this.cellWidth - 16, this.cellHeight, 16, 16);
            if (this.cursor == 1) {
               graphics.drawImage(this.buttonIcon, this.canvasWidth - this.cellWidth - 16, this.cellHeight, 20);
            }

            if (this.cursor == 2) {
               graphics.drawImage(this.buttonIcon, this.canvasWidth - this.cellWidth - 16, this.cellHeight - 16, 20);
            }

            if (this.cursor == 3) {
               graphics.drawImage(this.buttonIcon, this.canvasWidth - this.cellWidth - 16 - 16, this.cellHeight - 16, 20);
            }

            if (this.cursor == 4) {
               graphics.drawImage(this.buttonIcon, this.canvasWidth - this.cellWidth - 16 - 32, this.cellHeight - 16, 20);
            }

            graphics.setClip(0, 0, this.canvasWidth, this.canvasHeight);
         }

         graphics.setColor(0, 0, 0);
         graphics.drawRect(this.cellWidth, this.cellHeight, this.canvasWidth - this.cellWidth * 2, this.lineHeight + 2);
         graphics.drawRect(this.cellWidth, this.cellHeight + (visibleRows + 1) * this.lineHeight + this.lineHeight + 3, this.canvasWidth - this.cellWidth * 2, this.lineHeight + 1);
         graphics.setColor(180, 180, 180);
         graphics.fillRect(this.cellWidth + 3, this.cellHeight + this.lineHeight + 3, this.canvasWidth - this.cellWidth * 2 - 5, this.lineHeight * (visibleRows + 1));
         graphics.setColor(255, 255, 255);
         // fieldX is the highlighted row within the visible window, not an item index.
         graphics.fillRect(this.cellWidth + 3, this.cellHeight + this.lineHeight + 3 + this.fieldX * this.lineHeight + 1, this.canvasWidth - this.cellWidth * 2 - 5, this.lineHeight - 1);
         graphics.setColor(0, 0, 0);
         graphics.drawString(this.label, this.cellWidth + 3, this.cellHeight + 2, 20);
         graphics.setColor(0, 0, 255);
         // On screen 8 the labels are left-aligned, and option n shows n stars. Row 0, the back
         // entry, shows none.
         if (this.screenState != 8) {
            for(int row = 0; row <= visibleRows; ++row) {
               // Codes 20 and 21 get a fill bar behind their label. The defaults give 2/3 of the
               // width for cursorMode 2 and (6-4)/4 = 1/2 for cameraMode 4.
               if (this.itemCodes[row + this.scrollOffset] == 20) {
                  graphics.setColor(0, 255, 0);
                  graphics.fillRect(this.cellWidth + 6, this.cellHeight + this.lineHeight + 3 + row * this.lineHeight + 3, this.cursorMode * (this.canvasWidth - this.cellWidth * 2 - 10) / 3, this.lineHeight - 5);
                  graphics.setColor(0, 0, 255);
               }

               if (this.itemCodes[row + this.scrollOffset] == 21) {
                  graphics.setColor(0, 255, 0);
                  graphics.fillRect(this.cellWidth + 6, this.cellHeight + this.lineHeight + 3 + row * this.lineHeight + 3, (6 - this.cameraMode) * (this.canvasWidth - this.cellWidth * 2 - 10) / 4, this.lineHeight - 5);
                  graphics.setColor(0, 0, 255);
               }

               // Indexing with row + scrollOffset needs scrollOffset + visibleRows to stay within
               // the filled items.
               graphics.drawString(this.itemLabels[row + this.scrollOffset], this.canvasWidth / 2, this.cellHeight + this.lineHeight + 3 + row * this.lineHeight, 17);
            }
         } else {
            for(int row = 0; row <= visibleRows; ++row) {
               graphics.drawString(this.itemLabels[row + this.scrollOffset], this.cellWidth + 3, this.cellHeight + this.lineHeight + 3 + row * this.lineHeight, 20);

               for(int star = 1; star <= row + this.scrollOffset; ++star) {
                  graphics.clipRect(this.canvasWidth - this.cellWidth - 5 - star * 10, this.cellHeight + this.lineHeight + 3 + row * this.lineHeight, 13, 12);
                  graphics.drawImage(this.starIcon, this.canvasWidth - this.cellWidth - 5 - star * 10 - 13, this.cellHeight + this.lineHeight + 3 + row * this.lineHeight, 20);
                  graphics.setClip(0, 0, this.canvasWidth, this.canvasHeight);
               }
            }
         }

         // scroll arrow when more items follow below
         if (this.scrollOffset + visibleRows < this.dialogState) {
            graphics.setColor(0, 0, 0);
            graphics.clipRect(this.canvasWidth - this.cellWidth - 14, this.cellHeight + 1 + (visibleRows + 1) * this.lineHeight + this.lineHeight + 3 + this.lineHeight / 2 - 8, 10, 16);
            graphics.drawImage(this.scrollIcon, this.canvasWidth - this.cellWidth - 14 - 10, this.cellHeight + 1 + (visibleRows + 1) * this.lineHeight + this.lineHeight + 3 + this.lineHeight / 2 - 8, 20);
            graphics.setClip(0, 0, this.canvasWidth, this.canvasHeight);
         }
      }

   }
}
