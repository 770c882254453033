/*
 * Lets the signed-in user change their nickname. The text watcher keeps the latest entry in
 * nickName, and the commit button posts it with the stored user id to updateNickname on a
 * background AsyncTask. The reply's error code decides the outcome: 1000 saves the new nickname to
 * shared data and shows success, 1001 reports the name as taken, and any other code reports bad
 * parameters. A null reply means a network error. The request dialog created on click is dismissed
 * in onPostExecute, and the activity finishes after every reply.
 */
package zju.cst.nnkou.mine;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.util.HashMap;

import zju.cst.nnkou.R;
import zju.cst.nnkou.bean.BaseResult;
import zju.cst.nnkou.home.BaseActivity;
import zju.cst.nnkou.http.HttpHelper;
import zju.cst.nnkou.widget.DialogFactory;

/**
 * 重设昵称
 */
public class ResetNickActivity extends BaseActivity {

    private EditText nick_name;
    private Button commit;
    /**
     * Mirror of the field's text, refreshed on every edit; the click handler sends this value
     * instead of reading the field again.
     */
    private String nickName;
    private Dialog mDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        useLayout(R.layout.reset_nick);
        // Reading nick_name here relies on useLayout having already filled the view fields, so
        // these two lines must stay in this order; an empty starting field leaves commit not
        // clickable.
        nickName = nick_name.getText().toString();
        if (nickName.equals("")) {
            commit.setClickable(false);
        }
    }

    @Override
    public void populateUI() {
        super.populateUI();
        nick_name = (EditText) findViewById(R.id.nickname_et);
        commit = (Button) findViewById(R.id.nickname_but);
    }

    @Override
    public void bindUI() {
        title.setText("修改昵称");
    }

    @Override
    public void bindListener() {
        super.bindListener();
        nick_name.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on each keystroke, so nickName and the button's clickability always follow
                // the current text, including when the user deletes everything back to empty.
                nickName = nick_name.getText().toString();
                if (nickName.equals("")) {
                    commit.setClickable(false);
                } else {
                    commit.setClickable(true);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged (Editable s){
            }
        });


        commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog = DialogFactory.creatRequestDialog(ResetNickActivity.this, "正在获取验证码...");
                mDialog.show();

                // Built on the main thread before the task starts and declared final so the
                // anonymous task can read it from doInBackground.
                final HashMap<String, Object> map = new HashMap<String, Object>();
                map.put("method", "nnkou.u.updateNickname");
                map.put("userid", getShareData().getUid());
                map.put("nickname", nickName);
                new AsyncTask<Void, Void, BaseResult>() {
                    @Override
                    protected BaseResult doInBackground(Void... params) {
                        return HttpHelper.getInstance().doHttpPost("http://api.shop.example/android", map, BaseResult.class);
                    }

                    @Override
                    protected void onPostExecute(BaseResult baseResult) {
                        // The dialog is dismissed in both the reply and the null branch, so it
                        // never stays on screen once the request returns.
                        if (baseResult != null) {
                            if (mDialog != null) {
                                mDialog.dismiss();
                            }
                            switch (baseResult.getError()) {
                                case 1000:
                                    Toast.makeText(ResetNickActivity.this, "修改昵称成功",
                                            Toast.LENGTH_LONG).show();
                                    // Only the sixth slot is filled, with the nickname just
                                    // accepted, so the locally stored profile matches the server;
                                    // SettingActivity rebinds from this data when this screen
                                    // returns.
                                    saveShareData(null, null, null, null, null, nickName, null, null);
                                    finish();
                                    break;
                                case 1001:
                                    Toast.makeText(ResetNickActivity.this, "该昵称已经存在",
                                            Toast.LENGTH_LONG).show();
                                    break;
                                default:
                                    Toast.makeText(ResetNickActivity.this, "参数有误",
                                            Toast.LENGTH_LONG).show();
                            }
                        } else {
                            showNetworkError();
                            if (mDialog != null) {
                                mDialog.dismiss();
                            }
                        }
                        // Runs after every branch, so the screen closes on success, on a taken
                        // name and on a network failure alike.
                        finish();
                    }
                }.execute();
            }
        });
    }
}
