/*
 * Checks what GameActivity hands the engine at launch: the APK path of its package, the display
 * size, the kept sound manager and a bound billing service. The variant subclass reports another
 * package name, so its launch shows the APK path is looked up by that name.
 */
package com.evneza.mermaid;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.util.DisplayMetrics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    /** GameActivity as installed under the variant package name. */
    public static class VariantGameActivity extends GameActivity {
        @Override
        public String getPackageName() {
            return "com.evneza.mermaid_amz";
        }
    }

    @Test
    public void launchReachesEngineWithApkPathDisplaySizeSoundManagerAndStore() throws Exception {
        GameActivity activity = Launcher.launch();
        // Pending main-looper work runs first, so the billing binding has been delivered before
        // the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(activity.mPurchaseManager.mBillingService);
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        String apk = activity.getPackageManager().getPackageInfo("com.evneza.mermaid", 0).applicationInfo.sourceDir;
        assertTrue(Launcher.engineLog().toString(), Launcher.engineLog().contains("nativeSetSoundManager kept"));
        // The init line holds the class path with slashes, the APK path, width x height in pixels
        // and gl2=0.
        assertTrue(Launcher.engineLog().toString(), Launcher.engineLog().contains("nativeInit com/evneza/mermaid/GameActivity "
                + apk + " " + dm.widthPixels + "x" + dm.heightPixels + " gl2=0"));
    }

    @Test
    public void variantPackageLaunchesWithItsOwnApk() throws Exception {
        PackageInfo variant = new PackageInfo();
        variant.packageName = "com.evneza.mermaid_amz";
        variant.applicationInfo = new ApplicationInfo();
        variant.applicationInfo.packageName = variant.packageName;
        variant.applicationInfo.sourceDir = "/data/app/com.evneza.mermaid_amz/base.apk";
        // Registering the package lets getPackageInfo find the variant name and give its own
        // source path.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(variant);
        Launcher.launch(VariantGameActivity.class).onPause();
        // Only the start up to the path is matched, so the display size that follows does not
        // matter here.
        assertTrue(Launcher.engineLog().toString(), Launcher.engineLog().stream()
                .anyMatch(line -> line.startsWith("nativeInit com/evneza/mermaid/GameActivity " + variant.applicationInfo.sourceDir + " ")));
    }
}
