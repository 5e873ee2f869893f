/*
 * Runs and draws one side-scrolling round in which the player runs and then flies, on a MIDP
 * canvas. update advances a state machine and render paints it from the same fields. State 0
 * ping-pongs an intro sprite row until a slide finishes. State 1 runs up to stageLength, then
 * flies along maxAngle until respawnIfPassed picks a steeper heading. State 2 is free flight with
 * up-key boosts paid for in health, down-key bounce speed, obstacle collisions, a crash hop
 * sequence and a final score panel. Heading and speed become per-tick velocity through sine and
 * cosine tables scaled by 1024, and reset, with mode set to 8 or 9 first, restores the per-run
 * fields.
 */
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class RunnerScene {

    /**
     * Bottom edge used as the anchor for ground, scenery and buildings. Like the next two
     * constants, it is read from GameMidlet.screenHeight once, when the class is initialized, so a
     * later change to that height does not move it.
     */
    public static final int floorY;
    /**
     * Ground line that obstacles stand on, 10 pixels above floorY; collision and obstacle drawing
     * both stack hitHeight above it.
     */
    public static final int floorTopY;
    /**
     * Feet line of the player sprite, 12 pixels above floorY; jumpHeight is added to it to place
     * the player on screen.
     */
    private static final int playerBaseY;

    /**
     * Top-level phase read by update, updateState and every draw method: 0 intro, 1 run-up and
     * launch, 2 free flight. It is static, so it is shared by every instance.
     */
    public static int state;

    /**
     * Step inside the current state. In state 1, 0 is the run-up and 1 the launch flight. In state
     * 2, 1 replays the run-frame poses after a bump and 2 is free flight.
     */
    public static int subState;

    /**
     * Distance the state-1 run-up must cover before the launch begins; reset makes it 200 in mode
     * 9 and 100 in mode 8, and other modes keep the previous value.
     */
    public static int stageLength;

    /**
     * Working sky colour. drawSky resets all three channels to its own starting colour on every
     * call and raises them per row, so after a frame they all sit at the 240 cap.
     */
    public static int skyRed;

    public static int skyGreen;

    public static int skyBlue;

    public static int startOffsetY;

    /**
     * Canvas that supplies the key flags, boost flag, shadow size, menu view and sound player that
     * this scene reads and writes.
     */
    public MainCanvas view;

    /**
     * Stays 0 until set from outside. While it is 0, every scroll wrap test (scrollX >= 0) is true
     * and scrollX snaps back to 0 on each logic step.
     */
    public int screenWidth;

    public int screenHeight;

    /**
     * Gate for all of update; when false, update does nothing except advance the guide-message
     * counter.
     */
    public boolean running;

    /**
     * Gate for game logic. While running but not active, only the shadow size and cycleCounter
     * move.
     */
    public boolean active;

    private static final Random random;

    /**
     * Last result of cosScaled, overwritten on each call; sinValue below holds the same for
     * sinScaled.
     */
    public int cosValue;

    public int sinValue;

    /**
     * Fixed-point cosine table where 1024 stands for 1.0; updateVelocity only indexes it from 0 to
     * 9.
     */
    public int[] cosTable;

    public int[] sinTable;

    /**
     * Six intro images that state 0 shows in ping-pong order. Its length also bounds introFrame
     * and slideFrame and feeds the respawnIfPassed threshold.
     */
    public Image[] runFrames;

    /**
     * Intro overlays drawn at the current introFrame. slideEndFrames are clipped smaller as
     * slideFrame grows while isSliding is set.
     */
    public Image[] slideFrames;

    public Image[] slideEndFrames;

    /**
     * Images for obstacle types 0 to 2; types 3 to 5 are cut from pebbleImage instead.
     */
    public Image[] cactusFrames;

    /**
     * Scenery images. Entries 0 and 1 decorate every ground tile, and spawnObstacles picks entries
     * 1 and 2 for the two scrolling objects.
     */
    public Image[] staticObjectFrames;

    /**
     * Backdrop drawn only in mode 8; entries 2 and 3 are also drawn on their own at fixed and
     * half-speed offsets.
     */
    public Image[] buildingFrames;

    /**
     * Two bird frames; the parity of birdFrame picks which one drawWorld shows.
     */
    public Image[] birdFrames;

    public Image cloudImage;

    /**
     * Sheet cut into cells by layoutTable for pebbles, the post and the sign. The hitbox tables
     * cut obstacle types 3 to 5 from it too.
     */
    public Image pebbleImage;

    public Image groundImage;

    /**
     * Player sheet. Cell i sits at spriteOffsetX[i], spriteOffsetY[i] and is spriteWidths[i] by
     * spriteHeights[i]. Poses are drawn by clipping to that size and offsetting the image by the
     * cell origin.
     */
    public Image spriteSheet;

    /**
     * Launch track, shown only in mode 9 and cut out with the pitRects column chosen by poseTimer.
     */
    public Image trackImage;

    /**
     * Score panel shown after the death timer reaches 20, clipped to 47 by 104 pixels.
     */
    public Image panelImage;

    public Image scoreBackground;

    /**
     * Clipped to 174 minus healthLost pixels wide, so each boost tick removes one pixel and the
     * bar is gone at 174.
     */
    public Image healthBar;

    /**
     * Strip of digit glyphs, each digitWidth wide and placed left to right from 0 to 9, because
     * drawNumber shifts the strip by digit times width. It is static and must be loaded before
     * drawText runs.
     */
    public static Image digitSheet;

    /**
     * Screen positions of the intro images, indexed like runFrames; the seventh entry is beyond
     * the six images.
     */
    public static final int[] frameLeftX;

    public static final int[] frameTopY;

    /**
     * Screen positions of the slide overlays, indexed by introFrame like slideFrames.
     */
    public static final int[] slideLeftX;

    public static final int[] slideTopY;

    /**
     * Vertical lift of the ground cell drawn under the player, indexed by poseIndex 0 to 3.
     */
    public static final int[] shadowOffsets;

    /**
     * Track cells: rows are source x, source y, width and height, and the column is poseTimer (0
     * to 3).
     */
    public static final int[][] pitRects;

    /**
     * Twenty-two sprite cells. The crash finale alternates deathPose between the last two cells,
     * and the launch uses cells 4, 5 and 8 to 14.
     */
    public static final int[] spriteOffsetX;

    public static final int[] spriteOffsetY;

    public static final int[] spriteWidths;

    public static final int[] spriteHeights;

    /**
     * Pebble sheet cells: row 0 is source x, row 1 source y, row 2 width and row 3 height, and the
     * column selects the cell. Column 2 is the pebble, column 1 the post, columns 5 to 8 the sign
     * faces, and columns 0, 3 and 4 feed the hitboxes of types 4, 3 and 5.
     */
    public static final int[][] layoutTable;

    /**
     * Indexed [obstacle type][frame]. It gives the source x of each frame inside the obstacle
     * image; the Y, Widths and Heights tables below give the rest of the same rectangle.
     */
    public static final int[][] hitboxX;

    public static final int[][] hitboxY;

    public static final int[][] hitboxWidths;

    public static final int[][] hitboxHeights;

    /**
     * Poses played on the mode-9 launch and after each bump, ending on the flight pose 9, which is
     * then held.
     */
    public static final int[] runFrameOrder;

    /**
     * Frame sequence for the type-2 bump, indexed by animCounter 0 to 12; its values 0 to 4 match
     * the five frames of hitbox row 2.
     */
    public static final int[] jumpFrameOrder;

    /**
     * Vertical lift of obstacle types 0, 4 and 5, indexed by animCounter. Fourteen entries cover
     * the 0 to 13 range that the type-0 bump reaches.
     */
    public static final int[] yOffsets;

    /**
     * World x of each obstacle; on screen it sits at obstacleX minus distance.
     */
    public int[] obstacleTypes;

    private int[] obstacleX;

    public int[] staticObjectTypes;

    private int[] staticObjectX;

    /**
     * Counts active updates. Even values run the state logic, and multiples of 10 time the
     * slide-end countdown.
     */
    private int tickCounter;

    /**
     * Wraps to 0 once it passes 1000. Its parity drives pose and bird-frame alternation.
     */
    private int cycleCounter;

    /**
     * Counts ten-tick steps after the slide ends; the third step moves the scene to state 1.
     */
    private int introTicks;

    /**
     * Per-step velocity from updateVelocity. A positive speedY moves the player down, since
     * altitude above 0 means a crash.
     */
    public int speedX;

    public int speedY;

    public int playerOffsetX;

    /**
     * Ground-cell x during the launch; it moves left at 3 times speedX, and trackShift moves at 2
     * times speedX.
     */
    public int groundShift;

    public int trackShift;

    /**
     * Player's vertical screen offset from playerBaseY, negative upward. Once the player is at or
     * above half the screen height plus 10, vertical motion goes into bgOffsetY instead, so the
     * camera follows.
     */
    public int jumpHeight;

    /**
     * Intro ping-pong index 0 to 5. It stays frozen after state 0 and still scales the
     * respawnIfPassed threshold.
     */
    public int introFrame;

    public int slideFrame;

    /**
     * Current heading in degrees. targetAngle is the heading that respawnIfPassed or handleHit
     * proposes, and it takes over when larger.
     */
    public int maxAngle;

    public int targetAngle;

    /**
     * Base speed passed to updateVelocity; in state 2 bounceHeight is added to it.
     */
    public int angleBias;

    /**
     * Extra speed from 0 to 8. Holding down adds 1 per logic step and releasing removes 2; it also
     * raises the respawn threshold by 6 per unit.
     */
    public int bounceHeight;

    /**
     * World x scrolled so far. It positions obstacles and scenery, and score is distance divided
     * by 10.
     */
    public int distance;

    /**
     * Vertical position, negative upward. In state 2 a value above 0 counts as hitting the ground.
     */
    public int altitude;

    /**
     * Horizontal scroll of the tiled background, wrapped back to 0 at two or three screen widths.
     */
    public int scrollX;

    /**
     * Camera offset subtracted from every world y. Free flight clamps it to at most 0.
     */
    public int bgOffsetY;

    /**
     * Cloud jitter added to and subtracted from alternate cloud rows; it is re-rolled when the
     * camera clamps or the scroll wraps.
     */
    public int randomOffset;

    /**
     * Base distance for the next obstacle pair; lastStaticObjectDistance plays the same role for
     * scenery objects.
     */
    public int lastDistance;

    public int lastStaticObjectDistance;

    /**
     * 1 when the last collision test overlapped, else 0.
     */
    public short collisionResult;

    /**
     * Obstacle type whose sprite drawObstacles uses for both slots.
     */
    private int currentType;

    /**
     * Player sprite cell index into the sprite tables.
     */
    public int currentPose;

    /**
     * Ground-cell index 0 to 3 used by the intro and launch drawing and by shadowOffsets.
     */
    private int poseIndex;

    /**
     * Track cell column into pitRects, capped at 3 in mode 8.
     */
    private int poseTimer;

    /**
     * Health spent on boosting, from 0 to 174; boosting is refused once it reaches 174.
     */
    private int healthLost;

    /**
     * Boost ticks since the last cut-off. When it passes 10, the boost is forced off until
     * recovery.
     */
    private int healthStep;

    /**
     * Counts free-flight steps without boosting, whether consecutive or not, since boosting never
     * clears it; after 21 the boost is re-enabled.
     */
    private int recoverTick;

    /**
     * Position in runFrameOrder during pose replays.
     */
    private int introStep;

    /**
     * Bump frame and step counter that animateBump advances. animCounter also indexes yOffsets and
     * jumpFrameOrder.
     */
    private int animFrame;

    private int animCounter;

    /**
     * Type of the obstacle being bumped; only that type's hitbox and sprite use animFrame.
     */
    private int pendingHitType;

    private int idleTick;

    private int birdFrame;

    /**
     * Sprite cell of the flickering finale pose.
     */
    private int deathPose;

    /**
     * Scratch values that both the collision loop and drawObstacles overwrite. The hitWidth left
     * by drawing decides which obstacle type drawObstacles picks next.
     */
    private int typeIndex;

    private int yOffset;

    private int obstacleXCopy;

    private int hitOffsetX;

    private int hitOffsetY;

    private int hitWidth;

    private int hitHeight;

    /**
     * Crash hop sequence step, from 0 to 9, advanced on even cycles in updateState.
     */
    private int jumpPhase;

    /**
     * Finale frame count, capped at 20; at 20 the soft keys and score panel appear.
     */
    private int deathTimer;

    public int score;

    /**
     * Round variant read as 8 or 9. It picks the starting height, stage length, launch poses,
     * track and buildings.
     */
    public int mode;

    /**
     * Bird position. It is drawn at 200 minus birdX across, and at birdY minus altitude down.
     */
    private int birdY;

    private int birdX;

    /**
     * Ping-pong direction shared by introFrame and slideFrame.
     */
    private boolean reversing;

    /**
     * While set, state 0 animates slideFrame instead of introFrame. Setting slideEnded then starts
     * the countdown to state 1.
     */
    public boolean isSliding;

    public boolean slideEnded;

    /**
     * Set by respawnIfPassed when it picks a new heading; update clears it again after each angle
     * check.
     */
    private boolean landed;

    private boolean obstaclesPlaced;

    private boolean staticObjectsPlaced;

    /**
     * Set on the first collision; collisions are not tested again until respawnIfPassed clears it.
     */
    private boolean hitChecked;

    public boolean crashed;

    /**
     * While set, update calls updateState on every active tick to drive poses. In state 2,
     * clearing it lets the idle 8/9 pose alternate.
     */
    public boolean paused;

    /**
     * While set, animateBump runs every active tick for pendingHitType.
     */
    private boolean animating;

    /**
     * Last pose of the mode-8 launch sequence, set to 9 when the run-up ends.
     */
    private int endDistance;

    /**
     * canBoost allows boosting. jumpReady makes the first boost tick after recovery show the boost
     * poses.
     */
    private boolean canBoost;

    public boolean jumpReady;

    /**
     * Set when the crash hop sequence reaches its last step. From then on updateState runs the
     * finale timer instead.
     */
    private boolean finished;

    /**
     * Set by crashing obstacle types. During the crash sequence it lowers the player 10 per even
     * cycle while altitude is below 0.
     */
    private boolean hurt;

   

    /**
     * The trig tables hold 36 entries in 10-degree steps, scaled by 1024. Obstacle and static object
     * slots are fixed at two each, and the spawn and draw loops assume that.
     */
    public RunnerScene(MainCanvas view) {
        // Both stay 0 here and must be filled in before update or render, because scroll wraps and
        // full-screen clips use them.
        this.screenWidth = 0;
        this.screenHeight = 0;
        // Entry k equals 1024 times the cosine of 10k degrees, so index 6 holds 512 for 60
        // degrees.
        this.cosTable = new int[]{1024, 1007, 961, 886, 784, 657, 512, 350, 177, 0, -177, -350, -512, -657, -784, -886, -961, -1007, -1024, -1007, -961, -886, -784, -657, -512, -350, -177, 0, 177, 350, 512, 657, 784, 886, 961, 1007};
        this.sinTable = new int[]{0, 177, 350, 512, 657, 784, 886, 961, 1007, 1024, 1007, 961, 886, 784, 657, 512, 350, 177, 0, -177, -350, -512, -657, -784, -886, -961, -1007, -1024, -1007, -1007, -951, -886, -784, -657, -512, -350, -177};
        // Six intro images give the 0 to 5 ping-pong range for introFrame and slideFrame.
        this.runFrames = new Image[6];
        this.slideFrames = new Image[6];
        this.slideEndFrames = new Image[6];
        this.cactusFrames = new Image[3];
        this.staticObjectFrames = new Image[3];
        this.buildingFrames = new Image[5];
        this.birdFrames = new Image[2];
        this.obstacleTypes = new int[2];
        this.obstacleX = new int[2];
        this.staticObjectTypes = new int[2];
        this.staticObjectX = new int[2];
        this.tickCounter = 0;
        this.cycleCounter = 0;
        this.introStep = 0;
        this.jumpReady = false;
        this.finished = false;
        this.hurt = false;
        this.view = view;
    }

    /**
     * Clears the per-run counters and flags, resets the canvas key, boost and menu state, and sets
     * mode-dependent start heights. mode must already be 8 or 9, or the previous heights and stage
     * length stay.
     */
    public final void reset() {
        state = 0;
        if (mode == 9) {
            altitude = bgOffsetY = jumpHeight = 0;
            stageLength = 200;
        } else if (mode == 8) {
            // The assignment inside the expression runs first: jumpHeight becomes -26, bgOffsetY
            // is -180 minus -26, which is -154, and altitude is -26 plus -154, which is -180. The
            // mode-8 round therefore starts 180 units up, split between player offset and camera.
            bgOffsetY = -180 - (jumpHeight = -26);
            altitude = jumpHeight + bgOffsetY;
            stageLength = 100;
        }
        // Chained assignment zeroes all of these in one statement, from slideFrame outward.
        subState = angleBias = bounceHeight = speedY = speedX = introTicks = introFrame = (slideFrame = 0);
        tickCounter = cycleCounter = 0;
        collisionResult = 0;
        groundShift = 0;
        playerOffsetX = 0;
        distance = 0;
        scrollX = 0;
        lastDistance = 0;
        lastStaticObjectDistance = 0;
        maxAngle = 0;
        targetAngle = 0;
        currentType = 0;
        currentPose = 0;
        poseIndex = 0;
        trackShift = 0;
        poseTimer = 0;
        animFrame = 0;
        animCounter = 0;
        birdFrame = 0;
        healthStep = (recoverTick = (healthLost = 0));
        introStep = 0;
        pendingHitType = 0;
        idleTick = 0;
        deathPose = (birdX = (birdY = 0));
        jumpPhase = 0;
        deathTimer = 0;
        subState = 0;
        score = 0;
        randomOffset = 0;
        birdY = 0;
        birdFrame = 0;
        isSliding = reversing = false;
        landed = (slideEnded = false);
        staticObjectsPlaced = (obstaclesPlaced = false);
        crashed = (hitChecked = false);
        paused = false;
        // Boosting is allowed from the start, and the first boost tick shows the boost poses
        // because jumpReady is set.
        canBoost = true;
        endDistance = 0;
        animating = false;
        jumpReady = true;
        finished = false;
        hurt = false;
        // Clears canvas flags so a boost or game-over screen from the previous round does not
        // carry into the new one.
        view.boosting = false;
        view.displayGameOver = false;
        skyRed = 54;
        skyGreen = 180;
        skyBlue = 240;
        startOffsetY = -(GameMidlet.screenHeight * 2);
        // Closes any menu or confirm dialog and sets the menu back to three items at the first
        // entry.
        view.menuView.menuOpen = false;
        view.menuView.confirmOpen = false;
        view.menuView.confirmed = false;
        view.menuView.showingIntro = false;
        view.menuView.selectedIndex = 0;
        view.menuView.menuItemCount = 3;
        view.menuView.introFrames = 0;
        view.menuView.frameCounter = 0;
        // Drops held keys so a key still down from the menu does not boost or bounce at once.
        view.resetKeys();
    }

    /**
     * Advances the scene by one call. Shadow size and cycleCounter move on every running call,
     * poses and bump frames on every active call, and movement, collisions and spawning only on
     * even tickCounter values.
     */
    public final void update() {
        if (view.gameStartPending) {
            // Counts calls while the start prompt is pending, even when the scene is not running.
            view.displayGuideMessage++;
        }
        if (running) {
            // Near the ground the held up key shrinks the shadow, letting it fall no lower
            // than -1, and releasing the key grows it back up to 51. Higher up the shadow is
            // zeroed.
            if (altitude > -60) {
                if (view.upKeyHeld == 1) {
                    // Shrinking stops once shadowWidth reaches -1, and growth stops at 51,
                    // matching the existing bounds note.
                    if (view.shadowWidth >= 0) {
                        view.shadowWidth--;
                    }
                } else if (view.shadowWidth <= 50) {
                    view.shadowWidth++;
                }
            } else {
                view.shadowWidth = 0;
                view.shadowHeight = 0;
            }
            ++cycleCounter;
            if (cycleCounter > 1000) {
                cycleCounter = 0;
            }
            if (active) {
                ++tickCounter;
                // updateState runs on every tick here, unlike the movement logic below, so pose
                // changes are timed by cycleCounter parity inside it.
                if (paused) {
                    updateState();
                }
                // The bump animation advances on every tick while animating is set.
                if (animating) {
                    animateBump(pendingHitType);
                }
                // Movement logic runs only on even ticks, half the call rate.
                if (tickCounter % 2 == 0) {
                    switch (state) {
                        case 0: {
                            if (!isSliding) {
                                if (!reversing) {
                                    // Ping-pong trace: 0,1,2,3,4,5, then 6 exceeds 5, so the
                                    // direction flips and the index jumps to 4; going down it
                                    // passes 3,2,1,0, and at -1 it flips again and jumps to 1.
                                    ++introFrame;
                                    if (introFrame > runFrames.length - 1) {
                                        reversing = true;
                                        introFrame = runFrames.length - 2;
                                    }
                                    break;
                                }
                                --introFrame;
                                if (introFrame < 0) {
                                    reversing = false;
                                    introFrame = 1;
                                    break;
                                }
                                break;
                            } else {
                                // slideFrame ping-pongs the same way and shares the reversing flag
                                // with introFrame, using the runFrames bounds.
                                if (!slideEnded) {
                                    if (!reversing) {
                                        ++slideFrame;
                                        if (slideFrame > runFrames.length - 1) {
                                            reversing = true;
                                            slideFrame = runFrames.length - 2;
                                        }
                                        break;
                                    }
                                    --slideFrame;
                                    if (slideFrame < 0) {
                                        reversing = false;
                                        slideFrame = 1;
                                        break;
                                    }
                                    break;
                                } else if (tickCounter % 10 == 0) {
                                    ++introTicks;
                                    if (introTicks > 2) {
                                        state = 1;
                                        paused = true;
                                        subState = 0;
                                        introTicks = 0;
                                        isSliding = false;
                                        slideEnded = false;
                                        break;
                                    }
                                    break;
                                } else {
                                    break;
                                }
                            }
                        }
                        case 1: {
                            switch (subState) {
                                case 0: {
                                    // Run-up adds 10 per logic step, so mode 9 (200) takes 20
                                    // steps and mode 8 (100) takes 10.
                                    if (distance < stageLength) {
                                        distance += 10;
                                        scrollX += 10;
                                        if (scrollX >= screenWidth * 3) {
                                            scrollX = 0;
                                            break;
                                        }
                                        break;
                                    } else {
                                        // Run-up is over. Mode 9 starts a type-0 bump animation
                                        // with pendingHitType 0 from reset for the launch. Mode 8
                                        // instead sets the pose that its launch pose sequence ends
                                        // on.
                                        subState = 1;
                                        poseIndex = 0;
                                        if (mode == 9) {
                                            animating = true;
                                            animFrame = (animCounter = 0);
                                            introStep = 0;
                                            break;
                                        }
                                        if (mode == 8) {
                                            endDistance = 9;
                                            break;
                                        }
                                        break;
                                    }
                                }
                                case 1: {
                                    // Launch flight: velocity comes from maxAngle at speed
                                    // angleBias, with no bounce added.
                                    updateVelocity(maxAngle, angleBias);
                                    // Camera rule: the player sprite moves until it reaches the
                                    // line at half the screen plus 10, and after that the
                                    // background scrolls instead.
                                    if (playerBaseY + jumpHeight > screenHeight / 2 + 10) {
                                        jumpHeight += speedY;
                                    } else {
                                        bgOffsetY += speedY;
                                    }
                                    distance += speedX;
                                    altitude += speedY;
                                    scrollX += speedX;
                                    if (scrollX >= screenWidth * 2) {
                                        scrollX = 0;
                                    }
                                    if (!landed) {
                                        respawnIfPassed();
                                    }
                                    // A steeper heading from respawnIfPassed ends the launch. The
                                    // scene enters state 2 free flight at that heading, and
                                    // lastDistance is set so the first obstacle pair spawns 400
                                    // and 800 units ahead.
                                    if (targetAngle > maxAngle) {
                                        landed = false;
                                        maxAngle = targetAngle;
                                        state = 2;
                                        paused = false;
                                        lastDistance = distance;
                                        subState = 2;
                                        landed = false;
                                    } else {
                                        landed = false;
                                    }

                                    // The ground cell is pushed left only while its right edge
                                    // plus 25 is still at or right of x 0, so it stops once it is
                                    // off screen.
                                    if (groundShift + spriteWidths[poseIndex] + 25 >= 0) {
                                        groundShift -= 3 * speedX;
                                        trackShift -= 2 * speedX;
                                        break;
                                    }
                                    break;
                                }
                            }
                            break;
                        }
                        case 2: {
                            // Reaching altitude above 0 is a ground crash. It cancels any boost
                            // and starts the hop sequence with paused set so updateState drives
                            // it.
                            if (altitude > 0 && !crashed) {
                                crashed = true;
                                if (view.upKeyHeld == 1) {
                                    view.upKeyHeld = 0;
                                    view.boosting = false;
                                }
                                paused = true;
                                jumpPhase = 0;
                                currentPose = 17;
                            }
                            if (!crashed) {
                                // Free flight speed is the base speed plus the current
                                // bounceHeight, so holding down speeds the player up along the
                                // heading.
                                updateVelocity(maxAngle, angleBias + bounceHeight);
                                switch (subState) {
                                    case 1: {
                                        // After a bump the player keeps moving along the reflected
                                        // heading while updateState replays the run poses. A new
                                        // steeper heading from respawnIfPassed returns the scene
                                        // to subState 2.
                                        if (playerBaseY + jumpHeight > screenHeight / 2 + 10) {
                                            jumpHeight += speedY;
                                        } else {
                                            bgOffsetY += speedY;
                                        }
                                        distance += speedX;
                                        altitude += speedY;
                                        scrollX += speedX;
                                        if (!landed) {
                                            respawnIfPassed();
                                        }
                                        if (targetAngle > maxAngle) {
                                            landed = false;
                                            maxAngle = targetAngle;
                                            subState = 2;
                                            landed = false;
                                            break;
                                        }
                                        landed = false;
                                        break;
                                    }
                                    case 2: {
                                        // Bounce trace: holding down for three steps gives 1, 2, 3
                                        // and pose 17; releasing gives 1 and then 0.
                                        if (view.downKeyHeld == 1) {
                                            if (++bounceHeight > 8) {
                                                bounceHeight = 8;
                                            }
                                            currentPose = 17;
                                        } else if (view.downKeyHeld == 0) {
                                            bounceHeight -= 2;
                                            if (bounceHeight < 0) {
                                                bounceHeight = 0;
                                            }
                                        }
                                        // Boost tick: each one costs one health pixel. After 11
                                        // consecutive ticks healthStep passes 10 and the boost is
                                        // cut off until recovery.
                                        if (view.upKeyHeld == 1 && healthLost < 174 && canBoost) {
                                            ++healthStep;
                                            ++healthLost;
                                            if (healthStep > 10) {
                                                canBoost = false;
                                                view.upKeyHeld = 0;
                                                view.boosting = false;
                                                paused = false;
                                                healthStep = 0;
                                            }
                                            if (playerBaseY + jumpHeight > screenHeight / 2 + 10) {
                                                // Moving 3 times speedY the other way lifts the
                                                // player against the current fall. For example, with
                                                // speedY 2, jumpHeight drops by 6.
                                                jumpHeight -= 3 * speedY;
                                            } else {
                                                bgOffsetY -= 3 * speedY;
                                            }
                                            altitude -= 3 * speedY;
                                            // Halves horizontal speed for this step only (10
                                            // becomes 5), since updateVelocity recomputes speedX
                                            // on the next step.
                                            speedX -= speedX >> 1;
                                            // Only the first boost tick after recovery sets paused
                                            // and the canvas boost flag, which makes updateState
                                            // alternate the boost poses 15 and 16.
                                            if (jumpReady) {
                                                if (canBoost) {
                                                    paused = true;
                                                    view.boosting = true;
                                                }
                                                jumpReady = false;
                                            }
                                        } else {
                                            // Without boost the player falls. The camera is
                                            // brought back down first while bgOffsetY is negative,
                                            // and the sprite moves only after that.
                                            if (bgOffsetY < 0) {
                                                bgOffsetY += speedY;
                                            } else {
                                                jumpHeight += speedY;
                                            }
                                            if (++recoverTick > 20) {
                                                canBoost = true;
                                                jumpReady = true;
                                                recoverTick = 0;
                                            }
                                            altitude += speedY;
                                        }
                                        distance += speedX;
                                        scrollX += speedX;
                                        // The camera may not sink below 0. When it would, it is
                                        // pinned there and the cloud jitter is re-rolled between 0
                                        // and 100.
                                        if (bgOffsetY > 0) {
                                            bgOffsetY = 0;
                                            randomOffset = randomInt(0, 100);
                                        }
                                        break;
                                    }
                                }
                                // With no pose sequence running, idleTick parity alternates poses
                                // 8 and 9 on each logic step.
                                if (!paused) {
                                    if (++idleTick > 1000) {
                                        idleTick = 0;
                                    }
                                    if (idleTick % 2 == 0) {
                                        currentPose = 8;
                                    } else {
                                        currentPose = 9;
                                    }
                                }
                            } else if (!paused) {
                                crashed = true;
                                paused = true;
                                jumpPhase = 0;
                                currentPose = 17;
                            }
                            if (!hitChecked) {
                                // Tests each obstacle slot against the player using the bumped
                                // type's current animation frame, so the hitbox follows the bump
                                // animation.
                                for (int i = 0; i < obstacleX.length; ++i) {
                                    typeIndex = obstacleTypes[i];
                                    obstacleXCopy = obstacleX[i];
                                    // Only the bumped type takes the bump animation's frame.
                                    int frame = typeIndex == pendingHitType ? animFrame : 0;
                                    hitOffsetX = hitboxX[typeIndex][frame];
                                    hitOffsetY = hitboxY[typeIndex][frame];
                                    hitWidth = hitboxWidths[typeIndex][frame];
                                    hitHeight = hitboxHeights[typeIndex][frame];
                                    // Player box: it starts 7 pixels in from x 16 plus
                                    // playerOffsetX and is 14 pixels narrower than the pose cell,
                                    // with its top at the cell height above the feet. The obstacle
                                    // box stands on floorTopY and is shifted by the camera.
                                    collisionResult = checkCollision(16 + playerOffsetX + 7, playerBaseY - spriteHeights[currentPose] + jumpHeight, spriteWidths[currentPose] - 14, spriteHeights[currentPose], obstacleXCopy - distance, floorTopY - hitHeight - bgOffsetY, hitWidth, hitHeight);
                                    if (collisionResult > 0) {
                                        hitChecked = true;
                                        handleHit(maxAngle, angleBias + bounceHeight, typeIndex);
                                    }
                                }
                            }
                            // Wrap back at two screen widths, and re-roll the cloud jitter between
                            // 0 and 200.
                            if (scrollX >= screenWidth * 2) {
                                scrollX = 0;
                                randomOffset = randomInt(0, 200);
                            }
                            // Once the second obstacle has fully passed the left edge, by its
                            // frame-0 width, the pair is rebuilt from the current distance. This
                            // waits while a bump animation plays, so the bumped sprite stays put
                            // until it ends.
                            if (obstacleX[obstacleX.length - 1] - distance < -hitboxWidths[obstacleTypes[1]][0] && !animating) {
                                obstaclesPlaced = false;
                                lastDistance = distance;
                            }
                            if (!obstaclesPlaced) {
                                spawnObstacles(0);
                            }
                            // Scenery objects are rebuilt the same way, using the image width of
                            // the last object.
                            if (staticObjectX[staticObjectX.length - 1] - distance < -staticObjectFrames[staticObjectTypes[staticObjectX.length - 1]].getWidth()) {
                                staticObjectsPlaced = false;
                                lastStaticObjectDistance = distance;
                            }
                            if (!staticObjectsPlaced) {
                                spawnObstacles(1);
                            }
                            score = distance / 10;
                            // cycleCounter % 1 is 0 for every value, so the bird moves on every
                            // free-flight logic step; with speedX 8 it moves 10.
                            if (cycleCounter % 1 == 0) {
                                birdX += speedX + (speedX >> 2);
                                // The bird starts at x 200 and drifts at 1.25 times the player
                                // speed. Once it has fully left the left edge it reappears with a
                                // random height between -160 and 0.
                                if (200 - birdX <= -(birdFrames[0].getWidth() + 10)) {
                                    birdX = 0;
                                    birdY = randomInt(-160, 0);
                                }
                            }
                            // Bird frame advances on even cycles, so each bird image stays up for
                            // two cycles.
                            if (cycleCounter % 2 == 0) {
                                ++birdFrame;
                                if (birdFrame > 1000) {
                                    birdFrame = 0;
                                }
                                return;
                            }
                            return;
                        }
                    }
                }
            }
        }
    }

    /**
     * Steps the bump animation for obstacle types 0 to 2. Types 0 and 1 alternate frames 0 and 1,
     * and type 2 follows jumpFrameOrder. The counter is incremented before the checks, so
     * animCounter below 1 happens only on the step where it wraps to 0. The hit sound therefore
     * plays as the animation ends.
     */
    private final void animateBump(int hitType) {
        switch (hitType) {
            case 0: {
                ++animCounter;
                // Type 0 runs 13 steps with animCounter 1 to 13; the 14th step passes 13, clears
                // animating and resets to frame 0.
                if (animCounter > 13) {
                    animating = false;
                    animCounter = (animFrame = 0);
                }
                animFrame = animCounter % 2;
                if (animCounter < 1) {
                    if (view.musicEnabled) {
                        view.midlet.stopSounds();
                        view.midlet.playSound((byte) 1);
                        break;
                    }
                    break;
                } else {
                    break;
                }
            }
            case 1: {
                ++animCounter;
                // Type 1 is shorter: the eighth step passes 7 and ends it.
                if (animCounter > 7) {
                    animCounter = 0;
                    animating = false;
                    animFrame = 0;
                }

                animFrame = animCounter % 2;
                if (animCounter < 1) {
                    if (view.musicEnabled) {
                        view.midlet.stopSounds();
                        view.midlet.playSound((byte) 1);
                        break;
                    }
                    break;
                } else {
                    break;
                }
            }
            case 2: {
                ++animCounter;
                // Type 2 ends on the 13th step. Until then, animCounter from 1 to 12 picks the
                // frame from jumpFrameOrder.
                if (animCounter > 12) {
                    animating = false;
                    animCounter = (animFrame = 0);
                }
                animFrame = jumpFrameOrder[animCounter];
                if (animCounter < 1) {
                    if (view.musicEnabled) {
                        view.midlet.stopSounds();
                        view.midlet.playSound((byte) 1);
                        return;
                    }
                    return;
                } else {
                    return;
                }
            }
        }
    }

    /**
     * Drives poses and the crash finale while paused is set; update calls it on every active tick.
     * Pose steps are timed by cycleCounter parity, so most sequences advance every second call.
     */
    private final void updateState() {
        switch (state) {
            case 0: {
                break;
            }
            case 1: {
                switch (subState) {
                    case 0: {
                        // Run-up pose: cells 4 and 5 alternate with cycleCounter parity, and the
                        // ground cell follows as 0 and 1.
                        if (cycleCounter % 2 == 0) {
                            currentPose = 4;
                            poseIndex = 0;
                            return;
                        }
                        currentPose = 5;
                        poseIndex = 1;
                        break;
                    }
                    default: {
                        if (subState == 1) {
                            if (mode == 9) {
                                // Mode-9 launch plays runFrameOrder one entry per even cycle. Past
                                // the end it holds the last entry, pose 9, and clears paused,
                                // which stops these calls.
                                if (introStep < runFrameOrder.length) {
                                    currentPose = runFrameOrder[introStep];
                                    if (cycleCounter % 2 == 0) {
                                        ++introStep;
                                    }
                                    if (introStep > runFrameOrder.length - 1) {
                                        introStep = runFrameOrder.length - 1;
                                        paused = false;
                                    }
                                }
                            } else if (mode == 8) {
                                // Mode 8 counts the pose up by one per even cycle from wherever
                                // the run-up left it, with the ground cell and track column capped
                                // at 3. For example, from pose 4 it reaches 8 after four even
                                // cycles, and then alternates 9 and 8 by parity.
                                if (cycleCounter % 2 == 0) {
                                    ++currentPose;
                                    ++poseIndex;
                                    ++poseTimer;
                                    if (poseIndex > 3) {
                                        poseIndex = 3;
                                        poseTimer = 3;
                                    }
                                }
                                if (currentPose < endDistance - 1) {
                                    return;
                                }
                                if (cycleCounter % 2 == 0) {
                                    currentPose = endDistance;
                                    return;
                                }
                                currentPose = endDistance - 1;
                                return;
                            } else {
                                break;
                            }
                        }
                        break;
                    }
                }
                break;
            }
            case 2: {
                if (!crashed) {
                    switch (subState) {
                        default: {
                            if (subState == 1) {
                                // Post-bump replay of runFrameOrder. It works like the mode-9
                                // launch and clears paused at the end so the idle 8/9 poses
                                // resume.
                                if (introStep < runFrameOrder.length) {
                                    currentPose = runFrameOrder[introStep];
                                    if (cycleCounter % 2 == 0) {
                                        ++introStep;
                                    }
                                    if (introStep > runFrameOrder.length - 1) {
                                        introStep = runFrameOrder.length - 1;
                                        paused = false;
                                        return;
                                    }
                                    return;
                                } else {
                                    return;
                                }
                            } else if (subState != 2) {
                                return;
                            }
                            // While boosting, poses 15 and 16 alternate by parity; otherwise the
                            // current pose is left alone.
                            if (view.boosting) {
                                if (cycleCounter % 2 == 0) {
                                    currentPose = 15;
                                    return;
                                }
                                currentPose = 16;
                            }
                            return;
                        }
                    }
                } else if (!finished) {
                    if (cycleCounter % 2 == 0) {
                        // Crash hops, one step per even cycle. Steps 0, 1 and 5 wait. Steps 2 and
                        // 6 raise 20 with pose 6, steps 3 and 7 show pose 9, and steps 4 and 8
                        // lower 20. So jumpHeight nets to zero, and step 9 sets pose 18 and
                        // finishes.
                        switch (jumpPhase) {
                            case 0: {
                                ++jumpPhase;
                                break;
                            }
                            case 1: {
                                ++jumpPhase;
                                break;
                            }
                            case 2:
                            case 6: {
                                jumpHeight -= 20;
                                currentPose = 6;
                                ++jumpPhase;
                                break;
                            }
                            case 3:

                            case 7: {
                                currentPose = 9;
                                ++jumpPhase;
                                break;
                            }
                            case 4: {
                                jumpHeight += 20;
                                currentPose = 17;
                                ++jumpPhase;
                                break;
                            }
                            case 5: {
                                ++jumpPhase;
                                break;
                            }
                            case 8: {
                                jumpHeight += 20;
                                ++jumpPhase;
                                break;
                            }
                            case 9: {
                                currentPose = 18;
                                finished = true;
                                break;
                            }
                        }
                    }

                    // The world keeps scrolling during the hops. A hurt player also sinks 10 per
                    // even cycle while above ground; for example, altitude -35 goes to -25, -15,
                    // -5 and then 5, where sinking stops.
                    if (cycleCounter % 2 == 0) {
                        scrollX += speedX;
                        distance += speedX;
                        if (scrollX >= screenWidth * 2) {
                            scrollX = 0;
                        }
                        if (hurt && altitude < 0) {
                            jumpHeight += 10;
                            altitude += 10;
                            break;
                        }
                        break;
                    } else {
                        break;
                    }
                } else {
                    // Finale: deathTimer counts even cycles up to 20 and then holds there. Before
                    // that, deathPose flickers between the last two sprite cells by parity.
                    if (cycleCounter % 2 == 0) {
                        ++deathTimer;
                    }
                    if (deathTimer >= 20) {
                        deathTimer = 20;
                        break;
                    }
                    if (cycleCounter % 2 == 0) {
                        deathPose = spriteOffsetX.length - 1;
                        break;
                    }
                    deathPose = spriteOffsetX.length - 2;
                    break;
                }
            }
        }
    }

    /**
     * Reflects the heading and reacts by type: types 0 to 2 start a bump animation, and types 3 to
     * 5 crash and hurt the player. Any active boost is cancelled. For a bump, maxAngle takes the
     * reflected value, so a heading of 105 becomes 75 and the player moves upward.
     */
    private final void handleHit(int maxAngle, int angleBias, int obstacleType) {
        setTargetAngle(maxAngle);
        switch (obstacleType) {
            case 0:
            case 1:
            case 2: {
                animating = true;
                animCounter = (animFrame = 0);
                introStep = 0;
                break;
            }
            case 3: {
                crashed = true;
                if (view.upKeyHeld == 1) {
                    view.upKeyHeld = 0;
                    view.boosting = false;
                }
                hurt = true;
                break;
            }
            case 4: {
                crashed = true;
                if (view.upKeyHeld == 1) {
                    view.upKeyHeld = 0;
                    view.boosting = false;
                }
                hurt = true;
                break;
            }
            case 5: {
                crashed = true;
                if (view.upKeyHeld == 1) {
                    view.upKeyHeld = 0;
                    view.boosting = false;
                }
                hurt = true;
                break;
            }
        }
        if (view.boosting) {
            view.boosting = false;
            view.upKeyHeld = 0;
        }

        // Only a non-crashing hit queues the bump: pendingHitType selects the animateBump
        // branch, and subState 1 replays the run-frame intro before the player flies again.
        if (!crashed) {
            paused = true;
            subState = 1;
            pendingHitType = obstacleType;
            this.maxAngle = targetAngle;
        }

    }

    /**
     * Returns 1 when the boxes overlap horizontally and the first box's bottom is at or below the
     * second box's top, else 0. Only the top edge of the second box is tested vertically. For
     * example, a player spanning x 23 to 72 meets an obstacle starting at x 60 that is 56 wide.
     */
    private final short checkCollision(int x1, int y1, int width1, int height1, int x2, int y2, int width2, int height2) {
        return (short) ((y1 + height1 >= y2 && x1 + width1 >= x2 && x1 < x2 + width2) ? 1 : 0);
    }

    /**
     * Group 0 rebuilds the ground-obstacle pair 400 and 800 units past lastDistance, with random
     * types 0..5. Group 1 rebuilds the static object pair at a random 500..1000 past
     * lastStaticObjectDistance, the second one a further 1000 units on. Each group is flagged as
     * placed so the pair is not rebuilt until it scrolls off.
     */
    private final void spawnObstacles(int group) {
        switch (group) {
            case 0: {
                for (int i = 0; i < obstacleX.length; ++i) {
                    // Types run 0..5 to match the six rows of the hitbox tables. Types 3..5 crash
                    // the player in handleHit; types 0..2 only bump.
                    obstacleTypes[i] = randomInt(0, 5);
                    // For example, with lastDistance 1230 the two obstacles sit at world x 1630
                    // and 2030.
                    obstacleX[i] = lastDistance + 400 + i * 400;
                }
                obstaclesPlaced = true;
                break;
            }
            case 1: {
                // The loop bound comes from obstacleX, so staticObjectX and staticObjectTypes must be
                // at least as long as obstacleX.
                for (int i = 0; i < obstacleX.length; ++i) {
                    // Only frames 1 and 2 are chosen, so staticObjectFrames[0] never appears as a
                    // spawned object.
                    staticObjectTypes[i] = randomInt(1, 2);
                    // For example, with lastStaticObjectDistance 0 and rolls of 600 and 900, the
                    // objects sit at 600 and 1900.
                    staticObjectX[i] = lastStaticObjectDistance + randomInt(500, 1000) + i * 1000;
                }
                staticObjectsPlaced = true;
                break;
            }
        }
    }

    /**
     * Once the player climbs past a height threshold, a new heading is proposed and collisions are
     * re-armed. Threshold trace: with speed 8, introFrame 2, screen height 320 and ground image
     * height 40, it is 48 plus 4 times (920 / 14 = 65), which is 308. It fires when altitude is
     * below -308.
     */
    private final void respawnIfPassed() {
        int threshold = (angleBias + bounceHeight) * 6 + (runFrames.length - introFrame) * ((3 * screenHeight - groundImage.getHeight()) / (runFrames.length + 8));
        if (altitude < -threshold) {
            // The proposal mirrors maxAngle to 180 minus maxAngle, adds 2 to 10 if bounce is above
            // 4, and then clamps the result. update switches heading only if the result is larger
            // than maxAngle.
            setTargetAngle(maxAngle);
            if (bounceHeight > 4) {
                targetAngle += randomInt(2, 10);
            }
            targetAngle = clampAngle(targetAngle);
            bounceHeight = 0;
            landed = true;
            hitChecked = false;
        }
    }

    /**
     * Leaves angles from 101 to 109 alone and replaces anything else with a random value in that
     * range, so every result lies between 101 and 109.
     */
    private final int clampAngle(int angle) {
        if (angle <= 100 || angle >= 110) {
            angle = randomInt(101, 109);
        }
        return angle;
    }

    /**
     * Clears to black, then paints back to front: world, obstacles, player and HUD. Each draw
     * method sets its own clips.
     */
    public final void render(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, screenWidth, screenHeight);
        {
            drawWorld(g);
            drawObstacles(g);
            drawPlayer(g);
            drawHud(g);
        }
        g.setColor(255, 0, 0);
        byte lineLength = 16;
        // Seven red rows, each one pixel lower, starting one pixel further right and two pixels
        // shorter: 16 pixels wide at the top and 4 at the bottom.
        for (byte i = 0; i < 7; ++i) {
            g.drawLine(220 + i, screenHeight - 10 + i, 220 + i + lineLength, screenHeight - 10 + i);
            lineLength -= 2;
        }
        // Soft keys appear only once the crash finale has finished its 20-step timer.
        if (finished && deathTimer >= 20) {
            view.menuView.drawSoftKeys(g, true);
        }

        // Start prompt: a yellow rounded box centred on the screen with a black outline drawn one
        // pixel up and left.
        if (view.gameStartPending) {
            Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
            g.setColor(242, 217, 2);
            g.fillRoundRect((screenWidth >> 1) - 36, 6, 71, 26, 8, 8);
            g.setColor(0);
            g.drawRoundRect((screenWidth >> 1) - 37, 5, 71, 26, 8, 8);
            g.setFont(font);
            g.drawString("Press 5", screenWidth >> 1, 10, Graphics.HCENTER | Graphics.TOP);
        }
    }

    /**
     * Paints the sky, bird, cloud rows, ground tiles with fixed scenery, mode-8 buildings, pebble
     * and sign cells, and the two spawned scenery objects. Everything is shifted by scrollX or
     * distance across and by bgOffsetY down.
     */
    private final void drawWorld(Graphics g) {
        drawSky(g);
        if (birdFrame % 2 == 0) {
            g.drawImage(birdFrames[0], 200 - birdX, birdY - altitude, Graphics.TOP | Graphics.LEFT);
        } else {
            g.drawImage(birdFrames[1], 200 - birdX, birdY - altitude, Graphics.TOP | Graphics.LEFT);
        }
        // Cloud row y is minus the row index times (60 plus the cloud height), minus bgOffsetY,
        // plus or minus the jitter, and odd rows sit 40 lower. Rows further up stay off screen
        // until the camera offset goes negative enough to bring them down.
        for (int tileRow = 0; tileRow < 8; ++tileRow) {
            for (int tileOffset = 0; tileOffset < 2; ++tileOffset) {
                if (tileRow % 2 == 0) {
                    g.drawImage(cloudImage, -scrollX + cloudImage.getWidth() + 80, -(tileRow * (60 + cloudImage.getHeight())) - bgOffsetY + randomOffset, Graphics.TOP | Graphics.LEFT);
                    g.drawImage(cloudImage, -scrollX + cloudImage.getWidth() + 160, -(tileRow * (60 + cloudImage.getHeight())) - bgOffsetY - randomOffset, Graphics.TOP | Graphics.LEFT);
                    g.drawImage(cloudImage, -scrollX + cloudImage.getWidth() + 80, -(tileRow * (60 + cloudImage.getHeight())) - bgOffsetY + randomOffset, Graphics.TOP | Graphics.LEFT);
                } else {
                    g.drawImage(cloudImage, -scrollX + cloudImage.getWidth() + 120, -(tileRow * (60 + cloudImage.getHeight()) - 40) - bgOffsetY - randomOffset, Graphics.TOP | Graphics.LEFT);
                    g.drawImage(cloudImage, -scrollX + cloudImage.getWidth() + 80, -(tileRow * (60 + cloudImage.getHeight()) - 40) - bgOffsetY + randomOffset, Graphics.TOP | Graphics.LEFT);
                    g.drawImage(cloudImage, -scrollX + cloudImage.getWidth() + 120, -(tileRow * (60 + cloudImage.getHeight()) - 40) - bgOffsetY - randomOffset, Graphics.TOP | Graphics.LEFT);
                }
            }
        }
        // Three ground tiles side by side starting at -scrollX; with the scroll wrap at two or
        // three widths this keeps the ground seamless.
        for (int groundTile = 0; groundTile < 3; ++groundTile) {
            g.drawImage(groundImage, -scrollX + groundTile * groundImage.getWidth(), floorY - bgOffsetY, Graphics.BOTTOM | Graphics.LEFT);
            g.drawImage(staticObjectFrames[1], -scrollX + groundTile * groundImage.getWidth() + 160, floorY - 40 - bgOffsetY, Graphics.BOTTOM | Graphics.LEFT);
            g.drawImage(staticObjectFrames[0], -scrollX + groundTile * groundImage.getWidth() + 180, floorY - 40 - bgOffsetY, Graphics.BOTTOM | Graphics.LEFT);
        }
        // Mode-8 backdrop scrolls with distance. Building 3 alone moves at half speed, using
        // distance shifted right by one.
        if (mode == 8) {
            g.drawImage(buildingFrames[2],  -34 - distance, floorY - 34 - bgOffsetY,
                    Graphics.BOTTOM | Graphics.LEFT);
            g.drawImage(buildingFrames[3], 96  - (distance >> 1), floorY - 34 - bgOffsetY,
                    Graphics.BOTTOM | Graphics.LEFT);
            for (int i = 0; i < buildingFrames.length; i++) {
                g.setClip(0, 0, screenWidth, screenHeight);
                g.drawImage(buildingFrames[i], 16 + i * 140 - distance, floorY - 34 - bgOffsetY, Graphics.BOTTOM | Graphics.LEFT);
            }
            
        }
        if (state != 0) {
            for (int groundTile = 0; groundTile < 3; ++groundTile) {
                int pebbleX = -scrollX + (groundTile * groundImage.getWidth() + 35);
                // Each pebble is cut from pebbleImage by clipping to cell 2 and shifting the sheet
                // by the cell origin. There are two pebbles per tile on each of two heights, 55
                // pixels apart.
                g.setClip(pebbleX, floorY - 29 - layoutTable[3][2] - bgOffsetY, layoutTable[2][2], layoutTable[3][2]);
                g.drawImage(pebbleImage, pebbleX - layoutTable[0][2], floorY - 41 - layoutTable[3][2] - bgOffsetY - layoutTable[1][2], Graphics.TOP | Graphics.LEFT);
                pebbleX = -scrollX + groundTile * groundImage.getWidth() + 35 + 55;
                g.setClip(pebbleX, floorY - 29 - layoutTable[3][2] - bgOffsetY, layoutTable[2][2], layoutTable[3][2]);
                g.drawImage(pebbleImage, pebbleX - layoutTable[0][2], floorY - 41 - layoutTable[3][2] - bgOffsetY - layoutTable[1][2], Graphics.TOP | Graphics.LEFT);
                pebbleX = -scrollX + (groundTile * groundImage.getWidth() + 35);
                g.setClip(pebbleX, floorY - 79 - layoutTable[3][2] - bgOffsetY, layoutTable[2][2], layoutTable[3][2]);
                g.drawImage(pebbleImage, pebbleX - layoutTable[0][2], floorY - 79 - layoutTable[3][2] - bgOffsetY - layoutTable[1][2], Graphics.TOP | Graphics.LEFT);
                pebbleX = -scrollX + groundTile * groundImage.getWidth() + 35 + 55;
                g.setClip(pebbleX, floorY - 79 - layoutTable[3][2] - bgOffsetY, layoutTable[2][2], layoutTable[3][2]);
                g.drawImage(pebbleImage, pebbleX - layoutTable[0][2], floorY - 79 - layoutTable[3][2] - bgOffsetY - layoutTable[1][2], Graphics.TOP | Graphics.LEFT);
                // Post cell 1 is placed 9 pixels left of the first pebble column. The sign cell is
                // centred on the post, 42 pixels below the post's computed top.
                int postX = -scrollX + groundTile * groundImage.getWidth() + 35 - 9;
                int postY = floorY - 79 - layoutTable[3][2] - layoutTable[3][1] - bgOffsetY;
                g.setClip(postX, postY + 30, layoutTable[2][1], layoutTable[3][1]);
                g.drawImage(pebbleImage, postX - layoutTable[0][1], postY + 30 - layoutTable[1][1], Graphics.TOP | Graphics.LEFT);
                // Types above 2 all share layout column 8; types 0..2 use columns 5..7.
                int signFrame = currentType > 2 ? 8 : currentType + 5;
                int signX = postX + (layoutTable[2][1] / 2 - layoutTable[2][signFrame] / 2);
                int signY = postY + 12 + 30;
                g.setClip(signX, signY, layoutTable[2][signFrame], layoutTable[3][signFrame]);
                g.drawImage(pebbleImage, signX - layoutTable[0][signFrame], signY - layoutTable[1][signFrame], Graphics.TOP | Graphics.LEFT);
            }
        }

        if (state != 0) {
            // Spawned scenery objects stand 39 pixels above floorY at their world x minus
            // distance.
            for (int i = 0; i < obstacleX.length; i++) {
                g.setColor(255, 255, 255);
                g.drawImage(staticObjectFrames[staticObjectTypes[i]], staticObjectX[i] - distance, floorY - 39 - bgOffsetY, Graphics.BOTTOM | Graphics.LEFT);
            }
        }

    }

    /**
     * Vertical gradient over a fixed 320 rows, independent of screenHeight. Each row raises every
     * channel by 1 up to 240, so blue tops out after 40 rows, green after 100 and red after 226.
     */
    private final void drawSky(Graphics g) {
        g.setClip(0, 0, screenWidth, screenHeight);
       { skyRed = 14; skyGreen = 140; skyBlue = 200;}
        for (int row = 0; row < 320; ++row) {
            g.setColor(skyRed, skyGreen, skyBlue);
            g.fillRect(0, row, screenWidth, 1);
            ++skyRed;
            if (skyRed > 240) {
                skyRed = 240;
            }
            ++skyGreen;
            if (skyGreen > 240) {
                skyGreen = 240;
            }
            ++skyBlue;
            if (skyBlue > 240) {
                skyBlue = 240;
            }
        }
    }

    /**
     * Draws the state-0 intro overlays or the state-2 health bar and score; state 1 draws nothing
     * here.
     */
    private final void drawHud(Graphics g) {
        g.setClip(0, 0, screenWidth, screenHeight);
        switch (state) {
            case 0: {
                // Draws every intro image except the one at introFrame, which is replaced by its
                // slide overlay below.
                for (int startScreenIndex = 0; startScreenIndex < runFrames.length; ++startScreenIndex) {
                    if (startScreenIndex != introFrame) {
                        g.drawImage(runFrames[startScreenIndex], frameLeftX[startScreenIndex], frameTopY[startScreenIndex] + jumpHeight, Graphics.TOP | Graphics.LEFT);
                    }
                }
                for (int slideIndex = 0; slideIndex < runFrames.length; ++slideIndex) {
                    if (slideIndex != introFrame) {
                        g.drawImage(runFrames[slideIndex], frameLeftX[slideIndex], frameTopY[slideIndex] + jumpHeight, Graphics.TOP | Graphics.LEFT);
                    }
                }
                g.drawImage(slideFrames[introFrame], slideLeftX[introFrame], slideTopY[introFrame] + jumpHeight, Graphics.TOP | Graphics.LEFT);
                if (isSliding) {
                    // For the first three frames the slide overlay is revealed from the bottom,
                    // losing a fifth of its height per slideFrame step; later frames lose width
                    // instead. For example, at height 50 and slideFrame 2 the clip starts 20
                    // pixels down and is 30 tall.
                    if (introFrame < 3) {
                        g.setClip(slideLeftX[introFrame], slideTopY[introFrame] + slideEndFrames[introFrame].getHeight() / 5 * slideFrame + jumpHeight, slideEndFrames[introFrame].getWidth(), slideEndFrames[introFrame].getHeight() - slideEndFrames[introFrame].getHeight() / 5 * slideFrame);
                        g.drawImage(slideEndFrames[introFrame], slideLeftX[introFrame], slideTopY[introFrame] + jumpHeight, Graphics.TOP | Graphics.LEFT);
                    } else {
                        g.setClip(slideLeftX[introFrame], slideTopY[introFrame] + jumpHeight, slideEndFrames[introFrame].getWidth() - slideEndFrames[introFrame].getWidth() / 5 * slideFrame, slideEndFrames[introFrame].getHeight());
                        g.drawImage(slideEndFrames[introFrame], slideLeftX[introFrame], slideTopY[introFrame] + jumpHeight, Graphics.TOP | Graphics.LEFT);
                    }
                }
                // Both paths return: with slideEnded it returns here, otherwise it falls into the
                // state-1 case, which also returns.
                if (slideEnded) {
                    return;
                }
            }
            case 1: {
                return;
            }
            case 2: {
                g.setClip(0, 0, screenWidth, screenHeight);
                g.drawImage(scoreBackground, 27, 3, Graphics.TOP | Graphics.LEFT);
                // Health bar width is 174 minus healthLost; at healthLost 174 the clip is zero
                // wide and no bar shows.
                g.setClip(33, 5, 174 - healthLost, healthBar.getHeight());
                g.drawImage(healthBar, 33, 5, Graphics.TOP | Graphics.LEFT);
                //DRAW SCORE
                if (score < 10) {
                    for (int i = 4; i > 0; --i) {
                        drawText(g, "0", 101 + (i + 1) * 6, 16, 0, Graphics.TOP | Graphics.RIGHT, true);
                    }
                } else if (score < 100) {
                    for (int i = 3; i > 0; --i) {
                        drawText(g, "0", 101 + (i + 1) * 6, 16, 0, Graphics.TOP | Graphics.RIGHT, true);
                    }
                } else if (score < 1000) {
                    for (int i = 2; i > 0; --i) {
                        drawText(g, "0", 101 + (i + 1) * 6, 16, 0, Graphics.TOP | Graphics.RIGHT, true);
                    }
                } else if (score >= 1000 && score < 10000) {
                    for (int i = 1; i > 0; --i) {
                        drawText(g, "0", 101 + (i + 1) * 6, 16, 0, Graphics.TOP | Graphics.RIGHT, true);
                    }
                }
                drawText(g, String.valueOf(score), 137, 16, 0, Graphics.TOP | Graphics.RIGHT, true);
            }
        }
    }

    /**
     * In state 2, draws both obstacle slots using currentType. Types 3 to 5 are cut from
     * pebbleImage and types 0 to 2 from cactusFrames, each clipped to its hitbox at screen x
     * obstacleX minus distance.
     */
    private final void drawObstacles(Graphics g) {
        if (state == 2) {
            g.setClip(0, 0, screenWidth, screenHeight);
            for (int i = 0; i < obstacleX.length; i++) {
                typeIndex = currentType;
                obstacleXCopy = obstacleX[i];
                int frame = typeIndex == pendingHitType ? animFrame : 0;
                hitOffsetX = hitboxX[typeIndex][frame];
                hitOffsetY = hitboxY[typeIndex][frame];
                hitWidth = hitboxWidths[typeIndex][frame];
                hitHeight = hitboxHeights[typeIndex][frame];
                // Types 0, 4 and 5 rise by yOffsets at the current bump step, and other types stay
                // on the ground line.
                yOffset = typeIndex == 0 || typeIndex == 4 || typeIndex == 5 ? yOffsets[animCounter] : 0;
                if (typeIndex == 4 || typeIndex == 3 || typeIndex == 5) {
                    g.setClip(obstacleXCopy - distance, floorTopY - hitHeight - yOffset - bgOffsetY, hitWidth, hitHeight);
                    g.drawImage(pebbleImage, obstacleXCopy - hitOffsetX - distance, floorTopY - hitHeight - yOffset - hitOffsetY - bgOffsetY, Graphics.TOP | Graphics.LEFT);
                } else {
                    g.setClip(obstacleXCopy - distance, floorTopY - hitHeight - yOffset - bgOffsetY, hitWidth, hitHeight);
                    g.drawImage(cactusFrames[typeIndex], obstacleXCopy - hitOffsetX - distance, floorTopY - hitHeight - yOffset - hitOffsetY - bgOffsetY, Graphics.TOP | Graphics.LEFT);
                }
            }
        }
        // Chooses the obstacle type drawn next frame: the second type once the first obstacle is
        // more than its width plus 40 off screen. Since every obstacle is drawn with currentType,
        // both of a pair share one sprite.
        if (obstacleX[0] - distance < -(hitWidth + 40)) {
            currentType = obstacleTypes[1];
        } else {
            currentType = obstacleTypes[0];
        }
    }

    /**
     * Draws the player and the cells around it for the current state. Every sprite is clipped to
     * its cell size first, so only that cell of the shared sheet shows.
     */
    private final void drawPlayer(Graphics g) {
        switch (state) {
            case 0: {
                // Intro: cell 5 is drawn at x 22, with the ground cell for poseIndex placed
                // relative to the current pose width and groundShift.
                g.setClip(16 + playerOffsetX + 6, playerBaseY + jumpHeight - spriteHeights[5], spriteWidths[5], spriteHeights[5]);
                g.drawImage(spriteSheet, 16 - spriteOffsetX[5] + playerOffsetX + 6, playerBaseY - spriteHeights[5] - spriteOffsetY[5] + jumpHeight, Graphics.TOP | Graphics.LEFT);
                g.setClip(29 + spriteWidths[currentPose] / 2 - (spriteWidths[poseIndex] - 14) + groundShift, playerBaseY - shadowOffsets[poseIndex] + jumpHeight, spriteWidths[poseIndex] - 13, spriteHeights[poseIndex]);
                g.drawImage(spriteSheet, 16 + spriteWidths[currentPose] / 2 - (spriteWidths[poseIndex] - 14) + groundShift - spriteOffsetX[poseIndex],
                        playerBaseY - spriteOffsetY[poseIndex] - shadowOffsets[poseIndex] + jumpHeight, Graphics.TOP | Graphics.LEFT);
                break;
            }
            case 1: {
                if (mode == 9) {
                    // Mode-9 launch track, cut from trackImage with the pitRects column for
                    // poseTimer. It slides left with distance, while trackShift pushes it back.
                    g.setClip(240 - distance + trackShift, playerBaseY, pitRects[2][poseTimer], pitRects[3][poseTimer]);
                    g.drawImage(trackImage, 240 - distance + trackShift - pitRects[0][poseTimer], playerBaseY - pitRects[1][poseTimer], Graphics.TOP | Graphics.LEFT);
                }
                // Pose 0 is shown as cell 10 during the launch.
                if (currentPose == 0) {
                    g.setClip(16 + playerOffsetX, playerBaseY + jumpHeight - spriteHeights[10], spriteWidths[10], spriteHeights[10]);
                    g.drawImage(spriteSheet, 16 - spriteOffsetX[10] + playerOffsetX, playerBaseY - spriteHeights[10] - spriteOffsetY[10] + jumpHeight, Graphics.TOP | Graphics.LEFT);
                } else {
                    g.setClip(16 + playerOffsetX, playerBaseY + jumpHeight - spriteHeights[currentPose], spriteWidths[currentPose], spriteHeights[currentPose]);
                    g.drawImage(spriteSheet, 16 - spriteOffsetX[currentPose] + playerOffsetX, playerBaseY - spriteHeights[currentPose] - spriteOffsetY[currentPose] + jumpHeight, Graphics.TOP | Graphics.LEFT);
                }
                // Mode 9 places the ground cell at minus jumpHeight, mirroring the player's
                // offset, while mode 8 uses plus jumpHeight.
                if (mode == 9) {
                    g.setClip(16 + spriteWidths[currentPose] / 2 - (spriteWidths[poseIndex] - 14) + groundShift, playerBaseY - shadowOffsets[poseIndex] + -jumpHeight, spriteWidths[poseIndex], spriteHeights[poseIndex]);
                    g.drawImage(spriteSheet, 16 + spriteWidths[currentPose] / 2 - (spriteWidths[poseIndex] - 14) + groundShift - spriteOffsetX[poseIndex], playerBaseY - spriteOffsetY[poseIndex] - shadowOffsets[poseIndex] + -jumpHeight, Graphics.TOP | Graphics.LEFT);
                    break;
                }
                g.setClip(16 + spriteWidths[currentPose] / 2 - (spriteWidths[poseIndex] - 14) + groundShift, playerBaseY - shadowOffsets[poseIndex] + jumpHeight, spriteWidths[poseIndex], spriteHeights[poseIndex]);
                g.drawImage(spriteSheet, 16 + spriteWidths[currentPose] / 2 - (spriteWidths[poseIndex] - 14) + groundShift - spriteOffsetX[poseIndex], playerBaseY - spriteOffsetY[poseIndex] - shadowOffsets[poseIndex] + jumpHeight, Graphics.TOP | Graphics.LEFT);
                break;
            }
            case 2: {
                g.setClip(16 + playerOffsetX, playerBaseY + jumpHeight - spriteHeights[currentPose], spriteWidths[currentPose], spriteHeights[currentPose]);
                g.drawImage(spriteSheet, 16 - spriteOffsetX[currentPose] + playerOffsetX, playerBaseY - spriteHeights[currentPose] - spriteOffsetY[currentPose] + jumpHeight, Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, screenWidth, screenHeight);
                g.setColor(0, 0, 0);
                // Shadow trace: at shadowWidth 50 the ellipse is 70 wide and starts at x 41 plus
                // playerOffsetX. The 360-degree arc from 180 draws a full ellipse.
                if (altitude > -60 && !finished) {
                    // Ground shadow: its width grows with view.shadowWidth and it is drawn only near
                    // the ground and before the run ends.
                    g.fillArc(71 + playerOffsetX - (10 + view.shadowWidth) / 2, floorY - bgOffsetY + 96 - groundImage.getHeight(), 20 + view.shadowWidth, 10 + view.shadowHeight, 180, 360);
                }
                // Hop steps 1 and 4 add cell 19, 7 pixels lower.
                if (jumpPhase == 1 || jumpPhase == 4) {
                    g.setClip(16 + playerOffsetX, playerBaseY + jumpHeight + 7 - spriteHeights[19], spriteWidths[19], spriteHeights[19]);
                    g.drawImage(spriteSheet, 16 - spriteOffsetX[19] + playerOffsetX, playerBaseY - spriteHeights[19] - spriteOffsetY[19] + jumpHeight + 7, Graphics.TOP | Graphics.LEFT);
                }
                if (finished) {
                    if (deathTimer < 20) {
                        // Before the finale timer ends, the flicker cell is right-aligned to the
                        // current pose cell and drawn 4 pixels higher.
                        g.setClip(16 + spriteWidths[currentPose] - spriteWidths[deathPose] + playerOffsetX, playerBaseY + jumpHeight - spriteHeights[currentPose] - 4, spriteWidths[deathPose], spriteHeights[deathPose]);
                        g.drawImage(spriteSheet, 16 + spriteWidths[currentPose] - spriteOffsetX[deathPose] - spriteWidths[deathPose] + playerOffsetX, playerBaseY - spriteHeights[currentPose] - spriteOffsetY[deathPose] + jumpHeight - 4, Graphics.TOP | Graphics.LEFT);

                    } else {
                        // After the timer, the world is repainted over the player. Then the score
                        // panel is drawn 135 pixels above the feet line, with the same five-digit
                        // zero padding right-anchored at x 52.
                        drawWorld(g);
                        g.setClip(16 + playerOffsetX, playerBaseY - 104 - 31 + jumpHeight, 47, 104);
                        g.drawImage(panelImage, 16 + playerOffsetX, playerBaseY - 104 - 31 + jumpHeight, Graphics.TOP | Graphics.LEFT);
                        if (score < 10) {
                            for (int i = 4; i > 0; --i) {
                                drawText(g, "0", 16 + (i + 1) * 6, playerBaseY - 3 + 18 - 104 - 31 + jumpHeight, 0, Graphics.TOP | Graphics.RIGHT, true);
                            }
                        } else if (score < 100) {
                            for (int i = 3; i > 0; --i) {
                                drawText(g, "0", 16 + (i + 1) * 6, playerBaseY - 3 + 18 - 104 - 31 + jumpHeight, 0, Graphics.TOP | Graphics.RIGHT, true);
                            }
                        } else if (score < 1000) {
                            for (int i = 2; i > 0; --i) {
                                drawText(g, "0", 16 + (i + 1) * 6, playerBaseY - 3 + 18 - 104 - 31 + jumpHeight, 0, Graphics.TOP | Graphics.RIGHT, true);
                            }
                        } else if (score >= 1000 && score < 10000) {
                            for (int i = 1; i > 0; --i) {
                                drawText(g, "0", 16 + (i + 1) * 6, playerBaseY - 3 + 18 - 104 - 31 + jumpHeight, 0, Graphics.TOP | Graphics.RIGHT, true);
                            }
                        }
                        drawText(g, String.valueOf(score), 52, playerBaseY - 3 + 18 - 104 - 31 + jumpHeight, 0,
                                Graphics.TOP | Graphics.RIGHT, true);

                    }

                }
            }
        }
    }


    /**
     * Inclusive on both ends: the range width is max minus min plus 1, so (101, 109) yields 101 to
     * 109.
     */
    public static final int randomInt(int min, int max) {
        return Math.abs(random.nextInt()) % (max - min + 1) + min;
    }

    /**
     * Turns a heading and speed into speedX and speedY using quadrants and the 10-degree tables.
     * Trace for heading 105 at speed 8: offset 15 gives index 1, speedX is 8 times 1007 shifted
     * right by 10, which is 7, and speedY is 1416 shifted, which is 1, so the player moves right
     * and slightly down.
     */
    public final void updateVelocity(int angle, int speed) {
        int cAngle;
        if ((cAngle = adjustAngle(angle, 1)) >= 0 && cAngle <= 90) {
            // Trace for heading 75 at speed 8: index 7 gives speedX as 8 times 961 shifted, which
            // is 7, and speedY as -2800 shifted, which is -3. The arithmetic shift rounds negative
            // values down, so the player rises.
            speedX = sinScaled(speed, cAngle / 10);
            speedY = cosScaled(-1 * speed, cAngle / 10);
        } else if (cAngle >= 90 && cAngle <= 180) {
            int offset = 90 - (180 - cAngle);
            speedX = cosScaled(speed, offset / 10);
            speedY = sinScaled(speed, offset / 10);
        } else if (cAngle >= 180 && cAngle <= 270) {
            int offset = 90 - (270 - cAngle);
            speedX = sinScaled(-1 * speed, offset / 10);
            speedY = cosScaled(speed, offset / 10);
        } else if (cAngle >= 270 && cAngle <= 360) {
            int offset = 90 - (360 - cAngle);
            speedX = cosScaled(-1 * speed, offset / 10);
            speedY = sinScaled(-1 * speed, offset / 10);
        }

    }

    /**
     * With direction 0 it nudges the angle by 20 to 40, away from the 70 to 89 band. Otherwise
     * angles of 360 or more drop by 25 to 45, and angles below 10 become 360 minus their
     * magnitude, so 5 becomes 355. updateVelocity only passes direction 1.
     */
    public final int adjustAngle(int angle, int direction) {
        int adjustedAngle = angle;
        if (direction == 0) {
            if (adjustedAngle >= 70 && adjustedAngle < 90) {
                adjustedAngle -= randomInt(20, 40);
            } else {
                adjustedAngle += randomInt(20, 40);
            }
        } else if (adjustedAngle >= 360) {
            adjustedAngle -= randomInt(25, 45);
        } else if (adjustedAngle < 10) {
            adjustedAngle = 360 - Math.abs(adjustedAngle);
        }

        return adjustedAngle;
    }

    public final int cosScaled(int value, int angle) {
        // Multiplication binds before the shift, so this is value times the table entry divided by
        // 1024, rounded down. The index must be a table index, which updateVelocity keeps between
        // 0 and 9.
        return cosValue = value * cosTable[angle] >> 10;
    }

    public final int sinScaled(int value, int angle) {
        return sinValue = value * sinTable[angle] >> 10;
    }

    private final void setTargetAngle(int baseAngle) {
        // Mirrors the heading about the vertical: 105 becomes 75, and 75 becomes 105.
        targetAngle = 180 - baseAngle;
    }

    // Draws a number of up to six digits by clipping each digit cell out of the digit sheet.
    public static final void drawNumber(Graphics g, int number, int x, int y, int digitWidth, int digitHeight, int anchor) {
        // Each digit cell is clipped digitWidth wide, and the sheet is shifted left by digit times
        // width to show that glyph. Cells are digitWidth plus 1 apart. For example, with width 6,
        // 47 shows 4 at x and 7 at x plus 7. Numbers of 1,000,000 or more draw nothing and only
        // reset the clip.
        if (number < 10) {
            g.setClip(x, y, digitWidth, digitHeight);
            g.drawImage(digitSheet, x - number * digitWidth, y, anchor);
        } else if (number < 100) {
            g.setClip(x, y, digitWidth, digitHeight);
            g.drawImage(digitSheet, x - number / 10 * digitWidth, y, anchor);
            g.setClip(x + (digitWidth + 1), y, digitWidth, digitHeight);
            g.drawImage(digitSheet, x - number % 10 * digitWidth + (digitWidth + 1), y, anchor);
        } else if (number < 1000) {
            g.setClip(x, y, digitWidth, digitHeight);
            g.drawImage(digitSheet, x - number / 100 * digitWidth, y, anchor);
            g.setClip(x + (digitWidth + 1), y, digitWidth, digitHeight);
            g.drawImage(digitSheet, x - number % 100 / 10 * digitWidth + (digitWidth + 1), y, anchor);
            g.setClip(x + 2 * (digitWidth + 1), y, digitWidth, digitHeight);
            g.drawImage(digitSheet, x - number % 100 % 10 * digitWidth + 2 * (digitWidth + 1), y, anchor);
        } else if (number < 10000) {
            g.setClip(x, y, digitWidth, digitHeight);
            g.drawImage(digitSheet, x - number / 1000 * digitWidth, y, anchor);
            g.setClip(x + (digitWidth + 1), y, digitWidth, digitHeight);
            g.drawImage(digitSheet, x - number % 1000 / 100 * digitWidth + (digitWidth + 1), y, anchor);
            g.setClip(x + 2 * (digitWidth + 1), y, digitWidth, digitHeight);
            g.drawImage(digitSheet, x - number % 1000 % 100 / 10 * digitWidth + 2 * (digitWidth + 1), y, anchor);
            g.setClip(x + 3 * (digitWidth + 1), y, digitWidth, digitHeight);
            g.drawImage(digitSheet, x - number % 1000 % 100 % 10 * digitWidth + 3 * (digitWidth + 1), y, anchor);
        } else if (number < 100000) {
            g.setClip(x, y, digitWidth, digitHeight);
            g.drawImage(digitSheet, x - number / 10000 * digitWidth, y, anchor);
            g.setClip(x + (digitWidth + 1), y, digitWidth, digitHeight);
            g.drawImage(digitSheet, x - number % 10000 / 1000 * digitWidth + (digitWidth + 1), y, anchor);
            g.setClip(x + 2 * (digitWidth + 1), y, digitWidth, digitHeight);
            g.drawImage(digitSheet, x - number % 10000 % 1000 / 100 * digitWidth + 2 * (digitWidth + 1), y, anchor);
            g.setClip(x + 3 * (digitWidth + 1), y, digitWidth, digitHeight);
            g.drawImage(digitSheet, x - number % 10000 % 1000 % 100 / 10 * digitWidth + 3 * (digitWidth + 1), y, anchor);
            g.setClip(x + 4 * (digitWidth + 1), y, digitWidth, digitHeight);
            g.drawImage(digitSheet, x - number % 10000 % 1000 % 100 % 10 * digitWidth + 4 * (digitWidth + 1), y, anchor);
        } else if (number < 1000000) {
            g.setClip(x, y, digitWidth, digitHeight);
            g.drawImage(digitSheet, x - number / 100000 * digitWidth, y, anchor);
            g.setClip(x + (digitWidth + 1), y, digitWidth, digitHeight);
            g.drawImage(digitSheet, x - number % 100000 / 10000 * digitWidth + (digitWidth + 1), y, anchor);
            g.setClip(x + 2 * (digitWidth + 1), y, digitWidth, digitHeight);
            g.drawImage(digitSheet, x - number % 100000 % 10000 / 1000 * digitWidth + 2 * (digitWidth + 1), y, anchor);
            g.setClip(x + 3 * (digitWidth + 1), y, digitWidth, digitHeight);
            g.drawImage(digitSheet, x - number % 100000 % 10000 % 1000 / 100 * digitWidth + 3 * (digitWidth + 1), y, anchor);
            g.setClip(x + 4 * (digitWidth + 1), y, digitWidth, digitHeight);
            g.drawImage(digitSheet, x - number % 100000 % 10000 % 1000 % 100 / 10 * digitWidth + 4 * (digitWidth + 1), y, anchor);
            g.setClip(x + 5 * (digitWidth + 1), y, digitWidth, digitHeight);
            g.drawImage(digitSheet, x - number % 100000 % 10000 % 1000 % 100 % 10 * digitWidth + 5 * (digitWidth + 1), y, anchor);
        }
        g.setClip(0, 0, GameMidlet.screenWidth, GameMidlet.screenHeight);
    }

    // Width in pixels of the digits in the text, six per digit plus one.
    public static final int textWidth(String text) {
        // For example, "00042" gives 5 times 6 plus 1, which is 31; characters that are not digits
        // add nothing.
        int width = 0;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) >= '0' && text.charAt(i) <= '9') {
                width += 6;
            }
        }
        return width + 1;
    }

    /**
     * Draws only the digit characters, one 6-by-7 glyph at a time, starting at x for left, x minus
     * half the width for centred, or x minus the full width for right anchoring. Any other anchor
     * draws from x. For example, "42" right-anchored at 137 starts at 124.
     */
    public static final void drawText(Graphics g, String text, int x, int y, int offsetY, int anchor, boolean flag) {
        int drawX;
        if (anchor == (Graphics.TOP | Graphics.LEFT)) {
            drawX = x;
        } else if (anchor == (Graphics.TOP | Graphics.HCENTER)) {
            drawX = x - textWidth(text) / 2;
        } else if (anchor == (Graphics.TOP | Graphics.RIGHT)) {
            drawX = x - textWidth(text);
        } else {
            drawX = x;
        }
        for (int i = 0; i < text.length(); i++) {
            char ch;
            if ((ch = text.charAt(i)) >= '0' && ch <= '9') {
                drawNumber(g, Integer.parseInt(String.valueOf(ch)), drawX, y + offsetY, 6, 7, Graphics.TOP | Graphics.LEFT);
                drawX += 6;
            }
        }
        g.setClip(0, 0, GameMidlet.screenWidth, GameMidlet.screenHeight);
    }

    static {
        // Runs once at class initialization, so GameMidlet.screenHeight must already hold the real
        // height. The floor constants and startOffsetY are fixed from it.
        floorY = GameMidlet.screenHeight;
        floorTopY = GameMidlet.screenHeight - 10;
        playerBaseY = floorY - 12;
        stageLength = 200;
        skyRed = 54;
        skyGreen = 180;
        skyBlue = 240;
        startOffsetY = -(GameMidlet.screenHeight * 2);
        random = new Random();
        frameLeftX = new int[]{59, 69, 76, 85, 92, 93, 96};
        frameTopY = new int[]{171, 176, 186, 200, 217, 233, 249};
        slideLeftX = new int[]{58, 68, 75, 84, 90, 92, 94};
        slideTopY = new int[]{152, 159, 171, 183, 205, 228, 245};
        shadowOffsets = new int[]{5, 5, 8, 10};
        pitRects = new int[][]{{0, 15, 0, 17}, {0, 0, 7, 7}, {14, 14, 17, 20}, {7, 7, 9, 9}};
        spriteOffsetX = new int[]{0, 63, 252, 193, 0, 59, 197, 118, 0, 97, 0, 53, 114, 179, 252, 113, 211, 0, 91, 0, 170, 170};
        spriteOffsetY = new int[]{164, 164, 77, 73, 0, 0, 0, 0, 61, 61, 96, 96, 96, 96, 96, 176, 176, 219, 219, 175, 232, 219};
        spriteWidths = new int[]{63, 63, 62, 59, 59, 59, 71, 79, 97, 96, 53, 61, 65, 73, 68, 98, 99, 91, 79, 113, 23, 19};
        spriteHeights = new int[]{11, 11, 19, 23, 61, 61, 64, 53, 35, 35, 61, 64, 68, 71, 80, 39, 39, 39, 33, 44, 13, 13};
        layoutTable = new int[][]{{0, 0, 187, 136, 130, 74, 74, 135, 74}, {0, 54, 0, 0, 74, 68, 54, 58, 82}, {136, 74, 3, 51, 56, 56, 61, 33, 48}, {54, 39, 65, 58, 24, 14, 14, 16, 14}};
        // Rows 0..2 hold per-frame hitboxes for the bump obstacles. Rows 3..5 each have a single
        // frame taken from layoutTable; only the row of pendingHitType is read at animFrame, the
        // others at frame 0.
        hitboxX = new int[][]{{0, 56}, {0, 64}, {0, 48, 96, 0, 56}, {layoutTable[0][3]}, {layoutTable[0][0]}, {layoutTable[0][4]}};
        hitboxY = new int[][]{{0, 0}, {0, 0}, {0, 0, 0, 55, 48}, {layoutTable[1][3]}, {layoutTable[1][0]}, {layoutTable[1][4]}};
        hitboxWidths = new int[][]{{56, 56}, {64, 64}, {48, 48, 48, 56, 59}, {layoutTable[2][3]}, {layoutTable[2][0]}, {layoutTable[2][4]}};
        hitboxHeights = new int[][]{{56, 45}, {32, 32}, {55, 47, 40, 65, 72}, {layoutTable[3][3]}, {layoutTable[3][0]}, {layoutTable[3][4]}};
        runFrameOrder = new int[]{10, 11, 12, 14, 13, 8, 9};
        jumpFrameOrder = new int[]{0, 1, 2, 0, 1, 4, 1, 3, 1, 4, 1, 3, 1};
        yOffsets = new int[]{0, 0, 5, 9, 12, 6, 0, 5, 0, 4, 0, 3, 0, 2};
    }
}
