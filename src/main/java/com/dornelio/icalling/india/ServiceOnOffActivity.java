/*
 * Shows two switches, one for the incoming-call screen and one for the outgoing-call screen. The
 * switches are loaded from Preferences_Value when the screen opens, and each toggle writes its new
 * state back straight away. Back closes the screen with a slide to the right.
 */
package com.dornelio.icalling.india;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

/**
 * Turns the incoming-call screen and the outgoing-call screen on and off. Each change is stored at
 * once, and the stored state is shown when the screen opens.
 */
public class ServiceOnOffActivity extends Activity {

    /**
     * Static, so the typeface loaded here stays reachable through the class after the activity is
     * gone; it is replaced each time the screen is created.
     */
    public static Typeface aller_font_type;

    TextView txt_app_header;
    Switch switch_incoming, switch_outgoing;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_service_on_off);

        aller_font_type = Typeface.createFromAsset(getAssets(), LittlePrincessHelper.aller_font_path);
        txt_app_header = findViewById(R.id.service_txt_header);
        txt_app_header.setTypeface(aller_font_type);
        txt_app_header.setText("Service On/Off");

        switch_incoming = findViewById(R.id.service_switch_incoming);
        switch_outgoing = findViewById(R.id.service_switch_outgoing);
        switch_incoming.setTypeface(aller_font_type);
        switch_outgoing.setTypeface(aller_font_type);

        // The stored states are applied before the listeners are attached, so this initial
        // setChecked writes nothing back to the preferences.
        switch_incoming.setChecked(Preferences_Value.getIncomingServiceOnOff(Preferences_Value.INCOMING_CALL_SERVICE_ON, this));
        switch_outgoing.setChecked(Preferences_Value.getOutgoingServiceOnOff(Preferences_Value.OUTGOING_CALL_SERVICE_ON, this));

        switch_incoming.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Writes the switch's new state on every toggle; nothing else needs to be saved
                // when the screen closes.
                Preferences_Value.setIncomingServiceOnOff(Preferences_Value.INCOMING_CALL_SERVICE_ON, isChecked, ServiceOnOffActivity.this);
            }
        });

        switch_outgoing.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Preferences_Value.setOutgoingServiceOnOff(Preferences_Value.OUTGOING_CALL_SERVICE_ON, isChecked, ServiceOnOffActivity.this);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The default back handling runs first; BackScreen then calls finish and sets the exit
        // animation.
        super.onBackPressed();
        BackScreen();
    }

    private void BackScreen() {
        finish();
        // Called right after finish so the slide-in-left and slide-out-right pair replaces the
        // default transition for this exit.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }
}
