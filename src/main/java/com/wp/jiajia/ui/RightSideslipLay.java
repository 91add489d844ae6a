/*
 * Side panel view that lists goods names from a string-array resource through
 * RightSideslipLayChildAdapter. The reset button hands clearing to the adapter. The confirm button
 * passes the adapter's values to the DataCallBack, then asks the CloseMenuCallBack to close the
 * panel. Both callbacks are optional and are set after construction.
 */
package com.wp.jiajia.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.wp.jiajia.activity.R;
import com.wp.jiajia.adapter.RightSideslipLayChildAdapter;
import com.wp.jiajia.model.AttrList;

import java.util.Arrays;
import java.util.List;

// 放行条右侧抽屉：选择物品及数量
public class RightSideslipLay extends LinearLayout {
    private RightSideslipLayChildAdapter adapter;
    private CloseMenuCallBack menuCallBack;
    private DataCallBack dataCallBack;

    public interface CloseMenuCallBack {
        void setupCloseMean();
    }

    public interface DataCallBack {
        void setupData(List<AttrList.Attr.Vals> list);
    }

    public RightSideslipLay(Context context) {
        super(context);
        setOrientation(VERTICAL);
        // With attachToRoot true the layout's views become children of this LinearLayout, and the
        // returned view is this panel itself.
        View view = LayoutInflater.from(context).inflate(R.layout.ui_sideslip, this, true);
        ListView listView = (ListView) view.findViewById(R.id.ui_goods_list);
        List<String> goods = Arrays.asList(context.getResources().getStringArray(R.array.ui_goods));
        adapter = new RightSideslipLayChildAdapter(context, goods);
        listView.setAdapter(adapter);
        view.findViewById(R.id.ui_goods_reset).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                adapter.reset();
            }
        });
        view.findViewById(R.id.ui_goods_ok).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Data is delivered before the close request, so the receiver has the values by
                // the time the panel closes. A callback that was never set is skipped.
                if (dataCallBack != null) {
                    dataCallBack.setupData(adapter.getVals());
                }
                if (menuCallBack != null) {
                    menuCallBack.setupCloseMean();
                }
            }
        });
    }

    public void setCloseMenuCallBack(CloseMenuCallBack menuCallBack) {
        this.menuCallBack = menuCallBack;
    }

    public void setdataCallBack(DataCallBack dataCallBack) {
        this.dataCallBack = dataCallBack;
    }
}
