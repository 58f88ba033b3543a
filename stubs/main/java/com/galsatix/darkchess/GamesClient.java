package com.galsatix.darkchess;

import android.app.Activity;

/**
 * Stand-in for Google Play Games services, which no registry here serves. It signs in at once
 * and keeps the last leaderboard, achievements and score request instead of showing them.
 */
class GamesClient
{
	int leaderboard = -1;
	int achievements = -1;
	int score = -1;

	boolean signIn(Activity activity)
	{
		return true;
	}

	void showLeaderboard(int id)
	{
		leaderboard = id;
	}

	void showAchievements(int id)
	{
		achievements = id;
	}

	void submitScore(int value)
	{
		score = value;
	}
}
