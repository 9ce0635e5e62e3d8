import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends
                        Canvas
                        implements  Runnable,
                                    CommandListener
{
    // This class handles input and output and the runnable interface for the display thread

    // Class variables
    private static short enumCounter = 0;

    /**
     * IDs are numbered from 0 in declaration order, so enumCounter must be declared above them and
     * new IDs added at the end. softKeyLabels and commandIsLeft are indexed by these IDs and need one
     * entry for each.
     */
    public static final int cmdBlank        = enumCounter++;
    public static final int cmdOk           = enumCounter++;
    public static final int cmdClear        = enumCounter++;
    public static final int cmdNext         = enumCounter++;
    public static final int cmdPause        = enumCounter++;
    public static final int cmdBack         = enumCounter++;
    public static final int cmdQuit         = enumCounter++;
    public static final int cmdExit         = enumCounter++;

    public static final int commandCount    = enumCounter;

    private Command commands[] = new Command[ commandCount ];               // Commands
    private boolean commandHighlighted[] = new boolean[ commandCount ];     // Indicates if a particular command is currently 'highlighted' on screen
    private boolean leftActive = false;
    private boolean rightActive = false;

    private static final int softKeyLabels[] = // String IDs of the soft key labels
    {
        LocalizedStrings.STR_SPACE,   // (cmdBlank)
        LocalizedStrings.STR_OK,      // (cmdOk)
        LocalizedStrings.STR_CLEAR,   // (cmdClear)
        LocalizedStrings.STR_NEXT,    // (cmdNext)
        LocalizedStrings.STR_PAUSE,   // (cmdPause)
        LocalizedStrings.STR_BACK,    // (cmdBack)
        LocalizedStrings.STR_QUIT,    // (cmdQuit)
        LocalizedStrings.STR_EXIT     // (cmdExit)
    };

    /**
     * true makes commandAction set softLeftPressed, false sets softRightPressed.
     */
    private static final boolean commandIsLeft[] =
    {
        true,   // cmdBlank
        true,   // cmdOk
        true,   // cmdClear
        true,   // cmdNext
        true,   // cmdPause
        false,  // cmdBack
        false,  // cmdQuit
        false   // cmdExit
    };

    private volatile Thread gameThread = null;    // Main thread
    public volatile boolean paused = false;
    public volatile boolean repaintRequested = false;

    public int gameCount = 3;           // Number of games
    public final int modeCount = 3;

    public volatile boolean wasHidden = false;
    public volatile boolean resumeAfterHide = false;
    public  boolean exitRequested = false;
    public long lastFrameTime = 0;
    /**
     * Milliseconds since the previous frame, at most 1000.
     */
    public long frameDelta = 0;

    // FPS counters
    public int fps;
    public static int language = 0;     // Index of the chosen language: 0 English, 1 French, 2 German, 3 Spanish, 4 Italian
    public static int frameCount = 0;

    /**
     * Milliseconds left during which key and command input is ignored.
     */
    private int keyLockTimer = 0;

    private boolean canPaint = true;
    private boolean updateDone = false;

    // Application objects
    public final GameMIDlet midlet;
    public final LocalizedStrings strings;
    public final SoundManager audioManager;
    public final GameScreen menuScreen;
    public final BrickGame brickGame;
    public final HelpScreen helpScreen;
    public final PongGame pongGame;
    public final StarfieldScroller background;

    // Common random object

    public static final Random random = new Random();

    // Fonts
    public final Font smallFont;
    public final Font largeFont;

    private Image fontImage = null;    // Font bitmap


    public int fontImageWidth;                  // Font image width
    public int fontImageHeight;                 // Font image height
    // Size from single character
    public int fontCharWidth;
    // Height from all characters
    public int fontLineHeight;

    /**
     * Three ints per glyph, starting at charToIndex(c) * 3. There are 92 glyphs, so only indices
     * 0..91 are valid and anything else falls back to defaultCharWidth. The order must match
     * charToIndex and the cells of Font.png.
     */
    public static final int charWidths[] =  // Per character: left offset in the font image, bitmap width, spacing; indexed from '!'
                            {
    // '!' .. '@'
            0, 2, 1,    0, 6, 1,    0, 8, 1,    0, 8, 1,    0, 5, 1,    0, 6, 1,    0, 2, 1,    0, 4, 1,
            0, 4, 1,    0, 6, 1,    0, 6, 1,    0, 2, 1,    0, 5, 1,    0, 2, 1,    0, 6, 1,    0, 5, 1,
            0, 3, 1,    0, 6, 1,    0, 5, 1,    0, 6, 1,    0, 6, 1,    0, 6, 1,    0, 6, 1,    0, 5, 1,
            0, 6, 1,    0, 2, 1,    0, 2, 1,    0, 6, 1,    0, 5, 1,    0, 6, 1,    0, 6, 1,    0, 8, 1,
    // 'A' .. 'Z'
            0, 6, 1,    0, 6, 1,    0, 5, 1,    0, 6, 1,    0, 5, 1,    0, 5, 1,    0, 6, 1,    0, 6, 1,
            0, 2, 1,    0, 4, 1,    0, 6, 1,    0, 6, 1,    0, 7, 1,    0, 6, 1,    1, 6, 1,    0, 6, 1,
            0, 7, 1,    0, 6, 1,    0, 5, 1,    0, 6, 1,    0, 6, 1,    0, 7, 1,    0, 7, 1,    0, 7, 1,
            0, 6, 1,    0, 6, 1,
    // '[' onwards and remapped accented characters
            0, 6, 1,    0, 6, 1,    0, 6, 1,    0, 6, 1,    0, 6, 1,    0, 6, 1,    0, 6, 1,    0, 7, 1,
            0, 5, 1,    0, 5, 1,    0, 5, 1,    0, 5, 1,    0, 6, 1,    0, 3, 1,    0, 3, 1,    0, 4, 1,
            0, 6, 1,    0, 7, 1,    0, 6, 1,    0, 6, 1,    0, 6, 1,    0, 6, 1,    0, 6, 1,    0, 6, 1,
            0, 8, 1,    0, 8, 1,    0, 6, 1,    0, 6, 1,    0, 6, 1,    0, 6, 1,    0, 6, 1,    0, 6, 1,
            0, 7, 1,    0, 2, 1
                            };

    // Default character width; if character cannot be found in charWidths
    private int defaultCharWidth;


    private Image numbersImage = null;
    public int numberWidth;
    public int numberHeight;

    private Image hugeNumbersImage = null;
    public int hugeNumberWidth;
    public int hugeNumberHeight;

    public boolean soundOn;
    public boolean vibrationOn;
    public boolean[] gameInProgress;
    public boolean running;
    public final int screenWidth;
    public final int screenHeight;
    public final int centerX;
    public final int centerY;
    public final int footerY;
    public int screenState;     // 0 = splash, 1 = menu, 2 = sub-game
    /**
     * 0 = brickGame, 1 = helpScreen, 2 = pongGame in paint, run and enterSubScreen.
     */
    public int subState;        // Active sub-game
    public boolean keyAnyPressed;
    public boolean softLeftPressed;
    public boolean softRightPressed;
    public boolean upHeld;
    public boolean downHeld;
    public boolean leftHeld;
    public boolean rightHeld;
    public boolean fireHeld;
    public boolean starHeld;
    public boolean hashHeld;
    public boolean digitHeld[] = new boolean[ 10 ];
    public boolean extraKeyFlag;
    public boolean auxKeyFlag;
    public boolean spareKeyFlag;
    public boolean reserveKeyFlag;

    /**
     * Used with cosTable as an (x, y) screen direction, index 0 points up (0, -256) and index 8
     * points right (256, 0). Each step is 11.25 degrees clockwise, so sector s from angleSector
     * matches index 2 * s.
     */
    public static final int sinTable[] =                // 256 * sin( 0..360 degrees step 11.25 )
    {
        0, 50, 98, 142, 181, 213, 237, 251, 256, 251, 237, 213, 181, 142, 98, 50, 0, -50, -98, -142, -181, -213, -237, -251, -256, -251, -237, -213, -181, -142, -98, -50
    };

    public static final int cosTable[] =                // -256 * cos( 0..360 degrees step 11.25 )
    {
        -256, -251, -237, -213, -181, -142, -98, -50, 0, 50, 98, 142, 181, 213, 237, 251, 256, 251, 237, 213, 181, 142, 98, 50, 0, -50, -98, -142, -181, -213, -237, -251
    };

    /**
     * Four rows of eight, one row per quadrant index from angleSector (bit 0 below, bit 1 left).
     * Only the first five entries of each row are read, from the steepest band to the flattest.
     * Values are sector numbers 0..15, clockwise from up.
     */
    public static final int angleSectorTable[] =
    {
            0, 1, 2, 3, 4, 0, 0, 0, 8, 7, 6, 5, 4, 0, 0, 0,
            0, 15, 14, 13, 12, 0, 0, 0, 8, 9, 10, 11, 12, 0, 0, 0
    };

    /**
     * Fonts, bitmaps and screen sizes are set before the screen objects are built with this.
     * Hiscores and settings are loaded before hasGameInProgress decides whether to load a saved
     * game.
     */
    public GameCanvas( GameMIDlet aMIDlet )
    {
        setFullScreenMode( true );
        gameInProgress = new boolean[3];
        for(int i = 0; i < gameCount; i++) {
            gameInProgress[i] = false;
        }
        // Create temporary fonts
        Font tinyFont = Font.getFont( Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL );
        Font mediumFont = Font.getFont( Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM );
        Font hugeFont = Font.getFont( Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE );

        midlet = aMIDlet;
        screenWidth =  getWidth();
        screenHeight = getHeight();
        int smallFontHeight =  tinyFont.getHeight();
        int mediumFontHeight = mediumFont.getHeight();
        int largeFontHeight =  hugeFont.getHeight();

        // Select highest fitting fonts
        smallFont = Font.getFont( Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM );

        // Picks the largest system font that fits more than 7 lines. With a 320 px screen and a 40
        // px large font, 320 / 40 = 8, so SIZE_LARGE is chosen.
        if( screenHeight / largeFontHeight > 7 )
        {
            largeFont = Font.getFont( Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE );
        }
        else if( screenHeight / mediumFontHeight > 7 )
        {
            largeFont = Font.getFont( Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM );
        }
        else
        {
            largeFont = Font.getFont( Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL );
        }

        fontLineHeight = smallFont.getHeight();

        // Create font bitmap
        try
        {
            fontImage = Image.createImage( "/gfx/Font.png" );

            fontImageWidth = fontImage.getWidth();
            fontImageHeight = fontImage.getHeight();

            // fontLineHeight is replaced here by the cell height of the 11 by 9 grid. footerY
            // below is computed from it, so this load has to come first.
            fontCharWidth =  fontImageWidth / 11;   // 11 characters per row, 9 rows
            fontLineHeight = fontImageHeight / 9;

            // 'E' has index 36, so the default width is charWidths[109] = 5. It stays 0 if
            // Font.png fails to load.
            defaultCharWidth = charWidths[ charToIndex( 'E' ) * 3 + 1 ];
        }
        catch( Exception e )
        {
        }

        // Load number images
        try
        {
            numbersImage = Image.createImage( "/gfx/Numbers.png" );
            numberWidth = numbersImage.getWidth() / 10; // 10 characters: '0'..'9'
            numberHeight = numbersImage.getHeight();
        }
        catch( Exception e )
        {
        }

        try
        {
            hugeNumbersImage = Image.createImage( "/gfx/HugeNumbers.png" );
            hugeNumberWidth = hugeNumbersImage.getWidth() / 10;
            hugeNumberHeight = hugeNumbersImage.getHeight();
        }
        catch( Exception e )
        {
        }

        // The bitmap line height is used when Font.png loaded, otherwise smallFont's height.
        // centerY is the middle of the area above the footer.
        footerY = screenHeight - ( fontLineHeight );

        // Center coordinates
        centerX = screenWidth >> 1;
        centerY = footerY>>1;
        
        strings = new LocalizedStrings(   System.getProperty( "microedition.locale" ),    // Language code
                                                                System.getProperty( "microedition.encoding" ),  // Character encoding
                                                                midlet.getAppProperty( "MIDlet-Version" ) );                       // Application version

        // Create screen objects
        audioManager = new SoundManager( this );
        menuScreen = new GameScreen( this );
        brickGame = new BrickGame( this );
        helpScreen = new HelpScreen( this );
        pongGame = new PongGame( this );
        background = new StarfieldScroller( this );

        audioManager.loadPlayers();
        soundOn = audioManager.isAvailable();
        vibrationOn = false;

        menuScreen.loadHiscores();
        menuScreen.loadSettings();

        if( hasGameInProgress() ) menuScreen.loadGame();  // Only when at least one game is in progress
        menuScreen.resetToMenu();
    }

    /**
     * Key flags are cleared so that a key held when the canvas was hidden does not stay set.
     * resumeAfterHide is set only on a return from hiding and is not cleared here.
     */
    protected void showNotify()
    {
        repaintRequested = true;

        if( wasHidden )
        {
            resumeAfterHide = true;
        }

        clearKeys();

        resumeGame();

        if( !wasHidden ) return;

        wasHidden = false;

        // Returning from hidden state while a sub-game is running
        if( screenState == 2 )
        {
            if( hasGameInProgress() ) menuScreen.showGameMenu();
        }
    }

    /**
     * Pauses the loop and mutes sound; showNotify resumes both.
     */
    protected void hideNotify()
    {
        wasHidden = true;
        pauseGame();
    }

    public void paint( Graphics g )
    {
        if( g == null )
            return;

        // Draws only while running and once the logic thread has finished its update, which sets
        // updateDone to true.
        if( !running || !updateDone ) return; // Not running or logic update in progress

        canPaint = false;   // Stop logic thread updating active screen

        // Set graphics parameters
        g.setFont( smallFont );

        // Paint screen elements

        switch( screenState )
        {
            case 0:     // Splash
                menuScreen.paintPhase( g );
                break;

            case 1:     // Menu
                menuScreen.paint( g );
                break;

            case 2:     // Sub-game
                switch( subState )
                {
                    case 0:
                        brickGame.paint( g );
                        break;

                    case 1:
                        helpScreen.paint( g );
                        break;

                    case 2:
                        pongGame.render( g );
                        break;
                }
                // Sub-screens may set the soft keys during their own paint; this overrides them
                // and is read by paintSoftKeys right after. In the splash and sub-game states
                // paintSoftKeys gets null graphics, so only the highlight state changes.
                setHighlight( cmdPause, -1 );    // Must be done AFTER screen paint!
                break;
        }

        // Paint soft keys on screen
        paintSoftKeys( ( ( ( screenState == 0 ) || ( screenState == 2 ) ) ? null : g ), highlightLeft, highlightRight );

        canPaint = true;    // Resume screen updates
    }

    /**
     * aTime is in milliseconds and is counted down in run(); negatives become 0. Presses and
     * releases during the lock are dropped, so the flags are cleared now.
     */
    public void lockInput( int aTime )
    {
        if( aTime < 0 )
        {
            aTime = 0;
        }

        keyLockTimer = aTime;
        clearKeys();
    }

    public void clearKeys()
    {
        // Reset key states

        keyAnyPressed = false;
        softLeftPressed = false;
        softRightPressed = false;
        upHeld = false;
        downHeld = false;
        leftHeld = false;
        rightHeld = false;
        fireHeld = false;
        starHeld = false;
        hashHeld = false;
        extraKeyFlag = false;
        auxKeyFlag = false;
        spareKeyFlag = false;
        reserveKeyFlag = false;

        for( int i = 0; i < digitHeld.length; i++ )
        {
            digitHeld[ i ] = false;
        }
    }


    /**
     * Device codes -6 and -7 are taken as the left and right soft keys and stop here.
     */
    protected void keyPressed(int keyCode)
    {
        if( keyLockTimer > 0 ) return;

        keyAnyPressed = true;

        if( keyCode == -6 )     // Left soft key
        {
            softLeftPressed = true;
            return;
        }
        if( keyCode == -7 )     // Right soft key
        {
            softRightPressed = true;
            return;
        }

        handleKey( keyCode, true );
    }

    protected void keyReleased(int keyCode)
    {
        if( keyLockTimer > 0 ) return;

        handleKey( keyCode, false );
    }


    /**
     * Keypad 2, 4, 6, 8 and 5 set both a direction or fire flag and their digit flag. Other keys
     * go through getGameAction so device direction keys work too.
     */
    void handleKey( int keyCode, boolean pressed )
    {
        // Update key array
        int gameAction = -99999;

        if( keyCode == Canvas.KEY_NUM2 )
        {
            upHeld = pressed;
        }
        else if( keyCode == Canvas.KEY_NUM8 )
        {
            downHeld = pressed;
        }
        else if( keyCode == Canvas.KEY_NUM4 )
        {
            leftHeld = pressed;
        }
        else if( keyCode == Canvas.KEY_NUM6 )
        {
            rightHeld = pressed;
        }
        else if( keyCode == Canvas.KEY_NUM5 )
        {
            fireHeld = pressed;
        }

        // In the menu, keypad 5 also acts as the left soft key, for both press and release.
        if( ( screenState == 1 ) &&
            ( keyCode == Canvas.KEY_NUM5 ) )    // Emulate soft key in menu      
        {
            softLeftPressed = pressed;
        }

        switch( keyCode )
        {
            case Canvas.KEY_POUND:
                hashHeld = pressed;
                break;

            case Canvas.KEY_STAR:
                starHeld = pressed;
                break;

            case Canvas.KEY_NUM0:
                digitHeld[ 0 ] = pressed;
                break;

            case Canvas.KEY_NUM1:
                digitHeld[ 1 ] = pressed;
                break;

            case Canvas.KEY_NUM2:
                digitHeld[ 2 ] = pressed;
                break;

            case Canvas.KEY_NUM3:
                digitHeld[ 3 ] = pressed;
                break;

            case Canvas.KEY_NUM4:
                digitHeld[ 4 ] = pressed;
                break;

            case Canvas.KEY_NUM5:
                digitHeld[ 5 ] = pressed;
                break;

            case Canvas.KEY_NUM6:
                digitHeld[ 6 ] = pressed;
                break;

            case Canvas.KEY_NUM7:
                digitHeld[ 7 ] = pressed;
                break;

            case Canvas.KEY_NUM8:
                digitHeld[ 8 ] = pressed;
                break;

            case Canvas.KEY_NUM9:
                digitHeld[ 9 ] = pressed;
                break;

            default: // Possibly device-specific game keys
                try
                {
                    // getGameAction throws IllegalArgumentException for an invalid key code.
                    // gameAction then stays -99999 and matches no case.
                    gameAction = super.getGameAction( keyCode );
                }
                catch( Exception e )
                {
                }

                switch( gameAction )
                {
                    case Canvas.UP:
                        upHeld = pressed;
                        break;

                    case Canvas.LEFT:
                        leftHeld = pressed;
                        break;

                    case Canvas.RIGHT:
                        rightHeld = pressed;
                        break;

                    case Canvas.DOWN:
                        downHeld = pressed;
                        break;

                    case Canvas.FIRE:
                        fireHeld = pressed;
                        break;
                }

                // Outside the sub-games, a FIRE game key also acts as the left soft key.
                if( ( screenState != 2 ) &&
                    ( gameAction == Canvas.FIRE ) )
                {
                    softLeftPressed = pressed;  // FIRE also acts as the left soft key outside the sub-games
                }
                break;
        }
    }


    /**
     * Logic loop. It ends when gameThread no longer refers to this thread, which stopGame does by
     * nulling it, or when a wait is interrupted.
     */
    public void run()
    {
        int fpsCounter = 0;   // Temporary FPS counter
        long nextFpsTime = System.currentTimeMillis() + 1000;    // Next FPS update
        Thread thisThread = Thread.currentThread();

        try
        {
            while( thisThread == gameThread )
            {
                // Keep sleeping if game has been paused
                while( ( paused == true ) && ( thisThread == gameThread ) )
                {
                    try
                    {
                        synchronized( this )
                        {
                            this.wait();
                        }
                    }
                    catch( Exception e )
                    {
                    }
                }

                // Also taken until startGame sets running, because the thread is started before
                // that flag.
                if( ( running == false ) || ( paused == true ) )
                {
                    continue;   // Restart from the beginning
                }

                // Process this frame

                long millis = System.currentTimeMillis();
                // lastFrameTime starts at 0, so the first delta is huge and the cap below turns it
                // into 1000 ms.
                frameDelta = millis - lastFrameTime;

                // Limit frame delta to throttle the game speed on slow devices
                if( frameDelta > 1000 ) frameDelta = 1000;

                lastFrameTime = millis;

                // Exit request
                if( exitRequested )
                {
                    midlet.quit();
                    exitRequested = false;
                    continue;
                }

                // Counts down in milliseconds of frame time. It may drop below zero, which still
                // unlocks input.
                if( keyLockTimer > 0 ) keyLockTimer -= frameDelta;

                frameCount++;

                // The logic update is skipped while paint() is drawing, since paint clears
                // canPaint for its whole run. updateDone is false during the update, and paint
                // draws only once it is true again.
                if( canPaint )
                {
                    updateDone = false;

                    // Update the active screen
                    switch( screenState )
                    {
                        case 0:     // Splash
                            menuScreen.advancePhase();
                            break;

                        case 1:     // Menu
                            menuScreen.updateScreen();
                            break;

                        case 2:     // Sub-game
                            switch( subState )
                            {
                                case 0:
                                    brickGame.tick();
                                    break;

                                case 1:
                                    helpScreen.update();
                                    break;

                                case 2:
                                    pongGame.update();
                                    break;
                            }
                            break;
                    }

                    updateDone = true;
                }

                audioManager.updateCooldown();

                if( repaintRequested )
                {
                    // serviceRepaints blocks until the queued paint has run, so the frame is drawn
                    // before the flag is cleared and before the next update.
                    repaint();

                    serviceRepaints();

                    repaintRequested = false;
                }

                fpsCounter++;

                // One second passed?
                if( nextFpsTime <= System.currentTimeMillis() )
                {
                    nextFpsTime =  ( System.currentTimeMillis() + 1000 );
                    fps = fpsCounter;
                    fpsCounter = 0;
                }

                // Use a minimum sleep to guarantee the graphics thread is responsive
                Thread.yield();
                synchronized( this ) // Allow key and menu input to be responsive
                {   
                	// Always waits at least 20 ms, even when the frame ran late.
                	this.wait( 20 );
                }

                // Calculate remaining display time in the current 62 ms frame
                millis = 62 - ( System.currentTimeMillis() - millis );

                // The target frame is 62 ms, about 16 frames per second, measured from frame start
                // and including the 20 ms wait. A frame with 15 ms of work waits 27 ms more.
                if( millis > 0 )
                {
                    synchronized( this )
                    {
                        this.wait( millis ); // The rest of the thread sleep time goes here
                    }
                }
            }
        }
        catch( InterruptedException ex )
        {
            // Application closing
        }
    }

    public synchronized void startGame()
    {
        gameThread = new Thread( this );
        gameThread.start();
        audioManager.unmute();

        running = true;
    }

    /**
     * State is saved first. Nulling gameThread makes run() leave at its next loop check.
     */
    public synchronized void stopGame()
    {
        menuScreen.saveSettings();
        menuScreen.saveHiscores();

        if( hasGameInProgress() ) menuScreen.saveGame();  // Only when at least one game is in progress

        audioManager.mute();

        // Set thread to null; it will exit automatically
        gameThread = null;
        running = false;
    }

    public void pauseGame()
    {
        synchronized( this )
        {
            paused = true;
        }

        audioManager.mute();        
    }

    /**
     * notify must be called while holding this monitor; it wakes run() from its pause wait.
     */
    public void resumeGame()
    {
        synchronized( this )
        {
            paused = false;
        }
        synchronized( this )
        {
            this.notify();
        }

        audioManager.unmute();
    }

    /**
     * subState picks which sub-game starts with aLevel. The soft key flags are cleared so the
     * press that chose it is not seen by the sub-game.
     */
    public void enterSubScreen( int aLevel )
    {
        menuScreen.stopBackground();
        softLeftPressed = false;
        softRightPressed = false;

        screenState = 2;

        switch( subState )
        {
            case 0:
                brickGame.startGame( aLevel );
                break;

            case 1:
                helpScreen.start( aLevel );
                break;

            case 2:
                pongGame.restart( aLevel );
                break;
        }
    }

    /**
     * Marks gameInProgress[subState], so subState must be 0..2. After this, hasGameInProgress is
     * true and stopGame saves the game.
     */
    public void continueGame()
    {
        menuScreen.stopBackground();
        screenState = 2;

        gameInProgress[ subState ] = true;

        switch( subState )
        {
            case 0:
                brickGame.showStateMessage();
                break;

            case 1:
                helpScreen.onEnter();
                break;

            case 2:
                pongGame.updateMessage();
                break;
        }

        softLeftPressed = false;
        softRightPressed = false;
    }

    /**
     * Clearing the sign bit keeps the result in 0..aLimit-1 for a positive aLimit; -1 becomes
     * 0x7FFFFFFF before the modulo. An aLimit of 0 throws ArithmeticException.
     */
    public static int randomInt( int aLimit )
    {
        // Shift out sign bit to ensure positive value
        return ( ( random.nextInt() << 1 ) >>> 1 ) % aLimit;
    }

    //<editor-fold defaultstate="collapsed" desc="Soft key management">

    // Current soft key command IDs
    public int highlightLeft = -1;
    public int highlightRight = -1;

    public void setHighlight( int aCmdLeft, int aCmdRight )
    {
        // Store the soft key command IDs shown on the next paint
        highlightLeft = aCmdLeft;
        highlightRight = aCmdRight;
    }

    /**
     * Highlight flags are set for the two given IDs and cleared for all others. -1 means no
     * command; any other ID indexes commandHighlighted directly. leftActive and rightActive are
     * true only for IDs above 0. With null graphics only this state changes.
     */
    public void paintSoftKeys( Graphics aGraphics, int aLeftID, int aRightID )
    {
        // Check the two command IDs passed to the method
        if( aLeftID <= 0 )
        {
            // Command is inactive; disable it
            leftActive = false;
        }
        else
        {
            leftActive = true;
        }

        if( aRightID <= 0 )
        {
            // Command is inactive; disable it
            rightActive = false;
        }
        else
        {
            rightActive = true;
        }

        for( int i = 0; i < commandCount; i++ )
        {
            // Turn off active state if command was disabled
            if( ( i != aLeftID ) && ( i != aRightID ) &&
                ( commandHighlighted[ i ] == true ) )
            {
                commandHighlighted[ i ] = false;
            }
        }

        if( ( aLeftID != -1 ) && ( commandHighlighted[ aLeftID ] == false ) )
        {
            commandHighlighted[ aLeftID ] = true;
        }

        if( ( aRightID != -1 ) && ( commandHighlighted[ aRightID ] == false ) )
        {
            commandHighlighted[ aRightID ] = true;
        }

        if( aGraphics == null )
        {
            return;
        }

        aGraphics.setClip( 0, 0, screenWidth, screenHeight );
        aGraphics.setColor( 0xFFFFFF );

        // Draw the soft key items

        final int fontY = screenHeight - fontLineHeight;
        // Labels sit on the footer row: the left one 2 px from the left edge, the right one
        // right-aligned 2 px from the right edge.
        for( int i = 0; i < commandCount; i++ )
        {
            if( aLeftID == i )
            {
                drawText( aGraphics, LocalizedStrings.getString( softKeyLabels[ i ] ), 2, fontY, Graphics.LEFT | Graphics.TOP, -1, false, -1, -1, false );
            }
            if( aRightID == i )
            {
                drawText( aGraphics, LocalizedStrings.getString( softKeyLabels[ i ] ), screenWidth - 2, fontY, Graphics.RIGHT | Graphics.TOP, -1, false, -1, -1, false );
            }
        }
    }

    /**
     * The loop starts at ID 1, so cmdBlank is never matched. A matched command only sets a soft
     * key flag.
     */
    public void commandAction( Command command, Displayable displayable )
    {
        // Merely stores the keypress as a soft key state
        if( keyLockTimer > 0 ) return;

        // Transfer command to soft key input states
        for( int i = 1; i < commandCount; i++ )
        {
            if( command == commands[ i ] )
            {
                if( commandIsLeft[ i ] == true )
                {
                    synchronized ( this )
                    {
                        softLeftPressed = true;
                    }
                }
                else
                {
                    synchronized ( this )
                    {
                        softRightPressed = true;
                    }
                }
            }
        }

    }

    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="Interface graphics">

    public static void setClipRect( Graphics aGraphics, int aX, int aY, int aWidth, int aHeight )
    {
        aGraphics.setClip( aX, aY, aWidth, aHeight );
    }

    /**
     * drawRect covers width + 1 by height + 1 pixels. The second rectangle lies one pixel outside
     * the first on every side.
     */
    public void drawFrame( Graphics aGraphics, int aX, int aY, int aWidth, int aHeight, int aColor )
    {
        // Draws a two-pixel thick rectangular frame

        aGraphics.setColor( aColor );
        aGraphics.drawRect( aX, aY, aWidth, aHeight );
        aGraphics.drawRect( aX - 1, aY - 1, aWidth + 2, aHeight + 2 );
    }

    /**
     * Maps a character to its cell in the font image, counting '!' as 0. Lower-case letters fold
     * onto upper case. Code points from 224 fold onto those from 192, since both 224 - 132 and 192
     * - 100 give 92, and 191 lands on '['. A few symbols reuse other cells. Anything below '!',
     * including space, gives a negative index, which callers treat as a gap of defaultCharWidth.
     */
    private int charToIndex( int aChar )
    {
        // Convert char to fit the bitmap

        // Convert all lower-case characters to upper-case by default
        if( ( aChar >= 97 ) && ( aChar <= 122 ) )
        {   // Convert lower-case to upper-case
            aChar = aChar - 32; // int('a') = 97, int('A') = 65
        }
        else // Check special character cases
        if( aChar >= 224 )
        {
            aChar = aChar - 132;
        }
        else // Check special character cases
        if( aChar >= 191 )
        {
            aChar = aChar - 100;
        }
        else
        if( aChar == 169 )
        {       // Copyright sign
            aChar = 64;   // @ = ascii 64
        }
        else
        if( aChar == 161 )
        {
            aChar = 124; // '|'
        }
        else
        if( aChar == 174 )
        {
            aChar = '$';
        }

        // For example, 'E' (69) gives 36 and code point 224 gives 92 - 33 = 59.
        aChar -= '!'; // index position in sheet

        return aChar;
    }

    /**
     * Width of the glyph alone, without spacing. Characters without a cell return
     * defaultCharWidth.
     */
    public int charWidth( char aChar )
    {
        int offset;
        // Sanity check; return default font width if character index cannot be found above
        offset = charToIndex( aChar ) * 3;
        if( ( offset >= 0 ) && ( offset < charWidths.length ) )
        {
            return charWidths[ offset + 1 ];
        }
        else
        {
            return defaultCharWidth;
        }
    }

    /**
     * Adds each glyph's width plus its spacing, except after the last character: "AB" is 6 + 1 + 6
     * = 13. Characters without a cell add defaultCharWidth.
     */
    public int stringWidth( String aString )
    {
        // Returns the width of the specified string in the bitmap font
        int width = 0;
        int index, offset;

        for( int i = 0; i < aString.length(); i++ )
        {
            index = charToIndex( aString.charAt( i ) );

            // Sanity check; return default font width if character index cannot be found above
            if( ( index >= 0 ) && ( ( index * 3 ) < charWidths.length ) )
            {
                offset = index * 3;
                width += charWidths[ offset + 1 ] +
                        ( i < aString.length() - 1 ? charWidths[ offset + 2 ] : 0 );
            }
            else
            {
                width += defaultCharWidth;
            }
        }

        return width;
    }

    /**
     * Draws with the bitmap font and draws nothing if Font.png did not load. A negative aClipLeft
     * turns clipping off. HCENTER and RIGHT alignment are measured with stringWidth.
     */
    public void drawText(   Graphics aGraphics,
                            String aString,
                            int aX, int aY,
                            int aAnchor,
                            int aColor,
                            boolean anUnderLined,
                            int aClipLeft, int aClipRight,
                            boolean truncate )
    {
        int index;
        int charWidth;
        int offset;
        int charX = aX;

        StringBuffer s = new StringBuffer( aString );

        if( fontImage != null )
        {
            if( ( aAnchor & Graphics.HCENTER ) != 0 )
            {
                // Center the text horizontally
                charX -= ( stringWidth( aString ) >> 1 ); // >> 1 is division by 2
            }
            else
            if( ( aAnchor & Graphics.RIGHT ) != 0 )
            {
                // Right align the text horizontally
                charX -= stringWidth( aString );
            }

            if( truncate )
            {
                // Truncation and clipping exclude each other: with aClipLeft negative, each
                // character is clipped only to its own cell.
                aClipLeft = -1;     // Truncation disables the character clipping
                int maxWidth = aClipRight - charX;
                int w = stringWidth( aString );

                // Insert ellipsis if string is too long
                if( w > maxWidth )
                {
                    // Resize the string backwards
                    int widthCutoff = w - maxWidth + stringWidth( "..." );

                    // The cutoff covers the overflow plus the ellipsis. "..." measures 2 + 1 + 2 +
                    // 1 + 2 = 8, so text 100 px wide in 80 px must shed 28 px from its end. Each
                    // removed character counts its spacing too.
                    while( ( widthCutoff > 0 ) && ( s.length() > 0 ) )
                    {
                        index = charToIndex( s.charAt( s.length() - 1 ) ) * 3;
                        if( ( index >= 0 ) && ( index < charWidths.length ) )
                        {
                            widthCutoff -=  charWidths[ index + 1 ] + charWidths[ index + 2 ];
                        }
                        else
                        {   
                            widthCutoff -= defaultCharWidth;
                        }
                        s.deleteCharAt( s.length() - 1 );
                    }

                    // Add ellipsis to text
                    s.append( "..." );
                }
            }

            for( int i = 0; i < s.length(); i++ )
            {
                index = charToIndex( s.charAt( i ) );
                // Sanity check; return default font width if character index cannot be found above
                if( ( index >= 0 ) && ( index * 3 < charWidths.length ) )
                {
                    offset = index * 3;

                    int stripX = index * fontCharWidth;

                    boolean doDrawChar = true;

                    charWidth = charWidths[ offset + 1 ];

                    // If enabled, check for text cutoff
                    if( ( aClipLeft >= 0 ) && ( ( charX < aClipLeft ) || ( charX + charWidth >= aClipRight ) ) )
                    {
                        // A character partly inside aClipLeft..aClipRight is clipped to its
                        // visible part. A character wholly outside is skipped but still advances
                        // charX.
                        if( ( charX + charWidth >= aClipLeft ) && ( charX < aClipRight ) )
                        {
                            // Clip the visible part of a partly hidden character
                            int x = charX;
                            int w = charWidth;
                            if( charX < aClipLeft )
                            {
                                x += aClipLeft - charX;
                                w -= aClipLeft - charX;
                            }
                            if( charX + charWidth >= aClipRight )
                            {
                                w -= charX + charWidth - aClipRight;
                            }
                            if( w < 0 ) w = 0;

                            setClipRect( aGraphics, x, aY, w, fontLineHeight );
                        }
                        else
                        {
                            doDrawChar = false;
                        }
                    }
                    else
                    {
                        // The clip is the glyph cell itself, so neighbouring glyphs in the image
                        // don't show. The Graphics clip is left on the last glyph's cell when
                        // drawText returns.
                        aGraphics.setClip( charX, aY, charWidth, fontLineHeight );
                    }

                    if( doDrawChar )
                    {                        
                        // The font image is one strip wrapped into rows. stripX is the glyph's
                        // pixel position along that strip, so stripX % fontImageWidth is its column
                        // x and stripX / fontImageWidth is its row. With 6 px cells in an image 66
                        // px wide, index 13 gives stripX 78, column x 12 and row 1. The image is
                        // shifted left and up by that amount, plus the glyph's left offset, so the
                        // glyph lands at charX inside the clip set above.
                        aGraphics.drawImage( fontImage,
                                charX - stripX % fontImageWidth - charWidths[ offset ],
                                aY - ( stripX / fontImageWidth * fontLineHeight ),
                                Graphics.LEFT | Graphics.TOP );
                    }

                    charX += charWidths[ offset + 1 ] +
                            charWidths[ offset + 2 ];
                }
                else
                {
                    charX += defaultCharWidth;
                }
            }
        }
    }

    /**
     * Digits are drawn from the strip images, rightmost first, and numberX always holds the x of
     * the digit being drawn. The do-while draws a single 0 for zero. Any anchor without LEFT or
     * HCENTER counts as right aligned.
     */
    public void drawNumber( Graphics aGraphics, int aNumber, int aX, int aY, int aAnchor, boolean huge )
    {
        int digits = 0;
        int number = aNumber;

        int imageWidth = huge ? hugeNumberWidth : numberWidth;
        int imageHeight = huge ? hugeNumberHeight : numberHeight;

        int numberX;

        if( ( ( aAnchor & Graphics.LEFT ) == 0 ) && ( ( aAnchor & Graphics.HCENTER ) == 0 ) )
        {
            numberX = aX - imageWidth;   // Right aligned: last digit ends at aX
        }
        else
        {
            do // Count number of digits
            {
                digits++;
                number = number / 10;
            } while( number != 0 );

            // Restore number
            number = aNumber;

            if( ( aAnchor & Graphics.LEFT ) != 0 )
            {
                numberX = aX + ( ( digits - 1 ) * ( imageWidth + 1 ) ); // Align number to left side
            }
            else // HCENTER
            {
                numberX = aX + ( ( digits * ( imageWidth + 1 ) - 1 ) >> 1 ) - imageWidth;    // Center align number

            }
        }


        // Digits are drawn from right to left
        do
        {
            setClipRect( aGraphics, numberX, aY, imageWidth, imageHeight );
            // The strip holds '0'..'9' side by side. Shifting it left by digit * imageWidth under
            // a one-cell clip shows that digit, e.g. 7 with 8 px cells draws the image at numberX
            // - 56.
            aGraphics.drawImage( huge ? hugeNumbersImage : numbersImage, numberX - ( number % 10 * imageWidth ), aY, Graphics.LEFT | Graphics.TOP );

            numberX -= imageWidth + 1;
            number /= 10;
        }
        while( number != 0 );
    }

    /**
     * Reads the first gameCount entries, so gameInProgress needs at least that many.
     */
    public final boolean hasGameInProgress()
    {
        // True if at least one of the games is in progress
        boolean hasGameInProgress = false;

        for( int i = 0; i < gameCount; i++ )
        {
            if( gameInProgress[ i ] ) hasGameInProgress = true;
        }

        return hasGameInProgress;
    }
    
    public static String intToString( int aValue )
    {
        return "" + aValue;
    }
    
    
    /**
     * Returns one of 16 direction sectors, 22.5 degrees apart, seen from (x1, y1) towards (x2, y2)
     * in screen coordinates. Sectors run clockwise from straight up: 0 is up, 4 right, 8 down and
     * 12 left.
     */
    public static int angleSector( int x1, int y1, int x2, int y2 ) {
        int diffX = x2 - x1;
        // y is negated so that a target higher on screen gives a positive diffY.
        int diffY = -y2 - (-y1);

        int index = 0;

        if( diffY < 0 )
        {
            // Bit 0 marks a target below and bit 1 a target to the left. Together they pick one
            // row of angleSectorTable.
            index |= 1;
            diffY = -diffY;
        }

        if( diffX < 0 )
        {
            index |= 2;
            diffX = -diffX;
        }

        // Zero deltas are bumped to 1 so the division never divides by zero. For two equal points
        // the ratio is 65536, which gives sector 2.
        if( diffX == 0 )
        {
            diffX = 1;
        }

        if( diffY == 0 )
        {
            diffY = 1;
        }

        // diffY is shifted 16 bits, so a delta of 32768 or more in size overflows int. Example:
        // diffX 10 and diffY 2 give 131072 / 10 = 13107, which is below tan(18), so the result is
        // sector 4 (right).
        int ratio = ( diffY << 16 ) / diffX; // tan of the angle in 16.16 fixed point

        // Each threshold is the tangent of the band edge times 65536, e.g. 3.0777 * 65536 is about
        // 201699. The five 18 degree bands of a quadrant map to its five sectors, from vertical to
        // horizontal.
        if( ratio > 201699 ) // tan( 72 degrees )
        {
            index = angleSectorTable[ index << 3 ];
        }
        else
        if( ratio > 90202 ) // tan( 54 degrees )
        {
            index = angleSectorTable[ 1 + ( index << 3 ) ];
        }
        else
        if( ratio > 47615 ) // tan( 36 degrees )
        {
            index = angleSectorTable[ 2 + ( index << 3 ) ];
        }
        else
        if( ratio > 21293 ) // tan( 18 degrees )
        {
            index = angleSectorTable[ 3 + ( index << 3 ) ];
        }
        else
        {
            index = angleSectorTable[ 4 + ( index << 3 ) ];
        }

        return index;
    }
    
    //</editor-fold>

}
