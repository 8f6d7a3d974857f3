/*
 * Opens the photo viewer with a "photo_url" extra and checks the colour that gets drawn. The extra
 * is either a storage key, which the server resolves to a URL before loading, or a local file
 * path. A tap on the photo closes the viewer.
 */
package me.renrofen.finance.ui.finance;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import me.renrofen.finance.R;
import me.renrofen.finance.ui.common.AcPhotoView;
import me.renrofen.finance.ui.project.ProjTestBase;

import static me.renrofen.libwidget.image.ImageViewsTest.drawnOnceLoaded;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AcPhotoViewTest extends ProjTestBase {

    @Test
    public void showsAStoredPhotoByKeyAndATapCloses() throws Exception {
        final AcPhotoView screen = Robolectric.buildActivity(AcPhotoView.class,
                new Intent().putExtra("photo_url", "recommend_notes.png")).setup().visible().get();
        final ImageView photo = (ImageView) screen.findViewById(R.id.photo);
        // the key is resolved to a URL by the server before the picture (green) is loaded
        waitFor(() -> photo.getTag() != null);
        assertEquals(0xFF2E7D32, drawnOnceLoaded(photo));

        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point 50 ms apart make a tap. The screen is already
        // finishing when the up returns, with no wait needed.
        photo.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        photo.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void showsAPhotoByLocalPathWithoutAskingTheServer() throws Exception {
        setOnline(false); // a key could not be resolved now
        // The app's cache directory, which the app can read without any storage permission.
        File file = new File(context().getCacheDir(), "photo.png");
        Bitmap shot = Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888);
        // One solid colour, so the single colour read from the drawn view can be compared with it.
        shot.eraseColor(0xFF1565C0);
        try (FileOutputStream out = new FileOutputStream(file)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        final AcPhotoView screen = Robolectric.buildActivity(AcPhotoView.class, new Intent()
                .putExtra("photo_url", file.getAbsolutePath())).setup().visible().get();
        // a path goes to Glide as it is: the photo (blue) is what shows
        assertEquals(0xFF1565C0, drawnOnceLoaded((ImageView) screen.findViewById(R.id.photo)));
    }
}
