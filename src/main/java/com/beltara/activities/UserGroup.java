/*
 * Shows the company's users as a paged, searchable list and acts on the users picked in its
 * adapter. loadContacts requests a page, and the activity's own Retrofit callback, onResponse,
 * hands each reply to handleContactsResponse, which uses the shared requestType to tell a page of
 * users from a reply to adding participants. In add-participant mode the floating button posts the
 * chosen ids to an existing group and closes with RESULT_OK on success. Otherwise it passes the
 * chosen contacts to CreateGroupName. While the activity is started, a receiver also reacts to
 * lead, video-call and team-archived broadcasts.
 */
package com.beltara.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;

import com.beltara.R;
import com.beltara.adapter.UserGroupAdapter;
import com.beltara.apiutil.APIClient;
import com.beltara.apiutil.APIInterface;
import com.beltara.models.ContactDetailsParcelable;
import com.beltara.utils.ConnectionUtil;
import com.beltara.utils.DeCryptor;
import com.beltara.utils.EnCryptor;
import com.beltara.utils.SessionManager;
import com.beltara.utils.Util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.internal.EverythingIsNonNull;

public class UserGroup extends AppCompatActivity implements View.OnClickListener, Callback<ResponseBody> {
	private static final String TAG = UserGroup.class.getSimpleName();

	public ImageView fabButton;
	public TextView noUsersText;
	private ListView contactsList;
	private LinearLayout contentLayout;
	private ProgressBar progressBar;
	private UserGroupAdapter adapter;
	private SessionManager sessionManager;
	/**
	 * Both are filled in onCreate from the session, decrypted on newer API levels; they stay null
	 * if reading or decrypting throws.
	 */
	private String accessToken = null, companyId = null;
	/**
	 * Serves both as the offset sent with the next list request and as the scroll threshold; it
	 * grows by 15 after each page reply, whatever the page held.
	 */
	private int pageOffset = 0;
	/**
	 * isLoading blocks repeat page loads from scroll events until a reply, a failure or an offline
	 * check clears it.
	 */
	private boolean isLoading = false, isAddParticipantMode = false;
	private SearchView searchView;
	private APIInterface apiService;
	/**
	 * Holds the first letter of the last contact added, so the next contact can be marked as
	 * starting a new letter group; the initial space never equals a trimmed name's first letter.
	 */
	private String lastFirstChar = " ";
	private String userGroupId = "";
	/**
	 * requestType is set just before each enqueue and read in onResponse, so only one request's
	 * meaning is tracked at a time; 0 means a page of users, and addParticipantType (1) means
	 * adding participants.
	 */
	private int requestType, addParticipantType = 1;
	/**
	 * Cleared the first time the lead-assigned dialog appears and never set again here, so that
	 * dialog shows at most once per activity instance.
	 */
	private boolean showAssignedDialog = true;


	/**
	 * Receives "DASHBOARD_ACTIVITY" broadcasts and branches on the case-insensitive "type" extra;
	 * any other type is ignored.
	 */
	BroadcastReceiver notificationReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("SYSTEM_NOTIFICATION_TYPE".equalsIgnoreCase(intent.getStringExtra("type"))) {
				if (showAssignedDialog){
					showAssignedDialog = false;
					AlertDialog.Builder builder = new AlertDialog.Builder(UserGroup.this, R.style.AlertDialogTheme)
							.setTitle(R.string.new_lead_assigned)
							.setPositiveButton(getString(R.string.view), (dialog, which) -> startActivity(new Intent(UserGroup.this, LeadInvitationActivity.class)))
							.setNegativeButton(getString(R.string.Cancel), (dialogInterface, i) -> {
								dialogInterface.dismiss();
							})
							.setCancelable(false);
					builder.show();
				}

			}

			else if ("VIDEO_CALL".equalsIgnoreCase(intent.getStringExtra("type"))) {
				String token = intent.getStringExtra("accessToken");
				String room = intent.getStringExtra("room");
				String groupName = intent.getStringExtra("groupName");
				String groupId = intent.getStringExtra("groupId");
				boolean isAdmin = intent.getBooleanExtra("isAdmin", false);
				String senderUserName = intent.getStringExtra("senderUserName");
				String callId = intent.getStringExtra("callId");

				// Copies the call extras one by one into the incoming-call screen, with
				// notificationId fixed at 0.
				Intent i = new Intent(UserGroup.this, IncomingCallActivity.class);
				i.putExtra("accessToken", token);
				i.putExtra("room", room);
				i.putExtra("groupName", groupName);
				i.putExtra("notificationId", 0);
				i.putExtra("groupId", groupId);
				i.putExtra("isAdmin", isAdmin);
				i.putExtra("senderUserName", senderUserName);
				i.putExtra("callId", callId);
				startActivity(i);
				return;
			}


			else if ("TEAM_ARCHIVED".equalsIgnoreCase(intent.getStringExtra("type"))) {
				AlertDialog.Builder builder = new AlertDialog.Builder(UserGroup.this, R.style.AlertDialogTheme)
						.setTitle(R.string.your_team_confirm_msg)
						.setPositiveButton(getString(R.string.ok),
								(dialog, which) -> {

									// This local companyId comes from the broadcast and hides the
									// field of the same name for the logout call.
									String companyId = intent.getStringExtra("companyId");
									exitTeam(companyId);
								})
						.setCancelable(false);
				builder.show();
			}
		}
	};


	/**
	 * Logs the user out for the given company with an empty body, blocking touches until a reply
	 * or failure restores them. A successful reply with a body clears the session and starts the
	 * phone-number screen with a cleared task. A successful reply without a body only restores the
	 * screen.
	 */
	private void exitTeam(String companyId) {
		try {
			if (!ConnectionUtil.isNetworkAvailable(UserGroup.this)) {
				Util.displayMessage(getString(R.string.no_internet_connection), UserGroup.this);
			} else {
				progressBar.setVisibility(View.VISIBLE);
				getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
				RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), "");
				Call<ResponseBody> getNotificationResp = apiService.logoutUser(companyId, requestBody, "Bearer " + accessToken);
				getNotificationResp.enqueue(new Callback<ResponseBody>() {
					@Override
					@EverythingIsNonNull
					public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
						progressBar.setVisibility(View.INVISIBLE);
						getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
						if (response.isSuccessful()) {
							if (response.body() != null) {
								Util.clearSessionData(UserGroup.this);
								Intent intent = new Intent(UserGroup.this, PhoneNumberKT.class);
								intent.putExtra("mComing", "logout");
								// NEW_TASK together with CLEAR_TASK drops every activity in the
								// old task, so back cannot return to this screen after logout.
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
								startActivity(intent);
								finish();
								overridePendingTransition(R.anim.stay_still, R.anim.slide_down_acvtivity);
							}
						} else {
							Util.displayMessage(getString(R.string.something_went_wrong), UserGroup.this);
						}
					}

					@Override
					@EverythingIsNonNull
					public void onFailure(Call<ResponseBody> call, Throwable t) {
						progressBar.setVisibility(View.INVISIBLE);
						getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
						Util.printLog(TAG, "Exception : " + t.getMessage());

					}
				});
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Requests the page starting at pageOffset with empty designation and city filters and
	 * sortOrder 1. The group id is sent only when the intent has the add-participant extra at all,
	 * whatever its boolean value.
	 */
	public void loadContacts() {

		try {
			JSONObject jsonObject = new JSONObject();
			JSONArray jsonArrayDesignation = new JSONArray();
			JSONArray jsonArrayCity = new JSONArray();
			jsonObject.put("designation", jsonArrayDesignation);
			jsonObject.put("city", jsonArrayCity);
			jsonObject.put("sortOrder", 1);
			if (getIntent().hasExtra("add_participant_userGroup")) {
				jsonObject.put("userGroupId", userGroupId);
			} else {
				jsonObject.put("userGroupId", "");
			}

			if (!ConnectionUtil.isNetworkAvailable(UserGroup.this)) {
				// Reset here because no reply will come to clear it, so a later scroll can retry.
				isLoading = false;
				Util.displayMessage(getString(R.string.no_internet_connection), UserGroup.this);
			} else {
				progressBar.setVisibility(View.VISIBLE);
				getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
				// Set before enqueueing so onResponse treats the reply as a page of users.
				requestType = 0;

				RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
				Call<ResponseBody> listContactsResp = apiService.listUsers(companyId, pageOffset, requestBody, "Bearer " + accessToken);

				listContactsResp.enqueue(this);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads a reply body and acts by requestMode. The sentinel strings "EXCEPTION" and
	 * "NO_INTERNET" are checked first. Codes 412 and 500 show the server's message in place of the
	 * list. Mode 0 appends a page of contacts to allUsers, and addParticipantType ends the
	 * activity. Any exception is printed and swallowed, which also leaves isLoading as it was.
	 */
	public void handleContactsResponse(String response, int responseCode, int requestMode) {
		try {
			if (response.equals("EXCEPTION"))
				Util.displayMessage(getString(R.string.something_went_wrong), UserGroup.this);
			else if (response.equals("NO_INTERNET"))
				Util.displayMessage(getString(R.string.no_internet_connection), UserGroup.this);
			else if (responseCode == 412 || responseCode == 500) {
				JSONObject jsObj = new JSONObject(response);
				contentLayout.setVisibility(View.GONE);
				noUsersText.setVisibility(View.VISIBLE);
				noUsersText.setText(jsObj.getString("message"));
				Util.displayMessage(jsObj.getString("message"), UserGroup.this);
			} else {
				if (requestMode == 0) {
					// Incremented before parsing, so a page that then fails to parse still moves
					// the offset on; from 0 the first page makes it 15, and the scroll listener
					// then fires at row 13.
					pageOffset += 15;
					JSONObject jsObj = new JSONObject(response);
					JSONArray results_array = jsObj.getJSONArray("Results");
					for (int i = 0; i < results_array.length(); i++) {
						ContactDetailsParcelable contactDetailsParcelable = new ContactDetailsParcelable();
						contactDetailsParcelable.setDesignation(results_array.getJSONObject(i).getString("designation"));
						contactDetailsParcelable.setName(results_array.getJSONObject(i).getString("name"));
						contactDetailsParcelable.setId(results_array.getJSONObject(i).getString("id"));
						contactDetailsParcelable.setEmail(results_array.getJSONObject(i).getString("email"));
						contactDetailsParcelable.setStatus(results_array.getJSONObject(i).getString("status"));
						contactDetailsParcelable.setCity(results_array.getJSONObject(i).getString("city"));
						contactDetailsParcelable.setMobile(results_array.getJSONObject(i).getString("mobile"));
						contactDetailsParcelable.setMobileCountryCode(results_array.getJSONObject(i).getString("mobileCountryCode"));
						contactDetailsParcelable.setCountry(results_array.getJSONObject(i).getString("country"));
						
						// The JSON boolean is stored as 1 or 0.
						if (results_array.getJSONObject(i).getBoolean("isAllowToCreateGroup"))
							contactDetailsParcelable.setIsAllowToCreateGroup(1);
						else
							contactDetailsParcelable.setIsAllowToCreateGroup(0);
						//Contact Grouping
						if (!lastFirstChar.equalsIgnoreCase(String.valueOf(results_array.getJSONObject(i).getString("name").trim().charAt(0)))) {
							lastFirstChar = String.valueOf(results_array.getJSONObject(i).getString("name").trim().charAt(0));
							contactDetailsParcelable.setFirstChar(1);
						} else
							contactDetailsParcelable.setFirstChar(0);
						adapter.allUsers.add(contactDetailsParcelable);
					}
					// Refills visibleUsers with every loaded user, so after a page arrives the
					// list shows all users again, not just the current search matches.
					adapter.visibleUsers.removeAll(adapter.visibleUsers);
					adapter.visibleUsers.addAll(adapter.allUsers);
					adapter.notifyDataSetChanged();
				} else if (requestMode == addParticipantType) {
					// A successful add reports RESULT_OK to the caller and closes with the same
					// slide-out used for back.
					setResult(RESULT_OK);
					finish();
					overridePendingTransition(R.anim.stay_still, R.anim.slide_out_right);
				}
				isLoading = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void filterContacts(String searchText) {
		// Filtering is left to the adapter's Filter, which works on its own lists.
		adapter.getFilter().filter(searchText);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Plays the slide-out after the default back handling finishes the activity.
		overridePendingTransition(R.anim.stay_still, R.anim.slide_out_right);
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.fab) {
			// Add-participant mode sends the selected user ids even when none are selected; the
			// other branch refuses an empty selection.
			if (isAddParticipantMode) {

				try {

					JSONObject jsonObject = new JSONObject();
					jsonObject.put("userGroupId", userGroupId);

					JSONArray useridsJA = new JSONArray();
					// Only the ids of the selected entries are sent, in the map's iteration order.
					for (Map.Entry entry : adapter.selectedUsers.entrySet()) {
						useridsJA.put(((ContactDetailsParcelable) entry.getValue()).getId());
					}

					if (!ConnectionUtil.isNetworkAvailable(UserGroup.this)) {
						Util.displayMessage(getString(R.string.no_internet_connection), UserGroup.this);
					} else {
						jsonObject.put("users", useridsJA);

						if (!ConnectionUtil.isNetworkAvailable(UserGroup.this)) {
							Util.displayMessage(getString(R.string.no_internet_connection), UserGroup.this);
						} else {
							RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
							// Marks the pending request so a 200 reply finishes the activity
							// instead of being read as a page.
							requestType = addParticipantType;

							Call<ResponseBody> addContactsResp = apiService.addUsersGroupParticipant(companyId, requestBody, "Bearer " + accessToken);
							addContactsResp.enqueue(this);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				ArrayList<ContactDetailsParcelable> selectedContactsList = new ArrayList<>();
				for (Map.Entry entry : adapter.selectedUsers.entrySet())
					selectedContactsList.add((ContactDetailsParcelable) entry.getValue());

				if (selectedContactsList.size() == 0) {
					Util.displayMessage(getString(R.string.txt_no_contact_selected), UserGroup.this);
				} else {
					Intent intent = new Intent(UserGroup.this, CreateGroupName.class);
					// The whole selected list is passed as an extra, tagged with "userGroup" for
					// the next screen.
					intent.putExtra("list", selectedContactsList);
					intent.putExtra("userGroup", "userGroup");
					startActivity(intent);
					overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
				}
			}
		}
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sessionManager = new SessionManager( this );
		// FLAG_SECURE blocks screenshots and screen recording unless the session allows them.
		if ( !sessionManager.getScreenshotEnabled() )
			getWindow().setFlags( WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE );
		setContentView( R.layout.create_group );
		
		if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ) {
			Window window = UserGroup.this.getWindow();
			window.clearFlags( WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS );
			window.addFlags( WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS );
			window.setStatusBarColor( ContextCompat.getColor(this, R.color.colorSecondary ) );
		}
		
		apiService = APIClient.createServerRetrofit( this ).create( APIInterface.class );
		
		EnCryptor encryptor = new EnCryptor();
		DeCryptor decryptor;
		byte[] accessTokenBytes, accessTokenIv, companyIdBytes, companyIdIv;
		
		try {

			// Above API 22 the stored token and company id are Base64 ciphertext with a separate
			// Base64 IV, decrypted under the aliases "accessToken" and "companyId". Older levels
			// store them as plain text.
			if ( Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1 ) {
				decryptor = new DeCryptor();
				accessTokenBytes = Base64.decode( sessionManager.getAccessToken(), Base64.DEFAULT );
				accessTokenIv =  Base64.decode( sessionManager.getAccessTokenIV(), Base64.DEFAULT );
				accessToken = decryptor.decryptData( "accessToken", accessTokenBytes, accessTokenIv );
				companyIdBytes = Base64.decode( sessionManager.getCompanyId(), Base64.DEFAULT );
				companyIdIv =  Base64.decode( sessionManager.getCompanyIdIV(), Base64.DEFAULT );
				companyId = decryptor.decryptData( "companyId", companyIdBytes, companyIdIv );
			} else {
				accessToken = sessionManager.getAccessToken();
				companyId = sessionManager.getCompanyId();
			}
		} catch ( Exception e ) {
			e.printStackTrace();
			Util.printLog( "GroupTaskList", "AccessTokenEncryptor Line 153  : " + e.getMessage() );
		}
		
		if (getIntent() != null) {
			// getStringExtra returns null when the extra is absent, replacing the empty default.
			userGroupId = getIntent().getStringExtra("userGroupId");
			isAddParticipantMode = getIntent().getBooleanExtra("add_participant_userGroup", false);
		}

		contactsList = findViewById(R.id.contactsList);
		contentLayout = findViewById(R.id.view1);
		progressBar = findViewById(R.id.progress_bar);
		noUsersText = findViewById(R.id.no_users_toAdd);
		fabButton = findViewById(R.id.fab);
		// Starts hidden; nothing in this activity shows it again.
		fabButton.setVisibility( View.GONE );

		fabButton.setOnClickListener(this);

		adapter = new UserGroupAdapter(this);
		contactsList.setAdapter(adapter);


		if (isAddParticipantMode) {
			if ( getSupportActionBar() != null)
				getSupportActionBar().setTitle(R.string.add_participant);
		}

		// The listener uses pageOffset and isLoading, which the reply handlers update.
		contactsList.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Loads the next page once the row two before pageOffset, or any later row, is
				// visible. With pageOffset 15 that is row 13. getLastVisiblePosition is -1 while the list has no
				// rows. isLoading stops repeat loads from further scroll events.
				if (contactsList.getLastVisiblePosition() != -1 && (contactsList.getLastVisiblePosition() >= (pageOffset - 2)) && !isLoading) {
					isLoading = true;
					loadContacts();
				}
			}
		});

		// The first page is requested at offset 0. The scroll check cannot fire a second request
		// before rows exist, because the last visible position is -1 until then.
		loadContacts();

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// The menu is shared: the add item is hidden, and the close icon inside the search view is
		// replaced.
		getMenuInflater().inflate(R.menu.select_assessment, menu);
		menu.findItem(R.id.add_assessment).setVisible(false);
		searchView = (SearchView) menu.findItem(R.id.search).getActionView();
		ImageView closebtn = searchView.findViewById(R.id.search_close_btn);
		closebtn.setImageResource(R.mipmap.cancel);

		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(String s) {
				return false;
			}

			@Override
			public boolean onQueryTextChange(String s) {
				// A non-empty query goes to the adapter filter. Clearing the query restores every
				// loaded user without going through the filter.
				if (s.length() >= 1)
					filterContacts(s);
				else {
					adapter.visibleUsers.removeAll(adapter.visibleUsers);
					adapter.visibleUsers.addAll(adapter.allUsers);
					adapter.notifyDataSetChanged();
				}
				return true;
			}

		});
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onFailure( @NotNull Call<ResponseBody> call, @NotNull Throwable t) {
		isLoading = false;
		progressBar.setVisibility(View.GONE);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
	}

	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onResponse( @NotNull Call<ResponseBody> call, @NotNull Response<ResponseBody> response ) {
		isLoading = false;
		progressBar.setVisibility(View.GONE);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
		try {
			switch( response.code() ) {
				case 200:
					handleContactsResponse( response.body() != null ? response.body().string() : "", response.code(), requestType );
					break;
				
				case 401:
					// The error body, or an empty string when there is none, is handed to the
					// shared logout routine.
					Util.logout( UserGroup.this, response.errorBody() != null ? response.errorBody().string() : "" );
					break;
				
				case 406:
					Util.updatePrivacyPolicy( UserGroup.this, response.errorBody() != null ? response.errorBody().string() : "" );
					break;
				
				case 412:
				case 500:
					try {
						if ( response.errorBody() != null ) {
							JSONObject jsonObject = new JSONObject(response.errorBody().string());
							contentLayout.setVisibility(View.GONE);
							noUsersText.setVisibility(View.VISIBLE);
							noUsersText.setText(jsonObject.getString("message"));
							Util.displayMessage(jsonObject.getString("message"), UserGroup.this);
						}
					} catch ( JSONException e ) {
						e.printStackTrace();
					}
					break;
				
				default:
					handleContactsResponse( response.errorBody() != null ? response.errorBody().string() : "", response.code(), requestType );
			}
		} catch ( IOException e ) {
			e.printStackTrace();
		}
	}


	@Override
	protected void onStart() {
		super.onStart();
		// Registered as not exported, so only broadcasts from this app arrive; it is active only
		// between onStart and onStop.
		ContextCompat.registerReceiver(this, notificationReceiver, new IntentFilter("DASHBOARD_ACTIVITY"), ContextCompat.RECEIVER_NOT_EXPORTED);

	}

	@Override
	protected void onStop() {
		super.onStop();
		// Paired with the registration in onStart, so each stop unregisters exactly what the
		// matching start registered.
		if (notificationReceiver != null)
			unregisterReceiver(notificationReceiver);
	}


}
