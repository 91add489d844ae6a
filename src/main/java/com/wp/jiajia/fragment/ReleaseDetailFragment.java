/*
 * Shows one release request taken from the host activity's intent extras and lets an eligible user
 * approve or reject it. initUI copies the extras into the views and maps the verify code to a
 * status label. It also encodes the request's ID and UUID as a QR code, fills the owner list from
 * a JSON array, and shows only images under the download path in a nine-image grid. onCreateView
 * stores the activity, this instance and the status view in static fields. The static
 * VerifyRelease reads those fields, so it needs a created view; it posts a signed status update
 * and, on success, updates the label and the fragment result.
 */
package com.wp.jiajia.fragment;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.SuperKotlin.pictureviewer.ImagePagerActivity;
import com.SuperKotlin.pictureviewer.PictureConfig;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.jaeger.ninegridimageview.NineGridImageView;
import com.jaeger.ninegridimageview.NineGridImageViewAdapter;
import com.orhanobut.logger.Logger;
import com.squareup.picasso.Picasso;
import com.wp.jiajia.activity.BaseActivity;
import com.wp.jiajia.activity.R;
import com.wp.jiajia.adapter.AssetDetailAdapter;
import com.wp.jiajia.model.Constract;
import com.wp.jiajia.model.Owners;
import com.wp.jiajia.model.Packet;
import com.wp.jiajia.model.ParceRec;
import com.wp.jiajia.model.ParceSend;
import com.wp.jiajia.model.Rel;
import com.wp.jiajia.model.ReleaseVerify;
import com.wp.jiajia.okhttpfinal.BaseHttpRequestCallback;
import com.wp.jiajia.okhttpfinal.HttpRequest;
import com.wp.jiajia.okhttpfinal.RequestParams;
import com.wp.jiajia.util.Decodeutils;
import com.wp.jiajia.util.NetUtils;
import com.wp.jiajia.util.PreferencesUtils;
import com.wp.jiajia.util.ToastUtil;
import com.wp.jiajia.xmpp.util.ZxingImageCode;
import com.wp.jiajia.xmpp.view.ReleasePopWindow;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class ReleaseDetailFragment extends BaseFragment implements View.OnClickListener {
    private TextView release_pro,release_person,release_phone,release_car,release_date,release_enddate,release_channel,release_smthing;
    private String identity;
    private ImageView release_im,detail_back,detail_verify;
    private ListView release_list;
    private String verify,channel;
    /**
     * Static so the static VerifyRelease can build its request without an instance; initUI fills
     * both from preferences.
     */
    private static String loginName,accountCode;
    private static Context context;
    /**
     * Both are written in onCreateView; VerifyRelease reports its result through fragment and
     * relabels release_state after a successful post.
     */
    public static ReleaseDetailFragment fragment;
    public static TextView  release_state;
    private String owner,images;
    private NineGridImageView nineGridImageView;
    private List<String> strings=new ArrayList<>();
    private AssetDetailAdapter detailAdapter;
    String url ="http://"+ Constract.SERVER_HOST+":8372";

    /**
     * The argument bundle stays empty; every detail value is read from the activity's intent
     * instead.
     */
    public static ReleaseDetailFragment newInstance() {
        Bundle args = new Bundle();
        ReleaseDetailFragment fragment = new ReleaseDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_release, container, false);
        // context must be set before initUI, which reads preferences through it, and before any
        // VerifyRelease call.
        context = getActivity();
        fragment=this;
        initUI(view);
        return view;
    }

    private void initUI(View view) {
        loginName = PreferencesUtils.getString(context, "uname");
        accountCode = PreferencesUtils.getString(context, "accountCode");
        release_pro= (TextView) view.findViewById(R.id.release_pro);
        release_state= (TextView) view.findViewById(R.id.release_state);
        release_person= (TextView) view.findViewById(R.id.release_person);
        release_phone= (TextView) view.findViewById(R.id.release_phone);
        release_date= (TextView) view.findViewById(R.id.release_date);
        release_enddate= (TextView) view.findViewById(R.id.release_enddate);
        release_channel= (TextView) view.findViewById(R.id.release_channel);
        release_car= (TextView) view.findViewById(R.id.release_car);
        release_smthing= (TextView) view.findViewById(R.id.release_smthing);
        release_im= (ImageView) view.findViewById(R.id.release_im);
        detail_verify= (ImageView) view.findViewById(R.id.detail_verify);
        detail_back= (ImageView) view.findViewById(R.id.detail_back);
        release_list= (ListView) view.findViewById(R.id.release_list);
        nineGridImageView= (NineGridImageView) view.findViewById(R.id.nineGridImageView);
        release_pro.setText(getActivity().getIntent().getStringExtra("release_pro"));
        release_state.setText(getActivity().getIntent().getStringExtra("release_state"));
        verify=getActivity().getIntent().getStringExtra("release_verify");
        // Codes arrive as float-style strings. "1.0" splits on the release state extra: "0.0"
        // shows pending release and anything else shows released. "0.0", "2.0", "3.0" and "4.0"
        // show pending approval, invalid, rejected and expired. Any other code keeps the raw
        // release_state text set just above.
        if (verify.equals("1.0")) {
            if (getActivity().getIntent().getStringExtra("release_state").equals("0.0")) {
                release_state.setText("待放行");
            } else {
                release_state.setText("已放行");
            }
        }else if(verify.equals("0.0")){
            release_state.setText("待审批");
        }else if(verify.equals("2.0")){
                release_state.setText("已失效");
        }else if(verify.equals("3.0")){
                release_state.setText("已拒绝");
        }else if(verify.equals("4.0")){
                release_state.setText("已过期");
        }
        release_person.setText(getActivity().getIntent().getStringExtra("release_person"));
        release_phone.setText(getActivity().getIntent().getStringExtra("release_phone"));
        // Keeps only the text before the first space, so a value like "day time" shows "day"; a
        // value without a space is shown whole.
        release_date.setText(getActivity().getIntent().getStringExtra("release_date").split(" ")[0]);
        release_enddate.setText(getActivity().getIntent().getStringExtra("release_enddate").split(" ")[0]);
        release_car.setText(getActivity().getIntent().getStringExtra("release_car"));
        release_smthing.setText(getActivity().getIntent().getStringExtra("release_smthing"));

        channel=getActivity().getIntent().getStringExtra("channel");
        // Channel "1.0" gets the first label; every other value gets the customer-service label.
        if (channel.equals("1.0")){
            release_channel.setText("邻音");
        }else {
            release_channel.setText("客服");
        }

        detail_back.setOnClickListener(this);
        identity=getActivity().getIntent().getStringExtra("applicantAccountCode");
        Logger.e(identity+"/*/*/*/*/*");
        // The approve/reject button appears only while the code is "0.0" and the applicant account
        // code differs from the stored uname; every other case hides it.
        if (verify.equals("0.0")) {
            if (!identity.equals(loginName)) {
                detail_verify.setVisibility(View.VISIBLE);
            } else {
                detail_verify.setVisibility(View.GONE);
            }
        }else {
            detail_verify.setVisibility(View.GONE);
        }
        detail_verify.setOnClickListener(this);
        String uuId=getActivity().getIntent().getStringExtra("release_uuid");
        // A missing release_id extra yields 0, which goes into the QR payload as "0".
        Long  id=getActivity().getIntent().getLongExtra("release_id",0);
        // HTML escaping is off, so characters such as = or & in the UUID stay literal in the JSON
        // that becomes the QR image.
        Gson mGson = new GsonBuilder().disableHtmlEscaping().create();
        Rel myJsonData = new Rel();
        Rel.Params params=new Rel.Params();
        params.setID(String.valueOf(id));
        params.setUUID(uuId);
        myJsonData.setTag("Tag");
        myJsonData.setParams(params);
        String json = mGson.toJson(myJsonData);
        ZxingImageCode.createQRImage(json,release_im);

        owner=getActivity().getIntent().getStringExtra("release_ownumber");
        // The TypeToken keeps the generic element type, so Gson builds Owners objects instead of
        // generic maps.
        Type listType = new TypeToken<ArrayList<Owners>>() {}.getType();
        List<Owners> owners = mGson.fromJson(owner, listType);
        detailAdapter=new AssetDetailAdapter(getActivity(),owners);
        release_list.setAdapter(detailAdapter);

        images=getActivity().getIntent().getStringExtra("image");
        Logger.e(images+"!!@!@!@!@");
        // The image extra is a JSON array of path strings, and an empty string hides the grid
        // without parsing. Only paths containing /downloadGliImg/ are kept, each prefixed with
        // url; for example, ["/downloadGliImg/x", "/other/y"] gives one grid image.
        if (!images.equals("")){
            JsonParser parser=new JsonParser();
            JsonArray imageArray=parser.parse(images).getAsJsonArray();
            for(JsonElement obj:imageArray){
                if (obj.getAsString().contains("/downloadGliImg/")){
                    strings.add(url+obj.getAsString());
                }
            }
            nineGridImageView.setAdapter(mAdapter);
            nineGridImageView.setImagesData(strings);
        }else {
            nineGridImageView.setVisibility(View.GONE);
        }

    }

    /**
     * Grid adapter over full URLs: Picasso loads each one, resizes it to 400x400 and center-crops
     * it to fill its cell.
     */
    private NineGridImageViewAdapter<String> mAdapter = new NineGridImageViewAdapter<String>() {
        @Override
        protected void onDisplayImage(Context context, ImageView imageView, String s) {
            Picasso.with(context).load(s).centerCrop().resize(400,400).into(imageView);
        }

        @Override
        protected ImageView generateImageView(Context context) {
            return super.generateImageView(context);
        }

        // A tap opens the full-screen pager over the whole URL list, starting at the tapped index,
        // with a position counter and a placeholder drawable.
        @Override
        protected void onItemImageClick(Context context, ImageView imageView, int index, List<String> list) {
            super.onItemImageClick(context, imageView, index, list);
            ImagePagerActivity.startActivity(context, new PictureConfig.Builder()
                    .setListData((ArrayList<String>) list)
                    .setPosition(index)
                    .setIsShowNumber(true)
                    .setPlacrHolder(R.drawable.image_thub)
                    .build());
        }
    };
    /**
     * Back pops this fragment; the verify button opens ReleasePopWindow anchored to that button.
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.detail_back:
                pop();
                break;
            case R.id.detail_verify:
                ReleasePopWindow releasePopWindow=new ReleasePopWindow(getActivity());
                releasePopWindow.showPopupWindow(detail_verify);
                break;
        }
    }

    /**
     * Sends the given status value for the request held in RelFragment's static relid and uuid,
     * along with the stored login name and account code. Without a network connection, it only
     * shows a toast and sends nothing.
     */
    public static void VerifyRelease(final String value) {
        String userUrl = "http://"+ Constract.SERVER_HOST
                +":8373/ecp-server-greenlight/api/v1.0/setGreenLightItemVerifyStatus";
        final Gson mGson = new GsonBuilder().disableHtmlEscaping().create();
        if (NetUtils.isNetworkConnected(context)) {
            // One timestamp string goes into both the signature and the request, so the two match.
            final String timestamp = Long.toString(System.currentTimeMillis());
            ReleaseVerify verify=new ReleaseVerify();
            verify.setId(RelFragment.relid);
            verify.setUuid(RelFragment.uuid);
            verify.setMobile(loginName);
            verify.setAccountCode(accountCode);
            verify.setStatus(value);
            ParceSend parceSend=new ParceSend();
            parceSend.setData(verify);
            // The signature input is the data JSON, "&", the timestamp, "&", the token and a fixed
            // suffix. Its MD5 digest is uppercased before sending.
            String sign = new String(mGson.toJson(verify) + "&" + timestamp + "&"
                    + PreferencesUtils.getString(context, "token") + "YOUR_SIGN_SALT");
            parceSend.setSign(Decodeutils.MD5(sign).toUpperCase());
            parceSend.setTimestamp(timestamp);
            parceSend.setToken(PreferencesUtils.getString(context, "token"));
            HttpRequest.post(userUrl,RequestParams.getParams(parceSend),new BaseHttpRequestCallback<Packet>(){
                @Override
                public void onSuccess(ParceRec parceRec) {
                    super.onSuccess(parceRec);
                    Bundle bundle=new Bundle();
                    bundle.putString("UUID","uuId");
                    // Reports result code 1016 with a bundle through the instance stored in
                    // onCreateView.
                    fragment.setFragmentResult(1016,bundle);
                    // Status "3" relabels the request as rejected; any other value relabels it as
                    // approved.
                    if (value.equals("3")) {
                        release_state.setText("已拒绝");
                    }else {
                        release_state.setText("已审批");
                    }
                }

                @Override
                public void onResponse(int statusCode) {
                    super.onResponse(statusCode);
                }

                // Failures go only to the base callback, so the status label stays unchanged.
                @Override
                public void onFailure(int errorCode, String msg) {
                    super.onFailure(errorCode, msg);
                }
            });
        }else {
            ToastUtil.showToast(BaseActivity.getInstance(),"网络异常，请检查网络连接！");
        }
    }

}
