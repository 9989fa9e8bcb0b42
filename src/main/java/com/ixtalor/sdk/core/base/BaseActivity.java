/*
 * Sets the content view from a layout looked up by name through ResHelper, then runs initView and
 * initData in that order, so views are bound before data is loaded into them.
 */
package com.ixtalor.sdk.core.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.ixtalor.sdk.core.util.ResHelper;

/**
 * Activity 基类：onCreate 中按名称设置布局，再依次调用 initView、initData。
 * 不改动窗口属性，也不处理返回键（由子类决定）。
 */
public abstract class BaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResHelper.getLayout(this, getLayoutResName()));
        initView();
        initData();
    }

    protected abstract String getLayoutResName();

    protected abstract void initView();

    protected abstract void initData();

    /**
     * The id is looked up by name and the result is cast to the caller's type. A wrong type fails
     * with ClassCastException where the result is assigned.
     */
    @SuppressWarnings("unchecked")
    public <T extends View> T findViewById(String idName) {
        return (T) findViewById(ResHelper.getId(this, idName));
    }
}
