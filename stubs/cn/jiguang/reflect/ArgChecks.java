// Stand-in for the JPush SDK's cn.jiguang.reflect.ArgChecks (not served): hands on to commons-lang3.
package cn.jiguang.reflect;

import org.apache.commons.lang3.Validate;

class ArgChecks {

    static void check(boolean ok, String msg, Object... args) {
        Validate.isTrue(ok, msg, args);
    }
}
