/*
 * Loads the saved user profile. The email, password and origin come from a separate preferences
 * file read through an ObscuredSharedPreferences wrapper, and the locale comes from the current
 * language. Each preferences object is opened on first use and kept for the life of this instance.
 */
package com.midara.helper;

import android.content.Context;
import android.content.SharedPreferences;

import com.midara.models.UserProfile;
import com.midara.security.ObscuredSharedPreferences;

public class ContextMethods {
	
    public final static String MAIN_PREFERENCES = "MAIN_PREFERENCES";
    public final static String CONFIDENT_PREFERENCES = "CONFIDENT_PREFERENCES";
    
    Context context;
    
    /**
     * Opened on first call to getSharedPreferences and reused afterwards.
     */
    protected SharedPreferences mPrefs;
	private SharedPreferences getSharedPreferences() {
		if(mPrefs == null)
			mPrefs = context.getSharedPreferences(ContextMethods.MAIN_PREFERENCES, Context.MODE_PRIVATE);
		
		return mPrefs;
	}
	
	protected SharedPreferences mConfidentPrefs;	
	private SharedPreferences getConfidentPrefs() {
		if(mConfidentPrefs == null)
			mConfidentPrefs = new ObscuredSharedPreferences(context, context.getSharedPreferences(ContextMethods.CONFIDENT_PREFERENCES, Context.MODE_PRIVATE));
		
		return mConfidentPrefs;
	}

    
    public ContextMethods(Context context) {
		this.context = context;
	}
    
    public UserProfile loadUserProfile(){
    	UserProfile userProfile = new UserProfile();
    	// Missing keys give an empty email and password and an origin of 0.
    	userProfile.email = getConfidentPrefs().getString("EMAIL", "");
		userProfile.password = getConfidentPrefs().getString("PSWD", "");
		userProfile.originId = getConfidentPrefs().getInt("ORIGIN", 0);
		// The locale is the current language upper-cased.
		userProfile.Locale = UtilsSigTur.getCurrentLanguage(context).toUpperCase();
		return userProfile;
    }
	
	
}
