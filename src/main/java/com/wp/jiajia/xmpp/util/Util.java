package com.wp.jiajia.xmpp.util;

import android.os.Environment;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.wp.jiajia.model.Constract;
import com.wp.jiajia.model.RootBean;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 存储路径和群组插件(mucplugin)的请求
 */
public class Util {

    private static Util instance;

    public static synchronized Util getInstance() {
        if (instance == null) {
            instance = new Util();
        }
        return instance;
    }

    // 外部存储根目录
    public String getExtPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /**
     * 创建群: 房间名, 成员昵称(拼成群名), 群公告, 群主 JID, 成员帐号
     */
    public static void mucCreate(String roomName, ArrayList<String> nickNames, String description,
                                 String ownerJid, ArrayList<String> usernames) {
        final Map<String, Object> data = new HashMap<String, Object>();
        data.put("roomName", roomName);
        data.put("naturalName", android.text.TextUtils.join(",", nickNames));
        data.put("description", description);
        data.put("owner", ownerJid);
        List<String> members = new ArrayList<String>();
        for (String username : usernames) {
            members.add(username + "@" + Constract.SERVER_HOST);
        }
        data.put("members", members);
        // 在界面线程调用, 放到后台发送
        new Thread() {
            @Override
            public void run() {
                try {
                    post("mucCreate", data);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * 同步获取群信息, room 可以是房间名或房间 JID
     */
    public static RootBean mucGetinfo(String room) {
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("chatroomName", room.split("@")[0]);
        try {
            JsonObject rec = new JsonParser().parse(post("getMucInfo", data)).getAsJsonObject();
            JsonArray array = rec.getAsJsonArray("data");
            return new Gson().fromJson(array.get(0), RootBean.class);
        } catch (Exception e) {
            e.printStackTrace();
            return new RootBean();
        }
    }

    private static String post(String op, Map<String, Object> data) throws Exception {
        Map<String, Object> send = new HashMap<String, Object>();
        send.put("data", data);
        send.put("timestamp", Long.toString(System.currentTimeMillis()));
        URL url = new URL("http://" + Constract.SERVER_HOST + ":9090/plugins/mucplugin/" + op);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setConnectTimeout(Constract.NET_TIMEOUT);
        conn.setReadTimeout(Constract.NET_TIMEOUT);
        conn.setDoOutput(true);
        conn.setRequestMethod("POST");
        conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        try {
            OutputStream out = conn.getOutputStream();
            out.write(new Gson().toJson(send).getBytes("UTF-8"));
            out.close();
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) != -1) {
                bos.write(buf, 0, len);
            }
            in.close();
            return bos.toString("UTF-8");
        } finally {
            conn.disconnect(); // 出错时也断开 (连同流)
        }
    }
}
