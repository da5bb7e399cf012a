/*
 * Collects a user name and password for the site and thermostat type named in the starting intent,
 * and on each register click hands them to a new ThermostatSignInTask. The task, not this class,
 * writes the site and ends the screen. The locale is applied before the layout is inflated so that
 * its strings use the app's language.
 */
package com.melvodex.ultraconnect.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.melvodex.cor.R;
import com.melvodex.ultraconnect.asynctasks.ThermostatSignInTask;
import com.melvodex.ultraconnect.global.GlobalData;
import com.melvodex.ultraconnect.utils.ThermostatType;

/**
 * Registers a thermostat account for a site: the user signs in to the thermostat's service, and
 * ThermostatSignInTask stores the tokens on the site and returns "thermostatRegResult". Backing out
 * returns RESULT_CANCELED.
 */
public class F82ThermostatRegActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView; the inflated views read the resources as they are at
        // that moment.
        GlobalData.getGlobalData().setLocale(this);
        setContentView(R.layout.activity_f82_thermostat_reg);

        // -1 when the intent has no id. The value is passed on unchecked, and the task looks the
        // site up by it.
        final long siteId = getIntent().getLongExtra("id", -1);
        // The task calls getStringValue on this type, so a starting intent without it fails only
        // once the button is clicked.
        final ThermostatType thermostatType = (ThermostatType) getIntent().getSerializableExtra("thermostatType");
        final EditText userName = findViewById(R.id.userName);
        final EditText password = findViewById(R.id.password);

        findViewById(R.id.buttonRegister).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is read at click time, not at creation. Each click starts a separate
                // task, and each of them finishes this activity when it is done.
                new ThermostatSignInTask(F82ThermostatRegActivity.this, siteId, thermostatType,
                        userName.getText().toString(), password.getText().toString()).execute();
            }
        });
    }
}
