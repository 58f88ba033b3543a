package com.galsatix.darkchess;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.List;
import java.util.Vector;

/**
 * Stand-in for the game's native library (C++, not part of this repository): a Robolectric
 * shadow that implements CApp's natives. It draws nothing of its own; it keeps the calls it gets,
 * the last pointer event and the last drawTextureRect, and answers back as not handled.
 */
@Implements(className = "com.galsatix.darkchess.CApp", isInAndroidSdk = false)
public class ShadowCApp
{
	static final List<String> calls = new Vector<>();
	static volatile int[] pointer;
	static volatile float[] textureRect;

	@Implementation
	protected static void nativeInit()
	{
		calls.add("nativeInit");
	}

	@Implementation
	protected void nativeTick(long time)
	{
		calls.add("nativeTick");
	}

	@Implementation
	protected void nativePaint()
	{
		calls.add("nativePaint");
	}

	@Implementation
	protected void nativePointer(int action, int x, int y)
	{
		pointer = new int[] { action, x, y };
	}

	@Implementation
	protected boolean nativeBack()
	{
		calls.add("nativeBack");
		return false;
	}

	@Implementation
	protected void nativePause()
	{
		calls.add("nativePause");
	}

	@Implementation
	protected static void nativeResume()
	{
		calls.add("nativeResume");
	}

	@Implementation
	protected void nativeExit()
	{
		calls.add("nativeExit");
	}

	@Implementation
	protected static void nativeConnected()
	{
		calls.add("nativeConnected");
	}

	@Implementation
	protected static void drawTextureRect(float x, float y, float w, float h, float sx, float sy, float sw, float sh, int id)
	{
		textureRect = new float[] { x, y, w, h, sx, sy, sw, sh, id };
	}
}
