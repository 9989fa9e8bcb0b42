/*
 * Panel that leaves through its host: the toolbar's navigation click and any back call from a
 * subclass both run the Runnable the host set.
 */
package com.ixtalor.sdk.core.base;

import android.view.View;

import com.ixtalor.sdk.core.widget.MaterialToolBar;

/**
 * 面板基类：标题栏 16sp、标题居左，导航按钮与操作完成都调用宿主设置的返回回调。
 */
public abstract class BasePanelFragment extends BaseFragment {

    /**
     * Null until the host sets it. It can be replaced at any time, and back uses the latest value.
     */
    private Runnable onBackCallback;

    public void setOnBackCallback(Runnable onBackCallback) {
        this.onBackCallback = onBackCallback;
    }

    protected MaterialToolBar initToolBar(View view, String toolBarIdName) {
        MaterialToolBar toolBar = findViewById(view, toolBarIdName);
        toolBar.setTitleSize(16f);
        toolBar.setTitleCentered(false);
        toolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });
        return toolBar;
    }

    /** 调用返回回调（未设置时什么也不做） */
    protected void back() {
        if (onBackCallback != null) {
            onBackCallback.run();
        }
    }
}
