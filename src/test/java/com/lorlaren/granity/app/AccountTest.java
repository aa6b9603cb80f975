/*
 * Robolectric tests that drive the account screens end to end against the Interface endpoints:
 * registration, login, logout, the profile and its editing, and password change. Each test reaches
 * a screen by the user's own clicks from HomeActivity or MineActivity. It then checks toasts,
 * whether the screen finishes, the user held in SystemContext, and what a fresh login returns.
 * Typing, clicking, waiting and starting screens come from UiTestBase. The private helpers here
 * only chain those steps for one screen.
 */
package com.lorlaren.granity.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.GridView;
import android.widget.ListView;

import com.lorlaren.granity.app.activity.*;
import com.lorlaren.granity.app.api.Interface;
import com.lorlaren.granity.app.bean.UserDataInfoBean;
import com.lorlaren.granity.app.systemcontext.SystemContext;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Register, log in, log out, profile, profile edit and change password. */
public class AccountTest extends UiTestBase {

    @Test
    public void registerFromLoginScreen() throws Exception {
        // The Intent that opened RegisterActivity is reused, so each pass starts the screen
        // exactly as the login screen did.
        Intent asked = register().getIntent();
        for (boolean turn : new boolean[] {false, true}) { // the user leaves, or turns the phone, while it registers
            ActivityController<RegisterActivity> screen = Robolectric.buildActivity(RegisterActivity.class, asked).setup();
            RegisterActivity reg = screen.get();
            String phone = newPhone();
            type(reg, R.id.id_act_register_username, phone);
            type(reg, R.id.id_act_register_password, "pw2");
            type(reg, R.id.id_act_register_pwd_re, "pw2");
            // Earlier toasts are cleared so the one checked afterwards can only come from this
            // tap.
            ShadowToast.reset();
            reg.findViewById(R.id.id_act_register_register_btn).performClick();
            if (turn) {
                // recreate swaps in a new Activity instance while reg still refers to the old one,
                // and that old one is expected to finish.
                screen.recreate();
            } else {
                // Pausing, saving state and stopping mimic leaving the app, so the reply arrives
                // after state has been saved.
                screen.pause().saveInstanceState(new Bundle()).stop();
            }
            waitForToast("注册成功");
            assertTrue(reg.isFinishing());
            // The lookup uses screen.get(), the current instance, so after a rebuild no restored
            // Loading dialog may remain.
            assertNull(screen.get().getFragmentManager().findFragmentByTag("Loading"));
            // A real login with the new number shows the account exists on the server, not only
            // that a toast appeared.
            assertEquals(phone, loginAs(phone, "pw2").getUserName());
        }
    }

    @Test
    public void registerRefusesBadNumberMismatchAndTakenNumber() throws Exception {
        RegisterActivity reg = register();
        // A five-digit number fails the phone check locally, so the toast can be read at once.
        fillRegister(reg, "12345", "a", "a");
        assertEquals("请输入合法的手机号", ShadowToast.getTextOfLatestToast());
        // A fresh valid number isolates the mismatch check.
        fillRegister(reg, newPhone(), "a", "b");
        assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
        // 13800000000 already has an account, as profileShowsNameSexPhoneAddress also logs into
        // it. This refusal comes from the server, so the test waits for it.
        fillRegister(reg, "13800000000", "a", "a");
        waitForToast("该手机号已注册");
        // A refused registration leaves the form open for correction.
        assertFalse(reg.isFinishing());
    }

    @Test
    public void loginFromMineStoresUserAndMineShowsNumber() throws Exception {
        MineActivity mine = mine();
        assertEquals("请先登录", text(mine, R.id.id_frag_mine_btn));
        click(mine, R.id.id_frag_mine_btn);
        // The start-for-result Intent is kept so the login's result can be handed back to
        // MineActivity below.
        Intent asked = shadowOf(mine).peekNextStartedActivityForResult().intent;
        LoginActivity login = next(mine, LoginActivity.class);
        String phone = newPhone();
        // The account is created by a direct POST, so this test depends only on the login screen,
        // not on the register screen.
        post(Interface.Register, "UserName", phone, "UserPassword", "pw3");
        login(login, phone, "pw3");
        waitUntil(login::isFinishing);
        assertEquals(phone, SystemContext.getInstance().getExtUserVo().getUserName());
        // No stored preference value may equal the password.
        assertFalse(SystemContext.getInstance().getSharedPreferences().getAll().containsValue("pw3"));
        // Robolectric does not pass activity results back on its own, so the login's result code
        // and data are delivered to MineActivity by hand.
        shadowOf(mine).receiveResult(asked, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        assertEquals(phone, text(mine, R.id.id_frag_mine_btn));
        // Once logged in, the two items lead to the profile screen and the password screen.
        click(mine, R.id.id_frag_mine_item_one);
        next(mine, MyInfoActivity.class);
        click(mine, R.id.id_frag_mine_item_two);
        next(mine, ChangePasswordActivity.class);
    }

    @Test
    public void loginRefusesBadNumberEmptyAndWrongPassword() throws Exception {
        LoginActivity login = start(LoginActivity.class);
        // Ten digits, one short of a mobile number.
        login(login, "1380000000", "123456");
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        // A password of one space counts as empty.
        login(login, "13800000000", " ");
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        login(login, "13800000000", "wrong");
        waitForToast("用户名或密码错误");
        assertFalse(login.isFinishing());
        // A failed login must leave no user in SystemContext.
        assertNull(SystemContext.getInstance().getExtUserVo());
    }

    @Test
    public void logoutFromMineShowsLoggedOutEverywhere() {
        String phone = loginNewUser().getUserName();
        MineActivity mine = mine();
        assertEquals(phone, text(mine, R.id.id_frag_mine_btn));
        // Logout clears both the in-memory user and the uid preference, then lands on
        // HomeActivity.
        click(mine, R.id.id_act_mine_exit_btn);
        assertNull(SystemContext.getInstance().getExtUserVo());
        assertFalse(SystemContext.getInstance().getSharedPreferences().contains("uid"));
        HomeActivity home = next(mine, HomeActivity.class);
        assertEquals("请先登录", text(home, R.id.id_menu_user_phone));
        ((GridView) home.findViewById(R.id.id_act_main_gv)).performItemClick(null, 0, 0);
        // While logged out, tapping the first grid item only shows this toast.
        assertEquals("亲，您还没有登录,无法预订车位", ShadowToast.getTextOfLatestToast());
        // A newly opened MineActivity must also show the logged-out label.
        assertEquals("请先登录", text(mine(), R.id.id_frag_mine_btn));
    }

    @Test
    public void profileShowsNameSexPhoneAddress() {
        // The expected name, sex and address are the profile already stored for this existing
        // account.
        loginAs("13800000000", "123456");
        MineActivity mine = mine();
        click(mine, R.id.id_frag_mine_item_one);
        MyInfoActivity info = next(mine, MyInfoActivity.class);
        assertEquals("张三", text(info, R.id.id_act_my_info_name));
        assertEquals("男", text(info, R.id.id_act_my_info_sex));
        assertEquals("13800000000", text(info, R.id.id_act_my_info_phone));
        assertEquals("上海市黄浦区", text(info, R.id.id_act_my_info_address));
    }

    @Test
    public void profileEditIsSavedAndShown() throws Exception {
        String phone = loginNewUser().getUserName();
        MineActivity mine = mine();
        // For a logged-in user the head button opens the profile rather than the login screen.
        click(mine, R.id.id_frag_mine_btn);
        MyInfoActivity info = next(mine, MyInfoActivity.class);
        // A new account has no real name and shows 未填写.
        assertEquals("未填写", text(info, R.id.id_act_my_info_name));
        click(info, R.id.id_top_bar_right);
        Intent asked = shadowOf(info).peekNextStartedActivityForResult().intent;
        ChangeInfoActivity edit = next(info, ChangeInfoActivity.class);
        // The phone is shown on the edit screen; only name, sex and address are typed.
        assertEquals(phone, text(edit, R.id.id_act_change_info_phone));
        type(edit, R.id.id_act_change_info_name, "李四");
        type(edit, R.id.id_act_change_info_sex, "女");
        type(edit, R.id.id_act_change_info_address, "北京市");
        click(edit, R.id.id_top_bar_right);
        waitUntil(edit::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        // Handing back the edit result lets MyInfoActivity refresh its fields.
        shadowOf(info).receiveResult(asked, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        assertEquals("李四", text(info, R.id.id_act_my_info_name));
        assertEquals("女", text(info, R.id.id_act_my_info_sex));
        assertEquals("北京市", text(info, R.id.id_act_my_info_address));
        // Logging in again reads the profile back, so the edit must have been stored, not only
        // shown.
        UserDataInfoBean held = loginAs(phone, "123456");
        assertEquals("李四 女 北京市", held.getUserRealName() + " " + held.getUserSex() + " " + held.getUserAddress());
    }

    @Test
    public void profileEditRefusesOtherSexAndPickerSetsSex() throws Exception {
        // Without a login, saving stops at a toast and never opens the Loading dialog.
        ChangeInfoActivity loggedOut = start(ChangeInfoActivity.class);
        click(loggedOut, R.id.id_top_bar_right);
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        assertNull(loggedOut.getFragmentManager().findFragmentByTag("Loading"));

        String phone = loginNewUser().getUserName();
        ChangeInfoActivity edit = start(ChangeInfoActivity.class);
        // A typed sex other than 男 or 女 is refused before any request is made.
        type(edit, R.id.id_act_change_info_sex, "x");
        click(edit, R.id.id_top_bar_right);
        assertEquals("请输入合法的性别", ShadowToast.getTextOfLatestToast());
        assertNull(edit.getFragmentManager().findFragmentByTag("Loading"));
        assertFalse(edit.isFinishing());
        String[] sexes = {"男", "女"};
        // The picker dialog's items 0 and 1 set 男 and 女 in turn.
        for (int i = 0; i < 2; i++) {
            click(edit, R.id.id_act_change_info_sex);
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(i);
            assertEquals(sexes[i], text(edit, R.id.id_act_change_info_sex));
        }
        // Picking a sex only fills the field; nothing is saved without pressing save, so the
        // stored sex is still empty.
        assertEquals("", loginAs(phone, "123456").getUserSex());
    }

    @Test
    public void changePasswordThenOnlyNewOneLogsIn() throws Exception {
        String phone = loginNewUser().getUserName();
        MineActivity mine = mine();
        click(mine, R.id.id_frag_mine_item_two);
        ChangePasswordActivity change = next(mine, ChangePasswordActivity.class);
        // A successful change logs the user out and opens LoginActivity.
        newPassword(change, "new1", "new1");
        waitUntil(change::isFinishing);
        assertNull(SystemContext.getInstance().getExtUserVo());
        LoginActivity login = next(change, LoginActivity.class);
        // 123456 is the password the new account started with, and it is now refused.
        login(login, phone, "123456");
        waitForToast("用户名或密码错误");
        login(login, phone, "new1");
        waitUntil(login::isFinishing);
        assertEquals(phone, SystemContext.getInstance().getExtUserVo().getUserName());
    }

    @Test
    public void changePasswordRefusesEmptyAndMismatch() throws Exception {
        String phone = loginNewUser().getUserName();
        ChangePasswordActivity change = start(ChangePasswordActivity.class);
        // New passwords of only spaces count as empty.
        newPassword(change, " ", " ");
        assertEquals("新密码不能为空", ShadowToast.getTextOfLatestToast());
        newPassword(change, "abc", "abd");
        assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
        assertFalse(change.isFinishing());
        // The old password still works, so neither refused attempt changed the account.
        assertEquals(phone, loginAs(phone, "123456").getUserName());
    }

    private MineActivity mine() {
        HomeActivity home = start(HomeActivity.class);
        ((ListView) home.findViewById(R.id.id_listview_categories)).performItemClick(null, 1, 1);
        return next(home, MineActivity.class);
    }

    /** Home → menu head (logged out) → login → its top-right 注册. */
    private RegisterActivity register() {
        HomeActivity home = start(HomeActivity.class);
        click(home, R.id.id_menu_head);
        LoginActivity login = next(home, LoginActivity.class);
        click(login, R.id.id_top_bar_right);
        return next(login, RegisterActivity.class);
    }

    /**
     * Fills all three register fields and taps register. Callers read the resulting toast or wait
     * for the server themselves.
     */
    private static void fillRegister(Activity reg, String phone, String pwd, String again) {
        type(reg, R.id.id_act_register_username, phone);
        type(reg, R.id.id_act_register_password, pwd);
        type(reg, R.id.id_act_register_pwd_re, again);
        click(reg, R.id.id_act_register_register_btn);
    }

    /**
     * Types the phone and password and taps login.
     */
    private static void login(Activity login, String phone, String pwd) {
        type(login, R.id.id_act_login_username, phone);
        type(login, R.id.id_act_login_password, pwd);
        click(login, R.id.id_act_login_login_btn);
    }

    /**
     * Types the new password twice and taps the top-right save.
     */
    private static void newPassword(Activity change, String pwd, String again) {
        type(change, R.id.id_act_change_password_new_pwd, pwd);
        type(change, R.id.id_act_change_password_new_password_re, again);
        click(change, R.id.id_top_bar_right);
    }
}
