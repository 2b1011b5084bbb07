import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartupTest
{
    @Test
    public void startsThroughSplashAndSoundPromptToTitleMenu() throws Exception
    {
        Emulator.startToTitle();
        assertEquals(1, Emulator.scene());
    }
}
