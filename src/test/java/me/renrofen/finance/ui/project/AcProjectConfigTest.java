package me.renrofen.finance.ui.project;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import me.renrofen.finance.R;
import me.renrofen.finance.data.TeamEntityFactory;
import me.renrofen.libdata.entity.project.EtProject;
import me.renrofen.libdata.entity.project.EtProjectConfig;
import me.renrofen.libdata.entity.project.EtProjectUser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AcProjectConfigTest extends ProjTestBase {

    @Test
    public void settingsRenameChangePrivacyAuditAndDelete() throws Exception {
        EtProject project = project("p1", "Trip", 1);
        EtProjectConfig audit = TeamEntityFactory.createProjectConfig(context(), "t1", "p1", "Fi_Audit", "0");
        EtProjectUser creator = TeamEntityFactory.createProjectUser("t1", "u1", "p1", 0);
        save(project, audit, creator);
        final AcProjectConfig screen = Robolectric.buildActivity(AcProjectConfig.class,
                new Intent().putExtra(AcProjectConfig.PROJECT_KEY, project)).setup().get();
        waitFor(() -> shows(screen, R.id.setting_broadcast, screen.getString(R.string.tx_project_broadcast_empty)));
        assertTrue(shows(screen, R.id.setting_member, "1 members"));
        assertTrue(shows(screen, R.id.setting_check, "Records need no check"));

        screen.findViewById(R.id.setting_name).performClick();
        typeInSheet(screen, "Trip 2");
        waitFor(() -> "Trip 2".equals(local(project("p1", "", 0)).getName()));

        screen.findViewById(R.id.setting_check).performClick();
        pickInSheet(screen, "Records need a check");
        waitFor(() -> "1".equals(local(audit).getConfigValue()));

        screen.findViewById(R.id.setting_privacy).performClick();
        pickInSheet(screen, "Open to the whole team");
        waitFor(() -> local(project("p1", "", 0)).getPrivacy() == 0);
        assertEquals(android.view.View.GONE, screen.findViewById(R.id.setting_member).getVisibility());

        screen.findViewById(R.id.bt_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> screen.isFinishing());
        assertEquals(1, (int) local(project("p1", "", 0)).getRecordStatus());
        assertEquals(screen.getString(R.string.project_deleted), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void onlyTheCreatorEdits() {
        EtProject project = project("p2", "Other", 0);
        project.setCreatorId("u2");
        save(project);
        AcProjectConfig screen = Robolectric.buildActivity(AcProjectConfig.class,
                new Intent().putExtra(AcProjectConfig.PROJECT_KEY, project)).setup().get();
        assertEquals(android.view.View.GONE, screen.findViewById(R.id.bt_delete).getVisibility());
        assertTrue(!screen.findViewById(R.id.lbt_color).isClickable());
        // an open project has no member list
        assertEquals(android.view.View.GONE, screen.findViewById(R.id.setting_member).getVisibility());
    }

    static boolean shows(AcProjectConfig screen, int id, String text) {
        return findText(screen.findViewById(id), text) != null;
    }
}
