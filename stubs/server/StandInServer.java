// Stand-in for the app's back-end servers: the account/asset/gate/meter/fee service (MAIN, :8080), the accredit and
// green-light (release slip) services (:8373), the Openfire user-search and SMS plugins (:9090) and the image upload
// service (:8372), all in one in-process HTTP server over the demo estate of estate.json (kept in memory only).
// Replies are {code, message, data}; the sign is not checked, the token is. SMS are only written to stdout.
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StandInServer {

    /** RC4 key of the passwords (= Constract.KEY) */
    static final String KEY = "YOUR_KEY";
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    // ---- estate.json ----
    static class Estate {
        String companyId;
        List<Project> projects;
        List<Account> accounts;
        List<Building> buildings;
        List<Gate> gates;
        List<Meter> meters;
        List<Grant> accredits;
        List<Slip> slips;
        JsonObject update;
    }

    static class Project {
        String projectId, projectName;
    }

    static class Account {
        String accountId, accountCode, mobile, loginName, password, name;
    }

    static class Building {
        String buildingId, buildingCode, buildingFullName, projectId, buildingType, houseAccount, password;
        String roomNumber, houseType, completionTime, cccupationTime;
        double buildingArea, innerArea, balance;
        List<String> owners, gates;
    }

    static class Gate {
        String gatingId, gatingCode, gatingAddress, projectId;
    }

    static class Meter {
        String type, code, buildingCode;
        Map<String, List<Double>> readings;
    }

    /** 授权, fields of the app's bean.Accredit */
    static class Grant {
        String accountCode, companyId, projectId, projectName, buildingId, buildingFullName, buildingCode;
        String accreditAccountCode, accreditMobile, authorizedAccountCode, authorizedMobile, accreditPeriods;
        int accreditCode;
    }

    /** 放行条, fields of the app's GetRelease; statuses are numbers (the app reads them back as "1.0") */
    static class Slip {
        long id;
        String uuid, projectId, projectName, buildingId, companyId, buildingFullName, ownersAccountCode, owners;
        String applicantAccountCode, applicantMobile, applyTime, endTime, applicantCard, applicantCardImg;
        String applicantIdentity, image, licensePlate, content;
        int processStatus, verifyStatus, channel;
    }

    static class Part {
        String name, filename;
        byte[] bytes;

        String text() {
            return new String(bytes, StandardCharsets.UTF_8);
        }
    }

    private final Estate db;
    private final Map<String, Account> tokens = new HashMap<>();
    /** token 的签发时间; TOKEN_LIFE 之后失效 */
    private final Map<String, Long> issued = new HashMap<>();
    static final long TOKEN_LIFE = 2 * 60 * 60 * 1000L;
    private final Map<String, String> codes = new HashMap<>();
    private final List<HttpServer> servers = new ArrayList<>();
    private final Random random = new Random();
    private final File uploads;
    private XmppStandIn xmpp;
    private long lastSlipId;
    private int uploadCount;

    public static StandInServer start() {
        try {
            return new StandInServer();
        } catch (Exception e) {
            throw new RuntimeException("stand-in server failed to start", e);
        }
    }

    private StandInServer() throws Exception {
        db = load();
        for (Slip s : db.slips) {
            lastSlipId = Math.max(lastSlipId, s.id);
        }
        uploads = Files.createTempDirectory("jiajia-upload").toFile();
        try {
            xmpp = XmppStandIn.start();
            for (Account a : db.accounts) {
                xmpp.addUser(a.accountCode, a.password);
            }
            HttpServer main = server(8080);
            main.createContext("/linphone/api/v1.0/", this::serve);
            HttpServer svc = server(8373);
            svc.createContext("/ecp-server-accredit/api/v1.0/", this::serve);
            svc.createContext("/ecp-server-greenlight/api/v1.0/", this::serve);
            HttpServer plugins = server(9090);
            plugins.createContext("/plugins/user/list", this::serve);
            plugins.createContext("/plugins/mass/smsSend", this::serve);
            plugins.createContext("/plugins/mucplugin/", new MucPlugin(xmpp));
            HttpServer upload = server(8372);
            upload.createContext("/batchUpload", this::serve);
            upload.createContext("/downloadGliImg/", this::serve);
            for (HttpServer s : servers) {
                s.start();
            }
        } catch (Exception e) {
            stop();
            throw e;
        }
        log("up: MAIN http://127.0.0.1:8080/linphone/api/v1.0, :8373, :9090, :8372; uploads in " + uploads);
    }

    private HttpServer server(int port) throws IOException {
        HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        servers.add(s);
        return s;
    }

    /** estate.json: -Djiajia.estate, else stubs/server/estate.json under the working directory, else the classpath */
    private static Estate load() throws IOException {
        String path = System.getProperty("jiajia.estate", "stubs/server/estate.json");
        InputStream in = new File(path).exists() ? Files.newInputStream(Paths.get(path))
                : StandInServer.class.getResourceAsStream("estate.json");
        if (in == null) {
            throw new IOException("estate.json not found (" + new File(path).getAbsolutePath() + ")");
        }
        try (Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return GSON.fromJson(r, Estate.class);
        }
    }

    public void stop() {
        for (HttpServer s : servers) {
            s.stop(0);
        }
        servers.clear();
        if (xmpp != null) {
            xmpp.stop();
            xmpp = null;
        }
        File[] files = uploads.listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            files[i].delete();
        }
        uploads.delete();
    }

    /** last verification code sent to a phone (for tests) */
    public synchronized String lastCode(String phone) {
        return codes.get(phone);
    }

    public static void main(String[] args) throws Exception {
        final StandInServer s = start();
        for (Account a : s.db.accounts) {
            log("account " + (a.mobile != null ? a.mobile : a.loginName) + " / " + a.password + " -> " + a.accountCode);
        }
        Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
        Thread.currentThread().join();
    }

    static void log(String msg) {
        System.out.println("[stand-in] " + msg);
    }

    // ---- HTTP ----

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        if (path.startsWith("/downloadGliImg/")) {
            String name = path.substring("/downloadGliImg/".length());
            File f = new File(uploads, name);
            if (name.contains("/") || name.contains("..") || !f.isFile()) {
                send(ex, 404, "not found".getBytes(StandardCharsets.UTF_8), "text/plain");
            } else {
                send(ex, 200, Files.readAllBytes(f.toPath()), name.endsWith(".png") ? "image/png" : "image/jpeg");
            }
            return;
        }
        Object reply;
        try {
            List<Part> parts = new ArrayList<>();
            byte[] body = readAll(ex.getRequestBody());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            Matcher bm = Pattern.compile("boundary=\"?([^\";]+)").matcher(type == null ? "" : type);
            if (type != null && type.contains("multipart/") && bm.find()) {
                parts.addAll(multipart(body, bm.group(1)));
            } else if (type != null && type.contains("x-www-form-urlencoded")) {
                parts.addAll(urlencoded(new String(body, StandardCharsets.UTF_8)));
            }
            parts.addAll(urlencoded(ex.getRequestURI().getRawQuery()));
            // 信封: a JSON body, else the form fields (data may come as a JSON string)
            String text = new String(body, StandardCharsets.UTF_8).trim();
            JsonObject env = new JsonObject();
            if (text.startsWith("{")) {
                env = JsonParser.parseString(text).getAsJsonObject();
            } else {
                for (Part p : parts) {
                    if (p.filename == null) {
                        env.addProperty(p.name, p.text());
                    }
                }
                if (env.size() == 1 && !env.has("data") && str(env, env.keySet().iterator().next()).trim().startsWith("{")) {
                    env = JsonParser.parseString(str(env, env.keySet().iterator().next())).getAsJsonObject();
                }
            }
            if (env.has("data") && env.get("data").isJsonPrimitive()) {
                env.add("data", JsonParser.parseString(env.get("data").getAsString()));
            }
            String op = path.replaceFirst("^/(linphone|ecp-server-accredit|ecp-server-greenlight)/api/v1\\.0", "");
            synchronized (this) {
                reply = handle(op, env, parts);
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply = rec(100005, "处理失败", null);
        }
        send(ex, 200, GSON.toJson(reply).getBytes(StandardCharsets.UTF_8), "application/json;charset=UTF-8");
    }

    private Object handle(String op, JsonObject env, List<Part> parts) {
        JsonObject d = env.has("data") && env.get("data").isJsonObject() ? env.getAsJsonObject("data") : new JsonObject();
        log(op + " " + d);
        switch (op) {
            case "/login": {
                Account a = account(str(d, "mobile"));
                if (a == null || !a.password.equals(rc4(str(d, "password")))) {
                    return rec(101001, "帐号或者密码错误", null);
                }
                String token = UUID.randomUUID().toString().replace("-", "");
                tokens.put(token, a);
                issued.put(token, System.currentTimeMillis());
                return ok(map("accountCode", a.accountCode, "accountId", a.accountId, "token", token, "companyId", db.companyId));
            }
            case "/verificationCode": {
                String mobile = str(d, "mobile");
                if (mobile == null || !mobile.matches("1\\d{10}")) {
                    return rec(103001, "验证码获取失败，请重新获取", null);
                }
                String code = String.format("%06d", random.nextInt(1000000));
                codes.put(mobile, code);
                log("SMS to " + mobile + ": 您的验证码是" + code);
                return ok(map("mobile", mobile));
            }
            case "/register": {
                String mobile = str(d, "mobile");
                if (account(mobile) != null) {
                    return rec(102002, "注册失败，手机号码已经存在", null);
                }
                if (!codeOk(mobile, str(d, "verificationCode"))) {
                    return rec(102003, "注册失败，手机验证码错误", null);
                }
                Account a = new Account();
                a.accountId = String.valueOf(1001 + db.accounts.size());
                a.accountCode = "jj" + a.accountId;
                a.mobile = mobile;
                a.name = mobile;
                a.password = rc4(str(d, "password"));
                db.accounts.add(a);
                xmpp.addUser(a.accountCode, a.password);
                return ok(map("accountId", a.accountId, "accountCode", a.accountCode));
            }
            case "/retrievePassword": {
                String mobile = str(d, "mobile");
                Account a = mobile == null ? null : account(mobile);
                if (a == null || !mobile.equals(a.mobile)) {
                    return rec(105001, "找回密码失败，帐号信息错误", null);
                }
                if (!codeOk(mobile, str(d, "verificationCode"))) {
                    return rec(105002, "找回密码失败，验证码输入错误", null);
                }
                a.password = rc4(str(d, "password"));
                xmpp.addUser(a.accountCode, a.password);
                return ok(null);
            }
            case "/plugins/user/list": {
                Account a = account(str(env, "keyword"));
                if (a == null) {
                    return rec(100005, "该用户不存在", new ArrayList<>());
                }
                List<Object> users = new ArrayList<>();
                users.add(map("username", a.accountCode, "image", ""));
                return ok(users);
            }
            case "/batchUpload": {
                List<String> paths = new ArrayList<>();
                for (Part p : parts) {
                    if (p.filename != null) {
                        String name = (++uploadCount) + "_" + p.filename.replaceAll("[^A-Za-z0-9._-]", "_");
                        try {
                            Files.write(new File(uploads, name).toPath(), p.bytes);
                        } catch (IOException e) {
                            return rec(100005, "处理失败", null);
                        }
                        paths.add("/downloadGliImg/" + name);
                    }
                }
                return paths.isEmpty() ? rec(100005, "没有文件", paths) : ok(paths);
            }
        }
        // 以下需要登录
        Account me = tokens.get(str(env, "token"));
        if (me == null || System.currentTimeMillis() - issued.get(str(env, "token")) > TOKEN_LIFE) {
            return rec(100001, "token已失效", null);
        }
        switch (op) {
            case "/resetMobile": {
                String mobile = str(d, "mobile");
                if (!codeOk(mobile, str(d, "verificationCode"))) {
                    return rec(108001, "手机验证码错误，绑定手机号码失败!", null);
                }
                Account other = account(mobile);
                if (other != null && other != me) {
                    return rec(108002, "该手机号已被绑定，绑定手机号码失败!", null);
                }
                me.mobile = mobile;
                return ok(null);
            }
            case "/modifyPassword":
                me.password = rc4(str(d, "password"));
                xmpp.addUser(me.accountCode, me.password);
                return rec(0, "密码修改成功", null);
            case "/loginout":
                tokens.remove(str(env, "token"));
                return ok(null);
            case "/checkUpdate":
                return ok(db.update);
            case "/assets/queryByMobile": {
                List<Object> list = new ArrayList<>();
                for (Building b : db.buildings) {
                    if (b.owners.contains(me.accountCode)) {
                        list.add(map("buildingId", b.buildingId, "buildingCode", b.buildingCode,
                                "buildingFullName", b.buildingFullName, "buildingType", b.buildingType,
                                "projectName", projectName(b.projectId), "projectId", b.projectId, "password", b.password,
                                "companyId", db.companyId, "houseAccount", b.houseAccount));
                    }
                }
                return ok(list);
            }
            case "/assets/getInfoByBuildingId": {
                Building b = building(str(d, "buildingId"));
                if (b == null) {
                    return rec(100005, "房屋不存在", null);
                }
                List<Object> owners = new ArrayList<>();
                for (String code : b.owners) {
                    Account o = account(code);
                    owners.add(map("name", o.name, "phone", o.mobile != null ? o.mobile : ""));
                }
                return ok(map("owners", owners, "roomNumber", b.roomNumber, "houseType", b.houseType,
                        "buildingArea", b.buildingArea, "innerArea", b.innerArea,
                        "completionTime", b.completionTime, "cccupationTime", b.cccupationTime));
            }
            case "/fee/buildingArrearsQuota": {
                List<Object> obj = new ArrayList<>();
                JsonArray codes = d.has("buildingCodes") ? d.getAsJsonArray("buildingCodes") : new JsonArray();
                for (JsonElement c : codes) {
                    for (Building b : db.buildings) {
                        if (b.buildingCode.equals(c.getAsString())) {
                            obj.add(map("building_code", b.buildingCode, "account_balance", b.balance));
                        }
                    }
                }
                return ok(map("obj", obj));
            }
            case "/waterMeter/getWaterMeter":
                return ok(meters("water", str(d, "buildingCode"), "waterMeterCode"));
            case "/elcMeter/getElcMeter":
                return ok(meters("elc", str(d, "buildingCode"), "elcMeterCode"));
            case "/waterMeter/getWaterMeterByYear":
            case "/elcMeter/getElcMeterByYear": {
                // 水表和电表按年读数, 各自只查本类的表
                List<Object> list = new ArrayList<>();
                for (Meter m : db.meters) {
                    if (m.code.equals(str(d, "meterCode")) && m.type.equals(op.startsWith("/elc") ? "elc" : "water")) {
                        String year = str(d, "year");
                        List<Double> r = m.readings.get(year);
                        List<Double> before = year == null ? null : m.readings.get(String.valueOf(Integer.parseInt(year) - 1));
                        for (int i = 0; r != null && i < r.size(); i++) {
                            double prev = i > 0 ? r.get(i - 1) : before != null ? before.get(before.size() - 1) : r.get(0);
                            list.add(map("month", (i + 1) + "月", "totalReading", r.get(i), "correction", 0,
                                    "dosage", r.get(i) - prev));
                        }
                    }
                }
                return ok(list);
            }
            case "/gating/queryByMobile": {
                List<Object> list = new ArrayList<>();
                List<String> seen = new ArrayList<>();
                for (Building b : db.buildings) {
                    if (b.owners.contains(me.accountCode)) {
                        for (String id : b.gates) {
                            if (!seen.contains(id)) {
                                seen.add(id);
                                list.add(gate(id));
                            }
                        }
                    }
                }
                return ok(list);
            }
            case "/gating/gatingList": {
                List<Object> list = new ArrayList<>();
                Building b = building(str(d, "buildingId"));
                for (int i = 0; b != null && i < b.gates.size(); i++) {
                    list.add(gate(b.gates.get(i)));
                }
                return ok(list);
            }
            case "/modifyDoorPassword": {
                for (Building b : db.buildings) {
                    if (b.buildingCode.equals(str(d, "buildingCode")) && b.owners.contains(me.accountCode)) {
                        b.password = str(d, "password");
                        return rec(0, "门禁密码修改成功", null);
                    }
                }
                return rec(100005, "处理失败", null);
            }
            case "/plugins/mass/smsSend":
                log("SMS to " + str(d, "destMobiles") + ": " + str(d, "content"));
                return ok(null);

            // ---- 授权 :8373 ----
            case "/searchAccredit": {
                List<Grant> list = new ArrayList<>();
                for (Grant g : db.accredits) {
                    if (me.accountCode.equals(g.accreditAccountCode) && g.buildingId.equals(str(d, "buildingId"))) {
                        list.add(g);
                    }
                }
                return ok(list);
            }
            case "/searchAuthorized": {
                // 只返回还在有效期内的授权
                List<Grant> list = new ArrayList<>();
                for (Grant g : db.accredits) {
                    if (me.accountCode.equals(g.authorizedAccountCode) && liveCode(g) != 0) {
                        Grant copy = GSON.fromJson(GSON.toJson(g), Grant.class);
                        copy.accreditCode = liveCode(g);
                        list.add(copy);
                    }
                }
                return ok(list);
            }
            case "/addAccredit": {
                Grant g = GSON.fromJson(d, Grant.class);
                Building b = building(g.buildingId);
                if (b == null || !b.owners.contains(me.accountCode)) {
                    return rec(100005, "处理失败", null);
                }
                Account to = account(g.authorizedAccountCode);
                if (to == null) {
                    return rec(106001, "授权失败，被授权用户不存在", null);
                }
                db.accredits.remove(grant(b.buildingId, me.accountCode, to.accountCode));
                g.accountCode = me.accountCode;
                g.accreditAccountCode = me.accountCode;
                g.accreditMobile = me.mobile;
                g.authorizedAccountCode = to.accountCode;
                g.authorizedMobile = to.mobile;
                g.companyId = db.companyId;
                g.projectId = b.projectId;
                g.projectName = projectName(b.projectId);
                g.buildingCode = b.buildingCode;
                g.buildingFullName = b.buildingFullName;
                db.accredits.add(g);
                return ok(null);
            }
            case "/updateAccredit": {
                Grant g = grant(str(d, "buildingId"), me.accountCode, str(d, "authorizedAccountCode"));
                if (g != null) {
                    g.accreditCode = d.get("accreditCode").getAsInt();
                    g.accreditPeriods = str(d, "accreditPeriods");
                    if (g.accreditCode == 0) {
                        db.accredits.remove(g);
                    }
                }
                return ok(null);
            }

            // ---- 放行条 :8373 ----
            case "/getItemsByIdAndCode": {
                Building b = building(str(d, "buildingId"));
                List<Slip> list = new ArrayList<>();
                for (Slip s : db.slips) {
                    if (b != null && s.buildingId.equals(b.buildingId) && (b.owners.contains(me.accountCode)
                            || me.accountCode.equals(s.applicantAccountCode) || same(me.mobile, s.applicantAccountCode)
                            || same(me.loginName, s.applicantAccountCode))) {
                        if (s.processStatus == 0 && s.verifyStatus <= 1 && before(s.endTime)) {
                            s.verifyStatus = 4; // 已过期
                        }
                        list.add(s);
                    }
                }
                return ok(list);
            }
            case "/addGreenLightItem": {
                Slip s = GSON.fromJson(d, Slip.class);
                Building b = building(s.buildingId);
                boolean owner = b != null && b.owners.contains(me.accountCode);
                boolean granted = false;
                for (Grant g : db.accredits) {
                    granted |= b != null && g.buildingId.equals(b.buildingId)
                            && me.accountCode.equals(g.authorizedAccountCode) && (liveCode(g) & 1) != 0;
                }
                if (!owner && !granted) {
                    return rec(100005, "处理失败", null);
                }
                s.id = ++lastSlipId;
                s.uuid = UUID.randomUUID().toString();
                s.processStatus = 0;
                s.verifyStatus = owner ? 1 : 0;
                s.applicantIdentity = owner ? "1" : "0";
                db.slips.add(s);
                return ok(null);
            }
            case "/setGreenLightItemVerifyStatus": {
                for (Slip s : db.slips) {
                    if (String.valueOf(s.id).equals(str(d, "id")) || s.uuid.equals(str(d, "uuid"))) {
                        Building b = building(s.buildingId);
                        if (b == null || !b.owners.contains(me.accountCode)) {
                            return rec(100005, "处理失败", null);
                        }
                        s.verifyStatus = Integer.parseInt(str(d, "status"));
                        return ok(null);
                    }
                }
                return rec(100005, "放行条不存在", null);
            }
        }
        return rec(404, "未知接口 " + op, null);
    }

    // ---- data helpers ----

    /** account by mobile, legacy login name or account code */
    private Account account(String key) {
        for (Account a : db.accounts) {
            if (key != null && (key.equals(a.mobile) || key.equals(a.loginName) || key.equals(a.accountCode))) {
                return a;
            }
        }
        return null;
    }

    private Building building(String id) {
        for (Building b : db.buildings) {
            if (b.buildingId.equals(id)) {
                return b;
            }
        }
        return null;
    }

    private String projectName(String projectId) {
        for (Project p : db.projects) {
            if (p.projectId.equals(projectId)) {
                return p.projectName;
            }
        }
        return null;
    }

    private Object gate(String id) {
        for (Gate g : db.gates) {
            if (g.gatingId.equals(id)) {
                return map("projectId", g.projectId, "gatingCode", g.gatingCode, "gatingId", g.gatingId,
                        "projectName", projectName(g.projectId), "gatingAddress", g.gatingAddress);
            }
        }
        return null;
    }

    private List<Object> meters(String type, String buildingCode, String field) {
        List<Object> list = new ArrayList<>();
        for (Meter m : db.meters) {
            if (m.type.equals(type) && m.buildingCode.equals(buildingCode)) {
                list.add(map(field, m.code));
            }
        }
        return list;
    }

    private Grant grant(String buildingId, String from, String to) {
        for (Grant g : db.accredits) {
            if (g.buildingId.equals(buildingId) && from.equals(g.accreditAccountCode) && g.authorizedAccountCode.equals(to)) {
                return g;
            }
        }
        return null;
    }

    /** accreditCode without the rights whose period "begin~end" (yyyy-MM-dd) does not hold today */
    private int liveCode(Grant g) {
        int code = g.accreditCode;
        JsonObject periods;
        try {
            periods = JsonParser.parseString(g.accreditPeriods).getAsJsonObject();
        } catch (Exception e) {
            return code;
        }
        for (int bit = 1; bit <= 2; bit++) {
            String[] be = String.valueOf(str(periods, "0x0000000" + bit)).split("~");
            if (be.length == 2 && (before(be[1]) || day(be[0]) != null && day(be[0]).compareTo(today()) > 0)) {
                code &= ~bit;
            }
        }
        return code;
    }

    /** "yyyy-MM-dd" of a "yyyy-MM-dd[ HH:mm]" text, else null */
    private static String day(String text) {
        return text != null && text.trim().matches("\\d{4}-\\d{2}-\\d{2}.*") ? text.trim().substring(0, 10) : null;
    }

    private static boolean before(String text) {
        return day(text) != null && day(text).compareTo(today()) < 0;
    }

    private static String today() {
        return LocalDate.now().toString();
    }

    private boolean codeOk(String mobile, String code) {
        return mobile != null && code != null && code.equals(codes.get(mobile));
    }

    private static boolean same(String a, String b) {
        return a != null && a.equals(b);
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    private static Object ok(Object data) {
        return rec(0, "成功", data);
    }

    private static Object rec(int code, String message, Object data) {
        return map("code", code, "message", message, "data", data);
    }

    /** RC4 hex (Decodeutils.setRC4PW) back to the plain password */
    static String rc4(String hex) {
        if (hex == null) {
            return null;
        }
        byte[] key = KEY.getBytes(StandardCharsets.UTF_8);
        int[] s = new int[256];
        for (int i = 0; i < 256; i++) {
            s[i] = i;
        }
        for (int i = 0, j = 0; i < 256; i++) {
            j = (j + s[i] + (key[i % key.length] & 0xff)) & 0xff;
            int t = s[i];
            s[i] = s[j];
            s[j] = t;
        }
        byte[] out = new byte[hex.length() / 2];
        for (int n = 0, i = 0, j = 0; n < out.length; n++) {
            i = (i + 1) & 0xff;
            j = (j + s[i]) & 0xff;
            int t = s[i];
            s[i] = s[j];
            s[j] = t;
            out[n] = (byte) (Integer.parseInt(hex.substring(2 * n, 2 * n + 2), 16) ^ s[(s[i] + s[j]) & 0xff]);
        }
        return new String(out, StandardCharsets.UTF_8);
    }

    // ---- request bodies ----

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static List<Part> multipart(byte[] body, String boundary) {
        List<Part> parts = new ArrayList<>();
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String chunk : all.split(Pattern.quote("--" + boundary))) {
            int split = chunk.indexOf("\r\n\r\n");
            if (split < 0) {
                continue;
            }
            String head = chunk.substring(0, split);
            String content = chunk.substring(split + 4);
            if (content.endsWith("\r\n")) {
                content = content.substring(0, content.length() - 2);
            }
            Part p = new Part();
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(head);
            Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
            p.name = name.find() ? name.group(1) : "";
            p.filename = file.find() ? file.group(1) : null;
            p.bytes = content.getBytes(StandardCharsets.ISO_8859_1);
            parts.add(p);
        }
        return parts;
    }

    private static List<Part> urlencoded(String text) throws IOException {
        List<Part> parts = new ArrayList<>();
        for (String pair : text == null || text.isEmpty() ? new String[0] : text.split("&")) {
            int eq = pair.indexOf('=');
            Part p = new Part();
            p.name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            p.bytes = URLDecoder.decode(eq < 0 ? "" : pair.substring(eq + 1), "UTF-8").getBytes(StandardCharsets.UTF_8);
            parts.add(p);
        }
        return parts;
    }

    private static void send(HttpExchange ex, int status, byte[] bytes, String type) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
