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

import me.renrofen.finance.data.FinanceEntityFactory;
import me.renrofen.finance.ui.finance.AcFinanceRecordEdit2;
import me.renrofen.libdata.entity.finance.EtFinance;

/**
 * Pictures of two screens for a look by eye (run with -Dtest=ProjShots; not part of mvn test).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProjShots extends ProjTestBase {

    private static void shoot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target-proj/" + name + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void shots() throws Exception {
        EtFinance finance = FinanceEntityFactory.createDraftFinance();
        finance.setUuid("f1");
        finance.setTeamId("t1");
        finance.setProjectUuid("p1");
        finance.setCreatorId("u2");
        finance.setMoney(12500L);
        finance.setNote("Train tickets");
        finance.setStatus(0);
        save(project("p1", "Trip", 0), finance);
        final AcProjectDetail detail = Robolectric.buildActivity(AcProjectDetail.class, new Intent()
                .putExtra("team", team).putExtra("project", project("p1", "Trip", 0))).setup().visible().get();
        waitFor(() -> ((android.support.v7.widget.RecyclerView) detail.findViewById(me.renrofen.finance.R.id.list)).getChildCount() == 1);
        shoot(detail, "project_detail");

        AcFinanceRecordEdit2 edit = Robolectric.buildActivity(AcFinanceRecordEdit2.class, new Intent()
                .putExtra("team", team).putExtra("project", project("p1", "Trip", 0))).setup().visible().get();
        edit.findViewById(me.renrofen.libwidget.R.id.ib_tbt_num_8).performClick();
        waitFor(() -> true);
        shoot(edit, "record_edit");
    }
}
