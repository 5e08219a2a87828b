/*
 * Hosts a native-backed game view and connects it to Android dialogs, the options menu and key
 * input. The view's renderer posts messages to a Handler created here, which shows a dialog by id,
 * opens the options menu or launches a market search. Dialog buttons and menu items send command
 * ids back to the renderer's onHandleCommand, wrapped in Runnables passed to the view's
 * queueEvent, or call view setters directly. Starting a new game chains dialogs in a fixed order:
 * game type, colour, opposition, then computer level if needed. Each step stores its choice in a
 * field that startNextGame reads at the end.
 */
package com.bradelia.checkersv;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

public class CheckersV extends Activity 
	{
	/**
	 * The three version numbers become the first three format arguments of the version details
	 * dialog.
	 */
	private static final int KAppMajorVersion		  = 5;
	private static final int KAppMinorVersion		  = 0;
	private static final int KAppBuild 				  = 26;
	
	// Game types, in the order of the game type dialog
	private static final int ECgtAmericanCheckers			= 0;
	/**
	 * Each value is also a list position in the game type dialog, whose thirteen strings run from
	 * index 0 to 12.
	 */
	private static final int ECgtAmericanCheckers3Move		= 1;
	private static final int ECgtCheckersNoForcedCaptures	= 2;
	private static final int ECgtEnglishDraughts			= 3;
	private static final int ECgtInternationalCheckers		= 4;
	private static final int ECgtBrazilianCheckers			= 5;
	private static final int ECgtCzechCheckers				= 6;
	private static final int ECgtItalianCheckers			= 7;
	private static final int ECgtPortugeseCheckers			= 8;
	private static final int ECgtRussianCheckers			= 9;
	private static final int ECgtSpanishCheckers			= 10;
	private static final int ECgtAmericanPoolCheckers		= 11;
	private static final int ECgtSuicideCheckers			= 12;
	
	// Dialog ids
	public static final int KDialogIdVersionDetails			= 0;
	public static final int KDialogIdResignGame				= 1;
	public static final int KDialogIdGameOver				= 2;	
	public static final int KDialogIdResumeGame				= 3;	
	public static final int KDialogIdNextGame				= 4;
	public static final int KDialogIdTimedOut				= 5;
	public static final int KDialogIdInterstitialAdvert		= 6;
	public static final int KDialogIdResetStatistics		= 7;	
	private static final int KDialogIdNextGameComputer		= 8;	
	private static final int KDialogIdNextGameOpposition	= 9;	
	private static final int KDialogIdShowLegalMoves		= 10;
	private static final int KDialogIdPlayerName			= 11;
	private static final int KDialogIdPlayerNameList		= 12;	
	private static final int KDialogIdSounds				= 13;	
	private static final int KDialogIdMoveNotation			= 14;	
	private static final int KDialogIdNextGameColour		= 15;	
	public static final int KDialogIdBuyNow					= 16;	
	public static final int KDialogIdTrialExpired			= 17;	
	/**
	 * One past the highest id removed in onSaveInstanceState, so the loop there covers ids 0 to 17
	 * and never touches 99 or 100.
	 */
	private static final int KLastDialogId					= 18;
	/**
	 * displayDialog intercepts this id and opens the options menu instead of calling showDialog.
	 */
	public static final int KDialogIdMenu					= 99;
	public static final int KDialogIdLeaderBoard			= 100;
	
	/**
	 * When false, displayMarketPlace does nothing.
	 */
	private boolean iExternalMarketAllowed = true;
	/**
	 * When false, the game play menu leaves out the cross-promotion item.
	 */
	private boolean iCrossPromoMenuAllowed = true;
		
	public static final int KInitEngineAsTrial				= 0;
		
	/**
	 * Sets the number of rows in the computer level dialog; row i maps to opposition index i+2, so
	 * the 22 rows cover indices 2 to 23.
	 */
	private int iComputerLevels = 22;
	
	// Used to load the 'checkersv' library on application startup.
	static 
		{
		// The static block runs once when the class is initialised, so the native library is
		// loaded before onCreate builds the view that uses it.
		System.loadLibrary("checkersv");
		}
	
    private AppGLSurfaceView iGLView;
    /**
     * Set only in onCreate and shown, with iDisplayHeight, at the end of the version dialog text.
     */
    public static int iDisplayWidth;
    public static int iDisplayHeight;    
    private View iDialogLayout;
    /**
     * Holds the parameter for the next dialog: the message's second argument from displayDialog,
     * or the row picked in the player list. The player name dialog reads it as the player index.
     */
    private int iDialogParam;
    private boolean iDispatchedKeyToView;
    /**
     * Set by the game type dialog, and iPlayerTeam by the colour dialog; both are passed to
     * startNextGame when the chain of dialogs ends.
     */
    private int iGameType;
    private int iPlayerTeam;
	private int iIsTrialVersion;
    
	@Override
	public void onCreate(Bundle savedInstanceState) 
		{
		super.onCreate(savedInstanceState);
		iIsTrialVersion = 0;
        // Makes the hardware volume keys adjust the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        iDisplayWidth = display.getWidth();
        iDisplayHeight = display.getHeight();
        iDispatchedKeyToView = false;
		
		// Create the GL view and set it as the content of the activity
		iGLView = new AppGLSurfaceView(this, new Handler() {
		    // Handler() with no Looper binds to the thread that runs onCreate, the UI thread, so
		    // dialogs requested by the renderer are shown on that thread; arg1 is the dialog id
		    // and arg2 its parameter.
		    public void handleMessage(Message m) {
		      switch (m.what) {
				case AppRenderer.EJniMsgShowDialog:
					displayDialog(m.arg1, m.arg2);
					break;
				case AppRenderer.EJniMsgLaunchMarketPlace:
					displayMarketPlace(m.arg1, m.arg2);
					break;
				default:
					break;
		      }
		    }
		  });
		setContentView(iGLView);
		}

	@Override
	protected void onPause() 
		{
		super.onPause();
		// Pausing and resuming are forwarded so the view can stop and restart its rendering with
		// the activity.
		iGLView.onPause();
		}

	@Override
	protected void onResume() 
		{
		super.onResume();
		iGLView.onResume();
		}

	@Override
	protected void onDestroy() 
		{
		super.onDestroy();
		// Runs after super.onDestroy and frees the renderer's media players.
		iGLView.iRenderer.releaseMediaPlayers();
		}

	public boolean onKeyDown(int aKeyCode, KeyEvent msg) 
		{
		// Back goes to the view first and closes the activity only when the view returns false; in
		// both cases the key counts as handled.
		boolean ret = true;
		if (aKeyCode == KeyEvent.KEYCODE_BACK)
			{
			if (!iGLView.onKeyDown(aKeyCode, msg))
				finish();
			}
		else if (aKeyCode >= KeyEvent.KEYCODE_0 && aKeyCode <= KeyEvent.KEYCODE_9)
			{
			// Digit, letter, #, *, DEL, D-pad, Enter and Space keys go to the view, and the flag makes the matching key
			// up go there too. A single flag tracks one key at a time and is cleared by the first
			// key up.
			iDispatchedKeyToView = true;
			ret = iGLView.onKeyDown(aKeyCode, msg);
			}
		else if (aKeyCode >= KeyEvent.KEYCODE_A && aKeyCode <= KeyEvent.KEYCODE_Z)
			{
			iDispatchedKeyToView = true;
			ret = iGLView.onKeyDown(aKeyCode, msg);			
			}
		else if (aKeyCode == KeyEvent.KEYCODE_POUND || aKeyCode == KeyEvent.KEYCODE_STAR || aKeyCode == KeyEvent.KEYCODE_DEL
				|| (aKeyCode >= KeyEvent.KEYCODE_DPAD_UP && aKeyCode <= KeyEvent.KEYCODE_DPAD_CENTER)
				|| aKeyCode == KeyEvent.KEYCODE_ENTER || aKeyCode == KeyEvent.KEYCODE_SPACE)
			{
			iDispatchedKeyToView = true;
			ret = iGLView.onKeyDown(aKeyCode, msg);			
			}
		else
			ret = super.onKeyDown(aKeyCode, msg);
		return(ret);
		}
	
	public boolean onKeyUp(int aKeyCode, KeyEvent msg) 
	{
	    // If a key down set the flag, the key up goes to the view and the flag is reset; otherwise
	    // the activity's default handling runs.
	    boolean ret = false;	
	    if (iDispatchedKeyToView)
	    	{
	    	iDispatchedKeyToView = false;
	    	ret = iGLView.onKeyUp(aKeyCode, msg);
	    	}
	    else
	    	ret = super.onKeyUp(aKeyCode, msg);
	    
		return(ret);		
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) 
		{
		// Remove every managed dialog so that none stays attached to the old window
		for (int i=0; i<KLastDialogId; i++)
			{
			removeDialog(i);
			}
		}
	
    private void displayDialog(int aDialogId, int aParam1)
		{
    	// Menu requests are not managed dialogs, so they skip showDialog and iDialogParam stays
    	// unchanged.
    	if (aDialogId == KDialogIdMenu)
    		openOptionsMenu();
    	else
    		{
	    	// Stored before showDialog so that onCreateDialog and onPrepareDialog can read it for
	    	// this showing.
	    	iDialogParam = aParam1;
			showDialog(aDialogId);
    		}
		}
	
    // Opens the market search, falling back to the web market when no market app is installed
	private void displayMarketPlace(int aParam1, int aParam2)
		{
		if (iExternalMarketAllowed)
			{
			try
				{
				// Tries the market URI scheme first; an ActivityNotFoundException means no app
				// handles it, and the http URI is tried next.
				Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse("market://search?q=ExampleGames"));
			    startActivity(intent);
				}
			catch (ActivityNotFoundException anfe)
				{
				try
					{
					Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse("http://market.android.com/search?q=ExampleGames"));
					startActivity(intent);
				    }
				catch (ActivityNotFoundException anfe2)
				    {
				    // If no app handles either URI, the request is dropped without telling the
				    // user.
				    return;
				    }
				}
			}
		}
	
	@Override
	public Dialog onCreateDialog(int aDialogId)
		{
		// Ids with no case below leave dlg null, and that null is returned.
		AlertDialog dlg = null;
		AlertDialog.Builder builder;
		
		switch (aDialogId)
			{
			case KDialogIdVersionDetails:
				{
				String versionDialogInfo = getResources().getText(R.string.r_str_version_dialog_info).toString();
				// Appends the display size as format arguments 4 and 5, after major, minor and
				// build; a 480 by 800 screen adds a line reading 480 x 800.
				versionDialogInfo += "\n%4$d x %5$d";
				builder = new AlertDialog.Builder(this);
			    builder.setTitle(R.string.r_str_version_dialog_title)
			           .setMessage(String.format(versionDialogInfo, KAppMajorVersion, KAppMinorVersion, KAppBuild, iDisplayWidth, iDisplayHeight))
			           .setCancelable(false)
			           .setNegativeButton(R.string.r_str_ok, new DialogInterface.OnClickListener() {
			               public void onClick(DialogInterface dialog, int id) {
			                    dialog.cancel();
			               }
			           });
			    dlg = builder.create();				
				}
				break;
				
			case KDialogIdResignGame:
				{
				builder = new AlertDialog.Builder(this);
				builder.setTitle(R.string.r_str_resign_game_title)
				       .setMessage(R.string.r_str_resign_game_message)
				       .setCancelable(false)
				       .setPositiveButton(R.string.r_str_yes, new DialogInterface.OnClickListener() {						
				           public void onClick(DialogInterface dialog, int id) {
				        	   iGLView.queueEvent(new Runnable() 
								{							
							    public void run() 
									{
									// Yes sends PlayNextGame and No sends CancelNextGame, so the
									// renderer decides what follows the resign question.
									iGLView.iRenderer.onHandleCommand(AppGLSurfaceView.EJniAppCmdPlayNextGame);
									}
								});
				               dialog.cancel();
				           }
				       })
				       .setNegativeButton(R.string.r_str_no, new DialogInterface.OnClickListener() {
				           public void onClick(DialogInterface dialog, int id) {
				        	   iGLView.queueEvent(new Runnable() 
								{							
							    public void run() 
									{
									iGLView.iRenderer.onHandleCommand(AppGLSurfaceView.EJniAppCmdCancelNextGame);
									}
								});
				        	   dialog.cancel();
				           }
				       });
				dlg = builder.create();
				}
				break;
				
			case KDialogIdGameOver:
				builder = new AlertDialog.Builder(this);
				// The message set here is replaced with the view's current text in onPrepareDialog
				// each time the dialog is shown.
				builder.setTitle(R.string.r_str_game_over)
				       .setMessage(R.string.r_str_game_over_general)
				       .setCancelable(false)
				       .setPositiveButton(R.string.r_str_next_game, new DialogInterface.OnClickListener() {						
				           public void onClick(DialogInterface dialog, int id) {
				        	   iGLView.queueEvent(new Runnable() 
								{							
							    public void run() 
									{
									iGLView.iRenderer.onHandleCommand(AppGLSurfaceView.EJniAppCmdNextGameAfterDialog);
									}
								});
				               dialog.cancel();
				           }
				       })
				       .setNegativeButton(R.string.r_str_review, new DialogInterface.OnClickListener() {
				           public void onClick(DialogInterface dialog, int id) {
				        	   iGLView.queueEvent(new Runnable() 
								{							
							    public void run() 
									{
									iGLView.iRenderer.onHandleCommand(AppGLSurfaceView.EJniAppCmdReviewGameAfterDialog);
									}
								});
				        	   dialog.cancel();
				           }
				       });
				dlg = builder.create();
				break;
				
			case KDialogIdResumeGame:
				final CharSequence[] resumeItems = {getString(R.string.r_str_resume_game_dialog_from_displayed_pos), getString(R.string.r_str_resume_game_dialog_after_all_moves)};
				builder = new AlertDialog.Builder(this);
				builder.setTitle(R.string.r_str_resume_game_dialog_from)
				       .setSingleChoiceItems(resumeItems, 0, new DialogInterface.OnClickListener() {
				           public void onClick(DialogInterface dialog, final int item) {
				        	   // Row 0 resumes from the displayed position and row 1 resumes after
				        	   // all moves; selecting a row applies it at once and closes the
				        	   // dialog.
				        	   if (item == 0)
				        		   {
					        	   iGLView.queueEvent(new Runnable() 
									{							
								    public void run() 
										{
										iGLView.iRenderer.onHandleCommand(AppGLSurfaceView.EJniAppCmdResumeFromDisplayedPos);
										}
									  });
				        		   }
				        	   else
				        		   {
				        		   iGLView.queueEvent(new Runnable() 
									{							
								    public void run() 
										{
										iGLView.iRenderer.onHandleCommand(AppGLSurfaceView.EJniAppCmdResumeAfterAllMoves);
										}
									  });
				        		   }
				        	   dialog.cancel();
				           }
				       });
				dlg = builder.create();
				break;
				

			case KDialogIdNextGame:
				final CharSequence[] nextGameItems = {
						getString(R.string.r_string_game_type_1),
						getString(R.string.r_string_game_type_2),
						getString(R.string.r_string_game_type_3),
						getString(R.string.r_string_game_type_4),
						getString(R.string.r_string_game_type_5),
						getString(R.string.r_string_game_type_6),
						getString(R.string.r_string_game_type_7),
						getString(R.string.r_string_game_type_8),
						getString(R.string.r_string_game_type_9),
						getString(R.string.r_string_game_type_10),
						getString(R.string.r_string_game_type_11),
						getString(R.string.r_string_game_type_12),
						getString(R.string.r_string_game_type_13)
						};
				builder = new AlertDialog.Builder(this);
				builder.setTitle(R.string.r_new_session_gametype_dialog_title)
				       .setCancelable(false)
				       .setSingleChoiceItems(nextGameItems, ECgtAmericanCheckers, new DialogInterface.OnClickListener() {
				           public void onClick(DialogInterface dialog, final int selectedItem) {				        	   
				        	   iGameType = selectedItem;
				        	   dialog.cancel();
				        	   // Removing the dialog makes Android discard its cached instance, so
				        	   // the next showDialog rebuilds it through onCreateDialog.
				        	   removeDialog(KDialogIdNextGame);
			        		   showDialog(KDialogIdNextGameColour);
				           }
				       });
				dlg = builder.create();
				break;
				
			case KDialogIdNextGameColour:
				{
				CharSequence[] nextGameColourItems = new CharSequence[2];
				// For these six types the home team is listed first; for the others the opposition
				// is first. iPlayerTeam stores the row, not the name, so picking the home team
				// gives 0 in American checkers but 1 in Russian checkers.
				if (iGameType == ECgtAmericanCheckers || iGameType == ECgtAmericanCheckers3Move || iGameType == ECgtCheckersNoForcedCaptures || iGameType == ECgtEnglishDraughts || iGameType == ECgtAmericanPoolCheckers || iGameType == ECgtSuicideCheckers)
					{
					nextGameColourItems[0] = getString(R.string.r_string_home_team_name);
					nextGameColourItems[1] = getString(R.string.r_string_opposition_team_name);
					}
				else
					{
					nextGameColourItems[0] = getString(R.string.r_string_opposition_team_name);
					nextGameColourItems[1] = getString(R.string.r_string_home_team_name);
					}
				builder = new AlertDialog.Builder(this);
				builder.setTitle(R.string.r_str_newgame_colour)
				       .setCancelable(false)
				       .setSingleChoiceItems(nextGameColourItems, 0, new DialogInterface.OnClickListener() {
				           public void onClick(DialogInterface dialog, final int selectedItem) {
				        	   iPlayerTeam = selectedItem;
				        	   // removeDialog also dismisses the showing dialog, so no cancel call
				        	   // is needed. The dialog is rebuilt next time with the row order for
				        	   // the game type chosen then.
				        	   removeDialog(KDialogIdNextGameColour);
				        	   showDialog(KDialogIdNextGameOpposition);
				           }
				       });
				dlg = builder.create();
				}
				break;
				
			case KDialogIdTimedOut:
				String str = getString(R.string.r_str_timed_out_msg);
				// The view's dialog text fills the timed-out message, and the resign question is
				// added after a space.
				str = String.format(str, iGLView.getDialogText());
				String str2 = str.concat(" ");
				str2 = str2.concat(getString(R.string.r_str_resign_game_message));
				builder = new AlertDialog.Builder(this);
				builder.setTitle(R.string.r_str_resign_game_title)
				       .setMessage(str2)
				       .setCancelable(false)
				       .setPositiveButton(R.string.r_str_yes, new DialogInterface.OnClickListener() {						
				           public void onClick(DialogInterface dialog, int id) {
				        	   iGLView.queueEvent(new Runnable() 
								{							
							    public void run() 
									{
									iGLView.iRenderer.onHandleCommand(AppGLSurfaceView.EJniAppCmdTimeOutResign);
									}
								});
				               dialog.cancel();
				               // Both buttons remove the dialog, so the next time-out rebuilds it
				               // with fresh text from the view.
				               removeDialog(KDialogIdTimedOut);
				           }
				       })
				       .setNegativeButton(R.string.r_str_no, new DialogInterface.OnClickListener() {
				           public void onClick(DialogInterface dialog, int id) {
				        	   iGLView.queueEvent(new Runnable() 
								{							
							    public void run() 
									{
									iGLView.iRenderer.onHandleCommand(AppGLSurfaceView.EJniAppCmdTimeOutContinue);
									}
								});
				        	   dialog.cancel();
				        	   removeDialog(KDialogIdTimedOut);
				           }
				       });
				dlg = builder.create();
				break;			
							
			case KDialogIdResetStatistics:
				{
				builder = new AlertDialog.Builder(this);
				builder.setTitle(R.string.r_str_reset_statistics_dialog_title)
				       .setMessage(R.string.r_str_reset_statistics_dialog_info)
				       .setCancelable(false)
				       .setPositiveButton(R.string.r_str_yes, new DialogInterface.OnClickListener() {						
				           public void onClick(DialogInterface dialog, int id) {
				        	   iGLView.queueEvent(new Runnable() 
								{							
							    public void run() 
									{
									iGLView.iRenderer.onHandleCommand(AppGLSurfaceView.EJniAppCmdResetStatistics);
									}
								});
				               dialog.cancel();
				           }
				       })
				       .setNegativeButton(R.string.r_str_no, new DialogInterface.OnClickListener() {
				           public void onClick(DialogInterface dialog, int id) {
				        	   // No only closes the dialog and sends no command to the renderer.
				        	   dialog.cancel();
				           }
				       });
				dlg = builder.create();
				}
				break;
				
			case KDialogIdNextGameComputer:
				CharSequence[] levelItems = new CharSequence[iComputerLevels];
				for (int i=0; i<iComputerLevels; i++)
					{
					// Each row's label comes from the view by level index, from 0 to
					// iComputerLevels-1.
					levelItems[i] = iGLView.getComputerDescription(i);
					}
				builder = new AlertDialog.Builder(this);
				builder.setTitle(R.string.r_str_newgame_level)
				       .setCancelable(false)
				       .setSingleChoiceItems(levelItems, 0, new DialogInterface.OnClickListener() {
				           public void onClick(DialogInterface dialog, final int item) {
				               dialog.cancel();
				               removeDialog(KDialogIdNextGameComputer);
				               // Row 0 starts a game against opposition index 2, row 5 against
				               // index 7; indices 0 and 1 are never produced here.
				               iGLView.startNextGame(iGameType, iPlayerTeam, item+2);
				           }
				       });
				dlg = builder.create();
				break;
				
			case KDialogIdNextGameOpposition:
				CharSequence[] items = new CharSequence[2];
				// The list shows player names 1 and 2, and their row decides the path: row 0
				// starts a game at once against opposition 1, and row 1 leads to the computer
				// level dialog.
				items[0] = iGLView.getPlayerName(1);
				items[1] = iGLView.getPlayerName(2);
				builder = new AlertDialog.Builder(this);
				builder.setTitle(R.string.r_str_newgame_against)
				       .setCancelable(false)
				       .setSingleChoiceItems(items, 0, new DialogInterface.OnClickListener() {
				           public void onClick(DialogInterface dialog, final int item) {
				               dialog.cancel();
				        	   removeDialog(KDialogIdNextGameOpposition);
				        	   if (item == 1)
				        		   {
				        		   showDialog(KDialogIdNextGameComputer);
				        		   }
				        	   else
				        		   {
				        		   iGLView.startNextGame(iGameType, iPlayerTeam, 1);
				        	   		}
				           }
				       });
				dlg = builder.create();
				break;

			case KDialogIdShowLegalMoves:
				CharSequence[] legalMoveItems = new CharSequence[2];
				legalMoveItems[0] = getString(R.string.r_str_no);
				legalMoveItems[1] = getString(R.string.r_str_yes);
				builder = new AlertDialog.Builder(this);
				builder.setTitle(R.string.r_str_show_legal_moves)
				       .setSingleChoiceItems(legalMoveItems, 0, new DialogInterface.OnClickListener() {
				           public void onClick(DialogInterface dialog, final int item) {
				        	   // Row 0 sends ShowLegalMovesOff and row 1 sends the constant one
				        	   // above it, so the renderer's command numbering decides what Yes
				        	   // does.
				        	   final int command = item + AppGLSurfaceView.EJniAppCmdShowLegalMovesOff;
				        	   iGLView.queueEvent(new Runnable() 
								{							
							    public void run() 
									{
									iGLView.iRenderer.onHandleCommand(command);
									}
								});
					           dialog.cancel();
				           }
				       });
				dlg = builder.create();
				break;
				
			case KDialogIdMoveNotation:
				CharSequence[] moveNotationItems = new CharSequence[2];
				moveNotationItems[0] = getString(R.string.r_move_notation_coordinate);
				moveNotationItems[1] = getString(R.string.r_move_notation_checkers);
				builder = new AlertDialog.Builder(this);
				builder.setTitle(R.string.r_str_move_notation)
				       .setSingleChoiceItems(moveNotationItems, 0, new DialogInterface.OnClickListener() {
				           public void onClick(DialogInterface dialog, final int item) {
				        	   // Same offset scheme as the legal moves dialog, based on
				        	   // MoveNotationCoordinate.
				        	   final int command = item + AppGLSurfaceView.EJniAppCmdMoveNotationCoordinate;				        	   
				        	   iGLView.queueEvent(new Runnable() 
								{							
							    public void run() 
									{
									iGLView.iRenderer.onHandleCommand(command);
									}
								});
					           dialog.cancel();
				           }
				       });
				dlg = builder.create();
				break;				
				
			case KDialogIdPlayerName:
				{
				LayoutInflater factory = LayoutInflater.from(this);
		        // The inflated view is kept in a final local so the OK listener can find the text
		        // field in the same instance later.
		        final View textEntryView = factory.inflate(R.layout.player_name, null);
	
			    builder = new AlertDialog.Builder(this);
			    builder.setTitle(R.string.r_str_person_name_dialog_prompt)
			           .setView(textEntryView)
			           .setPositiveButton(R.string.r_str_ok, new DialogInterface.OnClickListener() {
			
			    	public void onClick(DialogInterface dialog, int whichButton) 
						{
			            EditText edit = textEntryView.findViewById(R.id.playername_edit);
			            // The name is set on the view directly rather than queued, using the
			            // player index held in iDialogParam.
			            iGLView.setPlayerName(iDialogParam, edit.getText().toString());
			            dialog.cancel();
			            }
			        })
			        .setNegativeButton(R.string.r_str_cancel, new DialogInterface.OnClickListener() {
			        	
			        	public void onClick(DialogInterface dialog, int whichButton)
			        		{
			        		iGLView.queueEvent(new Runnable() {
							public void run() 
								{
								// Cancel sends only a resume command and leaves the name
								// unchanged.
								iGLView.iRenderer.onHandleCommand(AppGLSurfaceView.EJniAppCmdResumeGamePlay);
								}
							 });
			        		dialog.cancel();
			        		} 
			        	});
			    dlg = builder.create();
				}
				break;
				
			case KDialogIdPlayerNameList:
				// Lists player indices 0 to 2; the tapped row becomes iDialogParam before the name
				// dialog opens.
				CharSequence[] playerNames = new CharSequence[3];
				playerNames[0] = iGLView.getPlayerName(0);
				playerNames[1] = iGLView.getPlayerName(1);
				playerNames[2] = iGLView.getPlayerName(2);
				builder = new AlertDialog.Builder(this);
				builder.setTitle(R.string.r_str_players)
				       .setItems(playerNames, new DialogInterface.OnClickListener() {
				           public void onClick(DialogInterface dialog, final int item) {
				               iDialogParam = item;
				               dialog.cancel();
				               removeDialog(KDialogIdPlayerNameList);
				        	   showDialog(KDialogIdPlayerName);
				           }
				       });
				dlg = builder.create();
				break;
				
			case KDialogIdSounds:
				CharSequence[] soundItems = new CharSequence[2];
				soundItems[0] = getString(R.string.r_str_off);
				soundItems[1] = getString(R.string.r_str_on);
				builder = new AlertDialog.Builder(this);
				builder.setTitle(R.string.r_str_sounds)
				       .setSingleChoiceItems(soundItems, iGLView.getSoundLevel(), new DialogInterface.OnClickListener() {
				           public void onClick(DialogInterface dialog, int item) {
				               // The new level is set directly and then a resume command is
				               // queued, so play continues after the choice.
				               iGLView.setSoundLevel(item);
				               iGLView.queueEvent(new Runnable() 
								{							
							    public void run() 
									{
									iGLView.iRenderer.onHandleCommand(AppGLSurfaceView.EJniAppCmdResumeGamePlay);
									}
								});
					           dialog.cancel();
				           }
				       });
				dlg = builder.create();
				break;
			}
		return dlg;
		}


	/**
	 * Managed dialogs are cached after their first creation, so this runs before every showing to
	 * reapply current state that onCreateDialog set only once.
	 */
	protected void onPrepareDialog(int aDialogId, Dialog aDialog) 
		{
		super.onPrepareDialog(aDialogId, aDialog);
		switch (aDialogId)
			{
			// Make previously chosen notation be the default selected item in the radio buttons
			case KDialogIdMoveNotation:
				((AlertDialog)aDialog).getListView().setItemChecked(iGLView.getMoveNotation(), true);
				break;
				
			// Make previously chosen legal moves setting be the default selected item in the radio buttons				
			case KDialogIdShowLegalMoves:
				((AlertDialog)aDialog).getListView().setItemChecked(iGLView.getShowingLegalMoves(), true);
				break;

			// Preselect the game type reported by the view
			case KDialogIdNextGame:
				((AlertDialog)aDialog).getListView().setItemChecked(iGLView.getCurrentGameType(), true);
				break;
				
			// Preselect the current opposition: the first player or the computer
			case KDialogIdNextGameOpposition:
				// Opposition index 1 maps to row 0; any other index, such as a computer level 5,
				// maps to row 1, the computer entry.
				int index = iGLView.getOppositionIndex();
				if (index == 1)
					index = 0;
				else
					index = 1;
				((AlertDialog)aDialog).getListView().setItemChecked(index, true);
				break;
				
			// Preselect the current computer level
			case KDialogIdNextGameComputer:
				// Reverses the +2 offset from the level dialog: opposition index 7 checks row 5.
				int level = iGLView.getOppositionIndex()-2;
				((AlertDialog)aDialog).getListView().setItemChecked(level, true);
				break;
				
			// Always preselect resuming from the displayed position
			case KDialogIdResumeGame:
				((AlertDialog)aDialog).getListView().setItemChecked(0, true);
				break;
				
			// Show the current game over text from the view
			case KDialogIdGameOver:
				((AlertDialog)aDialog).setMessage(iGLView.getDialogText());
				break;
				
			// Display current name when player name dialog first shown - make default text selected
			case KDialogIdPlayerName:
				// The text field exists only after the dialog has been created, which has happened
				// by the time this method runs.
				final EditText edit = aDialog.findViewById(R.id.playername_edit);
				// Shows the current name and selects all of it, so typing replaces it.
				edit.setText(iGLView.getPlayerName(iDialogParam));
				edit.selectAll();
				break;
			}
		}
	
    @Override
    public void openOptionsMenu ()
        {
        // On screens larger than large the menu is opened while the layout reports a normal size
        Configuration config = getResources().getConfiguration();

        // Only the size bits of screenLayout are compared; any size above large is reported as
        // normal during the call.
        if ((config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) > Configuration.SCREENLAYOUT_SIZE_LARGE)
        {
            int originalScreenLayout = config.screenLayout;
            config.screenLayout = Configuration.SCREENLAYOUT_SIZE_NORMAL;
            super.openOptionsMenu();
            // The original layout is restored right after opening the menu, so the rest of the app
            // still sees the real screen size.
            config.screenLayout = originalScreenLayout;
        } 
        else 
            super.openOptionsMenu();
    }


    
        @Override
   	    public boolean onCreateOptionsMenu(Menu menu) 
   		    {
   		    // Returning true allows the menu to be shown; its items are added in
   		    // onPrepareOptionsMenu.
   		    super.onCreateOptionsMenu(menu);
   		    return true;
   		    }
    
    // The menu is built by hand each time, depending on the current display type
    @Override
	public boolean onPrepareOptionsMenu(Menu menu) 
		{
    	super.onPrepareOptionsMenu(menu);
    	// Clearing first keeps items from the previous display type from remaining in the reused
    	// Menu object.
    	menu.clear();
        boolean ret = true;

        switch (iGLView.getCurrentDisplayType())
        	{
        	// The menu on the game board screen type
        	case AppGLSurfaceView.EDisplayTypeGamePlay:
        		
        		// Once the view reports the trial completed, game play offers only the version
        		// item.
        		if (iGLView.getTrialCompleted() == 0)
        			{
        			// Move Now appears only while the view reports that a forced move is possible.
        			if (iGLView.getMoveNowRequired() != 0)
        				menu.add(Menu.NONE, AppGLSurfaceView.EJniAppCmdMoveNow, 0, R.string.r_str_move_now);
        			menu.add(Menu.NONE, AppGLSurfaceView.EJniAppCmdNextGame, 0, R.string.r_str_new_game);
        			// Item ids are the renderer command constants, so onOptionsItemSelected can
        			// forward many of them unchanged.
        			SubMenu viewMenu = menu.addSubMenu (Menu.NONE, AppGLSurfaceView.EJniAppCmdViewMenu, 0, R.string.r_str_view);
        			viewMenu.add(Menu.NONE, AppGLSurfaceView.EJniAppCmdShowLastMove, 0, R.string.r_str_show_last_move);
        			viewMenu.add(Menu.NONE, AppGLSurfaceView.EJniAppCmdShowPieceName, 0, R.string.r_str_piece_name);
        			viewMenu.add(Menu.NONE, AppGLSurfaceView.EJniAppCmdGameInfo, 0, R.string.r_str_game_info);
        			viewMenu.add(Menu.NONE, AppGLSurfaceView.EJniAppCmdStatistics, 0, R.string.r_str_statistics);
        			SubMenu prefsMenu = menu.addSubMenu (Menu.NONE, AppGLSurfaceView.EJniAppCmdPrefsMenu, 0, R.string.r_str_preferences);
        			prefsMenu.add(Menu.NONE, AppGLSurfaceView.EJniAppCmdShowLegalMoves, 0, R.string.r_str_show_legal_moves);
        			prefsMenu.add(Menu.NONE, AppGLSurfaceView.EJniAppCmdMoveNotation, 0, R.string.r_str_move_notation);
        			prefsMenu.add(Menu.NONE, AppGLSurfaceView.EJniAppCmdSounds, 0, R.string.r_str_sounds);
        			prefsMenu.add(Menu.NONE, AppGLSurfaceView.EJniAppCmdPlayerName, 0, R.string.r_str_player_name);
        			}
        		menu.add(Menu.NONE, AppGLSurfaceView.EJniAppCmdVersionDetails, 0, R.string.r_str_version);
        		if (iCrossPromoMenuAllowed && iGLView.getTrialCompleted() == 0)
        			menu.add(Menu.NONE, AppGLSurfaceView.EJniAppCmdCrossPromo, 0, R.string.r_str_about);
        		break;
        		
        		
        	// The menu on the statistics screen type
        	case AppGLSurfaceView.EDisplayTypeStatistics:
        		menu.add(Menu.NONE, AppGLSurfaceView.EJniAppCmdBack, 0, R.string.r_str_back);
        		menu.add(Menu.NONE, AppGLSurfaceView.EJniAppCmdResetStatistics, 0, R.string.r_str_reset);
        		break;	
        		
        		
        	// The menu on the information screen type
        	case AppGLSurfaceView.EDisplayTypeCrossPromo:
        		menu.add(Menu.NONE, AppGLSurfaceView.EJniAppCmdBack, 0, R.string.r_str_back);            	            	
        		break;
        		
        	// The menu on "all other" screens
        	default:
        		{ret=false;}
        	}
        
    	// On display types without a case ret is false, so no menu is shown.
    	return ret;
    	}
    
    
    
    @Override
   	public boolean onOptionsItemSelected(MenuItem item) 
   		{
   		boolean ret = true;
   		// Each item either opens a managed dialog by id or queues the matching renderer command;
   		// the submenu headers fall to the default case.
   		switch (item.getItemId()) 
   			{
   			case AppGLSurfaceView.EJniAppCmdResetStatistics:
   				{
   				// The reset is confirmed in a dialog first; only its Yes button sends the command
   				// to the renderer.
   				showDialog(KDialogIdResetStatistics);
   				}
   				break;
   				
   			case AppGLSurfaceView.EJniAppCmdBack:
   				// Back is sent to the renderer, which decides what the previous screen is.
   				iGLView.queueEvent(new Runnable() 
						{							
					    @Override
						public void run() 
							{
							iGLView.iRenderer.onHandleCommand(AppGLSurfaceView.EJniAppCmdBack);
							}
						});
   				break;
   				
   			case AppGLSurfaceView.EJniAppCmdCrossPromo:
   				iGLView.queueEvent(new Runnable() 
						{							
					    @Override
						public void run() 
							{
							iGLView.iRenderer.onHandleCommand(AppGLSurfaceView.EJniAppCmdCrossPromo);
							}
						});
   				break;
   				
   			case AppGLSurfaceView.EJniAppCmdStatistics:
   				iGLView.queueEvent(new Runnable() 
					{							
				    @Override
					public void run() 
						{
						iGLView.iRenderer.onHandleCommand(AppGLSurfaceView.EJniAppCmdStatistics);
						}
					});
   				break;
   				
   			case AppGLSurfaceView.EJniAppCmdMoveNow:
   				iGLView.queueEvent(new Runnable() 
					{							
				    @Override
					public void run() 
						{
						iGLView.iRenderer.onHandleCommand(AppGLSurfaceView.EJniAppCmdMoveNow);
						}
					});
				break;	
				
   			case AppGLSurfaceView.EJniAppCmdNextGame:
				iGLView.queueEvent(new Runnable() 
					{							
				    @Override
					public void run() 
						{
						iGLView.iRenderer.onHandleCommand(AppGLSurfaceView.EJniAppCmdNextGame);
						}
					});
				break;
				
   			case AppGLSurfaceView.EJniAppCmdShowLastMove:
   				iGLView.queueEvent(new Runnable() 
					{							
				    @Override
					public void run() 
						{
						iGLView.iRenderer.onHandleCommand(AppGLSurfaceView.EJniAppCmdShowLastMove);
						}
					});
				break;
   				
   			case AppGLSurfaceView.EJniAppCmdBuyNow:
   				// Opens the dialog under its id through showDialog, like the other dialog items.
   				showDialog(KDialogIdBuyNow);
				break;
   				
   			case AppGLSurfaceView.EJniAppCmdMoveNotation:
   				// The dialog's checked row is set from the view's current notation in
   				// onPrepareDialog.
   				showDialog(KDialogIdMoveNotation);
   				break;
   				
   			case AppGLSurfaceView.EJniAppCmdShowPieceName:
   				iGLView.queueEvent(new Runnable() 
					{							
				    @Override
					public void run() 
						{
						iGLView.iRenderer.onHandleCommand(AppGLSurfaceView.EJniAppCmdShowPieceName);
						}
					});
   				break;
   				
   			case AppGLSurfaceView.EJniAppCmdGameInfo:
   				iGLView.queueEvent(new Runnable() 
					{							
					 @Override
						public void run() 
						{
						iGLView.iRenderer.onHandleCommand(AppGLSurfaceView.EJniAppCmdGameInfo);
						}
					});
   				break;
   				
   			case AppGLSurfaceView.EJniAppCmdShowLegalMoves:
 				showDialog(KDialogIdShowLegalMoves);
 				break;
   				
   			case AppGLSurfaceView.EJniAppCmdVersionDetails:
 				showDialog(KDialogIdVersionDetails);
 				break;
   				
   			case AppGLSurfaceView.EJniAppCmdPlayerName:
 				// Opens the list of three player names first; the name entry dialog follows from a
 				// tapped row.
 				showDialog(KDialogIdPlayerNameList);
 				break;
 				
   			case AppGLSurfaceView.EJniAppCmdSounds:
 				showDialog(KDialogIdSounds);
 				break;
   			
   			default:
   				// Unknown ids, including the submenu headers, get the default handling and its
   				// return value.
   				ret = super.onOptionsItemSelected(item);
   			}
   		return ret;
   		}    
	}
