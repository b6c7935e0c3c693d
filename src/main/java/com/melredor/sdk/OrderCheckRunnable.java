/*
 * Polls the checkorder endpoint for each pending OrderFind in sdk.orderFinds and posts a
 * PAY_FINISH message to sdk.handler when the server answers an order with result 200. After an
 * initial 25-second wait, it makes a pass over the list every 20 seconds until the list is empty.
 * Orders are dropped from the list once they are confirmed or reach 25 attempts. Because it blocks
 * its thread with sleep, it needs a worker thread.
 */
package com.melredor.sdk;

import android.os.Message;

import com.melredor.sdk.manling.OrderFind;
import com.melredor.sdk.utils.MLHttpUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

final class OrderCheckRunnable implements Runnable {

    final MLSDK sdk;

    OrderCheckRunnable(MLSDK sdk) {
        this.sdk = sdk;
    }

    @Override
    public final void run() {
        try {
            Thread.sleep(25 * 1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        boolean isAllFound = false;

        while(!isAllFound) {
            for(int i = 0; i < sdk.orderFinds.size(); i++) {

                OrderFind orderfind = sdk.orderFinds.get(i);
                // The attempt count rises before each request, so the 25th request is made on the
                // same pass that later removes the order.
                orderfind.setCount(orderfind.getCount() + 1);

                Map<String,String> params = new HashMap<>();
                params.put("orderId", orderfind.getOrderId());
                params.put("channelId", MLSDK.getInstance().getCurrChannel() + "");
                Map<String, String> headers = MLHttpUtils.getHeaderParams();
                // The signature covers the body params and the headers fetched just before it, and
                // is then added as one more header.
                headers.put("X-App-Sign", MLHttpUtils.Sign(params, headers, MLSDK.getInstance().getAppKey()));
                final String result = MLHttpUtils.sendPost(MLSDK.getInstance().getMainURL() + "/payment/pay/checkorder", params, headers);
                // A null response or unparseable JSON leaves the order in place for the next pass.
                if (result != null) {
                    try {
                        JSONObject obj = new JSONObject(result);
                        int code = obj.optInt("result");
                        // An order is reported at most once, because getPayState guards it and it
                        // is removed from the list right away.
                        if (!orderfind.getPayState() && code == 200) {
                            orderfind.setPayState(true);
                            sdk.orderFinds.remove(i);
                            // Stepping i back keeps the loop from skipping the element that
                            // shifted into slot i after the removal.
                            i--;

                            Message message = new Message();
                            message.what = MLSDK.PAY_FINISH;
                            message.obj = result;
                            if (sdk.handler != null) {
                                sdk.handler.sendMessage(message);
                            }
                        }
                    } catch (JSONException e) {

                    }
                }
            }

            for(int i = 0; i < sdk.orderFinds.size(); i++) {
                OrderFind orderfind = sdk.orderFinds.get(i);
                // An order is removed at exactly 25 attempts. That is the 25th pass, after the
                // 25-second start and 24 waits of 20 seconds, about 505 seconds in.
                if(orderfind.getCount() == 25) {
                    sdk.orderFinds.remove(i);
                    i--;
                }
            }

            // The task sleeps only while orders remain; an empty list ends the outer loop.
            if(sdk.orderFinds.size() != 0) {
                try {
                    Thread.sleep(20*1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }else
            {
                isAllFound = true;
            }
        }
    }
}
