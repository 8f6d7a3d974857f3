/*
 * Opens the project settings screen over a stored project and changes each setting through its
 * sheet. After each change it checks the local store and the displayed value, and for the colour
 * also the project the stub server returns. Deletion confirms a dialog, finishes the screen and
 * marks the local project with record status 1. Further tests cover a project with no audit row
 * yet, and one created by another user where editing is withheld. The static shows helper is also
 * used by AcProjectBroadcastTest to wait for a setting's text.
 */
package me.renrofen.finance.ui.project;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.app.AlertDialog;
import android.view.View.MeasureSpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import me.renrofen.finance.R;
import me.renrofen.finance.data.TeamEntityFactory;
import me.renrofen.libdata.entity.project.EtProject;
import me.renrofen.libdata.entity.project.EtProjectConfig;
import me.renrofen.libdata.entity.project.EtProjectUser;
import me.renrofen.libdata.error.ResultModel;
import me.renrofen.libdata.query.QueryApiFactory;
import me.renrofen.libdata.query.QueryCallback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AcProjectConfigTest extends ProjTestBase {

    @Test
    public void settingsRenameChangePrivacyAuditColourAndDelete() throws Exception {
        EtProject project = project("p1", "Trip", 1);
        // An audit config with value 0 and the creator's project membership make the page read
        // that records need no check and that there is one member.
        EtProjectConfig audit = TeamEntityFactory.createProjectConfig(context(), "t1", "p1", "Fi_Audit", "0");
        EtProjectUser creator = TeamEntityFactory.createProjectUser("t1", "u1", "p1", 0);
        save(project, audit, creator);
        final AcProjectConfig screen = Robolectric.buildActivity(AcProjectConfig.class,
                new Intent().putExtra(AcProjectConfig.PROJECT_KEY, project)).setup().get();
        // The broadcast line turning to its empty text marks the end of the page's server load.
        waitFor(() -> shows(screen, R.id.setting_broadcast, screen.getString(R.string.tx_project_broadcast_empty)));
        assertTrue(shows(screen, R.id.setting_member, "1 members"));
        assertTrue(shows(screen, R.id.setting_check, "Records need no check"));

        screen.findViewById(R.id.setting_name).performClick();
        typeInSheet(screen, "Trip 2");
        waitFor(() -> "Trip 2".equals(local(project("p1", "", 0)).getName()));

        screen.findViewById(R.id.setting_check).performClick();
        pickInSheet(screen, "Records need a check");
        // Choosing a check rewrites the stored audit value from 0 to 1.
        waitFor(() -> "1".equals(local(audit).getConfigValue()));

        screen.findViewById(R.id.setting_privacy).performClick();
        pickInSheet(screen, "Open to the whole team");
        waitFor(() -> local(project("p1", "", 0)).getPrivacy() == 0);
        // Opening the project to the whole team hides the member setting.
        assertEquals(android.view.View.GONE, screen.findViewById(R.id.setting_member).getVisibility());

        // the colour sheet is a grid of swatches tagged by index; the fourth is #3F51B5
        screen.findViewById(R.id.lbt_color).performClick();
        // The sheet is measured and laid out at 1080 x 1920 so its swatch grid has children to
        // click. Each size is OR-ed with EXACTLY, which gives the same value makeMeasureSpec
        // would.
        screen.findViewById(R.id.info).measure(1080 | MeasureSpec.EXACTLY, 1920 | MeasureSpec.EXACTLY);
        screen.findViewById(R.id.info).layout(0, 0, 1080, 1920);
        clickFoot(screen, R.id.info, 3);
        waitFor(() -> "#3F51B5".equals(local(project("p1", "", 0)).getColor()));
        // The preview's GradientDrawable takes the chosen colour too.
        assertEquals(Color.parseColor("#3F51B5"), ((GradientDrawable) screen.findViewById(R.id.lc_color_show)
                .getBackground()).getColor().getDefaultColor());
        final List<EtProject> onServer = new ArrayList<>();
        // Asks the stub for projects whose uuid is p1, nested as project, then where, then uuid.
        QueryApiFactory.create(context()).queryList(EtProject.class, Collections.<String, Object>singletonMap("project",
                Collections.singletonMap("where", Collections.singletonMap("uuid", "p1"))), "q", new QueryCallback<List<EtProject>>() {
            public void onStart(String tag) {
            }

            public void onResult(String tag, int count, List<EtProject> list, ResultModel err) {
                onServer.addAll(list);
            }
        });
        waitFor(() -> !onServer.isEmpty());
        // The server copy must carry the colour, the new name and privacy 0, which shows all three
        // edits were sent.
        assertEquals("#3F51B5 Trip 2 0", onServer.get(0).getColor() + " " + onServer.get(0).getName() + " " + onServer.get(0).getPrivacy());

        screen.findViewById(R.id.bt_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> screen.isFinishing());
        // Deletion keeps the local row and sets its record status to 1.
        assertEquals(1, (int) local(project("p1", "", 0)).getRecordStatus());
        assertEquals(screen.getString(R.string.project_deleted), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theAuditIsSetOnAProjectWithoutAnAuditRow() throws Exception {
        EtProject project = project("p3", "Fair", 0);
        save(project);
        final AcProjectConfig screen = Robolectric.buildActivity(AcProjectConfig.class,
                new Intent().putExtra(AcProjectConfig.PROJECT_KEY, project)).setup().get();
        screen.findViewById(R.id.setting_check).performClick();
        pickInSheet(screen, "Records need a check");
        // Built with an empty value only to locate the row the screen should have created. The
        // wait passes once that row exists with value 1.
        final EtProjectConfig audit = TeamEntityFactory.createProjectConfig(context(), "t1", "p3", "Fi_Audit", "");
        waitFor(() -> local(audit) != null && "1".equals(local(audit).getConfigValue()));
        assertTrue(shows(screen, R.id.setting_check, "Records need a check"));
    }

    @Test
    public void onlyTheCreatorEdits() {
        EtProject project = project("p2", "Other", 0);
        // With u2 as creator the screen is read-only: delete is hidden and the colour button takes
        // no clicks.
        project.setCreatorId("u2");
        save(project);
        AcProjectConfig screen = Robolectric.buildActivity(AcProjectConfig.class,
                new Intent().putExtra(AcProjectConfig.PROJECT_KEY, project)).setup().get();
        assertEquals(android.view.View.GONE, screen.findViewById(R.id.bt_delete).getVisibility());
        assertTrue(!screen.findViewById(R.id.lbt_color).isClickable());
        // an open project has no member list
        assertEquals(android.view.View.GONE, screen.findViewById(R.id.setting_member).getVisibility());
    }

    /**
     * True when findText locates the text anywhere inside the view with that id.
     */
    static boolean shows(AcProjectConfig screen, int id, String text) {
        return findText(screen.findViewById(id), text) != null;
    }
}
