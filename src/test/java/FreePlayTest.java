/*
 * Drives a free-play match through emulated key presses and reflective reads and writes of the
 * game's own fields. The tests run in name order on one MIDlet, so each one starts from the table
 * the last one left. toMyDiscard brings play back to our discard, and rig then overwrites both
 * hands and the wall with known tiles. discardAndRefill lets only the rigged tile reach the
 * opponent, then refills the wall so our next draw has tiles. Tile kinds index tileCounts, which
 * holds how many of each kind the wall still has; after the deal it sums to 136 - 26 = 110.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * A free-play match, played in order on one running MIDlet: the deal, a turn, a claim, the
 * items, the shop and menu, then the ends of hands.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FreePlayTest
{
    /**
     * Fetched again on each call, because a new deal puts a new board object in playerBoard (test
     * g waits for exactly that).
     */
    private static Object seat(String name) throws Exception
    {
        return Emulator.get("GameCanvas", name);
    }

    /**
     * Goes through Number, so a byte, short or int field all read as int.
     */
    private static int intOf(Object target, String field) throws Exception
    {
        return ((Number) Emulator.field(target, field)).intValue();
    }

    private static int table(String field) throws Exception
    {
        return Emulator.getInt("GameCanvas", field);
    }

    /**
     * Polls every 20 ms for up to 20 s, then fails with the given description.
     */
    private static void waitUntil(String what, Check check) throws Exception
    {
        long end = System.currentTimeMillis() + 20000;

        while (!check.holds())
        {
            if (System.currentTimeMillis() > end)
            {
                throw new AssertionError("timed out waiting for " + what);
            }

            Thread.sleep(20);
        }
    }

    /**
     * A condition for waitUntil; it may read fields by reflection, hence the checked exception.
     */
    private interface Check
    {
        boolean holds() throws Exception;
    }

    /**
     * Plays on from wherever the table is to our discard (board state 2), passing every claim
     * menu on the way as a player would, with the arrows and fire.
     */
    private static void toMyDiscard() throws Exception
    {
        // From the title, fire on the first free-play mode (mode 0, the free one) starts a match
        // at the table scene 9.
        if (Emulator.scene() == 1)
        {
            Emulator.toFreePlayMenu();
            Emulator.press(Emulator.FIRE);
            Emulator.waitScene(9);
        }

        long end = System.currentTimeMillis() + 30000;

        // Done when the table is in state 1, it is seat 0's turn, and our board is in state 2, the
        // discard.
        while (!(table("state") == 1 && table("currentPlayer") == 0 && intOf(seat("playerBoard"), "state") == 2))
        {
            if (System.currentTimeMillis() > end)
            {
                throw new AssertionError("our discard never came");
            }

            // Board state 1 is the claim menu. Offers 4 and 5 are taken with fire; any other
            // offer, such as a pung (1, test c) or a win (3, test g), is stepped past with RIGHT.
            if (table("state") == 1 && intOf(seat("playerBoard"), "state") == 1)
            {
                int action = ((Integer) Emulator.invoke(seat("playerBoard"), "currentAction")).intValue();
                Emulator.press(action == 4 || action == 5 ? Emulator.FIRE : Emulator.RIGHT);
            }
            else
            {
                Thread.sleep(20);
            }
        }
    }

    /**
     * While the game waits on our discard, deals known hands: ours with the held tile, the
     * opponent's, and a wall that holds only the opponent's next draw.
     */
    private static void rig(int[] mine, int held, int[] theirs, int nextDraw) throws Exception
    {
        Object me = seat("playerBoard");
        Object them = seat("opponentBoard");
        Object[] seats = {me, them};
        int[][] hands = {mine, theirs};

        // The arrays are cloned, so moves the game makes on the hands never change the shared
        // constants the later tests reuse. pileSize 0 empties the melds.
        for (int i = 0; i < 2; ++i)
        {
            Emulator.setField(seats[i], "hand", hands[i].clone());
            Emulator.setField(seats[i], "handSize", Integer.valueOf(hands[i].length));
            Emulator.setField(seats[i], "pileSize", Integer.valueOf(0));
            Emulator.setField(seats[i], "readyDeclared", Boolean.FALSE);
        }

        Emulator.setField(me, "heldTile", Integer.valueOf(held));
        // With -1, the first arrow sets the selection: LEFT gives 12, the last of 13 slots (test
        // b), and RIGHT gives 0 (test h).
        Emulator.setField(me, "selected", Integer.valueOf(-1));
        // The game's own count array, so these writes reach the wall directly; one tile of
        // nextDraw fixes what the opponent draws next.
        int[] wall = (int[]) Emulator.field(Emulator.get("GameState", "table"), "tileCounts");

        for (int i = 0; i < wall.length; ++i)
        {
            wall[i] = i == nextDraw ? 1 : 0;
        }
    }

    /**
     * Discards the selected tile, waits for the opponent to draw the rigged tile and fills the
     * wall again before our next draw.
     */
    private static void discardAndRefill() throws Exception
    {
        // Taken before the discard, so the loop below can watch the single rigged tile leave the
        // wall.
        int[] wall = (int[]) Emulator.field(Emulator.get("GameState", "table"), "tileCounts");
        // Fire is only pressed here; it is released after the refill below.
        Emulator.down(Emulator.FIRE);
        long end = System.currentTimeMillis() + 5000;

        // After rig the wall sums to 1, so 0 means the opponent has drawn; the 5 ms poll keeps the
        // refill close to that draw.
        while (sum(wall) > 0 && System.currentTimeMillis() < end)
        {
            Thread.sleep(5);
        }

        refillWall();
        Emulator.up(Emulator.FIRE);
        Thread.sleep(120);
    }

    /**
     * Discards, lets the opponent draw and discard the rigged tile, and returns the claim our
     * menu then offers first.
     */
    private static int offeredOnTheirDiscard() throws Exception
    {
        // The opponent draws and discards the rigged tile, and our board then shows its claim menu
        // (state 1).
        discardAndRefill();
        waitUntil("the claim menu", new Check()
        {
            public boolean holds() throws Exception
            {
                return intOf(seat("playerBoard"), "state") == 1;
            }
        });
        return ((Integer) Emulator.invoke(seat("playerBoard"), "currentAction")).intValue();
    }

    private static int sum(int[] values)
    {
        int total = 0;

        for (int i = 0; i < values.length; ++i)
        {
            total += values[i];
        }

        return total;
    }

    /**
     * Two of each kind, 2 × tileCounts.length tiles in all.
     */
    private static void refillWall() throws Exception
    {
        int[] wall = (int[]) Emulator.field(Emulator.get("GameState", "table"), "tileCounts");

        for (int i = 0; i < wall.length; ++i)
        {
            wall[i] = 2;
        }
    }

    /**
     * PLAIN holds a pair of 4s, so a discarded 4 can be punged (test c), and its 33 sits last at
     * index 12. READY_ON_4 is four groups plus a lone 4, completed by a 4. OPPONENT has none of
     * kinds 3, 4, 30 or 33.
     */
    private static final int[] PLAIN = {4, 4, 9, 11, 13, 18, 20, 22, 27, 28, 29, 31, 33};
    private static final int[] READY_ON_4 = {0, 1, 2, 9, 10, 11, 18, 19, 20, 27, 27, 27, 4};
    private static final int[] OPPONENT = {0, 2, 6, 8, 10, 12, 16, 19, 21, 25, 28, 29, 32};

    @Test
    public void a_dealsThirteenTilesToEachSeatFromTheWall() throws Exception
    {
        Emulator.startToTitle();
        Emulator.toFreePlayMenu();
        Emulator.press(Emulator.FIRE);
        // Picking the mode passes through scene 93 before the table.
        Emulator.waitScene(93);
        Emulator.waitScene(9);
        // State 12 is reached before play, once both hands hold 13 tiles; state 1 follows.
        Emulator.waitFor("GameCanvas", "state", 12);
        assertEquals(13, intOf(seat("playerBoard"), "handSize"));
        assertEquals(13, intOf(seat("opponentBoard"), "handSize"));
        assertEquals(136 - 26, sum((int[]) Emulator.field(Emulator.get("GameState", "table"), "tileCounts")));
        Emulator.waitFor("GameCanvas", "state", 1);
    }

    @Test
    public void b_myTurnDiscardsTheSelectedTileThenTheOpponentPlays() throws Exception
    {
        toMyDiscard();
        rig(PLAIN, 30, OPPONENT, 3);
        // From -1, LEFT wraps to slot 12, which holds the 33.
        Emulator.press(Emulator.LEFT);
        assertEquals(12, intOf(seat("playerBoard"), "selected"));
        // Read before the discard, so it indexes the history slot our discard fills.
        int placed = table("placedCount");
        discardAndRefill();
        int[] history = (int[]) Emulator.field(Emulator.get("GameState", "table"), "placedHistory");
        assertEquals(33, history[placed]);
        int[] hand = (int[]) Emulator.field(seat("playerBoard"), "hand");
        // The hand stays sorted: once 33 leaves and the held 30 comes in, the slots run 27, 28,
        // 29, 30, 31, so 30 lands at index 11.
        assertEquals(30, hand[11]);
        waitUntil("the opponent's discard", new Check()
        {
            public boolean holds() throws Exception
            {
                // The opponent drew the rigged 3 and discarded it, and the turn is back to us.
                return table("currentPlayer") == 0 && table("lastTile") == 3;
            }
        });
        assertEquals(3, history[placed + 1]);
        assertEquals(13, intOf(seat("opponentBoard"), "handSize"));
    }

    @Test
    public void c_aPungClaimMovesTheTilesToTheMelds() throws Exception
    {
        toMyDiscard();
        rig(PLAIN, 30, OPPONENT, 4);
        // The opponent discards the rigged 4; with two 4s in PLAIN the first offer is 1, the pung.
        assertEquals(1, offeredOnTheirDiscard());
        int placed = table("placedCount");
        // Fire accepts, and our board returns to state 2 to discard.
        Emulator.press(Emulator.FIRE);
        waitUntil("the discard after the claim", new Check()
        {
            public boolean holds() throws Exception
            {
                return intOf(seat("playerBoard"), "state") == 2;
            }
        });
        Object me = seat("playerBoard");
        // Two 4s leave the hand and the claimed discard joins them, so 3 tiles in the pile and 13
        // - 2 = 11 in the hand.
        assertEquals(3, intOf(me, "pileSize"));
        int[] pile = (int[]) Emulator.field(me, "pile");
        assertArrayEquals(new int[] {4, 4, 4}, new int[] {pile[0], pile[1], pile[2]});
        assertEquals(11, intOf(me, "handSize"));
        // The claimed tile's history entry, the last one placed, becomes -1.
        assertEquals(-1, ((int[]) Emulator.field(Emulator.get("GameState", "table"), "placedHistory"))[placed - 1]);
    }

    @Test
    public void d_anItemWithNoneLeftOpensTheShopWhichSellsIt() throws Exception
    {
        toMyDiscard();
        rig(PLAIN, 30, OPPONENT, 3);
        // rig left the wall one tile; refilled so play can go on.
        refillWall();
        int[] owned = (int[]) Emulator.get("GameState", "ownedItems");
        owned[0] = 0;
        Emulator.set("GameState", "moneySpinning", Boolean.FALSE);
        int money = Emulator.getInt("GameState", "money");
        Object table = Emulator.get("GameState", "table");
        // Item 0 has none left, so fire in the item menu opens the shop, and fire there buys one
        // for 800.
        Emulator.press(Emulator.STAR);
        assertTrue(((Boolean) Emulator.field(table, "itemMenuOpen")).booleanValue());
        Emulator.press(Emulator.FIRE);
        assertTrue(((Boolean) Emulator.field(table, "shopOpen")).booleanValue());
        Emulator.press(Emulator.FIRE);
        assertEquals(1, owned[0]);
        assertEquals(money - 800, Emulator.getInt("GameState", "money"));
        Emulator.press(Emulator.RIGHT_SOFT);
        assertFalse(((Boolean) Emulator.field(table, "shopOpen")).booleanValue());

        // Back in the item menu, the first item swaps one tile with the opponent and is used up.
        Emulator.press(Emulator.FIRE);
        // itemActive is one higher than the item's ownedItems index: item 0 here, item 3 at [4],
        // item 2 at [3].
        assertTrue(((boolean[]) Emulator.field(table, "itemActive"))[1]);
        // The swap with its first choices trades our hand[0] (a 4) for the opponent's hand[0] (a
        // 0), and uses the item up.
        Emulator.press(Emulator.FIRE);
        assertEquals(0, owned[0]);
        assertEquals(0, ((int[]) Emulator.field(seat("playerBoard"), "hand"))[0]);
        assertEquals(4, ((int[]) Emulator.field(seat("opponentBoard"), "hand"))[0]);

        // Short of money, the shop refuses with its message.
        Emulator.set("GameState", "money", Integer.valueOf(100));
        Emulator.set("GameState", "moneySpinning", Boolean.FALSE);
        Emulator.press(Emulator.STAR);
        Emulator.press(Emulator.FIRE);
        Emulator.press(Emulator.FIRE);
        assertTrue(((Boolean) Emulator.field(table, "noMoneyShown")).booleanValue());
        assertEquals(0, owned[0]);
        // The first right soft key closes the message, the second the item menu.
        Emulator.press(Emulator.RIGHT_SOFT);
        assertFalse(((Boolean) Emulator.field(table, "noMoneyShown")).booleanValue());
        Emulator.press(Emulator.RIGHT_SOFT);
        assertFalse(((Boolean) Emulator.field(table, "itemMenuOpen")).booleanValue());
        Emulator.set("GameState", "money", Integer.valueOf(money));

        // The doubling item, left at its confirm, doubles nothing.
        owned[3] = 1;
        Emulator.press(Emulator.STAR);
        Emulator.press(Emulator.RIGHT);
        // Three RIGHTs step from item 0 to item 3, the doubling item.
        Emulator.press(Emulator.RIGHT);
        Emulator.press(Emulator.RIGHT);
        Emulator.press(Emulator.FIRE);
        assertTrue(((boolean[]) Emulator.field(table, "itemActive"))[4]);
        Emulator.press(Emulator.RIGHT_SOFT);
        assertFalse(((Boolean) Emulator.field(table, "doubleMode")).booleanValue());
        assertEquals(1, owned[3]);
        // That key also opens the quit confirm, whose right soft key goes back to the table.
        Emulator.waitScene(50);
        Emulator.press(Emulator.RIGHT_SOFT);
        Emulator.waitScene(9);

        // The tile picker opens on a kind that is left, passing a used-up 33 and wrapping to 0,
        // and its paint steps the same way.
        owned[2] = 1;
        int[] wall = (int[]) Emulator.field(table, "tileCounts");
        // Only kind 5 is left. From 33, which is used up, the cursor wraps past 0 through the
        // empty kinds to 5.
        java.util.Arrays.fill(wall, 0);
        wall[5] = 1;
        Emulator.set("GameCanvas", "tileCursor", Integer.valueOf(33));
        Emulator.press(Emulator.STAR);
        Emulator.press(Emulator.RIGHT);
        Emulator.press(Emulator.RIGHT);
        Emulator.press(Emulator.FIRE);
        assertTrue(((boolean[]) Emulator.field(table, "itemActive"))[3]);
        assertEquals(5, table("tileCursor"));
        // Put back to 33, the cursor is moved to 5 again without a key, by the paint.
        Emulator.set("GameCanvas", "tileCursor", Integer.valueOf(33));
        Emulator.waitFor("GameCanvas", "tileCursor", 5);
        Emulator.press(Emulator.RIGHT_SOFT);
        assertFalse(((boolean[]) Emulator.field(table, "itemActive"))[3]);
        refillWall();
    }

    @Test
    public void e_theMenuLeadsToTheQuitConfirmAndBack() throws Exception
    {
        toMyDiscard();
        // The left soft key opens the game menu; two DOWNs reach its third entry, the quit confirm
        // (scene 50).
        Emulator.press(Emulator.LEFT_SOFT);
        assertTrue(((Boolean) Emulator.get("GameCanvas", "gameMenuOpen")).booleanValue());
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.FIRE);
        Emulator.waitScene(50);
        Emulator.press(Emulator.RIGHT_SOFT);
        Emulator.waitScene(9);
        // Our board is still in state 2, so going back keeps our turn.
        assertEquals(2, intOf(seat("playerBoard"), "state"));
    }

    @Test
    public void f_theFiftySeventhDiscardEndsTheHandInADraw() throws Exception
    {
        toMyDiscard();
        rig(PLAIN, 30, OPPONENT, 3);
        refillWall();
        int round = Emulator.getInt("GameState", "roundCount");
        // With 56 tiles placed, our discard is the 57th.
        Emulator.set("GameCanvas", "placedCount", Integer.valueOf(56));
        Emulator.press(Emulator.FIRE);
        Emulator.waitFor("GameCanvas", "state", 3);
        Emulator.waitFor("GameCanvas", "state", 5);
        Emulator.waitFor("GameState", "roundCount", round + 1);
    }

    /**
     * The win ends round 1; round 2 waits behind the payment gate, passed by the test's own paid
     * call, after which the canvas that the form hid is resumed and the next hand deals.
     */
    @Test
    public void g_aWinScoresItsFansSettlesAndThePaidNextHandDeals() throws Exception
    {
        toMyDiscard();
        rig(READY_ON_4, 30, OPPONENT, 4);
        // The opponent's 4 completes READY_ON_4, so the first offer is 3, the win.
        assertEquals(3, offeredOnTheirDiscard());
        int money = Emulator.getInt("GameState", "money");
        Emulator.press(Emulator.FIRE);
        Emulator.waitFor("GameCanvas", "state", 2);
        Emulator.waitFor("GameCanvas", "state", 4);
        assertEquals(2, Emulator.getInt("GameState", "roundCount"));
        Object solver = Emulator.field(seat("playerBoard"), "solver");
        boolean[] taken = (boolean[]) Emulator.field(solver, "fanTaken");
        int[] points = (int[]) Emulator.get("GameCanvas", "fanPoints");
        int total = 0;

        // The fanPoints of the fans taken must add up to fanCount.
        for (int i = 0; i < taken.length; ++i)
        {
            total += taken[i] ? points[i] : 0;
        }

        int fans = intOf(solver, "fanCount");
        assertTrue(fans > 0);
        assertEquals(total, fans);
        // Settling pays 50 per fan: 8 fans would add 400.
        Emulator.press(Emulator.FIRE);
        assertEquals(money + fans * 50, Emulator.getInt("GameState", "money"));
        Emulator.waitScene(86);
        Emulator.waitForForm();
        // Answers paid by a direct call; Emulator.instance makes a new PayResultListener for it.
        Emulator.call("PayResultListener", "onPayResult", new Class[] {boolean.class}, new Object[] {Boolean.TRUE});
        Emulator.waitScene(9);
        // Keys reach only the shown Displayable, so the test waits for the canvas before pressing.
        Emulator.waitForCanvas();
        final Object finished = seat("playerBoard");
        Emulator.press(Emulator.LEFT_SOFT);
        // The deal makes a new board for our seat; its animation may be over by the time we look.
        waitUntil("the next hand's deal", new Check()
        {
            public boolean holds() throws Exception
            {
                return seat("playerBoard") != finished;
            }
        });
    }

    @Test
    public void h_losingTheLastMoneyReturnsToTheTitle() throws Exception
    {
        toMyDiscard();
        rig(PLAIN, 30, READY_ON_4, 3);
        refillWall();
        Emulator.set("GameState", "money", Integer.valueOf(50));
        Emulator.press(Emulator.RIGHT);
        // From -1, RIGHT selects slot 0, our 4, which the opponent's READY_ON_4 wins on (its board
        // state 4).
        assertEquals(0, intOf(seat("playerBoard"), "selected"));
        Emulator.press(Emulator.FIRE);
        Emulator.waitFor("GameCanvas", "state", 4);
        assertEquals(4, intOf(seat("opponentBoard"), "state"));
        Emulator.press(Emulator.FIRE);
        // Starting from 50, the settled loss leaves no money, and the game goes through table
        // state 16 back to the title.
        assertEquals(0, Emulator.getInt("GameState", "money"));
        Emulator.waitFor("GameCanvas", "state", 16);
        Emulator.waitScene(1);
    }
}
