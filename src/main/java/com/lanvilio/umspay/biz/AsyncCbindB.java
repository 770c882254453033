/*
 * Binds a card to a box device for a user. The constructor builds the request with application id
 * 004020, the login number, box sid, card number and Track2 data, then encodes it. doInBackground
 * sends it, polls UmsGlobalInfo.netResult for up to about two minutes, decodes the reply and
 * parses it with the UMS_2RES tag into a code and description. On code 0000, onPostExecute chains
 * an AsyncCardBin query with type true, which then opens the swipe payment screen. Other outcomes
 * show a timeout, session or server message.
 */
package com.lanvilio.umspay.biz;

import android.os.AsyncTask;

import com.lanvilio.umspay.net.HttpTask;
import com.lanvilio.umspay.net.TaskExecutor;
import com.lanvilio.umspay.sax.SaxData;
import com.lanvilio.umspay.sax.SaxHandler;
import com.lanvilio.umspay.sax.SaxParser;
import com.lanvilio.umspay.util.Info;
import com.lanvilio.umspay.util.UmsGlobalInfo;
import com.lanvilio.umspay.util.UmsInfoClass;
import com.lanvilio.umspay.util.Utils;

public class AsyncCbindB extends AsyncTask<Integer, Integer, SaxData.CodeAndDesc> {

    String urlcontent = "";
    String content = "";

    public AsyncCbindB(String loginNum, String boxSid, String pan,
                       String Track2) {
        // Utils.flgcr, tested in doInBackground, decides after this call whether anything is sent.
        Utils.getCR();

        // 004020=一盒宝 绑卡
        urlcontent = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>"
                + "<umspay applicationId=\""
                + "004020" + "\" terminalVersion=\""
                + UmsGlobalInfo.configversion + "\" "
                + "terminalModel=\"" + UmsGlobalInfo.terminalModel
                + "\" terminalOs=\"" + UmsGlobalInfo.terminalOs
                + "\" terminalPhysicalNo=\""
                + UmsGlobalInfo.terminalPhysicalNo + "\" "
                + "terminalId=\"" + "1.0.0\">"
                + "<loginNum>" + loginNum + "</loginNum>"
                + "<boxSid>" + boxSid + "</boxSid>"
                + "<pan>" + pan + "</pan>"
                + "<Track2>" + Track2 + "</Track2>" + "</umspay>";

        // If encode throws, content remains empty and doInBackground sends the empty text.
        try {
            content = Utils.encode(urlcontent);
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    @Override
    protected SaxData.CodeAndDesc doInBackground(Integer... params) {

        // 执行异步线程中的耗时操作
        SaxData.CodeAndDesc codeAndDesc = null;
        if (Utils.flgcr) {

            HttpTask data = Utils.getHttpTask(Info.httpURL, content);
            UmsGlobalInfo.taskExecutor = new TaskExecutor(Info.currentContext);
            // The shared currentHttpTask doubles as a stop signal: once it is null, the loop below
            // returns null.
            UmsGlobalInfo.currentHttpTask = data;
            UmsGlobalInfo.taskExecutor.execute(data);

            int i = 0;

            // This wait is three times longer than in the other tasks: i climbs to 300 with a 400
            // ms sleep each, so it stops after 301 sleeps, about 120.4 seconds.
            while (UmsGlobalInfo.netResult == null) {
                if (UmsGlobalInfo.currentHttpTask == null) {

                    UmsGlobalInfo.currentHttpTask = null;

                    return codeAndDesc;
                } else {
                    if (i > 300) {
                        break;
                    } else {
                        i++;
                        try {
                            Thread.sleep(400);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                }
            }

            if (UmsGlobalInfo.netResult == null) {

                return codeAndDesc;

            }

            if (UmsGlobalInfo.netResult != null) {
                // A reply that fails to decode is cleared so no later task reads it, and null is
                // returned.
                if (!Utils.decode(UmsGlobalInfo.netResult)) {
                    UmsGlobalInfo.netResult = null;
                    return codeAndDesc;
                }
            }
            //注意：此处消息代码解析标识使用UMS_2RES
            SaxParser.parserTag = SaxData.UMS_2RES;
            SaxHandler saxHandler = (SaxHandler) SaxParser.parserxml(UmsGlobalInfo.netResult,
                    new SaxHandler());
            // Saved globally as well as returned, and then the shared reply slot is emptied for
            // the next request.
            UmsInfoClass.codeAndDesc = saxHandler.getCodeAndDesc();
            UmsGlobalInfo.netResult = null;
            return UmsInfoClass.codeAndDesc;

        } else {

            return codeAndDesc;
        }

    }

    // 异步线程执行耗时操作前的UI准备
    @Override
    protected void onPreExecute() {


        // Opened here and closed at the start of onPostExecute; a successful bind then starts
        // AsyncCardBin, whose own onPreExecute opens the dialog again.
        Info.showProgressDialog();

    }

    @Override
    protected void onPostExecute(SaxData.CodeAndDesc result) {
        // Empties the slot in case a reply landed after polling stopped, so it is not taken as the
        // next request's answer.
        UmsGlobalInfo.netResult = null;
        Info.closeProgressDialog();

        // With no usable reply, Info.code selects the message. 0000 shows a network timeout, and
        // 1010 a session timeout that ends in app exit when Info.sign is empty or returns to the
        // merchant otherwise. Anything else shows an unknown error.
        if (result == null) {
            // 异步线程的耗时操作完毕后将返回值传给onPostExecute()，在这里执行UI
            // 进行网络连接失败提醒
            if (Info.code.equals("0000")) {
                Info.showDialog(Utils.getResourceId(Utils.packageName, "layout",
                        "umspay_dialog_yn"), "网络连接超时，请重试！",
                        false, "removedialog");
            }
            else if (Info.code.equals("1010")) {
                if (Info.sign.equals("")) {
                    Info.showDialog(Utils.getResourceId(Utils.packageName, "layout",
                            "umspay_dialog_yn"), "由于您过长时间未进行任何操作，为了确保您的帐号安全您无法继续相关操作。",
                            false, "killapp");
                } else {
                    Info.showDialog(Utils.getResourceId(Utils.packageName, "layout",
                            "umspay_dialog_yn"), "由于您过长时间未进行任何操作，为了确保交易安全您不能继续此次交易。",
                            false, "returnmerchant");
                }

            } else {
                Info.showDialog(Utils.getResourceId(Utils.packageName, "layout",
                        "umspay_dialog_yn"), "未知错误！", false,
                        "removedialog");

            }

        } else {

            // The card bin query reads Info.swipedPan and Info.msgExt, not the pan passed to the
            // constructor, so both must be set by the time this reply arrives.
            if (result.getRespCode().equals("0000")) {

                // 绑卡成功后查询卡bin信息
                AsyncCardBin cardBinTask = new AsyncCardBin(Info.swipedPan, Info.msgExt, true);
                // Started from onPostExecute on the UI thread, where AsyncTask.execute must be
                // called; its own progress dialog and result handling take over from here.
                cardBinTask.execute();

            } else {
                // Any other code shows the server's description, and no card BIN query runs.
                Info.showDialog(Utils.getResourceId(Utils.packageName, "layout",
                        "umspay_dialog_yn"), result.getRespDesc(), false,
                        "removedialog");

            }

        }

    }

}
