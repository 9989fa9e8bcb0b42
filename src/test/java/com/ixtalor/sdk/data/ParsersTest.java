package com.ixtalor.sdk.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.util.Pair;

import com.ixtalor.sdk.ui.data.api.HostConstants;
import com.ixtalor.sdk.ui.data.api.ResultBody;
import com.ixtalor.sdk.ui.data.model.CouponList;
import com.ixtalor.sdk.ui.data.model.FeedBackList;
import com.ixtalor.sdk.ui.data.model.GamePropOrder;
import com.ixtalor.sdk.ui.data.model.GameRechargeUseVoucher;
import com.ixtalor.sdk.ui.data.model.OrderPayMerged;
import com.ixtalor.sdk.ui.data.model.PayMethodOptions;
import com.ixtalor.sdk.ui.data.model.SecondaryAccount;
import com.ixtalor.sdk.ui.data.model.SecondaryAccountLoginResult;
import com.ixtalor.sdk.ui.data.model.WalletRecordList;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The parsers' rules: code 1 against other codes, missing lists and data, key spellings. */
@RunWith(RobolectricTestRunner.class)
public class ParsersTest {

    @Test
    public void resultBodyFormatKeepsRawDataAndToleratesNone() throws Exception {
        ResultBody<String> withData = ResultBody.format("{\"code\":1,\"msg\":\"ok\",\"data\":{\"a\":1}}");
        assertEquals(1, withData.getCode());
        assertEquals("{\"a\":1}", withData.getData());
        ResultBody<String> without = ResultBody.format("{\"code\":1001,\"msg\":\"expired\"}");
        assertEquals(1001, without.getCode());
        assertEquals("expired", without.getMsg());
        assertNull(without.getData());
        assertNull(ResultBody.format("{\"code\":0,\"data\":null}").getData());
    }

    @Test
    public void listParsersGiveEmptyListOnCodeOneAndNoDataOtherwise() throws Exception {
        ResultBody<List<CouponList>> missingList = CouponList.format("{\"code\":1,\"msg\":\"\",\"data\":{}}");
        assertNotNull(missingList.getData());
        assertTrue(missingList.getData().isEmpty());
        ResultBody<List<WalletRecordList>> noData = WalletRecordList.format("{\"code\":1,\"msg\":\"\"}");
        assertTrue(noData.getData().isEmpty());
        ResultBody<List<CouponList>> expired = CouponList.format(
                "{\"code\":1001,\"msg\":\"x\",\"data\":{\"list\":[{\"id\":1}]}}");
        assertEquals(1001, expired.getCode());
        assertNull(expired.getData());

        List<CouponList> coupons = CouponList.format("{\"code\":1,\"data\":{\"list\":[{\"id\":7,\"name\":\"满6减1\","
                + "\"amount\":\"1.00\",\"condition\":\"满6元可用\",\"endtime\":\"99\"}]}}").getData();
        assertEquals(7, coupons.get(0).getId());
        assertEquals("1.00", coupons.get(0).getAmount());
        assertEquals("满6元可用", coupons.get(0).getCondition());
        assertEquals("99", coupons.get(0).getEndTime());

        FeedBackList reply = FeedBackList.format("{\"code\":1,\"data\":{\"list\":[{\"id\":3,\"reply\":\"ok\","
                + "\"images\":[\"http://x/a.png\"],\"is_read\":1}]}}").getData().get(0);
        assertEquals("ok", reply.getReply());
        assertEquals("http://x/a.png", reply.getImages().get(0));
        assertTrue(reply.isRead());
    }

    @Test
    public void secondaryAccountsAndDefault() throws Exception {
        ResultBody<Pair<List<SecondaryAccount>, Integer>> result = SecondaryAccount.format("{\"code\":1,\"data\":{\"list\":["
                + "{\"id\":1,\"uid\":\"u1\",\"nickname\":\"a\",\"is_default\":0,\"status\":1},"
                + "{\"id\":2,\"uid\":\"u2\",\"nickname\":\"b\",\"is_default\":1,\"status\":0}]}}");
        // first_user_play missing: 0, never null (it is unboxed by the caller)
        assertEquals(Integer.valueOf(0), result.getData().second);
        assertEquals("u2", SecondaryAccount.getDefaultAccount(result.getData().first).getUid());
        assertEquals("u2", SecondaryAccount.formatAccountList(result.getData().first).get(0).getUid());
        assertEquals(0, result.getData().first.get(1).getStatus());
        assertNull(SecondaryAccount.getDefaultAccount(result.getData().first.subList(0, 1)));
        assertNull(SecondaryAccount.format("{\"code\":0,\"msg\":\"暂无小号\"}").getData());
        assertTrue(SecondaryAccount.format("{\"code\":1,\"data\":{}}").getData().first.isEmpty());
    }

    @Test
    public void subAccountLoginCodeTwoCarriesAnIntegerFirstTime() throws Exception {
        ResultBody<SecondaryAccountLoginResult> notOpen = SecondaryAccountLoginResult.format(
                "{\"code\":2,\"msg\":\"未开服\",\"data\":{\"first_time\":1767225600}}");
        assertEquals(2, notOpen.getCode());
        assertEquals(1767225600, (int) Integer.valueOf(notOpen.getData().getFirstTime()));
        assertEquals("0", SecondaryAccountLoginResult.format(
                "{\"code\":2,\"data\":{\"first_time\":\"soon\"}}").getData().getFirstTime());
        SecondaryAccountLoginResult ok = SecondaryAccountLoginResult.format(
                "{\"code\":1,\"data\":{\"uid\":\"u1\",\"nickname\":\"n\",\"user_play_token\":\"pt\"}}").getData();
        assertEquals("pt", ok.getUserPlayToken());
    }

    @Test
    public void orderAndPayMethods() throws Exception {
        GamePropOrder order = GamePropOrder.format("{\"code\":1,\"data\":{\"ordernumber\":\"N1\",\"app_discount\":8,"
                + "\"pay_list\":[{\"pay_code\":\"alipay\",\"pay_status\":1},{\"pay_code\":\"wxpay\",\"pay_status\":false}]}}")
                .getData();
        assertEquals("N1", order.getOrderNumber());
        assertEquals("8", order.getAppDiscount().getValue());
        assertTrue(order.getPayList().get(0).isPayStatus());
        assertFalse(order.getPayList().get(1).isPayStatus());
        assertTrue(order.getPayListExtend().isEmpty());
        assertNull(GamePropOrder.format("{\"code\":301,\"msg\":\"请先实名\"}").getData());

        PayMethodOptions options = PayMethodOptions.format("{\"code\":1,\"data\":{\"pay_list\":"
                + "[{\"pay_code\":\"alipay\",\"pay_status\":true}]}}").getData();
        assertEquals("alipay", options.getPayList().get(0).getPayCode());

        ResultBody<Pair<Integer, List<GameRechargeUseVoucher>>> vouchers =
                GameRechargeUseVoucher.format("{\"code\":1,\"msg\":\"\"}");
        assertEquals(Integer.valueOf(0), vouchers.getData().first);
        assertNull(GameRechargeUseVoucher.format("{\"code\":1001}").getData());

        Map<String, OrderPayMerged> merged = new LinkedHashMap<>();
        merged.put("couponpay", OrderPayMerged.create("couponpay", "5.0", "12"));
        merged.put("alipay", OrderPayMerged.create("alipay", "1.0"));
        JSONArray payList = new JSONArray(OrderPayMerged.toConverter(merged));
        assertEquals("12", payList.getJSONObject(0).getString("id"));
        assertEquals("alipay", payList.getJSONObject(1).getString("pay_code"));
        assertFalse(payList.getJSONObject(1).has("id"));
    }

    @Test
    public void initUrlRebuildsEveryEndpointField() throws Exception {
        HostConstants.initUrl(" 10.0.2.2:8080/ ");
        int count = 0;
        for (Field field : HostConstants.class.getDeclaredFields()) {
            int mod = field.getModifiers();
            if (Modifier.isStatic(mod) && field.getType() == String.class) {
                assertFalse(field.getName(), Modifier.isFinal(mod));
                assertEquals("http://10.0.2.2:8080/" + field.getName(), field.get(null));
                count++;
            }
        }
        assertTrue(count >= 41);
        HostConstants.initUrl("https://api.example.com");
        assertEquals("https://api.example.com/real_report", HostConstants.real_report);
    }
}
