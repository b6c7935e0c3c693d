/*
 * Requests an order from the server on a background thread, then acts on the reply on the main
 * thread. doInBackground fills a signed form from the pay params, login token and channel extras
 * and posts it to the given URL. It returns the body, or "" on any exception. onPostExecute reads
 * the "result" code: 200 either shows a real-name warning dialog or stores the order id and starts
 * channel payment. 301 opens the returned pay page in NetActivity, and any other code fills
 * errorMessage and shows the failure runnable.
 */
package com.melredor;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.manling.utils.CustomDialog;
import com.melredor.sdk.MLPayParams;
import com.melredor.sdk.MLSDK;
import com.melredor.sdk.utils.MLHttpUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MLOrderTask extends AsyncTask<MLPayParams, Void, String> 
{
	Activity activity;
	/**
	 * Set in onPostExecute for unhandled result codes, in the form "code reason:msg".
	 */
	String errorMessage;
	Dialog dialog;
	private String url;
	private MLPayParams payParams;
    /**
     * Raw map of channel extras; each non-empty value is sent under its key with a "ch_" prefix.
     */
    private Map channelExt;
	public MLOrderTask(Activity context, String url, Map mapChannelExt)
	{
		this.activity = context;
		this.url = url;
		this.channelExt = mapChannelExt;
	}
	@Override
	protected String doInBackground(MLPayParams... params)
	{
		// Only the first element of params is used, and the order ext is copied from the extension
		// before the form is built.
		this.payParams = params[0];
		payParams.setOrderExt(payParams.getExtension());

		try {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("amount", String.valueOf(payParams.getPrice()));
			map.put("productId", payParams.getProductId());
			map.put("productName", payParams.getProductName());
			map.put("productDesc", payParams.getProductDesc());
			map.put("roleId", payParams.getRoleId());
			map.put("roleName", payParams.getRoleName());
			map.put("serverId", payParams.getServerId());
			map.put("serverName", payParams.getServerName());
			map.put("channelId", String.valueOf(MLSDK.getInstance()
					.getCurrChannel()));
			map.put("orderExt", payParams.getOrderExt());
			map.put("accessToken", MLSDK.getInstance().getAccessToken());
            map.put("level", Integer.toString(payParams.getRoleLevel()));
			// A null or empty currency defaults to "CNY".
			map.put("currency",(payParams.getCurrency()!=null && payParams.getCurrency().length() >0)?payParams.getCurrency():"CNY");
            map.put("noticeUrl",payParams.getPayNotifyUrl());
			if(channelExt != null)
            {
				Log.e("pat test","mapChannelExt: is not null");
                // Example: {"sid": "7"} adds "ch_sid"="7". Null or empty values are skipped, and a
                // value that is not a String throws, which the catch turns into "".
                for (Object o : channelExt.entrySet()) {
                    Map.Entry entry = (Map.Entry) o;
                    if(entry.getValue() != null && ((String)entry.getValue()).length()>0)
                    {
                        map.put("ch_" + entry.getKey(),(String) entry.getValue());
                    }
                }
            }
            // Token ext data is applied after the channel extras, so on a shared key its value
            // wins.
            Map mapUextData = MLSDK.getInstance().getUToken().getExtData();
            for (Object o : mapUextData.entrySet()) {
                Map.Entry entry = (Map.Entry) o;
                if(entry.getValue() != null && ((String)entry.getValue()).length()>0)
                {
                    map.put("ch_" + entry.getKey(),(String) entry.getValue());
                }
            }
	        // The signature covers the form and the header params with the app key, so it must be
	        // computed after every form entry is added.
	        Map mapHeader = MLHttpUtils.getHeaderParams();
			String sign = MLHttpUtils.Sign(map,mapHeader, MLSDK.getInstance().getAppKey());
			mapHeader.put("X-App-Sign", sign);

			return MLHttpUtils.sendPost(url, map, mapHeader);
			
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}

	}

	@Override
	protected void onPreExecute()
	{
		Log.d("MelreDorSDK", "正在获取订单号");

		MLSDK.getInstance().runOnMainThread(new ShowOrderLoadingRunnable(this));

	}

	@Override
	protected void onPostExecute(String result)
	{
		// 关闭loading动画
		if (dialog != null
				&& dialog.isShowing())
		{
			dialog.dismiss();
		}
		// An empty result means doInBackground failed; only a log follows.
		if(result.equals(""))
		{
			Log.e("MelreDorSDK", "获取订单号失败，orderId为空");
		}
		else
		{
			try {
				JSONObject root = new JSONObject(result);
				int code = root.getInt("result");
				// optInt gives 0 when realNameFlag is missing, so payment proceeds unless the
				// server sends 1.
				int realNameFlag = root.optInt("realNameFlag");
				if (code == 200)
				{
					if(realNameFlag == 1)
					{
						final CustomDialog.Builder builder = new CustomDialog.Builder(MLSDK.getInstance().getContext(), "R.layout.ml_realname_warn", "");
						builder.setPositiveButton(new RealNameConfirmListener(this),new RealNameCancelListener(this));
						builder.createCommon().show();
					}
					else {
						JSONObject data = root.getJSONObject("data");
						Log.d("MelreDorSDK", "获取订单成功，订单号为:" + data.getString("orderId"));
						payParams.setOrderID(data.getString("orderId"));
						// The server's extData replaces the extension before payment starts.
						payParams.setExtension(data.getString("extData"));
						MelreDorPay.getInstance().channelPay(payParams);
					}
				}
				else if(code == 301)
				{
					JSONObject data = root.getJSONObject("data");
					payParams.setOrderID(data.getString("orderId"));
					if (MLSDK.isContainTouTiao) {
						MelreDorPay.getInstance().channelPay(payParams);
					}

					// Opening the pay page is skipped on a fast repeat click, or when NetActivity
					// is already on top.
					if (!MLSDK.getInstance().isFastClick() && !MLSDK.getInstance().isTopActivity("NetActivity")) {

						String gdtId = MLSDK.getInstance().getSDKParams().getString("GDT_USER_ACTION_SET_ID");
						if (gdtId != null && gdtId.length() > 0) {
							MLSDK.getInstance().reportGdt(payParams);
						}

						Intent intent = new Intent();
						String tmp = data.getString("payUrl");
						// A relative payUrl gets the main URL in front: "/p/1" becomes the main
						// URL followed by "/p/1".
						if (!tmp.startsWith("http")) {
							tmp = MLSDK.getInstance().getMainURL() + tmp;
						}
						intent.putExtra("url", tmp);
						intent.setClass(this.activity, NetActivity.class);
						this.activity.startActivityForResult(intent, 0);
						this.activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
					}
				}
				else 
				{
					// Example: code 500 with msg "x" gives "500 reason:x".
					errorMessage  = code + " reason:" + root.optString("msg");
					MLSDK.getInstance().runOnMainThread(
							new ShowOrderFailedRunnable(this));
					Log.d("MLSDK", "get order failed. code:" + code);
				}
			} catch (Exception e) {
				// Parse failures, including a missing "data" or "orderId", are only logged with
				// the raw response.
				Log.e("MLSDK", "获取订单号失败，解析服务端返回失败.reponse:" + result);
				e.printStackTrace();
			}
		}
	}

}
