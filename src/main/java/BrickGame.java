/*
 * Runs a brick-breaking game on a host canvas. The constructor sizes a 10-column grid, the paddle
 * and the balls from the screen size. startGame and setLevel load a run-length-encoded level
 * resource into the parallel brickGrid and brickHealth arrays. tick drives a small state machine
 * once per frame, and paint draws the grid, paddle, balls, HUD and any message. Ball positions are
 * fixed point with 9 fractional bits, and angles use 256 steps per turn. Up to three balls share
 * slot arrays whose flags must stay in step with the launchedBalls and unstuckBalls counters, and
 * serialize writes and reads all of this in one fixed order.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public class BrickGame
{
   /**
    * Canvas that supplies the screen size, input flags, sound, menu screen and level resources;
    * almost every method here reads it.
    */
   public final GameCanvas host;
   /**
    * Cleared when a level change or a lost life rebuilds the balls, so moveBall stops moving the
    * remaining balls for the rest of that tick; tick sets it again at the start of the next one.
    */
   private boolean canMove = true;

   /**
    * Speeds in the same 9-fractional-bit units as ball positions, picked by level >> 1; with at
    * most 10 levels the highest index used is 4.
    */
   public static final int[] ballSpeeds = { 2458,
                                            2765,
                                            3072,
                                            3379,
                                            3686,
                                            3840 };

   /**
    * score, lives, level, state, rowCount and both grids are static, so they are shared by every
    * instance and the constructor's sizing of the grids replaces any earlier ones.
    */
   public static int score;
   public static int lives;
   /**
    * Per-ball slot arrays with three entries each; positions are pixels shifted left by 9, angles
    * are 0 to 255.
    */
   private int[] ballVelocity;
   private int[] ballAngle;
   private int[] ballX;
   private int[] ballY;
   /**
    * Bit 1 marks a slot in use; bit 2 marks a ball that still sits inside a special block and is
    * not yet free.
    */
   private int[] ballFlags;
   /**
    * launchedBalls counts slots with bit 1 set and unstuckBalls counts those without bit 2;
    * clearBall, spawnBall and moveBall must update them together with the flags.
    */
   private int unstuckBalls, launchedBalls;
   /**
    * Whether double mode has already added its extra ball on this level; setLevel clears it.
    */
   private boolean extraSpawned;
   /**
    * paddleSpeed grows while a direction is held and returns to zero on release; paddleX is the
    * paddle's left edge in pixels.
    */
   public int paddleSpeed, paddleX;
   /**
    * Countdown for the message states: tick lowers it by 67 per tick in state 2 and by
    * host.frameDelta in states 1 and 3.
    */
   public int timer;
   /**
    * Breakable bricks (types 0 to 3) still on the grid; the level ends when it reaches zero.
    */
   public int bricksLeft;
   /**
    * Set on level setup, bottom and top wall contacts and paddle hits; saved and restored with the
    * game.
    */
   public boolean changed;
   /**
    * Colors by brick type: 0 to 3 break and 4 is a wall; entries 5 and 6 hold -1 and are never
    * drawn because drawBricks paints only types up to 4.
    */
   private int[] brickColors = { 0x0000ff, 0xffa600, 0x00ff00, 0xff0000, 0x777777, -1, -1 };
   /**
    * Darker versions of the four breakable colors, drawn for bricks that still need more than one
    * hit.
    */
   private int[] brickShades = new int[4];
   /**
    * Points per broken brick of types 0 to 3, multiplied by the free balls at that moment; only
    * those types take damage.
    */
   private static final int[] pointsTable = { 7, 5, 3, 1, 0, 0, 0, 0, 0, 0 };
   /**
    * Number of levels for difficulties 0 to 3.
    */
   private final int[] levelCounts = { 8, 8, 8, 10 };
   private static int levelCount;
   public static int level;

   private final int initialRows = 4;

   /**
    * Progressive mode: after this many pushed rows the kind of new top row flips between empty and
    * full.
    */
   private int rowsUntilToggle = 4;
   private boolean specialRowToggle = false;
   private final int gridColumns = 10;
   /**
    * Paddle hits left before progressive mode pushes the grid down one row; it restarts at 10.
    */
   private int rowShiftCountdown = 10;

   /**
    * Rows of bricks that fit below gridTop, fixed by the constructor from the screen height.
    */
   public static int rowCount;
   /**
    * Indexed [column][row]; types 0 to 3 break, 4 is a solid wall, 5 is empty and 6 is a special
    * block that does not stop a ball.
    */
   public static int[][] brickGrid;
   /**
    * Hits still needed per cell; the bits 0xff00000 act as a marker that the cell was already
    * damaged during the current contact.
    */
   public static int[][] brickHealth;
   /**
    * One more than the lowest row holding a brick or wall, found while loading; the first ball of
    * a level spawns just below it.
    */
   private int highestRow = 0;
   private static int cellWidth,
                      cellHeight,
                      gridLeft,
                      gridTop,
                      border;
   private static int paddleWidth,
                      paddleHeight,
                      paddleY;
   /**
    * Vertical gap between the main paddle and the second paddle that double mode adds above it.
    */
   private static int secondPaddleOffset;
   private static int ballSize;
   private static int ballRadius;
   /**
    * 0 double, 1 cavity, 2 progressive, 3 classic, matching the level file names chosen in
    * loadLevel.
    */
   private int difficulty;
   /**
    * 0 playing, 1 game completed, 2 get ready, 3 game over.
    */
   public static byte state;

   /**
    * Returns the sin of x.
    *
    * @param x The angle (256 = full rotation).
    * @return The result, multiplied by 512.
    */
   public static int sin(final int x)
   {
      // Masking with 0xff wraps any angle, including negative ones and 256, into the 256-entry
      // table.
      return sineTable[x & 0xff];
   }

   /**
    * Returns the cos of x.
    *
    * @param x The angle (256 = full rotation).
    * @return The result, multiplied by 512.
    */
   public static int cos(final int x)
   {
      // A quarter turn is 64 steps, so cos reads the table 64 entries after sin for the same
      // angle.
      return sineTable[(x + 64) & 0xff];
   }

   /**
    * Constructor. Sets up data structures and other stuff.
    *
    * @param  mainCanvas  reference to main canvas.
    */

   public BrickGame(final GameCanvas mainCanvas)
   {
      host = mainCanvas;
      
      // Create the remaining brick colors (shades of the original ones)
      for(int i = 0; i < brickShades.length; ++i)
      {
         // Each channel is scaled to two thirds separately so no channel spills into the next; for
         // 0xffa600, 255 becomes 170 and 166 becomes 110, giving 0xaa6e00.
         final int rgb = brickColors[i];
         brickShades[i] = ((rgb & 0xff0000) >> 16) * 2 / 3 << 16 |
                          ((rgb & 0xff00) >> 8) * 2 / 3 << 8 |
                          (rgb & 0xff) * 2 / 3;
      }

      // Precompute variables which can be calculated the same way for the whole execution of the program
      
      // Dimensions of and offsets for the grid
      cellWidth = host.screenWidth / gridColumns;
      // For a 176-pixel-wide screen, cellWidth is 17 and cellHeight is 3 * 17 / 8 = 6.
      cellHeight = 3 * cellWidth / 8;

      // Centers the grid in the width left over by the division; with 176 and 17 the 6 spare
      // pixels give a left offset of 3.
      gridLeft = (host.screenWidth - cellWidth * gridColumns) >> 1;
      // The same value is the thickness of the side and top walls that moveBall bounces off and
      // drawHud paints.
      border = gridLeft;
      if(host.screenHeight < 100)
         gridTop = cellHeight << 1; // 2 rows of space, not 4
      else
         gridTop = cellHeight << 2; // 4 rows of space

      // Calculate the number of layers of bricks that will fit on the screen
      rowCount = (host.screenHeight - gridTop) / cellHeight;
      // With a height of 208 the 4-row gap makes gridTop 24, so rowCount is (208 - 24) / 6 = 30.
      brickGrid = new int[gridColumns][rowCount];
      brickHealth = new int[gridColumns][rowCount];

      // One and a half cells wide and half a cell tall, at least 1 pixel; on the 176x208 example
      // that is 25x3 at y = 195.
      paddleWidth = (3 * cellWidth) >> 1;
      paddleHeight = cellHeight >> 1;
      if(paddleHeight <= 0)
         paddleHeight = 1;
      if(host.screenHeight < 100)
         paddleY = (host.screenHeight - 2) - paddleHeight;
      else
         paddleY = (host.screenHeight - 10) - paddleHeight;

      // One eighth of the screen height, 26 pixels on a 208-pixel screen.
      secondPaddleOffset = host.screenHeight >> 3;

      // A quarter cell, but at least 2 pixels so the radius is at least 1.
      ballSize = cellWidth >> 2;
      if(ballSize < 2) ballSize = 2;
      ballRadius = ballSize >> 1;
      
      // Exactly three ball slots; every loop over balls and the 3 in spawnBall and clearBall
      // depend on this size.
      ballVelocity = new int[3];
      ballAngle = new int[3];
      ballX = new int[3];
      ballY = new int[3];
      ballFlags = new int[3];
      unstuckBalls = 0;
      launchedBalls = 0;
      extraSpawned = false;

      // None of the balls are launched at startup
      for(int i = 0; i < 3; ++i)
         clearBall(i);
   }

   /**
    * Saves or restores the state of the game
    *
    * @param   is          a stream with data for loading.
    * @param   os          a stream for saving.
    * @param   settings    set for the settings block, which this game leaves empty.
    */

   public void serialize(final DataInputStream is,
                         final DataOutputStream os,
                         final boolean settings)
                         throws IOException
   {
      // Save
      if(os != null && settings == false)
      {
         // The restore block below reads these values in exactly this order, so any field added
         // here must be added there at the same place.
         os.writeByte(state);
         os.writeInt(difficulty);
         os.writeInt(score);
         os.writeInt(lives);
         os.writeInt(level);
         for(int i = 0; i < 3; ++i)
         {
            os.writeInt(ballVelocity[i]);
            os.writeInt(ballAngle[i]);
            os.writeInt(ballX[i]);
            os.writeInt(ballY[i]);
            os.writeInt(ballFlags[i]);
         }
         os.writeInt(unstuckBalls);
         os.writeInt(launchedBalls);
         os.writeBoolean(extraSpawned);
         os.writeInt(levelCount);
         os.writeInt(rowsUntilToggle);
         os.writeBoolean(specialRowToggle);
         os.writeInt(rowShiftCountdown);
         os.writeInt(highestRow);
         os.writeInt(paddleX);
         os.writeInt(timer);
         os.writeInt(bricksLeft);
         os.writeBoolean(changed);
         for(int y = 0; y < rowCount; ++y)
            for(int x = 0; x < gridColumns; ++x)
            {
               os.writeInt(brickGrid[x][y]);
               os.writeInt(brickHealth[x][y]);
            }
      }

      // Restore
      if(is != null && settings == false)
      {
         // The grid loops use the current rowCount, so a save only reads back correctly on a
         // screen that gives the same row count.
         state = is.readByte();
         difficulty = is.readInt();
         score = is.readInt();
         lives = is.readInt();
         level = is.readInt();
         for(int i = 0; i < 3; ++i)
         {
            ballVelocity[i] = is.readInt();
            ballAngle[i] = is.readInt();
            ballX[i] = is.readInt();
            ballY[i] = is.readInt();
            ballFlags[i] = is.readInt();
         }
         unstuckBalls = is.readInt();
         launchedBalls = is.readInt();
         extraSpawned = is.readBoolean();
         levelCount = is.readInt();
         rowsUntilToggle = is.readInt();
         specialRowToggle = is.readBoolean();
         rowShiftCountdown = is.readInt();
         highestRow = is.readInt();
         // paddleSpeed is not saved, so the paddle restarts from rest.
         paddleSpeed = 0;
         paddleX = is.readInt();
         timer = is.readInt();
         bricksLeft = is.readInt();
         changed = is.readBoolean();

         for(int y = 0; y < rowCount; ++y)
            for(int x = 0; x < gridColumns; ++x)
            {
               brickGrid[x][y] = is.readInt();
               brickHealth[x][y] = is.readInt();
            }
      }
   }

   /**
    * Changes one of this game's values on its options screen.
    * This game has no values of its own.
    *
    * @param index  the value, counted from the first one after the sound rows.
    * @param value  the string id shown for it.
    * @param load   set when the settings have just been loaded.
    * @return the unchanged string id.
    */

   public short changeOption(final int index, final short value, final boolean load)
   {
      // This game has no options, so the shown string id is returned as it came in.
      return value;
   }

   /**
    * Does nothing in this game.
    */

   public void onEnter()
   {
   }

   /*
    * Clears a ball.
    */
   private final void clearBall(final int i)
   {
      // Sanity checks
      if(i < 0 || i >= 3)
         return;

      // An in-use ball is taken off launchedBalls, and off unstuckBalls too when it was free,
      // before its slot is zeroed, so the counters keep matching the flags.
      if((ballFlags[i] & 1) != 0)
      {
         --launchedBalls;
         if((ballFlags[i] & 2) == 0)
            --unstuckBalls;
      }
      
      ballVelocity[i] = 0;
      ballAngle[i] = 0;
      ballX[i] = 0;
      ballY[i] = 0;
      ballFlags[i] = 0;
   }

   /*
    * Spawns ball on the first unused slot.
    */
   private final void spawnBall(final int x, final int y, final int a,
                                final int v, final int f)
   {
      // Does nothing when all three slots are busy, so callers may request a ball without checking
      // first.
      int i = -1;
      if(launchedBalls >= 3)
         return;

      // Find first unused ball slot
      while(++i < 3 && (ballFlags[i] & 1) != 0);
      // The scan stops at the first slot whose bit 1 is clear.
      if(i >= 3)
         return;

      ballX[i] = x;
      ballY[i] = y;
      // Negative angles are moved into 0 to 255; -5 becomes 251.
      ballAngle[i] = (a < 0) ? a + 256 : a;
      ballVelocity[i] = v;
      // Bit 1 marks the slot used; f adds bit 2 for a ball created inside a special block.
      ballFlags[i] |= 1 | f;
      ++launchedBalls;
      
      if((f & 2) == 0)
         ++unstuckBalls;
   }

   /*
    * Reads a level grid from an input stream. Also sets bricksLeft and highestRow.
    */
   private final void readLevelGrid(final int[][] grid,
                                    final int boundary,
                                    final DataInputStream stream,
                                    final boolean spawnBalls)
                                    throws Exception
   {
      // Rows fill left to right, wrapping to the next row after maxX cells; i and j track the next
      // cell to write.
      final int maxX = grid.length;
      final int maxY = grid[0].length;
      int a = 0;
      int i = 0, j = 0;
      
      // Reset
      if(spawnBalls == true)
      {
         highestRow = 0;
         bricksLeft = 0;
      }

      int brick1 = -1;
      // Any failed read, such as the end of the stream, leaves -1, which this method treats as end
      // of data.
      try{brick1 = stream.readByte();} catch(Exception e) {}

      while(brick1 != -1)
      {
         int brick2 = -1;
         try{brick2 = stream.readByte();}
         catch(Exception e) {}
         boolean spawn = false;
         
         // RLE
         if(brick1 == brick2)
         {
            // Two equal bytes start a run and the next byte holds the run length minus one; bytes
            // 2, 2, 3 write four cells of type 2.
            int k = -1;
            try{k = stream.readByte();} catch(Exception e) {}

            if(spawnBalls == true)
            {
               // Only the brick pass counts bricks; in a run of type 7 each cell becomes special
               // block 6 and may spawn a stuck ball.
               if(brick1 <= 3)
                  bricksLeft += k + 1;
               else if(brick1 == 7)
               {
                  // 7 is a special block 
                  spawn = true;
                  brick1 = 6;
               }
            }
            
            // In progressive mode, the walls move every two rows
            if(spawnBalls == true && difficulty == 2)
               if(brick1 <= 3)
                  brick1 = Math.min(j / 2, 3);

            // Number of times the brick must be put into a row
            for(int n = 0; n < (k == -1 ? 1 : k + 1); ++n)
            {
               // In progressive mode a breakable type is replaced by min(row / 2, 3), so rows 0
               // and 1 get 0, rows 2 and 3 get 1 and row 6 on get 3; it is recomputed when the run
               // wraps to a new row.
               grid[i][j] = brick1;

               // A stuck ball (flag 2) is placed at the middle of the cell, in fixed point, while
               // fewer than two balls are out.
               if(spawn == true && launchedBalls < 2)
                  spawnBall(gridLeft + i * cellWidth +
                               ((cellWidth - ballSize) >> 1) << 9,
                            gridTop + j * cellHeight +
                               ((cellHeight - ballSize) >> 1) << 9,
                            clampAngle(GameCanvas.randomInt(256)),
                            ballSpeeds[level >> 1], 0x02);

               ++i;

               // Types 0 to 4 block the ball, so the row holding the last one read sets
               // highestRow.
               if(spawnBalls == true && brick1 <= 4)
                  highestRow = j + 1;

               // Runs may wrap across rows.
               if(i >= maxX)
               {
                  i = 0;
                  ++j;
                  if(spawnBalls == true && difficulty == 2)
                     if(brick1 <= 3)
                        brick1 = Math.min(j / 2, 3);
               }
            }

            // A run whose length byte could not be read writes a single cell and ends the data.
            if(k == -1)
               break;

            // The byte after the length starts the next cell.
            brick1 = -1;
            try{brick1 = stream.readByte();} catch(Exception e) {}
         }
         // Single brick
         else
         {
            // Bit 7 is masked off a single cell; here brick2 was read ahead and is not part of
            // this cell.
            int brick = brick1 & 0x7f;
             
            if(spawnBalls == true)
            {
               // Count total number of layers
               if(brick <= 3)
                  ++bricksLeft;
               // Again, 7 is a special block
               if(brick == 7)
               {
                  brick = 6;
                  
                  if(launchedBalls < 2)
                     spawnBall(gridLeft + i * cellWidth +
                                  ((cellWidth - ballSize) >> 1) << 9,
                               gridTop + j * cellHeight +
                                  ((cellHeight - ballSize) >> 1) << 9,
                               clampAngle(GameCanvas.randomInt(256)),
                               ballSpeeds[level >> 1], 0x02);
               }
   
               // Increase number of rows
               if(brick <= 4)
                  highestRow = j + 1;
               
               // In progressive mode, the walls move every two rows
               if(difficulty == 2)
                  if(brick <= 3)
                     brick = Math.min(j / 2, 3);
            }
            
            // The brick pass converts 7 to 6 above; the health pass stores the value unchanged.
            grid[i][j] = brick;
            
            if(++i >= maxX)
            {
               i = 0;
               ++j;
            }

            // The byte read ahead becomes the first byte of the next cell, so bytes 1, 4 give one
            // cell of type 1 and then start a cell with 4.
            brick1 = brick2;
         }
         
         // A failed read-ahead ends the data after this cell.
         if(brick2 == -1)
            break;
      }
	  
      // Pad the rest with the background layer
      for(int y = j; y < rowCount; ++y)
      {
         // The first padded row starts at the column where the data stopped; later rows start at 0
         // because i is reset.
         for(int x = i; x < maxX; ++x)
            grid[x][y] = boundary;
         i = 0;
      }
   }

   /*
    * Loads a level into the brick grid and health grid.
    */
   private final boolean loadLevel(final int difficulty, final int levelNumber)
   {
      // Get the filename
      String levelFilename = null;
      // For example difficulty 2 and level number 0 read /levels/progressive_1.
      switch(difficulty)
      {
         case 0:
            levelFilename = "double_" + (levelNumber + 1);
            break;
         case 1:
            levelFilename = "cavity_" + (levelNumber + 1);
            break;
         case 2:
            levelFilename = "progressive_" + (levelNumber + 1);
            break;
         case 3:
            levelFilename = "classic_" + (levelNumber + 1);
            break;
         default:
            return false; // sanity check
      }

      DataInputStream stream = null;
      try
      {
         // Both grids come from one stream, so the health data must follow the brick data
         // directly.
         stream = new DataInputStream
            (host.midlet.getClass().getResourceAsStream ("/levels/" +
                                                         levelFilename));

         // The brick pass pads with 5 (empty) and counts bricks; the health pass pads with 0 and
         // leaves counts and balls alone.
         this.readLevelGrid(brickGrid, 0x5, stream, true);
         this.readLevelGrid(brickHealth, 0x0, stream, false);
      }
      catch(Exception e)
      {
         return false;
      }
      finally
      {
         // Closing a null stream throws, which this catch absorbs.
         try{stream.close();} catch(Exception e) {}
      }
      return true;
   }

   /*
    * Sets the level
    */
   private final void setLevel(final int levelNumber, final boolean keepBalls)
   {
      // The level index is clamped to 0 through levelCount - 1 for the current difficulty.
      extraSpawned = false;
      levelCount = levelCounts[difficulty];

      if(levelNumber < 0)
         level = 0;
      else if(levelNumber >= levelCount)
         level = levelCount - 1;
      else
         level = levelNumber;
      
      // After a lost life only free balls are cleared and stuck balls stay in their blocks; a new
      // level clears every slot.
      if(keepBalls == true)
      {
         for(int i = 0; i < 3; ++i)
            if((ballFlags[i] & 2) == 0)
               clearBall(i);
      }
      else
      {
         for(int i = 0; i < 3; ++i)
            clearBall(i);
      }

      // The grid is reloaded only for a new level, so after a lost life the broken bricks stay
      // broken.
      if(keepBalls == false)
         if(loadLevel(difficulty, level) == false)
            return;

      changed = true;

      // The paddle is at the center
      paddleSpeed = 0;
      // Paddle centered on the screen.
      paddleX = (host.screenWidth - paddleWidth) >> 1;

      // A single ball
      // The ball starts centred, just below the lowest row of bricks or walls. Its angle is near
      // 128, so it heads down toward the paddle.
      spawnBall((host.screenWidth - ballSize) >> 1 << 9,
                (gridTop + highestRow * cellHeight) << 9,
                clampAngle(107 + GameCanvas.randomInt(42)),
                ballSpeeds[level >> 1], 0x0);
      
      // Reset the countdown to the next pushed row in progressive mode
      if(difficulty == 2)
         rowShiftCountdown = 10;

      // Enters get ready with its text wrapped and fully visible; tick counts timer down before
      // play starts.
      state = 2;
      host.menuScreen.wrapText(LocalizedStrings.getString(LocalizedStrings.STR_GET_READY),
                        host.screenWidth);
      host.menuScreen.visibleRows = host.menuScreen.lineCount;
      // At 67 per tick, 1200 lasts 18 ticks before play starts.
      timer = 1200;
   }

   /**
    * Starts the game.
    *
    * @param difficulty  the difficulty starting from zero.
    */

   public void startGame(final int difficulty)
   {
      // Marks slot 0 of host.gameInProgress; tick clears it when the game ends.
      host.gameInProgress[0] = true;
      score = 0;
      lives = 3;
      this.difficulty = difficulty;
      
      // Out-of-range difficulties are clamped to 0..3 so levelCounts and the level file name stay
      // valid.
      if(this.difficulty < 0)
         this.difficulty = 0;
      else if(this.difficulty > 3)
         this.difficulty = 3;

      setLevel(0, false);
   }

   /**
    * Shows a message depending on the state of the game.
    */

   public void showStateMessage()
   {
      // Rebuilds the message text for the current state; states 0 and any others leave the text as
      // it is.
      switch(state)
      {
         case 2: // Get ready
            host.menuScreen.wrapText(LocalizedStrings.getString(LocalizedStrings.STR_GET_READY),
                              host.screenWidth);
            host.menuScreen.visibleRows = host.menuScreen.lineCount;
            break;

         case 3: // Game over
            host.menuScreen.wrapText(LocalizedStrings.getString(LocalizedStrings.STR_GAME_OVER),
                              host.screenWidth);
            host.menuScreen.visibleRows = host.menuScreen.lineCount;
            break;

         case 1: // We won!
            // The mode name string id is STR_MODE_DOUBLE offset by the difficulty, so the mode
            // string ids must follow the difficulty order.
            host.menuScreen.wrapText(LocalizedStrings.getString(LocalizedStrings.STR_CONGRATULATIONS) +
                              "\n\n" + LocalizedStrings.getString(LocalizedStrings.STR_MODE_DOUBLE + difficulty) + "\n" +
                              LocalizedStrings.getString(LocalizedStrings.STR_COMPLETE),
                              host.screenWidth);
            host.menuScreen.visibleRows = host.menuScreen.lineCount;
            break;
      }
   }

   /*
    * Moves the paddle.
    */
   private final void movePaddle(final int direction)
   {
      // Speed rises by 3 per call up to 8, so a held key moves 3, 6, then 8 pixels per tick.
      if((paddleSpeed += 3) > 8)
         paddleSpeed = 8;

      if(direction < 0)
         paddleX -= paddleSpeed;
      else
         paddleX += paddleSpeed;

      // Keeps the paddle between the side walls.
      if(paddleX < border)
         paddleX = border;
      else if(paddleX > host.screenWidth - paddleWidth - border)
         paddleX = host.screenWidth - paddleWidth - border;
   }

   /*
    * Goes to the next level or completes the game.
    */
   private final void advanceLevel()
   {
      // After the last level the game ends as completed and shows its message for 4800 timer
      // units; otherwise the next level loads.
      if(level + 1 >= levelCount)
      {
         timer = 4800;
         host.clearKeys();
         state = 1;
         host.menuScreen.wrapText(LocalizedStrings.getString(LocalizedStrings.STR_CONGRATULATIONS) +
                           "\n\n" + LocalizedStrings.getString
                           (LocalizedStrings.STR_MODE_DOUBLE + difficulty) + "\n" +
                           LocalizedStrings.getString
                           (LocalizedStrings.STR_COMPLETE), host.screenWidth);
         host.menuScreen.visibleRows = host.menuScreen.lineCount;
      }
      else
         setLevel(++level, false);

      // Stops other balls from moving through the grid and balls just rebuilt in this tick.
      canMove = false;
   }

   /*
    * Loses a life or goes to the game over screen.
    */
   private final void loseLife()
   {
      // Called only when no free ball remains in play.
      host.audioManager.playSound(SoundManager.SFX_BREAKOUT_BALL_LOST, 128, 1);
      host.audioManager.vibrate(100, 300);

      --lives;
      // At zero lives the game-over message shows for 3200 units; otherwise the same level
      // restarts with stuck balls kept.
      if(lives == 0)
      {
         timer = 3200;
         host.clearKeys();
         state = 3;
         host.menuScreen.wrapText(LocalizedStrings.getString(LocalizedStrings.STR_GAME_OVER),
                           host.screenWidth);
         host.menuScreen.visibleRows = host.menuScreen.lineCount;
      }
      else
         setLevel(level, true);

      // Balls were just rebuilt, so the remaining ones must not move this tick.
      canMove = false;
   }

   /*
    * Returns the reverse of an angle.
    */
   private final int reverseAngle(final int a)
   {
      // Reflects the angle inside its quarter and moves it round by three quarters; 10 becomes 182
      // and 70 becomes 250.
      return ((a + 192) - ((a & 0x3f) << 1)) & 0xff;
   }

   /**
    * Returns the mirror of an angle.
    *
    * @param a  the angle.
    * @param mx  mirror on the x-axis.
    * @param my  mirror on the y-axis.
    */

   public static final int mirrorAngle(int a,
                                       final boolean mx, final boolean my)
   {
      // Mirroring on y gives 128 - a, wrapped into 0..255; 30 becomes 98.
      if(my == true)
         a = ((256 - 128) - a) & 0xff;
      // Mirroring on x gives 256 - a without wrapping, so 0 becomes 256; sin, cos and clampAngle
      // handle that value.
      if(mx == true)
         a = 256 - a;
      return a;
   }

   /*
    * Clamps an angle.
    */
   private final int clampAngle(int angle)
   {
      // Keeps the angle at least 10 steps away from each multiple of 64 inside its quarter, so the
      // ball never moves straight along an axis; 5 becomes 10, 60 becomes 54 and 130 becomes 138.
      final int border = 10;
      if(angle < 64)
      {
         if(angle < border)
            angle = border;
         else if(angle > 64 - border)
            angle = 64 - border;
      }
      else if(angle < 128)
      {
         if(angle < 64 + border)
            angle = 64 + border;
         else if(angle > 128 - border)
            angle = 128 - border;
      }
      else if(angle < 192)
      {
         if(angle < 128 + border)
            angle = 128 + border;
         else if(angle > 192 - border)
            angle = 192 - border;
      }
      else
      {
         if(angle < 192 + border)
            angle = 192 + border;
         else if(angle > 256 - border)
            angle = 256 - border;
      }
      // Negative input falls into the first quarter and becomes 10; 256 or more falls into the
      // last and becomes 246.
      return angle;
   }

   /*
    * Moves the ball.
    */
   private final void moveBall(final int i)
   {
      // Sanity check
      if(canMove == false || i < 0 || i >= 3)
         return;

      int cy = -1;
      int sx = -1, sy = -1;
      int px = -1, py = -1;
      int stepX = 0, stepY = 0;
      int wallMinX = 0, wallMaxX = 0, wallMinY = 0, wallMaxY = 0;
      boolean hit = false;
      boolean startFrame = true;
      boolean initPixelLoop = true;
      int increment = 1;
      int checksLeft = 0;
      // Speed in fixed point; the path of one tick is split into about one-pixel steps so the ball
      // cannot skip over a cell.
      int speed = ballVelocity[i];

      // Loop over each pixel the ball walks
      do
      {
         if(initPixelLoop == true)
         {
            // Calculate the advance vector
            final int cx = (speed * cos(ballAngle[i]) >> 9);
            // The advance vector is speed times the 512-scaled table value, shifted back by 9 to
            // stay in fixed point.
            cy = (speed * sin(ballAngle[i]) >> 9);

            // Calculate the destination of the ball
            final int destX = ballX[i] + cx;
            final int destY = ballY[i] + cy;

            if(startFrame == true)
            {
               // Get the number of pixels the ball walks
               final int firstCol = ballX[i] >> 9;
               final int lastCol = destX >> 9;
               final int firstRow = ballY[i] >> 9;
               final int lastRow = destY >> 9;
               // Steps equal the larger pixel distance in x or y; a move of about 4.8 pixels that
               // crosses 5 pixel columns gives 5 steps of 2458 / 5 = 491.
               increment = Math.max(Math.abs(lastCol - firstCol),
                                    Math.abs(lastRow - firstRow));
               if(increment == 0)
                  increment = 1;
            }

            // The do-while runs checksLeft times unless a hit ends it early.
            checksLeft = increment;

            // The advance vector is divided by this number, so that the new one
            // is a lot smaller
            sx = cx / increment;
            sy = cy / increment;

            // Offsets of the checked points and the ranges which count as a wall
            if(cx > 0)
            {
               // Probe points sit half a radius (at least 1 pixel) ahead of the center in each
               // moving direction.
               stepX = Math.max(1, ballRadius >> 1);
               // Moving right, the wall band starts at the right border; its far end is one screen
               // width beyond so any overshoot still counts.
               wallMinX = host.screenWidth - border - ballRadius;
               wallMaxX = wallMinX + host.screenWidth;
            }
            else
            {
               stepX = -Math.max(1, ballRadius >> 1);
               wallMaxX = border + ballRadius;
               wallMinX = wallMaxX - host.screenWidth;
            }
            if(cy > 0)
            {
               stepY = Math.max(1, ballRadius >> 1);
               // Moving down, the band starts below the bottom edge, so a ball that reaches it is
               // lost, not bounced.
               wallMinY = host.screenHeight + ballRadius + 1;
               wallMaxY = wallMinY + host.screenHeight;
            }
            else
            {
               stepY = -Math.max(1, ballRadius >> 1);
               // Moving up, the band ends at the top border thickness.
               wallMaxY = border + ballRadius;
               wallMinY = wallMaxY - host.screenHeight;
            }
            
            // Position vectors
            px = ballX[i];
            py = ballY[i];

            hit = false;
            initPixelLoop = false;
         }
         
         // Advance position vectors
         px += sx;
         py += sy;

         // Set the vectors at the center of the ball
         final int crx = (px >> 9) + ballRadius;
         final int cry = (py >> 9) + ballRadius;

         // A ball inside a special block is released once it leaves it
         if((ballFlags[i] & 0x2) != 0)
         {
            final int col = (crx - gridLeft) / cellWidth;
            // Adding four rows before dividing and subtracting 4 after keeps the dividend
            // non-negative just above the grid; with height 6 and gridTop 24, y 20 gives row -1,
            // where plain division would give row 0.
            final int row = (cry + (cellHeight << 2) - gridTop) / cellHeight - 4;
            if(!(col >= 0 && col < gridColumns && row >= 0 &&
                  row < rowCount && brickGrid[col][row] == 6))
            {
               // Once the center leaves every special block the ball becomes free and counts as
               // unstuck again.
               ballFlags[i] &= ~2;
               ++unstuckBalls;
            }
         }

         // Cell diagonally in front of the ball
         final int frontCol = (crx + stepX - gridLeft) / cellWidth;
         // Front probe: ahead in both x and y.
         final int frontRow = (cry + stepY + (cellHeight << 2) - gridTop) / cellHeight - 4;
         final boolean frontInside = frontCol >= 0 && frontCol < gridColumns &&
                                     frontRow >= 0 && frontRow < rowCount;
         boolean frontBlocked = frontInside && brickGrid[frontCol][frontRow] <= 4;

         // Cell in the vertical direction of movement
         final int verticalCol = (crx - stepX - gridLeft) / cellWidth;
         final int verticalRow = (cry + stepY + (cellHeight << 2) - gridTop) / cellHeight - 4;
         final boolean verticalInside = verticalCol >= 0 && verticalCol < gridColumns &&
                                        verticalRow >= 0 && verticalRow < rowCount;
         // Types 0 to 4 block; empty cells (5) and special blocks (6) let the ball pass.
         boolean verticalBlocked = verticalInside && brickGrid[verticalCol][verticalRow] <= 4;

         // Cell in the horizontal direction of movement
         final int horizontalCol = (crx + stepX - gridLeft) / cellWidth;
         // Horizontal probe: ahead in x and behind in y.
         final int horizontalRow = (cry - stepY + (cellHeight << 2) - gridTop) / cellHeight - 4;
         final boolean horizontalInside = horizontalCol >= 0 && horizontalCol < gridColumns &&
                                          horizontalRow >= 0 && horizontalRow < rowCount;
         boolean horizontalBlocked = horizontalInside && brickGrid[horizontalCol][horizontalRow] <= 4;

         boolean sideHit = false;

         // A side wall counts as a blocked front and horizontal cell, which makes the x mirror
         // below apply.
         if(crx > wallMinX && crx < wallMaxX)
         {
            frontBlocked = horizontalBlocked = true;
            sideHit = true;
         }
         
         if(cry > wallMinY && cry < wallMaxY)
         {
            // In the downward band the ball is lost; losing a life happens only if no free ball is
            // left.
            if(cry >= host.screenHeight)
            {
               // The return skips storing a position, so the cleared slot stays zeroed.
               clearBall(i);
               if(unstuckBalls <= 0)
                  loseLife();
               return;
            }

            // The top wall counts as a blocked front and vertical cell.
            changed = true;
            frontBlocked = verticalBlocked = true;
            sideHit = true;
         }

         // A hit only in the vertical probe mirrors on y, only in the horizontal probe mirrors on
         // x, and a front or corner hit reverses the angle; each result is clamped.
         if(verticalBlocked == true && horizontalBlocked == false)
         {
            ballAngle[i] = mirrorAngle(ballAngle[i], false, true);
            ballAngle[i] = clampAngle(ballAngle[i]);
            hit = true;
         }
         else if(horizontalBlocked == true && verticalBlocked == false)
         {
            ballAngle[i] = mirrorAngle(ballAngle[i], true, false);
            ballAngle[i] = clampAngle(ballAngle[i]);
            hit = true;
         }
         else if(frontBlocked == true || (verticalBlocked == true && horizontalBlocked == true))
         {
            ballAngle[i] = reverseAngle(ballAngle[i]);
            ballAngle[i] = clampAngle(ballAngle[i]);
            hit = true;
         }

         // Bounce off the paddle?
         if(!hit && cy > 0  && crx + ballRadius >= paddleX &&
                                crx - ballRadius < paddleX + paddleWidth)
         {
            // Checked only when nothing else was hit and the ball moves downward; double mode also
            // tests the second paddle above the main one.
            if((difficulty == 0 &&
                   (cry + ballRadius > (paddleY - secondPaddleOffset) &&
                    cry - ballRadius < (paddleY - secondPaddleOffset) + paddleHeight)) ||
                cry + ballRadius > paddleY && cry - ballRadius < paddleY + paddleHeight)
            {
               // Calculate ball Y position
               int ny;
               // If the ball's bottom is not yet below the main paddle's top, the contact was with
               // the upper paddle, so the ball is set just above that one.
               if(cry + ballRadius <= paddleY)
                  ny = paddleY - secondPaddleOffset - ballSize;
               else
                  ny = paddleY - ballSize;
               py = ny << 9;
               
               // Decrease the counter which pushes a new row in progressive mode
               --rowShiftCountdown;

               // Play a sample
               host.audioManager.playSound(SoundManager.SFX_BREAKOUT_BALL_HIT_BAT, 128, 1);

               // The angle depends on the distance from the center of the paddle
               final int paddleWidthPadded = paddleWidth + ballSize;
               // Offset of the ball center from the middle of the paddle widened by the ball size;
               // 0 and above are raised by one so the middle still gets a tilt.
               int r = (crx - paddleX) - (paddleWidthPadded >> 1);
               if(r >= 0) ++r;
               // Angle in fixed point: 3072 plus an equal share per pixel of offset, then shifted
               // by 9; with width 25 and size 4 the half is 14, so r = 1 gives (3072 + 877) >> 9 =
               // 7, clamped to 10.
               ballAngle[i] = 3072 + 12288 / (paddleWidthPadded >> 1) * (Math.abs(r));
               ballAngle[i] >>= 9;
               // Left of center the angle is negated and wrapped; r = -14 gives 15350 >> 9 = 29,
               // so 227.
               if(r < 0) ballAngle[i] = -ballAngle[i];
               if(ballAngle[i] < 0) ballAngle[i] = 256 + ballAngle[i];
               ballAngle[i] = clampAngle(ballAngle[i]);
               changed = hit = true;

               // Spawn an extra ball in double mode
               if(difficulty == 0 && extraSpawned == false)
               {
                  // The extra ball starts at the paddle center with an angle within 10 steps of 0,
                  // wrapped by spawnBall.
                  spawnBall((paddleX + (paddleWidth >> 1)) << 9, paddleY << 9,
                            GameCanvas.randomInt(20) - 10,
                            ballSpeeds[level >> 1], 0x0);
                  extraSpawned = true;
               }
            }
         }
         // Storing every step means that after a hit the ball stays at the contact point and the
         // rest of this tick's distance is dropped.
         ballX[i] = px;
         ballY[i] = py;

         // Something was hit; update the level grid
         if(hit == true)
         {
            // Mask that keeps every bit of a health value except the 0xff00000 marker.
            final int param = 0x0f00fffff;

            boolean collision = false;
            // A ball still inside a special block bounces but never damages bricks.
            if((ballFlags[i] & 0x2) == 0)
            {
               for(int block = 0; block < 3; ++block)
               {
                  int col;
                  int row;
                  if(block == 0)
                  {
                     // The front cell is damaged only when it alone caused the reverse; in a
                     // corner hit the two side cells take the damage.
                     if(!frontBlocked || (verticalBlocked && horizontalBlocked) || !frontInside)
                        continue;
                     col = frontCol;
                     row = frontRow;
                  }
                  else if(block == 1)
                  {
                     if(!verticalBlocked || !verticalInside)
                        continue;
                     col = verticalCol;
                     row = verticalRow;
                  }
                  else
                  {
                     if(!horizontalBlocked || !horizontalInside)
                        continue;
                     col = horizontalCol;
                     row = horizontalRow;
                  }
                  // Only types 0 to 3 lose health; walls bounce the ball unharmed.
                  if(brickGrid != null && brickGrid[col][row] <= 3)
                  {
                     collision = true;
                     // The marker stops one contact from damaging the same cell twice when two
                     // probes land on it.
                     if((brickHealth[col][row] & 0xff00000) == 0x0)
                     {
                        --brickHealth[col][row];
                        if(brickHealth[col][row] <= 0)
                        {
                           // Points scale with free balls; breaking type 1 (5 points) with two
                           // free balls gives 10.
                           score += unstuckBalls * pointsTable[brickGrid[col][row]];
                           --bricksLeft;
                           brickGrid[col][row] = 0x5;
                        }
                        // A broken brick becomes empty type 5 and leaves bricksLeft.
                        brickHealth[col][row] |= 0xff00000;
                     }
                  }
               }
               // Clears the marker on every probed cell inside the grid.
               if(frontInside)
                  brickHealth[frontCol][frontRow] = brickHealth[frontCol][frontRow] & param;
               if(verticalInside)
                  brickHealth[verticalCol][verticalRow] = brickHealth[verticalCol][verticalRow] & param;
               if(horizontalInside)
                  brickHealth[horizontalCol][horizontalRow] = brickHealth[horizontalCol][horizontalRow] & param;
            }
            // Checked on any hit, including walls and the paddle; clearing the last brick advances
            // the level and stops this ball.
            if(bricksLeft <= 0)
            {
               advanceLevel();
               return;
            }
            if(collision == true)
               host.audioManager.playSound(SoundManager.SFX_BREAKOUT_BALL_HIT_BRICK,
                                    128, 1);
            else if(sideHit)
               host.audioManager.playSound(SoundManager.SFX_BREAKOUT_BALL_HIT_WALL,
                                    128, 1);
            // One hit per tick ends the walk.
            break;
         }
      } while(--checksLeft > 0); // Keep walking if we haven't reached the destination yet
   }

   /*
    * Update the game.
    */
   private final void updateFrame()
   {
      // Nothing moves after a level change or lost life until the next tick.
      if(canMove == false)
         return;

      // Paddle
      if(host.leftHeld == true && host.rightHeld == false)
         movePaddle(-1);
      else if(host.rightHeld == true && host.leftHeld == false)
         movePaddle(1);
      else
         paddleSpeed = 0;
      
      // Progressive mode pushes a row after 10 paddle hits, before any ball moves.
      if(difficulty == 2 && rowShiftCountdown <= 0)
      {
         pushNewRow();
         rowShiftCountdown = 10;
      }

      // Move each ball
      for(int i = 0; i < 3; ++i)
         if((ballFlags[i] & 1) != 0 && ballVelocity[i] > 0)
            moveBall(i);
   }

   /*
    * Insert new row.
    */
   private final void pushNewRow()
   {
      // The bottom row is overwritten by the shift, so its breakable bricks are subtracted first.
      for(int x = gridColumns - 1; x >= 0; --x)
         if(brickGrid[x][rowCount - 1] <= 3)
            --bricksLeft;

      // Rows move down one step from the bottom up so no row is overwritten before it is copied.
      for(int y = rowCount - 1; y > 0; --y)
      {
         // A breakable brick takes the type of its new row, min(y / 2, 3), as in progressive
         // loading; walls and other types keep their type.
         final int wall = Math.min((y) / 2, 3);

         for(int x = gridColumns - 1; x >= 0; --x)
         {
            if(brickGrid[x][y - 1] <= 3)
               brickGrid[x][y] = wall;
            else
               brickGrid[x][y] = brickGrid[x][y - 1];
            // Health moves with the cell.
            brickHealth[x][y] = brickHealth[x][y - 1];
         }
      }

      int type;
      // The new top row is either ten fresh type-0 bricks, added to bricksLeft, or empty.
      if(specialRowToggle == true)
      {
         type = 0;
         bricksLeft += 10;
      }
      else
         type = 5;

      // Each new cell needs one hit.
      for(int x = gridColumns - 1; x >= 0; --x)
      {
         brickGrid[x][0] = type;
         brickHealth[x][0] = 1;
      }

      // The row kind flips every 4 pushes; from false, four empty rows come first and then four
      // brick rows.
      if(--rowsUntilToggle <= 0)
      {
         specialRowToggle = !specialRowToggle;
         rowsUntilToggle = 4;
      }
   }

   /**
    * This method is called whenever a game tick occurs.
    */

   public void tick()
   {
      // Re-enabled every tick; advanceLevel and loseLife clear it again.
      canMove = true;

      // The left soft key opens the game menu and ends the tick before any update or repaint
      // request.
      if(host.softLeftPressed == true)
      {
         host.softLeftPressed = false;
         host.softRightPressed = false;
         host.menuScreen.showGameMenu();
         return;
      }
      
      host.repaintRequested = true;

      switch(state)
      {
         case 0:
            updateFrame();
            break;
         
         case 2:
            // Get ready counts down a fixed 67 per tick, then clears the text and any held fire
            // before play.
            timer -= 67;
            if(timer <= 0)
            {
               host.menuScreen.clearText();
               host.fireHeld = false;
               state = 0;
            }
            break;

         case 1:
         case 3:
            // The end screens count down by the real frame time.
            timer = (int)(timer - host.frameDelta);
            if(timer <= 0)
            {
               host.softLeftPressed = false;
               host.softRightPressed = false;
               host.menuScreen.clearText();
               host.gameInProgress[0] = false;
               host.menuScreen.showGameMenu();

               // After the end message, a score above entry 4 of the high-score table for this
               // sub-state and difficulty starts name entry.
               if(score > host.menuScreen.hiscoreValues[host.subState][difficulty][4])
                  host.menuScreen.startNameEntry();
            }
            break;
      }

      // While GameScreen.flipped is set during play or get ready, star completes the game by
      // jumping to the last level before advancing, and hash skips to the next level.
      if((GameScreen.flipped == true) &&
         (state == 0 || state == 2))
      {
         if(host.starHeld)
         {
            host.starHeld = false;
            level = levelCount - 1;

            advanceLevel();
         }
         else if(host.hashHeld)
         {
            host.hashHeld = false;
            advanceLevel();
         }
      }
   }

   /*
    * Draws the bricks.
    */
   private final void drawBricks(final Graphics g)
   {
      int i;
      // by is the top pixel of the current row.
      int by = gridTop;
      // Bricks
      for(int y = 0; y < rowCount; ++y, by += cellHeight)
      {
         int bx = gridLeft;
         // x jumps to i, the first column that differs from the current run.
         for(int x = 0; x < gridColumns; x = i)
         {
            // Merge equal neighbouring bricks into one rectangle
            int curBrick = brickGrid[x][y];
            int curHealth = brickHealth[x][y];

            int runLength = 1;

            // Neighbors with equal type and health extend the run, so one rectangle covers them.
            for(i = x + 1; i < gridColumns; ++i)
               if(brickGrid[i][y] == curBrick && brickHealth[i][y] == curHealth)
                  ++runLength;
               else
                  break;
            // Types 5 and 6 are left unpainted, showing the black background.
            if(curBrick <= 4)
            {
               int color;
               // Breakable bricks needing more than one hit use the darker shade.
               if(curBrick <= 3 && curHealth > 1)
                  color = brickShades[curBrick];
               else
                  color = brickColors[curBrick];
               g.setColor(color);
               g.fillRect(bx, by, runLength * cellWidth, cellHeight);
            }
            bx += runLength * cellWidth;
         }
         // Drawn before by advances, so each line marks the top edge of a row and separates
         // touching runs.
         g.setColor(0x000000);
         g.drawLine(gridLeft, by, host.screenWidth - gridLeft,
                    by);
      }

      // Redraw the vertical lines
      for(int x = gridLeft; x < host.screenWidth;
          x += cellWidth)
         g.drawLine(x, gridTop, x, host.screenHeight);
   }

   /*
    * Draws the HUD.
    */
   private final void drawHud(final Graphics g)
   {
      // The grey walls are painted only when the centering left a border.
      if(border > 0)
      {
         g.setColor(0x6b6d6b);
         g.fillRect(0, 0, border, host.screenHeight);
         g.fillRect(0, 0, host.screenWidth, border);
         // The right wall starts one pixel further right than the border width.
         g.fillRect(host.screenWidth - border + 1, 0, border,
                    host.screenHeight);
      }
      
      // Score at top left and lives at top right, just inside the walls.
      host.drawNumber(g, score, border + 1 + 3, border + 1, Graphics.LEFT, false);
      host.drawNumber(g, lives, host.screenWidth - border - 2 - 1,
                                border + 1, Graphics.RIGHT, false);
   }
   
   /*
    * Draws the paddle.
    */
   
   private final void drawPaddle(final Graphics g)
   {
      // Paddle
      g.setColor(0x0000ff);
      // Main paddle in blue.
      g.fillRect(paddleX, paddleY, paddleWidth, paddleHeight);
      // Difficulty 0 draws the second paddle secondPaddleOffset above, matching its collision
      // test in moveBall.
      if(difficulty == 0)
      {
         g.setColor(0xffffff);
         g.fillRect(paddleX, paddleY - secondPaddleOffset, paddleWidth, paddleHeight);
      }

      // Balls
      for(int i = 0; i < 3; ++i)
      {
         if((ballFlags[i] & 1) != 0)
         {
            int ballColor;
            // Stuck balls are drawn in a darker green than free ones.
            if((ballFlags[i] & 0x2) != 0)
               ballColor = 0x23cd23;
            else
               ballColor = 0x00ff00;
            g.setColor(ballColor);
            // Arcs as large as the square make each ball a circle.
            g.fillRoundRect(ballX[i] >> 9, ballY[i] >> 9, ballSize,
                            ballSize, ballSize, ballSize);
         }
      }
   }
   
   /**
    * Paints the screen.
    * This method is called whenever the canvas needs to be drawn.
    *
    * @param g  use this for your graphics.
    */

   public void paint(final Graphics g)
   {
      // The full screen is cleared to black every frame before anything is drawn.
      g.setClip(0, 0, host.screenWidth, host.screenHeight);
      g.setColor(0x000000);
      g.fillRect(0, 0, host.screenWidth, host.screenHeight);

      // Draw the game in the background if we print a message
      switch(state)
      {
         case 0:
            drawBricks(g);
            drawPaddle(g);
            drawHud(g);
            break;

         case 1:
         case 2:
         case 3:
            drawBricks(g);
            drawPaddle(g);
            drawHud(g);
            // The clip is reset to the full screen before the message text is drawn over the game.
            g.setClip(0, 0, host.screenWidth, host.screenHeight);
            host.menuScreen.drawWrapped(g, host.menuScreen.lineScroll, 0xffffff, true, -1, -1);
            break;
      }
   }

   /**
    * 256 entries read through sin and cos with the index masked to 0..255; values run from -512 to
    * 512.
    */
   private static final short[] sineTable =
   {
      -512, -512, -511, -511, -510, -508, -506, -504, -502, -500,
      -497, -493, -490, -486, -482, -478, -473, -468, -463, -457,
      -452, -445, -439, -433, -426, -419, -411, -404, -396, -388,
      -379, -371, -362, -353, -344, -334, -325, -315, -305, -295,
      -284, -274, -263, -252, -241, -230, -219, -207, -196, -184,
      -172, -161, -149, -137, -124, -112, -100, -88, -75, -63,
      -50, -38, -25, -13, 0, 13, 25, 38, 50, 63, 75, 88, 100, 112,
      124, 137, 149, 161, 172, 184, 196, 207, 219, 230, 241, 252,
      263, 274, 284, 295, 305, 315, 325, 334, 344, 353, 362, 371,
      379, 388, 396, 404, 411, 419, 426, 433, 439, 445, 452, 457,
      463, 468, 473, 478, 482, 486, 490, 493, 497, 500, 502, 504,
      506, 508, 510, 511, 511, 512, 512, 512, 511, 511, 510, 508,
      506, 504, 502, 500, 497, 493, 490, 486, 482, 478, 473, 468,
      463, 457, 452, 445, 439, 433, 426, 419, 411, 404, 396, 388,
      379, 371, 362, 353, 344, 334, 325, 315, 305, 295, 284, 274,
      263, 252, 241, 230, 219, 207, 196, 184, 172, 161, 149, 137,
      124, 112, 100, 88, 75, 63, 50, 38, 25, 13, 0, -13, -25, -38,
      -50, -63, -75, -88, -100, -112, -124, -137, -149, -161, -172,
      -184, -196, -207, -219, -230, -241, -252, -263, -274, -284,
      -295, -305, -315, -325, -334, -344, -353, -362, -371, -379,
      -388, -396, -404, -411, -419, -426, -433, -439, -445, -452,
      -457, -463, -468, -473, -478, -482, -486, -490, -493, -497,
      -500, -502, -504, -506, -508, -510, -511, -511, -512
   };
}
