/*
 * Shows a one-row list whose row opens SetSecondAct. onCreateView inflates the layout, sets the
 * title through TitleUtil, then calls initView, which fills a SafeAdapter from Stringpassup and
 * registers this fragment as the list's click listener, so onItemClick receives taps.
 */
package com.wp.jiajia.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.wp.jiajia.activity.R;
import com.wp.jiajia.activity.SetSecondAct;
import com.wp.jiajia.adapter.SafeAdapter;
import com.wp.jiajia.util.TitleUtil;

/**
 * 密码修改
 */
public class PasswordUpdateFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    /**
     * Factory that attaches an empty argument Bundle before returning the new fragment.
     */
    public static PasswordUpdateFragment newInstance() {
        Bundle args = new Bundle();
        PasswordUpdateFragment mFragment = new PasswordUpdateFragment();
        mFragment.setArguments(args);
        return mFragment;
    }

    private ListView list;
    private SafeAdapter listadapter;
    private TitleUtil titleUtil;



    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_passwordupdate, container, false);
        titleUtil = new TitleUtil(getActivity());
        titleUtil.title("密码修改", view);
        initView(view);
        return view;
    }

    /**
     * Row labels; array order sets list positions, so the entry at index 0 is the row onItemClick
     * checks for.
     */
    private String[] Stringpassup = {"修改登录密码"};
    private void initView(View view) {
        list = (ListView)view.findViewById(R.id.passwordup_list);
        list.setSelector(R.color.green);
        listadapter = new SafeAdapter(getActivity(),0);
        listadapter.addAll(Stringpassup);
        list.setAdapter(listadapter);
        list.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only position 0 starts an activity; a tap on any other position does nothing.
        if(position==0){
            Intent intent = new Intent(getActivity(), SetSecondAct.class);
            // Sends the integer 3 under key "setsecond" to the started activity.
            intent.putExtra("setsecond",3);
            startActivity(intent);
        }
    }

}
