/*
 * Wraps one OpenGL texture made from a bitmap and draws it as a screen quad, and also draws
 * coloured rectangles. Static state shared by all instances holds a clip rectangle and the last
 * texture bound by paintTexture; any path that binds another texture resets that to null so the
 * next paintTexture rebinds. drawInRect turns a source rectangle in pixels into texture fractions,
 * clips it against the clip rectangle and hands it to CApp.drawTextureRect. The anchor bit flags
 * are also used by the font code.
 */
package com.galsatix.darkchess;

import android.graphics.Bitmap;
import android.opengl.GLUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

class MGTexture {
  /**
   * Holds the GL texture name made by glGenTextures, and the one glDeleteTextures frees in
   * clear(GL10).
   */
  int[] text = new int[1];

  int width, height;
  int color;
  boolean usecolor;
  final static int LEFT = 1;
  final static int RIGHT = 2;
  final static int TOP = 4;
  final static int BOTTOM = 8;
  final static int HCENTER = 16;
  final static int VCENTER = 32;
  /**
   * Clip rectangle used by the float drawInRect; a clip width or height of 0 turns clipping off on
   * that axis.
   */
  static int clipx;
  static int clipy;
  static int clipw;
  static int cliph;

  /**
   * Last texture bound by paintTexture; lets it skip rebinding. Draws and new textures that bind
   * elsewhere reset it to null.
   */
  static MGTexture curtexture;
  /**
   * Both are set to 1, so paintTexture maps the whole texture onto the quad.
   */
  float _maxS, _maxT;

  /**
   * Must run with a current GL context; the bitmap is recycled after upload, so the caller can't
   * use it again. Exceptions are swallowed, which can leave text[0] at 0.
   */
  MGTexture(Bitmap bmp, GL10 g) {
    try {

      if (bmp != null) {
        width = bmp.getWidth();
        height = bmp.getHeight();
        _maxS = 1.0f;
        _maxT = 1.0f;
        g.glGenTextures(1, text, 0);
        g.glBindTexture(GL10.GL_TEXTURE_2D, text[0]);
        // glBindTexture just changed the bound texture, so the cache is cleared and the next
        // paintTexture rebinds.
        setLastBind(null);
        g.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
        g.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
        g.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
        g.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);

        GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bmp, 0);
        bmp.recycle();

      }
    } catch (Exception e) {
    }

  }

  static MGTexture create(Bitmap bmp, GL10 g) {
    if (bmp == null)
      return null;
    return new MGTexture(bmp, g);
  }

  static void clear() {
    curtexture = null;
  }

  static void setClip(int x, int y, int dx, int dy) {
    clipx = x;
    clipy = y;
    clipw = dx;
    cliph = dy;
  }

  static void resetClip() {
    clipw = 0;
    cliph = 0;
  }

  static void setLastBind(MGTexture tx) {
    curtexture = tx;
  }

  void paintTexture(GL10 gl, int x, int y) {

    // Corners run top-left, top-right, bottom-left, bottom-right, the order a four-vertex triangle
    // strip needs.
    float coords[] = { 0f, 0f, _maxS, 0f, 0f, _maxT, _maxS, _maxT };

    float[] verts = { x, y, 0, width+x, y, 0,
        x, height+y, 0,
        width+x, height+y, 0
        };

    FloatBuffer[] vb = new FloatBuffer[1];
    FloatBuffer[] tb = new FloatBuffer[1];

    gl.glPushMatrix();
    gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
    gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
    gl.glEnable(GL10.GL_TEXTURE_2D);
    // Rebinding is skipped only when this texture was the last one bound through paintTexture.
    if (curtexture != this)
      gl.glBindTexture(GL10.GL_TEXTURE_2D, text[0]);

    setBufer(verts, vb);
    gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vb[0]);
    setBufer(coords, tb);
    gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, tb[0]);
    gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);

    gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
    gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
    gl.glPopMatrix();
    setLastBind(this);
  }

  /**
   * The flags are applied independently, so BOTTOM and VCENTER together subtract 1.5 times the
   * height.
   */
  void paintTexture(GL10 gl, int x, int y, int anchor) {

    if ((anchor & MGTexture.BOTTOM) != 0)
      y -= height;
    if ((anchor & MGTexture.RIGHT) != 0)
      x -= width;

    if ((anchor & MGTexture.VCENTER) != 0)
      y -= height / 2;

    if ((anchor & MGTexture.HCENTER) != 0)
      x -= width / 2;

    paintTexture(gl, x, y);

  }

  /**
   * Alpha is inverted: a top byte of 0x00 draws opaque and 0xFF draws fully transparent; e.g.
   * 0x80FF0000 gives red 255 with alpha 127.
   */
  static void drawRectColor(GL10 gl, int dx, int dy, int width, int height, int argb) {
    int r, g, b, a;
    r = (argb >> 16) & 0xff;
    g = (argb >> 8) & 0xff;
    b = (argb >> 0) & 0xff;
    a = 0xff - ((argb >> 24) & 0xff);
    drawRectColor(gl, dx, dy, width, height, r, g, b, a);
  }

  static void drawRectColor(GL10 gl, int dx, int dy, int width, int height, int r, int g, int b, int a) {
    float colors[] = new float[4 * 4];
    for (int i = 0; i < 4; i++) {
      colors[i * 4 + 0] = r / 255f;
      colors[i * 4 + 1] = g / 255f;
      colors[i * 4 + 2] = b / 255f;
      colors[i * 4 + 3] = a / 255f;
    }
    float[] vx = new float[] { dx, dy, 0, dx + width, dy, 0,
        dx, dy + height, 0, dx + width, dy + height, 0 };
    FloatBuffer[] vb = new FloatBuffer[1];
    FloatBuffer[] tb = new FloatBuffer[1];
    gl.glPushMatrix();
    // Texturing stays disabled after this draw; paintTexture enables it again, while the
    // drawInRect paths leave texture state to CApp.drawTextureRect.
    gl.glDisable(GL10.GL_TEXTURE_2D);
    gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
    gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
    setBufer(vx, vb);
    gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vb[0]);
    setBufer(colors, tb);
    gl.glColorPointer(4, GL10.GL_FLOAT, 0, tb[0]);
    gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);

    gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
    gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
    gl.glPopMatrix();
    setLastBind(null);
  }

  /**
   * Rotates about (rotdx, rotdy): the matrix moves there and rotates about z, and the rectangle is
   * drawn offset back by the pivot. Source pixels become fractions of the texture size, e.g. sx 32
   * of width 128 gives 0.25. This overload ignores the clip rectangle.
   */
  void drawInRect(GL10 gl, float x, float y, float dx, float dy, int sx, int sy, int sdx, int sdy, float angle, float rotdx, float rotdy) {
    float tcdx = ((float) sdx / width);
    float tcdy = ((float) sdy / height);
    float tcx = ((float) sx / width);
    float tcy = ((float) sy / height);
    gl.glPushMatrix();
    gl.glTranslatef(rotdx, rotdy, 0);
    gl.glRotatef(angle, 0, 0, 1);

    CApp.drawTextureRect(x-rotdx, y-rotdy, dx, dy, tcx, tcy, tcdx, tcdy, text[0]);
    gl.glPopMatrix();

    setLastBind(null);
  }

  void drawInRect(GL10 gl, float x, float y, float dx, float dy, float sx, float sy, float sdx, float sdy) {
    // clipped destination rectangle and source extent
    float cx, cy, cdx, cdy, csdx, csdy;
    if (cliph > 0) {
      float bottom = y + dy;
      if (bottom <= clipy)
        return;
      if (y >= clipy + cliph)
        return;
      // Top overflow trims the rectangle and moves the source start by the same share, e.g. clip
      // from 100, y 80, dy 40, sdy 20 gives cy 100, cdy 20, csdy 10 and sy raised by 10.
      if (y < clipy) {
        cdy = bottom - clipy;
        cy = clipy;
        csdy = cdy * sdy / dy;
        sy += (cy - y) * sdy / dy;
      } else {
        cy = y;
        cdy = dy;
        csdy = sdy;
      }
      // Bottom overflow only shortens the height; the source start stays where it is.
      if (cy + cdy > clipy + cliph) {
        cdy = clipy + cliph - cy;
        csdy = cdy * sdy / dy;
      }
    } else {
      cy = y;
      cdy = dy;
      csdy = sdy;
    }

    if (clipw > 0) {
      float right = x + dx;
      if (right <= clipx)
        return;
      if (x >= clipx + clipw)
        return;
      if (x < clipx) {
        cdx = right - clipx;
        cx = clipx;
        csdx = cdx * sdx / dx;
        sx += (cx - x) * sdx / dx;
      } else {
        cx = x;
        cdx = dx;
        csdx = sdx;
      }
      if (cx + cdx > clipx + clipw) {
        cdx = clipx + clipw - cx;
        csdx = cdx * sdx / dx;
      }
    } else {
      cx = x;
      cdx = dx;
      csdx = sdx;
    }

    float tcdx = csdx / width;
    float tcdy = csdy / height;
    float tcx = (sx / width);
    float tcy = (sy / height);
    gl.glPushMatrix();

    CApp.drawTextureRect(cx, cy, cdx, cdy, tcx, tcy, tcdx, tcdy, text[0]);
    gl.glPopMatrix();
    setLastBind(null);
  }

  void drawInRect(GL10 gl, int x, int y, int dx, int dy, int sx, int sy, int sdx, int sdy) {
    drawInRect(gl, (float) x, (float) y, (float) dx, (float) dy, (float) sx, (float) sy, (float) sdx, (float) sdy);
  }

  void clear(GL10 gl) {
    try {
      gl.glDeleteTextures(1, text, 0);
    } catch (Throwable t) {

    }
  }

  /**
   * Returns the smallest power of two not below a, e.g. 100 gives 128 and 64 gives 64; a of 0 or
   * less gives 0.
   */
  static int getTSize(int a) {
    int aa = 0;
    if (a > 0) {
      for (aa = 1; aa < a; aa *= 2)
        ;

    }
    return aa;
  }

  /**
   * GL vertex and colour pointers read direct buffers in native byte order; the position is
   * rewound to 0 so GL reads from the first float.
   */
  protected static void setBufer(float[] vsp, FloatBuffer[] vb) {
    ByteBuffer vb1 = ByteBuffer.allocateDirect(vsp.length * 4);
    vb1.order(ByteOrder.nativeOrder());
    vb[0] = vb1.asFloatBuffer();
    vb[0].put(vsp);
    vb[0].position(0);
  }

}
