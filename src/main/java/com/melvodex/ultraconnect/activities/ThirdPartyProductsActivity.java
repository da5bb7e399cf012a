/*
 * Shows one site's list of thermostat switches, starts registration for the type the user switches
 * on, and stores the outcome in that site's database record. onCreate loads the site named by the
 * "id" extra and routes all six switches to this activity's onCheckedChanged. onResume either
 * locks the screen to the registered type or enables every switch. Checking a switch launches
 * F82ThermostatRegActivity with the type's int value as request code. onActivityResult saves that
 * type on success or unchecks the switch, and unchecking clears the stored token fields and
 * re-enables all switches.
 */
package com.melvodex.ultraconnect.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.melvodex.cor.R;
import com.melvodex.ultraconnect.database.Database;
import com.melvodex.ultraconnect.database.TableSite;
import com.melvodex.ultraconnect.global.GlobalData;
import com.melvodex.ultraconnect.models.Site;
import com.melvodex.ultraconnect.utils.ThermostatType;
import com.melvodex.ultraconnect.utils.Trace;

/**
 * One listener serves all six switches; onCheckedChanged tells them apart by view id, so a new
 * switch needs a layout id, a field, a listener binding and a case there.
 */
public class ThirdPartyProductsActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {

    private static final String TAG = ThirdPartyProductsActivity.class.getSimpleName();
    private Switch carrierThermostatSwitch;
    private Switch bryantThermostatSwitch;
    private Switch ecobeeThermostatSwitch;
    private Switch infinityThermostatSwitch;
    private Switch evolutionThermostatSwitch;
    private Switch cor5c7cThermostatSwitch;

    /**
     * Opened in onCreate and used for every read and write of the site record afterwards.
     */
    private TableSite tableSite;
    private Context context;
    /**
     * Taken from the "id" extra with -1 when absent; it is both the lookup key and the extra
     * passed on to the registration screen.
     */
    private long siteId;
    /**
     * Stays null when the lookup in onCreate fails, which is why onResume and the uncheck branch
     * test it before use.
     */
    private Site site;

    private GlobalData globalData = GlobalData.getGlobalData();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // set locale
        globalData.setLocale(this);

        setContentView(R.layout.activity_thirdparty_products);

        context = this;

        // set title
        String locale = GlobalData.toLanguageTag(this);
        // Only English locales get this code-set title; other locales keep whatever text the
        // layout supplies.
        if (locale.startsWith("en")) {
            TextView titleText = findViewById(R.id.titleTextView);
            titleText.setText("Select a Smart Device to Add");
        }
        
        Database db = Database.getDatabase(this);
        tableSite = db.openTableSite();

        // A missing extra gives -1, and the lookup result is checked right after rather than the
        // id itself.
        siteId = getIntent().getLongExtra("id", -1);
        site = tableSite.getSiteInformation(siteId);
        // Returning here leaves the switch fields null and no listeners attached, so later
        // lifecycle calls must not touch the switches while site is null.
        if (site == null) {
            Trace.e(TAG, "The site is invalid");
            return;
        }

        addListenerBackButton();

        carrierThermostatSwitch = findViewById(R.id.carrier_thermostat);
        bryantThermostatSwitch = findViewById(R.id.bryant_thermostat);
        ecobeeThermostatSwitch = findViewById(R.id.ecobee_thermostat);
        infinityThermostatSwitch = findViewById(R.id.infinity_thermostat);
        evolutionThermostatSwitch = findViewById(R.id.evolution_thermostat);
        cor5c7cThermostatSwitch = findViewById(R.id.cor5c7c_thermostat);
        // These labels replace the layout's text on every locale, unlike the title above.
        carrierThermostatSwitch.setText("C\u00f4r Thermostat");
        bryantThermostatSwitch.setText("Housewise Thermostat");
        ecobeeThermostatSwitch.setText("ecobee3 Thermostat");
        infinityThermostatSwitch.setText("Infinity Thermostat");
        evolutionThermostatSwitch.setText("Evolution Thermostat");
        cor5c7cThermostatSwitch.setText("C\u00f4r 5C/7C Thermostat");

        // Listeners are attached last, so the setText calls above do not reach onCheckedChanged,
        // but every later setChecked that changes a switch's state does.
        carrierThermostatSwitch.setOnCheckedChangeListener(this);
        bryantThermostatSwitch.setOnCheckedChangeListener(this);
        ecobeeThermostatSwitch.setOnCheckedChangeListener(this);
        infinityThermostatSwitch.setOnCheckedChangeListener(this);
        evolutionThermostatSwitch.setOnCheckedChangeListener(this);
        cor5c7cThermostatSwitch.setOnCheckedChangeListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // invalid site: views were never set up
        if (site == null) {
            return;
        }

        // A site counts as registered only with both an enabled type and an access token; an
        // enabled type without a token falls to the else branch, leaving every switch usable so
        // registration can be redone.
        if (site.isAnyThermostatEnabled() && site.isAccessTokenAvailable()) {
            // Calling setChecked(true) here re-enters onCheckedChanged for that switch, which
            // finds the type enabled and the token present and only logs.
            enableThermostatOption();
        } else {
            toggleAllThermostats(true);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Re-reads the stored site before any branch uses it, so a success writes onto the stored
        // record rather than the copy loaded in onCreate.
        site = tableSite.getSiteInformation(siteId);
        // Request codes are the types' int values, matching the codes passed to
        // startActivityForResult. The six branches differ only in type and switch.
        if (requestCode == ThermostatType.CARRIER.getIntValue()) {
            if (resultCode == Activity.RESULT_OK) {
                // RESULT_OK without the "thermostatRegResult" extra changes nothing: the switch
                // stays checked and no type is saved.
                if (data != null && data.hasExtra("thermostatRegResult")) {
                    boolean isRegSuccess = data.getBooleanExtra("thermostatRegResult", false);
                    if (isRegSuccess) {
                        // Saving the type, persisting it, then calling enableThermostatOption
                        // disables the other five switches. The chosen switch is already checked,
                        // so no listener call follows.
                        site.setCtsEnabledThermostat(ThermostatType.CARRIER.getStringValue());
                        tableSite.update(site);
                        enableThermostatOption();
                    } else {
                        // Unchecking fires onCheckedChanged with false, which clears every stored
                        // token field and re-enables all switches, not just this one.
                        carrierThermostatSwitch.setChecked(false);
                    }
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                // User cancelled operation
                carrierThermostatSwitch.setChecked(false);
            }
        }else if (requestCode == ThermostatType.BRYANT.getIntValue()) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null && data.hasExtra("thermostatRegResult")) {
                    boolean isRegSuccess = data.getBooleanExtra("thermostatRegResult", false);
                    if (isRegSuccess) {
                        site.setCtsEnabledThermostat(ThermostatType.BRYANT.getStringValue());
                        tableSite.update(site);
                        enableThermostatOption();
                    } else {
                        bryantThermostatSwitch.setChecked(false);
                    }
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                // User cancelled operation
                bryantThermostatSwitch.setChecked(false);
            }
        } else if (requestCode == ThermostatType.ECOBEE.getIntValue()) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null && data.hasExtra("thermostatRegResult")) {
                    boolean isRegSuccess = data.getBooleanExtra("thermostatRegResult", false);
                    if (isRegSuccess) {
                        site.setCtsEnabledThermostat(ThermostatType.ECOBEE.getStringValue());
                        tableSite.update(site);
                        enableThermostatOption();
                    } else {
                        ecobeeThermostatSwitch.setChecked(false);
                    }
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                // User cancelled operation
                ecobeeThermostatSwitch.setChecked(false);
            }
        } else if (requestCode == ThermostatType.INFINITY.getIntValue()) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null && data.hasExtra("thermostatRegResult")) {
                    boolean isRegSuccess = data.getBooleanExtra("thermostatRegResult", false);
                    if (isRegSuccess) {
                        site.setCtsEnabledThermostat(ThermostatType.INFINITY.getStringValue());
                        tableSite.update(site);
                        enableThermostatOption();
                    } else {
                        infinityThermostatSwitch.setChecked(false);
                    }
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                // User cancelled operation
                infinityThermostatSwitch.setChecked(false);
            }
        } else if (requestCode == ThermostatType.EVOLUTION.getIntValue()) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null && data.hasExtra("thermostatRegResult")) {
                    boolean isRegSuccess = data.getBooleanExtra("thermostatRegResult", false);
                    if (isRegSuccess) {
                        site.setCtsEnabledThermostat(ThermostatType.EVOLUTION.getStringValue());
                        tableSite.update(site);
                        enableThermostatOption();
                    } else {
                        evolutionThermostatSwitch.setChecked(false);
                    }
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                // User cancelled operation
                evolutionThermostatSwitch.setChecked(false);
            }
        } else if (requestCode == ThermostatType.COR_5C_7C.getIntValue()) {
            // Same pattern as the branches above; a request code matching none of the six types is
            // ignored, but site has still been reloaded.
            if (resultCode == Activity.RESULT_OK) {
                if (data != null && data.hasExtra("thermostatRegResult")) {
                    boolean isRegSuccess = data.getBooleanExtra("thermostatRegResult", false);
                    if (isRegSuccess) {
                        site.setCtsEnabledThermostat(ThermostatType.COR_5C_7C.getStringValue());
                        tableSite.update(site);
                        enableThermostatOption();
                    } else {
                        cor5c7cThermostatSwitch.setChecked(false);
                    }
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                // User cancelled operation
                cor5c7cThermostatSwitch.setChecked(false);
            }
        }
    }

    /**
     * Back button listener.
     */
    private void addListenerBackButton() {
        // The layout's back label is a TextView and behaves exactly like the system back key.
        TextView buttonBack = findViewById(R.id.buttonBack);
        buttonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

    }

    /* (non-Javadoc)
     * @see android.widget.CompoundButton.OnCheckedChangeListener#onCheckedChanged(android.widget.CompoundButton, boolean)
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // A check starts registration; an uncheck wipes the stored credentials. Both run for
        // programmatic setChecked calls that change a switch's state, not only for taps.
        if (isChecked) {
            // The site id goes along so the registration screen works on the same record this
            // activity reloads in onActivityResult.
            Intent regIntent = new Intent(context, F82ThermostatRegActivity.class);
            regIntent.putExtra("id", siteId);
            switch (buttonView.getId()) {
            case R.id.carrier_thermostat:
                // Registration is skipped when this type is already enabled and a token exists.
                // For example, onResume's enableThermostatOption checks the registered switch and
                // lands here, only logging.
                if (site.isEnabledGivenThermostat(ThermostatType.CARRIER.getStringValue())
                        && site.isAccessTokenAvailable()) {
                    Trace.d(TAG, "carrier thermostat option is already enabled");
                } else {
                    // The type travels both as the "thermostatType" extra and as the request code
                    // that onActivityResult switches on.
                    regIntent.putExtra("thermostatType", ThermostatType.CARRIER);
                    startActivityForResult(regIntent, ThermostatType.CARRIER.getIntValue());
                }
                break;
            case R.id.bryant_thermostat:
                if (site.isEnabledGivenThermostat(ThermostatType.BRYANT.getStringValue())
                        && site.isAccessTokenAvailable()) {
                    Trace.d(TAG, "bryant thermostat option is already enabled");
                } else {
                    regIntent.putExtra("thermostatType", ThermostatType.BRYANT);
                    startActivityForResult(regIntent, ThermostatType.BRYANT.getIntValue());
                }
                break;
            case R.id.ecobee_thermostat:
                if (site.isEnabledGivenThermostat(ThermostatType.ECOBEE.getStringValue())
                        && site.isAccessTokenAvailable()) {
                    Trace.d(TAG, "ecobee thermostat option is already enabled");
                } else {
                    regIntent.putExtra("thermostatType", ThermostatType.ECOBEE);
                    startActivityForResult(regIntent, ThermostatType.ECOBEE.getIntValue());
                }
                break;
            case R.id.infinity_thermostat:
                if (site.isEnabledGivenThermostat(ThermostatType.INFINITY.getStringValue())
                        && site.isAccessTokenAvailable()) {
                    Trace.d(TAG, "infinity thermostat option is already enabled");
                } else {
                    regIntent.putExtra("thermostatType", ThermostatType.INFINITY);
                    startActivityForResult(regIntent, ThermostatType.INFINITY.getIntValue());
                }
                break;
            case R.id.evolution_thermostat:
                if (site.isEnabledGivenThermostat(ThermostatType.EVOLUTION.getStringValue())
                        && site.isAccessTokenAvailable()) {
                    Trace.d(TAG, "evolution thermostat option is already enabled");
                } else {
                    regIntent.putExtra("thermostatType", ThermostatType.EVOLUTION);
                    startActivityForResult(regIntent, ThermostatType.EVOLUTION.getIntValue());
                }
                break;

            case R.id.cor5c7c_thermostat:
                if (site.isEnabledGivenThermostat(ThermostatType.COR_5C_7C.getStringValue())
                        && site.isAccessTokenAvailable()) {
                    Trace.d(TAG, "cor 5c/7c thermostat option is already enabled");
                } else {
                    regIntent.putExtra("thermostatType", ThermostatType.COR_5C_7C);
                    startActivityForResult(regIntent, ThermostatType.COR_5C_7C.getIntValue());
                }
                break;

            // A view id outside the six switches does nothing, though the intent was already
            // built.
            default:
                break;
            }
        } else { // delete all token information
            // Guards the clearing below, which would otherwise dereference a site that failed to
            // load.
            if (site == null) {
                return;
            }

            // Cleared state is empty strings and a zero expiry, so a later isAccessTokenAvailable
            // or isAnyThermostatEnabled check on this record sees no registration.
            site.setCtsAccessToken("");
            site.setCtsRefreshToken("");
            site.setCtsTokenExpiresIn(0.0);
            site.setCtsEnabledThermostat("");
            site.setCtsUserName("");

            // Persisting before re-enabling keeps the stored record in step with the now-unlocked
            // screen.
            tableSite.update(site);

            // Only the enabled state is reset; a switch the user had not touched keeps its
            // unchecked state.
            toggleAllThermostats(true);
        }
    }

    /**
     * Changes only whether switches accept input; checked states are left as they are.
     */
    private void toggleAllThermostats(boolean enable) {
        carrierThermostatSwitch.setEnabled(enable);
        bryantThermostatSwitch.setEnabled(enable);
        ecobeeThermostatSwitch.setEnabled(enable);
        infinityThermostatSwitch.setEnabled(enable);
        evolutionThermostatSwitch.setEnabled(enable);
        cor5c7cThermostatSwitch.setEnabled(enable);
    }

    /**
     * Locks all switches, then checks and unlocks the first type the site reports enabled, tested
     * in the fixed order carrier, bryant, ecobee, infinity, evolution, cor 5C/7C. For a site
     * enabled for ECOBEE, the carrier and bryant tests fail, the ecobee switch is checked and
     * enabled, and the other five stay disabled. If no type matches, every switch stays disabled.
     */
    private void enableThermostatOption() {
        toggleAllThermostats(false);
        if (site.isEnabledGivenThermostat(ThermostatType.CARRIER.getStringValue())) {
            carrierThermostatSwitch.setChecked(true);
            carrierThermostatSwitch.setEnabled(true);
        } else if (site.isEnabledGivenThermostat(ThermostatType.BRYANT.getStringValue())) {
            bryantThermostatSwitch.setChecked(true);
            bryantThermostatSwitch.setEnabled(true);
        } else if (site.isEnabledGivenThermostat(ThermostatType.ECOBEE.getStringValue())) {
            ecobeeThermostatSwitch.setChecked(true);
            ecobeeThermostatSwitch.setEnabled(true);
        } else if (site.isEnabledGivenThermostat(ThermostatType.INFINITY.getStringValue())) {
            infinityThermostatSwitch.setChecked(true);
            infinityThermostatSwitch.setEnabled(true);
        } else if (site.isEnabledGivenThermostat(ThermostatType.EVOLUTION.getStringValue())) {
            evolutionThermostatSwitch.setChecked(true);
            evolutionThermostatSwitch.setEnabled(true);
        } else if (site.isEnabledGivenThermostat(ThermostatType.COR_5C_7C.getStringValue())) {
            cor5c7cThermostatSwitch.setChecked(true);
            cor5c7cThermostatSwitch.setEnabled(true);
        }
    }
}
