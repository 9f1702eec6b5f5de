package unnamed;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

public class lhpcanvas extends Canvas implements Runnable {

    private final lhpMIDlet midlet;
    private lhptext text;
    private lhppolysound polySound;
    private Random random = null;
    private Image tempImage, bgImage, skylineImage;
    private Image backgroundImage, fitnessSquareImage, woodSquareImage, buttonIcon;

    /** Cooldown set when a message is shown. */
    private int cooldown = 0;
    /** Message display timer; short messages are only shown once it has run out. */
    private int displayTime = 600;
    /** Code of the message currently shown. */
    private int currentCode = 0;

    /** Text lines for popup message wrapping. */
    private String[] lines;
    /** Max characters per line for popup text. */
    private byte maxLineWidth;
    /** Line position, reset when a message is wrapped. */
    private int currentLine;
    /** Number of wrapped lines. */
    private int itemY;
    /** Reset when a message is wrapped. */
    private int itemWidth;

    /** Selects the alternative skyline image. */
    private boolean hasBonus = false;

    /**
     * Set the message to display.
     * Codes below 410 are only shown once the display timer has run out;
     * codes from 410 on are shown at once. Codes 471 to 479 are prefixed
     * with the text of code 470.
     */
    public void setMessage(int code) {
        // Repeating the code already shown changes nothing and leaves the timers as they are.
        if (code != this.currentCode) {
            if (code < 410) {
                // Short messages: only when no other message is showing
                if (this.displayTime <= 0) {
                    this.wrapText(text.getText(code));
                    this.cooldown = 40;
                    this.displayTime = 400;
                    this.currentCode = code;
                }
            } else {
                // Other messages: wrap immediately
                if (code > 470 && code < 480) {
                    this.wrapText(text.getText(470) + text.getText(code));
                } else {
                    this.wrapText(text.getText(code));
                }
                this.cooldown = 50;
                this.displayTime = 200;
                this.currentCode = code;
            }
        }
    }

    /**
     * Wrap a message string into lines of maxLineWidth characters.
     * Breaks after space characters where possible. Stores the wrapped
     * lines in the lines array for rendering.
     */
    private void wrapText(String s) {
        int lineStart = 0;
        int unusedIndex = 0;
        int pos = 0;
        int unusedOffset = 0;
        int breakPos = 0;
        int lineLength = 0;

        // Blanks all 20 entries so lines left over from a longer earlier message are not drawn;
        // lines must hold at least 20.
        for (int i = 0; i < 20; i++) {
            this.lines[i] = " ";
        }

        int i = 0;
        // pos is advanced before the character is read, so index 0 is never taken as a break point
        // and a line ends when pos reaches the last index.
        while (pos < s.length() - 1) {
            pos++;

            // Remember the position just after a space
            if (s.charAt(pos) == ' ') {
                breakPos = pos + 1;
            }

            lineLength = pos - lineStart;
            // With maxLineWidth 5 and "ab cd efgh", the first stored line is "ab cd ", broken
            // after the space at index 5.
            if (lineLength > this.maxLineWidth || pos == s.length() - 1) {
                // No space in this line: break at the current position
                if (breakPos == lineStart) {
                    breakPos = pos;
                }
                // Store substring as a line
                this.lines[i] = s.substring(lineStart, breakPos);
                // Scanning resumes at the break, so characters between the break and pos are read
                // again for the next line.
                pos = breakPos;
                lineStart = breakPos;
                i++;
            }
        }

        // Reset line state for rendering
        this.currentLine = 0;
        // Number of lines stored by this wrap.
        this.itemY = i;
        this.itemWidth = 0;
    }

    /**
     * Release the temporary images and load the skill, square and
     * skyline images.
     */
    public void loadImages() {
        // Drops these references so the images can be reclaimed before the new ones load.
        this.tempImage = null;
        this.bgImage = null;

        this.buttonIcon = loadImage("/skills.png");
        this.fitnessSquareImage = loadImage("/fitness_square.png");
        this.woodSquareImage = loadImage("/wood2_square.png");

        if (!this.hasBonus) {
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
        boolean result = true;
        if (command == -1) {
            this.polySound.stopTrack();
            this.polySound.enabled = false;
        } else if (command == 0) {
            this.polySound = new lhppolysound();
        } else if (command == 99) {
            this.polySound.enabled = true;
        } else if (command > 0) {
            this.polySound.playTrack(command);
        } else if (command == -2) {
            result = this.polySound.enabled;
        }
        return result;
    }
}
