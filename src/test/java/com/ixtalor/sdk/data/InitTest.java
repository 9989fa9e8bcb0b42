/*
 * Checks XTSDKApi.register end to end with a TestHost on TestHost.PORT. The server's update record
 * is set first, and register is then given the named option asset. The test waits until both the
 * init callback has fired and a MsgAlertDialog is showing, and then checks that the endpoint
 * addresses were built on this server's base URL.
 */
package com.ixtalor.sdk.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.ixtalor.sdk.TestHost;
import com.ixtalor.sdk.open.XTSDKApi;
import com.ixtalor.sdk.open.api.OnInitCallbacks;
import com.ixtalor.sdk.ui.common.MsgAlertDialog;
import com.ixtalor.sdk.ui.data.api.HostConstants;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Initialisation as far as the data layer goes: option asset, base address, update check. */
@RunWith(RobolectricTestRunner.class)
public class InitTest {
    private TestHost host;

    @Before
    public void setUp() {
        host = TestHost.create(TestHost.PORT);
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void registerWithTheAssetSetsTheBaseAndOffersAnUpdate() throws Exception {
        // The server state is locked on the state object itself, as every test here does when it
        // touches that state from the test thread.
        synchronized (host.server.state()) {
            host.server.state().update = new JSONObject().put("version", "2.2.0")
                    .put("content", "修复若干问题").put("url", "http://127.0.0.1/app.apk");
        }
        final String[] result = {null};
        XTSDKApi.with().register(host.activity, "xtsdk_option.json", new OnInitCallbacks() {
            @Override
            public void onInitSuccess() {
                result[0] = "ok";
            }

            @Override
            public void onInitFailure(String msg) {
                result[0] = msg;
            }
        });
        TestHost.idleUntil(new TestHost.Condition() {
            @Override
            public boolean met() {
                // Waits for both results, since the init callback and the update dialog can arrive
                // in either order.
                return result[0] != null && host.activity.getFragmentManager()
                        .findFragmentByTag(MsgAlertDialog.class.getSimpleName()) != null;
            }
        }, 5000);
        assertEquals("ok", result[0]);
        // getSubList is used to prove that the base address from the asset reached HostConstants
        // and matches this server.
        assertEquals(host.server.baseUrl() + "/getSubList", HostConstants.getSubList);
        assertNotNull("update offered", host.activity.getFragmentManager()
                .findFragmentByTag(MsgAlertDialog.class.getSimpleName()));
    }
}
