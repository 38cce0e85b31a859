/*
 * Gson fills these fields from an update-check JSON response, matching each JSON key named in
 * @SerializedName, and the getters expose them read-only, with the dialog details nested under
 * "checkUpdateInfo".
 */
package jp.co.draratro.support.server.response;

import com.google.gson.annotations.SerializedName;

/**
 * 
 ** This class is mapped to the result of the update check
 * 
 */
public class Update
{
	/**
	 * The key must match the server's spelling exactly, or Gson leaves the field null.
	 */
	@SerializedName("server_Maintaince")
	private String serverMaintaince;

	@SerializedName("checkUpdateInfo")
	private UpdateInfo updateInfo;

	/**
	 * 
	 * A class to retrieve the relevant information from json content
	 * 
	 */
	public static class UpdateInfo
	{
		@SerializedName("version")
		private String appVersion;

		@SerializedName("message_title")
		private String title;

		@SerializedName("message")
		private String message;

		@SerializedName("upgrade_button_message")
		private String updateButtonText;

		@SerializedName("cancel_button_message")
		private String cancelButtonText;

		/**
		 * If the key is absent, Gson leaves this false, so no forced update.
		 */
		@SerializedName("forceUpdate")
		private boolean forceUpdate;

		@SerializedName("upgrade_url")
		private String updateUrl;
		
		/**
		 * Read from "version_current", a separate key from the "version" behind appVersion.
		 */
		@SerializedName("version_current")
		private String updateVersion;

		public String getAppVersion()
		{
			return appVersion;
		}

		public String getCancelButtonText()
		{
			return cancelButtonText;
		}

		public String getMessage()
		{
			return message;
		}

		public String getTitle()
		{
			return title;
		}

		public String getUpdateButtonText()
		{
			return updateButtonText;
		}

		public String getUpdateUrl()
		{
			return updateUrl;
		}
		
		public String getUpdateVersion()
		{
			return updateVersion;
		}

		public boolean isForceUpdate()
		{
			return forceUpdate;
		}
	}

	public String getServerMaintaince()
	{
		return serverMaintaince;
	}

	/**
	 * Returns null when the response has no "checkUpdateInfo" object.
	 */
	public UpdateInfo getUpdateInfo()
	{
		return updateInfo;
	}

}
