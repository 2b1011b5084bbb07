/*
 * Exercises the game's hand scoring and GameBoard's claim, kong and meld logic without a display.
 * The static block installs proxy Device and FontManager objects so GameState's fonts can load:
 * each proxy method answers 8 for int, false for boolean and null otherwise, except
 * getFontManager, which hands back the font proxy. score builds the fourteen tiles, clears
 * HandEvaluator's static counters and checks the returned total against the taken fans. board,
 * discard and draw build a GameBoard with a fixed seed, set a hand and a melded pile, then drive a
 * single update() step. get, call and confirm reach private fields and methods by reflection, so
 * the tests can read the offers and call melding steps directly.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Random;

import org.junit.Test;
import org.microemu.device.Device;
import org.microemu.device.DeviceFactory;
import org.microemu.device.FontManager;

/**
 * The scoring and claim rules of issue 7. Tile codes: 0-8 characters, 9-17 dots, 18-26 bamboo,
 * 27-30 winds, 31-33 dragons.
 */
public class RulesTest {
    static {
        // GameState's static fonts need a device with a font manager; no display is needed.
        InvocationHandler h = (p, m, a) -> m.getReturnType() == int.class ? Integer.valueOf(8)
                : m.getReturnType() == boolean.class ? Boolean.FALSE : null;
        ClassLoader cl = RulesTest.class.getClassLoader();
        // The font proxy is made first because the Device proxy's handler captures it and returns
        // it from getFontManager.
        Object fonts = Proxy.newProxyInstance(cl, new Class[] {FontManager.class}, h);
        // Every other Device method falls through to h, so it gets the same 8, false or null
        // defaults as the font manager.
        DeviceFactory.setDevice((Device) Proxy.newProxyInstance(cl, new Class[] {Device.class},
                (p, m, a) -> m.getName().equals("getFontManager") ? fonts : h.invoke(p, m, a)));
    }

    /** Scores concealed plus melded tiles as evaluateWin does, checking the total against fanTaken. */
    static ScoreContext score(int[] concealed, int... melded) {
        // copyOf pads concealed to fourteen with zeros, and the melded tiles overwrite those zeros
        // right after the concealed ones; an eleven-tile hand plus a three-tile meld fills
        // positions 11 to 13.
        int[] all = Arrays.copyOf(concealed, 14);
        System.arraycopy(melded, 0, all, concealed.length, melded.length);
        // HandEvaluator keeps its kong counts and running fan total in static fields, so they are
        // cleared before each evaluation; one direct call in specialHandsTakeTheirFan deliberately
        // skips this reset.
        HandEvaluator.exposedKongCount = HandEvaluator.concealedKongCount = HandEvaluator.kongTotal = HandEvaluator.totalFan = 0;
        ScoreContext c = new ScoreContext();
        // The concealed tiles go in as a clone, so any change evaluateHand makes to them stays off
        // the caller's array.
        c.fanCount = HandEvaluator.evaluateHand(all, concealed.clone(), concealed.length, false, false, c);
        int sum = 0;
        // Sums fanPoints over all 81 fan flags; a total with points from a fan not flagged, or a
        // flag whose points are left out, fails the equality below.
        for (int i = 0; i < 81; i++) {
            sum += c.fanTaken[i] ? GameCanvas.fanPoints[i] : 0;
        }
        assertEquals("total is the sum of the taken fans", sum, c.fanCount);
        return c;
    }

    /**
     * Seed 1 makes any use of the Random repeatable; the given hand and pile then replace what the
     * constructor set up, and handSize and pileSize take their lengths.
     */
    static GameBoard board(int[] hand, int... pile) {
        GameBoard b = new GameBoard(new GameCanvas(), 0, new Random(1));
        // Filling with -1 first marks every slot past the given tiles as empty, which the meld
        // tests compare against.
        Arrays.fill(b.hand, -1);
        System.arraycopy(hand, 0, b.hand, 0, hand.length);
        b.handSize = hand.length;
        System.arraycopy(pile, 0, b.pile, 0, pile.length);
        b.pileSize = pile.length;
        return b;
    }

    /** Runs state 0 of update(), the reaction to the other seat's discard. */
    static GameBoard discard(int tile, int... hand) {
        // The board is new, so update() runs from its starting state; the discard reaches that
        // state through the controller's lastTile field.
        GameBoard b = board(hand);
        get(b, "controller", GameCanvas.class).lastTile = tile;
        b.update();
        return b;
    }

    /** Runs state 3 of update() with the drawn tile already held, as after a kong's draw. */
    static GameBoard draw(int held, int[] hand, int... pile) {
        GameBoard b = board(hand, pile);
        b.heldTile = held;
        b.state = 3;
        // tileDrawn is a static flag on GameCanvas, so it is set again on each call rather than
        // once per board.
        GameCanvas.tileDrawn = true;
        b.update();
        return b;
    }

    /**
     * Primitive fields come back boxed, so callers pass Integer.class or Boolean.class; int.class
     * would make cast throw. A missing field becomes an AssertionError, so helpers need no throws
     * clause.
     */
    static <T> T get(GameBoard b, String name, Class<T> type) {
        try {
            Field f = GameBoard.class.getDeclaredField(name);
            f.setAccessible(true);
            return type.cast(f.get(b));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Matches on the name alone, so overloads are not told apart; reflection unboxes the arguments
     * to fit int parameters, as in call(b, "makeChowSet", 4).
     */
    static Object call(GameBoard b, String name, Object... args) throws Exception {
        for (Method m : GameBoard.class.getDeclaredMethods()) {
            if (m.getName().equals(name)) {
                m.setAccessible(true);
                return m.invoke(b, args);
            }
        }
        // Only declared methods are searched, not inherited ones.
        throw new NoSuchMethodException(name);
    }

    /** Runs state 1 of update() with the menu cursor on the given entry and confirm pressed. */
    static void confirm(GameBoard b, int cursor) throws Exception {
        // The cursor is set before the key so that the next update() in state 1 reads both
        // together.
        Field menu = GameBoard.class.getDeclaredField("menuCursor");
        menu.setAccessible(true);
        menu.set(b, cursor);
        get(b, "controller", GameCanvas.class).keyPressed[0] = true;
        b.update();
    }

    static boolean[] flags(GameBoard b) {
        return get(b, "actionFlags", boolean[].class);
    }

    static int chows(GameBoard b) {
        return get(b, "chowPairCount", Integer.class);
    }

    /**
     * Each hand is four sets and a pair. The second swaps 5 for 6, so 3,4,5 becomes 3,4,6 and
     * nothing scores.
     */
    @Test
    public void plainHandsWinOnlyWithSetsInsideOneSuit() {
        ScoreContext runs = score(new int[] {0, 1, 2, 10, 11, 12, 20, 21, 22, 3, 4, 5, 15, 15});
        assertTrue(runs.fanCount > 0);
        assertTrue("four runs, all concealed, count once", runs.fanTaken[62]);
        ScoreContext gap = score(new int[] {0, 1, 2, 10, 11, 12, 20, 21, 22, 3, 4, 6, 15, 15});
        assertEquals(0, gap.fanCount);
        // chars 8-9 with dots 1 is no run
        assertEquals(0, score(new int[] {7, 8, 9, 0, 1, 2, 10, 11, 12, 20, 21, 22, 5, 5}).fanCount);
        // a melded set counts toward the fourteen
        assertTrue(score(new int[] {0, 1, 2, 10, 11, 12, 20, 21, 22, 15, 15}, 3, 4, 5).fanCount > 0);
    }

    @Test
    public void specialHandsTakeTheirFan() {
        ScoreContext pairs = score(new int[] {0, 0, 4, 4, 10, 10, 13, 13, 20, 20, 27, 27, 31, 31});
        assertTrue("seven pairs", pairs.fanTaken[18]);
        // the pairs' total, left in the shared sum as the game leaves it, stays out of the orphans
        int[] thirteen = {0, 8, 9, 17, 18, 26, 27, 28, 29, 30, 31, 32, 33, 33};
        // Runs right after the seven-pairs hand without score's reset, so the static total still
        // holds that hand's fan, yet the result must be the orphans' points alone.
        assertEquals(GameCanvas.fanPoints[6], HandEvaluator.evaluateHand(thirteen.clone(), thirteen.clone(), 14, false, false, new ScoreContext()));
        ScoreContext orphans = score(new int[] {0, 8, 9, 17, 18, 26, 27, 28, 29, 30, 31, 32, 33, 33});
        assertTrue("thirteen orphans", orphans.fanTaken[6]);
        assertEquals(GameCanvas.fanPoints[6], orphans.fanCount);
        // With no 33 and a pair of 1s, the hand misses one of the terminal and honour tiles and
        // scores nothing.
        assertEquals(0, score(new int[] {0, 8, 9, 17, 18, 26, 27, 28, 29, 30, 31, 32, 1, 1}).fanCount);
        ScoreContext hidden = score(new int[] {1, 1, 1, 10, 10, 10, 19, 19, 19, 27, 27, 27, 5, 5});
        assertTrue("four concealed pungs", hidden.fanTaken[11]);
        assertFalse("implied all pungs is not scored twice", hidden.fanTaken[47]);
        // Moving the wind triplet 27 into the melded part turns the same tiles into all pungs with
        // one meld, so fan 47 is taken and fan 11 is not.
        ScoreContext pungs = score(new int[] {1, 1, 1, 10, 10, 10, 19, 19, 19, 5, 5}, 27, 27, 27);
        assertTrue("all pungs with one melded", pungs.fanTaken[47]);
        assertFalse(pungs.fanTaken[11]);
        // All tiles lie in 0 to 8, the characters, so this is a pure suit and not a half flush.
        ScoreContext pure = score(new int[] {0, 1, 2, 2, 3, 4, 3, 4, 5, 6, 7, 8, 8, 8});
        assertTrue("pure suit", pure.fanTaken[21]);
        assertFalse(pure.fanTaken[48]);
        ScoreContext half = score(new int[] {0, 1, 2, 3, 4, 5, 6, 7, 8, 31, 31, 31, 27, 27});
        assertTrue("half flush", half.fanTaken[48]);
        assertFalse("honours spoil a pure suit", half.fanTaken[21]);
    }

    @Test
    public void dragonAndWindHandsTakeTheirFan() {
        ScoreContext big3 = score(new int[] {31, 31, 31, 32, 32, 32, 33, 33, 33, 0, 1, 2, 9, 9});
        assertTrue("big three dragons", big3.fanTaken[0]);
        assertFalse(big3.fanTaken[9] || big3.fanTaken[53] || big3.fanTaken[58]);
        ScoreContext small3 = score(new int[] {31, 31, 31, 32, 32, 32, 33, 33, 0, 1, 2, 10, 11, 12});
        assertTrue("little three dragons", small3.fanTaken[9]);
        assertFalse(small3.fanTaken[0]);
        // 33 is a dragon, so its pung takes the dragon fan and blocks all simples; the next hand
        // swaps it for 4,4,4 to take all simples.
        ScoreContext white = score(new int[] {33, 33, 33, 1, 2, 3, 10, 11, 12, 19, 20, 21, 4, 4});
        assertTrue("dragon pung", white.fanTaken[58]);
        assertFalse("a dragon is no simple", white.fanTaken[67]);
        assertTrue("all simples", score(new int[] {4, 4, 4, 1, 2, 3, 10, 11, 12, 19, 20, 21, 13, 13}).fanTaken[67]);
        ScoreContext big4 = score(new int[] {27, 27, 27, 28, 28, 28, 29, 29, 29, 30, 30, 30, 0, 0});
        assertTrue("big four winds", big4.fanTaken[1]);
        assertFalse(big4.fanTaken[8]);
        // Three wind pungs and a wind pair make little four winds, which excludes big four winds
        // and the three-wind fan 37.
        ScoreContext small4 = score(new int[] {27, 27, 27, 28, 28, 28, 29, 29, 29, 30, 30, 0, 1, 2});
        assertTrue("little four winds", small4.fanTaken[8]);
        assertFalse(small4.fanTaken[1] || small4.fanTaken[37]);
        // east, south and north: any three winds, not only neighbours
        assertTrue("three wind pungs", score(new int[] {27, 27, 27, 28, 28, 28, 30, 30, 30, 0, 1, 2, 9, 9}).fanTaken[37]);
    }

    @Test
    public void discardOffersPungKongAndWinByExactCounts() {
        // One 0, two 3s and three 6s test the one-, two- and three-copy thresholds; flags index 0
        // for kong, 1 pung, 3 win and 4 pass, as the messages name them.
        int[] hand = {0, 3, 3, 6, 6, 6, 13, 15, 20, 22, 24, 29, 33};
        assertFalse(flags(discard(0, hand))[1]);
        boolean[] two = flags(discard(3, hand));
        assertTrue("pung on two copies", two[1]);
        assertFalse("no kong on two copies", two[0]);
        boolean[] three = flags(discard(6, hand));
        assertTrue("kong on three copies", three[0] && three[1] && three[4]);
        assertFalse("no claim, no pass offered", flags(discard(15, hand))[4]);
        int[] ready = {0, 1, 2, 10, 11, 12, 20, 21, 22, 3, 4, 15, 15};
        GameBoard win = discard(5, ready);
        assertTrue("win on the waited tile", flags(win)[3]);
        // The fan the board computes on the win must match score on the same fourteen tiles, with
        // 5 completing 3,4,5.
        assertEquals(win.solver.fanCount, score(new int[] {0, 1, 2, 10, 11, 12, 20, 21, 22, 3, 4, 5, 15, 15}).fanCount);
        assertFalse(flags(discard(6, ready))[3]);
    }

    @Test
    public void chowIsOfferedOnlyInsideOneSuit() throws Exception {
        // Discard 4 against 2,3,5,6 gives three chows, 2-3-4, 3-4-5 and 4-5-6; chowPairs holds
        // hand slots, so {2,3} are the 5 and 6, {1,2} the 3 and 5, and {1,0} the 3 and 2.
        GameBoard b = discard(4, 2, 3, 5, 6, 10, 12, 19, 21, 27, 28, 29, 31, 32);
        assertTrue(flags(b)[2]);
        assertEquals(3, chows(b));
        assertArrayEquals(new int[][] {{2, 3}, {1, 2}, {1, 0}}, get(b, "chowPairs", int[][].class));
        // chars 8,9 then dots 1,2: discards at the seam never reach across it
        int[] seam = {7, 8, 9, 10, 13, 15, 20, 22, 24, 27, 29, 32, 33};
        // Discard 6 chows only with 7,8, as characters 7-8-9, and discard 11 only with 9,10, as
        // dots 1-2-3.
        assertEquals(1, chows(discard(6, seam)));
        assertEquals(1, chows(discard(11, seam)));
        // Tiles 7 to 10 reach chows only by crossing from characters into dots, and 28 is a wind,
        // so none is offered.
        for (int tile : new int[] {7, 8, 9, 10, 28}) {
            GameBoard none = discard(tile, seam);
            assertEquals("discard " + tile, 0, chows(none));
            assertFalse(flags(none)[2]);
        }
    }

    @Test
    public void drawOffersKongsAndCheckReadyFindsOneAway() throws Exception {
        int[] hand = {2, 2, 2, 5, 9, 11, 13, 19, 21, 23, 25, 31, 32};
        // A drawn fourth 2 against three in hand offers one concealed kong; with only three copies
        // in the hand, the fourth entry of matchSlots is -1.
        GameBoard held = draw(2, hand);
        assertEquals(1, held.quadOptions);
        assertArrayEquals(new int[] {0, 1, 2, -1}, get(held, "matchSlots", int[][].class)[0]);
        assertEquals(0, draw(3, hand).quadOptions);
        // All four 2s sit in the hand, so the kong is offered whatever the drawn tile and its
        // slots are 0 to 3.
        GameBoard four = draw(3, new int[] {2, 2, 2, 2, 5, 9, 11, 13, 19, 21, 23, 25, 31});
        assertEquals(1, four.quadOptions);
        assertArrayEquals(new int[] {0, 1, 2, 3}, get(four, "matchSlots", int[][].class)[0]);
        int[] melded = {5, 9, 11, 13, 19, 21, 23, 25, 31, 32};
        assertTrue("held tile adds to a melded pung", get(draw(2, melded, 2, 2, 2), "canAddHeldToPung", Boolean.class));
        // The melded 1,2,3 is a chow, not a pung, so the held tile has nothing to add to.
        assertFalse(get(draw(3, melded, 1, 2, 3), "canAddHeldToPung", Boolean.class));
        assertTrue(get(draw(3, new int[] {2, 5, 9, 11, 13, 19, 21, 23, 25, 31}, 2, 2, 2), "canAddHandToPung", Boolean.class));
        // declined, the option is gone: after the 2 is discarded the next draw offers no menu
        GameBoard declined = draw(3, new int[] {2, 5, 9, 11, 13, 19, 21, 23, 25, 31}, 2, 2, 2);
        // Entry 1 declines the kong, and the board moves on to state 2.
        confirm(declined, 1);
        assertEquals(2, declined.state);
        // The test plays the discard itself: slot 0's 2 becomes a 3, and state 0 then takes the
        // other seat's 28.
        declined.hand[0] = 3;
        declined.state = 0;
        get(declined, "controller", GameCanvas.class).lastTile = 28;
        declined.update();
        declined.heldTile = 30;
        GameCanvas.tileDrawn = true;
        // This draw of 30 must land straight in state 2, since no kong is left to offer.
        declined.update();
        assertEquals(2, declined.state);

        // Waits on 2 or 5 to finish 3,4; the next hand waits on 33 to pair its single, while the
        // last has 20,21,23 and cannot finish with one tile.
        assertEquals(true, call(board(new int[] {0, 1, 2, 10, 11, 12, 20, 21, 22, 3, 4, 15, 15}), "checkReady"));
        assertEquals("waits on white dragon", true, call(board(new int[] {0, 1, 2, 10, 11, 12, 20, 21, 22, 33}, 27, 27, 27), "checkReady"));
        assertEquals(false, call(board(new int[] {0, 1, 2, 10, 11, 12, 20, 21, 23, 33}, 27, 27, 27), "checkReady"));
    }

    @Test
    public void meldingMovesTilesAndKeepsHandSorted() throws Exception {
        GameBoard chow = discard(4, 2, 3, 5, 6, 10, 12, 19, 21, 27, 28, 29, 31, 32);
        Field index = GameBoard.class.getDeclaredField("chowPairIndex");
        index.setAccessible(true);
        index.set(chow, 2); // the pair 3,2 below the discard
        // The discard and its pair go to the pile as 2,3,4, and the hand closes up over the two
        // freed slots, ending with -1s.
        call(chow, "makeChowSet", 4);
        assertEquals(3, chow.pileSize);
        assertArrayEquals(new int[] {2, 3, 4}, Arrays.copyOf(chow.pile, 3));
        assertEquals(11, chow.handSize);
        assertArrayEquals(new int[] {5, 6, 10, 12, 19, 21, 27, 28, 29, 31, 32, -1, -1}, chow.hand);

        // a concealed kong as state 1 lays it: the held tile takes a copy's slot, then three go down
        GameBoard kong = draw(30, new int[] {2, 2, 2, 2, 9, 11, 13, 19, 21, 31}, 4, 5, 6);
        int[] slots = get(kong, "matchSlots", int[][].class)[0];
        // Writing the held 30 into the second copy's slot mirrors state 1 before meldKong; the
        // hand is then re-sorted, so 30 lands between 21 and 31.
        kong.hand[slots[1]] = kong.heldTile;
        call(kong, "meldKong", kong.hand[slots[0]]);
        assertEquals(7, kong.handSize);
        assertArrayEquals(new int[] {9, 11, 13, 19, 21, 30, 31, -1, -1, -1, -1, -1, -1}, kong.hand);
        assertArrayEquals(new int[] {4, 5, 6, 2, 2, 2}, Arrays.copyOf(kong.pile, kong.pileSize));
        // The 2s start at pile position 3, after the 4,5,6 meld, so kongMarks marks that position.
        assertEquals(1, kong.kongMarks[3]);

        // offered both, the confirm takes the option the arrow shows: first the 5 onto its pung
        GameBoard both = draw(2, new int[] {5, 9, 11, 13, 19, 21, 23}, 2, 2, 2, 5, 5, 5);
        // Entry 0 adds the 5 to the pung at pile position 3; only kongMarks[3] is set, and the
        // held 2 joins the hand, sorted first.
        confirm(both, 0);
        assertArrayEquals(new byte[] {0, 0, 0, 1}, Arrays.copyOf(both.kongMarks, 4));
        assertArrayEquals(new int[] {2, 9, 11, 13, 19, 21, 23}, Arrays.copyOf(both.hand, 7));

        GameBoard pung = board(new int[] {1, 5, 9, 9, 13, 19, 21, 23, 25, 31, 32, 33, 30});
        // Two 9s leave the hand and formTriple puts three 9s in the pile; the hand comes back
        // sorted, moving the trailing 30 before 31.
        call(pung, "removeMatchingTiles", 9, 2);
        call(pung, "formTriple", 9);
        assertArrayEquals(new int[] {1, 5, 13, 19, 21, 23, 25, 30, 31, 32, 33, -1, -1}, pung.hand);
        assertArrayEquals(new int[] {9, 9, 9}, Arrays.copyOf(pung.pile, pung.pileSize));
    }
}
