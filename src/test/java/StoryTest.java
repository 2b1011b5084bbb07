import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Issue 5: the story, title -> start menu (94) -> new story, played through the MIDlet. The tests
 * share one MIDlet and each starts and ends at the title; by name, continue runs first, while the
 * record store is still empty, and the prologue last, as a second new story.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StoryTest
{
    private static int field(String name) throws Exception
    {
        return Emulator.getInt("GameState", name);
    }

    private static int[] position() throws Exception
    {
        return new int[] {field("stage"), field("dialogScript"), field("dialogLine")};
    }

    /** Title -> start menu entry 0 -> the prologue, scene 98. */
    private static void newStory() throws Exception
    {
        Emulator.startToTitle();
        Emulator.press(Emulator.FIRE);
        Emulator.waitScene(94);
        Emulator.press(Emulator.FIRE);
        Emulator.waitScene(98);
    }

    private static void toStory() throws Exception
    {
        newStory();
        Emulator.press(Emulator.RIGHT_SOFT);
        Emulator.waitScene(99);
    }

    /** Right soft opens the confirm screen (50), whose left soft goes to the title. */
    private static void leave() throws Exception
    {
        Emulator.press(Emulator.RIGHT_SOFT);
        Emulator.waitScene(50);
        Emulator.press(Emulator.LEFT_SOFT);
        Emulator.waitScene(1);
    }

    private static void key(String method, int code) throws Exception
    {
        Emulator.call("GameState", method, new Class[] {int.class}, new Object[] {Integer.valueOf(code)});
    }

    /** lineTyping is true while a line types; the paint after it ends shows the whole line. */
    private static void waitTyped() throws Exception
    {
        // Waits at most 250 x 20 ms = 5 s.
        for (int i = 0; i < 250 && Boolean.TRUE.equals(Emulator.get("GameState", "lineTyping")); i++)
        {
            Thread.sleep(20);
        }

        Thread.sleep(200);
    }

    /** Puts the story at a script and line, the line first so that no row is read out of range. */
    private static void setPosition(int stage, int script, int line) throws Exception
    {
        Emulator.set("GameState", "dialogLine", Integer.valueOf(0));
        // dialogScript and stage take Byte values and dialogLine an Integer, each matching its
        // field's type.
        Emulator.set("GameState", "dialogScript", Byte.valueOf((byte) script));
        Emulator.set("GameState", "stage", Byte.valueOf((byte) stage));
        Emulator.set("GameState", "dialogLine", Integer.valueOf(line));
    }

    /**
     * Ends the script on the last line of a stage's match script, checks the table's difficulty,
     * then leaves the table as its tenth hand does (round 11): screen 5 picks 88 or 89, where
     * confirm returns to the story.
     */
    private static void playMatch(int stage, int script, int difficulty, int money, int result) throws Exception
    {
        setPosition(stage, script, 1);
        // A press may land while the line still types; up to three get past it.
        for (int i = 0; i < 3 && Emulator.scene() == 99; i++)
        {
            Emulator.press(Emulator.FIRE);
        }

        Emulator.waitScene(93);
        Emulator.waitScene(9);
        assertEquals(difficulty, field("difficulty"));
        // The two purses always total 20000, so the forced split below keeps that.
        assertEquals(20000, field("money") + field("opponentMoney"));
        // The table has to reach state 1 before its state is forced.
        Emulator.waitFor("GameCanvas", "state", 1);
        Emulator.set("GameState", "roundCount", Integer.valueOf(11));
        // 4000 of 20000 ends as a loss (88) and 16000 as a win (89).
        Emulator.set("GameState", "money", Integer.valueOf(money));
        Emulator.set("GameState", "opponentMoney", Integer.valueOf(20000 - money));
        Emulator.set("GameCanvas", "state", Integer.valueOf(5));
        Emulator.waitScene(result);
        Emulator.press(Emulator.FIRE);
        Emulator.waitScene(99);
    }

    /** Confirms through stage 0's lines; its end saves script 1 and stage 1. */
    private static void finishStageZero() throws Exception
    {
        // At most six presses, stopping as soon as the stage changes.
        for (int i = 0; i < 6 && field("stage") == 0; i++)
        {
            Emulator.press(Emulator.FIRE);
        }
    }

    /**
     * From the title, with the position cleared as at a fresh start, so that only the record can
     * bring the story back: continue resumes at stage 1, script 1.
     */
    private static void continueResumesStageOne() throws Exception
    {
        setPosition(0, 0, 0);
        // Right moves the title cursor from the start menu to continue.
        Emulator.press(Emulator.RIGHT);
        Emulator.press(Emulator.FIRE);
        Emulator.waitScene(99);
        assertArrayEquals(new int[] {1, 1, 0}, position());
    }

    /** Each test ends at the title, leaving the story the player's way. */
    @After
    public void backToTitle() throws Exception
    {
        if (Emulator.scene() == 99)
        {
            leave();
        }
    }

    @Test
    public void continueShowsNoticeWithoutSaveThenResumesSavedStory() throws Exception
    {
        Emulator.startToTitle();
        Emulator.press(Emulator.RIGHT);
        Emulator.press(Emulator.FIRE);
        // With no record, continue shows notice 90, and right soft returns to the title.
        Emulator.waitScene(90);
        Emulator.press(Emulator.RIGHT_SOFT);
        Emulator.waitScene(1);

        toStory();
        finishStageZero();

        // Stage 0's end saves script 1, stage 1 and the 'story begun' flag (false).
        byte[] record = RecordStore.openRecordStore("mj_mj", false).getRecord(1);
        assertEquals(1, record[0]);
        assertEquals(1, record[1]);
        assertEquals(0, record[2]);
        leave();

        continueResumesStageOne();
    }

    @Test
    public void dialogueTypesLinesWithPortraitsAndStagesFollowTheSwitch() throws Exception
    {
        toStory();
        String[][] rows = (String[][]) Emulator.get("GameState", "dialogLines");
        assertEquals(110, rows.length);
        waitTyped();
        // A row is a script: the speaker at 0, then its lines from 1.
        assertEquals(rows[0][1], Emulator.get("GameState", "dialogText"));

        // Confirm goes to the next line, which types; a second key while it types completes it.
        key("keyPressed", Emulator.FIRE);
        String typed = "";
        // Polls every 2 ms, for up to 2 s, to catch the second line part-way, as a proper prefix
        // of itself.
        for (long end = System.currentTimeMillis() + 2000; System.currentTimeMillis() < end; Thread.sleep(2))
        {
            typed = (String) Emulator.get("GameState", "dialogText");
            if (typed.length() > 0 && typed.length() < rows[0][2].length() && rows[0][2].startsWith(typed))
            {
                break;
            }
        }

        // A second key while the line types shows it whole at once.
        key("keyPressed", Emulator.UP);
        waitTyped();
        key("keyReleased", Emulator.UP);
        key("keyReleased", Emulator.FIRE);
        Thread.sleep(120);
        assertTrue(typed, typed.length() > 0 && typed.length() < rows[0][2].length());
        assertEquals(1, field("dialogLine"));
        assertEquals(rows[0][2], Emulator.get("GameState", "dialogText"));

        // Stage by stage, as the switch numbers them, each row with its speaker's portrait.
        StringBuffer seen = new StringBuffer();
        Object[] portraits = (Object[]) Emulator.get("GameState", "characterAnims");

        for (int i = 0; i < 60 && field("stage") < 6; i++)
        {
            Emulator.press(Emulator.FIRE);
            int[] at = position();
            String step = " " + at[0] + ":" + at[1];
            // A position is appended only when it changes, so one entry stands for each script
            // visited.
            seen.append(seen.toString().endsWith(step) ? "" : step);

            // Speaker 1 stands on the left; the others on the right, as dialogSpeaker.
            int speaker = Byte.parseByte(rows[at[1]][0]);
            if (speaker > 0)
            {
                assertNotNull("portrait " + speaker, portraits[speaker]);
            }

            if (speaker > 1)
            {
                Emulator.waitFor("GameState", "dialogSpeaker", speaker);
            }
        }

        assertEquals(" 1:1 2:2 3:3 4:4 4:5 4:6 4:7 4:8 5:9 5:10 5:11 6:12", seen.toString());
    }

    /**
     * Going broke at the table (screen 16) deletes the save on the way to the title; the next
     * story's save is then the one that continue brings back.
     */
    @Test
    public void goingBrokeDeletesTheSaveAndContinueResumesTheNextOne() throws Exception
    {
        toStory();
        // Script 37's last line of stage 6 opens a match.
        setPosition(6, 37, 1);
        for (int i = 0; i < 3 && Emulator.scene() == 99; i++)
        {
            Emulator.press(Emulator.FIRE);
        }

        Emulator.waitScene(9);
        Emulator.waitFor("GameCanvas", "state", 1);
        Emulator.set("GameCanvas", "state", Integer.valueOf(16));
        Emulator.waitScene(1);
        RecordStore store = RecordStore.openRecordStore("mj_mj", false);
        // The record may be deleted after the title shows, so this polls for up to 1 s.
        for (int i = 0; i < 50 && store.getNumRecords() > 0; i++)
        {
            Thread.sleep(20);
        }

        assertEquals(0, store.getNumRecords());

        toStory();
        finishStageZero();

        leave();
        continueResumesStageOne();
    }

    @Test
    public void leavingAsksFirstThenReturnsToStoryOrTitle() throws Exception
    {
        toStory();
        Emulator.press(Emulator.FIRE);
        int[] at = position();
        Emulator.press(Emulator.RIGHT_SOFT);
        Emulator.waitScene(50);
        // Right soft on the confirm screen returns to the story at the same line.
        Emulator.press(Emulator.RIGHT_SOFT);
        Emulator.waitScene(99);
        assertArrayEquals(at, position());
        leave();
    }

    @Test
    public void matchesOpenWithStageDifficultyAndResultsReturnToStory() throws Exception
    {
        toStory();

        // Script 37 ends stage 6 with the first match: a loss replays stage 6 from its first script.
        playMatch(6, 37, 1, 4000, 88);
        assertArrayEquals(new int[] {6, 12, 0}, position());

        // Script 72 ends stage 10 with the match of difficulty 3: a win goes on at stage 11, 73.
        playMatch(10, 72, 3, 16000, 89);
        assertArrayEquals(new int[] {11, 73, 0}, position());
    }

    @Test
    public void prologueRevealsIntroLineByLineThenRightSoftGoesToStory() throws Exception
    {
        newStory();
        String[] lines;
        while ((lines = (String[]) Emulator.get("GameState", "pageLines")) == null)
        {
            Thread.sleep(20);
        }

        StringBuffer text = new StringBuffer();
        for (int i = 0; i < lines.length; i++)
        {
            text.append(lines[i]);
        }

        String[] intro = (String[]) Emulator.get("GameConstants", "INTRO_TEXTS");
        // '|' marks line breaks in the source text and appears in no line.
        assertEquals(intro[0].replace("|", ""), text.toString());

        // Line i shows once the clip height, twice prologueReveal, passes y 71 + 15i: from the
        // first line alone, growing till the last one shows.
        int last = 71 + 15 * (lines.length - 1);
        int clip = 2 * field("prologueReveal");
        assertTrue("clip " + clip, clip < 71 + 15 * 2);
        // With six lines, last is 71 + 75 = 146, and the loop waits for a clip of 161, within 10
        // s.
        for (long end = System.currentTimeMillis() + 10000; 2 * field("prologueReveal") < last + 15 && System.currentTimeMillis() < end;)
        {
            Thread.sleep(50);
        }

        assertTrue(2 * field("prologueReveal") >= last + 15);
        Emulator.press(Emulator.RIGHT_SOFT);
        Emulator.waitScene(99);
        assertArrayEquals(new int[] {0, 0, 0}, position());
        assertEquals(99, Emulator.getInt("GameCanvas", "state"));
    }
}
