/**
 * 手牌评估器
 * 用于计算手牌的番数
 */
public final class HandEvaluator {
    /** 牌的种类数 */
    private int tileKinds;
    
    /** 牌的值数组 */
    private int[] tileValues;
    
    /** 牌的数量数组 */
    private int[] tileCounts;
    
    /**
     * Read only by calculateFan: a value of 1 adds index 73 and 2 adds index 56; any other value
     * adds neither.
     */
    static int exposedKongCount;
    
    /**
     * In calculateFan a value of 1 adds index 66 and 2 adds index 52.
     */
    static int concealedKongCount;
    
    /**
     * In calculateFan 4 adds index 4 and 3 adds index 16; both clear the flags of 52, 56, 66 and
     * 73, so the single and double kong indices score nothing once either matches.
     */
    static int kongTotal;
    
    /** 总番数 */
    static int totalFan;

    /** 十三幺所需的牌索引 */
    private static int[] orphanIndices = {0, 8, 9, 17, 18, 26, 27, 28, 29, 30, 31, 32, 33, 34};

    /**
     * 构造函数
     */
    public HandEvaluator() {
        // 初始化牌的值数组和数量数组
        this.tileValues = new int[14];
        // Fourteen slots suffice because each slot holds one distinct value and no hand here
        // exceeds 14 tiles; tileKinds says how many slots are in use.
        this.tileCounts = new int[14];
        this.tileKinds = 0;
    }

    /**
     * 压缩牌组
     * 移除数量为0的牌
     * @param sourceHand 源手牌
     * @param targetHand 目标手牌
     */
    private static void compactTiles(HandEvaluator sourceHand, HandEvaluator targetHand) {
        // Rebuilds target from slot 0, copying only kinds whose count is still positive and
        // keeping their order. Example: values {4,5,6} with counts {0,2,1} become values {5,6}
        // with counts {2,1} and tileKinds 2. The searches rely on this so that slots i+1 and i+2
        // hold the next remaining distinct values.
        targetHand.tileKinds = 0;
        int tileKinds = sourceHand.tileKinds;
        for (int i = 0; i < tileKinds; i++) {
            if (sourceHand.tileCounts[i] > 0) {
                targetHand.tileValues[targetHand.tileKinds] = sourceHand.tileValues[i];
                targetHand.tileCounts[targetHand.tileKinds] = sourceHand.tileCounts[i];
                targetHand.tileKinds++;
            }
        }
    }

    /**
     * 统计牌的数量
     * @param tiles 牌的数组
     * @param tileCount 牌的数量
     * @param result 结果手牌
     */
    private static void countTiles(int[] tiles, int tileCount, HandEvaluator result) {
        // Each tile is matched by linear search against the kinds found so far, so kinds appear in
        // first-seen order and ascend only if tiles does. Example: {5,5,7} gives values {5,7} and
        // counts {2,1}. More than 14 distinct values would run past the arrays.
        result.tileKinds = 0;
        for (int i = 0; i < tileCount; i++) {
            boolean found = false;
            for (int j = 0; j < result.tileKinds; j++) {
                if (tiles[i] == result.tileValues[j]) {
                    result.tileCounts[j]++;
                    found = true;
                    break;
                }
            }
            if (!found) {
                result.tileValues[result.tileKinds] = tiles[i];
                result.tileCounts[result.tileKinds] = 1;
                result.tileKinds++;
            }
        }
    }

    /**
     * 判断手牌能否全部拆成对子
     * @param hand 手牌
     * @param fanInfo 番数信息
     * @return 是否能拆成对子
     */
    private static boolean isAllPairs(HandEvaluator hand, ScoreContext fanInfo) {
        // With one kind left, the hand is all pairs only if that kind holds exactly 2. An empty
        // hand skips the loop below and returns false.
        int tileKinds = hand.tileKinds;
        if (tileKinds == 1) {
            if (hand.tileCounts[0] == 2) {
                return true;
            }
            return false;
        }
        HandEvaluator tempHand = new HandEvaluator();
        // Tries taking a pair from each kind in turn and recursing on the compacted rest; a failed
        // try puts the 2 back so the next kind sees the original counts. On success nothing is put
        // back, so hand is left reduced. A kind holding 4 can give two pairs across two levels.
        for (int i = 0; i < tileKinds; i++) {
            if (hand.tileCounts[i] >= 2) {
                hand.tileCounts[i] -= 2;
                compactTiles(hand, tempHand);
                if (isAllPairs(tempHand, fanInfo)) {
                    // Incremented once per level on the way back up, but not for the final pair
                    // accepted by the base case, so a 14-tile seven-pair hand leaves pairCount at
                    // 6, the value calculateFan tests.
                    fanInfo.pairCount++;
                    return true;
                }
                hand.tileCounts[i] += 2;
            }
        }
        return false;
    }

    /**
     * Depth-first search for a split into triplets and runs that ends in one pair: at each kind it
     * tries a triplet first, then a run with the next two kinds, recursing on the compacted
     * remainder and undoing any trial that fails. Only a single kind left with count 2 is accepted
     * as the end. Example: kinds {1,2} with counts {3,2} drop the triplet of 1, leaving {2} with
     * count 2, so it returns true and tripletCount goes up by 1.
     */
    private static boolean isWinningWithSets(HandEvaluator hand, ScoreContext fanInfo) {
        int tileKinds = hand.tileKinds;
        if (tileKinds == 1) {
            if (hand.tileCounts[0] == 2) {
                return true;
            }
            return false;
        }
        // One scratch hand per call level; compactTiles overwrites it for every trial, so each
        // trial starts from fresh contents.
        HandEvaluator tempHand = new HandEvaluator();
        for (int i = 0; i < tileKinds; i++) {
            if (hand.tileCounts[i] >= 3) {
                hand.tileCounts[i] -= 3;
                compactTiles(hand, tempHand);
                if (isWinningWithSets(tempHand, fanInfo)) {
                    fanInfo.tripletCount++;
                    return true;
                }
                hand.tileCounts[i] += 3;
            }
            // A run uses the kinds at i, i+1 and i+2, so it is found only when those slots hold
            // consecutive distinct values, which depends on the tiles having been sorted before
            // countTiles.
            if (tileKinds > i + 2) {
                int tile1 = hand.tileValues[i];
                int tile2 = hand.tileValues[i + 1];
                int tile3 = hand.tileValues[i + 2];
                int[] sortedTiles = new int[3];
                sortedTiles[0] = tile1;
                sortedTiles[1] = tile2;
                sortedTiles[2] = tile3;
                // The sorted copy lets the difference test below ignore slot order.
                sortTiles(sortedTiles, 3);
                boolean isShunzi = false;
                // Only a first value below 27 can start a run, and all three values must share the
                // same value/9 group. Example: 8, 9 and 10 differ by 1 each but fall in groups 0,
                // 1 and 1, so they are rejected.
                if (tile1 < 27) {
                    int[] suitTypes = new int[3];
                    suitTypes[0] = tile1 / 9;
                    suitTypes[1] = tile2 / 9;
                    suitTypes[2] = tile3 / 9;
                    if (sortedTiles[2] - sortedTiles[1] == 1 && sortedTiles[1] - sortedTiles[0] == 1
                            && (suitTypes[0] == suitTypes[1] && suitTypes[1] == suitTypes[2])) {
                        isShunzi = true;
                    }
                }
                if (isShunzi) {
                    // Takes one tile from each of the three kinds before recursing; the increments
                    // below restore them if the remainder fails.
                    hand.tileCounts[i]--;
                    hand.tileCounts[i + 1]--;
                    hand.tileCounts[i + 2]--;
                    compactTiles(hand, tempHand);
                    if (isWinningWithSets(tempHand, fanInfo)) {
                        // Like tripletCount, sequenceCount grows only along the successful path,
                        // one per set removed.
                        fanInfo.sequenceCount++;
                        System.out.println(new StringBuffer().append("shunzi == ").append(fanInfo.sequenceCount).toString());
                        return true;
                    }
                    hand.tileCounts[i]++;
                    hand.tileCounts[i + 1]++;
                    hand.tileCounts[i + 2]++;
                }
            }
        }
        return false;
    }

    /**
     * Bubble sort into ascending order over the first length entries only; each outer pass carries
     * the smallest remaining value back to slot i. Entries at length and beyond are not touched.
     */
    private static void sortTiles(int[] tiles, int length) {
        for (int i = 0; i < length - 1; i++) {
            for (int j = length - 1; j > i; j--) {
                if (tiles[j - 1] > tiles[j]) {
                    int temp = tiles[j];
                    tiles[j] = tiles[j - 1];
                    tiles[j - 1] = temp;
                }
            }
        }
    }

    /**
     * Scores a hand already accepted by evaluateHand. It tallies each value 0 to 33 over all 14
     * tiles and over the concealed tiles, derives features from those tallies, then runs the
     * pattern checks in a fixed order. A match adds points through scoreFan and may set other
     * fanFlags entries to -1, which makes any later check on those indices add nothing, so moving
     * a check changes results. totalFan is a static field, so it is reset at the start.
     */
    private static int calculateFan(int[] allTiles, int[] concealedTiles, boolean isSelfDrawn, boolean afterKong, ScoreContext fanInfo) {
        totalFan = 0;
        HandEvaluator tempHand = new HandEvaluator();
        // Works on local copies, so the sorts here leave the caller's arrays as they are.
        int[] sortedAllTiles = new int[14];
        int[] sortedConcealedTiles = new int[concealedTiles.length];
        for (int i = 0; i < 14; i++) {
            sortedAllTiles[i] = allTiles[i];
        }
        for (int i = 0; i < concealedTiles.length; i++) {
            sortedConcealedTiles[i] = concealedTiles[i];
        }
        sortTiles(sortedAllTiles, 14);
        countTiles(sortedAllTiles, 14, tempHand);
        int tripletKinds = 0;
        int concealedTriplets = 0;
        boolean hasPair = false;
        int suitCount = 0;
        // Both tallies are indexed by tile value, so every value must lie in 0 to 33.
        int[] tileCount = new int[34];
        int[] concealedCount = new int[34];
        int[] suitTiles = new int[4];
        for (int i = 0; i < 34; i++) {
            tileCount[i] = 0;
            concealedCount[i] = 0;
        }
        for (int i = 0; i < 4; i++) {
            suitTiles[i] = 0;
        }
        for (int i = 0; i < 14; i++) {
            tileCount[sortedAllTiles[i]]++;
        }
        for (int i = 0; i < concealedTiles.length; i++) {
            concealedCount[sortedConcealedTiles[i]]++;
        }
        // Only counts of exactly 3 are tallied here; a value held 4 times counts toward neither
        // triplet total, and hasPair needs a concealed count of exactly 2.
        for (int i = 0; i < 34; i++) {
            if (tileCount[i] == 3) {
                tripletKinds++;
            }
            if (concealedCount[i] == 3 && concealedCount[i] == 3) {
                concealedTriplets++;
            }
            if (concealedCount[i] == 2) {
                hasPair = true;
            }
        }
        // Group 3 collects values 27 to 33. suitCount counts only the non-empty groups 0 to 2, so
        // a hand holding only group-3 tiles has suitCount 0.
        for (int i = 0; i < 14; i++) {
            int suit = sortedAllTiles[i] / 9;
            suitTiles[suit]++;
        }
        for (int i = 0; i < 3; i++) {
            if (suitTiles[i] > 0) {
                suitCount++;
            }
        }
        int greenTiles = 0;
        int nineGatesTiles = 0;
        int linkedPairTiles = 0;
        int terminalTiles = 0;
        int terminalHonourTiles = 0;
        boolean hasNine = false;
        boolean hasOne = false;
        boolean isPureTerminalChows = false;
        boolean isAllLow = false;
        boolean isAllHigh = false;
        // isPureTerminalChows needs a single suit whose positions 0, 1, 2, 6, 7 and 8 are each
        // held exactly twice; its test does not use i, so every pass gives the same result.
        for (int i = 0; i < 34; i++) {
            if (i < 27) {
                if (suitCount == 1 && suitTiles[3] == 0) {
                    if (tileCount[0] == 2 && tileCount[1] == 2 && tileCount[2] == 2
                            && tileCount[6] == 2 && tileCount[7] == 2 && tileCount[8] == 2) {
                        isPureTerminalChows = true;
                    } else if (tileCount[9] == 2 && tileCount[10] == 2 && tileCount[11] == 2
                            && tileCount[15] == 2 && tileCount[16] == 2 && tileCount[17] == 2) {
                        isPureTerminalChows = true;
                    } else if (tileCount[18] == 2 && tileCount[19] == 2 && tileCount[20] == 2
                            && tileCount[24] == 2 && tileCount[25] == 2 && tileCount[26] == 2) {
                        isPureTerminalChows = true;
                    }
                }
                // Runs only at i == 3: isAllLow ends true only if positions 3 to 8 are empty in
                // all three suits, leaving only positions 0 to 2.
                if (i % 9 > 2 && i == 3) {
                    for (int j = 0; j < 6; j++) {
                        if (tileCount[i + j] > 0 || tileCount[i + j + 9] > 0 || tileCount[i + j + 18] > 0) {
                            isAllLow = false;
                            break;
                        } else {
                            isAllLow = true;
                        }
                    }
                }
                // Runs only at i == 0: isAllHigh ends true only if positions 0 to 5 are empty in
                // all three suits.
                if (i % 9 < 6 && i == 0) {
                    for (int j = 0; j < 6; j++) {
                        if (tileCount[i + j] > 0 || tileCount[i + j + 9] > 0 || tileCount[i + j + 18] > 0) {
                            isAllHigh = false;
                            break;
                        } else {
                            isAllHigh = true;
                        }
                    }
                }
            }
            // greenTiles sums the counts of these six values; the index 2 check needs all 14 tiles
            // among them together with a single suit.
            if (i == 19 || i == 20 || i == 21 || i == 23 || i == 25 || i == 32) {
                greenTiles += tileCount[i];
            }
            // number is taken for every value, group 3 included. nineGatesTiles adds the full
            // count at positions 0 and 8 when it is 3 or more, and 1 for each position 1 to 7 held
            // once or twice. Example: one suit held 3,1,1,1,2,1,1,1,3 gives 3 + 7 + 3 = 13, the
            // value the index 3 check needs.
            int number = i % 9;
            if (number == 0 && tileCount[i] >= 3) {
                nineGatesTiles += tileCount[i];
            }
            if (number == 8 && tileCount[i] >= 3) {
                nineGatesTiles += tileCount[i];
            }
            if (tileCount[i] == 1 && number > 0 && number <= 7) {
                nineGatesTiles++;
            }
            if (tileCount[i] == 2 && number > 0 && number <= 7) {
                nineGatesTiles++;
            }
            // terminalTiles sums the counts at positions 0 and 8 of the three suits; all 14 tiles
            // there scores index 7.
            if (i < 27 && (number == 8 || number == 0) && tileCount[i] > 0) {
                terminalTiles += tileCount[i];
            }
            // Values 27 to 33 join terminalHonourTiles only after both a position-0 and a
            // position-8 suit tile were seen; since i ascends, both flags are settled before i
            // reaches 27.
            if (i < 27) {
                if (i % 9 == 8 && tileCount[i] > 0) {
                    terminalHonourTiles += tileCount[i];
                    hasNine = true;
                }
                if (i % 9 == 0 && tileCount[i] > 0) {
                    terminalHonourTiles += tileCount[i];
                    hasOne = true;
                }
            }
            if (hasOne && hasNine && i >= 27 && i < 34 && tileCount[i] > 0) {
                terminalHonourTiles += tileCount[i];
            }
        }
        // Adds 2 for each adjacent pair of values that are both held exactly twice. Example:
        // positions 0 to 6 of one suit, each held twice, give 6 adjacent pairs and so 12, the
        // total the index 5 check needs.
        for (int i = 0; i < 27; i++) {
            int number = i % 9;
            if (number < 9 && tileCount[i] == 2 && tileCount[i + 1] == 2) {
                linkedPairTiles += 2;
            }
        }
        // First of the ordered checks. If values 31, 32 and 33 are each held 3 or more, index 0
        // scores and clears 9, 47, 53 and 58, so the later checks on those indices add nothing for
        // the same hand.
        if (tileCount[31] > 2 && tileCount[32] > 2 && tileCount[33] > 2) {
            totalFan += scoreFan(fanInfo.fanFlags, fanInfo.fanTaken, 0);
            fanInfo.fanFlags[47] = -1;
            fanInfo.fanFlags[9] = -1;
            fanInfo.fanFlags[58] = -1;
            fanInfo.fanFlags[53] = -1;
        }
        if (tileCount[27] > 2 && tileCount[28] > 2 && tileCount[29] > 2 && tileCount[30] > 2) {
            totalFan += scoreFan(fanInfo.fanFlags, fanInfo.fanTaken, 1);
            fanInfo.fanFlags[8] = -1;
            fanInfo.fanFlags[17] = -1;
        }
        if (suitCount == 1 && greenTiles == 14) {
            totalFan += scoreFan(fanInfo.fanFlags, fanInfo.fanTaken, 2);
            fanInfo.fanFlags[48] = -1;
        }
        if (suitCount == 1 && suitTiles[3] == 0 && nineGatesTiles == 13) {
            totalFan += scoreFan(fanInfo.fanFlags, fanInfo.fanTaken, 3);
            fanInfo.fanFlags[21] = -1;
            fanInfo.fanFlags[27] = -1;
        }
        // kongTotal, concealedKongCount and exposedKongCount are static fields set outside this
        // method, so they have to be current before it is called.
        if (kongTotal == 4) {
            totalFan += scoreFan(fanInfo.fanFlags, fanInfo.fanTaken, 4);
            fanInfo.fanFlags[16] = -1;
            fanInfo.fanFlags[56] = -1;
            fanInfo.fanFlags[52] = -1;
            fanInfo.fanFlags[73] = -1;
            fanInfo.fanFlags[66] = -1;
        }
        if (suitCount == 1 && suitTiles[3] == 0 && linkedPairTiles == 12) {
            totalFan += scoreFan(fanInfo.fanFlags, fanInfo.fanTaken, 5);
            fanInfo.fanFlags[50] = -1;
            fanInfo.fanFlags[18] = -1;
            fanInfo.fanFlags[21] = -1;
        }
        // All thirteen listed values present with a sum above 13 means at least one is doubled
        // and, in a 14-tile hand, that no other value is held.
        if (tileCount[0] > 0 && tileCount[8] > 0 && tileCount[9] > 0
                && tileCount[17] > 0 && tileCount[18] > 0 && tileCount[26] > 0
                && tileCount[27] > 0 && tileCount[28] > 0 && tileCount[29] > 0
                && tileCount[30] > 0 && tileCount[31] > 0 && tileCount[32] > 0
                && tileCount[33] > 0
                && (tileCount[0] + tileCount[8] + tileCount[9] + tileCount[17] + tileCount[18]
                        + tileCount[26] + tileCount[27] + tileCount[28] + tileCount[29]
                        + tileCount[30] + tileCount[31] + tileCount[32] + tileCount[33] > 13)) {
            totalFan += scoreFan(fanInfo.fanFlags, fanInfo.fanTaken, 6);
            fanInfo.fanFlags[50] = -1;
            fanInfo.fanFlags[55] = -1;
        }
        if (terminalTiles == 14) {
            totalFan += scoreFan(fanInfo.fanFlags, fanInfo.fanTaken, 7);
            fanInfo.fanFlags[47] = -1;
            fanInfo.fanFlags[17] = -1;
        }
        if (tileCount[27] > 1 && tileCount[28] > 1 && tileCount[29] > 1 && tileCount[30] > 1) {
            totalFan += scoreFan(fanInfo.fanFlags, fanInfo.fanTaken, 8);
            fanInfo.fanFlags[37] = -1;
        }
        if (tileCount[31] > 1 && tileCount[32] > 1 && tileCount[33] > 1) {
            totalFan += scoreFan(fanInfo.fanFlags, fanInfo.fanTaken, 9);
            fanInfo.fanFlags[58] = -1;
            fanInfo.fanFlags[53] = -1;
        }
        if (suitTiles[3] == 14) {
            totalFan += scoreFan(fanInfo.fanFlags, fanInfo.fanTaken, 10);
            fanInfo.fanFlags[47] = -1;
        }
        // Either all 14 tiles are concealed with four concealed triplets and a concealed pair, or
        // 12 tiles are concealed with three concealed triplets and afterKong set; both branches
        // score index 11 and clear 47 and 61.
        if (concealedTriplets == 4 && hasPair && concealedTiles.length == 14) {
            totalFan += scoreFan(fanInfo.fanFlags, fanInfo.fanTaken, 11);
            fanInfo.fanFlags[47] = -1;
            fanInfo.fanFlags[61] = -1;
        } else if (concealedTiles.length == 12 && concealedTriplets == 3 && afterKong) {
            totalFan += scoreFan(fanInfo.fanFlags, fanInfo.fanTaken, 11);
            fanInfo.fanFlags[47] = -1;
            fanInfo.fanFlags[61] = -1;
        }
        if (isPureTerminalChows) {
            totalFan += scoreFan(fanInfo.fanFlags, fanInfo.fanTaken, 12);
            fanInfo.fanFlags[21] = -1;
            fanInfo.fanFlags[18] = -1;
            fanInfo.fanFlags[61] = -1;
        }
        if (kongTotal == 3) {
            totalFan += scoreFan(fanInfo.fanFlags, fanInfo.fanTaken, 16);
            fanInfo.fanFlags[56] = -1;
            fanInfo.fanFlags[52] = -1;
            fanInfo.fanFlags[73] = -1;
            fanInfo.fanFlags[66] = -1;
        }
        if (terminalHonourTiles >= 14) {
            totalFan += scoreFan(fanInfo.fanFlags, fanInfo.fanTaken, 17);
        }
        // pairCount is 6 after isAllPairs accepts 14 tiles, as traced there.
        if (fanInfo.pairCount == 6) {
            totalFan += scoreFan(fanInfo.fanFlags, fanInfo.fanTaken, 18);
        }
        if (suitCount == 1 && suitTiles[3] == 0) {
            totalFan += scoreFan(fanInfo.fanFlags, fanInfo.fanTaken, 21);
        }
        if (suitTiles[3] == 0 && isAllHigh) {
            totalFan += scoreFan(fanInfo.fanFlags, fanInfo.fanTaken, 24);
            fanInfo.fanFlags[35] = -1;
            fanInfo.fanFlags[75] = -1;
        }
        if (suitTiles[3] == 0 && isAllLow) {
            totalFan += scoreFan(fanInfo.fanFlags, fanInfo.fanTaken, 26);
            fanInfo.fanFlags[36] = -1;
            fanInfo.fanFlags[75] = -1;
        }
        if (tileCount[0] == 0 && tileCount[1] == 0 && tileCount[2] == 0
                && tileCount[3] == 0 && tileCount[4] == 0 && tileCount[9] == 0
                && tileCount[10] == 0 && tileCount[11] == 0 && tileCount[12] == 0
                && tileCount[13] == 0 && tileCount[18] == 0 && tileCount[19] == 0
                && tileCount[20] == 0 && tileCount[21] == 0 && tileCount[22] == 0
                && suitTiles[3] == 0) {
            totalFan += scoreFan(fanInfo.fanFlags, fanInfo.fanTaken, 35);
            fanInfo.fanFlags[75] = -1;
        }
        if (tileCount[4] == 0 && tileCount[5] == 0 && tileCount[6] == 0
                && tileCount[7] == 0 && tileCount[8] == 0 && tileCount[13] == 0
                && tileCount[14] == 0 && tileCount[15] == 0 && tileCount[16] == 0
                && tileCount[17] == 0 && tileCount[22] == 0 && tileCount[23] == 0
                && tileCount[24] == 0 && tileCount[25] == 0 && tileCount[26] == 0
                && suitTiles[3] == 0) {
            totalFan += scoreFan(fanInfo.fanFlags, fanInfo.fanTaken, 36);
            fanInfo.fanFlags[75] = -1;
        }
        // Counts how many of values 27 to 30 are held 3 or more among the concealed tiles; three
        // or four of them score index 37 unless the index 8 check cleared it.
        if ((concealedCount[27] > 2 ? 1 : 0) + (concealedCount[28] > 2 ? 1 : 0) + (concealedCount[29] > 2 ? 1 : 0)
                + (concealedCount[30] > 2 ? 1 : 0) >= 3) {
            totalFan += scoreFan(fanInfo.fanFlags, fanInfo.fanTaken, 37);
        }
        // Both checks compare GameCanvas.placedCount with exact values, 55 when self-drawn and 56
        // otherwise; any other count scores neither index.
        if (isSelfDrawn && GameCanvas.placedCount == 55) {
            totalFan += scoreFan(fanInfo.fanFlags, fanInfo.fanTaken, 43);
            fanInfo.fanFlags[79] = -1;
        }
        if (!isSelfDrawn && GameCanvas.placedCount == 56) {
            totalFan += scoreFan(fanInfo.fanFlags, fanInfo.fanTaken, 44);
        }
        // tripletKinds counts values held exactly 3 times, so four such values are needed.
        if (tripletKinds > 3) {
            totalFan += scoreFan(fanInfo.fanFlags, fanInfo.fanTaken, 47);
        }
        if (suitCount == 1 && suitTiles[3] > 0) {
            totalFan += scoreFan(fanInfo.fanFlags, fanInfo.fanTaken, 48);
        }
        // Needs tiles in all three suits, plus at least one of values 31 to 33 and at least one of
        // values 27 to 30.
        if (suitCount == 3 && (tileCount[31] > 0 || tileCount[32] > 0 || tileCount[33] > 0)
                && (tileCount[30] > 0 || tileCount[29] > 0 || tileCount[28] > 0 || tileCount[27] > 0)) {
            totalFan += scoreFan(fanInfo.fanFlags, fanInfo.fanTaken, 51);
        }
        if (concealedKongCount == 2) {
            totalFan += scoreFan(fanInfo.fanFlags, fanInfo.fanTaken, 52);
        }
        if ((tileCount[33] > 2 && tileCount[32] > 2)
                || (tileCount[33] > 2 && tileCount[31] > 2)
                || (tileCount[31] > 2 && tileCount[32] > 2)) {
            totalFan += scoreFan(fanInfo.fanFlags, fanInfo.fanTaken, 53);
            fanInfo.fanFlags[58] = -1;
        }
        if (exposedKongCount == 2) {
            totalFan += scoreFan(fanInfo.fanFlags, fanInfo.fanTaken, 56);
        }
        if (concealedCount[33] > 2 || concealedCount[32] > 2 || concealedCount[31] > 2) {
            totalFan += scoreFan(fanInfo.fanFlags, fanInfo.fanTaken, 58);
        }
        // A fully concealed hand that is not self-drawn scores index 61, unless an earlier check
        // cleared it.
        if (concealedTiles.length == 14 && !isSelfDrawn) {
            totalFan += scoreFan(fanInfo.fanFlags, fanInfo.fanTaken, 61);
        }
        if (concealedKongCount == 1) {
            totalFan += scoreFan(fanInfo.fanFlags, fanInfo.fanTaken, 66);
        }
        // Scores index 67 when none of the thirteen values tested for index 6 appear.
        if (tileCount[0] == 0 && tileCount[8] == 0 && tileCount[9] == 0
                && tileCount[17] == 0 && tileCount[18] == 0 && tileCount[26] == 0
                && tileCount[27] == 0 && tileCount[28] == 0 && tileCount[29] == 0
                && tileCount[30] == 0 && tileCount[31] == 0 && tileCount[32] == 0
                && tileCount[33] == 0) {
            totalFan += scoreFan(fanInfo.fanFlags, fanInfo.fanTaken, 67);
        }
        if (exposedKongCount == 1) {
            totalFan += scoreFan(fanInfo.fanFlags, fanInfo.fanTaken, 73);
        }
        if (suitCount == 2) {
            totalFan += scoreFan(fanInfo.fanFlags, fanInfo.fanTaken, 74);
        }
        if (suitTiles[3] == 0) {
            totalFan += scoreFan(fanInfo.fanFlags, fanInfo.fanTaken, 75);
        }
        // A self-drawn win scores 45 when afterKong is set and 79 otherwise; 79 may already have
        // been cleared by the index 43 check.
        if (isSelfDrawn) {
            if (afterKong) {
                totalFan += scoreFan(fanInfo.fanFlags, fanInfo.fanTaken, 45);
            } else {
                totalFan += scoreFan(fanInfo.fanFlags, fanInfo.fanTaken, 79);
            }
        }
        // sequenceCount here is the count from the split over all 14 tiles, since evaluateHand
        // resets it before that split.
        if (fanInfo.sequenceCount == 4) {
            totalFan += scoreFan(fanInfo.fanFlags, fanInfo.fanTaken, 62);
        }
        // If nothing scored, index 42 is tried as a floor; a hand whose matches all carried 0
        // points also reaches it.
        if (totalFan == 0) {
            totalFan += scoreFan(fanInfo.fanFlags, fanInfo.fanTaken, 42);
        }
        return totalFan;
    }

    /**
     * Adds an index only while its flag is not -1, records it in fanTaken and returns its points
     * from GameCanvas.fanPoints; a cleared index returns 0. Flags set to -1 stay that way in
     * fanInfo, so a ScoreContext reused for another hand carries those suppressions with it.
     */
    private static int scoreFan(byte[] fanFlags, boolean[] fanTaken, int index) {
        if (fanFlags[index] != -1) {
            fanTaken[index] = true;
            return GameCanvas.fanPoints[index];
        } else {
            return 0;
        }
    }

    /**
     * Sorts concealedTiles and allTiles in place, so callers see them reordered. The pair check and
     * calculateFan both add to fanInfo counters, so fanInfo should start at zero.
     */
    public static int evaluateHand(int[] allTiles, int[] concealedTiles, int concealedSize, boolean isSelfDrawn, boolean afterKong, ScoreContext fanInfo) {
        // isValidHand is set only by the thirteen-kind check below.
        boolean isValidHand = false;
        HandEvaluator concealedHand = new HandEvaluator();
        // Sorting before counting makes the kinds ascend, which both the run search and the
        // slot-by-slot thirteen-kind match depend on.
        sortTiles(concealedTiles, concealedSize);
        countTiles(concealedTiles, concealedSize, concealedHand);
        // Seven pairs is tried only when concealedTiles holds 14 tiles. Otherwise the hand must
        // decompose into sets and a pair in both the concealed tiles and all 14 tiles.
        if (concealedTiles.length == 14 && isAllPairs(concealedHand, fanInfo)) {
            HandEvaluator allHand = new HandEvaluator();
            sortTiles(allTiles, 14);
            countTiles(allTiles, 14, allHand);
            return calculateFan(allTiles, concealedTiles, isSelfDrawn, afterKong, fanInfo);
        } else if (isWinningWithSets(concealedHand, fanInfo)) {
            HandEvaluator allHand = new HandEvaluator();
            sortTiles(allTiles, 14);
            countTiles(allTiles, 14, allHand);
            // The concealed tiles' split above counted its runs and triplets too; the count that
            // scores is the one over all 14 tiles.
            fanInfo.sequenceCount = 0;
            fanInfo.tripletCount = 0;
            // If the 14 tiles fail to split, control falls through to the thirteen-kind check.
            if (isWinningWithSets(allHand, fanInfo)) {
                return calculateFan(allTiles, concealedTiles, isSelfDrawn, afterKong, fanInfo);
            }
        }
        boolean isSpecial = false;
        // Thirteen kinds matching the first 13 entries of orphanIndices with one of them doubled.
        if (concealedHand.tileKinds == 13) {
            // The match goes slot by slot, which works because the kinds are sorted; any differing
            // value stops the loop with hasMatch false. Example: 13 kinds with one of them held
            // twice make up 14 tiles.
            boolean hasMatch = true;
            for (int i = 0; i < 13; i++) {
                if (orphanIndices[i] != concealedHand.tileValues[i]) {
                    hasMatch = false;
                    break;
                }
                // isSpecial records that at least one matched kind is held twice; a later mismatch
                // still rejects the hand through hasMatch.
                if (concealedHand.tileCounts[i] == 2) {
                    isSpecial = true;
                }
            }
            isValidHand = isSpecial && hasMatch;
        }
        if (isValidHand) {
            // Only index 6 scores on this path, and none of calculateFan's other checks run; flags
            // 50 and 55 are cleared after scoring.
            totalFan = 0;
            if (isSelfDrawn) {
                totalFan += scoreFan(fanInfo.fanFlags, fanInfo.fanTaken, 6);
                fanInfo.fanFlags[50] = -1;
                fanInfo.fanFlags[55] = -1;
                return totalFan;
            } else {
                totalFan += scoreFan(fanInfo.fanFlags, fanInfo.fanTaken, 6);
                fanInfo.fanFlags[50] = -1;
                fanInfo.fanFlags[55] = -1;
                return totalFan;
            }
        }
        // No shape matched; the fanInfo counters may already have been changed by the failed
        // searches above.
        return 0;
    }
}
