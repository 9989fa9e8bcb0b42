/*
 * Collects product, server and role details from a form and turns them into an OrderBody that is
 * handed to a pay callback. The static show method creates the dialog and shows it through the
 * activity's fragment manager. The caller then sets the callback on the returned instance. Tapping
 * confirm closes the dialog and then builds and delivers the order. Tapping close only dismisses
 * it.
 */
package com.ixtalor.sdk.ui.goods;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ixtalor.sdk.core.base.BaseDialogFragment;
import com.ixtalor.sdk.core.callback.Callback;
import com.ixtalor.sdk.core.util.BigDecimalHelper;
import com.ixtalor.sdk.core.util.TextHelper;
import com.ixtalor.sdk.open.data.OrderBody;

public class RechargeEditDialog extends BaseDialogFragment{
    private Callback.Callable<OrderBody> onPayCallback;
    private EditText goodsNameEdit, goodsDescriptionEdit, goodsPriceEdit, serviceIdEdit, serviceNameEdit, roleIdEdit, roleNameEdit;

    /**
     * Returns null for a null activity. Otherwise the cast requires showDialog to return a
     * RechargeEditDialog.
     */
    public static RechargeEditDialog show(Activity activity) {
        if (activity == null) {
            return null;
        }
        RechargeEditDialog dialog = new RechargeEditDialog();
        return (RechargeEditDialog) dialog.showDialog(activity.getFragmentManager());
    }

    @Override
    protected String getLayoutResName() {
        return "xt_dialog_game_order_edit";
    }

    @Override
    protected void initView(View view) {
        findViewById(view, "game_order_edit_close").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
            }
        });

        // Kept as fields so that createGameOrder can read them after the confirm tap without
        // looking them up again.
        goodsNameEdit = findViewById(view, "game_order_edit_goods_name");
        goodsDescriptionEdit = findViewById(view,"game_order_edit_goods_description");
        goodsPriceEdit = findViewById(view,"game_order_edit_goods_price");

        serviceIdEdit = findViewById(view,"game_order_edit_service_id");
        serviceNameEdit = findViewById(view,"game_order_edit_service_name");
        roleIdEdit = findViewById(view,"game_order_edit_role_id");
        roleNameEdit = findViewById(view,"game_order_edit_role_name");

        TextView confirmView = findViewById(view,"game_order_edit_confirm");
        // Puts the confirm view in its selected state so the layout's state-based styling applies.
        confirmView.setSelected(true);
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed first and the order is built afterwards from the stored
                // fields.
                dismissAllowingStateLoss();
                createGameOrder();
            }
        });
    }

    /**
     * Must be set before confirm is tapped. If it is null, confirm only closes the dialog.
     */
    public void setOnPayCallback(Callback.Callable<OrderBody> onPayCallback) {
        this.onPayCallback = onPayCallback;
    }

    private void createGameOrder(){
        OrderBody orderBody = new OrderBody();
        // The raw price text goes through BigDecimalHelper.format. What empty or non-numeric input
        // produces depends on that helper.
        Number money = BigDecimalHelper.format(TextHelper.getEditText(goodsPriceEdit));
        orderBody.setProductName(TextHelper.getEditText(goodsNameEdit));
        orderBody.setProductDesc(TextHelper.getEditText(goodsDescriptionEdit));
        orderBody.setProductPrice(money);
        // The CP number is the current millisecond clock as a decimal string, so a clock value of
        // 1234 gives "1234".
        orderBody.setCpNumber(String.valueOf(System.currentTimeMillis()));
        //区服信息
        orderBody.setGameServerId(TextHelper.getEditText(serviceIdEdit));
        orderBody.setGameServerName(TextHelper.getEditText(serviceNameEdit));
        //角色信息
        orderBody.setRoleId(TextHelper.getEditText(roleIdEdit));
        orderBody.setRoleName(TextHelper.getEditText(roleNameEdit));

        // With no callback, the order built above is discarded.
        if (onPayCallback != null) {
            onPayCallback.call(orderBody);
        }
    }

}
