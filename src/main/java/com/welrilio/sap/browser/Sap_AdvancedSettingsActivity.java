package com.welrilio.sap.browser;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.welrilio.sap.R;
import com.welrilio.sap.browser.utils.Sap_RadioList_Dialog;
import com.welrilio.sap.launcher.NotibarConfig;
import com.welrilio.sap.utils.Sap_Func;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * One row, the home page; a pick from the bar's links becomes the home.
 */
public class Sap_AdvancedSettingsActivity extends Activity implements Sap_RadioList_Dialog.SapRadioEvent {
    private TextView mHomeTxt;
    private String[] mLinks;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lay_sap_advanced_settings);
        mHomeTxt = findViewById(R.id.sap_adv_home_txt);
        mHomeTxt.setText(Sap_Func.getBrowserSettingObject(this).getHome());

        final NotibarConfig cfg = NotibarConfig.createNotibarConfig();
        mLinks = cfg.getLinks(this);
        findViewById(R.id.sap_adv_home_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<String> titles = new ArrayList<String>(Arrays.asList(cfg.getLabels(Sap_AdvancedSettingsActivity.this)).subList(0, mLinks.length));
                int selected = Arrays.asList(mLinks).indexOf(Sap_Func.getBrowserSettingObject(Sap_AdvancedSettingsActivity.this).getHome());
                Sap_RadioList_Dialog dialog = new Sap_RadioList_Dialog(Sap_AdvancedSettingsActivity.this,
                        getString(R.string.sap_home), titles, selected, Sap_RadioList_Dialog.TYPE_HOME);
                dialog.setActivitys(Sap_AdvancedSettingsActivity.this);
                dialog.show();
            }
        });
    }

    @Override
    public void setItemChangedListener(int position, int type) {
        if (type == Sap_RadioList_Dialog.TYPE_HOME) {
            Sap_Func.setBrowserHome(this, mLinks[position]);
            mHomeTxt.setText(mLinks[position]);
        }
    }
}
