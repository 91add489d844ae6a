/*
 * Builds a settings screen with a two-row list. Tapping a row opens the font-size page or the
 * chat-background page as a child fragment.
 */
package com.wp.jiajia.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.wp.jiajia.activity.R;
import com.wp.jiajia.util.TitleUtil;

/**
 * 通用设置：字体设置、聊天背景
 */
public class CommonSettingFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    public static CommonSettingFragment newInstance() {
        Bundle args = new Bundle();
        CommonSettingFragment fragment = new CommonSettingFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reuses the password-update layout only for its title bar and list view.
        View view = inflater.inflate(R.layout.activity_passwordupdate, container, false);
        new TitleUtil(getActivity()).title("通用设置", view);
        ListView list = (ListView) view.findViewById(R.id.passwordup_list);
        list.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1,
                new String[]{"字体设置", "聊天背景"}));
        list.setOnItemClickListener(this);
        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Row 0 opens the font-size page; any other row opens the background page.
        if (position == 0) {
            start(TextSizeFragment.newInstance());
        } else {
            start(BackGroundFragment.newInstance());
        }
    }
}
