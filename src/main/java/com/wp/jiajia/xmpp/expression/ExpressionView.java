package com.wp.jiajia.xmpp.expression;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

// 表情面板：点击表情把代码（显示为图片）插入绑定的输入框
public class ExpressionView extends GridView {
    private EditText editText;
    private ExpressionListener gifListener;

    public ExpressionView(Context context) {
        super(context);
        init();
    }

    public ExpressionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setNumColumns(7);
        setAdapter(new FaceAdapter());
        setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (editText == null) {
                    return;
                }
                CharSequence face = ExpressionUtil.getText(getContext(), ExpressionUtil.getCode(position));
                int start = Math.max(editText.getSelectionStart(), 0);
                editText.getText().insert(start, face);
            }
        });
    }

    public void setEditText(EditText editText) {
        this.editText = editText;
    }

    public void setGifListener(ExpressionListener gifListener) {
        this.gifListener = gifListener;
    }

    private class FaceAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return ExpressionUtil.FACES.length;
        }

        @Override
        public Object getItem(int position) {
            return ExpressionUtil.getCode(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView imageView = (ImageView) convertView;
            if (imageView == null) {
                int size = (int) (36 * getResources().getDisplayMetrics().density);
                imageView = new ImageView(getContext());
                imageView.setLayoutParams(new AbsListView.LayoutParams(size, size));
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            }
            imageView.setImageResource(ExpressionUtil.FACES[position]);
            return imageView;
        }
    }
}
