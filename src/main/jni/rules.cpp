// rules.cpp - the rules of the 13 game types (see rules.h)
#include <cstdio>
#include <cstring>
#include "rules.h"

namespace
	{
	const TInt KDirRow[4] = { 1, 1, -1, -1 };
	const TInt KDirCol[4] = { -1, 1, -1, 1 };

	TBool MenCaptureBackwards(TInt aType)
		{
		return aType == ECgtInternationalCheckers || aType == ECgtBrazilianCheckers
			|| aType == ECgtRussianCheckers || aType == ECgtAmericanPoolCheckers;
		}

	// Generates the moves of one position; the capture priorities are kept with a key per move:
	// a better key drops the moves found so far, a worse one is not kept
	class TGenerator
		{
	public:
		TGenerator(const TBoard& aBoard, TInt aGameType, TMove* aMoves, TInt aMax);
		TInt Generate();
		TBool HasMove();
	private:
		TBool OnBoard(TInt aRow, TInt aCol) const { return aRow >= 0 && aCol >= 0 && aRow < iSize && aCol < iSize; }
		TBool Jumps(TInt aSq, TBool aKing, TBool aProbe);
		void Land(TInt aSq, TBool aKing);
		TBool Steps(TInt aSq, TBool aProbe);
		void Add();
	private:
		TBoard iBoard;					// working copy: the moving piece lifted, captured pieces stay
		TInt iGameType;
		TInt iSize;
		TInt iSide;
		TInt iForward;
		TInt iLastRow;
		TBool iFlying;
		TBool iBackwards;
		TBool iTaken[KMaxSquares];
		TBool iPromoted;				// Russian: promoted mid-capture
		TInt iMover;					// the moving piece
		TMove iMove;
		TMove* iMoves;
		TInt iMax;
		TInt iCount;
		TInt iBestKey;
		};

	TGenerator::TGenerator(const TBoard& aBoard, TInt aGameType, TMove* aMoves, TInt aMax)
		: iBoard(aBoard), iGameType(aGameType), iSize(aBoard.iSize), iSide(aBoard.iSideToMove),
		iForward(aBoard.iSideToMove ? -1 : 1), iLastRow(aBoard.iSideToMove ? 0 : aBoard.iSize - 1),
		iFlying(CRules::HasFlyingKings(aGameType)), iBackwards(MenCaptureBackwards(aGameType)),
		iPromoted(false), iMover(EPieceNone), iMoves(aMoves), iMax(aMax), iCount(0), iBestKey(-1)
		{
		memset(iTaken, 0, sizeof(iTaken));
		memset(&iMove, 0, sizeof(iMove));
		}

	// Tries every capture from aSq; with aProbe only tells whether there is one
	TBool TGenerator::Jumps(TInt aSq, TBool aKing, TBool aProbe)
		{
		TBool found = false;
		for (TInt d = 0; d < 4; d++)
			{
			if (!aKing && !iBackwards && KDirRow[d] != iForward)
				continue;
			TInt row = aSq / KMaxBoardSize + KDirRow[d], col = aSq % KMaxBoardSize + KDirCol[d];
			if (aKing && iFlying)
				while (OnBoard(row, col) && iBoard.iSquare[row * KMaxBoardSize + col] == EPieceNone)
					row += KDirRow[d], col += KDirCol[d];
			if (!OnBoard(row, col))
				continue;
			TInt victim = row * KMaxBoardSize + col, piece = iBoard.iSquare[victim];
			if (piece == EPieceNone || PieceSide(piece) == iSide || iTaken[victim])
				continue;
			if (!aKing && iGameType == ECgtItalianCheckers && PieceIsKing(piece))
				continue;
			TInt land[KMaxBoardSize], lands = 0;
			for (row += KDirRow[d], col += KDirCol[d]; OnBoard(row, col) && iBoard.iSquare[row * KMaxBoardSize + col] == EPieceNone; row += KDirRow[d], col += KDirCol[d])
				{
				land[lands++] = row * KMaxBoardSize + col;
				if (!aKing || !iFlying)
					break;
				}
			if (lands == 0)
				continue;
			if (aProbe)
				return true;
			found = true;
			iTaken[victim] = true;
			iMove.iCaptured[iMove.iCaptureCount++] = victim;
			// a flying king goes on from the landing squares that allow it, if any
			TBool goOn[KMaxBoardSize];
			TInt goes = 0;
			for (TInt i = 0; i < lands && lands > 1; i++)
				goes += (goOn[i] = Jumps(land[i], aKing, true));
			for (TInt i = 0; i < lands; i++)
				if (goes == 0 || goOn[i])
					Land(land[i], aKing);
			iMove.iCaptureCount--;
			iTaken[victim] = false;
			}
		return found;
		}

	void TGenerator::Land(TInt aSq, TBool aKing)
		{
		iMove.iPath[iMove.iLength++] = aSq;
		TBool promote = !aKing && aSq / KMaxBoardSize == iLastRow;
		TBool wasPromoted = iPromoted;
		TBool goOn = !promote || iGameType == ECgtInternationalCheckers || iGameType == ECgtBrazilianCheckers;
		if (promote && iGameType == ECgtRussianCheckers)
			iPromoted = aKing = goOn = true;
		if (!goOn || iMove.iLength >= KMaxPath || !Jumps(aSq, aKing, false))
			{
			iMove.iPromotes = iPromoted || promote;
			Add();
			}
		iPromoted = wasPromoted;
		iMove.iLength--;
		}

	// Moves without capture from aSq (or with aProbe, whether there is one)
	TBool TGenerator::Steps(TInt aSq, TBool aProbe)
		{
		TBool king = PieceIsKing(iBoard.iSquare[aSq]);
		for (TInt d = 0; d < 4; d++)
			{
			if (!king && KDirRow[d] != iForward)
				continue;
			TInt row = aSq / KMaxBoardSize + KDirRow[d], col = aSq % KMaxBoardSize + KDirCol[d];
			for (; OnBoard(row, col) && iBoard.iSquare[row * KMaxBoardSize + col] == EPieceNone; row += KDirRow[d], col += KDirCol[d])
				{
				if (aProbe)
					return true;
				iMove.iLength = 2;
				iMove.iPath[0] = aSq;
				iMove.iPath[1] = row * KMaxBoardSize + col;
				iMove.iCaptureCount = 0;
				iMove.iPromotes = !king && row == iLastRow;
				Add();
				if (!king || !iFlying)
					break;
				}
			}
		return false;
		}

	void TGenerator::Add()
		{
		TInt key = 0;
		if (iMove.iCaptureCount > 0)
			{
			TInt kings = 0, first = 31, count = iMove.iCaptureCount, byKing = PieceIsKing(iMover);
			for (TInt i = count - 1; i >= 0; i--)
				if (PieceIsKing(iBoard.iSquare[iMove.iCaptured[i]]))
					kings++, first = i;
			switch (iGameType)
				{
			case ECgtInternationalCheckers: case ECgtBrazilianCheckers: case ECgtPortugeseCheckers:
				key = count;
				break;
			case ECgtCzechCheckers:
				key = byKing;
				break;
			case ECgtItalianCheckers:
				key = ((count * 2 + byKing) * 32 + kings) * 32 + 31 - first;
				break;
			case ECgtSpanishCheckers:
				key = count * 32 + kings;
				break;
			default:
				break;
				}
			}
		if (key < iBestKey)
			return;
		if (key > iBestKey)
			iBestKey = key, iCount = 0;
		if (iCount < iMax)
			iMoves[iCount++] = iMove;
		}

	TInt TGenerator::Generate()
		{
		for (TInt sq = 0; sq < KMaxSquares; sq++)
			{
			iMover = iBoard.iSquare[sq];
			if (iMover == EPieceNone || PieceSide(iMover) != iSide)
				continue;
			iBoard.iSquare[sq] = EPieceNone;
			iMove.iLength = 1;
			iMove.iPath[0] = sq;
			Jumps(sq, PieceIsKing(iMover), false);
			iBoard.iSquare[sq] = iMover;
			}
		if (iBestKey < 0 || iGameType == ECgtCheckersNoForcedCaptures)
			for (TInt sq = 0; sq < KMaxSquares; sq++)
				if (iBoard.iSquare[sq] != EPieceNone && PieceSide(iBoard.iSquare[sq]) == iSide)
					iMover = iBoard.iSquare[sq], Steps(sq, false);
		return iCount;
		}

	TBool TGenerator::HasMove()
		{
		for (TInt sq = 0; sq < KMaxSquares; sq++)
			{
			TInt piece = iBoard.iSquare[sq];
			if (piece != EPieceNone && PieceSide(piece) == iSide && (Steps(sq, true) || Jumps(sq, PieceIsKing(piece), true)))
				return true;
			}
		return false;
		}
	}

TInt CRules::BoardSize(TInt aGameType)
	{
	return aGameType == ECgtInternationalCheckers ? 10 : 8;
	}

TBool CRules::HasFlyingKings(TInt aGameType)
	{
	return aGameType >= ECgtInternationalCheckers && aGameType != ECgtItalianCheckers && aGameType != ECgtSuicideCheckers;
	}

TInt CRules::FirstMoverTeam(TInt aGameType)
	{
	return aGameType <= ECgtEnglishDraughts || aGameType >= ECgtAmericanPoolCheckers ? 0 : 1;
	}

void CRules::Setup(TBoard& aBoard, TInt aGameType)
	{
	memset(&aBoard, 0, sizeof(aBoard));
	aBoard.iSize = BoardSize(aGameType);
	TInt rows = aBoard.iSize / 2 - 1;
	for (TInt row = 0; row < aBoard.iSize; row++)
		for (TInt col = row % 2; col < aBoard.iSize; col += 2)
			if (row < rows || row >= aBoard.iSize - rows)
				aBoard.iSquare[row * KMaxBoardSize + col] = row < rows ? EPieceMan0 : EPieceMan1;
	}

TInt CRules::GenerateMoves(const TBoard& aBoard, TInt aGameType, TMove* aMoves, TInt aMax)
	{
	TGenerator gen(aBoard, aGameType, aMoves, aMax);
	return gen.Generate();
	}

void CRules::MakeMove(TBoard& aBoard, TInt /*aGameType*/, const TMove& aMove)
	{
	TInt from = aMove.iPath[0], to = aMove.iPath[aMove.iLength - 1], piece = aBoard.iSquare[from];
	TBool man = !PieceIsKing(piece);
	for (TInt i = 0; i < aMove.iCaptureCount; i++)
		aBoard.iSquare[aMove.iCaptured[i]] = EPieceNone;
	aBoard.iSquare[from] = EPieceNone;
	aBoard.iSquare[to] = aMove.iPromotes && man ? piece + 1 : piece;
	aBoard.iQuietPlies = man || aMove.iCaptureCount > 0 ? 0 : aBoard.iQuietPlies + 1;
	aBoard.iSideToMove ^= 1;
	}

TGameResult CRules::Result(const TBoard& aBoard, TInt aGameType)
	{
	TGenerator gen(aBoard, aGameType, NULL, 0);
	if (!gen.HasMove())
		return (aBoard.iSideToMove == 0) == (aGameType == ECgtSuicideCheckers) ? EResultSide0Wins : EResultSide1Wins;
	return aBoard.iQuietPlies >= KDrawQuietPlies ? EResultDraw : EResultNone;
	}

void CRules::FormatMove(const TMove& aMove, TInt aBoardSize, TInt aNotation, char* aBuf, TInt aBufLen)
	{
	TInt len = 0;
	aBuf[0] = 0;
	for (TInt i = 0; i < aMove.iLength && len < aBufLen; i++)
		{
		TInt row = aMove.iPath[i] / KMaxBoardSize, col = aMove.iPath[i] % KMaxBoardSize;
		const char* sep = i == 0 ? "" : aMove.iCaptureCount > 0 ? "x" : "-";
		len += aNotation == ENotationCheckers
			? snprintf(aBuf + len, aBufLen - len, "%s%d", sep, row * (aBoardSize / 2) + col / 2 + 1)
			: snprintf(aBuf + len, aBufLen - len, "%s%c%d", sep, 'a' + col, row + 1);
		}
	}
