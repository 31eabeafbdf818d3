// Stand-in for the crop screen of com.image.rb.crop: crops the picture at "image-path" to the
// asked aspectX:aspectY, centred, writes it beside the original and returns its path.
package com.image.rb.crop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class CropImage extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        File source = new File(intent.getStringExtra("image-path"));
        int aspectX = intent.getIntExtra("aspectX", 1);
        int aspectY = intent.getIntExtra("aspectY", 1);

        Bitmap picture = BitmapFactory.decodeFile(source.getPath());
        if (picture == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        int width = picture.getWidth();
        int height = picture.getHeight();
        if ((long) width * aspectY > (long) height * aspectX) {
            width = height * aspectX / aspectY;
        } else {
            height = width * aspectY / aspectX;
        }
        Bitmap cropped = Bitmap.createBitmap(picture, (picture.getWidth() - width) / 2,
                (picture.getHeight() - height) / 2, width, height);

        File target = new File(source.getParentFile(), "cropped_" + source.getName());
        try (FileOutputStream out = new FileOutputStream(target)) {
            cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
            setResult(RESULT_OK, new Intent().putExtra("image-path", target.getPath()));
        } catch (IOException e) {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
