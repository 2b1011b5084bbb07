/*
 * Holds one animated figure read from a binary blob: the sheets of its parts, packed
 * sheet-and-frame pairs, draw sequences, and actions made of timed frame records. draw resolves
 * each part's sheet and palette, looks up the sequence for the current frame, and draws its
 * operations through the static sheet table set by setSpriteSheets. It then advances the caller's
 * frame state. isAnimationEnd reads the same records to spot the final tick, while markUsed and
 * release serve ResourceManager.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class Skeleton
{
    private short[] currentSheets;
    /**
     * One short per part: the high byte picks the variant (0 for the part's own sheet) and the low
     * byte picks the palette.
     */
    private short[] defaultFrames;
    /**
     * Shared by all skeletons and indexed by sheet number, so it must be set before any draw.
     */
    private static SpriteSheet[] spriteSheets;
    private short partCount;
    private short[] partIds;
    private short[][] partVariants;
    private short[][] partAlternates;
    private short pairCount;
    /**
     * Each int packs a sheet number in the high 16 bits and a frame on that sheet in the low 16.
     */
    private int[] pairs;
    private short sequenceCount;
    private byte[] sequenceData;
    private byte[] sequenceLengths;
    private short[] sequenceOffsets;
    private short drawCount;
    private int[] drawOps;
    private short actionCount;
    private byte[] actionFlags;
    private byte[] actionLengths;
    /**
     * Start of each action's records in frameRecords, counted in shorts; record i of an action
     * sits at that offset + 2i.
     */
    private short[] actionOffsets;
    private short frameRecordCount;
    /**
     * Two shorts per frame: the first holds the sequence number in bits 0 to 9 and the tick count
     * in bits 10 to 14.
     */
    private short[] frameRecords;
    private short boxCount;
    private short hitBoxCount;
    private short[] boxes;
    private short[] hitBoxes;
    private short extraCount;
    private byte[] extras;

    public static void setSpriteSheets(SpriteSheet[] values)
    {
        spriteSheets = values;
    }

    public final void draw(Graphics g, int actionID, short[] frameState, int worldX, int worldY, boolean reverse)
    {
        short animationFrame = frameState[0];
        short[] activeFrames = this.defaultFrames;

        for (int i = 0; i < this.partCount; ++i)
        {
            // For example, 0x0203 selects partAlternates[i][1] with palette 3.
            int variantIndex = activeFrames[i] >> 8 & 0xFF;
            int paletteID = activeFrames[i] & 0xFF;
            currentSheets[i] = variantIndex == 0 ? partIds[i] : this.partAlternates[i][variantIndex - 1];
            // The chosen sheet borrows frame sizes and origins from the part's own sheet if it has
            // none of its own, then switches palette.
            spriteSheets[currentSheets[i]].initFrom(spriteSheets[partIds[i]], paletteID);
        }

        int sequenceID = frameRecords[actionOffsets[actionID] + (animationFrame << 1)] & 0x3FF;

        for (int opCount = 0; opCount < sequenceLengths[sequenceID]; ++opCount)
        {
            int opIndex = sequenceOffsets[sequenceID] + opCount;
            // Each op packs the transform in bits 28 to 30, the pair in bits 18 to 27, and 9-bit
            // signed x and y offsets in bits 9 to 17 and 0 to 8.
            int pairIndex = drawOps[opIndex] >> 18 & 0x3FF;
            int offsetX = drawOps[opIndex] >> 9 & 0x1FF;
            int offsetY = drawOps[opIndex] & 0x1FF;
            int transform = drawOps[opIndex] >> 28 & 0x7;

            // Sign-extends the 9-bit value: a raw 0x1F0 (496) ORed with -512 gives -16.
            if ((offsetX & 0x100) != 0)
            {
                offsetX |= -512;
            }

            if ((offsetY & 0x100) != 0)
            {
                offsetY |= -512;
            }

            int part = pairs[pairIndex] >> 16 & 0xFFFF;

            int frame = pairs[pairIndex] & 0xFFFF;

            int partIndex = 0;

            // Finds the part slot that owns the pair's sheet; that sheet must be among partIds, or
            // the next line indexes past the array.
            for (partIndex = 0; partIndex < this.partCount && partIds[partIndex] != part; ++partIndex)
            {
            }

            SpriteSheet ss = spriteSheets[currentSheets[partIndex]];

            // Mirroring maps each transform code to its horizontally flipped counterpart and
            // reflects x about the origin. It subtracts the frame's width, or its height for the
            // quarter-turn results 1, 3, 6 and 7.
            if (reverse)
            {
                if (transform == 0)
                {
                    transform = 4;
                }
                else if (transform == 4)
                {
                    transform = 0;
                }
                else if (transform == 2)
                {
                    transform = 5;
                }
                else if (transform == 5)
                {
                    transform = 2;
                }
                else if (transform == 1)
                {
                    transform = 6;
                }
                else if (transform == 3)
                {
                    transform = 7;
                }
                else if (transform == 6)
                {
                    transform = 1;
                }
                else if (transform == 7)
                {
                    transform = 3;
                }

                if (transform != 1 && transform != 3 && transform != 6 && transform != 7)
                {
                    // Example: an offset of 10 with a width of 20 gives -30, so the frame spans
                    // -30 to -10 instead of 10 to 30.
                    offsetX = -offsetX - ss.getFrameWidth(frame);
                }
                else
                {
                    offsetX = -offsetX - ss.getFrameHeight(frame);
                }
            }

            // Anchor 20 is Graphics.TOP | Graphics.LEFT (16 + 4).
            ss.draw(g, frame, worldX + offsetX, worldY + offsetY, 20, transform);
        }

        // Advances after drawing by one tick per call, moves to the next frame once the ticks
        // reach the frame's count, and wraps to frame 0 after the last frame.
        frameState[1] = (short) (frameState[1] + 1);

        if (frameState[1] >= (frameRecords[actionOffsets[actionID] + (frameState[0] << 1)] >> 10 & 0x1F))
        {
            frameState[1] = 0;
            frameState[0] = (short) (frameState[0] + 1);

            if (frameState[0] >= this.actionLengths[actionID])
            {
                frameState[0] = 0;
            }
        }
    }

    /**
     * Sums the tick counts of all frames and of those before the current one, then adds the ticks
     * spent; it is true only on the final tick. With counts 3 and 2 the total is 5, and frame 1 at
     * tick 1 gives 3 + 1 = 4 = 5 - 1.
     */
    public final boolean isAnimationEnd(int actionID, short[] frameState)
    {
        int totalTicks = 0;

        int i;

        for (i = 0; i < this.actionLengths[actionID]; ++i)
        {
            totalTicks += frameRecords[actionOffsets[actionID] + (i << 1)] >> 10 & 0x1F;
        }

        int elapsedTicks = 0;

        for (i = 0; i < frameState[0]; ++i)
        {
            elapsedTicks += frameRecords[actionOffsets[actionID] + (i << 1)] >> 10 & 0x1F;
        }

        if ((elapsedTicks += frameState[1]) == totalTicks - 1)
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Reads parts, their variants and alternates, pairs, sequences, draw ops, actions, frame
     * records, boxes, hit boxes and extras, in that order; the blob must match this layout
     * exactly, since ResourceManager skips the other blobs by offset.
     */
    public static Skeleton read(DataInputStream in) throws IOException
    {
        Skeleton data;
        (data = new Skeleton()).partCount = in.readShort();
        data.partIds = new short[data.partCount];
        data.currentSheets = new short[data.partCount];
        data.partVariants = new short[data.partCount][];
        data.partAlternates = new short[data.partCount][];

        for (int i = 0; i < data.partCount; ++i)
        {
            data.partIds[i] = in.readShort();
            // Each part starts on its own sheet until draw picks a variant.
            data.currentSheets[i] = data.partIds[i];
        }

        for (int i = 0; i < data.partCount; ++i)
        {
            short size = in.readShort();
            data.partVariants[i] = new short[size];

            for (int i1 = 0; i1 < size; ++i1)
            {
                data.partVariants[i][i1] = in.readShort();
            }
        }

        for (int i = 0; i < data.partCount; ++i)
        {
            byte size = in.readByte();
            data.partAlternates[i] = new short[size];

            for (int i1 = 0; i1 < size; ++i1)
            {
                data.partAlternates[i][i1] = in.readShort();
            }
        }

        data.pairCount = in.readShort();
        data.pairs = new int[data.pairCount];

        for (int i = 0; i < data.pairCount; ++i)
        {
            data.pairs[i] = in.readInt();
        }

        data.sequenceCount = in.readShort();
        data.sequenceData = new byte[data.sequenceCount << 1];
        in.readFully(data.sequenceData);
        data.sequenceLengths = new byte[data.sequenceCount];
        in.readFully(data.sequenceLengths);
        data.sequenceOffsets = new short[data.sequenceCount + 1];

        for (int i = 0; i < data.sequenceOffsets.length; ++i)
        {
            data.sequenceOffsets[i] = in.readShort();
        }

        data.drawCount = in.readShort();
        data.drawOps = new int[data.drawCount];

        for (int i = 0; i < data.drawCount; ++i)
        {
            data.drawOps[i] = in.readInt();
        }

        data.actionCount = in.readShort();
        data.actionFlags = new byte[data.actionCount];
        in.readFully(data.actionFlags);
        data.actionLengths = new byte[data.actionCount];
        in.readFully(data.actionLengths);
        data.actionOffsets = new short[data.actionCount + 1];

        for (int i = 0; i < data.actionOffsets.length; ++i)
        {
            data.actionOffsets[i] = in.readShort();
        }

        data.frameRecordCount = in.readShort();
        data.frameRecords = new short[data.frameRecordCount << 1];

        for (int i = 0; i < data.frameRecords.length; ++i)
        {
            data.frameRecords[i] = in.readShort();
        }

        data.boxCount = in.readShort();
        data.hitBoxCount = in.readShort();
        data.boxes = new short[data.boxCount << 2];
        data.hitBoxes = new short[data.hitBoxCount << 2];

        for (int i = 0; i < data.boxes.length; ++i)
        {
            data.boxes[i] = in.readShort();
        }

        for (int i = 0; i < data.hitBoxes.length; ++i)
        {
            data.hitBoxes[i] = in.readShort();
        }

        data.extraCount = in.readShort();
        data.extras = new byte[data.extraCount * 5];
        in.readFully(data.extras);

        if (data.defaultFrames == null)
        {
            // Every part starts at variant 0 and palette 0.
            data.defaultFrames = new short[data.partCount];
        }

        return data;
    }

    /**
     * Sets the bit of every sheet this skeleton can draw, covering its own part sheets and their
     * alternates; sheet 70 sets bit 6 of word 1.
     */
    public final void markUsed(long[] bits)
    {
        for (int i = 0; i < this.partIds.length; ++i)
        {
            bits[this.partIds[i] >> 6] |= 1L << this.partIds[i] % 64;

            for (int i1 = 0; i1 < this.partAlternates[i].length; ++i1)
            {
                bits[this.partAlternates[i][i1] >> 6] |= 1L << this.partAlternates[i][i1] % 64;
            }
        }
    }

    /**
     * Drops the draw and action data but keeps partIds and partAlternates, so markUsed still
     * works; draw and isAnimationEnd need the dropped arrays.
     */
    public final void release()
    {
        this.pairs = null;
        this.sequenceData = null;
        this.sequenceLengths = null;
        this.drawOps = null;
        this.actionFlags = null;
        this.actionLengths = null;
        this.frameRecords = null;
        this.boxes = null;
        this.hitBoxes = null;
        this.extras = null;
    }
}
