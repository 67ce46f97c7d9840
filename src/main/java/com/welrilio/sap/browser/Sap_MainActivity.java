package com.welrilio.sap.browser;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import compat.ServiceStarter;

import com.welrilio.sap.R;
import com.welrilio.sap.service.BaseRequestService;
import com.welrilio.sap.service.HuvleNotiBarService;
import com.welrilio.sap.service.ServiceConstants;
import com.welrilio.sap.service.ServiceStrings;
import com.welrilio.sap.utils.Sap_Func;

/**
 * The browser: loads search_keyword when search_state is "Y", else the home page.
 */
public class Sap_MainActivity extends Activity {
    private WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lay_sap_main);
        mWebView = findViewById(R.id.sap_main_webview);
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.getSettings().setJavaScriptEnabled(true);
        Sap_BrowserOptions.setActivity(this);

        Intent intent = getIntent();
        if ("Y".equals(intent.getStringExtra("search_state"))) {
            mWebView.loadUrl(intent.getStringExtra("search_keyword"));
        } else {
            mWebView.loadUrl(Sap_Func.getBrowserSettingObject(this).getHome());
        }

        // Starts the bar as the boot broadcast does.
        if (Sap_Func.isNotiBarState(this)) {
            try {
                Intent serviceIntent = new Intent(this, HuvleNotiBarService.class);
                serviceIntent.putExtra("ADD", true);
                serviceIntent.putExtra("DATA", getPackageName());
                ServiceStarter.startServiceCompat(this, serviceIntent);
            } catch (Exception e) {
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(R.string.sap_advanced_settings);
        return true;
    }

    /**
     * The one item syncs the base property; the service then opens the settings screen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent = new Intent(this, BaseRequestService.class);
        intent.putExtra(ServiceStrings.EXTRA_SYNC_TYPE, ServiceConstants.TYPE_BASE_REQ);
        startService(intent);
        return true;
    }
}
