/*
 * Shows one preview page: the URL from the arguments is bound into a PhotoView, and a tap runs the
 * close callback supplied by the owner. The image is cleared when the page pauses and bound again
 * on resume. The cleared flag links onPause to onResume, so only a page that was actually cleared
 * is rebound.
 */
package com.ixtalor.sdk.ui.preview;

import android.os.Bundle;
import android.view.View;

import com.ixtalor.sdk.core.base.BaseFragment;
import com.ixtalor.sdk.core.image.ImageManagerImpl;
import com.ixtalor.sdk.core.photo.PhotoView;

public class ImagePreviewFragment extends BaseFragment {

    private static final String EXTRA_IMAGE_URL = "image_url";

    /**
     * The callback is kept in a field rather than in the arguments bundle. The null check in the
     * click handler covers an instance that never received one.
     */
    public static ImagePreviewFragment with(String url, Runnable callback) {
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_IMAGE_URL, url);
        ImagePreviewFragment fragment = new ImagePreviewFragment();
        fragment.setOnCloseCallback(callback);
        fragment.setArguments(bundle);
        return fragment;
    }

    private Runnable onCloseCallback;

    public void setOnCloseCallback(Runnable onCloseCallback) {
        this.onCloseCallback = onCloseCallback;
    }


    private PhotoView photoView;
    /**
     * True only between an onPause that cleared the image and the next onResume.
     */
    private boolean cleared;

    @Override
    protected String getLayoutResName() {
        return "xt_fragment_image_preview";
    }

    @Override
    protected void initView(View view) {
        photoView  = findViewById(view, "image_preview");
        photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onCloseCallback != null) {
                    onCloseCallback.run();
                }
            }
        });

    }

    @Override
    protected void initData() {
        Bundle bundle = getArguments() != null ? getArguments() : Bundle.EMPTY;
        // A missing URL is bound as an empty string rather than null.
        String url = bundle.getString(EXTRA_IMAGE_URL,"");
        ImageManagerImpl.with().bind(photoView, url);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The image cleared on pause is bound again.
        if (cleared) {
            cleared = false;
            // Rebinding reruns initData, which reads the URL from the arguments again, so no URL
            // needs to be stored in a field.
            initData();
        }
    }

    @Override
    public void onPause() {
        // Clears the image when the page leaves the foreground or is destroyed. The clear only
        // runs while the view is still attached; onResume binds it again.
        if(photoView != null && photoView.isAttachedToWindow()) {
            photoView.clear();
            cleared = true;
        }
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // Clears without setting cleared, because the view is being torn down and there is nothing
        // to rebind.
        if(photoView != null && photoView.isAttachedToWindow()) {
            photoView.clear();
        }
        super.onDestroyView();
    }
}
