package com.lorlaren.granity.app;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import com.alibaba.fastjson.JSON;
import com.lorlaren.granity.app.api.Interface;
import com.lorlaren.granity.app.bean.UserDataInfoBean;
import com.lorlaren.granity.app.systemcontext.SystemContext;
import com.lorlaren.granity.app.util.PostHttp;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app in Robolectric against one backend stand-in for the whole run, started in-process
 * on a free local port; each test uses its own new user, so tests do not share state.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class UiTestBase {

    private static final AtomicInteger NEXT_PHONE = new AtomicInteger((int) (System.nanoTime() % 1000) * 10000);

    protected Application app;

    @Before
    public void setUpApp() throws Exception {
        synchronized (UiTestBase.class) {
            if (System.getProperty("granity.server") == null) {
                BackendServer server = BackendServer.start(0, "stubs/server/seed.txt");
                System.setProperty("granity.server", "http://127.0.0.1:" + server.port() + "/");
            }
        }
        app = RuntimeEnvironment.getApplication();
        // the singleton keeps the preferences of an earlier test's application
        Field instance = SystemContext.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        SystemContext.getInstance().init(app);
    }

    /** A mobile number no other test uses. */
    protected static String newPhone() {
        return "139" + String.format("%08d", NEXT_PHONE.incrementAndGet());
    }

    /** Posts to the backend as the app does, off the main thread. */
    protected static String post(String url, String... keyValues) {
        Map<String, String> params = new HashMap<String, String>();
        for (int i = 0; i < keyValues.length; i += 2) {
            params.put(keyValues[i], keyValues[i + 1]);
        }
        return PostHttp.submitPostData(url, params);
    }

    /** Registers a new user and stores it as the logged-in user, as LoginActivity does. */
    protected UserDataInfoBean loginNewUser() {
        String phone = newPhone();
        post(Interface.Register, "UserName", phone, "UserPassword", "123456");
        return loginAs(phone, "123456");
    }

    protected UserDataInfoBean loginAs(String phone, String password) {
        String reply = post(Interface.Login, "UserName", phone, "UserPassword", password);
        UserDataInfoBean user = JSON.parseArray(JSON.parseObject(reply).getString("Result"), UserDataInfoBean.class).get(0);
        SystemContext.getInstance().setExtUserVo(user);
        return user;
    }

    /** A local server that answers every request 200 with this body, as a page between app and backend may. */
    protected static HttpServer serve(String body) throws Exception {
        final byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            ex.sendResponseHeaders(200, bytes.length);
            ex.getResponseBody().write(bytes);
            ex.close();
        });
        server.start();
        return server;
    }

    protected static String url(HttpServer server) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    protected static <T extends Activity> T start(Class<T> type) {
        return start(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Starts the activity that {@code from} asked for, checking it is the expected one. */
    protected static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return start(type, intent);
    }

    /** Runs the main looper until the condition holds (replies arrive from other threads). */
    protected static void waitUntil(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 250; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("condition not met in time");
    }

    protected static void waitForToast(final String text) throws Exception {
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static void type(Activity activity, int id, String value) {
        ((TextView) activity.findViewById(id)).setText(value);
    }

    /** Clicks a button of the dialog shown last; its handler runs on the main looper. */
    protected static void clickDialog(int which) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static int rows(PullToRefreshListView ptr) {
        ListView lv = ptr.getRefreshableView();
        return lv.getAdapter() == null ? 0 : lv.getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
    }

    /** Scrolls to the list's end, drags a finger up from its middle and lets go, then waits for the load it starts. */
    protected static void pullUp(PullToRefreshListView ptr) throws Exception {
        ListView lv = ptr.getRefreshableView();
        lv.setSelection(lv.getCount() - 2); // the last data row (the footer row is not selectable)
        shadowOf(Looper.getMainLooper()).idle();
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i <= 6; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 6 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 50, ptr.getHeight() / 2 - 60 * Math.min(i, 5), 0));
        }
        assertTrue(ptr.isRefreshing());
        waitUntil(() -> !ptr.isRefreshing());
    }
}
