package com.wp.jiajia.xmpp.expression;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.wp.jiajia.activity.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

// 表情：消息里的 "[/f0NN]" 显示为第 NN 个表情图片
public class ExpressionUtil {
    public static final int[] FACES = {R.drawable.f000, R.drawable.f001, R.drawable.f002, R.drawable.f003,
            R.drawable.f004, R.drawable.f005, R.drawable.f006, R.drawable.f007};

    private static final Pattern FACE_PATTERN = Pattern.compile("\\[/f0(\\d\\d)\\]");

    // 第 index 个表情的代码，如 "[/f003]"
    public static String getCode(int index) {
        return "[/f0" + (index < 10 ? "0" + index : String.valueOf(index)) + "]";
    }

    public static CharSequence getText(Context context, String text) {
        SpannableString span = new SpannableString(text);
        int size = (int) (20 * context.getResources().getDisplayMetrics().density);
        Matcher matcher = FACE_PATTERN.matcher(text);
        while (matcher.find()) {
            int index = Integer.parseInt(matcher.group(1));
            if (index >= FACES.length) {
                continue;
            }
            Drawable drawable = context.getResources().getDrawable(FACES[index]);
            drawable.setBounds(0, 0, size, size);
            span.setSpan(new ImageSpan(drawable), matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return span;
    }
}
