package com.google.zxing.client.android;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

/**
 * Stands in for the app's copy of ZXing's Android client CaptureActivity (published by no registry).
 * It stands in for the camera: it decodes the code in an image file, whose path comes from the "imagePath"
 * extra or else from the imagePath setting, with ZXing core. Like the app's copy it leaves the decoded
 * Result in the static field S (null when nothing was decoded) and finishes.
 */
public class CaptureActivity extends Activity {

    public static Result S;

    // image that stands for what the camera sees
    public static String imagePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String path = getIntent().getStringExtra("imagePath");
        S = decode(path != null ? path : imagePath);
        setResult(S != null ? RESULT_OK : RESULT_CANCELED);
        finish();
    }

    private static Result decode(String path) {
        if (path == null) {
            return null;
        }
        Bitmap bitmap;
        try (InputStream in = new FileInputStream(path)) {
            bitmap = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        }
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        try {
            return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels))));
        } catch (NotFoundException e) {
            return null;
        }
    }
}
