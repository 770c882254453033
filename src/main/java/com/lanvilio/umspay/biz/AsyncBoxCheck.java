/*
 * Queries the bank-card list for a login number and boxSid, then routes by the xingm argument. The
 * routes are opening UmsBankListActivity, refreshing an IBank_Crad view, or asking the user to
 * bind the box. The constructor stores its arguments in DialogUtil statics and empties
 * SaxHandler.listitem. It then encodes a request carrying only loginNum and boxSid. doInBackground
 * sends the request, polls UmsGlobalInfo.netResult, and parses a verified reply with the
 * UMS_BANKLIST tag. AsyncAddCard starts this task with xingm "xian" after adding a card.
 */
package com.lanvilio.umspay.biz;

import android.content.Intent;
import android.os.AsyncTask;

import com.lanvilio.umspay.banklist.adpater.IBank_Crad;
import com.lanvilio.umspay.banklist.adpater.UmsBankListActivity;
import com.lanvilio.umspay.net.HttpTask;
import com.lanvilio.umspay.net.TaskExecutor;
import com.lanvilio.umspay.sax.SaxData;
import com.lanvilio.umspay.sax.SaxHandler;
import com.lanvilio.umspay.sax.SaxParser;
import com.lanvilio.umspay.util.DialogUtil;
import com.lanvilio.umspay.util.Info;
import com.lanvilio.umspay.util.UmsGlobalInfo;
import com.lanvilio.umspay.util.UmsInfoClass;
import com.lanvilio.umspay.util.Utils;

public class AsyncBoxCheck extends AsyncTask<Integer, Integer, SaxData.CodeAndDesc>
{

    String urlcontent = "";

    String content = "";

    /**
     * xingm is never sent; onPostExecute reads it to choose what follows a successful query.
     */
    String xingm = "";

    /**
     * Used only when xingm is "xian". It is called without a null check, so such a task needs this
     * assigned before execute, as AsyncAddCard does.
     */
    public IBank_Crad iBank_Crad;

    public AsyncBoxCheck(String loginNum, String boxSid, String xingm, String shenf)
    {
        Utils.getCR();

        DialogUtil.loginNum = loginNum;

        DialogUtil.boxSid = boxSid;

        // shenf is only stored in DialogUtil here and never goes into the request.
        DialogUtil.shenf = shenf;

        DialogUtil.xingm = xingm;

        this.xingm = xingm;

        // SaxHandler.listitem is a shared static list that is emptied when the task is
        // constructed, not when it runs. Merely creating an AsyncBoxCheck therefore empties it for
        // every reader.
        SaxHandler.listitem.clear();

        urlcontent = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?><umspay applicationId=\"004030\" "
                + "terminalVersion=\"" + UmsGlobalInfo.configversion + "\" "
                + "terminalModel=\"" + UmsGlobalInfo.terminalModel + "\" terminalOs=\"" + UmsGlobalInfo.terminalOs + "\" "
                + "terminalPhysicalNo=\"" + UmsGlobalInfo.terminalPhysicalNo + "\" terminalId=\"1.0.0\"><loginNum>" + loginNum
                + "</loginNum><boxSid>" + boxSid + "</boxSid></umspay>";

        try
        {
            content = Utils.encode(urlcontent);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    protected SaxData.CodeAndDesc doInBackground(Integer... params)
    {
        SaxData.CodeAndDesc desc = null;

        if (Utils.flgcr)
        {
            final HttpTask httpTask = Utils.getHttpTask(Info.httpURL, content);
            UmsGlobalInfo.taskExecutor = new TaskExecutor(Info.currentContext);
            UmsGlobalInfo.currentHttpTask = httpTask;
            UmsGlobalInfo.taskExecutor.execute(httpTask);
            // The limit of 100 allows up to 101 sleeps of 400 ms, about 40 s, before giving up
            // with null. A null currentHttpTask ends the wait sooner.
            int index = 0;
            while (UmsGlobalInfo.netResult == null)
            {
                if (UmsGlobalInfo.currentHttpTask != null)
                {
                    if (index > 100)
                    {
                        break;
                    }
                    else
                    {
                        index++;
                    }
                }
                else
                {
                    UmsGlobalInfo.currentHttpTask = null;
                    return desc;
                }

                try
                {
                    // 休眠400毫秒后再检查结果
                    Thread.sleep(400);
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                }
            }
            if (UmsGlobalInfo.netResult == null)
            {
                return desc;
            }

            // 如果返回的结果不为空，解密。
            if (UmsGlobalInfo.netResult != null)
            {
                // 返回的给服务器的结果，检查电子签名
                boolean decd = Utils.decode(UmsGlobalInfo.netResult);
                // The rejected reply is cleared so a later polling loop does not treat it as its
                // own.
                if (!decd)
                {
                    UmsGlobalInfo.netResult = null;
                    return desc;
                }
            }

            // parserTag is static and other tasks set UMS_2RES or UMS_LOGIN, so the list tag is
            // set right before this parse.
            SaxParser.parserTag = SaxData.UMS_BANKLIST;
            SaxHandler saxHandle = (SaxHandler)SaxParser.parserxml(UmsGlobalInfo.netResult, new SaxHandler());
            UmsInfoClass.codeAndDesc = saxHandle.getCodeAndDesc();
            UmsGlobalInfo.netResult = null;
            return UmsInfoClass.codeAndDesc;
        }
        else
        {
            return desc;
        }
    }

    @Override
    protected void onPreExecute()
    {
        Info.showProgressDialog();
    }

    @Override
    protected void onPostExecute(SaxData.CodeAndDesc result)
    {
        // Clearing here also discards a reply that came in after the wait ended.
        UmsGlobalInfo.netResult = null;
        Info.closeProgressDialog();
        // Null-result handling matches AsyncAddCard and AsyncBoxBind: the Info.code value "0000",
        // "1010" or other chooses the message and action.
        if (result == null)
        { // 失败
            if (Info.code.equals("0000"))
            {
                Info.showDialog(Utils.getResourceId(Utils.packageName, "layout", "umspay_dialog_yn"), "网络连接超时，请重试！",
                        false, "removedialog");
            }
            else if (Info.code.equals("1010"))
            {
                if (Info.sign.equals(""))
                {
                    // 由于您过长时间未进行任何操作，为了确保您的帐号安全您无法继续相关操作。
                    Info.showDialog(Utils.getResourceId(Utils.packageName, "layout", "umspay_dialog_yn"),
                            "由于您过长时间未进行任何操作，为了确保您的帐号安全您无法继续相关操作。", false, "killapp");
                }
                else
                {
                    // 由于您过长时间未进行任何操作，为了确保交易安全您不能继续此次交易。
                    Info.showDialog(Utils.getResourceId(Utils.packageName, "layout", "umspay_dialog_yn"),
                            "由于您过长时间未进行任何操作，为了确保交易安全您不能继续此次交易。", false, "returnmerchant");
                }
            }
            else
            {
                Info.showDialog(Utils.getResourceId(Utils.packageName, "layout", "umspay_dialog_yn"), "未知错误！", false,
                        "removedialog");
            }
        }
        else
        {
            if ("0000".equals(result.getRespCode()))
            {

                // The "" and "nofinish" cases both open UmsBankListActivity, and "xian" only
                // refreshes the caller's view. Any other xingm value falls to the bind prompt.
                if (xingm.equals(""))
                {
                    // 银行卡列表Activity
                    Intent intent = new Intent(Info.currentActivity, UmsBankListActivity.class);
                    Info.currentActivity.startActivity(intent);
                }
                else if (xingm.equals("nofinish"))
                {
                    // 银行卡列表Activity
                    Intent intent = new Intent(Info.currentActivity, UmsBankListActivity.class);
                    Info.currentActivity.startActivity(intent);
                }
                else if (xingm.equals("xian"))
                {
                    iBank_Crad.Update_UI();
                }
                else
                {
                    // The prompt uses the umspay_dialog_red layout, with true as its third
                    // argument where every other dialog here passes false, and this class's name
                    // as its action tag.
                    Info.showDialog(Utils.getResourceId(Utils.packageName, "layout", "umspay_dialog_red"),
                            "为确保您的用卡安全，该一盒宝需同您的登录账号绑定。绑定后该一盒宝仅限本账号使用。", true,
                            "AsyncBoxCheck");
                }
            }
            else
            {
                // For any respCode other than "0000", the server's respDesc is shown with
                // "removedialog".
                Info.showDialog(Utils.getResourceId(Utils.packageName, "layout", "umspay_dialog_yn"), result.getRespDesc(),
                        false, "removedialog");
            }
        }
    }
}
