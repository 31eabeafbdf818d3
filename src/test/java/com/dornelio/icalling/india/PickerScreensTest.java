/*
 * Runs the service switch screen and both picker grids under Robolectric. Background loading tasks
 * are held on a paused executor so the progress dialog can be seen before loading ends. Grid cells
 * are read by asking the adapter for fresh views, which works because the adapters check the
 * stored choice on each draw. The own-picture tests go from gallery or camera through the crop
 * screen and check the size of the stored picture.
 */
package com.dornelio.icalling.india;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;

import com.image.rb.crop.CropImage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class PickerScreensTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * AsyncTasks go to this executor and do nothing until runAll is called.
     */
    private final PausedExecutorService background = new PausedExecutorService();
    private ActivityController<SetBackgroundActivity> background_screen;

    @Before
    public void holdBackgroundTasks() {
        // Installed before each test, so any screen built afterwards queues its loading task here.
        ShadowPausedAsyncTask.overrideExecutor(background);
    }

    /** Lets a grid's loading task run, with the progress dialog shown until it is done. */
    private void load() {
        // The progress dialog must be showing while the task is held and gone once the task and
        // its main-looper follow-up have run.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        background.runAll();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(progress.isShowing());
    }

    private static boolean marked(GridView grid, int position) {
        // The theme grid has the id gridview and marks with theme_txt_selected; any other grid is
        // treated as the background grid.
        int mark = grid.getId() == R.id.gridview ? R.id.theme_txt_selected : R.id.bg_row_selected;
        // A null convertView forces a fresh cell, so its mark reflects the preference at the
        // moment of the call.
        return grid.getAdapter().getView(position, null, grid).findViewById(mark).getVisibility() == View.VISIBLE;
    }

    private static void tap(GridView grid, int position) {
        // The position doubles as the item id, so the click handler gets the same number both
        // ways.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
    }

    @Test
    public void serviceScreenStoresEachSwitchAndShowsItOnReopening() {
        ServiceOnOffActivity screen = Robolectric.buildActivity(ServiceOnOffActivity.class).setup().get();
        // Both switches start off. One click turns incoming on and stores it at once, leaving
        // outgoing off.
        assertFalse(screen.switch_incoming.isChecked());
        screen.switch_incoming.performClick();
        assertTrue(Preferences_Value.getIncomingServiceOnOff(Preferences_Value.INCOMING_CALL_SERVICE_ON, app));
        assertFalse(Preferences_Value.getOutgoingServiceOnOff(Preferences_Value.OUTGOING_CALL_SERVICE_ON, app));
        screen.switch_outgoing.performClick();
        // After outgoing is turned on and incoming off again, a new instance must show that stored
        // state.
        screen.switch_incoming.performClick();

        screen = Robolectric.buildActivity(ServiceOnOffActivity.class).setup().get();
        assertFalse(screen.switch_incoming.isChecked());
        assertTrue(screen.switch_outgoing.isChecked());
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
        assertEquals(R.anim.slide_out_right, shadowOf(screen).getPendingTransitionExitAnimationResourceId());
    }

    @Test
    public void aBundledBackgroundIsPickedFromTheGridAfterTheProgressDialog() {
        SetBackgroundActivity screen = Robolectric.buildActivity(SetBackgroundActivity.class).setup().get();
        load();

        GridView grid = screen.gridView;
        // 16 cells: cell 0 for the own picture plus the 15 bundled backgrounds.
        assertEquals(16, grid.getAdapter().getCount());
        // With nothing stored, cell 1 carries the mark.
        assertTrue(marked(grid, 1));
        // Tapping cell 5 stores 5, moves the mark from cell 1 to cell 5, and closes the picker.
        tap(grid, 5);
        assertEquals(5, Preferences_Value.getBGImageNo(Preferences_Value.BG_IMAGE_NO, app));
        assertTrue(marked(grid, 5));
        assertFalse(marked(grid, 1));
        assertTrue(screen.isFinishing());
    }

    private SetBackgroundActivity openOwnPictureDialog() {
        background_screen = Robolectric.buildActivity(SetBackgroundActivity.class).setup();
        SetBackgroundActivity screen = background_screen.get();
        load();
        // Cell 0 opens the own-picture dialog instead of storing a number.
        tap(screen.gridView, 0);
        assertTrue(screen.setimage_dialog.isShowing());
        return screen;
    }

    private static void writePicture(File file, int width, int height) throws IOException {
        // Creates the parent folders first, since the camera location may not exist yet.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Runs the crop screen that the picker started and hands its result back. */
    private void crop(SetBackgroundActivity screen) {
        // The picker must start the crop screen with a 3 by 5 aspect. The crop screen is run with
        // that intent, and its result code and data are handed back to the picker.
        Intent crop_request = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(CropImage.class.getName(), crop_request.getComponent().getClassName());
        assertEquals(3, crop_request.getIntExtra("aspectX", 0));
        assertEquals(5, crop_request.getIntExtra("aspectY", 0));
        Activity cropper = Robolectric.buildActivity(CropImage.class, crop_request).setup().get();
        shadowOf(screen).receiveResult(crop_request, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
    }

    @Test
    public void aGalleryPictureIsCopiedCroppedToThreeByFiveAndStored() throws Exception {
        SetBackgroundActivity screen = openOwnPictureDialog();
        screen.rel_gallery.performClick();
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());

        // A cancelled pick must not start the crop screen.
        shadowOf(screen).receiveResult(pick, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(screen).getNextStartedActivityForResult());

        File picked = new File(app.getCacheDir(), "picked.png");
        // A 400 by 400 picture is the largest 3 by 5 crop at full height: 400 high and 400 × 3 / 5
        // = 240 wide.
        writePicture(picked, 400, 400);
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        crop(screen);

        // The own picture is stored as background 0, its path is saved, and cell 0 is marked.
        assertEquals(0, Preferences_Value.getBGImageNo(Preferences_Value.BG_IMAGE_NO, app));
        Bitmap stored = BitmapFactory.decodeFile(Preferences_Value.getSelectedImagePath(Preferences_Value.IMAGE_PATH, app));
        assertEquals(240, stored.getWidth());
        assertEquals(400, stored.getHeight());
        assertTrue(marked(screen.gridView, 0));
    }

    @Test
    public void aCameraPhotoIsTakenThroughTheFileProviderThenCroppedAndStored() throws Exception {
        SetBackgroundActivity screen = openOwnPictureDialog();
        screen.rel_camera.performClick();
        Intent capture = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The camera writes to a content URI from the app's file provider, not to a raw file path.
        assertEquals("com.dornelio.icalling.india.provider", output.getAuthority());

        // The test writes the camera photo to the file the picker named, as the camera app would.
        writePicture(new File(screen.save_location, LittlePrincessHelper.camera_cropphoto_name), 600, 500);
        // The picker comes back from the camera as a new instance with its saved state.
        screen = background_screen.recreate().get();
        load();
        // The camera result has no data intent, so the picker must find the photo at its saved
        // location.
        shadowOf(screen).receiveResult(capture, Activity.RESULT_OK, null);
        crop(screen);

        assertEquals(0, Preferences_Value.getBGImageNo(Preferences_Value.BG_IMAGE_NO, app));
        Bitmap stored = BitmapFactory.decodeFile(Preferences_Value.getSelectedImagePath(Preferences_Value.IMAGE_PATH, app));
        assertEquals(300, stored.getWidth());
        // From 600 by 500 the full height is kept: 500 high and 500 × 3 / 5 = 300 wide.
        assertEquals(500, stored.getHeight());
    }

    @Test
    public void aThemeIsPickedFromTheGridAfterTheProgressDialog() {
        ThemeActivity screen = Robolectric.buildActivity(ThemeActivity.class).setup().get();
        load();

        GridView grid = screen.gridview;
        // Ten theme cells, with cell 1 marked while nothing is stored.
        assertEquals(10, grid.getAdapter().getCount());
        assertTrue(marked(grid, 1));
        tap(grid, 3);
        // The stored theme number is the tapped position, 3, and the picker closes after storing
        // it.
        assertEquals(3, Preferences_Value.getThemeNo(Preferences_Value.THEME_NO, app));
        assertTrue(marked(grid, 3));
        assertTrue(screen.isFinishing());
    }
}
