/*
 * Shows the stored account, nickname and phone, and opens the three edit screens. bindUI reads
 * everything from getShareData, and onActivityResult calls it again whenever any edit screen
 * returns, so values saved there appear without reopening this screen. The logout button asks for
 * confirmation before clearing local state.
 */
package zju.cst.nnkou.mine;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import zju.cst.nnkou.R;
import zju.cst.nnkou.bean.UserInfo;
import zju.cst.nnkou.home.BaseActivity;

public class SettingActivity extends BaseActivity {

    private TextView account, nick, phone;

    private RelativeLayout resetNick, resetPwd, resetPhone;
    private Button exit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        useLayout(R.layout.activity_setting);

    }

    @Override
    public void populateUI() {
        super.populateUI();
        exit = (Button) findViewById(R.id.logout_bnt);
        account = (TextView) findViewById(R.id.myaccount);
        nick = (TextView) findViewById(R.id.setting_my_nick);
        phone = (TextView) findViewById(R.id.setting_my_phone);
        resetNick = (RelativeLayout) findViewById(R.id.reset_nick_layout);
        resetPwd = (RelativeLayout) findViewById(R.id.reset_pwd_layout);
        resetPhone = (RelativeLayout) findViewById(R.id.reset_phone_layout);
    }

    @Override
    public void bindUI() {
        UserInfo user = getShareData();
        title.setText("个人设置");
        // bindUI only sets texts from shared data, so calling it repeatedly from onActivityResult
        // just refreshes the same views.
        account.setText("帐号:" + user.getAccount());
        nick.setText(user.getNickname());
        phone.setText(user.getPhone());
    }

    @Override
    public void bindListener() {
        exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmLogout();
            }
        });

        resetNick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request codes 0, 1 and 2 distinguish the screens, but onActivityResult rebinds
                // for every code and result alike, including a cancelled edit.
                startActivityForResult(new Intent(SettingActivity.this,
                        ResetNickActivity.class), 0);
            }
        });
        resetPwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(SettingActivity.this,
                        ResetPwdActivity.class), 1);
            }
        });
        resetPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(SettingActivity.this,
                        ResetPhoneActivity.class), 2);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        bindUI();    // 被修改后要重新绑定个人信息
    }

    /**
     * Confirming cancels the notifications with ids 1001 and 1002, clears the preferences file
     * named after the package with commit(), which writes synchronously before returning, resets
     * the push alias with null tags, then closes this screen. Cancelling does nothing beyond the
     * dialog closing itself.
     */
    public void confirmLogout() {
        new AlertDialog.Builder(this).setTitle("是否退出？")
                .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        NotificationManager nm =
                                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                        nm.cancel(1001);
                        nm.cancel(1002);
                        getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).edit().clear().commit();
                        // Runs after the preferences are cleared, passing a fixed alias string and
                        // null tags together with this activity as the context.
                        JPushInterface.setAliasAndTags(SettingActivity.this, "yk000", null);
                        finish();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .show();

    }
}
