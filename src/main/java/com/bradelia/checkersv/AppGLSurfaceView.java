/*
 * Sets up an OpenGL surface with 8-bit RGBA colour and no depth or stencil buffer, and creates the
 * AppRenderer that draws on it. Android lifecycle, key and touch events arrive here on the UI
 * thread. They are translated to the renderer's own codes and handed to the renderer on the GL
 * thread through queueEvent. Game settings such as player names, sound level, legal-move display
 * and game type are read and written through native accessors, each keyed by an integer or string
 * slot index. Most accessors test iRenderer for null and return 0 or an empty string instead.
 * startNextGame must store its parameters before it queues the start command.
 */
package com.bradelia.checkersv;

import android.content.Context;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;

class AppGLSurfaceView extends GLSurfaceView {
    // Display types
    public final static int EDisplayTypeFrontMenu = 0;
    /**
     * EJniAppCmdGamePlay is not a name here; EDisplayTypeGamePlay is the one display type this
     * class compares against: onKeyDown checks it against the native display type to decide
     * whether to let Back through.
     */
    public final static int EDisplayTypeGamePlay = 1;
    public final static int EDisplayTypeHighScores = 2;
    public final static int EDisplayTypeStatistics = 3;
    public final static int EDisplayTypePreview = 4;
    public final static int EDisplayTypeCrossPromo = 5;
    public final static int EDisplayTypeInterstitial = 6;
    public final static int EDisplayTypeAppSpecific1 = 7;
    public final static int EDisplayTypeAppSpecific2 = 8;
    public final static int EDisplayTypeAppSpecific3 = 9;
    public final static int EDisplayTypeAppSpecific4 = 10;

    // Internal commands passed to renderer on pause and resume
    public final static int EInternalCmdOnPause = 200;
    /**
     * Internal commands start at 200, which keeps them apart from the app command values below, 0
     * to 27 and 100 to 106. All of them go to the same onHandleCommand call.
     */
    public final static int EInternalCmdOnResume = 201;

    // Commands that can be passed to renderer
    public final static int EJniAppCmdSaveState			= 0;
    public final static int EJniAppCmdPauseGamePlay		= 1;
    public final static int EJniAppCmdResumeGamePlay	= 2;
    public final static int EJniAppCmdBack				= 3;
    public final static int EJniAppCmdCrossPromo		= 4;
    public final static int EJniAppCmdNextGame			= 5;
    public final static int EJniAppCmdPlayNextGame		= 6;
    public final static int EJniAppCmdCancelNextGame	= 7;
    public final static int EJniAppCmdResumeAfterAllMoves = 8;
    public final static int EJniAppCmdResumeFromDisplayedPos = 9;
    public final static int EJniAppCmdNextGameAfterDialog = 10;
    /**
     * startNextGame queues this command only after the game type, team and opposition have been
     * written to their integer slots.
     */
    public final static int EJniAppCmdStartNextGame		= 11;
    public final static int EJniAppCmdMoveNow			= 12;
    public final static int EJniAppCmdShowLastMove		= 13;
    public final static int EJniAppCmdShowThreatened	= 14;
    public final static int EJniAppCmdReviewGameAfterDialog = 15;
    public final static int EJniAppCmdTimeOutResign		= 16;
    public final static int EJniAppCmdTimeOutContinue	= 17;
    public final static int EJniAppCmdStatistics			= 18;
    public final static int EJniAppCmdResetStatistics	= 19;
    public final static int EJniAppCmdShowLegalMoves	= 20;
    public final static int EJniAppCmdShowPieceName		= 21;
    public final static int EJniAppCmdGameInfo			= 22;
    public final static int EJniAppCmdMoveNotation		= 23;
    public final static int EJniAppCmdShowLegalMovesOff = 24;
    public final static int EJniAppCmdShowLegalMovesOn	= 25;
    public final static int EJniAppCmdMoveNotationCoordinate = 26;
    public final static int EJniAppCmdMoveNotationCheckers = 27;
    /**
     * Values from 100 up form a second block, separate from the 0 to 27 range above.
     */
    public final static int EJniAppCmdPlayerName = 100;
    public final static int EJniAppCmdSounds = 101;
    public final static int EJniAppCmdVersionDetails = 102;
    public final static int EJniAppCmdBuyNow = 103;
    public final static int EJniAppCmdViewMenu = 104;
    public final static int EJniAppCmdPrefsMenu = 105;
    public final static int EJniAppCmdLeaderboard = 106;

    
    // Integer indices for communication
    private final static int EJniIntegerStartNewGame = 0;
    /**
     * getSoundLevel reads this slot and setSoundLevel writes it, with a second value of 0.
     */
    private final static int EJniIntegerSoundLevel = 1;
    private final static int EJniIntegerLegalMoves = 2;
    private final static int EJniIntegerMoveNotation = 3;
    private final static int EJniIntegerCurrentGameType = 4;
    private final static int EJniIntegerOppositionIndex = 5;
    private final static int EJniIntegerMoveNowRequired = 6;
    private final static int EJniIntegerGamesAvailable = 7;
    private final static int EJniIntegerTrialCompleted = 8;
    
    // String indices for communication
    private final static int EJniStringPlayerName0 = 0;
    private final static int EJniStringPlayerName1 = 1;
    private final static int EJniStringPlayerName2 = 2;
    /**
     * Descriptions 0 to 21 occupy slots 3 to 24. getComputerDescription adds its index to 3, so
     * index 4 reads slot 7.
     */
    private final static int EJniStringComputerDescription0 = 3;
    private final static int EJniStringComputerDescription1 = 4;
    private final static int EJniStringComputerDescription2 = 5;
    private final static int EJniStringComputerDescription3 = 6;
    private final static int EJniStringComputerDescription4 = 7;
    private final static int EJniStringComputerDescription5 = 8;
    private final static int EJniStringComputerDescription6 = 9;
    private final static int EJniStringComputerDescription7 = 10;
    private final static int EJniStringComputerDescription8 = 11;
    private final static int EJniStringComputerDescription9 = 12;
    private final static int EJniStringComputerDescription10 = 13;
    private final static int EJniStringComputerDescription11 = 14;
    private final static int EJniStringComputerDescription12 = 15;
    private final static int EJniStringComputerDescription13 = 16;
    private final static int EJniStringComputerDescription14 = 17;
    private final static int EJniStringComputerDescription15 = 18;
    private final static int EJniStringComputerDescription16 = 19;
    private final static int EJniStringComputerDescription17 = 20;
    private final static int EJniStringComputerDescription18 = 21;
    private final static int EJniStringComputerDescription19 = 22;
    private final static int EJniStringComputerDescription20 = 23;
    private final static int EJniStringComputerDescription21 = 24;

	// KKeyEvent event types
	//
	private static final int	KKeyEventKey              = 0x0000;
	private static final int	KKeyEventKeyUp            = 0x0001;
	/**
	 * onKeyDown sends KKeyEventKeyDown and onKeyUp sends KKeyEventKeyUp as the event type, each
	 * paired with the code from xlateKeyCode.
	 */
	private static final int	KKeyEventKeyDown          = 0x0002;
	
	// Pointer event types
	//
	private static final int	KPointerEventButton1Down = 0x0000;
	private static final int	KPointerEventButton1Up   = 0x0001;
	/**
	 * onTouchEvent maps ACTION_DOWN, ACTION_UP and ACTION_MOVE to these three types in that order.
	 */
	private static final int	KPointerEventDrag        = 0x0006;
	
	// Key codes passed to the renderer
	//
	private static final int EKeyNull			=0x0000;
	/**
	 * Codes below 0x1000 are the ASCII control values (backspace 8, tab 9, enter 13, escape 27,
	 * space 32, delete 127). That lets them share one range with the printable characters
	 * xlateKeyCode returns. Keys with no character start at 0x1000.
	 */
	private static final int EKeyBackspace		=0x0008;
	private static final int EKeyTab			=0x0009;
	private static final int EKeyEnter			=0x000d;
	private static final int EKeyEscape			=0x001b;
	private static final int EKeySpace			=0x0020;
	private static final int EKeyDelete			=0x007f;
	private static final int EKeyBell			=0x0007;
	private static final int EKeyLineFeed		=0x000a;
	private static final int EKeyVerticalTab	=0x000b;
	private static final int EKeyFormFeed		=0x000c;
	private static final int EKeyPrintScreen	=0x1000;
	private static final int EKeyPause			=0x1001;
	// control keys
	private static final int EKeyHome			=0x1002;		
	private static final int EKeyEnd			=0x1003;
	private static final int EKeyPageUp			=0x1004;
	private static final int EKeyPageDown		=0x1005;
	private static final int EKeyInsert			=0x1006;
	// arrow keys
	private static final int EKeyLeftArrow		=0x1007;
	private static final int EKeyRightArrow		=0x1008;
	private static final int EKeyUpArrow		=0x1009;
	private static final int EKeyDownArrow		=0x100a;
	// modifier keys
	private static final int EKeyLeftShift		=0x100b;
	private static final int EKeyRightShift		=0x100c;
	private static final int EKeyLeftAlt		=0x100d;
	private static final int EKeyRightAlt		=0x100e;
	private static final int EKeyLeftCtrl		=0x100f;
	private static final int EKeyRightCtrl		=0x1010;
	private static final int EKeyLeftFunc		=0x1011;
	private static final int EKeyRightFunc		=0x1012;
	
	/**
	 * xlateKeyCode turns the D-pad centre key into this code.
	 */
	private static final int EKeyDevice3		=0x103c;
	
	
    /**
     * Assigned once in the constructor. Most accessors below test it for null and fall back to 0
     * or an empty string; setSoundLevel does not test it.
     */
    public AppRenderer iRenderer; // Command & other events are posted via renderer

    public AppGLSurfaceView(Context context, Handler aHandler) {
        super(context);
        
        // RGBA_8888 matches the 8,8,8,8 colour sizes chosen for the EGL config on the next line.
        getHolder().setFormat(PixelFormat.RGBA_8888);
        
        // No stencil or depth buffer required
        setEGLConfigChooser(8, 8, 8, 8, 0, 0);

        iRenderer = new AppRenderer(this.getContext(), aHandler);
        // GLSurfaceView accepts setEGLConfigChooser only before a renderer is set, so this call
        // must stay last. It also starts the GL thread that runs every Runnable queued below.
        setRenderer(iRenderer);
    }

    

    // Overridden so that GL draw thread can be informed of things happening
    // Inform the renderer that no more drawing can be done
    public void onPause()
	    {
        // The notice is queued rather than called directly, so the renderer handles it on the same
        // thread that draws. It is queued before super.onPause pauses that thread.
        queueEvent(new Runnable() {
            public void run() {
                iRenderer.onHandleCommand(EInternalCmdOnPause);
            }});
        super.onPause();
		}

    // Overridden so that GL draw thread can be informed of things happening
    // Inform the renderer that drawing can now happen as normal
    public void onResume() {
        // Queued before super.onResume, so the resume notice sits on the GL thread's queue with
        // any other events sent to the renderer.
        queueEvent(new Runnable() {
            public void run() {
                iRenderer.onHandleCommand(EInternalCmdOnResume);
            }});
        super.onResume();
    }

    // Map Android key codes to the key codes the renderer expects
    private int xlateKeyCode(int aKeyCode)
        {
        // ret starts at 0, so any key not listed in the switch maps to 0, for example the volume
        // keys. So do the explicit cases for call, alt, shift, menu and search.
        int ret=0;
        
        switch(aKeyCode)
        {
        case KeyEvent.KEYCODE_0:        ret='0'; break;
        case KeyEvent.KEYCODE_1:        ret='1'; break;
        case KeyEvent.KEYCODE_2:        ret='2'; break;
        case KeyEvent.KEYCODE_3:        ret='3'; break;
        case KeyEvent.KEYCODE_4:        ret='4'; break;
        case KeyEvent.KEYCODE_5:        ret='5'; break;
        case KeyEvent.KEYCODE_6:        ret='6'; break;
        case KeyEvent.KEYCODE_7:        ret='7'; break;
        case KeyEvent.KEYCODE_8:        ret='8'; break;
        case KeyEvent.KEYCODE_9:        ret='9'; break;
        case KeyEvent.KEYCODE_STAR:     ret='*'; break;
        case KeyEvent.KEYCODE_POUND:    ret='#'; break;
        case KeyEvent.KEYCODE_DPAD_UP:            ret=EKeyUpArrow;         break;
        case KeyEvent.KEYCODE_DPAD_DOWN:          ret=EKeyDownArrow;       break;
        case KeyEvent.KEYCODE_DPAD_LEFT:          ret=EKeyLeftArrow;       break;
        case KeyEvent.KEYCODE_DPAD_RIGHT:         ret=EKeyRightArrow;      break;
        case KeyEvent.KEYCODE_DPAD_CENTER:        ret=EKeyDevice3;         break;
        // The Home key code reaches the renderer as EKeyHome only if Android delivers it to this
        // view.
        case KeyEvent.KEYCODE_HOME:             	ret=EKeyHome;            break;
        // Back becomes Escape (0x1b). onKeyDown only sends it outside game play; onKeyUp sends it
        // in every display.
        case KeyEvent.KEYCODE_BACK:               ret=EKeyEscape;          break;
        case KeyEvent.KEYCODE_CALL:             	ret=0;                    break;
        case KeyEvent.KEYCODE_ENDCALL:            ret=0;                    break;
        // Power is passed on as the '^' character.
        case KeyEvent.KEYCODE_POWER:              ret='^';                  break;
        // Letters always map to upper case, because shift keys map to 0 and the event's meta state
        // is never read.
        case KeyEvent.KEYCODE_A:                  ret='A';                 break;
        case KeyEvent.KEYCODE_B:                  ret='B';                 break;
        case KeyEvent.KEYCODE_C:                  ret='C';                 break;
        case KeyEvent.KEYCODE_D:                  ret='D';                 break;
        case KeyEvent.KEYCODE_E:                  ret='E';                 break;
        case KeyEvent.KEYCODE_F:                  ret='F';                 break;
        case KeyEvent.KEYCODE_G:                  ret='G';                 break;
        case KeyEvent.KEYCODE_H:                  ret='H';                 break;
        case KeyEvent.KEYCODE_I:                  ret='I';                 break;
        case KeyEvent.KEYCODE_J:                  ret='J';                 break;
        case KeyEvent.KEYCODE_K:                  ret='K';                 break;
        case KeyEvent.KEYCODE_L:                  ret='L';                 break;
        case KeyEvent.KEYCODE_M:                  ret='M';                 break;
        case KeyEvent.KEYCODE_N:                  ret='N';                 break;
        case KeyEvent.KEYCODE_O:                  ret='O';                 break;
        case KeyEvent.KEYCODE_P:                  ret='P';                 break;
        case KeyEvent.KEYCODE_Q:                  ret='Q';                 break;
        case KeyEvent.KEYCODE_R:                  ret='R';                 break;
        case KeyEvent.KEYCODE_S:                  ret='S';                 break;
        case KeyEvent.KEYCODE_T:                  ret='T';                 break;
        case KeyEvent.KEYCODE_U:                  ret='U';                 break;
        case KeyEvent.KEYCODE_V:                  ret='V';                 break;
        case KeyEvent.KEYCODE_W:                  ret='W';                 break;
        case KeyEvent.KEYCODE_X:                  ret='X';                 break;
        case KeyEvent.KEYCODE_Y:                  ret='Y';                 break;
        case KeyEvent.KEYCODE_Z:                  ret='Z';                 break;
        case KeyEvent.KEYCODE_COMMA:              ret=',';                 break;
        case KeyEvent.KEYCODE_PERIOD:             ret='.';                 break;
        case KeyEvent.KEYCODE_ALT_LEFT:           ret=0;                    break;
        case KeyEvent.KEYCODE_ALT_RIGHT:          ret=0;                    break;
        case KeyEvent.KEYCODE_SHIFT_LEFT:         ret=0;                    break;
        case KeyEvent.KEYCODE_SHIFT_RIGHT:        ret=0;                    break;
        case KeyEvent.KEYCODE_TAB:                ret=EKeyTab;              break; // 9
        case KeyEvent.KEYCODE_SPACE:              ret=EKeySpace;            break; // 32
      case KeyEvent.KEYCODE_EXPLORER:              ret=0;                    break;
        case KeyEvent.KEYCODE_ENTER:              ret=EKeyEnter;            break; // 13
        case KeyEvent.KEYCODE_DEL:                ret=EKeyBackspace;        break; // 8
        // Some keys map to a character other than the one printed on them: grave becomes '~' and
        // the square brackets become '(' and ')'.
        case KeyEvent.KEYCODE_GRAVE:              ret='~';                 break;
        case KeyEvent.KEYCODE_MINUS:              ret='-';                 break;
        case KeyEvent.KEYCODE_EQUALS:             ret='=';                 break;
        case KeyEvent.KEYCODE_LEFT_BRACKET:       ret='(';                 break;
        case KeyEvent.KEYCODE_RIGHT_BRACKET:      ret=')';                 break;
        case KeyEvent.KEYCODE_BACKSLASH:          ret='\\';                break;
        case KeyEvent.KEYCODE_SEMICOLON:          ret=';';                 break;
        case KeyEvent.KEYCODE_APOSTROPHE:         ret='\'';                break;
        case KeyEvent.KEYCODE_SLASH:              ret='/';                 break;
        case KeyEvent.KEYCODE_AT:                 ret='@';                 break;
        case KeyEvent.KEYCODE_HEADSETHOOK:        ret=0;                    break;
        case KeyEvent.KEYCODE_FOCUS:              ret=0;                    break;
        case KeyEvent.KEYCODE_PLUS:               ret='+';                 break;
        case KeyEvent.KEYCODE_MENU:               ret=0;                    break;
        case KeyEvent.KEYCODE_NOTIFICATION:       ret=0;                    break;
        case KeyEvent.KEYCODE_SEARCH:             ret=0;                    break;
        
        }
        return ret;
        }
    
    /**
     * Returning false for Menu, and for Back during game play, leaves those keys to Android's
     * default handling, and nothing is queued for them. Every other key is consumed.
     */
    @Override public boolean onKeyDown(final int keyCode, final KeyEvent msg) 
        {
        boolean ret=false;
        if (keyCode == KeyEvent.KEYCODE_MENU)
			{
			ret = false;
			} 
		else if (keyCode == KeyEvent.KEYCODE_BACK && this.getCurrentDisplayType() == EDisplayTypeGamePlay)
			{
			// Back during game play is left unhandled here
			ret = false;
			}
		else
			{
			// The code is translated on the UI thread and held in a final local so the Runnable
			// can capture it for the GL thread.
			final int code =xlateKeyCode(keyCode);
			queueEvent(new Runnable(){public void run(){
				iRenderer.onKeyEvent(KKeyEventKeyDown, code);
				}});
			// True even when xlateKeyCode gives 0, so unmapped keys are consumed and a key-down
			// with code 0 still reaches the renderer.
			ret = true;
			}
	    return ret;
	    }
    
    /**
     * Only Menu is excluded here. Unlike onKeyDown, Back during game play still queues a key-up
     * and returns true.
     */
    @Override public boolean onKeyUp(final int keyCode, final KeyEvent msg) 
        {
        boolean ret = false;
        if (keyCode != KeyEvent.KEYCODE_MENU)
        	{
        final int code =xlateKeyCode(keyCode);
        queueEvent(new Runnable(){public void run(){
            iRenderer.onKeyEvent(KKeyEventKeyUp, code);
            }});
        ret = true;
        	}
        return ret;
        }
    
    /**
     * Coordinates are copied to final ints before queueing, because Android recycles the
     * MotionEvent once this method returns. The float positions are truncated, so 10.9 becomes 10.
     */
    @Override public boolean onTouchEvent(MotionEvent event) {
    	final int x = (int) event.getX();
    	final int y = (int) event.getY();
        // getAction is not masked, so multi-touch actions such as a second finger going down carry
        // pointer-index bits and match no case. Those actions, and ACTION_CANCEL, are dropped, yet
        // the method still returns true.
        switch (event.getAction()) {
          case MotionEvent.ACTION_DOWN:
            queueEvent(new Runnable(){public void run(){
                iRenderer.onPointerEvent(KPointerEventButton1Down, x, y);
                }});
            break;
          case MotionEvent.ACTION_UP:
            queueEvent(new Runnable(){public void run(){
                iRenderer.onPointerEvent(KPointerEventButton1Up, x, y);
                }});
            break;
          case MotionEvent.ACTION_MOVE:
            queueEvent(new Runnable(){public void run(){
                iRenderer.onPointerEvent(KPointerEventDrag, x, y);
                }});
            break;
          }
        return true;
        }

    /**
     * The base class is told first. The renderer is then called directly on the UI thread, not
     * through queueEvent like the other events here.
     */
    public void onWindowFocusChanged(boolean hasWindowFocus) {
    	   
		super.onWindowFocusChanged(hasWindowFocus);
        iRenderer.handleWindowFocusChanged(hasWindowFocus);
        }
    
    /**
     * Asks native code on every call; nothing is cached on the Java side.
     */
    public int getCurrentDisplayType()
	    {
        return JNIGetCurrentDisplayType();
	    }
    
    // Return values from dialog
    public String getDialogText()
	    {
        // Reads the renderer's iDialogText field directly on the calling thread. An empty string
        // is returned before a renderer exists.
        return (iRenderer == null ? new String() : iRenderer.iDialogText);
	    }

    public String getPlayerName(int aIndex)
        {
        // Index 0 reads slot 0 and index 2 reads slot 2.
        return (iRenderer == null ? new String() : JNIGetStringParam(EJniStringPlayerName0 + aIndex));
        }
   
    /**
     * The name is written straight through native code on the caller's thread; no command is
     * queued for the renderer. The write is skipped when iRenderer is null.
     */
    public void setPlayerName(int aIndex, final String aName)
        {
        if (iRenderer != null)
        	{
        	JNISetStringParam(EJniStringPlayerName0 + aIndex, aName);
        	}
        }

    public String getComputerDescription(int aIndex)
        {
        // Index 0 reads slot 3 and index 21 reads slot 24.
        return (iRenderer == null ? new String() : JNIGetStringParam(EJniStringComputerDescription0 + aIndex));
        }
    
    public int getShowingLegalMoves()
	    {
	    // This getter and the integer getters below each read one slot, returning 0 when no
	    // renderer exists.
	    return (iRenderer == null ? 0 : JNIGetIntegerParam(EJniIntegerLegalMoves));
	    }
    
    public int getMoveNotation()
	    {
	    return (iRenderer == null ? 0 : JNIGetIntegerParam(EJniIntegerMoveNotation));
	    }

    public int getMoveNowRequired()
	    {
	    return (iRenderer == null ? 0 : JNIGetIntegerParam(EJniIntegerMoveNowRequired));
	    }
    
    public int getCurrentGameType()
	    {
	    return (iRenderer == null ? 0 : JNIGetIntegerParam(EJniIntegerCurrentGameType));
	    }

    public int getOppositionIndex()
	    {
	    return (iRenderer == null ? 0 : JNIGetIntegerParam(EJniIntegerOppositionIndex));
	    }
    
    public int getSoundLevel()
	    {
	    return (iRenderer == null ? 0 : JNIGetIntegerParam(EJniIntegerSoundLevel));
	    }
    
    /**
     * Unlike the getters, this writes even when iRenderer is null. The second value is always 0.
     */
    public void setSoundLevel(final int aLevel)
	    {
       	JNISetIntegerParam(EJniIntegerSoundLevel, aLevel, 0);
	    }

    /**
     * The game type is stored first, then the team and opposition go in one call to the new-game
     * slot, and only then is the start command queued. By the time the GL thread runs the command,
     * both values are in place. Nothing happens when iRenderer is null.
     */
    public void startNextGame(final int aGameType, final int aTeam, final int aOpposition)
	    {
		if (iRenderer != null)
			{
			JNISetIntegerParam(EJniIntegerCurrentGameType, aGameType, 0);
			JNISetIntegerParam(EJniIntegerStartNewGame, aTeam, aOpposition);
			queueEvent(new Runnable(){public void run(){
				iRenderer.onHandleCommand(EJniAppCmdStartNextGame);
				}});
			}		
	    }
    
    public int getTrialCompleted()
	    {
	    return (iRenderer == null ? 0 : JNIGetIntegerParam(EJniIntegerTrialCompleted));
	    }
    
    // JNI native functions
    private native int JNIGetCurrentDisplayType();
    private native String JNIGetStringParam(int aIndex);
    private native void JNISetStringParam(int aIndex, final String aValue);
    private native int JNIGetIntegerParam(int aIndex);
    /**
     * Every caller in this class passes 0 as the second value except the new-game slot, which
     * carries the opposition there.
     */
    private native void JNISetIntegerParam(int aIndex, final int aValue, int aSecondValue);
}
