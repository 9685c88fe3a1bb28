/*
 * Lets the user change the VPN password of the profile passed in vpnDetails. The three fields are
 * checked locally, then the old and new passwords are both encrypted by native code, wrapped in
 * JSON and sent to the remote service on a worker thread. The outcome arrives through a registered
 * native callback. On success the profile gets the new password, has save-password and auto-login
 * turned off, and is opened in MainActivity. Known failure codes post numbers to handler, which
 * shows the matching message and clears all fields. The is_new_account_first_login flag read from
 * the intent is passed on to MainActivity unchanged.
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
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.huawei.secoclient.JniNative.VpnConfiguration;
import com.huawei.secoclient.R;
import com.huawei.secoclient.app.VpnApp;
import com.huawei.secoclient.remote.SslVpnServiceProvider;
import com.huawei.secoclient.base.BaseActivity;
import com.huawei.secoclient.callBack.JniCallBack;
import com.huawei.secoclient.callBack.VpnModifyPassCallBack;
import com.huawei.secoclient.mode.ModifyPasswordModel;
import com.huawei.secoclient.mode.VpnSettingModel;
import com.huawei.secoclient.ui.CustomDialog;
import com.huawei.secoclient.util.CommonUtil;
import com.huawei.secoclient.util.JsonUtil;
import com.huawei.secoclient.util.LogUtil;
import com.huawei.secoclient.util.ToastUtil;

/**
 * The activity is its own click listener, so the commit button is routed through onClick.
 */
public class ModifyPasswordActivity extends BaseActivity implements View.OnClickListener {
    private Button commitButton;
    private EditText confirmPasswordEdit;
    private Context context;
    private EditText newPasswordEdit;
    /**
     * Holds the trimmed new password as typed, assigned on every submission even when validation
     * fails. The success callback copies it into settings.
     */
    private String newPassword;
    private EditText oldPasswordEdit;
    private boolean newAccountFirstLogin;
    private VpnSettingModel settings;
    /**
     * Codes 1 to 4 select the old-password error and the low, medium and high policy messages. Any
     * other code shows nothing.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    ModifyPasswordActivity.this.showMessageDialog(R.string.oldPass_error);
                    break;
                case 2:
                    ModifyPasswordActivity.this.showMessageDialog(R.string.newPass_is_low_error);
                    break;
                case 3:
                    ModifyPasswordActivity.this.showMessageDialog(R.string.newPass_is_middle_error);
                    break;
                case 4:
                    ModifyPasswordActivity.this.showMessageDialog(R.string.newPass_is_high_error);
                    break;
                default:
                    break;
            }
        }
    };

    private void initCallback() {
        JniCallBack.registerVpnModifyPassCallBack(new VpnModifyPassCallBack() {
            @Override
            public void onModifyPassSucceeded() {
                LogUtil.info("ModifyPasswordActivity", "修改密码成功");
                // The profile handed to MainActivity has save-password and auto-login off and
                // carries the new password as typed, not the encrypted form.
                settings.setSavwPassWord(false);
                settings.setAutoLoad(false);
                settings.setPassWord(newPassword);
                Intent intent = new Intent(ModifyPasswordActivity.this, MainActivity.class);
                intent.putExtra("vpnDetails", settings);
                intent.putExtra("is_new_account_first_login", newAccountFirstLogin);
                ModifyPasswordActivity.this.startActivity(intent);
            }

            @Override
            public void onModifyPassFailed(String errorCode) {
                // Label order in a Java switch does not affect matching, so the default listed
                // first only catches unlisted codes. Each listed code posts its message and logs;
                // the last case simply reaches the end. A null errorCode throws
                // NullPointerException.
                switch (errorCode) {
                    default:
                        return;
                    case "262156":
                        ModifyPasswordActivity.this.handler.sendEmptyMessage(3);
                        LogUtil.info("ModifyPasswordActivity", "修改密码不成功，新密码不符合中密码策略");
                        return;
                    case "262155":
                        ModifyPasswordActivity.this.handler.sendEmptyMessage(4);
                        LogUtil.info("ModifyPasswordActivity", "修改密码不成功，新密码不符合高密码策略");
                        return;
                    case "262157":
                        ModifyPasswordActivity.this.handler.sendEmptyMessage(2);
                        LogUtil.info("ModifyPasswordActivity", "修改密码不成功，新密码不符合低密码策略");
                        return;
                    case "262152":
                        ModifyPasswordActivity.this.handler.sendEmptyMessage(1);
                        LogUtil.info("ModifyPasswordActivity", "修改密码不成功，旧密码输入错误");
                }
            }
        });
    }

    private void initViews() {
        setToolbarTitle(R.string.modify_password);
        // settings is read without a null check, so the intent must carry vpnDetails, or this line
        // throws.
        showLeftTitle(true, settings.getConnectName());
        this.commitButton = (Button) findViewById(R.id.btn_commit);
        commitButton.setOnClickListener(this);

        // All three password fields get the same setup: the selection action mode is cancelled, a
        // watcher re-evaluates the commit button, an empty focus listener is set, and a filter
        // drops chunks that isChineseChar flags.
        confirmPasswordEdit = (EditText) findViewById(R.id.et_again_old_password);
        confirmPasswordEdit.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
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
        confirmPasswordEdit.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                ModifyPasswordActivity.this.updateCommitButtonState();
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
        confirmPasswordEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
            }
        });
        // setFilters replaces the whole filter array, so any filter set in the layout no longer
        // applies to this field.
        confirmPasswordEdit.setFilters(new InputFilter[]{new InputFilter() {
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                if ((source != null) && (CommonUtil.isChineseChar(source.toString()))) {
                    source = "";
                }
                return source;
            }
        }});
        newPasswordEdit = (EditText) findViewById(R.id.et_new_password);
        newPasswordEdit.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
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
        newPasswordEdit.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                ModifyPasswordActivity.this.updateCommitButtonState();
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
        newPasswordEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
            }
        });
        newPasswordEdit.setFilters(new InputFilter[]{new InputFilter() {
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                if ((source != null) && (CommonUtil.isChineseChar(source.toString()))) {
                    source = "";
                }
                return source;
            }
        }});
        oldPasswordEdit = (EditText) findViewById(R.id.et_old_password);
        oldPasswordEdit.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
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
        oldPasswordEdit.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                ModifyPasswordActivity.this.updateCommitButtonState();
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
        oldPasswordEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
            }
        });
        oldPasswordEdit.setFilters(new InputFilter[]{new InputFilter() {
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                if ((source != null) && (CommonUtil.isChineseChar(source.toString()))) {
                    source = "";
                }
                return source;
            }
        }});
    }

    private void showMessageDialog(@StringRes int messageId) {
        new CustomDialog.Builder(this).setMessage(messageId).setConfirmButton(R.string.confirm, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Clearing the fields fires their watchers, so the commit button is disabled again
                // until all three are refilled.
                ModifyPasswordActivity.this.newPasswordEdit.setText("");
                ModifyPasswordActivity.this.oldPasswordEdit.setText("");
                ModifyPasswordActivity.this.confirmPasswordEdit.setText("");
            }
        }).create().show();
    }

    /**
     * Checks run in order: empty fields give a toast, new equal to old gives a dialog, and new
     * unequal to confirm gives a dialog. Example: old "a", new "b", confirm "c" reaches the third
     * check and shows the mismatch message without sending anything.
     */
    public void submitPasswordChange() {
        String oldPassword = oldPasswordEdit.getText().toString().trim();
        newPassword = newPasswordEdit.getText().toString().trim();
        String confirmPass = confirmPasswordEdit.getText().toString().trim();
        if (TextUtils.isEmpty(oldPassword) || TextUtils.isEmpty(this.newPassword) || TextUtils.isEmpty(confirmPass)) {
            ToastUtil.show(this, R.string.no_old_new_confirm_password);
        } else if (oldPassword.equals(this.newPassword)) {
            showMessageDialog(R.string.newPass_oldPass_as_same);
        } else if (!this.newPassword.equals(confirmPass)) {
            showMessageDialog(R.string.newPass_confirmPass_not_as_same);
        } else {
            // Only the encrypted forms go into the request JSON.
            String encryptedOldPassword = VpnConfiguration.nativeEncryptData(oldPassword);
            String encryptedNewPassword = VpnConfiguration.nativeEncryptData(this.newPassword);
            String changePassJson = JsonUtil.toJson(new ModifyPasswordModel(encryptedOldPassword, encryptedNewPassword));
            sendChangeRequest(changePassJson);
        }
    }

    @Override
    protected void initPage(Bundle savedInstanceState) {
        setContentView(R.layout.activity_modify_password);
        this.settings = (VpnSettingModel) getIntent().getSerializableExtra("vpnDetails");
        // Defaults to false when the extra is absent.
        this.newAccountFirstLogin = getIntent().getBooleanExtra("is_new_account_first_login", false);
        this.context = this;
        // initViews runs before initCallback and needs settings, which is read just above.
        initViews();
        initCallback();
    }

    public void sendChangeRequest(final String json) {
        // The service is fetched on each request and called on a new thread. A RemoteException is
        // only printed, so no dialog appears in that case.
        final SslVpnServiceProvider reamote = ((VpnApp) this.context.getApplicationContext()).getServiceProvider();
        new Thread(new Runnable() {
            public void run() {
                try {
                    LogUtil.info("ModifyPasswordActivity", "修改密码");
                    reamote.modifyPassword(json);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * All three values are trimmed, so the button is enabled only when each field holds at least
     * one non-space character.
     */
    public void updateCommitButtonState() {
        String oldPass = this.oldPasswordEdit.getText().toString().trim();
        String newpass = this.newPasswordEdit.getText().toString().trim();
        String confirmPass = this.confirmPasswordEdit.getText().toString().trim();
        if ((oldPass.length() >= 1) && (newpass.length() >= 1) && (confirmPass.length() >= 1)) {
            this.commitButton.setEnabled(true);
        } else {
            this.commitButton.setEnabled(false);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The commit button is the only view handled here.
            case R.id.btn_commit:
                submitPasswordChange();
        }
    }
}
