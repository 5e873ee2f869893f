import java.io.InputStream;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

/**
 * Main MIDlet class of the game.
 * Manages the game lifecycle, sound playback, display control,
 * and saving of high scores on exit.
 */
public class GameMidlet extends MIDlet implements CommandListener {

    /** Sound playback objects */
    public Player menuPlayer, boingPlayer;

    /** Sound stream reference */
    public InputStream soundStream;

    /** Screen dimensions */
    public static int screenWidth, screenHeight;

    /** The main canvas used for the full game */
    public MainCanvas canvas;

    /** High score storage manager */
    public HighScores highScores;

    /** Display reference */
    public Display display = Display.getDisplay(this);

    /** UI components for name entry */
    public Form scoreForm;
    public TextField nameField;
    public Command submitCommand, cancelCommand;

    /**
     * Constructor: initializes canvas and views, loads high scores and sounds.
     */
    public GameMidlet() {
        // Created first because its size sets screenWidth and screenHeight, which MenuScreen
        // copies when it is constructed below.
        canvas = new MainCanvas(this);
        screenWidth = canvas.getWidth();
        screenHeight = canvas.getHeight();

        // Both views must exist before the canvas is shown, and menuView must exist before
        // logoImage is set on it.
        canvas.menuView = new MenuScreen(canvas);
        canvas.gameView = new RunnerScene(canvas);

        // Try to open high score storage
        try {
            // If opening fails, highScores stays null and later saves in destroyApp fall into its
            // catch.
            highScores = HighScores.open(this);
        } catch (Exception e) {
            System.out.println("RMS ERROR " + e);
        }

        // Try to load game logo image
        try {
            canvas.menuView.logoImage = Image.createImage("/logo.png");
        } catch (Exception e) {
            System.out.println("Logo Loading Exception");
        }

        setScreen(canvas);

        // Log screen dimensions
        System.out.println("Width :" + screenWidth + " Height :" + screenHeight);

        // Load sounds (menu + boing)
        try {
            loadSounds();
        } catch (Exception e) {
            System.out.println("Exception while loading OTT Sound  " + e);
        }
    }

    /**
     * Handles the commands of the name entry form.
     */
    public final void commandAction(Command c, Displayable s) {
        // cancelCommand returns to the canvas on screenState 2 with the score table showing and the
        // run marked inactive.
        if (c == cancelCommand) {
            canvas.menuFocus = 0;
            canvas.screenState = 2;
            canvas.showingScores = true;
            canvas.gameView.active = false;
            canvas.repaint();
            display.setCurrent(canvas);

        } else if (c == submitCommand) {
            // Trimmed, so a name of only spaces counts as blank.
            if (nameField.getString().trim().equals("")) {
                // Alert if name is blank
                Alert alert = new Alert("Alert", "Your Name is blank.", null, AlertType.WARNING);
                // A FOREVER alert stays until the user dismisses it, after which the display goes
                // back to the screen that was current before it.
                alert.setTimeout(Alert.FOREVER);
                display.setCurrent(alert);
            } else {
                // Submit score
                canvas.submitScore();
                canvas.menuFocus = 0;
                canvas.screenState = 5;
                canvas.showingScores = true;
                canvas.gameView.active = false;
            }
        }

        // Restart the menu music if music is enabled
        if (canvas.musicEnabled) {
            stopSounds();
            playSound((byte) 0);
        }
    }

    /**
     * Set the current displayable screen.
     */
    public final void setScreen(Displayable d) {
        display.setCurrent(d);
    }

    public final void startApp() {
    }

    public final void pauseApp() {
    }

    /**
     * Destroy the app: save high scores.
     */
    public final void destroyApp(boolean flag) {
        try {
            // Saves on every destroy, whether it is called by the system or by exitGame.
            highScores.save(true);
        } catch (Exception e) {
            System.out.println("RMS SAVING ERROR " + e);
        }
    }

    /**
     * Exit the game: stop sounds and notify MIDlet system.
     */
    public final void exitGame() {
        if (canvas.musicEnabled) {
            stopSounds();
        }
        // The system does not call destroyApp when the MIDlet calls notifyDestroyed itself, so it
        // is called here to keep the score save.
        destroyApp(true);
        notifyDestroyed();
        System.gc();
    }

    /**
     * Load all required sounds: default menu music and boing sound.
     */
    public final void loadSounds() {
        try {
            loadSound("/menu.mid", (byte) 0);
            // A loop count of -1 means repeat indefinitely. It has to be set before the player
            // starts.
            setLoopCounts(-1); // loop background music
            loadSound("/boing.mid", (byte) 1);
        } catch (Exception e) {
            System.out.println("Exception while loading Sound: " + e);
        }
    }

    /**
     * Load a specific sound/music file from resources.
     *
     * @param name resource path
     * @param id   sound index (0 = menu, 1 = boing)
     */
    public final void loadSound(String name, byte id) {
        try {
            // The field is overwritten on every call and ends up holding the last stream loaded.
            soundStream = this.getClass().getResourceAsStream(name);
            String type = guessContentType(name);
            // Ids other than 0 and 1 are ignored. realize and prefetch are done now so a later
            // start has less delay.
            switch (id) {
                case 0:
                    menuPlayer = Manager.createPlayer(soundStream, type);
                    menuPlayer.realize();
                    menuPlayer.prefetch();
                    break;
                case 1:
                    boingPlayer = Manager.createPlayer(soundStream, type);
                    boingPlayer.realize();
                    boingPlayer.prefetch();
                    break;
            }
        } catch (Exception e) {
            System.out.println("Exception  in sound " + e.toString());
        }
    }

    /**
     * Guess content type from resource file extension.
     */
    private final static String guessContentType(String filename) {
        String type = null;
        // Only the suffix is matched, without the dot. An unknown suffix returns null, which
        // leaves the player to work out the type itself.
        if (filename.endsWith("wav"))
            type = "audio/x-wav";
        else if (filename.endsWith("jts"))
            type = "audio/x-tone-seq";
        else if (filename.endsWith("mid"))
            type = "audio/midi";
        else if (filename.endsWith("amr"))
            type = "audio/amr";
        else
            System.out.println("Cannot guess content type from URL: " + filename);
        return type;
    }

    /**
     * Set loop counts for menu and boing sounds.
     */
    public final void setLoopCounts(int count) {
        try {
            menuPlayer.setLoopCount(-1); // infinite loop
            boingPlayer.setLoopCount(1); // play once
        } catch (Exception e) {
            System.out.println("Error set loop " + e.toString());
        }
    }

    /**
     * Play a sound.
     */
    public final void playSound(byte id) {
        try {
            switch (id) {
                case 0:
                    menuPlayer.start();
                    break;
                case 1:
                    boingPlayer.start();
                    break;
            }
        } catch (Exception e) {
            System.out.println("Error while starting Sound  " + e);
        }
    }

    /**
     * Stop all currently playing sounds.
     */
    public final void stopSounds() {
        try {
            // If either call throws, the rest is skipped and the error is ignored, so the boing
            // player is left as it was when the menu player fails.
            menuPlayer.stop();
            boingPlayer.stop();
        } catch (Exception e) {
        }
    }
}
