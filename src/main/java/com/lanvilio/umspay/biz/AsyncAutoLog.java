/*
 * Logs in with a login name and password through the same pipeline as the card tasks: build,
 * encode, send, poll UmsGlobalInfo.netResult, verify, parse. The reply is parsed with the
 * UMS_LOGIN tag, and both the result code and the UmsLogIn record are kept in UmsInfoClass
 * statics. Unlike the card tasks, it shows no progress dialog and never checks Utils.flgcr.
 * Whatever the outcome, it ends by opening MainActivity with Info.loggedIn updated.
 */
package com.lanvilio.umspay.biz;

import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.lanvilio.umspay.activity.MainActivity;
import com.lanvilio.umspay.net.HttpTask;
import com.lanvilio.umspay.net.TaskExecutor;
import com.lanvilio.umspay.sax.SaxData;
import com.lanvilio.umspay.sax.SaxHandler;
import com.lanvilio.umspay.sax.SaxParser;
import com.lanvilio.umspay.util.Info;
import com.lanvilio.umspay.util.UmsGlobalInfo;
import com.lanvilio.umspay.util.UmsInfoClass;
import com.lanvilio.umspay.util.Utils;

public class AsyncAutoLog extends AsyncTask<Integer, Integer, SaxData.CodeAndDesc>
{

    String urlcontent = "";

    String content = "";

    public AsyncAutoLog(String loginName, String passWord)
    {
        Utils.getCR();
        // loginName goes through TextUtils.htmlEncode, so characters such as < and & become
        // entities. passWord and UmsGlobalInfo.Imsi are inserted as they are.
        urlcontent = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?><umspay applicationId=\"001030\" "
                + "terminalVersion=\"" + UmsGlobalInfo.configversion + "\" "
                + "terminalModel=\"" + UmsGlobalInfo.terminalModel + "\" terminalOs=\"" + UmsGlobalInfo.terminalOs + "\" "
                + "terminalPhysicalNo=\"" + UmsGlobalInfo.terminalPhysicalNo + "\" terminalId=\"1.0.0\">" + "<loginName>"
                + TextUtils.htmlEncode(loginName) + "</loginName>"
                + "<passWord>" + passWord + "</passWord><imsi>"
                + UmsGlobalInfo.Imsi + "</imsi></umspay>";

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

        final HttpTask httpTask = Utils.getHttpTask(Info.httpURL, content);
        UmsGlobalInfo.taskExecutor = new TaskExecutor(Info.currentContext);
        UmsGlobalInfo.currentHttpTask = httpTask;
        UmsGlobalInfo.taskExecutor.execute(httpTask);
        // With a limit of 100, the break comes once index has reached 101, after 101 sleeps of 400
        // ms, about 40 s.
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

        if (UmsGlobalInfo.netResult != null)
        {
            // 如果返回的给服务器的结果不为空，解密。
            if (UmsGlobalInfo.netResult != null)
            {
                // 返回的结果是电子签名，进行验证
                boolean decd = Utils.decode(UmsGlobalInfo.netResult);
                // On a failed check the reply is dropped and control falls through to the final
                // return of null.
                if (!decd)
                {
                    UmsGlobalInfo.netResult = null;
                }
                else
                {

                    SaxParser.parserTag = SaxData.UMS_LOGIN;
                    SaxHandler saxHandle = (SaxHandler)SaxParser.parserxml(UmsGlobalInfo.netResult, new SaxHandler());
                    UmsInfoClass.codeAndDesc = saxHandle.getCodeAndDesc();
                    // Later tasks read this record: AsyncAddCard takes the login number from it,
                    // and AsyncBoxBind writes boxSid, idNo and userName into it.
                    UmsInfoClass.umsLogIn = saxHandle.getUmsLogIn();
                    UmsGlobalInfo.netResult = null;
                    return UmsInfoClass.codeAndDesc;

                }
            }
        }

        return desc;
    }

    @Override
    protected void onPostExecute(SaxData.CodeAndDesc result)
    {
        UmsGlobalInfo.netResult = null;
        if (result == null)
        { // 失败
            // Only respCode "0000" sets loggedIn to true. A null result sets it to false, while a
            // reply with any other code leaves it as it was.
            Info.loggedIn = false;

        }
        else
        {
            if (result.getRespCode().equals("0000"))
            { // 登录成功

                Info.loggedIn = true;

            }
        }

        // MainActivity is started on every path, success or not, so the outcome is left only in
        // Info.loggedIn.
        Intent intent = new Intent(Info.currentActivity, MainActivity.class);
        Info.currentActivity.startActivity(intent);
    }

}
