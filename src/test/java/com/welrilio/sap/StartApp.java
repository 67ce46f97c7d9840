/*
 * Walks the app from launch to the settings screen against a local StandInServer and prints each
 * step. It resolves the launcher activity from the package manager and opens it. It builds the bar
 * service from the intent the launch queued, then picks the first menu item. That pick queues a
 * sync; the runner builds the sync service from that intent and waits for it with
 * ServicesTest.await. Finally it opens the activity the sync started.
 */
package com.welrilio.sap;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.welrilio.sap.service.BaseRequestService;
import com.welrilio.sap.service.HuvleNotiBarService;
import com.welrilio.sap.utils.Sap_Func;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowApplication;

/**
 * The README's start command: plays the host's part, launches the app as a user would and prints
 * what shows. Left out of the plain test run.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowApplication shadowApp = shadowOf(app);
        // Port 0 gives a free port, and the property stored next points the app at it.
        StandInServer server = new StandInServer(0);
        ServicesTest.storeProperty(server, server.url("/sap"));
        System.out.println("Stand-in server: " + server.url("/"));

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The main class comes from the manifest's launcher entry rather than a fixed name, so the
        // runner follows whichever activity the app declares.
        Class<? extends Activity> main = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(main, launch).setup().get();
        System.out.println("Launched: " + main.getSimpleName());
        System.out.println("Page loaded: " + shadowOf((WebView) activity.findViewById(R.id.sap_main_webview)).getLastLoadedUrl());

        // The first queued service is taken as the bar start made during launch;
        // HuvleNotiBarService is then built from that exact intent.
        Intent barIntent = shadowApp.getNextStartedService();
        HuvleNotiBarService bar = Robolectric.buildService(HuvleNotiBarService.class, barIntent).create().startCommand(0, 1).get();
        View barView = shadowOf(bar).getLastForegroundNotification().contentView.apply(app, null);
        StringBuilder labels = new StringBuilder();
        for (int id : new int[] {R.id.button1, R.id.button2, R.id.button3, R.id.button4, R.id.button5, R.id.button6}) {
            labels.append(" [").append(((TextView) barView.findViewById(id)).getText()).append(']');
        }
        System.out.println("Notification bar:" + labels);

        Menu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        System.out.println("Menu pick: " + menu.getItem(0).getTitle());
        // Clearing here ensures the next started service is the one the menu pick causes.
        shadowApp.clearStartedServices();
        activity.onOptionsItemSelected(menu.getItem(0));
        // The sync runs on a task thread, so the runner waits until the service stops itself
        // before reading the stored tag.
        BaseRequestService sync = Robolectric.buildService(BaseRequestService.class, shadowApp.getNextStartedService()).create().startCommand(0, 1).get();
        ServicesTest.await(() -> shadowOf(sync).isStoppedBySelf());
        System.out.println("Synced base tag: " + Sap_Func.getBasePropertyFile(app).getBaseJsonTag());

        // The next started activity is taken as the screen the user-requested sync opens, which
        // ServicesTest expects to be the advanced settings.
        Intent screen = shadowApp.getNextStartedActivity();
        Class<? extends Activity> settingsClass = (Class<? extends Activity>) Class.forName(screen.getComponent().getClassName());
        Activity settings = Robolectric.buildActivity(settingsClass, screen).setup().get();
        System.out.println("Opened: " + settingsClass.getSimpleName());
        System.out.println("Home page row: " + ((TextView) settings.findViewById(R.id.sap_adv_home_txt)).getText());
        server.stop();
    }
}
