/*
 * Plain holder for a destination-mobiles string and message content; both private fields start
 * null and change only through their setters.
 */
package com.wp.jiajia.model;

public class ContactVo {
    private String destMobiles;
    private String content;

    public String getDestMobiles() {
        return destMobiles;
    }

    public void setDestMobiles(String destMobiles) {
        this.destMobiles = destMobiles;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
