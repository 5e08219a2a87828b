// game.cpp - the controller: the game flow of DESIGN.md over CRules, CSearch and CView
#include <algorithm>
#include <cstdio>
#include <cstring>
#include <ctime>
#include "game.h"

CGame Game;

namespace
	{
	const TInt KStrGameType1 = 236;					// R_STR_GAME_TYPE_1
	const TInt KDefaultOpposition = 2;				// computer level 1
	const TInt KServerMagic = 0x53564b43;			// "CKVS"
	const TInt KSessionMagic = 0x47564b43;			// "CKVG"
	const TInt KFileVersion = 1;
	const TInt KMaxPlies = 10000;
	const TInt KMaxStat = 1000000000;
	const TInt KKeyEventKeyDown = 2;

	enum TDialog { EDialogResign = 1, EDialogGameOver = 2, EDialogResume = 3, EDialogNextGame = 4,
		EDialogMenu = 8, EDialogGamesLeft = 9 };
	enum TSound { ESoundInvalidMove = 2, ESoundPiecePlaced = 7, ESoundGameOver = 8, ESoundNewGame = 9 };
	enum TPointer { EPointerDown = 0, EPointerUp = 1 };
	enum TKey { EKeyEnter = 13, EKeyEscape = 0x1b, EKeySpace = 32, EKeyLeftArrow = 0x1007,
		EKeyRightArrow, EKeyUpArrow, EKeyDownArrow, EKeyDevice3 = 0x103c };

	// Little-endian 32-bit integers and length-prefixed UTF-8 strings
	class TWriter
		{
	public:
		void Int(TInt aValue) { for (TInt i = 0; i < 32; i += 8) iData += (char)(aValue >> i); }
		void Text(const std::string& aText) { Int(aText.size()); iData += aText; }
		void Save(const std::string& aPath) const
			{
			FILE* file = fopen(aPath.c_str(), "wb");
			if (file)
				{
				fwrite(iData.data(), 1, iData.size(), file);
				fclose(file);
				}
			}
	private:
		std::string iData;
		};

	// Reads a whole file; any value out of its range or past the end marks it damaged
	class TReader
		{
	public:
		TReader(const std::string& aPath) : iPos(0), iOk(false)
			{
			FILE* file = fopen(aPath.c_str(), "rb");
			if (!file)
				return;
			char buf[4096];
			size_t count;
			while ((count = fread(buf, 1, sizeof(buf), file)) > 0)
				iData.append(buf, count);
			iOk = !ferror(file);
			fclose(file);
			}
		TInt Int(TInt aMin, TInt aMax)
			{
			TUint value = 0;
			if (iPos + 4 > iData.size())
				iOk = false;
			else
				for (TInt i = 0; i < 4; i++)
					value |= (TUint)(unsigned char)iData[iPos++] << (8 * i);
			if ((TInt)value < aMin || (TInt)value > aMax)
				iOk = false;
			return iOk ? (TInt)value : aMin;
			}
		std::string Text()
			{
			TInt length = Int(0, 1024);
			if (iPos + length > iData.size())
				iOk = false;
			if (!iOk)
				return std::string();
			iPos += length;
			return iData.substr(iPos - length, length);
			}
		TBool Ok() const { return iOk; }
		TBool AtEnd() const { return iOk && iPos == iData.size(); }
	private:
		std::string iData;
		size_t iPos;
		TBool iOk;
		};

	std::string FirstLetter(const std::string& aText)
		{
		size_t length = 1;
		while (length < aText.size() && (aText[length] & 0xc0) == 0x80)
			length++;
		return aText.substr(0, length);
		}

	// aText with its "%s" (or "%1$s") replaced by aName
	std::string Format(std::string aText, const std::string& aName)
		{
		size_t pos = aText.find("%1$s");
		if (pos != std::string::npos)
			return aText.replace(pos, 4, aName);
		pos = aText.find("%s");
		return pos == std::string::npos ? aText : aText.replace(pos, 2, aName);
		}
	}

CGame::CGame()
	: iInitialised(false), iTrial(false), iResized(false), iPaused(false), iGameType(ECgtAmericanCheckers),
	iPlayerTeam(0), iOpposition(KDefaultOpposition), iDisplayed(0), iOver(false), iResult(EResultNone),
	iDragSquare(KNoSquare), iPressedButton(EButtonNone), iShowLastMove(false), iMessage(-1),
	iGamesLeft(KTrialGames), iSeed(1), iNextType(ECgtAmericanCheckers), iNextTeam(0),
	iNextOpposition(KDefaultOpposition), iDisplayType(EDisplayTypeGamePlay)
	{
	static const TInt KDefaults[ELastValue] = { 0, 1, 0, 0, ECgtAmericanCheckers, KDefaultOpposition, 0, KTrialGames, 0 };
	memcpy(iValue, KDefaults, sizeof(iValue));
	memset(iStats, 0, sizeof(iStats));
	iScreen.iDisplayType = EDisplayTypeGamePlay;
	iScreen.iCursor = KNoSquare;
	iScreen.iShowPieceNames = false;
	iScreen.iFooterLine = -1;
	}

// ---- GL thread ----

void CGame::Init(const std::string& aServerPath, const std::string& aSessionPath, TInt aMode)
	{
	iServerPath = aServerPath;
	iSessionPath = aSessionPath;
	iTrial = aMode == 0;		// KInitEngineAsTrial
	iSeed = ((TUint)time(NULL) * 2654435761u) | 1;
	iResized = iPaused = false;
	iScreen.iCursor = KNoSquare;
	iStrings.clear();
	iScreen.iPieceLetter[0] = FirstLetter(Str(R_STR_PAWN));
	iScreen.iPieceLetter[1] = FirstLetter(Str(R_STR_KING));
	static const TInt KButtonText[EButtonFooter] = { R_STR_OPTIONS, R_STR_UNDO, R_STR_REDO, R_STR_BACK, R_STR_BUY_NOW };
	for (TInt i = 0; i < EButtonFooter; i++)
		iScreen.iButtonText[i] = Str(KButtonText[i]);
	std::string strings[KStringCount] = { Str(R_STR_NAME_PLAYER), Str(R_STR_NAME_PLAYER2), Str(R_STR_COMPUTER) };
	for (TInt i = 0; i < KComputerLevels; i++)
		strings[3 + i] = Str(R_STR_NAME_COMPUTER1 + i);
	const std::string& noName = Str(R_STR_PERSON_NO_NAME);
		{
		std::lock_guard<std::mutex> lock(iMutex);
		std::copy(strings, strings + KStringCount, iString);
		iNoName = noName;
		}
	LoadServer();
	iInitialised = true;
	if (!LoadSession() && !StartGame(ECgtAmericanCheckers, 0, KDefaultOpposition))
		{
		SetupGame(ECgtAmericanCheckers, 0, KDefaultOpposition);	// no trial game left
		iOver = true;
		}
	MaybeStartComputer();
	Update();
	}

void CGame::Resize(TInt aWidth, TInt aHeight)
	{
	iView.Resize(aWidth, aHeight);
	iResized = true;
	Update();
	}

void CGame::SetBitmapInfo(TInt aWhich, TInt aTextureId, TInt aWidth, TInt aHeight)
	{
	iView.SetBitmapInfo(aWhich, aTextureId, aWidth, aHeight);
	}

void CGame::Render()
	{
	if (!iInitialised || !iResized)
		return;
	if (iSearch.IsThinking() && !iPaused && iSearch.Step())
		PlayMove(iSearch.BestMove(), true);
	Update();
	iView.Render(iScreen);
	}

void CGame::KeyEvent(TInt aType, TInt aCode)
	{
	if (!iInitialised || aType != KKeyEventKeyDown)
		return;
	if (iScreen.iDisplayType != EDisplayTypeGamePlay)
		{
		if (aCode == EKeyEscape)
			iScreen.iDisplayType = EDisplayTypeGamePlay;
		}
	else switch (aCode)
		{
		case EKeyLeftArrow: case '4': MoveCursor(-1, 0); break;
		case EKeyRightArrow: case '6': MoveCursor(1, 0); break;
		case EKeyUpArrow: case '2': MoveCursor(0, -1); break;
		case EKeyDownArrow: case '8': MoveCursor(0, 1); break;
		case EKeyDevice3: case EKeyEnter: case EKeySpace: case '5':
			if (iScreen.iCursor == KNoSquare)
				MoveCursor(0, 0);
			else
				TapSquare(iScreen.iCursor);
			break;
		case '*': Step(-1); break;
		case '#': Step(1); break;
		}
	Update();
	}

// Board squares act on pointer down (and on the drop of a drag), buttons on pointer up
void CGame::PointerEvent(TInt aType, TInt aX, TInt aY)
	{
	if (!iInitialised || !iResized)
		return;
	TInt button = iView.HitButton(iScreen, aX, aY);
	TInt square = iScreen.iDisplayType == EDisplayTypeGamePlay && button == EButtonNone ?
		iView.HitSquare(iScreen, aX, aY) : KNoSquare;
	if (aType == EPointerDown)
		{
		iPressedButton = button;
		iDragSquare = KNoSquare;
		if (square != KNoSquare)
			{
			TapSquare(square);
			if (!iPath.empty() && iPath.back() == square)
				iDragSquare = square;
			}
		}
	else if (aType == EPointerUp)
		{
		if (button != EButtonNone && button == iPressedButton)
			PressButton(button);
		else if (iDragSquare != KNoSquare && square != KNoSquare && square != iDragSquare)
			TapSquare(square);
		iPressedButton = EButtonNone;
		iDragSquare = KNoSquare;
		}
	Update();
	}

void CGame::HandleCommand(TInt aCommand)
	{
	if (!iInitialised)
		return;
	switch (aCommand)
		{
		case 0: Save(); break;
		case 1: iPaused = true; break;
		case 2: iPaused = false; break;
		case 3: case 15: iScreen.iDisplayType = EDisplayTypeGamePlay; break;
		case 4:
			ShowScreen(EDisplayTypeCrossPromo, Str(R_STR_APP_TITLE),
				Str(R_STR_CROSS_PROMO_HEADER) + "\n" + Str(R_STR_CROSS_PROMO_FOOTER), true);
			break;
		case 5:
			if (!TrialCompleted())
				Platform::DisplayDialog(iOver ? EDialogNextGame : EDialogResign, 0);
			break;
		case 6:		// resigned: a loss for the owner, then the next game dialog
			if (!iOver)
				GameOver(EResultSide0Wins + 1 - iPlayerTeam, true);
			// fall through
		case 10:
			if (!TrialCompleted())
				Platform::DisplayDialog(EDialogNextGame, 0);
			break;
		case 8: Step((TInt)iMoves.size() - iDisplayed); break;
		case 9:
			if (!iOver)
				{
				iMoves.resize(iDisplayed);
				iPath.clear();
				MaybeStartComputer();
				}
			break;
		case 11:
			{
			TInt type, team, opposition;
				{
				std::lock_guard<std::mutex> lock(iMutex);
				type = iNextType, team = iNextTeam, opposition = iNextOpposition;
				}
			if (type >= 0 && type < ELastGameType && (team & ~1) == 0 && opposition >= 1 && opposition <= KComputerLevels + 1)
				StartGame(type, team, opposition);
			}
			break;
		case 12:
			if (iSearch.IsThinking())
				PlayMove(iSearch.BestMove(), true);
			break;
		case 13: iShowLastMove = true; break;
		case 18: ShowStatistics(); break;
		case 19:
			memset(iStats, 0, sizeof(iStats));
			Save();
			if (iScreen.iDisplayType == EDisplayTypeStatistics)
				ShowStatistics();
			break;
		case 21: iScreen.iShowPieceNames = !iScreen.iShowPieceNames; break;
		case 22:
			ShowScreen(EDisplayTypeCrossPromo, Str(KStrGameType1 + iGameType), Str(R_STR_GAME_INFO_1 + iGameType), false);
			break;
		case 24: case 25: case 26: case 27:
			{
			std::lock_guard<std::mutex> lock(iMutex);
			iValue[aCommand < 26 ? EValueLegalMoves : EValueNotation] = aCommand & 1;	// off, on / coordinate, checkers
			}
			break;
		}
	Update();
	}

void CGame::Externalize()
	{
	if (iInitialised)
		Save();
	}

// ---- UI thread ----

TInt CGame::DisplayType()
	{
	std::lock_guard<std::mutex> lock(iMutex);
	return iDisplayType;
	}

TInt CGame::Value(TInt aIndex)
	{
	std::lock_guard<std::mutex> lock(iMutex);
	return aIndex >= 0 && aIndex < ELastValue ? iValue[aIndex] : 0;
	}

void CGame::SetValue(TInt aIndex, TInt aValue, TInt aSecondValue)
	{
	std::lock_guard<std::mutex> lock(iMutex);
	if (aIndex == EValueNextGame)
		iNextTeam = aValue, iNextOpposition = aSecondValue;
	else if (aIndex == EValueGameType)
		iNextType = aValue;
	else if (aIndex >= EValueSoundLevel && aIndex <= EValueNotation)
		iValue[aIndex] = aValue != 0;
	}

std::string CGame::String(TInt aIndex)
	{
	std::lock_guard<std::mutex> lock(iMutex);
	if (aIndex < 0 || aIndex >= KStringCount)
		return std::string();
	return aIndex < 3 && iString[aIndex].empty() ? iNoName : iString[aIndex];
	}

void CGame::SetString(TInt aIndex, const std::string& aValue)
	{
	std::lock_guard<std::mutex> lock(iMutex);
	if (aIndex >= 0 && aIndex < 3)
		iString[aIndex] = aValue;
	}

// ---- Internals (GL thread) ----

const std::string& CGame::Str(TInt aId)
	{
	std::map<TInt, std::string>::iterator it = iStrings.find(aId);
	if (it == iStrings.end())
		it = iStrings.insert(std::make_pair(aId, Platform::LoadString(aId))).first;
	return it->second;
	}

void CGame::Sound(TInt aWhich)
	{
	if (Value(EValueSoundLevel) == 1)
		Platform::PlaySound(aWhich);
	}

void CGame::Update()
	{
	Refresh();
	std::lock_guard<std::mutex> lock(iMutex);
	iValue[EValueNextGame] = iPlayerTeam;
	iValue[EValueGameType] = iGameType;
	iValue[EValueOpposition] = iOpposition;
	iValue[EValueMoveNow] = iSearch.IsThinking();
	iValue[EValueGamesLeft] = iGamesLeft;
	iValue[EValueTrialCompleted] = TrialCompleted();
	iDisplayType = iScreen.iDisplayType;
	}

TBoard CGame::BoardAt(TInt aPly) const
	{
	TBoard board;
	CRules::Setup(board, iGameType);
	for (TInt i = 0; i < aPly; i++)
		CRules::MakeMove(board, iGameType, iMoves[i]);
	return board;
	}

TInt CGame::LegalMoves(const TBoard& aBoard)
	{
	return CRules::GenerateMoves(aBoard, iGameType, iLegal, KMaxMoves);
	}

TBool CGame::HumanToMove(const TBoard& aBoard) const
	{
	return iOpposition == 1 || aBoard.iSideToMove == iPlayerTeam;
	}

// Whether aMove goes on from the squares tapped so far
TBool CGame::Continues(const TMove& aMove) const
	{
	return aMove.iLength > (TInt)iPath.size() && std::equal(iPath.begin(), iPath.end(), aMove.iPath);
	}

std::string CGame::ShownName(TInt aSide)
	{
	return String(aSide == iPlayerTeam ? 0 : iOpposition == 1 ? 1 : 2);
	}

TBool CGame::TrialCompleted() const
	{
	return iTrial && iGamesLeft <= 0 && iOver;
	}

void CGame::SetupGame(TInt aType, TInt aTeam, TInt aOpposition)
	{
	StopComputer();
	iGameType = aType;
	iPlayerTeam = aTeam;
	iOpposition = aOpposition;
	iMoves.clear();
	iDisplayed = 0;
	iOver = false;
	iResult = EResultNone;
	iPath.clear();
	iDragSquare = KNoSquare;
	iShowLastMove = false;
	iMessage = -1;
	iScreen.iCursor = KNoSquare;
	iScreen.iDisplayType = EDisplayTypeGamePlay;
	}

// Starts a game, taking a trial game; false when none is left
TBool CGame::StartGame(TInt aType, TInt aTeam, TInt aOpposition)
	{
	if (iTrial && iGamesLeft <= 0)
		return false;
	SetupGame(aType, aTeam, aOpposition);
	if (aType == ECgtAmericanCheckers3Move)		// the first three plies at random
		{
		TBoard board = BoardAt(0);
		TInt count;
		while (iMoves.size() < 3 && (count = LegalMoves(board)) > 0)
			{
			iMoves.push_back(iLegal[CSearch::Random(iSeed) % count]);
			CRules::MakeMove(board, iGameType, iMoves.back());
			}
		iDisplayed = iMoves.size();
		}
	Sound(ESoundNewGame);
	if (iTrial)
		Platform::DisplayDialog(EDialogGamesLeft, --iGamesLeft);
	Save();
	MaybeStartComputer();
	return true;
	}

// Plays a move on the latest position
void CGame::PlayMove(TMove aMove, TBool aComputer)
	{
	StopComputer();
	iMoves.resize(iDisplayed);
	iMoves.push_back(aMove);
	iDisplayed = iMoves.size();
	iPath.clear();
	iDragSquare = KNoSquare;
	iShowLastMove = false;
	iMessage = -1;
	static const TInt KSounds[2][3] = { { 3, 1, 0 }, { 6, 5, 4 } };	// promotion, several, one capture
	Sound(aMove.iPromotes ? KSounds[aComputer][0] : aMove.iCaptureCount > 1 ? KSounds[aComputer][1] :
		aMove.iCaptureCount == 1 ? KSounds[aComputer][2] : ESoundPiecePlaced);
	TInt result = CRules::Result(BoardAt(iDisplayed), iGameType);
	if (result != EResultNone)
		GameOver(result, false);
	else
		MaybeStartComputer();
	}

void CGame::GameOver(TInt aResult, TBool aResigned)
	{
	StopComputer();
	iOver = true;
	iResult = aResult;
	iPath.clear();
	TInt winner = aResult == EResultSide0Wins ? 0 : aResult == EResultSide1Wins ? 1 : -1;
	if (iOpposition >= 2)
		iStats[iOpposition - 2][winner < 0 ? 2 : winner == iPlayerTeam ? 0 : 1]++;
	if (!aResigned)
		{
		Sound(ESoundGameOver);
		Platform::DialogMessage(winner < 0 ? Str(R_STR_GAME_DRAWN) :
			Format(Str(winner == iPlayerTeam ? R_STR_WIN_MSG : R_STR_LOSE_MSG), ShownName(winner)));
		Platform::DisplayDialog(EDialogGameOver, 0);
		}
	Save();
	}

// The computer starts thinking when it is to move on the latest position
void CGame::MaybeStartComputer()
	{
	if (iOver || iOpposition < 2 || iDisplayed != (TInt)iMoves.size() || iSearch.IsThinking())
		return;
	TBoard board = BoardAt(iDisplayed);
	if (!HumanToMove(board))
		iSearch.Start(board, iGameType, iOpposition - 1, CSearch::Random(iSeed));
	}

void CGame::StopComputer()
	{
	if (iSearch.IsThinking())
		iSearch.Stop();
	}

// A tap (or a key press) on a board square
void CGame::TapSquare(TInt aSquare)
	{
	if (iOver)
		return;
	if (iDisplayed < (TInt)iMoves.size())
		{
		Platform::DisplayDialog(EDialogResume, 0);
		return;
		}
	TBoard board = BoardAt(iDisplayed);
	if (!HumanToMove(board))
		return;
	TInt count = LegalMoves(board);
	TInt length = iPath.size();
	if (length)		// a landing square of the selected piece?
		{
		TInt fits = -1;
		for (TInt i = 0; i < count; i++)
			if (Continues(iLegal[i]) && iLegal[i].iPath[length] == aSquare && (fits < 0 || iLegal[i].iLength == length + 1))
				fits = i;
		if (fits >= 0 && iLegal[fits].iLength == length + 1)
			PlayMove(iLegal[fits], false);
		else if (fits >= 0)
			iPath.push_back(aSquare), iMessage = -1;
		else if (length > 1)
			Invalid(R_STR_INVALID_MOVE);
		if (fits >= 0 || length > 1)
			return;
		}
	TInt piece = board.iSquare[aSquare];
	TInt i = 0;
	while (i < count && iLegal[i].iPath[0] != aSquare)
		i++;
	if (piece == EPieceNone)
		Invalid(length ? R_STR_INVALID_MOVE : R_STR_NO_PIECE_ONSQ);
	else if (PieceSide(piece) != board.iSideToMove)
		Invalid(R_STR_INVALID_PIECE);
	else if (i == count)
		Invalid(R_STR_INVALID_MOVE);
	else
		iPath.assign(1, aSquare), iMessage = -1;
	}

void CGame::Invalid(TInt aMessage)
	{
	iMessage = aMessage;
	Sound(ESoundInvalidMove);
	}

// Undo (-1) or Redo (+1) of the displayed position
void CGame::Step(TInt aDelta)
	{
	TInt displayed = iDisplayed + aDelta;
	if (displayed < 0 || displayed > (TInt)iMoves.size())
		return;
	StopComputer();
	iDisplayed = displayed;
	iPath.clear();
	iMessage = -1;
	MaybeStartComputer();
	}

// Moves the key cursor by screen columns and rows (it starts at the bottom left)
void CGame::MoveCursor(TInt aDx, TInt aDy)
	{
	TInt size = iScreen.iBoard.iSize, last = size - 1, column = 0, row = last;
	TInt square = iScreen.iCursor;
	if (square != KNoSquare)
		{
		column = std::min(std::max((iScreen.iFlipped ? last - square % KMaxBoardSize : square % KMaxBoardSize) + aDx, 0), last);
		row = std::min(std::max((iScreen.iFlipped ? square / KMaxBoardSize : last - square / KMaxBoardSize) + aDy, 0), last);
		}
	iScreen.iCursor = iScreen.iFlipped ? row * KMaxBoardSize + last - column : (last - row) * KMaxBoardSize + column;
	}

void CGame::PressButton(TInt aButton)
	{
	switch (aButton)
		{
		case EButtonOptions: Platform::DisplayDialog(EDialogMenu, 0); break;
		case EButtonUndo: Step(-1); break;
		case EButtonRedo: Step(1); break;
		case EButtonBack: iScreen.iDisplayType = EDisplayTypeGamePlay; break;
		case EButtonBuyNow:
			if (iScreen.iBuyNow)
				Platform::DisplayMarketPlace(0);
			break;
		case EButtonFooter:
			if (iScreen.iFooterLine >= 0)
				Platform::DisplayMarketPlace(0);
			break;
		}
	}

// Statistics (3) or information (5) screen: a title and paragraphs (one a line of aText)
void CGame::ShowScreen(TInt aType, const std::string& aTitle, const std::string& aText, TBool aFooter)
	{
	iScreen.iDisplayType = aType;
	iScreen.iTitle = aTitle;
	iScreen.iLines.clear();
	for (size_t start = 0, end = 0; end != std::string::npos && !aText.empty(); start = end + 1)
		{
		end = aText.find('\n', start);
		iScreen.iLines.push_back(aText.substr(start, end - start));
		}
	iScreen.iFooterLine = aFooter ? (TInt)iScreen.iLines.size() - 1 : -1;
	}

void CGame::ShowStatistics()
	{
	std::string text;
	char line[256];
	for (TInt level = 0; level < KComputerLevels; level++)
		{
		const TInt* stats = iStats[level];
		TInt played = stats[0] + stats[1] + stats[2];
		if (!played)
			continue;
		snprintf(line, sizeof(line), "%s%s %d: %s %d, %s %d, %s %d, %s %d", text.empty() ? "" : "\n",
			Str(R_STR_STATS_LEVEL).c_str(), level + 1, Str(R_STR_STATS_WON).c_str(), stats[0],
			Str(R_STR_STATS_LOST).c_str(), stats[1], Str(R_STR_STATS_DRAWN).c_str(), stats[2],
			Str(R_STR_STATS_WINPERCENT).c_str(), (TInt)(stats[0] * 100LL / played));
		text += line;
		}
	ShowScreen(EDisplayTypeStatistics, Str(R_STR_STATS_TITLE), text, false);
	}

// Brings the board fields of iScreen up to date
void CGame::Refresh()
	{
	TBoard board = BoardAt(iDisplayed);
	iScreen.iBoard = board;
	if (iPath.size() > 1)		// the piece stands on its last landing square while it captures
		{
		TInt8 piece = board.iSquare[iPath[0]];
		iScreen.iBoard.iSquare[iPath[0]] = EPieceNone;
		iScreen.iBoard.iSquare[iPath.back()] = piece;
		}
	iScreen.iFlipped = iPlayerTeam == 1;
	iScreen.iSideTeam[0] = CRules::FirstMoverTeam(iGameType);
	iScreen.iSideTeam[1] = 1 - iScreen.iSideTeam[0];
	for (TInt side = 0; side < 2; side++)
		iScreen.iSideName[side] = ShownName(side);
	iScreen.iSelected = iPath.empty() ? KNoSquare : iPath.back();
	iScreen.iHighlights.clear();
	if (iShowLastMove && iDisplayed > 0)
		iScreen.iHighlights.assign(iMoves[iDisplayed - 1].iPath, iMoves[iDisplayed - 1].iPath + iMoves[iDisplayed - 1].iLength);
	if (!iPath.empty() && Value(EValueLegalMoves))
		{
		TInt count = LegalMoves(board);
		for (TInt i = 0; i < count; i++)
			if (Continues(iLegal[i]))
				iScreen.iHighlights.push_back(iLegal[i].iPath[iPath.size()]);
		}
	iScreen.iStatus.clear();
	if (iMessage >= 0)
		iScreen.iStatus = Str(iMessage);
	else if (iDisplayed > 0)
		{
		char text[KMaxPath * 4];
		CRules::FormatMove(iMoves[iDisplayed - 1], board.iSize, Value(EValueNotation), text, sizeof(text));
		iScreen.iStatus = text;
		}
	iScreen.iBuyNow = TrialCompleted();
	}

// ---- Files ----

void CGame::Save()
	{
	TWriter server;
	server.Int(KServerMagic);
	server.Int(KFileVersion);
	for (TInt i = EValueSoundLevel; i <= EValueNotation; i++)
		server.Int(Value(i));
	server.Int(iScreen.iShowPieceNames);
	server.Int(iGamesLeft);
		{
		std::lock_guard<std::mutex> lock(iMutex);
		for (TInt i = 0; i < 3; i++)
			server.Text(iString[i]);
		}
	for (TInt i = 0; i < KComputerLevels * 3; i++)
		server.Int(iStats[i / 3][i % 3]);
	server.Save(iServerPath);

	TWriter session;
	TInt values[] = { KSessionMagic, KFileVersion, iGameType, iPlayerTeam, iOpposition, iOver, iResult,
		iGamesLeft, iDisplayed, (TInt)iMoves.size() };
	for (TInt value : values)
		session.Int(value);
	for (const TMove& move : iMoves)
		{
		session.Int(move.iLength);
		for (TInt i = 0; i < move.iLength; i++)
			session.Int(move.iPath[i]);
		}
	session.Save(iSessionPath);
	}

// Settings, names, statistics and the trial count; defaults for a missing or damaged file
void CGame::LoadServer()
	{
	TReader in(iServerPath);
	in.Int(KServerMagic, KServerMagic);
	in.Int(KFileVersion, KFileVersion);
	TInt values[3], stats[KComputerLevels * 3];
	for (TInt i = 0; i < 3; i++)
		values[i] = in.Int(0, 1);
	TBool pieceNames = in.Int(0, 1);
	TInt gamesLeft = in.Int(0, KTrialGames);
	std::string names[3];
	for (TInt i = 0; i < 3; i++)
		names[i] = in.Text();
	for (TInt i = 0; i < KComputerLevels * 3; i++)
		stats[i] = in.Int(0, KMaxStat);
	TBool ok = in.AtEnd();
	iScreen.iShowPieceNames = ok && pieceNames;
	iGamesLeft = ok ? gamesLeft : KTrialGames;
	for (TInt i = 0; i < KComputerLevels * 3; i++)
		iStats[i / 3][i % 3] = ok ? stats[i] : 0;
	std::lock_guard<std::mutex> lock(iMutex);
	iValue[EValueSoundLevel] = ok ? values[0] : 1;
	iValue[EValueLegalMoves] = ok ? values[1] : 0;
	iValue[EValueNotation] = ok ? values[2] : 0;
	for (TInt i = 0; ok && i < 3; i++)		// else the defaults Init set
		iString[i] = names[i];
	}

// The game in progress, replayed move by move; false for a missing or damaged file
TBool CGame::LoadSession()
	{
	TReader in(iSessionPath);
	in.Int(KSessionMagic, KSessionMagic);
	in.Int(KFileVersion, KFileVersion);
	TInt type = in.Int(0, ELastGameType - 1), team = in.Int(0, 1), opposition = in.Int(1, KComputerLevels + 1);
	TInt over = in.Int(0, 1), result = in.Int(EResultNone, EResultDraw), gamesLeft = in.Int(0, KTrialGames);
	TInt displayed = in.Int(0, KMaxPlies), count = in.Int(displayed, KMaxPlies);
	std::vector<TMove> moves;
	TBoard board;
	CRules::Setup(board, type);
	while (in.Ok() && (TInt)moves.size() < count && CRules::Result(board, type) == EResultNone)
		{
		TInt length = in.Int(2, KMaxPath), i = 0, legal = CRules::GenerateMoves(board, type, iLegal, KMaxMoves);
		TInt8 path[KMaxPath];
		for (TInt j = 0; j < length; j++)
			path[j] = in.Int(0, KMaxSquares - 1);
		while (i < legal && (iLegal[i].iLength != length || !std::equal(path, path + length, iLegal[i].iPath)))
			i++;
		if (i == legal)
			return false;
		moves.push_back(iLegal[i]);
		CRules::MakeMove(board, type, iLegal[i]);
		}
	TInt end = CRules::Result(board, type);
	if (!in.AtEnd() || (TInt)moves.size() != count || over != (result != EResultNone) || (end != EResultNone && result != end))
		return false;
	SetupGame(type, team, opposition);
	iMoves = moves;
	iDisplayed = displayed;
	iOver = over;
	iResult = result;
	iGamesLeft = std::min(iGamesLeft, gamesLeft);
	return true;
	}
