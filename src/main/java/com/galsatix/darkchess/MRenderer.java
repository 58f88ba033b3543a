/*
 * Sets up 2D pixel drawing for the game surface and runs one game frame per render call. The
 * projection maps one unit to one pixel with the origin at the top left, and it is rebuilt on
 * every size change. Each frame first handles a pending exit, then calls MainActivity.turn only
 * while GL rendering is enabled.
 */
package com.galsatix.darkchess;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

class MRenderer implements GLSurfaceView.Renderer {
  @Override
  public void onSurfaceCreated(GL10 gl, EGLConfig config) {
    gl.glEnable(GL10.GL_BLEND);
    gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
    gl.glViewport(0, 0, MainActivity.awidth, MainActivity.aheight);
    gl.glMatrixMode(GL10.GL_PROJECTION);
    gl.glDisable(GL10.GL_LIGHTING);
    gl.glDisable(GL10.GL_DEPTH_TEST);
    gl.glDepthMask(false);
    gl.glLoadIdentity();
    // Passing the height as bottom and 0 as top flips y, so y grows downward as in screen
    // coordinates.
    gl.glOrthof(0.0f, MainActivity.awidth, MainActivity.aheight, 0.0f, -1.0f, +1.0f);
    gl.glMatrixMode(GL10.GL_MODELVIEW);
  }

  @Override
  public void onSurfaceChanged(GL10 gl, int w, int h) {
    gl.glViewport(0, 0, w, h);
    gl.glMatrixMode(GL10.GL_PROJECTION);
    gl.glLoadIdentity();
    gl.glOrthof(0.0f, w, h, 0.0f, -1.0f, +1.0f);
    gl.glMatrixMode(GL10.GL_MODELVIEW);
  }

  @Override
  public void onDrawFrame(GL10 gl) {
    // A pending exit is handled before any drawing, and the flag is cleared after exitGame
    // returns.
    if (MainActivity.exitFlag) {
      MainActivity.exitGame();
      MainActivity.exitFlag = false;
      return;
    }

    if (MainActivity.exited) {
      return;
    }
    if (MainActivity.enableGLRender)
      MainActivity.turn(gl);

    // Reading the error state clears it each frame; the value is discarded.
    gl.glGetError();
  }

}
