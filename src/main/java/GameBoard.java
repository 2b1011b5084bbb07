/*
 * Runs one seat of a mahjong-style game as a per-frame state machine. It deals a 13-tile hand and
 * draws a tile each turn. It offers claims on the last discard (kong, pung, chow, win) and actions
 * on its own draw (concealed or added kong, ready declaration, self-drawn win), then discards
 * through the controller. update advances the state once per frame; paintBoard and renderTable
 * draw the same fields, and paintBoard also cycles the kong and chow options that update later
 * acts on. Seat 0 reads the controller's keys, while seat 1 takes the first offered action and
 * discards without input. Hands are scored by HandEvaluator through the solver, and the static
 * message and blink counters are shared by every board.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;

public final class GameBoard {
   private int screenHeight;
   private int screenWidth;
   /**
    * Seat 0 reads the controller's keys and uses the bottom layout in paintBoard; seat 1 acts
    * without any key input and uses the layout around y = 160.
    */
   private int seat;
   private Random random;
   private GameCanvas controller;
   /**
    * Kept sorted ascending in its first handSize entries, with compactHand padding the rest with
    * -1. Between turns handSize plus pileSize is 13, because each meld, kongs included, lays
    * exactly three tiles on the pile.
    */
   public int[] hand = new int[13];
   /**
    * Melded tiles in the order laid, three per meld. A chow's three are sorted among themselves,
    * and hasTriplet relies on pungs and kongs sitting as three adjacent copies.
    */
   public int[] pile = new int[16];
   /**
    * Per pile slot: -1 for none, 1 for an exposed kong (claimed, or a tile added to a melded pung)
    * on the first matching pile tile, 2 for a concealed kong. Both paint methods read it.
    */
   public byte[] kongMarks = new byte[16];
   /**
    * Set on the three pile tiles of a concealed kong; the paint methods draw those slots as frames
    * instead of tile faces.
    */
   public boolean[] pileFaceDown = new boolean[16];
   /**
    * The tile drawn this turn, or -1 when the turn began by claiming a discard; selected == -1
    * means this tile is the one to discard.
    */
   public int heldTile;
   /**
    * Set when the win was found on a drawn tile, so the win action picks the self-drawn sound and
    * message.
    */
   private boolean selfDrawnWin;
   public int pileSize = 0;
   public int handSize = 0;
   /**
    * 0 checks claims on the last discard, 1 shows the action menu, 2 waits for a discard, 3 draws
    * and checks own actions, 4 is the stop state after a win, 5 waits for the claim animation.
    */
   public int state = 0;
   /**
    * Indexed by action: 0 kong, 1 pung, 2 chow, 3 win, 4 pass on a discard (go draw), 5 pass on an
    * own draw (go discard), 6 declare ready. Every flag is cleared after a menu choice.
    */
   private boolean[] actionFlags = new boolean[7];
   /**
    * Counts only the set flags, so 1 selects the second set flag, not flag 1; currentAction does
    * the mapping.
    */
   private int menuCursor = 0;
   /**
    * Number of set flags, which is the wrap limit for menuCursor.
    */
   private int actionCount = 0;
   /**
    * Hand index chosen for the discard; -1 selects heldTile.
    */
   public int selected = -1;
   private int frameCounter = 0;
   /**
    * One row per concealed-kong option, holding the four hand positions of the tile, with -1 in
    * the last column when the fourth copy is the held tile.
    */
   private int[][] matchSlots = new int[4][4];
   /**
    * One hand position per option of adding a hand tile to a melded pung.
    */
   private int[][] handToPungSlots = new int[4][1];
   /**
    * Passed to HandEvaluator. Any kong sets it, so the replacement draw is scored as after a kong;
    * only the next claim check clears it.
    */
   private boolean afterKong = false;
   private boolean canQuad = false;
   private boolean canAddHeldToPung = false;
   private boolean canAddHandToPung = false;
   private int concealedKongs;
   private int exposedKongs = 0;
   /**
    * Number of filled matchSlots rows; cursorOption values below it are concealed kongs.
    */
   int quadOptions = 0;
   private int handToPungCount;
   private int heldToPungCount;
   /**
    * Selects which kong option the action uses. For seat 0 paintBoard advances it every eleven
    * frames, so confirming takes whichever option its arrows show. Seat 1 never advances it and so
    * uses option 0.
    */
   private int cursorOption = 0;
   /**
    * Up to three pairs of hand positions that complete a run with the discard; chowPairIndex is
    * cycled the same way as cursorOption.
    */
   private int[][] chowPairs = new int[3][2];
   private int chowPairCount = 0;
   private int chowPairIndex = 0;
   public ScoreContext solver;
   /**
    * Result of the latest checkReady; the claim check in state 0 clears it.
    */
   public boolean handReady;
   /**
    * Set by the ready action. While set, pung, chow and kong claims on a discard and adding the
    * held tile to a pung are not offered.
    */
   public boolean readyDeclared;
   private boolean autoDiscard;
   /**
    * Shared by every board: 0 chow, 1 pung, 2 kong, 3 ready, 4 self-drawn win, 5 win on a discard.
    * State 5 uses it to pick the next state.
    */
   static int messageKind = 0;
   /**
    * Shared counter behind the blinking. It is incremented only when a blink condition is tested,
    * so every 10th test hides the element.
    */
   static int blinkTick;
   /**
    * Counts frames since the menu opened. paintBoard plays a short animation for the first 11
    * frames and resets this whenever seat 0 is outside state 1.
    */
   static int introTick = 0;

   /**
    * Advances this seat by one frame. Most cases set the next state and end; case 3 can fall
    * through into case 4, which does nothing.
    */
   public final void update() {
      switch(this.state) {
      case 0:
         // A ready check made here only clears readyDeclared; handReady is always cleared again
         // before the claim checks below.
         this.handReady = this.checkReady();
         if (!this.handReady) {
            this.readyDeclared = false;
         } else {
            this.handReady = false;
         }

         // Default next state: with no claim on offer, the next frame draws.
         this.state = 3;
         this.selfDrawnWin = false;
         this.heldTile = -1;
         this.actionCount = 0;

         // Clears the per-turn option data, so kong and chow positions from the previous turn
         // cannot be reused.
         for(int row = 0; row < 4; ++row) {
            for(int col = 0; col < 4; ++col) {
               this.matchSlots[row][col] = -1;
            }
         }

         for(int row = 0; row < 4; ++row) {
            for(int col = 0; col <= 0; ++col) {
               this.handToPungSlots[row][col] = -1;
            }
         }

         this.afterKong = false;
         this.canQuad = false;
         this.canAddHeldToPung = false;
         this.canAddHandToPung = false;
         this.quadOptions = 0;
         this.handToPungCount = 0;
         this.heldToPungCount = 0;
         this.frameCounter = 0;

         for(int pair = 0; pair < 3; ++pair) {
            this.chowPairs[pair][0] = -1;
            this.chowPairs[pair][1] = -1;
         }

         this.chowPairCount = 0;
         this.chowPairIndex = 0;
         // lastTile is -1 when there is no discard to claim, which leaves state 3 to draw.
         if (this.controller.lastTile != -1) {
            // && binds tighter than ||, so seat 0 enters, and seat 1 enters only when not ready;
            // handReady was just cleared above.
            if (this.seat == 0 || this.seat == 1 && !this.handReady) {
               // countMatches needs exactly three copies. heldTile is -1 here, so only the hand
               // counts. Claims are withheld in practice mode (paidFlag) and after a ready
               // declaration.
               if (this.countMatches(this.controller.lastTile, 3) && !GameState.paidFlag && !this.readyDeclared) {
                  this.actionFlags[0] = true;
                  ++this.actionCount;
               }

               int discarded = this.controller.lastTile;
               int copies = 0;

               for(int slot = 0; slot < this.handSize; ++slot) {
                  if (this.hand[slot] == discarded) {
                     ++copies;
                  }
               }

               // This test is "at least two", so a hand with three copies is offered both the kong
               // and the pung.
               if (copies >= 2 && !GameState.paidFlag && !this.readyDeclared) {
                  this.actionFlags[1] = true;
                  ++this.actionCount;
               }

               // only suited tiles (0..26) form runs; collect hand positions of each possible neighbour pair
               boolean chowPossible;
               if (discarded <= 26) {
                  // Example: discard 12 gives rank 3, and a hand holding 10, 11 and 13 yields the
                  // pairs (11, 13) and (11, 10). The upper run fails because 14 is missing.
                  int rank = discarded % 9;
                  // rank <= 6 keeps discarded + 2 inside the same suit; the other two checks bound
                  // the lower end the same way.
                  if (rank <= 6) {
                     int first = this.indexOf(discarded + 1);
                     int second = this.indexOf(discarded + 2);
                     if (first != -1 && second != -1) {
                        this.chowPairs[this.chowPairCount][0] = first;
                        this.chowPairs[this.chowPairCount][1] = second;
                        ++this.chowPairCount;
                     }
                  }

                  if (rank > 0 && rank <= 7) {
                     int first = this.indexOf(discarded - 1);
                     int second = this.indexOf(discarded + 1);
                     if (first != -1 && second != -1) {
                        this.chowPairs[this.chowPairCount][0] = first;
                        this.chowPairs[this.chowPairCount][1] = second;
                        ++this.chowPairCount;
                     }
                  }

                  if (rank >= 2) {
                     int first = this.indexOf(discarded - 1);
                     int second = this.indexOf(discarded - 2);
                     if (first != -1 && second != -1) {
                        this.chowPairs[this.chowPairCount][0] = first;
                        this.chowPairs[this.chowPairCount][1] = second;
                        ++this.chowPairCount;
                     }
                  }

                  chowPossible = this.chowPairCount > 0;
               } else {
                  chowPossible = false;
               }

               if (chowPossible && !GameState.paidFlag && !this.readyDeclared) {
                  this.actionFlags[2] = true;
                  ++this.actionCount;
               }

               // A win on a discard is offered even in practice mode or after a ready declaration.
               if (this.evaluateWin(this.controller.lastTile, false)) {
                  this.actionFlags[3] = true;
                  ++this.actionCount;
               }

               // Any offer opens the menu with a pass option added last, and that option sends the
               // board on to draw.
               if (this.actionFlags[0] || this.actionFlags[1] || this.actionFlags[2] || this.actionFlags[3] || this.actionFlags[6]) {
                  this.actionFlags[4] = true;
                  ++this.actionCount;
                  this.menuCursor = 0;
                  this.state = 1;
                  return;
               }
            } else if (this.evaluateWin(this.controller.lastTile, false)) {
               this.state = 4;
            }
         }
         break;
      case 1:
         // In seat 1 no key is read: the action at menuCursor, which is 0 here, is taken on the
         // first frame.
         GameState.tick();
         // Keys 3 and 2 move the cursor through the set flags with wrap-around, and 0 or 4
         // confirms. Without one of these keys the frame ends and the menu stays open.
         if (this.seat == 0) {
            if (this.controller.keyPressed[3]) {
               --this.menuCursor;
               if (this.menuCursor < 0) {
                  this.menuCursor = this.actionCount - 1;
                  return;
               }
               break;
            } else {
               if (this.controller.keyPressed[2]) {
                  ++this.menuCursor;
                  if (this.menuCursor > this.actionCount - 1) {
                     this.menuCursor = 0;
                     return;
                  }
                  break;
               }

               if (!this.controller.keyPressed[0] && !this.controller.keyPressed[4]) {
                  break;
               }
            }
         }

         // Acts on the flag under the cursor. For seat 1 that is the lowest-numbered set flag, so
         // it prefers a kong over a pung, chow or win.
         switch(this.currentAction()) {
         case 0:
            GameState.playSound(5);
            messageKind = 2;
            // cursorOption indexes one combined list: concealed kongs first, then hand tiles onto a
            // melded pung, then the held tile onto a melded pung.
            if (this.canQuad && this.cursorOption < this.quadOptions) {
               ++this.concealedKongs;
               // The fourth tile, taken from the held tile, replaces the second recorded hand
               // position. meldKong then removes every copy and lays three on the pile.
               this.hand[this.matchSlots[this.cursorOption][1]] = this.heldTile;
               this.heldTile = -1;
               this.meldKong(this.hand[this.matchSlots[this.cursorOption][0]]);

               // Marks the three tiles just laid as face down, and upgrades a kong mark from
               // state 1 to 2.
               for(int slot = this.pileSize - 3; slot < this.pileSize; ++slot) {
                  this.pileFaceDown[slot] = true;
                  if (this.kongMarks[slot] == 1) {
                     this.kongMarks[slot] = 2;
                  }
               }
            } else if (this.canAddHeldToPung && this.cursorOption >= this.quadOptions + this.handToPungCount
                  && this.cursorOption - this.quadOptions - this.handToPungCount < this.heldToPungCount) {
               ++this.exposedKongs;
               for(int slot = 0; slot < this.pileSize - 2; ++slot) {
                  if (this.pile[slot] == this.heldTile) {
                     this.kongMarks[slot] = 1;
                     break;
                  }
               }

               this.heldTile = -1;
            } else if (this.canAddHandToPung && this.cursorOption - this.quadOptions < this.handToPungCount) {
               ++this.exposedKongs;
               int replaced = this.hand[this.handToPungSlots[this.cursorOption - this.quadOptions][0]];
               this.hand[this.handToPungSlots[this.cursorOption - this.quadOptions][0]] = this.heldTile;
               this.heldTile = -1;
               this.compactHand();
               this.sortHand();

               for(int slot = 0; slot < this.pileSize - 2; ++slot) {
                  if (this.pile[slot] == replaced) {
                     this.kongMarks[slot] = 1;
                     break;
                  }
               }
            } else {
               this.controller.undoPlace();
               ++this.exposedKongs;
               this.meldKong(this.controller.lastTile);
            }

            // These options stay cleared until the replacement draw, because messageKind 2 makes
            // state 5 return to state 3.
            this.afterKong = true;
            this.canQuad = false;
            this.canAddHeldToPung = false;
            this.canAddHandToPung = false;
            this.quadOptions = 0;
            this.heldToPungCount = 0;
            this.handToPungCount = 0;
            this.state = 5;
            break;
         case 1:
            GameState.playSound(4);
            messageKind = 1;
            // Two hand copies plus the discard make the pung, so a 13-tile hand drops to 11.
            // selected points at its last tile so the discard prompt starts there.
            this.removeMatchingTiles(this.controller.lastTile, 2);
            this.formTriple(this.controller.lastTile);
            this.controller.undoPlace();
            this.selected = this.handSize - 1;
            this.state = 5;
            break;
         case 2:
            GameState.playSound(3);
            messageKind = 0;
            // Uses the pair under chowPairIndex, which paintBoard cycles for seat 0; seat 1 uses
            // pair 0.
            this.makeChowSet(this.controller.lastTile);
            this.controller.undoPlace();
            this.selected = this.handSize - 1;
            this.state = 5;
            break;
         case 3:
            // Both kinds of win pass through state 5, which moves to state 4 once the animation
            // ends.
            this.controller.shaking = true;
            if (this.selfDrawnWin) {
               GameState.playSound(7);
               messageKind = 4;
            } else {
               messageKind = 5;
               GameState.playSound(8);
            }

            this.state = 5;
            break;
         // Pass on a discard: go draw.
         case 4:
            this.state = 3;
            break;
         // Pass on an own draw: go discard, with the held tile selected.
         case 5:
            this.state = 2;
            this.selected = -1;
            this.handReady = false;
            break;
         // Declaring ready: readyDeclared blocks later claims, and after the next discard it turns
         // on autoDiscard if the hand is still ready.
         case 6:
            GameState.playSound(6);
            this.readyDeclared = true;
            this.handReady = false;
            messageKind = 3;
            this.state = 5;
         }

         for(int flag = 0; flag < this.actionFlags.length; ++flag) {
            this.actionFlags[flag] = false;
         }

         return;
      case 2:
         // In seat 1 the choice is automatic. It places the selected hand tile, or the held tile
         // when nothing is selected.
         if (this.seat == 1) {
            this.state = 0;
            if (this.selected == -1) {
               this.controller.placeTile(this.heldTile);
            } else {
               this.controller.placeTile(this.hand[this.selected]);
               if (this.heldTile != -1) {
                  this.hand[this.selected] = this.heldTile;
               } else {
                  this.hand[this.selected] = -1;
                  --this.handSize;
                  this.compactHand();
               }

               this.sortHand();
            }

            this.heldTile = -1;
            return;
         }

         // Key 2 moves left. From 0 it wraps to the held tile, or to the last hand tile when there
         // is none; from the held tile it goes to the last hand tile. Keys are ignored in practice
         // mode and during auto discard.
         if (this.controller.keyPressed[2] && !GameState.paidFlag && !this.autoDiscard) {
            if (this.selected > 0) {
               --this.selected;
               return;
            } else if (this.selected == 0) {
               if (this.heldTile != -1) {
                  this.selected = -1;
               } else {
                  this.selected = this.handSize - 1;
               }

               return;
            } else if (this.selected == -1) {
               this.selected = this.handSize - 1;
               return;
            }
            break;
         } else if (this.controller.keyPressed[3] && !GameState.paidFlag && !this.autoDiscard) {
            ++this.selected;
            if (this.selected > this.handSize - 1) {
               if (this.heldTile != -1) {
                  this.selected = -1;
               } else {
                  this.selected = 0;
               }

               return;
            }

            return;
         } else {
            // A declared ready hand presses confirm by itself.
            if (this.autoDiscard) {
               this.controller.keyPressed[0] = true;
               this.controller.keyPressed[4] = true;
            } else if (!this.controller.keyPressed[0] && !this.controller.keyPressed[4]) {
               return;
            }

            this.controller.itemActive[0] = false;
            this.state = 0;
            if (this.selected == -1) {
               this.controller.placeTile(this.heldTile);
               GameState.playSound(9);
            } else {
               GameState.playSound(9);
               this.controller.placeTile(this.hand[this.selected]);
               if (this.heldTile != -1) {
                  this.hand[this.selected] = this.heldTile;
               } else {
                  this.hand[this.selected] = -1;
                  --this.handSize;
                  this.compactHand();
               }
            }

            this.sortHand();
            // Checked against the hand after the discard, which is the hand the next draw
            // completes.
            this.handReady = this.checkReady();
            // autoDiscard stays set only while a declared hand stays ready, so the next pass
            // through state 2 places a tile without input.
            if (this.handReady && this.readyDeclared) {
               this.autoDiscard = true;
            } else {
               this.readyDeclared = false;
               this.autoDiscard = false;
            }

            this.selected = -1;
            this.heldTile = -1;
            break;
         }
      case 3:
         // In practice mode the first draw at the seat's turn comes from the preset pick tables,
         // and later draws come from the wall. A drawn value of 3 is replaced by one more draw.
         if (GameState.paidFlag) {
            if (GameState.practiceList == 0) {
               if (this.controller.placedCount == GameState.practiceWinTurn) {
                  this.heldTile = TileTables.firstPicks[GameState.practiceFirstHand];
               } else {
                  this.heldTile = this.controller.drawTile();
                  if (this.heldTile == 3) {
                     this.heldTile = this.controller.drawTile();
                  }
               }
            } else if (GameState.practiceList == 1) {
               if (this.controller.placedCount == GameState.practiceWinTurn) {
                  this.heldTile = TileTables.secondPicks[GameState.practiceSecondHand];
               } else {
                  this.heldTile = this.controller.drawTile();
                  if (this.heldTile == 3) {
                     this.heldTile = this.controller.drawTile();
                  }
               }
            }
         } else if (!this.controller.tileDrawn) {
            this.heldTile = this.controller.drawTile();
         } else {
            this.controller.tileDrawn = false;
         }

         // The shift keeps the roll non-negative, giving a 20 percent chance per draw that seat 1
         // checks for a ready hand.
         if (this.seat == 1 && (this.random.nextInt() >>> 1) % 100 < 20) {
            // After a declaration handReady is not recomputed, so it stays false from the claim
            // check and no second declaration is offered.
            if (!this.readyDeclared) {
               this.handReady = this.checkReady();
            }

            // Returns before the kong and win checks; the menu then takes flag 6, the only flag
            // set.
            if (this.handReady) {
               this.actionFlags[6] = true;
               ++this.actionCount;
               this.menuCursor = 0;
               this.state = 1;
               return;
            }
         }

         if (this.seat == 0 || this.seat == 1 && !this.handReady) {
            int matched = 0;
            this.actionCount = 0;

            // Scans the sorted hand, where copies sit together. countMatches counts the held tile
            // too, so four copies in hand, or three plus the held tile, make an option. Example:
            // copies at positions 4, 5 and 6 with an equal held tile give the row {4, 5, 6, -1}.
            for(int slot = 0; slot < this.handSize; ++slot) {
               if (this.countMatches(this.hand[slot], 4) && !GameState.paidFlag) {
                  this.canQuad = true;
                  this.matchSlots[this.quadOptions][matched] = slot;
                  ++matched;
                  if (matched == 3 && this.heldTile == this.hand[slot]) {
                     this.matchSlots[this.quadOptions][matched] = -1;
                     ++matched;
                  }
               }

               if (matched == 4) {
                  matched = 0;
                  ++this.quadOptions;
               }
            }

            // heldToPungCount is at most 1, since only the one held tile is tested.
            if (this.hasTriplet(this.heldTile) && !GameState.paidFlag && !this.readyDeclared) {
               this.canAddHeldToPung = true;
               ++this.heldToPungCount;
            }

            // Only seat 0 may add a hand tile to a melded pung, and only seat 0 checks ready here;
            // seat 1 does its check in the random test above.
            if (this.seat == 0) {
               for(int slot = 0; slot < this.handSize; ++slot) {
                  if (this.hasTriplet(this.hand[slot])) {
                     this.canAddHandToPung = true;
                     this.handToPungSlots[this.handToPungCount][0] = slot;
                     ++this.handToPungCount;
                  }
               }
            }

            if (this.seat == 0) {
               if (!this.readyDeclared) {
                  this.handReady = this.checkReady();
               }

               if (this.handReady) {
                  this.actionFlags[6] = true;
                  ++this.actionCount;
                  this.menuCursor = 0;
                  this.state = 1;
                  // Flag 5 is the pass for own actions. The !actionFlags[5] test keeps it from
                  // being counted twice when ready, kong and win are all offered.
                  if (!this.actionFlags[5]) {
                     this.actionFlags[5] = true;
                     ++this.actionCount;
                     this.menuCursor = 0;
                  }
               }
            }

            if (this.canQuad || this.canAddHeldToPung || this.canAddHandToPung) {
               this.state = 1;
               this.actionFlags[0] = true;
               ++this.actionCount;
               this.menuCursor = 0;
               this.cursorOption = 0;
               if (!this.actionFlags[5]) {
                  this.actionFlags[5] = true;
                  ++this.actionCount;
                  this.menuCursor = 0;
               }
            }

            // The self-drawn win check also runs in practice mode.
            if (this.evaluateWin(this.heldTile, true)) {
               this.state = 1;
               this.actionFlags[3] = true;
               this.selfDrawnWin = true;
               ++this.actionCount;
               this.menuCursor = 0;
               if (!this.actionFlags[5]) {
                  this.actionFlags[5] = true;
                  ++this.actionCount;
               }
            }

            // Nothing is offered, so the board goes straight to the discard prompt with the held
            // tile selected.
            if (this.actionCount == 0) {
               this.selected = -1;
               this.state = 2;
               return;
            }
            break;
         }

         // Otherwise discard next, unless the drawn tile wins, which stops the board at once
         // without a menu.
         this.state = 2;
         if (this.evaluateWin(this.heldTile, true)) {
            this.state = 4;
            return;
         }
      case 4:
         break;
      case 5:
         // Waits until the claim animation is on its last frame and nothing is pending. Kong
         // returns to draw a replacement, either win stops in state 4, and chow, pung or ready go
         // to the discard prompt.
         if (GameState.claimAnim.isLastFrame() && GameState.pendingIndex == 0) {
            if (messageKind != 0 && messageKind != 1) {
               if (messageKind == 2) {
                  this.state = 3;
                  return;
               } else if (messageKind == 5 || messageKind == 4) {
                  this.state = 4;
                  return;
               } else {
                  if (messageKind == 3) {
                     this.state = 2;
                     return;
                  }
                  break;
               }
            }

            this.state = 2;
            return;
         }
         break;
      default:
         return;
      }

   }

   /**
    * Fixes the layout to a 240 by 320 screen; the hand stays empty until deal runs.
    */
   public GameBoard(GameCanvas controller, int seat, Random random) {
      this.solver = new ScoreContext();
      this.random = random;
      this.controller = controller;
      this.screenHeight = 320;
      this.screenWidth = 240;
      this.seat = seat;
   }

   /**
    * Builds the opening 13-tile hand from a preset tile set or from the controller's wall, then
    * empties the pile and resets the kong counts and state. Preset tiles go through takeTile, and
    * wall tiles come from drawTile.
    */
   public final void deal() {
      int presetLength = 0;
      int luckyPreset = 0;
      int normalPreset = 0;
      // After three rounds the special first-round deal is turned off.
      if (GameState.roundCount > 3) {
         GameState.firstRounds = false;
      }

      // the roll first selects a threshold band, then becomes the index of a preset tile set
      int choice = (this.random.nextInt() >>> 1) % 10000;
      if (GameState.firstRounds && this.seat == 0) {
         choice = TileTables.tierTiles[3][Math.abs(this.random.nextInt()) % TileTables.tierTiles[3].length];
         // The copy loop below uses <=, so this copies slots 0..11 or 0..12 of the preset, with
         // roughly even odds.
         presetLength = (this.random.nextInt() & Integer.MAX_VALUE) % 100 < 50 ? 11 : 12;
         this.controller.luckyRound = true;
         luckyPreset = 1;
         normalPreset = 0;
      } else if (this.controller.luckyRound) {
         // Walks the bands for the current ladder round, and the first threshold above the roll
         // picks the tier. Example: thresholds {3000, 7000, 10000} and a roll of 4500 choose band
         // 1.
         for(int band = 0; band < TileTables.luckyThresholds[GameState.ladderRound].length; ++band) {
            if (choice < TileTables.luckyThresholds[GameState.ladderRound][band]) {
               int pick = (this.random.nextInt() & Integer.MAX_VALUE) % TileTables.tierTiles[band].length;
               choice = TileTables.tierTiles[band][pick];
               // In a lucky round 9 or 11 preset tiles are used (slots 0..8 or 0..10), and the
               // rest are drawn.
               presetLength = (this.random.nextInt() & Integer.MAX_VALUE) % 100 < 50 ? 8 : 10;
               luckyPreset = 1;
               break;
            }
         }
      } else {
         // If the roll is not below any threshold, both preset flags stay 0 and the whole hand is
         // drawn from the wall, so the raw roll is never used as a tileSets index.
         for(int band = 0; band < TileTables.normalThresholds[GameState.ladderRound].length; ++band) {
            if (choice < TileTables.normalThresholds[GameState.ladderRound][band]) {
               int pick = (this.random.nextInt() & Integer.MAX_VALUE) % TileTables.tierTiles[band].length;
               choice = TileTables.tierTiles[band][pick];
               normalPreset = 1;
               break;
            }
         }
      }

      for(int slot = 0; slot < 13; ++slot) {
         if (this.seat == 0) {
            // Seat 0 uses a preset only in a lucky round with a lucky pick. Practice mode deals
            // the fixed practice hand of the chosen list.
            if (!GameState.paidFlag) {
               if (this.controller.luckyRound && luckyPreset != 0) {
                  if (slot <= presetLength) {
                     this.hand[slot] = TileTables.tileSets[choice][slot];
                     this.controller.takeTile(this.hand[slot]);
                  } else {
                     this.hand[slot] = this.controller.drawTile();
                  }
               } else {
                  this.hand[slot] = this.controller.drawTile();
               }
            } else if (GameState.practiceList == 0) {
               this.hand[slot] = TileTables.firstHands[GameState.practiceFirstHand][slot];
               this.controller.takeTile(this.hand[slot]);
            } else {
               this.hand[slot] = TileTables.secondHands[GameState.practiceSecondHand][slot];
               this.controller.takeTile(this.hand[slot]);
            }
         } else if (!GameState.paidFlag) {
            if (!this.controller.luckyRound && normalPreset != 0) {
               this.hand[slot] = TileTables.tileSets[choice][slot];
               this.controller.takeTile(this.hand[slot]);
            } else {
               this.hand[slot] = this.controller.drawTile();
            }
         } else {
            this.hand[slot] = this.controller.drawTile();
         }
      }

      this.handSize = 13;

      // Clears all 16 pile slots and their marks for the new hand.
      for(int slot = 0; slot < 16; ++slot) {
         this.pile[slot] = -1;
         this.kongMarks[slot] = -1;
         this.pileFaceDown[slot] = false;
      }

      this.concealedKongs = 0;
      this.exposedKongs = 0;
      this.pileSize = 0;
      this.state = 0;
   }

   /**
    * Maps menuCursor to the set flag it counts to. Example: with flags 1, 2 and 4 set, cursor 2
    * gives action 4. With no match it returns 0, the kong action.
    */
   private int currentAction() {
      int remaining = this.menuCursor;

      for(int action = 0; action < 7; ++action) {
         if (this.actionFlags[action]) {
            if (remaining == 0) {
               return action;
            }

            --remaining;
         }
      }

      return 0;
   }

   /**
    * True only when hand copies plus the held tile equal expected exactly. Example: three in hand
    * and an equal held tile give 4, so the test for 3 fails.
    */
   private boolean countMatches(int tile, int expected) {
      int count = 0;

      for(int slot = 0; slot < this.handSize; ++slot) {
         if (this.hand[slot] == tile) {
            ++count;
         }
      }

      if (this.heldTile == tile) {
         ++count;
      }

      if (count == expected) {
         return true;
      } else {
         return false;
      }
   }

   /**
    * Looks for three adjacent equal pile entries, which is how pungs and kongs are laid.
    */
   private boolean hasTriplet(int tile) {
      for(int slot = 0; slot < this.pileSize - 2; ++slot) {
         if (this.pile[slot] == tile && this.pile[slot + 1] == tile && this.pile[slot + 2] == tile) {
            return true;
         }
      }

      return false;
   }

   /**
    * Removes every copy of the tile from the hand, not just three, then appends three copies to
    * the pile. The kong mark goes on the first of them.
    */
   private void meldKong(int tile) {
      // count is read before the loop because handSize shrinks while it runs; compactHand then
      // closes the gaps.
      int count = this.handSize;

      for(int slot = 0; slot < count; ++slot) {
         if (this.hand[slot] == tile) {
            this.hand[slot] = -1;
            --this.handSize;
         }
      }

      this.compactHand();
      this.sortHand();
      this.kongMarks[this.pileSize] = 1;

      for(int copy = 0; copy < 3; ++copy) {
         this.pile[this.pileSize++] = tile;
      }

   }

   /**
    * Clears the first amount copies and shrinks handSize by amount; the only caller first checks
    * that enough copies exist.
    */
   private void removeMatchingTiles(int tile, int amount) {
      int count = this.handSize;
      int removed = 0;

      for(int slot = 0; slot < count; ++slot) {
         if (this.hand[slot] == tile) {
            ++removed;
            this.hand[slot] = -1;
         }

         if (removed == amount) {
            break;
         }
      }

      this.handSize -= amount;
      this.compactHand();
      this.sortHand();
   }

   /**
    * Lays three copies of the claimed tile on the pile; removeMatchingTiles has already taken the
    * two hand copies out.
    */
   private void formTriple(int tile) {
      for(int copy = 0; copy < 3; ++copy) {
         this.pile[this.pileSize++] = tile;
      }

   }

   /**
    * Does nothing when no pair was recorded. The two hand tiles and the discard go to the pile and
    * are sorted there, so pair (11, 13) with discard 12 is laid as 11, 13, 12 and stored as 11,
    * 12, 13.
    */
   private void makeChowSet(int tile) {
      if (this.chowPairCount != 0) {
         int first = this.chowPairs[this.chowPairIndex][0];
         int second = this.chowPairs[this.chowPairIndex][1];
         this.pile[this.pileSize++] = this.hand[first];
         this.pile[this.pileSize++] = this.hand[second];
         this.pile[this.pileSize++] = tile;
         // first and second hold different tile values, so they are distinct positions and exactly
         // two slots are cleared.
         this.hand[first] = -1;
         this.hand[second] = -1;
         this.handSize -= 2;
         this.compactHand();
         this.sortHand();
         this.sortPile(this.pileSize - 3, 3);
      }

   }

   /**
    * Tries each of the 34 tile values as a fourteenth tile and returns true on the first that
    * HandEvaluator scores above 0. allTiles has 14 slots, which fits because hand plus pile is 13
    * between turns. It passes selfDrawn false and does not set the evaluator's static kong counts.
    */
   private boolean checkReady() {
      for(int candidate = 0; candidate < 34; ++candidate) {
         int[] allTiles = new int[14];

         for(int slot = 0; slot < this.handSize; ++slot) {
            allTiles[slot] = this.hand[slot];
         }

         for(int slot = 0; slot < this.pileSize; ++slot) {
            allTiles[this.handSize + slot] = this.pile[slot];
         }

         allTiles[this.handSize + this.pileSize] = candidate;
         int[] handTiles = new int[this.handSize + 1];

         for(int slot = 0; slot < this.handSize; ++slot) {
            handTiles[slot] = this.hand[slot];
         }

         handTiles[this.handSize] = candidate;
         this.solver.reset();
         if (HandEvaluator.evaluateHand(allTiles, handTiles, this.handSize + 1, false, this.afterKong, this.solver) > 0) {
            // The trial score is not kept: the static fan total is zeroed before returning.
            HandEvaluator.totalFan = 0;
            return true;
         }
      }

      return false;
   }

   /**
    * Scores the hand plus the given tile after loading the static kong counts that the evaluator
    * reads. On a positive fan count it stores the fan count and points in solver.
    */
   private boolean evaluateWin(int tile, boolean selfDrawn) {
      int[] allTiles = new int[14];

      for(int slot = 0; slot < this.handSize; ++slot) {
         allTiles[slot] = this.hand[slot];
      }

      for(int slot = 0; slot < this.pileSize; ++slot) {
         allTiles[this.handSize + slot] = this.pile[slot];
      }

      allTiles[this.handSize + this.pileSize] = tile;
      int[] handTiles = new int[this.handSize + 1];

      for(int slot = 0; slot < this.handSize; ++slot) {
         handTiles[slot] = this.hand[slot];
      }

      handTiles[this.handSize] = tile;
      this.solver.reset();
      HandEvaluator.exposedKongCount = this.exposedKongs;
      HandEvaluator.concealedKongCount = this.concealedKongs;
      HandEvaluator.kongTotal = this.concealedKongs + this.exposedKongs;
      int fan;
      if ((fan = HandEvaluator.evaluateHand(allTiles, handTiles, this.handSize + 1, selfDrawn, this.afterKong, this.solver)) > 0) {
         // Example: 3 fan sets points to 100, then 200, then 400.
         this.solver.fanCount = fan;

         // 100 points for the first fan, doubled for every further one
         for(int step = 0; step < this.solver.fanCount; ++step) {
            if (step == 0) {
               this.solver.points = 100;
            } else {
               this.solver.points <<= 1;
            }
         }

         return true;
      } else {
         return false;
      }
   }

   private int indexOf(int tile) {
      for(int slot = 0; slot < this.handSize; ++slot) {
         if (this.hand[slot] == tile) {
            return slot;
         }
      }

      return -1;
   }

   /**
    * Scans all 13 slots, not just handSize, so removed entries and slots past the hand must
    * already be -1. Kept tiles move to the front in their order.
    */
   private void compactHand() {
      int[] kept = new int[13];
      int keptCount = 0;

      for(int slot = 0; slot < 13; ++slot) {
         if (this.hand[slot] != -1) {
            kept[keptCount++] = this.hand[slot];
         }
      }

      for(int slot = 0; slot < 13; ++slot) {
         this.hand[slot] = -1;
      }

      for(int slot = 0; slot < keptCount; ++slot) {
         this.hand[slot] = kept[slot];
      }

   }

   /**
    * Bubble sort over the first handSize entries that stops after a pass with no swap; the -1
    * padding past handSize stays at the end.
    */
   public final void sortHand() {
      int swapped = 1;

      int last;
      for(int pass = 0; pass < this.handSize - 1 && swapped != 0; ++pass) {
         swapped = 0;
         last = this.handSize - 1;

         for(int slot = 0; slot < last; ++slot) {
            int left = this.hand[slot];
            int right = this.hand[slot + 1];
            if (left > right) {
               this.hand[slot] = right;
               this.hand[slot + 1] = left;
               swapped = 1;
            }
         }
      }

   }

   /**
    * Same bubble sort limited to pile[start .. start + length - 1]; makeChowSet uses it to sort
    * just the last meld.
    */
   private void sortPile(int start, int length) {
      int swapped = 1;

      int last;
      for(int pass = 0; pass < length - 1 && swapped != 0; ++pass) {
         swapped = 0;
         last = start + length - 1;

         for(int slot = start; slot < last; ++slot) {
            int left = this.pile[slot];
            int right = this.pile[slot + 1];
            if (left > right) {
               this.pile[slot] = right;
               this.pile[slot + 1] = left;
               swapped = 1;
            }
         }
      }

   }

   /**
    * Draws pile tiles 12 pixels apart, kong marks at a 13-pixel pitch, then the hand after the
    * pile.
    */
   public final void renderTable(int rowY, Graphics graphics) {
      for(int slot = 0; slot < this.pileSize; ++slot) {
         this.controller.renderTile(0 + slot * 12, rowY, this.pile[slot], 1, graphics);
      }

      for(int slot = 0; slot < 16; ++slot) {
         if (this.kongMarks[slot] == 1) {
            this.controller.drawFrameAt(0 + slot * 13 + 4, rowY, graphics);
         }

         if (this.kongMarks[slot] == 2) {
            this.controller.drawFrameAt(0 + slot * 13 + 8, rowY, graphics);
         }
      }

      // The hand starts 8 pixels after the pile at a 13-pixel pitch. Example: pileSize 6 puts it
      // at x = 86.
      int handX = this.pileSize * 13 + 8;

      for(int slot = 0; slot < this.handSize; ++slot) {
         this.controller.renderTile(handX + slot * 13, rowY, this.hand[slot], 1, graphics);
      }

      // In the stop state the winning tile is drawn near the right edge: the held tile for a
      // self-drawn win, otherwise the last discard.
      if (this.state == 4) {
         if (this.heldTile != -1) {
            this.controller.renderTile(this.screenWidth - 25, rowY, this.heldTile, 1, graphics);
         } else {
            this.controller.renderTile(this.screenWidth - 25, rowY, this.controller.lastTile, 1, graphics);
         }
      }

   }

   /**
    * Draws this seat's pile, kong marks, hand, held tile and menu. For seat 0 it also advances the
    * option cycling that the kong and chow actions in update read.
    */
   public final void paintBoard(Graphics graphics) {
      if (this.seat == 0) {
         // top is 242 on the 320-pixel screen.
         int top = this.screenHeight - 78;
         if (this.state != 1) {
            introTick = 0;
         }

         for(int slot = 0; slot < this.pileSize; ++slot) {
            if (!this.pileFaceDown[slot]) {
               this.controller.renderTile(38 + slot * 12, top + 20, this.pile[slot], 1, graphics);
            } else {
               this.controller.drawFrameAt(38 + slot * 12, top + 20, graphics);
            }
         }

         // Kong marks sit 4 pixels above the pile row: mark 1 as a frame, mark 2 as the face of
         // the pile tile.
         for(int slot = 0; slot < 14; ++slot) {
            if (this.kongMarks[slot] == 1) {
               this.controller.drawFrameAt(35 + slot * 12 + 15, top + 16, graphics);
            } else if (this.kongMarks[slot] == 2) {
               this.controller.renderTile(38 + slot * 12 + 12, top + 16, this.pile[slot], 1, graphics);
            }
         }

         // Example: pileSize 3 starts the hand at x = 76.
         int handX = 40 + this.pileSize * 12;
         if (!this.controller.itemActive[1]) {
            // With a selection, the tiles from the selected one onward shift right by 7 pixels to
            // open a gap. In state 2 the selected tile itself is left out here and drawn by
            // drawPlacedTile below.
            if (this.selected != -1) {
               int start;
               if (this.state == 2) {
                  start = this.selected + 1;
               } else {
                  start = this.selected;
               }

               for(int slot = start; slot < this.handSize; ++slot) {
                  this.controller.renderTile(handX - 1 + slot * 12 + 8, top + 20, this.hand[slot], 0, graphics);
               }

               for(int slot = 0; slot < this.selected; ++slot) {
                  this.controller.renderTile(handX + slot * 12, top + 20, this.hand[slot], 0, graphics);
               }

               // After a pung or chow, selected is the last hand tile, which is also drawn in
               // style 5 near the top-right.
               if (this.state == 5 && (messageKind == 0 || messageKind == 1)) {
                  this.controller.renderTile(this.screenWidth - 45, top - 8, this.hand[this.handSize - 1], 5, graphics);
               }
            } else {
               for(int slot = 0; slot < this.handSize; ++slot) {
                  this.controller.renderTile(handX + slot * 12, top + 20, this.hand[slot], 0, graphics);
               }
            }
         } else {
            // While the swap cursor is open, the whole hand shifts 5 pixels right and is drawn
            // without a gap.
            for(int slot = 0; slot < this.handSize; ++slot) {
               this.controller.renderTile(handX + slot * 12 + 5, top + 20, this.hand[slot], 0, graphics);
            }
         }

         // while the tile selector is open the held tile blinks
         if (this.controller.itemActive[3] && blinkTick++ % 10 != 0) {
            if (this.heldTile != -1) {
               if (this.selected == -1) {
                  if (!this.controller.itemActive[1]) {
                     this.controller.renderTile(this.screenWidth - 25, top + 18, this.heldTile, 5, graphics);
                  } else {
                     this.controller.renderTile(this.screenWidth - 17, top + 20, this.heldTile, 0, graphics);
                  }
               } else {
                  this.controller.renderTile(this.screenWidth - 20, top + 20, this.heldTile, 0, graphics);
               }
            }
         } else if (!this.controller.itemActive[3] && this.heldTile != -1) {
            if (this.selected == -1) {
               if (!this.controller.itemActive[1]) {
                  this.controller.renderTile(this.screenWidth - 25, top + 18, this.heldTile, 5, graphics);
               } else {
                  this.controller.renderTile(this.screenWidth - 17, top + 26, this.heldTile, 0, graphics);
               }
            } else {
               this.controller.renderTile(this.screenWidth - 20, top + 20, this.heldTile, 0, graphics);
            }
         }

         // In state 2 the chosen discard is drawn again on top: the held tile at the right edge,
         // or the chosen hand tile through drawPlacedTile.
         if (this.state == 2) {
            if (this.selected == -1) {
               if (!this.controller.itemActive[1]) {
                  this.controller.renderTile(this.screenWidth - 25, top + 18, this.heldTile, 5, graphics);
               } else {
                  this.controller.renderTile(this.screenWidth - 17, top + 27, this.heldTile, 0, graphics);
               }
            } else if (!this.controller.itemActive[1]) {
               this.controller.drawPlacedTile(this.pileSize, this.selected, this.hand[this.selected], graphics);
            }
         } else if (this.state == 1) {
            // The frame index is 0 for three frames, then 1 for four and 2 for four, because
            // introTick reaches 1 to 11 in the division.
            if (introTick++ < 11) {
               GameState.drawFrame(GameState.screen, 1, 1, introTick / 4 % 3, new int[]{0, 0, 0, 300, 484});
            } else {
               this.controller.drawActionMenu(this.actionFlags, this.currentAction());
               int action = this.currentAction();
               // For the kong action, arrows mark the option under cursorOption, which advances
               // every 11 frames through concealed kongs, hand-to-pung tiles and the held-tile
               // option, in that order. Example: counts of 1, 2 and 0 cycle cursorOption 0, 1, 2.
               if (action == 0) {
                  if (this.canQuad || this.canAddHandToPung || this.canAddHeldToPung) {
                     if (this.cursorOption < this.quadOptions) {
                        for(int slot = 0; slot < 4; ++slot) {
                           this.controller.drawArrowFor(this.pileSize, this.matchSlots[this.cursorOption][slot], graphics);
                        }
                     } else if (this.cursorOption - this.quadOptions < this.handToPungCount) {
                        for(int slot = 0; slot <= 0; ++slot) {
                           this.controller.drawArrowFor(this.pileSize, this.handToPungSlots[this.cursorOption - this.quadOptions][slot], graphics);
                        }
                     } else if (this.cursorOption - this.quadOptions - this.handToPungCount < this.heldToPungCount) {
                        // The held-tile option points at index handSize, one past the last hand
                        // tile.
                        this.controller.drawArrowFor(this.pileSize, this.handSize, graphics);
                     }

                     ++this.frameCounter;
                     if (this.frameCounter > 10) {
                        this.frameCounter = 0;
                        ++this.cursorOption;
                        if (this.cursorOption >= this.quadOptions + this.handToPungCount + this.heldToPungCount) {
                           this.cursorOption = 0;
                        }
                     }
                  }
               } else if (action == 2) {
                  // For a chow the two hand tiles of the current pair are marked, and
                  // chowPairIndex cycles the same way.
                  for(int slot = 0; slot < 2; ++slot) {
                     this.controller.drawArrowFor(this.pileSize, this.chowPairs[this.chowPairIndex][slot], graphics);
                  }

                  ++this.frameCounter;
                  if (this.frameCounter > 10) {
                     this.frameCounter = 0;
                     ++this.chowPairIndex;
                     if (this.chowPairIndex >= this.chowPairCount) {
                        this.chowPairIndex = 0;
                     }
                  }
               }
            }
         }

         // Only one controller overlay is drawn, chosen in the order swap cursor, tile select,
         // swap-hands prompt, double prompt.
         if (this.controller.itemActive[1]) {
            this.controller.drawSwapCursor(handX + 12 * this.controller.firstSeatCursor + 5, top + 10, graphics, this.controller.firstSeatActive);
         } else if (this.controller.itemActive[3]) {
            this.controller.drawTileSelect(graphics);
         } else if (this.controller.itemActive[2]) {
            this.controller.drawSwapHandsPrompt();
         } else if (this.controller.itemActive[4]) {
            this.controller.drawDoublePrompt();
         }

         // The overlays below belong to the other seat's board, which draws them itself.
         return;
      } else if (!this.controller.itemActive[0] && !this.controller.itemActive[1]) {
         // Right-aligns the pile 5 pixels from the 240-pixel edge. Example: pileSize 6 gives x =
         // 163, ending at 235.
         int pileX = 240 - this.pileSize * 12 - 5;
         // With item 2 open the hand blinks, hidden on every 10th test of blinkTick.
         if (this.controller.itemActive[2] && blinkTick++ % 10 != 0) {
            for(int slot = 0; slot < this.handSize; ++slot) {
               this.controller.drawSelector(40 + slot * 12, 160, graphics);
            }
         } else if (!this.controller.itemActive[2]) {
            for(int slot = 0; slot < this.handSize; ++slot) {
               this.controller.drawSelector(40 + slot * 12, 160, graphics);
            }
         }

         for(int slot = 0; slot < this.pileSize; ++slot) {
            if (!this.pileFaceDown[slot]) {
               this.controller.renderTile(pileX + slot * 12, 160 + 5, this.pile[slot], 3, graphics);
            } else {
               this.controller.drawFrameAt(pileX + slot * 12, 160 + 5, graphics);
            }
         }

         // Both kinds of kong mark show as the same frame here, so a concealed kong looks like an
         // exposed one.
         for(int slot = 0; slot < 16; ++slot) {
            if (this.kongMarks[slot] == 1 || this.kongMarks[slot] == 2) {
               this.controller.drawFrameAt(pileX + slot * 12 + 12, 160 + 1, graphics);
            }
         }

         // A selector at x = 10 stands for seat 1's held tile while it waits to discard.
         if (this.state == 2 && this.heldTile != -1 && this.state != 5) {
            this.controller.drawSelector(10, 160, graphics);
         }
      } else {
         // With item 0 or 1 active, seat 1's hand is drawn face up. Any exception while drawing is
         // printed and the frame goes on.
         try {
            int pileX = 240 - this.pileSize * 12 - 5;

            for(int slot = 0; slot < this.pileSize; ++slot) {
               if (!this.pileFaceDown[slot]) {
                  this.controller.renderTile(pileX + slot * 12, 160 + 5, this.pile[slot], 3, graphics);
               } else {
                  this.controller.drawFrameAt(pileX + slot * 12, 160 + 5, graphics);
               }
            }

            for(int slot = 0; slot < 16; ++slot) {
               if (this.kongMarks[slot] == 1 || this.kongMarks[slot] == 2) {
                  this.controller.drawFrameAt(pileX + slot * 12 + 13, 160 - 1, graphics);
               }
            }

            // With item 2 open the face-up hand is drawn 40 pixels further right and blinks.
            if (this.controller.itemActive[2] && blinkTick++ % 10 != 0) {
               for(int slot = 0; slot < this.handSize; ++slot) {
                  this.controller.renderTile(40 + 40 + slot * 12, 160, this.hand[slot], 0, graphics);
               }
            } else if (!this.controller.itemActive[2]) {
               for(int slot = 0; slot < this.handSize; ++slot) {
                  this.controller.renderTile(40 + slot * 12, 160, this.hand[slot], 0, graphics);
               }
            }
         } catch (Exception error) {
            error.printStackTrace();
         }
      }

      // Seat 1's overlays. Item 4 plays the item menu animation at (120, 170) until its last
      // frame, and the double prompt is drawn in either case.
      if (this.controller.itemActive[1]) {
         this.controller.drawSwapCursor(this.controller.secondSeatCursor * 12 + 40, 160 - 10, graphics, this.controller.secondSeatActive);
      } else if (this.controller.itemActive[3]) {
         this.controller.drawTileSelect(graphics);
      } else if (this.controller.itemActive[2]) {
         this.controller.drawSwapHandsPrompt();
      } else if (this.controller.itemActive[4]) {
         if (!GameState.itemMenuAnim.isLastFrame()) {
            GameState.itemMenuAnim.setAction(0);
            GameState.itemMenuAnim.draw(GameState.screen, 120, 170, false);
         }

         this.controller.drawDoublePrompt();
      }

   }
}
