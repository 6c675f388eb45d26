/*
 * Shows a red-backed confirmation dialog for deleting the item at a list position. show(pos)
 * stores the position and opens the dialog, and the confirm button hands that stored position to
 * the caller's ClickListener before closing; cancel only closes.
 */
package com.pelvovel.pdr.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvovel.pdr.R;

public class DialogDelete {
    Dialog dialog;
    Activity activity;
    Button btn_ok, btn_cancel;
    TextView tv_msg, tv_title;
    ImageView iv_icon;
    /**
     * Set by show and read when confirm is clicked, so the listener gets the position from the
     * most recent show call.
     */
    int pos;

    public DialogDelete(Activity activity, String text, final ClickListener listener) {
        this.activity = activity;
        dialog = new Dialog(activity);
        dialog.setContentView(R.layout.dialog_alert);
        LinearLayout ll_bg = dialog.findViewById(R.id.ll_dialog_alert_color);
        ll_bg.setBackgroundColor(activity.getResources().getColor(R.color.red));
        btn_cancel = dialog.findViewById(R.id.btn_dialog_alert_cancel);
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        btn_ok = dialog.findViewById(R.id.btn_dialog_alert_ok);
        btn_ok.setText("حذف");
        tv_msg = dialog.findViewById(R.id.tv_dialog_alert_msg);
        tv_title = dialog.findViewById(R.id.tv_dialog_alert_title);
        iv_icon = dialog.findViewById(R.id.iv_dialog_alert_icon);
        iv_icon.setImageResource(R.drawable.ic_delete);
        // The constructor's text fills the title, not the message; use setMsg for the body text.
        tv_title.setText(text);
        btn_ok.setOnClickListener(v -> {
            // The listener runs before dismiss, so the dialog is still open while it runs and
            // closes after it returns, unless it throws.
            listener.onClick(pos);
            dismiss();
        });
    }

    public void setTitle(String text) {
        tv_title.setText(text);
    }

    public void setMsg(String msg){
        tv_msg.setText(msg);
    }

    public void show(int pos) {
        this.pos = pos;
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        // Back can close the dialog, but a touch outside it cannot.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public interface ClickListener {
        void onClick(int pos);
    }
}
