/*
 * Single-choice list for picking one secondary account. The accounts arrive through the toBundle
 * arguments and are read in initData, which uses the listView found in initView. Confirm dismisses
 * and passes the checked account to the callable, or null when no row is checked. Cancel only
 * dismisses and never calls the callable.
 */
package com.ixtalor.sdk.ui.common;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.ixtalor.sdk.core.base.BaseDialogFragment;
import com.ixtalor.sdk.core.callback.Callback;
import com.ixtalor.sdk.ui.data.model.SecondaryAccount;

import java.util.ArrayList;
import java.util.List;

/**
 * 小号选择弹框：返利申请时选择一个游戏小号
 */
public class AccountSelectorDialog extends BaseDialogFragment {

    private static final String EXTRA_ACCOUNTS = "account_selector_accounts";

    private Callback.Callable<SecondaryAccount> callback;
    private ListView listView;
    private ArrayList<SecondaryAccount> accounts;

    public static Bundle toBundle(List<SecondaryAccount> body) {
        Bundle bundle = new Bundle();
        // A null list is stored as empty, so the dialog always finds a list to read.
        bundle.putParcelableArrayList(EXTRA_ACCOUNTS, body != null
                ? new ArrayList<>(body) : new ArrayList<SecondaryAccount>());
        return bundle;
    }

    /**
     * Public no-argument constructor, which the framework needs to recreate the fragment.
     */
    public AccountSelectorDialog() {
    }

    public void setOnCallback(Callback.Callable<SecondaryAccount> callback) {
        this.callback = callback;
    }

    @Override
    protected String getLayoutResName() {
        return "xt_dialog_account_selector";
    }

    @Override
    protected String dialogStyle() {
        return "XTSDK.ThemeOverlay.Transparent.AlertDialog";
    }

    @Override
    protected void initView(View view) {
        listView = findViewById(view, "account_selector_list");
        findViewById(view, "account_selector_cancel").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
            }
        });
        findViewById(view, "account_selector_confirm").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No checked row hands null to the caller, which keeps its account and prompts.
                int position = listView.getCheckedItemPosition();
                // The bounds check turns the -1 returned when nothing is checked, or any position
                // outside an empty list, into null.
                SecondaryAccount selected = position >= 0 && position < accounts.size()
                        ? accounts.get(position) : null;
                dismissAllowingStateLoss();
                if (callback != null) {
                    callback.call(selected);
                }
            }
        });
    }

    @Override
    protected void initData() {
        // Bundle.EMPTY stands in for missing arguments, so the lookup returns null instead of
        // failing.
        Bundle bundle = getArguments() != null ? getArguments() : Bundle.EMPTY;
        ArrayList<SecondaryAccount> list = bundle.getParcelableArrayList(EXTRA_ACCOUNTS);
        accounts = list != null ? list : new ArrayList<SecondaryAccount>();
        List<String> names = new ArrayList<>();
        for (SecondaryAccount account : accounts) {
            names.add(account.getNickname());
        }
        // Single-choice mode lets a tap mark a row, which getCheckedItemPosition then reports on
        // confirm.
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(new ArrayAdapter<>(getActivity(),
                android.R.layout.simple_list_item_single_choice, names));
    }
}
