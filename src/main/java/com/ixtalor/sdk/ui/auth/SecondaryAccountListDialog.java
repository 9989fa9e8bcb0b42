/*
 * Lists, by nickname, the secondary accounts passed in its arguments. Tapping a row hands that
 * account's uid to the callback, and the add and switch buttons call the matching callback
 * methods. The list travels in a Bundle built by toBundle, so it survives in the arguments. The
 * callback is only a field, so a new instance starts without one and its taps do nothing.
 */
package com.ixtalor.sdk.ui.auth;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtalor.sdk.core.base.BaseDialogFragment;
import com.ixtalor.sdk.ui.auth.callback.OnSecondaryAccountListCallback;
import com.ixtalor.sdk.ui.data.model.SecondaryAccount;

import java.util.ArrayList;
import java.util.List;

/**
 * 小号列表：点一个小号登录，或添加小号、切换账号
 */
public class SecondaryAccountListDialog extends BaseDialogFragment {

    private static final String KEY_DATA = "secondary_account_list";
    private static final String KEY_FIRST_USER_PLAY = "first_user_play";
    private OnSecondaryAccountListCallback callback;

    /**
     * @param firstUserPlay 1 表示玩家还没有用任何小号进过游戏，标题提示先选一个
     */
    public static Bundle toBundle(List<SecondaryAccount> data, int firstUserPlay) {
        Bundle bundle = new Bundle();
        // The copy is made because putParcelableArrayList needs an ArrayList. A null list throws a
        // NullPointerException here.
        bundle.putParcelableArrayList(KEY_DATA, new ArrayList<>(data));
        bundle.putInt(KEY_FIRST_USER_PLAY, firstUserPlay);
        return bundle;
    }

    @Override
    protected String getLayoutResName() {
        return "xt_dialog_secondary_account_list";
    }

    @Override
    protected void initView(View view) {
        setCancelable(false);
        Bundle args = getArguments();
        // Missing arguments leave data null. The list then shows empty and item taps are ignored.
        final List<SecondaryAccount> data = args == null ? null
                : args.<SecondaryAccount>getParcelableArrayList(KEY_DATA);
        // Any other value keeps the layout's default title, including a missing key, which reads
        // as 0.
        if (args != null && args.getInt(KEY_FIRST_USER_PLAY) == 1) {
            TextView title = findViewById(view, "secondary_account_title");
            title.setText("首次进入游戏，请选择小号");
        }
        List<String> names = new ArrayList<>();
        if (data != null) {
            for (SecondaryAccount account : data) {
                // Rows follow the order of data, so a tap position indexes the same account in
                // data.
                names.add(account.getNickname());
            }
        }
        ListView listView = findViewById(view, "secondary_account_list");
        listView.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                if (callback != null && data != null) {
                    callback.onLoginSecondaryAccount(data.get(position).getUid());
                }
            }
        });
        findViewById(view, "secondary_account_add").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onAddSecondaryAccount();
                }
            }
        });
        findViewById(view, "secondary_account_switch").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onSwitcherAccount();
                }
            }
        });
    }

    public void setCallback(OnSecondaryAccountListCallback callback) {
        this.callback = callback;
    }
}
