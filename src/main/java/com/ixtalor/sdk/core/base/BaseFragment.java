/*
 * Base for fragments whose layout and drawables are looked up by resource name through ResHelper.
 * onCreateView inflates the layout, then runs initView and initData. Both therefore run again each
 * time the view is recreated, not once per fragment.
 */
package com.ixtalor.sdk.core.base;

import android.app.Fragment;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixtalor.sdk.core.util.ResHelper;

/**
 * Fragment 基类：按名称加载布局，每次创建视图时依次调用 initView、initData。
 */
public abstract class BaseFragment extends Fragment {

    protected abstract String getLayoutResName();

    protected abstract void initView(View view);

    protected void initData() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout id is resolved through getActivity(), so this needs the fragment to be
        // attached.
        View view = inflater.inflate(ResHelper.getLayout(getActivity(), getLayoutResName()), container, false);
        initView(view);
        initData();
        return view;
    }

    protected <T extends View> T findViewById(View root, String idName) {
        return ResHelper.findViewById(root, idName);
    }

    @SuppressWarnings("deprecation")
    protected Drawable getDrawable(String drawableName) {
        return getResources().getDrawable(getDrawableId(drawableName));
    }

    protected int getDrawableId(String drawableName) {
        return ResHelper.getDrawable(getActivity(), drawableName);
    }
}
