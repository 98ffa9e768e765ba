/*
 * Checks PlaybackWatchdog.evaluate, whose Decision gives a PlaybackState and the time for the next
 * check, against stopped players at various positions and a running player whose inputs do not
 * change between calls.
 */
package app.dream;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PlaybackWatchdogTest {
    @Test
    public void stoppedAtTheEndCompletesAndEarlierIsInterrupted() {
        assertEquals(PlaybackState.COMPLETED, new PlaybackWatchdog().evaluate(false, 60_000, 60_000, 0).result);
        assertEquals(PlaybackState.INTERRUPTED, new PlaybackWatchdog().evaluate(false, 1_000, 60_000, 0).result);
        // A zero second argument does not count as reaching the end: position 1 000 against 0
        // still gives INTERRUPTED.
        assertEquals(PlaybackState.INTERRUPTED, new PlaybackWatchdog().evaluate(false, 1_000, 0, 0).result);
    }

    @Test
    public void aStallOfFiveSecondsWhilePlayingIsAnError() {
        PlaybackWatchdog watchdog = new PlaybackWatchdog();
        Decision first = watchdog.evaluate(true, 1_000, 61_000, 10_000);
        assertEquals(PlaybackState.PLAYING, first.result);
        assertEquals(65_000, first.nextCheckMillis);
        // The same watchdog remembers the first sighting at clock 10 000, so 14 999 (4 999 ms
        // later) stays PLAYING and 15 000 is the first ERROR.
        assertEquals(PlaybackState.PLAYING, watchdog.evaluate(true, 1_000, 61_000, 14_999).result);
        assertEquals(PlaybackState.ERROR, watchdog.evaluate(true, 1_000, 61_000, 15_000).result);
        // With a negative third argument the next check is 300 000 ms after clock 0.
        assertEquals(300_000, new PlaybackWatchdog().evaluate(true, 5, -1, 0).nextCheckMillis);
    }
}
