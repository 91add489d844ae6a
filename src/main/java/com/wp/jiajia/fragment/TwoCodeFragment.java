/*
 * Shows the user's QR card: a nickname and sex icon taken from static fields of
 * PersonalInfoFragment, and a QR image built from the account code. Those static fields and
 * MainActivity.accountCode are read once when the view is created, so they must already be filled
 * before this fragment opens.
 */
package com.wp.jiajia.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.wp.jiajia.activity.MainActivity;
import com.wp.jiajia.activity.R;
import com.wp.jiajia.model.Constract;
import com.wp.jiajia.util.TitleUtil;
import com.wp.jiajia.xmpp.util.ZxingImageCode;

import java.util.HashMap;
import java.util.Map;

public class TwoCodeFragment extends BaseFragment {

    private TextView nickname;
    private ImageView showcode;
    private ImageView sex;
    private TitleUtil titleUtil;

    public static TwoCodeFragment newInstance() {
        Bundle args = new Bundle();
        TwoCodeFragment fragment = new TwoCodeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_twocodedialog, container, false);
        initView(view);
        titleUtil = new TitleUtil(getActivity());
        titleUtil.title("二维码",view);
        return view;
    }
    private void initView(View view) {
        nickname = (TextView) view.findViewById(R.id.nickname);
        showcode = (ImageView) view.findViewById(R.id.showcode);
        sex = (ImageView) view.findViewById(R.id.sex);
        //二维码显示昵称设置
        nickname.setText(PersonalInfoFragment.ncname_str);
        // "男" (male) selects the male icon and "女" (female) the female icon. A null value also
        // gets the male icon. Any other text leaves the image the layout gives.
        if(PersonalInfoFragment.sex_str!=null){
            if(PersonalInfoFragment.sex_str.equals("男")){
                sex.setImageResource(R.drawable.ic_sex_male);
            }else if(PersonalInfoFragment.sex_str.equals("女")){
                sex.setImageResource(R.drawable.ic_sex_female);
            }
        }else {
            sex.setImageResource(R.drawable.ic_sex_male);
        }

        //二维码设置
        String jsonStr = Constract.Head+MainActivity.accountCode+Constract.End;
        Map<String,String>map = new HashMap<>();
        map.put("Tag",jsonStr);
        Gson gson = new Gson();
        String result = gson.toJson(map);
        ZxingImageCode.createQRImage(result, showcode);
    }
}
