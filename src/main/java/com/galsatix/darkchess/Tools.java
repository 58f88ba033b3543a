/*
 * Loads raw and image resources through MainActivity.activity as whole byte arrays, tables of
 * little-endian 16-bit arrays, or bitmaps. Font image bytes are cached in fontbytes until clear
 * drops them.
 */
package com.galsatix.darkchess;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.galsatix.darkchess.google.free.R;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;

public class Tools
{

	public static byte[] fontbytes;
	
	public static void clear()
    {
		fontbytes = null;
    }
	
	/**
	 * The caller owns the returned stream and must close it.
	 */
	static DataInputStream getRes( int file_id ) throws Throwable
    {
		InputStream inputstream = MainActivity.activity.getResources().openRawResource( file_id );
		return new DataInputStream( inputstream );
    }

    public static byte[] createByteArrayFromResource( int file_id )
    {
		try(final InputStream inputstream = MainActivity.activity.getResources().openRawResource( file_id ))
		{
		    byte[] _tmp = new byte[4096];
		    ByteArrayOutputStream baos = new ByteArrayOutputStream();
		    while(true)
			{
			    final int len = inputstream.read( _tmp );
			    if(len <= 0)
					break;
			    baos.write( _tmp, 0, len );
			}
		    return baos.toByteArray();
		} catch(Throwable e)
		{
		    // Any failure, even after part of the data was read, gives null.
		    return null;
		}
    }

    static int readShort( DataInputStream reader ) throws Exception
    {
		// Little-endian: bytes 0x34 then 0x12 give 0x1234, which is 4660.
		final int lsb = reader.read();
		final int msb = reader.read() << 8;
		return lsb + msb;
    }

    public static short[][] createShortArraysFromResource( int res_id )
    {
		short back[][] = null;
		try(DataInputStream reader = getRes( res_id ))
		{
		    // Layout: an array count, then for each array its length and that many values. Values
		    // above 32767 wrap to negative on the cast, so 0xFFFF becomes -1.
		    final int dim = readShort( reader );
		    back = new short[dim][];
		    for(int i = 0; i < dim; i++)
			{
			    final int size = readShort( reader );
			    short[] temp = back[i] = new short[size];
			    for(int j = 0; j < size; j++)
					temp[j] = (short) readShort( reader );
			}
		} catch(Throwable e)
		{
		    // Any failure discards every array read so far.
		    back = null;
		}
		return back;
    }

	public static Bitmap getBitmap(byte[] wdata)
    {
		Bitmap back = null;
		try
		{
			back = BitmapFactory.decodeByteArray(wdata, 0, wdata.length);
		} catch(Throwable e)
		{
		    back = null;
		}
		return back;
    }

	public static Bitmap getBitmap(int res)
    {
		Bitmap back = null;
		try
		{
			BitmapFactory.Options opt = new BitmapFactory.Options();
			// Only the decodeResource branch uses opt; the cached font bytes are decoded with
			// default options.
			opt.inScaled = false;
			if(res == R.raw.fontimg) {
				if(fontbytes == null)fontbytes = createByteArrayFromResource(res);
				back = getBitmap(fontbytes);
			} else {
				back = BitmapFactory.decodeResource(MainActivity.activity.getResources(), res, opt);
			}
		} catch(Throwable ignored)
		{
		}
		return back;
    }

}
