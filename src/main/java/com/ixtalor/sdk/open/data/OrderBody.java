/*
 * Carries the order fields a game passes to recharge, and can be sent between components as a
 * Parcelable. Every field is a string except the price, which is any Number but is never null: it
 * starts at BigDecimal.ZERO, and the setter turns null into zero. writeToParcel writes the nine
 * fields in a fixed order, and the Parcel constructor reads them back in the same order. The price
 * travels as its string form and always comes back as a BigDecimal, so an Integer 6 returns as
 * BigDecimal 6 and a Double 6.5 as 6.5.
 */
package com.ixtalor.sdk.open.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.math.BigDecimal;

/**
 * 游戏下单参数（recharge）
 */
public class OrderBody implements Parcelable {
    private String productName;
    private String productDesc;
    /**
     * Starts as zero instead of null, so getProductPrice never returns null.
     */
    private Number productPrice = BigDecimal.ZERO;
    private String cpNumber;
    private String gameName;
    private String gameServerId;
    private String gameServerName;
    private String roleId;
    private String roleName;

    public OrderBody() {
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductDesc() {
        return productDesc;
    }

    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
    }

    /** 商品价格，不为 null */
    public Number getProductPrice() {
        return productPrice;
    }

    public void setProductPrice(Number productPrice) {
        // Passing null resets the price to zero instead of storing null.
        this.productPrice = productPrice != null ? productPrice : BigDecimal.ZERO;
    }

    public String getCpNumber() {
        return cpNumber;
    }

    public void setCpNumber(String cpNumber) {
        this.cpNumber = cpNumber;
    }

    public String getGameName() {
        return gameName;
    }

    public void setGameName(String gameName) {
        this.gameName = gameName;
    }

    public String getGameServerId() {
        return gameServerId;
    }

    public void setGameServerId(String gameServerId) {
        this.gameServerId = gameServerId;
    }

    public String getGameServerName() {
        return gameServerName;
    }

    public void setGameServerName(String gameServerName) {
        this.gameServerName = gameServerName;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. If one read is moved, every
     * field after it gets the wrong value.
     */
    protected OrderBody(Parcel in) {
        productName = in.readString();
        productDesc = in.readString();
        // The price always comes back as a BigDecimal, whatever Number type was written.
        productPrice = new BigDecimal(in.readString());
        cpNumber = in.readString();
        gameName = in.readString();
        gameServerId = in.readString();
        gameServerName = in.readString();
        roleId = in.readString();
        roleName = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(productName);
        dest.writeString(productDesc);
        // 价格以字符串传递，读回为 BigDecimal
        dest.writeString(String.valueOf(productPrice));
        dest.writeString(cpNumber);
        dest.writeString(gameName);
        dest.writeString(gameServerId);
        dest.writeString(gameServerName);
        dest.writeString(roleId);
        dest.writeString(roleName);
    }

    @Override
    public int describeContents() {
        // The parcel holds no file descriptors, so there are no special contents to report.
        return 0;
    }

    /**
     * Android uses this to rebuild an OrderBody from a Parcel and to create arrays of it.
     */
    public static final Creator<OrderBody> CREATOR = new Creator<OrderBody>() {
        @Override
        public OrderBody createFromParcel(Parcel in) {
            return new OrderBody(in);
        }

        @Override
        public OrderBody[] newArray(int size) {
            return new OrderBody[size];
        }
    };
}
