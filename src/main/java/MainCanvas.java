import com.nokia.mid.ui.FullCanvas;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

public final class MainCanvas extends FullCanvas implements Runnable {
    public boolean running = true;
    public boolean gameStartPending = false;
    public int shadowHeight = 0;
    public boolean musicEnabled = false;
    public int screenState = -1; // Transition to state 0.

    public byte imageLoadStage = 0;
    public int menuFocus = 0;
    public GameMidlet midlet;
    public MenuScreen menuView;
    public RunnerScene gameView;
    public boolean boosting;
    public int upKeyHeld = 0;
    public int downKeyHeld = 0;

    public Font menuFont;
    public Font textFont;

    public short headerHeight = 0;
    public int boxWidth = 0;
    public int boxHeight = 0;
    public int textWidth = 0;
    public int textHeight = 0;
    public int textPadding = 0;

    public int pageNumber = 1;
    public int pageOffset = 0;
    public int linesPerPage;
    public boolean pageByLine = false;
    public short lineHeight = 0;
    public Vector lineRanges;
    public boolean lastPage = false;
    public String title = "";
    public char text[];
    public String highScoreNames[];
    public int highScoreValues[];

    public int tableType;
    public boolean showingScores = false;
    public int displayGuideMessage = 0;
    public int shadowWidth = 10;
    public boolean displayGameOver = false;

    /**
     * Creates the canvas.
     * 
     * @param midlet
     *                running MIDlet.
     */
    public MainCanvas(GameMidlet midlet) {
	this.midlet = midlet;

	Thread uiThread = new Thread(this);
	uiThread.start();

    }

    /**
     * Implements animation thread.
     */
    public final void run() {
	while (running) {
	    repaint();
	    try {
		Thread.sleep(80);
	    } catch (Exception er) {
	    }
	}
    }

    /**
     * Handles user input key presses.
     * 
     * @param keyPressed
     *                Key code representing the key which was pressed.
     */
    public final void keyPressed(int keyPressed) {
	// A new run waits in this state after a mode is chosen; only the 5 key starts it, and only
	// while neither the pause menu nor the confirm box is open.
	if (screenState == 3 && gameStartPending == true && menuView.menuOpen == false
		&& menuView.confirmOpen == false && keyPressed == Canvas.KEY_NUM5) {
	    gameStartPending = false;
	    gameView.running = true;
	    gameView.active = true;
	    return;
	} else if (screenState != 3)
	    switch (keyPressed) {
	    case -3: // fall through
	    case Canvas.KEY_NUM4: // pass through
		// On the new game screen (9) left and right only toggle between the two mode items, 8 and
		// 9.
		if (menuFocus == 8 && screenState == 9) {
		    menuFocus = 9;
		} else if (menuFocus == 9 && screenState == 9) {
		    menuFocus = 8;
		} else if (menuFocus == 4) {
		    // Focus 4 steps back to 1, mirroring the right key, which jumps from 1 to 4.
		    menuFocus = menuFocus - 3;
		} else if (menuFocus == 3) {
		    // Focus 2 and 3 are the sound items and ignore left and right.
		    return;
		} else if (menuFocus == 2) {
		    return;
		} else if (screenState != 5 && screenState != 9) {
		    menuFocus -= 1;
		}

		menuView.showingIntro = true;
		menuView.introFrames = 0;
		if (screenState == 5) {
		    if (showingScores) {
			// On the score screen left and right swap between tables 1 and 2 instead of moving
			// focus.
			if (tableType == 1)
			    tableType = 2;
			else if (tableType == 2)
			    tableType = 1;
			selectScoreTable(tableType);
		    }
		} else if (screenState != 9 && screenState != 5 && menuFocus < 0) {
		    // Wraps below zero to the last index, one past the item count of the first row, so
		    // left from 0 cycles to the end.
		    menuFocus = menuView.menuLabels[0].length + 1;

		}
		break;
	    case -4: // fall through
	    case Canvas.KEY_NUM6:
		System.out.println("Scrollin right menuFocus   " + menuFocus);

		if (menuFocus == 8 && screenState == 9) {
		    menuFocus = 9;
		} else if (menuFocus == 9 && screenState == 9) {
		    menuFocus = 8;
		} else if (menuFocus == 1) {
		    menuFocus = menuFocus + 3;
		} else if (menuFocus == 3) {
		    return;
		} else if (menuFocus == 2) {
		    return;
		}

		else if (screenState != 5 && screenState != 9) {

		    menuFocus += 1;

		    System.out.println("In else   ********    " + menuFocus);

		}

		menuView.showingIntro = true;
		menuView.introFrames = 0;
		if (screenState == 5) {
		    if (showingScores) {
			if (tableType == 1)
			    tableType = 2;
			else if (tableType == 2)
			    tableType = 1;
			selectScoreTable(tableType);
		    }
		} else if (screenState != 9 && screenState != 5 && menuFocus > menuView.menuLabels[0].length + 1) {
		    // Wraps past the last index back to 0, the counterpart of the left-key wrap.
		    menuFocus = 0;
		}
		break;
	    case -1: // fall through
	    case Canvas.KEY_NUM2:
		switch (screenState) {
		case 6: // fall through
		case 7:
		    if (pageNumber > 1) {
			pageNumber -= 1;
			lastPage = false;
			// In line mode a page step moves a whole page of lines; otherwise each step scrolls
			// one line.
			if (pageByLine)
			    pageOffset = (pageNumber - 1) * linesPerPage;
			else
			    pageOffset = pageNumber - 1;
			repaint();
		    }
		    break;
		default:
		    break;
		}
		break;
	    case -2: // fall through
	    case Canvas.KEY_NUM8:
		switch (screenState) {
		case 6: // fall through
		case 7:
		    // Moves forward only while more ranges exist; once the last page is shown the key does
		    // nothing.
		    if (!lastPage && (pageNumber + 1) < lineRanges.size()) {
			pageNumber += 1;
		    } else if (lastPage) {
			return;
		    }
		    if (pageByLine)
			pageOffset = (pageNumber - 1) * linesPerPage;
		    else
			pageOffset = pageNumber - 1;
		    // Marks the last page when the visible window reaches the final range, e.g. offset 10
		    // + 5 lines > 12 ranges - 1.
		    if ((pageOffset + linesPerPage) > (lineRanges.size() - 1))
			lastPage = true;
		    else
			lastPage = false;
		    repaint();
		    break;
		default:
		    break;
		}
		break;
	    case -7:
		switch (screenState) {
		// On the main menu the back key only leaves the sound items, returning focus to 1.
		case 2: // Main menu.
		    if (menuFocus == 2 || menuFocus == 3) {
			menuFocus = 1;
		    }
		    break;
		case 4: // SCRN_GAME_SETUP
		    screenState = 2;
		    break;
		case 5:
		    screenState = 2;
		    // Each sub-screen returns to the main menu with focus on the item that opened it, so
		    // the menu reopens where the user left it.
		    menuFocus = 4;
		    break;
		case 6:
		    screenState = 2;
		    menuFocus = 5;
		    break;
		case 7:
		    screenState = 2;
		    menuFocus = 6;
		    break;
		case 8:
		    screenState = 2;
		    menuFocus = 7;
		    break;
		case 9:
		    System.out.println("In SCRN_NEW_GAME back");
		    if (menuFocus == 8 || menuFocus == 9) {
			screenState = 2;
			menuFocus = 0;
		    }
		    break;
		case 0: // SCRN_SPLASH
		    musicEnabled = false;
		    screenState = 1;
		    break;
		default:
		    break;
		}
		break;
	    case -5: // fall through for game state.
	    case -6: // fall through for menu item confirm.
	    case 8:
	    case Canvas.KEY_NUM5:
		switch (screenState) {
		case 2: // fall through
		case 9:
		    handleMenuAction(menuFocus);
		    break;

		case 4: // SPECIALS
		    handleMenuAction(menuFocus);
		    break;

		case 8:
		    midlet.exitGame();
		    break;
		case 5:
		    handleMenuAction(menuFocus);
		    break;
		case 0: // SCRN_SPLASH
		    // Confirming the splash turns music on and restarts track 0; the back key on the
		    // splash skips to the same screen with music off.
		    musicEnabled = true;
		    midlet.stopSounds();
		    midlet.playSound((byte) 0);
		    screenState = 1;
		    break;
		case 1: // SCRN_CONTINUE
		    screenState = 2;
		    break;

		default:
		    break;
		}
		break;
	    default:
		break;
	    }
	else {
	    switch (keyPressed) {
	    case -7:
		if (!menuView.menuOpen && !menuView.confirmOpen) {
		    // While playing, the back key pauses; after a crash it starts a new run in the same
		    // mode, because mode values 8 and 9 double as menu actions.
		    if (!gameView.crashed) { // Open the pause menu.
			menuView.menuOpen = true;
			gameView.active = false;
			menuView.selectedIndex = 0;
		    } else { // Restart in the current mode.
			gameView.active = false;
			handleMenuAction(gameView.mode);
		    }
		} else if (!menuView.menuOpen || menuView.confirmOpen) {
		    menuView.menuOpen = true;
		    menuView.confirmOpen = false;
		    menuView.selectedIndex = 0;
		}
		break;
	    case -5: // fall through for game state.
	    case -6: // fall through for menu item confirm.
	    case 8:
	    case Canvas.KEY_NUM5:
		if (!menuView.menuOpen && !menuView.confirmOpen) {
		    switch (RunnerScene.state) {
		    case 0:
			// The first press starts the slide and the second ends it; later presses do nothing
			// until the scene resets slideEnded.
			if (gameView.isSliding == false) { // Start
			    // sliding.
			    gameView.isSliding = true;
			    // The allowed angle grows with the intro frame, e.g. frame 0 gives 35 and frame 2
			    // gives 55.
			    gameView.maxAngle = 25 + 10 * (gameView.introFrame + 1);
			} else { // End sliding.
			    if (gameView.slideEnded == false) {
				gameView.slideEnded = true;
				// The bias shrinks the later the slide ends but never drops below 6, e.g. slide
				// frame 8 gives 2, raised to 6.
				gameView.angleBias = 10 - gameView.slideFrame;
				if (gameView.angleBias <= 5)
				    gameView.angleBias = 6;
			    }
			}
			break;
		    case 2:
			// After a crash the fire key leaves the canvas for the name entry form.
			if (gameView.crashed)
			    showScoreForm();
			break;
		    default:
		    }
		} else if (menuView.menuOpen && !menuView.confirmOpen) {
		    switch (menuView.selectedIndex) {
		    case 0:
			menuView.menuOpen = false;
			// Resuming keeps the scene idle if the run has not been started yet with the 5 key.
			if (!gameStartPending)
			    gameView.active = true;
			break;
		    case 1:
			if (musicEnabled) {
			    musicEnabled = false;
			    midlet.stopSounds();
			} else
			    musicEnabled = true;
			break;
		    case 2:
			menuView.menuOpen = false;
			menuView.confirmOpen = true;
			// Quitting from the pause menu opens the confirm box with confirmed set, so the next
			// confirm returns to the main menu instead of exiting.
			menuView.confirmed = true;
		    }
		} else {
		    if (menuView.confirmed) {
			menuView.menuOpen = false;
			screenState = 2;
			menuFocus = 0;
			if (musicEnabled) {
			    midlet.stopSounds();
			    midlet.playSound((byte) 0);
			}
		    } else {
			midlet.exitGame();
		    }
		}
		break;
	    case -1: // fall through
	    case Canvas.KEY_NUM2:
		if (menuView.menuOpen) {
		    // Pause menu selection wraps at both ends over itemCount entries.
		    menuView.selectedIndex--;
		    if (menuView.selectedIndex < 0) {
			menuView.selectedIndex = menuView.menuItemCount - 1;
		    }
		} else {
		    if (RunnerScene.subState == 2) { // Ingame
			if (!gameView.paused && !gameView.crashed) {
			    gameView.bounceHeight = 0;
			    upKeyHeld = 1;
			}
		    }
		}
		break;
	    case -2: // fall through
	    case Canvas.KEY_NUM8:
		if (menuView.menuOpen) {
		    menuView.selectedIndex++;
		    if (menuView.selectedIndex > menuView.menuItemCount - 1) {
			menuView.selectedIndex = 0;
		    }
		} else {
		    if (RunnerScene.subState == 2) { // Ingame
			// Held-key flags stay at 1 until keyReleased clears them; the scene reads them each
			// frame.
			downKeyHeld = 1;
		    }
		}
		break;
	    }
	}
	repaint();
    }

    /**
     * Handles user input key releases.
     * 
     * @param keyReleased
     *                Key code representing the key which was released.
     */
    public final void keyReleased(int keyReleased) {
	switch (keyReleased) {
	case -1: // fall through
	case Canvas.KEY_NUM2:
	    upKeyHeld = 0;
	    boosting = false;
	    // Releasing the up key also resumes a paused run that has not crashed.
	    if (gameView.paused == true && !gameView.crashed) { // Unpause
		// game.
		gameView.paused = false;
	    }
	    break;
	case -2: // fall through
	case Canvas.KEY_NUM8:
	    downKeyHeld = 0;
	    break;
	default:
	    break;
	}
    }

    /**
     * Handle key actions.
     * 
     * @param menuSelection
     *                Index of the value that was on the selected menu item when
     *                the action was triggered.
     */
    private final void handleMenuAction(int menuSelection) {
	// Menu actions are the focus values; the same numbers 8 and 9 also name the two game modes.
	if (screenState == 2 || screenState == 9 || screenState == 3) { // Main menu, new game menu or game screen.
	    switch (menuSelection) {
	    case 0:
		screenState = 9; // Game menu
		menuFocus = 8;
		break;
	    case 1:
		// This case only moves focus onto whichever sound item applies, showing Sound Off while
		// music is on and Sound On while it is off.
		if (musicEnabled) {
		    menuFocus = 2;
		    break;
		} else {
		    menuFocus = 3;
		    break;
		}
	    case 4: // HALLS OF FAME
		screenState = 5; // Score table
		showingScores = true;
		selectScoreTable(2);
		break;
	    case 5: // ABOUT
		menuFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		// Text state is reset before wrapping so page counters from a previous text do not carry
		// over.
		resetTextState();
		loadAndWrapText("about.txt", menuFont, MenuScreen.width, MenuScreen.height,
			menuFont.getHeight() + 4, "About", false);
		screenState = 6;
		repaint();
		break;

	    case 6: // INSTRUCTIONS
		menuFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		resetTextState();
		loadAndWrapText("help.txt", menuFont, MenuScreen.width, MenuScreen.height,
			menuFont.getHeight() + 4, "Instructions", false);
		screenState = 7;
		repaint();
		break;
	    case 2: // Sound Off
		musicEnabled = false;
		midlet.stopSounds();

		screenState = 2;
		menuFocus = 3;
		repaint();

		break;
	    case 3: // Sound On
		musicEnabled = true;
		midlet.stopSounds();
		midlet.playSound((byte) 0);

		screenState = 2;
		menuFocus = 2;
		repaint();
		break;
	    case 7:
		screenState = 8;
		break;

	    // Each mode is tied to a score table: mode 8 uses table 2 and mode 9 uses table 1.
	    case 8: // New game, mode 8
		if (musicEnabled)
		    midlet.stopSounds();

		screenState = 3; // Game state.
		menuFocus = 8;
		gameView.mode = 8;
		gameView.screenWidth = GameMidlet.screenWidth;
		gameView.screenHeight = GameMidlet.screenHeight;
		tableType = 2;
		gameView.reset();
		// The scene is reset but left waiting for the 5 key before it runs.
		gameStartPending = true;
		break;
	    case 9: // New game, mode 9

		if (musicEnabled)
		    midlet.stopSounds();

		screenState = 3; // Game state.
		menuFocus = 9;
		gameView.mode = 9;
		gameView.screenWidth = GameMidlet.screenWidth;
		gameView.screenHeight = GameMidlet.screenHeight;
		tableType = 1;
		gameView.reset();
		gameStartPending = true;

		break;
	    }
	}
    }

    /**
     * Renders all graphics.
     * 
     * @param canvasGraphics
     *                MIDP Graphics object for screen rendering.
     */
    public final void paint(Graphics canvasGraphics) {

	// Update the current view before drawing.
	if (screenState == 3) {
	    // The state is advanced inside paint, so game speed follows the repaint rate.
	    gameView.update();
	} else {
	    menuView.updateFrame();
	}

	// Execute graphics routines corresponding to the current screen state.
	if (screenState != 3) {
	    switch (screenState) {
	    case -1: // SCRN_LOAD
		menuView.drawSplash(canvasGraphics);
		break;
	    case 0: // SCRN_SPLASH
		menuView.drawSoundPrompt(canvasGraphics);
		break;
	    case 1: // SCRN_CONTINUE
		menuView.drawStartScreen(canvasGraphics);
		break;
	    case 2: // SCRN_MAIN
	    case 9: // SCRN_NEW_GAME
		menuView.drawGameMenu(canvasGraphics);
		break;
	    case 4: // SCRN_GAME_SETUP
		menuView.drawSettings(canvasGraphics);
		break;
	    case 5: // SCRN_VIEW_SCORES
		if (showingScores == false) {
		    menuView.drawSubmenu(canvasGraphics);
		} else {
		    menuView.drawHighScores(canvasGraphics);
		}
		break;
	    case 6: // SCRN_ABOUT
		menuView.drawAbout(canvasGraphics);
		break;
	    case 7: // SCRN_HELP
		menuView.drawInstructions(canvasGraphics);
		break;
	    case 8: // SCRN_SPECIAL
		menuView.drawExitConfirm(canvasGraphics);
		break;
	    }
	} else { // Draw game.
	    try {
		gameView.render(canvasGraphics);
		// The pause overlay is drawn over the frozen game frame.
		if (menuView.menuOpen || menuView.confirmOpen || menuView.confirmed) {

		    menuView.drawPauseMenu(canvasGraphics);
		}
	    }

	    catch (Exception er) {
		System.out.println("Exception in rendering gamecanvas :" + er);
	    }
	}
	// Requesting another repaint from paint keeps frames coming in addition to the 80 ms loop in
	// run.
	repaint();
    }

    /**
     * Loads one stage of the graphics resources per call.
     */
    public final void loadImages() {
	// Loads one group of images per call so loading is split across calls; a failed image is left
	// unset and the stage still advances.
	switch (imageLoadStage) {
	case 0:
	    try {
		menuView.backgroundImage = Image.createImage("/splash.png");
		menuView.highlightImage = Image.createImage("/menuopts.png");
		for (int index = 0; index < gameView.runFrames.length; index++) {
		    gameView.runFrames[index] = Image.createImage("/aro_" + index + ".png");
		}
	    } catch (Exception er) {
	    }
	    imageLoadStage++;
	    break;
	case 1:
	    try {
		gameView.pebbleImage = Image.createImage("/ingame_objects.png");
		for (int i = 0; i < gameView.slideFrames.length; i++) {
		    gameView.slideFrames[i] = Image.createImage("/aro_Ov_" + i + ".png");
		}
		for (int i = 0; i < gameView.buildingFrames.length; i++) {
		    gameView.buildingFrames[i] = Image.createImage("/building_" + i + ".png");
		}
	    } catch (Exception er) {
	    }
	    imageLoadStage++;
	    break;

	case 2:
	    try {
		menuView.startImage = Image.createImage("/copyright.png");
		for (int i = 0; i < gameView.slideEndFrames.length; i++) {
		    gameView.slideEndFrames[i] = Image.createImage("/aro_Ovbig_" + i + ".png");
		}
	    } catch (Exception er) {
	    }
	    imageLoadStage++;
	    break;
	case 3:
	    try {
		gameView.cloudImage = Image.createImage("/cloud.png");
		gameView.groundImage = Image.createImage("/wall.png");
		gameView.spriteSheet = Image.createImage("/fidosprite.png");
		gameView.scoreBackground = Image.createImage("/hud.png");
		gameView.healthBar = Image.createImage("/barhud.png");
	    } catch (Exception er) {
	    }
	    imageLoadStage++;
	    break;
	case 4:
	    try {
		for (int index = 0; index < 2; index++) {
		    gameView.birdFrames[index] = Image.createImage("/birds_" + index + ".png");
		}
		for (int index = 0; index < gameView.cactusFrames.length; index++) {
		    gameView.cactusFrames[index] = Image.createImage("/obj_" + index + ".png");
		}

	    } catch (Exception er) {
	    }
	    imageLoadStage++;
	    break;
	case 5:
	    try {
		for (int index = 0; index < gameView.staticObjectFrames.length; index++) {
		    gameView.staticObjectFrames[index] = Image.createImage("/staticobj_" + index + ".png");
		}

		RunnerScene.digitSheet = Image.createImage("/score_digit.png");
	    } catch (Exception er) {
	    }
	    imageLoadStage++;
	    break;

	case 6:
	    try {
		gameView.trackImage = Image.createImage("/chewingum.png");
		gameView.panelImage = Image.createImage("/score.png");

	    } catch (Exception er) {
	    }
	    // The last stage leaves the loading screen for the splash and drops the loading
	    // screen's logo.
	    screenState = 0; // proceed to splash screen
	    menuView.logoImage = null;
	    break;
	}
	repaint();
    }

    /**
     * Initializes display text variables to their default values.
     */
    public final void resetTextState() {
	headerHeight = 0;
	boxWidth = 0;
	boxHeight = 0;
	textWidth = 0;
	textHeight = 0;
	textPadding = 0;

	pageNumber = 1;
	pageOffset = 0;

	pageByLine = false;
	lineHeight = 0;
	lastPage = false;
	title = "";
    }

    /**
     * Reads a text file from the JAR and wraps it to fit in a textbox
     * 
     * @param uri
     *                File URI
     * @param font
     *                Font to use to wrap and render
     * @param width
     *                Max textbox wrapping width
     * @param height
     *                Max textbox height
     * @param padding
     *                Textbox padding
     * @param heading
     *                Title of the current text box (won't scroll)
     * @param lineByLine
     *                Whether pages are counted in whole pages of lines
     */
    public final void loadAndWrapText(
	    String uri,
	    Font font,
	    int width,
	    int height,
	    int padding,
	    String heading,
	    boolean lineByLine) {
	// Resource text must end with '#'; the first pass counts bytes up to it, and the count
	// includes the terminator because fileSize starts at 1.
	InputStream characterStream = this.getClass().getResourceAsStream("/" + uri);
	int fileSize = 1;
	text = new char[fileSize];
	try {

	    // Calculate file length in bytes.
	    while (characterStream.read() != '#') {
		fileSize++;
	    }
	    characterStream.close();
	    // Fill buffer with text file.
	    characterStream = this.getClass().getResourceAsStream("/" + uri);
	    // The stream is opened a second time because the first pass has consumed it.
	    InputStreamReader streamReader = new InputStreamReader(characterStream);
	    text = new char[fileSize];
	    streamReader.read(text, 0, fileSize);

	    streamReader.close();

	} catch (Exception er) {
	    System.out.println("Exception thrown in reading file :" + er);
	}
	Font oldFont = font;
	// One pixel of spacing is added between lines.
	lineHeight = (short) (oldFont.getHeight() + 1);

	textFont = Font.getFont(oldFont.getFace(), oldFont.getStyle(), Font.SIZE_MEDIUM);
	short titleHeight = (short) textFont.getHeight();
	short titleWidth = 0;
	title = heading;

	// Calculate minimum heading margins.
	headerHeight = 0;
	// An empty heading takes no header height.
	if (title != "") {
	    headerHeight = (short) (titleHeight + 2);
	    titleWidth = (short) (textFont.stringWidth(title) + (padding << 1));
	} else
	    headerHeight = 0;

	boxWidth = width;
	boxHeight = height;
	pageByLine = lineByLine;

	textPadding = padding;
	// The box is kept at least four 'W' widths plus padding wide and one line plus padding and
	// header tall.
	if (boxWidth < (oldFont.charWidth('W') << 2) + (textPadding << 1))
	    boxWidth = (oldFont.charWidth('W') << 2) + (textPadding << 1);
	if (boxHeight < (lineHeight + (textPadding << 1) + headerHeight))
	    boxHeight = lineHeight + (textPadding << 1) + headerHeight;

	if (boxWidth <= titleWidth)
	    boxWidth = titleWidth;

	//
	// **************************************************** Begin wrapping *********************************************
	int firstPage = 1;
	int pageCount = firstPage;
	int textLength = text.length;

	textWidth = boxWidth - (textPadding << 1);
	textHeight = boxHeight - (textPadding << 1) - headerHeight;

	// Examine the text page size.
	linesPerPage = textHeight / lineHeight;
	int pageCounter = firstPage;
	int lineCounter = 0;
	int lineStartPointer = 0;

	int lineWidth = 0;
	int lineBufferPointer = 0;
	int lineLength = 0;

	// Each range is stored as a "start,length" string into text; drawTextBox parses it back.
	lineRanges = new Vector(firstPage);
	String dataItem;

	int nextCharWidth;
	int tmpwidth = 0;
	/*
	 * Parse each line, one at a time.
	 */
	for (int index = 0; index < textLength; index++) {

	    // Calculate character width.
	    if (text[index] != '|')
		lineWidth += oldFont.charWidth(text[index]);
	    // Form new line slice when necessary or requested.
	    if (text[index] == '|') { // In case we need a new line.

		// Increase page count if necessary.
		if (pageCounter == pageCount) {
		    // Insert range into vector.
		    dataItem = lineStartPointer + "," + (index - lineStartPointer);
		    lineRanges.addElement(dataItem);
		    lineCounter += 1;
		} else {
		    pageCounter++;
		}

		lineStartPointer = index + 1;
		index++; // Skip over newline character.

		lineWidth = 0;
	    } else if (lineWidth > textWidth) { // Wrap words if too wide.

		nextCharWidth = 0;
		tmpwidth = 0;

		// When a line overflows, the index walks back toward the previous space so the break falls
		// between words; if no space is found within a line's width, the word is split two
		// characters before the overflow.
		if (text[index] != ' ' && text[index] != '#') {
		    int tmpIndex;
		    nextCharWidth += oldFont.charWidth(text[index]);
		    tmpIndex = index;
		    while (text[index] != ' ' && nextCharWidth < textWidth) {

			tmpwidth = oldFont.charWidth(text[index - 1]);
			tmpwidth = oldFont.charWidth(text[index]);
			if (index > 0)
			    index--;
			nextCharWidth += oldFont.charWidth(text[index]);

		    }
		    // /Set the index to the whitespace / newline position
		    if (nextCharWidth >= textWidth) {
			index = tmpIndex;
			if (index > 1) {
			    if (text[index - 2] != ' ') {
				tmpwidth = oldFont.charWidth(text[index - 2]);
				tmpwidth = oldFont.charWidth(text[index - 1]);
				tmpwidth = oldFont.charWidth(text[index]);
				if (index > 1)
				    index -= 2;
			    }
			}
		    }
		}

		// Determine line's character span.
		lineLength = index - lineStartPointer;

		// Increase page count if necessary.
		if (pageCounter == pageCount) {
		    // Insert range into vector.
		    dataItem = lineStartPointer + "," + lineLength;
		    lineRanges.addElement(dataItem);
		    lineCounter += 1;
		} else {
		    pageCounter++;
		}

		// Reset line span variables.
		lineStartPointer = index;
		lineWidth = 0;

		// Back up to avoid out of bounds index if needed.
		if (index > 0)
		    index -= 1;
		tmpwidth = oldFont.charWidth(text[index]);

	    }

	    // Check to see if the current page is full.
	    if (lineCounter == linesPerPage) {
		pageCount += 1;
		pageCounter += 1;
		lineCounter = 0;
	    }
	}

	// Generate last line range
	if (pageCounter == pageCount) {
	    // Insert range into vector.
	    dataItem = lineStartPointer + "," + (textLength - 1 - lineStartPointer);
	    lineRanges.addElement(dataItem);
	}

	// Determine last page position.
	pageOffset = 0;
	if (pageByLine) {
	    pageOffset = (pageNumber - 1) * linesPerPage;
	} else {
	    pageOffset = pageNumber - 1;
	}
	// Same last-page test as the down key, e.g. 5 lines per page and 3 ranges mark the first page
	// as last.
	if ((pageOffset + linesPerPage) > (lineRanges.size() - 1)) {
	    lastPage = true;
	} else {
	    lastPage = false;
	}
    }

    /**
     * Draws a textbox object on the screen graphic context
     * 
     * @param canvasGraphics
     *                Graphics object to use for rendering
     * @param x
     *                The X coordinate on the screen to draw at
     * @param y
     *                The Y coordinate on the screen to draw at
     * @param textAlignment
     *                The alignment value to use for text drawing
     * @param titleAlignment
     *                The alignment value to use for the title
     * @param background
     *                The TextBox's background color
     * @param foreground
     *                The TextBox's foreground color
     */
    public final void drawTextBox(
	    Graphics canvasGraphics,
	    int x,
	    int y,
	    int textAlignment,
	    int titleAlignment,
	    int background,
	    int foreground) {
	// Draw border and background.
	canvasGraphics.setColor(background);
	canvasGraphics.fillRect(x, y, boxWidth, boxHeight);
	canvasGraphics.setColor(0, 0, 0);
	canvasGraphics.drawRect(x, y, boxWidth, boxHeight);

	// Draw header bar and title.
	canvasGraphics.fillRect(x, y, boxWidth, headerHeight);
	canvasGraphics.setColor(foreground);
	int headerAlign = 0;
	switch (titleAlignment) {
	case Graphics.LEFT:
	    headerAlign = 0;
	    break;
	case Graphics.HCENTER:
	    headerAlign = textWidth >> 1;
	    break;
	case Graphics.RIGHT:
	    headerAlign = textWidth;
	    break;
	}

	canvasGraphics.setFont(MenuScreen.boldFont);
	canvasGraphics.drawString(title, x + headerAlign + textPadding, y + 5, Graphics.TOP | titleAlignment);

	canvasGraphics.setFont(MenuScreen.smallFont);

	// Draw pager bar.
	if (lineRanges.size() > linesPerPage) {
	    canvasGraphics.setColor(0, 0, 0);
	    canvasGraphics.fillRect(x, y + boxHeight - textPadding, boxWidth, textPadding);
	    if (!lastPage && pageNumber - 1 == 0) { // Draw down arrow.
		canvasGraphics.setColor(background);
		int textOffset = 0;

		int textYOffset = y + boxHeight - textPadding;
		textOffset = x + (boxWidth >> 1) - 4;

		canvasGraphics.drawRect(textOffset + 1, textYOffset + 1, 5, 1);
		canvasGraphics.drawRect(textOffset + 2, textYOffset + 2, 3, 1);
		canvasGraphics.drawRect(textOffset + 3, textYOffset + 3, 1, 1);

	    } else if (!lastPage && pageNumber - 1 != 0) { // Draw up and down arrows.
		canvasGraphics.setColor(background);
		int textOffset = 0;

		int textYOffset = y + boxHeight - textPadding;
		textOffset = x + (boxWidth >> 1) - 4;
		canvasGraphics.drawRect(textOffset - 1, textYOffset + 1, 1, 1);
		canvasGraphics.drawRect(textOffset - 2, textYOffset + 2, 3, 1);
		canvasGraphics.drawRect(textOffset - 3, textYOffset + 3, 5, 1);

		textOffset = x + (boxWidth >> 1); // Draw down arrow.

		canvasGraphics.drawRect(textOffset + 1, textYOffset + 1, 5, 1);
		canvasGraphics.drawRect(textOffset + 2, textYOffset + 2, 3, 1);
		canvasGraphics.drawRect(textOffset + 3, textYOffset + 3, 1, 1);
	    } else if (lastPage) { // Draw up arrow.
		canvasGraphics.setColor(background);
		int textOffset = 0;

		int textYOffset = y + boxHeight - textPadding;
		textOffset = x + (boxWidth >> 1);

		canvasGraphics.drawRect(textOffset - 1, textYOffset + 1, 1, 1);
		canvasGraphics.drawRect(textOffset - 2, textYOffset + 2, 3, 1);
		canvasGraphics.drawRect(textOffset - 3, textYOffset + 3, 5, 1);

	    }
	}

	int textYOffset;

	// Draw each line of text.
	int textOffset = x + textPadding;
	textYOffset = y + textPadding + headerHeight;

	headerAlign = 0;
	switch (textAlignment) {
	case Graphics.LEFT:
	    headerAlign = 0;
	    break;
	case Graphics.HCENTER:
	    headerAlign = textWidth >> 1;
	    break;
	case Graphics.RIGHT:
	    headerAlign = textWidth;
	    break;
	}

	for (int i = 0; i < linesPerPage; i++) {

	    // Lines past the final range are skipped, so the last page may be partly empty.
	    if (pageOffset + i < lineRanges.size()) {
		String tmp = lineRanges.elementAt(pageOffset + i).toString();

		int commaIndex = tmp.indexOf(",");
		int startPointer, lineLength;

		startPointer = Integer.parseInt((tmp.substring(0, commaIndex)));
		lineLength = Integer.parseInt((tmp.substring(commaIndex + 1, tmp.length())));

		// Leading and trailing spaces left by word wrapping are trimmed before drawing.
		String line = new String(text, startPointer, lineLength).trim();
		canvasGraphics.setColor(foreground);
		canvasGraphics.drawString(line, textOffset + headerAlign, textYOffset - 10, Graphics.TOP
			| textAlignment);
		textYOffset += lineHeight;
	    }
	}

	// Draw divider lines and the clipped sprite.
	canvasGraphics.setColor(foreground);
	canvasGraphics.fillRect(0, 28, getWidth(), 1);
	canvasGraphics.fillRect(0, getHeight() - 23, getWidth(), 1);
	// The clip limits drawing to one region of the sprite sheet; it is reset to the full screen
	// afterwards so later drawing is not cut.
	canvasGraphics.setClip(160, 264, 79, 33);
	canvasGraphics.drawImage(gameView.spriteSheet, 160 - 91, 45, Graphics.TOP | Graphics.LEFT);
	canvasGraphics.setClip(0, 0, getWidth(), getHeight());
    }

    /**
     * Reset shared input variables to zero to drop held keys.
     */
    public final void resetKeys() {
	upKeyHeld = 0;
	downKeyHeld = 0;
    }

    public final void showScoreForm() {
	midlet.scoreForm = new Form("Score Screen");
	// Names are limited to 6 characters.
	midlet.nameField = new TextField("Enter Your Name", "", 6, TextField.ANY);
	midlet.scoreForm.append(midlet.nameField);

	// Add submit and cancel commands.
	midlet.cancelCommand = new Command("Cancel", Command.BACK, 1);
	midlet.submitCommand = new Command("Submit", Command.OK, 1);
	midlet.scoreForm.addCommand(midlet.submitCommand);
	midlet.scoreForm.addCommand(midlet.cancelCommand);

	// The midlet receives Submit and Cancel and is expected to call submitScore on submit.
	midlet.scoreForm.setCommandListener(midlet);
	midlet.display.setCurrent(midlet.scoreForm);
    }

    public final void submitScore() {
	String userName = midlet.nameField.getString();

	// The score goes into the table tied to the mode just played, which is then shown.
	if (tableType == 1) {
	    midlet.highScores.addEntry(userName, gameView.score, 1);
	    selectScoreTable(1);
	} else {
	    midlet.highScores.addEntry(userName, gameView.score, 2);
	    selectScoreTable(2);
	}

	screenState = 5;
	// Control returns from the form to this canvas on the score screen.
	midlet.display.setCurrent(this);

	repaint();
    }

    private final void selectScoreTable(int table) {
	// For a table other than 1 or 2 these fresh five-entry arrays remain; for 1 and 2 the fields
	// refer to the midlet's arrays themselves.
	highScoreNames = new String[5];

	highScoreValues = new int[5];
	tableType = table;

	if (tableType == 1) {
	    highScoreNames = midlet.highScores.names1;
	    highScoreValues = midlet.highScores.scores1;
	} else if (tableType == 2) {
	    highScoreNames = midlet.highScores.names2;
	    highScoreValues = midlet.highScores.scores2;
	}
    }

}
