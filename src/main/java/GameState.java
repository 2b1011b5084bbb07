/*
 * Runs every screen of the game except the mahjong table itself, as one full-screen canvas whose
 * state is almost entirely static. The constructor starts a thread that loops in run(): each pass
 * advances the current scene from key presses, lets updateKeys turn the key callbacks' bitmasks
 * into one-frame presses, then repaints and waits for paint() before sleeping to about 60 ms per
 * frame. Both run() and paint() switch on the scene number, and paint also moves scenes on for
 * timed or animated steps, including the whole story in scene 99. Most transitions go through
 * setScene, which releases and loads image and animation sets through ResourceManager and
 * loadAnimations, while scene 9 hands update, input and drawing to a GameCanvas. Story progress is
 * kept as one record in the "mj_mj" store by saveProgress and read back by the title menu, and
 * payment flags live in a separate store handled by saveSlot and readSlot.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;

/**
 * Nearly every field is static, so a second instance would share the same scene, keys and
 * resources as the first; only a few instance fields, such as frameCounter, the panel positions
 * and dialogLines, belong to the object that paints.
 */
public final class GameState extends Canvas implements GameConstants, Runnable {
    /**
     * Set by the constructor; exitApp and setStatus need it, so neither may run before a GameState
     * exists.
     */
    private static MaJiang midlet;
    /**
     * The number run() and paint() dispatch on. Setting it to -1 ends the loop in run(), which
     * then calls exitApp; scene 7 writes -1 directly instead of going through setScene.
     */
    static int scene;
    /**
     * Written only by setScene, as the scene being left. Scenes 7, 17, 50 and 91 return to it on
     * the right soft key, and setStatus returns to it after a payment; a setScene to the current
     * scene, as story stage 15 does, overwrites it with that same scene.
     */
    static int previousScene;
    /**
     * setStatus's answer for a completed payment; 1 is the unpaid one.
     */
    static final int STATUS_PAID = 2;
    /**
     * The betting of GameCanvas screen 17: whether it takes input, and the coins staked so far.
     */
    static boolean canBet;
    static int pot;
    /**
     * Built in the constructor; scene 9 calls its update, handleInput and paint every frame, and
     * the title menu closes its overlay flags before entering the story.
     */
    private static GameCanvas table;
    /**
     * Captured at the top of every paint. Helpers such as drawOutlinedText, drawMarquee, drawMoney
     * and clearScreen draw through it instead of taking a Graphics, so they only work during a
     * paint call.
     */
    static Graphics screen;
    /**
     * Created in the constructor and shared by randomRange, shuffleWall, initSeats and the game
     * start in scene 10, so none of those may run before a GameState has been built.
     */
    private static Random random;
    static int practiceWinTurn;
    /**
     * Sprite sheets indexed by partTable's first field, 0..42. Scenes 0 and 93 create the array
     * when it is null and scene 93 fills slots 3, 4 and 35; setScene drops the array when entering
     * scene 1 or 99, so drawFrame and drawFrameAt need it rebuilt before they draw again.
     */
    public static Image[] images;
    /**
     * Digit strip from qian2.png, loaded at step 1 of scene 93 and drawn by drawOpponentMoney;
     * entering scene 99 clears it.
     */
    private static Image digitImage;
    /**
     * One cursor shared by every menu. setScene resets it to 0 before loading the new scene, so
     * the animations whose action is taken from menuIndex at load time (titleAnim, optionAnim,
     * modeAnim, pickAnim) start on action 0.
     */
    public static short menuIndex;
    /**
     * Entry count of the scene 2 menu; it matches the four frames of animationTable[0][1] that
     * paint draws by menuIndex.
     */
    private static int menuCount = 4;
    /**
     * One flag per ladder round; only round 0 starts unlocked, and resetGame restores that state.
     */
    static boolean[] roundUnlocked = {true, false, false};
    /**
     * Cleared stages per ladder round. Scene 11 opens scene 15 only for an unlocked round whose
     * count is above 0, and scene 15 cycles subIndex through 0..count-1.
     */
    static int[] stagesDone = {0, 0, 0};
    /**
     * Selected ladder round, wrapped to 0..2 in scene 11 and reset to 0 when that scene is left
     * with the right soft key.
     */
    static int ladderRound;
    private static int subIndex;
    static int ladderStage = -1;
    static int[] startMoney = {8000, 20000, 40000};
    static int[] stageCosts = {1000, 2000, 5000, 3000, 7000, 10000, 8000, 12000, 20000};
    /**
     * Cleared when the title menu continues a saved story; set again when scene 93 finishes
     * loading a match and after the save is deleted in scene 17.
     */
    static boolean firstRounds = true;
    /**
     * Set back to 1 whenever a new match or story duel begins: in scene 2, in the story stages
     * that start a duel and at the end of scene 93's loading.
     */
    static int roundCount;
    /**
     * Story duel level 1..6, written by the story stages just before they load a match. Scenes 88
     * and 89 read it to choose where the story resumes, and drawOpponent picks its reveal and
     * shadow actions by it.
     */
    static byte difficulty;
    /**
     * One count per item, indexed like itemCosts and itemDescriptions; resetGame sets each to 1
     * and each purchase in scene 12 adds one.
     */
    static int[] ownedItems = new int[5];
    /**
     * Prices charged in scene 12; a purchase is refused when money minus the price would fall
     * below 0.
     */
    static final int[] itemCosts = {800, 1500, 1000, 2000, 400};
    /**
     * Scrolled by drawMarquee in scene 12 for the item at menuIndex; the order must match
     * itemCosts and ownedItems.
     */
    static final String[] itemDescriptions = {
            "\u9b54\u6cd5\u74f6\u7684\u4f5c\u7528\u53ef\u4ee5\u8ba9\u4f60\u968f\u610f\u66ff\u6362\u4e00\u5f20\u5bf9\u65b9\u7684\u724c,\u4e0a\u952e\u9009\u4e2d\u5bf9\u624b\u7684\u724c,\u4e0b\u952e\u9009\u4e2d\u81ea\u5df1\u7684\u724c,\u5de6\u53f3\u9009\u62e9\u8981\u6362\u7684\u724c,\u4ef7\u683c800\u5143,\u63095\u952e\u786e\u5b9a\u8d2d\u4e70",
            "\u4e94\u5fc3\u5706\u8ba9\u4f60\u7684\u5bf9\u624b\u5934\u6655\u8111\u65cb\uff0c\u4ed6\u7684\u724c\u53d8\u6210\u4f60\u7684\u724c \u4ef7\u683c1500\u5143,\u63095\u952e\u786e\u5b9a\u8d2d\u4e70",
            "\u95ea\u95ea\u53d1\u5149\u7684\u4e94\u89d2\u661f\u4f1a\u7ed9\u4f60\u597d\u8fd0\uff0c\u4f60\u53ef\u4ee5\u62ff\u5230\u4e00\u5f20\u4efb\u610f\u4f60\u60f3\u8981\u7684\u724c \u4ef7\u683c1000\u5143,\u63095\u952e\u786e\u5b9a\u8d2d\u4e70",
            "\u5143\u5b9d\u52a9\u9635\u8ba9\u4f60\u53d1\u53d1\u53d1\uff0c\u672c\u5c40\u5f00\u724c\u756a\u6570\u52a0\u500d \u4ef7\u683c2000\u5143,\u63095\u952e\u786e\u5b9a\u8d2d\u4e70",
            "\u7eda\u70c2\u7684\u84dd\u5b9d\u77f3\u53ef\u4ee5\u8ba9\u4f60\u770b\u6e05\u695a\u5bf9\u65b9\u7684\u724c \u4ef7\u683c400\u5143,\u63095\u952e\u786e\u5b9a\u8d2d\u4e70"
    };
    /**
     * Player coins. drawMoney shows the low seven decimal digits; story duels start it at 10000
     * and the scene 92 modes at 100000.
     */
    public static int money = 0;
    /**
     * Opponent coins, drawn by drawOpponentMoney and set together with money whenever a duel is
     * set up.
     */
    public static int opponentMoney = 0;
    /**
     * Set when scene 12 refuses a purchase. While true, paint draws the hint box over the shop,
     * and the right soft key only clears this flag instead of leaving the shop.
     */
    private boolean insufficientMoney;
    // Sprite parts: {sheet, srcX, srcY, width, height[, transform]}
    static short[][] partTable = {{7, 0, 0, 176, 169}, {11, 0, 0, 240, 320}, {12, 0, 0, 167, 46}, {18, 0, 0, 96, 18},
            {9, 16, 0, 15, 18}, {9, 0, 0, 15, 18}, {13, 0, 0, 7, 14}, {13, 0, 0, 7, 14, 4}, {14, 0, 0, 55, 50},
            {36, 0, 1, 17, 12}, {10, 0, 0, 240, 320}, {16, 0, 0, 220, 12}, {18, 3, 18, 90, 16}, {34, 0, 0, 78, 15},
            {34, 0, 45, 71, 15}, {34, 0, 15, 71, 15}, {34, 0, 30, 71, 15}, {36, 19, 1, 13, 12},
            {16, 0, 13, 220, 11}, {5, 0, 0, 57, 15}, {5, 1, 107, 68, 15}, {5, 0, 15, 71, 15}, {5, 0, 45, 71, 15},
            {5, 0, 30, 71, 15}, {5, 4, 60, 56, 15}, {5, 4, 75, 57, 15}, {33, 0, 0, 60, 15}, {5, 4, 90, 57, 15},
            {0, 0, 0, 240, 249}, {1, 0, 0, 240, 71}, {4, 0, 29, 142, 34}, {4, 0, 0, 13, 13}, {4, 17, 0, 13, 13},
            {4, 35, 0, 13, 13}, {4, 51, 0, 12, 13}, {4, 67, 0, 13, 13}, {4, 83, 0, 27, 13}, {4, 0, 13, 15, 15},
            {4, 17, 13, 15, 15}, {4, 35, 13, 15, 15}, {4, 51, 13, 14, 15}, {4, 67, 13, 15, 15}, {4, 83, 13, 29, 15},
            {3, 0, 0, 13, 14}, {3, 13, 0, 13, 14}, {3, 26, 0, 13, 14}, {3, 39, 0, 13, 14}, {3, 52, 0, 13, 14},
            {3, 64, 0, 13, 14}, {3, 76, 0, 14, 14}, {3, 90, 0, 13, 14}, {3, 104, 0, 13, 14}, {3, 117, 0, 13, 14},
            {35, 0, 0, 33, 10}, {15, 1, 1, 94, 95}, {14, 0, 0, 55, 50, 4}, {20, 0, 0, 80, 80},
            {8, 14, 0, 17, 23, 4}, {8, 34, 0, 20, 20, 4}, {8, 56, 0, 17, 16, 4}, {8, 73, 0, 22, 11},
            {8, 0, 0, 14, 33, 4}, {8, 14, 23, 17, 23, 4}, {8, 14, 46, 17, 23, 4}, {8, 14, 73, 17, 23, 4},
            {8, 32, 20, 24, 24, 4}, {8, 32, 44, 24, 24, 4}, {8, 31, 68, 24, 24, 4}, {8, 56, 16, 17, 16, 4},
            {8, 56, 32, 17, 16, 4}, {8, 56, 48, 17, 16, 4}, {8, 73, 12, 22, 11}, {8, 73, 24, 22, 11},
            {8, 73, 36, 22, 11}, {8, 0, 0, 14, 32, 4}, {8, 0, 32, 14, 32, 4}, {8, 0, 64, 14, 33, 4},
            {8, 56, 64, 14, 33, 4}, {8, 14, 71, 17, 25, 4}, {8, 14, 69, 17, 27, 4}, {8, 0, 64, 14, 32, 4},
            {8, 56, 64, 14, 32, 4}, {16, 0, 12, 220, 12}, {14, 0, 0, 55, 50, 2}, {14, 0, 0, 55, 50, 1},
            {17, 0, 0, 19, 17}, {21, 0, 0, 80, 80}, {22, 0, 0, 80, 80}, {23, 0, 0, 80, 80}, {27, 0, 0, 120, 120},
            {26, 0, 0, 117, 120}, {25, 0, 0, 120, 120}, {28, 0, 0, 120, 120}, {29, 0, 0, 120, 120},
            {30, 0, 0, 120, 120}, {31, 0, 0, 120, 120}, {32, 0, 0, 120, 120}, {24, 0, 0, 120, 120},
            {37, 0, 0, 61, 78}, {19, 0, 0, 8, 10}, {6, 3, 14, 68, 37}, {6, -1, 14, 68, 37, 5},
            {6, -1, 15, 62, 36, 2}, {6, 10, 15, 56, 36, 5}, {6, -1, 15, 68, 36}, {6, 10, 15, 56, 36},
            {6, 11, 19, 60, 19}, {6, 10, 19, 61, 20, 4}, {6, 11, 19, 51, 19}, {6, 11, 22, 51, 17},
            {6, 60, 1, 10, 10, 1}, {6, 61, 1, 10, 10, 3}, {6, 0, 15, 52, 25}, {6, 10, 16, 55, 25},
            {6, 10, 16, 55, 24}, {6, 0, 15, 52, 25, 4}, {6, 19, 15, 52, 25}, {6, 13, 17, 52, 21},
            {6, 13, 18, 52, 19}, {6, 12, 19, 52, 18}, {6, 10, 21, 52, 16}, {2, 0, 0, 240, 248}, {6, 17, 15, 55, 36},
            {6, 17, 15, 55, 36, 5}, {6, -2, 15, 55, 36}, {6, -2, 15, 55, 36, 5}, {6, -2, 15, 55, 23},
            {6, 17, 15, 55, 25}, {6, 61, 3, 9, 7}, {6, 61, 3, 9, 7, 5}, {7, 0, 1, 43, 41}, {7, 42, 0, 44, 41},
            {7, 86, 1, 43, 41}, {7, 86, 0, 43, 41}, {7, 86, 2, 43, 41}, {7, 272, 1, 21, 18}, {7, 271, 19, 21, 18},
            {7, 168, 2, 36, 41}, {7, 205, 2, 24, 41}, {7, 230, 2, 41, 40}, {7, 129, 0, 39, 44},
            {38, 0, 0, 240, 320}, {41, 1, 0, 38, 50}, {39, 0, 0, 70, 30}, {40, 0, 1, 28, 25}, {40, 30, 0, 26, 24},
            {40, 59, 2, 28, 25}, {40, 1, 27, 29, 26}, {40, 33, 29, 31, 21}, {40, 65, 27, 31, 25}};
    // Frames as triples {part, offsetX, offsetY}
    static short[][][][] animationTable = {{{{1, 1, 0, 2, 5, 29, 3, 3, 89, 4, 32, 13, 5, -74, -48, 6, -54, 89, 7, 60, 89, 8, -60,
            -74, 9, -101, 145}, {1, 1, 0, 2, 5, 29, 8, -60, -74, 6, -55, 89, 3, 3, 89, 7, 61, 89, 9, -101, 145},
            {1, 1, 0, 2, 5, 29, 8, -60, -74, 4, 67, 54, 4, -28, 13, 6, -56, 89, 3, 3, 89, 7, 62, 89, 9, -101, 145},
            {1, 1, 0, 2, 5, 29, 8, -60, -74, 6, -55, 89, 3, 3, 89, 7, 61, 89, 9, -101, 145},
            {1, 1, 0, 2, 5, 29, 8, -60, -74, 4, -70, 16, 6, -54, 89, 3, 3, 89, 7, 60, 89, 9, -101, 145},
            {1, 1, 0, 2, 5, 29, 8, -60, -74, 4, -70, 17, 4, -33, -94, 6, -54, 89, 3, 3, 89, 7, 60, 89, 9, -101, 145}},
            {{10, 0, 0, 11, 0, -24, 2, -1, -60, 3, -2, -1, 12, -2, 23, 13, -2, -1, 14, -3, 22, 12, -2, 46, 12, -2,
            70, 15, 0, 45, 16, 0, 70, 9, -101, 145, 17, 108, 148, 18, 0, 98, 8, -83, -78},
            {10, 0, 0, 12, -3, -1, 18, 0, 98, 2, -1, -60, 3, -2, 22, 13, -2, -1, 14, -3, 22, 12, -2, 46, 12, -2, 70,
            15, 0, 45, 16, 0, 70, 11, 0, -24, 9, -101, 145, 17, 108, 148, 8, -83, -78},
            {10, 0, 0, 12, -3, -1, 18, 0, 98, 12, -2, 22, 2, -1, -60, 3, -2, 45, 13, -2, -1, 14, -3, 22, 12, -2, 70,
            15, 0, 45, 16, 0, 70, 11, 0, -24, 9, -101, 145, 17, 108, 148, 8, -83, -78},
            {10, 0, 0, 8, -83, -78, 12, -3, -1, 18, 0, 98, 12, -2, 22, 2, -1, -60, 13, -2, -1, 3, -2, 70, 12, -2,
            45, 14, -3, 22, 15, 0, 45, 16, 0, 70, 11, 0, -24, 9, -101, 145, 17, 108, 148}}, {{19, 3, 88}},
            {{20, 3, 89}}, {{21, 4, 88}, {22, 4, 88}, {23, 4, 88}}, {{24, 3, 89}}, {{25, 1, 89}}, {{26, 3, 89}},
            {{27, 3, 89}}, {{6, -4, 0}, {7, 3, 0}}},
            {{{28, 0, -36, 29, 0, 124}}, {{30, -80, -14}, {30, -46, -14}, {30, -23, -14}},
            {{30, -23, -14}, {31, -76, -15}, {32, -59, -15}, {33, -41, -15}, {34, -25, -15}, {35, -9, -15},
            {36, 15, -15}, {37, -76, -15}, {38, -59, -15}, {39, -42, -15}, {40, -25, -15}, {41, -9, -15},
            {42, 15, -15}},
            {{43, 0, 0}, {44, 0, 0}, {45, 0, 0}, {46, 0, 0}, {47, 0, 0}, {48, 0, 0}, {49, 0, 0}, {50, 0, 0},
            {51, 0, 0}, {52, 0, 0}}, {{53, -71, -108}}, {{53, 66, 74}}},
            {{{10, 0, 0, 54, -50, -53, 55, 80, -77, 18, 0, 98, 11, 0, 6, 56, -50, -53, 9, -109, 149, 17, 108, 149},
            {10, 0, 0, 18, 0, 98, 11, 0, 6, 55, 80, -77, 9, -109, 149, 17, 108, 149, 54, -50, -53, 56, -50, -53},
            {10, 0, 0, 18, 0, 98, 11, 0, 6, 55, 80, -77, 9, -109, 149, 17, 108, 149, 54, -50, -53, 56, -50, -53},
            {10, 0, 0, 18, 0, 98, 11, 0, 6, 55, 80, -77, 9, -109, 149, 17, 108, 149, 54, -50, -53, 56, -50, -53}},
            {{57, -58, 22, 58, -28, 22, 59, -1, 22, 60, 25, 24, 61, 52, 25},
            {62, -58, 22, 58, -28, 22, 59, -1, 22, 60, 25, 24, 61, 52, 25},
            {63, -58, 22, 58, -28, 22, 59, -1, 22, 60, 25, 24, 61, 52, 25},
            {64, -58, 22, 58, -28, 22, 59, -1, 22, 60, 25, 24, 61, 52, 25}},
            {{57, -58, 22, 58, -28, 22, 59, -1, 22, 60, 25, 24, 61, 52, 25},
            {65, -28, 22, 59, -1, 22, 60, 25, 24, 61, 52, 25, 57, -58, 22},
            {66, -28, 22, 59, -1, 22, 60, 25, 24, 61, 52, 25, 57, -58, 22},
            {67, -28, 22, 59, -1, 22, 60, 25, 24, 61, 52, 25, 57, -58, 22}},
            {{57, -58, 22, 58, -28, 22, 59, -1, 22, 60, 25, 24, 61, 52, 25},
            {68, -1, 22, 60, 25, 24, 61, 52, 25, 57, -58, 22, 58, -28, 22},
            {69, -2, 22, 60, 25, 24, 61, 52, 25, 57, -58, 22, 58, -28, 22},
            {70, -2, 22, 60, 25, 24, 61, 52, 25, 57, -58, 22, 58, -28, 22}},
            {{57, -58, 22, 58, -28, 22, 59, -1, 22, 60, 25, 24, 61, 52, 25},
            {71, 25, 24, 61, 52, 25, 57, -58, 22, 58, -28, 22, 59, -1, 22},
            {72, 25, 24, 61, 52, 25, 57, -58, 22, 58, -28, 22, 59, -1, 22},
            {73, 25, 24, 61, 52, 25, 57, -58, 22, 58, -28, 22, 59, -1, 22}},
            {{57, -58, 22, 58, -28, 22, 59, -1, 22, 60, 25, 24, 74, 52, 25},
            {71, 25, 24, 75, 52, 25, 57, -58, 22, 58, -28, 22, 59, -1, 22, 60, 25, 24},
            {72, 25, 24, 76, 52, 25, 57, -58, 22, 58, -28, 22, 59, -1, 22, 60, 25, 24},
            {73, 25, 24, 77, 52, 25, 57, -58, 22, 58, -28, 22, 59, -1, 22, 60, 25, 24}},
            {{57, 0, -12}, {62, 0, -12}, {63, 0, -12}, {78, 0, -14, 79, 0, -14}},
            {{58, 0, -10}, {65, 0, -10}, {66, 0, -10}, {67, 0, -10}},
            {{59, 0, -8}, {68, 0, -8}, {69, -1, -8}, {70, -1, -8}},
            {{60, 1, -5}, {71, 1, -5}, {72, 1, -5}, {73, 1, -5}},
            {{74, 1, -18}, {75, 1, -18}, {80, 1, -18}, {81, 1, -18}}},
            {{{10, 0, 0, 54, 59, -98, 8, -86, -118, 3, -34, 18, 12, -32, 46, 12, -32, 72, 9, -99, 144, 17, 103, 144},
            {10, 0, 0, 54, 59, -98, 8, -86, -118, 3, -33, 46, 12, -32, 72, 9, -99, 144, 17, 103, 144, 12, -33, 18},
            {10, 0, 0, 54, 59, -98, 8, -86, -118, 3, -33, 72, 12, -32, 46, 9, -99, 144, 17, 103, 144, 12, -32, 18}},
            {{10, 0, 0, 82, 0, 112, 83, 88, 71, 11, 0, -98, 84, -84, 70}},
            {{85, 24, 18}, {85, 47, 18, 85, 24, 18}, {85, 70, 18, 85, 47, 18, 85, 24, 18}, {85, 24, 46},
            {85, 24, 46, 85, 47, 46}, {85, 24, 46, 85, 47, 46, 85, 70, 46}, {85, 24, 71}, {85, 47, 72, 85, 24, 71},
            {85, 70, 72, 85, 47, 72, 85, 24, 71}}, {{86, -1, -38}, {87, -1, -39}, {88, -2, -38}},
            {{89, 0, -32}, {90, 0, -32}, {91, 0, -32}, {92, 0, -32}, {93, 0, -32}, {94, 0, -32}, {95, 0, -32},
            {96, 0, -32}, {97, 0, -32}},
            {{10, 0, 0, 54, 59, -98, 8, -86, -118, 3, -34, 18, 12, -32, 46, 12, -32, 72, 9, -99, 144, 17, 103, 144},
            {10, 0, 0, 54, 59, -98, 8, -86, -118, 3, -33, 46, 12, -32, 72, 9, -99, 144, 17, 103, 144, 12, -33, 18},
            {10, 0, 0, 54, 59, -98, 8, -86, -118, 3, -33, 72, 12, -32, 46, 9, -99, 144, 17, 103, 144, 12, -32, 18}},
            {{10, 0, 0, 8, -81, -119, 11, 1, -128, 82, 1, 95, 9, -107, 150, 17, 103, 148, 54, -1, -38}},
            {{98, 60, -98}}, {{7, 102, -25, 6, -100, -25}},
            {{10, 0, 0, 82, 0, 112, 83, 88, 71, 11, 0, -98, 84, -84, 70, 17, 103, 150}}},
            {{{5, -65, -53, 10, 0, 0, 54, -36, -52, 2, 0, 79, 99, 31, 47, 99, -38, 42, 99, -28, 44, 99, -18, 47, 99,
            -8, 47, 99, 2, 47, 99, 11, 47, 99, 21, 47, 5, -76, 63, 56, -36, -53},
            {5, -65, -53, 10, 0, 0, 54, -36, -52, 2, 0, 79, 99, 31, 47, 99, -38, 44, 99, -28, 42, 99, -18, 44, 99,
            -8, 47, 99, 2, 47, 99, 11, 47, 99, 21, 47, 5, -76, 63, 4, -76, 63, 56, -36, -53, 5, -9, -79},
            {5, -65, -53, 10, 0, 0, 54, -36, -52, 2, 0, 79, 99, 31, 47, 99, -38, 47, 99, -28, 44, 99, -18, 42, 99,
            -8, 44, 99, 2, 47, 99, 11, 47, 99, 21, 47, 4, -76, 63, 56, -36, -53, 5, -9, -79, 4, -9, -78},
            {5, -65, -53, 10, 0, 0, 54, -36, -52, 2, 0, 79, 99, 31, 47, 99, -38, 47, 99, -28, 47, 99, -18, 44, 99,
            -8, 42, 99, 2, 44, 99, 11, 47, 99, 21, 47, 56, -36, -53, 4, -9, -78},
            {5, -65, -53, 10, 0, 0, 54, -36, -52, 2, 0, 79, 99, 31, 47, 99, -38, 47, 99, -28, 47, 99, -18, 47, 99,
            -8, 44, 99, 2, 42, 99, 11, 44, 99, 21, 47, 5, -5, 94, 56, -36, -53},
            {5, -65, -53, 10, 0, 0, 54, -36, -52, 2, 0, 79, 99, 31, 47, 99, -38, 47, 99, -28, 47, 99, -18, 47, 99,
            -8, 47, 99, 2, 44, 99, 11, 42, 99, 21, 44, 5, -5, 94, 4, -5, 94, 56, -36, -53},
            {5, -65, -53, 10, 0, 0, 54, -36, -52, 2, 0, 79, 99, 31, 44, 99, -38, 47, 99, -28, 47, 99, -18, 47, 99,
            -8, 47, 99, 2, 47, 99, 11, 44, 99, 21, 42, 4, -5, 94, 56, -36, -53},
            {5, -65, -53, 10, 0, 0, 54, -36, -52, 2, 0, 79, 99, 31, 42, 99, -38, 47, 99, -28, 47, 99, -18, 47, 99,
            -8, 47, 99, 2, 47, 99, 11, 47, 99, 21, 44, 56, -36, -53},
            {5, -65, -53, 10, 0, 0, 54, -36, -52, 2, 0, 79, 99, 31, 47, 99, -38, 47, 99, -28, 47, 99, -18, 47, 99,
            -8, 47, 99, 2, 47, 99, 11, 47, 99, 21, 47, 5, 30, 62, 56, -36, -53},
            {5, -65, -53, 10, 0, 0, 54, -36, -52, 2, 0, 79, 99, 31, 47, 99, -38, 47, 99, -28, 47, 99, -18, 47, 99,
            -8, 47, 99, 2, 47, 99, 11, 47, 99, 21, 47, 5, 30, 62, 4, 30, 62, 56, -36, -53},
            {5, -65, -53, 10, 0, 0, 54, -36, -52, 2, 0, 79, 99, 31, 47, 99, -38, 47, 99, -28, 47, 99, -18, 47, 99,
            -8, 47, 99, 2, 47, 99, 11, 47, 99, 21, 47, 4, 30, 62, 56, -36, -53},
            {5, -65, -53, 10, 0, 0, 54, -36, -52, 2, 0, 79, 99, 31, 47, 99, -38, 47, 99, -28, 47, 99, -18, 47, 99,
            -8, 47, 99, 2, 47, 99, 11, 47, 99, 21, 47, 56, -36, -53}}},
            {{{10, 0, 0, 54, 49, -53, 8, -85, -77, 18, 0, 141, 11, 0, 6, 56, 49, -53, 9, -104, 129, 17, 107, 129}},
            {{100, 55, 22, 101, -54, -27, 102, 59, -27, 103, 1, -27, 104, -54, 23, 105, 0, 23, 106, 59, -3, 107,
            -57, -3, 108, -2, -5, 109, 27, -3}}, {{110, -4, 1}}, {{111, 4, 1}},
            {{112, -62, -5, 100, 54, 47, 101, -55, -58, 104, -55, 48, 112, -62, -28, 102, 58, -58, 103, 1, -58, 105,
            1, 48, 113, -15, -29, 113, 39, -29, 114, 39, -8, 113, -16, -8, 115, 62, -28, 115, 62, -16, 112, -62, 20,
            116, 62, -5, 116, 62, 17, 117, -11, 20, 118, -11, 1, 119, 24, 22, 120, 22, 7}}},
            {{{10, 0, 0, 18, 0, 115, 11, 1, -130, 17, 105, 146}},
            {{10, 0, 0, 18, 0, 115, 11, 1, -130, 9, -103, 143, 17, 105, 146}}}, {{{121, 0, -36, 29, 0, 123}}},
            {{{122, 27, 25, 123, 27, -19, 124, -27, 25, 125, -27, -19, 126, -27, 1, 127, 27, 4}, {128, 0, -37},
            {129, 0, 40}}},
            {{{130, -90, -5, 130, 83, -8}, {130, -72, -5, 130, 67, -8}, {130, -38, -6, 130, 34, -9}, {130, -5, -6},
            {130, -2, -6}, {130, -2, -6}, {130, -2, -6}},
            {{131, -3, -106}, {131, -3, -49}, {131, -3, -3}, {131, -6, -2}, {131, -2, -2}, {131, -2, -2},
            {131, -2, -2}, {131, -2, -2}},
            {{132, -4, -8}, {133, -2, -5}, {134, 0, -4}, {133, -2, -5}, {132, 0, -6}, {132, 0, -6}, {133, -2, -5}},
            {{135, -24, -4, 136, 34, 5, 135, 7, -10, 135, -28, 5, 135, 19, -5, 135, -14, -7, 135, -3, 4, 135, 0,
            -16, 136, 35, -4, 136, -12, 5, 136, 27, 2, 136, 14, 3, 136, -20, -4, 136, -2, -2, 135, 29, 6},
            {137, -3, -6, 135, -22, -8, 136, 18, 2, 135, 3, -27, 135, -44, -22, 135, -21, -30, 135, 21, -16, 135, 0,
            0, 135, -7, -43, 136, 5, -17, 136, -15, 6, 136, 37, -22, 136, 14, -8, 136, -7, -14, 136, -34, -11, 135,
            24, -38},
            {137, -3, -6, 135, -21, -17, 136, 30, -7, 135, 5, -49, 135, -56, -29, 135, -39, -46, 135, 24, -34, 135,
            8, -4, 135, -9, -63, 136, -6, -17, 136, -22, 4, 136, 43, -29, 136, 16, -22, 136, -12, -35, 136, -33,
            -23, 135, 40, -52},
            {137, 12, -8, 137, -3, -6, 135, -30, -31, 136, 30, -7, 135, 25, -83, 135, -69, -24, 135, -45, -61, 135,
            22, -40, 135, 16, -13, 135, -4, -74, 136, -11, -34, 136, -27, -11, 136, 38, -28, 136, 30, -26, 136, -16,
            -53, 136, -53, -40, 135, 60, -54, 135, 16, -13, 137, -14, -6},
            {137, 0, -6, 137, -3, -6, 135, -55, 3, 136, 30, -7, 135, 8, 10, 135, -5, -29, 135, 16, -13, 136, -45,
            -1, 136, -27, -11, 136, 51, 2, 136, 30, -26, 136, -33, -29, 135, 48, -18, 135, -25, 14},
            {137, 0, -6, 137, -3, -6, 136, 0, -14, 136, 34, 6, 136, -32, 10}, {137, 0, -6}, {137, 0, -6},
            {137, 0, -6}, {137, 0, -6}, {137, 0, -6}, {137, 0, -6}},
            {{138, -98, -37, 139, 97, -39}, {138, -53, -20, 139, 65, -20}, {138, -22, -5, 139, 26, -6},
            {138, -11, -5, 139, 18, -6, 135, 5, 10, 135, -5, -22, 135, 40, -31, 135, -42, -38},
            {138, -20, -5, 139, 24, -6, 135, -28, 11, 135, 47, 16}, {138, -17, -5, 139, 22, -6},
            {138, -17, -5, 139, 22, -6}, {138, -17, -5, 139, 22, -6}, {138, -17, -5, 139, 22, -6},
            {138, -17, -5, 139, 22, -6}, {138, -17, -5, 139, 22, -6}},
            {{140, -4, -8}, {140, -10, -5}, {140, -4, 8}, {140, 8, 2}, {140, -4, -8}, {140, -4, 8}, {140, 8, 2}}},
            {{{141, 0, -1, 142, -25, -22}, {141, 0, -1, 142, -61, -79, 143, -44, 70}},
            {{144, 0, -1}, {145, 0, -1}, {146, 0, -1}, {147, 0, -1}, {148, 0, -1}, {149, 0, -1}}}};
    /**
     * Tile repeated by drawTiledBack. Each scene that tiles it (4, 89, 91, 94, 97 and story stage
     * 15) loads dfs3.png first, because entering scene 99 clears it.
     */
    private static Image cardBackImage;
    /**
     * Built by readConfig from the config strings joined with '|', so drawWrappedText in scene 6
     * starts a new line at each string.
     */
    private static String aboutText = null;
    /**
     * Counts paints in scene 0: values 1..9 show splashImageA and 10..19 splashImageB, and a
     * missing image makes the count jump to the next range at once.
     */
    private static int splashIndex;
    /**
     * The splash being drawn; releaseScene(0) clears it together with both sources when scene 0 is
     * left.
     */
    private static Image splashImage;
    private static Image splashImageA;
    private static Image splashImageB;
    private static String[] configTexts;
    private static String configPath = "/bin/80.bin";
    /**
     * Set by hideNotify. While true, run() skips all scene logic and paint shows the resume
     * prompt; only the left soft key in that prompt clears it, as showNotify leaves it set.
     */
    private static boolean paused = false;
    private static Image loseImage = null;
    /**
     * Per-scene step counter that setScene resets to 0. Scene 0 counts frames to 20, scene 18 to
     * 9, scene 93 advances it every third frame up to 20, and the constructor uses its value as
     * the index of the sound player to create.
     */
    private static int loadStep;
    /**
     * The most recent key code from keyPressed. keyReleased sets it to -100, which keyBit maps to
     * 0, so a later pointerReleased then clears nothing.
     */
    private int lastKey = 0;
    /**
     * Bits of the keys held now, set and cleared by the key callbacks on the UI thread and sampled
     * once per frame by updateKeys.
     */
    private static int keysDown;
    /**
     * Bits that went down since the previous updateKeys; isPressed reads it.
     */
    private static int keysPressed;
    /**
     * Bits released through keyReleased or pointerReleased, collected until a frame with a new
     * press replaces them with the releases updateKeys sees; clearKeys also empties it.
     */
    private static int keysReleased;
    /**
     * Set by updateKeys for one frame when the same key mask is pressed twice within
     * keyRepeatLimit frames; keysHeldPrev keeps the first press and keyRepeatCount counts frames
     * since it.
     */
    private static int keysRepeatPrev;
    private static int keysHeldPrev;
    private static int lastKeysDown;
    private static int keyRepeatCount;
    /**
     * Most frames allowed between two presses of the same mask for them to count as a double press
     * in updateKeys.
     */
    private static int keyRepeatLimit = 5;
    /**
     * Scene 10's last step: true after a value is chosen, until the next confirm starts the game
     * or the right soft key cancels.
     */
    private static boolean waitingConfirm;
    /**
     * Which of scene 10's two rows is selected, 0 or 1.
     */
    static int practiceList;
    static boolean paidFlag;
    /**
     * Scene 10's row values, each wrapping through 0..5.
     */
    static int practiceFirstHand;
    static int practiceSecondHand;
    /**
     * Lets scenes 97 and 18 start the looping music on their first frame only; nothing in this
     * class sets it back to true.
     */
    private boolean musicStartPending = true;
    /**
     * slidePanel positions: panelLeftX rises or panelRightX falls by 3 px per call until the two
     * meet. Every story stage that slides resets them to 240 and 363, which are 123 px or 41 calls
     * apart.
     */
    private int panelLeftX = 240;
    private int panelRightX = 363;
    private static boolean noStoryProgress = true;
    /**
     * Action shown by modeAnim; set by the story stages, by scene 92's mode cursor and by story
     * stage 15's choice.
     */
    private static byte modeIndex;
    private static byte opponentIndex;
    /**
     * Written to and read from the story save record; scene 98 and mode 0 of scene 92 reset it to
     * 0.
     */
    private static byte slotIndex;
    private int prologueReveal = 35;
    /**
     * Scene 10's step: 0 before the first confirm, 1 while choosing a row and value, 2 while
     * waiting for the final confirm. Starting the game and the right soft key both reset it to 0.
     */
    static int phase;
    /**
     * Paint counter for the shop background in scene 12: the frame shown is animFrame / 8 % 4, so
     * each of its four frames lasts eight paints.
     */
    private static int animFrame;
    /**
     * Set by scene 11 when the selected round cannot open its stage list.
     */
    private boolean pendingPick;
    /**
     * Counts paints of the scene 12 intro; scene 2 resets it before entering, and the first 25
     * paints play the intro instead of the shop.
     */
    private static int introTicks = 0;
    /**
     * Image drawn at y 269 behind the dialog text. Scene 99 loads it; scenes 1 and 2 and step 9 of
     * scene 93 drop it, so drawDialog needs scene 99 entered again before it can draw.
     */
    private static Image dialogFrame;
    /**
     * Counts paints and goes back to 0 after passing 320. drawTiledBack shifts the tiles by half
     * of it, and scenes 88 and 89 use it to time their flicker.
     */
    private int frameCounter;
    /**
     * True while drawDialog reveals the current line a character at a time; the first advance
     * press in a story stage only clears it, to show the whole line.
     */
    private boolean lineTyping = true;
    /**
     * Story state for scene 99: it picks the backdrop and portraits and decides where a finished
     * script leads. Saved with dialogScript by saveProgress and restored by the title menu.
     */
    private static byte stage;
    /**
     * Two 106-px strips stacked vertically; scene 89 alternates between them.
     */
    private static Image winLoseImage;
    /**
     * Marquee position, advanced by one per drawMarquee call, which moves the text 2 px; scene 12
     * resets it when the item changes.
     */
    static int scrollOffset;
    /**
     * Frame and counter for advanceFrame. setScene resets both, and the one pair serves every
     * animation driven that way.
     */
    static int spriteFrame;
    private static int animCounter;
    /**
     * Set by a purchase in scene 12 and cleared when a story duel is set up. drawMoney and
     * drawOpponentMoney roll digits while it holds and clear it themselves once spinTick reaches
     * 10; scene 12 ignores purchases until then.
     */
    static boolean moneySpinning;
    private static int spinTick;
    /**
     * State of drawWrappedText and drawPageText: the wrapped lines stay cached in pageLines until
     * something sets it to null, which setScene and several scenes do before the text changes;
     * pageCount is derived on each draw and pageIndex is wrapped into range.
     */
    static int pageCount;
    static int pageIndex;
    static String[] pageLines;
    /**
     * Selects lines at x 45 with 17-px spacing instead of centred lines with 15-px spacing; set
     * for help scene 5 and cleared when the help scenes are left.
     */
    public static boolean leftAlignedText;
    /**
     * Start time and duration of the current loop pass, used to sleep out the rest of the 60-ms
     * frame.
     */
    private static long frameStartTime;
    private static long frameElapsed;
    /**
     * The story save stores each as 0 for on; the toggles in scenes 91 and 97 flip both together.
     */
    private static boolean voiceEnabled = false;
    /**
     * Gates playSound; hideNotify and showNotify check it too.
     */
    private static boolean soundEnabled = false;
    /**
     * File names under /bin/sound/ by player index: indices 0 and 1 are created as MIDI and the
     * rest as AMR.
     */
    private static String[] soundFiles = {
            "first.mid", "lose.mid", "win_1.amr", "chi.amr",
            "peng.amr", "gang.amr", "hu.amr", "zimo.amr",
            "ting.amr", "other.amr"
    };
    /**
     * One Player per soundFiles entry; entries stay null unless created, and playSound and
     * stopSound skip null entries.
     */
    private static Player[] players;
    /**
     * Player indices last made current; both start at 0, so the first playSound(0) stops player 0
     * before starting it.
     */
    private static int currentSfx;
    private static int currentBgm;
    /**
     * System face, plain style, small size; fontHeight is its line height, which places soft-key
     * labels and sizes the marquee clip.
     */
    private static Font smallFont = Font.getFont(0, 0, 8);
    private static int fontHeight = smallFont.getHeight();
    private Random rng = new Random();
    /**
     * Story save store "mj_mj", opened by the title menu's continue entry or by saveProgress and
     * then kept open; deleteSaveRecord needs it already open.
     */
    private static RecordStore saveStore;
    /**
     * True once a story record exists, set by the continue entry and by the first saveProgress.
     */
    public static boolean saveExists;
    /**
     * Record store name for the payment flags that saveSlot and readSlot exchange with
     * PaymentLauncher.
     */
    public static String saveName = "sun";
    public static String[] saveSlots = new String[6];
    /**
     * Three rows of 25 values; resetWallTiles fills them with -1 and shuffleWall with a fixed mix
     * of 0..5 before swapping.
     */
    private static int[][] wallTiles;
    /**
     * Per-seat arrays for three seats, filled by initSeats; seatTiles and seatCounts get
     * seatStreak / 2 entries each.
     */
    private static int[] seatTileCount = new int[3];
    private static int[][] seatTiles = new int[3][];
    private static int[][] seatCounts = new int[3][];
    private static int[] seatStreak = new int[3];
    private static int[] seatSizes = new int[3];
    private static int[] seatTotals = new int[3];
    private static int[] seatFirst = new int[3];
    /**
     * Cleared by initSeats and set again when scene 2 starts a new match.
     */
    static boolean roundStarted = true;
    private static int[] seatPairs = new int[3];
    private static int[] seatWins = new int[3];
    static int pendingIndex;
    private static String[] helpTitles;
    private static String[] helpBodies;
    private static String helpPath = "/bin/help_about.bin";
    /**
     * One row per line of /bin/majiang0.txt, parsed by splitDialog: entry 0 is the speaker id and
     * the rest are text lines. Rows that fail to parse stay as five nulls.
     */
    private String[][] dialogLines = null;
    /**
     * Row of dialogLines being shown and its text entry, drawn from entry dialogLine + 1;
     * dialogScript is saved along with stage.
     */
    private static byte dialogScript;
    private static int dialogLine;
    private byte spare = 0;
    private int loadingTick = 0;
    /**
     * Rebuilt by loadAnimations each time their set is loaded; each stays null until then, so
     * drawing a scene whose set was never loaded throws.
     */
    private static Animation loadingAnim = null;
    private static Animation panelAnim = null;
    private static Animation tableAnim = null;
    public static Animation claimAnim = null;
    private static Animation introAnim = null;
    public static Animation gameMenuAnim = null;
    public static Animation itemMenuAnim = null;
    public static Animation shopMenuAnim = null;
    private static Animation helpBackAnim = null;
    private static Animation optionAnim = null;
    private static Animation textAnim = null;
    private static Animation textBox = null;
    /**
     * Indexed by speaker id in drawDialog and by opponentIndex in drawOpponent. Only slots 1..11 are
     * assigned, by loadAnimations.
     */
    private static Animation[] characterAnims = new Animation[14];
    private static Animation revealAnim = null;
    private static Animation bettingAnim = null;
    private static Animation panelSlide = null;
    private static Animation portraitAltAnim = null;
    private static Animation portraitAnim = null;
    private static Animation backdropAnim = null;
    private static Animation shadowAnim = null;
    private static Animation pickAnim = null;
    private static Animation promptBoxAnim = null;
    private static Animation modeAnim = null;
    static Animation scorePanelAnim = null;
    private static Animation titleAnim = null;
    private static Animation modeSelectAnim = null;
    /**
     * The sets loadAnimations should load. It reaches loadAnimations only through this field, so
     * it must be assigned right before each call.
     */
    private static int[] loadIndices;
    private static Animation cardAnim = null;
    /**
     * Typewriter state for drawDialog: characters shown so far and paints since the last reveal;
     * the stages reset dialogCharIndex at each new line.
     */
    private static int dialogCharIndex = 0;
    private static int typeTick = 0;
    /**
     * The visible part of the current line, rebuilt by drawDialog.
     */
    private String dialogText = "";
    /**
     * Last speaker id other than 1 seen by drawDialog once its box is open; that speaker's
     * animation is rewound when speaker 1 talks.
     */
    private static byte dialogSpeaker;
    /**
     * Flags from the config: entry 0 enables splash A and entry 1 splash B when equal to 1.
     */
    private static int configCount;
    private static int[] configFlags;
    private static Image menuImage = null;
    /**
     * Set by loadBackground; scene 98 stores its result here again.
     */
    static Image backgroundImage = null;

    static {
        Font.getFont(64, 0, 0);
    }

    /**
     * The order matters: readSlot loads the payment flags first, readConfig must fill configFlags
     * before the splash check, and the thread starts last so run() finds table, random and the
     * players already built.
     */
    public GameState(MaJiang midlet) {
        this.dialogText = "";
        readSlot(saveName, 1);
        GameState.midlet = midlet;
        this.readConfig();
        this.setFullScreenMode(true);
        scene = 0;

        try {
            splashIndex = 0;
            // A config with fewer than two flags throws here; the catch below swallows it and
            // leaves the remaining splash null, so scene 0 skips that splash.
            if (configFlags[0] == 1) {
                splashImageA = loadImage("/bin/sp.png");
            } else {
                splashImageA = null;
            }

            if (configFlags[1] == 1) {
                splashImageB = loadImage("/bin/cp.png");
            } else {
                splashImageB = null;
            }
        } catch (Exception ignored) {
        }

        table = new GameCanvas();

        try {
            // The array is made once; any index not created here stays null.
            if (players == null && loadStep == 0) {
                players = new Player[soundFiles.length];
            }

            // loadStep is still 0 on the first construction, so only players[0], first.mid, is
            // created; realize and prefetch run now so playSound can start it at once.
            if (loadStep < 2) {
                players[loadStep] = Manager.createPlayer(this.getClass().getResourceAsStream("/bin/sound/" + soundFiles[loadStep]), "audio/midi");
                players[loadStep].realize();
                players[loadStep].prefetch();
            } else {
                players[loadStep] = Manager.createPlayer(this.getClass().getResourceAsStream("/bin/sound/" + soundFiles[loadStep]), "audio/amr");
                players[loadStep].realize();
                players[loadStep].prefetch();
            }
        } catch (Exception e) {
            // A failed load only prints; the slot stays null and playSound and stopSound then do
            // nothing for it.
            e.printStackTrace();
        }

        menuIndex = 1;
        this.readHelpInfo();
        random = new Random();
        // scene is already 0, so the thread's first frames count through the splash.
        new Thread(this).start();
    }

    /**
     * Restores a fresh ladder and shop: one of each item, no stages cleared, only round 0 unlocked
     * and the round count at 1; scene 17 calls it after deleting the story save.
     */
    private static void resetGame() {
        roundCount = 1;

        for (int i = 0; i < ownedItems.length; ++i) {
            ownedItems[i] = 1;
        }

        for (int i = 0; i < stagesDone.length; ++i) {
            stagesDone[i] = 0;
        }

        for (int i = 0; i < roundUnlocked.length; ++i) {
            if (i == 0) {
                roundUnlocked[i] = true;
            }

            if (i > 0) {
                roundUnlocked[i] = false;
            }
        }

        // Dropping the cached lines makes the next drawWrappedText wrap its text again.
        pageLines = null;
    }

    @Override
    protected final void hideNotify() {
        if (soundEnabled) {
            stopSound(0);
        }

        paused = true;
    }

    @Override
    protected final void showNotify() {
        if ((scene == 2 || scene == 1) && players != null) {
            try {
                if (soundEnabled && currentBgm >= 0 && players[currentBgm] != null) {
                    players[currentBgm].start();
                }
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Counters are reset before any load, so each scene starts fresh. scene already holds the new
     * value, so the checks on scene below test the destination. For each managed scene the release
     * runs before the load: entering 55 first unloads set 12 through releaseScene(1), then
     * loadScene(55) loads it back.
     */
    public static void setScene(int newScene) {
        previousScene = scene;
        scene = newScene;
        loadStep = 0;
        menuIndex = 0;
        spriteFrame = 0;
        animCounter = 0;
        animFrame = 0;
        pageLines = null;
        // Entering 88 or 89 frees the table's tile and pointer images and the in-game sets 18, 19,
        // 17, 15, 21 and 30, which back itemMenuAnim, shopMenuAnim, gameMenuAnim, cardAnim,
        // optionAnim and promptBoxAnim.
        if (scene == 89 || scene == 88) {
            if (GameCanvas.tileFaces != null) {
                GameCanvas.tileFaces = null;
            }

            if (GameCanvas.tileBacks != null) {
                GameCanvas.tileBacks = null;
            }

            if (GameCanvas.arrowImages != null) {
                GameCanvas.arrowImages = null;
            }

            ResourceManager.unload(new int[]{18, 19, 17, 15, 21, 30});
            GameCanvas.pointerImage = null;
            GameCanvas.pointerSmall = null;
            GameCanvas.frameNormal = null;
            GameCanvas.frameBig = null;
            GameCanvas.frameSmall = null;
        }

        // Entering the story also frees the sprite sheets and digits; scene 93 recreates images
        // before the next match.
        if (scene == 99) {
            digitImage = null;
            if (images != null) {
                images = null;
            }

            if (GameCanvas.tileFaces != null) {
                GameCanvas.tileFaces = null;
            }

            if (GameCanvas.tileBacks != null) {
                GameCanvas.tileBacks = null;
            }

            if (GameCanvas.arrowImages != null) {
                GameCanvas.arrowImages = null;
            }

            ResourceManager.unload(new int[]{18, 19, 17, 15, 21, 30});
            menuImage = null;
            cardBackImage = null;
            GameCanvas.passImage = null;
            GameCanvas.pointerImage = null;
            GameCanvas.pointerSmall = null;
            GameCanvas.frameNormal = null;
            GameCanvas.frameBig = null;
            GameCanvas.frameSmall = null;
        }

        // Going to the title frees everything the table uses and sets GameCanvas to screen -1.
        if (scene == 1) {
            if (images != null) {
                images = null;
            }

            if (GameCanvas.tileFaces != null) {
                GameCanvas.tileFaces = null;
            }

            if (GameCanvas.tileBacks != null) {
                GameCanvas.tileBacks = null;
            }

            if (GameCanvas.arrowImages != null) {
                GameCanvas.arrowImages = null;
            }

            GameCanvas.passImage = null;
            GameCanvas.pointerImage = null;
            GameCanvas.pointerSmall = null;
            GameCanvas.frameNormal = null;
            GameCanvas.frameBig = null;
            GameCanvas.frameSmall = null;
            ResourceManager.unload(new int[]{18, 19, 17, 15, 21, 30});
            GameCanvas.setScreen(-1);
        }

        if (scene == 1 || scene == 2) {
            dialogFrame = null;
        }

        // Each release below runs on every change that does not enter its scene, whether or not
        // that scene ever loaded its set.
        if (newScene != 1) {
            releaseScene(1);
        }

        if (newScene != 0) {
            releaseScene(0);
        }

        if (newScene == 1) {
            loadScene(newScene);
        }

        if (newScene == 55) {
            loadScene(newScene);
        }

        // Scenes 4, 5, 6 and 10 share the single releaseScene(6), which unloads set 16, so moving
        // among them does not unload it.
        if (newScene != 4 && newScene != 6 && newScene != 5 && newScene != 10) {
            releaseScene(6);
        }

        if (newScene == 4 || newScene == 6 || newScene == 5 || newScene == 10) {
            loadScene(newScene);
        }

        if (newScene == 97) {
            loadScene(newScene);
        }

        if (newScene != 97) {
            releaseScene(97);
        }

        if (newScene == 94) {
            loadScene(newScene);
        }

        if (newScene != 94) {
            releaseScene(94);
        }

        if (newScene == 99) {
            loadScene(newScene);
        }

        if (newScene != 99) {
            releaseScene(99);
        }

        if (newScene == 93) {
            loadScene(newScene);
        }

        if (newScene != 93) {
            releaseScene(93);
        }

        if (newScene == 92) {
            loadScene(newScene);
        }

        if (newScene != 92) {
            releaseScene(92);
        }

        if (newScene == 90) {
            loadScene(newScene);
        }

        if (newScene == 88) {
            loadScene(newScene);
        }

        if (newScene != 88) {
            releaseScene(88);
        }

        if (newScene == 89) {
            loadScene(newScene);
        }

        if (newScene != 89) {
            releaseScene(89);
        }

        if (newScene == 91) {
            loadScene(newScene);
        }

        if (newScene == 86) {
            loadScene(newScene);
        }
    }

    /**
     * Frees what loadScene took for one scene id; cases 5, 9, 10 and 97 have nothing to free, and
     * 4 and 6 both unload set 16.
     */
    private static void releaseScene(int sceneId) {
        switch (sceneId) {
            case 0:
                splashImageB = null;
                splashImageA = null;
                splashImage = null;
                break;
            case 1:
                ResourceManager.unload(new int[]{12});
                break;
            case 4:
            case 6:
                ResourceManager.unload(new int[]{16});
                break;
            case 5:
            case 10:
                break;
            case 9:
                break;
            case 88:
                loseImage = null;
                winLoseImage = null;
                break;
            case 89:
                winLoseImage = null;
                break;
            case 92:
                ResourceManager.unload(new int[]{24});
                break;
            case 93:
                ResourceManager.unload(new int[]{29});
                break;
            case 94:
                ResourceManager.unload(new int[]{21});
                break;
            case 97:
                break;
            case 99:
                ResourceManager.unload(new int[]{0});
                break;
            default:
                break;
        }
    }

    /**
     * Loads images and animation sets for the destination; setScene has already reset menuIndex,
     * which some animations take as their starting action.
     */
    private static void loadScene(int sceneId) {
        switch (sceneId) {
            case 1:
                loadTitle();
                // After building its own set, the title unloads the panel, character, claim,
                // backdrop and mode sets that scenes 99 and 93 load.
                ResourceManager.unload(new int[]{0, 4, 26, 25, 2, 28, 23, 27, 6, 5, 7, 8, 9, 10, 11});
                break;
            case 4:
                cardBackImage = loadImage("/bin/dfs3.png");
                loadCards();
                break;
            case 5:
                loadHelpBack();
                break;
            case 6:
                loadHelpBack();
                break;
            case 10:
                break;
            case 55:
                loadTitle();
                break;
            case 86:
                // Entering 86 constructs a PaymentLauncher, and paint of scene 86 constructs one
                // on every frame until setStatus leaves the scene.
                new PaymentLauncher();
                break;
            case 88:
                try {
                    loseImage = Image.createImage("/bin/lose.png");
                    winLoseImage = Image.createImage("/bin/winlose.png");
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
            case 89:
                cardBackImage = loadImage("/bin/dfs3.png");

                try {
                    winLoseImage = Image.createImage("/bin/winlose.png");
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
            case 90:
                loadIndices = new int[]{30};
                loadAnimations();
                break;
            case 91:
                cardBackImage = loadImage("/bin/dfs3.png");
                loadCards();
                break;
            case 92:
                loadIndices = new int[]{24};
                // Two sets need two calls, because loadAnimations reads loadIndices and each
                // assignment replaces it.
                loadAnimations();
                loadIndices = new int[]{23};
                loadAnimations();
                break;
            case 93:
                loadIndices = new int[]{29};
                loadAnimations();
                break;
            case 94:
                cardBackImage = loadImage("/bin/dfs3.png");
                loadIndices = new int[]{21};
                loadAnimations();
                break;
            case 97:
                cardBackImage = loadImage("/bin/dfs3.png");
                loadCards();
                break;
            case 99:
                // The story needs set 28 for the backdrop, the dialog frame image, the panel,
                // portrait, character and mode sets, then textAnim and textBox from sets 20 and
                // 22.
                loadBeginning();
                dialogFrame = ScreenPainter.loadNamedImage("duihuakuang");
                loadIndices = new int[]{0, 4, 26, 25, 27, 6, 5, 7, 8, 9, 10, 11, 23};
                loadAnimations();
                loadIndices = new int[]{20, 22};
                loadAnimations();
                break;
            default:
                break;
        }
    }

    /**
     * animationTable[action][group][frame] is a flat list of triples {part, offX, offY}. part
     * indexes partTable rows {sheet, srcX, srcY, w, h[, transform]}, and each part is centred on
     * the middle of posInfo (x, y, w, h at indices 1..4) plus its offset. Example: for a rect at
     * 0,0 of 240x320, part 3 (96x18) at offset (3, 89) is drawn at 120+3-48 = 75, 160+89-9 = 240.
     */
    public static void drawFrame(Graphics graphics, int actionId, int groupId, int frameIndex, int[] posInfo) {
        // Halves via >> 1 round down; posInfo[0] is not read.
        int midX = posInfo[1] + (posInfo[3] >> 1);
        int midY = posInfo[2] + (posInfo[4] >> 1);
        int partCount = animationTable[actionId][groupId][frameIndex].length;
        int i = 0;

        while (i < partCount) {
            // Each part takes three entries, so every frame array's length must be a multiple of
            // 3.
            short part = animationTable[actionId][groupId][frameIndex][i++];
            short transform;
            if (partTable[part].length > 5) {
                transform = partTable[part][5];
            } else {
                transform = 0;
            }

            short offX = animationTable[actionId][groupId][frameIndex][i++];
            short offY = animationTable[actionId][groupId][frameIndex][i++];

            // An exception on one part, such as a sheet not yet loaded, skips only that part; the
            // rest of the frame still draws.
            try {
                drawImagePart(graphics, images[partTable[part][0]], partTable[part][1], partTable[part][2], partTable[part][3],
                        partTable[part][4],
                        midX + offX - (partTable[part][3] >> 1), midY + offY - (partTable[part][4] >> 1), 20, transform);
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Same layout as drawFrame, but centred on (dx, dy) directly, with no exception guard, and
     * skipping any part on sheets 4 or 5. drawMoney draws digit d as frame d of
     * animationTable[1][3], which is part 43 + d, a 13x14 cell of sheet 3. Example: digit 4 is
     * part 47, source (52, 0), drawn with its top-left at (dx - 6, dy - 7).
     */
    private static void drawFrameAt(Graphics graphics, int actionId, int groupId, int frameIndex, int dx, int dy) {
        int partCount = animationTable[actionId][groupId][frameIndex].length;

        for (int i = 0; i < partCount; i += 3) {
            short part = animationTable[actionId][groupId][frameIndex][i];
            short transform;
            if (partTable[part].length > 5) {
                transform = partTable[part][5];
            } else {
                transform = 0;
            }

            short offX = animationTable[actionId][groupId][frameIndex][i + 1];
            short offY = animationTable[actionId][groupId][frameIndex][i + 2];
            if (partTable[part][0] != 4 && partTable[part][0] != 5) {
                drawImagePart(graphics, images[partTable[part][0]], partTable[part][1], partTable[part][2], partTable[part][3],
                        partTable[part][4],
                        dx + offX - (partTable[part][3] >> 1), dy + offY - (partTable[part][4] >> 1), 20, transform);
            }
        }
    }

    /**
     * Draws the w x h region of image at (x, y) to (dx, dy). It clips to the destination and draws
     * the whole sheet shifted so that only the region shows. transform follows partTable's sixth
     * field: 0 none, 1 rotate 90, 2 rotate 180, 3 rotate 270, 4 flip horizontal, 5 flip vertical.
     * Any other transform draws nothing.
     */
    static void drawImagePart(Graphics graphics, Image image, int x, int y, int width, int height, int dx, int dy, int anchor, int transform) {
        DirectGraphics dg = DirectUtils.getDirectGraphics(graphics);
        switch (transform) {
            case 0:
                // The whole sheet is drawn offset by the source corner, and the clip lets only the
                // w x h region through. Example: for part 47 the sheet goes to (dx - 52, dy) and
                // the 13x14 clip shows its columns 52..64.
                graphics.setClip(dx, dy, width, height);
                graphics.drawImage(image, dx - x, dy - y, 20);
                break;
            case 1:
                // A 90 or 270 degree turn swaps the region's size, so the clip is height by width.
                graphics.setClip(dx, dy, height, width);
                dg.drawImage(image, dx - y, dy - (image.getWidth() - x - width), 20, DirectGraphics.ROTATE_90);
                break;
            case 2:
                graphics.setClip(dx, dy, width, height);
                dg.drawImage(image, dx - (image.getWidth() - x - width), dy - (image.getHeight() - y - height), 20, DirectGraphics.ROTATE_180);
                break;
            case 3:
                graphics.setClip(dx, dy, height, width);
                dg.drawImage(image, dx - (image.getHeight() - y - height), dy - x, 20, DirectGraphics.ROTATE_270);
                break;
            case 4:
                graphics.setClip(dx, dy, width, height);
                dg.drawImage(image, dx - (image.getWidth() - x - width), dy - y, 20, DirectGraphics.FLIP_HORIZONTAL);
                break;
            case 5:
                graphics.setClip(dx, dy, width, height);
                dg.drawImage(image, dx - x, dy - (image.getHeight() - y - height), 20, DirectGraphics.FLIP_VERTICAL);
                break;
            default:
                break;
        }

        // The clip is reset to the whole 240x320 screen, so callers need not restore it.
        graphics.setClip(0, 0, 240, 320);
    }

    /**
     * Maps key codes to one bit per logical key so several can be held together. Codes -1..-5
     * share bits with the Canvas game-action values 1, 6, 2, 5 and 8: bit 1 up, 2 down, 4 left, 8
     * right, 16 fire. Digit keys '1'..'9' (49..57) map to 256..65536, '0' to 131072, '*' to 262144
     * and '#' to 524288, and -6/-21 and -7/-22 give the two soft-key bits. Unknown codes give 0.
     */
    private static int keyBit(int keyCode) {
        // Masks used by the scenes combine these bits: 513 is '2' or up, 32770 '8' or down, 2052
        // '4' or left, 8200 '6' or right, and 4149 is up, left, fire, the code-10 bit or '5'.
        switch (keyCode) {
            case -22:
                return 2097152;
            case -21:
                return 1048576;
            case -7:
                return 2097152;
            case -6:
                return 1048576;
            case -5:
                return 16;
            case -4:
                return 8;
            case -3:
                return 4;
            case -2:
                return 2;
            case -1:
                return 1;
            case 1:
                return 1;
            case 2:
                return 4;
            case 5:
                return 8;
            case 6:
                return 2;
            case 8:
                return 16;
            case 10:
                return 32;
            case 20:
                return 16;
            case 35:
                return 524288;
            case 42:
                return 262144;
            case 48:
                return 131072;
            case 49:
                return 256;
            case 50:
                return 512;
            case 51:
                return 1024;
            case 52:
                return 2048;
            case 53:
                return 4096;
            case 54:
                return 8192;
            case 55:
                return 16384;
            case 56:
                return 32768;
            case 57:
                return 65536;
            default:
                return 0;
        }
    }

    @Override
    protected final void pointerReleased(int x, int y) {
        keysDown &= ~keyBit(this.lastKey);
        keysReleased |= keyBit(this.lastKey);
    }

    @Override
    protected final void keyPressed(int keyCode) {
        // Remembered so pointerReleased can release it.
        lastKey = keyCode;
        keysDown |= keyBit(keyCode);
        if (scene == 1949) {
            updateKeys();
        }
    }

    @Override
    protected final void keyRepeated(int keyCode) {
        // Repeats only set the held bit again; since updateKeys reports edges, a held key gives no
        // new press from repeats.
        keysDown |= keyBit(keyCode);
    }

    @Override
    protected final void keyReleased(int keyCode) {
        lastKey = -100;
        keysDown &= ~keyBit(keyCode);
        keysReleased |= keyBit(keyCode);
    }

    /**
     * Called when the resume prompt closes, so the key that answered it does not also act in the
     * scene on the next frame.
     */
    private static void clearKeys() {
        keyRepeatCount = 0;
        lastKeysDown = 0;
        keysHeldPrev = 0;
        keysRepeatPrev = 0;
        keysReleased = 0;
        keysPressed = 0;
        keysDown = 0;
    }

    /**
     * Edge detector, called once per frame at the end of run(). keysPressed gets the bits that are
     * down now but were up at the previous call, so a key held for many frames counts for one
     * frame only. Example: fire held across three frames gives keysDown 16 each time, but
     * keysPressed 16, then 0, then 0.
     */
    private static void updateKeys() {
        keyRepeatCount++;
        keysPressed = ~lastKeysDown & keysDown;
        if (keysPressed != 0) {
            // Releases are rebuilt from the held bits only on a frame with a new press; on other
            // frames keysReleased keeps what keyReleased added.
            keysReleased = lastKeysDown & ~keysDown;
        }

        lastKeysDown = keysDown;
        Math.abs(keysPressed);
        if (keysPressed != 0) {
            // The first press of a mask goes to keysHeldPrev and restarts the count; the same mask
            // pressed again while keyRepeatCount is still below keyRepeatLimit goes to
            // keysRepeatPrev for that frame. Example: fire at frame 0, released, pressed again at
            // frame 3: the count is 3, below 5, so keysRepeatPrev becomes 16, and the next frame
            // without a press clears it.
            if (keysHeldPrev != 0 && keyRepeatCount < keyRepeatLimit && keysHeldPrev == keysPressed) {
                keysRepeatPrev = keysPressed;
                keysHeldPrev = 0;
            } else {
                keyRepeatCount = 0;
                keysRepeatPrev = 0;
                keysHeldPrev = keysPressed;
            }
        } else {
            if (keysRepeatPrev != 0) {
                keysRepeatPrev = 0;
            }
        }
    }

    /**
     * True only on the one frame where a bit in mask was newly pressed
     * (see updateKeys). Masks are sums of keyBit values. Example: 1052688 = 1048576 (left soft) +
     * 4096 ('5') + 16 (fire).
     */
    static boolean isPressed(int mask) {
        return (keysPressed & mask) != 0;
    }

    /**
     * True while a release of any bit in mask is held in keysReleased, which can last several
     * frames; see updateKeys.
     */
    static boolean isReleased(int mask) {
        return (keysReleased & mask) != 0;
    }

    @Override
    protected final void paint(Graphics graphics) {
        graphics.setFont(ScreenPainter.defaultFont);
        screen = graphics;
        // Left soft key resumes, right soft key keeps the game paused; clearKeys stops that press
        // from reaching the scene.
        if (paused) {
            if (isPressed(1048576)) {
                paused = false;
                clearKeys();
            }

            if (isPressed(2097152)) {
                paused = true;
                clearKeys();
            }

            Graphics pausedGraphics = screen;
            pausedGraphics.setClip(0, 0, 240, 320);
            pausedGraphics.setColor(0);
            pausedGraphics.fillRect(0, 0, 240, 320);
            pausedGraphics.setColor(16777215);
            pausedGraphics.drawString("\u662f\u5426\u7ee7\u7eed\u6e38\u620f", 120, 80, 17);
            ScreenPainter.drawYesNoKeys(pausedGraphics, true, true);
            pausedGraphics.setClip(0, 0, 240, 320);
            return;
        }

        ++this.frameCounter;
        if (this.frameCounter > 320) {
            this.frameCounter = 0;
        }

        switch (scene) {
            case 0:
                // With splashImageA null the count jumps to 10 and B is tried; with both null
                // nothing is drawn while run() counts to 20.
                if (++splashIndex < 10) {
                    if (splashImageA != null) {
                        if (splashImage != splashImageA) {
                            splashImage = splashImageA;
                        }
                    } else {
                        splashIndex = 10;
                    }
                } else if (splashIndex < 20) {
                    if (splashImageB != null) {
                        if (splashImage != splashImageB) {
                            splashImage = splashImageB;
                        }
                    } else {
                        splashIndex = 20;
                    }
                }

                if (splashImage != null) {
                    screen.setClip(0, 0, 240, 320);
                    screen.setColor(16777215);
                    screen.fillRect(0, 0, 240, 320);
                    screen.drawImage(splashImage, 120, 160, 3);
                    screen.setClip(0, 0, 240, 320);
                    return;
                }
                break;
            case 1:
                // One title action per entry, 0..5.
                titleAnim.setAction(menuIndex);

                try {
                    titleAnim.draw(graphics, 120, 160, false);
                    break;
                } catch (Exception e) {
                    keysReleased = 0;
                    return;
                }
            case 2:
                // The four entries of scene 2 are the four frames of animationTable[0][1].
                drawFrame(graphics, 0, 1, menuIndex, GameConstants.FULL_RECT);
                return;
            case 3:
                return;
            case 4:
                graphics.setClip(0, 0, 240, 320);
                graphics.setColor(2501730);
                graphics.fillRect(0, 0, 240, 320);
                drawTiledBack(graphics, this.frameCounter);
                if (soundEnabled) {
                    // Action 0 or 1 shows the current sound setting; run() toggles it and goes to
                    // scene 95, which plays the change and returns here.
                    if (cardAnim.actionId != 0) {
                        cardAnim.setAction(0);
                    }

                    drawCardTable(graphics);
                } else {
                    if (cardAnim.actionId != 1) {
                        cardAnim.setAction(1);
                    }

                    drawCardTable(graphics);
                }

                graphics.setClip(0, 0, 240, 320);
                return;
            case 5:
                graphics.setClip(0, 0, 240, 320);
                graphics.setColor(5526612);
                graphics.fillRect(0, 0, 240, 320);
                drawHelpBack(graphics);
                ScreenPainter.textDirty = true;
                ScreenPainter.drawTextBox(graphics, "\u5982\u4f55\u80e1\u724c:|\u53ea\u8981\u5c06\u624b\u4e2d\u7684\u724c\u51d1\u6210\u56db\u7ec4\u300c\u987a\u5b50\u300d\u6216\u300c\u523b\u5b50\u300d,\u518d\u52a0\u4e0a\u4e00\u5bf9\u300c\u5c06\u300d\u624d\u53ef\u4ee5\u80e1\u724c\u4e86.|\u6709\u591a\u79cd\u80e1\u724c\u65b9\u6cd5:|\u6839\u636e\u724c\u7684\u7ec4\u5408\u5206\u4e3a88\u756a,64\u756a,32\u756a,24\u756a,12\u756a,8\u756a,6\u756a,4\u756a,2\u756a,1\u756a.|\u5982\u4f55\u64cd\u4f5c:|\u65b9\u5411\u952e\u63a7\u5236\u724c\u7684\u9009\u62e9,5\u952e\u786e\u5b9a\u51fa\u724c,\u53f3\u8f6f\u952e\u8fd4\u56de,\u5de6\u8f6f\u952e\u8c03\u51fa\u4e3b\u83dc\u5355\u3002|\u5c0f\u63d0\u793a:\u6e38\u620f\u4e2d*\u952e\u662f\u9053\u5177\u5feb\u6377\u952e.",
                        13, 25, 210, 220, (byte) 0, 12779519);
                graphics.setClip(0, 0, 240, 320);
                return;
            case 6:
                graphics.setClip(0, 0, 240, 320);
                graphics.setColor(5526612);
                graphics.fillRect(0, 0, 240, 320);
                drawHelpBack(graphics);
                // y 50, arrowFlag 50 so no page arrows, wrapped at 230 px.
                drawWrappedText(aboutText, 12779519, 50, 50, 230);
                graphics.setClip(0, 0, 240, 320);
                return;
            case 7:
                clearScreen(0);
                clearScreenFull();
                // x -1 centres; the line sits one font height above the middle.
                drawOutlinedText("\u60a8\u786e\u5b9a\u9000\u51fa\u6e38\u620f\u5417\uff1f", -1, 160 - fontHeight, 12779519, 0);
                drawSoftKeys("\u786e\u8ba4", "\u8fd4\u56de");
                return;
            case 9:
                table.paint(graphics);
                return;
            case 12: {
                // The intro is animationTable[4][0], twelve frames at one per paint, so its 25
                // paints show it twice and then frame 0 once more.
                if (introTicks++ < 25) {
                    drawFrame(graphics, 4, 0, spriteFrame, GameConstants.FULL_RECT);
                    advanceFrame(4, 0, 1);
                    return;
                }

                // Icon group menuIndex + 6 and caption group menuIndex + 1 each have four frames,
                // so spriteFrame 0..3 fits both; advanceFrame with divisor 4 changes it every four
                // paints.
                drawFrame(graphics, 2, 0, animFrame++ / 8 % 4, GameConstants.FULL_RECT);
                drawFrameAt(screen, 2, menuIndex + 6, spriteFrame, 150, 120);
                drawOutlinedText("X" + ownedItems[menuIndex], 165, 105, 12779519, 16711935);
                drawFrameAt(screen, 2, menuIndex + 1, spriteFrame, 100, 190);
                // Starts at x 200, clipped 24 px in from each side, at y 280.
                drawMarquee(itemDescriptions[menuIndex], 200, 24, 280);
                advanceFrame(2, menuIndex + 6, 4);
                // Arguments are (top, right): the units digit is centred at x 200, y 150, and each
                // higher digit 10 px to its left.
                drawMoney(150, 200);
                if (this.insufficientMoney) {
                    drawFrame(screen, 5, 1, 0, GameConstants.FULL_RECT);
                    drawWrappedText(GameConstants.HINTS[6], 12779519, 125, 4, 140);
                    drawOutlinedText("\u8fd4\u56de", 170, 182, 16711935, -1);
                    return;
                }
                break;
            }
            case 17:
                clearScreen(0);
                clearScreenFull();
                drawOutlinedText("\u60a8\u786e\u5b9a\u8981\u5220\u9664\u8bb0\u5f55\u5417\uff1f", -1, 160 - fontHeight, 12779519, 0);
                drawSoftKeys("\u786e\u8ba4", "\u8fd4\u56de");
                break;
            case 18:
                advanceFrame(4, 0, 1);
                return;
            case 50:
                graphics.setColor(0);
                graphics.fillRect(0, 0, 240, 320);
                GameCanvas.gameMenuOpen = false;
                GameCanvas.drawQuitConfirm(graphics);
                return;
            case 55:
                // Set 12's action 6 plays once, then the title opens.
                if (introAnim.isLastFrame()) {
                    setScene(1);
                    return;
                }

                introAnim.draw(graphics, 120, 160, false);
                return;
            case 86:
                new PaymentLauncher();
                return;
            case 88:
                graphics.setClip(0, 0, 240, 320);
                graphics.setColor(2501730);
                graphics.fillRect(0, 0, 240, 320);
                // Every twentieth paint also gets a fillAlphaRect layer before lose.png is drawn
                // centred.
                if (this.frameCounter % 20 == 0) {
                    ScreenPainter.fillAlphaRect(graphics, 0, 0, 240, 320, 420689461);
                }

                graphics.drawImage(loseImage, 120, 160, 3);
                graphics.setClip(0, 0, 240, 320);
                return;
            case 89:
                graphics.setClip(0, 0, 240, 320);
                graphics.setColor(2501730);
                graphics.fillRect(0, 0, 240, 320);
                drawTiledBack(graphics, this.frameCounter);
                // Frames whose counter is a multiple of 6 show the top 106-px strip of winlose.png
                // at y 50, the others the strip below it.
                if (this.frameCounter % 6 == 0) {
                    graphics.drawRegion(winLoseImage, 0, 0, winLoseImage.getWidth(), 106, 0, 0, 50, 0);
                } else {
                    graphics.drawRegion(winLoseImage, 0, 106, winLoseImage.getWidth(), 106, 0, 0, 50, 0);
                }

                GameCanvas.drawPassImage(graphics);
                graphics.setClip(0, 0, 240, 320);
                return;
            case 90:
                graphics.setClip(0, 112, 240, 80);
                graphics.setColor(0);
                graphics.fillRect(0, 112, 240, 80);
                ScreenPainter.drawPlainString(graphics, "\u6ca1\u6709\u5b58\u6863,\u8bf7\u8fd4\u56de\u4e3b\u83dc\u5355", 55, 147, 16777215);
                graphics.setClip(0, 0, 240, 320);
                return;
            case 91:
                graphics.setClip(0, 0, 240, 320);
                graphics.setColor(2501730);
                graphics.fillRect(0, 0, 240, 320);
                drawTiledBack(graphics, this.frameCounter);
                if (soundEnabled) {
                    if (cardAnim.actionId != 0) {
                        cardAnim.setAction(0);
                    }

                    drawCardTable(graphics);
                } else {
                    if (cardAnim.actionId != 1) {
                        cardAnim.setAction(1);
                    }

                    drawCardTable(graphics);
                }

                graphics.setClip(0, 0, 240, 320);
                return;
            case 92:
                graphics.setClip(0, 0, 240, 320);
                graphics.setColor(0);
                graphics.fillRect(0, 0, 240, 320);
                drawTiledBack(graphics, this.frameCounter);
                modeSelectAnim.draw(graphics, 120, 160, false);
                modeAnim.draw(graphics, 85, 96, false);
                ScreenPainter.drawTextBox(graphics, GameConstants.MODE_TEXTS[menuIndex], 52, 106, 70, 80, (byte) 0, 15687617);
                graphics.setClip(0, 0, 240, 320);
                return;
            case 93: {
                graphics.setClip(0, 0, 240, 320);
                graphics.setColor(0);
                graphics.fillRect(0, 0, 240, 320);
                graphics.setClip(0, 0, 240, 320);
                graphics.setClip(0, 40, 240, 210);
                graphics.setColor(4869710);
                graphics.fillRect(0, 40, 240, 210);
                loadingAnim.draw(graphics, 120, 100, false);
                graphics.setClip(0, 40, 240, 210);
                graphics.setClip(0, 0, 240, 320);
                // Loading progress bar, 20 steps
                int step = loadStep;
                screen.setClip(0, 290, 240, 10);
                screen.setColor(624005);
                screen.drawRect(16, 290, 200, 5);
                screen.setColor(4040669);
                if (step > 0) {
                    // Example: at step 10 the bar is 10 * 208 / 20 = 104 px wide and the label
                    // reads 50.
                    screen.fillRect(16, 291, step * 208 / 20, 4);
                }

                screen.setClip(0, 291, 240, 25);
                screen.drawString(step * 5 + " ", 120, 300, 0);
                screen.setClip(0, 291, 240, 25);
                return;
            }
            case 94:
                graphics.setClip(0, 0, 240, 320);
                graphics.setColor(2501730);
                graphics.fillRect(0, 0, 240, 320);
                drawTiledBack(graphics, this.frameCounter);
                // Three option entries, 0..2, one action each.
                optionAnim.setAction(menuIndex);

                try {
                    optionAnim.draw(graphics, 120, 160, false);
                    break;
                } catch (Exception e) {
                    e.getMessage();
                    return;
                }
            case 95:
                drawTiledBack(graphics, this.frameCounter);
                graphics.setClip(0, 0, 240, 320);
                graphics.setColor(2501730);
                graphics.fillRect(0, 0, 240, 320);
                drawTiledBack(graphics, this.frameCounter);
                if (!soundEnabled) {
                    if (cardAnim.actionId != 2) {
                        cardAnim.setAction(2);
                    }

                    drawCardTable(graphics);
                    // Scenes 95 and 96 play the switch animation, action 2 when sound is now off
                    // and 3 when on, and move on once the first frame state reaches 8: 95 back to
                    // scene 4, 96 back to 97.
                    if (cardAnim.frameState[0] == 8) {
                        setScene(4);
                    }
                } else {
                    if (cardAnim.actionId != 3) {
                        cardAnim.setAction(3);
                    }

                    drawCardTable(graphics);
                    if (cardAnim.frameState[0] == 8) {
                        setScene(4);
                    }
                }

                graphics.setClip(0, 0, 240, 320);
                return;
            case 96:
                drawTiledBack(graphics, this.frameCounter);
                graphics.setClip(0, 0, 240, 320);
                graphics.setColor(2501730);
                graphics.fillRect(0, 0, 240, 320);
                drawTiledBack(graphics, this.frameCounter);
                if (!soundEnabled) {
                    if (cardAnim.actionId != 2) {
                        cardAnim.setAction(2);
                    }

                    drawCardTable(graphics);
                    if (cardAnim.frameState[0] == 8) {
                        setScene(97);
                    }
                } else {
                    if (cardAnim.actionId != 3) {
                        cardAnim.setAction(3);
                    }

                    drawCardTable(graphics);
                    if (cardAnim.frameState[0] == 8) {
                        setScene(97);
                    }
                }

                graphics.setClip(0, 0, 240, 320);
                return;
            case 97:
                graphics.setClip(0, 0, 240, 320);
                graphics.setColor(2501730);
                graphics.fillRect(0, 0, 240, 320);
                drawTiledBack(graphics, this.frameCounter);
                if (soundEnabled) {
                    if (cardAnim.actionId != 0) {
                        cardAnim.setAction(0);
                    }

                    drawCardTable(graphics);
                } else {
                    if (cardAnim.actionId != 1) {
                        cardAnim.setAction(1);
                    }

                    drawCardTable(graphics);
                }

                graphics.setClip(0, 0, 240, 320);
                return;
            case 98:
                graphics.setColor(0);
                ++this.prologueReveal;
                graphics.setClip(0, 0, 240, 320);
                graphics.fillRect(0, 0, 240, 320);
                drawOutlinedText("\u8df3\u8fc7", 190, 290, 0, 16635974);
                graphics.setClip(0, 0, 240, 320);
                graphics.setColor(12779519);
                // prologueReveal starts at 35 and is incremented first, so the clip starts at 72 px
                // and grows 2 px per frame, uncovering line i at y 71 + 15i.
                drawPageText(GameConstants.INTRO_TEXTS[0], 12779519, 70, 4, 200, this.prologueReveal << 1);
                graphics.setClip(0, 0, 240, 320);
                this.loadingTick = 0;
                // Reloading each paint keeps dialogScript and dialogLine at 0 while the prologue
                // shows, so the story begins at its first script.
                this.loadDialog(0);
                dialogCharIndex = 0;
                return;
            case 99:
                // Every stage shares one advance rule on mask 4149: the first press finishes the
                // typing, later presses step dialogLine, and the press on the last text entry ends
                // the script. Example: a row {speaker, a, b, c} has length 4, so dialogLine goes
                // 0, 1, 2 and the press at 2 ends it.
                switch (stage) {
                    case 0:
                        // Stage 0 shows only script 0 with the panel on the right.
                        drawPanel(graphics, 0);
                        this.drawDialog(graphics, dialogScript, dialogLine, this.lineTyping);
                        if (isPressed(4149)) {
                            if (this.lineTyping) {
                                this.lineTyping = false;
                            } else if (dialogLine < this.dialogLines[0].length - 2) {
                                ++dialogLine;
                                dialogCharIndex = 0;
                                this.lineTyping = true;
                            } else {
                                stage = 1;
                                this.loadingTick = 0;
                                dialogLine = 0;
                                dialogCharIndex = 0;
                                this.dialogText = "";
                                this.lineTyping = true;
                                dialogScript = 1;
                                textBox.resetFrame();
                                textAnim.resetFrame();
                                // noStoryProgress starts true, and the continue entry in scene 1
                                // goes to scene 90 instead of 99 while the saved value is true.
                                // Clearing it and saving here marks that story progress exists.
                                noStoryProgress = false;
                                saveProgress();
                            }
                        }
                        break;
                    case 1:
                        // Each slidePanel call moves the panel 3 px and it is called twice per
                        // paint, so the 41 steps take about 21 paints; bettingAnim then plays once
                        // before the dialog appears.
                        if (this.slidePanel(graphics, 0)) {
                            drawPanel(graphics, 1);
                            if (bettingAnim.isLastFrame()) {
                                this.drawDialog(graphics, dialogScript, dialogLine, this.lineTyping);
                            } else {
                                bettingAnim.draw(graphics, 60, 160, false);
                            }
                        }

                        // The second call also gates input, so presses are ignored until the panel
                        // has arrived.
                        if (this.slidePanel(screen, 0) && isPressed(4149)) {
                            if (this.lineTyping) {
                                this.lineTyping = false;
                            } else if (dialogLine < this.dialogLines[dialogScript].length - 2) {
                                ++dialogLine;
                                dialogCharIndex = 0;
                                this.lineTyping = true;
                            } else {
                                // Panel positions go back to 240 and 363 because stage 2 slides
                                // the other way.
                                stage = 2;
                                dialogLine = 0;
                                dialogCharIndex = 0;
                                this.dialogText = "";
                                this.lineTyping = true;
                                this.panelLeftX = 240;
                                this.panelRightX = 363;
                                textBox.resetFrame();
                                textAnim.resetFrame();
                                dialogScript = 2;
                                saveProgress();
                            }
                        }
                        break;
                    case 2:
                        if (this.slidePanel(graphics, 1)) {
                            // Stage 2 slides the panel from x 60 to 180 and plays portraitAnim
                            // before the dialog.
                            if (portraitAnim.isLastFrame()) {
                                drawPanel(graphics, 0);
                                this.drawDialog(graphics, dialogScript, dialogLine, this.lineTyping);
                            } else {
                                portraitAnim.draw(graphics, 180, 160, false);
                            }
                        }

                        if (this.slidePanel(screen, 1) && isPressed(4149)) {
                            if (this.lineTyping) {
                                this.lineTyping = false;
                            } else if (dialogLine < this.dialogLines[dialogScript].length - 2) {
                                ++dialogLine;
                                dialogCharIndex = 0;
                                this.lineTyping = true;
                            } else {
                                stage = 3;
                                this.loadingTick = 0;
                                dialogLine = 0;
                                dialogCharIndex = 0;
                                this.dialogText = "";
                                this.lineTyping = true;
                                this.panelLeftX = 240;
                                this.panelRightX = 363;
                                textBox.resetFrame();
                                portraitAnim.resetFrame();
                                dialogScript = 3;
                                saveProgress();
                            }
                        }
                        break;
                    case 3:
                        drawPanel(graphics, 0);
                        // Stage 3 plays portraitAltAnim first, then keeps portraitAnim on action 6
                        // beside the dialog.
                        if (portraitAltAnim.isLastFrame()) {
                            portraitAnim.setAction(6);
                            portraitAnim.draw(graphics, 180, 160, false);
                            this.drawDialog(graphics, dialogScript, dialogLine, this.lineTyping);
                        } else {
                            portraitAltAnim.draw(graphics, 180, 160, false);
                        }

                        if (isPressed(4149)) {
                            if (this.lineTyping) {
                                this.lineTyping = false;
                            } else if (dialogLine < this.dialogLines[dialogScript].length - 2) {
                                ++dialogLine;
                                dialogCharIndex = 0;
                                this.lineTyping = true;
                            } else {
                                stage = 4;
                                this.loadingTick = 0;
                                dialogLine = 0;
                                dialogCharIndex = 0;
                                this.dialogText = "";
                                this.lineTyping = true;
                                this.panelLeftX = 240;
                                this.panelRightX = 363;
                                textBox.resetFrame();
                                portraitAnim.resetFrame();
                                dialogScript = 4;
                                saveProgress();
                            }
                        }
                        break;
                    // Stage 4 runs scripts 4 to 8 in a row; only the end of script 8 moves on to
                    // stage 5, with dialogScript then 9.
                    case 4:
                        drawPanel(graphics, 0);
                        portraitAnim.setAction(6);
                        portraitAnim.draw(graphics, 180, 160, false);
                        this.drawDialog(graphics, dialogScript, dialogLine, this.lineTyping);
                        if (isPressed(4149)) {
                            if (this.lineTyping) {
                                this.lineTyping = false;
                            } else if (dialogLine < this.dialogLines[dialogScript].length - 2) {
                                ++dialogLine;
                                dialogCharIndex = 0;
                                this.lineTyping = true;
                            } else {
                                this.loadingTick = 0;
                                dialogLine = 0;
                                dialogCharIndex = 0;
                                this.dialogText = "";
                                this.lineTyping = true;
                                this.panelLeftX = 240;
                                this.panelRightX = 363;
                                if (dialogScript == 8) {
                                    stage = 5;
                                    portraitAltAnim.resetFrame();
                                    saveProgress();
                                }

                                ++dialogScript;
                            }
                        }
                        break;
                    // Stage 5 runs scripts 9 to 11 after portraitAltAnim's action 7 has played;
                    // the increment that reaches 12 moves on to stage 6.
                    case 5:
                        drawPanel(graphics, 0);
                        if (portraitAltAnim.actionId != 7) {
                            portraitAltAnim.setAction(7);
                        }

                        if (portraitAltAnim.isLastFrame()) {
                            this.drawDialog(graphics, dialogScript, dialogLine, this.lineTyping);
                        } else {
                            portraitAltAnim.draw(graphics, 180, 160, false);
                        }

                        if (isPressed(4149)) {
                            if (this.lineTyping) {
                                this.lineTyping = false;
                            } else if (dialogLine < this.dialogLines[dialogScript].length - 2) {
                                ++dialogLine;
                                dialogCharIndex = 0;
                                this.lineTyping = true;
                            } else {
                                stage = 5;
                                this.loadingTick = 0;
                                dialogLine = 0;
                                dialogCharIndex = 0;
                                this.dialogText = "";
                                this.lineTyping = true;
                                this.panelLeftX = 240;
                                this.panelRightX = 363;
                                textBox.resetFrame();
                                portraitAnim.resetFrame();
                                if (++dialogScript == 12) {
                                    stage = 6;
                                    portraitAltAnim.resetFrame();
                                    saveProgress();
                                }
                            }
                        }
                        break;
                    // Stage 6 runs scripts 12 to 37 over the plain backdrop; the end of 37 starts
                    // the first duel.
                    case 6:
                        drawBackdrop(graphics);
                        this.drawDialog(graphics, dialogScript, dialogLine, this.lineTyping);
                        if (isPressed(4149)) {
                            if (this.lineTyping) {
                                this.lineTyping = false;
                            } else if (dialogLine < this.dialogLines[dialogScript].length - 2) {
                                ++dialogLine;
                                dialogCharIndex = 0;
                                this.lineTyping = true;
                            } else {
                                dialogLine = 0;
                                dialogCharIndex = 0;
                                this.dialogText = "";
                                this.lineTyping = true;
                                this.panelLeftX = 240;
                                this.panelRightX = 363;
                                textBox.resetFrame();
                                if (dialogScript == 37) {
                                    difficulty = 1;
                                    // opponentIndex selects the characterAnims slot that drawOpponent shows as
                                    // the opponent, and modeIndex the modeAnim action. Both must
                                    // name animations that are loaded before the table is drawn.
                                    opponentIndex = 4;
                                    modeIndex = 1;
                                    moneySpinning = false;
                                    opponentMoney = 10000;
                                    money = 10000;
                                    setScene(93);
                                    // Saved before the increment below, so the record holds script
                                    // 37 in stage 6 and continuing replays that script and the
                                    // duel. stage stays 6 during the duel; scenes 88 and 89 set
                                    // where the story picks up.
                                    saveProgress();
                                }

                                ++dialogScript;
                            }
                        }
                        break;
                    // Stage 7 runs scripts 38 to 44 and then the second duel, at difficulty 2.
                    case 7:
                        drawBackdrop(graphics);
                        this.drawDialog(graphics, dialogScript, dialogLine, this.lineTyping);
                        if (isPressed(4149)) {
                            if (this.lineTyping) {
                                this.lineTyping = false;
                            } else if (dialogLine < this.dialogLines[dialogScript].length - 2) {
                                ++dialogLine;
                                dialogCharIndex = 0;
                                this.lineTyping = true;
                            } else {
                                this.loadingTick = 0;
                                dialogLine = 0;
                                dialogCharIndex = 0;
                                this.dialogText = "";
                                this.lineTyping = true;
                                this.panelLeftX = 240;
                                this.panelRightX = 363;
                                if (dialogScript == 44) {
                                    difficulty = 2;
                                    opponentIndex = 4;
                                    modeIndex = 1;
                                    moneySpinning = false;
                                    opponentMoney = 10000;
                                    money = 10000;
                                    GameCanvas.settled = false;
                                    setScene(93);
                                    saveProgress();
                                }

                                ++dialogScript;
                                textBox.resetFrame();
                            }
                        }
                        break;
                    // Stage 8 runs from script 45 to 60, then moves to stage 9 with no duel.
                    case 8:
                        drawBackdrop(graphics);
                        this.drawDialog(graphics, dialogScript, dialogLine, this.lineTyping);
                        if (isPressed(4149)) {
                            if (this.lineTyping) {
                                this.lineTyping = false;
                            } else if (dialogLine < this.dialogLines[dialogScript].length - 2) {
                                ++dialogLine;
                                dialogCharIndex = 0;
                                this.lineTyping = true;
                            } else {
                                this.loadingTick = 0;
                                dialogLine = 0;
                                dialogCharIndex = 0;
                                this.dialogText = "";
                                this.lineTyping = true;
                                this.panelLeftX = 240;
                                this.panelRightX = 363;
                                if (dialogScript == 60) {
                                    stage = 9;
                                    saveProgress();
                                }

                                ++dialogScript;
                                textBox.resetFrame();
                            }
                        }
                        break;
                    // Stage 9 uses backdrop action 4 and ends at script 68, moving on to stage 10.
                    case 9:
                        if (backdropAnim.actionId != 4) {
                            backdropAnim.setAction(4);
                        }

                        backdropAnim.draw(graphics, 120, 160, false);
                        this.drawDialog(graphics, dialogScript, dialogLine, this.lineTyping);
                        if (isPressed(4149)) {
                            if (this.lineTyping) {
                                this.lineTyping = false;
                            }

                            if (dialogLine < this.dialogLines[dialogScript].length - 2) {
                                ++dialogLine;
                                dialogCharIndex = 0;
                                this.lineTyping = true;
                            } else {
                                this.loadingTick = 0;
                                dialogLine = 0;
                                dialogCharIndex = 0;
                                this.dialogText = "";
                                this.lineTyping = true;
                                this.panelLeftX = 240;
                                this.panelRightX = 363;
                                if (dialogScript == 68) {
                                    saveProgress();
                                    stage = 10;
                                }

                                ++dialogScript;
                                textBox.resetFrame();
                            }
                        }
                        break;
                    // Stage 10 runs scripts 69 to 72 on the blue backdrop, then the third duel
                    // against characterAnims slot 8; the third entry of scene 94 also enters here
                    // at script 69.
                    case 10:
                        drawBlueBack(graphics);
                        this.drawDialog(graphics, dialogScript, dialogLine, this.lineTyping);
                        if (isPressed(4149)) {
                            if (this.lineTyping) {
                                this.lineTyping = false;
                            } else if (dialogLine < this.dialogLines[dialogScript].length - 2) {
                                ++dialogLine;
                                dialogCharIndex = 0;
                                this.lineTyping = true;
                            } else {
                                this.loadingTick = 0;
                                dialogLine = 0;
                                dialogCharIndex = 0;
                                this.dialogText = "";
                                this.lineTyping = true;
                                this.panelLeftX = 240;
                                this.panelRightX = 363;
                                textBox.resetFrame();
                                if (dialogScript == 72) {
                                    saveProgress();
                                    roundCount = 1;
                                    money = 10000;
                                    opponentMoney = 10000;
                                    difficulty = 3;
                                    setScene(93);
                                    GameCanvas.settled = false;
                                    opponentIndex = 8;
                                    modeIndex = 2;
                                }

                                ++dialogScript;
                                textBox.resetFrame();
                            }
                        }
                        break;
                    // Stage 11: scripts 73 to 81, then the fourth duel at difficulty 4 against
                    // slot 9.
                    case 11:
                        drawBlueBack(graphics);
                        this.drawDialog(graphics, dialogScript, dialogLine, this.lineTyping);
                        if (isPressed(4149)) {
                            if (this.lineTyping) {
                                this.lineTyping = false;
                            } else if (dialogLine < this.dialogLines[dialogScript].length - 2) {
                                ++dialogLine;
                                dialogCharIndex = 0;
                                this.lineTyping = true;
                            } else {
                                this.loadingTick = 0;
                                dialogLine = 0;
                                dialogCharIndex = 0;
                                this.dialogText = "";
                                this.lineTyping = true;
                                this.panelLeftX = 240;
                                this.panelRightX = 363;
                                textBox.resetFrame();
                                if (dialogScript == 81) {
                                    saveProgress();
                                    roundCount = 1;
                                    money = 10000;
                                    opponentMoney = 10000;
                                    difficulty = 4;
                                    setScene(93);
                                    GameCanvas.settled = false;
                                    opponentIndex = 9;
                                    modeIndex = 3;
                                }

                                ++dialogScript;
                            }
                        }
                        break;
                    // Stage 12: scripts 82 to 88, then the fifth duel at difficulty 5 against slot
                    // 10.
                    case 12:
                        drawBlueBack(graphics);
                        this.drawDialog(graphics, dialogScript, dialogLine, this.lineTyping);
                        if (isPressed(4149)) {
                            if (this.lineTyping) {
                                this.lineTyping = false;
                            } else if (dialogLine < this.dialogLines[dialogScript].length - 2) {
                                ++dialogLine;
                                dialogCharIndex = 0;
                                this.lineTyping = true;
                            } else {
                                this.loadingTick = 0;
                                dialogLine = 0;
                                dialogCharIndex = 0;
                                this.dialogText = "";
                                this.lineTyping = true;
                                this.panelLeftX = 240;
                                this.panelRightX = 363;
                                if (dialogScript == 88) {
                                    saveProgress();
                                    roundCount = 1;
                                    money = 10000;
                                    opponentMoney = 10000;
                                    difficulty = 5;
                                    setScene(93);
                                    GameCanvas.settled = false;
                                    opponentIndex = 10;
                                    modeIndex = 4;
                                }

                                ++dialogScript;
                                textBox.resetFrame();
                            }
                        }
                        break;
                    // Stage 13 starts at script 89 and, at the end of script 98, sets up the sixth
                    // duel at difficulty 6 against slot 7.
                    case 13:
                        drawBlueBack(graphics);
                        this.drawDialog(graphics, dialogScript, dialogLine, this.lineTyping);
                        if (isPressed(4149)) {
                            if (this.lineTyping) {
                                this.lineTyping = false;
                            } else if (dialogLine < this.dialogLines[dialogScript].length - 2) {
                                ++dialogLine;
                                dialogCharIndex = 0;
                                this.lineTyping = true;
                            } else {
                                this.loadingTick = 0;
                                dialogLine = 0;
                                dialogCharIndex = 0;
                                this.dialogText = "";
                                this.lineTyping = true;
                                this.panelLeftX = 240;
                                this.panelRightX = 363;
                                if (dialogScript == 98) {
                                    saveProgress();
                                    roundCount = 1;
                                    money = 10000;
                                    opponentMoney = 10000;
                                    difficulty = 6;
                                    setScene(93);
                                    GameCanvas.settled = false;
                                    opponentIndex = 7;
                                    modeIndex = 5;
                                    ++dialogScript;
                                }

                                ++dialogScript;
                                textBox.resetFrame();
                            }
                        }
                        break;
                    // Stage 14 ends at script 105: it loads set 31 for pickAnim and moves to the
                    // choice in stage 15 without advancing dialogScript.
                    case 14:
                        drawBlueBack(graphics);
                        this.drawDialog(graphics, dialogScript, dialogLine, this.lineTyping);
                        if (isPressed(4149)) {
                            if (this.lineTyping) {
                                this.lineTyping = false;
                            } else if (dialogLine < this.dialogLines[dialogScript].length - 2) {
                                ++dialogLine;
                                dialogCharIndex = 0;
                                this.lineTyping = true;
                            } else {
                                dialogLine = 0;
                                dialogCharIndex = 0;
                                this.dialogText = "";
                                this.lineTyping = true;
                                this.panelLeftX = 240;
                                this.panelRightX = 363;
                                if (dialogScript == 105) {
                                    saveProgress();
                                    loadIndices = new int[]{31};
                                    loadAnimations();
                                    stage = 15;
                                    opponentIndex = 3;
                                } else {
                                    ++dialogScript;
                                }

                                textBox.resetFrame();
                            }
                        }
                        break;
                    // Stage 15 is a two-way choice. Left and right clamp menuIndex to 0..1 instead
                    // of wrapping, and the left soft key picks script 107 or 109 for stage 16;
                    // setScene(99) then reloads the story sets and resets menuIndex.
                    case 15:
                        if (cardBackImage == null) {
                            cardBackImage = loadImage("/bin/dfs3.png");
                        }

                        graphics.setClip(0, 0, 240, 320);
                        graphics.setColor(2501730);
                        graphics.fillRect(0, 0, 240, 320);
                        drawTiledBack(graphics, this.frameCounter);
                        pickAnim.draw(graphics, 120, 160, false);
                        modeAnim.setAction(modeIndex);
                        System.out.println(modeIndex);
                        modeAnim.draw(graphics, 85, 100, false);
                        if (isPressed(2052)) {
                            // Example: left at 0 gives -1, which is put back to 0.
                            if (--menuIndex == -1) {
                                menuIndex = 0;
                            }

                            pickAnim.setAction(menuIndex);
                            modeIndex = 0;
                        } else if (isPressed(8200)) {
                            if (++menuIndex == 2) {
                                menuIndex = 1;
                            }

                            pickAnim.setAction(menuIndex);
                            modeIndex = 1;
                        }

                        if (isPressed(1048576)) {
                            switch (menuIndex) {
                                case 0:
                                    dialogScript = 107;
                                    stage = 16;
                                    setScene(99);
                                    return;
                                case 1:
                                    dialogScript = 109;
                                    stage = 16;
                                    setScene(99);
                                    break;
                                default:
                                    break;
                            }
                        }
                        break;
                    // Stage 16 plays the chosen closing script and returns to the title after its
                    // last line.
                    case 16:
                        drawBlueBack(graphics);
                        this.drawDialog(graphics, dialogScript, dialogLine, this.lineTyping);
                        if (isPressed(4149)) {
                            if (this.lineTyping) {
                                this.lineTyping = false;
                            } else if (dialogLine < this.dialogLines[dialogScript].length - 2) {
                                ++dialogLine;
                                dialogCharIndex = 0;
                                this.lineTyping = true;
                            } else {
                                setScene(1);
                            }
                        }
                        break;
                    default:
                        break;
                }
                return;
            case 122:
                drawFrame(graphics, 6, 1, 0, GameConstants.FULL_RECT);
                graphics.setColor(33023);
                graphics.drawString("\u662f\u5426\u5f00\u542f\u8bed\u97f3\uff1f", 120, 100, 17);
                return;
            default:
                break;
        }
    }

    /**
     * Returns whether the panel had already arrived before this call moved it. Direction 0 draws
     * panelAnim from x 180 toward 60 as panelLeftX rises; direction 1 from x 60 toward 180 as
     * panelRightX falls. The two values must stay a multiple of 3 apart, or they never become
     * equal and the slide never reports done.
     */
    private boolean slidePanel(Graphics graphics, int direction) {
        boolean done = this.panelLeftX == this.panelRightX;
        if (panelAnim.actionId != 0) {
            panelAnim.setAction(0);
        }

        switch (direction) {
            case 0:
                if (this.panelLeftX != this.panelRightX) {
                    // Example: at panelLeftX 300 the panel is drawn at x 120, halfway across.
                    panelAnim.draw(graphics, 180 - this.panelLeftX + 240, 160, false);
                    this.panelLeftX += 3;
                }
                break;
            case 1:
                if (this.panelLeftX != this.panelRightX) {
                    panelAnim.draw(graphics, 60 - this.panelRightX + 363, 160, false);
                    this.panelRightX -= 3;
                }
                break;
            default:
                break;
        }

        return done;
    }

    /**
     * Side 0 draws the settled panel on the right at x 180, side 1 on the left at x 60.
     */
    private static void drawPanel(Graphics graphics, int side) {
        if (panelAnim.actionId != 0) {
            panelAnim.setAction(0);
        }

        switch (side) {
            case 0:
                panelAnim.draw(graphics, 180, 160, false);
                return;
            case 1:
                panelAnim.draw(graphics, 60, 160, false);
                break;
            default:
                break;
        }
    }

    /**
     * Both backdrops come from backdropAnim, set 28: action 0 here and action 5 in drawBlueBack.
     * setAction is skipped when the action already matches, leaving the animation's state as it
     * is.
     */
    private static void drawBackdrop(Graphics graphics) {
        if (backdropAnim.actionId != 0) {
            backdropAnim.setAction(0);
        }

        backdropAnim.draw(graphics, 120, 160, false);
    }

    private static void drawBlueBack(Graphics graphics) {
        if (backdropAnim.actionId != 5) {
            backdropAnim.setAction(5);
        }

        backdropAnim.draw(graphics, 120, 160, false);
    }

    /**
     * Each call moves the text 2 px further left of x, and it starts over once its start has
     * passed left by twice the estimated width, length times the width of '2', doubled. Example:
     * with x 200, left 24, 40 characters and a 6-px '2', the reset comes when 200 - 2 * offset <
     * 24 - 480, at offset 329.
     */
    static void drawMarquee(String text, int x, int left, int y) {
        ++scrollOffset;
        // Clip from left to 240 - left, one line plus 2 px high; smallFont stays selected
        // afterwards.
        screen.setClip(left, y, 240 - left * 2, fontHeight + 2);
        screen.setColor(1391701);
        screen.setFont(smallFont);
        screen.drawString(text, x - (scrollOffset << 1), y, 20);
        if (x - (scrollOffset << 1) < left - (text.length() * smallFont.charWidth('2') << 1)) {
            scrollOffset = 0;
        }

        screen.setClip(0, 0, 240, 320);
    }

    private static void clearScreen(int unused) {
        screen.setClip(0, 0, 240, 320);
        screen.setColor(0);
        screen.fillRect(0, 0, 240, 320);
    }

    /**
     * Labels sit on the bottom text row with a black outline: left at x 3, right ending 2 px from
     * the right edge; a null label is skipped.
     */
    static void drawSoftKeys(String left, String right) {
        if (left != null) {
            drawOutlinedText(left, 3, 320 - fontHeight, 12779519, 0);
        }

        if (right != null) {
            drawOutlinedText(right, 240 - smallFont.stringWidth(right) - 2, 320 - fontHeight, 12779519, 0);
        }
    }

    /**
     * Draws the opponent's money as seven digits from x 70 leftward every 10 px at y 38, with
     * leading zeros. The top and right parameters are not used. While moneySpinning, the digits
     * are offset by spinTick, which makes them spin for about 11 calls before settling.
     */
    public static void drawOpponentMoney(int top, int right) {
        if (moneySpinning) {
            if (spinTick++ == 10) {
                moneySpinning = false;
                spinTick = 0;
            }

            for (int i = 0; i < 7; i++) {
                if (i == 0) {
                    ScreenPainter.drawImageCell(screen, digitImage, (opponentMoney + spinTick) % 10, 70 - i * 10, 38, 13, 0, 0, false);
                } else if (i == 1) {
                    ScreenPainter.drawImageCell(screen, digitImage, opponentMoney / 10 % 10, 70 - i * 10, 38, 13, 0, 0, false);
                } else if (i == 2) {
                    if (money / 100 > 0) {
                        ScreenPainter.drawImageCell(screen, digitImage, (opponentMoney / 100 + spinTick) % 10, 70 - i * 10, 38, 13, 0, 0, false);
                    } else {
                        ScreenPainter.drawImageCell(screen, digitImage, opponentMoney / 100 % 10, 70 - i * 10, 38, 13, 0, 0, false);
                    }
                } else if (i == 3) {
                    if (money / 1000 > 0) {
                        ScreenPainter.drawImageCell(screen, digitImage, (opponentMoney / 1000 + spinTick) % 10, 70 - i * 10, 38, 13, 0, 0, false);
                    } else {
                        ScreenPainter.drawImageCell(screen, digitImage, opponentMoney / 1000 % 10, 70 - i * 10, 38, 13, 0, 0, false);
                    }
                } else if (i == 4) {
                    if (money / 10000 > 0) {
                        ScreenPainter.drawImageCell(screen, digitImage, (opponentMoney / 10000 + spinTick) % 10, 70 - i * 10, 38, 13, 0, 0, false);
                    } else {
                        ScreenPainter.drawImageCell(screen, digitImage, opponentMoney / 10000 % 10, 70 - i * 10, 38, 13, 0, 0, false);
                    }
                } else if (i == 5) {
                    if (money / 100000 > 0) {
                        ScreenPainter.drawImageCell(screen, digitImage, (opponentMoney / 100000 + spinTick) % 10, 70 - i * 10, 38, 13, 0, 0, false);
                    } else {
                        ScreenPainter.drawImageCell(screen, digitImage, opponentMoney / 100000 % 10, 70 - i * 10, 38, 13, 0, 0, false);
                    }
                } else if (i == 6) {
                    if (money / 1000000 > 0) {
                        ScreenPainter.drawImageCell(screen, digitImage, (opponentMoney / 1000000 + spinTick) % 10, 70 - i * 10, 38, 13, 0, 0, false);
                    } else {
                        ScreenPainter.drawImageCell(screen, digitImage, opponentMoney / 1000000 % 10, 70 - i * 10, 38, 13, 0, 0, false);
                    }
                }
            }
            return;
        }

        // Settled digits: place i shows opponentMoney / 10^i % 10, so 12345 appears as 0012345
        // with the units at x 70.
        for (int i = 0; i < 7; i++) {
            if (i == 0) {
                ScreenPainter.drawImageCell(screen, digitImage, opponentMoney % 10, 70 - i * 10, 38, 13, 0, 0, false);
            } else if (i == 1) {
                ScreenPainter.drawImageCell(screen, digitImage, opponentMoney / 10 % 10, 70 - i * 10, 38, 13, 0, 0, false);
            } else if (i == 2) {
                ScreenPainter.drawImageCell(screen, digitImage, opponentMoney / 100 % 10, 70 - i * 10, 38, 13, 0, 0, false);
            } else if (i == 3) {
                ScreenPainter.drawImageCell(screen, digitImage, opponentMoney / 1000 % 10, 70 - i * 10, 38, 13, 0, 0, false);
            } else if (i == 4) {
                ScreenPainter.drawImageCell(screen, digitImage, opponentMoney / 10000 % 10, 70 - i * 10, 38, 13, 0, 0, false);
            } else if (i == 5) {
                ScreenPainter.drawImageCell(screen, digitImage, opponentMoney / 100000 % 10, 70 - i * 10, 38, 13, 0, 0, false);
            } else if (i == 6) {
                ScreenPainter.drawImageCell(screen, digitImage, opponentMoney / 1000000 % 10, 70 - i * 10, 38, 13, 0, 0, false);
            }
        }
    }

    /**
     * Arguments are (top, right): digit i is centred at (right - 10 i, top) through drawFrameAt.
     * money must be 0 or more, since a negative value gives a negative digit and so a negative
     * frame index.
     */
    public static void drawMoney(int top, int right) {
        if (moneySpinning) {
            // drawOpponentMoney uses the same moneySpinning flag and spinTick, so when both are
            // drawn in one frame the spin ends in half the frames.
            if (spinTick++ == 10) {
                moneySpinning = false;
                spinTick = 0;
            }

            // While spinning, each place shows its value plus spinTick mod 10, but places above
            // the number's length stay 0. Example: money 350 at spinTick 4 shows 4 units, 9 tens,
            // 7 hundreds and 0 from the thousands up.
            for (int i = 0; i < 7; i++) {
                if (i == 0) {
                    drawFrameAt(screen, 1, 3, (money + spinTick) % 10, right - i * 10, top);
                } else if (i == 1) {
                    drawFrameAt(screen, 1, 3, (money / 10 + spinTick) % 10, right - i * 10, top);
                } else if (i == 2) {
                    if (money / 100 > 0) {
                        drawFrameAt(screen, 1, 3, (money / 100 + spinTick) % 10, right - i * 10, top);
                    } else {
                        drawFrameAt(screen, 1, 3, money / 100 % 10, right - i * 10, top);
                    }
                } else if (i == 3) {
                    if (money / 1000 > 0) {
                        drawFrameAt(screen, 1, 3, (money / 1000 + spinTick) % 10, right - i * 10, top);
                    } else {
                        drawFrameAt(screen, 1, 3, money / 1000 % 10, right - i * 10, top);
                    }
                } else if (i == 4) {
                    if (money / 10000 > 0) {
                        drawFrameAt(screen, 1, 3, (money / 10000 + spinTick) % 10, right - i * 10, top);
                    } else {
                        drawFrameAt(screen, 1, 3, money / 10000 % 10, right - i * 10, top);
                    }
                } else if (i == 5) {
                    if (money / 100000 > 0) {
                        drawFrameAt(screen, 1, 3, (money / 100000 + spinTick) % 10, right - i * 10, top);
                    } else {
                        drawFrameAt(screen, 1, 3, money / 100000 % 10, right - i * 10, top);
                    }
                } else if (i == 6) {
                    if (money / 1000000 > 0) {
                        drawFrameAt(screen, 1, 3, (money / 1000000 + spinTick) % 10, right - i * 10, top);
                    } else {
                        drawFrameAt(screen, 1, 3, money / 1000000 % 10, right - i * 10, top);
                    }
                }
            }
            return;
        }

        // Settled digits: place i is money / 10^i % 10; values above 9,999,999 lose their high
        // digits.
        for (int i = 0; i < 7; i++) {
            if (i == 0) {
                drawFrameAt(screen, 1, 3, money % 10, right - i * 10, top);
            } else if (i == 1) {
                drawFrameAt(screen, 1, 3, money / 10 % 10, right - i * 10, top);
            } else if (i == 2) {
                drawFrameAt(screen, 1, 3, money / 100 % 10, right - i * 10, top);
            } else if (i == 3) {
                drawFrameAt(screen, 1, 3, money / 1000 % 10, right - i * 10, top);
            } else if (i == 4) {
                drawFrameAt(screen, 1, 3, money / 10000 % 10, right - i * 10, top);
            } else if (i == 5) {
                drawFrameAt(screen, 1, 3, money / 100000 % 10, right - i * 10, top);
            } else if (i == 6) {
                drawFrameAt(screen, 1, 3, money / 1000000 % 10, right - i * 10, top);
            }
        }
    }

    /**
     * Wraps only when pageLines is null, so a caller with new text must clear pageLines first. Up
     * to 15 lines per page are drawn from y, and pageIndex is wrapped into range. Example: 32
     * lines give pageCount 31 / 15 + 1 = 3, pageIndex 3 becomes 0 and -1 becomes 2. text must not
     * be empty, because wrapText returns null for it.
     */
    static void drawWrappedText(String text, int color, int y, int arrowFlag, int width) {
        if (pageLines == null) {
            pageLines = wrapText(text, smallFont, width);
        }

        pageCount = (pageLines.length - 1) / 15 + 1;
        if (pageIndex >= pageCount || pageIndex < 0) {
            pageIndex = (pageIndex + pageCount) % pageCount;
        }

        int start = pageIndex * 15;

        for (int i = 0; i < 15 && start + i < pageLines.length; ++i) {
            if (!leftAlignedText) {
                drawOutlinedText(pageLines[start + i], (240 - smallFont.stringWidth(pageLines[start + i])) / 2, y + i * 15 + 1, color, -1);
            } else {
                drawOutlinedText(pageLines[start + i], 45, y + i * 17 + 1, color, -1);
            }
        }

        // Page arrows at y 255 only when arrowFlag is 10: frame 0 of animationTable[0][9] when an
        // earlier page exists, frame 1 when a later one does.
        if (arrowFlag == 10) {
            if (pageIndex != 0) {
                drawFrameAt(screen, 0, 9, 0, 113, 255);
            }

            if (pageIndex != pageCount - 1) {
                drawFrameAt(screen, 0, 9, 1, 127, 255);
            }
        }
    }

    // Splits on '^' or '|' and wraps lines to the given pixel width
    static String[] wrapText(String text, Font font, int width) {
        Vector lines = new Vector(10, 5);
        StringBuffer buffer = new StringBuffer();
        int length = text.length();

        int pos;
        for (pos = 0; pos < length; ++pos) {
            char ch;
            if ((ch = text.charAt(pos)) != '^' && ch != '|') {
                if (font.stringWidth(buffer.toString()) + font.charWidth(ch) > width) {
                    lines.addElement(buffer.toString());
                    buffer.delete(0, buffer.length());
                }

                buffer.append(ch);
            } else {
                lines.addElement(buffer.toString());
                buffer.delete(0, buffer.length());
            }
        }

        if (pos == length && buffer.length() > 0) {
            lines.addElement(buffer.toString());
        }

        int count;
        if ((count = lines.size()) > 0) {
            String[] result = new String[count];

            for (int i = 0; i < count; ++i) {
                result[i] = (String) lines.elementAt(i);
            }

            lines.removeAllElements();
            return result;
        }
        return null;
    }

    /**
     * x -1 centres the text on the 240-px screen. An outlineColor of 0 or more first draws the
     * text four times, 1 px off in each direction; -1 skips the outline. The clip is reset to the
     * full screen and smallFont stays selected.
     */
    static void drawOutlinedText(String text, int x, int y, int color, int outlineColor) {
        if (x == -1) {
            x = (240 - smallFont.stringWidth(text)) / 2;
        }

        screen.setFont(smallFont);
        screen.setClip(0, 0, 240, 320);
        if (outlineColor >= 0) {
            screen.setColor(outlineColor);
            screen.drawString(text, x + 1, y, 20);
            screen.drawString(text, x - 1, y, 20);
            screen.drawString(text, x, y + 1, 20);
            screen.drawString(text, x, y - 1, 20);
        }

        screen.setColor(color);
        screen.drawString(text, x, y, 20);
    }

    /**
     * Shows only rows above clipHeight and leaves that clip in place; width and outlineColor are
     * not applied.
     */
    private static void drawTextClipped(String text, int x, int y, int color, int outlineColor, int width, int clipHeight) {
        if (x == -1) {
            x = (240 - smallFont.stringWidth(text)) / 2;
        }

        screen.setFont(smallFont);
        screen.setClip(0, 0, 240, clipHeight);
        screen.setColor(color);
        screen.drawString(text, x, y, 20);
    }

    /**
     * Returns null when the resource cannot be read, after printing the error.
     */
    static Image loadImage(String resourcePath) {
        Image image = null;

        try {
            image = Image.createImage(resourcePath);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return image;
    }

    /**
     * The game loop on its own thread. Each pass runs scene logic on the presses sampled the
     * previous frame, then updateKeys, then a repaint that serviceRepaints waits for, then a sleep
     * so the pass takes about 60 ms. When scene becomes -1 the loop stops and exitApp ends the
     * MIDlet.
     */
    public final void run() {
        while (scene != -1) {
            frameStartTime = System.currentTimeMillis();

            // While the resume prompt shows, no scene runs: only paint reads the keys.
            switch (paused ? -1 : scene) {
                case 0:
                    // Scene 0 counts twenty frames, about 1.2 s at the 60-ms pace, while paint
                    // shows the splashes, then goes to the sound prompt, scene 97.
                    if (images == null) {
                        images = new Image[43];
                    }

                    switch (++loadStep) {
                        case 20:
                            setScene(97);
                            break;
                        default:
                            break;
                    }
                    break;
                case 1:
                    // Six title entries, 0..5, wrapping both ways.
                    if (isPressed(2052)) {
                        if (--menuIndex == -1) {
                            menuIndex = 5;
                        }
                    } else if (isPressed(8200) && ++menuIndex == 6) {
                        menuIndex = 0;
                    }

                    if (isPressed(1052688)) {
                        switch (menuIndex) {
                            case 0:
                                setScene(94);
                                stopSound(0);
                                break;
                            case 1:
                                // loadDialog resets dialogScript to 0 before the saved record
                                // replaces it.
                                this.loadDialog(0);
                                firstRounds = false;

                                try {
                                    if ((saveStore = RecordStore.openRecordStore("mj_mj", true)) != null) {
                                        if (saveStore.getNumRecords() == 0) {
                                            saveExists = false;
                                        } else {
                                            saveExists = true;
                                            // The record layout matches saveProgress. Without a
                                            // record noStoryProgress keeps its value, which starts
                                            // true, so the menu goes to scene 90 instead; the
                                            // store stays open for later saves.
                                            byte[] buffer = saveStore.enumerateRecords(null, null, false).nextRecord();
                                            DataInputStream input = new DataInputStream(new ByteArrayInputStream(buffer));
                                            dialogScript = input.readByte();
                                            stage = input.readByte();
                                            noStoryProgress = input.readBoolean();
                                            // Reserved flag written by saveProgress
                                            input.readBoolean();
                                            slotIndex = input.readByte();
                                            // 0 means on; the -1 that read returns at the end of
                                            // the data counts as off.
                                            if (input.read() == 0) {
                                                soundEnabled = true;
                                            } else {
                                                soundEnabled = false;
                                            }

                                            if (input.read() == 0) {
                                                voiceEnabled = true;
                                            } else {
                                                voiceEnabled = false;
                                            }

                                            input.close();
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                // The table's overlays are closed so they do not show when play
                                // resumes.
                                table.shopOpen = false;
                                table.noMoneyShown = false;
                                table.itemMenuOpen = false;
                                GameCanvas.gameMenuOpen = false;
                                if (noStoryProgress) {
                                    setScene(90);
                                    break;
                                }

                                setScene(99);
                                break;
                            case 2:
                                setScene(4);
                                break;
                            case 3:
                                setScene(5);
                                // The help text uses left-aligned lines; scenes 5 and 6 clear this
                                // when left.
                                leftAlignedText = true;
                                break;
                            case 4:
                                ScreenPainter.textDirty = true;
                                setScene(6);
                                break;
                            case 5:
                                // Music stops before the exit prompt.
                                stopSound(0);
                                setScene(7);
                                break;
                            default:
                                break;
                        }
                    }
                    break;
                case 2:
                    // Scene 2 moves with '2'/up and '8'/down over menuCount entries; the right
                    // soft key returns to the title.
                    if (isPressed(513)) {
                        if (--menuIndex < 0) {
                            menuIndex = (short) (menuCount - 1);
                        }
                    } else if (isPressed(32770) && ++menuIndex == menuCount) {
                        menuIndex = 0;
                    }

                    if (isPressed(2097152)) {
                        setScene(1);
                    }

                    if (isPressed(1052688)) {
                        switch (menuIndex) {
                            case 0:
                                roundCount = 1;
                                roundStarted = true;
                                GameCanvas.setScreen(9);
                                setScene(9);
                                stopSound(0);
                                break;
                            case 1:
                                setScene(10);
                                break;
                            case 2:
                                setScene(11);
                                break;
                            case 3:
                                // Resetting introTicks makes the shop intro play again.
                                introTicks = 0;
                                setScene(12);
                                break;
                            default:
                                break;
                        }
                    }
                    break;
                case 4:
                    if (isPressed(1052688)) {
                        // The assignment flips soundEnabled inside the test, the new value picks
                        // play or stop, and scene 95 animates the change.
                        if (soundEnabled = !soundEnabled) {
                            playSound(0);
                            setScene(95);
                        } else {
                            stopSound(0);
                            setScene(95);
                        }
                    } else if (isPressed(2097152)) {
                        setScene(1);
                    }
                    break;
                case 5:
                case 6:
                    // Scenes 5 and 6 scroll ScreenPainter.scrollLine within 0..maxScrollLine; the
                    // right soft key returns to scene 9 when the in-game menu was open, otherwise
                    // to the title.
                    if (isPressed(513)) {
                        if (ScreenPainter.scrollLine > 0) {
                            --ScreenPainter.scrollLine;
                        }
                    } else if (isPressed(32770)) {
                        if (ScreenPainter.scrollLine < ScreenPainter.maxScrollLine) {
                            ++ScreenPainter.scrollLine;
                        }
                    } else if (isPressed(2097152)) {
                        leftAlignedText = false;
                        if (!GameCanvas.gameMenuOpen) {
                            ScreenPainter.scrollLine = 0;
                            setScene(1);
                        } else {
                            ScreenPainter.scrollLine = 0;
                            setScene(9);
                        }

                        pageIndex = 0;
                        pageLines = null;
                    }
                    break;
                case 7:
                    if (isPressed(2097152)) {
                        setScene(previousScene);
                    } else if (isPressed(1048576)) {
                        // Setting -1 directly skips setScene; this frame's paint still runs, then
                        // the loop exits.
                        scene = -1;
                    }
                    break;
                case 9:
                    // The table updates before it reads input each frame.
                    table.update();
                    table.handleInput();
                    break;
                case 10:
                    // Three steps: the first confirm moves phase 0 to 1; in phase 1 the rows take
                    // input and a confirm sets phase 2 with waitingConfirm; in phase 2 another
                    // confirm starts the game.
                    if (isPressed(1052688) && phase == 0) {
                        phase = 1;
                    } else if (phase != 1 && phase != 3 || waitingConfirm) {
                        if (waitingConfirm && phase == 2 && isPressed(1052688)) {
                            paidFlag = true;
                            waitingConfirm = false;
                            phase = 0;
                            table.startGame();
                            // >>> 1 clears the sign bit, so the value is non-negative and practiceWinTurn
                            // falls in 0..29.
                            practiceWinTurn = (random.nextInt() >>> 1) % 30;
                            GameCanvas.setScreen(12);
                            setScene(9);
                            stopSound(0);
                        }
                    } else {
                        if (isPressed(513)) {
                            // With two rows, up and down both just switch between them.
                            if (++practiceList == 2) {
                                practiceList = 0;
                            }
                        } else if (isPressed(32770) && --practiceList == -1) {
                            practiceList = 1;
                        }

                        if (practiceList == 0) {
                            if (isPressed(2052)) {
                                if (--practiceFirstHand == -1) {
                                    practiceFirstHand = 5;
                                }
                            } else if (isPressed(8200)) {
                                if (++practiceFirstHand == 6) {
                                    practiceFirstHand = 0;
                                }
                            } else if (isPressed(1052688)) {
                                waitingConfirm = true;
                                phase = 2;
                            }
                        } else if (practiceList == 1) {
                            if (isPressed(2052)) {
                                // For part 1 the left key increments and the right key decrements,
                                // the reverse of practiceFirstHand.
                                if (++practiceSecondHand == 6) {
                                    practiceSecondHand = 0;
                                }
                            } else if (isPressed(8200)) {
                                if (--practiceSecondHand == -1) {
                                    practiceSecondHand = 5;
                                }
                            } else if (isPressed(1052688)) {
                                waitingConfirm = true;
                                phase = 2;
                            }
                        }
                    }

                    // The right soft key leaves and clears every scene 10 choice, whatever the
                    // phase.
                    if (isPressed(2097152)) {
                        paidFlag = false;
                        waitingConfirm = false;
                        phase = 0;
                        practiceSecondHand = 0;
                        practiceFirstHand = 0;
                        practiceList = 0;
                        setScene(1);
                        pageLines = null;
                    }
                    break;
                case 11:
                    if (isPressed(513)) {
                        if (--ladderRound < 0) {
                            ladderRound = 2;
                        }
                    } else if (isPressed(32770)) {
                        if (++ladderRound == 3) {
                            ladderRound = 0;
                        }
                    } else if (isPressed(2097152)) {
                        setScene(2);
                        menuIndex = 0;
                        ladderRound = 0;
                    } else if (isPressed(1052688)) {
                        // A locked round sets pendingPick once; an unlocked round with no cleared
                        // stage sets it each time; an unlocked round with cleared stages opens
                        // scene 15 instead.
                        if (!roundUnlocked[ladderRound] && !this.pendingPick || roundUnlocked[ladderRound] && stagesDone[ladderRound] <= 0) {
                            this.pendingPick = true;
                        }

                        if (roundUnlocked[ladderRound] && stagesDone[ladderRound] > 0) {
                            setScene(15);
                            menuIndex = 0;
                        }
                    }
                    break;
                case 12:
                    // Item cursor wraps over 0..4, and the marquee restarts on each move.
                    if (isPressed(2052)) {
                        --menuIndex;
                        scrollOffset = 0;
                        if (menuIndex < 0) {
                            menuIndex = 4;
                        }
                    } else if (isPressed(8200)) {
                        ++menuIndex;
                        scrollOffset = 0;
                        if (menuIndex == 5) {
                            menuIndex = 0;
                        }
                    }

                    if (isPressed(1052688)) {
                        // A purchase needs no spin in progress and money at least the price.
                        // Example: with 1000 coins the 800 item leaves 200 and starts the spin,
                        // while the 1500 item sets insufficientMoney instead.
                        if (!moneySpinning && money - itemCosts[menuIndex] >= 0) {
                            moneySpinning = true;
                            money -= itemCosts[menuIndex];
                            ++ownedItems[menuIndex];
                        } else if (!moneySpinning && money - itemCosts[menuIndex] < 0) {
                            this.insufficientMoney = true;
                        }
                    } else if (!this.insufficientMoney && isPressed(2097152)) {
                        setScene(2);
                        menuIndex = 0;
                    } else if (this.insufficientMoney && isPressed(2097152)) {
                        this.insufficientMoney = false;
                    }
                    break;
                case 15:
                    // subIndex cycles over the round's cleared stages; pageLines is cleared so the
                    // stage text is wrapped again.
                    if (stagesDone[ladderRound] > 0) {
                        if (isPressed(2052)) {
                            if (--subIndex < 0) {
                                subIndex = stagesDone[ladderRound] - 1;
                            }

                            pageLines = null;
                        } else if (isPressed(8200)) {
                            if (++subIndex == stagesDone[ladderRound]) {
                                subIndex = 0;
                            }

                            pageLines = null;
                        }
                    }

                    if (isPressed(2097152)) {
                        setScene(11);
                        subIndex = 0;
                        menuIndex = 0;
                    }
                    break;
                case 17:
                    // The right soft key goes back; the left soft key deletes the story record,
                    // resets ladder and items and opens scene 2.
                    if (isPressed(2097152)) {
                        setScene(previousScene);
                    } else if (isPressed(1048576)) {
                        setScene(2);
                        deleteSaveRecord(1);
                        resetGame();
                        firstRounds = true;
                    }
                    break;
                case 18:
                    // Music starts on the first frame; after ten frames, loadStep 0..9, the intro
                    // scene 55 follows.
                    if (this.musicStartPending) {
                        playSound(0);
                        this.musicStartPending = false;
                    }

                    if (loadStep == 9) {
                        setScene(55);
                    }

                    ++loadStep;
                    break;
                case 50:
                    if (isPressed(2097152)) {
                        setScene(previousScene);
                    } else if (isPressed(1048576)) {
                        setScene(1);
                    }
                    break;
                case 88:
                    // After scene 88 the story rewinds to the first script of the stage that led
                    // to the duel, so the lead-up plays again. Example: difficulty 2 goes back to
                    // stage 7, script 38.
                    if (isPressed(1052688)) {
                        opponentIndex = 0;
                        switch (difficulty) {
                            case 1:
                                stage = 6;
                                dialogScript = 12;
                                setScene(99);
                                break;
                            case 2:
                                stage = 7;
                                dialogScript = 38;
                                setScene(99);
                                break;
                            case 3:
                                stage = 10;
                                dialogScript = 69;
                                setScene(99);
                                break;
                            case 4:
                                stage = 11;
                                dialogScript = 73;
                                setScene(99);
                                break;
                            case 5:
                                stage = 12;
                                dialogScript = 82;
                                setScene(99);
                                break;
                            case 6:
                                stage = 13;
                                dialogScript = 89;
                                setScene(99);
                                break;
                            default:
                                break;
                        }
                    }
                    break;
                case 89:
                    // After scene 89 the next stage begins and dialogScript stays where the stage
                    // left it past the duel's script. Example: difficulty 1 ended stage 6 at
                    // script 37 and incremented it to 38, which stage 7 now shows.
                    if (isPressed(1052688)) {
                        opponentIndex = 0;
                        switch (difficulty) {
                            case 1:
                                stage = 7;
                                setScene(99);
                                break;
                            case 2:
                                stage = 8;
                                setScene(99);
                                break;
                            case 3:
                                stage = 11;
                                setScene(99);
                                break;
                            case 4:
                                stage = 12;
                                setScene(99);
                                break;
                            case 5:
                                stage = 13;
                                setScene(99);
                                break;
                            case 6:
                                cardBackImage = loadImage("/bin/dfs3.png");
                                stage = 14;
                                setScene(99);
                                break;
                            default:
                                break;
                        }
                    }
                    break;
                case 90:
                    if (isPressed(2097152)) {
                        setScene(1);
                    }
                    break;
                case 91:
                    // Sound and voice flip together.
                    if (isPressed(1052688)) {
                        soundEnabled = !soundEnabled;
                        voiceEnabled = !voiceEnabled;
                        if (soundEnabled) {
                            playSound(0);
                        } else {
                            stopSound(0);
                        }
                    }

                    if (isPressed(2097152)) {
                        setScene(previousScene);
                    }
                    break;
                case 92:
                    ScreenPainter.textDirty = true;
                    if (isPressed(2052)) {
                        if (--menuIndex == -1) {
                            menuIndex = 4;
                        }

                        modeSelectAnim.setAction(menuIndex);
                        modeAnim.setAction(menuIndex);
                        ScreenPainter.textDirty = true;
                    } else if (isPressed(8200)) {
                        if (++menuIndex == 5) {
                            menuIndex = 0;
                        }

                        ScreenPainter.textDirty = true;
                        modeSelectAnim.setAction(menuIndex);
                        modeAnim.setAction(menuIndex);
                    }

                    // Each frame maps the mode cursor to modeIndex and to the characterAnims slot
                    // of the opponent: 0 to 3, 1 to 4, 2 to 8, 3 to 9, 4 to 10.
                    switch (menuIndex) {
                        case 0:
                            modeIndex = 0;
                            opponentIndex = 3;
                            slotIndex = 0;
                            break;
                        case 1:
                            modeIndex = 1;
                            opponentIndex = 4;
                            break;
                        case 2:
                            modeIndex = 2;
                            opponentIndex = 8;
                            break;
                        case 3:
                            modeIndex = 3;
                            opponentIndex = 9;
                            break;
                        case 4:
                            modeIndex = 4;
                            opponentIndex = 10;
                            break;
                        default:
                            break;
                    }

                    // Mode 0 starts at once; the others need readSlot to find payment record 1,
                    // and otherwise show the payment form and wait in scene 86.
                    if (isPressed(1052688)) {
                        if (menuIndex != 0) {
                            if (!readSlot(saveName, 1)) {
                                InfoForm infoForm = new InfoForm(MaJiang.instance, MaJiang.canvas, "148",
                                        "008", "03", "000", 4,
                                        "\u8d4c\u573a\u98ce\u4e91-\u7edd\u8272\u9ebb\u5c06",
                                        "\u8d4c\u573a\u98ce\u4e91-\u7edd\u8272\u9ebb\u5c06", "0555-0100100");
                                infoForm.setPayCallback(new PayResultListener());
                                Display.getDisplay(MaJiang.instance).setCurrent(infoForm);
                                setScene(86);
                            } else {
                                loadBackground(1);
                                money = 100000;
                                opponentMoney = 100000;
                                setScene(93);
                            }
                        } else {
                            loadBackground(1);
                            money = 100000;
                            opponentMoney = 100000;
                            setScene(93);
                        }
                    }

                    if (isPressed(2097152)) {
                        setScene(1);
                    }
                    break;
                case 93:
                    // loadStep advances every third frame, so from loadingTick 0 step 20 comes on
                    // the 58th frame. Step 1 loads sheets 3 and 4 and the digits, step 4 sheet 35,
                    // step 8 the duel's character sets, and step 9 drops the dialog frame.
                    if (this.loadingTick++ % 3 == 0) {
                        ++loadStep;
                    }

                    switch (loadStep) {
                        case 1:
                        case 2:
                        case 3:
                        case 4:
                        case 5:
                            if (images == null) {
                                images = new Image[43];
                            }

                            try {
                                switch (loadStep) {
                                    case 1:
                                        images[3] = Image.createImage("/bin/mg9.png");
                                        images[4] = Image.createImage("/bin/mg10.png");
                                        digitImage = Image.createImage("/bin/qian2.png");
                                        break;
                                    case 4:
                                        images[35] = Image.createImage("/bin/ting.png");
                                        break;
                                    default:
                                        break;
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                            // loadBeginning rebuilds set 28's animations on each frame of steps
                            // 1..7.
                            loadBeginning();
                            break;
                        case 6:
                        case 7:
                            loadBeginning();
                            break;
                        case 8:
                            loadIndices = new int[]{4, 7, 5, 8, 6};
                            loadAnimations();
                            break;
                        case 9:
                            dialogFrame = null;
                            break;
                        case 20:
                            // Step 20 hands over to the table on GameCanvas screen 5.
                            setScene(9);
                            GameCanvas.setScreen(5);
                            firstRounds = true;
                            roundCount = 1;
                            this.loadingTick = 0;
                            break;
                        default:
                            break;
                    }
                    break;
                case 94:
                    // Three option entries wrap with '8'/down and '2'/up.
                    if (isPressed(32770)) {
                        if (++menuIndex == 3) {
                            menuIndex = 0;
                        }
                    } else if (isPressed(513) && --menuIndex == -1) {
                        menuIndex = 2;
                    }

                    if (isPressed(1052688)) {
                        switch (menuIndex) {
                            case 0:
                                // Entry 0 opens the prologue, with GameCanvas on screen 98.
                                GameCanvas.setScreen(98);
                                setScene(98);
                                break;
                            case 1:
                                menuImage = ScreenPainter.loadNamedImage("lsy");
                                setScene(92);
                                break;
                            case 2:
                                // Entry 2 needs payment record 1; otherwise the payment form opens
                                // and scene 86 waits.
                                if (!readSlot(saveName, 1)) {
                                    InfoForm infoForm = new InfoForm(MaJiang.instance, MaJiang.canvas, "148",
                                            "008", "03", "000", 4,
                                            "\u8d4c\u573a\u98ce\u4e91-\u7edd\u8272\u9ebb\u5c06",
                                            "\u8d4c\u573a\u98ce\u4e91-\u7edd\u8272\u9ebb\u5c06", "0555-0100100");
                                    infoForm.setPayCallback(new PayResultListener());
                                    Display.getDisplay(MaJiang.instance).setCurrent(infoForm);
                                    setScene(86);
                                    break;
                                }

                                // loadDialog resets dialogScript, so the script is set after it.
                                this.loadDialog(0);
                                dialogScript = 69;
                                stage = 10;
                                setScene(99);
                                break;
                            default:
                                break;
                        }
                    }

                    if (isPressed(2097152)) {
                        setScene(1);
                    }
                    break;
                case 97:
                    ++loadStep;
                    if (this.musicStartPending) {
                        playSound(0);
                        this.musicStartPending = false;
                    }

                    // A confirm flips sound and voice together and plays the change in scene 96,
                    // which returns here; the right soft key moves on to the intro, scene 55.
                    if (isPressed(1052688)) {
                        soundEnabled = !soundEnabled;
                        voiceEnabled = !voiceEnabled;
                        if (soundEnabled) {
                            playSound(0);
                            setScene(96);
                        } else {
                            stopSound(0);
                            setScene(96);
                        }
                    } else if (isPressed(2097152)) {
                        setScene(55);
                    }
                    break;
                case 98:
                    if (isPressed(2097152)) {
                        // The right soft key enters the story at stage 0 over background 0.
                        GameCanvas.setScreen(99);
                        stage = 0;
                        // The next prologue reveals its text from the first line again.
                        this.prologueReveal = 35;
                        slotIndex = 0;
                        backgroundImage = loadBackground(0);
                        setScene(99);
                    }
                    break;
                case 99:
                    if (isPressed(2097152)) {
                        setScene(50);
                        // setScene has just set menuIndex to 0; without a save the quit prompt
                        // starts on entry 1.
                        if (!saveExists) {
                            menuIndex = 1;
                        }
                    }
                    break;
                case 122:
                    // Left soft key, '5' or fire turns sound and voice on and starts the music;
                    // the right soft key turns both off.
                    if (isPressed(1052688)) {
                        voiceEnabled = true;
                        soundEnabled = true;
                        playSound(0);
                        setScene(1);
                    } else if (isPressed(2097152)) {
                        voiceEnabled = false;
                        soundEnabled = false;
                        setScene(1);
                    }

                    menuIndex = 0;
                    break;
                default:
                    break;
            }

            // Sampled after scene logic and before paint; see paint for how one press reaches
            // both.
            updateKeys();
            this.repaint();
            this.serviceRepaints();
            // Targets at least 60 ms per frame. Example: a 25 ms frame sleeps 35 ms, and a frame
            // measured at 0 ms sleeps the whole 60.
            if ((frameElapsed = System.currentTimeMillis() - frameStartTime) >= 0L && frameElapsed < 60L) {
                try {
                    Thread.sleep(60L - frameElapsed);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        exitApp();
    }

    /**
     * Reached when run() leaves its loop, or from readConfig when the config cannot be read.
     */
    private static void exitApp() {
        midlet.notifyDestroyed();
        midlet.destroyApp(true);
    }

    /**
     * Acts only for indices 0..2, with sound on and a created player. It stops the current music
     * player, makes this one current, loops index 0 forever with setLoopCount(-1), and prefetches
     * first unless the player is already in the PREFETCHED state, 300.
     */
    static void playSound(int index) {
        if (index <= 2) {
            if (!soundEnabled) {
                return;
            }

            if (players[index] == null) {
                return;
            }

            if (index <= 2) {
                if (currentBgm >= 0) {
                    stopSound(currentBgm);
                }

                currentBgm = index;
            } else {
                if (currentSfx >= 0) {
                    stopSound(currentSfx);
                }

                currentSfx = index;
            }

            try {
                if (index == 0) {
                    players[index].setLoopCount(-1);
                }

                if (players[index].getState() != 300) {
                    players[index].prefetch();
                    players[index].start();
                    return;
                }

                players[index].start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Stops the player only in the STARTED state, 400; a null entry returns and any exception is
     * swallowed.
     */
    private static void stopSound(int index) {
        try {
            if (players[index] == null) {
                return;
            }

            if (players[index].getState() == 400) {
                players[index].stop();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * The text is drawn centred at (120, 175) in bold small system font with a 1 px blue outline,
     * whatever the colour and position arguments.
     */
    public static void drawTitle(String text, int outlineColor, int textColor, int x, int y, Graphics graphics) {
        graphics.setFont(Font.getFont(0, 1, 8));
        graphics.setColor(255);
        graphics.drawString(text, 119, 175, 17);
        graphics.drawString(text, 121, 175, 17);
        graphics.drawString(text, 120, 174, 17);
        graphics.drawString(text, 120, 176, 17);
        graphics.setColor(16752384);
        graphics.drawString(text, 120, 175, 17);
    }

    /**
     * The payment form's answer, through PayResultListener: the display goes back to the canvas,
     * and scene 86 is left for the scene that asked when paid, or for the title otherwise.
     */
    static void setStatus(int status) {
        // The scene changes first, so no paint of scene 86 starts another form once the canvas is
        // back.
        setScene(status == STATUS_PAID ? previousScene : 1);
        Display.getDisplay(midlet).setCurrent(MaJiang.canvas);
    }

    /**
     * GameBoard calls this once a frame while it waits on a claim; there is nothing to advance.
     */
    static void tick() {
    }

    /**
     * Ends the betting of GameCanvas screen 17, which nothing opens.
     */
    static void confirmBet() {
        canBet = false;
    }

    /**
     * Only acts when saveStore is open, meaning continue or saveProgress ran earlier this session.
     * Record ids are never reused, so the next save is added under a new id.
     */
    public static void deleteSaveRecord(int unused) {
        try {
            if (saveStore != null && saveStore.getNumRecords() > 0) {
                // The store holds one record, so the first id enumerated is the save.
                saveStore.deleteRecord(saveStore.enumerateRecords(null, null, false).nextRecordId());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes 7 bytes: script, stage, the progress flag, a constant false, slotIndex, then
     * soundEnabled and voiceEnabled stored as 0 for true and 1 for false. Any failure is printed and
     * the progress is not stored.
     */
    private static void saveProgress() {
        try {
            ByteArrayOutputStream bytesOut = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytesOut);
            out.writeByte(dialogScript);
            out.writeByte(stage);
            out.writeBoolean(noStoryProgress);
            out.writeBoolean(false);
            out.writeByte(slotIndex);
            if (soundEnabled) {
                out.write(0);
            } else {
                out.write(1);
            }

            if (voiceEnabled) {
                out.write(0);
            } else {
                out.write(1);
            }

            out.close();
            byte[] data = bytesOut.toByteArray();
            // Opened here when continue has not opened it yet this session.
            if (saveStore == null) {
                try {
                    saveStore = RecordStore.openRecordStore("mj_mj", true);
                } catch (RecordStoreFullException ignored) {
                } catch (RecordStoreNotFoundException ignored) {
                } catch (RecordStoreException ignored) {
                }
            }

            // The store holds one record: the first save adds it, and later saves overwrite it in
            // place, whatever id it was added under.
            if (saveStore.getNumRecords() == 0) {
                saveStore.addRecord(data, 0, data.length);
                saveExists = true;
            } else {
                saveStore.setRecord(saveStore.enumerateRecords(null, null, false).nextRecordId(), data, 0, data.length);
            }

            bytesOut.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * animCounter rises by one per call and the frame is animCounter / divisor; once that would
     * reach the group's frame count both reset to 0. Example: four frames with divisor 4 show
     * frame 0 for counts 1..3, frames 1 to 3 for counts 4..15, and count 16 goes back to frame 0.
     * The counter is shared, so switching groups without setScene carries the count over.
     */
    private static int advanceFrame(int actionId, int groupId, int divisor) {
        if (++animCounter / divisor >= animationTable[actionId][groupId].length) {
            spriteFrame = 0;
            animCounter = 0;
        }

        return spriteFrame = animCounter / divisor;
    }

    /**
     * Three rows of 25 slots, all -1; shuffleWall needs this array to exist.
     */
    static void resetWallTiles() {
        wallTiles = new int[3][25];

        for (int i = 0; i < wallTiles.length; ++i) {
            for (int j = 0; j < wallTiles[i].length; ++j) {
                wallTiles[i][j] = -1;
            }
        }
    }

    /**
     * Each row gets the same mix in order: ten 0s (nine at the start and one at index 24), five
     * 1s, four 2s, three 3s, two 4s and one 5. Then 30 random swaps between indices 1 and 23, so
     * indices 0 and 24 always stay 0.
     */
    static void shuffleWall() {
        int i = 0;

        for (int k = 0; k < wallTiles.length; ++k) {
            while (i < 25) {
                if (i < 9) {
                    wallTiles[k][i] = 0;
                    ++i;
                    continue;
                }

                if (i < 14) {
                    wallTiles[k][i] = 1;
                    ++i;
                    continue;
                }

                if (i < 18) {
                    wallTiles[k][i] = 2;
                    ++i;
                    continue;
                }

                if (i < 21) {
                    wallTiles[k][i] = 3;
                    ++i;
                    continue;
                }

                if (i < 23) {
                    wallTiles[k][i] = 4;
                    ++i;
                    continue;
                }

                if (i < 24) {
                    wallTiles[k][i] = 5;
                    ++i;
                    continue;
                }

                if (i < 25) {
                    wallTiles[k][i] = 0;
                    ++i;
                }
            }

            for (int m = 0; m < 30; ++m) {
                int a = randomRange(1, 23);
                int first = wallTiles[k][a];
                int b = randomRange(1, 23);
                int second = wallTiles[k][b];
                wallTiles[k][a] = second;
                wallTiles[k][b] = first;
            }

            // Restart the fill position for the next row.
            i = 0;
        }
    }

    /**
     * Inclusive at both ends: randomRange(20, 30) is abs(n) % 11 + 20, one of 11 values.
     */
    private static int randomRange(int min, int max) {
        return Math.abs(random.nextInt()) % (max - min + 1) + min;
    }

    /**
     * For each of three seats, seatStreak is 20..30 and seatTiles and seatCounts get seatStreak /
     * 2 entries. seatTiles counts down by 2 from seatStreak, each seatCounts entry is 2..15,
     * seatTotals sums them and seatWins takes the first. Example: a streak of 25 gives 12 entries,
     * 25, 23, ..., 3.
     */
    static void initSeats() {
        roundStarted = false;

        for (int i = 0; i < seatTileCount.length; ++i) {
            seatTileCount[i] = 0;
            seatSizes[i] = 0;
            seatWins[i] = 0;
            seatPairs[i] = 0;
            seatFirst[i] = 0;
            seatTotals[i] = 0;
            seatStreak[i] = randomRange(20, 30);
            seatTiles[i] = new int[seatStreak[i] / 2];
            seatCounts[i] = new int[seatStreak[i] / 2];

            for (int j = 0; j < seatTiles[i].length; ++j) {
                seatTiles[i][j] = seatStreak[i] - j * 2;
                seatCounts[i][j] = randomRange(2, 15);
                seatTotals[i] += seatCounts[i][j];
            }

            seatWins[i] = seatCounts[i][0];
        }
    }

    /**
     * Fills a 360x640 area, larger than the 240x320 screen used elsewhere, and leaves that clip
     * set.
     */
    private static void clearScreenFull() {
        screen.setColor(0);
        screen.setClip(0, 0, 360, 640);
        screen.fillRect(0, 0, 360, 640);
        screen.setClip(0, 0, 360, 640);
    }

    /**
     * Format: an int count and that many UTF titles, then an int count and that many UTF bodies; a
     * failure is printed and leaves the arrays partly filled.
     */
    private void readHelpInfo() {
        DataInputStream in = new DataInputStream(this.getClass().getResourceAsStream(helpPath));

        try {
            int titleCount = in.readInt();
            helpTitles = new String[titleCount];

            for (int i = 0; i < titleCount; ++i) {
                helpTitles[i] = in.readUTF();
                System.out.println(helpTitles[i]);
            }

            int bodyCount = in.readInt();
            helpBodies = new String[bodyCount];

            for (int i = 0; i < bodyCount; ++i) {
                helpBodies[i] = in.readUTF();
                System.out.println(helpBodies[i]);
            }

            in.close();
        } catch (Exception e) {
            System.out.println("readHelpAboutInfo() " + e.getMessage());
        }
    }

    /**
     * Reads /bin/majiang<n>.txt byte by byte and splits at byte 10. Each line's bytes are decoded
     * as UTF-8 only once complete, so multi-byte characters are never cut, and trim drops a
     * trailing carriage return. The last line is added even when empty, and dialogScript and
     * dialogLine reset to 0 only when the read succeeds.
     */
    private void loadDialog(int fileIndex) {
        ByteArrayOutputStream lineBuffer;
        (lineBuffer = new ByteArrayOutputStream()).reset();
        Vector rawLines = new Vector();

        try {
            DataInputStream in = new DataInputStream(this.getClass().getResourceAsStream("/bin/majiang" + fileIndex + ".txt"));

            int c;
            while ((c = in.read()) != -1) {
                if (c == 10) {
                    rawLines.addElement(new String(lineBuffer.toByteArray(), "UTF-8").trim());
                    lineBuffer.reset();
                    continue;
                }

                lineBuffer.write(c);
            }

            rawLines.addElement(new String(lineBuffer.toByteArray(), "UTF-8").trim());
            in.close();
            lineBuffer.close();
            // Rows start as String[5]; a line splitDialog cannot parse, such as an empty one,
            // keeps that row of nulls.
            dialogLines = new String[rawLines.size()][5];

            for (int i = 0; i < dialogLines.length; ++i) {
                try {
                    dialogLines[i] = splitDialog((String) rawLines.elementAt(i));
                } catch (Exception ignored) {
                }
            }

            dialogScript = 0;
            dialogLine = 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Parses "[a][b]...[c&d]": each bracket is one field; the last one is split on '&' and cut into 22-char lines
    private static String[] splitDialog(String text) {
        Vector parts = new Vector();
        Vector lines = new Vector();

        while (true) {
            int end = text.indexOf("]");
            String segment = text.substring(1, end);
            if (end == text.length() - 1) {
                for (; segment.indexOf("&") != -1; segment = segment.substring(segment.indexOf("&") + 1)) {
                    parts.addElement(segment.substring(0, segment.indexOf("&")));
                }

                parts.addElement(segment);

                for (int i = 0; i < parts.size(); ++i) {
                    String part;
                    for (part = (String) parts.elementAt(i); part.length() > 22; part = part.substring(22)) {
                        lines.addElement(part.substring(0, 22));
                    }

                    lines.addElement(part);
                }

                String[] result = new String[lines.size()];

                for (int i = 0; i < result.length; ++i) {
                    result[i] = (String) lines.elementAt(i);
                }

                return result;
            }

            lines.addElement(segment);
            text = text.substring(end + 1);
        }
    }

    /**
     * Set 28 feeds backdropAnim, shadowAnim and revealAnim.
     */
    private static void loadBeginning() {
        loadIndices = new int[]{28};
        loadAnimations();
    }

    /**
     * Set 2 feeds claimAnim.
     */
    static void loadClaimAnim() {
        loadIndices = new int[]{2};
        loadAnimations();
    }

    /**
     * Set 13 feeds scorePanelAnim.
     */
    static void loadScorePanel() {
        loadIndices = new int[]{13};
        loadAnimations();
    }

    /**
     * Sets 19 and 30 feed shopMenuAnim and promptBoxAnim.
     */
    static void loadShopAndPrompt() {
        loadIndices = new int[]{19, 30};
        loadAnimations();
    }

    /**
     * Set 15 feeds cardAnim, which scenes 4, 91, 95, 96 and 97 draw.
     */
    private static void loadCards() {
        loadIndices = new int[]{15};
        loadAnimations();
    }

    /**
     * Set 18 feeds itemMenuAnim.
     */
    static void loadItemMenu() {
        loadIndices = new int[]{18};
        loadAnimations();
    }

    /**
     * Set 17 feeds gameMenuAnim.
     */
    static void loadGameMenu() {
        loadIndices = new int[]{17};
        loadAnimations();
    }

    /**
     * The named image's result is not kept here; set 12 feeds introAnim on action 6 and titleAnim
     * on action menuIndex.
     */
    private static void loadTitle() {
        ScreenPainter.loadNamedImage("fengmian");
        loadIndices = new int[]{12};
        loadAnimations();
    }

    /**
     * Set 16 feeds helpBackAnim.
     */
    private static void loadHelpBack() {
        loadIndices = new int[]{16};
        loadAnimations();
    }

    /**
     * Loads the sets listed in loadIndices, hands the sprite sheets to Skeleton, then builds a new
     * Animation for each field that a listed set feeds, replacing the old one and its progress.
     * Set 0 also takes skeleton 4 for tableAnim, so it must be loaded together with set 4, as
     * scene 99 does.
     */
    private static void loadAnimations() {
        ResourceManager.load("amn", loadIndices);
        Skeleton.setSpriteSheets(ResourceManager.spriteSheets);

        for (int i = 0; i < loadIndices.length; ++i) {
            if (loadIndices[i] == 0) {
                (tableAnim = new Animation()).setAnimation(ResourceManager.skeletons[4], 0);
                (panelAnim = new Animation()).setAnimation(ResourceManager.skeletons[0], 0);
                (panelSlide = new Animation()).setAnimation(ResourceManager.skeletons[0], 1);
                (bettingAnim = new Animation()).setAnimation(ResourceManager.skeletons[0], 2);
                (portraitAnim = new Animation()).setAnimation(ResourceManager.skeletons[0], 3);
                (portraitAltAnim = new Animation()).setAnimation(ResourceManager.skeletons[0], 5);
            }

            if (loadIndices[i] == 28) {
                (backdropAnim = new Animation()).setAnimation(ResourceManager.skeletons[28], 0);
                (shadowAnim = new Animation()).setAnimation(ResourceManager.skeletons[28], 3);
                (revealAnim = new Animation()).setAnimation(ResourceManager.skeletons[28], 1);
            }

            if (loadIndices[i] == 13) {
                (scorePanelAnim = new Animation()).setAnimation(ResourceManager.skeletons[13], 0);
            }

            if (loadIndices[i] == 24) {
                (modeSelectAnim = new Animation()).setAnimation(ResourceManager.skeletons[24], 0);
            }

            if (loadIndices[i] == 29) {
                (loadingAnim = new Animation()).setAnimation(ResourceManager.skeletons[29], 0);
            }

            if (loadIndices[i] == 12) {
                (introAnim = new Animation()).setAnimation(ResourceManager.skeletons[12], 6);
                (titleAnim = new Animation()).setAnimation(ResourceManager.skeletons[12], menuIndex);
            }

            if (loadIndices[i] == 2) {
                (claimAnim = new Animation()).setAnimation(ResourceManager.skeletons[2], 0);
            }

            if (loadIndices[i] == 17) {
                (gameMenuAnim = new Animation()).setAnimation(ResourceManager.skeletons[17], 0);
            }

            if (loadIndices[i] == 18) {
                (itemMenuAnim = new Animation()).setAnimation(ResourceManager.skeletons[18], 0);
            }

            if (loadIndices[i] == 19) {
                (shopMenuAnim = new Animation()).setAnimation(ResourceManager.skeletons[19], 0);
            }

            if (loadIndices[i] == 30) {
                (promptBoxAnim = new Animation()).setAnimation(ResourceManager.skeletons[30], 0);
            }

            if (loadIndices[i] == 15) {
                (cardAnim = new Animation()).setAnimation(ResourceManager.skeletons[15], 0);
            }

            if (loadIndices[i] == 16) {
                (helpBackAnim = new Animation()).setAnimation(ResourceManager.skeletons[16], 0);
            }

            if (loadIndices[i] == 21) {
                (optionAnim = new Animation()).setAnimation(ResourceManager.skeletons[21], menuIndex);
            }

            if (loadIndices[i] == 20) {
                (textAnim = new Animation()).setAnimation(ResourceManager.skeletons[20], 0);
            }

            if (loadIndices[i] == 22) {
                (textBox = new Animation()).setAnimation(ResourceManager.skeletons[22], 0);
            }

            // characterAnims slots map to sets as follows: 1←25, 2←26, 3←4, 4←6, 5←27, 6←10, 7←11,
            // 8←7, 9←5, 10←8, 11←9. Scene 93 loads sets 4, 7, 5, 8 and 6, which fill slots 3, 8,
            // 9, 10 and 4.
            if (loadIndices[i] == 25) {
                characterAnims[1] = new Animation();
                characterAnims[1].setAnimation(ResourceManager.skeletons[25], 0);
            }

            if (loadIndices[i] == 26) {
                characterAnims[2] = new Animation();
                characterAnims[2].setAnimation(ResourceManager.skeletons[26], 0);
            }

            if (loadIndices[i] == 4) {
                characterAnims[3] = new Animation();
                characterAnims[3].setAnimation(ResourceManager.skeletons[4], 0);
            }

            if (loadIndices[i] == 6) {
                characterAnims[4] = new Animation();
                characterAnims[4].setAnimation(ResourceManager.skeletons[6], 0);
            }

            if (loadIndices[i] == 27) {
                characterAnims[5] = new Animation();
                characterAnims[5].setAnimation(ResourceManager.skeletons[27], 0);
            }

            if (loadIndices[i] == 10) {
                characterAnims[6] = new Animation();
                characterAnims[6].setAnimation(ResourceManager.skeletons[10], 0);
            }

            if (loadIndices[i] == 11) {
                characterAnims[7] = new Animation();
                characterAnims[7].setAnimation(ResourceManager.skeletons[11], 0);
            }

            if (loadIndices[i] == 7) {
                characterAnims[8] = new Animation();
                characterAnims[8].setAnimation(ResourceManager.skeletons[7], 0);
            }

            if (loadIndices[i] == 5) {
                characterAnims[9] = new Animation();
                characterAnims[9].setAnimation(ResourceManager.skeletons[5], 0);
            }

            if (loadIndices[i] == 8) {
                characterAnims[10] = new Animation();
                characterAnims[10].setAnimation(ResourceManager.skeletons[8], 0);
            }

            if (loadIndices[i] == 9) {
                characterAnims[11] = new Animation();
                characterAnims[11].setAnimation(ResourceManager.skeletons[9], 0);
            }

            if (loadIndices[i] == 23) {
                (modeAnim = new Animation()).setAnimation(ResourceManager.skeletons[23], menuIndex);
            }

            if (loadIndices[i] == 31) {
                (pickAnim = new Animation()).setAnimation(ResourceManager.skeletons[31], menuIndex);
            }
        }
    }

    /**
     * Until textBox reaches its last frame only the opening box is drawn, at (120, 180). After
     * that come the speaker's portrait, dialogFrame, textAnim and the visible text wrapped at 200
     * px from (20, 274), 20 px per line. Speaker 1 stands at x 67 and rewinds the last other
     * speaker; a speaker above 1 stands at x 180 and switches to action 2 once its current action
     * ends; speaker 0 shows no portrait.
     */
    private void drawDialog(Graphics graphics, int script, int line, boolean typing) {
        // Entry 0 must parse as a byte; a row of nulls or a non-number id throws here.
        byte speaker = Byte.parseByte(this.dialogLines[script][0]);
        String fullText = this.dialogLines[script][line + 1];
        if (typing) {
            // Typewriter effect: reveal one more character every fourth call
            if (typeTick++ % 4 == 0) {
                // The index is clamped to the text length. Example: for a 5-character line the
                // reveal goes 1, 2, 3, 4 characters. At 4 the check below clears lineTyping,
                // and the next call draws the full text with typing off.
                if (dialogCharIndex++ >= fullText.length() - 1) {
                    dialogCharIndex = fullText.length();
                }

                this.dialogText = fullText.substring(0, dialogCharIndex);
                typeTick = 0;
            }

            if (fullText.length() - 1 == dialogCharIndex) {
                this.lineTyping = false;
            }

            if (typeTick > 2000) {
                typeTick = 0;
            }
        } else {
            this.dialogText = fullText;
        }

        // The visible prefix is wrapped on every paint, so the lines grow as characters appear.
        String[] lines = ScreenPainter.splitLines(this.dialogText, ScreenPainter.dialogFont, 200);
        if (textBox.isLastFrame()) {
            if (speaker == 1) {
                if (dialogSpeaker > 0) {
                    characterAnims[dialogSpeaker].resetFrame();
                }
            } else {
                dialogSpeaker = speaker;
            }

            if (speaker > 1) {
                // Speaker values index characterAnims directly, so every speaker id in a script must
                // be a slot loadAnimations has filled (1..11).
                if (characterAnims[speaker].isLastFrame()) {
                    characterAnims[speaker].draw(graphics, 180, 270, false);
                    characterAnims[speaker].setAction(2);
                } else {
                    characterAnims[speaker].draw(graphics, 180, 270, false);
                }
            } else if (speaker == 1) {
                characterAnims[speaker].draw(graphics, 67, 270, false);
            }

            graphics.drawImage(dialogFrame, 0, 269, 0);
            textAnim.draw(graphics, 225, 310, false);

            for (int i = 0; i < lines.length; ++i) {
                drawOutlinedText(lines[i], 20, 274 + i * 20, 3242699, 16777215);
            }
            return;
        }

        textBox.draw(graphics, 120, 180, false);
    }

    /**
     * Wraps at 200 px and starts at y 71, stepping 15 px (17 with leftAlignedText). clipHeight cuts
     * off everything below it, which is how scene 98 reveals the text.
     */
    private static void drawPageText(String text, int color, int y, int arrowFlag, int width, int clipHeight) {
        if (pageLines == null) {
            pageLines = wrapText(text, smallFont, 200);
        }

        pageCount = (pageLines.length - 1) / 15 + 1;
        if (pageIndex >= pageCount || pageIndex < 0) {
            pageIndex = (pageIndex + pageCount) % pageCount;
        }

        int start = pageIndex * 15;

        for (int i = 0; i < 15 && start + i < pageLines.length; ++i) {
            if (!leftAlignedText) {
                drawTextClipped(pageLines[start + i], (240 - smallFont.stringWidth(pageLines[start + i])) / 2, 70 + i * 15 + 1, 12779519, -1, 240, clipHeight);
            } else {
                drawTextClipped(pageLines[start + i], 45, 70 + i * 17 + 1, 12779519, -1, 240, clipHeight);
            }
        }
    }

    /**
     * Difficulties above 2 use reveal action 6 and shadow action 8. The lower ones keep the
     * actions already set. The opponent portrait is characterAnims[opponentIndex], which switches to action
     * 2 once its current action finishes.
     */
    public static void drawOpponent(Graphics graphics) {
        if (difficulty != 0 && difficulty != 1 && difficulty != 2) {
            if (revealAnim.actionId != 6) {
                revealAnim.setAction(6);
            }

            if (revealAnim.isLastFrame()) {
                if (shadowAnim.actionId != 8) {
                    shadowAnim.setAction(8);
                }

                shadowAnim.draw(graphics, 120, 160, false);
                if (characterAnims[opponentIndex].isLastFrame()) {
                    if (characterAnims[opponentIndex].actionId != 2) {
                        characterAnims[opponentIndex].setAction(2);
                    }

                    characterAnims[opponentIndex].draw(graphics, 135, 165, false);
                    return;
                }

                characterAnims[opponentIndex].draw(graphics, 135, 165, false);
                return;
            }

            revealAnim.draw(graphics, 120, 160, false);
            return;
        }

        if (revealAnim.isLastFrame()) {
            shadowAnim.draw(graphics, 120, 160, false);
            if (characterAnims[opponentIndex].isLastFrame()) {
                if (characterAnims[opponentIndex].actionId != 2) {
                    characterAnims[opponentIndex].setAction(2);
                }

                characterAnims[opponentIndex].draw(graphics, 135, 165, false);
                return;
            }

            characterAnims[opponentIndex].draw(graphics, 135, 165, false);
            return;
        }

        revealAnim.draw(graphics, 120, 160, false);
    }

    public static void drawClaimAnim(Graphics graphics) {
        claimAnim.draw(graphics, 120, 160, false);
    }

    private static void drawCardTable(Graphics graphics) {
        cardAnim.draw(graphics, 120, 160, false);
    }

    private static void drawHelpBack(Graphics graphics) {
        helpBackAnim.draw(graphics, 120, 160, false);
    }

    /**
     * A 10 by 20 grid of cardBackImage shifted up and left by offset / 2, so the pattern drifts
     * diagonally as frameCounter rises and jumps back when it returns to 0. Example: at
     * frameCounter 100 every tile moves 50 px up and left.
     */
    private static void drawTiledBack(Graphics graphics, int offset) {
        for (int j = 0; j < 10; ++j) {
            for (int k = 0; k < 20; ++k) {
                graphics.drawImage(cardBackImage, j * cardBackImage.getWidth() - offset / 2, k * cardBackImage.getHeight() - offset / 2, 0);
            }
        }
    }

    /**
     * Draws modeAnim at (50, 25) on action modeIndex, calling setAction only when the action
     * changes.
     */
    public static void drawModeAnim(Graphics graphics) {
        if (modeAnim.actionId != modeIndex) {
            modeAnim.setAction(modeIndex);
        }

        modeAnim.draw(graphics, 50, 25, false);
    }

    public static void drawScorePanel(Graphics graphics) {
        scorePanelAnim.draw(graphics, 120, 160, false);
    }

    public static void drawPromptBox(Graphics graphics) {
        promptBoxAnim.draw(graphics, 120, 170, false);
    }

    /**
     * The config format is: a byte n, then n flag bytes, then a byte m, then m UTF strings. At
     * least one string is required. The strings are joined with '|' into aboutText so that wrapText
     * breaks between them. Any failure exits the app.
     */
    private void readConfig() {
        DataInputStream in = new DataInputStream(this.getClass().getResourceAsStream(configPath));

        try {
            configFlags = new int[configCount = in.readByte()];

            for (int i = 0; i < configCount; ++i) {
                configFlags[i] = in.readByte();
            }

            byte textCount = in.readByte();
            configTexts = new String[textCount];

            for (int i = 0; i < textCount; ++i) {
                configTexts[i] = in.readUTF();
            }

            aboutText = configTexts[0];

            for (int i = 1; i < configTexts.length; ++i) {
                aboutText = aboutText + "|" + configTexts[i];
            }

            in.close();
        } catch (Exception e) {
            exitApp();
            System.out.println("\u975e\u6cd5\u64cd\u4f5c->>" + e.getMessage());
        }
    }

    /**
     * Indices 0..3 load bj1 to bj4 into backgroundImage; any other index returns the image already
     * held.
     */
    private static Image loadBackground(int index) {
        switch (index) {
            case 0:
                backgroundImage = ScreenPainter.loadNamedImage("bj1");
                break;
            case 1:
                backgroundImage = ScreenPainter.loadNamedImage("bj2");
                break;
            case 2:
                backgroundImage = ScreenPainter.loadNamedImage("bj3");
                break;
            case 3:
                backgroundImage = ScreenPainter.loadNamedImage("bj4");
                break;
            default:
                break;
        }

        return backgroundImage;
    }

    /**
     * Writes record 1 of the store called name, whatever slot is. For saveName the payload is what
     * PaymentLauncher.saveFlags writes; for any other name no payload is built.
     */
    public static boolean saveSlot(String name, int slot) {
        try {
            ByteArrayOutputStream bytesOut = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytesOut);
            byte[] data;

            if (name.equals(saveName)) {
                PaymentLauncher.saveFlags(out);
                data = bytesOut.toByteArray();
            } else {
                data = null;
            }

            writeRecord(name, 1, data);
            bytesOut.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Pads the store with one-byte records until recordId exists, then overwrites it and closes
     * the store. Example: an empty store with id 1 first gets one {0} record, id 1, which
     * setRecord then replaces.
     */
    private static boolean writeRecord(String recordName, int recordId, byte[] data) {
        try {
            RecordStore store;
            if ((store = RecordStore.openRecordStore(recordName, true)) == null) {
                return false;
            }

            while (store.getNumRecords() < recordId) {
                store.addRecord(new byte[]{0}, 0, 1);
            }

            store.setRecord(recordId, data, 0, data.length);
            store.closeRecordStore();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * True when record 1 of the store exists and, for saveName, PaymentLauncher reads its flags
     * without an exception; the flag values are not checked here. Scenes 92 and 94 take true as
     * paid.
     */
    public static boolean readSlot(String name, int slot) {
        try {
            byte[] data;
            if ((data = readRecord(name, 1)) == null) {
                return false;
            }

            DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
            if (name.equals(saveName)) {
                PaymentLauncher.loadFlags(in);
            }

            in.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Opens the store, creating it when missing, and returns null when it holds fewer than
     * recordId records.
     */
    private static byte[] readRecord(String recordName, int recordId) {
        try {
            RecordStore store;
            if ((store = RecordStore.openRecordStore(recordName, true)) == null || store.getNumRecords() < recordId) {
                return null;
            }

            byte[] data = store.getRecord(recordId);
            store.closeRecordStore();
            return data;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
