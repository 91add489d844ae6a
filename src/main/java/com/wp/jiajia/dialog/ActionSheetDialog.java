/*
 * Builds a bottom sheet of text options on top of a Dialog. builder() must run first: it inflates
 * the layout, wires the cancel button and creates the dialog, and every setter and show() rely on
 * the fields it sets. addSheetItem only records items. show() turns the recorded items into
 * full-width TextViews; each one dismisses the dialog and then calls its listener with a 1-based
 * index.
 */
package com.wp.jiajia.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wp.jiajia.activity.R;

import java.util.ArrayList;
import java.util.List;

// 底部弹出的选项菜单
public class ActionSheetDialog {
    private Context context;
    private Dialog dialog;
    private TextView txt_title;
    private TextView txt_cancel;
    private LinearLayout lLayout_content;
    /**
     * Keeps the items in the order they were added; show rebuilds the views from this list.
     */
    private List<SheetItem> sheetItemList = new ArrayList<SheetItem>();

    public interface OnSheetItemClickListener {
        void onClick(int which);
    }

    public enum SheetItemColor {
        /**
         * Hex strings that are passed to Color.parseColor when the items are drawn.
         */
        Blue("#037BFF"), Red("#FD4A2E");

        private String name;

        SheetItemColor(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    private static class SheetItem {
        String name;
        SheetItemColor color;
        OnSheetItemClickListener itemClickListener;

        SheetItem(String name, SheetItemColor color, OnSheetItemClickListener itemClickListener) {
            this.name = name;
            this.color = color;
            this.itemClickListener = itemClickListener;
        }
    }

    public ActionSheetDialog(Context context) {
        this.context = context;
    }

    /**
     * Returns this so calls can chain, as in builder().setTitle(...).addSheetItem(...).show().
     */
    public ActionSheetDialog builder() {
        View view = LayoutInflater.from(context).inflate(R.layout.ui_actionsheet, null);
        // Makes the content at least as wide as the screen.
        view.setMinimumWidth(ScreenUtil.getInstance(context).getScreenWidth());
        txt_title = (TextView) view.findViewById(R.id.ui_sheet_title);
        txt_cancel = (TextView) view.findViewById(R.id.ui_sheet_cancel);
        lLayout_content = (LinearLayout) view.findViewById(R.id.ui_sheet_content);
        txt_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel only dismisses; no item listener is called.
                dialog.dismiss();
            }
        });
        dialog = new Dialog(context, R.style.time_dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        // Anchors the window bottom-left. With x and y at zero and the width set to the screen
        // width, the sheet spans the whole bottom edge.
        window.setGravity(Gravity.LEFT | Gravity.BOTTOM);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.x = 0;
        lp.y = 0;
        lp.width = ScreenUtil.getInstance(context).getScreenWidth();
        window.setAttributes(lp);
        return this;
    }

    public ActionSheetDialog setTitle(String title) {
        txt_title.setText(title);
        // The title appears only after this call makes it visible.
        txt_title.setVisibility(View.VISIBLE);
        return this;
    }

    public ActionSheetDialog setCancelable(boolean cancel) {
        dialog.setCancelable(cancel);
        return this;
    }

    public ActionSheetDialog setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    public ActionSheetDialog addSheetItem(String strItem, SheetItemColor color, OnSheetItemClickListener listener) {
        sheetItemList.add(new SheetItem(strItem, color, listener));
        return this;
    }

    public void show() {
        // Clears the old rows first, so calling show again does not duplicate items.
        lLayout_content.removeAllViews();
        float density = context.getResources().getDisplayMetrics().density;
        for (int i = 0; i < sheetItemList.size(); i++) {
            // Listeners get 1-based positions, so the first item added reports 1.
            final int index = i + 1;
            final SheetItem item = sheetItemList.get(i);
            TextView textView = new TextView(context);
            textView.setText(item.name);
            textView.setTextSize(18);
            textView.setGravity(Gravity.CENTER);
            textView.setBackgroundColor(Color.WHITE);
            // A null color falls back to blue.
            textView.setTextColor(Color.parseColor(item.color == null ? SheetItemColor.Blue.getName() : item.color.getName()));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, (int) (45 * density));
            // Leaves a 1 px gap above each row.
            params.topMargin = 1;
            textView.setLayoutParams(params);
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog closes before the listener runs, and a null listener just closes
                    // it.
                    dialog.dismiss();
                    if (item.itemClickListener != null) {
                        item.itemClickListener.onClick(index);
                    }
                }
            });
            lLayout_content.addView(textView);
        }
        dialog.show();
    }
}
