/*
 * Tests UIMatterList against the server's list of pending matters. A returned matter fills the
 * ListView, and clicking it opens AddCommercialAty with the matter's url plus the login key. An
 * empty list shows a text and hides the ListView. An expired key, or a success code with no list,
 * shows a failure toast. Every case builds a fresh activity through open(), so each one makes its
 * own request.
 */
package com.telterix.CheersApp.models.home;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.telterix.CheersApp.R;
import com.telterix.CheersApp.models.addcommercial.ui.activity.AddCommercialAty;
import com.telterix.CheersApp.models.home.ui.activity.UIMatterList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.Reply;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class MatterListTest extends HomeTest {

    private UIMatterList open() {
        return Robolectric.buildActivity(UIMatterList.class, new Intent(RuntimeEnvironment.getApplication(), UIMatterList.class)).setup().get();
    }

    @Test
    public void mattersFromTheServerOpenTheirPage() throws Exception {
        data.addMatter(user.phone, "待签约商户", 2, "sign/list.html?type=1");
        UIMatterList matters = open();
        final ListView rows = (ListView) matters.findViewById(R.id.sub_main_listview);
        await(() -> rows.getAdapter() != null);
        // populateItems creates the row views, without which getChildAt(0) would have no child to
        // return.
        shadowOf(rows).populateItems();
        assertEquals("待签约商户", ((TextView) rows.getChildAt(0).findViewById(R.id.sub_main_gn_item_title)).getText().toString());
        shadowOf(rows).performItemClick(0);
        Intent page = shadowOf(matters).getNextStartedActivity();
        assertEquals(AddCommercialAty.class.getName(), page.getComponent().getClassName());
        assertEquals("待办事项", page.getStringExtra("title"));
        // The url already has a query, so the login key is joined with "&".
        assertEquals("sign/list.html?type=1&loginKey=" + user.loginKey, page.getStringExtra("url"));
    }

    @Test
    public void noMattersOrALostSession() throws Exception {
        final UIMatterList none = open();
        final TextView empty = (TextView) none.findViewById(R.id.sub_main_list_title);
        await(() -> "暂无待办事项".equals(empty.getText().toString()));
        assertEquals(View.GONE, none.findViewById(R.id.sub_main_listview).getVisibility());

        // A new server-side key makes the app's key stale, so this open must end in the failure
        // toast.
        server.store.newLoginKey(user);
        open();
        await(() -> "查询待办事项失败，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));

        // a success code whose content has no list
        ShadowToast.reset();
        // Code "0" is answered with null content, so success alone must not be treated as having a
        // list.
        server.on("/agentmobile/recommender/waitTransactThing", r -> Reply.agent("0", "查询成功", null));
        open();
        await(() -> "查询待办事项失败，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
    }
}
