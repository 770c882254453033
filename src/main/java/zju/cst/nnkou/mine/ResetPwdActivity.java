/*
 * Changes the account password. The commit button reads the old password and the new one twice,
 * checks them locally with validateProperties, and only then posts updatePwd with the user id on a
 * background task. In onPostExecute the reply code decides the outcome: 1000 stores the new
 * password in shared data and closes, and 1001 and 1002 show the matching new-password messages.
 * Other codes show a server error, a null reply shows a network error, and every branch dismisses
 * the request dialog first.
 */
package zju.cst.nnkou.mine;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import java.util.HashMap;

import zju.cst.nnkou.R;
import zju.cst.nnkou.bean.BaseResult;
import zju.cst.nnkou.home.BaseActivity;
import zju.cst.nnkou.http.HttpHelper;
import zju.cst.nnkou.widget.DialogFactory;

/** 重设密码*/
public class ResetPwdActivity extends BaseActivity {

    private EditText old_pwd;
    private EditText new_pwd;
    private EditText new_pwd2;
    private Button commit;
    private Dialog mDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        useLayout(R.layout.reset_pwd);
    }

    @Override
    public void populateUI() {
        super.populateUI();
        old_pwd = (EditText) findViewById(R.id.pwd_et1);
        new_pwd = (EditText) findViewById(R.id.pwd_et2);
        new_pwd2 = (EditText) findViewById(R.id.pwd_et3);
        commit = (Button) findViewById(R.id.pwd_but);
    }

    @Override
    public void bindUI() {
        title.setText("修改密码");
    }

    @Override
    public void bindListener() {
       commit.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               // Read at click time from shared data and passed with the three strings to execute
               // in the order the params indexes expect: uid, old, new, confirm.
               int uid = getShareData().getUid();
               final String opwd = old_pwd.getText().toString();
               // Final so onPostExecute can still save npwd1 after a successful reply.
               final String npwd1 = new_pwd.getText().toString();
               final String npwd2 = new_pwd2.getText().toString();
               if (validateProperties(opwd, npwd1, npwd2)) {
                   mDialog = DialogFactory.creatRequestDialog(ResetPwdActivity.this, "正在加载数据...");
                   mDialog.show();
                   new AsyncTask<Object, Void, BaseResult>() {
                       @Override
                       protected BaseResult doInBackground(Object... params) {
                           HashMap<String, Object> map = new HashMap<String, Object>();
                           map.put("method", "nnkou.u.updatePwd");
                           map.put("uid", params[0]);
                           map.put("oldPwd", params[1]);
                           map.put("pwd1", params[2]);
                           map.put("pwd2", params[3]);
                           return HttpHelper.getInstance().doHttpPost("http://api.shop.example/android", map, BaseResult.class);
                       }

                       @Override
                       protected void onPostExecute(BaseResult baseResult) {
                           super.onPostExecute(baseResult);
                           if (baseResult != null) {
                               if (1000 == baseResult.getError()) {
                                   // The local copy changes only after the server accepts the
                                   // change, so a rejected attempt leaves the stored password
                                   // untouched.
                                   saveShareData(null, null, null, null, npwd1, null, 0, null);
                                   if (mDialog != null) {
                                       mDialog.dismiss();
                                   }
                                   showMessage("密码修改成功!");
                                   finish();
                               } else if (1001 == baseResult.getError()) {
                                   if (mDialog != null) {
                                       mDialog.dismiss();
                                   }
                                   showMessage(R.string.npwd1_npwd2_error_msg);
                               } else if (1002 == baseResult.getError()) {
                                   if (mDialog != null) {
                                       mDialog.dismiss();
                                   }
                                   showMessage(R.string.npwd1_error_msg);
                               } else {
                                   if (mDialog != null) {
                                       mDialog.dismiss();
                                   }
                                   showServerError();
                               }
                           } else {
                               if (mDialog != null) {
                                   mDialog.dismiss();
                               }
                               showNetworkError();
                           }
                       }
                   }.execute(uid, opwd, npwd1, npwd2);
               }

           }
       });
    }

    /**
     * 校验密码输入正确性
     */
    private boolean validateProperties(String opwd, String npwd1,
                                       String npwd2) {
        // Checks run in order and stop at the first failure, each showing its own string resource:
        // old empty, new empty, new length outside 4 to 10 after trimming, confirm empty, then
        // mismatch. For example "abc" fails the length check with 3 characters, while " abcd "
        // passes it with 4 after trimming and is then sent with its spaces.
        if (TextUtils.isEmpty(opwd)) {
            showMessage(R.string.pwd_empty_msg);
            return false;
        } else if (TextUtils.isEmpty(npwd1)) {
            showMessage(R.string.npwd1_empty_msg);
            return false;
        } else if (npwd1.trim().length() < 4 || npwd1.trim().length() > 10) {
            showMessage(R.string.npwd1_length_error_msg);
            return false;
        } else if (TextUtils.isEmpty(npwd2)) {
            showMessage(R.string.npwd2_empty_msg);
            return false;
        } else if (!npwd1.equals(npwd2)
                || !(npwd1.trim().length() == npwd2.trim().length())) {
            // The equality test is exact, so a confirm value that differs only in surrounding
            // spaces is rejected here even though the length check trimmed.
            showMessage(R.string.npwd1_npwd2_error_msg);
            return false;
        } else
            return true;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return super.onKeyUp(keyCode, event);
    }
}
