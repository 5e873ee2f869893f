import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.Before;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the game in MicroEmulator, as a phone starts it, on an empty record store, and drives it
 * with keys and paints on the emulator's event thread, where none of the emulator's own paints
 * come between the steps.
 */
public abstract class GameHarness {

    interface Steps {
        void run() throws Exception;
    }

    interface Condition {
        boolean holds();
    }

    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SELECT = -5, YES = -6, BACK = -7;
    static final int FIVE = Canvas.KEY_NUM5;

    GameMidlet midlet;
    MainCanvas canvas;
    RunnerScene scene;
    Image screen;

    @Before
    public void startOnEmptyRecordStore() {
        // The file record store named by --rms sits under this folder, so deleting it gives every
        // test empty high score tables.
        deleteTree(new File(System.getProperty("user.home"), ".microemulator"));
        start();
    }

    @After
    public void stopAnimationThread() {
        // Ends the canvas's own loop so it does not keep running beside the next test's emulator.
        canvas.running = false;
    }

    void start() {
        // With the system class loader, GameMidlet is the same class this test casts to below; 240
        // by 320 matches the image painted into.
        Headless.main(new String[] {"--usesystemclassloader", "--resizableDevice", "240", "320", "--rms", "file",
                "GameMidlet"});
        midlet = (GameMidlet) MIDletBridge.getCurrentMIDlet();
        canvas = midlet.canvas;
        scene = canvas.gameView;
    }

    /** Runs the steps on the event thread once loading has ended, and passes on their failure. */
    void play(final Steps steps) throws Exception {
        final Throwable[] failure = new Throwable[1];
        final CountDownLatch done = new CountDownLatch(1);
        // The steps run on the emulator's event thread; a failure is kept and rethrown here on the
        // test thread.
        midlet.display.callSerially(() -> {
            try {
                screen = Image.createImage(240, 320);
                // screenState stays -1 while loading, so up to 100 frames are painted before the
                // steps see the first screen.
                paintUntil(() -> canvas.screenState != -1, 100);
                steps.run();
            } catch (Throwable t) {
                failure[0] = t;
            } finally {
                done.countDown();
            }
        });
        // Bounds a run that never ends, such as a crash that never comes.
        assertTrue("the steps ended in time", done.await(10, TimeUnit.MINUTES));
        // Rethrown so JUnit reports the step's own failure; checked exceptions keep their type.
        if (failure[0] instanceof Exception)
            throw (Exception) failure[0];
        if (failure[0] != null)
            throw (Error) failure[0];
    }

    /** Presses and releases each key, with a frame after each, as the emulator delivers them. */
    void press(int... keys) {
        for (int key : keys) {
            canvas.keyPressed(key);
            canvas.keyReleased(key);
            paint(1);
        }
    }

    void paint(int frames) {
        for (int i = 0; i < frames; i++)
            canvas.paint(screen.getGraphics());
    }

    void paintUntil(Condition condition, int maxFrames) {
        for (int i = 0; i < maxFrames && !condition.holds(); i++)
            paint(1);
        // Checked after the loop, so a condition never reached fails rather than passing silently.
        assertTrue("reached within " + maxFrames + " frames", condition.holds());
    }

    /** From "Enable Sound?" with sound off to the main menu. */
    void toMainMenu() {
        // BACK answers no to sound; SELECT leaves the start screen.
        press(BACK, SELECT);
    }

    /** From the main menu's New Game, a run in mode 8 or 9, launched and in flight. */
    void fly(int mode) {
        press(SELECT);
        if (mode == 9)
            press(RIGHT);
        press(SELECT);
        launch();
    }

    /** From "Press 5", the run started, the slide begun and ended, and the flight reached. */
    void launch() {
        // The first 5 starts the run and the second begins the slide; the third, seven frames
        // later, ends it.
        press(FIVE, FIVE);
        paint(7);
        press(FIVE);
        // State 2 is flight, reached within 2000 frames.
        paintUntil(() -> RunnerScene.state == 2, 2000);
    }

    static void deleteTree(File file) {
        File[] children = file.listFiles();
        // listFiles gives null for a plain file or a missing folder, which ends the recursion.
        if (children != null)
            for (File child : children)
                deleteTree(child);
        file.delete();
    }
}
