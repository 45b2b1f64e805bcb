/*
 * Starts the app from its launcher, NavigateActivity, and lets the main looper run for 500 ms so
 * that it moves on. MainActivity is then built from the intent the launcher started. The tests
 * check the home tab's nearest-hospital header and notice slideshow from a simulated GPS fix. They
 * also check that the messages tab sends a logged-out user to the login screen, and that a request
 * to a stopped server still dismisses its progress dialog.
 */
package com.rendaro.hospitalandroid.activity;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.rendaro.hospitalandroid.AppTestCase;
import com.rendaro.hospitalandroid.MyApplication;
import com.rendaro.hospitalandroid.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends AppTestCase {

    /** the host gives a position near the first seeded hospital */
    private void givePosition(double lng, double lat) {
        Application app = RuntimeEnvironment.getApplication();
        // Permission is granted before the fix is simulated, so the app is allowed to read it.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLongitude(lng);
        location.setLatitude(lat);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
    }

    /**
     * The 500 ms idle lets NavigateActivity's posted hand-off run. The assertion fails at once if
     * anything other than MainActivity was started.
     */
    private MainActivity launch() {
        NavigateActivity navigate = Robolectric.buildActivity(NavigateActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Intent next = shadowOf(navigate).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, next).setup().get();
    }

    @Test
    public void launcherReachesHomeWithTheNearestHospitalAndItsNotices() {
        // This fix resolves to hospital "1". Its header fills in once the grade text matches the
        // seeded grade, and the home fragment (index 0) stays current.
        givePosition(120.17, 30.27);
        MainActivity main = launch();

        TextView grade = (TextView) main.findViewById(R.id.iv_main_tab1_hospital_type);
        waitFor("the nearest hospital", () -> "三级甲等".equals(grade.getText().toString()));
        assertEquals("1", MyApplication.getHospitalID());
        assertEquals("市第一人民医院", ((TextView) main.findViewById(R.id.iv_main_tab1_hospital_name)).getText().toString());
        assertEquals(0, main.getCurrentFragmentIndex());

        ViewPager slides = (ViewPager) main.findViewById(R.id.slideshow_viewPager);
        // The adapter is null until the notices arrive. The wait needs both seeded notices in the
        // slideshow.
        waitFor("the notices", () -> slides.getAdapter() != null && slides.getAdapter().getCount() == 2);
    }

    @Test
    public void messagesTabWhenLoggedOutOpensLoginInstead() {
        MainActivity main = launch();
        // Logged out, tapping the second bottom tab starts UserLogonActivity instead of switching,
        // so the current fragment stays at index 0.
        main.findViewById(R.id.layout_main_bottom_bar_tab2).performClick();

        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(UserLogonActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(0, main.getCurrentFragmentIndex());
    }

    @Test
    public void failedRequestStillClosesTheProgressDialog() {
        // The hospital is preset so the main screen can send its request without a position fix.
        // Stopping the server makes that request fail.
        MyApplication.setHospitalID("1");
        MyApplication.setHospitalNAME("市第一人民医院");
        server.stop();
        server = null;
        MainActivity main = launch();

        // The wait ends once a dialog exists and is no longer showing. Nothing else may have been
        // started from the failure.
        waitFor("the failed answer", () -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
