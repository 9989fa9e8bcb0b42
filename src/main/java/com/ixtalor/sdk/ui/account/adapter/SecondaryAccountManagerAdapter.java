package com.ixtalor.sdk.ui.account.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtalor.sdk.core.callback.Callback;
import com.ixtalor.sdk.core.util.ResHelper;
import com.ixtalor.sdk.ui.data.model.SecondaryAccount;

import java.util.ArrayList;
import java.util.List;

/**
 * 小号管理列表。点击行选中（单选，供“切换”使用）；每行有“默认登录”、修改、删除三个操作。
 * “默认登录”的显示只跟随服务端接受的值（setDefaultSecondaryAccount），点击其他小号的“默认登录”时只把请求值 1 写入小号再回调。
 */
public class SecondaryAccountManagerAdapter extends BaseAdapter {

    private final List<SecondaryAccount> currentList = new ArrayList<>();
    private SecondaryAccount selectedAccount;
    /** 当前显示为默认登录的小号（服务端接受的值），没有时为 null */
    private SecondaryAccount defaultAccount;
    private Callback.Callable<SecondaryAccount> onSetDefaultAccountCallback;
    private Callback.Callable<SecondaryAccount> onModifyAccountCallback;
    private Callback.Callable<SecondaryAccount> onDeleteAccountCallback;

    public void setDataChanged(List<SecondaryAccount> list) {
        currentList.clear();
        if (list != null) {
            currentList.addAll(list);
        }
        selectedAccount = null;
        defaultAccount = null;
        for (SecondaryAccount account : currentList) {
            if (account.getIsDefault() == 1) {
                defaultAccount = account;
            }
        }
        notifyDataSetChanged();
    }

    public SecondaryAccount getSelectedAccount() {
        return selectedAccount;
    }

    /**
     * 应用服务端接受的默认登录值：1 设为默认（其他小号取消），0 取消默认。
     */
    public void setDefaultSecondaryAccount(SecondaryAccount account, int isDefault) {
        if (isDefault == 1) {
            defaultAccount = account;
        } else if (defaultAccount == account) {
            defaultAccount = null;
        }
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
    public int getCount() {
        return currentList.size();
    }

    @Override
    public SecondaryAccount getItem(int position) {
        return currentList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext())
                    .inflate(ResHelper.getLayout(parent.getContext(), "xt_item_secondary_account_manager"), parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final SecondaryAccount account = getItem(position);
        holder.nickname.setText(account.getNickname());
        holder.status.setVisibility(account.getStatus() == 0 ? View.VISIBLE : View.GONE);
        holder.check.setSelected(account == selectedAccount);
        holder.setDefault.setSelected(account == defaultAccount);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedAccount = account;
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
        return convertView;
    }

    private static class ViewHolder {
        final ImageView check;
        final TextView nickname;
        final TextView status;
        final TextView setDefault;
        final View modify;
        final View delete;

        ViewHolder(View row) {
            check = (ImageView) ResHelper.findViewById(row, "xt_iv_check_tag");
            nickname = (TextView) ResHelper.findViewById(row, "xt_tv_nickname");
            status = (TextView) ResHelper.findViewById(row, "xt_tv_status");
            setDefault = (TextView) ResHelper.findViewById(row, "xt_tv_default");
            modify = ResHelper.findViewById(row, "xt_tv_modify");
            delete = ResHelper.findViewById(row, "xt_tv_delete");
        }
    }
}
