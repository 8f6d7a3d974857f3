/*
 * A full-screen image viewer that is opened through start, which stores the image address in the
 * intent extras under KEY_PHOTO_URL. onCreate reads that value in readArguments, and then
 * initViews decides how to load it. A value containing "/" goes straight to Glide. Any other value
 * goes to loadImage, which asks the Qiniu API for a file URL and loads that URL into the
 * PhotoView. Tapping the photo closes the page.
 */
package me.renrofen.finance.ui.common;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.github.chrisbanes.photoview.OnPhotoTapListener;
import com.github.chrisbanes.photoview.PhotoView;

import me.renrofen.finance.R;
import me.renrofen.finance.ui.base.AcBase;
import me.renrofen.libdata.error.ResultModel;
import me.renrofen.libdata.remote.LoadCallback;
import me.renrofen.libdata.qiniu.QiniuApiFactory;

public class AcPhotoView extends AcBase {
    /**
     * Set to this activity in onCreate before any loading starts, because the Qiniu callback hands
     * it to Glide.
     */
    private Context context = null;
    /**
     * 请求的参数名称
     */
    private static final String KEY_PHOTO_URL = "photo_url";
    private PhotoView photoView = null;
    private String url = null;


    /**
     * Resolves a media key to a URL through the Qiniu factory and then shows it with a default
     * placeholder and an error image.
     */
    private void loadImage(String mediaUri) {
        QiniuApiFactory.create(context).getFileUrl(
                new LoadCallback<String>() {
                    @Override
                    public void onStart(String mediaUri) {

                    }

                    @Override
                    public void onComplete(String mediaUri, String url, ResultModel resultModel) {

                        // A null ResultModel counts as success; with any error result Glide is
                        // never called, so the view stays empty.
                        if (resultModel == null) {
                            Glide.with(context)
                                    .load(url)
                                    .fitCenter()
                                    .placeholder(R.mipmap.img_default_pic)
                                    .error(R.mipmap.img_error_pic)
                                    .into(photoView);
                        }
                    }
                },
                "",
                mediaUri);
    }

    /**
     * 开启图片显示页面
     */
    public static void start(Context context, String imgUrl) {
        Intent intent = new Intent(context, AcPhotoView.class);
        Bundle bundle = new Bundle();
        bundle.putString(KEY_PHOTO_URL, imgUrl);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.ac_photo_view);
        readArguments();
        initViews();
    }

    private void readArguments() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // When the extra is missing, getString returns the "" default rather than null.
            url = bundle.getString(KEY_PHOTO_URL, "");
        }
    }

    private void initViews() {
        photoView = (PhotoView) findViewById(R.id.photo);
        photoView.setOnPhotoTapListener(new OnPhotoTapListener() {
            @Override
            public void onPhotoTap(ImageView view, float x, float y) {
                // Any tap on the photo leaves the viewer.
                AcPhotoView.this.closePage();
            }
        });
        // a value without "/" is a media key that must be resolved to a url first
        if (url.indexOf("/") < 0) {
            loadImage(url);
        } else
            Glide.with(this)
                    .load(url)
                    .into(photoView);
    }

    public void closePage() {
        finish();
    }
}
