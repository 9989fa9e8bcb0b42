/*
 * Drives ClientRequest.post against a BackendStandIn started in setUp with port 0, with the
 * HostConstants endpoints pointed at its base address. Each test posts a login map through a
 * Recorder and waits for exactly one terminal callback on the main looper. It then inspects the
 * recorded error: a 404 from an unknown path, a failed connection after the server stops, and an
 * exception thrown from prepare.
 */
package com.ixtalor.sdk.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.ixtalor.sdk.TestHost;
import com.ixtalor.sdk.core.callback.Callback;
import com.ixtalor.sdk.core.ex.HttpException;
import com.ixtalor.sdk.stub.BackendStandIn;
import com.ixtalor.sdk.ui.data.api.ClientRequest;
import com.ixtalor.sdk.ui.data.api.HostConstants;
import com.ixtalor.sdk.ui.data.api.ResultBody;
import com.ixtalor.sdk.ui.data.model.Account;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

/** ClientRequest against the stand-in: HTTP and network failures and a failing parse reach onError once, on the main thread. */
@RunWith(RobolectricTestRunner.class)
public class ClientRequestTest {
    private BackendStandIn server;

    /** Records which callback ran, how often, and whether on the main thread. */
    private abstract static class Recorder<R> implements Callback.PrepareCallback<String, R> {
        /**
         * Written by whichever thread delivers the callback and read on the test thread by await,
         * hence the three fields are volatile.
         */
        volatile int calls;
        volatile Throwable error;
        volatile boolean onMain;

        @Override
        public R prepare(String raw) throws Throwable {
            // Runs the subclass parser; anything it throws must come back through onError, which
            // aThrowingPrepareReachesOnError checks.
            return parse(raw);
        }

        abstract R parse(String raw) throws Throwable;

        @Override
        public void onSuccess(R r) {
            done();
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            error = ex;
            done();
        }

        @Override
        public void onCancelled(Callback.CancelledException cex) {
            done();
        }

        private void done() {
            // Set on every callback, so after one call it tells whether that call ran on the main
            // looper, which await then requires.
            onMain = Looper.myLooper() == Looper.getMainLooper();
            calls++;
        }

        void await() {
            // Pumps the main looper for up to 5000 ms until any one of onSuccess, onError or
            // onCancelled has counted.
            TestHost.idleUntil(new TestHost.Condition() {
                @Override
                public boolean met() {
                    return calls > 0;
                }
            }, 5000);
            // no second callback arrives later
            TestHost.idleUntil(new TestHost.Condition() {
                @Override
                public boolean met() {
                    // Never satisfied, so this waits out the full 150 ms, giving a duplicate
                    // callback time to arrive before calls is checked against 1.
                    return false;
                }
            }, 150);
            assertEquals(1, calls);
            assertTrue(onMain);
        }
    }

    private static Recorder<ResultBody<Account>> accountRecorder() {
        return new Recorder<ResultBody<Account>>() {
            @Override
            ResultBody<Account> parse(String raw) throws Throwable {
                return Account.format(raw);
            }
        };
    }

    private static Map<String, String> login(String password) {
        Map<String, String> params = new HashMap<>();
        params.put("username", "player01");
        params.put("password", password);
        return params;
    }

    @Before
    public void setUp() {
        // Port 0 leaves the choice of port to start; the real address comes from baseUrl, and
        // initUrl builds endpoint addresses such as userLogin on it.
        server = BackendStandIn.start(0);
        HostConstants.initUrl(server.baseUrl());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void httpAndNetworkFailuresAreReadableHttpExceptions() {
        Recorder<ResultBody<Account>> notFound = accountRecorder();
        ClientRequest.with().post(server.baseUrl() + "/noSuchEndpoint", login("123456"), notFound);
        notFound.await();
        assertTrue(notFound.error instanceof HttpException);
        assertEquals(404, ((HttpException) notFound.error).getCode());
        assertTrue(notFound.error.getMessage().contains("404"));

        // Read before stopping, so the post goes to a known endpoint on a server that no longer
        // listens.
        String url = HostConstants.userLogin;
        server.stop();
        Recorder<ResultBody<Account>> down = accountRecorder();
        ClientRequest.with().post(url, login("123456"), down);
        down.await();
        assertTrue(down.error instanceof HttpException);
        assertNotNull(down.error.getMessage());
        // Restarted so tearDown has a running server to stop.
        server = BackendStandIn.start(0);
    }

    @Test
    public void aThrowingPrepareReachesOnError() {
        final IllegalStateException boom = new IllegalStateException("bad json");
        Recorder<Object> r = new Recorder<Object>() {
            @Override
            Object parse(String raw) {
                throw boom;
            }
        };
        // The endpoint is one the server serves, so the only error expected is the one thrown by
        // parse.
        ClientRequest.with().post(HostConstants.userLogin, login("123456"), r);
        r.await();
        // assertSame requires the very exception parse threw, not a wrapper around it.
        assertSame(boom, r.error);
    }
}
