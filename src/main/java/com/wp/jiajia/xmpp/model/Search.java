package com.wp.jiajia.xmpp.model;

/**
 * 用户搜索结果 (plugins/user/list)
 */
public class Search {

    private String username;
    private String image; // base64 头像

    public String getUsername() {
        return username;
    }

    public String getImage() {
        return image;
    }
}
