package emu;

import com.cyreria.GameMidlet;

import org.microemu.app.Headless;

/**
 * Test harness: boots MicroEmulator's headless device in the test's JVM and starts the pack's
 * MIDlet the way the host does, so LCDUI, RMS and media work and the game's statics can be read.
 */
public final class Emulator {
    public static synchronized GameMidlet start() {
        if (GameMidlet.instance == null) {
            Headless.main(new String[] {"--appclassloader", "system", "--propertiesjad", "src/main/jad/cricket.jad",
                "com.cyreria.GameMidlet"});
        }
        return GameMidlet.instance;
    }

    /** Waits until the condition holds, or fails after the given milliseconds. */
    public static void await(Condition condition, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
        }
    }

    public interface Condition {
        boolean holds() throws Exception;
    }
}
