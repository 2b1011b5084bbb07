/*
 * Builds images for one sheet, either from a single PNG or by writing a chosen palette into the
 * PLTE chunk of a stored PNG, fixing that chunk's CRC and decoding the result. Palette images are
 * made on first use and cached, and once every palette has one the raw bytes are dropped. read
 * parses the sheet and selects palette 0. Skeleton.draw calls initFrom and then draw with frame
 * numbers.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Frames of one sheet, backed by either a single image or a paletted PNG re-encoded per palette. A
 * sheet without its own frames takes their sizes and origins from another sheet through initFrom.
 */
public final class SpriteSheet
{
    /**
     * True when the stream's first byte is 0; only then are sizes and origins read.
     */
    private boolean hasOwnFrames;
    private short frameCount;
    /**
     * Width, then height, for each frame.
     */
    private short[] frameSizes;
    /**
     * x and y of each frame inside the sheet image.
     */
    private short[] frameOrigins;
    private byte paletteCount;
    /**
     * Bytes per palette in paletteBytes; 0 or less means a single plain image.
     */
    private short paletteStride;
    private byte[] paletteBytes;
    private byte[] pngBytes;
    private Image[] paletteImages;
    private Image[] frameImages;
    /**
     * Starts at -1 in palette mode, so read's setPalette(0) is not skipped as unchanged.
     */
    private int currentPalette;
    private Image currentImage;

    /**
     * Returns at once for single-image sheets or an unchanged palette, reuses a cached image when
     * there is one, and otherwise patches and decodes the PNG; an out-of-range palette throws
     * IllegalArgumentException.
     */
    private void setPalette(int paletteID)
    {
        if (paletteStride <= 0)
        {
            return;
        }

        if (paletteID == this.currentPalette)
        {
            return;
        }

        if (paletteID < 0 || paletteID >= paletteCount)
        {
            throw new IllegalArgumentException("ContractionMLG->setPallette():Pallette index is illegal!");
        }

        if (paletteID != currentPalette)
        {
            currentPalette = paletteID;
            currentImage = null;

            if (paletteImages[currentPalette] != null)
            {
                currentImage = paletteImages[currentPalette];
                return;
            }

            // pngBytes is patched in place, so each palette overwrites the previous palette's PLTE
            // data before decoding.
            patchPalette(pngBytes, paletteBytes, currentPalette, paletteStride);
            currentImage = paletteImages[currentPalette] = Image.createImage(pngBytes, 0, pngBytes.length);
            int i = 0;

            //判断所有皮肤是否都准备好
            for (i = 0; i < paletteCount; ++i)
            {
                if (paletteImages[i] == null)
                {
                    return;
                }
            }

            //释放内存
            paletteBytes = null;
            // With every palette built, no further patching can happen, so the buffers are no
            // longer needed.
            pngBytes = null;
        }
    }

    private static int[] crcTable = null;

    /**
     * Scans chunks from offset 8, just past the PNG signature, until it finds PLTE; the data must
     * contain one, since the loop has no other exit.
     */
    private static void patchPalette(byte[] png, byte[] palette, int paletteID, int paletteSize)
    {
        int i = 8;

        for (; ; )
        {
            int _chunkLength = ((png[i] & 0xFF) << 24) + ((png[i + 1] & 0xFF) << 16) + ((png[i + 2] & 0xFF) << 8) + (png[i + 3] & 0xFF);

            if (png[i + 4] == 'P' && png[i + 5] == 'L' && png[i + 6] == 'T' && png[i + 7] == 'E')
            {
                // Copies exactly the chunk's length from the slot at paletteID * paletteSize, so
                // each slot must hold that many bytes.
                System.arraycopy(palette, paletteID * paletteSize, png, i + 4 + 4, _chunkLength);

                int length = _chunkLength + 4;    // with type
                int offset = i + 4;                // with type
                // PNG's CRC-32: it starts from all ones, covers the chunk type and data, and is
                // inverted at the end.
                int crc = 0xffffffff;

                // 生成校验 数组
                if (crcTable == null)
                {
                    crcTable = new int[256];

                    for (int i1 = 0; i1 < 256; ++i1)
                    {
                        int c = i1;

                        for (int i2 = 0; i2 < 8; ++i2)
                        {
                            if ((c & 1) == 1)
                            {
                                c = 0xEDB88320 ^ (c >>> 1);
                            }
                            else
                            {
                                c >>>= 1;
                            }
                        }

                        crcTable[i1] = c;
                    }
                }

                // calc CRC
                for (int i1 = offset; i1 < offset + length; ++i1)
                {
                    // Masking after the XOR keeps only the low byte, so sign extension of png[i1]
                    // has no effect.
                    crc = crcTable[(crc ^ png[i1]) & 0xFF] ^ (crc >>> 8);
                }

                crc = ~crc;
                // Writes the CRC big-endian directly after the data, where PNG expects it.
                png[offset + length] = (byte) ((crc & 0xFF000000) >> 24);
                png[offset + length + 1] = (byte) ((crc & 0x00FF0000) >> 16);
                png[offset + length + 2] = (byte) ((crc & 0x0000FF00) >> 8);
                png[offset + length + 3] = (byte) (crc & 0x000000FF);

                break;
            }

            // Skips the length, type, data and CRC fields: 4 + 4 + length + 4 bytes.
            i += _chunkLength + 8 + 4;    // next chunk
        }
    }

    /**
     * Only sheets without their own frames take the source's sizes and origins; others keep theirs. The
     * palette is applied in both cases.
     */
    public final void initFrom(SpriteSheet source, int palette)
    {
        if (!hasOwnFrames)
        {
            frameSizes = source.frameSizes;
            frameOrigins = source.frameOrigins;
        }

        setPalette(palette);
    }

    /**
     * With no current image, each frame has its own image, stored palette by palette: frameCount
     * 10, palette 2 and frame 3 read index 23. Otherwise the frame is cut from the sheet at its
     * origin.
     */
    public final void draw(Graphics graphic, int frame, int frameX, int frameY, int anchor, int transform)
    {
        short width = frameSizes[frame << 1];
        short height = frameSizes[(frame << 1) + 1];

        if (currentImage == null)
        {
            GameState.drawImagePart(graphic, frameImages[frame + frameCount * currentPalette], 0, 0, width, height, frameX, frameY, 20, transform);
        }
        else
        {
            short originX = frameOrigins[frame << 1];
            short originY = frameOrigins[(frame << 1) + 1];

            GameState.drawImagePart(graphic, currentImage, originX, originY, width, height, frameX, frameY, 20, transform);
        }
    }

    public final int getFrameWidth(int frame)
    {
        return frameSizes[frame << 1];
    }

    public final int getFrameHeight(int frame)
    {
        return frameSizes[(frame << 1) + 1];
    }

    /**
     * Reads the own-frames flag and the frame count, the sizes and origins if present, then the
     * palette count and stride, and then either the palettes plus a PNG or one image; any failure
     * is rethrown unchecked.
     */
    public static SpriteSheet read(DataInputStream raw)
    {
        try
        {
            SpriteSheet ss = new SpriteSheet();
            ss.hasOwnFrames = raw.readByte() == 0;
            ss.frameCount = raw.readShort();

            if (ss.hasOwnFrames)
            {
                ss.frameSizes = new short[ss.frameCount << 1];

                for (int i = 0; i < ss.frameCount; ++i)
                {
                    ss.frameSizes[i << 1] = raw.readShort();
                    ss.frameSizes[(i << 1) + 1] = raw.readShort();
                }

                ss.frameOrigins = new short[ss.frameCount << 1];

                for (int i = 0; i < ss.frameCount; ++i)
                {
                    ss.frameOrigins[i << 1] = raw.readShort();
                    ss.frameOrigins[(i << 1) + 1] = raw.readShort();
                }
            }

            ss.paletteCount = raw.readByte();
            ss.paletteImages = new Image[ss.paletteCount];
            ss.paletteStride = raw.readShort();

            if (ss.paletteStride > 0)
            {
                // All palettes back to back, paletteStride bytes each.
                ss.paletteBytes = new byte[ss.paletteCount * ss.paletteStride];
                raw.readFully(ss.paletteBytes);
                ss.pngBytes = new byte[raw.readInt()];
                raw.readFully(ss.pngBytes);
                ss.frameImages = new Image[ss.frameCount * ss.paletteCount];
                ss.currentPalette = -1;
                ss.setPalette(0);
            }
            else
            {
                byte[] bytes = new byte[raw.readInt()];
                raw.readFully(bytes);
                ss.currentImage = Image.createImage(bytes, 0, bytes.length);
            }

            return ss;
        }
        catch (Throwable e)
        {
            throw rethrow(e);
        }
    }

    /**
     * Drops frame data and images; the sheet cannot draw after this.
     */
    public final void release()
    {
        this.frameSizes = null;
        this.frameOrigins = null;
        this.paletteBytes = null;
        this.pngBytes = null;
        this.paletteImages = null;
        this.frameImages = null;
        this.paletteBytes = null;
        this.pngBytes = null;
        this.currentImage = null;
        this.frameImages = null;
    }

    // Passes any throwable on unchanged without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
    {
        throw (T) thrown;
    }
}
