package com.ixtalor.sdk.ui.wallet;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.ixtalor.sdk.core.base.BaseFragment;
import com.ixtalor.sdk.core.util.ResHelper;
import com.ixtalor.sdk.core.widget.MaterialToolBar;

/**
 * 福利币规则说明（静态文本，取自 string-array xt_welfare_description）
 */
public class WelfareDescriptionFragment extends BaseFragment {

    private Runnable onBackCallback;
    private TextView content;

    public void setOnBackCallback(Runnable onBackCallback) {
        this.onBackCallback = onBackCallback;
    }

    @Override
    protected String getLayoutResName() {
        return "xt_fragment_welfare_description";
    }

    @Override
    protected void initView(View view) {
        MaterialToolBar toolBar = findViewById(view, "welfare_description_toolbar");
        toolBar.setTitleSize(16f);
        toolBar.setTitleCentered(false);
        toolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onBackCallback != null) {
                    onBackCallback.run();
                }
            }
        });
        content = findViewById(view, "welfare_description_content");
    }

    @Override
    protected void initData() {
        content.setText(TextUtils.join("\n", ResHelper.getStringArray(getActivity(), "xt_welfare_description")));
    }
}
