/*
 * Loads four MIDI resources, creates and prefetches a Player for each, and plays at most one at a
 * time, chosen by track number 1 to 4, with 0 meaning no track. playTrack stops and releases the
 * player of currentTrack before rewinding and starting the requested one, and stopTrack releases
 * the current player and resets the number to 0. Every Player call is wrapped so media errors are
 * swallowed and never reach the caller.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public class lhppolysound
{
    public Player themePlayer;
    public Player enterPlayer;
    public Player learningPlayer;
    public Player talkingPlayer;
    public InputStream themeStream;
    public InputStream enterStream;
    public InputStream learningStream;
    public InputStream talkingStream;
    /**
     * 0 means nothing is playing; 1 to 4 select theme, enter, learning and talking in that order.
     */
    public int currentTrack;
    /**
     * Checked only by playTrack, so stopTrack still stops the current track while sound is
     * disabled.
     */
    public boolean enabled;
    
    public lhppolysound() {
        this.themeStream = null;
        this.enterStream = null;
        this.learningStream = null;
        this.talkingStream = null;
        this.currentTrack = 0;
        this.enabled = true;
        // A missing resource gives a null stream; createPlayer then throws, the catch below
        // absorbs it, and that player field stays null.
        this.themeStream = this.getClass().getResourceAsStream("/theme.mid");
        this.enterStream = this.getClass().getResourceAsStream("/enterroom.mid");
        this.learningStream = this.getClass().getResourceAsStream("/learning.mid");
        this.talkingStream = this.getClass().getResourceAsStream("/talking.mid");
        // Prefetching acquires the media resources up front so start has less to do later; each
        // player has its own try, so one failure leaves the others usable.
        try {
            (this.themePlayer = Manager.createPlayer(this.themeStream, "audio/midi")).prefetch();
        }
        catch (Exception ex) {}
        try {
            (this.enterPlayer = Manager.createPlayer(this.enterStream, "audio/midi")).prefetch();
        }
        catch (Exception ex) {}
        try {
            (this.learningPlayer = Manager.createPlayer(this.learningStream, "audio/midi")).prefetch();
        }
        catch (Exception ex) {}
        try {
            (this.talkingPlayer = Manager.createPlayer(this.talkingStream, "audio/midi")).prefetch();
        }
        catch (Exception ex) {}
    }
    
    /**
     * With currentTrack 1, playTrack(3) stops and deallocates the theme player, rewinds and starts
     * the learning player, and sets currentTrack to 3. Asking for the track already playing
     * restarts it from the beginning. A number outside 1 to 4 stops the current player but leaves
     * currentTrack unchanged.
     */
    public void playTrack(final int track) {
        if (this.enabled) {
            if (this.currentTrack == 1) {
                try {
                    this.themePlayer.stop();
                    this.themePlayer.deallocate();
                }
                catch (Exception ex) {}
            }
            if (this.currentTrack == 2) {
                try {
                    this.enterPlayer.stop();
                    this.enterPlayer.deallocate();
                }
                catch (Exception ex) {}
            }
            if (this.currentTrack == 3) {
                try {
                    this.learningPlayer.stop();
                    this.learningPlayer.deallocate();
                }
                catch (Exception ex) {}
            }
            if (this.currentTrack == 4) {
                try {
                    this.talkingPlayer.stop();
                    this.talkingPlayer.deallocate();
                }
                catch (Exception ex) {}
            }
            if (track == 1) {
                try {
                    // Each setup step has its own try, so a failing loop count or rewind still
                    // lets start run.
                    this.themePlayer.setLoopCount(1);
                }
                catch (Exception ex) {}
                try {
                    // Rewinds to the start so a track that played earlier begins again from the
                    // top.
                    this.themePlayer.setMediaTime(0L);
                }
                catch (Exception ex) {}
                try {
                    this.themePlayer.start();
                }
                catch (Exception ex) {}
                // Recorded even if start threw, so a later call still stops and deallocates this
                // player.
                this.currentTrack = 1;
            }
            if (track == 2) {
                try {
                    this.enterPlayer.setLoopCount(1);
                }
                catch (Exception ex) {}
                try {
                    this.enterPlayer.setMediaTime(0L);
                }
                catch (Exception ex) {}
                try {
                    this.enterPlayer.start();
                }
                catch (Exception ex) {}
                this.currentTrack = 2;
            }
            if (track == 3) {
                try {
                    this.learningPlayer.setLoopCount(1);
                }
                catch (Exception ex) {}
                try {
                    this.learningPlayer.setMediaTime(0L);
                }
                catch (Exception ex) {}
                try {
                    this.learningPlayer.start();
                }
                catch (Exception ex) {}
                this.currentTrack = 3;
            }
            if (track == 4) {
                try {
                    this.talkingPlayer.setLoopCount(1);
                }
                catch (Exception ex) {}
                try {
                    this.talkingPlayer.setMediaTime(0L);
                }
                catch (Exception ex) {}
                try {
                    this.talkingPlayer.start();
                }
                catch (Exception ex) {}
                this.currentTrack = 4;
            }
        }
    }
    
    public void stopTrack() {
        // One try covers all branches, so an exception in stop or deallocate skips that branch's
        // reset and currentTrack keeps its value. Once a branch sets 0, none of the later tests
        // match, so at most one player is touched.
        try {
            if (this.currentTrack == 1) {
                this.themePlayer.stop();
                this.themePlayer.deallocate();
                this.currentTrack = 0;
            }
            if (this.currentTrack == 2) {
                this.enterPlayer.stop();
                this.enterPlayer.deallocate();
                this.currentTrack = 0;
            }
            if (this.currentTrack == 3) {
                this.learningPlayer.stop();
                this.learningPlayer.deallocate();
                this.currentTrack = 0;
            }
            if (this.currentTrack == 4) {
                this.talkingPlayer.stop();
                this.talkingPlayer.deallocate();
                this.currentTrack = 0;
            }
        }
        catch (Exception ex) {}
    }
}
