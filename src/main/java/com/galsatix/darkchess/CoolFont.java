/*
 * Renders text from a bitmap font whose glyphs sit in rows of a font image, and builds that image
 * in one colour by rewriting a PNG palette. The constructor reads a resource row of first char,
 * last char, height and one width byte per char, then lays glyphs left to right and wraps to a new
 * row when a glyph would pass the row width, storing each glyph's x and y origin. The measuring,
 * drawing and wrapping methods map each char through getCharNumber and blit the glyph rectangle
 * with CApp.drawImage. createColorImage relies on the static table CRC-32 whose table tinit fills
 * and whose running value all callers share.
 */
package com.galsatix.darkchess;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.Locale;
import java.util.Vector;

public class CoolFont {
  Bitmap currentImage;
  int currentColor;
  int imgid;
  int name;
  int height;
  byte[] body;
  int pos;
  Bitmap bImage;
  boolean fontNoPlte;
  /**
   * -1 means no PLTE chunk has been found; createColorImage overwrites it and it persists across
   * calls.
   */
  int PLTEoffset = -1;
  int PLTEsize = -1;

  int[] colors;
  int[] widths;
  int[] offsets;
  int[] offsetsY;
  int firstChar;
  int lastChar;

  int spacing;
  int colorCount;
  static int FONT_DX = 1;
  int curbImagecolor = -1;
  int curbImagedark;

  /**
   * numRow picks the resource row with the glyph widths, and fontid becomes both name and the
   * image id passed to CApp.drawImage. If the row can't be read the constructor returns early, all
   * widths stay 0 and every char measures and draws as empty.
   */
  public CoolFont(int fontid, int numRow) {
    tinit();
    name = fontid;

    colorCount = 0;
    currentColor = 1;

    widths = new int[256];
    offsets = new int[256];
    offsetsY = new int[256];

    byte[] fontdat = Tools.createByteArrayFromResource(Resource.rows[numRow]);
    if (fontdat == null) {
      return;
    }
    // width of a glyph row in the font image
    int width = 890;
    // Under a Russian default locale the row is allowed to be 905 pixels wide instead of 890.
    if(Locale.getDefault().getLanguage().equals("ru")){
      width = 905;
    }
    imgid = fontid;
    int dx = 0;
    int dy = 0;
    // Masking with 255 reads the header bytes as unsigned 0..255.
    firstChar = fontdat[0] & 255;
    lastChar = fontdat[1] & 255;
    height = fontdat[2] & 255;
    for (int i = firstChar; i <= lastChar; i++) {
      widths[i] = fontdat[3 + i - firstChar];
      // A glyph that would cross the row width starts a new row, e.g. width 890, dx 880 and a
      // 12-wide glyph give 892 > 890, so it goes to dx 0 one height lower.
      if (dx + widths[i] > width) {
        dx = 0;
        dy += height;
      }
      offsets[i] = dx;
      dx += widths[i];
      offsetsY[i] = dy;
    }
    spacing = FONT_DX;
  }

  void setFontColor(int num) {
    currentColor = num;
  }

  // ------------------------------------------------------------|
  // CRC calculation.

  private static final int[] crcTable = new int[256];

  private static final byte[] crcPolyBits = { 0, 1, 2, 4, 5, 7, 8, 10, 11, 12, 16, 22, 23, 26 };

  private static int crcState;

  // -----------------------------------------------------|
  // CRC calculation methods

  public static void CRC32init() {
    // The register starts as all ones and CRC32get complements it at the end.
    crcState = -1;
  }

  public static int CRC32get() {
    return ~crcState;
  }

  public static void CRC32update(byte crcByte) {
    // The low byte of state xor input picks a table entry; the shift is masked to 24 bits because
    // >> keeps the sign bit.
    crcState = crcTable[(crcState ^ crcByte) & 0xFF] ^ ((crcState >> 8) & 0xFFFFFF);
  }

  /**
   * Resets the state first, so each call yields the CRC of just this range, read with CRC32get.
   */
  public static void CRC32update(byte[] bArray, int offset, int len) {
    CRC32init();

    for (int index = 0; index < len; index++)
      CRC32update(bArray[index + offset]);
  }

  /**
   * Writes value big-endian, the byte order of PNG length and CRC fields.
   */
  public static void putInt(int value, byte[] buf, int pos) {
    buf[pos] = (byte) (value >> 24);
    buf[pos + 1] = (byte) (value >> 16);
    buf[pos + 2] = (byte) (value >> 8);
    buf[pos + 3] = (byte) (value);
  }

  public static int readInt(byte[] buf, int pos) {
    return ((buf[pos] & 0x000000FF) << 24) | ((buf[pos + 1] & 0x000000FF) << 16)
        | ((buf[pos + 2] & 0x000000FF) << 8) | ((buf[pos + 3] & 0x000000FF));
  }

  /**
   * Works in place on body, which must already hold PNG data: from offset 8 it walks chunks of
   * length, type, data and a 4-byte CRC until it reaches tRNS. If PLTE and tRNS are both found,
   * every palette entry becomes the RGB of color, e.g. 0xFF8000 gives 0xFF, 0x80, 0x00 per entry,
   * so all pixels share one colour while tRNS keeps their alpha. Any failure, such as a null body,
   * is caught and yields null.
   */
  Bitmap createColorImage(int color, int alpha) {

    try {

      int trnsOffset = -1;
      int trnsSize = -1;

      // search for 'tRNS' chunk

      pos = 8;

      while (pos < body.length) {
        int size = readInt(body, pos);
        pos += 4;
        String id = new String(body, pos, 4);
        pos += 4;
        if (id.compareTo("PLTE") == 0) {
          PLTEoffset = pos;
          PLTEsize = size;
        }
        if (id.compareTo("tRNS") == 0) {
          trnsOffset = pos;
          trnsSize = size;
          break;
        }

        // Skips the chunk data plus its 4-byte CRC to reach the next length field.
        pos += size + 4;
      }
      if (trnsOffset > 0 && PLTEoffset > 0) {
        pos = PLTEoffset;
        for (int j = 0; j < PLTEsize / 3; j++) {
          body[pos++] = (byte) (color >> 16);
          body[pos++] = (byte) (color >> 8);
          body[pos++] = (byte) (color);
        }

        // A chunk CRC covers type and data, so it starts 4 bytes before the data and is stored
        // right after it.
        CRC32update(body, PLTEoffset - 4, PLTEsize + 4);
        putInt(CRC32get(), body, PLTEoffset + PLTEsize);

        // recompute the CRC of the tRNS chunk
        CRC32update(body, trnsOffset - 4, trnsSize + 4);
        putInt(CRC32get(), body, trnsOffset + trnsSize);
      }
      else {
        // Without both chunks the PNG is decoded unchanged and the font is marked as having no
        // palette.
        fontNoPlte = true;
      }
      return BitmapFactory.decodeByteArray(body, 0, body.length);
    } catch (Throwable t) {

    }

    return null;
  }


  public int getHeight() {
    return height;
  }

  public int getHeight(float scale) {

    return (int) (height * scale);
  }

  /**
   * Chars that map to -1 or fall outside firstChar..lastChar measure 0.
   */
  public int charWidth(char ch) {
    int i = getCharNumber(ch);
    if (i < firstChar || i > lastChar) {
      return 0;
    }

    return widths[i];
  }

  public int charSWidth(char ch) {
    return charWidth(ch);
  }

  public int charWidth(char ch, float scale) {
    return (int) (charWidth(ch) * scale);
  }

  /**
   * Each char is scaled and truncated on its own, e.g. width 7 at scale 1.5 counts 10, plus
   * spacing.
   */
  public int stringWidth(String str, float scale) {
    int w = 0;
    for (int i = 0; i < str.length(); ++i) {
      w += charWidth(str.charAt(i), scale) + spacing;
    }
    return w;
  }

  /**
   * Spacing is added after every char, including zero-width ones that drawString skips.
   */
  public int stringWidth(String str) {

    int w = 0;
    for (int i = 0; i < str.length(); ++i) {
      w += charWidth(str.charAt(i)) + spacing;
    }
    return w;
  }

  /**
   * Codes 192..254 are first moved up by 848, 1105 becomes 129, and codes from 1040 are shifted
   * down to 192 and above, e.g. 1103 becomes 255; results of 256 or more, such as 1104, give -1.
   */
  int getCharNumber(int ch) {
    if (ch >= 192 && ch < 255)
      ch = ch - 192 + 1040;
    if(ch == 1105)
      ch = 129;
    if (ch >= 1040)
    {
      ch -= 1040;
      ch += 128 + 64;
    }
    if (ch < widths.length)
      return ch;
    return -1;
  }

  public void drawString(String str, int x, int y, int anchor) {
    drawString(str, x, y, anchor, -1);
  }

  /**
   * Chars that map to -1 or have width 0 are skipped without advancing x.
   */
  public void drawString(String str, int x, int y, int anchor, int mode) {
    int w, ch;

    if ((anchor & MGTexture.HCENTER) != 0) {
      x -= stringWidth(str) / 2;
    }
    else if ((anchor & MGTexture.RIGHT) != 0) {
      x -= stringWidth(str);
    }
    if ((anchor & MGTexture.VCENTER) != 0) {
      y -= height / 2;
    }
    else if ((anchor & MGTexture.BOTTOM) != 0) {
      y -= height;
    }
    for (int i = 0; i < str.length(); ++i) {

      ch = getCharNumber(str.charAt(i));

      if (ch >= 0 && (w = widths[ch]) != 0) {
        CApp.drawImage(imgid, x, y, offsets[ch], offsetsY[ch], w, height);
        x += w + spacing;
      }
    }
  }

  public void drawStringScale(String str, int x, int y, int anchor, float scale) {

    int w, ch;
    if ((anchor & MGTexture.HCENTER) != 0) {
      x -= stringWidth(str, scale) / 2;
    }
    else if ((anchor & MGTexture.RIGHT) != 0) {
      x -= stringWidth(str, scale);
    }
    if ((anchor & MGTexture.VCENTER) != 0) {
      y -= height * scale / 2;
    }
    else if ((anchor & MGTexture.BOTTOM) != 0) {
      y -= height * scale;
    }
    int lw = 0;
    // -1 leaves the current CApp font colour as it is.
    if (currentColor != -1) {
      CApp.setFontColor(currentColor);
    }

    for (int i = 0; i < str.length(); ++i) {

      ch = getCharNumber(str.charAt(i));

      if (ch >= 0 && (w = widths[ch]) != 0) {
        // Glyphs are drawn one pixel narrower than their stored width, and each advance is
        // truncated before it is added to lw.
        CApp.drawImage(imgid, x + lw, y, (int) (scale * (w - 1)), (int) (scale * height), offsets[ch], offsetsY[ch], w - 1, height);
        lw = (int) (lw + (w * scale + spacing));
      }
    }
  }

  public void drawChar(char ch1, int x, int y, int anchor, int unknow) {
    int w, ch;
    ch = getCharNumber(ch1);
    if (ch < 0) {
      return;
    }
    w = widths[ch];
    if (w == 0) {
      return;
    }
    if ((anchor & MGTexture.HCENTER) != 0) {
      x -= w / 2;
    }
    else if ((anchor & MGTexture.RIGHT) != 0) {
      x -= w;
    }
    if ((anchor & MGTexture.VCENTER) != 0) {
      y -= height / 2;
    }
    else if ((anchor & MGTexture.BOTTOM) != 0) {
      y -= height;
    }
    CApp.drawImage(imgid, x, y, offsets[ch], offsetsY[ch], w, height);
  }

  public void drawCharScale(char ch1, int x, int y, int anchor, float scale) {

    int w, ch;
    ch = getCharNumber(ch1);
    if (ch < 0) {
      return;
    }
    w = widths[ch];
    if ((anchor & MGTexture.HCENTER) != 0) {
      x -= w * scale / 2;
    }
    else if ((anchor & MGTexture.RIGHT) != 0) {
      x -= w * scale;
    }
    if ((anchor & MGTexture.VCENTER) != 0) {
      y -= height * scale / 2;
    }
    else if ((anchor & MGTexture.BOTTOM) != 0) {
      y -= height * scale;
    }

    CApp.drawImage(imgid, x, y, (int) (w * scale), (int) (height * scale), offsets[ch], offsetsY[ch], w, height);
  }

  /**
   * Greedy word wrap: the text is split at each '\n' and a line grows word by word from start to
   * next until it is wider than width. Then it ends at the last space and the next line starts
   * after it, e.g. "ab cd" that fits only "ab" yields "ab" and "cd". A line with no space before
   * the overflow is halved until it fits.
   */
  public Vector parseString(String str, int width, float scale) {
    int start = 0;
    Vector list = new Vector();

    for (int last = 0; last < str.length(); last = start) {
      int end = str.indexOf('\n', last);
      if (end < 0)
        end = str.length();
      int next;

      for (; last < end; last = next) {
        int afterLast = last + 1;
        next = str.indexOf(' ', afterLast);
        if (next < 0)
          next = str.length();
        if (end < next)
          next = end;

        if (stringWidth(str.substring(start, next), scale) > width) {
          if (last > start) {
            list.addElement(str.substring(start, last));
            start = afterLast;
            // the word is checked again on its new line
            next = last;
          }
          else {
            // a single word is too long: cut it in half until the first part fits, then check the rest
            int mid = (next + start) / 2;
            while (mid - start > 1 && stringWidth(str.substring(start, mid), scale) > width)
              mid = (mid + start) / 2;
            list.addElement(str.substring(start, mid));
            if (mid > start)
              next = mid;
            start = mid;
          }
        }
      }
      list.addElement(str.substring(start, end));
      // Skips the '\n' so the next paragraph starts after it.
      start = end + 1;
    }
    return list;

  }

  /**
   * Fills crcTable only while crcState is still 0, which is the case before CRC32init first sets
   * it.
   */
  static void tinit() {
    int crc;
    int crcPoly32 = 0;
    if (crcState == 0) {
      CRC32init();

      // initialize polynomial
      for (int n = 0; n < 14; n++)
        crcPoly32 |= (1 << (31 - crcPolyBits[n]));

      // the table takes about 2K steps to build, so it is built only once

      for (int num = 0; num < 256; num++) {
        crc = num;

        for (int bi = 0; bi < 8; bi++) {
          if ((crc & 0x00000001) != 0)
            crc = crcPoly32 ^ ((crc >> 1) & 0x7FFFFFFF);
          else
            crc = (crc >> 1) & 0x7FFFFFFF;
        }
        crcTable[num] = crc;
      }
    }
  }

}
