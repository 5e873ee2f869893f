import org.microemu.app.Main;
import org.microemu.device.ui.EventDispatcher;

/**
 * Starts MicroEmulator at a phone's pace. The game advances one step per paint and asks for the
 * next paint from paint itself; a phone's display spaces those out, MicroEmulator on a desktop
 * does not, so its paint events are capped at the game's own animation period of 80 ms.
 */
public final class PhoneLauncher {

    public static void main(String[] args) {
        EventDispatcher.maxFps = 1000 / 80;
        // 1000 / 80 truncates to 12 paints a second, about 83 ms apart rather than 80.
        Main.main(args);
    }
}
