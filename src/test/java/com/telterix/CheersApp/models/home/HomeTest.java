package com.telterix.CheersApp.models.home;

import android.content.Context;
import android.content.Intent;
import android.webkit.JsResult;
import android.webkit.WebView;

import com.telterix.CheersApp.AppTest;
import com.telterix.CheersApp.R;
import com.telterix.CheersApp.bases.APLike;
import com.telterix.CheersApp.bases.db.NoticeDao;
import com.telterix.CheersApp.models.home.network.respmodel.NoticeListVO;
import com.telterix.CheersApp.models.home.ui.activity.UISubMain;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import backend.HomeData;
import backend.Req;
import backend.Store;

import static org.robolectric.Shadows.shadowOf;

/** A logged-in user on the home tab (UISubMain, as UINavi starts it), with the server's home data. */
public abstract class HomeTest extends AppTest {
    protected Store.User user;
    protected HomeData data;

    @Before
    public void logIn() {
        user = loggedIn("13800000006");
        data = server.store.part(HomeData.class);
        APLike.realNameStatus = null;
        APLike.isOpentjr = false;
    }

    /** The home tab, once its menu page is downloaded and loaded. */
    protected UISubMain home() throws Exception {
        final UISubMain home = Robolectric.buildActivity(UISubMain.class, new Intent()).setup().get();
        await(() -> String.valueOf(shadowOf(webView(home)).getLastLoadedUrl()).startsWith("file://"));
        return home;
    }

    protected static WebView webView(UISubMain home) {
        return (WebView) home.findViewById(R.id.sub_main_wv);
    }

    /** The page's confirm(cmd), as the home page's buttons send it. */
    protected static void confirm(UISubMain home, String cmd) {
        shadowOf(webView(home)).getWebChromeClient().onJsConfirm(webView(home), "file:///page", cmd, new JsResult(r -> { }));
    }

    /** The next activity the app starts for the class, skipping others. */
    protected static Intent started(final Class<?> type) throws Exception {
        final Intent[] found = new Intent[1];
        await(() -> {
            for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(type.getName())) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** The notices the app has stored, as "orderId:isRead", newest first. */
    protected static List<String> stored(Context context) {
        NoticeDao dao = new NoticeDao(context);
        List<String> rows = new ArrayList<String>();
        for (NoticeListVO n : dao.queryNotices()) {
            rows.add(n.orderId + ":" + n.isRead);
        }
        dao.close();
        return rows;
    }

    /** The requests to the path the server has received, in order. */
    protected List<Req> requests(String path) {
        List<Req> found = new ArrayList<Req>();
        synchronized (server.received) {
            for (Req r : server.received) {
                if (r.path.endsWith(path)) {
                    found.add(r);
                }
            }
        }
        return found;
    }
}
