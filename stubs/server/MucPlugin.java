// Stand-in for the Openfire "mucplugin" group plugin (http://SERVER_HOST:9090/plugins/mucplugin/<op>): mucCreate,
// getMucList, getMucInfo, editMucInfo, mucMemberAdd, mucMemberDelete on the rooms of XmppStandIn. Body: the app's
// JSON envelope {data, sign, timestamp, token} (sign not checked); reply {code, message, data}. Like the platform, it
// tells an account's device over SIP (org.linphone stand-in) when the account is added to a group or removed from it.
package server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.apache.vysper.xmpp.addressing.Entity;
import org.apache.vysper.xmpp.addressing.EntityImpl;
import org.apache.vysper.xmpp.modules.extension.xep0045_muc.model.Affiliation;
import org.apache.vysper.xmpp.modules.extension.xep0045_muc.model.Occupant;
import org.apache.vysper.xmpp.modules.extension.xep0045_muc.model.Room;
import org.apache.vysper.xmpp.modules.extension.xep0045_muc.model.RoomType;
import org.apache.vysper.xmpp.protocol.NamespaceURIs;
import org.apache.vysper.xmpp.stanza.PresenceStanzaType;
import org.apache.vysper.xmpp.stanza.StanzaBuilder;
import org.linphone.squirrel.LinphoneManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MucPlugin implements HttpHandler {

    static class Info {
        String roomName;
        String naturalName;
        String description = "";
        String owner;
        List<String> members = new ArrayList<>();
        String creationDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private final XmppStandIn xmpp;
    private final Map<String, Info> rooms = new LinkedHashMap<>();

    public MucPlugin(XmppStandIn xmpp) {
        this.xmpp = xmpp;
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String op = path.substring(path.lastIndexOf('/') + 1);
        Object reply;
        try {
            JsonObject d = data(readAll(ex.getRequestBody()));
            StandInServer.log("mucplugin/" + op + " " + d);
            synchronized (this) {
                reply = handle(op, d);
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply = rec(100005, "处理失败", null);
        }
        byte[] bytes = new Gson().toJson(reply).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private Object handle(String op, JsonObject d) {
        Info info = rooms.get(local(str(d, "roomName") != null ? str(d, "roomName") : str(d, "chatroomName")));
        switch (op) {
            case "mucCreate": {
                info = new Info();
                info.roomName = local(str(d, "roomName"));
                info.naturalName = str(d, "naturalName");
                info.description = str(d, "description");
                info.owner = str(d, "owner");
                rooms.put(info.roomName, info);
                Room room = xmpp.conference.findOrCreateRoom(roomJid(info.roomName), info.naturalName, RoomType.Persistent, RoomType.Open);
                room.getAffiliations().add(EntityImpl.parseUnchecked(info.owner), Affiliation.Owner);
                push(info.owner, info, "1");
                addMembers(info, d);
                return rec(0, "成功", null);
            }
            case "getMucList": {
                String jid = local(str(d, "jid"));
                List<Object> list = new ArrayList<>();
                for (Info i : rooms.values()) {
                    if (jid.equals(local(i.owner)) || locals(i.members).contains(jid)) {
                        list.add(map("name", i.roomName, "naturalName", i.naturalName));
                    }
                }
                return rec(0, "成功", list);
            }
            case "getMucInfo": {
                if (info == null) {
                    return rec(100005, "群不存在", null);
                }
                List<String> owner = new ArrayList<>();
                owner.add(info.owner);
                List<Object> list = new ArrayList<>();
                list.add(map("roomName", info.roomName, "naturalName", info.naturalName, "description", info.description,
                        "admins", owner, "owners", owner, "members", info.members, "creationDate", info.creationDate,
                        "persistent", true, "publicRoom", true));
                return rec(0, "成功", list);
            }
            case "editMucInfo": {
                if (info == null) {
                    return rec(100005, "群不存在", null);
                }
                if (str(d, "naturalName") != null) {
                    info.naturalName = str(d, "naturalName");
                }
                if (str(d, "description") != null) {
                    info.description = str(d, "description");
                }
                return rec(0, "成功", null);
            }
            case "mucMemberAdd": {
                if (info == null) {
                    return rec(100005, "群不存在", null);
                }
                addMembers(info, d);
                return rec(0, "成功", null);
            }
            case "mucMemberDelete": {
                if (info == null) {
                    return rec(100005, "群不存在", null);
                }
                Room room = xmpp.conference.findRoom(roomJid(info.roomName));
                for (JsonElement m : d.getAsJsonArray("members")) {
                    String member = local(m.getAsString());
                    int at = locals(info.members).indexOf(member);
                    if (at >= 0) {
                        info.members.remove(at);
                    }
                    if (room != null) {
                        room.getAffiliations().remove(EntityImpl.parseUnchecked(m.getAsString()));
                        leave(room, member);
                    }
                    push(member, info, "2");
                    // 群主退出: 第一个成员成为群主, 没人了就解散
                    if (member.equals(local(info.owner))) {
                        if (info.members.isEmpty()) {
                            rooms.remove(info.roomName);
                            if (room != null) {
                                xmpp.conference.deleteRoom(room.getJID());
                            }
                            break;
                        }
                        info.owner = info.members.remove(0);
                        if (room != null) {
                            room.getAffiliations().add(EntityImpl.parseUnchecked(info.owner), Affiliation.Owner);
                        }
                    }
                }
                return rec(0, "成功", null);
            }
            default:
                return rec(100005, "处理失败", null);
        }
    }

    private void addMembers(Info info, JsonObject d) {
        Room room = xmpp.conference.findRoom(roomJid(info.roomName));
        JsonArray members = d.getAsJsonArray("members");
        for (int i = 0; members != null && i < members.size(); i++) {
            String m = members.get(i).getAsString();
            if (!locals(info.members).contains(local(m)) && !local(m).equals(local(info.owner))) {
                info.members.add(m);
                if (room != null) {
                    room.getAffiliations().add(EntityImpl.parseUnchecked(m), Affiliation.Member);
                }
                push(m, info, "1");
            }
        }
    }

    /** the platform's SIP message to the account's device: msgtype 1 added to the group, 2 removed (MainActivity) */
    private static void push(String jid, Info info, String msgtype) {
        Object content = map("roomjid", roomJid(info.roomName).getFullQualifiedName(), "roomsubject", info.naturalName);
        LinphoneManager.push(local(jid), new Gson().toJson(map("cmd", "pushmsg", "param", map("content", content, "msgtype", msgtype))));
    }

    /** a members-only room removes the occupant whose membership is removed: unavailable, status 321, to everyone in it */
    private void leave(Room room, String member) {
        for (Occupant o : new ArrayList<>(room.getOccupants())) {
            if (member.equals(local(o.getJid().getFullQualifiedName()))) {
                for (Occupant to : room.getOccupants()) {
                    xmpp.relay(to.getJid(), StanzaBuilder.createPresenceStanza(new EntityImpl(room.getJID(), o.getNick()),
                            to.getJid(), null, PresenceStanzaType.UNAVAILABLE, null, null)
                            .startInnerElement("x", NamespaceURIs.XEP0045_MUC_USER)
                            .startInnerElement("item", NamespaceURIs.XEP0045_MUC_USER)
                            .addAttribute("affiliation", "none").addAttribute("role", "none").endInnerElement()
                            .startInnerElement("status", NamespaceURIs.XEP0045_MUC_USER).addAttribute("code", "321")
                            .endInnerElement().endInnerElement().build());
                }
                room.removeOccupant(o.getJid());
            }
        }
    }

    private static Entity roomJid(String roomName) {
        return new EntityImpl(roomName, XmppStandIn.MUC_DOMAIN, null);
    }

    private static String local(String jid) {
        return jid == null ? null : jid.split("@")[0];
    }

    private static List<String> locals(List<String> jids) {
        List<String> list = new ArrayList<>();
        for (String j : jids) {
            list.add(local(j));
        }
        return list;
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    /** envelope: a JSON body, or form fields with the JSON in "data" or in the only field */
    private static JsonObject data(String body) throws IOException {
        JsonObject env = new JsonObject();
        if (body.trim().startsWith("{")) {
            env = JsonParser.parseString(body).getAsJsonObject();
        } else {
            for (String pair : body.isEmpty() ? new String[0] : body.split("&")) {
                int eq = pair.indexOf('=');
                String value = URLDecoder.decode(eq < 0 ? "" : pair.substring(eq + 1), "UTF-8");
                if (value.trim().startsWith("{")) {
                    env = JsonParser.parseString(value).getAsJsonObject();
                }
            }
        }
        JsonElement d = env.has("data") ? env.get("data") : env;
        if (d.isJsonPrimitive()) {
            d = JsonParser.parseString(d.getAsString());
        }
        return d.getAsJsonObject();
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    private static Object rec(int code, String message, Object data) {
        return map("code", code, "message", message, "data", data);
    }
}
