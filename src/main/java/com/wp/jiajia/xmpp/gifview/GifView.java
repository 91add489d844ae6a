package com.wp.jiajia.xmpp.gifview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

// 动画表情视图（只显示图片的第一帧）
public class GifView extends View {
    private GifImageType imageType = GifImageType.COVER;

    public enum GifImageType {
        WAIT_FINISH, SYNC_DECODER, COVER
    }

    public GifView(Context context) {
        super(context);
    }

    public GifView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setGifImageType(GifImageType type) {
        imageType = type;
    }

    public void setGifImage(int resId) {
        setBackgroundResource(resId);
    }
}
