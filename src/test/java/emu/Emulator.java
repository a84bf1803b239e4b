package emu;

import com.cyreria.GameMidlet;
import com.cyreria.f;
import com.cyreria.j;

import javax.microedition.lcdui.Command;

import org.microemu.app.Headless;

/**
 * Test harness: boots MicroEmulator's headless device in the test's JVM and starts the pack's
 * MIDlet the way the host does, so LCDUI, RMS and media work and the game's statics can be read.
 */
public final class Emulator {
    public static synchronized GameMidlet start() {
        // synchronized, and boots only once per JVM, so every test class shares one MIDlet.
        if (GameMidlet.instance == null) {
            // The system class loader makes the MIDlet's classes the ones the tests link against,
            // so both see the same statics.
            Headless.main(new String[] {"--appclassloader", "system", "--propertiesjad", "src/main/jad/cricket.jad",
                "com.cyreria.GameMidlet"});
        }
        return GameMidlet.instance;
    }

    /** Starts the pack and waits until its menu lists the games. */
    public static GameMidlet menu() throws Exception {
        final GameMidlet midlet = start();
        await(new Condition() {
            public boolean holds() {
                // Waits for the pack's menu to list both games.
                return midlet.activePanel instanceof f && ((f) midlet.activePanel).list.size() == 2;
            }
        }, 10000);
        return midlet;
    }

    /** Chooses game n in the pack's menu as a user does, once the menu lists the games. */
    public static GameMidlet choose(int game) throws Exception {
        final GameMidlet midlet = menu();
        ((f) midlet.activePanel).list.setSelectedIndex(game - 1, true);
        ((j) midlet.getCurrentModule()).commandAction(new Command("Play", Command.OK, 1), null);
        return midlet;
    }

    /** Waits until the condition holds, or fails after the given milliseconds. */
    public static void await(Condition condition, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        // The condition is checked before the deadline, so one that already holds passes at once.
        // It is polled every 20 ms.
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                // An AssertionError makes JUnit report the timeout as a failure.
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
        }
    }

    public interface Condition {
        /**
         * May throw; await passes the exception on.
         */
        boolean holds() throws Exception;
    }
}
