import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest
{
    /**
     * The title's last entry opens the exit confirm (scene 7): the right soft key goes back, the
     * left one ends the MIDlet.
     */
    @Test
    public void exitConfirmGoesBackOrEndsTheMidlet() throws Exception
    {
        Emulator.startToTitle();
        // LEFT moves the title cursor to the last entry, the exit.
        Emulator.press(Emulator.LEFT);
        Emulator.press(Emulator.FIRE);
        Emulator.waitScene(7);
        Emulator.press(Emulator.RIGHT_SOFT);
        Emulator.waitScene(1);
        Emulator.press(Emulator.LEFT);
        Emulator.press(Emulator.FIRE);
        Emulator.waitScene(7);
        // Once this ends the MIDlet, startToTitle in the same JVM can never reach scene 1 again.
        Emulator.press(Emulator.LEFT_SOFT);
        Emulator.waitScene(-1);
        Thread.sleep(300);
        // After the end, the emulator's current MIDlet is no longer MaJiang.
        assertFalse("MaJiang".equals(MIDletBridge.getCurrentMIDlet().getClass().getName()));
        assertEquals(-1, Emulator.scene());
    }
}
