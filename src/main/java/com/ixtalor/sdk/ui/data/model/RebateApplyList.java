/*
 * Parses a rebate list response into rows holding a rebate application's game, account, role,
 * timing and amount fields plus a status, and lets rows travel through a Parcel. Rows are built
 * only by format from JSON or by CREATOR from a Parcel, since the no-argument constructor is
 * private. The JSON parser, the Parcel constructor and writeToParcel each handle the same fourteen
 * fields. The two Parcel methods must keep identical order and types: three leading ints, ten
 * strings, then one trailing int.
 */
package com.ixtalor.sdk.ui.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixtalor.sdk.ui.data.api.ResultBody;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * 返利列表的一行（data.list[]），键名与 rebateApply 的请求参数一致：
 * {id, bt_id, game_id, game_name, nickname, uid, game_server, role_name, role_id, starttime,
 * apply_prop, remarks, recharge_money, status}；status 0 可申请，1 审核中，2 已通过，3 被驳回。
 */
public class RebateApplyList implements Parcelable {
    private int id;
    private int btId;
    private int gameId;
    private String gameName;
    private String nickname;
    /**
     * uid and roleId are kept as strings, so values that look numeric are not converted.
     */
    private String uid;
    private String gameServer;
    private String roleName;
    private String roleId;
    private String startTime;
    private String applyProp;
    private String remarks;
    private String rechargeMoney;
    private int status;

    /**
     * Returns data only for code 1. Each object in data.list becomes one row, and a missing list
     * gives an empty list.
     */
    public static ResultBody<List<RebateApplyList>> format(String json) throws JSONException {
        return DataBody.list(json, new DataBody.Item<RebateApplyList>() {
            @Override
            public RebateApplyList parse(JSONObject o) {
                RebateApplyList r = new RebateApplyList();
                // Integer fields read as 0 when missing or not numeric. optInt also converts
                // numeric strings, so "12" becomes 12.
                r.id = o.optInt("id");
                r.btId = o.optInt("bt_id");
                r.gameId = o.optInt("game_id");
                r.gameName = o.optString("game_name");
                r.nickname = o.optString("nickname");
                r.uid = o.optString("uid");
                r.gameServer = o.optString("game_server");
                r.roleName = o.optString("role_name");
                r.roleId = o.optString("role_id");
                r.startTime = o.optString("starttime");
                r.applyProp = o.optString("apply_prop");
                r.remarks = o.optString("remarks");
                // recharge_money stays text, so callers format or parse the amount themselves.
                r.rechargeMoney = o.optString("recharge_money");
                // A missing status becomes 0, which cannot be told apart from a row whose status
                // really is 0.
                r.status = o.optInt("status");
                return r;
            }
        });
    }

    private RebateApplyList() {
    }

    public int getId() {
        return id;
    }

    public int getBtId() {
        return btId;
    }

    public int getGameId() {
        return gameId;
    }

    public String getGameName() {
        return gameName;
    }

    public String getNickname() {
        return nickname;
    }

    public String getUid() {
        return uid;
    }

    public String getGameServer() {
        return gameServer;
    }

    public String getRoleName() {
        return roleName;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getApplyProp() {
        return applyProp;
    }

    public String getRemarks() {
        return remarks;
    }

    public String getRechargeMoney() {
        return rechargeMoney;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Reads in the exact order writeToParcel writes. A new field must be inserted at the same
     * position in both methods.
     */
    protected RebateApplyList(Parcel in) {
        id = in.readInt();
        btId = in.readInt();
        gameId = in.readInt();
        gameName = in.readString();
        nickname = in.readString();
        uid = in.readString();
        gameServer = in.readString();
        roleName = in.readString();
        roleId = in.readString();
        startTime = in.readString();
        applyProp = in.readString();
        remarks = in.readString();
        rechargeMoney = in.readString();
        status = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(btId);
        dest.writeInt(gameId);
        dest.writeString(gameName);
        dest.writeString(nickname);
        dest.writeString(uid);
        dest.writeString(gameServer);
        dest.writeString(roleName);
        dest.writeString(roleId);
        dest.writeString(startTime);
        dest.writeString(applyProp);
        dest.writeString(remarks);
        dest.writeString(rechargeMoney);
        // status is written last, so it is the last value the Parcel constructor reads back.
        dest.writeInt(status);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * createFromParcel delegates to the Parcel constructor; newArray sizes the arrays Parcel uses
     * for typed-array reads.
     */
    public static final Creator<RebateApplyList> CREATOR = new Creator<RebateApplyList>() {
        @Override
        public RebateApplyList createFromParcel(Parcel in) {
            return new RebateApplyList(in);
        }

        @Override
        public RebateApplyList[] newArray(int size) {
            return new RebateApplyList[size];
        }
    };
}
