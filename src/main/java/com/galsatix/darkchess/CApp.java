/*
 * Java side of a native game engine: it loads the native library and gives it static entry points
 * for drawing, text, sound, saved data, network play and platform calls. Images become OpenGL
 * textures the first time something draws or measures them, using the GL context that paint last
 * stored. Text comes from a string table that tick loads once the font exists and sprites need no
 * more loading. Long texts are wrapped into a per-id line cache that parseString fills and
 * clearText empties. The constructor must run first because it sets app, and most forwarding calls
 * go through that instance; paint only runs after repaint has set needpaint.
 */
package com.galsatix.darkchess;

import android.graphics.Bitmap;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.khronos.opengles.GL10;

class CApp 
{
		static final int ALL_IMAGES =	9;
		static final int ALL_SOUNDS =	6;
		static final int ALL_STRINGS =	256;
		/**
		 * Piece code compared with the low three bits of a move in getNotation to detect castling.
		 */
		static final int f_king =		6;
		static final int F_DRAW =		1 << 7;
		/**
		 * Flag bits tested in a move int by getNotation: F_MAT adds the mate suffix and wins over
		 * F_SHAX, and F_EAT picks the capture separator instead of "-".
		 */
		static final int F_MAT =		1 << 6;
		static final int F_SHAX =	   0x20;
		static final int F_EAT =		0x10;
		static CoolFont font;
		static Snd[] sounds = new Snd[ALL_SOUNDS];
		static MGTexture[] textures = new MGTexture[ALL_IMAGES];
		static Bitmap[] bitmaps = new Bitmap[ALL_IMAGES];
		static String[] strings = new String[ALL_STRINGS];
		/**
		 * Maps a string id to its wrapped lines; stays null until the first parseString, and each
		 * entry lives until clearText removes it.
		 */
		static Hashtable<Integer, Vector> texts;		
		/**
		 * Set by the constructor; pause, exit, tick, paint and the pointer and back calls reach
		 * the native instance methods through it.
		 */
		static CApp app = null;
		/**
		 * Replaced on every painted frame; textures are created and drawn with whatever context
		 * was stored last.
		 */
		static GL10 glcontext;
		static boolean exitApp = false;
		static boolean paused = false;
		/**
		 * Set by repaint and cleared only by pause and exit, so once set every paint call draws a
		 * frame.
		 */
		static boolean needpaint = false;
//-----------------------------------------------------------------------------------------			
		static
		{
			// Runs when the class loads, so the library is present before any native method here
			// is called.
			System.loadLibrary("darkchess");
		}
		@SuppressWarnings("unused")
		native void nativePointer(int action, int x, int y);
		@SuppressWarnings("unused")
		native boolean nativeBack();
		native static void nativeInit();
		@SuppressWarnings("unused")
		native void nativePause();
		@SuppressWarnings("unused")
		native static void nativeResume();
		@SuppressWarnings("unused")
		native void nativeTick(long time);
		@SuppressWarnings("unused")
		native void nativeExit();
		native static void nativeConnected();
	
		CApp()
		{
			// The static caches are reset before nativeInit, which is called last.
			app				= this;
			 for (int i = 0; i < ALL_IMAGES; i++) 
			      textures[i] = null;
			clearSounds();
			strings[0] = null;
			texts = null;
			font = null;
			Tools.clear();
			nativeInit();			
		}
		public static void 								pause()
		{
			// Textures are only dropped here; the drawing and measuring methods recreate them from
			// resources on next use.
			needpaint 	= false;
			paused 		= true;
			if(app != null)
				app.nativePause();
			stopSounds();
			clearTextures();
		}
		public static void 								resume()
		{
			paused 		= false;
			nativeResume(); 
			// Sets needpaint so that frames draw again after pause had cleared it.
			repaint();		
		}
		public static void 								exit()
		{
			needpaint 	= false;
			
			// This native call sits outside the try, so app must already be set; failures while
			// releasing textures and sounds are ignored.
			app.nativeExit();
			try { 
				clearTextures();
				clearSounds();
			}
			catch(Exception e) { }
			//release all resources.
		}
		public static void 								tick()
		{
			// Loading is spread over ticks: the font is made once, and the string table loads only
			// on a tick where Sprites.needLoad() is false; strings[0] being null marks the table
			// as not yet loaded.
			if(font == null)
			{
				font = new CoolFont(Resource.fontImg, Resource.fontRaw);
				fontColor(0xFFFF00);
			}
			if(Sprites.needLoad())
				Sprites.load();
			else if(strings[0] == null)
				LoadStrings();
			
			app.nativeTick(System.currentTimeMillis());
		}
	  	public static boolean 							loadimage(int imgID)
		{
	  		// Caches decoded bitmaps separately from textures; false means a bad index or a
	  		// resource that gave no bitmap.
	  		if(imgID < 0 || imgID >= ALL_IMAGES)
	  			return false;
	  		if(bitmaps[imgID] == null)
	  			 bitmaps[imgID] = Tools.getBitmap(Resource.images[imgID]);
	  		if(bitmaps[imgID] == null)
	  			return false;
	  		return true;
		}	
	  	public static void                      		clip(int x, int y, int wd, int hg)
	  	{
	  		MGTexture.setClip(x, y, wd, hg);
	  	}
	  	public static void           					fillRect(int x, int y, int wd, int hg, int rgb)
		{
	  		MGTexture.drawRectColor(glcontext, x, y, wd, hg, rgb);
		}
	  	public static int 								imageHeight(int image)
	  	{
	  		// Any failure, such as a negative index or a missing resource, reports a height of 0.
	  		try
			{
				if(textures[image] == null) 
					 textures[image] = MGTexture.create(Tools.getBitmap(Resource.images[image]), glcontext);
				return 	textures[image].height;
			}
			catch(Exception e)
			{
				return 0;
			}
	  	}	  	
	  	public static void    							drawImage(int image, int x, int y, int ax, int ay, int wd, int hg)
	  	{
	  		try
			{
				// Draws a wd by hg piece of the image starting at (ax, ay) to (x, y), using the
				// same size for source and destination.
				if(textures[image] == null) 
					 textures[image] = MGTexture.create(Tools.getBitmap(Resource.images[image]), glcontext);
				textures[image].drawInRect(glcontext, x, y, wd, hg, ax, ay, wd, hg);
			}
			catch(Exception e)
			{
				
			}
	  	}
	  	public static void    							drawImage(int image, int x, int y, int anchor)
	  	{
	  		try
			{
				if(textures[image] == null) 
					textures[image] = MGTexture.create(Tools.getBitmap(Resource.images[image]), glcontext);
				textures[image].paintTexture(glcontext, x, y, anchor);
			}
			catch(Exception e)
			{
				
			}
	  	}
	  	public static void    							freeimage(int image)
	  	{
	  	}
	  	public static int 								imageWidth(int image)
	  	{
	  		// Only the upper bound is checked here; a negative index fails inside the try and
	  		// gives 0.
	  		if(image >= ALL_IMAGES)
	  			return 0;
	  		try
			{
				if(textures[image] == null) 
					 textures[image] = MGTexture.create(Tools.getBitmap(Resource.images[image]), glcontext);
				return 		textures[image].width;
			}
			catch(Exception e)
			{
				return 0;
			}
	  	}	  	
	  	public static void   	   						drawImage(int image, int dx, int dy, int dw, int dh, int sx, int sy, int sw, int sh)
	  	{
	  		try
			{
				// Like the other drawImage variants, any exception, including a bad index, is
				// swallowed and nothing is drawn.
				if(textures[image] == null) 
					 textures[image] = MGTexture.create(Tools.getBitmap(Resource.images[image]), glcontext);
				textures[image].drawInRect(glcontext, dx, dy, dw, dh, sx, sy, sw, sh);
			}
			catch(Exception e)
			{
				
			}
	  	}
	  	public static void   	   						drawImage(int image, float dx, float dy, float dw, float dh, int sx, int sy, int sw, int sh)
	  	{
	  		try
			{
				if(textures[image] == null) 
					 textures[image] = MGTexture.create(Tools.getBitmap(Resource.images[image]), glcontext);
				textures[image].drawInRect(glcontext, dx, dy, dw, dh, sx, sy, sw, sh);
			}
			catch(Exception e)
			{
				
			}
	  	}
	  	public static void   	   						drawImage(int image, float dx, float dy, float dw, float dh, int sx, int sy, int sw, int sh, float angle, float ax, float ay)
	  	{
	  		try
			{
				if(textures[image] == null) 
					 textures[image] = MGTexture.create(Tools.getBitmap(Resource.images[image]), glcontext);
				textures[image].drawInRect(glcontext, dx, dy, dw, dh, sx, sy, sw, sh, angle, ax, ay);
			}
			catch(Exception e)
			{
				
			}
	  	}
	  	public static void  	   						drawAnimations()
		{
		   
		}
		static void 									drawSprite(int res, int x, int y)
		{
			Sprites.draw(res, x, y);
		}
		static void 									drawSprite(int resource, int x, int y, int avar)
		{
			Sprites.draw(resource, x, y, avar);
		}
		static void 									drawSprite(int resource, int x, int y, int frame, int rot)
		{
			Sprites.draw(resource, x, y, frame, rot);
		}
		static void 									drawSpriteScale(int resource, int x, int y, int scale, int percent,  int avar)
		{			
			// The 1f forces float division; for example scale 512 and percent 1024 give 0.5, where
			// integer division would give 0.
			Sprites.draw(resource, x, y, scale * 1f / percent, avar);
		}
		
		static void 									drawSpriteScale(int resource, int x, int y, int scale, int percent)
		{
			Sprites.draw(resource, x, y, scale * 1f / percent);
		}
		
		static void 									drawSpriteInto(int resource, int x, int y, int w, int h)
		{
			Sprites.drawInto(resource, x, y, w, h);
		}
		
		static void 									drawStringScale(int nstr, int x, int y, int anchor, int scale, int percent)
		{
			// Draws nothing until tick has created the font, and a bad index or null string is
			// caught silently.
			if(font == null)
				return;
			try
			{
				font.drawStringScale(strings[nstr], x, y, anchor, scale * 1f / percent);
			}
			catch(Throwable e) { }
		}
			
		static void 									drawItemScale(String item, int x, int y, int x2, int scale, int percent)
		{	
			if(font == null)
				return;
			try
			{
				// Without '\r' the whole item is centred on the screen width with anchor 20 and x
				// is ignored; with it, "Sound\rOn" draws "Sound" at x with anchor 5 and "On" at x2
				// with anchor 6.
				int pos = item.indexOf('\r');
				if(pos < 0) {
					font.drawStringScale(item, getAppWidth() / 2, y, 20,  scale * 1f / percent);
				}
				else {
					int n2Len = item.length();  
					String i1 = item.substring(0, pos);
					String i2 = "";
					// The right part is kept only when at least one character follows '\r'.
					if(pos < n2Len - 1)
					   i2 = item.substring(pos + 1, n2Len);			
					font.drawStringScale(i1, x, y, 5,  scale * 1f / percent);
					font.drawStringScale(i2, x2, y, 6,  scale * 1f / percent);
				}
			}
			catch(Throwable e) { }
		}
		
		static void 									drawItemScale(int nstr, int x, int y, int x2, int scale, int percent)
		{
			drawItemScale(strings[nstr], x, y, x2, scale, percent);
		}
		
		static void 									drawListItemScale(String item, int x, int y, int images, int sprite, int scale, int percent)
		{
			if(font == null)
				return;
			try
			{
				// Only the text before '\r' is drawn; the sprite is added when the next character
				// is '1'. If '\r' is the last character, charAt throws after the text is drawn and
				// the catch ends the call.
				int pos = item.indexOf('\r');
				if(pos < 0)
					font.drawStringScale(item, x, y, 33,  scale * 1f / percent);
				else {
					String i1 = item.substring(0, pos);	
					font.drawStringScale(i1, x, y, 33,  scale * 1f / percent);
					if(item.charAt(pos + 1) == '1') {
						// The sprite scale uses a fixed divisor of 1024 rather than percent.
						Sprites.draw(images, sprite , y, scale * 1f / 1024);
					}
				}
			}
			catch(Throwable e) { }
		}
		
		static void 									drawListItemScale(int nstr, int x, int y, int images, int sprite, int scale, int percent)
		{
			drawListItemScale(strings[nstr], x, y, images, sprite, scale, percent);
		}
		
		static void 									drawCharScale(int ch, int x, int y, int anchor, int scale, int percent)
		{
			if(font == null)
				return;
			try
			{
				font.drawCharScale((char)ch, x, y, anchor, scale * 1f / percent);
			}
			catch(Throwable e) { }
		}
		
		static void 									addCharString(int nstr, int ch, int count)
		{
			try
			{
				// Appends only while length is below count - 1, so count 10 keeps at most 9
				// characters; a null slot is caught and ignored.
				if(strings[nstr].length() < count - 1)
					strings[nstr] += (char)ch;
			}
			catch(Throwable e) { }
		}
		
		static void 									deleteRightChar(int des)
		{
			try
			{
				// An empty string is left unchanged.
				if(strings[des].length() > 0)
					strings[des] = strings[des].substring(0, strings[des].length() - 1);
			}
			catch(Throwable e) { }
		}
		
		static void 									drawNumberScale(int number, int x, int y, int anchor, int scale, int percent)
		{
			if(font == null)
				return;
			try
			{
				font.drawStringScale(number + "", x, y, anchor, scale * 1f / percent);
			}
			catch(Throwable e) { }
		}
		
		static void 									drawTimeScale(int time, int x, int y, int anchor, int scale, int percent)
		{
			if(font == null)
				return;
			try
			{
				String out = "";
				// Time is in milliseconds and formatted as H:MM:SS; 3725000 gives hour 1, min 125
				// s / 60 = 2, sec 3725 % 60 = 5, so "1:02:05". Hours are neither padded nor
				// capped.
				int hour = time / (1000 * 3600);
				int min = time % (1000 * 3600) / 1000 / 60;
				int sec = time / 1000 % 60;
				out += hour + ":";
				out += min / 10 + "";
				out += min % 10 + ":";
				out += sec / 10 + "";
				out += sec % 10 + "";
				font.drawStringScale(out, x, y , anchor, scale * 1f / percent);
			}
			catch(Throwable e) { }
		}
		
		static native void 	 	 						drawTextureRect(float x, float y, float w, float h, float sx, float sy, float sw, float sh, int id);
		
		public static void 								paint(GL10 gl)
		{
			if(!needpaint)
				return;
			// The context is stored before tick so that textures created during tick and
			// nativePaint use this frame's context.
			glcontext = gl;
			tick();
			MGTexture.clear();
			MGTexture.resetClip();
			app.nativePaint();
			// Blocks until the GL commands issued for this frame have completed.
			gl.glFinish();
		}
		@SuppressWarnings("unused")
		native void 									nativePaint();
		public static void 								repaint()
		{
			needpaint = true;
		}
	  	public static void      						clearTextures()
		{	   
	  		for (int i = 0; i < ALL_IMAGES; i++) 
    			textures[i] = null;
		}
	  	public static void        						playSound(int snd)
		{
	  		try
	  		{
	  			// Indexes outside 0..ALL_SOUNDS-1 are ignored.
	  			if(snd < 0 || snd >= ALL_SOUNDS)  
    			{
	  				return;
    			}
	  			// The first call for an index constructs the Snd, and its sound plays once loaded.
	  			if(sounds[snd] == null)
	  				sounds[snd] = new Snd(snd);
	  			sounds[snd].playSnd(snd);
	  			
	  		}
	  		catch(Exception e) { 				
				
			}
		}
	  	public static void       						stopSounds()
		{
			for (int i = 0; i < ALL_SOUNDS; i++)
			{
				if (sounds[i] != null)
				{
					// Stops playback but keeps the Snd objects; clearSounds releases them.
					sounds[i].stopSnd();
				}
			}
		}
	  	public static void   	     					drawString(int ind_str, int x, int y, int align)
	    {
			drawString(strings[ind_str] , x ,y ,align);
		}
	  	public static void   	     					drawString(String string, int x, int y, int align)
	    {
			if(font != null)
				font.drawString(string, x ,y ,align);
	    }
	  	public static void   	     					drawString(char[] string, int len, int x, int y, int align)
	    {
			if(font != null)
			{
				// Builds a String from the first len chars; a len past the array end throws out of
				// this method, since there is no catch.
				String tmp = "";
				for(int i = 0 ; i < len; i++)
					tmp += string[i];					
				drawString(tmp, x ,y ,align);
			}
	    }

	 public static void   								drawString(char[] string, int len, int x, int y, int align, int scale)
	    {
			if(font != null)
			{
				String tmp = "";
				for(int i = 0; i < len; i++)
					tmp += string[i];
				// Scale uses 255 as its base, not a percent: 255 gives 1.0 and 510 gives 2.0.
				font.drawStringScale(tmp, x ,y ,align, scale / 255f);
			}
	    }

		public static int    	      					stringWidth(String string)
		{
			if(font != null)
				return font.stringWidth(string);
			return 0;
		}
		
		public static void    	      					setFontColor(int color)
		{
			try {
				// Sets the colour on the font texture object directly; if that texture is not yet
				// created the exception is ignored. fontColor instead goes through CoolFont.
				textures[Resource.fontImg].usecolor 	= true;
				textures[Resource.fontImg].color 		= color;
			}catch(Throwable e){}
		}
	
		public static void    	      					fontColor(int color)
		{
			try {
				font.setFontColor(color);
			}catch(Exception e){}
		}	
		
		public static int    	      					stringWidth(int idstr, int scale, int percent)
		{
			if(font != null)
				try{
					return font.stringWidth(strings[idstr], scale / (float)percent);
				}
				catch(Throwable e){
				}
			return 0;
		}	

		public static int    	      					stringWidth(char[] string, int len)
		{
			String proc = "";
			if(font != null)
			{
				for(int i = 0; i < len; ++i)
					proc = proc + string[i];
				return stringWidth(proc);
			}
			return 0;
		}	
		
		public static int    	      					fontHeightScale(int scale, int percent)
		{
			if(font != null)
				return font.getHeight(scale / (float)percent);
			// Without a font the height is 1, not 0.
			return 1;
		}
		
		byte[]											getResData(int res, int[] is)
		{
			// On success the length goes into is[0]; on a missing resource null is returned and is
			// is left untouched.
			byte[] tmp = Tools.createByteArrayFromResource(res);
			if(tmp != null) {
				is[0] = tmp.length;
				return tmp;
			}
			return null;
		}

		public static void								clearText(int textid)
		{
			if(texts != null) {
			    // Removing the entry makes the next parseString wrap the text again, for example
			    // after the width changes.
			    texts.remove(textid);
			} 
		}
		
		public static int    	      					parseString(int textid, int width, int scale)
		{
			Vector res;
			if(font == null || strings[textid] == null)
				return 0;
			if(texts == null)
				texts = new Hashtable<Integer, Vector>();
			// The cache is keyed only by textid, so later calls with another width or scale reuse
			// the old lines until clearText.
			res = texts.get(textid);
			if(res == null) {
				res = font.parseString(strings[textid], width, width * 1f / scale);
				if(res != null)
					texts.put(textid, res);
			}
			// Returns the number of wrapped lines.
			return res.size();
		}
		
		public static void  	      				drawTextScale(int textid, int x, int y, int anchor, int pos, int count, int scale, int percent)
		{
			try {
				float sc = scale * 1f / percent;
				Vector res = texts.get(textid);
				if(res != null) 
				{
					if(font != null) 
					{
						for(int i = pos; i < pos + count; ++i) 
						{
							if(i >= res.size())
								break;
							else if(i >= 0)
								font.drawStringScale((String)res.elementAt(i), x, y, anchor, sc);
							// The compound assignment adds the scaled float height and truncates
							// the sum to int on each row.
							y += font.getHeight() * sc;
						}
					} 
				}
			}
			catch(Throwable e) { }
		}
		
		public static void         					drawItemsScale(int textid, int x, int y, int x2, int size, int pos, int count, int scale, int percent)
		{
			try {
				Vector res = texts.get(textid);
				if(res != null) 
				{
					if(font != null) 
					{
						for(int i = pos; i < pos + count; ++i) 
						{
							if(i >= res.size())
								break;
							else if(i >= 0)
								drawItemScale((String)res.elementAt(i), x, y, x2, scale, percent);
							// Rows are a fixed size apart regardless of font height; negative
							// indexes keep their empty rows.
							y += size;
						}
					} 
				}
			}
			catch(Throwable e) { }
		}
		
		public static void         					drawListScale(int textid, int images, int x, int y, int sprite, int size, int pos, int count, int scale, int percent)
		{
			try {
				Vector res = texts.get(textid);
				if(res != null) 
				{
					if(font != null) 
					{
						for(int i = pos; i < pos + count; ++i) 
						{
							if(i >= res.size())
								break;
							else if(i >= 0)
								drawListItemScale((String)res.elementAt(i), x, y  + (size / 2), images, sprite, scale, percent);
							y += size;
						}
					} 
				}
			}
			catch(Throwable e) { }
		}
		
		public static void         					drawNotationScale(int move, int x, int y, int anchor, int ply, int scale, int percent)
		{
			float sc = scale * 1f / percent;
			
			
			String out = getNotation(move);
			// Odd plies get the move number: ply 1 gives " 1. " and ply 3 gives " 2. "; even plies
			// show the notation alone.
			if((ply % 2) == 1) {
				out = " " + ((ply + 1) / 2) + ". " + out;
				
			}
			if(font != null) 
				font.drawStringScale(out, x, y, anchor, sc);
		}
		
		static String 									readUTF(byte[] buf, int pos, int len)
		{
			StringBuffer s = new StringBuffer();
			for(int i = 0 ; i < len; ++i) 
			{
				// Bytes are sign-extended, but the masks below keep only payload bits; a zero byte
				// ends the string early.
				int c = buf[pos + i];
				if(c == 0) 
					break;
				if((c & 0x80) == 0x80 && ++i < len) 
				{
					int c2 = buf[pos + i];
					if((c & 0xe0) == 0xe0) 
					{
						if(++i < len) 
						{
							int c3 = buf[pos + i];
							// Three-byte form: 4 bits from the lead byte and 6 from each following
							// byte.
							c = (c2 & 0x3f) << 6 | (c3 & 0x3f) << 0 | (c & 0x0f) << 12;
						}
					}
					else 
					{
						// Two-byte form: bytes 0xD0 0x9F give (0x10 << 6) | 0x1F = 0x41F.
						c = (c & 0x3f) << 6 | (c2 & 0x3f);
					}
				}
				s.append((char)c);
			}
			return s.toString();
		}
		
		public static String 							replaceParameter(String src, String par, String val)
		{
			String res = src;
			// Only the first occurrence is replaced; "Version %1" with "2.0" becomes "Version
			// 2.0", and a missing par returns src as is.
			if(src.indexOf(par) >= 0) {
				int pos = src.indexOf(par);
				String rep = "";
				if(pos > 0)
					rep = src.substring(0, pos);
				rep += val;
				if(par.length() + pos < src.length())
					rep += src.substring(pos + par.length());
				res = rep;
			}
			return res;
		}
		
		public static void 								LoadStrings()
		{
			try
			{
				// The resource is a run of zero-separated strings; "ab\0cd\0" fills strings[0]
				// with "ab" and strings[1] with "cd", then stops when n2 reaches the end of the
				// buffer.
				byte buf[] = Tools.createByteArrayFromResource(Resource.RES_STRINGS);
				int n = 0;
				int n2 = 1;
				int nresult = 0;
				while(nresult < ALL_STRINGS) 
				{
					if(n2 >= buf.length) 
						break;
					while(n2 < buf.length && buf[n2] != 0) 
						n2++;
					strings[nresult] = readUTF(buf, n, n2 - n);
					nresult++;
					// The next string starts just after the zero byte; a final string with no zero
					// byte runs to the end of the buffer.
					n = n2 + 1;
					n2 = n;
				}
				// If the package version cannot be read, this built-in default fills %1 in the
				// about text.
				String prod = "1.1.1";
				try {
					prod = MainActivity.activity.getPackageManager().
						getPackageInfo(MainActivity.activity.getPackageName(), 0).versionName;
				} catch (Exception e) {}
				strings[Resource.IDS_ABOUT_TEXT] = replaceParameter(strings[Resource.IDS_ABOUT_TEXT], "%1", prod);
				// The help-rules text has the network and puzzle help appended, so it must be read
				// after the whole table is loaded.
				strings[Strings.IDS_HELP_RULES_TEXT] = strings[Strings.IDS_HELP_RULES_TEXT] + strings[Strings.IDS_HELP_NET] + strings[Strings.IDS_HELP_PUZZLES];
			}
			catch(Throwable ex)
			{
				
			}
			
		}
		
		// move bits: 0-2 piece, 8-10 promotion, 16-21 source square, 24-29 target square, plus F_* flags
		static String 									getNotation(int move)
		{
			String res = "";
		
			int nFigure = (move >> 0) & 7;
			if (nFigure == f_king 
				&& Math.abs(((move >> 16) & 7) - ((move >> 24) & 7)) > 1)
			{
				// A king moving more than one file is castling; from file 4 (e) to file 2 (c) the
				// source is the larger file, giving "0-0-0".
				res += ((move >> 16)  & 7) > ((move >> 24)  & 7) ? "0-0-0" : "0-0";
			}
			else
			{
				// Codes 0 and 1 get no letter; code 2 and above index the piece names starting at
				// Strings.Knight.
				res += (nFigure > 1 ? strings[Strings.Knight + nFigure - 2] : "");
				res += (char)('a' + ((move >> 16)  & 7));
				// Ranks count down from row bits, so source bits 16-21 equal to 52 (file 4, row 6)
				// give "e2".
				res += 8 - ((move >> 19)  & 7);
				res += ((move & F_EAT) != 0 ? strings[Strings.CHBIT] : "-");
				res += (char)('a' + ((move >> 24) & 7));
				res += 8 - ((move >> 27) & 7);
				int pro = (move >> 8) & 7;
				// The promotion letter is added only when the promoted code differs from the
				// moving piece and is above 1.
				res += (nFigure != pro && pro > 1 ? strings[Strings.Knight + pro - 2] : "");
			}
			
			if ((move & F_MAT) != 0)
				res += strings[Strings.CHMAT];
			else if ((move & F_SHAX) != 0)
				res += strings[Strings.CHSHAX];
			
			return res;
		}
		
		public  static void          					LoadSounds()
		{
			try
	  		{
				for (int i = 0; i < ALL_SOUNDS; i++)
				{
					// An exception stops construction of the remaining sounds and is ignored.
					sounds[i] = new Snd(i);
				}
			}
			catch(Throwable e)
			{
				
			}
		}
		
		public static void       						clearSounds()
		{
			try
			{
				// The loop is inside one try, so a failure releasing one sound leaves later slots
				// untouched.
				for (int i = 0; i < ALL_SOUNDS; i++)
				{
					if (sounds[i] != null)
						sounds[i].clearSnd();
					sounds[i] = null;				
				}
			} catch(Throwable e2){
			}
		}

		public static int          				    	getAppWidth()
		{
			try 
			{
				// Returns 0 until the surface exists.
				return MCanvas.msurface.getWidth();
			} catch(Exception e) { }
			return 0;
		}
		
		public static int         						getAppHeight()
		{
			try 
			{
				return MCanvas.msurface.getHeight();
			} catch(Exception e) { }
			return 0;
		}
		
		public static int         						getTime()
		{
			// Truncated to int, so the value wraps, but differences of two values stay correct for
			// intervals under about 24 days.
			return (int)System.currentTimeMillis();
		}
		
		public static void 								pointerAction(int action, int x, int y)
		{
			// Touches are dropped while paused or before the constructor has run.
			if(app != null && !paused)
				app.nativePointer(action, x, y);
		}
		public static boolean       					backPressed()
		{
		    if(app != null)
		    {
		    	// While paused the back press counts as handled; with no app it is not.
		    	if(!paused)
		    		return app.nativeBack();
		    	else return true;
		    }
		    return false;
		}
				
		public static void       						leaderboard(int id)
		{
			MainActivity.leaderboard(id);
		}
		public static void       						achivments(int id)
		{
			MainActivity.achievements(id);
		}
		public static void       						submitachivments(int score)
		{
			MainActivity.submitAchievements(score);
		}
		
		public static void       						openReview()
		{
			MainActivity.openReview();			
		}
		
		public static void       						openMoreGames()
		{
			MainActivity.openMoreGames();			
		}
		
		public static int       						getPromoIndex()
		{
			return MainActivity.promoIndex;			
		}
		
		public static boolean       					loadStep()
		{
			return true;
		}
		
		public static boolean       					askLevelUP()
		{
			return false;
		}
		public static void       						levelUP()
		{
		}
		
		public static boolean       					loadRMS()
		{
			return false;
		}

		public static boolean       					saveRMS()
		{
			return false;
		}
		
		public static int       						loadData(byte[] data)
		{
			if(SaveRecord.load())
			{
				// Copies the whole saved buffer; data must be at least as long as
				// SaveRecord.bufer. Returns 1 on success and 0 otherwise.
				System.arraycopy(SaveRecord.bufer, 0, data, 0, SaveRecord.bufer.length);
				return 1;
			}
			return 0;
		}
		public static int       						loadData(byte[] data, int index)
		{
			if(SaveRecord.load(index))
			{
				System.arraycopy(SaveRecord.bufer, 0, data, 0, SaveRecord.bufer.length);
				return 1;
			}
			return 0;
		}
		public static int       						getDataRes(byte[] data, int index)
		{
			// Returns the number of bytes copied, or 0 for a bad index or a missing resource.
			if(index < 0 || index >= Resource.rows.length)
				return 0;
			byte[] buf = Tools.createByteArrayFromResource(Resource.rows[index]);
			if(buf != null)
			{
				System.arraycopy(buf, 0, data, 0, buf.length);
				return buf.length;
			}
			return 0;			
		}
		public static void       						saveData(byte[] data)
		{
			try{
				// The caller's bytes are copied into a new buffer, so later changes to data do not
				// alter what is saved.
				SaveRecord.bufer = new byte[data.length];
				System.arraycopy(data, 0, SaveRecord.bufer, 0, data.length);				
				SaveRecord.save();
			} catch(Exception e)
			{
				System.out.println("" + e);
			}
		}
		public static void       						saveData(byte[] data, int index)
		{
			try{
				SaveRecord.bufer = new byte[data.length];
				System.arraycopy(data, 0, SaveRecord.bufer, 0, data.length);				
				SaveRecord.save(index);
			} catch(Exception e)
			{
				System.out.println("" + e);
			}
		}
		public static void       						setNetAction(int action)
		{
			try{
				nForm.netAction(action);
			} catch(Exception e)
			{
				System.out.println("" + e);
			}
		}
		
		public static void       						setNetAction(int action, int par)
		{
			try{
				nForm.netAction(action, par);
			} catch(Exception e)
			{
				System.out.println("" + e);
			}
		}
		public static int       						getNetState()
		{
			try{
				return nForm.getState();
			} catch(Exception e)
			{
				System.out.println("" + e);
			}
			// The network getters return 127 when the call fails; getNetOk also returns 1 when
			// there is no form.
			return 127;
		}
		public static int       						getNetOk()
		{
			try{
				if(nForm.form != null)
					return nForm.form.comOk ? 1 : 0;
				else return 1;
			} catch(Exception e)
			{
				System.out.println("getNetOk " + e);
			}
			return 127;
		}
		public static int       						getNetSave()
		{
			try{
				return nForm.loadRecord() ? 1 : 0;
			} catch(Exception e)
			{
				System.out.println("getSave " + e);
			}
			return 0;
		}
		public static int       						getNetHodsNum()
		{
			try{
				return nForm.form.nhods;
			} catch(Exception e)
			{
				System.out.println("getNetOk " + e);
			}
			return 127;
		}
		public static int       						getNetHod(int index)
		{
			try{
				// An index out of range lands in the catch and gives 127.
				return nForm.form.GameData[index];
			} catch(Exception e)
			{
				System.out.println("getNetOk " + e);
			}
			return 127;
		}
		public static int       						getNetGameOffset()
		{
			try{
				return nForm.form.offset;
			} catch(Exception e)
			{
				System.out.println("getNetOk " + e);
			}
			return 127;
		}
		public static int       						getNetGameState()
		{
			try{
				return nForm.form.GameState;
			} catch(Exception e)
			{
				System.out.println("getNetOk " + e);
			}
			return 127;
		}
		public static int       						getNetPartnerNet()
		{
			try{
				return nForm.board_partner_net ? 1 : 0;
			} catch(Exception e)
			{
				System.out.println("getNetOk " + e);
			}
			return 127;
		}
		
		public static void 								playerMove(int hod)
		{
			try{
				nForm.form.playerMove(hod);
			} catch(Exception e)
			{
				System.out.println("getNetOk " + e);
			}
		}
		
		public static void 								ConnectedGameCenter()
		{
			// Tells the native side that the connection callback has arrived.
			nativeConnected();
		}
		
		
		public static void 								logFlurry(int log, int arg)
		{
			MainActivity.logEvent(log, arg);
		}
		
		public static void 								openFullVersion()
		{
			MainActivity.openFullVersion();
		}

}
