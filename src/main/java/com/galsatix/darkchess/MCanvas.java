/*
 * Shows the game's OpenGL surface and turns its touch events into pointer actions. Setup installs
 * an MRenderer and keeps the view in a static field; each down, move, up, cancel or outside touch
 * goes to CApp.pointerAction as one of four bit-valued codes with integer coordinates.
 */
package com.galsatix.darkchess;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.MotionEvent;

class MCanvas extends GLSurfaceView {
  static MCanvas msurface;

  MRenderer mRenderer;
  final static int CC_EVT_BEGIN_TOUCH = 1;
  final static int CC_EVT_DRAG_TOUCH = 2;
  final static int CC_EVT_END_TOUCH = 4;
  final static int CC_EVT_LOST_TOUCH = 8;

  public MCanvas(Context context) {
    super(context, null);
    init();
  }

  public MCanvas(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  private void init() {
    // The view built most recently is the one reachable through msurface.
    msurface = this;
    requestFocus();
    setFocusableInTouchMode(true);
    mRenderer = new MRenderer();
    setRenderer(mRenderer);
  }

  @Override
  public void onPause() {
    super.onPause();
  }

  @Override
  public void onResume() {
    super.onResume();
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    int x = (int) (event.getX());
    int y = (int) (event.getY());
    switch (event.getAction()) {
    case MotionEvent.ACTION_DOWN: {
      CApp.pointerAction(CC_EVT_BEGIN_TOUCH, x, y);
      break;
    }
    case MotionEvent.ACTION_UP:
      CApp.pointerAction(CC_EVT_END_TOUCH, x, y);
      break;
    case MotionEvent.ACTION_MOVE:
      CApp.pointerAction(CC_EVT_DRAG_TOUCH, x, y);
      break;
    case MotionEvent.ACTION_CANCEL:
      CApp.pointerAction(CC_EVT_LOST_TOUCH, x, y);
      break;
    // Outside touches are reported like a cancel, as a lost touch.
    case MotionEvent.ACTION_OUTSIDE:
      CApp.pointerAction(CC_EVT_LOST_TOUCH, x, y);
      break;
    }
    // Returning true claims the gesture so the later move and up events still arrive.
    return true;
  }

}
