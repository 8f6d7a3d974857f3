/*
 * Stand-in for TakePhoto (com.jph.takephoto, not served). Asks the platform for an image with
 * ACTION_GET_CONTENT, then crops the picked image to the asked aspect and size, compresses it
 * as JPEG under the asked byte size into the output file and reports that file.
 */
package com.jph.takephoto.app;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import com.jph.takephoto.compress.CompressConfig;
import com.jph.takephoto.model.CropOptions;
import com.jph.takephoto.model.TImage;
import com.jph.takephoto.model.TResult;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

public class TakePhotoImpl implements TakePhoto {
    public static final int RC_PICK_PICTURE_FROM_DOCUMENTS_CROP = 1007;

    private final Activity activity;
    private final TakeResultListener listener;
    private Uri outPutUri;
    private CropOptions cropOptions;
    private CompressConfig compressConfig;

    public TakePhotoImpl(Activity activity, TakeResultListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public void onPickFromDocumentsWithCrop(Uri outPutUri, CropOptions options) {
        this.outPutUri = outPutUri;
        this.cropOptions = options;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
        try {
            activity.startActivityForResult(intent, RC_PICK_PICTURE_FROM_DOCUMENTS_CROP);
        } catch (Exception e) {
            listener.takeFail(null, e.toString());
        }
    }

    @Override
    public void onEnableCompress(CompressConfig config, boolean showCompressDialog) {
        this.compressConfig = config;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            outPutUri = savedInstanceState.getParcelable("outPutUri");
            cropOptions = (CropOptions) savedInstanceState.getSerializable("cropOptions");
            compressConfig = (CompressConfig) savedInstanceState.getSerializable("compressConfig");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putParcelable("outPutUri", outPutUri);
        outState.putSerializable("cropOptions", cropOptions);
        outState.putSerializable("compressConfig", compressConfig);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != RC_PICK_PICTURE_FROM_DOCUMENTS_CROP) {
            return;
        }
        if (resultCode != Activity.RESULT_OK) {
            listener.takeCancel();
            return;
        }
        // The reported path is the output file itself, which writeJpeg below overwrites with the
        // cropped, compressed JPEG; TakePhoto instead keeps the compressed copy apart, under the
        // image's own compress path.
        TResult result = TResult.of(TImage.of(outPutUri.getPath()));
        try {
            Bitmap picked;
            try (InputStream in = activity.getContentResolver().openInputStream(data.getData())) {
                picked = BitmapFactory.decodeStream(in);
            }
            if (picked == null) {
                listener.takeFail(result, "not an image");
                return;
            }
            writeJpeg(crop(picked), outPutUri.getPath());
            listener.takeSuccess(result);
        } catch (Exception e) {
            listener.takeFail(result, e.toString());
        }
    }

    /** Cuts the largest centred part of the asked aspect and scales it to the asked output size. */
    private Bitmap crop(Bitmap src) {
        if (cropOptions == null) {
            return src;
        }
        int w = src.getWidth(), h = src.getHeight();
        int ax = Math.max(cropOptions.getAspectX(), 1), ay = Math.max(cropOptions.getAspectY(), 1);
        int cw = w, ch = w * ay / ax;
        if (ch > h) {
            ch = h;
            cw = h * ax / ay;
        }
        // Unlike TakePhoto, which opens a crop screen where the user places the frame, this stub
        // cuts the centred part without asking. For example, a 1200x800 pick at aspect 1:1 first
        // gives ch 1200, which exceeds 800, so the cut is 800x800, starting at x 200 and y 0.
        Bitmap cut = Bitmap.createBitmap(src, (w - cw) / 2, (h - ch) / 2, cw, ch);
        if (cropOptions.getOutputX() > 0 && cropOptions.getOutputY() > 0) {
            cut = Bitmap.createScaledBitmap(cut, cropOptions.getOutputX(), cropOptions.getOutputY(), true);
        }
        return cut;
    }

    /** Lowers the JPEG quality until the bytes fit the compress config's max size. */
    private void writeJpeg(Bitmap bitmap, String path) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int quality = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        while (compressConfig != null && out.size() > compressConfig.getMaxSize() && quality > 5) {
            out.reset();
            quality -= 5;
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        try (FileOutputStream file = new FileOutputStream(path)) {
            out.writeTo(file);
        }
    }
}
