/*
 * Drives the project broadcast screen for project p1 against the stub server through one post and
 * one deletion. After each step it builds a fresh screen, so the list must come from the server. A
 * blank post is refused with a toast, and a real one appears both in the list and on the project
 * settings page. After deletion, a new broadcast screen and the settings page both show nothing.
 * The helpers save, project, clickFoot, typeInSheet and waitFor come from ProjTestBase.
 */
package me.renrofen.finance.ui.project;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import me.renrofen.finance.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AcProjectBroadcastTest extends ProjTestBase {

    @Test
    public void postsListsAndDeletesBroadcasts() throws Exception {
        save(project("p1", "Trip", 0));
        final AcProjectBroadcast screen = Robolectric.buildActivity(AcProjectBroadcast.class,
                new Intent().putExtra(AcProjectBroadcast.PROJECT_UUID_KEY, "p1")).setup().visible().get();
        final RecyclerView list = (RecyclerView) screen.findViewById(R.id.list);
        // The first load is over once the swipe refresh stops spinning; only then does the empty
        // count mean anything.
        waitFor(() -> !((android.support.v4.widget.SwipeRefreshLayout) screen.findViewById(R.id.swipe_refresh)).isRefreshing());
        assertEquals(0, list.getAdapter().getItemCount());

        clickFoot(screen, R.id.foot_imagetxt_actionbar, 0);
        typeInSheet(screen, "  ");
        // Two spaces are refused with a toast and add nothing to the list.
        assertTrue(ShadowToast.getTextOfLatestToast() != null);
        assertEquals(0, list.getAdapter().getItemCount());
        typeInSheet(screen, "Meet at nine");
        waitFor(() -> list.getAdapter().getItemCount() == 1);

        // the settings page shows the latest broadcast from the server
        final AcProjectConfig config = Robolectric.buildActivity(AcProjectConfig.class,
                new Intent().putExtra(AcProjectConfig.PROJECT_KEY, project("p1", "Trip", 0))).setup().get();
        waitFor(() -> AcProjectConfigTest.shows(config, R.id.setting_broadcast, "Meet at nine"));

        // a fresh page reads it back from the server, then deletes it
        final AcProjectBroadcast again = Robolectric.buildActivity(AcProjectBroadcast.class,
                new Intent().putExtra(AcProjectBroadcast.PROJECT_UUID_KEY, "p1")).setup().visible().get();
        final RecyclerView list2 = (RecyclerView) again.findViewById(R.id.list);
        // The test waits for both the adapter count and a laid-out child, because the delete
        // button is found on the row's view.
        waitFor(() -> list2.getAdapter().getItemCount() == 1 && list2.getChildCount() == 1);
        list2.getChildAt(0).findViewById(R.id.ibt_delete).performClick();
        waitFor(() -> list2.getAdapter().getItemCount() == 0);

        // the server keeps it marked deleted, and its queries no longer answer it
        final AcProjectBroadcast third = Robolectric.buildActivity(AcProjectBroadcast.class,
                new Intent().putExtra(AcProjectBroadcast.PROJECT_UUID_KEY, "p1")).setup().visible().get();
        waitFor(() -> !((android.support.v4.widget.SwipeRefreshLayout) third.findViewById(R.id.swipe_refresh)).isRefreshing());
        // The fresh screen's list stays empty, and the settings page falls back to the
        // empty-broadcast text.
        assertEquals(0, ((RecyclerView) third.findViewById(R.id.list)).getAdapter().getItemCount());
        final AcProjectConfig after = Robolectric.buildActivity(AcProjectConfig.class,
                new Intent().putExtra(AcProjectConfig.PROJECT_KEY, project("p1", "Trip", 0))).setup().get();
        waitFor(() -> AcProjectConfigTest.shows(after, R.id.setting_broadcast, after.getString(R.string.tx_project_broadcast_empty)));
    }
}
