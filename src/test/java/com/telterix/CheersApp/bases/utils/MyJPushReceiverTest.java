/*
 * Sending the push SDK's registration broadcast must make the app upload the id for the logged-in
 * user, and the test waits until the server's record holds it.
 */
package com.telterix.CheersApp.bases.utils;

import android.content.Intent;

import com.telterix.CheersApp.AppTest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import backend.Store;
import cn.jpush.android.api.JPushInterface;

import static org.junit.Assert.assertEquals;

public class MyJPushReceiverTest extends AppTest {

    @Test
    public void registrationIdIsUploadedForTheUser() throws Exception {
        final Store.User user = loggedIn("13800000009");
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(JPushInterface.ACTION_REGISTRATION_ID)
                .putExtra(JPushInterface.EXTRA_REGISTRATION_ID, "1a0018970a8b2c3d"));
        // Polled, because the upload is not expected to be finished when sendBroadcast returns.
        await(() -> "1a0018970a8b2c3d".equals(user.pushId));
    }
}
