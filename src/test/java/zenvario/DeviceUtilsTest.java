/*
 * Checks that DeviceUtils.openUrl starts a viewer only when one resolves. With no resolver it
 * returns false; once a viewer is registered for ACTION_VIEW of the URL, it returns true and
 * starts an activity whose data is that URL.
 */
package zenvario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeviceUtilsTest {

    /** openUrl starts a viewer only when one resolves for the URL. */
    @Test
    public void openUrl() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        String url = "https://example.com/rules";
        // Robolectric's PackageManager has no activity for this intent yet.
        assertFalse(DeviceUtils.openUrl(a, url));
        ResolveInfo viewer = new ResolveInfo();
        viewer.activityInfo = new ActivityInfo();
        viewer.activityInfo.packageName = "browser";
        viewer.activityInfo.name = "browser.Main";
        // Registered for this exact action and data, so only this URL resolves.
        shadowOf(a.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), viewer);
        assertTrue(DeviceUtils.openUrl(a, url));
        assertEquals(Uri.parse(url), shadowOf(a).getNextStartedActivity().getData());
    }
}
