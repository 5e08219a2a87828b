// core.h - what the parts of the native core share: the calls back into Java (jni.cpp), the
// screen the controller (game.cpp) fills in and the view (view.cpp) draws and hit-tests.
#ifndef CORE_H
#define CORE_H

#include <string>
#include <vector>
#include "rules.h"

// Display types (AppGLSurfaceView's EDisplayType*)
enum TDisplayType
	{
	EDisplayTypeGamePlay = 1,
	EDisplayTypeStatistics = 3,
	EDisplayTypeCrossPromo = 5
	};

// Texture numbers (AppRenderer's EMbmTexture1..4)
enum TTextureId
	{
	ETextureBackground = 2,
	ETextureLightSquare = 3,
	ETextureDarkSquare = 4,
	ETexturePiece = 5,			// a white disc, tinted per side
	ELastTexture = 6
	};

// Buttons the view lays out, draws and hit-tests
enum TButtonId
	{
	EButtonNone = -1,
	EButtonOptions = 0,			// R_STR_OPTIONS, every screen
	EButtonUndo,				// R_STR_UNDO, board
	EButtonRedo,				// R_STR_REDO, board
	EButtonBack,				// R_STR_BACK, statistics and information screens
	EButtonBuyNow,				// R_STR_BUY_NOW, board once the trial is completed
	EButtonFooter				// the about page's footer line (not drawn as a button)
	};

// String ids of AppRenderer's R_STR_* used by the core (fromJNILoadString)
enum TStringId
	{
	R_STR_OPTIONS = 0, R_STR_BACK = 7, R_STR_UNDO = 35, R_STR_REDO = 36,
	R_STR_PERSON_NO_NAME = 57, R_STR_INVALID_MOVE = 85, R_STR_CROSS_PROMO_HEADER = 87,
	R_STR_CROSS_PROMO_FOOTER = 88, R_STR_INVALID_PIECE = 110, R_STR_NO_PIECE_ONSQ = 111,
	R_STR_STATS_TITLE = 122, R_STR_STATS_LEVEL = 123, R_STR_STATS_WON = 124,
	R_STR_STATS_LOST = 125, R_STR_STATS_DRAWN = 126, R_STR_STATS_WINPERCENT = 127,
	R_STR_BUY_NOW = 131, R_STR_PAWN = 201, R_STR_KING = 202, R_STR_WIN_MSG = 204,
	R_STR_LOSE_MSG = 205, R_STR_GAME_DRAWN = 206, R_STR_HOME_TEAM_COLOUR = 207,
	R_STR_OPPO_TEAM_COLOUR = 208, R_STR_NAME_PLAYER = 211, R_STR_NAME_PLAYER2 = 212,
	R_STR_NAME_COMPUTER1 = 213, R_STR_COMPUTER = 109, R_STR_GAME_INFO_1 = 249,
	R_STR_APP_TITLE = 262
	};

// The next character of UTF-8 text at aPos, which moves past it
inline TUint NextChar(const std::string& aText, size_t& aPos)
	{
	TUint c = (unsigned char)aText[aPos++];
	TInt extra = c >= 0xf0 ? 3 : c >= 0xe0 ? 2 : c >= 0xc0 ? 1 : 0;
	c &= extra ? 0x3f >> extra : 0x7f;
	for (; extra > 0 && aPos < aText.size(); extra--)
		c = (c << 6) | (aText[aPos++] & 0x3f);
	return c;
	}

// What the view draws; the controller keeps it up to date (strings are UTF-8)
class TScreen
	{
public:
	TInt iDisplayType;					// TDisplayType
	// Board screen
	TBoard iBoard;						// the displayed position
	TBool iFlipped;						// side 1 at the bottom (the owner plays side 1)
	TInt iSideTeam[2];					// team of each side: 0 home (dark), 1 opposition (light)
	std::string iSideName[2];			// the player's name shown for each side
	TInt iSelected;						// selected square or KNoSquare
	std::vector<TInt> iHighlights;		// squares highlighted (legal landings, last move)
	TInt iCursor;						// the key cursor's square or KNoSquare
	TBool iShowPieceNames;				// the first letter of R_STR_PAWN / R_STR_KING on each piece
	std::string iPieceLetter[2];		// [0] man letter, [1] king letter
	std::string iStatus;				// status line: last move or a message
	TBool iBuyNow;						// EButtonBuyNow shown on the board
	// Statistics and information screens: a title and paragraphs, wrapped by the view
	std::string iTitle;
	std::vector<std::string> iLines;
	TInt iFooterLine;					// index in iLines of the about page's footer, or -1
	std::string iButtonText[EButtonFooter];	// words of the buttons, by TButtonId
	};

// The view (view.cpp): layout, textures, the text cache, drawing, hit-testing. GL thread only.
class CView
	{
public:
	CView();
	// Lays the screen out for aWidth x aHeight, (re)loads textures 2-5 and the fonts
	void Resize(TInt aWidth, TInt aHeight);
	// Called by JNISetBitmapInfo while Resize loads a texture
	void SetBitmapInfo(TInt aWhich, TInt aTextureId, TInt aWidth, TInt aHeight);
	// Draws aScreen with GL ES 1.x
	void Render(const TScreen& aScreen);
	// The button of aScreen under the pixel, or EButtonNone
	TInt HitButton(const TScreen& aScreen, TInt aX, TInt aY) const;
	// The board square (rules numbering, see rules.h) under the pixel, or KNoSquare
	TInt HitSquare(const TScreen& aScreen, TInt aX, TInt aY) const;
	// (private members are the view's own)
private:
	struct TImpl;
	TImpl* iImpl;
	};

// Calls back into Java (jni.cpp). Valid only inside a GL-thread JNI call.
namespace Platform
	{
	std::string LoadString(TInt aId);
	void LoadBitmap(TInt aWhich);						// answered through CView::SetBitmapInfo
	TInt LoadFont(TInt aSize, TInt aWidth, TInt aStyle);	// font id, or -1
	void DeleteFont(TInt aFontId);
	// Draws one character; returns (height << 16) + width and copies the glyph (ARGB ints,
	// row stride KGlyphStride) into aGlyph, which holds KGlyphStride * KGlyphStride ints
	const TInt KGlyphStride = 128;
	TInt DrawCharacter(TUint aChar, TInt aFontId, TInt* aGlyph);
	void DisplayDialog(TInt aWhich, TInt aParam);
	void DialogMessage(const std::string& aText);
	void DisplayMarketPlace(TInt aParam);
	void PlaySound(TInt aWhich);
	}


// The layout the view uses (the start command and the tests rely on it). For a W x H screen:
// - cell = min(W, H) / N for a board of N squares a side; the board is N * cell square, at
//   x0 = (W - N * cell) / 2, y0 = (H - N * cell) / 2.
// - screen column c (0 at the left) and screen row r (0 at the top) show, unflipped, the rules
//   square (N - 1 - r) * KMaxBoardSize + c; flipped, r * KMaxBoardSize + (N - 1 - c).
// - buttons share one row at the bottom, from y = H - H / 10 to H, in equal widths, in TButtonId
//   order: Options, Undo, Redo (and Buy now when shown) on the board; Options, Back elsewhere.
// - above the board: the name of the top side; below it: the bottom side's name and the status line.
#endif
