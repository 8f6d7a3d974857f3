package me.renrofen.libwidget.image;

import static org.robolectric.Shadows.shadowOf;
import android.app.Application;
import android.os.Looper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import me.renrofen.libdata.error.ResultModel;
import me.renrofen.libdata.qiniu.QiniuApiFactory;
import me.renrofen.libdata.remote.LoadCallback;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DbgTest {
    @Test
    public void dbg() throws Exception {
        StubServer server = StubServer.start();
        System.setProperty("finance.server", server.baseUrl());
        final String[] got = new String[1];
        QiniuApiFactory.create(RuntimeEnvironment.getApplication()).getFileUrl(new LoadCallback<String>() {
            public void onStart(String tag) { System.out.println("DBG start " + tag); }
            public void onComplete(String tag, String content, ResultModel error) {
                got[0] = "content=" + content + " error=" + (error == null ? null : error.getClass() + " " + error.resolveMessage(RuntimeEnvironment.getApplication()));
            }
        }, "k", "k");
        for (int i = 0; i < 300 && got[0] == null; i++) { Thread.sleep(10); shadowOf(Looper.getMainLooper()).idle(); }
        System.out.println("DBG " + got[0]);
        server.stop();
    }
}
