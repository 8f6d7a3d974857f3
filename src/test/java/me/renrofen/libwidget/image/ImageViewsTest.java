package me.renrofen.libwidget.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.request.Request;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import me.renrofen.finance.ui.team.TeamTestSupport;
import me.renrofen.libdata.network.RetrofitClient;
import me.renrofen.libwidget.R;
import me.renrofen.libwidget.drawing.HexagonView;
import stubserver.StubServer;

/**
 * The image widgets: what each one decides to show and what it asks Glide (or the Qiniu download
 * service) for. Glide's own loading is not awaited; its request for the view is read instead.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageViewsTest {
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** The model of the Glide request bound to the view, or null when nothing was requested. */
    private static Object glideModel(ImageView view) throws Exception {
        // Glide keeps its request for a view as the view's tag.
        Object request = view.getTag();
        if (request == null) {
            return null;
        }
        // The request's private field "model" holds what was asked for; renaming it there breaks
        // this helper.
        Field model = request.getClass().getDeclaredField("model");
        model.setAccessible(true);
        return model.get(request);
    }

    @Test
    public void teamLogoShowsItsNameOrItsImage() throws Exception {
        TeamLogo logo = new TeamLogo(activity);
        logo.setText("alpha").setImageUrl(null).display();
        // Without a URL the name is drawn into a bitmap and Glide is not asked.
        assertTrue(logo.getDrawable() instanceof BitmapDrawable);
        assertNull(glideModel(logo));

        logo.setImageUrl("team/logo.png").display();
        String url = (String) glideModel(logo);
        // A relative path gets a server prefix; a full URL below is passed as it is.
        assertTrue(url, url.startsWith("http") && url.endsWith("/team/logo.png"));
        logo.setImageUrl("http://host.example/a.png").display();
        assertEquals("http://host.example/a.png", glideModel(logo));
    }

    @Test
    public void avatarAndPlaceholderViewsChooseWhatToLoad() throws Exception {
        CircularAvatar avatar = new CircularAvatar(activity);
        avatar.setImageUrl("u1.png").display();
        String url = (String) glideModel(avatar);
        assertTrue(url, url.startsWith("http") && url.endsWith("/u1.png"));
        // Package-visible fields of the avatar; the border is 2 wide.
        assertTrue(avatar.transformation != null && avatar.borderWidth == 2);
        // drawing uses the border and fill paints that initContext made
        avatar.layout(0, 0, 40, 40);
        // The pixel value is not checked; drawing must only not throw.
        pixel(avatar, 20, 1);

        // a resource wins over a URL; with neither the text avatar is drawn
        PlaceholderImageView plain = new PlaceholderImageView(activity);
        plain.setImageUrl("http://host.example/b.png").setImageRes(R.mipmap.ib_img_pic_default).display();
        // The request holds the resource id, not the URL.
        assertEquals(R.mipmap.ib_img_pic_default, glideModel(plain));
        PlaceholderImageView text = new PlaceholderImageView(activity);
        text.setText("bob").display();
        // With neither a resource nor a URL no request is made and a bitmap is shown.
        assertTrue(text.getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void tagImageLoadsLocalIconsByMipmapName() throws Exception {
        TagImageView tag = new TagImageView(activity);
        // A size is needed before drawing, since a bitmap of width 0 cannot be made.
        tag.layout(0, 0, 48, 48);
        tag.setImageUrl("local_tag_food").display();
        // "local_tag_food" is looked up as the mipmap of that name.
        assertEquals(R.mipmap.local_tag_food, glideModel(tag));
        // the tag's own icon is drawn (orange), not the placeholder (grey) or the error picture (pink)
        assertEquals(0xFFFF7043, drawnOnceLoaded(tag));
        // other URLs are not loaded at all
        TagImageView remote = new TagImageView(activity);
        remote.setImageUrl("http://host.example/tag.png").display();
        assertNull(glideModel(remote));
    }

    @Test
    public void privateImageTurnsOnlyABareKeyIntoADownloadRequest() throws Exception {
        PrivateImage image = new PrivateImage(activity);
        // a path or URL goes to Glide as it is
        image.setImageUrl("http://host.example/p/1.jpg").display();
        assertEquals("http://host.example/p/1.jpg", glideModel(image));
        // a bare key is first sent to the download service, which answers with its URL; Retrofit
        // answers on the main thread as on a device, where Glide can start the load
        StubServer server = StubServer.start();
        // Points the client at the stub server before any key is displayed.
        System.setProperty("finance.server", server.baseUrl());
        TeamTestSupport.callbacksOnMainThread();
        PrivateImage online = new PrivateImage(activity);
        online.setImageUrl("key41").display();
        // Up to 500 rounds of 10 ms, about 5 seconds, idling the main looper so the service's
        // answer can reach the view.
        for (int i = 0; i < 500 && glideModel(online) == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // a key's late answer does not replace the image the view was given since
        PrivateImage reused = new PrivateImage(activity);
        reused.setImageUrl("key43").display();
        reused.setImageUrl("http://host.example/p/2.jpg").display();
        // The OkHttp client is read by reflection so the test can wait until no call is still
        // running.
        final OkHttpClient http = (OkHttpClient) ((Retrofit) ReflectionHelpers.getField(RetrofitClient.getInstance(), "retrofit")).callFactory();
        TeamTestSupport.waitFor(() -> http.dispatcher().runningCallsCount() == 0);
        // The late answer for key43 has been delivered by now, so the assertion below sees its
        // effect, if any.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("http://host.example/p/2.jpg", glideModel(reused));
        server.stop();
        // The URL answered for a key is the server's base URL followed by the key.
        assertEquals(server.baseUrl() + "key41", glideModel(online));
        // offline that fails with a toast and nothing is loaded
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network counts as offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        PrivateImage keyed = new PrivateImage(activity);
        keyed.setImageUrl("key42").display();
        assertNull(glideModel(keyed));
        assertEquals(activity.getString(R.string.ib_no_network_try_again), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void hexagonFillFollowsPressedAndSelected() {
        HexagonView hexagon = new HexagonView(activity);
        // The middle three colours are pressed, selected and normal fill, as the assertions below
        // read them.
        hexagon.setColors(0xFF000000, 0xFFFF0000, 0xFF00FF00, 0xFF0000FF, 0);
        hexagon.measure(View.MeasureSpec.makeMeasureSpec(90, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(90, View.MeasureSpec.EXACTLY));
        hexagon.layout(0, 0, 90, 90);
        // (45, 22) lies inside the hexagon in a 90 × 90 view; the corner (2, 2) stays transparent.
        assertEquals(0xFF0000FF, pixel(hexagon, 45, 22));
        assertEquals(0, pixel(hexagon, 2, 2));
        hexagon.setSelected(true);
        assertEquals(0xFF00FF00, pixel(hexagon, 45, 22));
        hexagon.setPressed(true);
        // Pressed wins over selected.
        assertEquals(0xFFFF0000, pixel(hexagon, 45, 22));
    }

    /**
     * Runs the main looper until Glide's request for the view ends and its cross-fade is over,
     * then the view's centre pixel.
     */
    public static int drawnOnceLoaded(ImageView view) throws Exception {
        Request request = (Request) view.getTag();
        // About 5 seconds at most, waiting for success or failure.
        for (int i = 0; i < 500 && !request.isComplete() && !request.isFailed(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // The first draw starts the cross-fade; one second of main-looper time lets it finish
        // before the centre pixel is read.
        pixel(view, 0, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return pixel(view, view.getWidth() / 2, view.getHeight() / 2);
    }

    static int pixel(View view, int x, int y) {
        // The view must already have a size; a width or height of 0 throws.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap.getPixel(x, y);
    }
}
