/*
 * Shows the emoji page: a fixed layout titled "表情" with no data loading or click handling.
 */
package com.wp.jiajia.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.wp.jiajia.activity.R;
import com.wp.jiajia.util.TitleUtil;

/**
 * 表情：展示聊天可用的表情
 */
public class FaceFragment extends BaseFragment {

    public static FaceFragment newInstance() {
        // The bundle is empty; the fragment takes no parameters.
        Bundle args = new Bundle();
        FaceFragment fragment = new FaceFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_face, container, false);
        new TitleUtil(getActivity()).title("表情", view);
        return view;
    }
}
