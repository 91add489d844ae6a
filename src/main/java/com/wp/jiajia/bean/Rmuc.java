/*
 * Models a command message with a cmd string and a nested param that holds a msgtype and a content
 * object, which names a room by roomjid and roomsubject. All three classes are plain getter and
 * setter holders.
 */
package com.wp.jiajia.bean;

public class Rmuc {
    String cmd;
    Param param;

    public String getCmd() {
        return cmd;
    }

    public void setCmd(String cmd) {
        this.cmd = cmd;
    }

    public Param getParam() {
        return param;
    }

    public void setParam(Param param) {
        this.param = param;
    }

    //param字段内部类
    public class Param {

        /**
         * Param and Content are non-static inner classes of Rmuc, so each needs an enclosing Rmuc
         * instance to be created, as in rmuc.new Content(), even though Content is referenced here
         * only from Param.
         */
        private Content content;
        private String msgtype;

        public void setContent(Content content) {
            this.content = content;
        }

        public Content getContent() {
            return content;
        }

        public void setMsgtype(String msgtype) {
            this.msgtype = msgtype;
        }

        public String getMsgtype() {
            return msgtype;
        }
    }

    //param中的content的字段
    public class Content {

        private String roomjid;
        private String roomsubject;

        public void setRoomjid(String roomjid) {
            this.roomjid = roomjid;
        }

        public String getRoomjid() {
            return roomjid;
        }

        public void setRoomsubject(String roomsubject) {
            this.roomsubject = roomsubject;
        }

        public String getRoomsubject() {
            return roomsubject;
        }
    }
}
