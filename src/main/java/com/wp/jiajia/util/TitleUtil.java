/*
 * Both title overloads pass a root view and a back handler to setup, which sets the title text and
 * puts that one handler on the title row and the back button. The activity variant finishes the
 * activity, the fragment variant goes through onBackPressed, and both hide the soft keyboard
 * first. The static helpers are separate list utilities that share no state with the instance.
 */
package com.wp.jiajia.util;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.wp.jiajia.activity.R;
import com.wp.jiajia.model.Assets;
import com.wp.jiajia.model.Gate;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 标题栏 (title_text 标题, title_layout / title_back 返回) 及几个列表整理方法
 */
public class TitleUtil {

    private Activity activity;

    public TitleUtil(Activity activity) {
        this.activity = activity;
    }

    // Activity 的标题栏: 返回即关闭页面
    public void title(String title) {
        // The decor view covers the whole window, so the title views are found wherever the layout
        // puts them.
        setup(activity.getWindow().getDecorView(), title, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyBoard(v);
                activity.finish();
            }
        });
    }

    // Fragment 视图里的标题栏: 返回同系统返回键
    public void title(String title, View root) {
        setup(root, title, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyBoard(v);
                activity.onBackPressed();
            }
        });
    }

    /**
     * Each view is looked up and null-checked separately, so a layout lacking the text, the title
     * row or the back button still gets the parts it has.
     */
    private void setup(View root, String title, View.OnClickListener back) {
        TextView text = (TextView) root.findViewById(R.id.title_text);
        if (text != null) {
            text.setText(title);
        }
        View layout = root.findViewById(R.id.title_layout);
        if (layout != null) {
            layout.setOnClickListener(back);
        }
        View backView = root.findViewById(R.id.title_back);
        if (backView != null) {
            backView.setOnClickListener(back);
        }
    }

    // 推送 id 的注册/注销地址不在代码里, 这里只记下日志
    public static void regist(String accountCode, String regId, String type) {
        Log.i("TitleUtil", "regist push id " + accountCode + " " + regId + " " + type);
    }

    public static void delete(String accountCode, String regId) {
        Log.i("TitleUtil", "delete push id " + accountCode + " " + regId);
    }

    // 选中的物品用逗号连起来
    public static String setupSelectStr(List<String> list) {
        // Example: ["a","b","c"] gives "a,b,c"; null or empty gives "". A comma is added only once
        // the builder has content, so ["","b"] gives "b" with no leading comma.
        StringBuilder sb = new StringBuilder();
        if (list != null) {
            for (String s : list) {
                if (sb.length() > 0) {
                    sb.append(",");
                }
                sb.append(s);
            }
        }
        return sb.toString();
    }

    // 资产按项目名分组 (保持先后顺序)
    public static Map<String, List<Assets>> groupAssetsByProject(List<Assets> list) {
        // LinkedHashMap keeps project names in the order first met: projects A, B, A give {A:
        // [1st, 3rd], B: [2nd]}. A null project name becomes its own null key.
        Map<String, List<Assets>> map = new LinkedHashMap<String, List<Assets>>();
        for (Assets assets : list) {
            List<Assets> group = map.get(assets.getProjectName());
            if (group == null) {
                group = new ArrayList<Assets>();
                map.put(assets.getProjectName(), group);
            }
            group.add(assets);
        }
        return map;
    }

    // 门禁按项目名分组 (保持先后顺序)
    public static Map<String, List<Gate>> groupGatesByProject(List<Gate> list) {
        // Same grouping as for assets, keyed by each gate's project name.
        Map<String, List<Gate>> map = new LinkedHashMap<String, List<Gate>>();
        for (Gate gate : list) {
            List<Gate> group = map.get(gate.getProjectName());
            if (group == null) {
                group = new ArrayList<Gate>();
                map.put(gate.getProjectName(), group);
            }
            group.add(gate);
        }
        return map;
    }

    // 按 gatingId 去重, 留第一条
    public static List<Gate> removeDuplicate(List<Gate> list) {
        Set<String> ids = new HashSet<String>();
        List<Gate> result = new ArrayList<Gate>();
        for (Gate gate : list) {
            // HashSet.add returns false for an id already seen, so only the first gate for each id
            // is kept, in input order; all gates with a null id count as one id.
            if (ids.add(gate.getGatingId())) {
                result.add(gate);
            }
        }
        return result;
    }

    public static void hideKeyBoard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
