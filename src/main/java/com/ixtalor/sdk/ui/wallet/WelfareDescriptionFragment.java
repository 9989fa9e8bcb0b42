/*
 * Panel that shows fixed welfare-coin rules: initView finds the text view and initData fills it,
 * so initView must run first.
 */
package com.ixtalor.sdk.ui.wallet;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.ixtalor.sdk.core.base.BasePanelFragment;
import com.ixtalor.sdk.core.util.ResHelper;

/**
 * 福利币规则说明（静态文本，取自 string-array xt_welfare_description）
 */
public class WelfareDescriptionFragment extends BasePanelFragment {

    private TextView content;

    @Override
    protected String getLayoutResName() {
        return "xt_fragment_welfare_description";
    }

    @Override
    protected void initView(View view) {
        initToolBar(view, "welfare_description_toolbar");
        content = findViewById(view, "welfare_description_content");
    }

    @Override
    protected void initData() {
        // Items are joined with newlines, one per line; a three-item array gives three lines with
        // no trailing newline.
        content.setText(TextUtils.join("\n", ResHelper.getStringArray(getActivity(), "xt_welfare_description")));
    }
}
