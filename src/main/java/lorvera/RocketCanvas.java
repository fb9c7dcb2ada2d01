/*
 * A falling-piece puzzle on a full-screen canvas, where pieces drop into a six-column, eight-row
 * board held in Board's static cells and marks arrays. A background thread calls repaint about
 * every 100 ms. Each game paint draws the board and then calls dropStep, so the fall advances only
 * as fast as paints happen. Key presses move, speed up or rotate the piece, and the menu callback
 * onSelect switches screens, sound and restarts. The state field picks the screen: splash, then
 * the ready or game screen, then the ranking.
 */
package lorvera;

import app.core.MenuCanvas;
import app.core.MenuListener;
import app.core.ScoreStore;
import app.core.TileSet;

import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.DeviceControl;
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class RocketCanvas extends FullCanvas implements MenuListener, Runnable {

   /**
    * Board instance; its cells and marks arrays are static, so every drawing loop reads them
    * through the class.
    */
   Board board;

   /**
    * Pixel origin of column 0 and row 0; each cell is a 14-pixel tile.
    */
   int boardOffsetX;

   int boardOffsetY;

   /**
    * Pixel y that a piece's bottom edge must pass to land on row 7, the lowest row; each higher
    * row lowers this limit by 14.
    */
   int floorY;

   int startY;

   /**
    * Lowest empty row in the current column, from findTopEmpty; a value of 0 or less when the
    * piece lands ends the game.
    */
   int nextRow;

   Thread gameThread;

   /**
    * Paint frames left before dropCells runs after a group is found; it restarts at 6 after each
    * drop.
    */
   int dropTimer;

   /**
    * Bottom edge in pixels of the falling piece; it starts at 24 and grows by speed on each game
    * paint.
    */
   int fallOffset;

   /**
    * Board column of the falling piece, kept between 0 and 5 by the LEFT and RIGHT checks.
    */
   int column;

   Image backgroundImage;

   TileSet bianpaoSprite;

   TileSet bianpao2Sprite;

   TileSet fireSprite;

   TileSet threadsSprite;

   /**
    * Volatile because the game thread reads it while the key and menu callbacks write it; while it
    * is true the loop in run skips repaint.
    */
   volatile boolean menuOpen;

   MenuCanvas menu;

   Image splashImage;

   Image readyImage;

   Image gameOverImage;

   int width;

   int height;

   /**
    * One-shot flag checked when a firecracker goes off; drawFirecrackers clears it after one
    * vibration, so it must be set again to vibrate next time.
    */
   public static boolean vibrate = false;


   /**
    * Screen selector: 0 splash, 1 ready or game, 2 ranking.
    */
   int state;


   /**
    * Set together with gameOver when no empty row is left; after that, keys no longer steer and
    * may open the high-score form.
    */
   boolean stopped;

   boolean gameOver;

   int currentPiece;

   int nextPiece;

   int score;

   int speed;

   /**
    * Extra pixels per frame, 5 while DOWN is held and 0 once it is released.
    */
   int fastDrop = 0; 

   Sound bgmSound;

   // Background tune played through the Nokia sound API
   private static final byte[] soundData = {2, 74, 58, 64, 4, 0, -61, 32, 94, 40, 43, 20, -105, -119, -56, -96, -68, 73, -59, 
       37, -30, -125, -111, 73, 120, -110, -118, 11, -59, 38, -94, 94, 40, 37, 20, -105, -118, 13, 68, -68, 74, 
       -59, 37, -30, -125, -111, 47, 20, -109, -119, 120, -96, -28, 82, 94, 37, 98, 94, 39, 34, 94, 40, 39, 20, 
       -105, -118, 14, 68, -68, 74, -60, -68, 78, 69, 37, -30, 78, 37, -30, -125, -111, 73, 120, -110, -119, 120, 
       -102, -118, 11, -59, 36, -94, 94, 40, 53, 18, -15, 73, 88, -105, -119, -56, -105, -119, 56, -96, -68, 78, 
       69, 37, -30, -126, -79, 73, 120, -100, -119, 120, -96, -100, 82, 94, 39, 34, 0};

   ScoreStore scoreStore;


   boolean soundEnabled;

   boolean soundOn;


   /**
    * False while state is 1 and the ready image shows; the first key press after that sets it and
    * begins play.
    */
   boolean started;


   /**
    * Keeps showNotify from starting the music until startGame has run.
    */
   boolean firstRun;

   /**
    * Loads every image, sprite sheet and the tune in one try block, so if one resource fails the
    * ones after it stay null and the error is only printed. It then resets the game, builds the
    * menu with the soft-key codes -6 and -7, and starts the repaint thread last, after every field
    * is ready.
    */
   RocketCanvas() {
      this.width = this.getWidth();
      this.height = this.getHeight();
      this.boardOffsetX = 21;
      this.boardOffsetY = 2;
      this.startY = 21;
      this.floorY = 116;
      this.nextRow = 7;
      this.state = 0;
      this.board = new Board();
      this.scoreStore = new ScoreStore("high_score");
      this.menuOpen = false;
      this.soundOn = true;
      this.soundEnabled = true;
      this.firstRun = true;
      try {
         this.backgroundImage = Image.createImage("/back.png");
         this.readyImage = Image.createImage("/ready.png");
         this.splashImage = Image.createImage("/splash.png");
         this.bianpaoSprite = TileSet.create(Image.createImage("/bianpao.png"), 0, 0, 13, 12, 13, 12);
         this.fireSprite = TileSet.create(Image.createImage("/fire.png"), 0, 0, 27, 12, 9, 12);
         this.bianpao2Sprite = TileSet.create(Image.createImage("/bianpao2.png"), 0, 0, 54, 20, 18, 20);
         // A 154×28 sheet of 14×14 tiles gives two rows of 11 frames: frames 0 to 10 for pieces 1
         // to 11, and 11 to 21 for their alternate look.
         this.threadsSprite = TileSet.create(Image.createImage("/threads.png"), 0, 0, 154, 28, 14, 14);
         this.gameOverImage = Image.createImage("/gameover.png");
         this.bgmSound = new Sound(soundData, 1);
      } catch (Exception e) {
         System.out.println(e);
      }

      this.resetGame();
      String[] items = new String[]{"\u8fd4\u56de\u6e38\u620f", "\u91cd\u65b0\u6e38\u620f", " \u6392\u884c\u699c ", "\u6548\u679c\uff1a\u5f00", "\u6e38\u620f\u5e2e\u52a9", "\u5ba2\u670d\u4fe1\u606f", "\u9000\u51fa\u6e38\u620f"};
      this.menu = new MenuCanvas(LorveRa.instance, this, this, items, -6, -7);
      this.gameThread = new Thread(this);
      this.gameThread.start();
   }

   private static byte[] decodeHex(String hex) throws Exception {
      if (hex.length() % 2 != 0) {
         throw new Exception("Must be an even number of hex digits");
      } else {
         byte[] bytes = new byte[hex.length() / 2];

         for(int i = 0; i < bytes.length; ++i) {
            String pair = hex.substring(i * 2, i * 2 + 2);
            if (pair.charAt(0) == '-') {
               throw new Exception("Invalid hex digit: -");
            }

            int b;
            try {
               b = Integer.parseInt(pair, 16);
            } catch (NumberFormatException e) {
               throw new Exception("Invalid hex digits: " + pair);
            }

            bytes[i] = (byte)b;
         }

         return bytes;
      }
   }

   /**
    * The level shown at the right is score/100 + 1, so a score of 250 shows 3. The preview tile is
    * frame nextPiece - 1.
    */
   void drawScore(Graphics g) {
      g.setColor(255, 255, 255);
      g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
      g.drawString(Integer.toString(this.score), this.width - 58, this.height - 12, Graphics.TOP | Graphics.LEFT);
      g.drawString(Integer.toString(this.score / 100 + 1), this.width - 15, this.height - 12, Graphics.TOP | Graphics.LEFT);
      this.threadsSprite.setFrame(this.nextPiece - 1);
      this.threadsSprite.drawCurrent(g, 30, this.height - 14, Graphics.TOP | Graphics.LEFT);
   }

   /**
    * Draws the eight firecrackers down the right edge, one per row. A row shows the animated burst
    * only when board.found is set, the row's cell in column 5 has mark 0, and its piece is one of
    * the seven types listed. Every other case draws the plain firecracker.
    */
   void drawFirecrackers(Graphics g) {
      for(int i = 0; i < 8; ++i) {
         // A lit fuse reaching the right column sets off the firecracker
         if (this.board.found & Board.marks[5][i] == 0) {
            switch(Board.cells[5][i]) {
            case 1:
            case 3:
            case 4:
            case 5:
            case 7:
            case 8:
            case 11:
               this.bianpao2Sprite.nextFrame();
               this.bianpao2Sprite.drawCurrent(g, 105, 1 + 14 * i, Graphics.TOP | Graphics.LEFT);
               // Vibration happens only when sound effects are on, and any exception from the
               // device call is ignored.
               if (vibrate && this.soundOn) {
                  try {
                     DeviceControl.startVibra(100, 500L);
                  } catch (Exception e) {
                  }

                  vibrate = false;
               }
               break;
            case 2:
            case 6:
            case 9:
            case 10:
            default:
               this.bianpaoSprite.drawCurrent(g, 105, 1 + 14 * i, Graphics.TOP | Graphics.LEFT);
            }
         } else {
            this.bianpaoSprite.drawCurrent(g, 105, 1 + 14 * i, Graphics.TOP | Graphics.LEFT);
         }
      }

   }

   /**
    * All eight torches are drawn with the same frame, and the sheet advances only once per paint,
    * so they animate together.
    */
   void drawFires(Graphics g) {
      for(int i = 1; i <= 8; ++i) {
         this.fireSprite.drawCurrent(g, 12, 14 * (i - 1), Graphics.TOP | Graphics.LEFT);
      }

      this.fireSprite.nextFrame();
   }

   /**
    * While board.found is set, this waits six paints (about 0.6 s at the thread's 100 ms rate),
    * then drops cells and marks groups again. If found is still set, the same delay repeats.
    * nextRow is recomputed because dropped cells change the stack under the piece.
    */
   void drawBlocks(Graphics g) {
      if (this.dropTimer > 0 && this.board.found) {
         --this.dropTimer;
      } else if (this.dropTimer == 0 && this.board.found) {
         this.board.dropCells();
         this.board.markGroups();
         this.nextRow = this.board.findTopEmpty(this.column);
         this.dropTimer = 6;
      }

      for(int i = 0; i < 6; ++i) {
         for(int j = 0; j < 8; ++j) {
            if (Board.cells[i][j] > 0) {
               this.threadsSprite.setFrame(Board.cells[i][j] - 1);
               // A cell with mark 0 switches to the second tile row: piece 3 uses frame 13 instead
               // of 2.
               if (Board.marks[i][j] == 0) {
                  this.threadsSprite.setFrame(Board.cells[i][j] + 10);
               }

               this.threadsSprite.drawCurrent(g, this.boardOffsetX + i * 14, this.boardOffsetY + j * 14, Graphics.TOP | Graphics.LEFT);
            }
         }
      }

      // After game over, the last piece is pinned to row 1 and the whole clip is reset before the
      // centred game-over image is drawn on top.
      if (this.gameOver && this.fallOffset > this.boardOffsetX) {
         this.threadsSprite.drawFrame(g, this.currentPiece - 1, this.boardOffsetX + this.column * 14, this.boardOffsetY + 14, Graphics.BOTTOM | Graphics.LEFT);
         g.setClip(0, 0, this.width, this.height);
         g.drawImage(this.gameOverImage, this.width / 2, this.height / 2, Graphics.VCENTER | Graphics.HCENTER);
      } else {
         // The anchor is BOTTOM, so fallOffset is the bottom edge of the falling piece, not its top.
         this.threadsSprite.drawFrame(g, this.currentPiece - 1, this.boardOffsetX + this.column * 14, this.fallOffset, Graphics.BOTTOM | Graphics.LEFT);
      }

   }

   /**
    * Runs right after a piece lands. It adds the board's marked count to the score, promotes the
    * preview piece, picks a fresh preview and column, and restarts the fall at 24.
    */
   void updateState() {
      this.score += this.board.countMarked();
      this.currentPiece = this.nextPiece;
      this.nextPiece = this.board.randomInRange(1, 12);
      this.column = this.board.randomInRange(0, 6);
      this.fallOffset = 24;
      this.nextRow = this.board.findTopEmpty(this.column);
   }

   protected void hideNotify() {
      try {
         this.bgmSound.stop();
      } catch (Exception e) {
      }

   }

   /**
    * Returns to the splash state with an empty board and score 0. currentPiece and nextPiece are
    * drawn one after the other, so the first preview differs from the first piece only by chance.
    * The starting speed works out to 2.
    */
   void resetGame() {
      this.fastDrop = 0;
      this.stopped = this.gameOver = false;
      this.column = this.board.randomInRange(0, 6);
      this.nextPiece = this.currentPiece = this.board.randomInRange(1, 12);
      this.nextPiece = this.board.randomInRange(1, 12);
      this.started = false;
      this.board.clearAll();
      this.fallOffset = 24;
      this.nextRow = 7;
      this.dropTimer = 6;
      this.score = 0;
      this.speed = 2 + this.score / 100 + this.fastDrop;
      this.firstRun = true;
      this.state = 0;
   }

   /**
    * A soft key opens the menu and pauses repaints, but the same code still goes through the
    * game-action switch below. A sideways move is allowed only while the piece's bottom is above
    * the stack in the target column: with findTopEmpty returning 4 there, the limit is 116 - 14*3
    * = 74, so a piece at 80 cannot move.
    */
   void handleKey(int key) {
      if (key == -7 || key == -6) {
         this.menu.show();
         this.menuOpen = true;
      }

      int action = this.getGameAction(key);
      if (!this.stopped) {
         switch(action) {
         case LEFT:
            if (this.column > 0 && this.fallOffset < this.floorY - 14 * (7 - this.board.findTopEmpty(this.column - 1))) {
               --this.column;
               this.nextRow = this.board.findTopEmpty(this.column);
            }
            break;
         default:
            break;
         case RIGHT:
            if (this.column < 5 && this.fallOffset < this.floorY - 14 * (7 - this.board.findTopEmpty(this.column + 1))) {
               ++this.column;
               this.nextRow = this.board.findTopEmpty(this.column);
            }
            break;
         case DOWN:
            this.fastDrop = 5;
            break;
         case FIRE:
            // Rotate the falling piece to its next orientation
            switch(this.currentPiece) {
            case 1:
               this.currentPiece = 9;
               break;
            case 2:
               this.currentPiece = 10;
               break;
            case 3:
               this.currentPiece = 2;
               break;
            case 4:
            default:
               break;
            case 5:
               this.currentPiece = 6;
               break;
            case 6:
               this.currentPiece = 8;
               break;
            case 7:
               this.currentPiece = 5;
               break;
            case 8:
               this.currentPiece = 7;
               break;
            case 9:
               this.currentPiece = 1;
               break;
            case 10:
               this.currentPiece = 11;
               break;
            case 11:
               this.currentPiece = 3;
            }
         }
      } else if (this.scoreStore.getLastScore() < this.score) {
         Display.getDisplay(LorveRa.instance).setCurrent(LorveRa.highScoreForm);
      }

   }

   void startGame() {
      this.state = 1;
      this.firstRun = false;
      this.showNotify();
   }

   /**
    * In state 0 a key starts play and the music. In state 1 the first key only dismisses the ready
    * image. In state 2 any key leaves the ranking.
    */
   protected void keyPressed(int key) {
      switch(this.state) {
      case 0:
         this.startGame();
         break;
      case 1:
         if (this.started) {
            this.handleKey(key);
         } else {
            this.markStarted();
         }
         break;
      case 2:
         this.state = 1;
         this.repaint();
      }

   }

   void markStarted() {
      this.started = true;
   }

   public void keyReleased(int keyCode) {
      if (this.getGameAction(keyCode) == DOWN) {
         this.fastDrop = 0;
      }

   }

   void restart() {
      this.resetGame();
      this.state = 1;
   }

   /**
    * Index -1 only clears menuOpen so the repaint loop resumes. Index 1 resets to the splash
    * screen, not straight into play. Index 3 flips soundOn, which controls both the music and
    * vibration, and updates the menu label.
    */
   public void onSelect(int index, String label) {
      switch(index) {
      case -1:
         this.menuOpen = false;
         break;
      case 0:
         this.menu.goBack();
         break;
      case 1:
         this.menu.goBack();
         this.resetGame();
         break;
      case 2:
         this.menu.goBack();
         this.state = 2;
         this.repaint();
         break;
      case 3:
         this.soundOn = !this.soundOn;
         if (this.soundOn) {
            this.menu.setItem(3, "\u6548\u679c\uff1a\u5f00");
         } else {
            this.menu.setItem(3, "\u6548\u679c\uff1a\u5173");
         }

         this.menu.repaint();
         break;
      case 4:
         this.menu.showText("\u6e38\u620f\u5e2e\u52a9", "\u7c7b\u4f3c\u4f20\u7edf\u7684\u4fc4\u7f57\u65af\u65b9\u5757\u6e38\u620f\uff0c\u4e0d\u540c\u7684\u662f\u53ef\u4ee5\u6d88\u6389\u7684\u90e8\u5206\u662f\u8fde\u901a\u5de6\u53f3\u706b\u628a\u548c\u97ad\u70ae\u7684\u5bfc\u7ba1\u3002\u5de6\u53f3\u65b9\u5411\u952e\u79fb\u52a8\u5bfc\u7ba1\uff0c\u4e0b\u952e\u52a0\u901f\u5bfc\u7ba1\u4e0b\u964d\u901f\u5ea6\uff0c\u9009\u62e9\u952e\u53d8\u6362\u5bfc\u7ba1\u65b9\u5411\u3002");
         break;
      case 5:
         this.menu.showText("\u5ba2\u670d\u4fe1\u606f", "\u5ba2\u670d\u7535\u8bdd:_(000)00000000__Email:_service@support.example");
         break;
      case 6:
         LorveRa.exit();
      }

   }

   /**
    * paint is also where the game advances, because drawGame ends by calling dropStep.
    */
   public void paint(Graphics g) {
      switch(this.state) {
      case 0:
         this.drawSplash(g);
         break;
      case 1:
         if (this.started) {
            this.drawGame(g);
         } else {
            this.drawReady(g);
         }
         break;
      case 2:
         this.drawScreen(g);
      }

   }

   void drawGame(Graphics g) {
      g.drawImage(this.backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
      this.drawScore(g);
      this.drawFires(g);
      this.drawBlocks(g);
      this.drawFirecrackers(g);
      this.dropStep();
   }

   void drawSplash(Graphics g) {
      g.drawImage(this.splashImage, 0, 0, Graphics.TOP | Graphics.LEFT);
   }

   void drawReady(Graphics g) {
      g.drawImage(this.backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
      g.drawImage(this.readyImage, this.width / 2, this.height / 2, Graphics.HCENTER | Graphics.VCENTER);
   }

   protected void drawScreen(Graphics graphics) {
      if (this.state == 2) {
         this.drawRanking(graphics);
      } else {
         graphics.setColor(0x000000);
         graphics.fillRect(0, 0, this.width, this.height);
         graphics.setColor(0xffffff);
         graphics.drawString("dispalyable_main", this.width / 2, this.height - 20, Graphics.HCENTER | Graphics.TOP);
      }

   }

   /**
    * Speed is recomputed each frame: at score 250 with DOWN held it is 2 + 2 + 5 = 9 pixels.
    * Landing on row 5 happens once fallOffset passes 116 - 28 = 88. When the column is already
    * full, nextRow is 0 or less and the game stops instead.
    */
   void dropStep() {
      this.speed = 2 + this.score / 100 + this.fastDrop;
      this.fallOffset += this.speed;
      if (this.nextRow > 0) {
         if (this.fallOffset > this.floorY - 14 * (7 - this.nextRow)) {
            // The landing cell is written and links rebuilt before updateState, so countMarked there
            // sees the board with the new piece.
            Board.cells[this.column][this.nextRow] = (byte)this.currentPiece;
            this.board.markGroups();
            this.updateState();
            // Each landing adds a fixed 2 on top of what updateState added from the marked cells.
            this.score += 2;
         }
      } else {
         this.gameOver = true;
         this.stopped = true;
      }

   }

   /**
    * Repaints about ten times a second. Exceptions are printed and the loop goes on, so the thread
    * runs for the life of the canvas.
    */
   public void run() {
      while(true) {
         if (!this.menuOpen) {
            try {
               this.repaint();
               Thread.sleep(100L);
            } catch (Exception e) {
               e.printStackTrace();
            }
         }
      }
   }

   /**
    * Runs whenever the canvas is shown, and startGame also calls it directly. hideNotify stops the
    * same tune when the canvas is hidden.
    */
   protected void showNotify() {
      if (this.soundOn && !this.firstRun) {
         try {
            this.bgmSound.play(0);
         } catch (Exception e) {
         }
      }

   }

   private void drawRanking(Graphics g) {
      g.setColor(0x000000);
      g.fillRect(0, 0, this.width, this.height);
      g.setColor(0xffffff);
      g.setClip(0, 0, this.width, this.height);
      this.scoreStore.updateDisplayLines();
      g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
      g.drawString(" \u6392\u884c\u699c", this.width / 2, 10, Graphics.HCENTER | Graphics.TOP);
      g.drawLine(5, 25, this.width - 5, 25);

      for(int i = 0; i < 5; ++i) {
         g.drawString("\u7b2c" + (i + 1) + "\u540d:  " + this.scoreStore.names[i] + "  " + this.scoreStore.scores[i], 2, 30 + 18 * i, Graphics.LEFT | Graphics.TOP);
      }

   }
}
