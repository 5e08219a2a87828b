// search.cpp - the computer opponent (see search.h)
#include <cstring>
#include "search.h"

namespace
	{
	typedef unsigned long long TUint64;
	const TInt KWin = 1000000;			// a win at the root; minus the plies to it
	const TInt KInfinity = 2000000;
	const TInt KMaxPly = 64;			// captures are searched beyond the depth up to here
	const TInt KStackMoves = 4096;
	const TInt KStepNodes = 1500000;	// a step that needs more gives up and ends the thinking
	const TInt KTableBits = 17;			// transposition table entries: 2^17
	const TInt KNearWin = KWin - 1000;
	enum { EBoundExact, EBoundLower, EBoundUpper };

	// Random keys per piece and square (Zobrist hashing)
	TUint64 gKeys[5][KMaxSquares];
	TUint64 Hash(const TBoard& aBoard)
		{
		if (gKeys[1][0] == 0)
			{
			TUint64 x = 0x2545F4914F6CDD1Dull;
			for (TInt i = 0; i < 5 * KMaxSquares; i++)
				x ^= x << 13, x ^= x >> 7, x ^= x << 17, gKeys[i / KMaxSquares][i % KMaxSquares] = x;
			}
		TUint64 hash = aBoard.iSideToMove ? gKeys[0][0] : 0;
		for (TInt sq = 0; sq < KMaxSquares; sq++)
			hash ^= aBoard.iSquare[sq] ? gKeys[aBoard.iSquare[sq]][sq] : 0;
		return hash;
		}

	inline TInt Max(TInt aA, TInt aB) { return aA > aB ? aA : aB; }

	TInt MoveKey(const TMove& aMove)
		{
		return aMove.iPath[0] * KMaxSquares + aMove.iPath[aMove.iLength - 1];
		}

	// Moves the move with aKey to the front, if it is there
	void ToFront(TMove* aMoves, TInt aCount, TInt aKey)
		{
		for (TInt i = 1; i < aCount; i++)
			if (MoveKey(aMoves[i]) == aKey)
				{
				TMove move = aMoves[i];
				memmove(aMoves + 1, aMoves, i * sizeof(TMove));
				aMoves[0] = move;
				return;
				}
		}
	}

CSearch::CSearch()
	: iThinking(false), iGameType(0), iMaxDepth(0), iDepth(0), iSeed(1), iPly(0), iTop(0), iNodes(0), iAborted(false)
	{
	memset(&iRoot, 0, sizeof(iRoot));
	memset(&iBestMove, 0, sizeof(iBestMove));
	memset(iKiller, 0, sizeof(iKiller));
	}

void CSearch::Start(const TBoard& aBoard, TInt aGameType, TInt aLevel, TUint aSeed)
	{
	iStack.resize(KStackMoves);
	iHistory.assign(KMaxSquares * KMaxSquares, 0);
	iTable.assign(1 << KTableBits, TEntry());
	iRoot = aBoard;
	iGameType = aGameType;
	iMaxDepth = aLevel / 2 + 1;
	iDepth = 0;
	iSeed = aSeed ? aSeed : 0x9E3779B9u;
	iThinking = true;
	memset(iKiller, 0, sizeof(iKiller));
	TInt count = CRules::GenerateMoves(iRoot, iGameType, &iStack[0], KMaxMoves);
	if (count > 0)
		iBestMove = iStack[Random(iSeed) % count];
	}

TBool CSearch::Step()
	{
	if (iDepth >= iMaxDepth)
		return true;
	iDepth++;
	TMove* moves = &iStack[0];
	TInt count = CRules::GenerateMoves(iRoot, iGameType, moves, KMaxMoves);
	ToFront(moves, count, MoveKey(iBestMove));
	iTop = count;
	iNodes = 0;
	iAborted = false;
	TInt best = -KInfinity, ties = 0;
	for (TInt i = 0; i < count && !iAborted; i++)
		{
		TBoard board = iRoot;
		CRules::MakeMove(board, iGameType, moves[i]);
		iPly = 1;
		// a window from just below the best so far tells equal moves from worse ones
		TInt score = i == 0 ? best : -Search(board, iDepth - 1, -best, 1 - best);
		if (score >= best)
			score = -Search(board, iDepth - 1, -KInfinity, 1 - best);
		if (iAborted)
			break;
		if (score > best)
			best = score, ties = 0;
		if (score == best && Random(iSeed) % ++ties == 0)
			iBestMove = moves[i];
		}
	if (iAborted)
		iMaxDepth = iDepth;
	return iDepth >= iMaxDepth;
	}

TBool CSearch::IsThinking() const
	{
	return iThinking;
	}

const TMove& CSearch::BestMove() const
	{
	return iBestMove;
	}

void CSearch::Stop()
	{
	iThinking = false;
	}

TInt CSearch::Evaluate(const TBoard& aBoard, TInt aGameType)
	{
	TBool flying = CRules::HasFlyingKings(aGameType);
	TInt score = 0;
	for (TInt sq = 0; sq < KMaxSquares; sq++)
		{
		TInt piece = aBoard.iSquare[sq];
		if (piece == EPieceNone)
			continue;
		TInt side = PieceSide(piece), row = sq / KMaxBoardSize;
		TInt value = PieceIsKing(piece) ? (flying ? 400 : 250) : 100 + 3 * (side ? aBoard.iSize - 1 - row : row);
		score += side == aBoard.iSideToMove ? value : -value;
		}
	return aGameType == ECgtSuicideCheckers ? -score : score;
	}

// Negamax alpha-beta; below the depth only captures go on (all of them where capture is forced)
TInt CSearch::Search(const TBoard& aBoard, TInt aDepth, TInt aAlpha, TInt aBeta)
	{
	if (++iNodes > KStepNodes)
		iAborted = true;
	if (iAborted || iTop > KStackMoves - KMaxMoves)
		return Evaluate(aBoard, iGameType);
	TMove* moves = &iStack[iTop];
	TInt count = CRules::GenerateMoves(aBoard, iGameType, moves, KMaxMoves);
	if (count == 0 || aBoard.iQuietPlies >= KDrawQuietPlies)
		{
		TGameResult result = CRules::Result(aBoard, iGameType);
		return result == EResultDraw ? 0 : result == EResultSide0Wins + aBoard.iSideToMove ? KWin - iPly : iPly - KWin;
		}
	TInt best = -KInfinity, alpha = aAlpha, tableMove = -1;
	TEntry* entry = NULL;
	TUint64 hash = 0;
	if (aDepth > 0)
		{
		hash = Hash(aBoard);
		entry = &iTable[hash & ((1 << KTableBits) - 1)];
		if (entry->iHash == hash)
			{
			tableMove = entry->iMove;
			TInt score = entry->iScore;
			score += score > KNearWin ? -iPly : score < -KNearWin ? iPly : 0;
			if (entry->iDepth >= aDepth && (entry->iBound == EBoundExact
				|| (entry->iBound == EBoundLower && score >= aBeta) || (entry->iBound == EBoundUpper && score <= aAlpha)))
				return score;
			}
		}
	else
		{
		if (moves[0].iCaptureCount == 0 || iPly >= KMaxPly - 1)
			return Evaluate(aBoard, iGameType);
		if (iGameType == ECgtCheckersNoForcedCaptures)
			{
			// captures are optional: standing pat is one choice
			best = Evaluate(aBoard, iGameType);
			if (best >= aBeta)
				return best;
			aAlpha = Max(aAlpha, best);
			while (moves[count - 1].iCaptureCount == 0)
				count--;
			}
		}
	// captures first, then the killer, then by history
	for (TInt i = 1; i < count; i++)
		{
		TMove move = moves[i];
		TInt value = iHistory[MoveKey(move)], j = i;
		for (; j > 0 && (moves[j - 1].iCaptureCount > 0) == (move.iCaptureCount > 0) && iHistory[MoveKey(moves[j - 1])] < value; j--)
			moves[j] = moves[j - 1];
		moves[j] = move;
		}
	if (moves[0].iCaptureCount == 0)
		ToFront(moves, count, iKiller[iPly]);
	ToFront(moves, count, tableMove);
	iTop += count;
	TInt bestMove = -1;
	for (TInt i = 0; i < count; i++)
		{
		TBoard board = aBoard;
		CRules::MakeMove(board, iGameType, moves[i]);
		iPly++;
		// principal variation search: the first move with the full window, the others with a null one
		TInt score = i == 0 ? 0 : -Search(board, aDepth - 1, -aAlpha - 1, -aAlpha);
		if (i == 0 || (score > aAlpha && score < aBeta))
			score = -Search(board, aDepth - 1, -aBeta, -aAlpha);
		iPly--;
		if (score > best)
			{
			best = score;
			bestMove = MoveKey(moves[i]);
			if (score > aAlpha)
				aAlpha = score;
			if (aAlpha >= aBeta)
				{
				iKiller[iPly] = MoveKey(moves[i]);
				iHistory[MoveKey(moves[i])] += aDepth > 0 ? aDepth * aDepth : 1;
				break;
				}
			}
		}
	iTop -= count;
	if (entry && !iAborted)
		{
		entry->iHash = hash;
		entry->iScore = best + (best > KNearWin ? iPly : best < -KNearWin ? -iPly : 0);
		entry->iDepth = aDepth;
		entry->iBound = best <= alpha ? EBoundUpper : best >= aBeta ? EBoundLower : EBoundExact;
		entry->iMove = bestMove;
		}
	return best;
	}

TUint CSearch::Random(TUint& aSeed)
	{
	aSeed ^= aSeed << 13;
	aSeed ^= aSeed >> 17;
	aSeed ^= aSeed << 5;
	return aSeed;
	}
