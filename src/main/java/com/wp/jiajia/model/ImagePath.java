/*
 * Holds a list of image path strings; the type parameter T is used by no member.
 */
package com.wp.jiajia.model;

import java.util.List;

// 上传图片返回的路径
public class ImagePath<T> {
    private List<String> data;

    public List<String> getData() {
        return data;
    }
}
