/*
 * Starts Alipay and WeChat payments from one shared helper and reports the Alipay outcome to a
 * listener. aliPay runs the blocking PayTask.payV2 on a new thread and posts the result map to
 * mHandler, which wraps it in PayResult and calls onSuccess or onFail. wxPay builds a PayReq from
 * the server's prepay data and sends it from a background thread. The shown code never calls back
 * for the WeChat path. Both methods overwrite the shared payListener, so only the latest caller's
 * listener is kept.
 */
package com.syterio.android.order.controls

import android.annotation.SuppressLint
import android.app.Activity
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import com.alipay.sdk.app.PayTask
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.Utils
import com.syterio.android.order.network.model.ModelWxPay
import com.orhanobut.logger.Logger
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

class OrderPayHelper private constructor() {
    private lateinit var wxApi: IWXAPI

    lateinit var payListener: IPayListener

    companion object {
        /**
         * Created on the first get() and returned for every later call, so the listener and
         * handler are shared by all callers.
         */
        private var instance: OrderPayHelper? = null
        fun get(): OrderPayHelper {
            if (instance == null) {
                instance = OrderPayHelper()
            }
            return instance!!
        }
    }

    /**
     * orderInfo goes to payV2 unchanged. The call blocks, which is why it runs on its own thread
     * rather than the caller's.
     */
    fun aliPay(act: Activity, orderInfo: String, listener: IPayListener) {

        val alipay = PayTask(act)

        val payRunnable = Runnable {
            try {
                // 调用支付接口,获取支付结果
                val result = alipay.payV2(orderInfo, true)
                Logger.i("msp", result.toString())

                // what = 0 is the only code handleMessage acts on. Any other value is ignored.
                val msg = Message()
                msg.what = 0
                msg.obj = result
                mHandler.sendMessage(msg)
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
        val payThread = Thread(payRunnable)
        // Set before start() so the listener is already in place when the result message reaches
        // mHandler.
        payListener = listener
        payThread.start()

    }
    /**
     * Handler() binds to the Looper of the thread that first calls get(), so listener callbacks
     * run on that thread, which must have a Looper.
     */
    @SuppressLint("HandlerLeak")
    private val mHandler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                0 -> {
                    // The map from payV2 arrives as an untyped obj and is cast back here.
                    val result = msg.obj as Map<String, String>
                    val payResult = PayResult(result)
                    val resultInfo = payResult.result// 同步返回需要验证的信息
                    val resultStatus = payResult.resultStatus
                    if (payListener == null)
                        return
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        payListener.onSuccess()
                    } else {
                        payListener.onFail()
                    }
                }
                else -> {
                }
            }
        }
    }

    /**
     * Copies only the resultStatus, result and memo entries from the raw map. Other keys are
     * ignored, and a null map leaves all three null.
     */
    class PayResult(rawResult: Map<String, String>?) {
        var resultStatus: String? = null
        var result: String? = null
        var memo: String? = null

        init {
            rawResult?.let {
                for (key in it.keys) {
                    if (TextUtils.equals(key, "resultStatus")) {
                        resultStatus = it[key]
                    } else if (TextUtils.equals(key, "result")) {
                        result = it["result"]
                    } else if (TextUtils.equals(key, "memo")) {
                        memo = it[key]
                    }
                }
            }

        }

        override fun toString(): String {
            return "PayResult{" +
                    "resultStatus='" + resultStatus + '\'' +
                    ", result='" + result + '\'' +
                    ", memo='" + memo + '\'' +
                    '}'
        }
    }

    interface IPayListener {
        fun onSuccess()
        fun onFail()
    }

    /**
     * Creates and registers a fresh IWXAPI on each call. When WeChat is missing, it shows a toast
     * and returns before the listener is stored.
     */
    fun wxPay(data: ModelWxPay, listener: IPayListener) {
        wxApi = WXAPIFactory.createWXAPI(Utils.getApp(), null)
        wxApi.registerApp("YOUR_WECHAT_APP_ID")
        if (!wxApi.isWXAppInstalled) {
            ToastUtils.showShort("手机中没有安装微信客户端!")
            return
        } else {

            val runnable = Runnable {
                val req = PayReq().apply {
                    appId = data.appid
                    partnerId = data.partnerid
                    prepayId = data.prepayid
                    nonceStr = data.noncestr
                    // PayReq takes the timestamp as a string, so the numeric value is converted.
                    timeStamp = data.timestamp.toString()
                    packageValue = data.packageX
                    sign = data.sign
                }

                // Hands the request to the WeChat app. The return value is not checked here.
                wxApi.sendReq(req)
            }

            payListener = listener
            Thread(runnable).start()

        }
    }
}
