package com.welrilio.sap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.Menu;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.welrilio.sap.browser.Sap_AdvancedSettingsActivity;
import com.welrilio.sap.browser.Sap_BrowserOptions;
import com.welrilio.sap.browser.Sap_MainActivity;
import com.welrilio.sap.browser.utils.Sap_RadioList_Dialog;
import com.welrilio.sap.launcher.Sap_act_middle;
import com.welrilio.sap.service.BaseRequestService;
import com.welrilio.sap.service.HuvleNotiBarService;
import com.welrilio.sap.service.ServiceConstants;
import com.welrilio.sap.service.ServiceStrings;
import com.welrilio.sap.utils.Sap_Func;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class BrowserTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowApplication shadowApp = shadowOf(app);

    @Test
    public void launcherOpensHomeStartsBarAndMenuSyncs() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Sap_MainActivity activity = Robolectric.buildActivity(Sap_MainActivity.class, launch).setup().get();
        WebView web = activity.findViewById(R.id.sap_main_webview);
        assertEquals("https://www.example.com/", shadowOf(web).getLastLoadedUrl());
        Intent bar = shadowApp.getNextStartedService();
        assertEquals(HuvleNotiBarService.class.getName(), bar.getComponent().getClassName());
        assertTrue(bar.getBooleanExtra("ADD", false));

        Menu menu = new RoboMenu(activity);
        assertTrue(activity.onCreateOptionsMenu(menu));
        assertEquals("Advanced settings", menu.getItem(0).getTitle().toString());
        activity.onOptionsItemSelected(menu.getItem(0));
        Intent sync = shadowApp.getNextStartedService();
        assertEquals(BaseRequestService.class.getName(), sync.getComponent().getClassName());
        assertEquals(ServiceConstants.TYPE_BASE_REQ, sync.getIntExtra(ServiceStrings.EXTRA_SYNC_TYPE, -1));

        Sap_BrowserOptions.finishActivity();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void searchStateLoadsKeywordAndBarOffStartsNothing() {
        Sap_Func.setBrowserHome(app, "https://home.example.com/");
        app.getSharedPreferences("sap_settings", 0).edit().putBoolean("notibar_state", false).commit();
        Intent intent = new Intent(app, Sap_MainActivity.class).putExtra("search_state", "Y").putExtra("search_keyword", "https://q.example.com/");
        Sap_MainActivity activity = Robolectric.buildActivity(Sap_MainActivity.class, intent).setup().get();
        assertEquals("https://q.example.com/", shadowOf((WebView) activity.findViewById(R.id.sap_main_webview)).getLastLoadedUrl());
        assertNull(shadowApp.getNextStartedService());
    }

    @Test
    public void shortcutsOpenTheirLinkAndUnknownOnlyFinishes() {
        Intent maps = new Intent(app, Sap_act_middle.class).putExtra("extra_start_number", "nt_003");
        Sap_act_middle middle = Robolectric.buildActivity(Sap_act_middle.class, maps).create().get();
        assertTrue(middle.isFinishing());
        Intent open = shadowOf(middle).getNextStartedActivity();
        assertEquals(Sap_MainActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("Y", open.getStringExtra("search_state"));
        assertEquals("https://maps.example.com/", open.getStringExtra("search_keyword"));

        Intent unknown = new Intent(app, Sap_act_middle.class).putExtra("extra_start_number", "nt_009");
        Sap_act_middle other = Robolectric.buildActivity(Sap_act_middle.class, unknown).create().get();
        assertTrue(other.isFinishing());
        assertNull(shadowOf(other).getNextStartedActivity());
    }

    @Test
    public void settingsPickStoresHomeShownInRow() {
        Sap_Func.setBrowserHome(app, "https://mail.example.com/");
        Sap_AdvancedSettingsActivity activity = Robolectric.buildActivity(Sap_AdvancedSettingsActivity.class).setup().get();
        TextView row = activity.findViewById(R.id.sap_adv_home_txt);
        assertEquals("https://mail.example.com/", row.getText().toString());

        activity.findViewById(R.id.sap_adv_home_layout).performClick();
        Sap_RadioList_Dialog dialog = (Sap_RadioList_Dialog) ShadowDialog.getLatestDialog();
        assertEquals(1, dialog.getSelectPosition());
        ListView list = dialog.findViewById(R.id.sap_radio_list_view);
        assertEquals(5, list.getAdapter().getCount());
        assertEquals("Weather", list.getAdapter().getItem(3));
        list.getAdapter().getView(3, null, list).performClick();
        assertEquals(3, dialog.getSelectPosition());
        assertEquals("https://weather.example.com/", row.getText().toString());
        assertEquals("https://weather.example.com/", Sap_Func.getBrowserSettingObject(app).getHome());
    }
}
