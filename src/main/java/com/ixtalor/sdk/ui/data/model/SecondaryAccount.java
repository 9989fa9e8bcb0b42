package com.ixtalor.sdk.ui.data.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Pair;

import com.ixtalor.sdk.ui.data.api.ResultBody;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 小号 {id, uid, nickname, is_default, status}；status 0 为不可用。
 */
public class SecondaryAccount implements Parcelable {
    private int id;
    private String uid;
    private String nickname;
    private int isDefault;
    private int status;

    private SecondaryAccount() {
    }

    /**
     * data = {"list":[..], "first_user_play": int}；code 1 时列表不为 null。
     */
    public static ResultBody<Pair<List<SecondaryAccount>, Integer>> format(String json) throws JSONException {
        return DataBody.success(json, new DataBody.Item<Pair<List<SecondaryAccount>, Integer>>() {
            @Override
            public Pair<List<SecondaryAccount>, Integer> parse(JSONObject data) {
                return Pair.create(DataBody.list(data, ROW), data.optInt("first_user_play"));
            }
        });
    }

    private static final DataBody.Item<SecondaryAccount> ROW = new DataBody.Item<SecondaryAccount>() {
        @Override
        public SecondaryAccount parse(JSONObject item) {
            SecondaryAccount account = new SecondaryAccount();
            account.id = item.optInt("id");
            account.uid = item.optString("uid");
            account.nickname = item.optString("nickname");
            account.isDefault = item.optInt("is_default");
            account.status = item.optInt("status");
            return account;
        }
    };

    /**
     * 默认小号，没有时为 null
     */
    public static SecondaryAccount getDefaultAccount(List<SecondaryAccount> list) {
        if (list != null) {
            for (SecondaryAccount account : list) {
                if (account.isDefault == 1) return account;
            }
        }
        return null;
    }

    /**
     * 给列表适配器用：默认小号排在最前
     */
    public static List<SecondaryAccount> formatAccountList(List<SecondaryAccount> list) {
        List<SecondaryAccount> result = new ArrayList<>();
        if (list != null) {
            for (SecondaryAccount account : list) {
                if (account.isDefault == 1) result.add(0, account);
                else result.add(account);
            }
        }
        return result;
    }

    public int getId() {
        return id;
    }

    public String getUid() {
        return uid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public int getIsDefault() {
        return isDefault;
    }

    public void setIsDefault(int isDefault) {
        this.isDefault = isDefault;
    }

    public int getStatus() {
        return status;
    }

    protected SecondaryAccount(Parcel in) {
        id = in.readInt();
        uid = in.readString();
        nickname = in.readString();
        isDefault = in.readInt();
        status = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(uid);
        dest.writeString(nickname);
        dest.writeInt(isDefault);
        dest.writeInt(status);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SecondaryAccount> CREATOR = new Creator<SecondaryAccount>() {
        @Override
        public SecondaryAccount createFromParcel(Parcel in) {
            return new SecondaryAccount(in);
        }

        @Override
        public SecondaryAccount[] newArray(int size) {
            return new SecondaryAccount[size];
        }
    };
}
