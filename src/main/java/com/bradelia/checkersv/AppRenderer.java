/*
 * Connects a GLSurfaceView render thread to a native game core. The framework's surface and frame
 * callbacks, and the input and commands that reach the on* methods, are passed to native JNI*
 * methods. The core calls back into the public fromJNI* methods for strings, fonts, glyph pixels,
 * textures, sounds and dialogs. onSurfaceCreated must run before anything else that touches the
 * core: it builds the glyph canvas and the shared iPixels buffer, which the resize, key, pointer
 * and generic command calls hand to the core, and it calls JNIInit with two data file paths.
 * Requests for UI are not acted on here; they are posted as Messages to the Handler given at
 * construction, with the request kind in what and its details in arg1 and arg2. Sound effects come
 * from ten MediaPlayer slots created up front, played on request and released by
 * releaseMediaPlayers or finalize.
 */
package com.bradelia.checkersv;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/** Interface to the application core. */
class AppRenderer implements GLSurfaceView.Renderer {
    /** Request application to display a dialog box (thread-safe). */
    public final static int EJniMsgShowDialog = 0;
    /** Request application to launch the google marketplace with a specific link (thread-safe). */
    public final static int EJniMsgLaunchMarketPlace = 1;
    
    /** Show game over dialog. */
    private final static int EJniShowDialogGameOver = 2;
    /** Show reset statistics dialog. */
    private final static int EJniShowDialogResetStats = 7;
    /** Show continue/delete saved game dialog. */
    private final static int EJniShowDialogResumeGame = 3;
    /** Show you've run out of time dialog. */
    private final static int EJniShowDialogTimedOut = 5;
    /** Show version dialog box. */
    private final static int EJniShowDialogVersion = 0;
    /** Show resign session dialog box. */
    private final static int EJniShowDialogResignGame = 1;
    /** Show next game dialog (in session). */
    private final static int EJniShowDialogNextGame = 4;
    /** Show "do you want to see an advert" dialog. */
    private final static int EJniShowDialogAdvert = 6;
    /** Show the Menu... */
    private final static int EJniShowMenu = 8;
    /** Show "You have, n games left" dialog. */
    private final static int KJniShowDialogGamesRemaining = 9;
    
    /** Texture numbers (TTextureId in src/main/jni/core.h). */
    private final static int EMbmTexture1 = 2;
    /**
     * Texture ids run from 2 to 11. Each id is used both as the index into iBitmapList and as the
     * first argument passed back through JNISetBitmapInfo, so every id must stay below
     * ELastMbmTexture.
     */
    private final static int EMbmTexture2 = 3;

    /**
     * Declared out of numeric order. Sorted, the texture ids are the unbroken run 2 to 11, and
     * EMbmTexture10 is the highest of them.
     */
    private final static int EMbmTexture10 = 11;
    private final static int EMbmTexture3 = 4;
    private final static int EMbmTexture4 = 5;
    private final static int EMbmTexture5 = 6;
    private final static int EMbmTexture6 = 7;
    private final static int EMbmTexture7 = 8;
    private final static int EMbmTexture8 = 9;
    private final static int EMbmTexture9 = 10;
    /**
     * Sets the size of iBitmapList to 12 entries, indexes 0 to 11, which is one above the highest
     * texture id. A texture id of 12 or more passed to fromJNILoadBitmap throws
     * ArrayIndexOutOfBoundsException on the array lookup.
     */
    private final static int ELastMbmTexture = 12;

    /** Number of sound effect slots. */
    private final static int ELastSoundEffect = 10;
    
    /** The texture number of the text bitmap display cache. */
    private final static int EBitmapCacheTextureId = 4;
    
    // Indexes of the sound effect slots (TSound in src/main/jni/game.cpp names those the core plays).
    
    /** A player capture - p1 piece moves and captures a piece. */
    private final static int ESoundHumanCaptureSingle = 0 ;
    /** A player capture - p1 piece moves and captures multiple pieces. */
    private final static int ESoundHumanCaptureLots = 1;
    /** A player invalid move - game over etc. */
    private final static int ESoundHumanInvalidMove = 2;
    /** A player promotion. */
    private final static int ESoundHumanPromotion = 3;
    /** A computer capture - computer moves and captures a single piece. */
    private final static int ESoundComputerCaptureSingle = 4;
    /** A computer capture - computer moves and captures multiple pieces. */
    private final static int ESoundComputerCaptureLots = 5;
    /** A computer promotion. */
    private final static int ESoundComputerPromotion = 6;
    /** A move without any captures. */
    private final static int ESoundPiecePlaced = 7;
    /** The game has been won or lost - play an appropriate sound. */
    private final static int ESoundGameOver = 8;
    /** Sound to indicate that a new game is "starting". */
    private final static int ESoundNewGameStarting = 9;

    
    // String ids for fromJNILoadString. The native core names those it uses in TStringId
    // (src/main/jni/core.h): keep the two in step.
    
    private final static int R_STR_CANCEL = 2;
    /**
     * String ids are sparse and declared in no particular order. fromJNILoadString matches on the
     * numeric value alone, so a new id needs a constant whose value is not already taken, plus a
     * matching case; otherwise it falls through to the default.
     */
    private final static int R_STR_DONE = 9; 
    private final static int R_STR_EXIT = 5; 
    private final static int R_STR_NO = 29;
    private final static int R_STR_OK = 1;
    private final static int R_STR_OPTIONS = 0;
    private final static int R_STR_RESET = 6;
    private final static int R_STR_RETRY = 3;
    private final static int R_STR_SONGS = 4;
    private final static int R_STR_YES = 30;
    /**
     * The game-over texts take the consecutive ids 71 to 78, and each one has its own case in
     * fromJNILoadString.
     */
    private final static int R_STR_GAME_OVER = 71;
    private final static int R_STR_GAME_OVER_GENERAL = 72;
    private final static int R_STR_GAME_OVER_HIGHSCORE = 73;
    private final static int R_STR_GAME_OVER_NEW_PB = 74;
    private final static int R_STR_GAME_OVER_AVG_UP = 75;
    private final static int R_STR_GAME_OVER_AVG_DOWN = 76;
    private final static int R_STR_GAME_OVER_AVG_SAME = 77;
    private final static int R_STR_GAME_OVER_LOSE = 78;
    /**
     * The six high-score name labels take ids 59 to 64. The score labels that follow continue the
     * run at 65 to 70.
     */
    private final static int R_STR_HIGHSCORE_NAME_0 = 59;
    private final static int R_STR_HIGHSCORE_NAME_1 = 60;
    private final static int R_STR_HIGHSCORE_NAME_2 = 61;
    private final static int R_STR_HIGHSCORE_NAME_3 = 62;
    private final static int R_STR_HIGHSCORE_NAME_4 = 63;
    private final static int R_STR_HIGHSCORE_NAME_5 = 64;
    private final static int R_STR_HIGHSCORE_SCORE_0 = 65;
    private final static int R_STR_HIGHSCORE_SCORE_1 = 66;
    private final static int R_STR_HIGHSCORE_SCORE_2 = 67;
    private final static int R_STR_HIGHSCORE_SCORE_3 = 68;
    private final static int R_STR_HIGHSCORE_SCORE_4 = 69;
    private final static int R_STR_HIGHSCORE_SCORE_5 = 70;
    /**
     * Ids 262 and 263 are answered from the version dialog's title and info resources, not from
     * resources that share these constants' names.
     */
    private final static int R_STR_APP_TITLE = 262;
    private final static int R_STR_APP_VERSION_INFO = 263;
    /**
     * The thirteen game-info lines take the consecutive ids 249 to 261, and each maps to its own
     * r_string_game_info_N resource.
     */
    private final static int R_STR_GAME_INFO_1 = 249;
    private final static int R_STR_GAME_INFO_2 = 250;
    private final static int R_STR_GAME_INFO_3 = 251;
    private final static int R_STR_GAME_INFO_4 = 252;
    private final static int R_STR_GAME_INFO_5 = 253;
    private final static int R_STR_GAME_INFO_6 = 254;
    private final static int R_STR_GAME_INFO_7 = 255;
    private final static int R_STR_GAME_INFO_8 = 256;
    private final static int R_STR_GAME_INFO_9 = 257;
    private final static int R_STR_GAME_INFO_10 = 258;
    private final static int R_STR_GAME_INFO_11 = 259;
    private final static int R_STR_GAME_INFO_12 = 260;
    private final static int R_STR_GAME_INFO_13 = 261;
    /**
     * The reset-highscores and reset-statistics dialog texts take ids 79 to 82, one title and one
     * info text each.
     */
    private final static int R_STR_RESET_HIGHSCORES_DIALOG_TITLE = 79;
    private final static int R_STR_RESET_HIGHSCORES_DIALOG_INFO = 80;
    private final static int R_STR_RESET_STATISTICS_DIALOG_TITLE = 81;
    private final static int R_STR_RESET_STATISTICS_DIALOG_INFO = 82;
    private final static int R_STR_RESIGN_GAME_TITLE = 83;
    private final static int R_STR_RESIGN_GAME_MESSAGE = 84;
    private final static int R_STR_INVALID_MOVE = 85;
    private final static int R_STR_NO_FURTHER_MOVES = 86;
    private final static int R_STR_CROSS_PROMO_HEADER = 87;
    private final static int R_STR_CROSS_PROMO_FOOTER = 88;
    private final static int R_STR_PLAYERS = 89;
    private final static int R_STR_NEW_PLAYER = 90;
    private final static int R_STR_PLAYER_DELETE = 91;
    private final static int R_STR_PLAYER_DETAILS = 92;
    /**
     * Ids 110 to 117 are the move and setup messages the core can show. The neighbouring ids 93 to
     * 109 are declared further down the file.
     */
    private final static int R_STR_INVALID_PIECE = 110;
    private final static int R_STR_NO_PIECE_ONSQ = 111;
    private final static int R_STR_NO_LEGALMOVES = 112;
    private final static int R_STR_CHECK = 113;
    private final static int R_STR_STILL_IN_CHECK = 114;
    private final static int R_STR_NO_THREATENED = 115;
    private final static int R_STR_INV_SETUP = 116;
    private final static int R_STR_NO_HINT_AVAIL = 117;
    private final static int R_STR_NEWGAME_NAME = 118;
    private final static int R_STR_NEWGAME_COLOUR = 119;
    private final static int R_STR_NEWGAME_AGAINST = 120;
    private final static int R_STR_NEWGAME_XPORT = 121;
    private final static int R_STR_STATS_TITLE = 122;
    private final static int R_STR_STATS_LEVEL = 123;
    private final static int R_STR_STATS_WON = 124;
    private final static int R_STR_STATS_LOST = 125;
    private final static int R_STR_STATS_DRAWN = 126;
    private final static int R_STR_STATS_WINPERCENT = 127;
    private final static int R_STR_NEWGAME_LEVEL = 128;
    private final static int R_STR_TIMED_OUT_MSG = 130;
    private final static int R_STR_BUY_NOW = 131;
    private final static int R_STR_REMOVE_ADVERTS = 132;
    private final static int R_STR_PRODUCT_PRICE = 133;
    private final static int R_STR_WORLD = 140;
    private final static int R_STR_COUNTRY = 141;
    private final static int R_STR_24HRS = 142;
    private final static int R_STR_FRIENDS = 143;
    private final static int R_STR_NO_SCORES_AVAILABLE = 144;
    /**
     * KING is 202 and PAWN is 201, so these two are declared in reverse order; only their values
     * matter to the lookup.
     */
    private final static int R_STR_KING = 202;
    private final static int R_STR_PAWN = 201;
    private final static int R_STR_WIN_MSG = 204;
    private final static int R_STR_LOSE_MSG = 205;
    private final static int R_STR_PIECE_NAMES = 203;
    /**
     * Computer opponent names 1 to 22 take ids 213 to 234 in numeric order. They are declared in
     * text order, which puts 10 straight after 1.
     */
    private final static int R_STR_NAME_COMPUTER1 = 213;
    private final static int R_STR_NAME_COMPUTER10 = 222;
    private final static int R_STR_NAME_COMPUTER11 = 223;
    private final static int R_STR_NAME_COMPUTER12 = 224;
    private final static int R_STR_NAME_COMPUTER13 = 225;
    private final static int R_STR_NAME_COMPUTER14 = 226;
    private final static int R_STR_NAME_COMPUTER15 = 227;
    private final static int R_STR_NAME_COMPUTER16 = 228;
    private final static int R_STR_NAME_COMPUTER17 = 229;
    private final static int R_STR_NAME_COMPUTER18 = 230;
    private final static int R_STR_NAME_COMPUTER19 = 231;
    private final static int R_STR_NAME_COMPUTER2 = 214;
    private final static int R_STR_NAME_COMPUTER20 = 232;
    private final static int R_STR_NAME_COMPUTER21 = 233;
    private final static int R_STR_NAME_COMPUTER22 = 234;
    private final static int R_STR_NAME_COMPUTER3 = 215;
    private final static int R_STR_NAME_COMPUTER4 = 216;
    private final static int R_STR_NAME_COMPUTER5 = 217;
    private final static int R_STR_NAME_COMPUTER6 = 218;
    private final static int R_STR_NAME_COMPUTER7 = 219;
    private final static int R_STR_NAME_COMPUTER8 = 220;
    private final static int R_STR_NAME_COMPUTER9 = 221;
    /**
     * The two player-name ids, 211 and 212, sit just below the computer names at 213.
     */
    private final static int R_STR_NAME_PLAYER = 211;
    private final static int R_STR_NAME_PLAYER2 = 212;
    private final static int R_STR_HOME_TEAM_COLOUR = 207;
    private final static int R_STR_OPPO_TEAM_COLOUR = 208;
    private final static int R_STR_GAME_DRAWN = 206;
    /**
     * The resume-game dialog texts take ids 100 to 103; the status strings 104 to 109 follow them.
     */
    private final static int R_STR_RESUME_GAME_DIALOG_TITLE = 100;
    private final static int R_STR_RESUME_GAME_DIALOG_FROM = 101;
    private final static int R_STR_RESUME_GAME_DIALOG_FROM_DISPLAYED_POS = 102;
    private final static int R_STR_RESUME_GAME_DIALOG_AFTER_ALL_MOVES = 103;
    private final static int R_STR_OPPOSITIONS_TURN = 104;
    private final static int R_STR_MY_FIRST_GAME = 105;
    private final static int R_STR_GAME_PAUSED = 106;
    private final static int R_STR_RESUMING_GAME = 107;
    private final static int R_STR_HUMAN = 108;
    private final static int R_STR_COMPUTER = 109;

    /**
     * The leaderboard labels use ids 137 to 139, just after the invite-to-download ids 134 to 136.
     */
    private final static int R_STR_LEADERBOARD = 137;
    private final static int R_STR_LB_SCORE = 138;
    private final static int R_STR_SUBMIT = 139;
    /**
     * Id 129 is declared among the session strings but lies outside their run, which starts at
     * 145.
     */
    private final static int R_STR_NEW_SESSION_LEVEL_DIALOG_TITLE = 129;
    private final static int R_STR_RESIGN_SESSION_DIALOG_TITLE = 145;
    private final static int R_STR_RESIGN_SESSION_DIALOG_INFO = 146;
    private final static int R_STR_RESUME_FROM_END_GAME_DIALOG_TITLE = 147;
    /**
     * The value is wrapped onto the next line, but this is still one declaration with the value
     * 148.
     */
    private final static int R_STR_RESUME_FROM_END_GAME_DIALOG_INFO 
    														= 148;
    private final static int R_STR_RESUME_SESSION_DIALOG_TITLE = 149;
    private final static int R_STR_RESUME_SESSION_DIALOG_INFO = 150;
    private final static int R_STR_NEW_GAME_SYNC_FAILED_DIALOG_TITLE = 151;
    private final static int R_STR_NEW_GAME_SYNC_FAILED_DIALOG_INFO 
    														= 152;
    private final static int R_STR_IN_GAME_SYNC_FAILED_DIALOG_TITLE = 153;
    private final static int R_STR_IN_GAME_SYNC_FAILED_DIALOG_INFO = 154;
    private final static int R_STR_SESSION_REJECTED_DIALOG_TITLE = 155;
    private final static int R_STR_SESSION_REJECTED_DIALOG_INFO = 156;
    private final static int R_STR_REMOTE_SESSION_DELETED_DIALOG_TITLE 
    														= 157;
    private final static int R_STR_REMOTE_SESSION_DELETED_DIALOG_INFO 
    														= 158;
    private final static int R_STR_UNABLE_TO_RESYNCHRONIZE_DIALOG_TITLE 
    														= 159;
    private final static int R_STR_UNABLE_TO_RESYNCHRONIZE_DIALOG_INFO 
    														= 160;
    /**
     * The three buttons of the session-accept dialog take ids 161 to 163; the dialog's title is
     * 164.
     */
    private final static int R_STR_SESSION_ACCEPT_BUTTONS_IGNORE = 161;
    private final static int R_STR_SESSION_ACCEPT_BUTTONS_REJECT = 162;
    private final static int R_STR_SESSION_ACCEPT_BUTTONS_ACCEPT = 163;
    private final static int R_STR_SESSION_ACCEPT_DIALOG_TITLE = 164;
    private final static int R_STR_ACCEPT_SESSION_FROM = 165;
    private final static int R_STR_ACCEPT_SESSION_UNKNOWN_PLAYER = 166;
    private final static int R_STR_REJECT_REMOTE_DIALOG_TITLE = 167;
    private final static int R_STR_REJECT_REMOTE_DIALOG_INFO = 168;
    private final static int R_STR_OTHER_SESSION_ERROR = 169;
    private final static int R_STR_REMOTE_STOPPED_PLAYING_BALL = 170;
    private final static int R_STR_NEW_GAME_ACCEPTED = 171;
    private final static int R_STR_MOVE_SENT = 172;
    private final static int R_STR_WAITING_FOR_MOVE = 173;
    private final static int R_STR_RESYNCHING = 174;
    private final static int R_STR_CURRENTLY_LISTENING = 175;
    private final static int R_STR_NOT_LISTENING = 176;
    private final static int R_STR_XX_RESIGNED_FROM_GAME = 177;
    private final static int R_STR_XX_STARTED_NEXT_GAME = 178;
    private final static int R_STR_XX_TOOK_BACK_MOVES = 179;
    /**
     * Ids 180 and 182 are declared here. The id between them, 181, is declared further down with
     * the game-list strings.
     */
    private final static int R_STR_NEW_MOVE_FOR_SESSION = 180;
    private final static int R_STR_RESYNC_IN_SESSION = 182;
    
    /**
     * The game-list strings take ids 183 to 188, continuing straight on from the session strings.
     */
    private final static int R_STR_GAME_X = 183;
    private final static int R_STR_DELETE_GAME_DIALOG_TITLE = 184;
    private final static int R_STR_DELETE_GAME_DIALOG_INFO = 185;
    private final static int R_STR_GAME_DELETED = 186;
    private final static int R_STR_NO_GAMES = 187;
    private final static int R_STR_MY_GAMES = 188;
    /**
     * Fills the gap at 181 between R_STR_NEW_MOVE_FOR_SESSION and R_STR_RESYNC_IN_SESSION.
     */
    private final static int R_STR_NEW_GAME_FOR_SESSION = 181;

    /**
     * The twelve cross-promotion entries take ids 189 to 200. Each one maps to its own resource,
     * in the same order.
     */
    private final static int R_STR_CROSS_PROMO_APP_1 = 189;
    private final static int R_STR_CROSS_PROMO_APP_2 = 190;
    private final static int R_STR_CROSS_PROMO_APP_3 = 191;
    private final static int R_STR_CROSS_PROMO_APP_4 = 192;
    private final static int R_STR_CROSS_PROMO_APP_5 = 193;
    private final static int R_STR_CROSS_PROMO_APP_6 = 194;
    private final static int R_STR_CROSS_PROMO_APP_7 = 195;
    private final static int R_STR_CROSS_PROMO_APP_8 = 196;
    private final static int R_STR_CROSS_PROMO_APP_9 = 197;
    private final static int R_STR_CROSS_PROMO_APP_10 = 198;
    private final static int R_STR_CROSS_PROMO_APP_11 = 199;
    private final static int R_STR_CROSS_PROMO_APP_12 = 200;

    
    /**
     * fromJNILoadString sends these three ids through a shared case that leaves its result as the
     * empty string it starts with.
     */
    private final static int R_STR_INVITE_TO_DOWNLOAD = 134;
    private final static int R_STR_INVITE_TO_DOWNLOAD_DIALOG_TITLE = 135;
    private final static int R_STR_INVITE_TO_DOWNLOAD_DIALOG_INFO = 136;

    // 134,135,136 may be deprecated.
    // Left in case you want to go back to them.
    
    private final static int R_STR_VERSION = 16;
    /**
     * The menu item labels take ids 16 to 28 in declaration order; the leading R_STR_VERSION is
     * 16.
     */
    private final static int R_STR_ABOUT = 17;
    private final static int R_STR_NEXT_GAME = 18;
    private final static int R_STR_REPLAY_GAME = 19;
    private final static int R_STR_SWITCH_BOARDS = 20;
    private final static int R_STR_SWITCH_PIECES = 21;
    private final static int R_STR_SWITCH_BACKGROUND = 22;
    private final static int R_STR_SWITCH_VIEW = 23;
    private final static int R_STR_HIGH_SCORES = 24;
    private final static int R_STR_STATISTICS = 25;
    private final static int R_STR_PREFERENCES = 26;
    private final static int R_STR_OFF = 27;
    private final static int R_STR_ON = 28;
    /**
     * Ids 31 to 41 are declared in roughly descending order here. Only the values are matched by
     * fromJNILoadString.
     */
    private final static int R_STR_SHOW_LEGAL_MOVES = 41;
    private final static int R_STR_VIEW = 40;
    private final static int R_STR_CANCEL_UNDO = 39;
    private final static int R_STR_REDO_ALL = 38;
    private final static int R_STR_UNDO_ALL = 37;
    private final static int R_STR_REDO = 36;
    private final static int R_STR_UNDO = 35;
    private final static int R_STR_HINT_PLAY_HINT = 34;
    private final static int R_STR_PLAY_HINT = 33;
    private final static int R_STR_HINT = 32;
    private final static int R_STR_MOVE = 31;
    /**
     * The tooltips take ids 43 to 46, and the sound-level labels take 47 to 51.
     */
    private final static int R_STR_TOOLTIP_SWITCH_VIEW = 43;
    private final static int R_STR_TOOLTIP_SWITCH_BOARDS = 44;
    private final static int R_STR_TOOLTIP_SWITCH_PIECES = 45;
    private final static int R_STR_TOOLTIP_SWITCH_BACKGROUND = 46;
    private final static int R_STR_SOUNDS = 47;
    private final static int R_STR_SOUNDS_OFF = 48;
    private final static int R_STR_SOUNDS_LOW = 49;
    private final static int R_STR_SOUNDS_MEDIUM = 50;
    private final static int R_STR_SOUNDS_HIGH = 51;
    private final static int R_STR_GAME_INFO = 53;
    private final static int R_STR_ADVERT_TEXT = 54;
    private final static int R_STR_LANGUAGE_CODE = 55;
    private final static int R_STR_PLAYER = 56;
    private final static int R_STR_PERSON_NO_NAME = 57;
    private final static int R_STR_PERSON_NAME_DIALOG_PROMPT = 58;
    private final static int R_STR_PIECE_NAME = 95;
    private final static int R_STR_MOVE_NOTATION = 96;
    private final static int R_STR_REVIEW = 97;
    private final static int R_STR_END_REVIEW = 98;
    private final static int R_STR_MOVE_NOW = 99;
    private final static int R_STR_PIECE_INFO = 52;
    private final static int R_STR_PLAYER_NAME = 42;
    private final static int R_STR_HELP = 15;
    private final static int R_STR_REGISTER = 14;
    private final static int R_STR_GAME_DETAILS = 13;
    private final static int R_STR_DELETE_GAME = 12;
    private final static int R_STR_NEW_GAME = 11;
    private final static int R_STR_PLAY = 10;
    private final static int R_STR_BACK = 7;
    private final static int R_STR_CHANGE = 8;
    private final static int R_STR_THREATENED_PIECES = 94;
    private final static int R_STR_SHOW_LAST_MOVE = 93;
    /**
     * The thirteen game-type names take ids 236 to 248. Their dialog title, 235, is declared
     * below.
     */
    private static final int R_STR_GAME_TYPE_1 = 236;
    private static final int R_STR_GAME_TYPE_2 = 237;
    private static final int R_STR_GAME_TYPE_3 = 238;
    private static final int R_STR_GAME_TYPE_4 = 239;
    private static final int R_STR_GAME_TYPE_5 = 240;
    private static final int R_STR_GAME_TYPE_6 = 241;
    private static final int R_STR_GAME_TYPE_7 = 242;
    private static final int R_STR_GAME_TYPE_8 = 243;
    private static final int R_STR_GAME_TYPE_9 = 244;
    private static final int R_STR_GAME_TYPE_10 = 245;
    private static final int R_STR_GAME_TYPE_11 = 246;
    private static final int R_STR_GAME_TYPE_12 = 247;
    private static final int R_STR_GAME_TYPE_13 = 248;
    
    /**
     * The two move-notation style names, 210 and 209, map to the r_move_notation_* resources.
     */
    private final static int R_STR_CHECKERS = 210;
    private final static int R_STR_COORDINATE = 209;
    private static final int R_STR_GAME_TYPE_TITLE = 235;
    
    /**
     * The Context given at construction. It supplies resources, the files directory and the audio
     * service, and the media players are created against it.
     */
    private Context iThreadContext;
    /**
     * Wraps iCanvasBitmap so fromJNIDrawCharacter can draw glyphs into it. It stays null until
     * onSurfaceCreated runs.
     */
    private Canvas iThreadCanvas;
    
    /**
     * Stored by onSurfaceCreated and used by fromJNILoadBitmap. Texture calls therefore have to
     * arrive on the GL thread after the surface exists.
     */
    private GL10 iGl;
    /**
     * A 128 by 128 ARGB_8888 bitmap that holds one glyph at a time.
     */
    private Bitmap iCanvasBitmap;
    /**
     * Twelve slots indexed by texture id. fromJNILoadBitmap checks its slot before decoding a
     * resource.
     */
    private Bitmap[] iBitmapList;
    /**
     * One-element output array for glGenTextures. It is reused for every texture, which works
     * because each new id is handed to the core before the next call overwrites it.
     */
    private int[] iTextureList;
    /**
     * Parallel to iFontList: -1 marks a free slot, and any other value is the slot's own index.
     */
    private int[] iFontListItemUsed;
    /**
     * Twenty-four anti-aliased Paints created in the constructor. A freed slot keeps its Paint,
     * which is reconfigured the next time the slot is allocated.
     */
    private Paint[] iFontList;
    /**
     * Bit mask of pause reasons. Bit value 1 is focus loss and 2 is lifecycle pause, so 3 means
     * both and 0 means neither.
     */
    private int iAnimationPaused;
    /**
     * 16384 ints laid out as 128 rows of 128 pixels. The same array goes to the core on several
     * calls and receives each glyph drawn by fromJNIDrawCharacter.
     */
    private int[] iPixels;
    /**
     * Receives the dialog, leaderboard and market-place requests as Messages. Each carries only
     * what, arg1 and arg2.
     */
    private Handler iMessageHandler;
    private Random iRandNo;
    /**
     * Slot index of the sound most recently started, or -1 when none is playing or when the last
     * start or playback failed.
     */
    private int iCurrentMediaPlayer;
    /**
     * Ten players indexed by the ESound* constants. A slot is null when MediaPlayer.create failed,
     * and becomes null after release.
     */
    private MediaPlayer[] iMediaPlayers;
    /**
     * Incremented once per drawn frame. As an int it wraps to a negative value after 2147483647
     * frames.
     */
    private int iRenderCount;
    
    /** Animation is paused, window has focus change. */
    private final static int KAnimPausedWindowFocus = 1;
    /** Animation is paused, app lifecycle change. */
    private final static int KAnimPausedAppLifeCycle = 2;
    
    /** Max number of entries in font list. */
    private final static int KMaxFontListEntries = 24;
    /** Max character width. */
    private final static int KMaxCharacterWidth = 128;
    /** Max character height. */
    private final static int KMaxCharacterHeight = 128;
    
    /** String read from JNI queries that the jni updates periodically. */
    public String iDialogText;

    /**
     * Ctr
     */
    public AppRenderer (Context aContext, Handler aMessageHandler) {
        super();
        
        int i;
        
    	// Font, bitmap and texture-id arrays are sized here. The glyph canvas and iPixels are not
    	// created until onSurfaceCreated, so no core callback that needs them can be served before
    	// then.
    	iBitmapList = new Bitmap[ELastMbmTexture];
    	iTextureList = new int[1];
        iThreadContext = aContext;
        iMessageHandler = aMessageHandler;
        iAnimationPaused = 0;
        iFontList = new Paint[KMaxFontListEntries];
        iFontListItemUsed = new int[KMaxFontListEntries];
        // Gives each of the 24 slots its own Paint, anti-aliased and marked free with -1, so that
        // fromJNILoadFont only has to find a free slot.
        for (i = 0; i < KMaxFontListEntries; i++) {
        	iFontList[i] = new Paint();
        	iFontList[i].setAntiAlias(true);
        	iFontListItemUsed[i] = -1;
        }
        iRenderCount = 0;
        iRandNo = new Random();
        
        // Create the media players..
        
        iMediaPlayers = new MediaPlayer[ELastSoundEffect];
        // MediaPlayer.create returns a prepared player, or null when the resource cannot be
        // prepared. Any slot may therefore be null, which is why the loop below and
        // fromJNIPlaySound both test for it.
        iMediaPlayers[ESoundHumanCaptureSingle] = MediaPlayer.create(aContext, R.raw.humancapture1);
        iMediaPlayers[ESoundHumanCaptureLots] = MediaPlayer.create(aContext, R.raw.humancapture2);
        iMediaPlayers[ESoundHumanInvalidMove] = MediaPlayer.create(aContext, R.raw.invalidmove);
        iMediaPlayers[ESoundHumanPromotion] = MediaPlayer.create(aContext,R.raw.humanpromotion);
        iMediaPlayers[ESoundComputerCaptureSingle] = MediaPlayer.create(aContext,R.raw.computercapture1);
        iMediaPlayers[ESoundComputerCaptureLots] = MediaPlayer.create(aContext,R.raw.computercapture2);
        iMediaPlayers[ESoundComputerPromotion] = MediaPlayer.create(aContext,R.raw.computerpromotion);
        iMediaPlayers[ESoundPiecePlaced] = MediaPlayer.create(aContext,R.raw.piecemove);
        // This one slot uses a single resource whatever the game's result. The core chooses only
        // the slot index, not the file.
        iMediaPlayers[ESoundGameOver] = MediaPlayer.create(aContext,R.raw.gameoverwin);
        iMediaPlayers[ESoundNewGameStarting] = MediaPlayer.create(aContext, R.raw.newgamestarting);
        // -1 means no sound is playing; fromJNIPlaySound and both listeners below write this same
        // field.
        iCurrentMediaPlayer = -1;
        
        // Setup completion listeners so we know when the media has finished (or maybe didnt start)..
        for (i = 0; i < ELastSoundEffect; i++) {
        	if (iMediaPlayers[i]  != null) {
        		// Without looping, each effect plays once and reaches completion, so the
        		// completion listener fires and clears iCurrentMediaPlayer.
        		iMediaPlayers[i].setLooping(false);
        		// Routes the effects through the media stream, so the media volume setting
        		// controls how loud they are.
        		iMediaPlayers[i].setAudioStreamType(AudioManager.STREAM_MUSIC);
        		// Each player gets its own listener, but all of them write the one shared field.
        		// If sound 7 ends after sound 2 has started, iCurrentMediaPlayer becomes -1 even
        		// though sound 2 is still playing.
        		iMediaPlayers[i].setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					
					@Override
					public void onCompletion(MediaPlayer aPlayer) {
						iCurrentMediaPlayer = -1; // no media player is playing.
					}
				});
        		// Returning true tells MediaPlayer the error is handled, so recovery is left to
        		// this listener. The field is cleared here the same way as on completion.
        		iMediaPlayers[i].setOnErrorListener(new MediaPlayer.OnErrorListener() {
					
					@Override
					public boolean onError(MediaPlayer aPlayer, int aWhat,
							int aExtra) {
						iCurrentMediaPlayer = -1; // no media player is playing.
						return true;
					}
				});
        	}
        }
    }
    
    @Override
	protected void finalize() {
		// Runs on the finalizer thread at an unpredictable time. Media players that
		// releaseMediaPlayers() has not already released are released here.
		int i;
		// Drops the Paint references. The tracking array is left as it is, so slots still look
		// allocated, but nothing should call in after finalization.
		for (i = 0; i < KMaxFontListEntries; i++) { 
			iFontList[i] = null;
		}
		// Get rid of the media player.
		for (i =0; i < ELastSoundEffect; i++) {
			// The null check skips slots whose creation failed and slots already cleared by
			// releaseMediaPlayers, so no player is released twice.
			if (iMediaPlayers[i] != null) {
				iMediaPlayers[i].release();
			}
			// Nulling the slot, as releaseMediaPlayers does, leaves the array in the same state
			// whichever of the two runs first.
			iMediaPlayers[i] = null;
		}
		// Releases the Java references to the glyph buffer, canvas and bitmap so they can be
		// collected together with this object.
		iPixels = null;
		iThreadCanvas = null;
		iCanvasBitmap = null; // This is probably being freed natively..
	}

	/** Called when the activity is destroyed, so that the media players do not wait for finalize(). */
	public void releaseMediaPlayers() {
		// After this runs, every slot is null, so fromJNIPlaySound finds no player and sets
		// iCurrentMediaPlayer to -1. The players are not created again for this renderer.
		for (int i = 0; i < ELastSoundEffect; i++) {
			if (iMediaPlayers[i] != null)
				iMediaPlayers[i].release();
			iMediaPlayers[i] = null;
		}
	}

	/** Called by the framework to allow game data to be initialised. */
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		String filesDir, leaderBoardFileName, resignedSessionFileName;
		
        // Keeps the GL handle for later texture uploads by fromJNILoadBitmap. GLSurfaceView calls
        // this again when it recreates its context, and this line then stores the new handle.
        iGl = gl;
        
        // Setup cache of text - make all new characters by drawing onto a small canvas.
        
        iCanvasBitmap = Bitmap.createBitmap(KMaxCharacterWidth,KMaxCharacterHeight, Bitmap.Config.ARGB_8888);
        // Draws on the Canvas land in iCanvasBitmap, which fromJNIDrawCharacter reads back with
        // getPixels.
        iThreadCanvas = new Canvas(iCanvasBitmap);
        // 128 × 128 = 16384 ints, enough for a full glyph bitmap at a row stride of 128.
        iPixels = new int[KMaxCharacterWidth * KMaxCharacterHeight];
        // All 16384 entries start as one fixed colour value. A later glyph draw overwrites only
        // the rows it copies and leaves the rest as they are.
        Arrays.fill(iPixels, 0, KMaxCharacterWidth * KMaxCharacterHeight, -15584170);
        
        // Takes the parent of the app's files directory. For example, a files directory of
        // a/b/files gives a/b, so both data files live one level above files.
        filesDir = this.iThreadContext.getFilesDir().getParent();
        // Appends the separator so the file names below become entries inside the directory.
        // Without it, a/b and GameSession.bin would join into a/bGameSession.bin.
        filesDir = filesDir.concat(File.separator);
        resignedSessionFileName = filesDir.concat("GameSession.bin");
        leaderBoardFileName = filesDir.concat("ZmGameServer.bin");
        // Passes the leaderboard server file path first, then the session file path, with mode 0.
        // This runs on every surface creation, so the core is initialised again whenever the
        // context is recreated.
        JNIInit(leaderBoardFileName,resignedSessionFileName,0);
	}

	/** Called by the framework when app dimensions change/game begins. */
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		// Hands the core the new size together with the glyph buffer. iPixels must already exist,
		// so this relies on onSurfaceCreated having run first, which is the order GLSurfaceView
		// uses.
		JNIResize(width,height,iPixels);
	}

	/** Here, we draw the frame. */
	public void onDrawFrame(GL10 gl) {
		// The core draws the frame. Any fromJNI callback it makes during this call runs on this GL
		// thread, where iGl belongs to the current context.
		JNIRender();
		// Counted after each JNIRender returns; nothing else in this class changes it.
		iRenderCount++;
	}
    
    /** Called when a key is pressed. */
    public void onKeyEvent(int aType, int aCode) {
    	// The glyph buffer goes along with the event, so glyph drawing the core asks for while
    	// handling the key fills the same array.
    	JNIKeyEvent(aType,aCode,iPixels);
    }
    
    /** Called when a pointer event occurs. */
    public void onPointerEvent(int aType, int aX, int aY) {
    	// Same as onKeyEvent: event type, pointer position and the shared glyph buffer go to the
    	// core in one call.
    	JNIPointerEvent(aType,aX,aY,iPixels);
    }
    
    /** Called when a command should be processed. */
    public void onHandleCommand(int aCommand) {
    	// Check for apps activity being minimised..
    	if (aCommand == AppGLSurfaceView.EInternalCmdOnPause) {
    		// We are now paused because the activiy has been minimised.
    		JNIExternalize(); // Tell core to get itself ready to be minimised.
    		// The core is told to externalize before the lifecycle bit is set. The focus bit is
    		// left untouched, so focus loss and pause together give 3.
    		iAnimationPaused |= KAnimPausedAppLifeCycle;
    	} else if (aCommand == AppGLSurfaceView.EInternalCmdOnResume) {
    		// Clears only the lifecycle bit. A mask of 3 becomes 1, so a pause for lost focus
    		// still holds after resume.
    		iAnimationPaused &= ~KAnimPausedAppLifeCycle; // not paused anymore from life-cycle.
    	} else {
    		// Any command that is neither pause nor resume goes to the core with the glyph buffer.
    		// The pause and resume commands never reach JNIHandleCommand.
    		JNIHandleCommand(aCommand,iPixels);
    	}
    }
    
    /** Called when focus of window changes. */
    public void handleWindowFocusChanged(boolean hasWindowFocus) {
    	if (hasWindowFocus) {
    		// Clears only the focus bit. A lifecycle pause set by onHandleCommand is kept.
    		iAnimationPaused &= ~KAnimPausedWindowFocus;
    	} else {
    		// Sets the focus bit alongside any lifecycle pause already recorded; the two reasons
    		// are tracked independently.
    		iAnimationPaused |= KAnimPausedWindowFocus;
    	}
    }
    /** Called by the jni when it wants an up-to-date leaderboard. */
    public void fromJNILoadLeaderBoard(int aBoard, int aMode, int aCount) {
    	Message message;
    	
    	// obtainMessage reuses a pooled Message that is already targeted at iMessageHandler, so
    	// sendMessage below delivers it to that handler.
    	message = iMessageHandler.obtainMessage();
    	message.what = EJniMsgShowDialog;
    	// The handler can only tell this request apart by arg1 being 100, so 100 must not be used
    	// as a dialog code by fromJNIDisplayDialog, which sends 0 to 7, 17 and 99.
    	message.arg1 = CheckersV.KDialogIdLeaderBoard;
    	// Packs three values into one int. Board 1, mode 2 and count 50 give 16777216 + 131072 +
    	// 50 = 16908338. A count above 65535 or a mode above 255 spills into the next field, and a
    	// board of 128 or more makes the value negative.
    	message.arg2 = ((aBoard << 24) + (aMode << 16) + aCount); 

    	// The handler runs the request on its own looper thread, so this call returns at once
    	// without waiting for the leaderboard.
    	iMessageHandler.sendMessage(message);
    }
    
    /** Copy player name over to jni. */
    public void userNameAvailable(String aName) {
    	// Passes the name straight to the core without storing it on the Java side.
    	JNISLSetUserName(aName);
    }
    
    /** Called when a new leaderboard is available. */
    public void leaderBoardLoaded(List<LeaderBoardScore> aEntries, LeaderBoardScore aOwnerEntry) {
    	int i, count, isDeviceOwner;
    	// isDeviceOwner is set afresh for every entry, so each flag depends only on that entry's
    	// rank.
    	isDeviceOwner = 0;
        count = aEntries.size();
        for (i = 0; i < count; i++) {
        	LeaderBoardScore x = aEntries.get(i);
    		// Instead of setting entry, add to a JNI list..
    		if (x.iRank == aOwnerEntry.iRank) {
    			isDeviceOwner = 1;
    		} else {
    			isDeviceOwner = 0;
    		}
        	// Entries reach the core in list order, and only after all of them does
        	// JNISLSetDeviceOwnerRank send the owner's own rank, name and score. An empty list
        	// sends only the owner line.
        	JNISLAddLeaderBoardEntry(x.iRank,isDeviceOwner,x.iName,x.iScore);
        }
        // Finally, set the device owner score..
    	JNISLSetDeviceOwnerRank(aOwnerEntry.iRank,aOwnerEntry.iName,aOwnerEntry.iScore);
    }

    /** Delete font (used by jni only). */
    public void fromJNIDeleteFont(int aFontId) {
    	// Marks the slot free but keeps its Paint with the old size and stroke. An id outside 0 to
    	// 23, including -1, throws ArrayIndexOutOfBoundsException.
    	iFontListItemUsed[aFontId] = -1;
    }

    /** Load font (used by jni only). */
    public int fromJNILoadFont(int aSize, int aWidth, int aStyle) {
    	int i;
    	
    	// First-fit scan. With slots 0 and 1 in use and slot 2 free, this sets up slot 2 and
    	// returns 2.
    	for (i = 0; i < KMaxFontListEntries; i++) {
    		if (iFontListItemUsed[i] < 0) {
    			// Only text size and stroke width are set here, so the Paint's colour and other
    			// attributes carry over from the slot's earlier use.
    			iFontList[i].setTextSize(aSize);
    			iFontList[i].setStrokeWidth(aWidth);
    			// Storing the slot's own index marks it as used; any value of 0 or more counts as
    			// used.
    			iFontListItemUsed[i] = i;
    			return i;
    		}
    	}
    	// Returns -1 when all 24 slots are in use. The core must check for it, because passing -1
    	// to fromJNIDrawCharacter or fromJNIDeleteFont throws.
    	return -1; // No more free entries..
    }

    /** Draw text character using font (used by jni only). */
    public int fromJNIDrawCharacter(char[] aText, int aFontId) {
    	int width, height;
    	Paint p;
    	
    	// aFontId should come from fromJNILoadFont. A freed slot still holds a Paint, so drawing
    	// with it does not throw; it uses whatever settings the Paint last had.
    	p = iFontList[aFontId];
    	// ascent is negative, so this is the full line height. With ascent -20.3 and descent 5.6
    	// it gives (int) 25.9 = 25.
    	height = (int) (p.descent() - p.ascent());
    	// Adds one row, so the example above becomes 26 and also fixes the number of rows copied
    	// below.
    	height++;

    	// Only aText[0] is measured, and the width is truncated. A glyph 14.7 wide gives 14, so
    	// later characters in the array are ignored.
    	width = (int) p.measureText(aText,0,1); // Measure the text - same for DrawText (I hope JNI automatically copies to the Java char array OK)..

    	// No trailing space as yet.
    	
    	if (width > 0) {
    		// Clears the whole 128 × 128 bitmap to transparent, so no pixels from the previous
    		// glyph remain.
    		iThreadCanvas.drawColor(0, PorterDuff.Mode.CLEAR); // Make transparent
    		// White opaque ink is set on every call, since the Paint's colour is not set anywhere
    		// else in this class.
    		p.setColor(0xffffffff);
    		// Drawing at baseline y = -ascent places the top of the text at row 0 and its left
    		// edge at column 0, matching where the copy starts.
    		iThreadCanvas.drawText(aText,0,1, 0.0f, -p.ascent(), p);
    		// Copies height full 128-pixel rows into the start of iPixels with stride 128; for
    		// height 26 that writes entries 0 to 3327. A height above 128 makes getPixels throw.
    		// When width is 0 nothing is copied and iPixels keeps its previous contents.
    		iCanvasBitmap.getPixels(iPixels, 0, KMaxCharacterWidth, 0, 0, KMaxCharacterWidth, height);
    	}
    	
    	// Packs height into the upper 16 bits and width into the lower 16. Height 26 and width 14
    	// return 26 × 65536 + 14 = 1703950.
    	return (height << 16) + width;
    }
    
    /** Load a bitmap, generate a texture and pass its id and size to the JNI (used by jni only). */
    public void fromJNILoadBitmap (int aWhichBitmap) {
    	Bitmap bmp;
    	Resources res;
    	BitmapFactory.Options options;
    	int height, width;
    	// A bitmap already in its iBitmapList slot is used as is; otherwise it is decoded from
    	// resources below.
    	bmp = iBitmapList[aWhichBitmap];
    	if (bmp == null) {
	    	// Load the appropriate bitmap..
    		res = iThreadContext.getResources();
    		options = new BitmapFactory.Options();
    		// Switching off inScaled keeps the decoded size equal to the resource's pixel size
    		// instead of scaling it for screen density.
    		options.inScaled = false;
	    	// Only ids 2 to 5 have a resource to decode. Any other id leaves bmp null, so no
	    	// texture is created and JNISetBitmapInfo is not called.
	    	switch (aWhichBitmap) {
	    	case EMbmTexture1:
	    		bmp = BitmapFactory.decodeResource(res,R.drawable.texture1_1024x1024,options);
	    		break;
	    	
	    	case EMbmTexture2:
	    		bmp = BitmapFactory.decodeResource(res,R.drawable.texture2_1024x1024,options);
	    		break;
	    		
	    	case EMbmTexture3:
	    		bmp = BitmapFactory.decodeResource(res,R.drawable.texture3_1024x1024,options);
	    		break;
	    		
	    	case EMbmTexture4:
	    		bmp = BitmapFactory.decodeResource(res,R.drawable.texture4_1024x1024,options);
	    		break;
	    	}
    	}
    	// Create the texture - maybe should be done in JNI
    	
    	if (bmp != null) {
    		// The size is read before recycle so that it can be passed to the core.
    		width = bmp.getWidth();
    		height = bmp.getHeight();
    		// A new texture name is generated on every call, so each load of the same id yields a
    		// different texture id.
    		iGl.glGenTextures(1, iTextureList,0);
    		// Binding first makes the parameters and the upload below apply to the texture just
    		// generated.
    		iGl.glBindTexture(GL10.GL_TEXTURE_2D, iTextureList[0]);	
    		// Nearest filtering for magnification and, on the next line, minification; no mipmap
    		// levels are created or needed.
    		iGl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_NEAREST);
    		iGl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_NEAREST);
    		// Uploads the bitmap as mip level 0 of the bound texture; after this GL holds its own
    		// copy of the pixels.
    		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bmp, 0);
    		// Passes the core the id it was asked for, the GL texture name and the bitmap's pixel
    		// size, so it can draw with the texture.
    		JNISetBitmapInfo(aWhichBitmap,iTextureList[0],width,height);
    		// Safe to recycle here because the pixels now live in the GL texture; the Java Bitmap
    		// is not used after this point.
    		bmp.recycle(); // Free the java version..

    	}
    }
    
    /** Display a dialog to the user (called from JNI only). */
    public void fromJNIDisplayDialog(int aWhichDialog, int aParam) {
    	Message message;
    	
    	// obtainMessage returns a Message already targeted at iMessageHandler; what identifies
    	// this as a dialog request.
    	message = iMessageHandler.obtainMessage();
    	message.what = EJniMsgShowDialog;
    	message.arg1 = -1;
    	// Native dialog codes 0 to 7 map to dialog ids with the same values. Native code 8 (menu)
    	// becomes 99, and code 9 (games remaining) becomes 17. Every other code is dropped, so the
    	// -1 set above is never actually sent.
    	switch (aWhichDialog) {
    	case EJniShowDialogVersion:
    		message.arg1 = CheckersV.KDialogIdVersionDetails;
    		break;
    		
    	case EJniShowDialogResignGame:
    		message.arg1 = CheckersV.KDialogIdResignGame;
    		break;
    		
    	case EJniShowDialogGameOver:
    		message.arg1 = CheckersV.KDialogIdGameOver;
    		break;
    		
    	case EJniShowDialogResumeGame:
    		message.arg1 = CheckersV.KDialogIdResumeGame;
    		break;
    		
    	case EJniShowDialogNextGame:
    		message.arg1 = CheckersV.KDialogIdNextGame;
    		break;
    		
    	case EJniShowDialogTimedOut:
    		message.arg1 = CheckersV.KDialogIdTimedOut;
    		break;
    		
    	case EJniShowDialogAdvert:
    		message.arg1 = CheckersV.KDialogIdInterstitialAdvert;
    		break;
    		
    	case EJniShowDialogResetStats:
    		message.arg1 = CheckersV.KDialogIdResetStatistics;
    		break;
    	
    	case EJniShowMenu:
    		message.arg1 = CheckersV.KDialogIdMenu;
    		break;
    	
    	case KJniShowDialogGamesRemaining:
    		message.arg1 = 17;
    		break;
    	
    	default:
    		return; // No point displaying a dialog about something we dont know about!!
    	}
    	// aParam is passed through unchanged as arg2 for the handler to use with the chosen
    	// dialog.
    	message.arg2 = aParam;
    	// Queued to the handler's thread, so the dialog is shown after this call returns and the
    	// core does not wait for it.
    	iMessageHandler.sendMessage(message);    	
    }
    
    /** Send message back to the java side (its already happened - not likely to display - so forget about it) (from JNI only). */
    public void fromJNIDialogMessage(char[] aText, int aLen) {
    	// The whole char array becomes the text, and each call replaces the previous one. Nothing
    	// is posted, so the text stays in iDialogText until read.
    	iDialogText = new String(aText);
    }
    
    /** Request to launch the market place to display a specific activity. */
    public void fromJNIDisplayMarketPlace(int aParam) {
    	
    	Message message;
    	
    	// Like fromJNIDisplayDialog, but with what set to EJniMsgLaunchMarketPlace.
    	message = iMessageHandler.obtainMessage();
    	message.what = EJniMsgLaunchMarketPlace;
    	// The core's code goes in arg1 unchanged; arg2 is always -1 for this request.
    	message.arg1 = aParam; // A pre-determined code/
    	message.arg2 = -1;
    	iMessageHandler.sendMessage(message);
    }
    
    /** Play a sound effect via the java side (on jni request only). */
    public void fromJNIPlaySound(int aWhichSound) {
    	AudioManager am;
    	
    	// Only play sounds when the ringer is in normal mode.
    	am = (AudioManager) iThreadContext.getSystemService(Context.AUDIO_SERVICE);
    	// With the ringer silent or on vibrate nothing plays, and iCurrentMediaPlayer is left as
    	// it was.
    	if (am.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
	    	// Indexes outside 0 to 9 are ignored without changing any state.
	    	if ((aWhichSound >= 0) && (aWhichSound < ELastSoundEffect)) {
	    		if (iMediaPlayers[aWhichSound] != null) {
	    			// The players were prepared by MediaPlayer.create. A player that has finished
	    			// starts again from the beginning when start is called.
	    			iMediaPlayers[aWhichSound].start();
	    			iCurrentMediaPlayer = aWhichSound;
	    		} else {
	    			// A slot whose creation failed, or that has been released, records -1 instead
	    			// of a playing index.
	    			iCurrentMediaPlayer = -1; // No media player is playing.
	    		}
	    	}
    	}
    }

    /** Called by JNI to extract a string based on an resource id (from JNI only). */
    public String fromJNILoadString(int aWhichString) {
    	Resources res;
    	CharSequence str;
    	
    	// Resources are looked up on each call, so the strings follow the current locale
    	// configuration.
    	res = iThreadContext.getResources();
    	// Starts as the empty string. The shared invite-to-download case leaves it unchanged, so
    	// only those three ids return "".
    	str = "";
    	// The case values are the R_STR_* constants. Each must be unique, since a duplicate value
    	// would not compile.
    	switch (aWhichString) {
    	case R_STR_OPTIONS:
    		str = res.getText(R.string.r_str_options);
    		break;
    		
    	case R_STR_CANCEL:
    		str = res.getText(R.string.r_str_cancel);
    		break;
    		
    	case R_STR_DONE:
    		str = res.getText(R.string.r_str_done);
    		break;
    		
    	case R_STR_EXIT:
    		str = res.getText(R.string.r_str_exit);
    		break;
    		
    	case R_STR_NO:
    		str = res.getText(R.string.r_str_no);
    		break;
    		
    	case R_STR_OK:
    		str = res.getText(R.string.r_str_ok);
    		break;
    		
    	case R_STR_RESET:
    		str = res.getText(R.string.r_str_reset);
    		break;
    		
    	case R_STR_RETRY:
    		str = res.getText(R.string.r_str_retry);
    		break;
    		
    	case R_STR_SONGS:
    		str = res.getText(R.string.r_str_songs);
    		break;
    		
    	case R_STR_YES:
    		str = res.getText(R.string.r_str_yes);
    		break;
    		
    	case R_STR_GAME_OVER:
    		str = res.getText(R.string.r_str_game_over);
    		break;
    		
    	case R_STR_GAME_OVER_GENERAL:
    		str = res.getText(R.string.r_str_game_over_general);
    		break;
    		
    	case R_STR_GAME_OVER_HIGHSCORE:
    		str = res.getText(R.string.r_str_game_over_highscore);
    		break;
    		
    	case R_STR_GAME_OVER_NEW_PB:
    		str = res.getText(R.string.r_str_game_over_new_pb);
    		break;
    		
    	case R_STR_GAME_OVER_AVG_UP:
    		str = res.getText(R.string.r_str_game_over_avg_up);
    		break;
    		
    	case R_STR_GAME_OVER_AVG_DOWN:
    		str = res.getText(R.string.r_str_game_over_avg_down);
    		break;
    		
    	case R_STR_GAME_OVER_AVG_SAME:
    		str = res.getText(R.string.r_str_game_over_avg_same);
    		break;
    		
    	case R_STR_GAME_OVER_LOSE:
    		str = res.getText(R.string.r_str_game_over_lose);
    		break;
    		
    	case R_STR_HIGHSCORE_NAME_0:
    		str = res.getText(R.string.r_str_highscore_name_0);
    		break;
    		
    	case R_STR_HIGHSCORE_NAME_1:
    		str = res.getText(R.string.r_str_highscore_name_1);
    		break;
    		
    	case R_STR_HIGHSCORE_NAME_2:
    		str = res.getText(R.string.r_str_highscore_name_2);
    		break;
    		
    	case R_STR_HIGHSCORE_NAME_3:
    		str = res.getText(R.string.r_str_highscore_name_3);
    		break;
    		
    	case R_STR_HIGHSCORE_NAME_4:
    		str = res.getText(R.string.r_str_highscore_name_4);
    		break;
    		
    	case R_STR_HIGHSCORE_NAME_5:
    		str = res.getText(R.string.r_str_highscore_name_5);
    		break;
    		
    	case R_STR_RESET_HIGHSCORES_DIALOG_TITLE:
    		str = res.getText(R.string.r_str_reset_highscores_dialog_title);
    		break;
    		
    	case R_STR_RESET_HIGHSCORES_DIALOG_INFO:
    		str = res.getText(R.string.r_str_reset_highscores_dialog_info);
    		break;
    		
    	case R_STR_RESET_STATISTICS_DIALOG_TITLE:
    		str = res.getText(R.string.r_str_reset_statistics_dialog_title);
    		break;
    		
    	case R_STR_RESET_STATISTICS_DIALOG_INFO:
    		str = res.getText(R.string.r_str_reset_statistics_dialog_info);
    		break;
    		
    	case R_STR_RESIGN_GAME_TITLE:
    		str = res.getText(R.string.r_str_resign_game_title);
    		break;
    		
    	case R_STR_RESIGN_GAME_MESSAGE:
    		str = res.getText(R.string.r_str_resign_game_message);
    		break;
    		
    	case R_STR_INVALID_MOVE:
    		str = res.getText(R.string.r_str_invalid_move);
    		break;
    		
    	case R_STR_NO_FURTHER_MOVES:
    		str = res.getText(R.string.r_str_no_further_moves);
    		break;

    	case R_STR_CROSS_PROMO_HEADER:
    		str = res.getText(R.string.r_str_cross_promo_header);
    		break;
    		
    	case R_STR_CROSS_PROMO_FOOTER:
    		str = res.getText(R.string.r_str_cross_promo_footer);
    		break;
    		
    	case R_STR_APP_TITLE:
    		// The app-title id is answered with the version dialog's title resource; the next case
    		// pairs version info with the dialog's info text in the same way.
    		str = res.getText(R.string.r_str_version_dialog_title);
    		break;
    		
    	case R_STR_APP_VERSION_INFO:
    		str = res.getText(R.string.r_str_version_dialog_info);
    		break;
    		
    	case R_STR_GAME_INFO_1:
    		str = res.getText(R.string.r_string_game_info_1);
    		break;
    		
    	case R_STR_GAME_INFO_2:
    		str = res.getText(R.string.r_string_game_info_2);
    		break;

    	case R_STR_GAME_INFO_3:
    		str = res.getText(R.string.r_string_game_info_3);
    		break;
    		
    	case R_STR_GAME_INFO_4:
    		str = res.getText(R.string.r_string_game_info_4);
    		break;
    		
    	case R_STR_GAME_INFO_5:
    		str = res.getText(R.string.r_string_game_info_5);
    		break;
    		
    	case R_STR_GAME_INFO_6:
    		str = res.getText(R.string.r_string_game_info_6);
    		break;
    		
    	case R_STR_GAME_INFO_7:
    		str = res.getText(R.string.r_string_game_info_7);
    		break;
    		
    	case R_STR_GAME_INFO_8:
    		str = res.getText(R.string.r_string_game_info_8);
    		break;
    		
    	case R_STR_GAME_INFO_9:
    		str = res.getText(R.string.r_string_game_info_9);
    		break;
    		
    	case R_STR_GAME_INFO_10:
    		str = res.getText(R.string.r_string_game_info_10);
    		break;
    		
    	case R_STR_GAME_INFO_11:
    		str = res.getText(R.string.r_string_game_info_11);
    		break;
    		
    	case R_STR_GAME_INFO_12:
    		str = res.getText(R.string.r_string_game_info_12);
    		break;
    		
    	case R_STR_GAME_INFO_13:
    		str = res.getText(R.string.r_string_game_info_13);
    		break;
    		
    	case R_STR_PLAYERS:
    		str = res.getText(R.string.r_str_players);
    		break;
    		
    	case R_STR_NEW_PLAYER:
    		str = res.getText(R.string.r_str_new_player);
    		break;
    		
    	case R_STR_PLAYER_DELETE:
    		str = res.getText(R.string.r_str_player_delete);
    		break;
    		
    	case R_STR_PLAYER_DETAILS:
    		str = res.getText(R.string.r_str_player_details);
    		break;
    		
    	case R_STR_INVALID_PIECE:
    		str = res.getText(R.string.r_str_invalid_piece);
    		break;
    		
    	case R_STR_NO_PIECE_ONSQ:
    		str = res.getText(R.string.r_str_no_piece_onsq);
    		break;
    		
    	case R_STR_NO_LEGALMOVES:
    		str = res.getText(R.string.r_str_no_legalmoves);
    		break;
    		
    	case R_STR_CHECK:
    		str = res.getText(R.string.r_str_check);
    		break;
    		
    	case R_STR_STILL_IN_CHECK:
    		str = res.getText(R.string.r_str_still_in_check);
    		break;
    		
    	case R_STR_NO_THREATENED:
    		str = res.getText(R.string.r_str_no_threatened);
    		break;
    		
    	case R_STR_INV_SETUP:
    		str = res.getText(R.string.r_str_inv_setup);
    		break;
    		
    	case R_STR_NO_HINT_AVAIL:
    		str = res.getText(R.string.r_str_no_hint_avail);
    		break;
    		
    	case R_STR_NEWGAME_NAME:
    		str = res.getText(R.string.r_str_newgame_name);
    		break;
    		
    	case R_STR_NEWGAME_COLOUR:
    		str = res.getText(R.string.r_str_newgame_colour);
    		break;
    		
    	case R_STR_NEWGAME_AGAINST:
    		str = res.getText(R.string.r_str_newgame_against);
    		break;
    		
    	case R_STR_NEWGAME_XPORT:
    		str = res.getText(R.string.r_str_newgame_xport);
    		break;
    		
    	case R_STR_STATS_TITLE:
    		str = res.getText(R.string.r_str_stats_title);
    		break;
    		
    	case R_STR_STATS_LEVEL:
    		str = res.getText(R.string.r_str_stats_level);
    		break;
    		
    	case R_STR_STATS_WON:
    		str = res.getText(R.string.r_str_stats_won);
    		break;
    		
    	case R_STR_STATS_LOST:
    		str = res.getText(R.string.r_str_stats_lost);
    		break;
    		
    	case R_STR_STATS_DRAWN:
    		str = res.getText(R.string.r_str_stats_drawn);
    		break;
    		
    	case R_STR_STATS_WINPERCENT:
    		str = res.getText(R.string.r_str_stats_winpercent);
    		break;
    		
    	case R_STR_NEWGAME_LEVEL:
    		str = res.getText(R.string.r_str_newgame_level);
    		break;
    		
    	case R_STR_TIMED_OUT_MSG:
    		str = res.getText(R.string.r_str_timed_out_msg);
    		break;
    		
    	case R_STR_BUY_NOW:
    		str = res.getText(R.string.r_str_buy_now);
    		break;
    		
    	case R_STR_REMOVE_ADVERTS:
    		str = res.getText(R.string.r_str_remove_adverts);
    		break;
    		
    	case R_STR_PRODUCT_PRICE:
    		str  = res.getText(R.string.r_str_product_price);
    		break;
    		
    	case R_STR_WORLD:
    		str = res.getText(R.string.r_str_world);
    		break;
    		
    	case R_STR_COUNTRY:
    		str = res.getText(R.string.r_str_country);
    		break;
    		
    	case R_STR_24HRS:
    		str = res.getText(R.string.r_str_24hrs);
    		break;
    		
    	case R_STR_FRIENDS:
    		str = res.getText(R.string.r_str_friends);
    		break;
    		
    	case R_STR_NO_SCORES_AVAILABLE:
    		str = res.getText(R.string.r_str_no_scores_available);
    		break;
    		
    	case R_STR_KING:
    		str = res.getText(R.string.r_str_king);
    		break;
    	
    	case R_STR_PAWN:
    		str = res.getText(R.string.r_str_pawn);
    		break;
    		
    	case R_STR_PIECE_NAMES:
    		str = res.getText(R.string.r_string_piece_names);
    		break;
    		
    	case R_STR_WIN_MSG:
    		str = res.getText(R.string.r_string_win_msg);
    		break;
    
    	case R_STR_LOSE_MSG:
    		str = res.getText(R.string.r_string_lose_msg);
    		break;
    		
    	case R_STR_NAME_COMPUTER1:
    		str = res.getText(R.string.r_string_name_computer1);
    		break;
    		
    	case R_STR_NAME_COMPUTER2:
    		str = res.getText(R.string.r_string_name_computer2);
    		break;
    		
    	case R_STR_NAME_COMPUTER3:
    		str = res.getText(R.string.r_string_name_computer3);
    		break;
    		
    	case R_STR_NAME_COMPUTER4:
    		str = res.getText(R.string.r_string_name_computer4);
    		break;
    		
    	case R_STR_NAME_COMPUTER5:
    		str = res.getText(R.string.r_string_name_computer5);
    		break;
    		
    	case R_STR_NAME_COMPUTER6:
    		str = res.getText(R.string.r_string_name_computer6);
    		break;
    		
    	case R_STR_NAME_COMPUTER7:
    		str = res.getText(R.string.r_string_name_computer7);
    		break;
    		
    	case R_STR_NAME_COMPUTER8:
    		str = res.getText(R.string.r_string_name_computer8);
    		break;
    		
    	case R_STR_NAME_COMPUTER9:
    		str = res.getText(R.string.r_string_name_computer9);
    		break;
    		
    	case R_STR_NAME_COMPUTER10:
    		str = res.getText(R.string.r_string_name_computer10);
    		break;
    		
    	case R_STR_NAME_COMPUTER11:
    		str = res.getText(R.string.r_string_name_computer11);
    		break;
    		
    	case R_STR_NAME_COMPUTER12:
    		str = res.getText(R.string.r_string_name_computer12);
    		break;
    		
    	case R_STR_NAME_COMPUTER13:
    		str = res.getText(R.string.r_string_name_computer13);
    		break;
    		
    	case R_STR_NAME_COMPUTER14:
    		str = res.getText(R.string.r_string_name_computer14);
    		break;
    		
    	case R_STR_NAME_COMPUTER15:
    		str = res.getText(R.string.r_string_name_computer15);
    		break;
    		
    	case R_STR_NAME_COMPUTER16:
    		str = res.getText(R.string.r_string_name_computer16);
    		break;
    		
    	case R_STR_NAME_COMPUTER17:
    		str = res.getText(R.string.r_string_name_computer17);
    		break;
    		
    	case R_STR_NAME_COMPUTER18:
    		str = res.getText(R.string.r_string_name_computer18);
    		break;
    		
    	case R_STR_NAME_COMPUTER19:
    		str = res.getText(R.string.r_string_name_computer19);
    		break;
    		
    	case R_STR_NAME_COMPUTER20:
    		str = res.getText(R.string.r_string_name_computer20);
    		break;
    		
    	case R_STR_NAME_COMPUTER21:
    		str = res.getText(R.string.r_string_name_computer21);
    		break;
    		
    	case R_STR_NAME_COMPUTER22:
    		str = res.getText(R.string.r_string_name_computer22);
    		break;
    		
    	case R_STR_NAME_PLAYER:
    		str = res.getText(R.string.r_string_name_player);
    		break;
    		
    	case R_STR_NAME_PLAYER2:
    		str = res.getText(R.string.r_string_name_player2);
    		break;
    		
    	case R_STR_HOME_TEAM_COLOUR:
    		str = res.getText(R.string.r_string_home_team_name);
    		break;
    		
    	case R_STR_OPPO_TEAM_COLOUR:
    		str = res.getText(R.string.r_string_opposition_team_name);
    		break;
    		
    	case R_STR_GAME_DRAWN:
    		str = res.getText(R.string.r_string_game_drawn);
    		break;
    		
    	case R_STR_RESUME_GAME_DIALOG_TITLE:
    		str = res.getText(R.string.r_str_resume_game_dialog_title);
    		break;
    		
    	case R_STR_RESUME_GAME_DIALOG_FROM:
    		str = res.getText(R.string.r_str_resume_game_dialog_from);
    		break;
    		
    	case R_STR_RESUME_GAME_DIALOG_FROM_DISPLAYED_POS:
    		str = res.getText(R.string.r_str_resume_game_dialog_from_displayed_pos);
    		break;
    		
    	case R_STR_RESUME_GAME_DIALOG_AFTER_ALL_MOVES:
    		str = res.getText(R.string.r_str_resume_game_dialog_after_all_moves);
    		break;
    		
    	case R_STR_OPPOSITIONS_TURN:
    		str = res.getText(R.string.r_str_oppositions_turn);
    		break;
    		
    	case R_STR_MY_FIRST_GAME:
    		str = res.getText(R.string.r_str_my_first_game);
    		break;
    		
    	case R_STR_GAME_PAUSED:
    		str = res.getText(R.string.r_str_game_paused);
    		break;
    		
    	case R_STR_RESUMING_GAME:
    		str = res.getText(R.string.r_str_resuming_game);
    		break;
    		
    	case R_STR_HUMAN:
    		str = res.getText(R.string.r_str_human);
    		break;
    		
    	case R_STR_COMPUTER:
    		str = res.getText(R.string.r_str_computer);
    		break;
    		
    	case R_STR_LEADERBOARD:
    		str = res.getText(R.string.r_str_leaderboard);
    		break;
    		
    	case R_STR_LB_SCORE:
    		str = res.getText(R.string.r_str_lb_score);
    		break;
    		
    	case R_STR_SUBMIT:
    		str = res.getText(R.string.r_str_submit);
    		break;
    		
    	case R_STR_ADVERT_TEXT:
    		str = res.getText(R.string.r_str_advert_text);
    		break;
    		
    	case R_STR_LANGUAGE_CODE:
    		str = res.getText(R.string.r_str_language_code);
    		break;
    		
    	case R_STR_PLAYER:
    		str = res.getText(R.string.r_str_player);
    		break;
    		
    	case R_STR_PERSON_NO_NAME:
    		str = res.getText(R.string.r_str_person_no_name);
    		break;
    		
    	case R_STR_INVITE_TO_DOWNLOAD:
    	case R_STR_INVITE_TO_DOWNLOAD_DIALOG_TITLE:
    	case R_STR_INVITE_TO_DOWNLOAD_DIALOG_INFO:
    		// No longer used - returns an empty string.
    		break;
    		
    	case R_STR_PERSON_NAME_DIALOG_PROMPT:
    		str = res.getText(R.string.r_str_person_name_dialog_prompt);
    		break;
    	
    	case R_STR_HIGH_SCORES:
    		str = res.getText(R.string.r_str_high_scores);
    		break;
    		
    	case R_STR_STATISTICS:
    		str = res.getText(R.string.r_str_statistics);
    		break;
    		
    	case R_STR_PREFERENCES:
    		str = res.getText(R.string.r_str_preferences);
    		break;
    		
    	case R_STR_VERSION:
    		str = res.getText(R.string.r_str_version);
    		break;
    		
    	case R_STR_ABOUT:
    		str = res.getText(R.string.r_str_about);
    		break;
    		
    	case R_STR_GAME_INFO:
    		str = res.getText(R.string.r_str_game_info);
    		break;
    		
    	case R_STR_PIECE_INFO:
    		str = res.getText(R.string.r_str_piece_info);
    		break;
    		
    	case R_STR_REGISTER:
    		str = res.getText(R.string.r_str_register);
    		break;
    		
    	case R_STR_GAME_DETAILS:
    		str = res.getText(R.string.r_str_game_details);
    		break;
    		
    	case R_STR_DELETE_GAME:
    		str = res.getText(R.string.r_str_delete_game);
    		break;
    		
    	case R_STR_NEW_GAME:
    		str = res.getText(R.string.r_str_new_game);
    		break;
    		
    	case R_STR_BACK:
    		str = res.getText(R.string.r_str_back);
    		break;
    		
    	case R_STR_CHANGE:
    		str = res.getText(R.string.r_str_change);
    		break;
    		
    	case R_STR_PLAY:
    		str = res.getText(R.string.r_str_play);
    		break;
    		
    	case R_STR_NEXT_GAME:
    		str = res.getText(R.string.r_str_next_game);
    		break;
    		
    	case R_STR_REPLAY_GAME:
    		str = res.getText(R.string.r_str_replay_game);
    		break;
    		
    	case R_STR_SWITCH_BOARDS:
    		str = res.getText(R.string.r_str_switch_boards);
    		break;
    		
    	case R_STR_SWITCH_PIECES:
    		str = res.getText(R.string.r_str_switch_pieces);
    		break;
    		
    	case R_STR_SWITCH_BACKGROUND:
    		str = res.getText(R.string.r_str_switch_background);
    		break;
    		
    	case R_STR_SWITCH_VIEW:
    		str = res.getText(R.string.r_str_switch_view);
    		break;
    		
    	case R_STR_OFF:
    		str = res.getText(R.string.r_str_off);
    		break;
    		
    	case R_STR_ON:
    		str = res.getText(R.string.r_str_on);
    		break;
    		
    	case R_STR_MOVE:
    		str = res.getText(R.string.r_str_move);
    		break;
    		
    	case R_STR_HINT:
    		str = res.getText(R.string.r_str_hint);
    		break;
    		
    	case R_STR_PLAY_HINT:
    		str = res.getText(R.string.r_str_play_hint);
    		break;
    		
    	case R_STR_HINT_PLAY_HINT:
    		str = res.getText(R.string.r_str_hint_play_hint);
    		break;
    		
    	case R_STR_UNDO:
    		str = res.getText(R.string.r_str_undo);
    		break;
    
    	case R_STR_REDO:
    		str = res.getText(R.string.r_str_redo);
    		break;
    		
    	case R_STR_UNDO_ALL:
    		str = res.getText(R.string.r_str_undo_all);
    		break;
    		
    	case R_STR_REDO_ALL:
    		str = res.getText(R.string.r_str_redo_all);
    		break;
    		
    	case R_STR_CANCEL_UNDO:
    		str = res.getText(R.string.r_str_cancel_undo);
    		break;
    		
    	case R_STR_VIEW:
    		str = res.getText(R.string.r_str_view);
    		break;
    		
    	case R_STR_SHOW_LEGAL_MOVES:
    		str = res.getText(R.string.r_str_show_legal_moves);
    		break;
    		
    	case R_STR_PLAYER_NAME:
    		str = res.getText(R.string.r_str_player_name);
    		break;
    		
    	case R_STR_TOOLTIP_SWITCH_VIEW:
    		str = res.getText(R.string.r_str_tooltip_switch_view);
    		break;
    		
    	case R_STR_TOOLTIP_SWITCH_BOARDS:
    		str = res.getText(R.string.r_str_tooltip_switch_board);
    		break;
    		
    	case R_STR_TOOLTIP_SWITCH_PIECES:
    		str = res.getText(R.string.r_str_tooltip_switch_pieces);
    		break;
    		
    	case R_STR_TOOLTIP_SWITCH_BACKGROUND:
    		str = res.getText(R.string.r_str_tooltip_switch_background);
    		break;
    		
    	case R_STR_SOUNDS:
    		str = res.getText(R.string.r_str_sounds);
    		break;
    		
    	case R_STR_SOUNDS_OFF:
    		str = res.getText(R.string.r_str_sounds_off);
    		break;
    		
    	case R_STR_SOUNDS_LOW:
    		str = res.getText(R.string.r_str_sounds_low);
    		break;
    		
    	case R_STR_SOUNDS_MEDIUM:
    		str = res.getText(R.string.r_str_sounds_medium);
    		break;
    		
    	case R_STR_SOUNDS_HIGH:
    		str = res.getText(R.string.r_str_sounds_high);
    		break;
    		
    	case R_STR_THREATENED_PIECES:
    		str = res.getText(R.string.r_str_threatened_pieces);
    		break;
    		
    	case R_STR_SHOW_LAST_MOVE:
    		str = res.getText(R.string.r_str_show_last_move);
    		break;
    		
    	case R_STR_PIECE_NAME:
    		str = res.getText(R.string.r_str_piece_name);
    		break;
    		
    	case R_STR_MOVE_NOTATION:
    		str = res.getText(R.string.r_str_move_notation);
    		break;
    		
    	case R_STR_REVIEW:
    		str = res.getText(R.string.r_str_review);
    		break;
    		
    	case R_STR_END_REVIEW:
    		str = res.getText(R.string.r_str_end_review);
    		break;
    		
    	case R_STR_MOVE_NOW:
    		str = res.getText(R.string.r_str_move_now);
    		break;
    		
    	case R_STR_HELP:
    		str = res.getText(R.string.r_str_help);
    		break;
    		
    	case R_STR_CHECKERS:
    		// Both notation ids are answered with r_move_notation_* resources, which are named
    		// differently from their constants.
    		str = res.getText(R.string.r_move_notation_checkers);
    		break;
    		
    	case R_STR_COORDINATE:
    		str = res.getText(R.string.r_move_notation_coordinate);
    		break;
    		
    	case R_STR_GAME_TYPE_TITLE:
    		str = res.getText(R.string.r_new_session_gametype_dialog_title);
    		break;
    		
    	case R_STR_GAME_TYPE_1:
    		str = res.getText(R.string.r_string_game_type_1);
    		break;
    		
    	case R_STR_GAME_TYPE_2:
    		str = res.getText(R.string.r_string_game_type_2);
    		break;
    		
    	case R_STR_GAME_TYPE_3:
    		str = res.getText(R.string.r_string_game_type_3);
    		break;
    		
    	case R_STR_GAME_TYPE_4:
    		str = res.getText(R.string.r_string_game_type_4);
    		break;
    		
    	case R_STR_GAME_TYPE_5:
    		str = res.getText(R.string.r_string_game_type_5);
    		break;
    		
    	case R_STR_GAME_TYPE_6:
    		str = res.getText(R.string.r_string_game_type_6);
    		break;
    		
    	case R_STR_GAME_TYPE_7:
    		str = res.getText(R.string.r_string_game_type_7);
    		break;
    		
    	case R_STR_GAME_TYPE_8:
    		str = res.getText(R.string.r_string_game_type_8);
    		break;
    		
    	case R_STR_GAME_TYPE_9:
    		str = res.getText(R.string.r_string_game_type_9);
    		break;
    		
    	case R_STR_GAME_TYPE_10:
    		str = res.getText(R.string.r_string_game_type_10);
    		break;
    		
    	case R_STR_GAME_TYPE_11:
    		str = res.getText(R.string.r_string_game_type_11);
    		break;
    		
    	case R_STR_GAME_TYPE_12:
    		str = res.getText(R.string.r_string_game_type_12);
    		break;
    		
    	case R_STR_GAME_TYPE_13:
    		str = res.getText(R.string.r_string_game_type_13);
    		break;
    		
    	// Session strings..
    	case R_STR_NEW_SESSION_LEVEL_DIALOG_TITLE:
    		str = res.getText(R.string.r_str_new_session_level_dialog_title);
    		break;
    		
    	case R_STR_RESIGN_SESSION_DIALOG_TITLE:
    		str = res.getText(R.string.r_str_resign_session_dialog_title);
    		break;
    		
    	case R_STR_RESIGN_SESSION_DIALOG_INFO:
    		str = res.getText(R.string.r_str_resign_session_dialog_info);
    		break;
    		
    	case R_STR_RESUME_FROM_END_GAME_DIALOG_TITLE:
    		str = res.getText(R.string.r_str_resume_from_end_game_dialog_title);
    		break;
    		
    	case R_STR_RESUME_FROM_END_GAME_DIALOG_INFO:
    		str = res.getText(R.string.r_str_resume_from_end_game_dialog_info);
    		break;
    		
    	case R_STR_RESUME_SESSION_DIALOG_TITLE:
    		str = res.getText(R.string.r_str_resume_session_dialog_title);
    		break;
    		
    	case R_STR_RESUME_SESSION_DIALOG_INFO:
    		str = res.getText(R.string.r_str_resume_session_dialog_info);
    		break;
    		
    	case R_STR_NEW_GAME_SYNC_FAILED_DIALOG_TITLE:
    		str = res.getText(R.string.r_str_new_game_sync_failed_dialog_title);
    		break;
    		
    	case R_STR_NEW_GAME_SYNC_FAILED_DIALOG_INFO:
    		str = res.getText(R.string.r_str_new_game_sync_failed_dialog_info);
    		break;
    		
    	case R_STR_IN_GAME_SYNC_FAILED_DIALOG_TITLE:
    		str = res.getText(R.string.r_str_in_game_sync_failed_dialog_title);
    		break;
    		
    	case R_STR_IN_GAME_SYNC_FAILED_DIALOG_INFO:
    		str = res.getText(R.string.r_str_in_game_sync_failed_dialog_info);
    		break;
    		
    	case R_STR_SESSION_REJECTED_DIALOG_TITLE:
    		str = res.getText(R.string.r_str_session_rejected_dialog_title);
    		break;
    		
    	case R_STR_SESSION_REJECTED_DIALOG_INFO:
    		str = res.getText(R.string.r_str_session_rejected_dialog_info);
    		break;
    		
    	case R_STR_REMOTE_SESSION_DELETED_DIALOG_TITLE:
    		str = res.getText(R.string.r_str_remote_session_deleted_dialog_title);
    		break;
    		
    	case R_STR_REMOTE_SESSION_DELETED_DIALOG_INFO:
    		str = res.getText(R.string.r_str_remote_session_deleted_dialog_info);
    		break;
    		
    	case R_STR_UNABLE_TO_RESYNCHRONIZE_DIALOG_TITLE:
    		str = res.getText(R.string.r_str_unable_to_resynchronize_dialog_title);
    		break;
    		
    	case R_STR_UNABLE_TO_RESYNCHRONIZE_DIALOG_INFO:
    		str = res.getText(R.string.r_str_unable_to_resynchronize_dialog_info);
    		break;
    		
    	case R_STR_SESSION_ACCEPT_BUTTONS_IGNORE:
    		str = res.getText(R.string.r_str_session_accept_buttons_ignore);
    		break;
    		
    	case R_STR_SESSION_ACCEPT_BUTTONS_REJECT:
    		str = res.getText(R.string.r_str_session_accept_buttons_reject);
    		break;
    		
    	case R_STR_SESSION_ACCEPT_BUTTONS_ACCEPT:
    		str = res.getText(R.string.r_str_session_accept_buttons_accept);
    		break;
    		
    	case R_STR_SESSION_ACCEPT_DIALOG_TITLE:
    		str = res.getText(R.string.r_str_session_accept_dialog_title);
    		break;
    		
    	case R_STR_ACCEPT_SESSION_FROM:
    		str = res.getText(R.string.r_str_accept_session_from);
    		break;
    		
    	case R_STR_ACCEPT_SESSION_UNKNOWN_PLAYER:
    		str = res.getText(R.string.r_str_accept_session_unknown_player);
    		break;
    		
    	case R_STR_REJECT_REMOTE_DIALOG_TITLE:
    		str = res.getText(R.string.r_str_reject_remote_dialog_title);
    		break;
    		
    	case R_STR_REJECT_REMOTE_DIALOG_INFO:
    		str = res.getText(R.string.r_str_reject_remote_dialog_info);
    		break;
    		
    	case R_STR_OTHER_SESSION_ERROR:
    		str = res.getText(R.string.r_str_other_session_error);
    		break;
    		
    	case R_STR_REMOTE_STOPPED_PLAYING_BALL:
    		str = res.getText(R.string.r_str_remote_stopped_playing_ball);
    		break;
    		
    	case R_STR_NEW_GAME_ACCEPTED:
    		str = res.getText(R.string.r_str_new_game_accepted);
    		break;
    		
    	case R_STR_NEW_MOVE_FOR_SESSION:
    		str = res.getText(R.string.r_str_new_move_for_session);
    		break;
    		
    	case R_STR_MOVE_SENT:
    		str = res.getText(R.string.r_str_move_sent);
    		break;
    		
    	case R_STR_WAITING_FOR_MOVE:
    		str = res.getText(R.string.r_str_waiting_for_move);
    		break;
    		
    	case R_STR_RESYNCHING:
    		str = res.getText(R.string.r_str_resynching);
    		break;
    		
    	case R_STR_CURRENTLY_LISTENING:
    		str = res.getText(R.string.r_str_currently_listening);
    		break;
    		
    	case R_STR_NOT_LISTENING:
    		str = res.getText(R.string.r_str_not_listening);
    		break;
    		
    	case R_STR_XX_RESIGNED_FROM_GAME:
    		str = res.getText(R.string.r_str_xx_resigned_from_game);
    		break;
    		
    	case R_STR_XX_STARTED_NEXT_GAME:
    		str = res.getText(R.string.r_str_xx_started_next_game);
    		break;
    		
    	case R_STR_NEW_GAME_FOR_SESSION:
    		str = res.getText(R.string.r_str_new_game_for_session);
    		break;
    		
    	case R_STR_XX_TOOK_BACK_MOVES:
    		str = res.getText(R.string.r_str_xx_took_back_moves);
    		break;
    		
    	case R_STR_RESYNC_IN_SESSION:
    		str = res.getText(R.string.r_str_resync_in_session);
    		break;

    	case R_STR_GAME_X:
    		str = res.getText(R.string.r_str_game_x);
    		break;
    		
    	case R_STR_DELETE_GAME_DIALOG_TITLE:
    		str = res.getText(R.string.r_str_delete_game_dialog_title);
    		break;
    		
    	case R_STR_DELETE_GAME_DIALOG_INFO:
    		str = res.getText(R.string.r_str_delete_game_dialog_info);
    		break;
    		
    	case R_STR_GAME_DELETED:
    		str = res.getText(R.string.r_str_game_deleted);
    		break;
    		
    	case R_STR_NO_GAMES:
    		str = res.getText(R.string.r_str_no_games);
    		break;
    		
    	case R_STR_MY_GAMES:
    		str = res.getText(R.string.r_str_my_games);
    		break;

    	case R_STR_CROSS_PROMO_APP_1:
    		str = res.getText(R.string.r_str_cross_promo_app_1);
    		break;

    	case R_STR_CROSS_PROMO_APP_2:
    		str = res.getText(R.string.r_str_cross_promo_app_2);
    		break;
    		
    	case R_STR_CROSS_PROMO_APP_3:
    		str = res.getText(R.string.r_str_cross_promo_app_3);
    		break;

    	case R_STR_CROSS_PROMO_APP_4:
    		str = res.getText(R.string.r_str_cross_promo_app_4);
    		break;

    	case R_STR_CROSS_PROMO_APP_5:
    		str = res.getText(R.string.r_str_cross_promo_app_5);
    		break;

    	case R_STR_CROSS_PROMO_APP_6:
    		str = res.getText(R.string.r_str_cross_promo_app_6);
    		break;

    	case R_STR_CROSS_PROMO_APP_7:
    		str = res.getText(R.string.r_str_cross_promo_app_7);
    		break;

    	case R_STR_CROSS_PROMO_APP_8:
    		str = res.getText(R.string.r_str_cross_promo_app_8);
    		break;

    	case R_STR_CROSS_PROMO_APP_9:
    		str = res.getText(R.string.r_str_cross_promo_app_9);
    		break;

    	case R_STR_CROSS_PROMO_APP_10:
    		str = res.getText(R.string.r_str_cross_promo_app_10);
    		break;

    	case R_STR_CROSS_PROMO_APP_11:
    		str = res.getText(R.string.r_str_cross_promo_app_11);
    		break;

    	case R_STR_CROSS_PROMO_APP_12:
    		str = res.getText(R.string.r_str_cross_promo_app_12);
    		break;
    		
    	default:
    		// Any id without a case, including a negative one, returns the application name
    		// instead of throwing.
    		str = res.getText(R.string.r_str_app_name);
    		break;
    	}
    	// getText can return a styled CharSequence. toString keeps only the plain characters and
    	// drops any styling spans.
    	return str.toString();
    }
    
    // Native entry points (ideally - these should not be used directly, but for simplicity, they are).. 

    /** Render next frame. */
    private native void JNIRender();
    
    /** Called when the orientation changes. */
    private native void JNIResize(int aWidth, int aHeight, int[] aPixels);
    
    /** When a key or pointer event occurs. */
    private native void JNIKeyEvent(int aType, int aCode, int[] aPixels);
    
    /** When a key or pointer event occurs. */
    private native void JNIPointerEvent(int aType, int aX, int aY, int[] aPixels);
    
    /** Send misc command to core. */
    private native void JNIHandleCommand(int aCommand, int[] aPixels);
    
    /** Copy leaderboard player name to core. */
    private native void JNISLSetUserName(String aName);
    
    /** Set the (local) player, rank. */
    private native void JNISLSetDeviceOwnerRank(int aRank, String aName, String aScore);
    
    /** Add a leaderboard entry. */
    private native void JNISLAddLeaderBoardEntry(int aRank, int aIsDeviceOwner, String aName, String aScore);
    
    /** Called by the java code to inform the native core when a bitmap has been loaded. */
    private native void JNISetBitmapInfo(int aWhichBitmap, int aTextureId, int aWidth, int aHeight);
    
    /** Called by the java code to initialise the native code. */
    private native void JNIInit(String aServerPath, String aSessionPath, int aMode);

    /** Called when the game is becoming quiescent - should shutdown the game. */
    private native void JNIExternalize();
}
