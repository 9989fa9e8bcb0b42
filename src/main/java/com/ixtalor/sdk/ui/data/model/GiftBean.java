/*
 * Plain holder for one gift pack, filled field by field through setters by code that parses the
 * gift list; it has no JSON or Parcel logic of its own. Field and accessor names use snake_case.
 */
package com.ixtalor.sdk.ui.data.model;

/**
 * 礼包（getMyGiftList 的 data.list[]，由礼包页面手动解析）
 */
public class GiftBean {
    private int id;
    private String name;
    private String game_icon;
    private String game_name;
    private String key;
    /**
     * Start and end times are kept as the raw strings given to the setters; no date parsing or
     * ordering check happens here.
     */
    private String starttime;
    private String endtime;
    private int game_id;
    private String instructions;
    private String content;

    /**
     * Leaves every field at its default until a setter runs: 0 for the int fields and null for the
     * strings.
     */
    public GiftBean() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getGame_icon() {
        return game_icon;
    }

    public void setGame_icon(String game_icon) {
        this.game_icon = game_icon;
    }

    public String getGame_name() {
        return game_name;
    }

    public void setGame_name(String game_name) {
        this.game_name = game_name;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getStarttime() {
        return starttime;
    }

    public void setStarttime(String starttime) {
        this.starttime = starttime;
    }

    public String getEndtime() {
        return endtime;
    }

    public void setEndtime(String endtime) {
        this.endtime = endtime;
    }

    public void setGame_id(int game_id) {
        this.game_id = game_id;
    }

    public void setInstructions(String instructions) {
        this.instructions = instructions;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
