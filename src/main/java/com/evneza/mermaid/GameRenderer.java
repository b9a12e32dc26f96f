/*
 * GLSurfaceView renderer that passes GL-thread events to native code. Surface creation goes
 * straight to nativeSurfaceCreated. A size change reaches native code only when the GL10 object
 * differs from the last one seen, while width and height are always recorded. Each frame calls the
 * DrawFrameCallback if one is set, and otherwise the activity's run-loop tick.
 */
package com.evneza.mermaid;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GameRenderer implements GLSurfaceView.Renderer
{
  public static final String TAG = "GameRenderer";

  /**
   * Static, so it is shared by every renderer instance; it holds the last GL10 passed to
   * nativeSurfaceChanged.
   */
  private static GL10 _gl = null;

  private GameActivity _activity = null;

  private int _width = 0;
  private int _height = 0;

  private DrawFrameCallback _drawFrameCallback = null;

  // -------------------------------------------------------------------------
  // Constructors
  // -------------------------------------------------------------------------

  public GameRenderer(GameActivity activity)
  {
    _activity = activity;
  }

  // -------------------------------------------------------------------------
  // Getters
  // -------------------------------------------------------------------------

  public int getWidth()
  {
    return _width;
  }

  public int getHeight()
  {
    return _height;
  }

  // -------------------------------------------------------------------------
  // Renderer
  // -------------------------------------------------------------------------

  @Override
  public void onSurfaceCreated(GL10 gl, EGLConfig config)
  {
    GameNative.nativeSurfaceCreated(gl, config);
  }

  @Override
  public void onSurfaceChanged(GL10 gl, int width, int height)
  {
    // A resize on the same GL10 is not forwarded: a second call with the same gl and 800x480 only
    // updates _width and _height.
    if (gl != _gl)
    {
      GameNative.nativeSurfaceChanged(gl, width, height);
      _gl = gl;
    }

    _width = width;
    _height = height;
  }

  @Override
  public void onDrawFrame(GL10 gl)
  {
    // GameActivity sets the callback in onCreate, so the run-loop path is taken only when no
    // callback was set.
    if (_drawFrameCallback == null)
    {
      _activity.getRunLoop().onRunLoopTick();
    }
    else
    {
      _drawFrameCallback.onDrawFrame(gl);
    }
  }

  public void setDrawFrameCallback(DrawFrameCallback callback)
  {
    _drawFrameCallback = callback;
  }

}
