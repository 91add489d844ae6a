/*
 * Stand-in for com.lidong.photopicker.SelectModel (PhotoPicker library): single or multiple choice.
 */
package com.lidong.photopicker;

public enum SelectModel {
    SINGLE, MULTI
}
