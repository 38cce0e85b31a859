package jp.co.draratro.support.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager.NameNotFoundException;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import jp.co.draratro.support.analytics.AnalyticsHelper;
import jp.co.draratro.support.analytics.Event;
import jp.co.draratro.support.event.EventBus;
import jp.co.draratro.support.server.request.data.NotificationPrefsRequestData;
import jp.co.draratro.support.util.CountryHelper;
import jp.co.draratro.support.util.CountryHelper.UnsupportedLocaleException;
import jp.co.draratro.support.util.UrlSet;
import jp.co.draratro.support_sdk.request.data.AppInfo;
import jp.co.draratro.support_sdk.request.data.EnvironmentInfo;
import jp.co.draratro.support_sdk.request.data.PartnerInfo;
import jp.co.draratro.support_sdk.server.Server;
import jp.co.draratro.support_sdk.server.SolutionsServer;

import com.google.gson.Gson;

/**
 * Process-wide holder for the private "prefs" file. Every setter uses commit(), so it blocks until
 * the write finishes. Unless noted otherwise, string getters return "" and flag getters return
 * false when nothing was stored.
 */
public class SettingsHelper
{
	private static final SolutionsServer DEFAULT_SERVER = SolutionsServer.PRODUCTION;

	private static final String DATABASE_OLD_PRODUCT = "DatabaseOldProduct";

	private static final String DELETEMESSAGERULEID = "DeletedMessageRuleID";

	private static final String DYNAMIC_MY_SONY_URL = "DynamicMySonyUrl";

	private static final String FIRST_MESSAGE_READ = "FirstMessageRead";

	private static final String HAVE_BOOKMARKED = "HaveBookmarked";

	private static final String HOME_SCREEN_CREATED = "HomeScreenCreated";

	private static final String IMPROVE_ALLOWED = "ImproveAllowed";

	private static SettingsHelper INSTANCE;

	private static final String LICENSE_ACCEPTED = "LicenseAccepted";

	private static final String LOCAL_PUSH_ALARM = "LocalPushAlarm";

	private static final String LOG_TAG = SettingsHelper.class.getSimpleName();

	private static final String MY_PRODUCT_SORT = "ProSort";

	private static final String NEW_MESSAGE_FUNCTION = "NewMessageFunction";

	private static final String Again_LICENSE_ACCEPTED = "AgainLicenseAccepted";

	private static final String MISMATCH_BY_MY_PRODUCT = "MismatchByMyProduct";

	private static final String MSG_SORT = "MsgSort";

	private static final String NOTICE_MSG = "NoticeMSG";

	private static final String NOTIFICATION_PREFS = "NotificationPrefs";

	private static final String NOTIFICATION_REGISTERED_APP_VERSION = "NotificationRegisteredAppVersion";

	private static final String PDP_OPENED = "HasOpenPDP";

	private static final String PREFS_FILE = "prefs";

	private static final String NEW_LICENSE_ACCEPTED = "NewLicenseAccepted";

	private static final String PP_LICENSE_ACCEPTED = "PPLicenseAccepted";

	private static final String QUERY_COUNTRY = "QueryCountry";

	private static final String QUERY_LANGUAGE = "QueryLanguage";

	private static final String RATING_DIALOG_SHOWN = "RatingDialogShown";

	private static final String RECOMMENDATION = "Recommendation";

	private static final String PRODUCT_UPDATE_FLAG = "ProductUpdateFlag";

	private static final String PUSHED_MESSAGES = "PushedMessages";

	private static final String SERVER = "Server";

	private static final String UPDATE_DB_ADD_DISPLAY_NAME = "UpdateDbAddDisplayName";

	private Context context;

	private List<Locale> localeList = new ArrayList<Locale>();

	private SettingsHelper(Context context)
	{
		this.context = context;
	}

	/**
	 * Returns application versionCode
	 * 
	 * @return application versionCode
	 */
	private int getAppVersionCode()
	{
		try
		{
			// Version code of this app's own package. It is stored with the notification prefs so
			// that a later upgrade can be detected.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (NameNotFoundException e)
		{
			// Looking up the app's own package is not expected to fail, so the checked exception
			// is rethrown unchecked instead of being passed to callers.
			throw new RuntimeException("Could not get package name: " + e);
		}
	}

	private Locale getDefaultLocale()
	{
		// Rebuilds the device locale from language and country only, dropping any variant, so it
		// can be compared with the supported list. For example, en_GB gives new Locale("en", "GB",
		// "").
		Locale deviceLocale = new Locale(getDeviceLocale().getLanguage(), getDeviceLocale().getCountry(), "");
		// Returns the matching supported instance. One SUPPORT_LOCALE analytics event is recorded
		// whether or not a match is found. getQueryLocale calls this every time, so each
		// query-locale read records one event.
		for (Locale supported : CountryHelper.getInstance(context).getSupportedLocales())
		{
			if (supported.equals(deviceLocale))
			{
				AnalyticsHelper.getHelper(context)
						.recordEvent(
								new Event.Builder(Event.Type.SUPPORT_LOCALE).put(
										Event.Attribute.DEVICE_LOCALE_MATCHED, "true")
										.put(Event.Attribute.DEVICE_LOCALE,
												deviceLocale.getLanguage() + "_" + deviceLocale.getCountry()).build());
				return supported;
			}
		}
		AnalyticsHelper.getHelper(context)
				.recordEvent(
						new Event.Builder(Event.Type.SUPPORT_LOCALE).put(Event.Attribute.DEVICE_LOCALE_MATCHED, "false")
								.put(Event.Attribute.DEVICE_LOCALE,
										deviceLocale.getLanguage() + "_" + deviceLocale.getCountry()).build());
		// An unsupported device locale falls back to US English.
		return Locale.US;
	}

	/**
	 * Returns a helper instance
	 * 
	 * @param context
	 *            application context
	 * @return SettingsHelper instance
	 */
	public static SettingsHelper getHelper(Context context)
	{
		if (INSTANCE == null)
		{
			// Only the application context is kept, so the singleton never holds on to an
			// Activity. Later calls ignore their context argument.
			INSTANCE = new SettingsHelper(context.getApplicationContext());
		}
		return INSTANCE;
	}

	/**
	 * Returns shared preferences instance
	 * 
	 * @return shared preferences instance
	 */
	private SharedPreferences getSharedPreferences()
	{
		return context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
	}

	/**
	 * Returns notifications enabled/disabled
	 * 
	 * @return notifications enabled/disabled
	 */
	public boolean areNotificationsEnabled()
	{
		try
		{
			// An unsupported query locale makes notifications count as off instead of raising an
			// error.
			return CountryHelper.getInstance(context).areNotificationsEnabled(getQueryLocale());
		} catch (UnsupportedLocaleException e)
		{
			return false;
		}
	}

	/**
	 * Returns application information
	 * 
	 * @return application information
	 */
	public AppInfo getAppInfo()
	{
		return new AppInfo.Builder(context).currentAppName().currentAppVersion().build();
	}

	/**
	 * Returns Message RuleID
	 * 
	 * @return RuleID
	 */
	public String getDeletedMessageRuleIds()
	{
		return getSharedPreferences().getString(DELETEMESSAGERULEID, "");
	}

	/**
	 * Returns device locale
	 * 
	 * @return device locale
	 */
	public Locale getDeviceLocale()
	{

		Locale locale = Locale.getDefault();

		// Canadian French falls back to US English
		if (locale.equals(Locale.CANADA_FRENCH))
		{
			locale = Locale.US;
		}

		return locale;
	}

	/**
	 * Returns dynamic MySony URL
	 * 
	 * @return dynamic MySony URL
	 */

	public String getDynamicUrl()
	{
		return getSharedPreferences().getString(DYNAMIC_MY_SONY_URL, "");
	}

	/**
	 * Returns current environment information
	 * 
	 * @return environment information
	 */
	public EnvironmentInfo getEnvironmentInfo()
	{
		Locale query = getQueryLocale();
		// Language and country come from the query locale, which can differ from the device
		// locale.
		return new EnvironmentInfo.Builder(Locale.US).language(query.getLanguage()).country(query.getCountry())
				.currentTimeZone().currentModelName().currentAndroidVersion().currentDeviceId(context).build();
	}

	/**
	 * Returns end user agreement file
	 * 
	 * @return end user agreement file
	 */
	public String getEulaFile()
	{
		try
		{
			return CountryHelper.getInstance(context).getEulaFile(getQueryLocale());
		} catch (UnsupportedLocaleException e)
		{
			Log.e(LOG_TAG, "Error retrieving EULA file: " + e.getLocalizedMessage());
			// Null when the query locale is unsupported, so callers must handle null.
			return null;
		}
	}

	/**
	 * Returns flag indicating de agreement to improve the product given by the
	 * user
	 * 
	 * @return true if the user agreed to improve the product, false otherwise
	 */
	public boolean getImproveAgreement()
	{
		return getSharedPreferences().getBoolean(IMPROVE_ALLOWED, false);
	}

	public String getMismatchByMyProduct()
	{
		return getSharedPreferences().getString(MISMATCH_BY_MY_PRODUCT, "");
	}

	public String getModelSort()
	{
		return getSharedPreferences().getString(MY_PRODUCT_SORT, "");
	}

	public String getMsgSort()
	{
		return getSharedPreferences().getString(MSG_SORT, "");
	}

	/**
	 * Returns NoticeMessage pushed
	 * 
	 * @return NoticeMessage
	 */
	public String getNoticeMessage()
	{
		return getSharedPreferences().getString(NOTICE_MSG, "");
	}

	/**
	 * Returns current push notifications preferences
	 * 
	 * @return push notifications preferences
	 */
	public NotificationPrefsRequestData getNotificationPrefs()
	{
		SharedPreferences prefs = getSharedPreferences();
		// Null, not "", marks prefs that were never saved, and sends the call to the default
		// branch.
		String json = prefs.getString(NOTIFICATION_PREFS, null);
		int registered = prefs.getInt(NOTIFICATION_REGISTERED_APP_VERSION, 0);
		if (json != null)
		{
			NotificationPrefsRequestData prefsReq = new Gson().fromJson(
					json, NotificationPrefsRequestData.class);
			// A stored version code of 0 means no version was recorded, so the token is kept.
			// Otherwise a mismatch means the app changed since the prefs were saved, and the token
			// is cleared so it is not reused. For example, prefs saved under 12 and read under 13
			// get token "".
			if (registered > 0 && registered != getAppVersionCode())
			{
				prefsReq.setToken("");
			}
			// Prefs stored without a level deserialize with a null level, which defaults to ALL.
			if (prefsReq.getLevel() == null)
			{
				prefsReq.setLevel(NotificationPrefsRequestData.NotificationLevel.ALL);
			}
			return prefsReq;
		} else
		{
			// Nothing has been saved yet, so the caller gets fresh prefs at level ALL.
			return new NotificationPrefsRequestData.Builder()
					.level(NotificationPrefsRequestData.NotificationLevel.ALL).build();
		}
	}

	/**
	 * Try to fetch the old product
	 * 
	 * @return Old product name
	 */
	public String getOldProduct()
	{
		return getSharedPreferences().getString(DATABASE_OLD_PRODUCT, "");
	}

	/**
	 * Returns partner information
	 * 
	 * @return partner information
	 */
	public PartnerInfo getPartnerInfo()
	{
		return new PartnerInfo.Builder().partnerId("YOUR_PARTNER_ID").build();
	}

	/**
	 * Returns privacy policy license acceptance flag
	 * 
	 * @return privacy policy license acceptance flag
	 */
	public boolean isPPLicenseAccepted()
	{
		return getSharedPreferences().getBoolean(PP_LICENSE_ACCEPTED, false);
	}

	/**
	 * Returns privacy policy file
	 * 
	 * @return privacy policy file
	 */
	public String getPrivacyPolicyFile()
	{
		try
		{
			return CountryHelper.getInstance(context).getPrivacyPolicyFile(getQueryLocale());
		} catch (UnsupportedLocaleException e)
		{
			Log.e(LOG_TAG, "Error retrieving privacy policy file: " + e.getLocalizedMessage());
			// Null when the query locale is unsupported, as in getEulaFile.
			return null;
		}
	}

	/**
	 * Returns product update flag
	 * 
	 * @return product update flag
	 */
	public boolean getProductUpdateFlag()
	{
		return getSharedPreferences().getBoolean(PRODUCT_UPDATE_FLAG, false);
	}

	/**
	 * Returns pushed messages
	 * 
	 * @return pushed messages
	 */
	public String getPushedMessages()
	{
		return getSharedPreferences().getString(PUSHED_MESSAGES, "");
	}

	/**
	 * Returns the stored query locale, falling back to the default locale;
	 * el_CY is mapped to Greece and ro_MD to Romania
	 * 
	 * @return query locale
	 */
	public Locale getQueryLocale()
	{
		SharedPreferences sharedPreferences = getSharedPreferences();
		// Computed on every call, even when both values are stored, because it supplies the
		// defaults.
		Locale deviceLocale = getDefaultLocale();
		// A stored language and a stored country each override the device default on their own.
		// setQueryLocale always writes both.
		String language = sharedPreferences.getString(QUERY_LANGUAGE, deviceLocale.getLanguage());
		String country = sharedPreferences.getString(QUERY_COUNTRY, deviceLocale.getCountry());
		// The key is the lowercase language plus the uppercase country, so a stored "EL" with "cy"
		// also matches "el_CY".
		String localeKey = (language.toLowerCase() + "_" + country.toUpperCase());
		switch (localeKey)
		{
		case "el_CY":
			// Only the returned country changes: el_CY becomes el_GR and ro_MD becomes ro_RO. The
			// stored values stay as saved.
			country = "GR";
			break;
		case "ro_MD":
			country = "RO";
			break;
		default:
			break;
		}
		return new Locale(language, country);
	}

	/**
	 * Returns query locales
	 * 
	 * @return query locales
	 */
	public List<Locale> getQueryLocales()
	{
		return CountryHelper.getInstance(context).getSupportedLocales();
	}

	/**
	 * Returns Recommendation if message exist
	 * 
	 * @return Recommendation if exist
	 */
	public String getRecommendationAvailable()
	{
		return getSharedPreferences().getString(RECOMMENDATION, "");
	}

	/**
	 * Returns current server
	 * 
	 * @return current server
	 */
	public Server getServer()
	{
		// The server is stored by its enum toString value. A missing or unrecognized name yields
		// PRODUCTION.
		String serverName = getSharedPreferences().getString(SERVER, DEFAULT_SERVER.toString());
		for (SolutionsServer server : SolutionsServer.values())
		{
			if (server.toString().equals(serverName))
			{
				return server;
			}
		}
		return DEFAULT_SERVER;
	}

	public boolean getUpdateDbAddDisplayName()
	{
		return getSharedPreferences().getBoolean(UPDATE_DB_ADD_DISPLAY_NAME, false);
	}

	/**
	 * Returns URL collection
	 * 
	 * @return URL collection
	 */
	public UrlSet getUrls()
	{
		try
		{
			return CountryHelper.getInstance(context).getUrls(getQueryLocale());
		} catch (UnsupportedLocaleException e)
		{
			Log.e(LOG_TAG, "Error retrieving URL list: " + e.getLocalizedMessage());
			// Null when the query locale is unsupported, as in getEulaFile.
			return null;
		}
	}

	public boolean isAgainLicenseAccepted()
	{
		// Unlike the other flags, this one defaults to true when never stored.
		return getSharedPreferences().getBoolean(Again_LICENSE_ACCEPTED, true);
	}

	public boolean isAgreeAgain()
	{
		return CountryHelper.getInstance(context).isAgreeAgain(getQueryLocale());
	}

	/**
	 * Returns flag to find whether home screen has been created
	 * 
	 * @return true if home screen has been created, false otherwise
	 */
	public boolean isHomeScreenCreated()
	{
		return getSharedPreferences().getBoolean(HOME_SCREEN_CREATED, false);
	}

	/**
	 * Returns license agreement acceptance flag
	 * 
	 * @return license agreement acceptance flag
	 */
	public boolean isLicenseAccepted()
	{
		return getSharedPreferences().getBoolean(LICENSE_ACCEPTED, false);
	}

	public boolean isNewLicenseAccepted()
	{
		return getSharedPreferences().getBoolean(NEW_LICENSE_ACCEPTED, false);
	}

	public boolean isLocalPushAlarm()
	{
		return getSharedPreferences().getBoolean(LOCAL_PUSH_ALARM, false);
	}

	public boolean isNewMessageFunction()
	{
		return getSharedPreferences().getBoolean(NEW_MESSAGE_FUNCTION, false);
	}

	/**
	 * Returns whether the privacy policy is enabled for the query locale
	 * 
	 * @return true if the privacy policy is enabled, false otherwise
	 */
	public boolean isPrivacyPolicyEnabled()
	{
		try
		{
			return CountryHelper.getInstance(context).isPrivacyPolicyEnabled(getQueryLocale());
		} catch (UnsupportedLocaleException e)
		{
			return false;
		}
	}

	/**
	 * end user agreement
	 * 
	 * @param value
	 *            true by agrees,false by not agrees
	 */
	public void setAgainLicenseAccepted(boolean value)
	{
		Editor prefsEditor = getSharedPreferences().edit();
		prefsEditor.putBoolean(Again_LICENSE_ACCEPTED, value);
		prefsEditor.commit();
	}

	/**
	 * Set deleted message RuleIDs
	 * 
	 * @param ruleIds
	 *            all delted Message RuleID
	 */
	public void setDeletedMessageRuleIds(String ruleIds)
	{
		Editor prefsEditor = getSharedPreferences().edit();
		prefsEditor.putString(DELETEMESSAGERULEID, ruleIds);
		prefsEditor.commit();
	}

	/**
	 * Set dynamic MySony URL
	 * 
	 * @param url
	 *            dynamic MySony URL
	 */
	public void setDynamicUrl(String url)
	{
		Editor prefsEditor = getSharedPreferences().edit();
		prefsEditor.putString(DYNAMIC_MY_SONY_URL, url);
		prefsEditor.commit();
	}

	/**
	 * After reading the first message flag
	 * 
	 * @param firstMessageRead
	 *            true after reading the first message
	 */
	public void setFirstMessageRead(boolean firstMessageRead)
	{
		Editor prefsEditor = getSharedPreferences().edit();
		prefsEditor.putBoolean(FIRST_MESSAGE_READ, firstMessageRead);
		prefsEditor.commit();
	}

	/**
	 * Set flag to indicate that home screen has been created
	 * 
	 * @param homeScreenCreated
	 */
	public void setHomeScreenCreated(boolean homeScreenCreated)
	{
		Editor prefsEditor = getSharedPreferences().edit();
		prefsEditor.putBoolean(HOME_SCREEN_CREATED, homeScreenCreated);
		prefsEditor.commit();
	}

	/**
	 * Set flag indicating de agreement to improve the product given by the user
	 * 
	 * @param allowed
	 */
	public void setImproveAgreement(boolean allowed)
	{
		Editor prefsEditor = getSharedPreferences().edit();
		prefsEditor.putBoolean(IMPROVE_ALLOWED, allowed);
		prefsEditor.commit();
	}

	/**
	 * Set license agreement acceptance flag
	 * 
	 * @param accepted
	 */
	public void setLicenseAccepted(boolean accepted)
	{
		Editor prefsEditor = getSharedPreferences().edit();
		prefsEditor.putBoolean(LICENSE_ACCEPTED, accepted);
		prefsEditor.commit();
	}

	public void setNewLicenseAccepted(boolean accepted)
	{
		Editor prefsEditor = getSharedPreferences().edit();
		prefsEditor.putBoolean(NEW_LICENSE_ACCEPTED, accepted);
		prefsEditor.commit();
	}

	public void setLocalPushAlarm(Boolean value)
	{
		Editor prefsEditor = getSharedPreferences().edit();
		// putBoolean unboxes the Boolean, so a null argument throws NullPointerException.
		prefsEditor.putBoolean(LOCAL_PUSH_ALARM, value);
		prefsEditor.commit();
	}

	public void setMismatchByMyProduct(String mismatchList)
	{
		Editor prefsEditor = getSharedPreferences().edit();
		prefsEditor.putString(MISMATCH_BY_MY_PRODUCT, mismatchList);
		prefsEditor.commit();
	}

	public void setModelSort(String value)
	{
		Editor prefsEditor = getSharedPreferences().edit();
		prefsEditor.putString(MY_PRODUCT_SORT, value);
		prefsEditor.commit();
	}

	public void setMsgSort(String value)
	{
		Editor prefsEditor = getSharedPreferences().edit();
		prefsEditor.putString(MSG_SORT, value);
		prefsEditor.commit();
	}

	public void setNewMessageFunction(boolean value)
	{
		Editor prefsEditor = getSharedPreferences().edit();
		prefsEditor.putBoolean(NEW_MESSAGE_FUNCTION, value);
		prefsEditor.commit();
	}

	/**
	 * Set NoticeMessage
	 * 
	 * @param message
	 *            notice message
	 */
	public void setNoticeMessage(String message)
	{
		Editor prefsEditor = getSharedPreferences().edit();
		prefsEditor.putString(NOTICE_MSG, message);
		prefsEditor.commit();
	}

	/**
	 * Set current push notifications preferences
	 * 
	 * @param prefs
	 *            current push notifications preferences
	 */
	public void setNotificationPrefs(NotificationPrefsRequestData prefs)
	{
		Editor editor = getSharedPreferences().edit();
		editor.putString(NOTIFICATION_PREFS, new Gson().toJson(prefs));
		// Storing the version code with the prefs lets getNotificationPrefs detect a version
		// change and drop the token.
		editor.putInt(NOTIFICATION_REGISTERED_APP_VERSION, getAppVersionCode());
		editor.commit();
	}

	/**
	 * Set Database old product
	 * 
	 * @param oldProduct
	 *            previous product
	 */
	public void setOldProduct(String oldProduct)
	{
		Editor prefsEditor = getSharedPreferences().edit();
		prefsEditor.putString(DATABASE_OLD_PRODUCT, oldProduct);
		prefsEditor.commit();
	}

	public void setPPLicenseAccepted(boolean accepted)
	{
		Editor prefsEditor = getSharedPreferences().edit();
		prefsEditor.putBoolean(PP_LICENSE_ACCEPTED, accepted);
		prefsEditor.commit();
	}

	/**
	 * Set product update flag
	 * 
	 * @param updateFlag
	 *            product update flag
	 */
	public void setProductUpdateFlag(boolean updateFlag)
	{
		Editor editor = getSharedPreferences().edit();
		editor.putBoolean(PRODUCT_UPDATE_FLAG, updateFlag);
		editor.commit();
	}

	/**
	 * Set pushed messages
	 * 
	 * @param pushedMessages
	 *            pushed messages
	 */
	public void setPushedMessages(String pushedMessages)
	{
		Editor prefsEditor = getSharedPreferences().edit();
		prefsEditor.putString(PUSHED_MESSAGES, pushedMessages);
		prefsEditor.commit();
	}

	public void setQueryLocale(Locale locale)
	{
		Editor editor = getSharedPreferences().edit();
		// Both parts go in one commit, so readers never see a language and a country taken from
		// different locales.
		editor.putString(QUERY_LANGUAGE, locale.getLanguage());
		editor.putString(QUERY_COUNTRY, locale.getCountry());
		editor.commit();
		// The commit has already finished, so listeners of this event read the new locale through
		// getQueryLocale.
		EventBus.getInstance().post(new EventBus.QueryLocaleChangedEvent(locale));
		AnalyticsHelper.getHelper(context).recordEvent(
				new Event.Builder(Event.Type.SUPPORT_LOCALE)
						.put(Event.Attribute.LOCALE_CHANGED, locale.getLanguage() + "_" + locale.getCountry()).build());
	}

	/**
	 * Set flag for rating dialog
	 * 
	 * @param dialogShown
	 *            flag for rating dialog
	 */
	public void setRatingDialogShown(boolean dialogShown)
	{
		Editor prefsEditor = getSharedPreferences().edit();
		prefsEditor.putBoolean(RATING_DIALOG_SHOWN, dialogShown);
		prefsEditor.commit();
	}

	/**
	 * Set Recommendation
	 * 
	 * @param available
	 *            true if message exist
	 */
	public void setRecommendationAvailable(String available)
	{
		Editor prefsEditor = getSharedPreferences().edit();
		prefsEditor.putString(RECOMMENDATION, available);
		prefsEditor.commit();
	}

	/**
	 * Set solutions server, and broadcast change if the server changed
	 * 
	 * @param server
	 */
	public void setServer(SolutionsServer server)
	{
		// The comparison is against the effective server. Setting PRODUCTION when nothing is
		// stored, or setting the current server again, writes nothing and posts no event.
		if (server != getServer())
		{
			Editor editor = getSharedPreferences().edit();
			editor.putString(SERVER, server.toString());
			editor.commit();
			EventBus.getInstance().post(new EventBus.ServerChangedEvent(server));
		}
	}

	public void setUpdateDbAddDisplayName(Boolean add)
	{
		Editor prefsEditor = getSharedPreferences().edit();
		// putBoolean unboxes the Boolean, so a null argument throws NullPointerException.
		prefsEditor.putBoolean(UPDATE_DB_ADD_DISPLAY_NAME, add);
		prefsEditor.commit();
	}

	/**
	 * Returns flag for first message was read
	 * 
	 * @return flag for first message was read
	 */
	public boolean wasFirstMessageRead()
	{
		return getSharedPreferences().getBoolean(FIRST_MESSAGE_READ, false);
	}

	/**
	 * Returns rating dialog shown flag
	 * 
	 * @return rating dialog shown flag
	 */
	public boolean wasRatingDialogShown()
	{
		return getSharedPreferences().getBoolean(RATING_DIALOG_SHOWN, false);
	}

}
