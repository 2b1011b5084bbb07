import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Name order runs startsThrough first, so it meets the splash and sound prompt before the other
 * test goes on to the title.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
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
        // The card animation may or may not have finished by the time of this check.
        assertTrue(Emulator.scene() == 96 || Emulator.scene() == 97);
        Emulator.waitScene(97);
        Emulator.press(Emulator.RIGHT_SOFT);
        Emulator.startToTitle();
        assertEquals(1, Emulator.scene());
    }

    /** A stream that hands out at most one byte a read, as a buffered or network stream may. */
    private static DataInputStream trickle(ByteArrayOutputStream bytes)
    {
        return new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())
        {
            // DataInputStream.readFully loops over short reads, but a reader relying on one
            // read(byte[]) would get a single byte.
            public synchronized int read(byte[] b, int off, int len)
            {
                return super.read(b, off, Math.min(len, 1));
            }
        });
    }

    /**
     * The animation and sheet readers take each table whole, however few bytes a read returns:
     * the image decodes and the fields after it keep their places.
     */
    @Test
    public void startupReadersTakeWholeTablesFromStreamsThatReturnFewerBytes() throws Exception
    {
        Emulator.startToTitle();
        ByteArrayOutputStream skeleton = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(skeleton);
        out.writeShort(0); // parts
        out.writeShort(0); // pairs
        out.writeShort(1); // one sequence: two data bytes, its length, two offsets
        out.write(new byte[] {1, 2, 3});
        out.writeShort(0);
        out.writeShort(1);
        out.writeShort(0); // draw ops
        out.writeShort(1); // one action: its flag, one frame, two offsets
        out.write(new byte[] {4, 1});
        out.writeShort(0);
        out.writeShort(1);
        out.writeShort(1); // one frame record, lasting 3 ticks
        // The tick count sits from bit 10 up: 3 << 10 = 3072.
        out.writeShort(3 << 10);
        out.writeShort(0);
        out.writeShort(0); // boxes
        out.writeShort(0); // hit boxes
        out.writeShort(1); // one extra of five bytes
        out.write(new byte[] {5, 6, 7, 8, 9});
        assertTrue(Skeleton.read(trickle(skeleton)).isAnimationEnd(0, new short[] {0, 2}));

        // The path is relative, so the test runs from the project root.
        byte[] png = Files.readAllBytes(Paths.get("src/main/resources/bin/arrow.png"));
        ByteArrayOutputStream sheet = new ByteArrayOutputStream();
        out = new DataOutputStream(sheet);
        out.writeByte(0); // its own frame rectangles: one frame, 7 x 9 at 0, 0
        out.writeShort(1);
        out.writeShort(7);
        out.writeShort(9);
        out.writeShort(0);
        out.writeShort(0);
        out.writeByte(0); // no palettes: the image follows
        out.writeShort(0);
        // The image goes in length-prefixed; a short read here would shift every field after it.
        out.writeInt(png.length);
        out.write(png);
        // 9 is the frame height written above.
        assertEquals(9, SpriteSheet.read(trickle(sheet)).getFrameHeight(0));
    }
}
