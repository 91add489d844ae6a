// Stand-in for the JPush SDK's cn.jiguang.api.BaseLogger (not served): the base that JLogger names its tag on.
package cn.jiguang.api;

public abstract class BaseLogger {

    public String getCommonTag() {
        return "";
    }
}
