/*
 * Checks what the merged manifest gives the app. The three entry activities must be exported and
 * must start without finishing at once. Every permission in the app's generated
 * Manifest.permission class must be both requested and defined with signature protection, and
 * READ_MEDIA_IMAGES must be requested too.
 */
package com.netease.tom;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;

import com.netease.tom.douyinapi.DouYinEntryActivity;
import com.netease.tom.wxapi.WXEntryActivity;
import com.netease.tom.wxapi.WXPayEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EntryActivitiesTest {
    @Test
    public void entryActivitiesStartFromManifest() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        for (Class<? extends Activity> c : Arrays.asList(WXEntryActivity.class, WXPayEntryActivity.class, DouYinEntryActivity.class)) {
            assertTrue(app.getPackageManager().getActivityInfo(new ComponentName(app, c), 0).exported);
            // setup runs create, start and resume; isFinishing stays false unless one of them
            // called finish.
            Activity a = Robolectric.buildActivity(c).setup().get();
            assertFalse(a.isFinishing());
        }
    }

    @Test
    public void manifestDefinesAndRequestsAppPermissions() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        PackageManager pm = app.getPackageManager();
        PackageInfo info = pm.getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
        List<String> requested = Arrays.asList(info.requestedPermissions);
        // Reflects over the public fields, so a permission added to the manifest is checked
        // without changing the test.
        for (Field f : Manifest.permission.class.getFields()) {
            String name = (String) f.get(null);
            assertTrue(name, requested.contains(name));
            // getProtection gives the base protection level without its flag bits, so extra flags
            // don't break the comparison.
            assertEquals(PermissionInfo.PROTECTION_SIGNATURE, pm.getPermissionInfo(name, 0).getProtection());
        }
        assertTrue(requested.contains(android.Manifest.permission.READ_MEDIA_IMAGES));
    }
}
