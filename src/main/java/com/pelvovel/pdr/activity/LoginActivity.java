/*
 * Runs the sign-in screen. On start it copies the local database file to a backup, then holds the
 * form behind the fine-location permission. Once the permission is settled, it signs the user in
 * either offline, against a stored password hash, or online, through a POST to the server.
 * setContent attaches the login listeners, so the form does nothing until it has run. A successful
 * online login saves the user name and salted hash in the "setting" preferences, puts the user and
 * access token in Statics and opens MainActivity. loadFlag lets only one attempt run at a time.
 */
package com.pelvovel.pdr.activity;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.method.PasswordTransformationMethod;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.pelvovel.pdr.R;
import com.pelvovel.pdr.helper.LazyHttp;
import com.pelvovel.pdr.helper.LazyLog;
import com.pelvovel.pdr.helper.RequestMaker;
import com.pelvovel.pdr.helper.Statics;
import com.pelvovel.pdr.view.LazyDialog_permission;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Map;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity {

    /**
     * Spinner shown only while the online request is pending; it can be cancelled with the back
     * button.
     */
    ProgressDialog progressBar;
    RequestMaker requestMaker = new RequestMaker();
    SharedPreferences sharedpreferences;
    /**
     * Shared editor for the "setting" preferences; its changes persist only through the commit
     * calls in onResponse and hash.
     */
    SharedPreferences.Editor editor;
    Button wButtonLogin;
    LazyDialog_permission dialogPermission;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // The backup runs on every creation, before the permission check, so a copy is attempted
        // even if the user then leaves without signing in.
        backup();
        TextView wTextViewVersion = findViewById(R.id.tv_login_version);
        wTextViewVersion.setText("ویرایش: 1.1");
        progressBar = new ProgressDialog(this);
        progressBar.setCancelable(true);//you can cancel it by pressing back button
        progressBar.setMessage("در حال اتصال");
        progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressBar.setIndeterminate(true);
        sharedpreferences = getSharedPreferences("setting", Context.MODE_PRIVATE);
        editor = sharedpreferences.edit();
        // The first listener closes the screen. The second asks for the permission again with
        // request code 1, which is the only code onRequestPermissionsResult handles.
        dialogPermission = new LazyDialog_permission(this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogPermission.dismiss();
                ActivityCompat.requestPermissions(LoginActivity.this,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        1);
            }
        });
        // Runtime permissions exist only from API 23 (M). Below that they are granted at install,
        // so the form is set up straight away.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                dialogPermission.showDialog();
            } else {
                dialogPermission.dismiss();
                setContent();
            }
        } else {
            dialogPermission.dismiss();
            setContent();
        }
    }

    /**
     * First shows any message passed in the "msg" extra by the screen that started this one. Then
     * it attaches the same checks to the keyboard's Done action and to the login button.
     */
    void setContent() {
        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().getString("msg") != null)
            showError(getIntent().getExtras().getString("msg"));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        final EditText wEditTextUsername = findViewById(R.id.et_login_username);
        final EditText wEditTextPassword = findViewById(R.id.et_login_password);
        wEditTextPassword.setTransformationMethod(new PasswordTransformationMethod());
        wEditTextPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // Only the Done action starts a login. Returning false leaves the event
                // unconsumed, so TextView still runs its default Done handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {

                    String username = wEditTextUsername.getText().toString();
                    String password = wEditTextPassword.getText().toString();

                    // At least two password characters and one username character are needed:
                    // "x"/"ab" passes, while "x"/"a" is ignored. loadFlag is cleared before the
                    // call, so further taps are dropped while an attempt runs.
                    if (password.length() > 1 && username.length() > 0 && loadFlag) {
                        loadFlag = false;
                        checkLogin(username, password);
                    }
                }
                return false;
            }
        });
        wButtonLogin = findViewById(R.id.btn_login);
        wButtonLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String username = wEditTextUsername.getText().toString();
                String password = wEditTextPassword.getText().toString();

                if (password.length() > 1 && username.length() > 0 && loadFlag) {
                    loadFlag = false;
                    checkLogin(username, password);
                }

            }
        });
    }

    /**
     * Returns false when there is no active network at all, for example in airplane mode.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * True while idle. It is cleared before each checkLogin call and set back on every offline
     * failure and on every online response or error; a successful offline login finishes the
     * activity instead.
     */
    boolean loadFlag = true;
    private void checkLogin(String username, String password) {
        String localUser = sharedpreferences.getString("user", "");
        String localPass = sharedpreferences.getString("pass", "");
        // The offline check runs only when there is no network and a user was saved by an earlier
        // online login. On a fresh install with no network the stored user is "", so the code
        // still takes the online branch, which then ends in onError.
        if (!isNetworkAvailable() && !localUser.equals("")) {
            // hash reuses the stored salt, so the same typed password gives the same string that
            // was saved at the last online login.
            if (localPass.equals(hash(password)) && localUser.equals(username)) {
                Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                intent.putExtra("user", username);
                Statics.user = username;
                startActivity(intent);
                LoginActivity.this.finish();
            } else {
                final Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content),
                        "نام کاربری یا رمز عبور اشتباه است", Snackbar.LENGTH_INDEFINITE);
                snackbar.setAction("باشه", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        snackbar.dismiss();
                    }
                });
                snackbar.setActionTextColor(Color.WHITE);
                View snackbarView = snackbar.getView();
                // Layout and text direction setters exist only from API 17, so older devices show
                // the snackbar left to right.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    snackbarView.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
                    snackbarView.setTextDirection(View.TEXT_DIRECTION_RTL);
                }
                TextView textView = snackbarView.findViewById(R.id.snackbar_text);
                textView.setTextColor(Color.parseColor("#fe4242"));
                snackbar.show();
                loadFlag = true;
            }
        } else {
            progressBar.show();
            String url = Statics.BASE_URL + "login";
            // Characters in the allowed list stay as they are, so the URL's structure survives,
            // while anything else is percent-encoded; a space, for example, becomes %20.
            final String encodedUrl = Uri.encode(url, "@#&=*+-_.,:!?()/~%");
            Map<String, String> postBody = requestMaker.loginRequest(username, password);
            // The final listener re-runs checkLogin with the same credentials; it does not touch
            // loadFlag.
            new LazyHttp(this, encodedUrl, Request.Method.POST, postBody, new LazyHttp.LazyHttpListener() {
                @Override
                public void onResponse(String response) {
                    LazyLog.d("login", "response received");
                    try {
                        progressBar.dismiss();
                        JSONObject jsonObject = new JSONObject(response);
                        // getString throws JSONException when the key is missing, and the
                        // JSONObject constructor throws when the body is not a JSON object; both
                        // cases land in the catch.
                        Statics.access_token = jsonObject.getString("access_token");
                        // These two values are thrown away, but getString still throws when a key
                        // is absent. A response without token_type or refresh_token is therefore
                        // shown as a system error, and no credentials are stored.
                        jsonObject.getString("token_type");
                        jsonObject.getString("refresh_token");
                        Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                        intent.putExtra("user", username);
                        Statics.user = username;
                        // Credentials are saved only after the whole response has parsed, which is
                        // what later enables offline login. commit writes synchronously, before
                        // the next activity starts.
                        editor.putString("user", username);
                        editor.putString("pass", hash(password));
                        editor.commit();
                        jsonObject.optInt("ApkVersionCode", 1);
                        startActivity(intent);
                        LoginActivity.this.finish();
                    } catch (JSONException e) {
                        final Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content),
                                "خطای سیستمی", Snackbar.LENGTH_INDEFINITE);
                        snackbar.setAction("باشه", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                snackbar.dismiss();
                            }
                        });
                        snackbar.setActionTextColor(Color.WHITE);
                        View snackbarView = snackbar.getView();
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                            snackbarView.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
                            snackbarView.setTextDirection(View.TEXT_DIRECTION_RTL);
                        }
                        TextView textView = snackbarView.findViewById(R.id.snackbar_text);
                        textView.setTextColor(Color.parseColor("#fe4242"));
                        snackbar.show();
                    }
                    // Reached after both success and a parse failure, so the form works again
                    // either way.
                    loadFlag = true;
                    progressBar.dismiss();
                }

                @Override
                public void onError(String message) {
                    progressBar.dismiss();
                    loadFlag = true;
                    LazyLog.d("navid", message);
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    checkLogin(username, password);
                }
            });
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        // An empty grantResults array, as for an interrupted request, counts as a denial and shows
        // the dialog again.
        switch (requestCode) {
            case 1: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setContent();
                } else {
                    dialogPermission.showDialog();
                }
                return;
            }
        }
    }

    /**
     * Builds the same red-text right-to-left snackbar as checkLogin, but it times out after
     * LENGTH_LONG instead of waiting for its button.
     */
    void showError(String message) {
        final Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content),
                message, Snackbar.LENGTH_LONG);
        snackbar.setAction("باشه", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                snackbar.dismiss();
            }
        });
        snackbar.setActionTextColor(Color.WHITE);
        View snackbarView = snackbar.getView();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            snackbarView.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            snackbarView.setTextDirection(View.TEXT_DIRECTION_RTL);
        }
        TextView textView = snackbarView.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.parseColor("#fe4242"));
        snackbar.show();
    }

    // The offline login keeps only this salted hash of the password; the salt is made once.
    private String hash(String password) {
        String salt = sharedpreferences.getString("salt", "");
        // With no stored salt, 16 random bytes are drawn and Base64-encoded without line breaks
        // into 24 characters. The salt is committed at once so every later call reuses it.
        if (salt.equals("")) {
            byte[] bytes = new byte[16];
            new SecureRandom().nextBytes(bytes);
            salt = Base64.encodeToString(bytes, Base64.NO_WRAP);
            editor.putString("salt", salt).commit();
        }
        try {
            // 10000 iterations with a 256-bit key length give 32 bytes, which encode as 44 Base64
            // characters.
            PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), Base64.decode(salt, Base64.NO_WRAP), 10000, 256);
            byte[] key = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).getEncoded();
            return Base64.encodeToString(key, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            // Wrapping the exception as unchecked means callers need no catch; if the algorithm is
            // unavailable, the login attempt throws instead of comparing.
            throw new IllegalStateException(e);
        }
    }

    //backs up the database to the app's private files, where other apps can't read it
    private void backup() {
        File sd = getFilesDir();
        String databaseName = "pdr_db.back";
        // Fixed path to this package's default databases directory, named data.db.
        String currentDBPath = "/data/data/com.pelvovel.pdr/databases/data.db";
        // FileOutputStream truncates an existing file, so each start replaces the previous backup.
        String backupDBPath = sd.getPath() + "/" + databaseName;
        // Both streams are closed however the copy ends
        try (InputStream myInput = new FileInputStream(currentDBPath);
             // Open the empty db as the output stream
             OutputStream myOutput = new FileOutputStream(backupDBPath)) {

            // Transfer bytes from the input file to the output file
            byte[] buffer = new byte[1024];
            int length;
            // read returns -1 at the end of the file, which stops the loop. A 3000-byte file, for
            // example, is copied as 1024, 1024 and 952 bytes.
            while ((length = myInput.read(buffer)) > 0) {
                myOutput.write(buffer, 0, length);
            }

            myOutput.flush();
            LazyLog.d("backup", "done");

        } catch (IOException e) {
            LazyLog.d("backup", e.getMessage());
            Toast.makeText(this, "saving problem", Toast.LENGTH_SHORT).show();
        }
    }

}
