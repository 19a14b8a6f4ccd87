/*
 * Wraps one OperationBridge in a process-wide singleton, so game code can send actions, payment
 * and auth requests to the client and register a listener for replies. Content that BDGameService
 * receives comes in through forwardToClient. Every call delegates to the single bridge built on
 * first access, so all callers share its context and listener.
 */
package com.baidu.operationsdk;

import android.content.Context;

import synofen.OperationBridge;

import com.baidu.operationsdk.commonlib.OperationAction;

import org.json.JSONObject;

public class BDGameSDK {
    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile BDGameSDK instance = null;

    private Context context;
    private OperationBridge client;

    private BDGameSDK(Context context){
        // Keeps the application context when there is one, so the singleton does not hold an
        // Activity; only the first caller's context is ever used.
        Context applicationContext = context.getApplicationContext();
        if (applicationContext == null) {
            this.context = context;
        } else {
            this.context = applicationContext;
        }
        this.client = new OperationBridge(this.context);
    }

    public static BDGameSDK getInstance(Context context){
        if (instance == null) {
            synchronized (BDGameSDK.class) {
                if (instance == null) {
                    instance = new BDGameSDK(context);
                }
            }
        }
        return instance;
    }

	/**
     * 从SDK发送信息至Client
     * @param action 标识
     * @param obj 要发送的对象
     */
    public boolean sendDataToClient(OperationAction action, JSONObject obj){
        // Tags each action with this app's package name.
        return this.client.sendAction(this.context.getPackageName(), action, obj);
    }

    /**
     * 从SDK发起支付请求
     * @param orderId 订单标识
     * @param totalFee 支付金额
     * @param sign 签名
     */
    public boolean launchPaymentPage(String orderId, float totalFee, String sign){
        return this.client.sendPayment(orderId, totalFee, sign);
    }

    /**
     * 从SDK发起授权请求
     */
    public boolean requestAuth(){
        return this.client.sendAuthRequest();
    }

    /**
     * 监听Client发回的消息
     * @param listener 监听回调
     */
    public void listenerClient(BDGameActionListener listener){
        this.client.setActionListener(listener);
    }

    /**
     * 检查当前环境是否是云手机
     * @return 若是云手机环境，返回true
     */
    public boolean isCloudPhoneEnvironment() {
        // The result comes straight from the bridge's isDebugMode flag.
        return this.client.isDebugMode();
    }

    protected void forwardToClient(String content){
        this.client.dispatchIncoming(content);
    }

}
