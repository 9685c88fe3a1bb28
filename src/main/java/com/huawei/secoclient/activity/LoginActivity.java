/*
 * Collects a user name and password for the VPN profile passed in the vpnDetails extra, sends them
 * as JSON through the app's remote VPN service, and returns the updated profile to the caller as
 * the activity result. Login outcomes arrive through a registered native callback that only posts
 * message codes to handler, so every dialog is shown from handleMessage. A success either finishes
 * at once or first shows a password-expiry warning, and a new-account result first opens
 * ModifyPasswordActivity. Before finishing, the profile is merged into a JSON list kept in shared
 * preferences, to which it is added only when auto-login is on.
 */
package com.huawei.secoclient.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.support.annotation.StringRes;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.google.gson.reflect.TypeToken;
import com.huawei.secoclient.R;
import com.huawei.secoclient.app.VpnApp;
import com.huawei.secoclient.remote.SslVpnServiceProvider;
import com.huawei.secoclient.base.BaseActivity;
import com.huawei.secoclient.callBack.JniCallBack;
import com.huawei.secoclient.callBack.VpnNetAuthenticateCallBack;
import com.huawei.secoclient.mode.LoginModel;
import com.huawei.secoclient.mode.VpnSettingModel;
import com.huawei.secoclient.ui.ClearEditText;
import com.huawei.secoclient.ui.CustomDialog;
import com.huawei.secoclient.util.CommonUtil;
import com.huawei.secoclient.util.LogUtil;
import com.huawei.secoclient.util.InputValidator;
import com.huawei.secoclient.util.JsonUtil;
import com.huawei.secoclient.util.SharedPrefUtil;
import com.huawei.secoclient.util.ToastUtil;

import java.util.ArrayList;

public class LoginActivity extends BaseActivity {
    private CheckBox autoLoadBox;
    /**
     * Time in milliseconds of the last accepted login tap. It starts at 0, so the first tap always
     * passes the 2000 ms check in login().
     */
    private long lastClickTime;
    /**
     * These three codes are posted to handler and matched in handleMessage, so they must stay
     * distinct from each other.
     */
    private final int MSG_LOGIN_FAILED = 6;
    private final int MSG_NEW_ACCOUNT = 7;
    private final int MSG_PASSWORD_RESULT = 8;
    private Button loginButton;
    private ArrayList<VpnSettingModel> settingsList;
    /**
     * Becomes true once the password field gains focus, which also clears it. Until then the
     * profile's stored password is kept and the field text is never written into settings.
     */
    private boolean passwordEdited = false;
    private ClearEditText passwordEdit;
    /**
     * Set by the new-account message and sent back to the caller as the start_nem extra.
     */
    private boolean newAccountFirstLogin = false;
    private CheckBox savePasswordBox;
    private VpnSettingModel settings;
    private ClearEditText userNameEdit;
    /**
     * Taken from VpnApp in initAuthCallback, which runs before initViews, so it is set before any
     * login tap can use it.
     */
    private SslVpnServiceProvider vpnRemote;
    private Context context;

    /**
     * 保存登录设置并返回结果
     */
    private void saveSettingsAndFinish() {
        Intent intent = new Intent();
        // The user name is always taken from the field. The password is taken only after the field
        // was edited; otherwise the value already in settings stays.
        settings.setUserName(userNameEdit.getText().toString().trim());
        if (passwordEdited) {
            settings.setPassWord(passwordEdit.getText().toString().trim());
        }
        settings.setSelected(savePasswordBox.isChecked());
        settings.setAutoLoad(autoLoadBox.isChecked());
        String value = (String) SharedPrefUtil.get(this, "com.huewei.secolient.auto", "");
        // Reads the saved profile list. A parse that yields null is replaced by an empty list, so
        // the merge below always has a list to work on.
        settingsList = JsonUtil.fromJson(value, new TypeToken<ArrayList<VpnSettingModel>>() {
        }.getType());
        if (settingsList == null) {
            settingsList = new ArrayList<>();
        }
        // An earlier entry of this profile is replaced, or dropped when auto-login is off.
        settingsList.remove(settings);
        if (settings.isAutoLoad()) {
            settingsList.add(settings);
        }
        // Example: with auto-login on and a list of three entries that already holds this profile
        // (as matched by the model's equals), the old entry is removed and the new one appended,
        // so three are stored. With auto-login off, two are stored.
        value = JsonUtil.toJson(settingsList);
        SharedPrefUtil.put(this, "com.huewei.secolient.auto", value);
        // Cancel and back also return RESULT_OK, but without an intent, so only this path hands
        // vpnDetails and start_nem to the caller.
        intent.putExtra("vpnDetails", settings);
        if (newAccountFirstLogin) {
            intent.putExtra("start_nem", true);
        } else {
            intent.putExtra("start_nem", false);
        }
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * 密码快过期
     *
     * @param message 需要显示的内容
     * @param pwdExpire 天数
     */
    private void showPasswordOvertime(@StringRes int message, int pwdExpire) {
        // The string resource takes the day count as a format argument. For example, a pwdExpire
        // of 5 inserts 5 into the text.
        String expireMsg = getResources().getString(message);
        expireMsg = String.format(expireMsg, pwdExpire);

        LogUtil.info("LoginActivity", expireMsg);
        new CustomDialog.Builder(this).setMessage(expireMsg).setConfirmButton(R.string.confirm
            , new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // The profile is saved and the screen closed only after the user confirms, so
                    // the activity stays open while the warning is shown.
                    saveSettingsAndFinish();
                }
            }).create().show();
    }

    private void initAuthCallback() {
        vpnRemote = ((VpnApp) this.context.getApplicationContext()).getServiceProvider();
        // Registration replaces any earlier authentication callback. onDestroy clears it again
        // with null.
        JniCallBack.registerVpnNetAuthenticateCallBack(new VpnNetAuthenticateCallBack() {
            @Override
            public void onLoginSucceeded(int pwdExpire) {
                // The message is obtained from handler so that handleMessage, not the calling
                // thread, reacts to it. arg1 carries the days until expiry, and 0 means no
                // warning. Both branches below post the same message with that value.
                Message msg = LoginActivity.this.handler.obtainMessage();
                msg.what = MSG_PASSWORD_RESULT;
                if (pwdExpire == 0) {
                    msg.arg1 = 0;
                    LoginActivity.this.handler.sendMessage(msg);
                } else {
                    msg.arg1 = pwdExpire;
                    LoginActivity.this.handler.sendMessage(msg);
                }
            }

            @Override
            public void onLoginFailed(String errorCode) {
                // A switch on a String throws NullPointerException when errorCode is null. Only
                // the two listed codes post a message; any other code is ignored here.
                switch (errorCode) {
                    case "10086":
                        LoginActivity.this.handler.sendEmptyMessage(MSG_LOGIN_FAILED);
                        break;
                    case "196614":
                        LoginActivity.this.handler.sendEmptyMessage(MSG_NEW_ACCOUNT);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    @Override
    protected void initPage(Bundle savedInstanceState) {
        setContentView(R.layout.activity_login);
        // This may be null when the extra is absent. initViews and login() both check settings
        // before using it.
        settings = (VpnSettingModel) getIntent().getSerializableExtra("vpnDetails");
        this.context = this;
        initAuthCallback();
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A late login result must not reach this finished screen.
        JniCallBack.registerVpnNetAuthenticateCallBack(null);
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        setToolbarTitle(R.string.login);
        showLeftTitle(false, R.string.cancel);
        passwordEdit = (ClearEditText) findViewById(R.id.et_password);
        userNameEdit = (ClearEditText) findViewById(R.id.et_user_name);
        // Long press and the selection action mode are turned off, so no copy or paste menu can
        // open over the password. Returning false from onCreateActionMode cancels the mode.
        passwordEdit.setLongClickable(false);
        passwordEdit.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return false;
            }

            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            public void onDestroyActionMode(ActionMode mode) {
            }

            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }
        });
        passwordEdit.setTextIsSelectable(false);
        savePasswordBox = (CheckBox) findViewById(R.id.cbx_save_password);
        autoLoadBox = (CheckBox) findViewById(R.id.cbx_auto_load);
        // Together with the next listener, this keeps one rule: auto-login implies save-password.
        // Checking auto-login checks save-password, and unchecking save-password unchecks
        // auto-login.
        autoLoadBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean autoLoadBoxChecked) {
                if (autoLoadBoxChecked) {
                    if (!savePasswordBox.isChecked()) {
                        savePasswordBox.setChecked(true);
                    }
                }
            }
        });
        savePasswordBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!isChecked) {
                    if (autoLoadBox.isChecked()) {
                        autoLoadBox.setChecked(false);
                    }
                }
            }
        });
        loginButton = (Button) findViewById(R.id.bt_login);
        savePasswordBox.setChecked(this.autoLoadBox.isChecked());

        // Listeners are attached before the profile values are filled in, so the setText calls
        // below fire the watchers and updateLoginButtonState enables the button when both fields
        // end up non-empty.
        initListeners();
        if (settings != null) {
            userNameEdit.setText(this.settings.getUserName() == null ? "" : this.settings.getUserName());
            // The fixed text only fills the field so that the button can enable. passwordEdited
            // stays false, so login() and saveSettingsAndFinish keep the stored password unless
            // the field is focused, which clears it.
            if (settings.isSavwPassWord()) {
                passwordEdit.setText("123456");
            }
            // Save-password is set before auto-login, so an auto-login value of true forces
            // save-password back on through its listener. Example: isSavwPassWord false and
            // isAutoLoad true leave both boxes checked.
            savePasswordBox.setChecked(this.settings.isSavwPassWord());
            autoLoadBox.setChecked(this.settings.isAutoLoad());
        }
    }

    private void initListeners() {
        loginButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                LoginActivity.this.login();
            }
        });
        // Cancel returns RESULT_OK with no intent, the same result as the back key in onKeyDown.
        findViewById(R.id.toolbar_left_title).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                LoginActivity.this.setResult(RESULT_OK);
                LoginActivity.this.finish();
            }
        });
        userNameEdit.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                LoginActivity.this.updateLoginButtonState();
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
        // Each inserted chunk is checked as a whole. Returning an empty string rejects the chunk,
        // and returning source keeps it unchanged. setFilters replaces any filters the field
        // already had.
        passwordEdit.setFilters(new InputFilter[]{new InputFilter() {
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                if ((source != null) && (CommonUtil.isChineseChar(source.toString()))) {
                    source = "";
                }
                return source;
            }
        }});
        passwordEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            // Any focus gain clears the field and marks it edited, so a saved password must be
            // retyped once the field is touched.
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    passwordEdit.setText("");
                    passwordEdited = true;
                    Log.i("LoginActivity", "选中");
                }
            }
        });
        passwordEdit.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                LoginActivity.this.updateLoginButtonState();
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
    }

    /**
     * 新用户第一次登录提示
     *
     * @param message 需要显示的内容id
     */
    private void showNewAccountDialog(@StringRes int message) {
        new CustomDialog.Builder(this).setMessage(message).setCanceledOnTouchOutside(false).setConfirmButton(R.string.confirm, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Intent intent = new Intent(LoginActivity.this, ModifyPasswordActivity.class);
                intent.putExtra("vpnDetails", LoginActivity.this.settings);
                intent.putExtra("is_new_account_first_login", true);
                LoginActivity.this.startActivity(intent);
                LoginActivity.this.saveSettingsAndFinish();
                LoginActivity.this.finish();
            }
        }).create().show();
    }

    /**
     * Both values are trimmed first, so a field holding only spaces counts as empty and keeps the
     * button disabled.
     */
    private void updateLoginButtonState() {
        String username = userNameEdit.getText().toString().trim();
        String password = passwordEdit.getText().toString().trim();
        if ((username.length() >= 1) && (password.length() >= 1)) {
            loginButton.setEnabled(true);
        } else {
            loginButton.setEnabled(false);
        }
    }

    private void login() {
        // Example: a tap at t=1000 is accepted, one at t=2500 is ignored because 1500 < 2000, and
        // lastClickTime stays at 1000, so a tap at t=3100 is accepted.
        if (System.currentTimeMillis() - this.lastClickTime < 2000L) {
            LogUtil.info("LoginActivity", "两秒之内连续点击登陆按键");
        } else {
            lastClickTime = System.currentTimeMillis();
            final String name = this.userNameEdit.getText().toString().trim();
            final String password = this.passwordEdit.getText().toString().trim();
            if ((TextUtils.isEmpty(name)) || (TextUtils.isEmpty(password))) {
                ToastUtil.show(this, R.string.not_user_name_password);
            } else if (settings == null) {
                ToastUtil.show(this, R.string.read_config_fail);
            } else {
                settings.setUserName(name);
                if (passwordEdited) {
                    settings.setPassWord(password);
                }
                // The save-password choice is written into the profile before the request, so it
                // is part of the profile that is later returned.
                settings.setSavwPassWord(savePasswordBox.isChecked());
                // When either the IP or the port is null, no request is sent and no message is
                // shown.
                if ((settings.getConnectIp() != null) && (settings.getConnectPort() != null)) {
                    // 非IP地址时在子线程中登录
                    if (InputValidator.isValidIp(this.settings.getConnectIp())) {
                        String address = this.settings.getConnectIp() + ":" + settings.getConnectPort();
                        // Of the LoginModel arguments, only the host:port address and the
                        // profile's password and user name are set; all others are null.
                        String json = JsonUtil.toJson(new LoginModel(null, null, null, null, null, address, null, settings.getPassWord(), settings.getUserName()));
                        try {
                            LoginActivity.this.vpnRemote.login(json);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                            // A RemoteException posts the failure dialog. Any other exception is
                            // only printed, so the user sees nothing.
                            handler.sendEmptyMessage(MSG_LOGIN_FAILED);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {

                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // The worker thread reads settings when it runs, after login() has
                                // already returned.
                                String address = LoginActivity.this.settings.getConnectIp() + ":" + settings.getConnectPort();
                                String json = JsonUtil.toJson(new LoginModel(null, null, null, null, null, address, null, settings.getPassWord(), settings.getUserName()));
                                try {
                                    LoginActivity.this.vpnRemote.login(json);
                                } catch (RemoteException e) {
                                    e.printStackTrace();
                                    handler.sendEmptyMessage(MSG_LOGIN_FAILED);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }).start();
                    }
                }
            }
        }
    }

    /**
     * The handler is created during field initialisation, so it is bound to the looper of the
     * thread that constructs the activity. Messages posted from the native callbacks are handled
     * there, and dialogs are shown from that thread.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_LOGIN_FAILED:
                    showLoginFailDialog();
                    break;
                case MSG_NEW_ACCOUNT:
                    // The flag is set before the dialog opens, so saveSettingsAndFinish, called
                    // from its confirm button, returns start_nem as true.
                    newAccountFirstLogin = true;
                    showNewAccountDialog(R.string.vpn_new_account_first_login);
                    break;
                case MSG_PASSWORD_RESULT:// 密码即将过期
                    // Example: arg1 0 saves and finishes at once, while arg1 7 shows the warning
                    // with 7 inserted and saves only after the user confirms.
                    if (msg.arg1 == 0) {
                        saveSettingsAndFinish();
                    } else {
                        showPasswordOvertime(R.string.vpn_password_overtime_remind, msg.arg1);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 登录失败提示框
     */
    private void showLoginFailDialog() {
        new CustomDialog.Builder(this).setMessage(R.string.login_fail).setConfirmButton(R.string.confirm, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create().show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A back key-down returns RESULT_OK without data and consumes the event. All other keys go
        // to the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            setResult(RESULT_OK);
            finish();
        } else {
            return super.onKeyDown(keyCode, event);
        }
        return true;
    }
}
