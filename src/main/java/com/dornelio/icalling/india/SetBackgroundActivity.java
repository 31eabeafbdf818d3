/*
 * Shows a grid of bundled background images and lets the user pick one or supply a custom image
 * from the camera or gallery. GetBGTask decodes the drawables off the main thread and posts
 * message 0 to data_handler, which builds the grid adapter on the main thread. Tapping tile 0
 * opens the source dialog. The chosen image is written to cropped_file_temp and handed to the
 * CropImage activity, and the cropped path it returns is stored with BG_IMAGE_NO set to 0. On each
 * resume a banner ad is loaded or hidden, depending on stored ad and consent flags.
 */
package com.dornelio.icalling.india;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.appizona.yehiahd.fastsave.FastSave;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.image.rb.crop.CropImage;
import com.dornelio.icalling.india.adapter.BackgroundsAdapter;
import com.dornelio.icalling.india.classes.BackgroundsClass;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class SetBackgroundActivity extends Activity {
    /*Activity Constants*/
    public static final String TAG = "Set_Image_Activity";
    /**
     * Request codes passed to startActivityForResult; onActivityResult switches on them, so all
     * four values must stay distinct.
     */
    public static final int REQUEST_CODE_GALLERY = 1;
    public static final int REQUEST_CODE_TAKE_PICTURE = 2;
    private static final int CROP_CAMERA_IMAGE = 4;
    private static final int CROP_BG_IMAGE = 5;
    /**
     * Static and reassigned by takePicture and getBgFileTemp, so it holds the name for whichever
     * source was picked last.
     */
    public static String TEMP_CROPPED_PHOTO_FILE_NAME = "croppedphoto.jpg";
    ArrayList<CropOption> cropOptions = new ArrayList<CropOption>();
    InputStream input = null;
    BufferedInputStream buf;
    /**
     * The file the picked or captured image is written to before cropping; its path is what
     * CropImage receives. It is kept in the saved state so the crop step still finds it after
     * recreation.
     */
    private File cropped_file_temp;
    public static Typeface font_type, roboto_font_type;
    /**
     * Read from the same preference key as background_image_no in onCreate.
     */
    int BACKGROUND_IMG;
    GridView gridView;
    BackgroundsAdapter bg_adapter;
    ArrayList<BackgroundsClass> array_backgrounds = new ArrayList<BackgroundsClass>();
    BackgroundsClass bg_data;
    GetBGTask get_bg_task;
    SharedPreferences share;
    Dialog setimage_dialog;
    TextView txt_app_header;
    RelativeLayout rel_camera, rel_gallery, rel_ad_layout;
    private CustomProgressDialog mCustomProgressDialog;
    public static Activity activity;

    /*Admob ad View*/
    AdView admob_banner_view;
    AdRequest banner_adRequest;
    ImageView camera_img, gallery_img;
    Uri outputFileUri;
    String path, save_location;
    int background_image_no;
    /**
     * Created during field initialisation on the main thread, so handleMessage runs there even
     * though GetBGTask posts from a worker thread. Both messages hide the progress dialog; only
     * message 0 installs the adapter, and only when at least one background was loaded.
     */
    private Handler data_handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case 0:
                    if (array_backgrounds.size() > 0) {
                        // The adapter is attached here rather than in doInBackground because views
                        // may only be touched on the main thread.
                        bg_adapter = new BackgroundsAdapter(SetBackgroundActivity.this, R.layout.bg_row, array_backgrounds);
                        gridView.setAdapter(bg_adapter);
                    }
                    dismissProgressBar();
                    break;
                case 99:
                    dismissProgressBar();
            }
        }
    };
    Uri mImageCaptureUri = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The camera app may outlive this process: the files handed to it come back with the state.
        if (savedInstanceState != null) {
            outputFileUri = savedInstanceState.getParcelable("outputFileUri");
            cropped_file_temp = (File) savedInstanceState.getSerializable("cropped_file_temp");
        }
        // Must run before setContentView; Android rejects window features requested after the
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_set_bg);
        // Static fonts, shared with any code that reads them through this class.
        roboto_font_type = Typeface.createFromAsset(getAssets(), LittlePrincessHelper.roboto_font_path);
        font_type = Typeface.createFromAsset(getAssets(), LittlePrincessHelper.aller_font_path);
        setUpActionbar();
        mCustomProgressDialog = new CustomProgressDialog(SetBackgroundActivity.this);
        share = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        BACKGROUND_IMG = Preferences_Value.getBGImageNo("BG_IMAGE_NO", SetBackgroundActivity.this);
        path = Preferences_Value.getSelectedImagePath("IMAGE_PATH", SetBackgroundActivity.this);
        background_image_no = Preferences_Value.getBGImageNo("BG_IMAGE_NO", SetBackgroundActivity.this);
        // The grid stays empty until data_handler receives message 0 and attaches the adapter.
        gridView = findViewById(R.id.setbg_gridview);
        get_bg_task = new GetBGTask();
        get_bg_task.execute();
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Position 0 opens the camera/gallery choice; any other position is stored as
                // BG_IMAGE_NO. For example, tapping the fourth tile stores 3. The value 0 is what
                // Save_img_path stores next to a custom IMAGE_PATH.
                if (position == 0) {
                    Set_Background();
                } else {
                    Preferences_Value.setBGImageNo("BG_IMAGE_NO", position, SetBackgroundActivity.this);
                    bg_adapter.notifyDataSetChanged();
                    finish();
                    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                }
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Camera and crop activities return through onActivityResult, which relies on these two
        // fields; saving them lets the flow finish if the activity is recreated meanwhile.
        outState.putParcelable("outputFileUri", outputFileUri);
        outState.putSerializable("cropped_file_temp", cropped_file_temp);
    }

    /**
     * Loads every bundled background as a bitmap into array_backgrounds, with a progress dialog
     * shown from start to finish.
     */
    public class GetBGTask extends AsyncTask<String, Void, String> {

        protected void onPreExecute() {
            showProgressBar();
        }

        @Override
        public String doInBackground(String... params) {
            try {
                // Cleared first so running the task again does not add a second copy of each
                // entry.
                array_backgrounds.clear();
                // The bound is inclusive, so the list gets total_bg + 1 entries. If total_bg were
                // 10, it would load the prefix followed by 0 through 10, giving 11 tiles.
                for (int bg_no = 0; bg_no <= LittlePrincessHelper.total_bg; bg_no++) {

                    String bg_img_name = LittlePrincessHelper.bg_img_prefix + bg_no;
                    // The drawable is found by name at run time, so bundled images must follow the
                    // prefix-plus-number naming for every number in the range.
                    int resID = getResources().getIdentifier(bg_img_name, "drawable", getPackageName());
                    Bitmap thumb_bitmap = BitmapFactory.decodeResource(getResources(), resID);
                    bg_data = new BackgroundsClass();
                    bg_data.bg_no = bg_no;
                    bg_data.bg_thumb = thumb_bitmap;
                    array_backgrounds.add(bg_data);
                }
                // Sent only after the whole list is built. If any step throws, no message is sent
                // and the grid stays empty, but onPostExecute still hides the progress dialog.
                data_handler.sendMessage(data_handler.obtainMessage(0));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return null;
        }

        protected void onPostExecute(String result) {
            dismissProgressBar();
        }
    }

    private void setUpActionbar() {
        txt_app_header = findViewById(R.id.setbg_txt_header);
        txt_app_header.setTypeface(font_type);
        txt_app_header.setText("Choose Background");
    }

    protected void Set_Background() {
        ChooseBGDialog();
    }

    /******************
     * Shows the dialog to pick the background source (camera or gallery).
     *****************/
    public void ChooseBGDialog() {

        // A new dialog is built on every call; each button dismisses it after starting its picker.
        setimage_dialog = new Dialog(SetBackgroundActivity.this, R.style.TransparentBackground);
        setimage_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setimage_dialog.setContentView(R.layout.dialog_select_image);
        rel_camera = setimage_dialog.findViewById(R.id.imgdialog_btn_camera);
        rel_gallery = setimage_dialog.findViewById(R.id.imgdialog_btn_gallery);

        rel_camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                takePicture();
                setimage_dialog.dismiss();
            }
        });

        rel_gallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openGallery();
                setimage_dialog.dismiss();
            }
        });
        setimage_dialog.show();
    }

    /*Take Pictures from camera*/
    private void takePicture() {
        try {
            // Camera output goes to a folder on external storage, created on first use.
            save_location = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + LittlePrincessHelper.Folder_Name;

            // Camera and gallery use different stored file names, so a camera capture and a
            // gallery copy never share a file.
            TEMP_CROPPED_PHOTO_FILE_NAME = LittlePrincessHelper.camera_cropphoto_name;

            File saved_loc_file = new File(save_location);
            if (!saved_loc_file.exists()) {
                saved_loc_file.mkdirs();
            }
            File imagesFolder = new File(save_location);
            File image = new File(save_location + "/" + TEMP_CROPPED_PHOTO_FILE_NAME);
            // From API 19 the scan broadcast carries a FileProvider content URI; on older releases
            // a media-mounted broadcast with a file URI is sent instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                File file = new File(imagesFolder, TEMP_CROPPED_PHOTO_FILE_NAME);
                // The authority string must match the FileProvider declared for this package, or
                // getUriForFile throws and the catch below ends the capture attempt.
                Uri contentUri = FileProvider.getUriForFile(SetBackgroundActivity.this, getApplicationContext().getPackageName() + ".provider", file);
                mediaScanIntent.setData(contentUri);
                this.sendBroadcast(mediaScanIntent);
            } else {
                File file = new File(imagesFolder, TEMP_CROPPED_PHOTO_FILE_NAME);

                this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(file)));
            }
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // Set before launching the camera so startCameraCropImage crops the same file the
            // camera writes to.
            cropped_file_temp = image;
            outputFileUri = FileProvider.getUriForFile(SetBackgroundActivity.this, getApplicationContext().getPackageName() + ".provider", image);
            // With EXTRA_OUTPUT the camera writes the full image to this URI, so the result intent
            // need not carry image data; the fields above locate it instead.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
            startActivityForResult(intent, REQUEST_CODE_TAKE_PICTURE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void openGallery() {
        // ACTION_PICK with an image MIME type lets any gallery app return a content URI in the
        // result's data.
        Intent gallery_intent = new Intent(Intent.ACTION_PICK);
        gallery_intent.setType("image/*");
        startActivityForResult(gallery_intent, REQUEST_CODE_GALLERY);
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only successful results are handled; a cancelled picker, camera or crop leaves
        // everything unchanged.
        if (resultCode == this.RESULT_OK) {
            switch (requestCode) {
                case CROP_CAMERA_IMAGE:
                    // RESULT_OK is already checked above.
                    if (resultCode == RESULT_OK) {
                        try {
                            // CropImage returns the saved file under the same "image-path" key
                            // that was used to send it the input path.
                            String fileName = intent.getStringExtra("image-path");
                            if (fileName == null) {
                                return;
                            }
                            Save_img_path(fileName);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case CROP_BG_IMAGE:
                    if (resultCode == RESULT_OK) {
                        try {
                            String fileName = intent.getStringExtra("image-path");
                            if (fileName == null) {
                                return;
                            }
                            Save_img_path(fileName);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case REQUEST_CODE_GALLERY:

                    try {
                        // Deletes the previous gallery copy and sets cropped_file_temp before the
                        // output stream below opens it.
                        getBgFileTemp();
                        // Try-with-resources closes both streams even when copyStream throws, and
                        // cropping starts only after a complete copy.
                        try (InputStream inputStream = getContentResolver().openInputStream(intent.getData());
                             FileOutputStream fileOutputStream = new FileOutputStream(cropped_file_temp)) {
                            copyStream(inputStream, fileOutputStream);
                        }

                        startBgCropImage();

                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    break;

                case REQUEST_CODE_TAKE_PICTURE:
                    try {
                        input = new FileInputStream(new File(outputFileUri.getPath()));
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }

                    buf = new BufferedInputStream(input);
                    // Crops cropped_file_temp, which takePicture set or which was restored from
                    // saved state.
                    startCameraCropImage();

                    break;
                default:
                    break;
            }


            super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    /**
     * Prepares the gallery target file: drops any earlier copy, ensures the folder exists and
     * points cropped_file_temp at it.
     */
    private void getBgFileTemp() {
        save_location = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + LittlePrincessHelper.Folder_Name;
        TEMP_CROPPED_PHOTO_FILE_NAME = LittlePrincessHelper.gallery_cropphoto_name;
        File delete_file = new File(save_location + "/" + TEMP_CROPPED_PHOTO_FILE_NAME);
        if (delete_file.exists()) {
            delete_file.delete();
        }
        File file = new File(save_location);
        if (!file.exists()) {
            file.mkdirs();
        }
        cropped_file_temp = new File(save_location, TEMP_CROPPED_PHOTO_FILE_NAME);
    }

    /**
     * Copies in 1 KB chunks until read returns -1. A read or write error stops the copy and is
     * handed on, so cropping doesn't start on a partial file.
     */
    private void copyStream(InputStream input, FileOutputStream output) throws IOException {
        try {
            byte[] buffer = new byte[1024];
            int bytesRead;
            while ((bytesRead = input.read(buffer)) != -1) {
                output.write(buffer, 0, bytesRead);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            throw ex;
        }
    }

    /**
     * Asks for a 3:5 portrait crop. The two crop launchers differ only in request code, which
     * decides the onActivityResult branch; both branches end in Save_img_path.
     */
    private void startBgCropImage() {
        Intent crop_intent = new Intent(SetBackgroundActivity.this, CropImage.class);
        crop_intent.putExtra("image-path", cropped_file_temp.getPath());
        crop_intent.putExtra("scale", true);
        crop_intent.putExtra("aspectX", 3);
        crop_intent.putExtra("aspectY", 5);
        startActivityForResult(crop_intent, CROP_BG_IMAGE);
    }

    private void startCameraCropImage() {
        Intent crop_intent = new Intent(SetBackgroundActivity.this, CropImage.class);
        crop_intent.putExtra("image-path", cropped_file_temp.getPath());
        crop_intent.putExtra("scale", true);
        crop_intent.putExtra("aspectX", 3);
        crop_intent.putExtra("aspectY", 5);
        startActivityForResult(crop_intent, CROP_CAMERA_IMAGE);
    }

    /**
     * Stores 0 as the background number together with the cropped file path, then redraws the grid
     * so it reflects the new choice.
     */
    private void Save_img_path(String fileName) {
        Log.e("Crop Image Path.....", fileName);
        Preferences_Value.setBGImageNo("BG_IMAGE_NO", 0, SetBackgroundActivity.this);
        Preferences_Value.setSelectedImagePath("IMAGE_PATH", fileName, SetBackgroundActivity.this);
        bg_adapter.notifyDataSetChanged();
    }

    /**
     * Recreates the dialog if the field was cleared, so showing never fails on a null dialog.
     */
    public void showProgressBar() {
        if (mCustomProgressDialog != null) {
            mCustomProgressDialog.show("");
        } else {
            mCustomProgressDialog = new CustomProgressDialog(SetBackgroundActivity.this);
            mCustomProgressDialog.show("");
        }
    }

    public void dismissProgressBar() {
        if (mCustomProgressDialog != null) {
            mCustomProgressDialog.dismiss("");
        }
    }

    @Override
    public void onResume() {
        try {
            super.onResume();
            // The static reference is refreshed on every resume and passed to the consent process
            // below.
            SetBackgroundActivity.activity = SetBackgroundActivity.this;
            AdMobConsent();
        } catch (Exception ex) {
            ex.toString();
        }
    }

    /**
     * Ads are hidden when REMOVE_ADS is set or the device is offline. EEA users without stored
     * consent go through the consent process, and no ad is loaded in this call. Everyone else gets
     * a banner request.
     */
    private void AdMobConsent() {

        if (!FastSave.getInstance().getBoolean("REMOVE_ADS", false)) {
            if (eu_consent_Class.isOnline(SetBackgroundActivity.this)) {
                if (FastSave.getInstance().getBoolean("EEA_USER", false)) {
                    if (FastSave.getInstance().getBoolean("ADS_CONSENT_SET", false)) {
                        LoadAd();
                    } else {
                        eu_consent_Class.DoConsentProcess(SetBackgroundActivity.this, activity);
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

    /*Load Ad*/
    private void LoadAd() {
        try {
            Bundle extras = new Bundle();
            // The "npa" extra set to "1" asks AdMob for non-personalized ads; it is attached only
            // when SHOW_NON_PERSONALIZE_ADS is set.
            extras.putString("npa", "1");
            if (FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS", false)) {
                banner_adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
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
        // Applies the same slide transition used when a tile is chosen.
        BackScreen();
    }

    private void BackScreen() {
        finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }
}
