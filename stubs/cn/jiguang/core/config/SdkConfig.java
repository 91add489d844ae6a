// Stand-in for the JPush SDK's cn.jiguang.core.config.SdkConfig (not served). The key seed is issued by
// JPush's servers, which are not rebuilt: the stand-in holds none.
package cn.jiguang.core.config;

public class SdkConfig {

    public static long getKeySeed() {
        return 0L;
    }
}
