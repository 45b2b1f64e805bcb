/*
 * Robolectric test that starts the local HospitalServer, grants location permission and simulates
 * a GPS fix, then launches NavigateActivity. It follows the activity started after the splash
 * delay and pumps the main looper so server replies can arrive. Finally it walks that screen's
 * view tree and prints its class, title and visible texts. The server is stopped in finally,
 * whether or not a step throws.
 */
package com.rendaro.hospitalandroid;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rendaro.hospitalandroid.activity.NavigateActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import hospitalserver.HospitalServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's example: plays the host's part (Android) and prints the screen that the app reaches.
 * Run it with: mvn -q test -Dtest=AppHost -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {

    @Test
    public void start() throws Exception {
        HospitalServer server = HospitalServer.start(HospitalServer.DEFAULT_PORT);
        try {
            // the device knows where it is: near 市第一人民医院
            Application app = RuntimeEnvironment.getApplication();
            // Permission and location are set before any activity starts, so the app finds a fix
            // when it asks.
            shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
            Location location = new Location(LocationManager.GPS_PROVIDER);
            location.setLongitude(120.17);
            location.setLatitude(30.27);
            shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);

            // the launcher starts the app; the splash passes after 500 ms
            Activity navigate = Robolectric.buildActivity(NavigateActivity.class).setup().get();
            // Advances the virtual clock by 500 ms, so main-thread posts delayed up to then are
            // run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            // Null when nothing has been started yet, in which case the next line throws
            // NullPointerException.
            Intent next = shadowOf(navigate).getNextStartedActivity();
            // Builds the started activity from its class name with the same intent, so its extras
            // reach it.
            Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            // 200 rounds of idling with 10 ms real sleeps give background replies about two
            // seconds to be posted back to the main thread.
            for (int i = 0; i < 200; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }

            StringBuilder texts = new StringBuilder();
            collectTexts(screen.getWindow().getDecorView(), texts);
            System.out.println("activity: " + screen.getClass().getSimpleName());
            System.out.println("title:    " + screen.getTitle());
            System.out.println("texts:" + texts);
        } finally {
            server.stop();
        }
    }

    private static void collectTexts(View view, StringBuilder texts) {
        // Skips a view that is not visible, together with all of its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Collects only non-empty texts, each on its own indented line. Buttons and EditTexts
        // count too, since they are TextView subclasses.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append("\n  ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
