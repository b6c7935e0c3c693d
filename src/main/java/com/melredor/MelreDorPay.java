/*
 * Single payment entry for this channel. pay checks that five required fields are set, then hands
 * the params with an empty extras map to toChannelPayExt. toGetOrder starts an MLOrderTask when
 * the user holds a successful login token. The task's success path calls back into channelPay.
 */
package com.melredor;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import com.melredor.sdk.MLPayParams;
import com.melredor.sdk.MLSDK;
import com.melredor.sdk.plugin.MLDataReport;
import com.melredor.sdk.plugin.UMLPay;
import com.melredor.sdk.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

public class MelreDorPay extends UMLPay {
	private static MelreDorPay instance;
	/**
	 * The instance is created lazily on the first call.
	 */
	public static MelreDorPay getInstance() {
		if(instance == null)
			instance = new MelreDorPay();
		return instance; 
	}
	/**
	 * Runs the inherited one-argument pay, then reports the payment to MLDataReport when that
	 * supports the "pay" event.
	 */
	public void channelPay(final MLPayParams info) {
		pay(info);
		if(MLDataReport.getInstance().isSupport("pay"))
		{
			MLDataReport.getInstance().pay(info);
		}
	}
	public void pay(final Activity activity,final MLPayParams info) {
		// If any of these five fields is null or empty, a tip is shown and nothing else happens.
		if (StringUtils.isNullorEmpty(info.getProductName())
				|| StringUtils.isNullorEmpty(info.getProductId())
				|| StringUtils.isNullorEmpty(info.getRoleId())
				|| StringUtils.isNullorEmpty(info.getRoleName()) 
				|| StringUtils.isNullorEmpty(info.getProductDesc())) 
		{
			MLSDK.getInstance().showTips("支付关键参数缺失，请参照文档检查");
		} 
		else 
		{
			HashMap<String, String > channelExt = new HashMap<>();
			toChannelPayExt(activity, info, channelExt);
		}
	}

	public void toGetOrder(Activity activity,MLPayParams info, final Map mapChannelExt) {
		// The order endpoint is the main URL plus "/v2/Pay/Order".
		String payUrl = MLSDK.getInstance().getMainURL() + "/v2/Pay/Order";
		if(payUrl != null && !payUrl.equals(""))
		{
			// Without a successful login token, a login prompt runs on the main thread instead of
			// the order request.
			if(MLSDK.getInstance().getUToken() != null && MLSDK.getInstance().getUToken().isSuc())
			{
				MLOrderTask orderTask = new MLOrderTask(activity, payUrl, mapChannelExt);
				// The thread pool executor lets the order task run alongside other AsyncTasks
				// instead of waiting in the default serial queue.
				orderTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, info);
			}
			else {
			    MLSDK.getInstance().runOnMainThread(new LoginPromptRunnable(this));
			}

		}
		else {
			Log.e("MelreDor", "获取订单地址为空");
		}

	}

}
