/*
 * Two unrelated static helpers. One checks whether the active network is connected through
 * ConnectivityManager, and the other looks up one building code's account balance in a list of
 * Balance.Obj rows.
 */
package com.wp.jiajia.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.wp.jiajia.bean.Balance;

import java.util.List;

/**
 * 网络状态 / 户号余额
 */
public class NetUtils {

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    // 该户号的账户余额, 找不到为 0
    public static double getBal(List<Balance.Obj> objs, String buildingCode) {
        if (objs != null) {
            for (Balance.Obj obj : objs) {
                // Rows with a null code are skipped and the first match wins, so a later duplicate
                // code is not read.
                if (obj.getBuilding_code() != null && obj.getBuilding_code().equals(buildingCode)) {
                    return obj.getAccount_balance();
                }
            }
        }
        return 0;
    }
}
