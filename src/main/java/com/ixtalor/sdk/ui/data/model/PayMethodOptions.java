/*
 * Holds the two payment-method lists of a response and carries them between components as a
 * Parcelable. format parses data through DataBody.object and PayList.parse. The public constructor
 * copies whatever lists it gets and turns null into empty lists. PayList is the element type and
 * also parses its own JSON array, which GamePropOrder reuses.
 */
package com.ixtalor.sdk.ui.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixtalor.sdk.ui.data.api.ResultBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 支付方式：data = {"pay_list":[{pay_code, pay_status}], "pay_list_extend":[...]}
 */
public class PayMethodOptions implements Parcelable {
    private final List<PayList> payList;
    private final List<PayList> payListExtend;

    public PayMethodOptions(List<PayList> payList, List<PayList> payListExtend) {
        // Copies the input so later changes to the caller's list do not reach this object; null
        // becomes an empty list.
        this.payList = payList != null ? new ArrayList<>(payList) : new ArrayList<PayList>();
        this.payListExtend = payListExtend != null ? new ArrayList<>(payListExtend) : new ArrayList<PayList>();
    }

    public static ResultBody<PayMethodOptions> format(String json) throws JSONException {
        return DataBody.object(json, new DataBody.Item<PayMethodOptions>() {
            @Override
            public PayMethodOptions parse(JSONObject data) {
                // Both keys are optional. A missing array becomes an empty list, so the getters
                // return non-null lists after parsing.
                return new PayMethodOptions(PayList.parse(data.optJSONArray("pay_list")),
                        PayList.parse(data.optJSONArray("pay_list_extend")));
            }
        });
    }

    /**
     * Returns the stored list itself, so callers can modify it in place.
     */
    public List<PayList> getPayList() {
        return payList;
    }

    public List<PayList> getPayListExtend() {
        return payListExtend;
    }

    protected PayMethodOptions(Parcel in) {
        // Read order must match writeToParcel: the pay_list entries first, then the extension
        // list.
        payList = in.createTypedArrayList(PayList.CREATOR);
        payListExtend = in.createTypedArrayList(PayList.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(payList);
        dest.writeTypedList(payListExtend);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PayMethodOptions> CREATOR = new Creator<PayMethodOptions>() {
        @Override
        public PayMethodOptions createFromParcel(Parcel in) {
            return new PayMethodOptions(in);
        }

        @Override
        public PayMethodOptions[] newArray(int size) {
            return new PayMethodOptions[size];
        }
    };

    /**
     * 一种支付方式 {pay_code, pay_status}；pay_status 可以是布尔值或 1/0。
     */
    public static class PayList implements Parcelable {
        private final String payCode;
        private final boolean payStatus;

        public PayList(String payCode, boolean payStatus) {
            // A null code is replaced with an empty string, so getPayCode never returns null for
            // instances built through this constructor.
            this.payCode = payCode != null ? payCode : "";
            this.payStatus = payStatus;
        }

        /** 解析数组，null 时为空列表 */
        public static List<PayList> parse(JSONArray array) {
            List<PayList> list = new ArrayList<>();
            for (int i = 0; array != null && i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                // Non-object elements are skipped rather than producing an entry.
                if (item == null) continue;
                // opt returns the raw value, so booleans, numbers and strings can be told apart
                // below.
                Object status = item.opt("pay_status");
                // Examples: true, "true", 1 or "1" give enabled. false, 0, "0", "yes" or a missing
                // key give disabled; a missing key fails because String.valueOf(null) is "null". A
                // number 1.0 becomes "1.0" and also gives disabled.
                boolean enable = status instanceof Boolean ? (Boolean) status
                        : "1".equals(String.valueOf(status)) || "true".equals(String.valueOf(status));
                list.add(new PayList(item.optString("pay_code"), enable));
            }
            return list;
        }

        public String getPayCode() {
            return payCode;
        }

        public boolean isPayStatus() {
            return payStatus;
        }

        protected PayList(Parcel in) {
            payCode = in.readString();
            // The boolean travels as an int because writeToParcel writes it as 1 or 0.
            payStatus = in.readInt() == 1;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(payCode);
            dest.writeInt(payStatus ? 1 : 0);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Used by createTypedArrayList in the outer class to rebuild each element.
         */
        public static final Creator<PayList> CREATOR = new Creator<PayList>() {
            @Override
            public PayList createFromParcel(Parcel in) {
                return new PayList(in);
            }

            @Override
            public PayList[] newArray(int size) {
                return new PayList[size];
            }
        };
    }
}
