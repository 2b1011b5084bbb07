/**
 * One board's scoring state. HandEvaluator fills it while it splits a hand and counts its fans;
 * GameCanvas shows fanTaken with fanCount and settles the money from fanCount.
 */
public final class ScoreContext
{
    /**
     * Indexed like GameCanvas.fanPoints. A -1 entry suppresses that fan for the rest of one
     * evaluation, because a higher fan already implies it.
     */
    byte[] fanFlags = new byte[81];
    /**
     * The fans the last evaluation scored.
     */
    boolean[] fanTaken = new boolean[81];
    /**
     * These counters only grow during one evaluation; reset zeroes them before the next.
     */
    int pairCount;
    int tripletCount;
    int sequenceCount;
    int fanCount;
    int points;

    /**
     * Clears every flag and counter, since the evaluator only adds to them.
     */
    public final void reset()
    {
        // fanFlags and fanTaken are both 81 long, so one loop clears both. A -1 flag left behind
        // would hide that fan in the next evaluation.
        for (int i = 0; i < fanFlags.length; ++i)
        {
            fanFlags[i] = 0;
            fanTaken[i] = false;
        }

        pairCount = 0;
        tripletCount = 0;
        sequenceCount = 0;
        fanCount = 0;
        points = 0;
    }
}
