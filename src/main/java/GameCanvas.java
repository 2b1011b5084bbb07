/*
 * Runs a two-seat mahjong table as a tick-driven state machine kept in the static field state:
 * update advances timers and moves between screens, handleInput turns key presses into menu, item,
 * shop and betting actions or into keyPressed flags, and paint draws whatever the current state
 * shows. The wall is a 34-entry count per tile kind, which drawTile and takeTile draw from, and
 * discards go into placedHistory through placeTile, which also passes the turn. Two GameBoard
 * objects hold the hands, and during play update calls only the board whose turn it is. Money,
 * ladder stages, owned items and animations live in static fields of GameState that these methods
 * read and change. startGame must run before play, since it creates playerBoard, refills the wall
 * and loads the tile images; most screen changes go through setScreen, which first releases what
 * the other screens hold.
 */
import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Implements GameConstants so the tables used here, such as limits, HINTS and bannerPos, can also
 * be reached unqualified.
 */
public final class GameCanvas implements GameConstants {
	// 番种名称
	private static String[] fanNames = {
		"大三元", "大四喜", "绿 一 色", "九莲宝灯",
		"四 杠", "连 七 对", "十 三 幺", "清 幺 九",
		"小 四 喜", "小 三 元", "字 一 色", "四 暗 刻",
		"一色双龙会", "一色四同顺", "一色四节高", "一色四步高",
		"三 杠", "混 幺 九", "七 对", "七星不靠",
		"全 双 刻", "清 一 色", "一色三同顺", "一色三节高",
		"全 大", "全 中", "全 小", "清 龙",
		"三色双龙会", "一色三步高", "全 带 五", "三 同 刻",
		"三 暗 刻", "全 不 靠", "组 合 龙", "大 于 五",
		"小 于 五", "三 风 刻", "花 龙", "推 不 倒",
		"三色三同顺", "三色三节高", "无 番 和", "妙手回春",
		"海底捞月", "杠上开花", "抢 杠 和", "碰 碰 和",
		"混 一 色", "三色三步高", "五 门 齐", "全 求 人",
		"双 暗 杠", "双 箭 刻", "全 带 幺", "不 求 人",
		"双 明 杠", "和 绝 张", "箭 刻", "圈 风 刻",
		"门 风 刻", "门 前 清", "平 和", "四 归一",
		"双 同 刻", "双 暗 刻", "暗 杠", "断 幺",
		"一 般 高 ", "喜 相 逢", "连 六 ", "老 少 副",
		"幺 九 刻", "明 杠", "缺 一 门", "无 字",
		"边 张", "坎 张", "单 钓", "自 摸",
		"花 牌"
	};

	// 各番种对应的番数
	static int[] fanPoints = {
		88, 88, 88, 88,
		88, 88, 88, 64,
		64, 64, 64, 64,
		64, 48, 48, 32,
		32, 32, 24, 24,
		24, 24, 24, 24,
		24, 24, 24, 16,
		16, 16, 16, 16,
		16, 12, 12, 12,
		12, 12, 8, 8,
		8, 8, 8, 8,
		8, 8, 8, 6,
		6, 6, 6, 6,
		6, 6, 4, 4,
		4, 4, 2, 2,
		2, 2, 2, 2,
		2, 2, 2, 2,
		1, 1, 1, 1,
		1, 1, 1, 1,
		1, 1, 1, 1,
		1
	};

	/**
	 * Shared with both GameBoard instances and used for the lucky-round roll and for drawTile.
	 */
	private Random random;

	/**
	 * Values used here include 12 for the deal animation, 1 for play, 2 for the win or loss
	 * picture, 3 for a drawn game, 4 for the score list, 5 between hands, 7 and 8 for ladder
	 * screens, and 17 for betting.
	 */
	public static int state;
	/**
	 * Holds 34 face images cut from the tile sheet; the index is the tile kind 0 to 33.
	 */
	static Image[] tileFaces;
	/**
	 * Holds 34 back images cut from the same sheet, 56 pixels below the faces and indexed the same
	 * way.
	 */
	static Image[] tileBacks;
	static Image pointerImage;
	static Image pointerSmall;
	static Image frameNormal;
	static Image frameBig;
	static Image frameSmall;

	// 输赢图片
	private static Image winImage;
	/**
	 * loseImage and drawnImage, like winImage, load on first use in paint and are cleared each
	 * tick of play, so every result loads its picture again.
	 */
	private static Image loseImage;
	private Image drawnImage;
	/**
	 * Loaded on first call of drawPassImage and kept afterwards.
	 */
	static Image passImage;
	/**
	 * Two 13 by 9 frames cut side by side from the arrow sheet.
	 */
	static Image[] arrowImages;
	private static String[] fanLabels;
	/**
	 * Set by every setScreen call that leaves or skips screen 4, and cleared once the score screen
	 * has filled its translucent overlay, so the overlay is drawn once per visit.
	 */
	private static boolean needsRedraw;
	private static boolean initialized = false;
	/**
	 * Item entry k in the item menu activates itemActive[(k + 1) % 5]: 1 swaps one tile, 2 swaps
	 * both hands, 3 picks the next tile, 4 doubles the score, and 0 starts the screen shake. Entry
	 * k spends ownedItems[k].
	 */
	public boolean[] itemActive;
	/**
	 * Set when the doubling item is switched on; showScore and settlement double the fan count
	 * while it holds, and startGame clears it.
	 */
	private boolean doubleMode;
	/**
	 * Only one of the two seat flags is true at a time; it chooses which cursor the step keys move
	 * while swapping one tile.
	 */
	public boolean secondSeatActive = false;
	public boolean firstSeatActive = true;
	/**
	 * Positions in playerBoard.hand and opponentBoard.hand for the one-tile swap; they wrap within
	 * each board's handSize.
	 */
	public int firstSeatCursor;
	public int secondSeatCursor;
	/**
	 * Static, so the game menu state survives when a new hand is dealt on this canvas.
	 */
	static boolean gameMenuOpen;
	public boolean itemMenuOpen;
	public boolean shopOpen;
	public boolean noMoneyShown;

	/**
	 * True once the item menu was opened by its own key; backing out of the item menu then closes
	 * everything instead of returning to the game menu.
	 */
	private boolean itemMenuDirect;
	/**
	 * One cursor shared by the game menu (0 to 5), the item menu (0 to 4) and the shop (0 to 4);
	 * each opening resets it to 0.
	 */
	private int menuIndex;

	/**
	 * Copies left of each of the 34 kinds; startGame sets 4 each, for 136 tiles.
	 */
	private int[] tileCounts;
	// 桌面上打出的牌记录，偶数位与奇数位分属两家
	private int[] placedHistory;
	/**
	 * Counts every placement, including ones later withdrawn by undoPlace, so slot parity keeps
	 * matching the player who placed it.
	 */
	public static int placedCount;
	public int lastTile;
	/**
	 * 0 is the player's turn and 1 the opponent's; placeTile flips it after each placement.
	 */
	private static int currentPlayer;
	private static GameBoard playerBoard;
	private static GameBoard opponentBoard;
	/**
	 * handleInput sets indices 0, 2, 3 and 4, and update clears all five at its end, so a flag
	 * lasts until the next update.
	 */
	public boolean[] keyPressed;
	private int arrowFrame;
	/**
	 * Counts ticks in the timed states 2, 3, 4, 5, 7 and 16; each of these compares it against its
	 * own limit.
	 */
	private int frameTimer;
	/**
	 * Set when a win climbs a ladder stage and cleared once the state 7 screen moves on.
	 */
	private boolean stageReached;
	/**
	 * Rolled once per deal in startGame from limits[ladderRound][0].
	 */
	static boolean luckyRound;
	/**
	 * Advanced by paint on the deal screen and reset by update when it reaches 35, so the
	 * animation length depends on paint calls.
	 */
	private static int dealTick;
	// 屏幕抖动时的偏移
	private int shakeOffset = 3;
	static boolean shaking;
	/**
	 * A shake lasts shakeFrames + 1 frames because the test uses the value before decrement: 5
	 * frames the first time, then 9 after it is reset to 8.
	 */
	private int shakeFrames = 4;
	/**
	 * Reset when dealing ends; the practice hint banner shows while it is below 30.
	 */
	private int bannerFrames;
	private String hintText = "就您目前的牌型来看，您还需要一张";
	/**
	 * Indexed by practiceSecondHand when practiceList is 1, and appended to hintText for the
	 * banner.
	 */
	private String[] hintsSecond = { "【三万】才可以胡牌", "【四万或者白板】才可以胡牌", "【白板】才可以胡牌", "【发财】才可以胡牌",
			"【九饼】才可以胡牌", "【九饼】才可以胡牌" };
	/**
	 * Indexed by practiceFirstHand when practiceList is 0.
	 */
	private String[] hintsFirst = { "【八饼】才可以胡牌", "【三万】才可以胡牌", "【发财】才可以胡牌", "【一万到九万其中任意一张】才可以胡牌",
			"【七条】才可以胡牌", "【任意一张幺九牌或者字牌】才可以胡牌" };
	private StringBuffer scoreBuffer;
	private String scoreText;
	/**
	 * Marks that the score screen has paid out for this hand; it prevents a second payment and
	 * starts the 20-tick exit timer in update, and clearRound resets it.
	 */
	static boolean settled;
	/**
	 * The tile kind shown by the tile chooser; every move skips kinds with no copies left.
	 */
	private static int tileCursor;
	static boolean tileDrawn;

	/**
	 * opponentBoard is created once here. startGame rebuilds playerBoard for every this.
	 */
	public GameCanvas() {
		// One count per tile kind, 34 in all.
		tileCounts = new int[34];
		placedHistory = new int[110];
		keyPressed = new boolean[5];
		random = new Random();
		itemActive = new boolean[5];
		// opponentBoard is static, so each new canvas replaces the board any earlier canvas used.
		opponentBoard = new GameBoard(this, 1, random);
	}

	// 开始一局：首次载入图片资源，然后重置牌墙与状态
	public final void startGame() {
		// The images are static, so only the first startGame loads them; later hands reuse them.
		if (tileFaces == null) {
			tileFaces = new Image[34];
			tileBacks = new Image[34];
			arrowImages = new Image[2];
			fanLabels = new String[81];

			try {
				Image sheet = Image.createImage("/bin/mj.png");
				for (int index = 0; index < 34; ++index) {
					// The sheet is a grid of 10 by 14 cells, 9 per row. For example kind 13 comes
					// from x 40, y 14.
					tileFaces[index] = Image.createImage(sheet, index % 9 * 10, index / 9 * 14, 10, 14, 0);
				}
				// 牌背
				for (int index = 0; index < 34; ++index) {
					// The backs start 4 rows of 14 pixels lower, so kind 13's back comes from x
					// 40, y 70.
					tileBacks[index] = Image.createImage(sheet, index % 9 * 10, index / 9 * 14 + 56, 10, 14, 0);
				}
				pointerImage = Image.createImage(sheet, 1, 138, 13, 22, 0);
				frameBig = Image.createImage(sheet, 78, 138, 18, 27, 0);
				pointerSmall = Image.createImage(sheet, 13, 138, 13, 21, 0);
				frameNormal = Image.createImage(sheet, 26, 138, 14, 23, 0);
				frameSmall = Image.createImage(sheet, 39, 138, 13, 22, 0);
				Image.createImage(sheet, 37, 130, 16, 27, 0);
				Image.createImage(sheet, 52, 138, 13, 26, 0);
				for (int index = 0; index < fanNames.length; index++) {
					fanLabels[index] = fanNames[index];
				}
				Image arrowSheet = Image.createImage("/bin/arrow.png");
				for (int index = 0; index < 2; ++index) {
					arrowImages[index] = Image.createImage(arrowSheet, index * 13, 0, 13, 9, 0);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		for (int index = 0; index < 34; ++index) {
			this.tileCounts[index] = 4;
		}
		for (int index = 0; index < 110; ++index) {
			this.placedHistory[index] = -1;
		}
		placedCount = 0;
		this.lastTile = -1;
		this.frameTimer = 0;
		placedCount = 0;
		lastTile = -1;
		currentPlayer = 0;
		arrowFrame = 0;
		shopOpen = false;
		noMoneyShown = false;
		itemMenuOpen = false;
		gameMenuOpen = false;
		playerBoard = null;
		playerBoard = new GameBoard(this, 0, random);
		luckyRound = false;
		// The mask clears the sign bit, so roll is 0 to 99. With a limit of 30, the values 0 to 30
		// hit, 31 of 100.
		int roll = (this.random.nextInt() & 0x7fffffff) % 100;
		if (roll <= GameConstants.limits[GameState.ladderRound][0]) {
			luckyRound = true;
		}
		// The player is dealt before the opponent.
		playerBoard.deal();
		opponentBoard.deal();
		opponentBoard.state = 0;
		playerBoard.state = 0;
		playerBoard.handReady = false;
		playerBoard.readyDeclared = false;
		opponentBoard.handReady = false;
		opponentBoard.readyDeclared = false;
		doubleMode = false;
		GameState.loadClaimAnim();
		GameState.loadGameMenu();
		GameState.loadItemMenu();
		GameState.loadShopAndPrompt();

		// Clearing every item flag makes sure no item carries into the new hand.
		for (int index2 = 0; index2 < itemActive.length; index2++) {
			itemActive[index2] = false;
		}
	}

	public final void update() {
		// The deal animation lasts 35 ticks. After that, play starts and both boards sort their
		// hands.
		if (state == 12) {
			if (dealTick == 35) {
				dealTick = 0;
				setScreen(1);
				playerBoard.sortHand();
				opponentBoard.sortHand();
				bannerFrames = 0;
			}
		} else if (state == 1) {
			// Dropping the result pictures here makes paint load them again for the next result.
			winImage = null;
			loseImage = null;
			drawnImage = null;
			// A board in state 4 has won; until then only the board whose turn it is gets updated
			// each tick.
			if (playerBoard.state != 4 && opponentBoard.state != 4) {
				if (currentPlayer == 0) {
					playerBoard.update();
				} else {
					opponentBoard.update();
				}
			} else {
				if (playerBoard.state == 4) {
					// The sound plays only for the player's own win.
					GameState.playSound(2);
				}
				state = 2;
				GameState.roundCount++;
				// itemActive[0] is the shake item, which is cleared when a hand ends.
				itemActive[0] = false;
				GameBoard.blinkTick = 0;
			}
		} else if (state != 10) {
			// A drawn game shows for 40 ticks, then goes to the between-hands screen, or in the
			// paid mode to scene 10 with phase 1.
			if (state == 3) {
				frameTimer++;
				if (frameTimer == 40) {
					if (!GameState.paidFlag) {
						setScreen(5);
					} else {
						GameState.setScene(10);
						GameState.phase = 1;
					}
					frameTimer = 0;
					GameState.roundCount++;
				}
			} else if (state == 2) {
				frameTimer++;
				if (frameTimer >= 30) {
					setScreen(4);
					frameTimer = 0;
				}
			} else if (state == 4) {
				// The timer runs only after settlement, so the score list stays until the player
				// confirms it, then 20 more ticks pass.
				if (settled) {
					++frameTimer;
				}
				if (frameTimer == 20 && settled) {
					frameTimer = 0;
					if (playerBoard.state == 4) {
						if (!GameState.paidFlag) {
							if (GameState.opponentMoney >= 0 && settled) {
								if (GameState.ladderRound == 0) {
									// The stage thresholds add up. Reaching stage 1 needs
									// startMoney - opponentMoney to cover stageCosts[0], and stage 2 needs
									// stageCosts[0] + stageCosts[1]. Each check also needs the stage
									// just below, so one win can climb several stages in a row.
									if (GameState.startMoney[0] - GameState.opponentMoney >= GameState.stageCosts[0] && GameState.ladderStage == -1) {
										GameState.ladderStage++;
										if (GameState.stagesDone[GameState.ladderRound] == 0) {
											GameState.stagesDone[GameState.ladderRound]++;
										}
										stageReached = true;
									}
									if (GameState.startMoney[0] - GameState.opponentMoney >= GameState.stageCosts[1] + GameState.stageCosts[0] && GameState.ladderStage == 0) {
										GameState.ladderStage++;
										if (GameState.stagesDone[GameState.ladderRound] == 1) {
											GameState.stagesDone[GameState.ladderRound]++;
										}
										stageReached = true;
									}
									if (GameState.startMoney[0] - GameState.opponentMoney >= GameState.stageCosts[0] + GameState.stageCosts[1] + GameState.stageCosts[2] && GameState.ladderStage == 1) {
										GameState.ladderStage++;
										if (GameState.stagesDone[GameState.ladderRound] == 2) {
											GameState.stagesDone[GameState.ladderRound]++;
										}
										stageReached = true;
									}
								} else if (GameState.ladderRound == 1) {
									// The second round uses stageCosts[3..5] and stages 2 to 4. The
									// third round below uses stageCosts[6..8] and stages 5 to 7.
									if (GameState.startMoney[1] - GameState.opponentMoney >= GameState.stageCosts[3] && GameState.ladderStage == 2) {
										GameState.ladderStage++;
										if (GameState.stagesDone[GameState.ladderRound] == 0) {
											GameState.stagesDone[GameState.ladderRound]++;
										}
										stageReached = true;
									}
									if (GameState.startMoney[1] - GameState.opponentMoney >= GameState.stageCosts[3] + GameState.stageCosts[4] && GameState.ladderStage == 3) {
										GameState.ladderStage++;
										if (GameState.stagesDone[GameState.ladderRound] == 1) {
											GameState.stagesDone[GameState.ladderRound]++;
										}
										stageReached = true;
									}
									if (GameState.startMoney[1] - GameState.opponentMoney >= GameState.stageCosts[3] + GameState.stageCosts[4] + GameState.stageCosts[5] && GameState.ladderStage == 4) {
										GameState.ladderStage++;
										if (GameState.stagesDone[GameState.ladderRound] == 2) {
											GameState.stagesDone[GameState.ladderRound]++;
										}
										stageReached = true;
									}
								}
								if (GameState.ladderRound == 2) {
									if (GameState.startMoney[2] - GameState.opponentMoney >= GameState.stageCosts[6] && GameState.ladderStage == 5) {
										GameState.ladderStage++;
										if (GameState.stagesDone[GameState.ladderRound] == 0) {
											GameState.stagesDone[GameState.ladderRound]++;
										}
										stageReached = true;
									}
									if (GameState.startMoney[2] - GameState.opponentMoney >= GameState.stageCosts[6] + GameState.stageCosts[7] && GameState.ladderStage == 6) {
										GameState.ladderStage++;
										if (GameState.stagesDone[GameState.ladderRound] == 1) {
											GameState.stagesDone[GameState.ladderRound]++;
										}
										stageReached = true;
									}
									if (GameState.startMoney[2] - GameState.opponentMoney >= GameState.stageCosts[6] + GameState.stageCosts[7] + GameState.stageCosts[8] && GameState.ladderStage == 7) {
										GameState.ladderStage++;
										if (GameState.stagesDone[GameState.ladderRound] == 2) {
											GameState.stagesDone[GameState.ladderRound]++;
										}
										stageReached = true;
									}
								}
								// Stages 2 and 5 mark the end of a round's three steps. The state
								// 7 handlers move to the next ladderRound when the stage is 2 or 5.
								if (GameState.ladderStage == 2) {
									// These flags unlock the next ladder round, and are read
									// outside this class.
									GameState.roundUnlocked[1] = true;
								}
								if (GameState.ladderStage == 5) {
									GameState.roundUnlocked[2] = true;
								}
								if (stageReached) {
									setScreen(5);
								} else {
									state = 5;
									setScreen(5);
								}
								doubleMode = false;
							}
						} else {
							GameState.setScene(10);
							GameState.phase = 3;
						}
						// clearRound runs on every path where the player won, so the next visit
						// starts with fresh score text and settled cleared.
						clearRound();
					} else if (opponentBoard.state == 4) {
						// When the opponent wins, money at 0 goes to screen 16 and money above 0
						// goes on to the next this. Negative money matches neither branch.
						if (GameState.money > 0) {
							setScreen(5);
						} else if (GameState.money == 0) {
							"true".equals(GameState.saveSlots[5]);
							setScreen(16);
						}
						clearRound();
					}
				}
			} else if (state != 7 && state == 5) {
				if (++frameTimer >= 20) {
					GameState.pageLines = null;
					startGame();
					setScreen(12);
					currentPlayer = 0;
				}
			} else if (state == 7) {
				// The ladder screen waits 59 ticks; a finished round's stage moves on to the next
				// round with that round's opening opponent money, and stage 8 goes to screen 15.
				if (++frameTimer > 58) {
					frameTimer = 0;
					if (GameState.ladderStage != 2 && GameState.ladderStage != 5) {
						if (GameState.ladderStage == 8) {
							setScreen(15);
						}
					} else {
						GameState.ladderRound++;
						GameState.opponentMoney = GameState.startMoney[GameState.ladderRound];
						GameState.pageLines = null;
						setScreen(8);
					}
					stageReached = false;
				}
			} else if (state == 15) {
				GameState.setScene(1);
			} else if (state == 16 && ++frameTimer > 30) {
				GameState.setScene(1);
				GameState.deleteSaveRecord(1);
				GameState.saveExists = false;
			}
		}

		// Every key flag is cleared at the end of each tick whatever the state, so boards see a
		// press for one update only.
		int idx = 0;
		while (idx < 5) {
			keyPressed[idx] = false;
			++idx;
		}
	}

	/**
	 * placedCount starts at 0 with currentPlayer 0, and each call raises one and flips the other,
	 * so slot i is always placed while currentPlayer equals i % 2.
	 */
	public final void placeTile(int tile) {
		lastTile = tile;
		placedHistory[placedCount] = tile;
		placedCount++;
		if (currentPlayer == 0) {
			currentPlayer = 1;
		} else {
			currentPlayer = 0;
		}
		// The 57th placement ends the hand as a drawn game.
		if (placedCount > 56) {
			state = 3;
		}
	}

	/**
	 * Requires placedCount of at least 1; the slot is emptied but placedCount stays, so later
	 * slots keep their parity.
	 */
	public final void undoPlace() {
		placedHistory[placedCount - 1] = -1;
	}

	// 按剩余数量随机摸一张牌
	public final int drawTile() {
		int tile;
		// Every kind with at least one copy is equally likely, however many copies it has; the
		// loop ends only when some kind still has a copy.
		do {
			tile = (random.nextInt() & 0x7fffffff) % 34;
		} while ((tileCounts[tile]) <= 0);
		tileCounts[tile]--;
		return tile;
	}

	/**
	 * Removes a known kind from the wall, for tiles chosen rather than drawn at random.
	 */
	public final void takeTile(int tile) {
		tileCounts[tile]--;
	}

	public final void paint(Graphics graphics) {
		switch (state) {
		case 1:
			// 屏幕抖动
			if (shaking) {
				// The translate moves all later drawing this frame.
				graphics.translate(0, shakeOffset);
				shakeOffset = -shakeOffset;
				if (shakeFrames-- == 0) {
					shakeFrames = 8;
					shaking = false;
				}
			}
			GameState.drawOpponent(GameState.screen);
			GameState.drawModeAnim(GameState.screen);
			graphics.setColor(0xFFFFFF);
			if (!shopOpen) {
				GameState.drawOpponentMoney(38, 70);
			}
			GameState.drawMoney(307, 160);
			if (!itemMenuOpen && GameState.paidFlag) {
				if (GameState.practiceList == 0) {
					GameState.drawMarquee(GameConstants.hintNames[GameState.practiceFirstHand], 152, 24, 297);
				} else if (GameState.practiceList == 1) {
					GameState.drawMarquee(GameConstants.tipTexts[GameState.practiceSecondHand], 152, 24, 297);
				}
			}
			// Drawing order sets overlap: opponent discards, opponent board, player discards, then
			// the player board on top.
			drawTilesEven(graphics);
			opponentBoard.paintBoard(graphics);
			drawTilesOdd(graphics);
			playerBoard.paintBoard(graphics);
			if (playerBoard.state == 5) {
				// The claim animation is switched only when the board's message changes, so the
				// same action is not set again every frame.
				if (GameState.claimAnim.actionId != GameBoard.messageKind) {
					GameState.claimAnim.setAction(GameBoard.messageKind);
				}
				GameState.drawClaimAnim(GameState.screen);
			} else if (opponentBoard.state == 5) {
				if (GameState.claimAnim.actionId != GameBoard.messageKind) {
					GameState.claimAnim.setAction(GameBoard.messageKind);
				}
				GameState.drawClaimAnim(GameState.screen);
			}
			// Each declared ready hand draws its own marker frame at its own position.
			if (playerBoard.readyDeclared) {
				GameState.drawFrame(GameState.screen, 1, 5, 0, new int[]{0, 0, 0, 320, 360});
			}
			if (opponentBoard.readyDeclared) {
				GameState.drawFrame(GameState.screen, 1, 4, 0, new int[]{0, 0, 0, 250, 520});
			}
			if (gameMenuOpen) {
				GameState.gameMenuAnim.draw(graphics, 120, 170, false);
			}
			// The item menu frame and its description follow menuIndex.
			if (itemMenuOpen) {
				GameState.itemMenuAnim.setAction(menuIndex);
				GameState.itemMenuAnim.draw(graphics, 120, 170, false);
				GameState.drawMarquee(GameState.itemDescriptions[menuIndex], 100, 60, 240);
			}
			if (shopOpen) {
				GameState.drawOpponentMoney(38, 70);
				GameState.drawMoney(307, 160);
				GameState.shopMenuAnim.setAction(menuIndex);
				GameState.shopMenuAnim.draw(graphics, 120, 170, false);
				// Shows how many of the highlighted item the player owns, with the price in the
				// marquee below.
				GameState.drawOutlinedText(new StringBuffer().append("X").append(GameState.ownedItems[menuIndex]).toString(), 130, 210,
						0xC2FFFF, 0xFF00FF);
				GameState.drawMarquee(new StringBuffer().append(GameConstants.HINTS[5]).append("此道具价格").append(GameState.itemCosts[menuIndex])
						.append("元").toString(), 100, 60, 240);
			}
			if (noMoneyShown) {
				GameState.drawPromptBox(GameState.screen);
				// The confirm label and a different message show only when save slot 5 holds the
				// string true.
				if ("true".equals(GameState.saveSlots[5])) {
					GameState.drawOutlinedText("确定", 35, 182, 0xFF00FF, -1);
					GameState.drawWrappedText(GameConstants.HINTS[7], 12779519, 123, 4, 140);
				} else {
					GameState.drawWrappedText(GameConstants.HINTS[6], 12779519, 200, 4, 140);
				}
				GameState.drawOutlinedText("返回", 165, 235, 0xFF00FF, -1);
			}
			// The practice hint banner shows for the first 30 frames after the deal.
			if (GameState.paidFlag && bannerFrames++ < 30) {
				GameState.drawFrame(GameState.screen, 5, 4, 0, GameConstants.bannerPos);
				if (GameState.practiceList == 0) {
					GameState.drawWrappedText(new StringBuffer().append(hintText).append(hintsFirst[GameState.practiceFirstHand]).toString(), 0xFFFFFF, 120, 8, 140);
				}
				if (GameState.practiceList == 1) {
					GameState.drawWrappedText(new StringBuffer().append(hintText).append(hintsSecond[GameState.practiceSecondHand]).toString(), 0xFFFFFF, 120, 8, 140);
				}
			}
			// Clearing pageLines each frame makes the wrapped text layout again on the next frame.
			GameState.pageLines = null;
			break;
		case 2:
			GameState.drawOpponent(GameState.screen);
			GameState.drawModeAnim(GameState.screen);
			GameState.drawOpponentMoney(38, 70);
			GameState.drawMoney(307, 160);
			opponentBoard.renderTable(165, graphics);
			drawTilesEven(graphics);
			drawTilesOdd(graphics);
			playerBoard.renderTable(265, graphics);
			// A player win shows win.png; any other result shown here shows lost.png.
			if (playerBoard.state == 4) {
				if (winImage == null) {
					try {
						winImage = Image.createImage("/bin/win.png");
					} catch (Exception exception) {
						exception.printStackTrace();
					}
				}
				graphics.drawImage(winImage, 120, 160, 3);
			} else {
				if (loseImage == null) {
					try {
						loseImage = Image.createImage("/bin/lost.png");
					} catch (Exception exception) {
					}
				}
				graphics.drawImage(loseImage, 120, 160, 3);
			}
			break;
		case 3:
			GameState.drawOpponent(GameState.screen);
			GameState.drawModeAnim(GameState.screen);
			GameState.drawOpponentMoney(38, 70);
			GameState.drawMoney(307, 160);
			opponentBoard.renderTable(172, graphics);
			drawTilesEven(graphics);
			drawTilesOdd(graphics);
			playerBoard.renderTable(265, graphics);
			if (drawnImage == null) {
				try {
					drawnImage = Image.createImage("/bin/liuju.png");
				} catch (Exception exception2) {
				}
			}
			graphics.drawImage(drawnImage, 120, 160, 3);
			break;
		case 4:
			// 结算界面：番种列表
			if (playerBoard.state == 4) {
				// The translucent overlay is filled only on the first frame after entering this
				// screen; the panel behind the score text is repainted every frame.
				graphics.setClip(0, 0, 240, 286);
				if (needsRedraw) {
					ScreenPainter.fillAlphaRect(graphics, 0, 0, 240, 286, -1307363787);
					needsRedraw = false;
				}
				graphics.setClip(62, 59, 119, 178);
				graphics.setColor(1652827);
				graphics.fillRect(62, 59, 119, 178);
				graphics.setClip(0, 0, 240, 295);
				graphics.setColor(0xFFFFFF);
				GameState.drawScorePanel(GameState.screen);
				// The amount shown is 50 coins per fan, the same rate settlement pays.
				showScore(playerBoard.solver.fanTaken, playerBoard.solver.fanCount, playerBoard.solver.fanCount * 50, true);
			} else {
				graphics.setClip(0, 0, 240, 286);
				if (needsRedraw) {
					ScreenPainter.fillAlphaRect(graphics, 0, 0, 240, 286, -1307363787);
					needsRedraw = false;
				}
				graphics.setClip(62, 59, 119, 178);
				graphics.setColor(1652827);
				graphics.fillRect(62, 59, 119, 178);
				graphics.setClip(0, 0, 240, 295);
				graphics.setColor(0xFFFFFF);
				GameState.drawScorePanel(GameState.screen);
				showScore(opponentBoard.solver.fanTaken, opponentBoard.solver.fanCount, opponentBoard.solver.fanCount * 50, false);
			}
			GameState.drawMoney(307, 160);
			break;
		case 5:
			// On the second hand, when readSlot returns false for saveName, a form replaces the
			// canvas on the display and scene 86 is set.
			if (GameState.roundCount == 2 && !GameState.readSlot(GameState.saveName, 1)) {
				InfoForm form;
				(form = new InfoForm(MaJiang.instance, MaJiang.canvas, "148", "008", "03", "000", 4, "赌场风云-绝色麻将", "赌场风云-绝色麻将", "000-0000000")).setPayCallback(new PayResultListener());
				Display.getDisplay(MaJiang.instance).setCurrent(form);
				GameState.setScene(86);
			}
			// Difficulties 1 and 3 to 6 share one rule: the player wins when the opponent has no
			// money, or at hand 11 while ahead; loses when out of money, or at hand 11 while not
			// ahead. The loss check runs second, so it overrides if both hold. Difficulty 2
			// decides at hand 2.
			switch (GameState.difficulty) {
			case 1:
				if (GameState.opponentMoney <= 0 || GameState.roundCount == 11 && GameState.money - GameState.opponentMoney > 0) {
					GameState.setScene(89);
				}
				if (GameState.money <= 0 || GameState.roundCount == 11 && GameState.money - GameState.opponentMoney <= 0) {
					GameState.setScene(88);
				}
				break;
			case 2:
				if (GameState.opponentMoney < GameState.money && GameState.roundCount == 2) {
					GameState.setScene(89);
				} else if (GameState.opponentMoney >= GameState.money && GameState.roundCount == 2) {
					GameState.setScene(88);
				}
				break;
			case 3:
				if (GameState.opponentMoney <= 0 || GameState.roundCount == 11 && GameState.money - GameState.opponentMoney > 0) {
					GameState.setScene(89);
				}
				if (GameState.money <= 0 || GameState.roundCount == 11 && GameState.money - GameState.opponentMoney <= 0) {
					GameState.setScene(88);
				}
				break;
			case 4:
				if (GameState.opponentMoney <= 0 || GameState.roundCount == 11 && GameState.money - GameState.opponentMoney > 0) {
					GameState.setScene(89);
				}
				if (GameState.money <= 0 || GameState.roundCount == 11 && GameState.money - GameState.opponentMoney <= 0) {
					GameState.setScene(88);
				}
				break;
			case 5:
				if (GameState.opponentMoney <= 0 || GameState.roundCount == 11 && GameState.money - GameState.opponentMoney > 0) {
					GameState.setScene(89);
				}
				if (GameState.money <= 0 || GameState.roundCount == 11 && GameState.money - GameState.opponentMoney <= 0) {
					GameState.setScene(88);
				}
				break;
			case 6:
				if (GameState.opponentMoney <= 0 || GameState.roundCount == 11 && GameState.money - GameState.opponentMoney > 0) {
					GameState.setScene(89);
				}
				if (GameState.money <= 0 || GameState.roundCount == 11 && GameState.money - GameState.opponentMoney <= 0) {
					GameState.setScene(88);
				}
				break;
			default:
				break;
			}
			GameState.drawOpponent(GameState.screen);
			GameState.drawModeAnim(GameState.screen);
			GameState.drawOpponentMoney(38, 70);
			GameState.drawMoney(307, 160);
			// Shows the hand number from roundCount on the between-hands screen.
			GameState.drawTitle(new StringBuffer().append("第").append(GameState.roundCount).append("圈").toString(), 255, 16752384, 120, 175, graphics);
			break;
		case 9:
			break;
		case 10:
			break;
		case 12:
			// 开局发牌动画
			GameState.drawOpponent(GameState.screen);
			GameState.drawModeAnim(GameState.screen);
			GameState.drawOpponentMoney(38, 70);
			GameState.drawMoney(307, 160);
			graphics.setColor(0xFFFFFF);
			// Three more tiles show every 8 ticks, capped at the full 13. For example, tick 16
			// gives 2 * 3 = 6 tiles, and from tick 40 on all 13 show. update() leaves this screen
			// when dealTick reaches 35.
			int idx = dealTick++ / 8;
			int endIndex = idx * 3;
			if (endIndex > 12) {
				endIndex = 13;
			}
			for (idx = 0; idx < endIndex; idx++) {
				renderTile(40 + idx * 12, 263, playerBoard.hand[idx], 0, graphics);
			}
			for (idx = 0; idx < endIndex; idx++) {
				drawSelector(40 + idx * 12, 160, graphics);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * The arrow is centred on a tile 12 pixels wide at x; the active form also draws the prompt
	 * box and the swap hint.
	 */
	public static void drawSwapCursor(int x, int y, Graphics graphics, boolean active) {
		if (active) {
			GameState.drawPromptBox(GameState.screen);
			graphics.drawImage(arrowImages[0], x + 6 - arrowImages[0].getWidth() / 2, y, 20);
			GameState.drawMarquee(GameConstants.HINTS[1], 100, 60, 220);
		} else {
			graphics.drawImage(arrowImages[1], x + 6 - arrowImages[1].getWidth() / 2, y, 20);
		}
	}

	/**
	 * Shows the chooser's current kind as a standing tile under the hint.
	 */
	public final void drawTileSelect(Graphics graphics) {
		GameState.drawPromptBox(GameState.screen);
		// Moves past a kind with no copies left, one step per paint. The wrap is to 0 when the
		// cursor passes 33.
		if (tileCounts[tileCursor] == 0 && ++tileCursor == 34) {
			tileCursor = 0;
		}
		GameState.drawMarquee(GameConstants.HINTS[3], 100, 60, 210);
		renderTile(116, 235, tileCursor, 0, graphics);
	}

	public static void drawDoublePrompt() {
		GameState.drawPromptBox(GameState.screen);
		GameState.drawMarquee(GameConstants.HINTS[4], 100, 60, 210);
	}

	public static void drawSwapHandsPrompt() {
		GameState.drawPromptBox(GameState.screen);
		GameState.drawWrappedText(GameConstants.HINTS[2], 27541, 200, 4, 140);
	}

	// size: 0/2 立牌正面/背面，1/3 小牌正面/背面，5 大牌
	public static void renderTile(int x, int y, int type, int size, Graphics graphics) {
		try {
			if (size == 0) {
				graphics.drawImage(frameNormal, x, y, 20);
				graphics.drawImage(tileFaces[type], x + 2, y + 6, 20);
			} else if (size == 2) {
				graphics.drawImage(frameNormal, x, y, 20);
				graphics.drawImage(tileBacks[type], x + 2, y + 4, 20);
			} else if (size == 1) {
				graphics.drawImage(frameSmall, x, y, 20);
				graphics.drawImage(tileFaces[type], x + 1, y + 2, 20);
			} else if (size == 3) {
				graphics.drawImage(frameSmall, x, y, 20);
				graphics.drawImage(tileBacks[type], x + 1, y + 2, 20);
			} else if (size == 5) {
				graphics.drawImage(frameBig, x, y, 20);
				graphics.drawImage(tileFaces[type], x + 4, y + 8, 20);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The y argument is not used; the pointer is always drawn at y 160.
	 */
	public static void drawSelector(int x, int y, Graphics graphics) {
		graphics.drawImage(pointerImage, x, 160, 20);
	}

	public static void drawFrameAt(int x, int y, Graphics graphics) {
		graphics.drawImage(pointerSmall, x, y, 20);
	}

	// 上下箭头标记
	public final void drawArrowFor(int base, int col, Graphics graphics) {
		int posX;
		if (col == -1) {
			posX = 217;
		} else if (base + col != 13) {
			posX = 12 * (base + col) + 40;
		} else {
			posX = 225;
		}
		graphics.drawImage(arrowImages[arrowFrame++], posX, 250, 20);
		if (arrowFrame == 1) {
			arrowFrame = 0;
		}
	}

	/**
	 * Uses the hand spacing shifted one pixel right, for example offset 0 and slot 3 give x 77;
	 * slot -1 puts the tile at x 240.
	 */
	public final void drawPlacedTile(int offset, int slot, int tileId, Graphics graphics) {
		int tileX;
		if (slot == -1) {
			tileX = 240;
		} else {
			tileX = 12 * (offset + slot) + 41;
		}
		renderTile(tileX, 260, tileId, 5, graphics);
	}

	// 绘制可选动作菜单
	public static void drawActionMenu(boolean[] actionFlags, int selectedAction) {
		int[] offsets = {0, 0, 0, 300, 484};
		GameState.drawFrame(GameState.screen, 1, 2, 0, offsets);
		if (actionFlags[0]) {
			GameState.drawFrame(GameState.screen, 1, 2, 3, new int[]{0, 0, 0, 306, 480});
		}
		if (actionFlags[1]) {
			GameState.drawFrame(GameState.screen, 1, 2, 2, new int[]{0, 0, 0, 306, 480});
		}
		if (actionFlags[2]) {
			GameState.drawFrame(GameState.screen, 1, 2, 1, new int[]{0, 0, 0, 306, 480});
		}
		if (actionFlags[3]) {
			GameState.drawFrame(GameState.screen, 1, 2, 4, new int[]{0, 0, 0, 306, 480});
		}
		if (actionFlags[4] || actionFlags[5]) {
			GameState.drawFrame(GameState.screen, 1, 2, 6, new int[]{0, 0, 0, 304, 480});
		}
		if (actionFlags[6]) {
			GameState.drawFrame(GameState.screen, 1, 2, 5, new int[]{0, 0, 0, 306, 480});
		}
		switch (selectedAction) {
			case 0:
				GameState.drawFrame(GameState.screen, 1, 2, 9, new int[]{0, 0, 0, 308, 480});
				break;
			case 1:
				GameState.drawFrame(GameState.screen, 1, 2, 8, new int[]{0, 0, 0, 306, 480});
				break;
			case 2:
				GameState.drawFrame(GameState.screen, 1, 2, 7, new int[]{0, 0, 0, 306, 480});
				break;
			case 3:
				GameState.drawFrame(GameState.screen, 1, 2, 10, new int[]{0, 0, 0, 306, 480});
				break;
			case 4:
			case 5:
				GameState.drawFrame(GameState.screen, 1, 2, 12, new int[]{0, 0, 0, 304, 480});
				break;
			case 6:
				GameState.drawFrame(GameState.screen, 1, 2, 11, new int[]{0, 0, 0, 306, 480});
				break;
		}
	}

	// 偶数位记录的打出牌
	private void drawTilesEven(Graphics graphics) {
		// posX grows by 2 per drawn tile, so posX / 2 is the count drawn so far: 19 tiles fill a
		// row left to right, and each new row is 22 pixels higher. The 20th tile lands at x 0, y
		// 213.
		int posX = 0;
		for (int index = 0; index < placedCount; index++) {
			if (index % 2 == 0 && placedHistory[index] != -1) {
				renderTile(0 + posX / 2 % 19 * 12, 235 - posX / 2 / 19 * 22, placedHistory[index], 1, graphics);
				posX += 2;
			}
		}
	}

	// 奇数位记录的打出牌
	private void drawTilesOdd(Graphics graphics) {
		// Mirrors the even row: tiles run right to left from x 220, 19 per row, with new rows 20
		// pixels lower; the 20th tile lands at x 220, y 210.
		int posX = 0;
		for (int index = 0; index < placedCount; index++) {
			if (index % 2 == 1 && placedHistory[index] != -1) {
				renderTile(220 - posX / 2 % 19 * 12, 190 + posX / 2 / 19 * 20, placedHistory[index], 1, graphics);
				posX += 2;
			}
		}
	}

	static void drawPassImage(Graphics graphics) {
		if (passImage == null) {
			try {
				passImage = Image.createImage("/bin/guoguan.png");
			} catch (Exception exception) {
			}
		}
		graphics.drawImage(passImage, 120, 160, 3);
	}

	// 展示分数
	private void showScore(boolean[] fanTaken, int fanCount, int totalScore, boolean isWinner) {
		// A new buffer is built on every paint of the score screen.
		scoreBuffer = new StringBuffer();
		int i = 0;
		while (i < 81) {
			// fanTaken, fanLabels and fanPoints are parallel arrays of 81 entries. The '^' marks
			// the end of each line of the score text.
			if (fanTaken[i]) {
				scoreBuffer = scoreBuffer.append(fanLabels[i]).append(" X ").append(fanPoints[i])
						.append('^');
			}
			i++;
		}
		scoreBuffer = scoreBuffer.append("合计")
				.append(": ").append(fanCount).append('番');
		// For example 8 fans show a total of 400 coins, or 800 with X 2 before settlement when
		// doubling is on.
		if (doubleMode && isWinner && !settled) {
			scoreBuffer = scoreBuffer.append(" X 2");
			// Doubling is applied here only to the shown total of a win, until settlement doubles
			// fanCount itself.
			totalScore <<= 1;
		}
		if (isWinner) {
			scoreBuffer = scoreBuffer.append("^你赢了 :^")
					.append("总计 :").append(totalScore).append("钱币");
		} else {
			scoreBuffer = scoreBuffer.append("^你输掉 :^")
					.append("总计 :").append(totalScore).append("钱币");
		}
		scoreText = scoreBuffer.toString();
		GameState.drawWrappedText(scoreText, 12779519, 75, 4, 100);
	}

	/**
	 * Resets the score pages and text so the next score screen starts at its first page.
	 */
	private void clearRound() {
		GameState.pageIndex = 0;
		scoreBuffer = null;
		scoreText = null;
		GameState.pageLines = null;
		settled = false;
	}

	/**
	 * Draws the yes and no key labels and the quit question.
	 */
	public static void drawQuitConfirm(Graphics graphics) {
		graphics.setColor(12779519);
		ScreenPainter.drawYesNoKeys(graphics, true, true);
		GameState.drawWrappedText("确定返回主菜单？", 12779519, 100, 150, 230);
	}

	// 使用道具；数量不足时打开商店
	private void useItem() {
		// With none owned, the shop opens with its cursor left on the same entry, so the item can
		// be bought there.
		if (GameState.ownedItems[menuIndex] > 0) {
			if (!itemActive[menuIndex]) {
				// Shifts the menu entry to its item flag, so entry k turns on itemActive[(k + 1) %
				// 5].
				switch (menuIndex) {
					case 0:
						firstSeatCursor = 0;
						secondSeatCursor = 0;
						menuIndex = 1;
						break;
					case 1:
						menuIndex = 2;
						break;
					case 2:
						menuIndex = 3;
						break;
					case 3:
						menuIndex = 4;
						break;
					case 4:
						menuIndex = 0;
						break;
				}
				itemActive[menuIndex] = true;
				// Doubling takes effect at once; the shake item spends its ownedItems[4] copy now;
				// the tile chooser starts on the first kind from tileCursor that still has copies.
				if (itemActive[4]) {
					doubleMode = true;
				} else if (itemActive[0]) {
					if (GameState.ownedItems[4] > 0) {
						GameState.ownedItems[4]--;
					}
				} else if (itemActive[3]) {
					while (tileCounts[tileCursor] == 0) {
						if (++tileCursor == 34) {
							tileCursor = 0;
						}
					}
				}
			}
			// menuIndex 0 at this point, for example after entry 4 was shifted to 0, starts the
			// screen shake; the menu then closes and its cursor resets.
			if (menuIndex == 0) {
				shaking = true;
			}
			itemMenuOpen = false;
			menuIndex = 0;
		} else {
			shopOpen = true;
		}
	}

	public final void handleInput() {
		// The game menu opens only while no other menu or item is active and it is the player's
		// turn with a held tile.
		if (GameState.isPressed(1048576)
				&& !gameMenuOpen && !itemMenuOpen && !itemActive[1] && !itemActive[2] && !itemActive[3]
				&& state == 1 && playerBoard.heldTile != -1 && playerBoard.state != 1) {
			menuIndex = 0;
			if (!this.shopOpen && !this.noMoneyShown && !this.itemActive[0] &&
					!this.itemActive[1] && !this.itemActive[2] && !this.itemActive[3] && !this.itemActive[4]) {
				gameMenuOpen = true;
			}
			return;
		}
		// The same guards as the game menu; this key leaves to scene 50 directly.
		if (GameState.isPressed(2097152) && !gameMenuOpen && !itemMenuOpen
				&& !itemActive[1] && !itemActive[2] && !itemActive[3] && state == 1
				&& playerBoard.heldTile != -1 && playerBoard.state != 1) {
			GameState.setScene(50);
		}
		// itemMenuDirect records that the item menu was opened directly. Backing out then does not
		// reopen the game menu.
		if (GameState.isPressed(262144) && !itemMenuOpen && !gameMenuOpen && state == 1 && playerBoard.heldTile != -1 && playerBoard.state != 1
				&& !GameState.paidFlag && playerBoard.state != 5 && !playerBoard.readyDeclared) {
			menuIndex = 0;
			itemMenuOpen = true;
			itemMenuDirect = true;
			return;
		}
		// On the score screen the confirm key turns pages until the last, then pays once; settled
		// stays true so later presses only keep the exit timer running.
		if (state == 4 && GameState.isPressed(4112)) {
			if (GameState.pageIndex != GameState.pageCount - 1) {
				if (GameState.pageCount > 0) {
					GameState.pageIndex++;
				}
			} else {
				if (!settled) {
					if (playerBoard.state == 4) {
						if (!GameState.paidFlag) {
							GameState.moneySpinning = true;
							if (doubleMode) {
								// The doubling item doubles the fan count in place before payment,
								// so the money and opponentMoney changes below both use the doubled value.
								// The settled flag keeps this from running again on a later press.
								playerBoard.solver.fanCount <<= 1;
							}
							// Each fan is worth 50 coins. For example, 8 fans pay 400, and opponentMoney is
							// reduced by the same amount and clamped at 0.
							GameState.money += playerBoard.solver.fanCount * 50;
							if ((GameState.opponentMoney -= playerBoard.solver.fanCount * 50) <= 0) {
								GameState.opponentMoney = 0;
							}
						}
					} else if (opponentBoard.state == 4) {
						GameState.moneySpinning = true;
						// When the opponent wins, the loss moves from money into opponentMoney. Money is
						// clamped at 0, so the opponent may gain more than the player lost.
						GameState.opponentMoney += opponentBoard.solver.fanCount * 50;
						if ((GameState.money -= opponentBoard.solver.fanCount * 50) <= 0) {
							GameState.money = 0;
						}
					}
				}
				settled = true;
			}
		}
		// On this text screen the confirm key turns pages; the press on the last page, for example
		// pageIndex 2 of 3, goes to screen 5.
		if (state == 8) {
			if (GameState.isPressed(2097152)) {
				GameState.scene = 2;
				GameState.pageIndex = 0;
				GameState.pageLines = null;
				return;
			}
			if (GameState.isPressed(1052688) && GameState.pageIndex++ == GameState.pageCount - 1) {
				setScreen(5);
				GameState.pageLines = null;
				GameState.pageIndex = 0;
				return;
			}
		} else if (state != 9) {
			// Confirming the ladder screen does at once what its timer in update would do; other
			// stages below 8 reshuffle the wall.
			if (state == 7 && GameState.isPressed(1052688)) {
				if (GameState.ladderStage != 2 && GameState.ladderStage != 5) {
					if (GameState.ladderStage == 8) {
						GameState.pageLines = null;
						setScreen(15);
					} else {
						GameState.resetWallTiles();
						GameState.shuffleWall();
					}
				} else {
					GameState.ladderRound++;
					GameState.opponentMoney = GameState.startMoney[GameState.ladderRound];
					GameState.pageLines = null;
					setScreen(8);
				}
				stageReached = false;
				return;
			}
			if (state == 1 && itemActive[1]) {// 交换双方一张手牌
				// The two keys choose which seat's cursor the step keys move.
				if (GameState.isPressed(513)) {
					this.secondSeatActive = true;
					this.firstSeatActive = false;
				} else {
					if (GameState.isPressed(32770)) {
						this.secondSeatActive = false;
						this.firstSeatActive = true;
					} else if (GameState.isPressed(8200)) {
						if (this.firstSeatActive) {
							// Stepping past the last tile wraps to 0, and stepping back from 0
							// wraps to handSize - 1.
							this.firstSeatCursor =
									this.firstSeatCursor >= playerBoard.handSize - 1 ? 0 : this.firstSeatCursor + 1;
							return;
						}
						if (this.secondSeatActive) {
							this.secondSeatCursor =
									this.secondSeatCursor >= opponentBoard.handSize - 1 ? 0 : this.secondSeatCursor + 1;
							return;
						}
						return;
					} else if (GameState.isPressed(2052)) {
						if (this.firstSeatActive) {
							this.firstSeatCursor =
									this.firstSeatCursor == 0 ? playerBoard.handSize - 1 : this.firstSeatCursor - 1;
							return;
						}
						if (this.secondSeatActive) {
							this.secondSeatCursor =
									this.secondSeatCursor == 0 ? opponentBoard.handSize - 1 : this.secondSeatCursor - 1;
							return;
						}
						return;
					} else {
						if (GameState.isPressed(4112)) {
							// Confirming exchanges the two chosen tiles and spends one of
							// ownedItems[0].
							int tmp = opponentBoard.hand[this.secondSeatCursor];
							opponentBoard.hand[this.secondSeatCursor] = playerBoard.hand[this.firstSeatCursor];
							playerBoard.hand[this.firstSeatCursor] = tmp;
							if (GameState.ownedItems[0] > 0) {
								GameState.ownedItems[0]--;
							}
							this.itemActive[1] = false;
							GameState.pageLines = null;
							return;
						} else if (GameState.isPressed(2097152)) {
							this.itemActive[1] = false;
							GameState.pageLines = null;
							return;
						} else {
							return;
						}
					}
				}
			} else if (state == 1 && itemActive[2]) {// 交换双方整副牌
				if (GameState.isPressed(4112)) {
					// The boards trade their array references and sizes, so afterwards each board
					// owns the other's hand, melds and marks.
					int[] tempHand = opponentBoard.hand;
					int[] tempPile = opponentBoard.pile;
					byte[] tempKongMarks = opponentBoard.kongMarks;
					boolean[] tempPileFaceDown = opponentBoard.pileFaceDown;
					int tempPileSize = opponentBoard.pileSize;
					int tempHandSize = opponentBoard.handSize;
					opponentBoard.hand = playerBoard.hand;
					opponentBoard.pile = playerBoard.pile;
					opponentBoard.kongMarks = playerBoard.kongMarks;
					opponentBoard.pileFaceDown = playerBoard.pileFaceDown;
					opponentBoard.pileSize = playerBoard.pileSize;
					opponentBoard.handSize = playerBoard.handSize;
					playerBoard.hand = tempHand;
					playerBoard.pile = tempPile;
					playerBoard.kongMarks = tempKongMarks;
					playerBoard.pileFaceDown = tempPileFaceDown;
					playerBoard.pileSize = tempPileSize;
					playerBoard.handSize = tempHandSize;
					this.itemActive[2] = false;
					GameState.pageLines = null;
					if (GameState.ownedItems[1] > 0) {
						GameState.ownedItems[1]--;
					}
					return;
				} else if (GameState.isPressed(2097152)) {
					this.itemActive[2] = false;
					GameState.pageLines = null;
					return;
				} else {
					return;
				}
			} else if (state == 1 && itemActive[3]) {// 指定下一张摸到的牌
				// Both directions wrap at 0 and 33 and pass over kinds with no copies left; the
				// loops end only while some kind still has a copy.
				if (GameState.isPressed(2052)) {
					do {
						if (--tileCursor == -1) {
							tileCursor = 33;
						}
					} while (this.tileCounts[tileCursor] == 0);
					return;
				} else if (GameState.isPressed(8200)) {
					do {
						if (++tileCursor == 34) {
							tileCursor = 0;
						}
					} while (this.tileCounts[tileCursor] == 0);
					return;
				} else if (GameState.isPressed(4112)) {
					if (GameState.ownedItems[2] > 0) {
						GameState.ownedItems[2]--;
					}
					// The chosen kind leaves the wall and becomes the player's held tile with
					// board state 3, as if it had just been drawn.
					if (playerBoard.heldTile != -1 && this.tileCounts[tileCursor] > 0) {
						this.tileCounts[tileCursor]--;
						this.itemActive[3] = false;
						GameState.pageLines = null;
						playerBoard.state = 3;
						playerBoard.heldTile = tileCursor;
						playerBoard.selected = -1;
						tileDrawn = true;
						tileCursor = 0;
						playerBoard.quadOptions = 0;
						return;
					} else {
						return;
					}
				} else if (GameState.isPressed(2097152)) {
					this.itemActive[3] = false;
					GameState.pageLines = null;
					return;
				} else {
					return;
				}
			} else if (state == 1 && itemActive[4]) {// 翻倍道具
				// Confirming keeps doubleMode on and spends one of ownedItems[3]; cancelling also
				// turns doubling off.
				if (GameState.isPressed(4112)) {
					this.itemActive[4] = false;
					GameState.pageLines = null;
					if (GameState.ownedItems[3] > 0) {
						GameState.ownedItems[3]--;
						return;
					} else {
						return;
					}
				} else if (GameState.isPressed(2097152)) {
					this.itemActive[4] = false;
					doubleMode = false;
					GameState.pageLines = null;
					return;
				} else {
					return;
				}
			} else if (state == 1 && shopOpen) {// 道具商店
				if (!GameState.isPressed(1052688)) {
					if (GameState.isPressed(2097152)) {
						if (!GameState.shopMenuAnim.isLastFrame()) {
							GameState.shopMenuAnim.setAction(0);
							GameState.shopMenuAnim.draw(GameState.screen, 120, 170, false);
						}
						if (!GameState.gameMenuAnim.isLastFrame()) {
							GameState.gameMenuAnim.setAction(0);
							GameState.gameMenuAnim.draw(GameState.screen, 120, 170, false);
						}
						this.shopOpen = false;
						tileCursor = 0;
						this.menuIndex = 0;
						return;
					} else if (GameState.isPressed(2052)) {
						// The shop cursor wraps between entries 0 and 4.
						this.menuIndex--;
						if (this.menuIndex < 0) {
							this.menuIndex = 4;
						}
						GameState.shopMenuAnim.setAction(this.menuIndex);
						return;
					} else if (GameState.isPressed(8200)) {
						this.menuIndex++;
						if (this.menuIndex > 4) {
							this.menuIndex = 0;
						}
						GameState.shopMenuAnim.setAction(this.menuIndex);
						return;
					}
					return;
				} else {
					// A purchase starts the money spinning, and none is taken until it stops.
					// Settlement sets it too, so a purchase right after a win can be refused.
					if (!GameState.moneySpinning && GameState.money - GameState.itemCosts[this.menuIndex] >= 0) {
						GameState.moneySpinning = true;
						GameState.money -= GameState.itemCosts[this.menuIndex];
						GameState.ownedItems[this.menuIndex]++;
					} else if (GameState.money - GameState.itemCosts[this.menuIndex] < 0) {
						this.noMoneyShown = true;
						this.shopOpen = false;
						GameState.pageLines = null;
					}
					GameState.gameMenuAnim.setAction(0);
					if (!GameState.gameMenuAnim.isLastFrame()) {
						GameState.gameMenuAnim.draw(GameState.screen, 120, 170, false);
						return;
					} else {
						return;
					}
				}
			} else if (state == 1 && noMoneyShown) {// 钱不够
				if (GameState.isPressed(2097152)) {
					this.noMoneyShown = false;
					GameState.pageLines = null;
				}
				// The confirm key closes the prompt only when save slot 5 holds the string true.
				if (GameState.isPressed(1052688) && "true".equals(GameState.saveSlots[5])) {
					this.noMoneyShown = false;
				}
				return;
			} else if (state == 10) {
				// State 10 waits for this key, then returns to play.
				if (GameState.isPressed(4112)) {
					setScreen(1);
					return;
				}
				return;
			} else if (state == 1 && (gameMenuOpen || itemMenuOpen)) {
				if (gameMenuOpen && GameState.isPressed(2097152)) {
					gameMenuOpen = false;
				}
				if (GameState.isPressed(1052688)) {
					if (gameMenuOpen) {
						// Entry 0 opens the item menu unless a ready hand was declared or the paid
						// mode is on, 1 opens the shop, 2 quits to scene 50 and resets roundCount,
						// 3 and 4 change scene, and 5 closes the menu.
						switch (this.menuIndex) {
							case 0:
								if (!playerBoard.readyDeclared && !GameState.paidFlag) {
									this.menuIndex = 0;
									gameMenuOpen = false;
									this.itemMenuOpen = true;
								}
								break;
							case 1:
								if (!GameState.paidFlag) {
									this.shopOpen = true;
								}
								break;
							case 2:
								gameMenuOpen = false;
								GameState.setScene(50);
								if (GameState.paidFlag) {
									GameState.paidFlag = false;
								}
								GameState.roundCount = 0;
								if (!GameState.saveExists) {
									GameState.menuIndex = 1;
								}
								break;
							case 3:
								ScreenPainter.textDirty = true;
								GameState.setScene(5);
								GameState.leftAlignedText = true;
								return;
							case 4:
								GameState.setScene(91);
								return;
							case 5:
								gameMenuOpen = false;
								return;
						}
					} else if (this.itemMenuOpen) {
						// Every item entry goes through useItem, which maps the entry to its item.
						switch (this.menuIndex) {
							case 0:
								this.useItem();
								return;
							case 1:
								this.useItem();
								return;
							case 2:
								this.useItem();
								return;
							case 3:
								this.useItem();
								return;
							case 4:
								this.useItem();
								return;
						}
					}
					return;
				} else {
					if (gameMenuOpen) {
						// The game menu cursor wraps over its six entries.
						if (GameState.isPressed(513)) {
							this.menuIndex--;
							if (this.menuIndex == -1) {
								this.menuIndex = 5;
							}
							GameState.gameMenuAnim.setAction(this.menuIndex);
							return;
						} else if (GameState.isPressed(32770)) {
							this.menuIndex++;
							if (this.menuIndex == 6) {
								this.menuIndex = 0;
							}
							GameState.gameMenuAnim.setAction(this.menuIndex);
							return;
						}
						if (GameState.isPressed(2097152)) {
							this.menuIndex = 0;
							if (!GameState.gameMenuAnim.isLastFrame()) {
								GameState.gameMenuAnim.setAction(0);
								GameState.gameMenuAnim.draw(GameState.screen, 120, 170, false);
							}
							return;
						}
					} else {
						if (this.itemMenuOpen) {
							// Unlike the other menus, the item menu cursor stops at 0 and 4
							// instead of wrapping.
							if (GameState.isPressed(2052)) {
								GameState.scrollOffset = 0;
								this.menuIndex--;
								if (this.menuIndex < 0) {
									this.menuIndex = 0;
								}
								GameState.itemMenuAnim.setAction(this.menuIndex);
								return;
							} else if (GameState.isPressed(8200)) {
								GameState.scrollOffset = 0;
								this.menuIndex++;
								if (this.menuIndex > 4) {
									this.menuIndex = 4;
								}
								GameState.itemMenuAnim.setAction(this.menuIndex);
								return;
							} else if (GameState.isPressed(2097152)) {
								// Backing out returns to the game menu only if the item menu was
								// opened from it.
								this.itemMenuOpen = false;
								if (!this.itemMenuDirect) {
									gameMenuOpen = true;
								} else {
									gameMenuOpen = false;
								}
								this.menuIndex = 0;
								GameState.gameMenuAnim.setAction(0);
								if (!GameState.gameMenuAnim.isLastFrame()) {
									GameState.gameMenuAnim.draw(GameState.screen, 120, 170, false);
								}
								if (!GameState.itemMenuAnim.isLastFrame()) {
									GameState.itemMenuAnim.setAction(0);
									GameState.itemMenuAnim.draw(GameState.screen, 120, 170, false);
								}
								return;
							} else {
								return;
							}
						}
					}
				}
			} else if (state == 123) {
				if (GameState.isPressed(2097152)) {
					GameState.setScene(1);
					return;
				} else {
					return;
				}
			} else if (state == 17) {// 下注
				// Bets move in steps of 100 between money and pot; taking back with less than 100
				// in the pot sets it to 0 with no refund.
				if (GameState.isPressed(513) && GameState.canBet) {
					if (GameState.money - 100 >= 0 && GameState.money >= 100) {
						GameState.pot += 100;
						GameState.money -= 100;
					}
				} else if (GameState.isPressed(32770) && GameState.canBet) {
					if (GameState.pot - 100 >= 0) {
						GameState.pot -= 100;
						GameState.money += 100;
					} else {
						GameState.pot = 0;
					}
				}
				// Confirming needs a bet in the pot; leaving refunds the whole pot before moving
				// to screen 5.
				if (GameState.isPressed(1052688) && GameState.canBet && GameState.pot > 0) {
					GameState.confirmBet();
				} else if (GameState.isPressed(2097152) && GameState.canBet) {
					if (GameState.pot > 0) {
						GameState.money += GameState.pot;
						GameState.pot = 0;
					}
					setScreen(5);
				}
				if (GameState.isReleased(1052688) && GameState.pot > 0) {
					GameState.drawFrame(GameState.screen, 10, 1, 0, GameConstants.bannerPos);
					return;
				}
			} else if (state != 5) {
				// In any other state but 5 the first matching key sets one flag for the boards and
				// stops.
				if (GameState.isPressed(513)) {
					keyPressed[0] = true;
					return;
				} else if (GameState.isPressed(2052)) {
					keyPressed[2] = true;
					return;
				} else if (GameState.isPressed(8200)) {
					keyPressed[3] = true;
					return;
				} else if (GameState.isPressed(4112)) {
					if (playerBoard.state == 1) {
						int i = GameBoard.introTick;
					}
					keyPressed[4] = true;
					return;
				} else {
					return;
				}
			} else {
				return;
			}
		}
	}

	public static void setScreen(int screenId) {
		// 先清理其他界面
		if (screenId != 17) {
			// Only screens 1, 4 and 12 release anything in cleanupScreen, so the other calls here
			// have no effect.
			cleanupScreen(17);
		}
		if (screenId != 4) {
			cleanupScreen(4);
		}
		if (screenId != 9) {
			cleanupScreen(9);
		}
		if (screenId != 1) {
			cleanupScreen(1);
		}
		if (screenId != 5 && screenId != 1) {
			cleanupScreen(5);
		}
		if (screenId != 7) {
			cleanupScreen(5);
		}
		if (screenId != 8) {
			cleanupScreen(8);
		}
		if (screenId != 15) {
			cleanupScreen(15);
		}
		if (screenId != 12) {
			cleanupScreen(12);
		}
		if (screenId != 16) {
			cleanupScreen(16);
		}
		// An id not listed leaves state unchanged, and the resources of the other screens are
		// still released above.
		switch (screenId) {
			case 1:
				state = 1;
				break;
			case 4:
				state = 4;
				break;
			case 5:
				state = 5;
				break;
			case 7:
				state = 7;
				break;
			case 8:
				state = 8;
				break;
			case 9:
				state = 9;
				break;
			case 12:
				state = 12;
				break;
			case 15:
				state = 15;
				break;
			case 16:
				state = 16;
				break;
			case 17:
				state = 17;
				break;
			case 98:
				state = 98;
				break;
			case 99:
				state = 99;
				break;
			default:
				break;
		}
		if (state == -1) {
			return;
		}
		switch (state) {
			case 4:
				GameState.loadScorePanel();
				break;
			case 5: {
				try {
					// A failed load leaves the images loaded before it in place and skips the
					// rest.
					GameState.images[0] = Image.createImage("/bin/mg1.png");
					GameState.images[1] = Image.createImage("/bin/mg2.png");
					GameState.images[4] = Image.createImage("/bin/mg10.png");
				} catch (Exception exception) {
				}
				break;
			}
			default:
				break;
		}
	}

	private static void cleanupScreen(int screen) {
		switch (screen) {
			case 1:
				// Leaving play or the deal screen unloads resource id 21 or 13 through
				// ResourceManager.
				ResourceManager.unload(new int[]{21});
				break;
			case 4:
				// Leaving the score screen drops the background image and asks for the overlay to
				// be filled again next time.
				needsRedraw = true;
				GameState.backgroundImage = null;
				break;
			case 12:
				ResourceManager.unload(new int[]{13});
				break;
			default:
				break;
		}
	}
}
