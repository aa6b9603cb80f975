/*
 * Checks the notice list opened from the home bar. A first page of ten rows loads, a pull-up adds
 * a second page of two, and no further requests go out once a page comes back empty; a tapped row
 * opens its detail. Requests are counted by an interceptor placed on the app's shared OkHttp
 * client before home starts.
 */
package com.lorlaren.granity.app;

import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lorlaren.granity.app.activity.HomeActivity;
import com.lorlaren.granity.app.activity.NoticeInfoActivity;
import com.lorlaren.granity.app.activity.NoticeListActivity;
import com.lorlaren.granity.app.util.OkHttpClientManager;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.OkHttpClient;

import org.junit.Test;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The notice bar opens the notices, paged by pulling up; a row opens its detail. */
public class NoticeTest extends UiTestBase {

    @Test
    public void noticeBarOpensPagedListThenDetail() throws Exception {
        // Installed before home starts, so the first page load is among the recorded URLs.
        final List<String> pages = requests("GetNoticeList");
        HomeActivity home = start(HomeActivity.class);
        click(home, R.id.id_act_main_notice);
        NoticeListActivity notices = next(home, NoticeListActivity.class);
        final PullToRefreshListView ptr = (PullToRefreshListView) notices.findViewById(R.id.notice_listview);
        final ListView list = ptr.getRefreshableView();
        // Ten rows is the first page, and isRefreshing being false means that load has ended.
        waitUntil(() -> rows(ptr) == 10 && !ptr.isRefreshing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        assertEquals("新天地停车场收费标准调整公告", ((TextView) list.getChildAt(1).findViewById(R.id.notice_item_title)).getText().toString());

        pullUp(ptr);
        assertEquals(12, rows(ptr));
        pullUp(ptr); // page 3 is empty: paging ends
        // Three requests were sent: page 1, page 2 and the empty page 3.
        assertEquals(3, pages.size());
        pullUp(ptr);
        // A further pull-up after the empty page sends nothing.
        assertEquals(3, pages.size());
        assertEquals(12, rows(ptr));

        list.performItemClick(null, 12, 12); // the last row, from page 2
        NoticeInfoActivity info = next(notices, NoticeInfoActivity.class);
        assertEquals("智慧停车平台试运行通知", text(info, R.id.title));
        assertEquals("智慧停车平台自2024年1月5日起试运行，车主可在线查询停车场空位并预定车位，欢迎使用。", text(info, R.id.content));
    }

    /** The app's requests to this endpoint from now on. */
    private static List<String> requests(final String endpoint) throws Exception {
        // mOkHttpClient is a static field, hence get(null) below.
        Field client = OkHttpClientManager.class.getDeclaredField("mOkHttpClient");
        client.setAccessible(true);
        List<Interceptor> interceptors = ((OkHttpClient) client.get(null)).interceptors();
        // CopyOnWriteArrayList is used because the interceptor runs on OkHttp's threads while the
        // test reads the list from its own thread.
        final List<String> urls = new CopyOnWriteArrayList<String>();
        // Clearing removes any interceptors already on the client, so only the recorder runs.
        interceptors.clear();
        interceptors.add(chain -> {
            if (chain.request().urlString().contains(endpoint)) {
                urls.add(chain.request().urlString());
            }
            return chain.proceed(chain.request());
        });
        return urls;
    }
}
