/*
 * Drives the title menu through the Emulator helpers: wrapping the cursor, opening the help, about
 * and sound entries, and the pause prompt. open starts at the title, presses right until menuIndex
 * reaches the entry, then confirms with the left soft key; back presses the right soft key and
 * waits for the title, scene 1. Every test ends at the title, so the next can start from it.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TitleMenuTest
{
    private static int menuIndex() throws Exception
    {
        return Emulator.getInt("GameState", "menuIndex");
    }

    /**
     * Moves the title cursor to entry and confirms it.
     */
    private static void open(int entry) throws Exception
    {
        Emulator.startToTitle();

        // Right wraps from 5 to 0, as the first test shows, so each entry from 0 to 5 is reached
        // within six presses.
        while (menuIndex() != entry)
        {
            Emulator.press(Emulator.RIGHT);
        }

        Emulator.press(Emulator.LEFT_SOFT);
    }

    private static void back() throws Exception
    {
        Emulator.press(Emulator.RIGHT_SOFT);
        Emulator.waitScene(1);
    }

    @Test
    public void menuWrapsAroundAndOpensTheStartMenu() throws Exception
    {
        Emulator.startToTitle();
        assertEquals(0, menuIndex());
        // Left from entry 0 wraps to the last entry, 5, and right wraps back to 0.
        Emulator.press(Emulator.LEFT);
        assertEquals(5, menuIndex());
        Emulator.press(Emulator.RIGHT);
        assertEquals(0, menuIndex());
        // '6' moves the cursor from 0 to 1; '4' then '5' reaches the start menu, scene 94.
        Emulator.press('6');
        assertEquals(1, menuIndex());
        Emulator.press('4');
        Emulator.press('5');
        Emulator.waitScene(94);
        back();
    }

    /**
     * Down scrolls one line at a time and stops at the text's end, up goes back one; how far it
     * can go depends on the device font, which may fit the whole text.
     */
    @Test
    public void helpScrollsLineByLineWithinItsText() throws Exception
    {
        open(3);
        Emulator.waitScene(5);
        // The pause gives the screen time to paint, so maxScrollLine holds the value for the
        // current font.
        Thread.sleep(200);
        int max = Emulator.getInt("ScreenPainter", "maxScrollLine");

        // Two presses beyond max check that scrolling stops at the end of the text.
        for (int i = 0; i < max + 2; ++i)
        {
            Emulator.press(Emulator.DOWN);
        }

        assertEquals(max, Emulator.getInt("ScreenPainter", "scrollLine"));
        Emulator.press(Emulator.UP);
        // Math.max covers a font that fits the whole text, where max is 0 and up leaves the line
        // at 0.
        assertEquals(Math.max(0, max - 1), Emulator.getInt("ScreenPainter", "scrollLine"));
        back();
        // Going back resets scrollLine, so help reopens at its top.
        assertEquals(0, Emulator.getInt("ScreenPainter", "scrollLine"));
    }

    @Test
    public void aboutShowsTheConfigText() throws Exception
    {
        open(4);
        Emulator.waitScene(6);
        Thread.sleep(200);
        String[] lines = (String[]) Emulator.get("GameState", "pageLines");
        assertNotNull(lines);
        // The page lines hold aboutText without its '|' characters, so those are stripped before
        // the joined lines are compared.
        assertEquals(((String) Emulator.get("GameState", "aboutText")).replace("|", ""), join(lines));
        back();
    }

    @Test
    public void soundSettingTogglesTheMusicThroughTheCardAnimation() throws Exception
    {
        open(2);
        Emulator.waitScene(4);
        boolean sound = ((Boolean) Emulator.get("GameState", "soundEnabled")).booleanValue();
        Emulator.press(Emulator.FIRE);
        assertEquals(!sound, ((Boolean) Emulator.get("GameState", "soundEnabled")).booleanValue());
        Emulator.waitScene(4);
        back();
    }

    @Test
    public void pauseAsksToGoOnAndResumesWhereItWas() throws Exception
    {
        Emulator.startToTitle();
        // pauseApp is the MIDlet lifecycle call, invoked directly; the paused flag must be set
        // afterwards.
        Emulator.call("MaJiang", "pauseApp", new Class[0], new Object[0]);
        assertTrue(((Boolean) Emulator.get("GameState", "paused")).booleanValue());
        // Behind the prompt the title takes no key: fire would open the start menu.
        Emulator.press(Emulator.FIRE);
        assertEquals(1, Emulator.scene());
        // The right soft key keeps the prompt up; only the left soft key clears paused and leaves
        // the title as it was.
        Emulator.press(Emulator.RIGHT_SOFT);
        assertTrue(((Boolean) Emulator.get("GameState", "paused")).booleanValue());
        Emulator.press(Emulator.LEFT_SOFT);
        assertFalse(((Boolean) Emulator.get("GameState", "paused")).booleanValue());
        assertEquals(1, Emulator.scene());
    }

    /**
     * Joins the lines with no separator, matching aboutText once its '|' marks are removed.
     */
    private static String join(String[] lines)
    {
        StringBuffer all = new StringBuffer();

        for (int i = 0; i < lines.length; ++i)
        {
            all.append(lines[i]);
        }

        return all.toString();
    }
}
