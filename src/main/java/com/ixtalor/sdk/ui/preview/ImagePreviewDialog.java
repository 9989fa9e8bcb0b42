/*
 * Shows a full-screen dialog that pages through a list of image URIs, one child fragment per
 * image, with a "current/total" counter above the pager. show() puts the start index and a copy of
 * the list into the arguments bundle. initData reads them back, turns each URI into a page
 * factory, hands the factories to the pager adapter and moves to the start page. initData relies
 * on initView having already found the counter and pager views. Tapping the close view or any
 * image dismisses the dialog.
 */
package com.ixtalor.sdk.ui.preview;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ixtalor.sdk.core.base.BaseDialogFragment;
import com.ixtalor.sdk.core.widget.viewpager.FragmentPageAdapter;
import com.ixtalor.sdk.core.widget.viewpager.OnFragmentResult;
import com.ixtalor.sdk.core.widget.viewpager.ViewPager;

import java.util.ArrayList;
import java.util.List;

public class ImagePreviewDialog extends BaseDialogFragment {

    private static final String EXTRA_IMAGE_INDEX = "image_index";
    private static final String EXTRA_IMAGE_LIST = "image_list";

    /**
     * The list is copied with new ArrayList<>(uris), so a null uris throws here. currentIndex is
     * not range-checked and only feeds the counter and the pager's start page.
     */
    public static ImagePreviewDialog show(FragmentManager fragmentManager, List<String> uris, int currentIndex) {
        Bundle bundle = new Bundle();
        bundle.putInt(EXTRA_IMAGE_INDEX, currentIndex);
        bundle.putStringArrayList(EXTRA_IMAGE_LIST, new ArrayList<>(uris));
        ImagePreviewDialog dialog = new ImagePreviewDialog();
        dialog.showDialog(fragmentManager, ImagePreviewDialog.class.getSimpleName(), bundle);
        return dialog;
    }

    private TextView toolBar;
    private ViewPager viewPager;

    @Override
    protected String getLayoutResName() {
        return "xt_dialog_image_preview";
    }

    @Override
    protected String dialogStyle() {
        return "XTSDK.ThemeOverlay.FullScreen.AlertDialog";
    }

    @Override
    protected void initView(View view) {
        toolBar  = findViewById(view, "image_preview_toolbar");
        viewPager = findViewById(view, "image_preview_viewpager");
        findViewById(view, "image_preview_close").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
            }
        });
    }

    @Override
    protected void initData() {
        // Without arguments, an empty bundle stands in, giving index 0 and a null list, which
        // getImagePreviewFragments turns into zero pages.
        Bundle bundle = getArguments() != null ? getArguments() : Bundle.EMPTY;
        int index = bundle.getInt(EXTRA_IMAGE_INDEX, 0);
        List<String> images = bundle.getStringArrayList(EXTRA_IMAGE_LIST);
        FragmentPageAdapter adapter = new FragmentPageAdapter(getChildFragmentManager());
        final List<OnFragmentResult> fragments = getImagePreviewFragments(images);
        adapter.setDataChanged(fragments);
        // The counter is 1-based: starting at index 2 of 5 images shows "3/5".
        toolBar.setText(String.format("%s/%s",index+1,fragments.size()));
        viewPager.setAdapter(adapter);
        viewPager.setOffscreenPageLimit(1);
        viewPager.setCurrentItem(index,false);
        // The listener captures the final fragments list for the total. The attached check skips
        // the update once the dialog's window has gone.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if(toolBar != null && toolBar.isAttachedToWindow()) {
                    toolBar.setText(String.format("%s/%s",position+1,fragments.size()));
                }
            }
        });
    }

    /**
     * Each entry is a factory, so a page's fragment is only built when the adapter asks for it.
     * Each fragment gets a callback that dismisses this dialog, so tapping an image closes the
     * whole preview. A null list yields an empty page list.
     */
    private List<OnFragmentResult> getImagePreviewFragments(List<String> images){
        if(images  == null) images = new ArrayList<>();
        List<OnFragmentResult> list = new ArrayList<>();
        for (final String url :images) {
            list.add(new OnFragmentResult() {
                @Override
                public Fragment createFragment() {
                    return ImagePreviewFragment.with(url, new Runnable() {
                        @Override
                        public void run() {
                            dismissAllowingStateLoss();
                        }
                    });
                }
            });
        }

        return list;
    }
}
