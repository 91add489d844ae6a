/*
 * Lets the user search for a chat user by keyword and start adding the first match as a friend.
 * Typing mirrors the trimmed text into a tappable search row that is shown only while the field is
 * non-empty. Tapping the row hides the keyboard and posts the keyword to the user-list endpoint
 * while a progress dialog and a 5-second timer run. Whichever of the reply or the failure comes
 * first cancels the timer; both end by finishing the host activity.
 */
package com.wp.jiajia.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.wp.jiajia.activity.R;
import com.wp.jiajia.activity.SetSecondAct;
import com.wp.jiajia.model.Constract;
import com.wp.jiajia.model.Packet;
import com.wp.jiajia.okhttpfinal.BaseHttpRequestCallback;
import com.wp.jiajia.okhttpfinal.HttpRequest;
import com.wp.jiajia.okhttpfinal.RequestParams;
import com.wp.jiajia.util.PreferencesUtils;
import com.wp.jiajia.util.TitleUtil;
import com.wp.jiajia.util.ToastUtil;
import com.wp.jiajia.xmpp.model.Search;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class AddFriendFragment extends BaseFragment implements View.OnClickListener {
    private EditText searchText;
    private TitleUtil titleUtil;
    private Context context;
    private TextView tv_search;
    private RelativeLayout re_search;
    private String accoutCode;
    private ProgressDialog dialog;
    /**
     * A full URL on SERVER_HOST port 9090 that ends in "?"; the keyword goes as form data, not in
     * the query string.
     */
    public String SEARCH_IM = "http://" + Constract.SERVER_HOST + ":9090/plugins/user/list?";

    public static AddFriendFragment newInstance() {

        Bundle args = new Bundle();
        AddFriendFragment fragment = new AddFriendFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_addfrd, container, false);

        context = getActivity();
        // Kept so a match whose username equals the user's own account code can be refused.
        accoutCode = PreferencesUtils.getString(context, "accountCode");
        titleUtil = new TitleUtil(getActivity());
        titleUtil.title(getString(R.string.addfriend), view);
        initView(view);
        initListener();
        return view;
    }

    private void initListener() {
        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Visibility depends on the raw length but the shown text is trimmed; for the
                // input "  " the row is visible with empty text.
                if (s.length() > 0) {
                    re_search.setVisibility(View.VISIBLE);
                    tv_search.setText(searchText.getText().toString().trim());
                } else {
                    re_search.setVisibility(View.GONE);
                    tv_search.setText("");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void initView(View view) {
        re_search = (RelativeLayout) view.findViewById(R.id.re_search);
        tv_search = (TextView) view.findViewById(R.id.tv_search);
        searchText = (EditText) view.findViewById(R.id.searchText);
        re_search.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.re_search:
                ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE))
                        .hideSoftInputFromWindow(searchText.getWindowToken(), 0);
                // The keyword is trimmed again here, so a whitespace-only entry such as "  "
                // passes the visibility check above but sends no request.
                String keyword = searchText.getText().toString().trim();
                if (!TextUtils.isEmpty(keyword)) {
                    searchUser(keyword);
                }
                break;
        }
    }

    private void searchUser(String search) {
        // The dialog is stored in the field so the timer and both callbacks can dismiss it.
        dialog = ProgressDialog.show(context, "搜索好友", "搜索好友中,请稍后...");
        // The handler is local to this search, so removeCallbacksAndMessages(null) in the
        // callbacks cancels only this search's timer.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            //5S后超时
            @Override
            public void run() {
                if (dialog != null) {
                    dialog.dismiss();
                }
                ToastUtil.showToast(getActivity(), "请重新查找");
            }
        }, 5000);
        RequestParams requestParams = new RequestParams("search");
        // The trimmed search text is sent as the single form field "keyword".
        requestParams.addFormDataPart("keyword", search);
        HttpRequest.post(SEARCH_IM, requestParams, new BaseHttpRequestCallback<Packet>() {
            @Override
            protected void onSuccess(Packet packet) {
                super.onSuccess(packet);
                handler.removeCallbacksAndMessages(null); // 已有结果, 不再超时
                if (dialog != null) {
                    dialog.dismiss();
                }
                Gson gson = new Gson();
                // The payload is written back to JSON and parsed with an ArrayList<Search>
                // TypeToken to get typed results.
                String result = gson.toJson(packet.getData());
                Type type = new TypeToken<ArrayList<Search>>() {
                }.getType();
                List<Search> searchList = gson.fromJson(result, type);
                // Only the first result is used; any further matches are ignored.
                Search search = searchList.get(0);
                // A match whose username equals the stored accountCode is refused; the screen
                // closes either way.
                if (!search.getUsername().equals(accoutCode)) {
                    Intent intent = new Intent(getActivity(), SetSecondAct.class);
                    // SetSecondAct gets the value 5 under "setsecond" along with the match's
                    // username and image.
                    intent.putExtra("setsecond", 5);
                    intent.putExtra("username", search.getUsername());
                    intent.putExtra("userimage", search.getImage());
                    startActivity(intent);
                    // Finishing the host activity right after starting SetSecondAct takes the
                    // search screen off the back stack.
                    getActivity().finish();
                } else {
                    ToastUtil.showToast(getActivity(), "不能添加自己为好友");
                    getActivity().finish();
                }
            }

            @Override
            public void onFailurepacket(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
                // As in onSuccess, the pending timer is removed so its toast does not also appear.
                handler.removeCallbacksAndMessages(null);
                if (dialog != null) {
                    dialog.dismiss();
                }
                ToastUtil.showToast(getActivity(), "该用户不存在");
                // On failure the host activity is closed as well, after the not-found toast.
                getActivity().finish();
            }
        });
    }
}
