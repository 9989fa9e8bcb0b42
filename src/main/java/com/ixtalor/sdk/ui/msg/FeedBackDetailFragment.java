package com.ixtalor.sdk.ui.msg;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtalor.sdk.core.base.BasePanelFragment;
import com.ixtalor.sdk.core.image.ImageManagerImpl;
import com.ixtalor.sdk.ui.data.api.HostConstants;
import com.ixtalor.sdk.ui.data.model.FeedBackList;
import com.ixtalor.sdk.ui.preview.ImagePreviewDialog;

import java.util.List;

/**
 * 回复详情：玩家反馈、客服回复及回复图片（点击图片用 ImagePreviewDialog 查看），打开时向 getFeedBackDet 报告已读
 */
public class FeedBackDetailFragment extends BasePanelFragment {
    private static final String EXTRA_FEEDBACK_DETAIL = "feedback_detail";

    public static Bundle toBundle(FeedBackList result) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(EXTRA_FEEDBACK_DETAIL, result);
        return bundle;
    }

    private TextView title;
    private TextView time;
    private TextView content;
    private TextView reply;
    private LinearLayout images;

    @Override
    protected String getLayoutResName() {
        return "xt_fragment_feedback_detail";
    }

    @Override
    protected void initView(View view) {
        initToolBar(view, "feedback_detail_toolbar");
        title = findViewById(view, "xt_feedback_det_tv_title");
        time = findViewById(view, "xt_feedback_det_tv_time");
        content = findViewById(view, "xt_feedback_det_tv_content");
        reply = findViewById(view, "xt_feedback_det_tv_reply");
        images = findViewById(view, "xt_feedback_det_images");
    }

    @Override
    protected void initData() {
        Bundle bundle = getArguments() != null ? getArguments() : Bundle.EMPTY;
        FeedBackList feedBack = bundle.getParcelable(EXTRA_FEEDBACK_DETAIL);
        if (feedBack == null) {
            return;
        }
        title.setText(feedBack.getTitle());
        time.setText(feedBack.getCreateTime());
        content.setText(feedBack.getContent());
        reply.setText(feedBack.getReply());
        showImages(feedBack.getImages());
        MsgDetailHelper.markRead(getActivity(), HostConstants.getFeedBackDet, feedBack.getId());
    }

    private void showImages(final List<String> urls) {
        images.removeAllViews();
        images.setVisibility(urls.isEmpty() ? View.GONE : View.VISIBLE);
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 72, getResources().getDisplayMetrics());
        for (int i = 0; i < urls.size(); i++) {
            final int index = i;
            ImageView imageView = new ImageView(getActivity());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
            lp.setMarginEnd(size / 8);
            images.addView(imageView, lp);
            ImageManagerImpl.with().bind(imageView, urls.get(i));
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ImagePreviewDialog.show(getChildFragmentManager(), urls, index);
                }
            });
        }
    }
}
