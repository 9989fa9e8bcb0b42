/*
 * Feeds literal JSON responses to ResultBody.format, SecondaryAccount.format and
 * SecondaryAccountLoginResult.format. It checks how each parser treats the code, a missing or null
 * data member, a missing list, and a value of the wrong type. The static helpers getDefaultAccount
 * and formatAccountList are run on the parsed list to fix which entry counts as the default and
 * that the default comes first.
 */
package com.ixtalor.sdk.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.util.Pair;

import com.ixtalor.sdk.ui.data.api.ResultBody;
import com.ixtalor.sdk.ui.data.model.SecondaryAccount;
import com.ixtalor.sdk.ui.data.model.SecondaryAccountLoginResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The parsers' rules: code 1 against other codes, missing lists and data, key spellings. */
@RunWith(RobolectricTestRunner.class)
public class ParsersTest {

    @Test
    public void resultBodyFormatKeepsRawDataAndToleratesNone() throws Exception {
        ResultBody<String> withData = ResultBody.format("{\"code\":1,\"msg\":\"ok\",\"data\":{\"a\":1}}");
        assertEquals(1, withData.getCode());
        // The data object comes back as its raw JSON text, not as a parsed object.
        assertEquals("{\"a\":1}", withData.getData());
        ResultBody<String> without = ResultBody.format("{\"code\":1001,\"msg\":\"expired\"}");
        assertEquals(1001, without.getCode());
        assertEquals("expired", without.getMsg());
        assertNull(without.getData());
        // A JSON null data member gives null, the same as a missing one.
        assertNull(ResultBody.format("{\"code\":0,\"data\":null}").getData());
    }

    @Test
    public void secondaryAccountsAndDefault() throws Exception {
        ResultBody<Pair<List<SecondaryAccount>, Integer>> result = SecondaryAccount.format("{\"code\":1,\"data\":{\"list\":["
                + "{\"id\":1,\"uid\":\"u1\",\"nickname\":\"a\",\"is_default\":0,\"status\":1},"
                + "{\"id\":2,\"uid\":\"u2\",\"nickname\":\"b\",\"is_default\":1,\"status\":0}]}}");
        // first_user_play missing: 0, never null (it is unboxed by the caller)
        assertEquals(Integer.valueOf(0), result.getData().second);
        // u2 carries is_default 1, so it is the default, and formatAccountList moves it to the
        // front although it is second in the input.
        assertEquals("u2", SecondaryAccount.getDefaultAccount(result.getData().first).getUid());
        assertEquals("u2", SecondaryAccount.formatAccountList(result.getData().first).get(0).getUid());
        // status is kept as given: u2 has status 0 and is still the default.
        assertEquals(0, result.getData().first.get(1).getStatus());
        // With only u1, whose is_default is 0, there is no default and null comes back.
        assertNull(SecondaryAccount.getDefaultAccount(result.getData().first.subList(0, 1)));
        // A code 0 body without data yields null data rather than an empty pair.
        assertNull(SecondaryAccount.format("{\"code\":0,\"msg\":\"暂无小号\"}").getData());
        // Code 1 with an empty data object still yields a pair, and its list is empty rather than
        // null.
        assertTrue(SecondaryAccount.format("{\"code\":1,\"data\":{}}").getData().first.isEmpty());
    }

    @Test
    public void subAccountLoginCodeTwoCarriesAnIntegerFirstTime() throws Exception {
        ResultBody<SecondaryAccountLoginResult> notOpen = SecondaryAccountLoginResult.format(
                "{\"code\":2,\"msg\":\"未开服\",\"data\":{\"first_time\":1767225600}}");
        assertEquals(2, notOpen.getCode());
        // Under code 2, a numeric first_time comes back as the string of that integer, which
        // parses back to the same value.
        assertEquals(1767225600, (int) Integer.valueOf(notOpen.getData().getFirstTime()));
        assertEquals("0", SecondaryAccountLoginResult.format(
                "{\"code\":2,\"data\":{\"first_time\":\"soon\"}}").getData().getFirstTime());
        SecondaryAccountLoginResult ok = SecondaryAccountLoginResult.format(
                "{\"code\":1,\"data\":{\"uid\":\"u1\",\"nickname\":\"n\",\"user_play_token\":\"pt\"}}").getData();
        // user_play_token is read under that key even when first_time is absent.
        assertEquals("pt", ok.getUserPlayToken());
    }
}
