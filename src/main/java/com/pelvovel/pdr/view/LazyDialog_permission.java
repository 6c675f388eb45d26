/*
 * Builds a permission-request dialog with a fixed title and text and wires the caller's two
 * listeners straight to its buttons; showDialog opens it and dismiss closes it.
 */
package com.pelvovel.pdr.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.pelvovel.pdr.R;

public class LazyDialog_permission {
    Dialog dialog_permission;
    TextView tv_dialog_text,tv_dialog_title;
    Button btn_dialog_ok,btn_dialog_cancel;
    Activity activity;

    public LazyDialog_permission(Activity activity, View.OnClickListener cancel,View.OnClickListener ok) {
        this.activity=activity;
        dialog_permission=new Dialog(activity);
        dialog_permission.setContentView(R.layout.dialog_permission);
        tv_dialog_text=dialog_permission.findViewById(R.id.tv_dialog_permission_text);
        tv_dialog_title=dialog_permission.findViewById(R.id.tv_dialog_permission_title);

        tv_dialog_text.setText("لطفا دسترسی ها را برای عملکرد صحیح تایید کنید");
        tv_dialog_title.setText("دسترسی");

        btn_dialog_ok=dialog_permission.findViewById(R.id.btn_dialog_permission_ok);
        btn_dialog_cancel=dialog_permission.findViewById(R.id.btn_dialog_permission_cancel);
        // Neither button closes the dialog by itself, so the given listeners must call dismiss()
        // to close it.
        btn_dialog_cancel.setOnClickListener(cancel);
        btn_dialog_ok.setOnClickListener(ok);
    }

    public void showDialog() {
        dialog_permission.show();
        dialog_permission.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        // Neither back nor a touch outside closes it, so the two buttons are the user's only way
        // out.
        dialog_permission.setCancelable(false);
        dialog_permission.setCanceledOnTouchOutside(false);
    }

    public void dismiss(){
        dialog_permission.dismiss();
    }
}
