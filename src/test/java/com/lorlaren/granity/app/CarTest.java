/*
 * Drives the car-management screen through its UI and checks each change twice: once in the rows
 * the screen draws, and once in the backend's car list. carList logs a user in, adds cars with
 * direct backend posts, then reaches the screen by tapping the home menu, so each test starts from
 * a known list. cars(screen) turns the drawn rows into a string such as "沪C11111 默认,沪C22222".
 * held() builds the same form from the backend reply, so the two can be compared directly. The
 * userId field ties the seeding, the reads and the screen to one account per test.
 */
package com.lorlaren.granity.app;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lorlaren.granity.app.activity.AddCarActivity;
import com.lorlaren.granity.app.activity.HomeActivity;
import com.lorlaren.granity.app.activity.MyCarManagerActivity;
import com.lorlaren.granity.app.adapter.MyCarListAdapter;
import com.lorlaren.granity.app.api.Interface;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The car list, adding a car, setting the default car, deleting a car. */
public class CarTest extends UiTestBase {

    /**
     * JUnit builds a new instance for each test, so this is null at the start of every test. A
     * test that sets it before calling carList keeps its own account and its own seeding.
     */
    private String userId;

    /**
     * Runs before every test, so no test inherits a checked row or a default position from an
     * earlier test in the same JVM.
     */
    @Before
    public void noSelection() {
        // the adapter keeps the selection in static fields: start each test as a new process does
        MyCarListAdapter adapter = new MyCarListAdapter(app, null, null);
        // The adapter is built only to reach its static setters; with null arguments it is never
        // shown.
        adapter.setPosition(256);
        adapter.setClickPosition(256);
        adapter.resetPrePosition();
    }

    @Test
    public void menuListsCarsWithDefaultMarked() throws Exception {
        // Two cars are seeded, and the first one added is expected to be the default.
        MyCarManagerActivity list = carList("沪C11111", "沪C22222").get();
        assertEquals("我的车辆", text(list, R.id.top_middle));
        assertEquals("沪C11111 默认,沪C22222", cars(list));
        assertTrue(box(list, 0).isSelected());
        assertFalse(box(list, 1).isSelected());
    }

    @Test
    public void addCarFromListReloadsList() throws Exception {
        ActivityController<MyCarManagerActivity> screen = carList("沪C11111");
        final MyCarManagerActivity list = screen.get();
        click(list, R.id.top_right);
        AddCarActivity add = next(list, AddCarActivity.class);
        // The list is paused while the add screen is in front and resumed after that screen
        // finishes, the same lifecycle a user's return produces.
        screen.pause();
        type(add, R.id.id_act_add_car_no, "沪D33333");
        click(add, R.id.id_act_add_car_btn);
        waitUntil(add::isFinishing);
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
        screen.resume();
        // The reload after resume arrives asynchronously, and cars() returns an empty string until
        // the new rows are laid out, hence the wait.
        waitUntil(() -> cars(list).equals("沪C11111 默认,沪D33333"));
    }

    @Test
    public void addCarRefusesEmptyOrKnownNumber() throws Exception {
        MyCarManagerActivity list = carList("沪C11111").get();
        click(list, R.id.top_right);
        AddCarActivity add = next(list, AddCarActivity.class);
        // An empty number field is refused at once with a toast and needs no request, so the toast
        // is checked without waiting.
        click(add, R.id.id_act_add_car_btn);
        assertEquals("请输入车牌号", ShadowToast.getTextOfLatestToast());
        type(add, R.id.id_act_add_car_no, "沪C11111");
        click(add, R.id.id_act_add_car_btn);
        // A duplicate number is refused by the backend reply, so the toast arrives later and the
        // add screen stays open. The backend still holds one car.
        waitForToast("该车牌已添加");
        assertFalse(add.isFinishing());
        assertEquals("沪C11111 默认", held());
    }

    @Test
    public void selectedCarBecomesDefault() throws Exception {
        final MyCarManagerActivity list = carList("沪C11111", "沪C22222").get();
        // Row 1 must be checked before set_default is tapped; with nothing checked nothing is
        // sent, as the last test shows.
        select(list, 1);
        click(list, R.id.set_default);
        waitUntil(() -> cars(list).equals("沪C11111,沪C22222 默认"));
        assertEquals("沪C11111,沪C22222 默认", held());
        // and back: the selected car is above the default one
        select(list, 0);
        click(list, R.id.set_default);
        waitUntil(() -> cars(list).equals("沪C11111 默认,沪C22222"));
        assertEquals("沪C11111 默认,沪C22222", held());
    }

    @Test
    public void selectedCarIsDeleted() throws Exception {
        // userId is set first so that carList below reuses this account. No cars are passed to
        // carList because they are seeded here.
        userId = loginNewUser().getUserID();
        post(Interface.AddCar, "UserID", userId, "CarNo", "沪C11111");
        post(Interface.AddCar, "UserID", userId, "CarNo", "沪C22222");
        // Makes the second car the default through the backend; index 1 of the backend list is the
        // second car added, matching the order held() reports elsewhere.
        post(Interface.SetDefaultCar, "UserID", userId, "CarID", cars().getJSONObject(1).getString("CarID"));
        final MyCarManagerActivity list = carList().get();
        select(list, 0);
        click(list, R.id.delete_selected_item);
        // Deleting the checked first row leaves only the car that was already the default.
        waitUntil(() -> cars(list).equals("沪C22222 默认"));
        assertEquals("沪C22222 默认", held());
    }

    @Test
    public void nothingSelectedSendsNothingThenCarCanBeSelectedAgain() throws Exception {
        MyCarManagerActivity list = carList("沪C11111", "沪C22222").get();
        select(list, 1);
        box(list, 1).performClick(); // unselected again: no row is checked
        assertFalse(box(list, 0).isSelected() || box(list, 1).isSelected());
        click(list, R.id.delete_selected_item);
        click(list, R.id.set_default);
        // A real sleep followed by idling the main looper gives any request started by the two
        // taps time to return and post its callbacks. A toast or a backend change would then show
        // up in the assertions below.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals("沪C11111 默认,沪C22222", held());
        // The asserting helper proves that a row can still be checked after being unchecked.
        select(list, 1);
    }

    /** Logs a new user in with these cars, then opens 我的车辆 from the home menu. */
    private ActivityController<MyCarManagerActivity> carList(String... cars) throws Exception {
        if (userId == null) {
            userId = loginNewUser().getUserID();
        }
        for (String car : cars) {
            post(Interface.AddCar, "UserID", userId, "CarNo", car);
        }
        // Counted from the backend after seeding, so it includes any cars a test added before
        // calling this helper.
        final int count = cars().size();
        HomeActivity home = start(HomeActivity.class);
        ((ListView) home.findViewById(R.id.id_listview_categories)).performItemClick(null, 2, 2);
        // Position 2 of the home menu opens the car list. The started intent is taken rather than
        // launched, so the screen can be built with a controller that the caller can pause and
        // resume.
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(MyCarManagerActivity.class.getName(), intent.getComponent().getClassName());
        final ActivityController<MyCarManagerActivity> screen = Robolectric.buildActivity(MyCarManagerActivity.class, intent).setup();
        // The list count includes two entries besides the cars, one of them the header row; with
        // two cars the wait ends at a count of 4.
        waitUntil(() -> list(screen.get()).getCount() == count + 2);
        return screen;
    }

    private JSONArray cars() {
        // Result holds the cars in the order the backend returns them.
        return JSON.parseObject(post(Interface.GetCarList, "UserID", userId)).getJSONArray("Result");
    }

    /** The cars the backend holds, as the list shows them. */
    private String held() {
        StringBuilder s = new StringBuilder();
        JSONArray cars = cars();
        for (int i = 0; i < cars.size(); i++) {
            s.append(i > 0 ? "," : "").append(cars.getJSONObject(i).getString("CarNo"));
            // A car is marked default only when CarIfDefault is the string "1"; any other value,
            // or no value, adds nothing.
            s.append("1".equals(cars.getJSONObject(i).getString("CarIfDefault")) ? " 默认" : "");
        }
        return s.toString();
    }

    private static ListView list(MyCarManagerActivity screen) {
        return ((PullToRefreshListView) screen.findViewById(R.id.car_maneger_listview)).getRefreshableView();
    }

    /** Row i after the list has been laid out (the header is child 0). */
    private static View row(MyCarManagerActivity screen, int i) {
        // Advancing the main looper by 50 ms lets pending layout and adapter updates run before a
        // child is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        // getChildAt returns only laid-out children, so this can be null for rows not yet drawn.
        return list(screen).getChildAt(i + 1);
    }

    /** Taps the row's check box; the list redraws with it checked. */
    private static void select(MyCarManagerActivity screen, int i) {
        box(screen, i).performClick();
        assertTrue(box(screen, i).isSelected());
    }

    private static View box(MyCarManagerActivity screen, int i) {
        return row(screen, i).findViewById(R.id.checkBox);
    }

    /** The rows as the user sees them: the number, and 默认 where the mark shows. */
    private static String cars(MyCarManagerActivity screen) {
        StringBuilder s = new StringBuilder();
        // Subtracting 2 drops the header and the other extra entry counted in carList.
        for (int i = 0; i < list(screen).getCount() - 2; i++) {
            View row = row(screen, i);
            if (row == null || row.findViewById(R.id.car_name) == null) {
                return ""; // the list has not laid out its new rows yet
            }
            s.append(i > 0 ? "," : "").append(((TextView) row.findViewById(R.id.car_name)).getText());
            // isShown also requires every ancestor to be visible, so a hidden parent makes the row
            // read as not default.
            s.append(row.findViewById(R.id.selected_red).isShown() ? " 默认" : "");
        }
        return s.toString();
    }
}
