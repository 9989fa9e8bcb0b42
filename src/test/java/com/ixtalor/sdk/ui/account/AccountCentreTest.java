/*
 * Exercises the account centre panels reached through MenuHost: each test logs a player in, opens
 * AccountFragment, drives a panel by typing into and clicking its views, and checks a change in up
 * to three places, the page's labels, the server's user record in menu.user and the Account that
 * AccountManager stores. Where the same button is pressed twice, later() moves the clock between
 * presses. Rejected input is checked through the toast text and by the records staying as they
 * were. The head-icon test reuses CommonJobsTest.Gallery for the pick and writes the crop output
 * itself.
 */
package com.ixtalor.sdk.ui.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Switch;
import android.widget.TextView;

import com.ixtalor.sdk.TestHost;
import com.ixtalor.sdk.core.util.PreferencesHelper;
import com.ixtalor.sdk.open.XTSDKApi;
import com.ixtalor.sdk.ui.CommonJobsTest;
import com.ixtalor.sdk.ui.auth.TokenExceedAlertDialog;
import com.ixtalor.sdk.ui.data.db.AccountManager;
import com.ixtalor.sdk.ui.data.model.Account;
import com.ixtalor.sdk.ui.menu.MenuHost;
import com.ixtalor.sdk.ui.picture.PictureSelectorDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.TimeUnit;

/** The account centre panels, each writing the stored account before the page rereads it. */
@RunWith(RobolectricTestRunner.class)
public class AccountCentreTest {
    /**
     * Null when a test does not log in through MenuHost, hence the guard in tearDown.
     */
    private MenuHost menu;

    @After
    public void tearDown() {
        if (menu != null) menu.stop();
    }

    @Test
    public void newPlayerSetsNicknameMobilePayPasswordRealNameAndPassword() {
        // player02 starts with no mobile, real name or pay password, as the three labels confirm.
        menu = MenuHost.login("player02");
        AccountFragment account = menu.openMenu();
        assertEquals("未绑定", MenuHost.text(account, "tv_bind_flag"));
        assertEquals("去填写", MenuHost.text(account, "tv_verified_flag"));
        assertEquals("未设置", MenuHost.text(account, "tv_set_level2_password_flag"));

        // nickname
        TestHost.click(account, "xt_tv_nick_name");
        ModifyNickNameDialog nickDialog = menu.waitFor(ModifyNickNameDialog.class);
        MenuHost.type(nickDialog, "modify_nickname_edit", "青云客");
        TestHost.click(nickDialog, "modify_nickname_confirm");
        // The new nickname is checked on the page, on the server record and in the stored account.
        MenuHost.waitText(account, "xt_tv_nick_name", "青云客");
        assertEquals("青云客", menu.user.nickname);
        assertEquals("青云客", AccountManager.with().getAccount().getNickname());

        // the pay password needs a bound mobile first
        TestHost.click(account, "xt_rl_set_level2_password");
        // The pay-password entry only shows a toast while no mobile is bound; no panel opens.
        assertEquals("请先绑定手机号", MenuHost.waitToast("请先绑定手机号"));
        assertNull(menu.find(SettingSecurityCodeFragment.class));

        // bind mobile: code sent, then bound
        TestHost.click(account, "xt_rl_binding_phone");
        BindMobileFragment bind = menu.waitFor(BindMobileFragment.class);
        // The bind panel is shown inside account_container, which turns visible here and hidden
        // again once binding succeeds.
        assertTrue(MenuHost.visible(account, "account_container"));
        MenuHost.type(bind, "bind_mobile_phone", "13900000002");
        TextView send = TestHost.view(bind, "bind_mobile_send_code");
        send.performClick();
        assertFalse(send.isEnabled()); // while the request is in flight
        MenuHost.waitToast("验证码已发送");
        // After the reply the button is enabled again and its label is reset.
        assertTrue(send.isEnabled());
        assertEquals("获取验证码", send.getText().toString());
        // The code comes from the server's record of codes sent to that number.
        MenuHost.type(bind, "bind_mobile_code", menu.state.smsCodes.get("13900000002"));
        TestHost.click(bind, "bind_mobile_submit");
        MenuHost.waitText(account, "tv_bind_flag", "已绑定");
        assertFalse(MenuHost.visible(account, "account_container"));
        assertEquals("13900000002", menu.user.mobile);
        assertTrue(AccountManager.with().hasMobile());

        // pay password
        TestHost.click(account, "xt_rl_set_level2_password");
        SettingSecurityCodeFragment security = menu.waitFor(SettingSecurityCodeFragment.class);
        // The same number receives a new code for the pay password, read afresh from smsCodes
        // below.
        TestHost.click(security, "setting_security_code_send");
        MenuHost.waitToast("验证码已发送");
        MenuHost.type(security, "setting_security_code_code", menu.state.smsCodes.get("13900000002"));
        MenuHost.type(security, "setting_security_code_password", "654321");
        MenuHost.type(security, "setting_security_code_confirm", "654321");
        TestHost.click(security, "setting_security_code_submit");
        MenuHost.waitText(account, "tv_set_level2_password_flag", "已设置");
        assertEquals("654321", menu.user.payPassword);
        assertTrue(AccountManager.with().hasSecurityCode());

        // real name
        TestHost.click(account, "xt_rl_verified");
        RealNameAuthFragment realName = menu.waitFor(RealNameAuthFragment.class);
        // The space in the typed name is expected to be gone on the server record.
        MenuHost.type(realName, "real_name_auth_name", "李 四");
        MenuHost.type(realName, "real_name_auth_id_card", "110105199003071239");
        TestHost.click(realName, "real_name_auth_submit");
        MenuHost.waitText(account, "tv_verified_flag", "已填写");
        assertEquals("李四", menu.user.realName);
        Account stored = AccountManager.with().getAccount();
        assertEquals("110105199003071239", stored.getIdCard());
        // The stored account must hold the server's pi value after verification.
        assertEquals(menu.user.pi, stored.getPi());

        // login password
        TestHost.click(account, "xt_rl_update_password");
        ModifyPasswordFragment password = menu.waitFor(ModifyPasswordFragment.class);
        // The old password must match the one the server holds for player02.
        MenuHost.type(password, "modify_password_old", "123456");
        MenuHost.type(password, "modify_password_new", "abcdef");
        MenuHost.type(password, "modify_password_confirm", "abcdef");
        TestHost.click(password, "modify_password_submit");
        // On success the panel closes, and the server holds the new password.
        menu.waitGone(ModifyPasswordFragment.class);
        assertEquals("abcdef", menu.user.password);

        // auto-login switch is stored per account id
        TestHost.<Switch>view(account, "xt_sw_auto_login").setChecked(false);
        // The default of true makes the check fail unless false was actually written under the
        // account id key.
        assertFalse(PreferencesHelper.getDefault().getBoolean(String.valueOf(menu.user.id), true));
    }

    /** The account centre shown with no account stored (as initData allows): the switch still turns. */
    @Test
    public void autoLoginSwitchWithoutAStoredAccount() {
        // TestHost.start() does not log in, so AccountManager holds no account when the fragment
        // loads.
        TestHost host = TestHost.start();
        try {
            AccountFragment account = new AccountFragment();
            host.activity.getFragmentManager().beginTransaction().add(android.R.id.content, account).commit();
            TestHost.idle();
            Switch autoLogin = TestHost.view(account, "xt_sw_auto_login");
            // Starting from whichever state the switch shows, the toggle must take effect and
            // leave the fragment attached.
            boolean checked = autoLogin.isChecked();
            autoLogin.setChecked(!checked);
            assertEquals(!checked, autoLogin.isChecked());
            assertTrue(account.isAdded());
        } finally {
            host.stop();
        }
    }

    @Test
    public void emptyOrWrongFieldsKeepThePanelOpen() {
        menu = MenuHost.login("player01");
        AccountFragment account = menu.openMenu();

        // The password panel is tried in three steps, each rejected for its own reason: empty old
        // password, mismatched new ones, then a wrong old one.
        TestHost.click(account, "xt_rl_update_password");
        ModifyPasswordFragment password = menu.waitFor(ModifyPasswordFragment.class);
        TestHost.click(password, "modify_password_submit");
        assertEquals("原密码不能为空！", MenuHost.waitToast("原密码不能为空！"));
        MenuHost.type(password, "modify_password_old", "000000");
        MenuHost.type(password, "modify_password_new", "abcdef");
        MenuHost.type(password, "modify_password_confirm", "abcdeg");
        later();
        TestHost.click(password, "modify_password_submit");
        assertEquals("两次输入的新密码不一致", MenuHost.waitToast("两次输入的新密码不一致"));
        MenuHost.type(password, "modify_password_confirm", "abcdef");
        later();
        TestHost.click(password, "modify_password_submit");
        assertEquals("原密码错误", MenuHost.waitToast("原密码错误"));
        assertNotNull(menu.find(ModifyPasswordFragment.class));
        // None of the rejected attempts changes the server's password.
        assertEquals("123456", menu.user.password);

        // an already verified account sees its real name read-only
        TestHost.click(account, "xt_rl_verified");
        RealNameAuthFragment realName = menu.waitFor(RealNameAuthFragment.class);
        assertFalse(MenuHost.visible(realName, "real_name_auth_submit"));
        // The stored name is shown masked.
        assertEquals("张**", MenuHost.text(realName, "real_name_auth_name"));

        // a wrong SMS code does not bind
        TestHost.click(account, "xt_rl_binding_phone");
        BindMobileFragment bind = menu.waitFor(BindMobileFragment.class);
        // A seven-digit number is rejected locally before any code is sent.
        MenuHost.type(bind, "bind_mobile_phone", "1390000");
        TestHost.click(bind, "bind_mobile_send_code");
        assertEquals("请输入正确的手机号", MenuHost.waitToast("请输入正确的手机号"));
        // A valid number with an empty code is rejected before the wrong-code attempt reaches the
        // server.
        MenuHost.type(bind, "bind_mobile_phone", "13900000009");
        TestHost.click(bind, "bind_mobile_submit");
        assertEquals("验证码不能为空！", MenuHost.waitToast("验证码不能为空！"));
        MenuHost.type(bind, "bind_mobile_code", "999999");
        later();
        TestHost.click(bind, "bind_mobile_submit");
        assertEquals("验证码错误", MenuHost.waitToast("验证码错误"));
        // The mobile stays unchanged both on the server and in the stored account.
        assertEquals("13800000001", menu.user.mobile);
        assertEquals("13800000001", AccountManager.with().getAccount().getMobile());
    }

    @Test
    public void expiredTokenShowsTheTokenDialogAndStoresNothing() {
        menu = MenuHost.login("player01");
        AccountFragment account = menu.openMenu();
        synchronized (menu.state) {
            // Clearing every token under the lock makes the next authenticated request fail.
            menu.state.tokens.clear();
        }
        TestHost.click(account, "xt_tv_nick_name");
        ModifyNickNameDialog nickDialog = menu.waitFor(ModifyNickNameDialog.class);
        // An empty nickname is rejected with a toast before any request is made.
        TestHost.click(nickDialog, "modify_nickname_confirm");
        assertEquals("昵称不能为空！", MenuHost.waitToast("昵称不能为空！"));
        MenuHost.type(nickDialog, "modify_nickname_edit", "改不了");
        later();
        TestHost.click(nickDialog, "modify_nickname_confirm");
        // The failed token opens the token dialog, and the old nickname is kept everywhere.
        assertNotNull(menu.waitFor(TokenExceedAlertDialog.class));
        assertEquals("玩家01", menu.user.nickname);
        assertEquals("玩家01", AccountManager.with().getAccount().getNickname());
        assertEquals("玩家01", MenuHost.text(account, "xt_tv_nick_name"));
    }

    /** Head icon: gallery, crop, LuBan, upload, uploadPortrait. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void headIconUploadsTheCroppedPictureAsPortrait() throws Exception {
        menu = MenuHost.login("player01");
        AccountFragment account = menu.openMenu();
        Robolectric.setupContentProvider(CommonJobsTest.Gallery.class, "xt.test.gallery");
        File picked = new File(Environment.getExternalStorageDirectory(), "DCIM/avatar.jpg");
        // The result of mkdirs is not checked; the write below fails if the folder is missing.
        picked.getParentFile().mkdirs();
        // noise: over LuBan's 100 KB floor, so it is recompressed
        int[] pixels = new int[400 * 400];
        // Random opaque colours keep the 400 by 400 JPEG at quality 100 large, which the final
        // size comparison relies on.
        for (int i = 0; i < pixels.length; i++) pixels[i] = 0xFF000000 | (int) (Math.random() * 0xFFFFFF);
        FileOutputStream out = new FileOutputStream(picked);
        Bitmap.createBitmap(pixels, 400, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 100, out);
        out.close();
        CommonJobsTest.Gallery.path = picked.getPath();
        Activity activity = menu.host.activity;
        // Granting storage permissions up front keeps the SDK from asking for them.
        shadowOf(activity.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);

        TestHost.click(account, "xt_iv_head_icon");
        TestHost.click(menu.waitFor(PictureSelectorDialog.class), "picture_selector_gallery");
        // The request code is passed back unchanged so the SDK can match the pick result.
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        XTSDKApi.with().onActivityResult(activity, pick.requestCode, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://xt.test.gallery/images/1")));
        // the crop app writes where it is asked to
        ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        // EXTRA_OUTPUT names the file the SDK reads the cropped picture from.
        Uri output = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Files.copy(picked.toPath(), Paths.get(output.getPath()), StandardCopyOption.REPLACE_EXISTING);
        XTSDKApi.with().onActivityResult(activity, crop.requestCode, Activity.RESULT_OK, new Intent());

        // The wait's result is not asserted; if the portrait never arrives, the prefix check below
        // fails instead.
        TestHost.idleUntil(new TestHost.Condition() {
            @Override
            public boolean met() {
                return !menu.user.portrait.isEmpty();
            }
        }, 5000);
        // The portrait URL is the server's base URL, then /files/, then the key under which
        // state.files holds the upload.
        String prefix = menu.host.server.baseUrl() + "/files/";
        assertTrue(menu.user.portrait, menu.user.portrait.startsWith(prefix));
        byte[] stored = menu.state.files.get(menu.user.portrait.substring(prefix.length()));
        // An upload smaller than the picked file shows the picture was recompressed before it was
        // sent.
        assertTrue(stored.length > 0 && stored.length < picked.length());
    }

    /** Moves the clock past the single-click guard of a button pressed before. */
    private static void later() {
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }
}
