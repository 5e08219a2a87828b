// rules_test.cpp - tests of the rules (rules.cpp) and the computer (search.cpp)
#include <algorithm>
#include <cstdio>
#include <cstring>
#include <string>
#include <vector>
#include "../../main/jni/rules.h"
#include "../../main/jni/search.h"

static TInt gPassed = 0, gFailed = 0;

static void Check(TBool aOk, const std::string& aWhat, TInt aLine)
	{
	if (aOk)
		gPassed++;
	else
		{
		gFailed++;
		printf("FAIL line %d: %s\n", aLine, aWhat.c_str());
		}
	}

#define CHECK(c) Check((c), #c, __LINE__)
#define CHECK_EQ(a, b) Check(std::string(a) == (b), std::string(#a) + " is \"" + (a) + "\", expected \"" + (b) + "\"", __LINE__)

// A position from tokens such as "oc3 Xd4": o/O man/king of side 0, x/X of side 1
static TBoard Position(TInt aGameType, const char* aPieces, TInt aSide = 0)
	{
	TBoard board;
	memset(&board, 0, sizeof(board));
	board.iSize = CRules::BoardSize(aGameType);
	board.iSideToMove = aSide;
	for (const char* p = aPieces; *p; )
		{
		const char* kind = strchr("oOxX", *p++);
		TInt col = *p++ - 'a', row = 0;
		while (*p >= '0' && *p <= '9')
			row = row * 10 + *p++ - '0';
		board.iSquare[(row - 1) * KMaxBoardSize + col] = EPieceMan0 + (kind - "oOxX");
		while (*p == ' ')
			p++;
		}
	return board;
	}

static std::string Format(const TMove& aMove, TInt aSize, TInt aNotation = ENotationCoordinate)
	{
	char buf[80];
	CRules::FormatMove(aMove, aSize, aNotation, buf, sizeof(buf));
	return buf;
	}

// The legal moves, sorted, in coordinate notation
static std::string Moves(const TBoard& aBoard, TInt aGameType, TMove* aFirst = NULL)
	{
	TMove moves[KMaxMoves];
	TInt count = CRules::GenerateMoves(aBoard, aGameType, moves, KMaxMoves);
	std::vector<std::string> texts;
	for (TInt i = 0; i < count; i++)
		texts.push_back(Format(moves[i], aBoard.iSize));
	std::sort(texts.begin(), texts.end());
	std::string all;
	for (size_t i = 0; i < texts.size(); i++)
		all += (i ? " " : "") + texts[i];
	if (aFirst && count > 0)
		*aFirst = moves[0];
	return all;
	}

static TBool Find(const TBoard& aBoard, TInt aGameType, const std::string& aText, TMove& aMove)
	{
	TMove moves[KMaxMoves];
	TInt count = CRules::GenerateMoves(aBoard, aGameType, moves, KMaxMoves);
	for (TInt i = 0; i < count; i++)
		if (Format(moves[i], aBoard.iSize) == aText)
			{
			aMove = moves[i];
			return true;
			}
	return false;
	}

static void TestSetupAndFirstMover()
	{
	const TInt first[ELastGameType] = { 0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 1, 0, 0 };
	for (TInt type = 0; type < ELastGameType; type++)
		{
		TBoard board;
		CRules::Setup(board, type);
		TInt size = type == ECgtInternationalCheckers ? 10 : 8, rows = size / 2 - 1, count[5] = { 0 };
		TBool placed = true;
		for (TInt row = 0; row < size; row++)
			for (TInt col = 0; col < size; col++)
				{
				TInt piece = board.iSquare[row * KMaxBoardSize + col];
				count[piece]++;
				TInt want = (row + col) % 2 ? EPieceNone : row < rows ? EPieceMan0 : row >= size - rows ? EPieceMan1 : EPieceNone;
				placed = placed && piece == want;
				}
		CHECK(board.iSize == size && CRules::BoardSize(type) == size);
		CHECK(placed && count[EPieceMan0] == size * rows / 2 && count[EPieceMan1] == count[EPieceMan0]);
		CHECK(board.iSideToMove == 0 && board.iQuietPlies == 0);
		CHECK(CRules::FirstMoverTeam(type) == first[type]);
		CHECK(CRules::Result(board, type) == EResultNone);
		}
	TBoard board;
	CRules::Setup(board, ECgtAmericanCheckers);
	CHECK_EQ(Moves(board, ECgtAmericanCheckers), "a3-b4 c3-b4 c3-d4 e3-d4 e3-f4 g3-f4 g3-h4");
	CRules::Setup(board, ECgtInternationalCheckers);
	CHECK_EQ(Moves(board, ECgtInternationalCheckers), "b4-a5 b4-c5 d4-c5 d4-e5 f4-e5 f4-g5 h4-g5 h4-i5 j4-i5");
	}

// No piece or no move loses (Suicide: wins); quiet plies draw; MakeMove
static void TestResultAndMakeMove()
	{
	CHECK(CRules::Result(Position(ECgtAmericanCheckers, "oc3", 1), ECgtAmericanCheckers) == EResultSide0Wins);
	CHECK(CRules::Result(Position(ECgtSuicideCheckers, "oc3", 1), ECgtSuicideCheckers) == EResultSide1Wins);
	CHECK(CRules::Result(Position(ECgtRussianCheckers, "oa1 xb2"), ECgtRussianCheckers) == EResultNone);
	TBoard blocked = Position(ECgtRussianCheckers, "oa1 xb2 xc3");
	CHECK(CRules::Result(blocked, ECgtRussianCheckers) == EResultSide1Wins);
	CHECK(CRules::Result(blocked, ECgtSuicideCheckers) == EResultSide0Wins);
	TBoard board = Position(ECgtAmericanCheckers, "Oa1 oc3 Xh8");
	board.iQuietPlies = KDrawQuietPlies - 1;
	CHECK(CRules::Result(board, ECgtAmericanCheckers) == EResultNone);
	TBoard after = board;
	TMove move;
	CHECK(Find(board, ECgtAmericanCheckers, "a1-b2", move));
	CRules::MakeMove(after, ECgtAmericanCheckers, move);
	CHECK(after.iQuietPlies == KDrawQuietPlies && after.iSideToMove == 1);
	CHECK(after.iSquare[11] == EPieceKing0 && after.iSquare[0] == EPieceNone);
	CHECK(CRules::Result(after, ECgtAmericanCheckers) == EResultDraw);
	after = board;
	CHECK(Find(board, ECgtAmericanCheckers, "c3-d4", move));
	CRules::MakeMove(after, ECgtAmericanCheckers, move);
	CHECK(after.iQuietPlies == 0);
	// a capture resets it too and removes the piece; a man on the far row becomes a king
	board = Position(ECgtAmericanCheckers, "Oa1 xb2 oc7 xh8");
	board.iQuietPlies = 10;
	after = board;
	CHECK(Find(board, ECgtAmericanCheckers, "a1xc3", move));
	CRules::MakeMove(after, ECgtAmericanCheckers, move);
	CHECK(after.iQuietPlies == 0 && after.iSquare[11] == EPieceNone && after.iSquare[22] == EPieceKing0);
	CHECK_EQ(Moves(Position(ECgtAmericanCheckers, "oc7 xh8"), ECgtAmericanCheckers, &move), "c7-b8 c7-d8");
	after = Position(ECgtAmericanCheckers, "oc7 xh8");
	CRules::MakeMove(after, ECgtAmericanCheckers, move);
	CHECK(move.iPromotes && after.iSquare[move.iPath[1]] == EPieceKing0);
	}

static void TestNotation()
	{
	TBoard board;
	TMove move;
	CRules::Setup(board, ECgtAmericanCheckers);
	CHECK(Find(board, ECgtAmericanCheckers, "e3-f4", move));
	CHECK_EQ(Format(move, 8, ENotationCheckers), "11-15");
	CHECK(Find(Position(ECgtAmericanCheckers, "xd6 oe5", 1), ECgtAmericanCheckers, "d6xf4", move));
	CHECK_EQ(Format(move, 8, ENotationCheckers), "22x15");
	CHECK(Find(Position(ECgtAmericanCheckers, "oc3 xd4 xf6"), ECgtAmericanCheckers, "c3xe5xg7", move));
	CHECK_EQ(Format(move, 8, ENotationCheckers), "10x19x28");
	TMove last = { 2, { 91, 80 }, 0, { 0 }, false };
	CHECK_EQ(Format(last, 10, ENotationCoordinate), "b10-a9");
	CHECK_EQ(Format(last, 10, ENotationCheckers), "46-41");
	}

// Forced capture, any complete sequence, men forwards only, short kings, a piece jumped once
static void TestAmericanFamily()
	{
	const TInt anySequence[] = { ECgtAmericanCheckers, ECgtEnglishDraughts, ECgtCzechCheckers, ECgtRussianCheckers, ECgtAmericanPoolCheckers, ECgtSuicideCheckers };
	for (TInt type : anySequence)
		CHECK_EQ(Moves(Position(type, "oc3 xb4 xd4 xf6 og1"), type), "c3xa5 c3xe5xg7");
	CHECK_EQ(Moves(Position(ECgtAmericanCheckers, "Od4 xh8"), ECgtAmericanCheckers), "d4-c3 d4-c5 d4-e3 d4-e5");
	CHECK_EQ(Moves(Position(ECgtAmericanCheckers, "Od4 xc3"), ECgtAmericanCheckers), "d4xb2");
	// around the start square (left empty), no piece jumped twice although it stays on the board
	CHECK_EQ(Moves(Position(ECgtEnglishDraughts, "Oc3 xd4 xd6 xb6 xb4"), ECgtEnglishDraughts), "c3xa5xc7xe5xc3 c3xe5xc7xa5xc3");
	// optional captures, but a capture goes to its end
	CHECK_EQ(Moves(Position(ECgtCheckersNoForcedCaptures, "oc3 xd4 xf6"), ECgtCheckersNoForcedCaptures), "c3-b4 c3xe5xg7");
	}

// Men capturing backwards; promotion during a capture
static void TestBackwardsAndPromotion()
	{
	for (TInt type = 0; type < ELastGameType; type++)
		{
		TBool back = type == ECgtInternationalCheckers || type == ECgtBrazilianCheckers || type == ECgtRussianCheckers || type == ECgtAmericanPoolCheckers;
		CHECK_EQ(Moves(Position(type, "oe5 xd4"), type), back ? "e5xc3" : "e5-d6 e5-f6");
		}
	const TInt types[] = { ECgtAmericanCheckers, ECgtAmericanPoolCheckers, ECgtRussianCheckers, ECgtBrazilianCheckers };
	const char* want[] = { "d6xf8", "d6xf8", "d6xf8xh6", "d6xf8xh6" };
	for (TInt i = 0; i < 4; i++)
		{
		TMove move;
		CHECK_EQ(Moves(Position(types[i], "od6 xe7 xg7"), types[i], &move), want[i]);
		CHECK(move.iPromotes == (types[i] != ECgtBrazilianCheckers));
		}
	TMove move;
	CHECK_EQ(Moves(Position(ECgtBrazilianCheckers, "od6 xe7"), ECgtBrazilianCheckers, &move), "d6xf8");
	CHECK(move.iPromotes);
	}

// Flying kings: any distance, landing squares that go on, captured pieces block
static void TestFlyingKings()
	{
	for (TInt type = 0; type < ELastGameType; type++)
		{
		TBool flying = type >= ECgtInternationalCheckers && type != ECgtItalianCheckers && type != ECgtSuicideCheckers;
		TMove moves[KMaxMoves];
		CHECK(CRules::GenerateMoves(Position(type, "Od4 xh2"), type, moves, KMaxMoves) == (!flying ? 4 : type == ECgtInternationalCheckers ? 15 : 13));
		}
	CHECK_EQ(Moves(Position(ECgtRussianCheckers, "Oa1 xe5"), ECgtRussianCheckers), "a1xf6 a1xg7 a1xh8");
	CHECK_EQ(Moves(Position(ECgtRussianCheckers, "Ob2 xd4 xe7 xc7 xf2"), ECgtRussianCheckers), "b2xe5xb8 b2xf6xd8xa5 b2xf6xd8xb6");
	}

// Most pieces (International, Brazilian, Portuguese), Czech, Italian, Spanish priorities
static void TestPriorities()
	{
	const TInt most[] = { ECgtInternationalCheckers, ECgtBrazilianCheckers, ECgtPortugeseCheckers, ECgtItalianCheckers, ECgtSpanishCheckers };
	for (TInt type : most)
		CHECK_EQ(Moves(Position(type, "oc3 xb4 xd4 xf6"), type), "c3xe5xg7");
	CHECK_EQ(Moves(Position(ECgtCzechCheckers, "Oa1 xc3 oe5 xf6"), ECgtCzechCheckers), "a1xd4");
	CHECK_EQ(Moves(Position(ECgtRussianCheckers, "Oa1 xc3 oe5 xf6"), ECgtRussianCheckers), "a1xd4 e5xg7");
	// Italian: men do not take kings, then with a king, then most kings, then a king first
	CHECK_EQ(Moves(Position(ECgtItalianCheckers, "oc3 Xd4"), ECgtItalianCheckers), "c3-b4");
	CHECK_EQ(Moves(Position(ECgtItalianCheckers, "oa3 xb4 Og3 xf4"), ECgtItalianCheckers), "g3xe5");
	CHECK_EQ(Moves(Position(ECgtItalianCheckers, "Oa3 Xb4 Og3 xf4"), ECgtItalianCheckers), "a3xc5");
	CHECK_EQ(Moves(Position(ECgtItalianCheckers, "Oa1 Xb2 xd4 Oh6 xg7 Xe7"), ECgtItalianCheckers), "a1xc3xe5");
	CHECK_EQ(Moves(Position(ECgtAmericanCheckers, "Oa1 Xb2 xd4 Oh6 xg7 Xe7"), ECgtAmericanCheckers), "a1xc3xe5 h6xf8xd6");
	// Spanish: most pieces, then most kings (a man may take a king)
	CHECK_EQ(Moves(Position(ECgtSpanishCheckers, "oa3 xb4 og3 Xf4"), ECgtSpanishCheckers), "g3xe5");
	}

// The computer
static void TestSearch()
	{
	CSearch search;
	TBoard board = Position(ECgtCheckersNoForcedCaptures, "oc3 xd4 xh8");
	search.Start(board, ECgtCheckersNoForcedCaptures, 1, 7);
	CHECK(search.IsThinking());
	CHECK(search.Step());
	CHECK_EQ(Format(search.BestMove(), 8), "c3xe5");
	board = Position(ECgtAmericanCheckers, "Of2 xh2");
	search.Start(board, ECgtAmericanCheckers, 5, 3);
	while (!search.Step())
		;
	CHECK_EQ(Format(search.BestMove(), 8), "f2-g1");
	CHECK(CSearch::Evaluate(Position(ECgtAmericanCheckers, "oc3 xd6 xf6"), ECgtAmericanCheckers) < 0);
	CHECK(CSearch::Evaluate(Position(ECgtSuicideCheckers, "oc3 xd6 xf6"), ECgtSuicideCheckers) > 0);
	CHECK(CSearch::Evaluate(Position(ECgtAmericanCheckers, "Oc3 xd6"), ECgtAmericanCheckers) > 0);
	// the opening at level 22: twelve steps, a legal move all along; equal moves at random
	CRules::Setup(board, ECgtAmericanCheckers);
	std::string legal = " " + Moves(board, ECgtAmericanCheckers) + " ";
	search.Start(board, ECgtAmericanCheckers, 22, 12345);
	TInt steps = 0;
	TBool done = false, allLegal = legal.find(" " + Format(search.BestMove(), 8) + " ") != std::string::npos;
	while (!done && steps < 20)
		{
		done = search.Step();
		steps++;
		allLegal = allLegal && legal.find(" " + Format(search.BestMove(), 8) + " ") != std::string::npos;
		}
	CHECK(done && steps == 12 && allLegal && search.Step());
	search.Stop();
	CHECK(!search.IsThinking());
	std::string seen;
	for (TUint seed = 1; seed <= 16; seed++)
		{
		search.Start(board, ECgtAmericanCheckers, 1, seed);
		search.Step();
		std::string move = Format(search.BestMove(), 8);
		if (seen.find(move) == std::string::npos)
			seen += move + " ";
		}
	CHECK(seen.size() > 6);
	}

int main()
	{
	TestSetupAndFirstMover();
	TestResultAndMakeMove();
	TestNotation();
	TestAmericanFamily();
	TestBackwardsAndPromotion();
	TestFlyingKings();
	TestPriorities();
	TestSearch();
	printf("%d passed, %d failed\n", gPassed, gFailed);
	return gFailed ? 1 : 0;
	}
