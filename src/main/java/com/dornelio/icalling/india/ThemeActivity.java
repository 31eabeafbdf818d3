/*
 * Shows a grid of call-screen themes, saves the tapped theme's index, and then closes with a slide
 * transition. onCreate loads the fonts and starts GetThemesTask. The task decodes a receive-button
 * and an end-button bitmap for each theme into array_themes off the main thread, then posts
 * message 0 to data_handler, which builds the grid adapter on the main thread. onResume stores
 * this instance in the static activity field, then either loads a banner, starts the consent flow,
 * or hides the ad area.
 */
package com.dornelio.icalling.india;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.appizona.yehiahd.fastsave.FastSave;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.dornelio.icalling.india.adapter.ThemesAdapter;
import com.dornelio.icalling.india.classes.ThemesClass;

import java.util.ArrayList;

public class ThemeActivity extends Activity {

    /**
     * Static fields that are reassigned on every onCreate; setupActionbar reads aller_font_type,
     * so it must run after these lines.
     */
    public static Typeface roboto_font_type, aller_font_type;

    ThemesAdapter themes_adapter;
    /**
     * Filled by GetThemesTask on a background thread and read by data_handler on the main thread
     * only after message 0 is posted.
     */
    ArrayList<ThemesClass> array_themes = new ArrayList<>();
    ThemesClass themes_data;
    GetThemesTask get_themes_task;
    GridView gridview;
    TextView txt_app_header;
    SharedPreferences prefs;
    SharedPreferences.Editor editor;

    /**
     * Set on each resume and passed as the activity argument to the consent process.
     */
    public static Activity activity;
    AdRequest banner_adRequest;
    AdView admob_banner_view;
    RelativeLayout rel_ad_layout;

    private CustomProgressDialog mCustomProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_set_theme);

        roboto_font_type = Typeface.createFromAsset(getAssets(), LittlePrincessHelper.roboto_font_path);
        aller_font_type = Typeface.createFromAsset(getAssets(), LittlePrincessHelper.aller_font_path);
        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Must come after the font setup because the header uses aller_font_type.
        setupActionbar();

        mCustomProgressDialog = new CustomProgressDialog(ThemeActivity.this);

        gridview = findViewById(R.id.gridview);

        get_themes_task = new GetThemesTask();
        get_themes_task.execute();

        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

                // Stores the zero-based grid position, while theme_no starts at 1; for example,
                // tapping the third cell stores 2 for theme_no 3.
                Preferences_Value.setThemeNo("THEME_NO", position, ThemeActivity.this);
                themes_adapter.notifyDataSetChanged();
                // Closes the screen through onBackPressed, which also plays the slide animation.
                onBackPressed();
            }
        });

    }

    private void setupActionbar() {

        txt_app_header = findViewById(R.id.themes_txt_header);
        txt_app_header.setTypeface(aller_font_type);
        txt_app_header.setText("Choose Theme");
    }

    /**
     * Recreates the dialog if the field is null, then shows it with an empty message.
     */
    public void showProgressBar() {
        if (mCustomProgressDialog != null) {
            mCustomProgressDialog.show("");
        } else {
            mCustomProgressDialog = new CustomProgressDialog(this);
            mCustomProgressDialog.show("");
        }
    }

    public void dismissProgressBar() {
        if (mCustomProgressDialog != null) {
            mCustomProgressDialog.dismiss("");
        }
    }

    public class GetThemesTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            showProgressBar();
        }

        @Override
        public String doInBackground(String... params) {
            try {

                // Clearing first stops entries from doubling if the task fills the same list
                // again.
                array_themes.clear();

                // Theme numbers run from 1 to total_theme inclusive, so resource names are the
                // prefix plus 1, 2 and so on; with 3 themes, six bitmaps are decoded.
                for (int i = 1; i <= LittlePrincessHelper.total_theme; i++) {

                    String img_name = LittlePrincessHelper.theme_receive_img_prefix + i;
                    // Resolves the drawable id from its name at run time rather than from a
                    // compiled R constant.
                    int imgResource = getResources().getIdentifier(img_name, "drawable", getPackageName());
                    Bitmap img_receive = BitmapFactory.decodeResource(getResources(), imgResource);

                    img_name = LittlePrincessHelper.theme_end_img_prefix + i;
                    imgResource = getResources().getIdentifier(img_name, "drawable", getPackageName());
                    Bitmap img_end = BitmapFactory.decodeResource(getResources(), imgResource);

                    themes_data = new ThemesClass();

                    themes_data.theme_no = i;
                    // No background image is loaded; only the two button images are set.
                    themes_data.theme_bg = null;
                    themes_data.theme_receive_button = img_receive;
                    themes_data.theme_end_button = img_end;

                    array_themes.add(themes_data);

                }
                // Hands the list to the main thread through the handler; if an exception is thrown
                // before this line, no message is sent, the grid stays empty, and onPostExecute
                // still dismisses the dialog.
                data_handler.sendMessage(data_handler.obtainMessage(0));
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            dismissProgressBar();
        }
    }

    /**
     * A field created with the no-argument Handler constructor binds to the looper of the thread
     * building the activity. Message 0 attaches the adapter only when at least one theme was
     * loaded; message 99 only dismisses the dialog.
     */
    private Handler data_handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    if (array_themes.size() > 0) {
                        themes_adapter = new ThemesAdapter(ThemeActivity.this, R.layout.theme_grid_raw, array_themes);
                        gridview.setAdapter(themes_adapter);
                    }
                    dismissProgressBar();
                    break;

                case 99:
                    dismissProgressBar();
                    break;
            }
        }
    };

    @Override
    public void onResume() {
        try {
            super.onResume();
            activity = this;
            // Runs on every resume, so the banner request is repeated each time the screen returns
            // to the foreground.
            AdMobConsent();
        } catch (Exception e) {
            e.toString();
        }
    }

    private void AdMobConsent() {
        // When REMOVE_ADS is set or the device is offline, the ad area is hidden instead of
        // loading a banner.
        if (!FastSave.getInstance().getBoolean("REMOVE_ADS", false)) {

            if (eu_consent_Class.isOnline(this)) {
                // EEA users see a banner only once ADS_CONSENT_SET is recorded; otherwise the
                // consent process starts. Users outside the EEA load the banner directly.
                if (FastSave.getInstance().getBoolean("EEA_USER", false)) {
                    if (FastSave.getInstance().getBoolean("ADS_CONSENT_SET", false)) {
                        LoadAd();
                    } else {
                        eu_consent_Class.DoConsentProcess(this, activity);
                    }
                } else {
                    LoadAd();
                }
            } else {
                rel_ad_layout = findViewById(R.id.ad_layout);
                rel_ad_layout.setVisibility(View.GONE);
            }
        } else {
            rel_ad_layout = findViewById(R.id.ad_layout);
            rel_ad_layout.setVisibility(View.GONE);
        }
    }

    private void LoadAd() {
        try {
            final Bundle extras = new Bundle();
            // The "npa" extra is attached only when SHOW_NON_PERSONALIZE_ADS is set, which
            // requests non-personalized ads.
            extras.putString("npa", "1");

            if (FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS", false)) {
                banner_adRequest = new AdRequest.Builder()
                        .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                        .build();
            } else {
                banner_adRequest = new AdRequest.Builder().build();
            }

            admob_banner_view = findViewById(R.id.banner_ad);
            admob_banner_view.loadAd(banner_adRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Replaces the default exit animation so the screen slides out to the right.
        BackScreen();
    }

    private void BackScreen() {
        finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

}
