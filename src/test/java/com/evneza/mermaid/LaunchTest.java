package com.evneza.mermaid;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.DisplayMetrics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    @Test
    public void launchReachesEngineWithApkPathDisplaySizeSoundManagerAndStore() throws Exception {
        GameActivity activity = Launcher.launch();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(activity.mPurchaseManager.mBillingService);
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        String apk = activity.getPackageManager().getPackageInfo("com.evneza.mermaid", 0).applicationInfo.sourceDir;
        assertTrue(Launcher.engineLog().toString(), Launcher.engineLog().contains("nativeSetSoundManager kept"));
        assertTrue(Launcher.engineLog().toString(), Launcher.engineLog().contains("nativeInit com/evneza/mermaid/GameActivity "
                + apk + " " + dm.widthPixels + "x" + dm.heightPixels + " gl2=0"));
    }
}
