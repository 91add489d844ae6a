package com.wp.jiajia.model;

// 物品属性列表
public class AttrList {

    public static class Attr {

        /**
         * Read-only pair of strings, v and num, with getters only.
         */
        public static class Vals {
            private String v;
            private String num;

            public String getV() {
                return v;
            }

            public String getNum() {
                return num;
            }
        }
    }
}
