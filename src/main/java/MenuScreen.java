/*
 * Draws every menu-side screen of the game onto the Graphics object handed in by the MainCanvas:
 * splash, sound prompt, start screen, main menu, settings, local/server submenu, pause overlay,
 * exit confirmation, text pages and the high score table. Width and height are static and are
 * copied from GameMidlet's screen size when the object is built. The three highlight tables are
 * parallel: one index picks a button rectangle and the offset at which highlightImage is drawn
 * behind that rectangle's clip. Which soft key labels appear depends on the canvas screenState and
 * on the menuOpen and confirmOpen flags. updateFrame advances the counters and ends the intro
 * effect, which hides the focus highlight while it runs.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Handles the menu screens of the game, including:
 * - Splash screen
 * - Sound prompt
 * - Start screen
 * - Main menu
 * - Pause menu
 * - Exit confirmation
 * - Instructions
 * - About screen
 * - Settings
 * - Submenus
 * - High score table
 */
public final class MenuScreen {
    /** Reference to the main canvas view */
    public MainCanvas view;

    /** Screen width and height */
    public static int width, height;

    /** Labels for each menu item, organized by section */
    public String[][] menuLabels = {
            {"New Game", "Settings", "High Scores", "About", "Instructions", "Exit"},
            {"Sound On", "Sound Off"},
            {"Resume Game", "Sound     ", "Main Menu"},
            {"Local", "Server"}
    };

    /** Coordinates for highlight box positions */
    public static final int[][] buttonPositions = {
            {156, 168, 164, 162, 173, 177, 156, 177, 159, 161},
            {186, 188, 188, 185, 185, 189, 186, 191, 185, 185}
    };

    /** Positional offsets for highlight */
    public static final int[][] buttonOffsets = {
            {0, 210, 84, 138, 84, 136, 0, 152, 0, 184},
            {148, 103, 63, 103, 147, 148, 63, 63, 105, 146}
    };

    /** Cursor highlight sizes */
    public static final int[][] buttonSizes = {
            {84, 60, 68, 72, 52, 48, 84, 48, 77, 73},
            {43, 40, 40, 43, 43, 39, 42, 37, 43, 43}
    };

    /** Fonts used for rendering */
    public static final Font
            boldFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE),
            defaultFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM),
            smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

    /** Pause menu state */
    public int menuItemCount = 3, selectedIndex = 0;
    /**
     * menuOpen and confirmOpen together select which soft keys drawSoftKeys shows while
     * screenState is 3.
     */
    public boolean menuOpen = false, confirmOpen = false, confirmed = false;

    /** Intro transition state */
    public boolean showingIntro = false;

    /** Background and UI image resources */
    public Image backgroundImage, highlightImage, logoImage, startImage;

    /** Internal frame and animation counters */
    public int frameCounter = 0, introFrames = 0;

    /**
     * Constructor: Initializes the menu screen and references.
     */
    public MenuScreen(MainCanvas view) {
        // Reads GameMidlet's static screen size, which the GameMidlet constructor sets from the
        // canvas before it creates this object.
        this.view = view;
        width = GameMidlet.screenWidth;
        height = GameMidlet.screenHeight;
    }

    /** Updates animation and transitions; increments internal frame counter */
    public final void updateFrame() {
        // The counter wraps from 999 to 0, so it stays within 0..999. Because 999 is odd and 0 is
        // even, the even-frame test below still alternates.
        frameCounter++;
        if (frameCounter > 999)
            frameCounter = 0;

        // The intro advances one step every other frame and stops once introFrames passes 4.
        // Starting from 0, the fifth even frame lifts it to 5, so the intro lasts about ten
        // updates. introFrames is not reset here.
        if (showingIntro) {
            if (frameCounter % 2 == 0) {
                introFrames++;
                if (introFrames > 4) {
                    showingIntro = false;
                }
            }
        }

        // Each update asks the canvas to repaint, so drawing keeps pace with the frame counter.
        view.repaint();
    }

    /** Draws the splash screen and loads essential game images */
    public final void drawSplash(Graphics g) {
        // Fills the screen white and centres the logo. drawImage fails if logoImage was not
        // loaded.
        g.setColor(0xffffff);
        g.fillRect(0, 0, width, height);
        // The logo is centred by its width and shifted up by half its height. logoImage must
        // already be loaded.
        g.drawImage(logoImage, width >> 1, (height >> 1) - (logoImage.getHeight() >> 1), Graphics.HCENTER | Graphics.TOP);
        // Asks the canvas to load the game images each time the splash is painted. A failure is
        // only printed, and the later screens may then meet null images.
        try {
            view.loadImages();
        } catch (Exception e) {
            System.out.println("Exception In Loading Game Imageas");
        }
    }

    /** Draws the sound enable prompt at game start */
    public final void drawSoundPrompt(Graphics g) {
        g.setColor(0xff0000);
        g.fillRect(0, 0, width, height);
        g.setColor(0xffffff);
        // Only shows Yes and No while screenState is 0 or 8, because drawSoftKeys chooses the
        // labels from that state.
        g.drawString("Enable Sound?", width >> 1, height >> 1, Graphics.HCENTER | Graphics.TOP);
        drawSoftKeys(g, true);
    }

    /** Draws the start prompt screen */
    public final void drawStartScreen(Graphics g) {
        // The black fill covers any area the background image does not reach.
        g.setColor(0);
        g.fillRect(0, 0, width, height);
        g.setFont(boldFont);
        g.setColor(0xffffff);
        g.drawImage(backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        // The prompt text sits just above startImage.
        g.drawImage(startImage, width >> 1, height - 1, Graphics.HCENTER | Graphics.BOTTOM);
        g.setFont(smallFont);
        g.drawString("Press Joystick", width >> 1, height - 2 - startImage.getHeight(), Graphics.HCENTER | Graphics.BOTTOM);
    }

    /** Draws the main game menu */
    public final void drawGameMenu(Graphics g) {
        drawBackground(g);

        // Clips to the focused button's rectangle, then draws highlightImage moved back by that
        // entry's offset, so only the matching patch of the image shows. Example: with focus 0 the
        // clip is (156,186,84,43) and the image is drawn at (156,38), which exposes the part of
        // the image at x 0..84, y 148..191.
        if (!showingIntro) {
            g.setClip(
                buttonPositions[0][view.menuFocus],
                buttonPositions[1][view.menuFocus],
                buttonSizes[0][view.menuFocus],
                buttonSizes[1][view.menuFocus]
            );
            g.drawImage(
                highlightImage,
                buttonPositions[0][view.menuFocus] - buttonOffsets[0][view.menuFocus],
                buttonPositions[1][view.menuFocus] - buttonOffsets[1][view.menuFocus],
                Graphics.TOP | Graphics.LEFT
            );
        }

        // Resets the clip to a fixed 240 by 320 area so the soft key bar below is not cut off by
        // the button clip.
        g.setClip(0, 0, 240, 320);
        g.setColor(0);
        g.fillRect(0, height - (1 + smallFont.getHeight()), width, smallFont.getHeight() + 1);
        g.setFont(smallFont);
        g.setColor(0xffffff);

        // Back is offered only when menuFocus is 2, 3, 8 or 9. Select is drawn for every focus.
        if (view.menuFocus == 8 || view.menuFocus == 9 || view.menuFocus == 2 || view.menuFocus == 3)
            g.drawString("Back", width - 1, height - 1, Graphics.BOTTOM | Graphics.RIGHT);

        g.drawString("Select", 1, height - 1, Graphics.BOTTOM | Graphics.LEFT);
    }

    /** Draws the exit confirmation screen */
    public final void drawExitConfirm(Graphics g) {
        // The white band is two pixels taller than the red band inside it, which leaves a
        // one-pixel white border above and below.
        g.setColor(0xffffff);
        g.fillRect(0, (height >> 1) - 18, width, 32);
        g.setColor(0xff0000);
        g.fillRect(0, (height >> 1) - 17, width, 30);
        g.setColor(0xffffff);
        g.drawString("Confirm Exit", width >> 1, (height >> 1) - (defaultFont.getHeight() / 2 - 2), Graphics.HCENTER | Graphics.TOP);
        drawSoftKeys(g, true);
    }

    /** Draws the background and optional highlight */
    private final void drawBackground(Graphics g) {
        // During the intro the whole highlight strip at y 188 to 250 is shown instead of a single
        // button. The clip stays set after this returns, so any caller that draws elsewhere must
        // reset it.
        g.drawImage(backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        if (showingIntro) {
            g.setClip(0, 188, 240, 63);
            g.drawImage(highlightImage, 0, 188, Graphics.TOP | Graphics.LEFT);
        }
    }

    /** Draws the soft key labels (Select, Back, Yes/No) */
    public final void drawSoftKeys(Graphics g, boolean clearBar) {
        // When clearBar is true, blanks a strip three pixels taller than the small font along the
        // bottom before the labels are drawn.
        if (clearBar) {
            g.setColor(0);
            g.fillRect(0, height - (3 + smallFont.getHeight()), width, smallFont.getHeight() + 3);
        }
        g.setFont(smallFont);
        g.setColor(0xffffff);

        // The labels sit over the left and right soft keys.
        switch (view.screenState) {
            case 0:
            case 8:
                g.drawString("Yes", 1, height - 2, Graphics.BOTTOM | Graphics.LEFT);
                g.drawString("No", width - 1, height - 2, Graphics.BOTTOM | Graphics.RIGHT);
                break;
            // In the game state: with neither overlay open, Next and Retry appear only after a
            // crash. With the confirm box open, Yes and No appear. With only the pause menu open,
            // Select appears.
            case 3:
                if (!menuOpen && !confirmOpen) {
                    if (view.gameView.crashed) {
                        g.drawString("Next", 1, height - 2, Graphics.BOTTOM | Graphics.LEFT);
                        g.drawString("Retry", width - 1, height - 2, Graphics.BOTTOM | Graphics.RIGHT);
                    }
                } else if (!menuOpen || confirmOpen) {
                    g.drawString("Yes", 1, height - 2, Graphics.BOTTOM | Graphics.LEFT);
                    g.drawString("No", width - 1, height - 2, Graphics.BOTTOM | Graphics.RIGHT);
                } else {
                    g.drawString("Select", 1, height - 2, Graphics.BOTTOM | Graphics.LEFT);
                }
                break;
            // States 6 and 7 show only Back. Any state not listed here draws no labels.
            case 6:
            case 7:
                g.drawString("Back", width - 1, height - 2, Graphics.BOTTOM | Graphics.RIGHT);
                break;
        }
    }

    /** Draws the in-game pause menu */
    public final void drawPauseMenu(Graphics g) {
        // The box is sized around the width of "Main Menu", the longest label. Example: with a 14
        // px font and 3 items, the box top is height/2-31, its height is 16*4+4 = 68, and the
        // items sit at height/2-21 plus i*22.
        Font f = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        g.setFont(f);
        g.setClip(0, 0, width, height);

        if (menuOpen) {
            g.setColor(0xff0000);
            g.fillRoundRect(
                width / 2 - f.stringWidth("Main Menu") / 2 - 18,
                height / 2 - f.getHeight() * menuItemCount / 2 - 10,
                f.stringWidth("Main Menu") + 34,
                (f.getHeight() + 2) * (menuItemCount + 1) + 4,
                8, 8
            );
            g.setColor(0xffffff);
            // The white outline is one pixel larger on each side than the red fill, so it frames
            // the fill.
            g.drawRoundRect(
                width / 2 - f.stringWidth("Main Menu") / 2 - 19,
                height / 2 - f.getHeight() * menuItemCount / 2 - 11,
                f.stringWidth("Main Menu") + 35,
                (f.getHeight() + 2) * (menuItemCount + 1) + 5,
                8, 8
            );

            for (int i = 0; i < menuItemCount; i++) {
                if (i == selectedIndex)
                    g.setColor(0xFFFFFF);
                else
                    g.setColor(0xF2D902);

                // Item 1 is the sound entry. Its on or off state is drawn to the right of centre,
                // at width/2+12, on the same row as the label.
                if (i == 1) {
                    if (view.musicEnabled)
                        g.drawString(" on", width / 2 + 12, height / 2 - f.getHeight() * menuItemCount / 2 + i * (f.getHeight() + 8), Graphics.TOP | Graphics.LEFT);
                    else
                        g.drawString(" off", width / 2 + 12, height / 2 - f.getHeight() * menuItemCount / 2 + i * (f.getHeight() + 8), Graphics.TOP | Graphics.LEFT);
                } else
                    g.setClip(0, 0, width, height);

                g.setClip(0, 0, width, height);
                g.drawString(menuLabels[2][i], width / 2, height / 2 - f.getHeight() * menuItemCount / 2 + i * (f.getHeight() + 8), Graphics.HCENTER | Graphics.TOP);
            }

            g.setColor(0x32DF2C);
            drawSoftKeys(g, true);
        }

        // The confirm box is drawn only while the pause menu is closed. The confirmed flag picks
        // either the two-line "Exit / Current Game?" red band or the single-line black "Confirm
        // Exit?" band.
        if (confirmOpen && !menuOpen) {
            if (confirmed) {
                g.setColor(0xffffff);
                g.fillRect(0, (height >> 1) - 17, width, 36);
                g.setColor(0xff0000);
                g.fillRect(0, (height >> 1) - 16, width, 34);
                g.setFont(smallFont);
                g.setColor(0xffffff);
                g.drawString("Exit", width >> 1, (height >> 1) - 11, Graphics.HCENTER | Graphics.TOP);
                g.drawString("Current Game?", width >> 1, (height >> 1) + 3, Graphics.HCENTER | Graphics.TOP);
            } else {
                g.setColor(0);
                g.fillRect(0, (height >> 1) - 14, width, 24);
                g.setFont(smallFont);
                g.setColor(0xffffff);
                g.drawString("Confirm Exit?", width >> 1, (height >> 1) - (smallFont.getHeight() >> 1), Graphics.HCENTER | Graphics.TOP);
            }
            drawSoftKeys(g, true);
        }
    }

    /** Draws the instructions screen */
    public final void drawInstructions(Graphics g) {
        // Text layout and colours are delegated to the canvas. The bar is not cleared, so only the
        // label drawn for state 6 or 7 is added on top.
        view.drawTextBox(g, 0, 0, Graphics.LEFT, Graphics.HCENTER, 0xff0000, 0xffffff);
        drawSoftKeys(g, false);
    }

    /** Draws the about screen */
    public final void drawAbout(Graphics g) {
        view.drawTextBox(g, 0, 0, Graphics.LEFT, Graphics.HCENTER, 0xff0000, 0xffffff);
        g.setColor(0);
        // Blanks the bottom 22 px so the text box does not show through behind the soft key label.
        g.fillRect(0, height - 22, width, 30);
        drawSoftKeys(g, false);
    }

    /** Draws the settings menu */
    public final void drawSettings(Graphics g) {
        // Settings uses the tables from entry 7 onward: focus 0 maps to entry 7 and focus 1 to
        // entry 8. No soft key bar is drawn here.
        drawBackground(g);
        if (!showingIntro) {
            g.setClip(
                buttonPositions[0][view.menuFocus + 7],
                buttonPositions[1][view.menuFocus + 7],
                buttonSizes[0][view.menuFocus + 7],
                buttonSizes[1][view.menuFocus + 7]
            );
            g.drawImage(
                highlightImage,
                buttonPositions[0][view.menuFocus + 7] - buttonOffsets[0][view.menuFocus + 7],
                buttonPositions[1][view.menuFocus + 7] - buttonOffsets[1][view.menuFocus + 7],
                Graphics.TOP | Graphics.LEFT
            );
        }
    }

    /** Draws the local/server submenu */
    public final void drawSubmenu(Graphics g) {
        drawBackground(g);

        if (!showingIntro) {
            // The two submenu items use table entries 8 and 9, the last two of the 10 entries.
            g.setClip(
                buttonPositions[0][view.menuFocus + 8],
                buttonPositions[1][view.menuFocus + 8],
                buttonSizes[0][view.menuFocus + 8],
                buttonSizes[1][view.menuFocus + 8]
            );
            g.drawImage(
                highlightImage,
                buttonPositions[0][view.menuFocus + 8] - buttonOffsets[0][view.menuFocus + 8],
                buttonPositions[1][view.menuFocus + 8] - buttonOffsets[1][view.menuFocus + 8],
                Graphics.TOP | Graphics.LEFT
            );
        }

        // Restores the full-screen clip before drawing the bar, because the highlight left the
        // clip on the button rectangle.
        g.setClip(0, 0, width, height);
        g.setColor(0);
        g.fillRect(0, height - (1 + smallFont.getHeight()), width, smallFont.getHeight() + 1);
        g.setColor(0xffffff);
        g.drawString("Select", 1, height - 1, Graphics.BOTTOM | Graphics.LEFT);
        g.drawString("Back", width - 1, height - 1, Graphics.BOTTOM | Graphics.RIGHT);
    }

    /** Draws the high score table screen */
    public final void drawHighScores(Graphics g) {
        // Draws the frame: a red panel from y 50 down to 22 px above the bottom, with a white line
        // at each edge.
        g.setColor(0);
        g.fillRect(0, 0, width, height);
        Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
        g.setColor(0);
        g.fillRect(0, 0, width, 6 + font.getHeight() + 6);
        g.setColor(0xff0000);
        g.fillRect(0, 50, width, height - 72);
        g.setColor(0xffffff);
        g.fillRect(0, 50, width, 1);
        g.fillRect(0, height - 22, width, 1);
        g.setColor(0xffffff);
        g.setFont(font);
        g.drawString("High Score", width >> 1, 6, Graphics.HCENTER | Graphics.TOP);
        Font mini = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
        g.setFont(mini);
        // Only table types 1 and 2 get a subtitle and rows. Any other value draws just the frame
        // and Back.
        if (view.tableType == 1)
            g.drawString("LOW FLYING", width >> 1, 30, Graphics.HCENTER | Graphics.TOP);
        else if (view.tableType == 2)
            g.drawString("HIGH FLYING", width >> 1, 30, Graphics.HCENTER | Graphics.TOP);
        g.setColor(0xffffff);

        // Each loop draws a small arrow from one-pixel columns that get 2 px shorter and move 1 px
        // down per step. Columns 5 and 6 have zero or negative height and draw nothing, so the
        // right arrow spans x 226..230 and the left one x 14..10, both centred near y 41.
        for (byte i = 0; i < 7; i++)
            g.fillRect(226 + i, 36 + i, 1, 10 - 2 * i);
        for (byte i = 0; i < 7; i++)
            g.fillRect(14 - i, 36 + i, 1, 10 - 2 * i);

        int value_y = 65;
        int col_number = 0;
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
        g.setFont(font);

        if (view.tableType == 2) {
            // If the first name is null, the table counts as empty. The loops below then find no
            // rows and only this message is drawn.
            if (view.highScoreNames[0] == null) {
                g.setFont(font);
                g.setColor(0xffffff);
                g.drawString("NO SCORES EXIST", width >> 1, height >> 1, Graphics.HCENTER | Graphics.TOP);
            }

            // Counts the leading non-null names, up to 5. The arrays must have at least as many
            // entries as are read before a null or the cap.
            while (true) {
                if (view.highScoreNames[col_number] == null) break;
                ++col_number;
                if (col_number == 5) break;
            }

            // An exchange sort in descending score order that swaps names along with values. It
            // reorders the canvas's arrays in place, not a copy. Example: values 30,50,10 become
            // 50,30,10 after one swap at i=0, j=1. Entries after the first null are left unsorted.
            for (int i = 0; i < col_number - 1; ++i) {
                for (int j = i + 1; j < col_number; ++j) {
                    if (view.highScoreValues[j] > view.highScoreValues[i]) {
                        int tempScore = view.highScoreValues[i];
                        view.highScoreValues[i] = view.highScoreValues[j];
                        view.highScoreValues[j] = tempScore;

                        String tempName = view.highScoreNames[i];
                        view.highScoreNames[i] = view.highScoreNames[j];
                        view.highScoreNames[j] = tempName;
                    }
                }
            }

            // Draws each non-null row 25 px below the previous one, starting at y 65. The name is
            // at x 25 and the score at two thirds of the width minus 5, which is 155 on a 240 px
            // screen.
            for (int i = 0; i < 5; i++) {
                if (view.highScoreNames[i] != null) {
                    g.drawString(view.highScoreNames[i], 25, value_y, Graphics.TOP | Graphics.LEFT);
                    g.drawString(": " + view.highScoreValues[i], width * 2 / 3 - 5, value_y, Graphics.TOP | Graphics.LEFT);
                    value_y += 25;
                }
            }
        } else if (view.tableType == 1) {
            // The same count, sort and draw as the table-2 branch, except that rows are spaced 20
            // px apart.
            if (view.highScoreNames[0] == null) {
                g.setFont(font);
                g.setColor(0xffffff);
                g.drawString("NO SCORES EXIST", width >> 1, height >> 1, Graphics.HCENTER | Graphics.TOP);
            }

            while (true) {
                if (view.highScoreNames[col_number] == null) break;
                ++col_number;
                if (col_number == 5) break;
            }

            for (int i = 0; i < col_number - 1; ++i) {
                for (int j = i + 1; j < col_number; ++j) {
                    if (view.highScoreValues[j] > view.highScoreValues[i]) {
                        int tempScore = view.highScoreValues[i];
                        view.highScoreValues[i] = view.highScoreValues[j];
                        view.highScoreValues[j] = tempScore;

                        String tempName = view.highScoreNames[i];
                        view.highScoreNames[i] = view.highScoreNames[j];
                        view.highScoreNames[j] = tempName;
                    }
                }
            }

            for (int i = 0; i < 5; i++) {
                if (view.highScoreNames[i] != null) {
                    g.drawString(view.highScoreNames[i], 25, value_y, Graphics.TOP | Graphics.LEFT);
                    g.drawString(": " + view.highScoreValues[i], width * 2 / 3 - 5, value_y, Graphics.TOP | Graphics.LEFT);
                    value_y += 20;
                }
            }
        }

        // Back is drawn here even though the table does not use drawSoftKeys.
        g.setFont(smallFont);
        g.setColor(255, 255, 255);
        g.drawString("Back", width - 2, height - 1, Graphics.BOTTOM | Graphics.RIGHT);
    }
}
