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

    /*
     * The trap's state is kept in system properties: each Robolectric sandbox loads this class anew,
     * while the security manager is one for the whole JVM.
     */
    private static final String TRAP = "cheersapp.test.exit.trap";
    private static final String STATUS = "cheersapp.test.exit.status";

    static {
        if (System.getSecurityManager() == null) {
            System.setSecurityManager(new SecurityManager() {
                @Override
                public void checkExit(int status) {
                    if (System.getProperty(TRAP) != null) {
                        System.setProperty(STATUS, String.valueOf(status));
                        throw new SecurityException("System.exit(" + status + ")");
                    }
                }

                @Override
                public void checkPermission(Permission perm) {
                }
            });
        }
    }

    /** Runs the step up to the app's System.exit, which it stops; true when the app called it. */
    protected static boolean exits(Callable<?> step) throws Exception {
        System.clearProperty(STATUS);
        System.setProperty(TRAP, "on");
        try {
            step.call();
        } catch (RuntimeException e) {
            // the exit may come wrapped, when the looper ran the step
            if (System.getProperty(STATUS) == null) {
                throw e;
            }
        } finally {
            System.clearProperty(TRAP);
        }
        return System.getProperty(STATUS) != null;
    }
}
