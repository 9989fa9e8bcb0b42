/*
 * Stand-in for the SDK's backend service (messages and rebates), which can't be had here.
 * Built with the tests only; no part of the SDK.
 */
package com.ixtalor.sdk.stub;

import static com.ixtalor.sdk.stub.BackendStandIn.fail;
import static com.ixtalor.sdk.stub.BackendStandIn.ok;
import static com.ixtalor.sdk.stub.BackendStandIn.page;

import org.json.JSONObject;

import java.util.List;

/**
 * The rebate list, and the read reports of the activity and reply details.
 */
final class StandInRebateRoutes {

    static void register(final BackendStandIn s) {
        final StandInState st = s.state();

        // data {list}; a record with a received application is "under review" (status 1).
        s.route("/getRebateList", new BackendStandIn.UserRoute() {
            @Override
            protected Object handle(BackendStandIn.Request r, StandInState.User user) throws Exception {
                return ok(new JSONObject().put("list", page(st.rebates, r.param("page"))));
            }
        });
        s.route("/getSysActivityDet", markRead(st.activities));
        s.route("/getFeedBackDet", markRead(st.replies));
    }

    /** token + id: the item becomes read, so total - readTotal of its list goes down. */
    private static BackendStandIn.Route markRead(final List<JSONObject> items) {
        return new BackendStandIn.UserRoute() {
            @Override
            protected Object handle(BackendStandIn.Request r, StandInState.User user) throws Exception {
                JSONObject item = StandInMsgRoutes.find(items, r.param("id"));
                if (item == null) return fail("消息不存在");
                item.put("is_read", 1);
                return ok(item);
            }
        };
    }

    private StandInRebateRoutes() {
    }
}
