/*
 * List adapter for the sub-account manager. It tracks two separate marks: the selected row, set by
 * tapping a row and read through getSelectedAccount, and the default-login account, taken from the
 * list's isDefault flags and later from setDefaultSecondaryAccount. The row buttons pass their
 * account to the default, modify and delete callbacks, and every change to the marks calls
 * notifyDataSetChanged to redraw. Marks are compared by object identity, so they only match items
 * of the current list.
 */
package com.ixtalor.sdk.ui.account.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtalor.sdk.core.base.BaseListAdapter;
import com.ixtalor.sdk.core.callback.Callback;
import com.ixtalor.sdk.core.util.ResHelper;
import com.ixtalor.sdk.ui.data.model.SecondaryAccount;

import java.util.List;

/**
 * 小号管理列表。点击行选中（单选，供“切换”使用）；每行有“默认登录”、修改、删除三个操作。
 * “默认登录”的显示只跟随服务端接受的值（setDefaultSecondaryAccount），点击其他小号的“默认登录”时只把请求值 1 写入小号再回调。
 */
public class SecondaryAccountManagerAdapter extends BaseListAdapter<SecondaryAccount, SecondaryAccountManagerAdapter.ViewHolder> {

    /**
     * Cleared on every new list, so a selection from an earlier list is not carried over.
     */
    private SecondaryAccount selectedAccount;
    /** 当前显示为默认登录的小号（服务端接受的值），没有时为 null */
    private SecondaryAccount defaultAccount;
    private Callback.Callable<SecondaryAccount> onSetDefaultAccountCallback;
    private Callback.Callable<SecondaryAccount> onModifyAccountCallback;
    private Callback.Callable<SecondaryAccount> onDeleteAccountCallback;

    public SecondaryAccountManagerAdapter() {
        super("xt_item_secondary_account_manager");
    }

    /**
     * If several items carry isDefault 1, the last one wins; a null list leaves both marks null.
     */
    public void setDataChanged(List<SecondaryAccount> list) {
        selectedAccount = null;
        defaultAccount = null;
        for (int i = 0; list != null && i < list.size(); i++) {
            if (list.get(i).getIsDefault() == 1) {
                defaultAccount = list.get(i);
            }
        }
        setDataChanged(list, true);
    }

    public SecondaryAccount getSelectedAccount() {
        return selectedAccount;
    }

    /**
     * 应用服务端接受的默认登录值：1 设为默认（其他小号取消），0 取消默认。
     */
    public void setDefaultSecondaryAccount(SecondaryAccount account, int isDefault) {
        // Example: with items A (default) and B, passing (B, 1) makes B the default and sets A to
        // 0. Passing (A, 0) while A is the default leaves no default. Passing (B, 0) while A is
        // the default keeps A and only rewrites the flags.
        if (isDefault == 1) {
            defaultAccount = account;
        } else if (defaultAccount == account) {
            defaultAccount = null;
        }
        // Rewrites every item's flag from defaultAccount, which also clears a 1 written by the row
        // button onto an item that did not become the default.
        for (SecondaryAccount item : currentList) {
            item.setIsDefault(item == defaultAccount ? 1 : 0);
        }
        notifyDataSetChanged();
    }

    public void setOnSetDefaultAccountCallback(Callback.Callable<SecondaryAccount> callback) {
        this.onSetDefaultAccountCallback = callback;
    }

    public void setOnModifyAccountCallback(Callback.Callable<SecondaryAccount> callback) {
        this.onModifyAccountCallback = callback;
    }

    public void setOnDeleteAccountCallback(Callback.Callable<SecondaryAccount> callback) {
        this.onDeleteAccountCallback = callback;
    }

    @Override
    protected ViewHolder createHolder(View row) {
        return new ViewHolder(row);
    }

    @Override
    protected void bindView(ViewHolder holder, final SecondaryAccount account) {
        holder.nickname.setText(account.getNickname());
        // A status of 0 shows the status label; any other value hides it.
        holder.status.setVisibility(account.getStatus() == 0 ? View.VISIBLE : View.GONE);
        // Both marks are set on every bind, because a reused row would otherwise keep the previous
        // account's state.
        holder.check.setSelected(account == selectedAccount);
        holder.setDefault.setSelected(account == defaultAccount);
        holder.row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedAccount = account;
                // Redraws the whole list so the previously selected row loses its check.
                notifyDataSetChanged();
            }
        });
        holder.setDefault.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 只能把其他小号设为默认登录；请求值写入小号，显示要等服务端接受后才改变
                if (onSetDefaultAccountCallback != null && account != defaultAccount) {
                    account.setIsDefault(1);
                    onSetDefaultAccountCallback.call(account);
                }
            }
        });
        holder.modify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onModifyAccountCallback != null) {
                    onModifyAccountCallback.call(account);
                }
            }
        });
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onDeleteAccountCallback != null) {
                    onDeleteAccountCallback.call(account);
                }
            }
        });
    }

    static class ViewHolder {
        final View row;
        final ImageView check;
        final TextView nickname;
        final TextView status;
        final TextView setDefault;
        final View modify;
        final View delete;

        ViewHolder(View row) {
            this.row = row;
            check = ResHelper.findViewById(row, "xt_iv_check_tag");
            nickname = ResHelper.findViewById(row, "xt_tv_nickname");
            status = ResHelper.findViewById(row, "xt_tv_status");
            setDefault = ResHelper.findViewById(row, "xt_tv_default");
            modify = ResHelper.findViewById(row, "xt_tv_modify");
            delete = ResHelper.findViewById(row, "xt_tv_delete");
        }
    }
}
