/*
 * Tests the parking flows against the live backend: lots near a simulated position, a lot's
 * detail, booking with a chosen car and number of hours, a booking's detail and cancellation, and
 * the user's booking list with its filter. Data is seeded through direct backend posts (AddCar,
 * UpdateUserInfo, toOrder) and read back the same way (order, free) to confirm what the screens
 * sent. The static position helper is also used by MapTest. Lists are checked through rows built
 * from their adapters and offset past the header row, so the results do not depend on layout.
 */
package com.lorlaren.granity.app;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lorlaren.granity.app.activity.ChooseCarActivity;
import com.lorlaren.granity.app.activity.HomeActivity;
import com.lorlaren.granity.app.activity.MyMapActivity;
import com.lorlaren.granity.app.activity.MyOrdersListActivity;
import com.lorlaren.granity.app.activity.ParkDetialActivity;
import com.lorlaren.granity.app.activity.ParkListActivity;
import com.lorlaren.granity.app.activity.PreorderActivity;
import com.lorlaren.granity.app.activity.PreorderDetailActivity;
import com.lorlaren.granity.app.api.Interface;
import com.lorlaren.granity.app.bean.GetOrderListBean;
import com.lorlaren.granity.app.bean.ParkListBean;
import com.lorlaren.granity.app.bean.UserDataInfoBean;
import com.lorlaren.granity.app.systemcontext.SystemContext;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Lots near me, lot detail, booking, booking detail and my bookings. */
public class ParkingTest extends UiTestBase {

    @Test
    public void lotsNearMeLoadNearestFirstAndPageOnPullUp() throws Exception {
        loginNewUser();
        // This position puts 人民广场停车场 at 0.0 km, first in the list.
        fix(app, 31.2317, 121.4726);
        HomeActivity home = start(HomeActivity.class);
        ((GridView) home.findViewById(R.id.id_act_main_gv)).performItemClick(null, 0, 0);
        PullToRefreshListView ptr = list(next(home, ParkListActivity.class), R.id.park_listview);
        // The first page holds ten lots.
        assertEquals(10, rows(ptr));
        assertEquals("人民广场停车场", text(row(ptr, 0), R.id.park_item_name));
        assertEquals("0.0千米", text(row(ptr, 0), R.id.park_item_distance));
        for (int i = 1; i < 10; i++) {
            // Each row's distance is no smaller than the one before it, so the page is sorted
            // nearest first.
            assertTrue(km(ptr, i - 1) <= km(ptr, i));
        }
        pullUp(ptr);
        assertEquals(12, rows(ptr));
        // The order continues across the page boundary: the last row of page 1 is no farther away
        // than the first row of page 2.
        assertTrue(km(ptr, 9) <= km(ptr, 10));
        pullUp(ptr); // page 3 is empty: paging ends there
        assertEquals(12, rows(ptr));
    }

    @Test
    public void lotDetailShowsLotAndOpensBooking() throws Exception {
        loginNewUser();
        fix(app, 31.2317, 121.4726);
        ParkListActivity parks = start(ParkListActivity.class);
        // Position 1 is the first data row, because the header takes position 0.
        list(parks, R.id.park_listview).getRefreshableView().performItemClick(null, 1, 1);
        ParkDetialActivity detail = next(parks, ParkDetialActivity.class);
        waitUntil(() -> text(detail, R.id.parkname).equals("人民广场停车场"));
        assertEquals("上海市黄浦区人民大道120号", text(detail, R.id.parkadress));
        assertEquals("备注：地下二层，入口在西藏中路", text(detail, R.id.parkremark));
        // The free count changes as bookings are made, so only a positive value is checked.
        assertTrue(Integer.parseInt(text(detail, R.id.have_occupy)) > 0);
        assertEquals("200", text(detail, R.id.parksum));
        assertEquals("0.0千米", text(detail, R.id.diatance));
        assertEquals("5元/小时，每日封顶60元", text(detail, R.id.chargeText));
        assertEquals("00:00-24:00", text(detail, R.id.time));
        click(detail, R.id.order);
        PreorderActivity booking = next(detail, PreorderActivity.class);
        assertEquals("人民广场停车场", text(booking, R.id.id_act_preorder_item_one_center));
    }

    @Test
    public void lotWithoutPositionShowsUnknownDistanceAndFullLotRefusesBooking() throws Exception {
        loginNewUser();
        // Empty Lat and Long extras leave the detail screen with no position to measure distance
        // from.
        Intent intent = new Intent(app, ParkDetialActivity.class).putExtra("ParkingNo", "P003")
                .putExtra("Lat", "").putExtra("Long", "");
        ParkDetialActivity detail = start(ParkDetialActivity.class, intent);
        waitUntil(() -> text(detail, R.id.parkname).equals("外滩停车场"));
        assertEquals("未知", text(detail, R.id.diatance));
        // P003 has no free spaces, so the booking tap below only shows a toast.
        assertEquals("0", text(detail, R.id.have_occupy));
        click(detail, R.id.order);
        assertEquals("此停车场已经没有空位！", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(detail).getNextStartedActivity());
        fix(app, 31.2317, 121.4726); // the first fix reloads the lot with its distance
        // 1.92千米 is the distance from the position just set to 外滩停车场.
        waitUntil(() -> text(detail, R.id.diatance).equals("1.92千米"));

        ParkDetialActivity unknown = start(ParkDetialActivity.class, new Intent(app, ParkDetialActivity.class)
                .putExtra("ParkingNo", "P999"));
        // An unknown lot is reported by a toast that begins with 停车场不存在.
        waitUntil(() -> ShadowToast.getTextOfLatestToast().startsWith("停车场不存在"));
        click(unknown, R.id.order); // no free count known: nothing opens
        assertNull(shadowOf(unknown).getNextStartedActivity());
    }

    @Test
    public void lotsListStopsLocatingWhenClosedAndTakesPageWithoutRows() throws Exception {
        loginNewUser();
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        ActivityController<ParkListActivity> screen = Robolectric.buildActivity(ParkListActivity.class).setup();
        // One listener is registered right after setup, and after the full teardown none may
        // remain.
        assertEquals(1, shadowOf(locations).getLocationUpdateListeners().size()); // waiting for a fix
        screen.pause().stop().destroy();
        assertTrue(shadowOf(locations).getLocationUpdateListeners().isEmpty());

        String lots = Interface.GetParkingList;
        // The reply reports success but holds an empty string instead of an array in Result; the
        // list must stop refreshing with zero rows.
        HttpServer page = serve("{\"Code\":\"1\",\"Message\":\"获取成功\",\"Result\":\"\"}");
        Interface.GetParkingList = url(page);
        try {
            fix(app, 31.2317, 121.4726);
            // The list is read directly rather than through list(), because list() waits for at
            // least one row and would never finish here.
            PullToRefreshListView ptr = (PullToRefreshListView) start(ParkListActivity.class).findViewById(R.id.park_listview);
            waitUntil(() -> !ptr.isRefreshing());
            assertEquals(0, rows(ptr));
        } finally {
            // Restored in finally, so later tests use the real lot-list endpoint.
            Interface.GetParkingList = lots;
            page.stop(0);
        }
    }

    @Test
    public void bookWithAnotherCarAndHoursOpensBookingDetail() throws Exception {
        UserDataInfoBean user = loginNewUser();
        String phone = user.getUserName();
        post(Interface.UpdateUserInfo, "UserID", user.getUserID(), "UserRealName", "李四", "UserSex", "男", "UserAddress", "上海");
        post(Interface.AddCar, "UserID", user.getUserID(), "CarNo", "沪A11111");
        post(Interface.AddCar, "UserID", user.getUserID(), "CarNo", "沪B22222");
        // Logs in again after the profile and cars were changed through the backend; the form
        // below is expected to show the new name and the first car.
        loginAs(phone, "123456");
        PreorderActivity booking = start(PreorderActivity.class, booking("P002", "南京东路停车场"));
        assertEquals("李四", text(booking, R.id.id_act_preorder_item_three_name));
        assertEquals(phone, text(booking, R.id.id_act_preorder_item_three_phone));
        // The car number arrives with the backend's car list, so the test waits for it.
        waitUntil(() -> text(booking, R.id.id_act_preorder_item_two_car_no).equals("沪A11111"));

        click(booking, R.id.id_act_preorder_item_two);
        Intent choose = shadowOf(booking).peekNextStartedActivityForResult().intent;
        // The chooser is opened for a result, and its Flag extra tells it that it serves the
        // booking form.
        assertEquals("Preorder", choose.getStringExtra("Flag"));
        ChooseCarActivity cars = next(booking, ChooseCarActivity.class);
        PullToRefreshListView carList = list(cars, R.id.car_maneger_listview);
        assertEquals(2, rows(carList));
        // Row 0 is the car the form currently shows, and it is already checked.
        assertTrue(row(carList, 0).findViewById(R.id.checkBox).isSelected()); // the current car
        View second = row(carList, 1);
        assertEquals("沪B22222", text(second, R.id.car_name));
        second.findViewById(R.id.checkBox).performClick();
        // Checking another car's box finishes the chooser at once, with the choice in its result.
        assertTrue(cars.isFinishing());
        // The result is handed back by hand, because Robolectric does not deliver it.
        shadowOf(booking).receiveResult(choose, shadowOf(cars).getResultCode(), shadowOf(cars).getResultIntent());
        assertEquals("沪B22222", text(booking, R.id.id_act_preorder_item_two_car_no));

        click(booking, R.id.id_act_preorder_item_five_layout);
        // Item index 2 of the hours dialog is 3 hours.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        assertEquals("3", text(booking, R.id.id_act_preorder_item_five_time));
        click(booking, R.id.id_act_preorder_submit_order_btn);
        waitUntil(booking::isFinishing);
        PreorderDetailActivity detail = next(booking, PreorderDetailActivity.class);
        String orderNo = detail.getIntent().getStringExtra("OrderNo");
        // The order is read back from the backend to confirm that the chosen car, lot and hours
        // were the ones sent.
        JSONObject order = order(orderNo);
        assertEquals(user.getUserID(), order.getString("OrderUserID"));
        assertEquals("沪B22222", order.getString("OrderCarNo"));
        assertEquals("P002", order.getString("OrderParkingNo"));
        assertEquals("3", order.getString("OrderTimeSpan"));
        waitUntil(() -> text(detail, R.id.id_act_preorder_detail_item_one_order_no).equals(orderNo));
    }

    @Test
    public void bookingChecksCarNameAndPhone() throws Exception {
        PreorderActivity loggedOut = start(PreorderActivity.class, booking("P002", "南京东路停车场"));
        click(loggedOut, R.id.id_act_preorder_submit_order_btn);
        // When logged out the form has no car, so the submit stops at the car check.
        assertEquals("请选择一辆您的爱车", ShadowToast.getTextOfLatestToast());

        UserDataInfoBean user = loginNewUser();
        PreorderActivity noCar = start(PreorderActivity.class, booking("P002", "南京东路停车场"));
        click(noCar, R.id.id_act_preorder_submit_order_btn);
        // A logged-in user with no cars fails the same check.
        assertEquals("请选择一辆您的爱车", ShadowToast.getTextOfLatestToast());

        post(Interface.AddCar, "UserID", user.getUserID(), "CarNo", "沪C33333");
        PreorderActivity booking = start(PreorderActivity.class, booking("P002", "南京东路停车场"));
        waitUntil(() -> text(booking, R.id.id_act_preorder_item_two_car_no).equals("沪C33333"));
        // A single space counts as no name.
        type(booking, R.id.id_act_preorder_item_three_name, " ");
        click(booking, R.id.id_act_preorder_submit_order_btn);
        assertEquals("请输入您的姓名", ShadowToast.getTextOfLatestToast());
        type(booking, R.id.id_act_preorder_item_three_name, "王五");
        // Seven digits are refused as a phone number.
        type(booking, R.id.id_act_preorder_item_three_phone, "1380000");
        click(booking, R.id.id_act_preorder_submit_order_btn);
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(booking).getNextStartedActivity());
        // None of the refused submits created an order; the user's order list comes back as an
        // empty array.
        assertEquals("[]", JSON.parseObject(post(Interface.GetOrderList, "UserID", user.getUserID(), "PageNum", "1",
                "CategoryID", "0")).getString("Result"));
    }

    @Test
    public void bookingDetailShowsOrderNavigatesAndCancels() throws Exception {
        UserDataInfoBean user = loginNewUser();
        String orderNo = toOrder(user, "P005");
        // The free count is taken before the booking is shown and cancelled, and the cancel must
        // add one back.
        int free = free("P005");
        PreorderDetailActivity detail = start(PreorderDetailActivity.class,
                new Intent(app, PreorderDetailActivity.class).putExtra("OrderNo", orderNo));
        waitUntil(() -> text(detail, R.id.id_act_preorder_detail_item_one_order_no).equals(orderNo));
        assertEquals("静安寺停车场", text(detail, R.id.id_act_preorder_item_two_parking_name));
        assertEquals("沪D44444", text(detail, R.id.id_act_preorder_item_two_two_car_no));
        assertEquals("请于" + order(orderNo).getString("OrderFinalTime") + "内到达",
                text(detail, R.id.id_act_preorder_detail_item_three_time));
        // 2 is the TimeSpan that toOrder sends.
        assertEquals("2", text(detail, R.id.id_act_preorder_detail_item_three_already_time));
        assertEquals("￥0", text(detail, R.id.id_act_preorder_detail_item_five_fee));

        // The top-bar button and the lot name both open the map for the order's lot.
        for (int id : new int[] {R.id.id_top_bar_right, R.id.id_act_preorder_item_two_parking_name}) {
            click(detail, id);
            Intent map = shadowOf(detail).getNextStartedActivity();
            assertEquals(MyMapActivity.class.getName(), map.getComponent().getClassName());
            assertEquals("静安寺停车场", map.getStringExtra("ParkingName"));
        }
        click(detail, R.id.id_act_preorder_detail_sure_btn);
        // The confirm button goes back to home.
        assertEquals(HomeActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());

        assertEquals(View.VISIBLE, detail.findViewById(R.id.id_act_pre_order_detail_item_one_cancel).getVisibility());
        click(detail, R.id.id_act_pre_order_detail_item_one_cancel);
        waitUntil(detail::isFinishing);
        // Status "0" is what the backend reports after a cancel, as the list test also checks.
        assertEquals("0", order(orderNo).getString("OrderStatus"));
        assertEquals(free + 1, free("P005"));
    }

    @Test
    public void bookingDetailStateTextByStatusAndUnknownOrder() throws Exception {
        UserDataInfoBean user = loginNewUser();
        // Order number "0" matches no order, so the detail has nothing to guide to.
        PreorderDetailActivity unknown = start(PreorderDetailActivity.class,
                new Intent(app, PreorderDetailActivity.class).putExtra("OrderNo", "0"));
        for (int id : new int[] {R.id.id_top_bar_right, R.id.id_act_preorder_item_two_parking_name}) {
            click(unknown, id); // no order to guide to: nothing opens
            assertNull(shadowOf(unknown).getNextStartedActivity());
        }

        String cancelled = toOrder(user, "P006");
        post(Interface.CancelOrder, "UserID", user.getUserID(), "OrderNo", cancelled);
        // The first two numbers are orders the backend already holds, and the third is the one
        // cancelled just above. Each row gives the order, its expected state text and its fee.
        String[][] cases = {{"20240302093000001", "已完成", "￥15"}, {"20240320181500002", "已入场", "￥0"},
                {cancelled, "已取消", "￥0"}};
        for (String[] c : cases) {
            PreorderDetailActivity detail = start(PreorderDetailActivity.class,
                    new Intent(app, PreorderDetailActivity.class).putExtra("OrderNo", c[0]));
            waitUntil(() -> text(detail, R.id.id_act_preorder_detail_item_one_order_no).equals(c[0]));
            assertEquals(c[1], text(detail, R.id.id_act_preorder_detail_item_three_time));
            assertEquals(c[2], text(detail, R.id.id_act_preorder_detail_item_five_fee));
            // None of these states offers a cancel button.
            assertEquals(View.GONE, detail.findViewById(R.id.id_act_pre_order_detail_item_one_cancel).getVisibility());
        }
    }

    @Test
    public void myBookingsPageFilterCancelAndOpen() throws Exception {
        UserDataInfoBean user = loginNewUser();
        String[] orders = new String[11];
        for (int i = 0; i < orders.length; i++) {
            // Eleven orders are made, so the list needs two pages of ten.
            orders[i] = toOrder(user, "P011");
        }
        HomeActivity home = start(HomeActivity.class);
        ((GridView) home.findViewById(R.id.id_act_main_gv)).performItemClick(null, 1, 1);
        MyOrdersListActivity mine = next(home, MyOrdersListActivity.class);
        PullToRefreshListView ptr = (PullToRefreshListView) mine.findViewById(R.id.id_act_my_order_list_lv);
        ListView lv = ptr.getRefreshableView();
        reload(ptr);
        assertEquals(10, rows(ptr));
        for (int i = 0; i < 10; i++) {
            // Newest first: data row i holds orders[10 - i], which leaves orders[0] as the only
            // row on page 2.
            assertEquals(orders[10 - i], ((GetOrderListBean) lv.getItemAtPosition(i + 1)).getOrderNo());
        }
        pullUp(ptr);
        assertEquals(11, rows(ptr));
        assertEquals(orders[0], ((GetOrderListBean) lv.getItemAtPosition(11)).getOrderNo());

        filter(mine, ptr, R.id.id_window_item_2); // no closed orders yet
        assertEquals(0, rows(ptr));
        // The first popup item shows the first page of all orders again.
        filter(mine, ptr, R.id.id_window_item_0);
        assertEquals(10, rows(ptr));

        // Cancels the newest order from its row, and the row swaps its cancel button for the
        // cancelled mark.
        row(ptr, 0).findViewById(R.id.id_item_for_act_my_order_cancel_btn).performClick();
        waitUntil(() -> row(ptr, 0).findViewById(R.id.id_item_for_act_my_order_canceled_btn).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, row(ptr, 0).findViewById(R.id.id_item_for_act_my_order_cancel_btn).getVisibility());
        assertEquals("0", order(orders[10]).getString("OrderStatus"));

        filter(mine, ptr, R.id.id_window_item_2);
        // The third popup item now lists the one cancelled order.
        assertEquals(1, rows(ptr));
        filter(mine, ptr, R.id.id_window_item_1);
        // The second item leaves out the cancelled order: orders[9] comes first, and the page is
        // still full at ten rows.
        assertEquals(10, rows(ptr));
        assertEquals(orders[9], ((GetOrderListBean) lv.getItemAtPosition(1)).getOrderNo());

        // Position 2 is the second data row, which holds orders[8].
        lv.performItemClick(null, 2, 2);
        assertEquals(orders[8], next(mine, PreorderDetailActivity.class).getIntent().getStringExtra("OrderNo"));
    }

    @Test
    public void myBookingsStopRefreshingWhenServerRefuses() throws Exception {
        // The backend does not know this user id. The test passes only if the refused reply still
        // ends the refresh, because reload waits for that.
        UserDataInfoBean unknown = new UserDataInfoBean();
        unknown.setUserID("0");
        SystemContext.getInstance().setExtUserVo(unknown);
        MyOrdersListActivity mine = start(MyOrdersListActivity.class);
        reload((PullToRefreshListView) mine.findViewById(R.id.id_act_my_order_list_lv));
    }

    // ---------------------------------------------------------------- helpers

    static void fix(Context app, double lat, double lng) {
        // Builds a network-provider location at the given coordinates, stamped with the current
        // time on both clocks. It is handed to the shadow LocationManager, which passes it on to
        // the registered update listeners.
        Location loc = new Location(LocationManager.NETWORK_PROVIDER);
        loc.setLatitude(lat);
        loc.setLongitude(lng);
        loc.setTime(System.currentTimeMillis());
        loc.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(loc);
    }

    private Intent booking(String parkingNo, String parkingName) {
        return new Intent(app, PreorderActivity.class).putExtra("ParkingNo", parkingNo).putExtra("ParkingName", parkingName);
    }

    private static String toOrder(UserDataInfoBean user, String parkingNo) {
        // Every order uses car 沪D44444 for two hours, booked for 赵六 with the user's phone number;
        // the reply's Result is the new order number.
        return JSON.parseObject(post(Interface.ToOrder, "UserID", user.getUserID(), "CarNo", "沪D44444", "ParkingNo",
                parkingNo, "TimeSpan", "2", "UserName", "赵六", "Tel", user.getUserName())).getString("Result");
    }

    private static JSONObject order(String orderNo) {
        // The first element of Result is taken as the order.
        return JSON.parseObject(post(Interface.GetOrderInfo, "OrderNo", orderNo)).getJSONArray("Result").getJSONObject(0);
    }

    private static int free(String parkingNo) {
        // Lat and Lng are sent empty, since only the free count is read.
        return JSON.parseObject(post(Interface.GETPARKINGINFO, "ParkingNo", parkingNo, "Lat", "", "Lng", ""))
                .getJSONArray("Result").getJSONObject(0).getIntValue("ParkingAvalibleNum");
    }

    /** The activity's pull-to-refresh list once its first load has ended. */
    private static PullToRefreshListView list(android.app.Activity activity, int id) throws Exception {
        PullToRefreshListView ptr = (PullToRefreshListView) activity.findViewById(id);
        // Waits for at least one row, so it suits only lists that are expected to have rows.
        waitUntil(() -> !ptr.isRefreshing() && rows(ptr) > 0);
        return ptr;
    }

    /** The view the list shows for data row i (the list's header row comes first). */
    private static View row(PullToRefreshListView ptr, int i) {
        ListView lv = ptr.getRefreshableView();
        // The view comes straight from the adapter, so rows off screen can be read as well; the
        // header count offsets data row i.
        return lv.getAdapter().getView(i + lv.getHeaderViewsCount(), null, lv);
    }

    private static String text(View row, int id) {
        return ((android.widget.TextView) row.findViewById(id)).getText().toString();
    }

    private static double km(PullToRefreshListView ptr, int i) {
        // Position i + 1 skips the header, and the distance string is parsed as a number of
        // kilometres.
        return Double.parseDouble(((ParkListBean) ptr.getRefreshableView().getItemAtPosition(i + 1)).getDistance());
    }

    /** The popup item's category, then the reload it starts (half a second later). */
    private static void filter(MyOrdersListActivity mine, PullToRefreshListView ptr, int item) throws Exception {
        click(mine, R.id.id_top_bar_right);
        PopupWindow popup = shadowOf(mine.getApplication()).getLatestPopupWindow();
        // The popup must close once an item is tapped.
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(item).performClick();
        assertTrue(!popup.isShowing());
        reload(ptr);
    }

    private static void reload(PullToRefreshListView ptr) throws Exception {
        // Advances the main looper's clock by 500 ms so a delayed reload starts, then waits for
        // that reload to end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        waitUntil(() -> !ptr.isRefreshing());
    }
}
