/*
 * Robolectric tests for the background services and broadcast receivers, run against a local
 * StandInServer on a free port. setUp stores a base property whose urls point at that server. It
 * also grants overlay permission and battery-optimisation exemption, so each test starts from the
 * permitted state and switches single conditions off to reach the other branches. Work done on
 * MyAsyncTask threads posts its results to Robolectric's paused main looper, so tests drive that
 * looper with await or awaitTaskResult. Started services, started activities and scheduled alarms
 * are read from shadow queues, and reading a queue with a get call consumes its entries.
 */
package com.welrilio.sap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Looper;
import android.os.PowerManager;
import android.view.View;
import android.widget.TextView;

import com.welrilio.sap.browser.Sap_AdvancedSettingsActivity;
import com.welrilio.sap.browser.Sap_MainActivity;
import com.welrilio.sap.launcher.Sap_act_middle;
import com.welrilio.sap.service.BaseRequestService;
import com.welrilio.sap.service.HuvleNotiBarService;
import com.welrilio.sap.service.ServiceConstants;
import com.welrilio.sap.service.ServiceStrings;
import com.welrilio.sap.utils.JsonUtils;
import com.welrilio.sap.utils.Sap_Func;
import com.welrilio.sap.utils.Sap_act_noti_background;
import com.welrilio.sap.utils.Sap_act_noti_receiver;
import com.welrilio.sap.utils.Sap_act_receiver;
import com.welrilio.sap.vo.PropertyObject;

import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;

@RunWith(RobolectricTestRunner.class)
public class ServicesTest {
    /**
     * Used both as the DATA extra the services compare against and as the package given the
     * battery exemption, so it has to match the app's package name.
     */
    static final String PKG = "com.welrilio.sap";
    private Application app;
    private ShadowApplication shadowApp;
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        shadowApp = shadowOf(app);
        // Port 0 lets the system choose a free port; url() reports the port actually bound, so the
        // stored property follows it.
        server = new StandInServer(0);
        storeProperty(server.url("/sap"));
        // Overlay permission and the battery exemption are conditions the services check; granting
        // both here makes the permitted branch the default for every test.
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf((PowerManager) app.getSystemService(PowerManager.class)).setIgnoringBatteryOptimizations(PKG, true);
    }

    @After
    public void tearDown() {
        // The server is stopped after every test so its listener thread and port are released
        // before the next test creates another.
        server.stop();
    }

    private void storeProperty(String sapUrl) {
        storeProperty(server, sapUrl);
    }

    /** Points the app's stored base property at the stand-in server, tag "0". */
    static void storeProperty(StandInServer server, String sapUrl) {
        // The JSON is assembled by concatenation, so the urls must contain no quotes. The starting
        // tag "0" means the first sync posts 0 and the server answers 0 + 1 = "1", which the sync
        // test reads back.
        Sap_Func.updateBaseProperty((PropertyObject) JsonUtils.JsonToObj("{\"base_json_url\":\"" + server.url("/base")
                + "\",\"base_json_tag\":\"0\",\"sap_json_url\":\"" + sapUrl + "\"}", PropertyObject.class), RuntimeEnvironment.getApplication());
    }

    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("sap_settings", 0);
    }

    /**
     * ADD and DATA are the extras the bar and fetch services read; passing a package other than
     * PKG reaches the branch that ignores foreign requests.
     */
    static Intent barIntent(String pkg) {
        return new Intent().putExtra("ADD", true).putExtra("DATA", pkg);
    }

    /** Runs the main thread until cond holds, letting MyAsyncTask threads post their results. */
    static void await(BooleanSupplier cond) throws InterruptedException {
        // The looper is idled once before the first check so work that is already posted counts.
        // Sleeping 10 ms between idles lets background threads post, since the paused looper runs
        // queued work only when idled. After 10 seconds the assertion fails with "timed out".
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        long end = System.currentTimeMillis() + 10000;
        main.idle();
        while (!cond.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
            main.idle();
        }
    }

    /** Waits until a MyAsyncTask's result reaches the idle main thread, then runs it; the task must be started after the last idle. */
    static void awaitTaskResult() throws InterruptedException {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        long end = System.currentTimeMillis() + 10000;
        // The loop waits for the looper to stop being idle, which means something has been posted,
        // and then runs it. This gives a positive signal where the expected outcome is that
        // nothing visible happens, and await would have no condition to poll. If the result was
        // posted before the loop, isIdle is already false and it runs at once.
        while (main.isIdle()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
        main.idle();
    }

    private Intent nextService(Class<?> cls) {
        // Services that do not match are consumed and lost, so a second call only sees later
        // starts; it returns null once the queue is empty.
        for (Intent i; (i = shadowApp.getNextStartedService()) != null; ) {
            if (i.getComponent().getClassName().equals(cls.getName())) {
                return i;
            }
        }
        return null;
    }

    private Intent savedIntent(PendingIntent pi) {
        return shadowOf(pi).getSavedIntent();
    }

    private List<ShadowAlarmManager.ScheduledAlarm> alarms() {
        return shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms();
    }

    private boolean hasAlarmFor(Class<?> cls) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms()) {
            // Every scheduled alarm's PendingIntent is assumed to carry an explicit component; one
            // without would throw here.
            if (savedIntent(alarm.operation).getComponent().getClassName().equals(cls.getName())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void barRunsInForegroundWithLabelledButtonsAndStartsTheSapFetch() {
        // startCommand(0, 1) runs onCreate and then onStartCommand with flags 0 and start id 1.
        HuvleNotiBarService svc = Robolectric.buildService(HuvleNotiBarService.class, barIntent(PKG)).create().startCommand(0, 1).get();
        assertEquals(Sap_Func.getSAPnoti(), shadowOf(svc).getLastForegroundNotificationId());
        Notification n = shadowOf(svc).getLastForegroundNotification();
        View bar = n.contentView.apply(app, null);
        String[] labels = {"News", "Mail", "Maps", "Weather", "Shop", "Search"};
        int[] ids = {R.id.button1, R.id.button2, R.id.button3, R.id.button4, R.id.button5, R.id.button6};
        for (int i = 0; i < 6; i++) {
            assertEquals(labels[i], ((TextView) bar.findViewById(ids[i])).getText().toString());
        }
        for (int i = 0; i < 5; i++) {
            // With FLAG_NO_CREATE, getActivity returns only an existing PendingIntent, so a saved
            // intent proves the service built it with that request code. For i = 0 the code is
            // 161526851 and the extra is "nt_001"; for i = 4 they are 161526855 and "nt_005".
            PendingIntent pi = PendingIntent.getActivity(app, 161526851 + i, new Intent(app, Sap_act_middle.class), PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
            assertEquals("nt_00" + (i + 1), savedIntent(pi).getStringExtra("extra_start_number"));
        }
        Intent search = savedIntent(PendingIntent.getActivity(app, 161526856, new Intent(app, Sap_MainActivity.class), PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE));
        assertEquals("Y", search.getStringExtra("search_state"));
        assertEquals("https://www.example.com/", search.getStringExtra("search_keyword"));
        assertFalse(shadowOf(svc).isForegroundStopped());
        // Besides showing the bar, a start for PKG must also start the fetch service.
        assertNotNull(nextService(Sap_act_noti_background.class));
    }

    @Test
    public void barOffShowsFallbackThenLeavesForegroundAndIgnoresOtherPackages() {
        prefs().edit().putBoolean("notibar_state", false).commit();
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        shadowOf(nm).setNotificationsEnabled(false);
        // With notibar_state off and notifications disabled, the service is still expected to go
        // foreground, with a notification that has no custom contentView.
        HuvleNotiBarService shown = Robolectric.buildService(HuvleNotiBarService.class).create().startCommand(0, 1).get();
        assertNull(shadowOf(shown).getLastForegroundNotification().contentView);
        assertFalse(shadowOf(shown).isForegroundStopped());

        shadowOf(nm).setNotificationsEnabled(true);
        // For a DATA package other than PKG, the service must leave the foreground, remove its
        // notification and start no fetch.
        HuvleNotiBarService svc = Robolectric.buildService(HuvleNotiBarService.class, barIntent("other.pkg")).create().startCommand(0, 1).get();
        assertTrue(shadowOf(svc).isForegroundStopped());
        assertTrue(shadowOf(svc).getNotificationShouldRemoved());
        assertNull(nextService(Sap_act_noti_background.class));
    }

    @Test
    public void sapFetchOpensModuleOnlyWithTermsAndPermissionAndNotDuringMusic() throws Exception {
        Sap_act_noti_background svc = Robolectric.buildService(Sap_act_noti_background.class, barIntent(PKG)).create().startCommand(0, 1).get();
        // No "sap_tos" value is stored yet, so the fetch must open nothing and the service stops
        // itself.
        await(() -> shadowOf(svc).isStoppedBySelf());
        assertNull(shadowApp.getNextStartedActivity());

        prefs().edit().putString("sap_tos", "Y").commit();
        ShadowSettings.setCanDrawOverlays(false);
        Sap_act_noti_background noPermission = Robolectric.buildService(Sap_act_noti_background.class, barIntent(PKG)).create().startCommand(0, 1).get();
        await(() -> shadowOf(noPermission).isStoppedBySelf());
        assertNull(shadowApp.getNextStartedActivity());

        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(app.getSystemService(AudioManager.class)).setIsMusicActive(true);
        // The service is created without a start so that onStartCommand runs after create's work.
        // awaitTaskResult then waits for the fetch result, which must open nothing while music
        // plays and must leave the service running.
        Sap_act_noti_background music = Robolectric.buildService(Sap_act_noti_background.class).create().get();
        music.onStartCommand(barIntent(PKG), 0, 1);
        awaitTaskResult();
        assertNull(shadowApp.getNextStartedActivity());
        assertFalse(shadowOf(music).isStoppedBySelf());

        shadowOf(app.getSystemService(AudioManager.class)).setIsMusicActive(false);
        Robolectric.buildService(Sap_act_noti_background.class, barIntent(PKG)).create().startCommand(0, 1);
        await(() -> shadowApp.peekNextStartedActivity() != null);
        Intent open = shadowApp.getNextStartedActivity();
        assertEquals(Sap_MainActivity.class.getName(), open.getComponent().getClassName());
        // The fetch posted to "/sap" with no query, so the server builds the module url with a = 1
        // and b = PKG. That url must arrive as search_keyword for Sap_MainActivity.
        assertEquals(server.url("/page?a=1&b=" + PKG), open.getStringExtra("search_keyword"));
    }

    private BaseRequestService startBaseRequest(int type) {
        Intent intent = new Intent().putExtra(ServiceStrings.EXTRA_SYNC_TYPE, type);
        BaseRequestService svc = Robolectric.buildService(BaseRequestService.class, intent).create().get();
        // Idling here runs whatever create posted, so a later awaitTaskResult sees only the task
        // started by onStartCommand.
        shadowOf(Looper.getMainLooper()).idle();
        // Called directly: the controller's startCommand would run a quick task's result at once.
        svc.onStartCommand(intent, 0, 1);
        return svc;
    }

    @Test
    public void baseSyncStoresPropertyRearmsAlarmAndOpensSettingsOnlyForUserRequest() throws Exception {
        assertEquals("http://localhost:8080/base", prefsFreeDefaultUrl());
        BaseRequestService user = startBaseRequest(ServiceConstants.TYPE_BASE_REQ);
        await(() -> shadowOf(user).isStoppedBySelf());
        // The first sync posts tag 0 and receives "1"; the next sync posts 1 and receives "2". The
        // sync must also stamp last_update, re-arm its own alarm, and open the advanced settings
        // only for TYPE_BASE_REQ.
        assertEquals("1", Sap_Func.getBasePropertyFile(app).getBaseJsonTag());
        assertTrue(prefs().getLong("last_update", 0) > 0);
        assertTrue(hasAlarmFor(BaseRequestService.class));
        Intent screen = shadowApp.getNextStartedActivity();
        assertEquals(Sap_AdvancedSettingsActivity.class.getName(), screen.getComponent().getClassName());

        BaseRequestService daily = startBaseRequest(ServiceConstants.TYPE_ACCOUNT_MANAGER);
        await(() -> shadowOf(daily).isStoppedBySelf());
        assertEquals("2", Sap_Func.getBasePropertyFile(app).getBaseJsonTag());
        assertNull(shadowApp.getNextStartedActivity());

        // An unknown type, 42, is expected to make the service stop itself at once, with no task
        // to wait for.
        assertTrue(shadowOf(startBaseRequest(42)).isStoppedBySelf());
    }

    /** The shipped property, read before any sync has stored one. */
    private String prefsFreeDefaultUrl() {
        // With the stored file deleted, getBasePropertyFile is expected to fall back to the
        // shipped property. The server-pointing property is stored again because the next steps
        // rely on it.
        app.deleteFile("base_property.json");
        String url = Sap_Func.getBasePropertyFile(app).getBaseJsonUrl();
        storeProperty(server.url("/sap"));
        return url;
    }

    @Test
    public void baseRequestRegistersScreenReceiverAndRestartsMissingBar() {
        // create alone must register a Sap_act_noti_receiver and start the bar service.
        ServiceController<BaseRequestService> controller = Robolectric.buildService(BaseRequestService.class).create();
        shadowOf(Looper.getMainLooper()).idle();
        boolean registered = false;
        for (ShadowApplication.Wrapper w : shadowApp.getRegisteredReceivers()) {
            registered |= w.broadcastReceiver instanceof Sap_act_noti_receiver;
        }
        assertTrue(registered);
        assertNotNull(nextService(HuvleNotiBarService.class));
        controller.destroy();
    }

    @Test
    public void consentCheckPostsModuleNotificationTaggedWithB() throws Exception {
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        // Without accepted terms, the active check posts nothing and the service stops.
        BaseRequestService inactive = startBaseRequest(ServiceConstants.TYPE_REQ_ACTIVE);
        awaitTaskResult();
        assertEquals(0, shadowOf(nm).size());
        assertTrue(shadowOf(inactive).isStoppedBySelf());

        prefs().edit().putString("sap_tos", "Y").commit();
        // The service stops itself before the notification appears, because the notification comes
        // from the posted task result.
        assertTrue(shadowOf(startBaseRequest(ServiceConstants.TYPE_REQ_ACTIVE)).isStoppedBySelf());
        await(() -> shadowOf(nm).size() > 0);
        // The notification is looked up by tag PKG and id ALARM_FIRING_NOTIFICATION_ID and must
        // use the "HUV_MESSAGE" channel.
        Notification n = shadowOf(nm).getNotification(PKG, BaseRequestService.ALARM_FIRING_NOTIFICATION_ID);
        assertEquals("HUV_MESSAGE", n.getChannelId());
        assertEquals(server.url("/page?a=1&b=" + PKG), savedIntent(n.contentIntent).getStringExtra("search_keyword"));

        nm.cancelAll();
        // With "/sap?a=0" the module url carries a = 0 instead of 1, and in that case no
        // notification may be posted.
        storeProperty(server.url("/sap?a=0"));
        startBaseRequest(ServiceConstants.TYPE_REQ_ACTIVE);
        awaitTaskResult();
        assertEquals(0, shadowOf(nm).size());
    }

    @Test
    public void screenEventsCloseBrowserAndStartServicesByTheirBranches() throws Exception {
        Sap_MainActivity browser = Robolectric.buildActivity(Sap_MainActivity.class).setup().get();
        ServiceController<BaseRequestService> controller = Robolectric.buildService(BaseRequestService.class).create();
        shadowOf(Looper.getMainLooper()).idle();
        // This drops the bar start that create queued, so later checks see only the starts caused
        // by the broadcasts.
        shadowApp.clearStartedServices();

        // Screen-on must finish the open browser, start the bar for PKG and arm an alarm for
        // Sap_act_receiver.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        await(() -> browser.isFinishing());
        await(() -> shadowApp.peekNextStartedService() != null);
        Intent bar = nextService(HuvleNotiBarService.class);
        assertEquals(PKG, bar.getStringExtra("DATA"));
        await(() -> hasAlarmFor(Sap_act_receiver.class));

        // With overlay permission withdrawn, screen-off must request the active check by starting
        // BaseRequestService with TYPE_REQ_ACTIVE.
        ShadowSettings.setCanDrawOverlays(false);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        await(() -> shadowApp.peekNextStartedService() != null);
        Intent request = nextService(BaseRequestService.class);
        assertEquals(ServiceConstants.TYPE_REQ_ACTIVE, request.getIntExtra(ServiceStrings.EXTRA_SYNC_TYPE, -1));
        controller.destroy();
    }

    @Test
    public void bootStartsBarAndArmsAlarmsOrCancelsThemWithoutExemption() {
        // At boot, with the exemption and permission both granted, the bar starts with ADD set and
        // alarms are armed for Sap_act_receiver and BaseRequestService.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(PKG));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(nextService(HuvleNotiBarService.class).getBooleanExtra("ADD", false));
        assertTrue(hasAlarmFor(Sap_act_receiver.class));
        assertTrue(hasAlarmFor(BaseRequestService.class));

        // Without them, a package-replaced broadcast starts no bar. The alarms list ends empty
        // even though boot had armed alarms, so those alarms are cancelled.
        shadowOf((PowerManager) app.getSystemService(PowerManager.class)).setIgnoringBatteryOptimizations(PKG, false);
        ShadowSettings.setCanDrawOverlays(false);
        app.sendBroadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED).setPackage(PKG));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(nextService(HuvleNotiBarService.class));
        assertTrue(alarms().isEmpty());
    }

    @Test
    public void restartActionStartsOrStopsBarBySettings() {
        // Setting the package confines the broadcast to the app's own receivers; with default
        // settings the action starts the bar.
        app.sendBroadcast(new Intent(Sap_Func.getReceiver()).setPackage(PKG));
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(nextService(HuvleNotiBarService.class));

        prefs().edit().putBoolean("notibar_state", false).commit();
        app.sendBroadcast(new Intent(Sap_Func.getReceiver()).setPackage(PKG));
        shadowOf(Looper.getMainLooper()).idle();
        // With notibar_state off, the same action must stop the bar service instead.
        assertEquals(HuvleNotiBarService.class.getName(), shadowApp.getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void settingsDefaultsAndHttpErrors() {
        // With nothing stored, the bar state, service flag and user value default to true, the
        // terms to an empty string and active to false; "N" counts as not granted.
        assertTrue(Sap_Func.isNotiBarState(app));
        assertTrue(Sap_Func.isEnabledNotibarService(app));
        assertTrue(Sap_Func.getUserValue(app));
        assertEquals("", Sap_Func.sapTos(app));
        assertFalse(Sap_Func.isActive(app));
        assertFalse(Sap_Func.isGranted("N"));
        // The empty map posts no "params" field, so the server answers 400 with no body, and
        // HttpResult is expected to return null.
        assertNull(Sap_Func.HttpResult(server.url("/base"), new HashMap<String, String>(), app, null));
    }
}
