/*
 * Lets the user pick one entry from a list of strings supplied by the calling activity and hands
 * the chosen entry back as the activity result. The list comes from the "mapKeyList" extra and the
 * earlier choice from "choosetext". initView pre-selects the matching row, row taps move the
 * adapter's selected position, and the confirm button reads that position back to build the result
 * Intent under "listhouse".
 */
package com.wp.jiajia.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.wp.jiajia.adapter.PopAdapter;
import com.wp.jiajia.util.TitleUtil;
import com.wp.jiajia.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class OpenAct extends BaseActivity{
    private TitleUtil titleUtil;
    private Context context;
    String choosetext;
    private ListView listView;
    private PopAdapter popAdapter;
    private static HashMap<Integer, Boolean> isselected;
    String name;
    private Button open_confirm;
    private ArrayList<String> mapKeyList ;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open);
        context=this;
        titleUtil=new TitleUtil(this);
        titleUtil.title("\u9879\u76ee\u540d\u79f0");
        // Both extras must be read before initView runs, because it builds the adapter from
        // mapKeyList and compares each entry with choosetext.
        mapKeyList=getIntent().getStringArrayListExtra("mapKeyList");
        choosetext=getIntent().getStringExtra("choosetext");
        initView();

    }

    private void initView() {
        listView=(ListView)findViewById(R.id.open_list);
        open_confirm=(Button)findViewById(R.id.open_confirm);
        popAdapter=new PopAdapter(context,mapKeyList);
        if (choosetext!=null){
            // The loop does not stop at the first match, so if choosetext appears twice the later
            // index wins; with no match the adapter keeps its initial selection.
            for (int i=0;i<mapKeyList.size();i++){
                if (choosetext.equals(mapKeyList.get(i))){
                    popAdapter.setSelectedPosition(i);
                }
            }
        }
        listView.setAdapter(popAdapter);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                popAdapter.setSelectedPosition(position);
                // Invalidating the data set makes the ListView redraw its rows, so the highlight
                // moves to the new selected position.
                popAdapter.notifyDataSetInvalidated();
            }
        });
        open_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With an empty list the activity just closes without calling setResult, so the
                // caller receives the default RESULT_CANCELED.
                if (mapKeyList.size()>0){
                    name=mapKeyList.get(popAdapter.getSelectedPosition());
                    // A null entry at the selected position shows a toast and keeps the screen
                    // open instead of returning.
                    if (name==null){
                        ToastUtil.showToast(OpenAct.this,"\u8bf7\u9009\u62e9\u4e00\u680b\u623f\u4ea7");
                    }else {
                        Intent intent=new Intent();
                        intent.putExtra("listhouse",name);
                        // The caller reads the chosen string from the "listhouse" extra of this
                        // RESULT_OK Intent.
                        setResult(RESULT_OK,intent);
                        finish();
                    }
                }else {
                    finish();
                }
            }
        });
    }
}
