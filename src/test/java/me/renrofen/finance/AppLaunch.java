package me.renrofen.finance;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import me.renrofen.finance.ui.team.TeamTestSupport;
import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as its host does: the replacement server as finance.server, the server's answers
 * handed to the main thread (as Retrofit does on a device), the application
 * Robolectric creates from the manifest, the manifest's launcher activity, and every activity the
 * app starts after it. Prints the texts of the screen it arrives at and writes its picture to
 * app-launch.png in the build folder. -Dtap=ID,... taps those views (by id name) in turn on the
 * screens it arrives at, as a user would, e.g. -Dtap=ibt_qq signs in with QQ.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLaunch {

    @Test
    public void launch() throws Exception {
        StubServer server = StubServer.start();
        // Set before the launcher activity starts, so the app's requests go to this local server.
        System.setProperty("finance.server", server.baseUrl());
        // Paired with restoreCallbacks in finally, so the change never outlasts this test.
        TeamTestSupport.callbacksOnMainThread();
        try {
            Application app = RuntimeEnvironment.getApplication();
            Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            Activity screen = follow(start(launcher));
            // An unset tap property splits into one empty entry, which the empty check below
            // skips.
            for (String id : System.getProperty("tap", "").split(",")) {
                if (id.trim().isEmpty()) {
                    continue;
                }
                show(screen);
                System.out.println("tap " + id.trim());
                // An unknown id name gives 0, findViewById then gives null, and the click throws.
                screen.findViewById(screen.getResources().getIdentifier(id.trim(), "id", screen.getPackageName())).performClick();
                screen = follow(screen);
            }
            show(screen);
            picture(screen);
        } finally {
            TeamTestSupport.restoreCallbacks();
            server.stop();
        }
    }

    static Activity start(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        System.out.println("start " + type.getName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).create();
        // An activity that finishes in onCreate goes no further, as on a device.
        if (!controller.get().isFinishing()) {
            // postCreate(null): no saved state, as on a fresh start.
            controller.start().postCreate(null).resume().visible();
        }
        return controller.get();
    }

    /** Runs a service the app started, as Android does. */
    static void run(Intent intent) throws Exception {
        Class<?> type = Class.forName(intent.getComponent().getClassName());
        System.out.println("service " + type.getName());
        if (IntentService.class.isAssignableFrom(type)) {
            // IntentService work runs synchronously through handleIntent; other services get
            // onStartCommand with flags 0 and start id 1.
            Robolectric.buildIntentService(type.asSubclass(IntentService.class), intent).create().handleIntent();
        } else {
            Robolectric.buildService(type.asSubclass(Service.class), intent).create().startCommand(0, 1);
        }
    }

    /** Runs the app until it has been quiet a while, starting each activity it asks for. */
    static Activity follow(Activity screen) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Stops after 100 rounds in a row with no new activity or service; each start resets the
        // count. That is at least 10 s of looper time and 2 s of real time.
        for (int quiet = 0; quiet < 100; quiet++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // Real time lets replies on other threads post back to the main looper before the next
            // round.
            Thread.sleep(20);
            Intent service = shadowOf(app).getNextStartedService();
            if (service != null) {
                run(service);
                quiet = 0;
            }
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next == null) {
                continue;
            }
            // An intent with no component, such as a market link, cannot be built here and is only
            // printed.
            if (next.getComponent() == null) {
                System.out.println("outside the app: " + next);
                continue;
            }
            // The last activity started becomes the returned screen.
            screen = start(next);
            quiet = 0;
        }
        return screen;
    }

    private static void show(Activity screen) {
        System.out.println("screen " + screen.getClass().getName());
        printTexts(screen.getWindow().getDecorView());
        if (ShadowToast.getLatestToast() != null) {
            System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
        }
    }

    private static void printTexts(View view) {
        // Hidden subtrees are skipped, so only texts a user could see are printed.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    private static void picture(Activity screen) throws Exception {
        View root = screen.getWindow().getDecorView();
        // Needs a laid-out decor view; a zero width or height makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File buildDir = new File(".");
        // The build folder is the parent of the test-classes entry on the class path; with no such
        // entry the file goes to the working directory.
        for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
            if (entry.endsWith("test-classes")) {
                buildDir = new File(entry).getParentFile();
            }
        }
        File png = new File(buildDir, "app-launch.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("picture " + png);
    }
}
