// Stand-in for com.theartofdev.edmodo.cropper:android-image-cropper (CropImageActivity): not served
// here. It shows no crop UI: it crops the source image to the library's default crop window (10 %
// inset on each side), writes it as a JPEG (quality 90) to the cache dir and returns it the way the
// library does. Like the real one it must be declared in the app's manifest.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Crops the image named in the start intent and finishes with the result.
 */
public class CropImageActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getBundleExtra(CropImage.CROP_IMAGE_EXTRA_BUNDLE);
        Uri source = bundle != null ? (Uri) bundle.getParcelable(CropImage.CROP_IMAGE_EXTRA_SOURCE) : null;
        Intent data = new Intent();
        try {
            Bitmap image;
            try (InputStream in = getContentResolver().openInputStream(source)) {
                image = BitmapFactory.decodeStream(in);
            }
            if (image == null)
                throw new IllegalArgumentException("Cannot decode " + source);
            int left = Math.round(image.getWidth() * 0.1f);
            int top = Math.round(image.getHeight() * 0.1f);
            int width = Math.max(1, image.getWidth() - 2 * left);
            int height = Math.max(1, image.getHeight() - 2 * top);
            Bitmap cropped = Bitmap.createBitmap(image, left, top, width, height);
            File file = File.createTempFile("cropped", ".jpg", getCacheDir());
            try (OutputStream out = new FileOutputStream(file)) {
                if (!cropped.compress(Bitmap.CompressFormat.JPEG, 90, out))
                    throw new IllegalStateException("Cannot write " + file);
            }
            data.putExtra(CropImage.CROP_IMAGE_EXTRA_RESULT, new CropImage.ActivityResult(Uri.fromFile(file)));
            setResult(RESULT_OK, data);
        } catch (Exception e) {
            data.putExtra(CropImage.CROP_IMAGE_EXTRA_RESULT, new CropImage.ActivityResult(null));
            setResult(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE, data);
        }
        finish();
    }
}
