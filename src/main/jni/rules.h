// rules.h - the rules of the 13 checkers game types: board, move generation, moves, results,
// notation. Pure C++: no JNI, no GL (the C++ rules tests link it alone).
#ifndef RULES_H
#define RULES_H

typedef int TInt;
typedef unsigned int TUint;
typedef bool TBool;
typedef signed char TInt8;

// Game types, in the order of the game type dialog (CheckersV's ECgt* constants)
enum TGameType
	{
	ECgtAmericanCheckers = 0,
	ECgtAmericanCheckers3Move,
	ECgtCheckersNoForcedCaptures,
	ECgtEnglishDraughts,
	ECgtInternationalCheckers,
	ECgtBrazilianCheckers,
	ECgtCzechCheckers,
	ECgtItalianCheckers,
	ECgtPortugeseCheckers,
	ECgtRussianCheckers,
	ECgtSpanishCheckers,
	ECgtAmericanPoolCheckers,
	ECgtSuicideCheckers,
	ELastGameType
	};

// Squares are numbered KMaxBoardSize * row + column for both board sizes. Row 0 is the home row
// of side 0 (the side that moves first), column 0 its left; dark (playable) squares have
// (row + column) even. Side 0 men move towards higher rows.
const TInt KMaxBoardSize = 10;
const TInt KMaxSquares = KMaxBoardSize * KMaxBoardSize;
const TInt KNoSquare = -1;

// Square contents
enum TPiece
	{
	EPieceNone = 0,
	EPieceMan0,		// man of side 0
	EPieceKing0,	// king of side 0
	EPieceMan1,		// man of side 1
	EPieceKing1		// king of side 1
	};

inline TInt PieceSide(TInt aPiece) { return (aPiece - 1) / 2; }	// 0 or 1 (not for EPieceNone)
inline TBool PieceIsKing(TInt aPiece) { return aPiece == EPieceKing0 || aPiece == EPieceKing1; }

// 50 plies in a row without a capture or a man's move draw the game
const TInt KDrawQuietPlies = 50;

class TBoard
	{
public:
	TInt iSize;						// 8 or 10
	TInt8 iSquare[KMaxSquares];		// TPiece per square
	TInt iSideToMove;				// 0 or 1
	TInt iQuietPlies;				// plies since the last capture or man's move
	};

const TInt KMaxPath = 24;

class TMove
	{
public:
	TInt iLength;					// squares in iPath: the start square, then each landing square
	TInt8 iPath[KMaxPath];
	TInt iCaptureCount;				// pieces captured, iCaptured[0..iCaptureCount-1]
	TInt8 iCaptured[KMaxPath];
	TBool iPromotes;				// the man becomes a king
	};

const TInt KMaxMoves = 256;

enum TGameResult
	{
	EResultNone = 0,				// the game goes on
	EResultSide0Wins,
	EResultSide1Wins,
	EResultDraw
	};

enum TNotation
	{
	ENotationCoordinate = 0,		// c3-d4, c3xe5
	ENotationCheckers = 1			// 11-15, 22x15
	};

class CRules
	{
public:
	static TInt BoardSize(TInt aGameType);
	// Kings move and capture any distance along a diagonal
	static TBool HasFlyingKings(TInt aGameType);
	// Team that moves first: 0 the home team (dark) in types 0-3, 11 and 12, else 1 (opposition, light)
	static TInt FirstMoverTeam(TInt aGameType);
	// The starting position, side 0 to move
	static void Setup(TBoard& aBoard, TInt aGameType);
	// All legal moves of the side to move (captures complete, the type's priorities applied);
	// returns the count written to aMoves (at most aMax)
	static TInt GenerateMoves(const TBoard& aBoard, TInt aGameType, TMove* aMoves, TInt aMax);
	// Plays a legal move: captured pieces removed, promotion, iQuietPlies, side to move toggled
	static void MakeMove(TBoard& aBoard, TInt aGameType, const TMove& aMove);
	// The result with the side to move about to play (no piece or no move loses, Suicide wins;
	// KDrawQuietPlies draws)
	static TGameResult Result(const TBoard& aBoard, TInt aGameType);
	// The move as text in the given notation on a board of aBoardSize, e.g. "c3-d4" or "22x15"
	static void FormatMove(const TMove& aMove, TInt aBoardSize, TInt aNotation, char* aBuf, TInt aBufLen);
	};

#endif
