/*
 * Loads chosen skeletons from a packed resource file into shared static tables, then loads the
 * sprite sheets those skeletons can draw. unload removes skeletons but keeps any sheet another
 * skeleton still uses. Sheets are tracked in bitsets filled by Skeleton.markUsed, one bit per
 * sheet number. Both tables are sized by the first load and reused afterwards. The file holds a
 * skipped byte and two capacities, then an offset table and its blobs for skeletons, then the same
 * for sheets.
 */
import java.io.DataInputStream;
import java.io.InputStream;

public final class ResourceManager
{
    public static Skeleton[] skeletons;
    public static SpriteSheet[] spriteSheets;

    /**
     * Ascending bubble sort in place, which reorders the caller's array; load relies on it to
     * match the wanted indices in one forward pass.
     */
    private static void sortIndices(int[] values)
    {
        for (int i = 1; i < values.length; ++i)
        {
            for (int i1 = values.length - 1; i1 >= i; --i1)
            {
                if (values[i1] < values[i1 - 1])
                {
                    int temp = values[i1 - 1];
                    values[i1 - 1] = values[i1];
                    values[i1] = temp;
                }
            }
        }
    }

    public static void load(String resourceName, int[] indices)
    {
        try
        {
            InputStream raw = resourceName.getClass().getResourceAsStream(new StringBuffer().append("/bin/").append(resourceName).append(".bin").toString());
            DataInputStream in = new DataInputStream(raw);
            in.readByte();
            short skeletonCapacity = in.readShort();

            if (skeletons == null)
            {
                skeletons = new Skeleton[skeletonCapacity];
            }

            short spriteSheetCapacity = in.readShort();

            if (spriteSheets == null)
            {
                spriteSheets = new SpriteSheet[spriteSheetCapacity];
            }

            long[] spriteUsedBits = new long[(spriteSheets.length >> 6) + 1];
            // There is one offset more than the capacity, so blob i spans offsets[i] up to
            // offsets[i + 1].
            int[] skeletonOffsets = new int[skeletonCapacity + 1];

            for (int i = 0; i < skeletonOffsets.length; ++i)
            {
                skeletonOffsets[i] = in.readInt();
            }

            sortIndices(indices);
            int indexCursor = 0;

            for (int i = 0; i < skeletons.length; ++i)
            {
                // A requested skeleton is read again even if its slot is already filled; the
                // cursor stops at the last index, so once i passes that index nothing more
                // matches.
                if (indices.length > 0 && i == indices[indexCursor])
                {
                    skeletons[i] = Skeleton.read(in);
                    ++indexCursor;

                    if (indexCursor >= indices.length - 1)
                    {
                        indexCursor = indices.length - 1;
                    }
                }
                else if (i < skeletonCapacity)
                {
                    // Skips an unwanted blob by its byte length; slots beyond this file's
                    // capacity, possible when the table came from an earlier larger file, have no
                    // offsets and are left alone.
                    in.skipBytes(skeletonOffsets[i + 1] - skeletonOffsets[i]);
                }
            }

            int[] spriteSheetOffsets = new int[spriteSheetCapacity + 1];

            for (int i = 0; i < spriteSheetOffsets.length; ++i)
            {
                spriteSheetOffsets[i] = in.readInt();
            }

            // Marks sheets for every loaded skeleton, including ones from earlier loads, so their
            // sheets are read too if still missing.
            for (int i = 0; i < skeletons.length; ++i)
            {
                if (skeletons[i] != null)
                {
                    skeletons[i].markUsed(spriteUsedBits);
                }
            }

            for (int i = 0; i < spriteSheets.length; ++i)
            {
                if (i < spriteSheetOffsets.length - 1)
                {
                    // % binds before <<, so this tests bit i % 64 of word i >> 6; sheets already
                    // present are skipped, not read again.
                    if ((spriteUsedBits[i >> 6] & 1L << i % 64) != 0L && spriteSheets[i] == null)
                    {
                        spriteSheets[i] = SpriteSheet.read(in);
                    }
                    else
                    {
                        in.skipBytes(spriteSheetOffsets[i + 1] - spriteSheetOffsets[i]);
                    }
                }
            }

            in.close();
        }
        catch (Exception e)
        {
            // Errors are printed and swallowed; whatever was read before the failure stays in the
            // tables.
            e.printStackTrace();
        }
    }

    /**
     * Releases the listed skeletons, then releases only the sheets they used that no remaining
     * skeleton uses: if the removed skeletons used sheets 3 and 5 and the remaining ones use 5,
     * only sheet 3 goes.
     */
    public static void unload(int[] indices)
    {
        try
        {
            long[] markedBits = new long[(spriteSheets.length >> 6) + 1];
            int i;

            for (i = 0; i < indices.length; ++i)
            {
                if (skeletons[indices[i]] != null)
                {
                    skeletons[indices[i]].markUsed(markedBits);
                    skeletons[indices[i]].release();
                    skeletons[indices[i]] = null;
                }
            }

            long[] usedBits = new long[(spriteSheets.length >> 6) + 1];

            for (i = 0; i < skeletons.length; ++i)
            {
                if (skeletons[i] != null)
                {
                    skeletons[i].markUsed(usedBits);
                }
            }

            for (i = 0; i < spriteSheets.length; ++i)
            {
                if ((usedBits[i >> 6] & 1L << i % 64) != 0L)
                {
                    markedBits[i >> 6] &= ~(1L << i % 64);
                }
            }

            for (i = 0; i < spriteSheets.length; ++i)
            {
                if ((markedBits[i >> 6] & 1L << i % 64) != 0L)
                {
                    spriteSheets[i].release();
                    spriteSheets[i] = null;
                }
            }
        }
        catch (Exception e)
        {
        }
    }
}
