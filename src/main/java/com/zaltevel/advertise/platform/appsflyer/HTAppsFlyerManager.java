/*
 * Forwards game lifecycle and player events to the AppsFlyer SDK, gated by a switch read from a
 * JSON config. applicationInit must run first, because every other method does nothing until it
 * sets the switch. onCreate then starts tracking and keeps the context, which every event method
 * passes to trackEvent. Event methods read their values from a string-keyed map, chiefly "userid",
 * and turn each call into one or more named AppsFlyer events.
 */
package com.zaltevel.advertise.platform.appsflyer;

import android.app.Activity;
import android.content.Context;

import com.appsflyer.AFInAppEventParameterName;
import com.appsflyer.AFInAppEventType;
import com.appsflyer.AppsFlyerLib;
import com.zaltevel.platform.common.HTPJSONHelper;
import com.zaltevel.platform.common.HTPLog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class HTAppsFlyerManager
{
	/**
	 * Lazily created shared instance returned by getInstance.
	 */
	private static HTAppsFlyerManager manager;
	
	/**
	 * Set only by onCreate; until then, onRegister, onLogin and onCreateRole pass null to
	 * trackEvent, while onFinishGuird and onPay check it and log an error instead.
	 */
	private Context mContext;
	
	private boolean isAppsFlyerEnable = false;
	
	/**
	 * Dev key passed to startTracking; stays empty when tracking is disabled.
	 */
	private String apps_token = "";	
	
	public static HTAppsFlyerManager getInstance()
	{
		if(manager == null)
		{
			manager = new HTAppsFlyerManager();
		}
		return manager;
	}
	
	public HTAppsFlyerManager()
	{
		
	}
	
	public void applicationInit(JSONObject data)
	{
		// Any value other than 1, including an absent key if the helper returns 0, leaves tracking
		// on.
		if(HTPJSONHelper.getInt(data, "appsflyer_event_is_close") == 1)
		{
			HTPLog.e("appsflyer_event_is_close");
			isAppsFlyerEnable = false;
		}
		else
		{
			HTPLog.e("appsflyer_event_is_open");
			isAppsFlyerEnable = true;
			
			// The debug flag only writes a log line; it changes no SDK setting here.
			if(HTPJSONHelper.getInt(data, "appsflyer_event_is_debug") == 1)
			{
				HTPLog.e("appsflyer_is_debug");	
			}
			
			this.apps_token = HTPJSONHelper.getString(data, "appsflyer_token");
		}
	}
	
    /**
     * The argument must really be an Activity, since it is cast to reach the Application and to
     * read deep-link data.
     */
    public void onCreate(Context activity) 
    {
    	if(this.isAppsFlyerEnable)
    	{  
    		HTPLog.e("appsflyer_event_onCreate");
    		
    		this.mContext = activity;
    		
            AppsFlyerLib.getInstance().startTracking(((Activity)activity).getApplication(), this.apps_token);
            AppsFlyerLib.getInstance().sendDeepLinkData((Activity)activity);
    	}
    	
    }
	
	public void onRegister(HashMap<String, Object> data)
	{
    	if(this.isAppsFlyerEnable)
    	{
    		HTPLog.e("appsflyer_event_onRegister");
    		
    		// Requires a "userid" entry in data; the same id is set as the customer user id and
    		// also sent as the event's score parameter.
    		AppsFlyerLib.getInstance().setCustomerUserId(data.get("userid").toString());
    		
    		Map<String, Object> eventValue = new HashMap<String, Object>();
    		eventValue.put(AFInAppEventParameterName.SCORE, data.get("userid").toString());

            AppsFlyerLib.getInstance().trackEvent(this.mContext, AFInAppEventType.COMPLETE_REGISTRATION, eventValue);    		
    	}
	}
	
	public void onLogin(HashMap<String, Object> data)
	{
    	if(this.isAppsFlyerEnable)
    	{
    		HTPLog.e("appsflyer_event_onLogin");
    		
    		AppsFlyerLib.getInstance().setCustomerUserId(data.get("userid").toString());
    		
    		Map<String, Object> eventValue = new HashMap<String, Object>();
    		eventValue.put(AFInAppEventParameterName.SCORE, data.get("userid").toString());

            AppsFlyerLib.getInstance().trackEvent(this.mContext, AFInAppEventType.LOGIN, eventValue);    		
    	}
	}
	
	/**
	 * Unlike register and login, this does not set the customer user id and sends the custom event
	 * name "af_create_role".
	 */
	public void onCreateRole(HashMap<String, Object> data)
	{
    	if(this.isAppsFlyerEnable)
    	{
    		HTPLog.e("appsflyer_event_onCreateRole");    		
    		
    		Map<String, Object> eventValue = new HashMap<String, Object>();
    		eventValue.put(AFInAppEventParameterName.SCORE, data.get("userid").toString());

            AppsFlyerLib.getInstance().trackEvent(this.mContext, "af_create_role", eventValue);    		
    	}		
	}
	
	public void onFinishGuird(JSONObject jsonData, HashMap<String, Object> data)
	{		
		if(this.isAppsFlyerEnable)
		{
			
			// A default of -1 means no tutorial event is ever sent unless the config gives a
			// positive level.
			int finish_guide_level = HTPJSONHelper.getInt(jsonData, "finish_guide_level",-1);
			// "newLevel" may hold any object whose string form is an integer; a non-numeric value
			// throws NumberFormatException.
			int levelid = Integer.parseInt(data.get("newLevel").toString());				
			
			if(mContext != null)
			{
				Map<String, Object> eventValue = new HashMap<String, Object>();
				eventValue.put(AFInAppEventParameterName.LEVEL, levelid);
				eventValue.put(AFInAppEventParameterName.SCORE, data.get("userid").toString());
				
				// The checks are independent, so one level can fire several events: with
				// finish_guide_level 18 and newLevel 18, tutorial completion, af_level_achieved
				// and af_level_achieved18 are all sent.
				if(finish_guide_level > 0 && levelid == finish_guide_level)
				{
					HTPLog.e("appsflyer_event_complete_onFinishGuird");
					AppsFlyerLib.getInstance().trackEvent(this.mContext, "af_tutorial_completion", eventValue);
				}
				
				if(levelid == 18)
				{
					HTPLog.e("appsflyer_event_complete_level_18");
					AppsFlyerLib.getInstance().trackEvent(this.mContext, "af_level_achieved", eventValue);
					AppsFlyerLib.getInstance().trackEvent(this.mContext, "af_level_achieved18", eventValue);
				}
				
				if(levelid == 25)
				{
					HTPLog.e("appsflyer_event_complete_level_25");
					AppsFlyerLib.getInstance().trackEvent(this.mContext, "af_level_achieved", eventValue);
					AppsFlyerLib.getInstance().trackEvent(this.mContext, "af_level_achieved25", eventValue);
				}
				
				if(levelid == 60)
				{
					HTPLog.e("appsflyer_event_complete_level_60");
					AppsFlyerLib.getInstance().trackEvent(this.mContext, "af_level_achieved", eventValue);
					AppsFlyerLib.getInstance().trackEvent(this.mContext, "af_level_achieved60", eventValue);
				}
			}
			else
			{
				HTPLog.e("appsflyer onFinishGuird error : context null");
			}			
		}
	}
	
	public void onLevel(JSONObject jsonData, HashMap<String, Object> data)
	{
		if(this.isAppsFlyerEnable)
		{

		}
	}
	
	public void onPay(HashMap<String, Object> data)
	{
		if(this.isAppsFlyerEnable)
		{					
			// "amount" must be stored as a Float object; a Double or Integer fails this cast.
			float price = (Float)data.get("amount");
			String money_type = data.get("currency").toString();
			String pay_type = data.get("payType").toString();													
			String orderID = data.get("orderID").toString();		
			
			
			HTPLog.e("appsflyer_event_onPay :"+  price+ " " + money_type);
			
			Map<String, Object> eventValue = new HashMap<String, Object>();
			eventValue.put(AFInAppEventParameterName.REVENUE, price);
			eventValue.put(AFInAppEventParameterName.CONTENT_TYPE, pay_type);
			eventValue.put(AFInAppEventParameterName.CONTENT_ID, orderID);
			eventValue.put(AFInAppEventParameterName.CURRENCY, money_type);				
			
			// The values are read before this check, so a missing key throws even when no event
			// could be sent.
			if(mContext != null)
			{			
				AppsFlyerLib.getInstance().trackEvent(this.mContext, AFInAppEventType.PURCHASE, eventValue);
			}
			else
			{
				HTPLog.e("appsflyer purchase error : context null");
			}
		}     	
	}
	
}
