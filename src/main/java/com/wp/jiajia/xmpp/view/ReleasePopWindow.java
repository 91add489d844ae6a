/*
 * A wrap-content dropdown popup with two buttons. Each button closes the popup and passes its
 * status to the static ReleaseDetailFragment.VerifyRelease; showPopupWindow toggles the popup
 * below an anchor view.
 */
package com.wp.jiajia.xmpp.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.wp.jiajia.activity.R;
import com.wp.jiajia.fragment.ReleaseDetailFragment;

// 放行条审批弹窗：同意（"1"）/ 拒绝（"3"）
public class ReleasePopWindow extends PopupWindow {

    public ReleasePopWindow(Activity context) {
        // Inflating with a null parent drops the layout root's own layout params, so the
        // WRAP_CONTENT sizes set below decide the popup's size.
        View contentView = LayoutInflater.from(context).inflate(R.layout.ui_pop_release, null);
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable plus outside-touchable, together with the non-null transparent background,
        // lets a tap outside the popup or the back key dismiss it.
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(0));
        contentView.findViewById(R.id.ui_pop_agree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                ReleaseDetailFragment.VerifyRelease("1");
            }
        });
        contentView.findViewById(R.id.ui_pop_refuse).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                ReleaseDetailFragment.VerifyRelease("3");
            }
        });
    }

    public void showPopupWindow(View parent) {
        // Calling this while the popup is shown closes it instead of showing it again.
        if (!isShowing()) {
            showAsDropDown(parent);
        } else {
            dismiss();
        }
    }
}
