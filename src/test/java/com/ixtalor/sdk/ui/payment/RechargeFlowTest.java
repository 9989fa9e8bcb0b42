/*
 * Drives the recharge flow end to end under Robolectric against a local backend whose state lives
 * in StandInState. Each test logs a player in through MenuHost and starts a recharge with
 * startRecharge or RechargeEditDialog. It then waits for RechargeFragment to show the computed
 * amount and goes through the security code dialog and the pay method selector. The flow ends on
 * either WebPayFragment or ScanQRCodePayDialog. The shared state is read and changed only inside
 * synchronized (state) blocks, and an order becomes paid only through the test's own markPaid
 * call. Result codes from OnRechargeResultCallbacks collect in results, so a test calls waitResult
 * before asserting on them.
 */
package com.ixtalor.sdk.ui.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.ixtalor.sdk.TestHost;
import com.ixtalor.sdk.core.callback.Callback;
import com.ixtalor.sdk.open.XTSDKApi;
import com.ixtalor.sdk.open.api.OnRechargeResultCallbacks;
import com.ixtalor.sdk.open.data.OrderBody;
import com.ixtalor.sdk.stub.BackendStandIn;
import com.ixtalor.sdk.stub.StandInState;
import com.ixtalor.sdk.ui.addiction.AntiAddictionAlertDialog;
import com.ixtalor.sdk.ui.common.MsgAlertDialog;
import com.ixtalor.sdk.ui.goods.OrderCreateFailureDialog;
import com.ixtalor.sdk.ui.goods.RechargeEditDialog;
import com.ixtalor.sdk.ui.goods.RechargeFragment;
import com.ixtalor.sdk.ui.menu.MenuHost;
import com.ixtalor.sdk.ui.wallet.WalletFragment;
import com.ixtalor.sdk.ui.wallet.WalletRechargeFragment;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * XTSDKApi.recharge (→ RechargeFragment → pay) and the wallet recharge against the
 * stand-in, which leaves every order unpaid until the test itself calls markPaid.
 */
@RunWith(RobolectricTestRunner.class)
public class RechargeFlowTest {
    private MenuHost menu;
    private StandInState state;
    private StandInState.User user;
    /**
     * Result codes in arrival order: 1 where the tests expect success and 0 where they expect
     * failure. JUnit makes a new instance for each test, so the list starts empty in every test.
     */
    private final List<Integer> results = new ArrayList<>();

    @Before
    public void setUp() {
        // state and user are kept in fields because the tests change and inspect them directly on
        // the backend side.
        menu = MenuHost.login("player01");
        state = menu.state;
        user = menu.user;
    }

    @After
    public void tearDown() {
        menu.stop();
    }

    @Test
    public void recharge_paidOnWebPayPage_reportsSuccess() throws Exception {
        // With this package registered, the flow ends on WebPayFragment; the tests that skip this
        // call end on ScanQRCodePayDialog instead.
        installAlipay();
        // the example host's way in: the order typed into RechargeEditDialog goes to XTSDKApi.recharge
        RechargeEditDialog edit = RechargeEditDialog.show(menu.host.activity);
        edit.setOnPayCallback(new Callback.Callable<OrderBody>() {
            @Override
            public void call(OrderBody body) {
                XTSDKApi.with().recharge(body, resultCallbacks());
            }
        });
        // Lets the dialog show before its fields are typed into.
        TestHost.idle();
        MenuHost.type(edit, "game_order_edit_goods_name", "648元宝");
        MenuHost.type(edit, "game_order_edit_goods_price", "648");
        TestHost.click(edit, "game_order_edit_confirm");
        // Traced: 648 - 10 - 5 = 633, and taking the whole balance of 100 leaves 533.
        RechargeFragment recharge = waitAmount("￥533"); // 648 - voucher 10 - coupon 5 - balance 100
        StandInState.Order order = lastOrder();
        assertEquals("648元宝", order.goodsName);
        assertEquals("648元宝", MenuHost.text(recharge, "xt_tv_props_name"));
        assertEquals("100.00", MenuHost.text(recharge, "xt_tv_over"));
        assertEquals("-￥100", MenuHost.text(recharge, "xt_tv_over_pay_price"));

        payWithPassword(recharge, "123456");
        confirmAlipay();
        WebPayFragment web = menu.waitFor(WebPayFragment.class);
        // The order's pay list holds one entry per method sent with the pay call, so the web page
        // was reached through the Alipay method.
        assertTrue(payList(order).contains("\"alipay\""));
        menu.host.server.markPaid(order.ordernumber); // the player paid in the pay app
        // Returns the JSON the result page handed to the bridge, which must carry code 1 for a
        // paid order.
        String reported = finishWebPage(web);

        assertTrue(reported, reported.contains("\"code\":1"));
        waitResult();
        assertEquals("[1]", results.toString());
        // A successful recharge closes RechargeFragment.
        assertNull(menu.find(RechargeFragment.class));
        // The backend thread writes the same objects, so the checks hold the state's lock.
        synchronized (state) {
            assertEquals(1, order.status);
            // A signum of 0 means the balance of 100 is now exactly zero.
            assertEquals(0, user.money.signum()); // the balance part was taken
            // The voucher and the coupon that lowered the amount are both recorded as used.
            assertTrue(state.usedVouchers.contains(21));
            assertTrue(state.usedCoupons.contains(11));
        }
    }

    @Test
    public void recharge_withAppDiscount_paysAndSendsTheDiscountedRest() throws Exception {
        synchronized (state) {
            state.appDiscount = "8";
        }
        // 648 - voucher 10 - coupon 5 = 633, of which 8 tenths (506.4) are paid: 126.6 off; balance 100
        RechargeFragment recharge = open("648", "￥406.4");
        assertEquals("-￥126.6", MenuHost.text(recharge, "xt_tv_discount_price"));
        payWithPassword(recharge, "123456");
        confirmAlipay();
        // No pay app is registered here, so the QR dialog is where the pay call has already been
        // sent.
        menu.waitFor(ScanQRCodePayDialog.class);
        String sent = payList(lastOrder());
        // Each pay list entry carries pay_code and pay_amount, with the amount as a string.
        assertTrue(sent, sent.contains("{\"pay_code\":\"discountpay\",\"pay_amount\":\"126.6\"}"));
        assertTrue(sent, sent.contains("{\"pay_code\":\"alipay\",\"pay_amount\":\"406.4\"}"));
    }

    @Test
    public void recharge_voucherPayOff_stillTakesCouponAndBalance() {
        synchronized (state) {
            state.voucherPayOff = true;
        }
        // With vouchers off, only the coupon of 5 and the balance of 100 come off: 648 - 5 - 100 =
        // 543.
        RechargeFragment recharge = open("648", "￥543"); // 648 - coupon 5 - balance 100
        assertEquals("-￥100", MenuHost.text(recharge, "xt_tv_over_pay_price"));
    }

    @Test
    public void recharge_withoutPayApp_qrCodeUnpaid_thenPaidWhilePolling() throws Exception {
        // no Alipay app: the order is paid by scanning a QR code of the stand-in's pay page
        RechargeFragment recharge = open("648", "￥533");
        payWithPassword(recharge, "123456");
        confirmAlipay();
        ScanQRCodePayDialog qr = menu.waitFor(ScanQRCodePayDialog.class);
        StandInState.Order order = lastOrder();
        assertEquals("支付宝支付", MenuHost.text(qr, "scan_qr_code_pay_method_title"));
        // The QR bitmap is decoded back to text and must be the backend's pay page for this order
        // number.
        assertEquals(menu.host.server.baseUrl() + "/pay?ordernumber=" + order.ordernumber, decodeQr(qr));

        // a poll finds the order unpaid: the dialog stays, nothing is reported
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        // Lets the poll's response be handled before the dialog is checked.
        MenuHost.settle();
        assertNotNull(menu.find(ScanQRCodePayDialog.class));
        assertTrue(results.isEmpty());

        menu.host.server.markPaid(order.ordernumber);
        // The next poll now finds the order paid.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        PayCompletedAlertDialog done = menu.waitFor(PayCompletedAlertDialog.class);
        assertEquals("支付成功", MenuHost.text(done, "pay_completed_title"));
        // The result reaches the game only after the completed dialog's button is tapped.
        TestHost.click(done, "pay_completed_button");
        waitResult();
        assertEquals("[1]", results.toString());
    }

    @Test
    public void recharge_qrCodeClosedUnpaid_reportsFailure() throws Exception {
        RechargeFragment recharge = open("648", "￥533");
        payWithPassword(recharge, "123456");
        confirmAlipay();
        ScanQRCodePayDialog qr = menu.waitFor(ScanQRCodePayDialog.class);
        // Closing the dialog before payment gives the failure dialog, code 0, and an order still
        // at status 0.
        TestHost.click(qr, "scan_qr_code_close");
        PayCompletedAlertDialog done = menu.waitFor(PayCompletedAlertDialog.class);
        assertEquals("支付失败", MenuHost.text(done, "pay_completed_title"));
        TestHost.click(done, "pay_completed_button");
        waitResult();
        assertEquals("[0]", results.toString());
        assertEquals(0, lastOrder().status);
    }

    @Test
    public void recharge_qrCodeExpired_showsNotice_andKeepsTheRechargeOpen() throws Exception {
        RechargeFragment recharge = open("648", "￥533");
        payWithPassword(recharge, "123456");
        confirmAlipay();
        menu.waitFor(ScanQRCodePayDialog.class);
        // three minutes of polling without payment
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(181));
        MsgAlertDialog notice = menu.waitFor(MsgAlertDialog.class);
        assertEquals("二维码已失效，请重新支付！", MenuHost.text(notice, "msg_alert_message"));
        // Only the QR dialog closes; the recharge stays open, so the player can pay again, and no
        // result is sent.
        assertNull(menu.find(ScanQRCodePayDialog.class));
        assertNotNull(menu.find(RechargeFragment.class));
        assertTrue(results.isEmpty());
        assertEquals(0, lastOrder().status);
    }

    @Test
    public void recharge_coveredInFull_skipsPayMethods_andFollowsTheOrderState() throws Exception {
        // 6 yuan: the 10 yuan voucher covers it, so no pay method is asked for
        RechargeFragment recharge = open("6", "￥0.00");
        // Waits for the coupon list to load so payment does not start before the amount is final.
        MenuHost.waitText(recharge, "xt_tv_coupon_num", "共1张可用");
        StandInState.Order first = lastOrder();
        payWithPassword(recharge, "123456");
        waitResult();
        assertNull(menu.find(PayMethodSelectorDialog.class));
        String sent = payList(first);
        // Only the balance method is sent; no pay app method is asked for.
        assertTrue(sent, sent.contains("\"balancepay\"") && !sent.contains("\"alipay\""));
        // the stand-in settles nothing by itself: the order stays unpaid and the recharge fails
        assertEquals("[0]", results.toString());
        assertEquals(0, first.status);

        // an order that the test has marked paid needs no more payment: success without a pay page
        results.clear();
        recharge = open("6", "￥0.00");
        MenuHost.waitText(recharge, "xt_tv_coupon_num", "共1张可用");
        // Marked paid before the pay tap, so the status check right after payment finds it paid.
        menu.host.server.markPaid(lastOrder().ordernumber);
        payWithPassword(recharge, "123456");
        waitResult();
        assertEquals("[1]", results.toString());
        assertNull(menu.find(WebPayFragment.class));
        assertNull(menu.find(ScanQRCodePayDialog.class));
    }

    @Test
    public void recharge_wrongPayPassword_isRefused_andNothingIsPaid() throws Exception {
        installAlipay();
        RechargeFragment recharge = open("648", "￥533");
        payWithPassword(recharge, "654321");
        // waitToast returns the toast text it waited for.
        assertEquals("安全密码错误", MenuHost.waitToast("安全密码错误"));
        // The security code dialog stays open after a wrong password.
        SecurityPayCodeDialog dialog = menu.find(SecurityPayCodeDialog.class);
        assertNotNull(dialog);
        assertNull(menu.find(PayMethodSelectorDialog.class));
        // An empty pay list shows that no pay request reached the backend.
        assertEquals(0, lastOrder().payList.length()); // payOrderNew was never sent
        TestHost.click(dialog, "xt_tv_cancel");
        assertNotNull(menu.find(RechargeFragment.class));
        // logging out closes the open recharge without a result
        XTSDKApi.with().logout();
        menu.waitGone(RechargeFragment.class);
        assertNull(menu.find(RechargeFragment.class));
        assertTrue(results.isEmpty());
    }

    @Test
    public void recharge_antiAddictionLimitReached_showsTheAlert_andCreatesNoOrder() {
        // Reading the started activities also drains the queue, so the later check sees only
        // activities started after this point.
        assertFalse(startedAntiAddictionAlert());
        synchronized (state) {
            // a minor, on a Tuesday noon in China
            user.idCard = "110101201501010011";
            // The backend clock is in epoch milliseconds.
            state.clock = OffsetDateTime.parse("2026-03-03T12:00+08:00").toInstant().toEpochMilli();
        }
        // the next poll is minutes away (looper time does not move here): the alert comes from the recharge
        startRecharge("30");
        // idleUntil returns false if the alert has not started within 5000 ms.
        assertTrue(TestHost.idleUntil(new TestHost.Condition() {
            @Override
            public boolean met() {
                return startedAntiAddictionAlert();
            }
        }, 5000));
        // The refusal comes before any order exists, so neither the fragment nor an order is left.
        assertNull(menu.find(RechargeFragment.class));
        assertNull(lastOrder());
        assertTrue(results.isEmpty());
    }

    @Test
    public void recharge_realNameMissingOnServer_showsOrderCreateFailure() {
        OrderCreateFailureDialog failure = refusedForRealName();
        assertNull(lastOrder());
        TestHost.click(failure, "xt_tv_sure");
        waitResult();
        assertEquals("[0]", results.toString());
    }

    @Test
    public void recharge_realNameMissingOnServer_verifiedHere_sendsItAndCreatesTheOrder() {
        // Taking the verify path sends the real name; the order is then created and the usual
        // amount of 533 appears.
        TestHost.click(refusedForRealName(), "xt_tv_continue_auth");
        waitAmount("￥533");
        assertNull(menu.find(OrderCreateFailureDialog.class));
        assertEquals("张三", user.realName);
    }

    /** The server holds no real name (the player's stored account still has one): the order gets 301. */
    private OrderCreateFailureDialog refusedForRealName() {
        synchronized (state) {
            // An ID card status of 1 with an empty real name is what makes the backend refuse the
            // order.
            user.idCardStatus = 1;
            user.realName = "";
        }
        startRecharge("648");
        return menu.waitFor(OrderCreateFailureDialog.class);
    }

    /** Account centre → wallet → recharge → web pay page → order status → new balance. */
    @Test
    public void walletRecharge_paidOnWebPayPage_creditsTheWallet() throws Exception {
        installAlipay();
        // Opens the menu and taps the wallet entry.
        TestHost.click(menu.openMenu(), "xt_ll_wallet_over");
        WalletFragment wallet = menu.waitFor(WalletFragment.class);
        MenuHost.waitText(wallet, "xt_tv_over", "100.00");
        // Waits until the record list holds two rows.
        ListView records = TestHost.waitRows(TestHost.<ListView>view(wallet, "xt_wallet_list"), 2);
        // Called directly, as a scroll to the end would call it.
        wallet.onLoadmore(); // scrolled past the last record: page 2 has none
        MenuHost.settle();
        TestHost.click(wallet, "xt_tv_pay");
        WalletRechargeFragment walletRecharge = menu.waitFor(WalletRechargeFragment.class);
        // The wallet recharge opens with a default amount of 1000.00.
        assertEquals("1000.00", MenuHost.text(walletRecharge, "xt_tv_amount"));
        TestHost.click(walletRecharge, "xt_tv_pay");
        WebPayFragment web = menu.waitFor(WebPayFragment.class);
        StandInState.Order order = lastOrder();
        // Wallet orders are stored with the type "wallet", not as game orders.
        assertEquals("wallet", order.type);
        menu.host.server.markPaid(order.ordernumber);
        assertTrue(finishWebPage(web).contains("\"code\":1"));

        assertEquals("充值成功", MenuHost.waitToast("充值成功"));
        menu.waitGone(WalletRechargeFragment.class);
        // Traced: the balance of 100 plus the 1000 recharged gives 1100.00.
        MenuHost.waitText(wallet, "xt_tv_over", "1100.00");
        assertEquals("1100.00", MenuHost.text(wallet, "xt_tv_over"));
        // The reload asks for page one again, which now holds the new record.
        TestHost.waitRows(records, 3); // page one again, with the recharge's record
    }

    @Test
    public void walletRecharge_beforeTheBalanceCame_opensWithoutIt() {
        // This route replaces the wallet info call with a failure whose message becomes the toast.
        menu.host.server.route("/getWalletUserInfo", new BackendStandIn.Route() {
            @Override
            public Object handle(BackendStandIn.Request r) {
                return BackendStandIn.fail("钱包维护中");
            }
        });
        TestHost.click(menu.openMenu(), "xt_ll_wallet_over");
        WalletFragment wallet = menu.waitFor(WalletFragment.class);
        MenuHost.waitToast("钱包维护中");
        TestHost.click(wallet, "xt_tv_pay");
        WalletRechargeFragment walletRecharge = menu.waitFor(WalletRechargeFragment.class);
        // The balance never arrived, so the field stays empty instead of showing 0.
        assertEquals("", MenuHost.text(walletRecharge, "xt_tv_current_balance"));
    }

    // ------------------------------------------------------------------ helpers

    private void startRecharge(String price) {
        // The price feeds both the description and the BigDecimal price.
        OrderBody body = new OrderBody();
        body.setProductName("元宝");
        body.setProductDesc(price + "元宝");
        body.setProductPrice(new BigDecimal(price));
        // nanoTime gives each call its own CP number, so two recharges in one test do not share
        // one.
        body.setCpNumber("cp" + System.nanoTime());
        XTSDKApi.with().recharge(body, resultCallbacks());
    }

    private OnRechargeResultCallbacks resultCallbacks() {
        return new OnRechargeResultCallbacks() {
            @Override
            public void onResult(int code) {
                // Fails if the callback runs off the main looper.
                assertSame(Looper.getMainLooper(), Looper.myLooper()); // the game hears it on its main thread
                results.add(code);
            }
        };
    }

    /** Opens the recharge and waits until the order, vouchers and coupons have set the amount to pay. */
    private RechargeFragment open(String price, String amountToPay) {
        startRecharge(price);
        return waitAmount(amountToPay);
    }

    private RechargeFragment waitAmount(String amountToPay) {
        RechargeFragment recharge = menu.waitFor(RechargeFragment.class);
        // Waits for the text first, then asserts, so a timeout shows up as an assertion failure
        // with the values.
        MenuHost.waitText(recharge, "xt_tv_pay_amount", amountToPay);
        assertEquals(amountToPay, MenuHost.text(recharge, "xt_tv_pay_amount"));
        // The amount can only be shown once an order exists on the backend.
        assertNotNull(lastOrder());
        return recharge;
    }

    /** Taps pay, waits for the security code dialog and submits the password. */
    private void payWithPassword(RechargeFragment recharge, String password) {
        TestHost.click(recharge, "xt_tv_pay");
        SecurityPayCodeDialog code = menu.waitFor(SecurityPayCodeDialog.class);
        // The password goes straight into the input view's text.
        TestHost.<TextView>view(code, "xt_custom_pwd_input").setText(password);
        TestHost.click(code, "xt_tv_submit");
    }

    /** Alipay is the method checked by default in the selector. */
    private void confirmAlipay() {
        PayMethodSelectorDialog methods = menu.waitFor(PayMethodSelectorDialog.class);
        TestHost.click(methods, "pay_method_confirm");
    }

    /**
     * Does what the served pay page does in a browser: follows its "paid" link to the result page,
     * whose script reports through the "android" bridge and confirms. Returns what it reported.
     */
    private String finishWebPage(WebPayFragment web) throws Exception {
        WebView webView = TestHost.view(web, "xt_pay_web_view");
        String html = shadowOf(webView).getLastLoadData().data;
        // Captures the absolute payResult URL, with its order number, from the served pay page.
        Matcher link = Pattern.compile("href=\"(http[^\"]+/payResult\\?ordernumber=[^\"]+)\"").matcher(html);
        assertTrue(html, link.find());
        // The pay page must define JSMethod for the bridge flow to apply.
        assertTrue(html.contains("function JSMethod"));
        // Fetches the result page over HTTP from the backend, as a browser would follow the link.
        String page = get(link.group(1));
        // Captures the single-quoted argument that the page's script passes to android.payRes.
        Matcher script = Pattern.compile("android\\.payRes\\('([^']*)'\\)").matcher(page);
        assertTrue(page, script.find());
        assertTrue(page, page.contains("android.payResConfirm()"));
        // The fragment registers its bridge under the name "android", which the page's script
        // uses.
        final WebPayFragment.JavaScriptInterface bridge =
                (WebPayFragment.JavaScriptInterface) shadowOf(webView).getJavascriptInterface("android");
        final String reported = script.group(1);
        // the page's script reaches the bridge on a thread of the WebView's own
        Thread bridgeThread = new Thread(new Runnable() {
            @Override
            public void run() {
                bridge.payRes(reported);
                bridge.payResConfirm();
            }
        });
        // join waits until both bridge calls return, and only then does idle run what they posted
        // to the main thread.
        bridgeThread.start();
        bridgeThread.join();
        TestHost.idle();
        return reported;
    }

    private static String get(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // The loop ends when read returns -1 at the end of the stream.
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            // Decoded as UTF-8 because the page text is Chinese.
            return out.toString("UTF-8");
        } finally {
            // The connection is released even when reading fails.
            connection.disconnect();
        }
    }

    private static String decodeQr(ScanQRCodePayDialog qr) throws Exception {
        ImageView view = TestHost.view(qr, "scan_qr_code");
        // The QR image is expected to be set as a BitmapDrawable.
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        // Copies the ARGB pixels row by row, with the bitmap's width as the stride.
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)));
        // decode throws if no QR code is found, which fails the test.
        return new QRCodeReader().decode(image).getText();
    }

    private void waitResult() {
        // Waits up to 5000 ms and does not fail on timeout; callers assert on results afterwards.
        TestHost.idleUntil(new TestHost.Condition() {
            @Override
            public boolean met() {
                return !results.isEmpty();
            }
        }, 5000);
    }

    private StandInState.Order lastOrder() {
        synchronized (state) {
            StandInState.Order last = null;
            // Keeps the last value in the map's iteration order; returns null when there are no
            // orders.
            for (StandInState.Order order : state.orders.values()) last = order;
            return last;
        }
    }

    private String payList(StandInState.Order order) {
        // The list is read under the lock because the backend thread fills it.
        synchronized (state) {
            JSONArray list = order.payList;
            return list.toString();
        }
    }

    private static void installAlipay() {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.eg.android.AlipayGphone";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        // After this, the package manager reports the package as installed to the code under test.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    private static boolean startedAntiAddictionAlert() {
        // Each getNextStartedActivity call removes that intent from the queue, and the loop stops
        // at the first match.
        for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            if (intent.getComponent() != null
                    && AntiAddictionAlertDialog.class.getName().equals(intent.getComponent().getClassName())) {
                return true;
            }
        }
        return false;
    }
}
