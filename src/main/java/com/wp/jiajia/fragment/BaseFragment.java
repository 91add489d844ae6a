/*
 * Base for the app's fragments, built on the Fragmentation library's SupportFragment. newInstance
 * creates any fragment class by reflection through its no-argument constructor and attaches the
 * given bundle. onCreate then copies that bundle into args for subclasses to read. basehandler
 * shows a toast for messages posted to it.
 */
package com.wp.jiajia.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;

import com.wp.jiajia.activity.BaseActivity;
import com.wp.jiajia.util.ToastUtil;

import me.yokeyword.fragmentation.SupportFragment;

public class BaseFragment extends SupportFragment{
    protected Bundle args;
    @SuppressWarnings("unchecked")
    public static <T extends Fragment> T newInstance(Class clazz, Bundle args) {
        Fragment fragment = null;
        try {
            fragment = (Fragment) clazz.newInstance();
        } catch (java.lang.InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        fragment.setArguments(args);
        return (T) fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        args = getArguments();
    }
    public Handler basehandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only messages with what 0 are handled, and their obj text is shown through
            // BaseActivity.getInstance(); other codes are ignored.
            if(msg.what==0){
                ToastUtil.showToast(BaseActivity.getInstance(), ""+msg.obj.toString());
            }
        }
    };
}
