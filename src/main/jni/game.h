// game.h - the controller: game flow, input, commands, files (GL thread), and the values that the
// view's natives read and write from the UI thread (guarded by a mutex).
#ifndef GAME_H
#define GAME_H

#include <map>
#include <mutex>
#include <string>
#include <vector>
#include "core.h"
#include "search.h"

const TInt KComputerLevels = 22;
const TInt KTrialGames = 10;

// Integer values (AppGLSurfaceView's EJniInteger*)
enum TIntegerValue
	{
	EValueNextGame = 0, EValueSoundLevel, EValueLegalMoves, EValueNotation, EValueGameType,
	EValueOpposition, EValueMoveNow, EValueGamesLeft, EValueTrialCompleted, ELastValue
	};

// Strings: 0-2 names (owner, second human, computer), 3-24 the computer level descriptions
const TInt KStringCount = 3 + KComputerLevels;

class CGame
	{
public:
	CGame();
	// GL thread
	void Init(const std::string& aServerPath, const std::string& aSessionPath, TInt aMode);
	void Resize(TInt aWidth, TInt aHeight);
	void SetBitmapInfo(TInt aWhich, TInt aTextureId, TInt aWidth, TInt aHeight);
	void Render();
	void KeyEvent(TInt aType, TInt aCode);
	void PointerEvent(TInt aType, TInt aX, TInt aY);
	void HandleCommand(TInt aCommand);
	void Externalize();
	// UI thread (any time, also before Init)
	TInt DisplayType();
	TInt Value(TInt aIndex);
	void SetValue(TInt aIndex, TInt aValue, TInt aSecondValue);
	std::string String(TInt aIndex);
	void SetString(TInt aIndex, const std::string& aValue);

private:
	const std::string& Str(TInt aId);
	void Sound(TInt aWhich);
	TBoard BoardAt(TInt aPly) const;
	TInt LegalMoves(const TBoard& aBoard);
	TBool HumanToMove(const TBoard& aBoard) const;
	TBool Continues(const TMove& aMove) const;
	std::string ShownName(TInt aSide);
	void Update();
	void SetupGame(TInt aType, TInt aTeam, TInt aOpposition);
	TBool StartGame(TInt aType, TInt aTeam, TInt aOpposition);
	void PlayMove(TMove aMove, TBool aComputer);
	void GameOver(TInt aResult, TBool aResigned);
	void MaybeStartComputer();
	void StopComputer();
	void TapSquare(TInt aSquare);
	void Invalid(TInt aMessage);
	void Step(TInt aDelta);
	void MoveCursor(TInt aDx, TInt aDy);
	void ShowScreen(TInt aType, const std::string& aTitle, const std::string& aText, TBool aFooter);
	void ShowStatistics();
	void Refresh();
	void PressButton(TInt aButton);
	TBool TrialCompleted() const;
	void Save();
	void LoadServer();
	TBool LoadSession();

private:
	TBool iInitialised;
	TBool iTrial;
	std::string iServerPath;
	std::string iSessionPath;
	CView iView;
	TBool iResized;
	TScreen iScreen;
	CSearch iSearch;
	TBool iPaused;							// commands 1/2
	std::map<TInt, std::string> iStrings;	// fromJNILoadString cache
	// The game
	TInt iGameType;
	TInt iPlayerTeam;						// the owner's side: 0 moves first
	TInt iOpposition;						// 1 second human, 2-23 computer level 1-22
	std::vector<TMove> iMoves;				// moves played
	TInt iDisplayed;						// moves applied to the displayed position
	TBool iOver;
	TInt iResult;							// TGameResult once over
	// Input and display state
	std::vector<TInt> iPath;				// selected piece's square, then landing squares tapped
	TInt iDragSquare;						// square a drag started on, or KNoSquare
	TInt iPressedButton;
	TBool iShowLastMove;
	TInt iMessage;							// string id shown in the status line, or -1
	TInt iStats[KComputerLevels][3];		// owner's won, lost, drawn per level
	TInt iGamesLeft;						// trial games left
	TUint iSeed;
	TMove iLegal[KMaxMoves];
	// Shared with the UI thread
	std::mutex iMutex;
	TInt iValue[ELastValue];				// 1-3 settings, 4-8 published by the GL thread
	TInt iNextType, iNextTeam, iNextOpposition;
	std::string iString[KStringCount];
	std::string iNoName;
	TInt iDisplayType;
	};

extern CGame Game;

#endif
