package com.wp.jiajia.xmpp.model;

/**
 * 一条聊天记录
 */
public class ChatItem {

    public int chatType; // 0 单聊, 1 群聊
    public String chatName; // 会话标识: 对方帐号或群名
    public String username; // 发送者
    public String nickName;
    public String head;
    public String msg; // 文字或本地文件路径
    public String sendDate;
    public int inOrOut; // 1 我发出的, 0 收到的

    public ChatItem(int chatType, String chatName, String username, String nickName, String head, String msg, String sendDate, int inOrOut) {
        this.chatType = chatType;
        this.chatName = chatName;
        this.username = username;
        this.nickName = nickName;
        this.head = head;
        this.msg = msg;
        this.sendDate = sendDate;
        this.inOrOut = inOrOut;
    }
}
