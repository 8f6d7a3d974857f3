/*
 * Renders two screens to PNG files for checking by eye. Native graphics mode makes drawing produce
 * real pixels. shoot draws a window's decor view into an ARGB bitmap and writes it under
 * target-proj. shots seeds project p1 and captures the create and config screens.
 */
package me.renrofen.finance.ui.project;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;


/**
 * Pictures of two screens for a look by eye (run with -Dtest=ProjShots; not part of mvn test).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProjShots extends ProjTestBase {

    private static void shoot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, which is why each activity is built
        // with visible() before it is shot.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // FileOutputStream does not create missing directories, so target-proj must already exist
        // relative to the working directory.
        try (FileOutputStream out = new FileOutputStream("target-proj/" + name + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void shots() throws Exception {
        save(project("p1", "Trip", 0));
        shoot(Robolectric.buildActivity(AcProjectCreate.class, new Intent().putExtra("team", team))
                .setup().visible().get(), "project_create");

        // The config screen gets its project through PROJECT_KEY, here built with privacy 1.
        shoot(Robolectric.buildActivity(AcProjectConfig.class, new Intent()
                .putExtra(AcProjectConfig.PROJECT_KEY, project("p1", "Trip", 1))).setup().visible().get(), "project_config");
    }
}
