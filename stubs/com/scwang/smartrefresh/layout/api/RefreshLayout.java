/*
 * Stand-in for com.scwang.smartrefresh.layout.api.RefreshLayout (SmartRefreshLayout library):
 * the side of the layout a refresh listener talks to.
 */
package com.scwang.smartrefresh.layout.api;

public interface RefreshLayout {

    /** delayed毫秒后结束刷新 */
    RefreshLayout finishRefresh(int delayed, boolean success);
}
