// Stand-in for Huawei Mobile Services' push TokenResult (not served).
package com.huawei.hms.support.api.push;

public class TokenResult {
}
