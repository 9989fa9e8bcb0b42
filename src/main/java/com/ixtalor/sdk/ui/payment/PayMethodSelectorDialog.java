/*
 * Bottom-sheet dialog that lists the payment methods the server reports as enabled and hands the
 * chosen server entry back through a callback. The options come from the arguments bundle, built
 * by toBundle, or else from a token-authenticated request. setPayMethodList turns enabled Alipay
 * and WeChat entries into display items with modes 3 and 1, and shows only the non-1 items until
 * the "more" row is tapped. On confirm, findPayMethodByMethod maps the selected item's mode back
 * to the matching server entry. The window width is recomputed on attach, start, resume and
 * configuration change.
 */
package com.ixtalor.sdk.ui.payment;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.ixtalor.sdk.core.base.BaseDialogFragment;
import com.ixtalor.sdk.core.callback.Callback;
import com.ixtalor.sdk.core.util.BigDecimalHelper;
import com.ixtalor.sdk.core.util.DisplayHelper;
import com.ixtalor.sdk.core.util.LogHelper;
import com.ixtalor.sdk.core.util.ResHelper;
import com.ixtalor.sdk.core.util.TextHelper;
import com.ixtalor.sdk.core.util.ToastHelper;
import com.ixtalor.sdk.core.util.ViewHelper;
import com.ixtalor.sdk.ui.data.api.ClientRequest;
import com.ixtalor.sdk.ui.data.api.Constant;
import com.ixtalor.sdk.ui.data.api.HostConstants;
import com.ixtalor.sdk.ui.data.api.ResultBody;
import com.ixtalor.sdk.ui.data.db.AccountManager;
import com.ixtalor.sdk.ui.data.model.PayMethod;
import com.ixtalor.sdk.ui.data.model.PayMethodOptions;
import com.ixtalor.sdk.ui.payment.adapter.PayMethodListAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 付款方式选择对话框
 */
public class PayMethodSelectorDialog extends BaseDialogFragment {
    private static final String EXTRA_PAY_METHOD_LIST = "pay_method_list";

    /**
     * Shared by the list view, the "more" handler and setPayMethodList; its selection is what
     * confirm reads.
     */
    private final PayMethodListAdapter adapter = new PayMethodListAdapter();
    /*支持的付款方式(界面显示)*/
    private final List<PayMethod> currentPayMethodList = new ArrayList<>();
    /*支持的付款方式(服务端返回)*/
    private final List<PayMethodOptions.PayList> payMethodList = new ArrayList<>();
    /**
     * Receives the server entry that matches the confirmed choice.
     */
    private Callback.Callable<PayMethodOptions.PayList> onCallback;

    /**
     * When the dialog's arguments carry these options, initData uses them and makes no network
     * request.
     */
    public static Bundle toBundle(PayMethodOptions payParameter) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(EXTRA_PAY_METHOD_LIST, payParameter);
        return bundle;
    }

    public void setOnCallback(Callback.Callable<PayMethodOptions.PayList> onCallback) {
        this.onCallback = onCallback;
    }

    @Override
    protected String getLayoutResName() {
        return "xt_dialog_pay_method_selector";
    }

    @Override
    protected String dialogStyle() {
        return "XTSDK.ThemeOverlay.BottomSheetDialog";
    }

    @Override
    protected void initView(View rootView) {
        ListView payMethodListView = findViewById(rootView, "pay_method_list");
        payMethodListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the adapter's current list, which is either the filtered
                // list or the full one.
                adapter.setItemCheck(position);
            }
        });
        payMethodListView.setAdapter(adapter);
        final LinearLayout morePayMethodArrow = findViewById(rootView, "pay_method_more");
        morePayMethodArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 显示微信支付方式
                morePayMethodArrow.setVisibility(View.GONE);
                // Swaps the adapter from the filtered list to every built item, including mode 1;
                // the row hides itself, so the swap happens once.
                adapter.setDataChanged(currentPayMethodList);
            }
        });
        findViewById(rootView, "pay_method_cancel").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        ViewHelper.setSingleClick(findViewById(rootView, "pay_method_confirm"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selected display item is matched by mode only, so any server entry with the
                // matching code is returned.
                PayMethodOptions.PayList payMethod = findPayMethodByMethod(adapter.getSelected());
                if (payMethod == null) {
                    ToastHelper.show("请选择一种支付方式!");
                    return;
                }
                // The dismiss lives inside the null check, so with no callback set the dialog
                // stays open after confirm.
                if (onCallback != null) {
                    onCallback.call(payMethod);
                    dismissAllowingStateLoss();
                }
            }
        });
        rootView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                // Sizes the window as soon as the root view is attached, before onStart runs.
                refreshWindowSize(getResources().getConfiguration());
            }

            @Override
            public void onViewDetachedFromWindow(View v) {

            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        refreshWindowSize(getResources().getConfiguration());
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshWindowSize(getResources().getConfiguration());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        refreshWindowSize(newConfig);
    }

    private void refreshWindowSize(Configuration configuration) {
        // The gravity set here replaces the plain BOTTOM set in initData and adds horizontal
        // centering.
        if (getActivity().getWindow() != null) {
            setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            double windowWidthPercentage = configuration.orientation == Configuration.ORIENTATION_PORTRAIT ? 1.0D : 0.75D;
            // Portrait uses the full screen width and landscape uses 75%, so a width of 1920 gives
            // 1440; intValue truncates any fraction.
            int windowWidth = BigDecimalHelper.multiplyOperation(DisplayHelper.getScreenWidth(), windowWidthPercentage).intValue();
            setDialogWidthAndHeight(windowWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    protected void initData() {
        setGravity(Gravity.BOTTOM);
        final Bundle bundle = getArguments() != null ? getArguments() : Bundle.EMPTY;
        PayMethodOptions payParameter = bundle.getParcelable(EXTRA_PAY_METHOD_LIST);
        if (payParameter != null) {
            setPayMethodList(payParameter);
            return;
        }
        // Only reached when the arguments hold no options.
        getPayMethodList();
    }

    private void getPayMethodList() {
        final String accessToken = AccountManager.with().getToken();
        // Without a token no request is sent and the list stays empty.
        if (TextHelper.isNotEmpty(accessToken)) {
            final Map<String, String> arguments = new HashMap<>();
            arguments.put("token", accessToken);

            ClientRequest.with().post(HostConstants.getPayList, arguments, new Callback.PrepareCallback<String, ResultBody<PayMethodOptions>>() {
                @Override
                public ResultBody<PayMethodOptions> prepare(String result) throws Throwable {
                    // Turns the raw response text into a result body before onSuccess receives it.
                    return PayMethodOptions.format(result);
                }

                @Override
                public void onSuccess(ResultBody<PayMethodOptions> result) {
                    // A code of 1 means success; any other code shows the server's message, and
                    // the list is left unchanged.
                    if (result.getCode() == 1) {
                        PayMethodSelectorDialog.this.setPayMethodList(result.getData());
                    } else {
                        ToastHelper.show(result.getMsg());
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    // Errors and cancellation show the same toast; only the logged message
                    // differs.
                    ToastHelper.show("网络异常");
                    LogHelper.e(ex.getMessage());
                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {
                    ToastHelper.show("网络异常");
                    LogHelper.e(cex.getMessage());
                }
            });
        }
    }

    /**
     * 设置支持的支付方式
     *
     * @param entity 支付方式数据
     */
    private void setPayMethodList(PayMethodOptions entity) {
        // Both lists are rebuilt from scratch, so repeated calls do not stack entries.
        if (!payMethodList.isEmpty()) {
            payMethodList.clear();
        }
        // A null entity or a null list is treated as empty, which leaves the adapter with nothing
        // to show.
        final List<PayMethodOptions.PayList> parameters = entity != null && entity.getPayList() != null ? entity.getPayList() : Collections.emptyList();
        payMethodList.addAll(parameters);
        currentPayMethodList.clear();
        for (PayMethodOptions.PayList parameter : payMethodList) {
            // Only enabled entries with the Alipay or WeChat code become display items; other
            // codes are skipped, and a repeated code adds another item.
            if (parameter.getPayCode().equals(Constant.PAYMENT_METHOD_ALIPAY) && parameter.isPayStatus()) {
                // Alipay is built as checked, so it starts preselected.
                currentPayMethodList.add(PayMethod.newBuilder(3).setIcon(ResHelper.getDrawable(getActivity(), "xt_icon_alipay")).setTitle("支付宝支付").setChecked(true).build());
            } else if (parameter.getPayCode().equals(Constant.PAYMENT_METHOD_WECHAT) && parameter.isPayStatus()) {
                currentPayMethodList.add(PayMethod.newBuilder(1).setIcon(ResHelper.getDrawable(getActivity(), "xt_icon_wechat")).setTitle("微信支付").build());
            }
        }
        // 界面显示支付方式
        final List<PayMethod> methodList = new ArrayList<>();
        for (PayMethod method : currentPayMethodList) {
            // Mode 1 items are held back until "more" is tapped; for example, enabled WeChat and
            // Alipay entries build two items, but only Alipay is shown.
            if (method.getMode() != 1) {
                methodList.add(method);
            }
        }
        adapter.setDataChanged(methodList);
    }

    private PayMethodOptions.PayList findPayMethodByMethod(PayMethod payMethod) {
        // Returns the first server entry whose code matches the mode, with no check of its enabled
        // status; returns null when nothing matches, which triggers the toast on confirm.
        for (PayMethodOptions.PayList parameter : payMethodList) {
            if (parameter.getPayCode().equals(Constant.PAYMENT_METHOD_ALIPAY) && payMethod.getMode() == 3) {
                return parameter;
            }
            if (parameter.getPayCode().equals(Constant.PAYMENT_METHOD_WECHAT) && payMethod.getMode() == 1) {
                return parameter;
            }
        }
        return null;
    }
}
