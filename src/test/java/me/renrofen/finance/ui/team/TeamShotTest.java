package me.renrofen.finance.ui.team;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import me.renrofen.finance.ui.other.AcMessage;
import me.renrofen.libdata.database.DaoFactory;
import me.renrofen.libdata.entity.userteam.EtTeam;
import me.renrofen.libdata.entity.userteam.EtTeamUser;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = android.app.Application.class)
public class TeamShotTest {
    static void shot(Activity a, String name) throws Exception {
        for (int i = 0; i < 100; i++) { org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle(); Thread.sleep(20); }
        View root = a.getWindow().getDecorView();
        Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(b));
        try (FileOutputStream out = new FileOutputStream("target-team/" + name + ".png")) { b.compress(Bitmap.CompressFormat.PNG, 100, out); }
    }

    @Test public void shots() throws Exception {
        StubServer server = StubServer.start();
        System.setProperty("finance.server", server.baseUrl());
        android.content.Context app = RuntimeEnvironment.getApplication();
        TeamTestSupport.callbacksOnMainThread();
        String userId = TeamTestSupport.signIn(app, server, "Ann");
        String token = me.renrofen.libdata.prefs.AccountPrefs.getToken(app);
        JsonObject data = TeamTestSupport.api(server, "POST", "team/base", token, "{\"team\":{\"name\":\"Bees\",\"intro\":\"Our hive\",\"creatorId\":\"" + userId
                + "\",\"status\":0,\"privacy\":1},\"teamUser\":{\"userId\":\"" + userId + "\",\"role\":0,\"status\":0,\"sequence\":1},\"teamBroadcast\":{\"content\":\"Welcome to Bees\",\"recordStatus\":0}}").getAsJsonObject("data");
        EtTeam team = new Gson().fromJson(data.get("team"), EtTeam.class);
        EtTeamUser tu = new Gson().fromJson(data.get("teamUser"), EtTeamUser.class);
        DaoFactory.newUpserter(app).upsert(null, false, team);
        DaoFactory.newUpserter(app).upsert(null, false, tu);
        me.renrofen.libdata.entity.userteam.EtUser ann = new me.renrofen.libdata.entity.userteam.EtUser();
        ann.setId(userId); ann.setNick("Ann"); ann.setIntro("Keeps the books"); ann.setAvatar("a.png");
        DaoFactory.newUpserter(app).upsert(null, false, ann);
        Intent i = new Intent(app, AcTeamConfig.class).putExtra(AcTeamConfig.TEAM_KEY, team).putExtra(AcTeamConfig.TEAM_USER_KEY, tu);
        shot(Robolectric.buildActivity(AcTeamConfig.class, i).setup().visible().get(), "shot-team-config");
        shot(Robolectric.buildActivity(AcCreateTeam.class).setup().visible().get(), "shot-create-team");
        server.stop();
    }
}
