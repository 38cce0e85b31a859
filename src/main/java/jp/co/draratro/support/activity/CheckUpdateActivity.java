/*
 * Runs the startup check that decides whether the user must update before reaching the home
 * screen. onCreate calls checkUpdate, which sends a check-update request. A maintenance flag goes
 * to the error path, and a forced update shows the update panel. Otherwise the flow may first
 * refresh saved bookmarks one by one through upgradeBookmarkData, then calls checkRecommendation,
 * which stores the recommendation title and opens HomeActivity. Each network call retries up to
 * two extra times with its own counter, kept as an instance field so the count survives the
 * recursive retries.
 */
package jp.co.draratro.support.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.amazonaws.mobileconnectors.pinpoint.internal.core.util.StringUtil;

import java.net.URISyntaxException;
import java.util.List;
import java.util.Locale;

import jp.co.draratro.support.R;
import jp.co.draratro.support.db.HistoryDB;
import jp.co.draratro.support.server.request.CheckUpdateRequest;
import jp.co.draratro.support.server.request.RecommendationRequest;
import jp.co.draratro.support.server.response.MyProductResponse;
import jp.co.draratro.support.server.response.RecommendationResponse;
import jp.co.draratro.support.server.response.SWTSearch;
import jp.co.draratro.support.server.response.Update;
import jp.co.draratro.support.settings.SettingsHelper;
import jp.co.draratro.support.util.CountryHelper;
import jp.co.draratro.support.util.MyProductAPIHelper;
import jp.co.draratro.support_sdk.api.Connection;
import jp.co.draratro.support_sdk.api.ResponseListener;
import jp.co.draratro.support_sdk.api.ServerException;
import jp.co.draratro.support_sdk.request.data.EnvironmentInfo;
import jp.co.draratro.support_sdk.request.data.PartnerInfo;
import jp.co.draratro.support_sdk.request.data.RequestData;
import jp.co.draratro.support_sdk.server.Server;

public class CheckUpdateActivity extends BaseActivity {

    /**
     * Number of retries checkUpdate has made so far. Because the check is counter < 2, the request
     * is sent at most three times: it fails at 0, retries at 1, retries at 2, then stops. The
     * counter is never reset, so a retry started from onNoNetworkDone after that point gets a
     * single attempt.
     */
    private int counter = 0;
    /**
     * Same three-attempt limit for checkRecommendation, except that running out of retries still
     * opens the home screen, so a recommendation failure never blocks startup.
     */
    private int recommendationCounter = 0;

    // Refresh name, image and display name of existing bookmarks, one at a time
	private void upgradeBookmarkData(List<SWTSearch> bookmarks, HistoryDB db) {
		// Handles the list from the front: each callback removes the bookmark it handled from the
		// caller's list and calls this method again, so requests run strictly one after another
		// until the list is empty. A null or empty list ends the pass at once.
		if (bookmarks != null && !bookmarks.isEmpty()) {
			final SWTSearch bookmark = bookmarks.get(0);
			MyProductAPIHelper.requestMyProductAPI(bookmark,
					new ResponseListener<MyProductResponse>() {

						@Override
						public void onSuccess(MyProductResponse response) {
							String modelName = response.getName();
							String externalUrl = response.getExternalUrl();
							String displayName = response.getDisplayName();
							// The stored row is deleted before the response is checked. A bookmark
							// whose response lacks any of the three fields is therefore dropped
							// from the table, and only complete responses are written back.
							db.deleteHistoryItem(HistoryDB.DBTable.BOOKMARKS, bookmark);
							if (!StringUtil.isNullOrEmpty(modelName) && !StringUtil.isNullOrEmpty(externalUrl) && !StringUtil.isNullOrEmpty(displayName)) {
								bookmark.setTitle(modelName);
								bookmark.setImgUrl(externalUrl);
								bookmark.setDisplayName(displayName);
								db.addOrUpdateHistoryItem(HistoryDB.DBTable.BOOKMARKS, bookmark);
							} else {
								// Incomplete data: the bookmark is not re-added, and its original
								// title is passed to saveMismatchProduct.
								MyProductAPIHelper.saveMismatchProduct(bookmark.getTitle(), getApplicationContext());
							}
							// Removing by reference is what advances the loop; without it, get(0)
							// would return the same bookmark on every call.
							bookmarks.remove(bookmark);
							upgradeBookmarkData(bookmarks, db);
						}

						@Override
						public void onError(Exception ex) {
							// A failed request is treated like incomplete data: the bookmark is
							// deleted and reported, and the loop continues instead of stopping.
							db.deleteHistoryItem(HistoryDB.DBTable.BOOKMARKS, bookmark);
							MyProductAPIHelper.saveMismatchProduct(bookmark.getTitle(), getApplicationContext());
							bookmarks.remove(bookmark);
							upgradeBookmarkData(bookmarks, db);
						}
					}, getApplicationContext());
		} else {
			// Clearing the flag after the last bookmark keeps checkUpdate from repeating the
			// upgrade on later checks. Startup then continues with the recommendation step.
			getSettings().setUpdateDbAddDisplayName(false);
			checkRecommendation();
		}
	}
	
    public CheckUpdateActivity() {
        super("CheckUpdate");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.check_update_activity);

        hideGoBack();

        checkUpdate();
    }

    /**
     * Sends the recommendation request to a fixed JSON endpoint instead of the server configured
     * in settings, with no partner info.
     */
    public void checkRecommendation(){
    	// Production-style settings: this is not a debug server and certificate errors are not
    	// ignored.
    	Connection conn = new Connection(new Server() {
			@Override
			public boolean isDebugServer() {
				return false;
			}

			@Override
			public boolean canIgnoreCertErrors() {
				return false;
			}

			@Override
			public String getBaseUrl() {
				return "https://www.vendor.example";
			}

			@Override
			public RequestFormat getRequestFormat() {
				return RequestFormat.JSON;
			}
    	}, null);

    	RecommendationRequest request = new RecommendationRequest();

    	// Uses the user's query locale, not the device default that checkUpdate uses, and converts
    	// it to an area code through CountryHelper.
    	Locale locale = SettingsHelper.getHelper(this).getQueryLocale();

    	request.setLocale(CountryHelper.getInstance(this).getAreaCode(locale));

    	conn.sendRequest(request, new ResponseListener<RecommendationResponse>(){

			@Override
			public void onError(Exception e) {
				// Retries recursively until recommendationCounter reaches 2, then opens the home
				// screen without a recommendation.
				if (recommendationCounter < 2) {
					recommendationCounter++;
					checkRecommendation();
				} else {
					startActivity(new Intent(CheckUpdateActivity.this, HomeActivity.class));
	                finish();
				}

			}

			@Override
			public void onSuccess(
					RecommendationResponse recommendationResponse) {
				// Only the title is stored; the home screen opens whether or not the title is
				// empty.
				getSettings().setRecommendationAvailable(recommendationResponse.getTitle());

				startActivity(new Intent(CheckUpdateActivity.this, HomeActivity.class));
                finish();
			}});
    }

    /**
     * Builds the request context from the device's default locale, language, country, time zone,
     * model name and Android version, and sends it with the app info to the server from settings.
     */
    public void checkUpdate() {
        Locale locale = Locale.getDefault();

        EnvironmentInfo envInfo = new EnvironmentInfo.Builder(locale)
                .currentLanguage()
                .currentCountry()
                .currentTimeZone()
                .currentModelName()
                .currentAndroidVersion()
                .build();

        Server server = getSettings().getServer();
        PartnerInfo partnerInfo = getSettings().getPartnerInfo();

        RequestData[] requestDatas = new RequestData[]{ getSettings().getAppInfo(), envInfo };
        Connection conn = new Connection( server, partnerInfo, requestDatas);

        CheckUpdateRequest request = new CheckUpdateRequest();

        conn.sendRequest(request, new ResponseListener<Update>() {
            @Override
            public void onSuccess(final Update response) {
                // A maintenance value of "1" becomes a ServerException with code 500, so
                // maintenance is reported through the same activity error handler as a server
                // failure.
                if("1".equals(response.getServerMaintaince())){
                    CheckUpdateActivity.this.onError(new ServerException(500,""));
                }else {
                    // A forced update stops the flow here: the update panel is shown, and neither
                    // bookmarks nor recommendations are fetched.
                    if (response.getUpdateInfo().isForceUpdate()) {
                        showUpdateView(response);
                    } else {
                    	endPage(true);
                    	// Clears any earlier recommendation before a new one is fetched, so a
                    	// failed fetch leaves an empty value rather than an old title.
                    	getSettings().setRecommendationAvailable("");
                    	// Both branches end in checkRecommendation; the bookmark branch reaches it
                    	// only after upgradeBookmarkData has worked through the whole list.
                    	if (getSettings().getUpdateDbAddDisplayName()) {
                    		// check and upgrade existing bookmarks
                            HistoryDB db = new HistoryDB(getApplicationContext());
                            List<SWTSearch> bookmarks = db.getMyDevices();
                            upgradeBookmarkData(bookmarks, db);
                    	} else {
                    		checkRecommendation();
                    	}
                        
                    }
                }
            }

            @Override
            public void onError(Exception error) {
                if (counter < 2) {
                    counter++;
                    checkUpdate();
                } else {
                    // After the third failure, the error goes to the activity-level handler.
                    CheckUpdateActivity.this.onError(error);
                }
            }
        });
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return false;
    }

    @Override
    public void onNoNetworkDone(int resultCode) {
        super.onNoNetworkDone(resultCode);
        // NoNetworkActivity and NoServerActivity both preset RESULT_CANCELED, so backing out of
        // either of them also closes this screen.
        if (resultCode == Activity.RESULT_CANCELED) {
            finish();
        } else if (resultCode == NoNetworkActivity.RESULT_OK) {
            finish();
        } else { // resultCode == NoNetworkActivity.RESULT_RETRY
            checkUpdate();
        }
    }
    
    @Override
	public void showServerError(String message) {
    	// Opens the maintenance screen only while this activity is in the foreground. The
    	// OPEN_FROM_MAINTAIN extra makes its OK button return RESULT_OK, which onNoNetworkDone
    	// handles by finishing.
    	if (isForeground()) {
    		Intent intent = new Intent(this, NoServerActivity.class);
    		intent.putExtra(NoServerActivity.OPEN_FROM, NoServerActivity.OPEN_FROM_MAINTAIN);
    		startActivityForResult(intent, NO_NETWORK_REQUEST);
    	}
	}
    
    /**
     * Fills the update panel from the server's UpdateInfo, rendering the title, message and both
     * button labels as legacy-mode HTML. It then hides the progress view and shows the panel.
     */
    public void showUpdateView(Update update){
        final Update.UpdateInfo info = update.getUpdateInfo();

        TextView updateTitle = viewById(R.id.updateTitle);
        TextView updateMessage = viewById(R.id.updateMessage);
        final Button updateButton = viewById(R.id.update);
        TextView cancel = viewById(R.id.cancel);

        updateTitle.setText(Html.fromHtml(info.getTitle(), Html.FROM_HTML_MODE_LEGACY));
        updateMessage.setText(Html.fromHtml(info.getMessage(), Html.FROM_HTML_MODE_LEGACY));

        updateButton.setText(Html.fromHtml(info.getUpdateButtonText(), Html.FROM_HTML_MODE_LEGACY));
        updateButton.setOnClickListener(new View.OnClickListener() {
        	
            @Override
            public void onClick(View v) {
                // Without a network connection, the update link is not opened and the network
                // error is shown instead.
                if (getNetworkHelper().isNetworkEnabled()) {
                    try {
                        // The update URL is parsed as an intent URI with flags 0, so it may be a
                        // plain link or an intent: URI. A malformed value goes to onError instead
                        // of starting anything.
                        Intent intent = Intent.parseUri(info.getUpdateUrl(), 0);
                        startActivity(intent);

                        // Finishing after the hand-off means the user does not come back to this
                        // panel.
                        finish();
                    } catch (URISyntaxException e) {
                        onError(e);
                    }
                } else {
                    showNetworkError(null);
                }
            }
        });

        cancel.setText(Html.fromHtml(info.getCancelButtonText(), Html.FROM_HTML_MODE_LEGACY));
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling a forced update just closes the screen; the flow does not go on to
                // the home screen.
                finish();
            }
        });
        // Replaces the paint flags rather than adding to them, so the cancel text is underlined
        // like a link.
        cancel.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);

        viewById(R.id.progressView).setVisibility(View.GONE);
        viewById(R.id.updateView).setVisibility(View.VISIBLE);
    }
}
