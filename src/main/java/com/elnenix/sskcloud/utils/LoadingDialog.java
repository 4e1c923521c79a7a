/*
 * Dialog that shows the dialog_loading layout with a message text, which defaults to Loading.
 */
package com.elnenix.sskcloud.utils;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.elnenix.sskcloud.activity.R;

/** 
 * 这里使用了android.annotation.SuppressLint，可以屏蔽一些不必要的Lint检查，当然建议开发者不要使用
 * 这个annotation。 
 *  
 */  
@SuppressLint("NewApi")  
public class LoadingDialog extends Dialog {  
	
    private String mMsg = "Loading";  
    private Context context;
    
    public LoadingDialog(Context context) {  
        super(context);  
        this.context = context;
    }  
    /**
     * The text is read only in onCreate, which runs once when the dialog is first created, so call
     * this before the first show; later calls do not change the displayed text.
     */
    public void setMsg(String msg) {  
        mMsg = msg;  
    }  

    @Override  
    protected void onCreate(Bundle savedInstanceState) {  
        /** 
         * 设置内容区域为自定义View 
         */  
        setContentView(R.layout.dialog_loading);  
        /** 
         * 注意此处要放在setContentView后面 
         */  
        TextView title = (TextView) findViewById(R.id.id_dialog_loading_msg);  
        title.setText(mMsg);  

        /** 
         * 创建自定义样式的Dialog 
         */  
        Dialog loadingDialog = new Dialog(context, R.style.dialog);
    }  

}
