/*
 * Edits one text value. The title and starting text come from the "title" and "value" extras, and
 * the save button returns the edited text as "result" with RESULT_OK. Leaving with back returns no
 * data and the default canceled result.
 */
package com.wp.jiajia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import com.wp.jiajia.util.TitleUtil;

import me.yokeyword.fragmentation.SupportActivity;

/**
 * 修改一个字段（昵称、签名、群名称、群公告），"result"返回新值
 */
public class UserUpdateActivity extends SupportActivity {
    private EditText update_value;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_userupdate);
        new TitleUtil(this).title(getIntent().getStringExtra("title"));
        update_value = (EditText) findViewById(R.id.update_value);
        CharSequence value = getIntent().getCharSequenceExtra("value");
        if (value != null) {
            update_value.setText(value);
            // Puts the cursor after the prefilled text.
            update_value.setSelection(value.length());
        }
        findViewById(R.id.update_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                // Sent as typed, with no checks: an empty field returns "".
                data.putExtra("result", update_value.getText().toString());
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }
}
