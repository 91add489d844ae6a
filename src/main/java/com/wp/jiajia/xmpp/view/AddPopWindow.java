package com.wp.jiajia.xmpp.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.wp.jiajia.activity.FriendlistActivity;
import com.wp.jiajia.activity.R;
import com.wp.jiajia.activity.ScanActivity;
import com.wp.jiajia.activity.ServiceAct;

/**
 * 主页右上角"+"菜单：扫一扫、添加好友、发起群聊、门禁管理
 */
public class AddPopWindow extends PopupWindow implements View.OnClickListener {
    private Activity context;

    public AddPopWindow(Activity context) {
        super(LayoutInflater.from(context).inflate(R.layout.popup_add, null),
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        this.context = context;
        setBackgroundDrawable(new ColorDrawable(0xff333333));
        setOutsideTouchable(true);
        View view = getContentView();
        view.findViewById(R.id.pop_scan).setOnClickListener(this);
        view.findViewById(R.id.pop_addfriend).setOnClickListener(this);
        view.findViewById(R.id.pop_groupchat).setOnClickListener(this);
        view.findViewById(R.id.pop_access).setOnClickListener(this);
    }

    public void showPopupWindow(View anchor) {
        if (isShowing()) {
            dismiss();
        } else {
            showAsDropDown(anchor);
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
            case R.id.pop_scan:
                intent = new Intent(context, ScanActivity.class);
                break;
            case R.id.pop_addfriend:
                intent = new Intent(context, ServiceAct.class);
                intent.putExtra("frag_pos", 5);
                break;
            case R.id.pop_groupchat:
                intent = new Intent(context, FriendlistActivity.class);
                intent.putExtra("msgint", 2);
                break;
            case R.id.pop_access:
                intent = new Intent(context, ServiceAct.class);
                intent.putExtra("frag_pos", 4);
                break;
        }
        dismiss();
        if (intent != null) {
            context.startActivity(intent);
        }
    }
}
