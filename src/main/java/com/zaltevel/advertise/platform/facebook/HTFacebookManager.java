/*
 * Sends game lifecycle and player events to Facebook App Events, gated by a switch read from a
 * JSON config. applicationInit sets the switch and may turn on SDK debug logging. onCreate builds
 * the AppEventsLogger that the event methods share. Until it exists those methods return without
 * logging anything. Register, login and role creation copy the whole caller map into the event
 * parameters, level progress sends only the user id, and payment uses the SDK's purchase call.
 */
package com.zaltevel.advertise.platform.facebook;

import android.content.Context;
import android.os.Bundle;

import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.zaltevel.platform.common.HTPJSONHelper;
import com.zaltevel.platform.common.HTPLog;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONObject;

public class HTFacebookManager
{
	private static HTFacebookManager manager;
	
	/**
	 * Created by onCreate; each event method checks it and silently skips when it is null.
	 */
	private AppEventsLogger logger;
	
	private boolean isFacebookEnable = false;
	
	public static HTFacebookManager getInstance()
	{
		if(manager == null)
		{
			manager = new HTFacebookManager();
		}
		return manager;
	}
	
	public HTFacebookManager()
	{
		
	}
	
	public void applicationInit(JSONObject data)
	{
		// Only a value of 1 disables events; anything else enables them.
		if(HTPJSONHelper.getInt(data, "facebook_event_is_close") == 1)
		{
			HTPLog.e("facebook_event_is_close");
			isFacebookEnable = false;
		}
		else
		{
			HTPLog.e("facebook_event_is_open");
			isFacebookEnable = true;
			
			if(HTPJSONHelper.getInt(data, "facebook_event_is_debug") == 1)
			{
				HTPLog.e("facebook_is_debug");
				
				// Debug mode turns on the SDK's debug flag and adds app-event logging behaviour,
				// so the SDK logs the events it sends.
				FacebookSdk.setIsDebugEnabled(true);
				FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
			}
		}
	}
	
    /**
     * onPause and onResume only log while enabled; they make no SDK call.
     */
    public void onPause(Context activity) 
    {
    	if(this.isFacebookEnable)
    	{ 
    		HTPLog.e("facebook onPause");
    	}
    }
    public void onResume(Context activity)
    {
    	if(this.isFacebookEnable)
    	{  
    		HTPLog.e("facebook onResume");
    	}
    }

	public void onCreate(Context activity) 
    {
    	if(this.isFacebookEnable)
    	{  
    		HTPLog.e("facebook_event_logger_created");    		

    		logger = AppEventsLogger.newLogger(activity);
    	}
    }
	
	public void onRegister(HashMap<String, Object> data)
	{
    	if(this.isFacebookEnable)
    	{
    		if(logger != null)
    		{
	    		HTPLog.e("facebook_event_logger： onRegister");
	       		Bundle params = new Bundle();
	    		
	    		// Every entry becomes a string parameter under its own key; a null value makes
	    		// toString throw, which aborts the event.
	    		Set<String> keys = data.keySet();
	    		Iterator<String> iter = keys.iterator();	    		
	    		while(iter.hasNext())
	    		{
	    			String tempKey = iter.next();
	    			String tempValue = data.get(tempKey).toString();
					params.putString(tempKey, tempValue);	    			
	    		}
	    		
	    		
				logger.logEvent(AppEventsConstants.EVENT_NAME_COMPLETED_REGISTRATION, params);	 
    		}
    	}
	}
	
	public void onLogin(HashMap<String, Object> data)
	{
    	if(this.isFacebookEnable)
    	{
    		if(logger != null)
    		{
    			
	    		HTPLog.e("facebook_event_logger： onLogin");
	    		
	    		Bundle params = new Bundle();
	    		
	    		Set<String> keys = data.keySet();
	    		Iterator<String> iter = keys.iterator();	    		
	    		while(iter.hasNext())
	    		{
	    			String tempKey = iter.next();
	    			String tempValue = data.get(tempKey).toString();
					params.putString(tempKey, tempValue);	    			
	    		}
	    		
				logger.logEvent("fb_event_complete_login", params);
    		}
    	}
	}
	
	/**
	 * Same map-to-Bundle copy as register and login, logged under the custom name
	 * "fb_event_create_role".
	 */
	public void onCreateRole(HashMap<String, Object> data)
	{
    	if(this.isFacebookEnable)
    	{
    		if(logger != null)
    		{
	    		HTPLog.e("facebook_event_logger： onCreateRole");
	    		
	    		Bundle params = new Bundle();
	    		
	    		Set<String> keys = data.keySet();
	    		Iterator<String> iter = keys.iterator();	    		
	    		while(iter.hasNext())
	    		{
	    			String tempKey = iter.next();
	    			String tempValue = data.get(tempKey).toString();
					params.putString(tempKey, tempValue);	    			
	    		}
	    		
				logger.logEvent("fb_event_create_role", params);
    		}
    	}
	}
	 	
	public void onFinishGuird(JSONObject jsonData, HashMap<String, Object> data)
	{
    	if(this.isFacebookEnable)
    	{
    		if(logger != null)
    		{
	    		// With the -1 default the tutorial event needs a positive configured level; levels
	    		// 18, 25 and 60 each add their own event, so newLevel 25 with finish_guide_level
	    		// 25 logs two events.
	    		int finish_guide_level = HTPJSONHelper.getInt(jsonData, "finish_guide_level",-1);
				int levelid = Integer.parseInt(data.get("newLevel").toString());	
				
				Bundle params = new Bundle();				
				// Only the user id goes into the parameters, unlike the register and login events,
				// which send the whole map.
				params.putString("userid", data.get("userid").toString());
				
				if(finish_guide_level > 0 && levelid == finish_guide_level)
				{
					HTPLog.e("facebook_event_logger： onFinishGuird");
					logger.logEvent("fb_event_complete_tutorial", params);	    	
				}
				
				if(levelid == 18)
				{
					HTPLog.e("facebook_event_logger： fb_event_complete_level_18");
	
					logger.logEvent("fb_event_complete_level_18", params);
				}
				
				if(levelid == 25)
				{
					HTPLog.e("facebook_event_logger： fb_event_complete_level_25");
	
					logger.logEvent("fb_event_complete_level_25", params);
				}
				
				if(levelid == 60)
				{
					HTPLog.e("facebook_event_logger： fb_event_complete_level_60");
	
					logger.logEvent("fb_event_complete_level_60", params);
				} 
				
    		}
    	}
	}
	
	public void onLevel(HashMap<String, Object> data)
	{
		if(this.isFacebookEnable)
		{
		}
	}
	
	public void onPay(HashMap<String, Object> data)
	{
    	if(this.isFacebookEnable)
    	{ 
			// "amount" must be a Float and "currency" must be an ISO 4217 code such as "USD", or
			// Currency.getInstance throws IllegalArgumentException.
			Float price = (Float)data.get("amount");
			String money_type = data.get("currency").toString();	
			if(logger != null)
			{
				HTPLog.e("fb event onPay :"+ price+ " " + money_type);
				
				// The float is widened to double before BigDecimal.valueOf, so 0.99f is logged as
				// its float approximation rather than exactly 0.99.
				logger.logPurchase(BigDecimal.valueOf(price.floatValue()),Currency.getInstance(money_type));
			}
    	}      	
	}
	 	
}
