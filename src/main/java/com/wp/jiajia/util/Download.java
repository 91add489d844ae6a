/*
 * Checks the server for a newer app version and offers to install it. checkUpdate sends the
 * installed versionName in a signed envelope to /checkUpdate. A usable reply with a newer version
 * opens a dialog, whose confirm button downloads the package to new.apk under FileUtils.SDPATH
 * behind a progress dialog, and the installer starts only when the MD5 matches. The activity
 * passed to checkUpdate replaces the constructor's, and every later dialog and intent uses it.
 */
package com.wp.jiajia.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.google.gson.Gson;
import com.wp.jiajia.model.CheckUpdate;
import com.wp.jiajia.model.Constract;
import com.wp.jiajia.model.Packet;
import com.wp.jiajia.model.ParceRec;
import com.wp.jiajia.model.ParceSend;
import com.wp.jiajia.okhttpfinal.BaseHttpRequestCallback;
import com.wp.jiajia.okhttpfinal.FileDownloadCallback;
import com.wp.jiajia.okhttpfinal.HttpRequest;
import com.wp.jiajia.okhttpfinal.RequestParams;

import java.io.File;

/**
 * 启动时检查新版本 (同 AboutFragment 的 /checkUpdate), 有新版本时提示下载安装
 */
public class Download {

    private Activity activity;

    public Download(Activity activity) {
        this.activity = activity;
    }

    public void checkUpdate(final Activity activity) {
        this.activity = activity;
        final String versionName;
        try {
            versionName = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // If the installed package can't be looked up, the check is skipped and nothing is
            // sent.
            return;
        }
        Vers vers = new Vers();
        vers.setType("1");
        vers.setVersion(versionName);
        // One timestamp string goes into both the signature and the envelope, so both must come
        // from this one value.
        String timesp = Long.toString(System.currentTimeMillis());
        String token = PreferencesUtils.getString(activity, "token");
        ParceSend<Vers> send = new ParceSend<>();
        send.setData(vers);
        // The signature is the upper-case MD5 of the JSON of vers, the timestamp and the token,
        // joined by "&" and followed by a fixed suffix.
        send.setSign(Decodeutils.MD5(new Gson().toJson(vers) + "&" + timesp + "&" + token + "YOUR_SIGN_SECRET").toUpperCase());
        send.setTimestamp(timesp);
        send.setToken(token);
        HttpRequest.post(Constract.MAIN + "/checkUpdate", RequestParams.getParams(send), new BaseHttpRequestCallback<Packet>() {
            @Override
            public void onSuccess(ParceRec result) {
                super.onSuccess(result);
                CheckUpdate update = ParceRec.fromJsonObject(result, CheckUpdate.class);
                // All checks must pass. An older or equal version, a missing URL, a status other
                // than "1" or a finishing activity shows nothing.
                if (update != null && "1".equals(update.getStatus()) && update.getPackageUrl() != null
                        && isNewer(update.getCurrVersion(), versionName) && !activity.isFinishing()) {
                    showUpdateDialog(update);
                }
            }
        });
    }

    // 版本号逐段按数字比较: newVersion 比 oldVersion 新返回 true
    public static boolean isNewer(String newVersion, String oldVersion) {
        if (newVersion == null || oldVersion == null) {
            return false;
        }
        String[] a = newVersion.trim().split("\\.");
        String[] b = oldVersion.trim().split("\\.");
        // Missing segments count as 0, and toInt turns non-numeric ones into 0. Examples: "1.10"
        // against "1.9" gives true at the second segment, and "1.2" against "1.2.0" is equal and
        // gives false.
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length ? toInt(a[i]) : 0;
            int y = i < b.length ? toInt(b[i]) : 0;
            if (x != y) {
                return x > y;
            }
        }
        return false;
    }

    private static int toInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private void showUpdateDialog(final CheckUpdate update) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("检测到新版本");
        builder.setMessage(update.getVersionDescription());
        // A forced update can't be dismissed with back or an outside tap, and it gets no cancel
        // button.
        builder.setCancelable(!update.getForce());
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                download(update.getPackageUrl(), update.getMd5());
            }
        });
        if (!update.getForce()) {
            builder.setNegativeButton("不更新", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        }
        builder.create().show();
    }

    // 下载安装包, MD5 一致才安装
    private void download(String url, final String md5) {
        final ProgressDialog progress = new ProgressDialog(activity);
        progress.setTitle("软件版本更新中,请稍后...");
        progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progress.setCancelable(false);
        progress.show();
        // The name is always the same, so each download overwrites the previous package.
        final File target = FileUtils.createFile("new.apk");
        HttpRequest.download(url, target, new FileDownloadCallback() {
            @Override
            public void onProgress(int p, long networkSpeed) {
                super.onProgress(p, networkSpeed);
                // No maximum is set, so ProgressDialog's default of 100 applies and p is shown on
                // a 0-100 scale.
                progress.setProgress(p);
            }

            @Override
            public void onDone() {
                super.onDone();
                progress.dismiss();
                String fileMd5 = Decodeutils.getFile(target.getAbsolutePath());
                // getFile returns lower case and the server value may not, so the compare ignores
                // case. A null result from an unreadable file, or a mismatch, closes the dialog
                // without opening the installer.
                if (fileMd5 != null && fileMd5.equalsIgnoreCase(md5)) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setDataAndType(Uri.parse("file://" + target.getAbsolutePath()), "application/vnd.android.package-archive");
                    activity.startActivity(intent);
                }
            }

            @Override
            public void onFailure() {
                super.onFailure();
                // A failure only closes the dialog and shows no message.
                progress.dismiss();
            }
        });
    }

    // /checkUpdate 的请求体
    public static class Vers {
        /**
         * Gson serializes these fields both for the request body and for the signature, so their
         * names are the JSON keys.
         */
        private String type;
        private String version;

        public Vers() {
        }

        public void setType(String type) {
            this.type = type;
        }

        public void setVersion(String version) {
            this.version = version;
        }
    }
}
