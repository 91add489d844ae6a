package com.wp.jiajia.xmpp.expression;

// 点击动画表情（"[/g0..]"）时回调
public interface ExpressionListener {
    void clickGif(String gifname);
}
