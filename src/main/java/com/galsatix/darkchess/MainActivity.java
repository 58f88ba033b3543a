/*
 * Hosts the game. onCreate records the screen size, starts Flurry analytics, creates CApp and an
 * MCanvas as the content view, then signs in to the games client and tells CApp when that
 * succeeds. Pause and resume go to both the canvas and CApp. The static members let other code
 * reach the one live activity for frames, exit, leaderboards, analytics events and store links, so
 * they need onCreate to have set activity and games first.
 */
package com.galsatix.darkchess;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;

import com.flurry.android.FlurryAgent;
import com.flurry.android.FlurryEventRecordStatus;
import com.galsatix.darkchess.google.free.R;

import java.util.Collections;

import javax.microedition.khronos.opengles.GL10;

public class MainActivity extends Activity
{
	static MainActivity activity;
	static int awidth;
	static int aheight;
	/**
	 * Set when the game does not handle back; reset with exited in each onCreate, since statics
	 * outlive an activity.
	 */
	static boolean exitFlag = false;
	static boolean exited = false;
	static boolean enableGLRender = false;
	static int promoIndex = 0;
	static GamesClient games;
	MCanvas canvas;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Must come first: every static helper below reaches the activity through this field.
		activity = this;
		DisplayMetrics dm = getResources().getDisplayMetrics();
		awidth = dm.widthPixels;
		aheight = dm.heightPixels;
		exitFlag = false;
		exited = false;
		new FlurryAgent.Builder().build(this, getString(R.string.flurry_key));
		new CApp();
		canvas = new MCanvas(this);
		setContentView(canvas);
		// Raised only once the canvas is the content view.
		enableGLRender = true;
		games = new GamesClient();
		if(games.signIn(this))
			CApp.ConnectedGameCenter();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		canvas.onResume();
		CApp.resume();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		canvas.onPause();
		CApp.pause();
	}

	@Override
	public void onBackPressed()
	{
		// The game answers false when it does not handle back: the next frame exits.
		if(!CApp.backPressed())
			exitFlag = true;
	}

	static void turn(GL10 gl)
	{
		CApp.paint(gl);
	}

	static void exitGame()
	{
		CApp.exit();
		// Set before finish so that anything checking it sees the exit before the activity goes
		// away.
		exited = true;
		activity.finish();
	}

	static void leaderboard(int id)
	{
		games.showLeaderboard(id);
	}

	static void achievements(int id)
	{
		games.showAchievements(id);
	}

	static void submitAchievements(int score)
	{
		games.submitScore(score);
	}

	static FlurryEventRecordStatus logEvent(int log, int arg)
	{
		// The event name is "event" plus the number, with the argument as a string: logEvent(2, 9)
		// records "event2" with arg "9".
		return FlurryAgent.logEvent("event" + log, Collections.singletonMap("arg", String.valueOf(arg)));
	}

	static void openReview()
	{
		openStore("market://details?id=" + activity.getPackageName());
	}

	static void openMoreGames()
	{
		openStore(activity.getString(R.string.more_games_url));
	}

	static void openFullVersion()
	{
		openStore(activity.getString(R.string.full_version_url));
	}

	static void openStore(String url)
	{
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}
}
