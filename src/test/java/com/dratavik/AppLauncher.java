/*
 * Runs the app under Robolectric and prints what each screen shows; it asserts nothing.
 * AppHost.start provides the server the app calls, or uses the launch.url property. The splash
 * screen is stepped until it starts its next activity. WlwxMain is then opened and either every
 * tab, the area screen or the app picker is printed, and host.stop ends the run.
 */
package com.dratavik;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Not a test: starts the app as a user would, on Robolectric as its Android host, and prints what
 * each screen shows. Run: mvn -q test -Dtest=AppLauncher [-Dlaunch.screen=area|apps]
 * [-Dlaunch.url=http://127.0.0.1:8080/ to use a server stand-in started alone]
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h720dp")
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        AppHost host = AppHost.start(System.getProperty("launch.url"));
        System.out.println("== server: " + (host.server == null ? System.getProperty("launch.url")
                : "stand-in at " + host.server.baseUrl()));

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = null;
        // Each pass moves the main looper on by one virtual second and prints the splash text,
        // until the splash has started its next activity. This loop has no other exit.
        while (next == null) {
            System.out.println("== splash: " + AppHost.texts(splash.getWindow().getDecorView()));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            next = shadowOf(splash).getNextStartedActivity();
        }
        System.out.println("== splash: " + AppHost.texts(splash.getWindow().getDecorView()) + " -> " + next.getComponent().getClassName());

        WlwxMain main = host.launchMain().get();
        String screen = System.getProperty("launch.screen", "main");
        if (screen.equals("main")) {
            for (int tab = 0; tab < main.viewPager.getAdapter().getItemCount(); tab++) {
                // FragmentStateAdapter tags each page fragment "f" followed by its item id, so
                // this finds the fragment behind tab number tab.
                Fragment page = main.getSupportFragmentManager().findFragmentByTag("f" + tab);
                System.out.println("== tab " + main.tabLayout.getTabAt(tab).getText() + ": " + AppHost.texts(page.getView()));
            }
        } else {
            if (screen.equals("apps")) {
                // The app picker lists installed apps, so two are installed first to give it rows.
                AppHost.install("com.example.maps", "Street Maps", 0);
                AppHost.install("com.example.notes", "Notes", 0);
            }
            Class<? extends Activity> activity = screen.equals("area") ? WlwxAreaActivity.class : WlwxAppSelect.class;
            Activity shown = Robolectric.buildActivity(activity).setup().get();
            // The real one-second sleep lets work on other threads finish and post its results.
            // idle then runs what was posted before the screen text is read.
            Thread.sleep(1000);
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("== " + activity.getSimpleName() + ": " + AppHost.texts(shown.getWindow().getDecorView()));
        }
        host.stop();
    }
}
