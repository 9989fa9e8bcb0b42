package com.ixtalor.sdk.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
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

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

/** ClientRequest against the stand-in: threads, codes, HTTP and network failures, cancel, upload. */
@RunWith(RobolectricTestRunner.class)
public class ClientRequestTest {
    private BackendStandIn server;

    /** Records which callback ran, how often, and on which thread prepare (parse) ran. */
    private abstract static class Recorder<R> implements Callback.PrepareCallback<String, R> {
        volatile Thread prepareThread;
        volatile int calls;
        volatile R result;
        volatile Throwable error;
        volatile Callback.CancelledException cancelled;
        volatile boolean onMain;

        @Override
        public R prepare(String raw) throws Throwable {
            prepareThread = Thread.currentThread();
            return parse(raw);
        }

        abstract R parse(String raw) throws Throwable;

        @Override
        public void onSuccess(R r) {
            result = r;
            done();
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            error = ex;
            done();
        }

        @Override
        public void onCancelled(Callback.CancelledException cex) {
            cancelled = cex;
            done();
        }

        private void done() {
            onMain = Looper.myLooper() == Looper.getMainLooper();
            calls++;
        }

        void await() {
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
        server = BackendStandIn.start(0);
        HostConstants.initUrl(server.baseUrl());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void successParsesOffTheMainThreadAndAnswersOnIt() {
        Recorder<ResultBody<Account>> r = accountRecorder();
        ClientRequest.with().post(HostConstants.userLogin, login("123456"), r);
        r.await();
        assertNotSame(Looper.getMainLooper().getThread(), r.prepareThread);
        assertEquals(1, r.result.getCode());
        assertEquals("player01", r.result.getData().getUsername());
        assertTrue(r.result.getData().getToken().length() > 0);
    }

    @Test
    public void errorCodesReachOnSuccess() {
        Recorder<ResultBody<Account>> wrong = accountRecorder();
        ClientRequest.with().post(HostConstants.userLogin, login("654321"), wrong);
        wrong.await();
        assertEquals(0, wrong.result.getCode());
        assertNull(wrong.result.getData());

        Map<String, String> params = new HashMap<>();
        params.put("token", "unknown");
        Recorder<ResultBody<Account>> expired = accountRecorder();
        ClientRequest.with().post(HostConstants.getUserInfo, params, expired);
        expired.await();
        assertEquals(1001, expired.result.getCode());
    }

    @Test
    public void httpAndNetworkFailuresAreReadableHttpExceptions() {
        Recorder<ResultBody<Account>> notFound = accountRecorder();
        ClientRequest.with().post(server.baseUrl() + "/noSuchEndpoint", login("123456"), notFound);
        notFound.await();
        assertTrue(notFound.error instanceof HttpException);
        assertEquals(404, ((HttpException) notFound.error).getCode());
        assertTrue(notFound.error.getMessage().contains("404"));

        String url = HostConstants.userLogin;
        server.stop();
        Recorder<ResultBody<Account>> down = accountRecorder();
        ClientRequest.with().post(url, login("123456"), down);
        down.await();
        assertTrue(down.error instanceof HttpException);
        assertNotNull(down.error.getMessage());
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
        ClientRequest.with().post(HostConstants.userLogin, login("123456"), r);
        r.await();
        assertSame(boom, r.error);
    }

    @Test
    public void cancelGivesOnlyOnCancelled() {
        Recorder<ResultBody<Account>> r = accountRecorder();
        ClientRequest.Cancelable request = ClientRequest.with().post(HostConstants.userLogin, login("123456"), r);
        request.cancel();
        r.await();
        assertNotNull(r.cancelled);
        assertNull(r.result);
        assertTrue(request.isCancelled());
    }

    @Test
    public void uploadSendsTheFileAsMultipartWithTheToken() throws Exception {
        String token;
        synchronized (server.state()) {
            token = server.state().issueToken(server.state().users.get("player01"));
        }
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "avatar.png");
        FileOutputStream out = new FileOutputStream(file);
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', 0, 1, 2, (byte) 0xFF});
        out.close();
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        Recorder<JSONObject> r = new Recorder<JSONObject>() {
            @Override
            JSONObject parse(String raw) throws Throwable {
                return new JSONObject(raw);
            }
        };
        ClientRequest.with().upload(params, file, r);
        r.await();
        assertEquals(1, r.result.getInt("code"));
        JSONArray urls = r.result.getJSONArray("data");
        String name = urls.getString(0).substring(urls.getString(0).lastIndexOf('/') + 1);
        synchronized (server.state()) {
            byte[] stored = server.state().files.get(name);
            assertEquals(8, stored.length);
            assertEquals((byte) 0xFF, stored[7]);
        }
    }
}
