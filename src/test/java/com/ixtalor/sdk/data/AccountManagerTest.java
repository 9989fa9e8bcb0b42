/*
 * Exercises the AccountManager singleton with account and sub-account data built from JSON.
 * modifyAccount must rewrite only the named fields, and a saved sub-account must be visible inside
 * its save callback and must outlive clearing the main account. Both tests share the one instance
 * from AccountManager.with(). setUp therefore clears both stores first, so that anything one test
 * saved cannot show up in the other.
 */
package com.ixtalor.sdk.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.ixtalor.sdk.core.callback.OnConsumer;
import com.ixtalor.sdk.core.util.KeyValue;
import com.ixtalor.sdk.ui.data.db.AccountManager;
import com.ixtalor.sdk.ui.data.model.Account;
import com.ixtalor.sdk.ui.data.model.SecondaryAccountLoginResult;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** AccountManager's account update and sub-account rules. */
@RunWith(RobolectricTestRunner.class)
public class AccountManagerTest {
    /**
     * Also reached by a fresh AccountManager.with() call inside the callback of the second test,
     * and that assertion only passes when both calls see the same store.
     */
    private final AccountManager manager = AccountManager.with();

    @Before
    public void setUp() {
        manager.clearAccount();
        manager.clearSecondaryAccount();
    }

    /**
     * Builds a main account with id 7, the given token and id_card_status 1; because real_name is
     * empty, the account starts as not real-name authenticated, as the first assertion of
     * modifyAccountRewritesNamedFields expects.
     */
    private static Account account(String token) throws Exception {
        return Account.parse(new JSONObject().put("id", 7).put("token", token).put("username", "player01")
                .put("mobile", "").put("security_code", 0).put("real_name", "").put("id_card_status", 1));
    }

    private static SecondaryAccountLoginResult sub(String uid) throws Exception {
        // Wraps the uid in a code 1 login response so the parser yields data, with the play token
        // derived as pt- plus the uid: 10102 gives pt-10102.
        return SecondaryAccountLoginResult.format("{\"code\":1,\"data\":{\"uid\":\"" + uid
                + "\",\"nickname\":\"小号一\",\"user_play_token\":\"pt-" + uid + "\",\"first_time\":\"0\"}}").getData();
    }

    @Test
    public void modifyAccountRewritesNamedFields() throws Exception {
        manager.saveAccount(account("tk1"));
        assertFalse(manager.isRealNameAuth());
        // Only these keys may change; the token tk1 from saveAccount must survive, which the last
        // assertion checks.
        manager.modifyAccount(new KeyValue("real_name", "张三"), new KeyValue("id_card", "110101199003077777"),
                new KeyValue("pi", "pi1"), new KeyValue("id_card_status", 0), new KeyValue("is_report", 1));
        Account account = manager.getAccount();
        assertTrue(manager.isRealNameAuth());
        assertEquals("110101199003077777", manager.getIdCard());
        assertEquals("pi1", account.getPi());
        assertEquals(0, account.getIdCardStatus());
        assertEquals("tk1", account.getToken());
    }

    @Test
    public void subAccountIsSavedBeforeTheCallbackAndSurvivesMainAccountClear() throws Exception {
        final SecondaryAccountLoginResult[] seen = new SecondaryAccountLoginResult[2];
        final SecondaryAccountLoginResult saved = sub("10102");
        manager.saveSecondaryAccount(saved, new OnConsumer<SecondaryAccountLoginResult>() {
            @Override
            public void accept(SecondaryAccountLoginResult r) {
                seen[0] = r;
                // Reads the store from inside the callback, which proves the sub-account was saved
                // before the callback ran.
                seen[1] = AccountManager.with().getSecondaryAccount();
            }
        });
        assertSame(saved, seen[0]);
        assertEquals("10102", seen[1].getUid());
        assertEquals("pt-10102", manager.getUserPlayToken());
        assertEquals("小号一", manager.getSecondaryAccountNickname());

        manager.saveSecondaryAccount(sub("10103"));
        assertEquals("10103", manager.getUid());
        // Clearing the main account must leave the sub-account alone, so the uid still comes from
        // 10103.
        manager.clearAccount();
        assertEquals("10103", manager.getUid());
        manager.clearSecondaryAccount();
        assertNull(manager.getSecondaryAccount());
        // Once cleared, the play token reads as an empty string rather than null.
        assertEquals("", manager.getUserPlayToken());
    }
}
