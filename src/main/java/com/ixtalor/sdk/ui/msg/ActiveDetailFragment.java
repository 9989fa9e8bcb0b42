package com.ixtalor.sdk.ui.msg;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.ixtalor.sdk.core.base.BasePanelFragment;
import com.ixtalor.sdk.ui.data.api.HostConstants;
import com.ixtalor.sdk.ui.data.model.ActiveList;

/**
 * 活动详情：内容来自列表行，打开时向 getSysActivityDet 报告已读
 */
public class ActiveDetailFragment extends BasePanelFragment {
    private static final String EXTRA_ACTIVE_DETAIL = "active_detail";

    public static Bundle toBundle(ActiveList result) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(EXTRA_ACTIVE_DETAIL, result);
        return bundle;
    }

    private TextView title;
    private WebView content;
    private TextView time;

    @Override
    protected String getLayoutResName() {
        return "xt_fragment_active_detail";
    }

    @Override
    protected void initView(View view) {
        initToolBar(view, "active_detail_toolbar");
        title = findViewById(view, "xt_active_det_tv_title");
        content = findViewById(view, "xt_active_det_tv_content");
        time = findViewById(view, "xt_active_det_tv_time");
        MsgDetailHelper.setupWebView(content);
    }

    @Override
    protected void initData() {
        Bundle bundle = getArguments() != null ? getArguments() : Bundle.EMPTY;
        ActiveList active = bundle.getParcelable(EXTRA_ACTIVE_DETAIL);
        if (active == null) {
            return;
        }
        title.setText(active.getTitle());
        time.setText(active.getCreateTime());
        MsgDetailHelper.loadContent(content, active.getContent());
        MsgDetailHelper.markRead(getActivity(), HostConstants.getSysActivityDet, active.getId());
    }
}
