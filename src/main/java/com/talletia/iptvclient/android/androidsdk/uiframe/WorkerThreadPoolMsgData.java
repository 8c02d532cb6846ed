package com.talletia.iptvclient.android.androidsdk.uiframe;

import android.os.Handler;
import android.os.Message;

/** One job of the WorkerThreadPool: the message, who processes it, and the Handler that gets it after. */
public class WorkerThreadPoolMsgData
{
    private Message message;
    private WorkerThreadPool.IWorkerThreadPool instance;
    private Handler handlerInUI;

    public Message getMessage() { return message; }
    public void setMessage(Message v) { this.message = v; }
    public WorkerThreadPool.IWorkerThreadPool getInstance() { return instance; }
    public void setInstanceIWorkderThreadPool(WorkerThreadPool.IWorkerThreadPool v) { this.instance = v; }
    public Handler getHandlerInUI() { return handlerInUI; }
    public void setHandlerInUI(Handler v) { this.handlerInUI = v; }
}
