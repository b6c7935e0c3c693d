/*
 * Adapts MiCommplatform calls to the MLSDK callbacks through a lazily created singleton.
 * initActivitySDK registers the activity destroy hook and marks the SDK inited, and login stores
 * the account uid and session id that toChannelPayExt later sends. State moves through the
 * SDKState enum, and isInited and isLogined compare ordinals, so the order in which the states are
 * declared matters. Results reach MLSDK.onResult as numeric codes, and pay refuses to run without
 * a prior successful login.
 */
package com.melredor.sdk;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.melredor.MelreDorPay;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnExitListner;
import com.xiaomi.gamecenter.sdk.OnLoginProcessListener;
import com.xiaomi.gamecenter.sdk.OnPayProcessListener;
import com.xiaomi.gamecenter.sdk.OnRealNameVerifyProcessListener;
import com.xiaomi.gamecenter.sdk.RoleData;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

import java.util.HashMap;
import java.util.Map;

public class MiSDK {
	private static MiSDK instance;
	/**
	 * Starts at StateDefault. Only initActivitySDK and a successful login move it forward, and
	 * logout or a failed login sets it back to StateInited.
	 */
	private SDKState state = SDKState.StateDefault;
	
	/**
	 * Set on a successful login together with sessionId; both stay null until then and are copied
	 * into channel payment maps.
	 */
	private String uid;
	private String sessionId;
	public static MiAppInfo appInfo;
	
	/**
	 * Calling getInstance here creates the singleton during class initialization, so the value is
	 * the simple name of MiSDK.
	 */
	protected final static String TAG = MiSDK.getInstance().getClass().getSimpleName();
	
	/**
	 * isInited and isLogined test ordinal() against a state, so a state inserted between existing
	 * ones changes both answers.
	 */
	enum SDKState {
		StateDefault,			
		StateIniting,
		StateInited,
		StateLogin,
		StateLogined
	};
	
	private MiSDK()
	{
		
	}
	
	public static MiSDK getInstance()
	{
		if(instance == null)
		{
			instance = new MiSDK();
		}
		return instance;
	}

	/**
	 * Code 1 is reported and the state is set to inited before onMainActivityCreate is called. An
	 * exception from that call is swallowed, so the SDK counts as inited even then.
	 */
	public void initActivitySDK()
	{
		MLSDK.getInstance().setActivityCallback(new MLActivityCallbackAdapter(){
			@Override
			public void onDestroy() {
				MiCommplatform.getInstance().onMainActivityDestory();
			}
			@Override
			public void onCreate() {
			}
		});

		MLSDK.getInstance().onResult(1, "init success");
		this.state = SDKState.StateInited;
		
		try
		{
			MiCommplatform.getInstance().onMainActivityCreate(MLSDK.getInstance().getContext());
		}
		catch(Exception ex)
		{

		}
	}

	
	public void login()
	{
		// With no network, code 0 is reported and MiCommplatform is never asked to log in.
		if(!MLSDKTools.isNetworkAvailable(MLSDK.getInstance().getContext()))
		{
			MLSDK.getInstance().onResult(0, "The network now is unavailable");
			return;
		}
		
		try
		{
			MiCommplatform.getInstance().miLogin(MLSDK.getInstance().getContext(), new OnLoginProcessListener() {
	            public void finishLoginProcess(int code, MiAccountInfo account) {
	               // Code -18006 reports 5 and leaves the state unchanged. Code 0 stores the uid
	               // and session id, reports 4 with the uid, then passes sid and token to
	               // onLoginResult. Any other code resets the state to StateInited and reports 5
	               // with the code.
	               switch (code) {
			            case -18006:
			            	MLSDK.getInstance().onResult(5, "请下载小米游戏中心福利助手，并开启相应权限");
			                break;
			            case 0:
			                // 登录成功
			                state = SDKState.StateLogined;
			                uid = account.getUid();
			                sessionId = account.getSessionId();
			                MLSDK.getInstance().onResult(4, uid + "");
			                Map<String, String> params = new HashMap<String, String>();
		        		    params.put("sid", uid + "");      
		        		    params.put("token", sessionId);
		        			MLSDK.getInstance().onLoginResult(params);
			                break;
			            default:
			                // 登录失败
			                state = SDKState.StateInited;
			                MLSDK.getInstance().onResult(5, "login failed.code:" + code);
			                break;
	            	}
	            }
	        });
		}
		catch(Exception ex)
		{
			// An exception from miLogin is reported as code 5 and also shown as a short toast.
			MLSDK.getInstance().onResult(5, ex.getMessage());
			Toast.makeText(MLSDK.getInstance().getContext(), "login failed:" + ex.getMessage(), Toast.LENGTH_SHORT).show();
			ex.printStackTrace();
		}
	}

	public void submitExtraData(MLUserExtraData extraData) 
	{
		try
		{
			Log.d(TAG, "submitExtraData...");
			
			Map<String, String> mapExtraData = extraData.getMapUserExtraData();
			// Only enterGame, upgrade and createRole events are forwarded as role data. A null or
			// empty map, or a missing eventName, returns silently, and any exception is swallowed.
			if(mapExtraData == null || mapExtraData.size() == 0)
				return;
			
			String sTag = mapExtraData.get("eventName");
			if(sTag == null)
				return;
			
			if(sTag.equals("enterGame") || sTag.equals("upgrade") || sTag.equals("createRole"))
			{
				RoleData roleData = new RoleData();
				roleData.setLevel(mapExtraData.get("roleLevel"));
				roleData.setRoleId(mapExtraData.get("roleId"));
				roleData.setRoleName(mapExtraData.get("roleName"));
				// The server id and the zone name both take serverName, while the zone id takes
				// serverId.
				roleData.setServerId(mapExtraData.get("serverName"));
				roleData.setServerName(mapExtraData.get("serverName"));
				roleData.setZoneId(mapExtraData.get("serverId"));
				roleData.setZoneName(mapExtraData.get("serverName"));
				
				MiCommplatform.getInstance().submitRoleData(MLSDK.getInstance().getContext(), roleData);
			}
		}
		catch(Exception ex)
		{
			
		}
	}

	public void showVerify() 
	{
		MiCommplatform.getInstance().realNameVerify(MLSDK.getInstance().getContext(), new OnRealNameVerifyProcessListener() {
			
			@Override
			public void closeProgress() {
				
			}
			
			@Override
			public void onSuccess() {
				
			}
			
			@Override
			public void onFailure() {
				
			}
		});
	}
	
	public void logout()
	{
		// Only a logged-in SDK goes back to StateInited and calls MLSDK.onLogout; otherwise the
		// call does nothing.
		if(this.isLogined())
		{
			this.state = SDKState.StateInited;
			MLSDK.getInstance().onLogout();
		}
	}

	public void exit() {
		MiCommplatform.getInstance().miAppExit(MLSDK.getInstance().getContext(), new OnExitListner() {
			@Override
			public void onExit(int code) {
				// The activity is finished and the process ends only when the exit callback gives
				// 10001; any other code leaves the game running.
				if (code == 10001) {
					MLSDK.getInstance().getContext().finish();
					System.exit(0);
				}
			}
		});
	}

	public void toChannelPayExt(Activity activity, MLPayParams data, Map<String, String> map) 
	{
		// Puts the stored uid and session id into the caller's map, changing it in place, before
		// it goes to MelreDorPay.toGetOrder. No login check is made here.
		map.put("uid", this.uid);
		map.put("session", this.sessionId);

		MelreDorPay.getInstance().toGetOrder(activity, data, map);
	}

	public void pay(MLPayParams params) 
	{
		// The checks run in order: not logged in reports 2, and no network reports 0. Either case
		// returns before any purchase info is built.
		if(!this.isLogined())
		{
			MLSDK.getInstance().onResult(2, "The sdk is not logined.");
			return;
		}
		
		if(!MLSDKTools.isNetworkAvailable(MLSDK.getInstance().getContext()))
		{
			MLSDK.getInstance().onResult(0, "The network now is unavailable");
			return;
		}
		
		MiBuyInfo miBuyInfo = new MiBuyInfo();
		miBuyInfo.setCpOrderId(params.getOrderID());
		// The order id is sent both as the order id and as the user info field.
		miBuyInfo.setCpUserInfo(params.getOrderID());
		// The price is divided by 100 before use, so a price of 600 gives an amount of 6.
		miBuyInfo.setAmount(params.getPrice() / 100); //支付金额
		Bundle mBundle = new Bundle();
		mBundle.putString("balance", params.getCoinNum() + "");//用户余额
		mBundle.putString("vip", params.getVip());//vip等级
		mBundle.putString("lv", params.getRoleLevel() + "");//角色等级
		mBundle.putString("partyName", "默认");//工会，帮派
		mBundle.putString("roleName", params.getRoleName());//角色名称
		mBundle.putString("roleId",  params.getRoleId());//角色id
		mBundle.putString("serverName", params.getServerName());//所在服务器
		miBuyInfo.setExtraInfo(mBundle); //设置extraInfo
		
		try
		{
			MiCommplatform.getInstance().miUniPay(MLSDK.getInstance().getContext(), miBuyInfo, new OnPayProcessListener() {
			    public void finishPayProcess(int code) {
			    	// Codes 0 and -18006 both report 10, and every other code reports 11 with the
			    	// code appended.
			    	switch (code) {
			        case 0:
			        	MLSDK.getInstance().onResult(10, "pay success or paying.");
			            break;
			        case -18006:
			        	MLSDK.getInstance().onResult(10, "pay success or paying.");
			        	break;
			        default:
			        	MLSDK.getInstance().onResult(11, "pay failed. code:" + code);
			        }
			    }
			});
		}
		catch(Exception ex)
		{
			// An exception from miUniPay is only printed, and no result code is reported to MLSDK.
			ex.printStackTrace();
		}
	}

	public boolean isInited() 
	{
		// True for StateInited and every state declared after it.
		return this.state.ordinal() >= SDKState.StateInited.ordinal();
	}

	public boolean isLogined() 
	{
		// True only for StateLogined, the last declared state.
		return this.state.ordinal() >= SDKState.StateLogined.ordinal();
	}
}
