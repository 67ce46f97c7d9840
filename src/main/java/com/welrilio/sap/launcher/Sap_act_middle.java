package com.welrilio.sap.launcher;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.welrilio.sap.browser.Sap_MainActivity;

/**
 * No screen of its own: opens the link of the bar button's start number in the browser.
 */
public class Sap_act_middle extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String link = NotibarConfig.createNotibarConfig().getLink(this, getIntent().getStringExtra("extra_start_number"));
        if (link != null) {
            Intent intent = new Intent(this, Sap_MainActivity.class);
            intent.putExtra("search_state", "Y");
            intent.putExtra("search_keyword", link);
            startActivity(intent);
        }
        finish();
    }
}
