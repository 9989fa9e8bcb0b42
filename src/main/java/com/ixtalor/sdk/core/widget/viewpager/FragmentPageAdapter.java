/*
 * Holds page factories and the fragments currently attached, keyed by position. ViewPager calls
 * attachPage for positions near the current page and destroyPage for the rest. Each attach creates
 * a new fragment and adds it to that page's container in its own transaction; each destroy removes
 * it the same way.
 */
package com.ixtalor.sdk.core.widget.viewpager;

import android.app.Fragment;
import android.app.FragmentManager;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * ViewPager 的 Fragment 适配器：每页的 Fragment 懒创建，加到该页的容器里
 */
public class FragmentPageAdapter {

    private final FragmentManager fragmentManager;
    private final List<OnFragmentResult> items = new ArrayList<>();
    // 当前已加入的 Fragment
    private final SparseArray<Fragment> fragments = new SparseArray<>();

    public FragmentPageAdapter(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    public FragmentPageAdapter setDataChanged(OnFragmentResult... items) {
        return setDataChanged(Arrays.asList(items));
    }

    public FragmentPageAdapter setDataChanged(List<OnFragmentResult> items) {
        // Replaces only the factory list; attached fragments stay keyed by their old positions.
        this.items.clear();
        if (items != null) {
            this.items.addAll(items);
        }
        return this;
    }

    public int getCount() {
        return items.size();
    }

    /**
     * 把第 position 页的 Fragment 加入容器（已加入则跳过）
     */
    void attachPage(int containerId, int position) {
        // Positions already attached are skipped, so repeated populate calls add no duplicates.
        if (fragments.get(position) != null) return;
        // 总是新建：被移除的旧实例可能还在等待中的事务里
        Fragment fragment = items.get(position).createFragment();
        // commitAllowingStateLoss schedules the add and does not throw after the manager's state
        // has been saved.
        fragmentManager.beginTransaction().add(containerId, fragment).commitAllowingStateLoss();
        fragments.put(position, fragment);
    }

    /**
     * 销毁第 position 页的 Fragment
     */
    void destroyPage(int position) {
        Fragment fragment = fragments.get(position);
        if (fragment == null) return;
        // Removing the entry first means the next attachPage at this position creates a new
        // fragment.
        fragments.remove(position);
        fragmentManager.beginTransaction().remove(fragment).commitAllowingStateLoss();
    }
}
