/*
 * Shows the access screen for one house, titled with the door name from the launching intent, and
 * opens either the visitor-invite screen or the do-not-disturb screen. onCreate reads the "door"
 * string and the serialized Assets "asset" extra. It copies the door, the project name and the
 * building id into public static fields that any class can read. onClick forwards the door to both
 * screens, and also passes the house account as "buildcode" to the do-not-disturb screen.
 */
package com.wp.jiajia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.Window;

import com.wp.jiajia.activity.wxapi.WXEntryActivity;
import com.wp.jiajia.bean.Disturb;
import com.wp.jiajia.model.Assets;
import com.wp.jiajia.util.TitleUtil;

import java.util.List;

import me.yokeyword.fragmentation.SupportActivity;

/**
 * 一套房子的门禁：访客邀请、免打扰
 */
public class AccessActivity extends SupportActivity implements View.OnClickListener {
    public static String projectname;
    public static String door;
    public static String buildingid;
    public static List<Disturb> listdis;
    private Assets asset;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_access);
        door = getIntent().getStringExtra("door");
        // The "asset" extra is required: without it getProjectName() on the next line is called on
        // null and onCreate throws.
        asset = (Assets) getIntent().getSerializableExtra("asset");
        projectname = asset.getProjectName();
        buildingid = asset.getBuildingId();
        // Reset on every creation so readers see null rather than a list left over from a
        // previously opened house.
        listdis = null; // 服务端没有返回免打扰记录的接口
        new TitleUtil(this).title(door);
        findViewById(R.id.access_invite).setOnClickListener(this);
        findViewById(R.id.access_disturb).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.access_invite:
                Intent invite = new Intent(this, WXEntryActivity.class);
                invite.putExtra("door", door);
                startActivity(invite);
                break;
            case R.id.access_disturb:
                Intent disturb = new Intent(this, DisturbAct.class);
                disturb.putExtra("buildcode", asset.getHouseAccount());
                disturb.putExtra("door", door);
                startActivity(disturb);
                break;
        }
    }
}
