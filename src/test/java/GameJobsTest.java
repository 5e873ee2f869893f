/*
 * Plays the whole game through the harness, with one test per job, and asserts on the canvas's
 * screenState, menuFocus and flags after the keys. The screens are numbered as the asserts show: 0
 * asks about sound, 1 is the start screen, 2 the main menu, 3 a run, 5 to 8 the menu's pages and 9
 * the mode choice. Steps that switch the display to or from the name form run in separate play
 * calls, so each check starts in a new serial call after the switch was asked for.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Alert;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** One test for each job, played by keys through the game as GameMidlet puts it together. */
public class GameJobsTest extends GameHarness {

    @Test
    public void startAsksForSoundThenShowsTheStartScreenAndTheMenu() throws Exception {
        play(() -> {
            // A fresh start opens on the sound question, and BACK answers no and moves to the
            // start screen.
            assertEquals(0, canvas.screenState);
            press(BACK);
            assertFalse(canvas.musicEnabled);
            assertEquals(1, canvas.screenState);
        });
        // Stops the first instance's animation thread before a second start, which does not clear
        // the record store and answers YES instead.
        canvas.running = false;
        start();
        play(() -> {
            press(YES);
            assertTrue(canvas.musicEnabled);
            assertEquals(1, canvas.screenState);
            // SELECT on the start screen opens the main menu.
            press(SELECT);
            assertEquals(2, canvas.screenState);
        });
    }

    @Test
    public void mainMenuMovesWrapsAndReturnsToEachItem() throws Exception {
        play(() -> {
            toMainMenu();
            // Main menu focus uses 0, 1 and 4 to 7 and skips 2 and 3, which the settings screen
            // uses. LEFT from 0 wraps to 7, and RIGHT from 7 wraps to 0.
            press(LEFT);
            assertEquals(7, canvas.menuFocus);
            press(RIGHT);
            assertEquals(0, canvas.menuFocus);
            // Two RIGHTs from 0 go from 0 to 1 to 4, and LEFT from 4 returns to 1.
            press(RIGHT, RIGHT);
            assertEquals(4, canvas.menuFocus);
            press(LEFT);
            assertEquals(1, canvas.menuFocus);
            press(RIGHT);
            // High Scores, About, Instructions and Exit open screens 5 to 8.
            for (int item = 4; item <= 7; item++) {
                assertEquals(item, canvas.menuFocus);
                press(SELECT);
                assertEquals(item + 1, canvas.screenState);
                press(BACK);
                assertEquals(2, canvas.screenState);
                assertEquals(item, canvas.menuFocus);
                // On the last pass RIGHT wraps 7 to 0, New Game, which the SELECT after the loop
                // opens.
                press(RIGHT);
            }
            press(SELECT);
            // New Game opens the mode choice with focus 8, and RIGHT toggles it between 8 and 9,
            // the two modes.
            assertEquals(9, canvas.screenState);
            assertEquals(8, canvas.menuFocus);
            press(RIGHT);
            assertEquals(9, canvas.menuFocus);
            press(RIGHT);
            assertEquals(8, canvas.menuFocus);
            // BACK leaves the mode choice with the main menu focus reset to 0.
            press(BACK);
            assertEquals(2, canvas.screenState);
            assertEquals(0, canvas.menuFocus);
        });
    }

    @Test
    public void settingsSwitchTheSound() throws Exception {
        play(() -> {
            toMainMenu();
            // RIGHT moves to item 1 and SELECT opens settings, whose focus starts on 3, sound off,
            // because the sound question was declined.
            press(RIGHT, SELECT);
            assertEquals(3, canvas.menuFocus);
            // SELECT on 3 turns sound on and moves focus to 2, and SELECT on 2 turns it off and
            // moves focus back to 3.
            press(SELECT);
            assertTrue(canvas.musicEnabled);
            assertEquals(2, canvas.menuFocus);
            press(SELECT);
            assertFalse(canvas.musicEnabled);
            assertEquals(3, canvas.menuFocus);
            // BACK returns to the main menu on item 1, the settings item.
            press(BACK);
            assertEquals(1, canvas.menuFocus);
        });
    }

    @Test
    public void aRunInEachModeTurnsItsDistanceIntoTheScore() throws Exception {
        play(() -> {
            toMainMenu();
            // Both modes take the same route from the main menu. The mode picks the score table:
            // mode 8 uses table 2 and mode 9 uses table 1.
            for (int mode = 8; mode <= 9; mode++) {
                press(SELECT);
                if (mode == 9)
                    press(RIGHT);
                press(SELECT);
                assertEquals(3, canvas.screenState);
                assertEquals(mode, scene.mode);
                assertEquals(mode == 8 ? 2 : 1, canvas.tableType);
                // After SELECT and 20 frames the start waits for a key. The first FIVE starts the
                // run, the second begins the slide and the third ends it.
                press(SELECT);
                paint(20);
                assertTrue(canvas.gameStartPending);
                assertFalse(scene.active);
                press(FIVE);
                assertTrue(scene.active);
                press(FIVE);
                assertTrue(scene.isSliding);
                press(FIVE);
                assertTrue(scene.slideEnded);
                // State 1 lasts until distance reaches stageLength, 100 in mode 8 and 200 in mode
                // 9, and then the scene reaches state 2, the flight.
                paintUntil(() -> RunnerScene.state == 1, 200);
                paintUntil(() -> scene.distance >= RunnerScene.stageLength, 200);
                assertEquals(mode == 8 ? 100 : 200, RunnerScene.stageLength);
                paintUntil(() -> RunnerScene.state == 2, 2000);
                assertTrue(scene.maxAngle > 100 && scene.maxAngle < 110);
                // DOWN is held with keyPressed alone until the crash, because press would release
                // it at once.
                canvas.keyPressed(DOWN);
                paintUntil(() -> scene.crashed, 20000);
                canvas.keyReleased(DOWN);
                // After the crash and 100 more frames the score is the distance divided by ten in
                // integer division, so a distance of 1234 scores 123.
                paint(100);
                assertTrue(scene.score > 0);
                assertEquals(scene.distance / 10, scene.score);
                // FIVE brings up the name form, a Form that gets no canvas keys, so its cancel
                // command is called directly to return to the menu for the next mode.
                press(FIVE);
                midlet.commandAction(midlet.cancelCommand, midlet.scoreForm);
            }
        });
    }

    @Test
    public void inFlightUpClimbsOnTheBarDownDivesAndObstaclesBounceOrEndTheRun() throws Exception {
        play(() -> {
            toMainMenu();
            fly(9);
            // Waits for substate 2 of the flight, unpaused, before reading the HUD.
            paintUntil(() -> RunnerScene.subState == 2 && !scene.paused, 500);
            assertEquals(0x00ff00, healthBarEnd());
            // Holding UP for four frames turns the last health-bar column from green to navy.
            canvas.keyPressed(UP);
            paint(4);
            canvas.keyReleased(UP);
            assertEquals(0x000080, healthBarEnd());
            // Holding DOWN for 20 frames sets bounceHeight to 8, and ten frames after release it
            // is back to 0.
            canvas.keyPressed(DOWN);
            paint(20);
            assertEquals(8, scene.bounceHeight);
            canvas.keyReleased(DOWN);
            paint(10);
            assertEquals(0, scene.bounceHeight);

            // How a dive ends varies between runs, so dives repeat, each retried with BACK and
            // fly, until all three outcomes have been seen: a bounce in flight, a crash at or
            // below altitude 0 and a crash above it. The cap of 60 runs makes a missing outcome
            // fail the asserts instead of looping on.
            boolean bounced = false, hitEnded = false, groundEnded = false;
            for (int run = 0; run < 60 && !(bounced && hitEnded && groundEnded); run++) {
                canvas.keyPressed(DOWN);
                while (!scene.crashed) {
                    paint(1);
                    // A bounce shows as substate 1 of the flight while the scene has not crashed.
                    bounced |= RunnerScene.state == 2 && RunnerScene.subState == 1 && !scene.crashed;
                }
                hitEnded |= scene.altitude <= 0;
                groundEnded |= scene.altitude > 0;
                canvas.keyReleased(DOWN);
                press(BACK);
                fly(9);
            }
            assertTrue(bounced);
            assertTrue(hitEnded);
            assertTrue(groundEnded);
        });
    }

    @Test
    public void pauseMenuResumesSwitchesSoundAndLeavesForTheMenu() throws Exception {
        play(() -> {
            toMainMenu();
            // New Game, the default mode 8 and FIVE start a run, and BACK then opens the pause
            // menu.
            press(SELECT, SELECT, FIVE);
            press(BACK);
            assertTrue(canvas.menuView.menuOpen);
            // While the pause menu is open, the distance stays the same over 20 frames.
            int distance = scene.distance;
            paint(20);
            assertEquals(distance, scene.distance);
            // The pause menu has items 0 to 2 and wraps: UP from 0 selects 2, and DOWN returns to
            // 0, whose SELECT resumes the run.
            press(UP);
            assertEquals(2, canvas.menuView.selectedIndex);
            press(DOWN, SELECT);
            assertFalse(canvas.menuView.menuOpen);
            assertTrue(scene.active);
            // Pause item 1 switches the sound, which is turned on here.
            press(BACK, DOWN, SELECT);
            assertTrue(canvas.musicEnabled);
            // Pause item 2 asks for confirmation, and BACK closes only the confirm and keeps the
            // pause menu open.
            press(DOWN, SELECT);
            assertTrue(canvas.menuView.confirmOpen);
            press(BACK);
            assertTrue(canvas.menuView.menuOpen);
            assertFalse(canvas.menuView.confirmOpen);
            press(UP, SELECT, SELECT);
            assertEquals(2, canvas.screenState);

            // A new game from the main menu starts with the pause menu, its confirm and the
            // confirmed flag all cleared, so leaving the last run does not carry into this one.
            press(SELECT, SELECT);
            assertFalse(canvas.menuView.menuOpen || canvas.menuView.confirmOpen || canvas.menuView.confirmed);
            press(FIVE);
            assertEquals(3, canvas.screenState);
            assertTrue(scene.active);
        });
    }

    @Test
    public void afterACrashRetryFliesTheSameModeAndNextAsksForTheName() throws Exception {
        play(() -> {
            toMainMenu();
            fly(9);
            // With no key held, the flight ends in a crash within 20000 frames.
            paintUntil(() -> scene.crashed, 20000);
            // BACK after a crash retries the run: mode 9 is kept, the crash flag and distance are
            // cleared, and the start waits for launch again.
            press(BACK);
            assertEquals(9, scene.mode);
            assertFalse(scene.crashed);
            assertTrue(canvas.gameStartPending);
            assertEquals(0, scene.distance);
            launch();
            paintUntil(() -> scene.crashed, 20000);
            // YES after the second crash asks for the name, and the form is checked as current in
            // the next play call.
            press(YES);
        });
        play(() -> assertSame(midlet.scoreForm, midlet.display.getCurrent()));
    }

    @Test
    public void nameFormRefusesABlankNameStoresTheScoreOrGoesBack() throws Exception {
        play(() -> {
            toMainMenu();
            fly(8);
            paintUntil(() -> scene.crashed, 20000);
            press(FIVE);
            // A name made only of spaces is refused: an Alert is shown and table 2, the mode 8
            // table, stays empty.
            midlet.nameField.setString("   ");
            midlet.commandAction(midlet.submitCommand, midlet.scoreForm);
        });
        play(() -> {
            assertTrue(midlet.display.getCurrent() instanceof Alert);
            assertNull(midlet.highScores.names2[0]);
            // A real name is stored at the top of table 2 with the run's score, and table 1 is
            // untouched. The high-score screen 5 opens and shows table 2's own arrays.
            midlet.nameField.setString("ann");
            midlet.commandAction(midlet.submitCommand, midlet.scoreForm);
            assertEquals("ann", midlet.highScores.names2[0]);
            assertEquals(scene.score, midlet.highScores.scores2[0]);
            assertNull(midlet.highScores.names1[0]);
            assertEquals(5, canvas.screenState);
            assertSame(midlet.highScores.names2, canvas.highScoreNames);
        });
        play(() -> {
            assertSame(canvas, midlet.display.getCurrent());
            // BACK from the high scores returns to focus 4, and two LEFTs reach New Game at 0 by
            // way of 1.
            press(BACK, LEFT, LEFT);
            fly(9);
            paintUntil(() -> scene.crashed, 20000);
            press(FIVE);
        });
        // Cancelling the form after a mode 9 run stores nothing in table 1 and returns to the main
        // menu on the canvas.
        play(() -> midlet.commandAction(midlet.cancelCommand, midlet.scoreForm));
        play(() -> {
            assertSame(canvas, midlet.display.getCurrent());
            assertEquals(2, canvas.screenState);
            assertNull(midlet.highScores.names1[0]);
        });
    }

    @Test
    public void highScoresSwapTablesHighestFirstAtMostFive() throws Exception {
        play(() -> {
            toMainMenu();
            // Focus 4 opens the high scores on table 2 first, which is empty on a fresh store.
            press(RIGHT, RIGHT, SELECT);
            assertEquals(2, canvas.tableType);
            assertNull(canvas.highScoreNames[0]);
            press(BACK);
            // Six scores go into table 2 and one into table 1 directly. Only the five highest of
            // table 2 show, highest first, so 10 is dropped.
            int[] scores = {30, 70, 10, 50, 20, 60};
            for (int i = 0; i < scores.length; i++)
                midlet.highScores.addEntry("p" + scores[i], scores[i], 2);
            midlet.highScores.addEntry("low", 5, 1);
            press(SELECT);
            assertArrayEquals(new int[] {70, 60, 50, 30, 20}, canvas.highScoreValues);
            assertEquals("p70", canvas.highScoreNames[0]);
            // LEFT shows table 1, and RIGHT goes back to table 2.
            press(LEFT);
            assertEquals(1, canvas.tableType);
            assertEquals("low", canvas.highScoreNames[0]);
            press(RIGHT);
            assertEquals(2, canvas.tableType);
        });
    }

    @Test
    public void aboutAndInstructionsPageThroughTheirText() throws Exception {
        play(() -> {
            toMainMenu();
            // Focus 5 is About, whose text fits on one page, so it starts on its last page.
            press(RIGHT, RIGHT, RIGHT, SELECT);
            assertEquals("About", canvas.title);
            assertTrue(canvas.lastPage);
            press(DOWN);
            assertEquals(1, canvas.pageNumber);
            press(BACK, RIGHT, SELECT);
            assertEquals("Instructions", canvas.title);
            // hidden counts the lines past the first page, and each DOWN scrolls one line, so with
            // 12 lines and 8 per page, four presses reach the last page.
            int hidden = canvas.lineRanges.size() - canvas.linesPerPage;
            assertTrue(hidden > 0);
            for (int i = 0; i < hidden; i++) {
                assertFalse(canvas.lastPage);
                press(DOWN);
            }
            assertTrue(canvas.lastPage);
            press(DOWN);
            assertEquals(hidden + 1, canvas.pageNumber);
            press(UP);
            assertEquals(hidden, canvas.pageNumber);
            assertFalse(canvas.lastPage);
        });
    }

    @Test
    public void exitAsksThenSavesTheScoresForTheNextStart() throws Exception {
        final GameMidlet first = midlet;
        play(() -> {
            toMainMenu();
            // LEFT wraps focus 0 to 7, Exit, which opens screen 8, and BACK keeps the focus on 7.
            press(LEFT, SELECT);
            assertEquals(8, canvas.screenState);
            press(BACK);
            assertEquals(2, canvas.screenState);
            assertEquals(7, canvas.menuFocus);
            // A score put in table 1 before the exit is confirmed must survive to the next start.
            midlet.highScores.addEntry("zed", 42, 1);
            press(SELECT, SELECT);
        });
        // The confirmed exit ends this MIDlet, and start here skips the record store deletion, so
        // the new MIDlet loads the saved table 1.
        assertNotSame(first, MIDletBridge.getCurrentMIDlet());
        start();
        assertEquals("zed", midlet.highScores.names1[0]);
        assertEquals(42, midlet.highScores.scores1[0]);
    }

    /** The colour of the last column of the health bar on the HUD. */
    private int healthBarEnd() {
        // Reads the pixel at column 206, row 8 of the image that the harness paints into, and
        // masks off the alpha byte so the value compares to a plain 0xRRGGBB colour.
        int[] pixel = new int[1];
        screen.getRGB(pixel, 0, 1, 33 + 173, 8, 1, 1);
        return pixel[0] & 0xffffff;
    }
}
