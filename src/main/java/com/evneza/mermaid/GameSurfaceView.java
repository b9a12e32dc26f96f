/*
 * GL surface used by the game. On construction it creates a DSSoundManager and passes it to native
 * code, then picks an ES 2 or ES 1 context from the device's reported GL ES version. Touches go to
 * nativeTouchScreenEvent, and window focus pauses or resumes sound. The start, pause and resume
 * overrides are empty.
 */
package com.evneza.mermaid;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.view.MotionEvent;

import com.evneza.engine.DSSoundManager;
import com.evneza.engine.Debug;

import java.lang.reflect.Method;

@SuppressLint("ViewConstructor")
class GameSurfaceView extends GLSurfaceView {
    private final static String TAG            = "jengine";
    private static final int    EGL_OPENGL_ES_BIT = 1;
    private DSSoundManager      _soundManager     = null;

    private GameActivity gameActivity;
    private boolean		hasMotionEvent_GetSource;

    public GameSurfaceView(GameActivity activity) {
        super(activity);

        Debug.Log.d(TAG, "SoundManager creating");
        _soundManager = new DSSoundManager(activity.getAssets());
        // This is a native call, so GameActivity loads the library before constructing this view.
        GameNative.nativeSetSoundManager(_soundManager);
        
        gameActivity = activity;
        
        hasMotionEvent_GetSource = false;
	    // Probes for MotionEvent.getSource by reflection; the flag stays false if the lookup
	    // throws.
	    try {
	    	Class.forName("android.view.MotionEvent").getMethod("getSource");
		    hasMotionEvent_GetSource = true;
		} catch (Exception e) {}
        
        boolean supportEs2 = isOpenGL2Supported();
        // The client version has to be set before setRenderer, which GameActivity calls after this
        // constructor returns.
        setEGLContextClientVersion(supportEs2 ? 2 : 1);
        setFocusable(true);
        setFocusableInTouchMode(true);

        // setPreserveEGLContextOnPause is called by reflection with false, so the EGL context is
        // not kept across a pause; a failure is only logged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            try {
                Method m = getClass()
                        .getMethod("setPreserveEGLContextOnPause", boolean.class);
                m.invoke(this, false);
            } catch (Exception e) {
                Log.e(TAG, "setPreserveEGLContextOnPause failed");
            }
        }
        
    }
    
    public boolean isOpenGL2Supported()
    {
    	ActivityManager am = (ActivityManager)gameActivity.getSystemService(Context.ACTIVITY_SERVICE);
    	ConfigurationInfo info = am.getDeviceConfigurationInfo();
    	// reqGlEsVersion keeps the major version in its upper 16 bits, so 0x20000 means ES 2.0 and
    	// any higher version also passes.
    	return info.reqGlEsVersion >= 0x20000;
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
    	int npointers = event.getPointerCount();
    	// A move event carries every active pointer, so each one is reported. Other actions report
    	// only the pointer at getActionIndex, and the raw getAction value, including its index
    	// bits, is passed on: a second finger down gives 5 | (1 << 8) = 261.
    	if( event.getAction() == MotionEvent.ACTION_MOVE )
    	{
    		for(int npointer = 0; npointer < npointers; npointer++ )
    		{
    			GameNative.nativeTouchScreenEvent(event.getAction(), event.getPointerId(npointer), event.getX(npointer), event.getY(npointer));
    		}
    	}
    	else
    	{
    		int pointerIndex = event.getActionIndex();
    		GameNative.nativeTouchScreenEvent(event.getAction(), event.getPointerId(pointerIndex), event.getX(pointerIndex), event.getY(pointerIndex));
    	}
    	
    	// Every touch event is consumed.
    	return true;
    }
    

    public void onStart() {
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {
        
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Sound pauses whenever the window loses focus and resumes when focus returns.
        if (hasFocus)
            _soundManager.unpause();
        else
            _soundManager.pause();
    }
    
}
