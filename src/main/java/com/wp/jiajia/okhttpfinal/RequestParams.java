/*
 * Collects what one HTTP request will send and turns it into an OkHttp body. A caller either sets
 * a JSON string, usually through getParams, or adds form fields and files. getBody then builds
 * JSON, a URL-encoded form or multipart, in that order of priority, and isForm tells which kind
 * applies.
 */
package com.wp.jiajia.okhttpfinal;

import com.google.gson.GsonBuilder;
import com.wp.jiajia.model.ParceSend;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

// 请求参数: JSON 请求体, 或表单字段/文件
public class RequestParams {
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final MediaType FILE = MediaType.parse("application/octet-stream");

    private String json;
    private List<String[]> fields = new ArrayList<>();
    /**
     * fileKeys and files are parallel lists: entry i of one belongs to entry i of the other, and
     * getBody pairs them by index.
     */
    private List<String> fileKeys = new ArrayList<>();
    private List<File> files = new ArrayList<>();

    public RequestParams() {
    }

    public RequestParams(String tag) {
    }

    public void applicationJson(String json) {
        this.json = json;
    }

    public void addFormDataPart(String key, String value) {
        fields.add(new String[]{key, value});
    }

    public void addFormDataPartFiles(String key, List<File> list) {
        // Every file in the list goes under the same key, and an empty list adds nothing. The list
        // itself must not be null.
        for (File file : list) {
            fileKeys.add(key);
            files.add(file);
        }
    }

    // 信封请求: data 的 JSON 不转义 HTML 字符, 与签名时的字符串一致
    public static RequestParams getParams(ParceSend parceSend) {
        RequestParams params = new RequestParams();
        // disableHtmlEscaping keeps characters such as <, > and = literal instead of writing them
        // as unicode escapes.
        params.applicationJson(new GsonBuilder().disableHtmlEscaping().create().toJson(parceSend));
        return params;
    }

    // 表单请求 (不是 JSON 信封)
    boolean isForm() {
        return json == null;
    }

    RequestBody getBody() {
        // A JSON string wins even if fields or files were also added. Example: two fields and no
        // file give a URL-encoded form; adding one file sends the same two fields as form-data
        // parts, followed by the file part.
        if (json != null) {
            return RequestBody.create(JSON, json);
        }
        if (files.isEmpty()) {
            FormBody.Builder builder = new FormBody.Builder();
            for (String[] field : fields) {
                builder.add(field[0], field[1]);
            }
            return builder.build();
        }
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (String[] field : fields) {
            builder.addFormDataPart(field[0], field[1]);
        }
        for (int i = 0; i < files.size(); i++) {
            File file = files.get(i);
            builder.addFormDataPart(fileKeys.get(i), file.getName(), RequestBody.create(FILE, file));
        }
        return builder.build();
    }
}
