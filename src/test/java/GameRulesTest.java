/*
 * Checks the rules under the jobs directly on the MIDlet's HighScores, the canvas's text wrapping
 * and the RunnerScene's reset and velocity, without playing through the menus. The table and store
 * tests call straight into the objects. Wrapping, reset and velocity run inside play, on the event
 * thread once loading has ended.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Font;

import org.junit.Test;

/** The rules that the jobs rest on, in the objects that GameMidlet builds. */
public class GameRulesTest extends GameHarness {

    @Test
    public void highScoresSortKeepTheFiveHighestAndDropTiesAndRepeats() throws Exception {
        HighScores scores = midlet.highScores;
        // Adding the same name and score twice leaves one entry, so slot 1 stays empty.
        scores.addEntry("c", 30, 1);
        scores.addEntry("c", 30, 1);
        assertNull(scores.names1[1]);
        scores.addEntry("e", 50, 1);
        scores.addEntry("a", 10, 1);
        scores.addEntry("d", 40, 1);
        scores.addEntry("b", 20, 1);
        // With five entries in the table, a tie with the lowest score, 10, is not added.
        scores.addEntry("tie", 10, 1);
        assertArrayEquals(new int[] {50, 40, 30, 20, 10}, scores.scores1);
        assertArrayEquals(new String[] {"e", "d", "c", "b", "a"}, scores.names1);
        scores.addEntry("f", 35, 1);
        assertArrayEquals(new int[] {50, 40, 30, 20, 35}, scores.scores1);
        assertEquals("f", scores.names1[4]);
        // Entries added to table 1 leave table 2 empty.
        assertNull(scores.names2[0]);
    }

    @Test
    public void highScoresLoadWhatSaveWroteForEachTable() throws Exception {
        HighScores scores = midlet.highScores;
        // Tables 1 to 3 each get entries, which are saved and then read back by a new HighScores
        // from open, keeping each table apart. Empty slots load as null names and zero scores.
        scores.addEntry("low", 5, 1);
        scores.addEntry("high", 7, 2);
        scores.addEntry("other", 9, 2);
        scores.addEntry("third", 3, 3);
        scores.save(true);
        HighScores loaded = HighScores.open(midlet);
        assertArrayEquals(new String[] {"low", null, null, null, null}, loaded.names1);
        assertArrayEquals(new String[] {"high", "other", null, null, null}, loaded.names2);
        assertArrayEquals(new int[] {7, 9, 0, 0, 0}, loaded.scores2);
        assertArrayEquals(new String[] {"third", null, null, null, null}, loaded.names3);
        assertEquals(3, loaded.scores3[0]);
    }

    @Test
    public void textWrapsAtBreaksBetweenWordsAndInsideLongWordsToTheLastLine() throws Exception {
        play(() -> {
            Font font = MenuScreen.smallFont;
            // Every wrapped line must fit textWidth. When the lines are joined without spaces they
            // must match the text minus its last character, with its '|' and newline marks
            // removed, so those marks break lines without being drawn.
            canvas.loadAndWrapText("wrap.txt", font, 120, 80, 4, "Wrap", false);
            String text = new String(canvas.text);
            StringBuffer joined = new StringBuffer();
            for (int i = 0; i < canvas.lineRanges.size(); i++) {
                String line = line(text, i);
                assertTrue(line, font.stringWidth(line) <= canvas.textWidth);
                joined.append(line).append(' ');
            }
            assertEquals("First line.", line(text, 0));
            assertTrue(line(text, 1).startsWith("A line"));
            assertTrue(joined.toString().replace(" ", "").startsWith(text.substring(0, text.length() - 1)
                    .replace("|", "").replace("\n", "").replace(" ", "")));
            assertTrue(line(text, canvas.lineRanges.size() - 1).endsWith("ends it."));
        });
    }

    @Test
    public void resetStartsEachModeAtItsHeightAndRunUp() throws Exception {
        play(() -> {
            scene.mode = 9;
            // Mode 9 starts at altitude 0 with no run-up and a stage of 200. Mode 8 starts at
            // altitude -180 with jumpHeight -26, and its bgOffsetY of -154 equals -180 minus -26.
            scene.reset();
            assertEquals(0, scene.altitude);
            assertEquals(0, scene.jumpHeight);
            assertEquals(200, RunnerScene.stageLength);
            scene.mode = 8;
            scene.reset();
            assertEquals(-180, scene.altitude);
            assertEquals(-26, scene.jumpHeight);
            assertEquals(-154, scene.bgOffsetY);
            assertEquals(100, RunnerScene.stageLength);
        });
    }

    @Test
    public void velocitySplitsBySpeedQuadrant() throws Exception {
        // Each row gives an angle and the speedX and speedY expected at speed 20. At 45 the split
        // is 12 and -16, whose squares add to 400, which is 20 squared.
        int[][] expected = {{45, 12, -16}, {135, 15, 12}, {225, -13, 15}, {315, -16, -13}, {5, -4, -20}};
        play(() -> {
            for (int[] row : expected) {
                scene.updateVelocity(row[0], 20);
                assertEquals("speedX at " + row[0], row[1], scene.speedX);
                assertEquals("speedY at " + row[0], row[2], scene.speedY);
            }
        });
    }

    /**
     * lineRanges holds one "start,length" string per line, and this parses it and returns that
     * slice of the text, trimmed.
     */
    private String line(String text, int index) {
        String range = (String) canvas.lineRanges.elementAt(index);
        int comma = range.indexOf(',');
        int start = Integer.parseInt(range.substring(0, comma));
        return text.substring(start, start + Integer.parseInt(range.substring(comma + 1))).trim();
    }
}
