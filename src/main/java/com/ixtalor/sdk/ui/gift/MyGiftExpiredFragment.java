/*
 * Lists the user's gifts of request type "1" in a pull-to-refresh, load-more list. The same
 * viewRefreshState field steers both the page number sent and how the reply is applied: the first
 * load and a refresh replace the adapter content, while load-more appends to it. A first load that
 * comes back empty swaps the list for a no-data message. Without a login token, initData shows the
 * token dialog and never requests.
 */
package com.ixtalor.sdk.ui.gift;

import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtalor.sdk.core.base.BaseFragment;
import com.ixtalor.sdk.core.callback.Callback;
import com.ixtalor.sdk.core.util.PagingHelper;
import com.ixtalor.sdk.core.util.TextHelper;
import com.ixtalor.sdk.core.util.ViewRefreshState;
import com.ixtalor.sdk.core.widget.refresh.RefreshViewLayout;
import com.ixtalor.sdk.core.widget.refresh.api.RefreshLayout;
import com.ixtalor.sdk.core.widget.refresh.listener.OnRefreshLoadMoreListener;
import com.ixtalor.sdk.ui.auth.TokenExceedAlertDialog;
import com.ixtalor.sdk.ui.data.api.ClientRequest;
import com.ixtalor.sdk.ui.data.api.HostConstants;
import com.ixtalor.sdk.ui.data.api.ResultBody;
import com.ixtalor.sdk.ui.data.db.AccountManager;
import com.ixtalor.sdk.ui.data.model.GiftBean;
import com.ixtalor.sdk.ui.gift.adapter.MyGiftExpiredAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyGiftExpiredFragment extends BaseFragment implements OnRefreshLoadMoreListener {

    private RefreshViewLayout refreshViewLayout;
    private RelativeLayout layoutNoDataRoot;
    private TextView tvNoData;

    /**
     * Supplies the page number for each request from the current refresh state, following
     * PagingHelper's rules.
     */
    private final PagingHelper paging = PagingHelper.create();
    /**
     * Set just before every request and read again when its response arrives, so a newer load
     * changes what an older reply sees.
     */
    private ViewRefreshState viewRefreshState = ViewRefreshState.Default;
    /**
     * Lives as long as the fragment, which lets load-more results be appended to earlier pages.
     */
    private final MyGiftExpiredAdapter adapter = new MyGiftExpiredAdapter();

    @Override
    protected String getLayoutResName() {
        return "xt_fragment_gift_list";
    }

    @Override
    protected void initView(View view) {
        refreshViewLayout = findViewById(view, "xt_my_gift_spring");
        // Pull-down and pull-up gestures come back to onRefresh and onLoadMore here.
        refreshViewLayout.setOnRefreshLoadMoreListener(this);
        layoutNoDataRoot = findViewById(view, "xt_layout_no_data_root");
        tvNoData = findViewById(view, "xt_tv_no_data");
        ListView listView = findViewById(view, "xt_my_gift_list");
        listView.setAdapter(adapter);
    }

    @Override
    protected void initData() {
        String token = AccountManager.with().getToken();
        if (TextHelper.isEmpty(token)) {
            // Nothing is fetched in this branch, so no no-data view appears either.
            TokenExceedAlertDialog.show(getActivity());
        } else {
            // Default requests the first page and lets an empty reply show the no-data message.
            viewRefreshState = ViewRefreshState.Default;
            getGiftBoxList();
        }
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        // A refresh reloads the list and replaces its content when the server answers with code 1.
        viewRefreshState = ViewRefreshState.Refresh;
        getGiftBoxList();
    }

    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        // Load-more appends the next page's items after the current ones.
        this.viewRefreshState = ViewRefreshState.LoadMore;
        getGiftBoxList();
    }

    /**
     * 申请礼包数据
     */
    private void getGiftBoxList() {
        // Pull gestures reach this method without the empty-token check done in initData.
        String token = AccountManager.with().getToken();
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        // Type "1" selects this fragment's list from the shared gift-list endpoint;
        // MyGiftBeUsedFragment uses "2".
        params.put("type", "1");
        // The page number is derived from viewRefreshState via paging.
        params.put("page", String.valueOf(paging.getCurrentPage(viewRefreshState)));
        ClientRequest.with()
                .post(HostConstants.getMyGiftList, params,
                        new Callback.PrepareCallback<String, ResultBody<List<GiftBean>>>() {
                            @Override
                            public ResultBody<List<GiftBean>> prepare(String rawResult) throws Throwable {
                                final JSONObject jsonObject = new JSONObject(rawResult);
                                final int code = jsonObject.optInt("code");
                                final String msg = jsonObject.optString("msg");
                                final ResultBody<List<GiftBean>> body;
                                // For code 1, the absence of data or of its list both give an
                                // empty item list rather than null; other codes carry only code
                                // and msg.
                                if (code == 1) {
                                    JSONObject jsonData = jsonObject.optJSONObject("data");
                                    JSONArray listArray = jsonData != null ? jsonData.optJSONArray("list") : new JSONArray();
                                    List<GiftBean> listData = new ArrayList<>();
                                    for (int i = 0, size = listArray != null ? listArray.length() : 0; i < size; i++) {
                                        GiftBean data = new GiftBean();
                                        JSONObject jsonItem = listArray.optJSONObject(i);
                                        data.setId(jsonItem.optInt("id"));
                                        data.setName(jsonItem.optString("name"));
                                        data.setGame_icon(jsonItem.optString("icon"));
                                        data.setGame_name(jsonItem.optString("gamename"));
                                        data.setKey(jsonItem.optString("key"));
                                        data.setStarttime(jsonItem.optString("starttime"));
                                        data.setEndtime(jsonItem.optString("endtime"));
                                        data.setGame_id(jsonItem.optInt("game_id"));
                                        data.setInstructions(jsonItem.optString("Instructions"));
                                        data.setContent(jsonItem.optString("content"));
                                        listData.add(data);
                                    }
                                    body = ResultBody.create(listData, code, msg);
                                } else {
                                    body = ResultBody.create(code, msg);
                                }
                                return body;
                            }

                            @Override
                            public void onSuccess(ResultBody<List<GiftBean>> result) {
                                if (result.getCode() == 1) {
                                    // The empty flag tells the refresh layout this page held no
                                    // items while it ends the current refresh or load.
                                    refreshViewLayout.finish(viewRefreshState, result.getData().isEmpty());
                                    // The replace flag is true unless this was a load-more, so
                                    // Default and Refresh discard earlier items.
                                    adapter.setDataChanged(result.getData(), viewRefreshState != ViewRefreshState.LoadMore);
                                    // The no-data view appears only after an empty first load;
                                    // later successes always restore the list view.
                                    if (viewRefreshState == ViewRefreshState.Default && result.getData().isEmpty()) {
                                        refreshViewLayout.setVisibility(View.GONE);
                                        layoutNoDataRoot.setVisibility(View.VISIBLE);
                                        tvNoData.setText("暂无已使用礼包");
                                    } else {
                                        refreshViewLayout.setVisibility(View.VISIBLE);
                                        layoutNoDataRoot.setVisibility(View.GONE);
                                    }
                                } else {
                                    // For a non-1 code the indicator is stopped without the empty
                                    // flag, and the adapter keeps its items.
                                    refreshViewLayout.finish(viewRefreshState);
                                }
                            }

                            @Override
                            public void onError(Throwable ex, boolean isOnCallback) {
                                // Failure leaves the list as it was and only ends the pending
                                // refresh or load.
                                refreshViewLayout.finish(viewRefreshState);
                            }

                            @Override
                            public void onCancelled(Callback.CancelledException cex) {
                                // A cancelled request finishes the indicator in the same way as a
                                // failure.
                                refreshViewLayout.finish(viewRefreshState);
                            }
                        }
                );
    }
}
