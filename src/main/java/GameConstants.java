/**
 * Layout rectangles, round limits and the texts of the table and the story. drawFrame reads a
 * rectangle's entries 1..4 as x, y, width and height.
 */
public interface GameConstants
{
    /**
     * The whole 240 by 320 screen; entry 0 lies outside the entries drawFrame reads.
     */
    int[] FULL_RECT = {0, 0, 0, 240, 320};
    /**
     * The band across the upper table where banners and practice hints show.
     */
    int[] bannerPos = {0, 0, 60, 240, 120};
    /**
     * Per ladder round, the percentage (0..99, inclusive) of games that are lucky rounds.
     */
    int[][] limits = {{9}, {6}, {3}};
    /**
     * 1..4 prompt the items in use, 5 heads the shop caption, 6 and 7 tell that the money is
     * short.
     */
    String[] HINTS = {
            "",
            "\u4e0a\u4e0b\u952e\u9009\u62e9\u5bf9\u624b\u6216\u81ea\u5df1,\u5de6\u53f3\u952e\u9009\u724c,5\u952e\u4ea4\u6362",
            "\u5bf9\u65b9\u7684\u724c\u5c06\u53d8\u6210\u4f60\u7684\u724c,5\u952e\u786e\u5b9a\u4ea4\u6362,\u53f3\u8f6f\u952e\u8fd4\u56de",
            "\u5de6\u53f3\u952e\u9009\u62e9\u60f3\u8981\u7684\u724c,5\u952e\u786e\u5b9a",
            "\u672c\u5c40\u80e1\u724c\u756a\u6570\u52a0\u500d,5\u952e\u786e\u5b9a",
            "\u9053\u5177\u5546\u5e97:",
            "\u60a8\u7684\u94b1\u4e0d\u591f\u4e86,\u4e0d\u80fd\u8d2d\u4e70\u8fd9\u4e2a\u9053\u5177",
            "\u60a8\u7684\u94b1\u4e0d\u591f\u4e86,\u6309\u786e\u5b9a\u8fd4\u56de\u6e38\u620f"
    };
    /**
     * The blurbs of the five free-play modes; mode 0 is free.
     */
    String[] MODE_TEXTS = {
            "\u514d\u8d39\u6a21\u5f0f|\u4e0e\u65b0\u624b\u5bf9\u5c40,\u968f\u65f6\u53ef\u73a9",
            "\u4e2d\u7ea7\u6a21\u5f0f|\u5bf9\u624b\u7a0d\u5f3a,\u9700\u8981\u4ed8\u8d39",
            "\u9ad8\u7ea7\u6a21\u5f0f|\u5bf9\u624b\u5f88\u5f3a,\u9700\u8981\u4ed8\u8d39",
            "\u5927\u5e08\u6a21\u5f0f|\u9ad8\u624b\u5bf9\u51b3,\u9700\u8981\u4ed8\u8d39",
            "\u738b\u8005\u6a21\u5f0f|\u6700\u5f3a\u5bf9\u624b,\u9700\u8981\u4ed8\u8d39"
    };
    /**
     * The story prologue, revealed line by line in scene 98.
     */
    String[] INTRO_TEXTS = {
            "\u6211\u53eb\u5c0f\u6797,\u4ece\u5c0f\u8ddf\u7237\u7237\u5b66\u6253\u9ebb\u5c06.|\u7237\u7237\u8d70\u540e\u7559\u4e0b\u4e00\u526f\u65e7\u724c|\u548c\u4e00\u5c01\u4fe1:|\u53bb\u57ce\u91cc\u7684\u724c\u9986\u770b\u770b\u5427.|\u4e8e\u662f\u6211\u80cc\u8d77\u884c\u56ca,|\u8d70\u8fdb\u4e86\u4e00\u5bb6\u53c8\u4e00\u5bb6\u724c\u9986,|\u5411\u90a3\u91cc\u7684\u9ad8\u624b\u53d1\u8d77\u6311\u6218."
    };
    /**
     * The names of the practice hands that GameCanvas.hintsFirst and hintsSecond hint at.
     */
    String[] hintNames = {
            "\u7ec3\u4e60:\u5355\u9493\u516b\u997c", "\u7ec3\u4e60:\u8fb9\u5f20\u4e09\u4e07", "\u7ec3\u4e60:\u5355\u9493\u53d1\u8d22",
            "\u7ec3\u4e60:\u4e5d\u83b2\u5b9d\u706f", "\u7ec3\u4e60:\u8fb9\u5f20\u4e03\u6761", "\u7ec3\u4e60:\u5341\u4e09\u5e7a"
    };
    /**
     * Six practice captions in the same form as hintNames, though not in the same order.
     */
    String[] tipTexts = {
            "\u7ec3\u4e60:\u8fb9\u5f20\u4e09\u4e07", "\u7ec3\u4e60:\u53cc\u78b0\u56db\u4e07\u767d\u677f", "\u7ec3\u4e60:\u5355\u9493\u767d\u677f",
            "\u7ec3\u4e60:\u5355\u9493\u53d1\u8d22", "\u7ec3\u4e60:\u5355\u9493\u4e5d\u997c", "\u7ec3\u4e60:\u5355\u9493\u4e5d\u997c"
    };
}
