/*
 * Drives the project-creation screen under Robolectric against the stub server that ProjTestBase
 * starts, then reads the local database through DaoFactory to see what was stored. Each test fills
 * the form, taps the second foot-bar button with clickFoot, and waits until the screen finishes or
 * a toast appears. The three cases are an empty name being refused, a project created from a team
 * object or from a bare team id, and the offline case where nothing is stored.
 */
package me.renrofen.finance.ui.project;

import android.widget.EditText;
import android.widget.RadioButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import me.renrofen.finance.R;
import me.renrofen.libdata.database.DaoFactory;
import me.renrofen.libdata.entity.project.EtProject;
import me.renrofen.libdata.entity.project.EtProjectConfig;
import me.renrofen.libdata.entity.project.EtProjectUser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AcProjectCreateTest extends ProjTestBase {

    @Test
    public void createsProjectWithCreatorAndAuditThroughServer() throws Exception {
        // The "team" extra carries the EtTeam that ProjTestBase.signIn rebuilds before every test.
        final AcProjectCreate screen = Robolectric.buildActivity(AcProjectCreate.class,
                new android.content.Intent().putExtra("team", team)).setup().get();
        // an empty name is refused
        clickFoot(screen, R.id.foot_imagetxt_actionbar, 1);
        // The toast must match the string resource exactly, and the next line confirms that the
        // refusal left no project row behind.
        assertEquals(screen.getString(R.string.tip_input_project_name), ShadowToast.getTextOfLatestToast());
        assertTrue(projects().isEmpty());

        ((EditText) screen.findViewById(R.id.et_project_name)).setText(" Trip ");
        ((RadioButton) screen.findViewById(R.id.rb_privacy_close)).setChecked(true);
        ((RadioButton) screen.findViewById(R.id.rb_need_check)).setChecked(true);
        // The name is padded with spaces and both the closed-privacy and need-check radios are
        // ticked, so the assertions below can check trimming, privacy and the audit config
        // together.
        clickFoot(screen, R.id.foot_imagetxt_actionbar, 1);
        // The screen finishing is the only signal that the server answered; waitFor pumps the main
        // looper for up to 500 rounds of 10 ms each.
        waitFor(() -> screen.isFinishing());

        EtProject project = projects().get(0);
        assertEquals("Trip", project.getName());
        // Ticking the closed-privacy radio is expected to store privacy 1.
        assertEquals(1, (int) project.getPrivacy());
        assertEquals("u1", project.getCreatorId());
        // The colour is not fixed, so the test only requires it to be one of the entries of the
        // project_colors array.
        assertTrue(Arrays.asList(screen.getResources().getStringArray(R.array.project_colors)).contains(project.getColor()));
        List<EtProjectUser> members = DaoFactory.newQuerier(context()).queryList(EtProjectUser.class,
                "select * from projectUser where projectUuid=?", new String[]{project.getUuid()}, false, null);
        // The creator u1 is expected as the project's member, with role 0.
        assertEquals("u1", members.get(0).getUserId());
        assertEquals(0, (int) members.get(0).getRole());
        List<EtProjectConfig> configs = DaoFactory.newQuerier(context()).queryList(EtProjectConfig.class,
                "select * from projectConfig where projectUuid=? and configKey=?", new String[]{project.getUuid(), "Fi_Audit"}, false, null);
        // The need-check radio is expected to store config key Fi_Audit with the value "1".
        assertEquals("1", configs.get(0).getConfigValue());
        // the rows are the server's answers: it set their times
        assertTrue(project.getUpdatedAt() != null);
    }

    @Test
    public void createsProjectForATeamGivenByItsId() throws Exception {
        // Only a "teamId" string is passed here, with no EtTeam object.
        final AcProjectCreate screen = Robolectric.buildActivity(AcProjectCreate.class,
                new android.content.Intent().putExtra("teamId", "t1")).setup().get();
        ((EditText) screen.findViewById(R.id.et_project_name)).setText("Fair");
        clickFoot(screen, R.id.foot_imagetxt_actionbar, 1);
        waitFor(() -> screen.isFinishing());
        assertEquals("Fair", projects().get(0).getName());
        // The bare id still ends up as the project's team id.
        assertEquals("t1", projects().get(0).getTeamId());
    }

    @Test
    public void nothingIsSavedWhenTheServerIsUnreachable() throws Exception {
        // Clearing the active network info makes the screen see no connection before it is even
        // built.
        setOnline(false);
        final AcProjectCreate screen = Robolectric.buildActivity(AcProjectCreate.class,
                new android.content.Intent().putExtra("team", team)).setup().get();
        ((EditText) screen.findViewById(R.id.et_project_name)).setText("Trip");
        clickFoot(screen, R.id.foot_imagetxt_actionbar, 1);
        // There is no finish to wait for here, so the test waits for any toast to appear.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // startsWith is used because more text may follow the error string.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(screen.getString(R.string.tip_project_create_error)));
        // The screen stays open and, as the next line checks, no row is written.
        assertFalse(screen.isFinishing());
        assertTrue(projects().isEmpty());
    }

    /**
     * Returns every project row, with no filter on recordStatus, so a soft-deleted project would
     * also count.
     */
    private static List<EtProject> projects() {
        return DaoFactory.newQuerier(context()).queryList(EtProject.class, "select * from project", null, false, null);
    }
}
