/*
 * Main Android activity. onCreate forces a fullscreen landscape window, loads the native mermaid
 * library, builds the GL surface view and renderer, and initialises the native engine with the APK
 * path and screen size. It then binds billing, starts the stats session, Flurry and Tapjoy, and
 * starts the run loop. Each frame, GameRenderer calls onDrawFrame here, which runs
 * GameNative.nativeUpdate and finishes the activity once that returns false. The static instance
 * lets GameNative and the keyboard and path helpers reach the activity, so they depend on onCreate
 * having run first. The lifecycle callbacks pause and restart the run loop and Flurry sessions
 * only for the main activity.
 */
package com.evneza.mermaid;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import com.evneza.engine.Debug;
import com.flurry.android.FlurryAgent;

import java.io.BufferedReader;
import java.io.FileReader;
import java.security.SecureRandom;
import java.util.Locale;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.microedition.khronos.opengles.GL10;

public class GameActivity extends Activity implements DrawFrameCallback {
    public static final String  TAG                                     = "jengine";
    
    /**
     * Set in onCreate and never cleared here; the static helpers below dereference it without a
     * null check.
     */
    public static GameActivity  instance                                = null;
    
    private GameRenderer        _gameRenderer                           = null;
    
    private GameSurfaceView		_gameSurfaceView   						= null;
    private FrameLayout         _frameLayout                            = null;
    /**
     * Set true once onCreate passes its first guard; onStart, onStop, onPause and onResume do
     * their work only when it is true.
     */
    private boolean             _isMainActivity                         = false;
    private boolean             _isActivityCreated                      = false;
    /**
     * MemTotal from /proc/meminfo in kB, filled in onStart; stays 0 if the file can't be read or
     * has no MemTotal line.
     */
    private int                 _memorySize                             = 0;
    /**
     * Holds one of the ACTIVITYSTATE_* codes and changes only through setActivityState.
     */
    private int                 _activityState                          = 0;
    private Accelerometer       _accelerometer                          = null;
    
    private RunLoop             _runLoop                                = null;
    private static AudioManager _audioManager                           = null;
    /**
     * Created and bound to the billing service in onCreate; onActivityResult hands request 5001
     * results to it.
     */
    PurchaseManager				mPurchaseManager;
    PGSStat						mPgsStat;
    /**
     * Public so the static Tapjoy helpers in GameNative can forward calls to it.
     */
    public TapjoyMermaid		mTapjoyMermaid;
    
    
    /**
     * Codes rise in lifecycle order, so onCreate can test "already created" with a single >=
     * comparison; the shown code only ever sets CREATED.
     */
    public static int ACTIVITYSTATE_NONE                                = 0;
    public static int ACTIVITYSTATE_CREATED                             = 1;
    public static int ACTIVITYSTATE_STARTED                             = 2;
    public static int ACTIVITYSTATE_RUNNING                             = 3;
    public static int ACTIVITYSTATE_STOPPED                             = 4;
    public static int ACTIVITYSTATE_DESTROYED                           = 5;
    
    /**
     * True when Build.MODEL is longer than four characters and starts with "R800".
     */
    private boolean isXperiaPlay										= false;
    /**
     * True when the package name ends in "_amz"; such builds skip fetching the AudioManager,
     * leaving the static _audioManager null.
     */
    private boolean isAmazonDev											= false;
    
    /**
     * Created on the thread running onCreate, so anything posted to it runs on the main thread.
     */
    private Handler handler;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        if (_isActivityCreated) {
            finish();
        	return;
        }
        
        _isMainActivity = true;
        
        Consts.Init();
        Log.setEnable(true);
        
        Debug.Log.d(TAG, "starting application ...");
        
        // Published before the state checks, so getInstance returns this activity even when one of
        // them returns early.
        instance = this;
        
        // A fresh instance starts at ACTIVITYSTATE_NONE (0), so the first onCreate passes both
        // checks and sets CREATED.
        if (_activityState == ACTIVITYSTATE_DESTROYED) {
            Log.w(TAG, "onCreate called on destroyed app, finishing");
            finish();
            return;
        } else if (_activityState >= ACTIVITYSTATE_CREATED) {
            Log.w(TAG, "onCreate called on already created app, finishing");
            return;
        }
        
        setActivityState(ACTIVITYSTATE_CREATED);
        handler = new Handler();
        // fullscreen, landscape orientation and no title bar
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        // requestWindowFeature has to come before content is added, which setContentView does
        // further down.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        Log.d("Model",Build.MODEL);
		// The length check keeps substring(0, 4) in range; "R800i" matches, while a model of
		// exactly "R800" (length 4) does not.
		if( Build.MODEL.length() > 4 && Build.MODEL.substring(0, 4).equals("R800"))
		{
			isXperiaPlay = true;
		}
		if( this.getPackageName().endsWith("_amz") )
		{
			isAmazonDev = true;
		}
		
		if( isAmazonDev == false )
		{
			_audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
		}
        
        // The rotation is only logged here and handed to the Accelerometer constructor.
        int rotation = getWindow().getWindowManager().getDefaultDisplay().getRotation();
        switch (rotation)
        {
            case Surface.ROTATION_0:
                Log.d(TAG, "Orientation: ROTATION_0");
                break;
            case Surface.ROTATION_90:
                Log.d(TAG, "Orientation: ROTATION_90");
                break;
            case Surface.ROTATION_180:
                Log.d(TAG, "Orientation: ROTATION_180");
                break;
            case Surface.ROTATION_270:
                Log.d(TAG, "Orientation: ROTATION_270");
                break;
        }
        
        Sensor sensor;
        SensorManager sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        
        sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // Devices without an accelerometer leave _accelerometer null.
        if (sensor != null) {
            _accelerometer = new Accelerometer(sensorManager, sensor, rotation);
        }
        
        // Loaded by absolute path before any native call; the GameSurfaceView constructor already
        // calls nativeSetSoundManager, so this must come first.
        System.load(getApplicationInfo().nativeLibraryDir + "/libmermaid.so");
        
        // retrieve package information
        PackageInfo packageInfo = null;
        // If the lookup fails, onCreate returns before the surface view, renderer and run loop
        // exist.
        try {
            packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            
            Log.e(TAG, e.toString());
            return;
        }
        
        _gameSurfaceView = new GameSurfaceView(this);
        _gameRenderer = new GameRenderer(this);
        // With this activity as the callback, every GL frame calls onDrawFrame below instead of
        // the run-loop tick.
        _gameRenderer.setDrawFrameCallback(this);
        _gameSurfaceView.setRenderer(_gameRenderer);
        
        int w,h;
        
        // Current display size in pixels, passed to nativeInit together with the APK path and the
        // GL ES 2 check.
        DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics( dm );
		w = dm.widthPixels;
		h = dm.heightPixels;
        
        // The class name goes to native code in JNI slash form; sourceDir is the installed APK
        // path from the package info fetched above.
        GameNative.nativeInit("com/evneza/mermaid/GameActivity",
                packageInfo.applicationInfo.sourceDir, w, h, _gameSurfaceView.isOpenGL2Supported());
        
        _runLoop = new RunLoop(_gameSurfaceView);
        _frameLayout = new FrameLayout(this);
        
        setContentView(_gameSurfaceView);
        
        //connect to In-App-Billing service
        mPurchaseManager = new PurchaseManager();
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        intent.setPackage("com.android.vending");
        // bindService needs an explicit intent on current Android releases, hence the setPackage
        // call above; BIND_AUTO_CREATE starts the service if it is not running.
        bindService(intent, mPurchaseManager.mServiceConnection, Context.BIND_AUTO_CREATE);
        
        
        mPgsStat = new PGSStat(this);
        // Sends a register or login request on a background thread, depending on whether an id is
        // stored.
        mPgsStat.OnSessionStart();
        
        // init Flurry
        FlurryAgent.init(this, Consts.FLURRY_KEY);
        
        // init Tapjoy
        mTapjoyMermaid = new TapjoyMermaid();
        
        // Started only after native init; onResume, which follows onCreate, calls start again, and
        // onPause stops it.
        _runLoop.start();
        
        
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
    	super.onActivityResult(requestCode, resultCode, data);
    	// Only results for request code 5001 reach the purchase manager, together with the result
    	// code.
    	if( requestCode == 5001 )
    	{
    		mPurchaseManager.ReceivePurchaseWithIntent(data, resultCode);
    	}
    }
    
    //-------------------------------------------------------------------------
    // main methods
    //-------------------------------------------------------------------------
    
    public static GameActivity getInstance() {
        return instance;
    }
    
    /**
     * Returns the canonical external files directory, or "" on any exception, including when
     * getExternalFilesDir returns null because storage is unavailable.
     */
    public static String getAppPath() {
        String path = "";
        try {
            path = instance.getExternalFilesDir(null).getCanonicalPath();
        } catch (Exception e) {
        }
        return path;
    }
    
    /**
     * Only the language part of the default locale, for example "en" for an English-US device.
     */
    public static String getLanguageCode() {
        Locale locale = Locale.getDefault();
        return locale.getLanguage();
    }
    
    public static String getAppTitle() {
        return "Medmaid Adventures : The Magic Pearl";
    }
    
    /**
     * Only logs the URL; nothing is opened.
     */
    public static void runURL(String url) {
        Log.i(TAG, "runURL " + url);
    }
    
    public static void showKeyboard() {
        InputMethodManager inputManager = (InputMethodManager) instance
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // Targets the surface view, which is focusable in touch mode, so it can receive the typed
        // keys.
        inputManager.showSoftInput(instance._gameSurfaceView, 0);
    }
    
    public static void hideKeyboard() {
        InputMethodManager inputManager = (InputMethodManager) instance
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(instance._gameSurfaceView.getWindowToken(), 0);
    }
    
    /**
     * Logs each change as "old -> new"; setting the current state again is ignored.
     */
    private void setActivityState(int state) {
        if (state != _activityState) {
            Log.i(TAG, _activityState + " -> " + state);
            _activityState = state;
        }
    }
    
    public RunLoop getRunLoop() {
        return _runLoop;
    }
    
    @Override
    public void onDrawFrame(GL10 gl) {
        // Runs on the GL thread once per frame; a false result from nativeUpdate ends the
        // activity.
        if (!GameNative.nativeUpdate())
            finish();
    }
    
    @Override
    public boolean onKeyDown(final int keyCode, KeyEvent event) {
    	
		// Both branches forward the key to native code; returning false leaves the key-down
		// unconsumed.
		if ( keyCode == KeyEvent.KEYCODE_BACK )
		{
			GameNative.nativeKeyDown(keyCode);
		}
		else
		{
			GameNative.nativeKeyDown(keyCode);
		}
        return false;
    }
    
    @Override
    public boolean onKeyUp(final int keyCode, KeyEvent event) {
    	
		// Back key-up is consumed without calling super, so Activity's default back action, which
		// runs on key-up, does not fire; native code sees only the back key-down.
		if( keyCode == KeyEvent.KEYCODE_BACK )
		{
			return true;
		}
		else
		{
			GameNative.nativeKeyUp(keyCode);
		}
        
        return super.onKeyUp(keyCode, event);
    }
    
    @Override
    protected void onStart() {
        super.onStart();
        if (_isMainActivity) 
        {
        	{
        		try
        		{
        			// Flurry is initialised again with the same key before the session starts.
        			FlurryAgent.init(this, Consts.FLURRY_KEY);
        			FlurryAgent.onStartSession(this, Consts.FLURRY_KEY);
        		}
        		catch(Exception e)
        		{
        			Log.e("Flurry","Init exception: "+e);
        		}
        	}
        	
            // extract available memory
            try {
                // For a line such as "MemTotal:        2048000 kB", group 1 is "2048000", which is
                // logged as 2048000 / 1024 = 2000 Mb.
                Pattern memTotal = Pattern.compile("MemTotal: *([0-9]+).*");
                BufferedReader reader = new BufferedReader(new FileReader("/proc/meminfo"));
                String line;
                while ((line = reader.readLine()) != null) {
                    Matcher matcher = memTotal.matcher(line.trim());
                    if (matcher.matches()) {
                        _memorySize = Integer.parseInt(matcher.group(1));
                        Log.i(TAG, "available memory " + (_memorySize / 1024) + "Mb");
                        break;
                    }
                }
                reader.close();
            } catch (Exception e) {
            }
            
            _gameSurfaceView.onStart();
        }
    }
    
    @Override
    protected void onStop() {
        if (_isMainActivity) {
        	// Ends the Flurry session begun in onStart.
        	FlurryAgent.onEndSession(this);
        }
        
        super.onStop();
    }
    
    @Override
    protected void onPause() {
        if (_isMainActivity) {
            // The surface view is paused first and then the run loop is stopped.
            _gameSurfaceView.onPause();
            _runLoop.stop();
            
        }
        super.onPause();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        if (_isMainActivity) {
            // Mirrors onPause in reverse: the run loop restarts before the surface view resumes.
            _runLoop.start();
            _gameSurfaceView.onResume();
        }
    }
    
    /**
     * Starts a purchase with a random developer payload built from SecureRandom.
     */
    public void purchaseInApp(String inApp)
    {
    	Random generator = new SecureRandom();
    	StringBuilder randomStringBuilder = new StringBuilder();
    	char tempChar;
    	// nextInt(10) yields 0..9, so the payload can be empty.
    	int randomLength = generator.nextInt(10);
    	// random printable ASCII payload of up to 9 characters
    	for (int i = 0; i < randomLength; i++)
    	{
    		// nextInt(96) yields 0..95, so the codes run from 32 to 127; for example 33 + 32 = 65
    		// gives 'A'.
    		tempChar = (char) (generator.nextInt(96) + 32);
    		randomStringBuilder.append(tempChar);
    	}
    	
    	mPurchaseManager.PurchaseInApp(inApp, randomStringBuilder.toString());
    }
}
