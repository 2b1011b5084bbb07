import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartupTest
{
    /**
     * Splash (scene 0) -> sound prompt (97); confirm there toggles the sound through the card
     * animation (96) and comes back; the right soft key goes on through the intro (55) to the
     * title menu (1).
     */
    @Test
    public void startsThroughSplashAndSoundPromptToTitleMenu() throws Exception
    {
        Emulator.startToSoundPrompt();
        boolean sound = ((Boolean) Emulator.get("GameState", "soundEnabled")).booleanValue();
        Emulator.press(Emulator.LEFT_SOFT);
        assertEquals(!sound, ((Boolean) Emulator.get("GameState", "soundEnabled")).booleanValue());
        assertTrue(Emulator.scene() == 96 || Emulator.scene() == 97);
        Emulator.waitScene(97);
        Emulator.press(Emulator.RIGHT_SOFT);
        Emulator.startToTitle();
        assertEquals(1, Emulator.scene());
    }
}
