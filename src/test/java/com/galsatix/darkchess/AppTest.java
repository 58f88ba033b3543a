/*
 * Robolectric tests that drive MainActivity with a GL stub while ShadowCApp records the native
 * calls and draw arguments. Each test builds a resumed activity and creates the surface on the
 * test thread, then runs frames by calling onDrawFrame directly. With that, one test can follow
 * loading, input, back, pause, drawing, text layout, notation, sounds, saves and platform calls
 * frame by frame.
 */
package com.galsatix.darkchess;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.SoundPool;
import android.view.MotionEvent;

import com.flurry.android.FlurryEventRecordStatus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSoundPool;

import java.lang.reflect.Field;

import javax.microedition.khronos.opengles.GL10;

@RunWith(RobolectricTestRunner.class)
public class AppTest
{
	ActivityController<MainActivity> controller;
	MainActivity activity;
	GL10 gl = StubGL.create();

	@Before
	public void start()
	{
		// ShadowCApp.calls and Sprites.data are static and survive between tests. Clearing
		// Sprites.data lets the first frame's load be seen.
		ShadowCApp.calls.clear();
		Sprites.data = null;
		// setup runs create, start and resume, so onCreate has already called into CApp.
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		// No GL thread runs here, so the surface is created by hand before any frame.
		activity.canvas.mRenderer.onSurfaceCreated(gl, null);
	}

	/** One GL frame: the GL thread's part. */
	void frame()
	{
		activity.canvas.mRenderer.onDrawFrame(gl);
	}

	/** Frames until font, sprite table and string table are loaded, one step a frame. */
	void load()
	{
		// The first frame loads font and sprites and the second loads the strings, as the test
		// below checks step by step.
		frame();
		frame();
	}

	void assertTextureRect(float... expected)
	{
		// Only the first eight floats count: the destination x, y, w, h, then the source x, y, w,
		// h as fractions of the image size.
		assertArrayEquals(expected, java.util.Arrays.copyOf(ShadowCApp.textureRect, 8), 0.0001f);
	}

	@Test
	public void startLoadsFontSpritesAndStringsFrameByFrame()
	{
		assertTrue(ShadowCApp.calls.contains("nativeInit"));
		frame();
		assertNotNull(CApp.font);
		assertNotNull(Sprites.data);
		// Strings are still missing after one frame; they arrive only with the second.
		assertNull(CApp.strings[0]);
		frame();
		assertEquals("Version 1.1.1", CApp.strings[Resource.IDS_ABOUT_TEXT]);
		assertEquals("Move the pieces by the rules of chess. Online play: log in to play against other players."
			+ " Puzzles: find the best move.", CApp.strings[Strings.IDS_HELP_RULES_TEXT]);
		assertEquals("Draw", CApp.strings[Strings.DRAW]);
		assertTrue(ShadowCApp.calls.contains("nativeTick"));
		assertTrue(ShadowCApp.calls.contains("nativePaint"));
	}

	@Test
	public void touchReachesTheGameButNotWhilePaused()
	{
		activity.canvas.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 20, 0));
		// pointer holds the event type, then x and y.
		assertArrayEquals(new int[] { MCanvas.CC_EVT_BEGIN_TOUCH, 10, 20 }, ShadowCApp.pointer);
		activity.canvas.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 11, 21, 0));
		assertArrayEquals(new int[] { MCanvas.CC_EVT_LOST_TOUCH, 11, 21 }, ShadowCApp.pointer);
		controller.pause();
		activity.canvas.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
		// While paused, the touch is dropped, so pointer still holds the cancel at (11, 21).
		assertArrayEquals(new int[] { MCanvas.CC_EVT_LOST_TOUCH, 11, 21 }, ShadowCApp.pointer);
	}

	@Test
	public void backNotHandledExitsOnTheNextFrame()
	{
		activity.onBackPressed();
		assertTrue(ShadowCApp.calls.contains("nativeBack"));
		// Back alone only raises the flag; exit and finish come with the next frame.
		assertFalse(activity.isFinishing());
		frame();
		assertTrue(ShadowCApp.calls.contains("nativeExit"));
		assertTrue(MainActivity.exited);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void pauseDropsTexturesAndStopsPaintingUntilResume()
	{
		load();
		assertEquals(480, CApp.imageWidth(Resource.polew));
		assertNotNull(CApp.textures[Resource.polew]);
		controller.pause();
		assertTrue(ShadowCApp.calls.contains("nativePause"));
		assertNull(CApp.textures[Resource.polew]);
		ShadowCApp.calls.clear();
		frame();
		assertFalse(ShadowCApp.calls.contains("nativePaint"));
		controller.resume();
		assertTrue(ShadowCApp.calls.contains("nativeResume"));
		frame();
		assertTrue(ShadowCApp.calls.contains("nativePaint"));
	}

	@Test
	public void imagesAreClippedInDestinationAndSource()
	{
		load();
		assertEquals(128, CApp.imageWidth(Resource.elementsimg));
		assertEquals(64, CApp.imageHeight(Resource.elementsimg));
		assertEquals(0, CApp.imageWidth(CApp.ALL_IMAGES));
		// Drawing 64 by 32 at (0, 0) inside a clip from (10, 10) leaves 54 by 22 at (10, 10). The
		// source moves the same 10 pixels, giving 10/128 and 10/64 in the 128 by 64 image.
		CApp.clip(10, 10, 100, 100);
		CApp.drawImage(Resource.elementsimg, 0, 0, 64, 32, 0, 0, 64, 32);
		assertTextureRect(10, 10, 54, 22, 10 / 128f, 10 / 64f, 54 / 128f, 22 / 64f);
		ShadowCApp.textureRect = null;
		CApp.drawImage(Resource.elementsimg, 120, 0, 64, 32, 0, 0, 64, 32);
		// At x 120 the image lies wholly outside the clip, so no rectangle reaches GL.
		assertNull(ShadowCApp.textureRect);
		// a texture made between two paints of another does not stay bound for the second
		CApp.drawImage(Resource.elementsimg, 0, 0, 0);
		// Asking for polew's size here makes its texture, which binds another texture between the
		// two draws.
		assertEquals(480, CApp.imageWidth(Resource.polew));
		CApp.drawImage(Resource.elementsimg, 0, 0, 0);
		assertEquals(CApp.textures[Resource.elementsimg].text[0], StubGL.bound);
	}

	@Test
	public void spritesDrawFromTheirCollectionWithAnchor()
	{
		load();
		// sprite 1: collection 0, hot spot (16, 16), 32 by 32 at (32, 0) in elements
		CApp.drawSprite(1, 100, 100, 0x10 | 0x20);
		assertTextureRect(68, 68, 32, 32, 32 / 128f, 0, 32 / 128f, 32 / 64f);
		CApp.drawSprite(1, 100, 100, 2 | 8);
		assertTextureRect(52, 52, 32, 32, 32 / 128f, 0, 32 / 128f, 32 / 64f);
	}

	@Test
	public void textIsMeasuredWrappedAndDrawnGlyphByGlyph()
	{
		load();
		// every glyph is 8 wide and 16 high, laid out from char 32 in the 912 by 48 font image
		assertEquals(18, CApp.stringWidth("AB"));
		CApp.strings[200] = "AB";
		CApp.drawStringScale(200, 10, 20, 0, 1, 1);
		// The last glyph is 'B' at 10 + 9 = 19. Its source is ('B' - 32) * 8 = 272 in the 912 wide
		// font.
		assertTextureRect(19, 20, 7, 16, 272 / 912f, 0, 7 / 912f, 16 / 48f);
		CApp.strings[201] = "aa bb cc";
		CApp.clearText(201);
		// "aa bb" is 5 glyphs, or 45 wide, and fits in 50; "cc" takes the second line.
		assertEquals(2, CApp.parseString(201, 50, 50));
		// a long word after others is cut in half until every line is at most 50 wide (5 glyphs)
		CApp.strings[203] = "aa bbbbbbbbbbbbbbbbbbbb";
		CApp.clearText(203);
		assertEquals(6, CApp.parseString(203, 50, 50));
		assertEquals(java.util.Arrays.asList("aa", "bbbbb", "bbb", "bbb", "bbbb", "bbbbb"), CApp.texts.get(203));
		// no string, no lines
		assertEquals(0, CApp.parseString(250, 50, 50));
		CApp.drawTextScale(201, 0, 0, 0, 1, 1, 1, 1);
		// The last glyph of the last line, "cc", is 'c' at x 9, and ('c' - 32) * 8 = 536.
		assertTextureRect(9, 0, 7, 16, 536 / 912f, 0, 7 / 912f, 16 / 48f);
		CApp.drawTimeScale(3723000, 0, 0, 0, 1, 1);
		// 3723000 ms is 1 h 2 min 3 s. The last glyph is '3' (19 * 8 = 152) at x 54, the seventh 9
		// wide cell.
		assertTextureRect(54, 0, 7, 16, 152 / 912f, 0, 7 / 912f, 16 / 48f);
		CApp.strings[202] = "abc";
		CApp.addCharString(202, 'd', 4);
		CApp.deleteRightChar(202);
		assertEquals("ab", CApp.strings[202]);
	}

	static int move(int piece, int from, int to)
	{
		// Packs the piece in the low byte, the from column in bits 16 to 18 and its row in 19 to
		// 21, and the to column in 24 to 26 and its row in 27 to 29. For e2-e4, 52 is column 4,
		// row 6 and 36 is column 4, row 4.
		return piece | from % 8 << 16 | from / 8 << 19 | to % 8 << 24 | to / 8 << 27;
	}

	@Test
	public void notationNamesPiecesCapturesChecksPromotionsAndCastling()
	{
		load();
		// squares count from a8 = 0 to h1 = 63
		assertEquals("e2-e4", CApp.getNotation(move(1, 52, 36)));
		assertEquals("Ng1xf3+", CApp.getNotation(move(2, 62, 45) | CApp.F_EAT | CApp.F_SHAX));
		// The piece in bits 8 and up (5 here) is the promotion, written after the move as Q.
		assertEquals("a7-a8Q", CApp.getNotation(move(1, 8, 0) | 5 << 8));
		// The king going from 60 (e1) to 62 (g1) is short castling, and to 58 (c1) is long
		// castling.
		assertEquals("0-0#", CApp.getNotation(move(CApp.f_king, 60, 62) | CApp.F_MAT | CApp.F_SHAX));
		assertEquals("0-0-0", CApp.getNotation(move(CApp.f_king, 60, 58)));
	}

	@Test
	public void soundsLoadThenPlayTheirOwnResource() throws Exception
	{
		// soundPool is private and static, so reflection fetches it to get its Robolectric shadow.
		Field pool = Snd.class.getDeclaredField("soundPool");
		pool.setAccessible(true);
		ShadowSoundPool shadow = shadowOf((SoundPool) pool.get(null));
		CApp.playSound(1);
		CApp.playSound(1);
		// Both plays of sound 1 reach the pool, even though LoadSounds has not yet run.
		assertEquals(2, shadow.getResourcePlaybacks(Resource.sounds[1]).size());
		CApp.LoadSounds();
		// loaded but not asked for: silent
		shadow.notifyResourceLoaded(Resource.sounds[4], true);
		assertFalse(shadow.wasResourcePlayed(Resource.sounds[4]));
		CApp.playSound(4);
		assertTrue(shadow.wasResourcePlayed(Resource.sounds[4]));
	}

	@Test
	public void savesKeepEachSlotAndRawDataReachesTheGame()
	{
		CApp.saveData(new byte[] { 7, 8 }, 2);
		byte[] data = new byte[3];
		// nothing saved without a slot yet, whatever the last save held
		assertEquals(0, CApp.loadData(data));
		CApp.saveData(new byte[] { 1, 2, 3 });
		assertEquals(1, CApp.loadData(data));
		assertArrayEquals(new byte[] { 1, 2, 3 }, data);
		assertEquals(1, CApp.loadData(data, 2));
		// Slot 2 fills only two bytes, so data[2] keeps the 3 from the earlier load.
		assertArrayEquals(new byte[] { 7, 8, 3 }, data);
		assertEquals(0, CApp.loadData(data, 3));
		byte[] raw = new byte[32];
		// Resource row 1 is 16 bytes long, and its last byte is 16. Row 2 gives 0.
		assertEquals(16, CApp.getDataRes(raw, 1));
		assertEquals(16, raw[15]);
		assertEquals(0, CApp.getDataRes(raw, 2));
		int[] size = new int[1];
		assertNotNull(CApp.app.getResData(Resource.rows[1], size));
		assertEquals(16, size[0]);
	}

	@Test
	public void platformCallsReachGamesAnalyticsAndStore()
	{
		// The GamesClient stub signs in at once, so onCreate already reported the connection.
		assertTrue(ShadowCApp.calls.contains("nativeConnected"));
		CApp.leaderboard(3);
		CApp.achivments(4);
		CApp.submitachivments(500);
		assertEquals(3, MainActivity.games.leaderboard);
		assertEquals(4, MainActivity.games.achievements);
		assertEquals(500, MainActivity.games.score);
		CApp.logFlurry(2, 9);
		assertEquals(FlurryEventRecordStatus.kFlurryEventRecorded, MainActivity.logEvent(2, 9));
		CApp.openReview();
		// The review link is the market URL with the app's package name.
		assertStore("market://details?id=com.galsatix.darkchess.google.free");
		CApp.openMoreGames();
		assertStore(activity.getString(com.galsatix.darkchess.google.free.R.string.more_games_url));
		CApp.openFullVersion();
		assertStore(activity.getString(com.galsatix.darkchess.google.free.R.string.full_version_url));
	}

	void assertStore(String url)
	{
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(url, intent.getDataString());
	}
}
