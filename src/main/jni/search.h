// search.h - the computer opponent: alpha-beta search over CRules, deepened one ply per step.
// Pure C++: no JNI, no GL.
#ifndef SEARCH_H
#define SEARCH_H

#include <vector>
#include "rules.h"

class CSearch
	{
public:
	CSearch();
	// Begins thinking about aBoard (which must have a legal move) for a computer of aLevel
	// (1..22): the search goes to aLevel / 2 + 1 plies.
	void Start(const TBoard& aBoard, TInt aGameType, TInt aLevel, TUint aSeed);
	// Searches one ply deeper than the last step; returns ETrue once the level's depth is reached
	TBool Step();
	// Whether Start was called and the best move not yet taken with Stop
	TBool IsThinking() const;
	// The best move found so far (after Start, a legal move even before the first Step);
	// equal moves are chosen at random
	const TMove& BestMove() const;
	// Ends the thinking
	void Stop();
	// Static evaluation of aBoard for its side to move (positive is good for that side)
	static TInt Evaluate(const TBoard& aBoard, TInt aGameType);
	// The next number of the xorshift generator whose state is aSeed (not 0)
	static TUint Random(TUint& aSeed);

private:
	typedef unsigned long long TUint64;
	class TEntry						// a transposition table entry
		{
	public:
		TUint64 iHash;
		TInt iScore;
		TInt iMove;						// the best move's from * KMaxSquares + to, or -1
		TInt8 iDepth;
		TInt8 iBound;
		};
	TInt Search(const TBoard& aBoard, TInt aDepth, TInt aAlpha, TInt aBeta);

private:
	TBool iThinking;
	TBoard iRoot;
	TInt iGameType;
	TInt iMaxDepth;
	TInt iDepth;
	TUint iSeed;
	TMove iBestMove;
	TInt iPly;							// plies below the root
	TInt iKiller[64];					// per ply: from * KMaxSquares + to of the last cut-off move
	std::vector<TInt> iHistory;			// per from * KMaxSquares + to: how often it cut off
	std::vector<TEntry> iTable;			// transposition table
	std::vector<TMove> iStack;			// the move lists of the plies being searched
	TInt iTop;
	TInt iNodes;						// positions searched in this step
	TBool iAborted;						// the step went over its budget
	};

#endif
