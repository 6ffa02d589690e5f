package com.telterix.CheersApp;

import android.os.Looper;

import com.telterix.CheersApp.bases.APLike;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.security.Permission;
import java.util.concurrent.Callable;

import backend.BackendServer;
import backend.Store;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the screen tests: the backend stand-in on 127.0.0.1 with the app's base URLs pointed at it,
 * a wait that runs the main looper while the app's background threads work, and a trap for System.exit.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabs.Host.class, RealTabs.Spec.class, RealTabs.Tabs.class, RealTabs.Manager.class})
public abstract class AppTest {

    protected BackendServer server;

    @Before
    public void startServer() throws Exception {
        server = BackendServer.start();
        server.pointApp();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper until the condition holds (10 s at most). */
    protected static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (Boolean.TRUE.equals(condition.call())) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("condition not reached");
            }
            Thread.sleep(20);
        }
    }

    /** A registered user, logged in as the app stores it after UILogin. */
    protected Store.User loggedIn(String phone) {
        Store.User user = server.store.addUser(phone, "abc123", null);
        server.store.newLoginKey(user);
        APLike.setLoginStatus(RuntimeEnvironment.getApplication(), true);
        APLike.setLoginKey(RuntimeEnvironment.getApplication(), user.loginKey);
        APLike.setUserType(RuntimeEnvironment.getApplication(), user.userType);
        APLike.setUserName(RuntimeEnvironment.getApplication(), phone);
        return user;
    }

    /** Thrown in place of System.exit while a test runs {@link #exits}. */
    public static class Exit extends SecurityException {
        public final int status;

        Exit(int status) {
            super("System.exit(" + status + ")");
            this.status = status;
        }
    }

    private static volatile boolean trapping;
    /** The status of the last System.exit the app called, or null. */
    protected static volatile Integer exitStatus;

    static {
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                if (trapping) {
                    exitStatus = status;
                    throw new Exit(status);
                }
            }

            @Override
            public void checkPermission(Permission perm) {
            }
        });
    }

    /** Runs the step up to the app's System.exit, which it stops; true when the app called it. */
    protected static boolean exits(Callable<?> step) throws Exception {
        exitStatus = null;
        trapping = true;
        try {
            step.call();
        } catch (RuntimeException e) {
            // the Exit may come wrapped, when the looper ran the step
            if (exitStatus == null) {
                throw e;
            }
        } finally {
            trapping = false;
        }
        return exitStatus != null;
    }
}
