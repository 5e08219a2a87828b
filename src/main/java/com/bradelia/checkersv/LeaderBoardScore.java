/*
 * Holds one leaderboard entry: a name, a score kept as text, and a rank.
 */
package com.bradelia.checkersv;

class LeaderBoardScore {
	public String iName;
	public String iScore;
	public int iRank;
	}
