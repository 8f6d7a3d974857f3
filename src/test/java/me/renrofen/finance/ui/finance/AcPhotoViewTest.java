package me.renrofen.finance.ui.finance;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import me.renrofen.finance.R;
import me.renrofen.finance.ui.common.AcPhotoView;
import me.renrofen.finance.ui.project.ProjTestBase;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AcPhotoViewTest extends ProjTestBase {

    @Test
    public void showsAStoredPhotoByKeyAndATapCloses() throws Exception {
        final AcPhotoView screen = Robolectric.buildActivity(AcPhotoView.class,
                new Intent().putExtra("photo_url", "a_t1_u1_1.jpg")).setup().visible().get();
        final ImageView photo = (ImageView) screen.findViewById(R.id.photo);
        // the key is resolved to a URL by the server before the picture is loaded
        waitFor(() -> photo.getDrawable() != null);

        long now = SystemClock.uptimeMillis();
        photo.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        photo.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void showsAPhotoByUrlWithoutAskingTheServer() throws Exception {
        setOnline(false); // a key could not be resolved now
        final AcPhotoView screen = Robolectric.buildActivity(AcPhotoView.class, new Intent()
                .putExtra("photo_url", server.baseUrl() + "recommend_notes.png")).setup().visible().get();
        final ImageView photo = (ImageView) screen.findViewById(R.id.photo);
        // a URL goes to Glide as it is, with no placeholder: only the loaded picture shows
        waitFor(() -> photo.getDrawable() != null);
    }
}
