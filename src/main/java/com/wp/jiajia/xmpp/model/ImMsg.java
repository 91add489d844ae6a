package com.wp.jiajia.xmpp.model;

/**
 * 消息体 JSON: type 1 文字, 2 图片, 3 语音; name 文件名; value 文字或 base64
 */
public class ImMsg {

    private int type;
    private String name;
    private String value;

    public ImMsg(int type, String name, String value) {
        this.type = type;
        this.name = name;
        this.value = value;
    }

    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
