/*
 * Adds a bank card to a login account. The constructor builds and encodes an XML request.
 * doInBackground sends it through a TaskExecutor, polls the shared UmsGlobalInfo.netResult until a
 * reply arrives, then verifies and parses it. onPostExecute turns the outcome into a dialog or a
 * follow-up task. All exchange with the network layer goes through static fields (taskExecutor,
 * currentHttpTask, netResult), so overlapping requests would share one reply slot. On success it
 * starts AsyncBoxCheck with xingm "xian", which queries the card list again and refreshes the
 * caller's IBank_Crad.
 */
package com.lanvilio.umspay.biz;

import android.os.AsyncTask;

import com.lanvilio.umspay.banklist.adpater.IBank_Crad;
import com.lanvilio.umspay.net.HttpTask;
import com.lanvilio.umspay.net.TaskExecutor;
import com.lanvilio.umspay.sax.SaxData;
import com.lanvilio.umspay.sax.SaxHandler;
import com.lanvilio.umspay.sax.SaxParser;
import com.lanvilio.umspay.util.Info;
import com.lanvilio.umspay.util.UmsGlobalInfo;
import com.lanvilio.umspay.util.UmsInfoClass;
import com.lanvilio.umspay.util.Utils;

public class AsyncAddCard extends AsyncTask<Integer, Integer, SaxData.CodeAndDesc>
{

    String urlcontent = "";

    String content = "";

    /**
     * Handed on to the AsyncBoxCheck started after success, so it must be assigned before execute;
     * that task calls Update_UI on it in its "xian" branch without a null check.
     */
    public IBank_Crad iBank_Crad;

    public AsyncAddCard(String loginNum, String pan, String userName, String idNo)
    {
        Utils.getCR();
        // loginNum, userName, pan and idNo are inserted into the markup as given. The terminal
        // attributes are read from UmsGlobalInfo statics when the task is constructed, not when it
        // runs.
        urlcontent = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?><umspay applicationId=\"004020\" "
                + "terminalVersion=\"" + UmsGlobalInfo.configversion + "\" terminalModel=\"" + UmsGlobalInfo.terminalModel + "\" "
                + "terminalOs=\"" + UmsGlobalInfo.terminalOs + "\" terminalPhysicalNo=\"" + UmsGlobalInfo.terminalPhysicalNo + "\" "
                + "terminalId=\"1.0.0\"><loginNum>" + loginNum + "</loginNum>" + "<userName>" + userName + "</userName><pan>"
                + pan + "</pan><idNo>" + idNo + "</idNo></umspay>";

        try
        {
            // If encoding throws, only the stack trace is printed and content keeps its empty
            // initial value, which doInBackground still sends.
            content = Utils.encode(urlcontent);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPreExecute()
    {

        Info.showProgressDialog();
    }

    @Override
    protected SaxData.CodeAndDesc doInBackground(Integer... params)
    {
        SaxData.CodeAndDesc desc = null;

        // When Utils.flgcr is false nothing is sent and null comes back, so onPostExecute reports
        // it through the Info.code branches.
        if (Utils.flgcr)
        {
            final HttpTask httpTask = Utils.getHttpTask(Info.httpURL, content);
            UmsGlobalInfo.taskExecutor = new TaskExecutor(Info.currentContext);
            UmsGlobalInfo.currentHttpTask = httpTask;
            UmsGlobalInfo.taskExecutor.execute(httpTask);
            // Each pass sleeps 400 ms, and index only counts while currentHttpTask is set. The
            // break comes once index has reached 301, so the wait tops out near 301 × 400 ms ≈ 120
            // s. If currentHttpTask turns null while waiting, the task returns null at once.
            int index = 0;
            while (UmsGlobalInfo.netResult == null)
            {
                if (UmsGlobalInfo.currentHttpTask != null)
                {
                    if (index > 300)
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

            // 如果返回的给服务器的结果不为空，解密。
            if (UmsGlobalInfo.netResult != null)
            {
                // 返回的结果是电子签名，进行验证
                boolean decd = Utils.decode(UmsGlobalInfo.netResult);
                // A rejected reply is cleared because every polling loop waits only while
                // netResult is null, so a leftover value would end the next task's wait at once.
                if (!decd)
                {
                    UmsGlobalInfo.netResult = null;
                    return desc;
                }
            }
            // parserTag is static and the other tasks overwrite it (UMS_LOGIN, UMS_BANKLIST), so
            // it is set again right before each parse.
            SaxParser.parserTag = SaxData.UMS_2RES;
            SaxHandler saxHandle = (SaxHandler)SaxParser.parserxml(UmsGlobalInfo.netResult, new SaxHandler());
            UmsInfoClass.codeAndDesc = saxHandle.getCodeAndDesc();
            // Cleared after parsing for the same reason, so the next request's wait starts empty.
            UmsGlobalInfo.netResult = null;
            return UmsInfoClass.codeAndDesc;

        }
        else
        {
            return desc;
        }

    }

    @Override
    protected void onPostExecute(SaxData.CodeAndDesc result)
    {
        // Clearing here on the UI thread also drops a reply that arrived after doInBackground
        // stopped waiting.
        UmsGlobalInfo.netResult = null;
        Info.closeProgressDialog();
        // A null result means no verified reply, and Info.code picks the message. "0000" shows the
        // network-timeout text. "1010" shows an inactivity text with action "killapp" when
        // Info.sign is empty, or "returnmerchant" otherwise. Any other code shows "未知错误！".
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
            // A success re-queries with boxSid "" and takes the login number from
            // UmsInfoClass.umsLogIn, which must already be set. Any other code shows the server's
            // respDesc.
            if (result.getRespCode().equals("0000"))
            { // 添加成功
                // 重新查询并刷新银行卡列表
                AsyncBoxCheck mobs = new AsyncBoxCheck(UmsInfoClass.umsLogIn.getLoginNum(), "", "xian", "");
                mobs.iBank_Crad = iBank_Crad;
                mobs.execute();
            }
            else
            {
                Info.showDialog(Utils.getResourceId(Utils.packageName, "layout", "umspay_dialog_yn"), result.getRespDesc(),
                        false, "removedialog");
            }
        }
    }
}
