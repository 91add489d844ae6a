/*
 * Shows a list of service entries backed by ServiceAdapter and routes each tap by its row
 * position. Rows 0 and 1 open ServiceAct with the position as "frag_pos". Rows 2 and 3 open
 * BillActivity with a "function" flag, and rows 4 and 5 only show a toast.
 */
package com.wp.jiajia.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.wp.jiajia.activity.BillActivity;
import com.wp.jiajia.activity.R;
import com.wp.jiajia.activity.ServiceAct;
import com.wp.jiajia.adapter.ServiceAdapter;
import com.wp.jiajia.util.ToastUtil;

public class ServiceFragment extends BaseFragment {
	private ListView gd;
	private ServiceAdapter adapter;

	public static ServiceFragment newInstance() {
		Bundle args = new Bundle();
		ServiceFragment fragment = new ServiceFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.service, container, false);
		gd = (ListView) view.findViewById(R.id.service_grid);

		// The adapter needs the hosting activity, so it is created here rather than when the
		// fragment is constructed.
		adapter = new ServiceAdapter(getActivity());
		gd.setAdapter(adapter);
		gd.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Both rows open the same activity, and the position passed as "frag_pos" is the
				// only thing that tells them apart.
				if (position==0||position==1){
					Intent intent=new Intent(getActivity(), ServiceAct.class);
					intent.putExtra("frag_pos",position);
					startActivity(intent);
				}else {
					Every(position);
				}

			}
		});
		return view;
	}

	/**
	 * Position 2 sends function 0 and position 3 sends function 1 to BillActivity; any position
	 * above 5 does nothing.
	 */
	private void Every(int position) {
		switch (position){
			case 2:
				Intent intent=new Intent(getActivity(), BillActivity.class);
				intent.putExtra("function",0);
				startActivity(intent);
				break;
			case 3:
				Intent car=new Intent(getActivity(), BillActivity.class);
				car.putExtra("function",1);
				startActivity(car);
				break;
			case 4:
				ToastUtil.showToast(getActivity(),"该功能尚未完善，待后续更新");
				break;
			case 5:
				ToastUtil.showToast(getActivity(),"该功能尚未完善，待后续更新");
				break;
		}
	}
	@Override
	public void onResume() {
		super.onResume();
	}
}
