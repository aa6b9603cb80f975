/*
 * Exercises the home screen as a fresh process sees it: the carousel, the six-item grid, the
 * notice bar, the update offer, the left menu with its login gating, and the standalone login
 * dialog. Most tests start HomeActivity logged out and check what each tap opens, using
 * Robolectric's record of started activities. Where a login is needed, the test either logs a new
 * user in through a helper or goes through the real login screen and hands its result back to
 * home. The notice test points a static endpoint at a local server and restores it afterwards.
 */
package com.lorlaren.granity.app;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorlaren.granity.app.activity.AboutGranityActivity;
import com.lorlaren.granity.app.activity.HelpActivity;
import com.lorlaren.granity.app.activity.HomeActivity;
import com.lorlaren.granity.app.activity.LoginActivity;
import com.lorlaren.granity.app.activity.MineActivity;
import com.lorlaren.granity.app.activity.MyCarManagerActivity;
import com.lorlaren.granity.app.activity.MyOrdersListActivity;
import com.lorlaren.granity.app.activity.ParkListActivity;
import com.lorlaren.granity.app.api.Interface;
import com.lorlaren.granity.app.fragment.dialog.LoginDialogFragment;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Start, about, help, the left menu and the login dialog. */
public class HomeTest extends UiTestBase {

    @Test
    public void startShowsCarouselGridNoticeAndOffersUpdate() throws Exception {
        final HomeActivity home = start(HomeActivity.class);
        // The notice text comes from the backend reply, so the test waits for it instead of
        // reading it right after start.
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(home, R.id.id_act_main_notice_info).equals("新天地停车场收费标准调整公告");
            }
        });
        // The pager is child 0 of the carousel container, and three pages are expected.
        ViewPager pager = (ViewPager) ((android.view.ViewGroup) home.findViewById(R.id.id_act_main_cycle_img)).getChildAt(0);
        assertEquals(3, pager.getAdapter().getCount());
        GridView grid = (GridView) home.findViewById(R.id.id_act_main_gv);
        String[] labels = {"车位预定", "预定查询", "月租延期", "时租缴费", "物业缴费", "帮助"};
        assertEquals(labels.length, grid.getAdapter().getCount());
        for (int i = 0; i < labels.length; i++) {
            // The grid adapter's items are the label strings themselves, in this order.
            assertEquals(labels[i], grid.getAdapter().getItem(i));
        }
        // The update dialog appears asynchronously after start, so the test waits until it is
        // showing before reading its title.
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
                return dialog != null && dialog.isShowing();
            }
        });
        AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("发现新版本 1.1", shadowOf(update).getTitle().toString());
        // Accepting the update starts an ACTION_VIEW intent; only its action is asserted below.
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        Intent download = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
    }

    @Test
    public void noticeBarShowsNoDataForReplyWithoutNotice() throws Exception {
        // Interface.GetTopNotice is a mutable static field. The original value is kept and
        // restored in finally, or later tests would call the stopped server.
        String top = Interface.GetTopNotice;
        // One body is not JSON at all and the other is JSON without a notice; both must end in
        // 暂无数据.
        for (String body : new String[] {"<html>网络维护中</html>", "{\"Message\":\"维护中\"}"}) {
            HttpServer page = serve(body);
            Interface.GetTopNotice = url(page);
            try {
                HomeActivity home = start(HomeActivity.class);
                waitUntil(() -> text(home, R.id.id_act_main_notice_info).equals("暂无数据"));
            } finally {
                Interface.GetTopNotice = top;
                // stop(0) closes the server without waiting for open exchanges.
                page.stop(0);
            }
        }
    }

    @Test
    public void gridItemsNeedLoginOrAreClosedOrOpenHelp() throws Exception {
        HomeActivity home = start(HomeActivity.class);
        GridView grid = (GridView) home.findViewById(R.id.id_act_main_gv);
        grid.performItemClick(null, 0, 0);
        // Positions 0 and 1 refuse a logged-out user with two different toasts and start nothing.
        assertEquals("亲，您还没有登录,无法预订车位", ShadowToast.getTextOfLatestToast());
        grid.performItemClick(null, 1, 1);
        assertEquals("亲，您还没有登录,无法查询", ShadowToast.getTextOfLatestToast());
        for (int pos = 2; pos <= 4; pos++) {
            // The three closed positions show the same text, so toasts are cleared first to make
            // each assertion see the toast from this tap.
            ShadowToast.reset();
            grid.performItemClick(null, pos, pos);
            assertEquals("暂未开通", ShadowToast.getTextOfLatestToast());
        }
        // Nothing has been started up to here; the help item is the first to open a screen.
        assertEquals(null, shadowOf(home).getNextStartedActivity());

        grid.performItemClick(null, 5, 5);
        HelpActivity help = next(home, HelpActivity.class);
        assertEquals("帮助", text(help, R.id.top_middle));

        // The grid checks login at tap time, so the same grid opens screens once a user is logged
        // in, without restarting home.
        loginNewUser();
        grid.performItemClick(null, 0, 0);
        assertEquals(ParkListActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        grid.performItemClick(null, 1, 1);
        assertEquals(MyOrdersListActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aboutFromMenuShowsSquareImage() {
        HomeActivity home = start(HomeActivity.class);
        // Position 3 of the left menu opens the about screen.
        menuItem(home, 3);
        AboutGranityActivity about = next(home, AboutGranityActivity.class);
        assertEquals("关于", text(about, R.id.top_middle));
        ImageView image = (ImageView) about.findViewById(R.id.about_bg);
        // The image's layout params are expected to hold a positive width and an equal height.
        assertTrue(image.getLayoutParams().width > 0);
        assertEquals(image.getLayoutParams().width, image.getLayoutParams().height);
    }

    @Test
    public void menuAsksLoggedOutUserToLogInThenShowsNumber() throws Exception {
        // Built with a controller so home can be paused while the login screen is in front and
        // resumed afterwards.
        ActivityController<HomeActivity> homeScreen = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = homeScreen.get();
        click(home, R.id.id_act_main_menu_btn);
        View menu = home.findViewById(R.id.id_left_menu_frame);
        assertTrue(menu.isShown());
        assertEquals("请先登录", text(home, R.id.id_menu_user_phone));
        // the four labels stand out from the menu's background
        ListView items = (ListView) home.findViewById(R.id.id_listview_categories);
        // The menu background is a ColorDrawable, and each label's text colour must differ from
        // it.
        int background = ((ColorDrawable) menu.getBackground()).getColor();
        for (int i = 0; i < 4; i++) {
            // The views come straight from the adapter, so the labels are checked without laying
            // the list out.
            TextView label = (TextView) items.getAdapter().getView(i, null, items).findViewById(R.id.id_item_txt);
            assertTrue(label.getText().length() > 0);
            assertNotEquals(background, label.getCurrentTextColor());
        }

        // For a logged-out user, position 2 shows a dialog instead of starting the car list.
        menuItem(home, 2);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("亲，您还没有登录噢", shadowOf(ask).getMessage().toString());
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        // peek leaves the intent queued for next() below. It is kept so the login result can be
        // routed back to home.
        Intent loginIntent = shadowOf(home).peekNextStartedActivityForResult().intent;
        final LoginActivity login = next(home, LoginActivity.class);
        homeScreen.pause();

        String phone = newPhone();
        // The user is registered through the backend, then logged in through the login screen's
        // own fields.
        post(com.lorlaren.granity.app.api.Interface.Register, "UserName", phone, "UserPassword", "pw1");
        type(login, R.id.id_act_login_username, phone);
        type(login, R.id.id_act_login_password, "pw1");
        click(login, R.id.id_act_login_login_btn);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return login.isFinishing();
            }
        });
        // Robolectric does not deliver the result by itself. receiveResult hands the login
        // screen's code and data to home, which then shows the phone number.
        shadowOf(home).receiveResult(loginIntent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        assertEquals(phone, text(home, R.id.id_menu_user_phone));
        homeScreen.resume();

        // logged in, the same items open their screens
        menuItem(home, 2);
        assertEquals(MyCarManagerActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        menuItem(home, 1);
        assertEquals(MineActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        // Once the user is logged in, tapping the menu head also opens the mine screen.
        click(home, R.id.id_menu_head);
        assertEquals(MineActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void loginDialogOpensLogin() {
        MineActivity mine = start(MineActivity.class);
        LoginDialogFragment dialog = new LoginDialogFragment();
        dialog.show(mine.getFragmentManager(), "login");
        // Showing a DialogFragment commits a fragment transaction that runs later on the main
        // thread, so the looper is idled before the dialog's button is clicked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        next(mine, LoginActivity.class);
    }

    /**
     * Taps a left-menu item, passing the same number as both position and id.
     */
    private static void menuItem(HomeActivity home, int pos) {
        ListView items = (ListView) home.findViewById(R.id.id_listview_categories);
        items.performItemClick(null, pos, pos);
    }
}
