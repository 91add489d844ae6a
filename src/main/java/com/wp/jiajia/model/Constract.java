/*
 * Gathers the app's shared settings as static fields: preference key names, message codes, server
 * addresses and ports, storage paths, numeric call, registration and message state codes, and
 * shared state-store instances. All initializers run once, in declaration order, when the class is
 * first loaded, so the storage paths call Util.getInstance() and Environment at that moment. The
 * non-final host fields get their values through the static setters. Readers such as ParceCode
 * concatenate MAIN straight into request URLs, so setMAIN has to run before those requests.
 */
package com.wp.jiajia.model;

import android.os.Environment;

import com.wp.jiajia.xmpp.util.Util;

import org.linphone.observer.store.impl.CallStateStoreImpl;
import org.linphone.observer.store.impl.MessageStateStoreImpl;
import org.linphone.observer.store.impl.RegStateStoreImpl;

/**
 * 常量定义
 */
public class Constract {

    public static final String ISFIRST = "isfirst";
    public static final String ISGUIDER = "isguider";
    public static final String COMPANYID = "company_id";
    public static final String ACCOUNTID = "accountId";
    public static final String ACCOUNTCODE = "accountCode";
    public static final String APP_ID = "YOUR_APP_ID";
    public static final String APP_KEY = "YOUR_APP_KEY";
    /**
     * Four consecutive codes, 256 to 259, kept distinct so each message kind can be told apart.
     */
    public static final int RECEIVE_PUSH_MSG = 256;
    public static final int RECEIVE_TOKEN_MSG = 257;
    public static final int RECEIVE_NOTIFY_CLICK_MSG = 258;
    public static final int RECEIVE_TAG_LBS_MSG = 259;
    public static final int NET_TIMEOUT = 10 * 1000;
    /**
     * Ends with a query parameter and '=', so the caller appends the parameter value directly to
     * this string.
     */
    public static final String UPDATEPAYPASS = "http://203.0.113.10:80//payms/cxfws/payly/updatePayPassword?userInfo=";
    public static final String SHARED_PREFERENCES = "openfile";
    public static final int PORT = 7887;
    /**
     * ParceCode reads UNAME and PASSWORD and writes TOKEN as preference keys, so changing one of
     * these strings orphans values already saved under the old key.
     */
    public static final String UNAME = "uname";
    public static final String TOKEN = "token";
    public static final String PASSWORD = "password";
    public static final String REGID = "mRegId";
    public static final String KEY = "YOUR_KEY";
    public static final String PAYMSHOST = "http://203.0.113.10:80/";
    /**
     * Also ends with '=' so the caller can append a value.
     */
    public static final String ANOTHERPAY = "http://203.0.113.10:80//payms/cxfws/invite/addInvite?str=";
    /**
     * Computed once at class load from Util's external path; SAVE_IMG_PATH and SAVE_SOUND_PATH
     * build on it, so it must stay declared before them.
     */
    public static final String PATH = Util.getInstance().getExtPath() + "/xmpp";
    // 图片存储的路径
    public static final String SAVE_IMG_PATH = PATH + "/images";
    // 声音存储的路径
    public static final String SAVE_SOUND_PATH = PATH + "/sounds";
    public static final String USERPICPATH = Util.getInstance().getExtPath() + "/myHead/";
    public static final int SERVER_PORT = 5222;
    public static final String ONLY_AUDIO = "only_audio";
    public static final String CALL_ID = "call_id";
    public static final String Head = "LY-Head";
    public static final String End = "LY-End";
    public static final String NEW_KEY = "YOUR_NEW_KEY";
    public static String UUID = "";
    /**
     * Single instances created at class load and shared by every user of these fields; they are
     * not final, so reassigning one swaps the store for all later readers.
     */
    public static CallStateStoreImpl callStateStoreImpl = new CallStateStoreImpl();
    public static MessageStateStoreImpl messageStateStoreImpl = new MessageStateStoreImpl();
    /**
     * Codes 0 to 18 cover call states, 19 to 22 registration, and 23 to 27 unlock, message and
     * player events; every value is distinct, so one int can carry any of them.
     */
    public static final int squirrelCallIdle = 0;
    public static final int squirrelCallIncomingReceived = 1;
    public static final int squirrelCallOutgoingInit = 2;
    public static final int squirrelCallOutgoingProgress = 3;
    public static final int squirrelCallOutgoingRinging = 4;
    public static final int squirrelCallOutgoingEarlyMedia = 5;
    public static final int squirrelCallConnected = 6;
    public static final int squirrelCallStreamsRunning = 7;
    public static final int squirrelCallPausing = 8;
    public static final int squirrelCallPaused = 9;
    public static final int squirrelCallResuming = 10;
    public static final int squirrelCallRefered = 11;
    public static final int squirrelCallError = 12;
    public static final int squirrelCallEnd = 13;
    public static final int squirrelCallPausedByRemote = 14;
    public static final int squirrelCallUpdatedByRemote = 15;
    public static final int squirrelCallIncomingEarlyMedia = 16;
    public static final int squirrelCallUpdating = 17;
    public static final int squirrelCallReleased = 18;
    public static final int squirrelRegistrationProgress = 19;
    public static final int squirrelRegistrationOk = 20;
    public static final int squirrelRegistrationCleared = 21;
    public static final int squirrelRegistrationFailed = 22;
    public static final int squirrelHasUnlock = 23;
    public static final int squirrelMessageArrived = 24;
    public static final int squirrelMessageDelivered = 25;
    public static final int squirrelMessageNotDelivered = 26;
    public static final int squirrelPlayerEof = 27;
    public static String EndTime = "2218-12-31 00:00:00";
    public static RegStateStoreImpl resStateStore = new RegStateStoreImpl();
    public static String FACENAME = "getface";
    /**
     * FACEID, PWD, USER_NAME and IM_HOST have no initializer and are null until assigned.
     */
    public static String FACEID;
    public static String PWD;
    public static String USER_NAME;
    // stays null until the setter is called
    public static String SERVER_HOST = getServerHost();
    public static String IM_HOST;
    /**
     * MAIN here and PROXY below each read their own field while it is being initialized, so both
     * start null until setMAIN or setPROXY runs.
     */
    public static String MAIN = getMAIN();
    public static String PROXY = getPROXY();
    /**
     * Built from Environment's external storage directory rather than Util's path, and fixed at
     * class load; both this and PNGPATH end with a slash.
     */
    public static final String SAVEPATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Linphone/update/";
    public static final String PNGPATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Linphone/releasepng/";

    public static String getServerHost() {
        return SERVER_HOST;
    }

    /**
     * When no such system property is set, the argument is stored as given, null included.
     */
    public static void setServerHost(String mSERVER_HOST) {
        // 启动时给出的 -Djiajia.host 取代代码里的地址
        SERVER_HOST = System.getProperty("jiajia.host", mSERVER_HOST);
    }

    public static String getMAIN() {
        return MAIN;
    }

    public static void setMAIN(String mMAIN) {
        // 启动时给出的 -Djiajia.main 取代代码里的地址
        MAIN = System.getProperty("jiajia.main", mMAIN);
    }

    public static String getPROXY() {
        return PROXY;
    }

    /**
     * Unlike setServerHost and setMAIN, this setter lets no system property override the value.
     */
    public static void setPROXY(String mPROXY) {
        PROXY = mPROXY;
    }
}
