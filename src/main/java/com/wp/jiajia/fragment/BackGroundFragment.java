/*
 * Shows a grid of background choices and remembers the chosen index under the "backgroundcolor"
 * preference key. onCreateView inflates the layout and stores the activity as context before
 * initView runs. initView reads the saved index (default 0), gives it to the adapter and attaches
 * the click listener. A tap saves the new position, tells the adapter and redraws the grid.
 */
package com.wp.jiajia.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.wp.jiajia.activity.R;
import com.wp.jiajia.adapter.MyGridAdapter;
import com.wp.jiajia.util.PreferencesUtils;
import com.wp.jiajia.util.TitleUtil;

public class BackGroundFragment extends BaseFragment{
	private GridView gridView;
	private int selectItem;
	private MyGridAdapter gridAdapter;
	private Context context;
	private TitleUtil titleUtil;
	public static BackGroundFragment newInstance(){
		Bundle args = new Bundle();
		BackGroundFragment fragment = new BackGroundFragment();
		fragment.setArguments(args);
		return fragment;
	}
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_background, container, false);
		// context has to be set before initView, because initView uses it both to read preferences
		// and to build the adapter.
		context=getActivity();
		initView(view);
		titleUtil = new TitleUtil(getActivity());
		titleUtil.title(getString(R.string.backgroundset), view);
		return view;
	}
	private void initView(View view) {
		gridView=(GridView) view.findViewById(R.id.grid);
		selectItem=PreferencesUtils.getInt(context,"backgroundcolor",0);
		gridAdapter=new MyGridAdapter(context,selectItem);
		gridView.setAdapter(gridAdapter);
		onClick();
	}
	private void onClick() {
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position is written to preferences at once, so tapping the third cell stores
				// 2 with no separate save step.
				selectItem=position;
				PreferencesUtils.putInt(context, "backgroundcolor", selectItem);
				gridAdapter.setSelectItem(selectItem);
				// Without this refresh the adapter's new selection would not show until the grid
				// redraws for some other reason.
				gridAdapter.notifyDataSetChanged();
			}
		});
	}

}
