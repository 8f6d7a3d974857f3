/*
 * Drives the message screen offline over the rows MessageLoaderTest.seed stores. It waits for the
 * user's three messages, opens the application row and the check row, and checks that each click
 * starts the matching screen and writes a read record. After a resume the read application row is
 * dimmed, and a project-scoped screen opened through AcMessage.start for p1 lists a single
 * message. The stub server and the TeamTestSupport callback setting are set up before each test
 * and undone after it, in reverse order.
 */
package me.renrofen.finance.ui.other;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import me.renrofen.finance.R;
import me.renrofen.finance.ui.finance.AcFinanceRecordDetail;
import me.renrofen.finance.ui.team.AcTeamUserInfo;
import me.renrofen.finance.ui.team.TeamTestSupport;
import me.renrofen.libdata.database.DaoFactory;
import me.renrofen.libdata.entity.extra.EtMesgReadRecord;
import stubserver.StubServer;

import static me.renrofen.finance.ui.team.TeamTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AcMessageTest {

    private StubServer server;
    private Context context;

    @Before
    public void setUp() {
        // The stub's address is published as the finance.server property before any screen is
        // built.
        server = StubServer.start();
        System.setProperty("finance.server", server.baseUrl());
        context = RuntimeEnvironment.getApplication();
        TeamTestSupport.callbacksOnMainThread();
        MessageLoaderTest.seed(context);
        // offline: the list is read from the local store (a sync would replace its teams)
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    @After
    public void tearDown() {
        TeamTestSupport.restoreCallbacks();
        server.stop();
    }

    /**
     * Measures the list and lays it out in a 1000 x 2000 box on every call, since a RecyclerView
     * only creates its rows as children during a layout pass. Callers poll through this method, so
     * each check sees the latest data.
     */
    private static RecyclerView list(AcMessage a) {
        RecyclerView rv = (RecyclerView) a.findViewById(R.id.list);
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 2000);
        return rv;
    }

    /**
     * Returns the first stored read record with that id. It throws on an empty result, so callers
     * first wait for the row to exist.
     */
    private EtMesgReadRecord readRecord(String id) {
        List<EtMesgReadRecord> records = DaoFactory.newQuerier(context).queryList(EtMesgReadRecord.class,
                "select * from mesgReadRecord where id=?", new String[]{id}, false, null);
        return records.get(0);
    }

    @Test
    public void messagesOpenTheirReviewOrRecordAndAreMarkedRead() throws Exception {
        final AcMessage a = Robolectric.buildActivity(AcMessage.class).setup().get();
        // With the seed the user's list is c1, tu2, tu4, newest first. Row 0 is the check and row
        // 1 is the application, still unread at full opacity.
        waitFor(() -> list(a).getChildCount() == 3);
        RecyclerView rv = list(a);
        assertEquals(1.0f, rv.getChildAt(1).getAlpha(), 0);

        rv.getChildAt(1).performClick();
        assertEquals(AcTeamUserInfo.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        waitFor(() -> !DaoFactory.newQuerier(context).queryList(EtMesgReadRecord.class,
                "select * from mesgReadRecord where id=?", new String[]{"tu2"}, false, null).isEmpty());
        // The read record keeps a table id for the row's kind: 31 for the team-user row here and
        // 103 for the check below. These are the same values the seed gives its pre-read rows.
        assertEquals(31, (int) readRecord("tu2").getTableId());

        rv.getChildAt(0).performClick();
        assertEquals(AcFinanceRecordDetail.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        waitFor(() -> !DaoFactory.newQuerier(context).queryList(EtMesgReadRecord.class,
                "select * from mesgReadRecord where id=?", new String[]{"c1"}, false, null).isEmpty());
        assertEquals(103, (int) readRecord("c1").getTableId());

        // back on the list, the application read is dimmed
        a.onResume();
        waitFor(() -> {
            RecyclerView rows = list(a);
            return rows.getChildCount() == 3 && rows.getChildAt(1).getAlpha() < 1.0f;
        });

        AcMessage.start(a, "p1");
        Intent forProject = shadowOf(a).getNextStartedActivity();
        // The intent that AcMessage.start produced is replayed into a second screen scoped to
        // project p1. Only c1 qualifies, because c3 is a check the user does on her own record.
        final AcMessage project = Robolectric.buildActivity(AcMessage.class, forProject).setup().get();
        waitFor(() -> list(project).getChildCount() == 1);
        assertEquals(a.getString(R.string.wt_mesg_project), ((android.widget.TextView) project.findViewById(R.id.win_title)).getText().toString());
    }
}
