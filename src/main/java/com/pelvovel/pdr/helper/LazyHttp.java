package com.pelvovel.pdr.helper;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.pelvovel.pdr.R;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Sends one request through Volley as soon as it is built, with the bearer token when there is
 * one. The body goes to onResponse on the main thread. A failed request (no answer or an error
 * status) goes to onError and shows a red dialog whose retry button closes it and calls retry.
 */
public class LazyHttp {

    /**
     * method is Volley's Request.Method: GET, or POST with params as form fields.
     */
    public LazyHttp(Activity activity, String url, int method, Map<String, String> params,
                    LazyHttpListener listener, View.OnClickListener retry) {
        send(activity, new StringRequest(method, url, listener::onResponse,
                error -> fail(activity, error, listener, retry)) {
            @Override
            protected Map<String, String> getParams() {
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return headers(super.getHeaders());
            }
        });
    }

    /**
     * A POST of the given JSON body.
     */
    public LazyHttp(Activity activity, String url, String json,
                    LazyHttpListener listener, View.OnClickListener retry) {
        send(activity, new StringRequest(Request.Method.POST, url, listener::onResponse,
                error -> fail(activity, error, listener, retry)) {
            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }

            @Override
            public byte[] getBody() {
                return json.getBytes(StandardCharsets.UTF_8);
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return headers(super.getHeaders());
            }
        });
    }

    private static void send(Activity activity, StringRequest request) {
        request.setShouldCache(false);
        RequestQueue queue = Volley.newRequestQueue(activity);
        // One queue a request: its threads end once the answer has been handed on.
        queue.addRequestFinishedListener(finished -> queue.stop());
        queue.add(request);
    }

    private static Map<String, String> headers(Map<String, String> base) {
        Map<String, String> headers = new HashMap<>(base);
        if (Statics.access_token != null && !Statics.access_token.equals(""))
            headers.put("Authorization", "Bearer " + Statics.access_token);
        return headers;
    }

    private static void fail(Activity activity, VolleyError error, LazyHttpListener listener,
                             View.OnClickListener retry) {
        String message = error.networkResponse != null
                ? "HTTP " + error.networkResponse.statusCode + " " + new String(error.networkResponse.data, StandardCharsets.UTF_8)
                : String.valueOf(error);
        listener.onError(message);
        if (activity.isFinishing())
            return;

        // Built like DialogDelete; shown after any progress dialog, so it stands above it.
        Dialog dialog = new Dialog(activity);
        dialog.setContentView(R.layout.dialog_alert);
        LinearLayout ll_bg = dialog.findViewById(R.id.ll_dialog_alert_color);
        ll_bg.setBackgroundColor(activity.getResources().getColor(R.color.red));
        ((TextView) dialog.findViewById(R.id.tv_dialog_alert_title)).setText("خطا در ارتباط با سرور");
        ((TextView) dialog.findViewById(R.id.tv_dialog_alert_msg)).setText(message);
        dialog.findViewById(R.id.btn_dialog_alert_cancel).setOnClickListener(v -> dialog.dismiss());
        Button btn_ok = dialog.findViewById(R.id.btn_dialog_alert_ok);
        btn_ok.setText("تلاش مجدد");
        btn_ok.setOnClickListener(v -> {
            dialog.dismiss();
            retry.onClick(v);
        });
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    public interface LazyHttpListener {
        void onResponse(String response);

        void onError(String message);
    }
}
