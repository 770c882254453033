/*
 * Queries card BIN information for a card number plus an extra message, then opens the matching
 * payment screen. The constructor builds the request with application id 001060 and encodes it.
 * doInBackground sends it, polls UmsGlobalInfo.netResult, decodes the reply and parses it with the
 * card-BIN tag, saving both the code and description and the card BIN data in UmsInfoClass. On
 * failure, onPostExecute shows a timeout, session or server message. On code 0000 it uses the type
 * flag to open the swipe payment activity, or to start a note request and open the input payment
 * activity. AsyncCbindB starts this task with type true after a successful bind.
 */
package com.lanvilio.umspay.biz;

import android.content.Intent;
import android.os.AsyncTask;

import com.lanvilio.umspay.activity.UmsInputPayActivity;
import com.lanvilio.umspay.activity.UmsShuaPayActivity;
import com.lanvilio.umspay.net.HttpTask;
import com.lanvilio.umspay.net.TaskExecutor;
import com.lanvilio.umspay.sax.SaxData;
import com.lanvilio.umspay.sax.SaxHandler;
import com.lanvilio.umspay.sax.SaxParser;
import com.lanvilio.umspay.util.Info;
import com.lanvilio.umspay.util.UmsGlobalInfo;
import com.lanvilio.umspay.util.UmsInfoClass;
import com.lanvilio.umspay.util.Utils;

public class AsyncCardBin extends AsyncTask<Integer, Integer, SaxData.CodeAndDesc> {

    /**
     * Chooses the screen after a 0000 reply: true opens UmsShuaPayActivity, while false sends the
     * note request and opens UmsInputPayActivity.
     */
    private boolean type;
    String urlcontent = "";
    String content = "";

    public AsyncCardBin(String pan, String msgExt,boolean type) {
        this.type=type;
        // Sets up what Utils.flgcr reports when doInBackground decides whether to send.
        Utils.getCR();
        urlcontent = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>"
                + "<umspay applicationId=\"" + "001060" + "\" terminalVersion=\""
                + UmsGlobalInfo.configversion + "\" " + "terminalModel=\"" + UmsGlobalInfo.terminalModel + "\" terminalOs=\""
                + UmsGlobalInfo.terminalOs + "\" terminalPhysicalNo=\"" + UmsGlobalInfo.terminalPhysicalNo + "\" " + "terminalId=\""+"1.0.0\">"
                + "<pan>" + pan + "</pan>"+"<msgExt>" + msgExt + "</msgExt>"+"</umspay>";

        // An encoding failure leaves content empty, and the empty string is what gets sent.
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
            // Kept in the shared slot so the polling loop returns null as soon as that slot is
            // cleared.
            UmsGlobalInfo.currentHttpTask = data;
            UmsGlobalInfo.taskExecutor.execute(data);

            int i = 0;

            // Sleeps 400 ms per pass while i goes from 0 to 100, so it stops after 101 passes
            // (about 40.4 seconds) and the null check below returns null.
            while (UmsGlobalInfo.netResult == null) {
                if (UmsGlobalInfo.currentHttpTask == null) {

                    UmsGlobalInfo.currentHttpTask = null;

                    return codeAndDesc;
                } else {
                    if (i > 100) {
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
                // A reply that fails to decode is cleared from the shared slot and yields null.
                if (!Utils.decode(UmsGlobalInfo.netResult)) {
                    UmsGlobalInfo.netResult = null;
                    return codeAndDesc;
                }
            }
            // Unlike the bind and unbind tasks, this uses UMS_CARDBIN, so the handler supplies
            // getUmsCardBin as well as the code and description.
            SaxParser.parserTag = SaxData.UMS_CARDBIN;
            SaxHandler saxHandler = (SaxHandler) SaxParser.parserxml(UmsGlobalInfo.netResult,
                    new SaxHandler());
            UmsInfoClass.codeAndDesc = saxHandler.getCodeAndDesc();
            // Saved alongside the code and description; both are set before onPostExecute starts a
            // payment activity.
            UmsInfoClass.umsCardBin = saxHandler.getUmsCardBin();
            UmsGlobalInfo.netResult = null;
            return UmsInfoClass.codeAndDesc;

        } else {

            return codeAndDesc;
        }
    }

    @Override
    protected void onPostExecute(SaxData.CodeAndDesc result) {
        // Clears a reply that may have come in after polling gave up, so the next request does not
        // read it.
        UmsGlobalInfo.netResult = null;
        Info.closeProgressDialog();

        // With no usable reply, Info.code picks the message. 0000 shows a network timeout, and
        // 1010 a session timeout that kills the app when Info.sign is empty or returns to the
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

            if ("0000".equals(result.getRespCode())) {
                if (type){
                    Intent intent = new Intent(Info.currentActivity,
                            UmsShuaPayActivity.class);
                    Info.currentActivity.startActivity(intent);
                }else {
                    // The note request runs as its own task with Info.bankphone and type 02; the
                    // input activity is started without waiting for it.
                    AsyncNote asyncNote=new AsyncNote(Info.bankphone,"02");
                    asyncNote.execute();

                    Intent intent = new Intent(Info.currentActivity,
                            UmsInputPayActivity.class);
                    Info.currentActivity.startActivity(intent);
                }
            } else {
                // Non-0000 codes show the server's description and open no screen.
                Info.showDialog(Utils.getResourceId(Utils.packageName, "layout",
                        "umspay_dialog_yn"), result.getRespDesc(), false,
                        "removedialog");

            }

        }

    }

    @Override
    protected void onPreExecute() {
        // 异步线程执行耗时操作前的UI准备
        Info.showProgressDialog();

    }
}
