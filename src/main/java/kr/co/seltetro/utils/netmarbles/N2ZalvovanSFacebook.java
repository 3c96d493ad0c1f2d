/*
 * Connects native game code to the Facebook SDK and to the Zalvovan profile lookup, and hands
 * every result back to native code as a success flag, a string payload and that payload's length.
 * Each J-prefixed entry point hops to the UI thread through N2ZalvovanSCommon, then starts a
 * Graph request, a login or a share/request dialog. Static listeners parse the responses into the
 * small Gson payload classes below, and friend and inviter lists make a second asynchronous trip
 * through Facebook.requestProfiles to attach player IDs. Dialog and login flows park their
 * CallbackManager in static fields, so the host activity must forward its results to
 * onActivityResult, which routes each result once and then clears the field. When a publish or
 * friends permission is missing, the flow registers gLogin, starts a login and repeats the same
 * request inside the login success callback.
 */
package kr.co.seltetro.utils.netmarbles;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.internal.ShareFeedContent;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.AppInviteDialog;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zalvovan.Facebook;
import com.zalvovan.Result;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class N2ZalvovanSFacebook {

	/**
	 * Base of the Gson payload shapes sent to native code. Fields start as "" rather than null
	 * because Gson leaves out null fields by default, so the key is always present in the JSON
	 * that native code parses.
	 */
	static class FacebookID {
		public String facebookID = "";
	}

	/**
	 * Own-profile payload. Once serialized it has the keys facebookID, name and url, including the
	 * inherited field.
	 */
	static class FacebookInfo extends FacebookID {
		public String name = "";
		public String url = "";
	}

	/**
	 * One received app request. dataID is the request object's own id from the Graph response,
	 * while facebookID is the sender's id taken from its "from" object.
	 */
	static class FacebookInviters extends FacebookID {
		public String playerID = "";
		public String dataID = "";
	}

	/**
	 * playerID stays "" until requestFriendsPlayerID finds a matching profile for this friend's
	 * facebookID.
	 */
	static class FriendInfo extends FacebookInfo {
		public String playerID = "";
	}

	/**
	 * Serialized as {"friends":[...],"nonAppfriends":[...]}. After a successful lookup, friends
	 * holds only matched entries and nonAppfriends holds the rest.
	 */
	static class FriendsInfo {
		public Vector<FriendInfo> friends = new Vector<FriendInfo>();
		public Vector<FriendInfo> nonAppfriends = new Vector<FriendInfo>();
	}
	
	/**
	 * Holder that pairs a Result with a list of Facebook IDs. Both fields start null.
	 */
	public static class N2FacebookInviteFriends {
		/**
		 * 결과 정보.
		 */
		public Result result;
		/**
		 * 초대 한 페이스북 ID List.
		 */
		public List<String> facebookIDList;
	} 
	
	public static class N2FacebookRequestMyProfile {
		/**
		 * 결과 정보.
		 */
		public Result result;
		/**
		 * 페이스북 프로파일 정보.
		 */
		public N2FacebookProfile profile;
	}
	
	/**
	 * Unlike the payload classes above, these fields have no default value, so each one is
	 * whatever the Zalvovan getter returns, null included.
	 */
	public static class N2FacebookProfile {
		/**
		 * 플레이어 ID.
		 */
		public String playerID;
		
		/**
		 * 페이스북 ID.
		 */
		public String facebookID;
		
		/**
		 * 페이스북 사용자 이름.
		 */
		public String name;
		
		/**
		 * 페이스북 사용자 이미지 URL.
		 */
		public String profileImageURL;
		
		/**
		 * 페이스북 사용자 이미지 썸네일 URL.
		 */
		public String profileThumbnailImageURL;
		
		/**
		 * Copies the five getters one by one. fbProfile must be non-null, and
		 * makeN2FacebookProfileList checks this before calling.
		 */
		public N2FacebookProfile(Facebook.FacebookProfile fbProfile) {
			playerID = fbProfile.getPlayerID();
			facebookID = fbProfile.getFacebookID();
			name = fbProfile.getName();
			profileImageURL = fbProfile.getProfileImageURL();
			profileThumbnailImageURL = fbProfile.getProfileThumbnailImageURL();
		}
	}

	/**
	 * Never returns null: a null input gives an empty list, and null entries are dropped while
	 * order is kept. For example, [p1, null, p2] becomes a two-element list [P1, P2].
	 */
	private static List<N2FacebookProfile> makeN2FacebookProfileList(List<Facebook.FacebookProfile> fbList) {
		List<N2FacebookProfile> profileList = new ArrayList<N2FacebookProfile>();
		if (fbList != null) {
			for (Facebook.FacebookProfile fbProfile : fbList) {
				if (fbProfile == null) continue;
				N2FacebookProfile profile = new N2FacebookProfile(fbProfile);
				profileList.add(profile);
			}
		}
		return profileList;
	}
	
	public static class N2ResultAndN2FacebookProfileList {
		public Result result;
		public List<N2FacebookProfile> facebookProfileList;
	}
	
	/**
	 * Handles the /me request built in JgetFacebookMyInfo, which asks for exactly the picture,
	 * name and id fields read here.
	 */
	public static GraphRequest.GraphJSONObjectCallback mFacebookRequestMyProfileListener = new GraphRequest.GraphJSONObjectCallback() {
		@Override
		public void onCompleted(JSONObject object, GraphResponse response) {
			// A null object means the Graph call produced no body. Native code gets false with an
			// empty payload and size 0.
			if(object == null) {
				// 실패
				N2ZalvovanSCommon.getInstance().runOnRenderingThread(new Runnable() {
					@Override
					public void run() {
						nativeFacebookMyInfo(false, "", 0);
					}
				});
				return;
			}
			
			FacebookInfo info = new FacebookInfo();
			// optString returns "" for a missing key, so a missing id or name does not fail the
			// parse. Only the picture lookup below can fail.
			info.facebookID = object.optString("id");
			info.name = object.optString("name");
			info.url = "";
			String jsonValue = "";
			boolean success = false;
			try {
				// The URL must sit at picture.data.url. If any level is missing, getJSONObject
				// throws, success stays false and jsonValue stays "", so the id and name already
				// read are discarded.
				info.url = object.getJSONObject("picture").getJSONObject("data").getString("url");
				jsonValue = new Gson().toJson(info);
				success = true;
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			final boolean finalSuccess = success;
			final String finalJsonValue = jsonValue;
			
			// One call covers both outcomes. On failure the payload is "" with size 0.
			N2ZalvovanSCommon.getInstance().runOnRenderingThread(new Runnable() {
				@Override
				public void run() {
					// The size argument is String.length(), a count of UTF-16 chars rather than
					// bytes. Calling toString on a String returns the same string.
					nativeFacebookMyInfo(finalSuccess, finalJsonValue.toString(), finalJsonValue.toString().length());
				}
			});
			
		}
	};
	
	/**
	 * Handles the friends request from JgetFacebookFriendList. It only parses here; the native
	 * callback comes later from requestFriendsPlayerID, except when the request fails or the
	 * list is empty.
	 */
	public static GraphRequest.GraphJSONArrayCallback mFacebookRequestFriendsListener = new GraphRequest.GraphJSONArrayCallback() {
		@Override
		public void onCompleted(JSONArray array, GraphResponse response) {
			// A failed request is reported as false with an empty payload.
			if(array == null) {
				// 실패
				N2ZalvovanSCommon.getInstance().runOnRenderingThread(new Runnable() {
					@Override
					public void run() {
						nativeFacebookFriendList(false, "", 0);
					}
				});
				return;
			}
			
			FriendsInfo info = new FriendsInfo();
			
			// With no friends there is nothing to look up, so the empty payload
			// {"friends":[],"nonAppfriends":[]} is sent at once with true, skipping
			// Facebook.requestProfiles.
			if(array.length() == 0) {
				
				final String json = new Gson().toJson(info);
				N2ZalvovanSCommon.getInstance().runOnRenderingThread(new Runnable() {
					@Override
					public void run() {
						nativeFacebookFriendList(true, json.toString(), json.toString().length());
					}
				});
				return;
			}
			
			for(int i=0; i<array.length(); i++) {
				try {
					// Each friend lacking picture.data.url throws inside this try and is dropped
					// entirely. The remaining entries are still collected.
					JSONObject jsonObject = array.optJSONObject(i);
					FriendInfo fInfo = new FriendInfo();
					fInfo.playerID = "";
					fInfo.facebookID = jsonObject.optString("id");
					fInfo.name = jsonObject.optString("name");
					fInfo.url = jsonObject.getJSONObject("picture").getJSONObject("data").getString("url");
					
					info.friends.add(fInfo);
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			// From here the result travels on asynchronously. Every parsed friend starts in
			// friends, and the lookup decides which ones move to nonAppfriends.
			requestFriendsPlayerID(info);
		}
	};

	/**
	 * Sends the Facebook IDs of all parsed friends to Facebook.requestProfiles, whose map is keyed
	 * by Facebook ID with player IDs as values. The listener then splits friends into app users
	 * and others and reports the whole FriendsInfo to native code.
	 */
	private static void requestFriendsPlayerID(final FriendsInfo friendsInfo) {
		List<String> inviterFacebookID = new ArrayList<String>();
		for (int i = 0; i < friendsInfo.friends.size(); i++) {
			FriendInfo e = friendsInfo.friends.elementAt(i);
			// Null entries are skipped when collecting IDs. The loop in the listener below does
			// not skip them.
			if (e == null) continue;
			inviterFacebookID.add(e.facebookID);
		}
		
		Facebook.requestProfiles(inviterFacebookID, new Facebook.RequestProfilesListener() {
			@Override
			public void onReceived(final Result result, Map<String, String> profiles) {
                // If the lookup fails, nothing is split. Every friend stays in friends with
                // playerID "", and that JSON is still sent, flagged false.
                if (result.isSuccess()) {
                    for(int k=0; k<friendsInfo.friends.size(); k++) {
                        FriendInfo e = friendsInfo.friends.elementAt(k);
                        // Example: friends [A, B, C] with only B in profiles. A is moved and the
                        // index steps back to 0, which is now B; B gets its playerID. C is then
                        // moved, which leaves friends [B] and nonAppfriends [A, C].
                        if(profiles.containsKey(e.facebookID)) {
                            e.playerID = profiles.get(e.facebookID);
                        }
                        else {
                        	friendsInfo.nonAppfriends.add(e);
                        	friendsInfo.friends.remove(k);
							// remove(k) shifts later elements down by one. Without stepping k
							// back, the element that slides into slot k would be skipped.
							k -= 1;
                        }
                    }
                }

                // Serialization happens on the listener's thread, so the runnable only captures
                // the finished string, not the mutable vectors.
                final String json = new Gson().toJson(friendsInfo);
				
				N2ZalvovanSCommon.getInstance().runOnRenderingThread(new Runnable() {
					@Override
					public void run() {
						nativeFacebookFriendList(result.isSuccess(), json.toString(), json.toString().length());
					}
				});
			}
		});
	}

	/**
	 * Maps an AppInviteDialog result to a success flag and reports it with an empty payload.
	 */
	public static FacebookCallback<AppInviteDialog.Result> mFacebookInviteFriendsListener = new FacebookCallback<AppInviteDialog.Result>() {
				@Override
				public void onSuccess(AppInviteDialog.Result result) {
					Bundle data = result.getData();
					boolean success = false;
					if(data != null) {
						// Success requires didComplete to be true and completionGesture to be
						// anything other than "cancel". A missing bundle or a missing didComplete
						// key counts as failure.
						success = data.getBoolean("didComplete", false);
						if(data.getString("completionGesture", "").equalsIgnoreCase("cancel")) {
							success = false;
						}
					}
					
					// The notification is queued through runOnRenderingThread, like the cancel and
					// error paths below.
					final boolean finalSuccess = success;
					N2ZalvovanSCommon.getInstance().runOnRenderingThread(new Runnable() {
						@Override
						public void run() {
							nativeFacebookInvite(finalSuccess, "", 0);
						}
					});
				}

				@Override
				public void onCancel() {
					N2ZalvovanSCommon.getInstance().runOnRenderingThread(new Runnable() {
						@Override
						public void run() {
							nativeFacebookInvite(false, "", 0);
						}
					});
				}

				@Override
				public void onError(FacebookException exception) {
					N2ZalvovanSCommon.getInstance().runOnRenderingThread(new Runnable() {
						@Override
						public void run() {
							nativeFacebookInvite(false, "", 0);
						}
					});
				}
			};
	
	/**
	 * Parses the /me/apprequests response from JfacebookInviters into FacebookInviters entries,
	 * then passes them on for player ID lookup.
	 */
	public static GraphRequest.Callback mFacebookRequestInvitersListener = new GraphRequest.Callback() {
		@Override
		public void onCompleted(GraphResponse response) {
			// A null response or a response without a JSON body is reported as false with an empty
			// payload.
			JSONObject graphObject = response == null ? null : response.getJSONObject();
			if(graphObject == null) {
				N2ZalvovanSCommon.getInstance().runOnRenderingThread(new Runnable() {
					@Override
					public void run() {
						nativeFacebookInviters(false, "", 0);
					}
				});
				return;
			}
			
			JSONArray jsonArray = null;
			
			ArrayList<FacebookInviters> inviters = new ArrayList<FacebookInviters>();

			try {
				
				// Each element of "data" yields its own id as dataID and the id inside its "from"
				// object as facebookID.
				jsonArray = graphObject.getJSONArray("data");
				
				// A JSONException on any element ends the whole loop. Entries parsed before it are
				// kept and still sent on.
				for (int i = 0; i < jsonArray.length(); i++) {

					JSONObject jsonObject = jsonArray.getJSONObject(i);
					
					String dataID = jsonObject.getString("id");
					JSONObject from = jsonObject.getJSONObject("from");
					String facebookID = from.getString("id");
					
					FacebookInviters fbInviters = new FacebookInviters();
					fbInviters.facebookID = facebookID;
					fbInviters.dataID = dataID;
					
					inviters.add(fbInviters);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			// The lookup runs even when the list is empty or was cut short by a parse error.
			requestInvitersPlayerID(inviters);
		}
	};

	/**
	 * Same lookup pattern as requestFriendsPlayerID, but nothing is removed. Unmatched inviters
	 * stay in the list with playerID "".
	 */
	private static void requestInvitersPlayerID (final ArrayList<FacebookInviters> inviterList) {
		List<String> inviterFacebookID = new ArrayList<String>();
		
		for (int i=0; i<inviterList.size(); i++) {
			FacebookInviters e = inviterList.get(i);
			if (e == null) continue;
			inviterFacebookID.add(e.facebookID);
		}
		
		Facebook.requestProfiles(inviterFacebookID, new Facebook.RequestProfilesListener() {
			@Override
			public void onReceived(final Result result, Map<String, String> profiles) {
				// The map from Facebook.requestProfiles is keyed by Facebook ID. On a failed
				// result, every playerID keeps its "" default.
				if(result.isSuccess()) {
					for(int k=0; k<inviterList.size(); k++) {
						FacebookInviters e = inviterList.get(k);
						if(profiles.containsKey(e.facebookID)) {
							e.playerID = profiles.get(e.facebookID);
						}
					}
				}
				
				// Produces a JSON array of objects with the keys facebookID, playerID and dataID,
				// in the order the requests appeared in the Graph response.
				final String json = new Gson().toJson(inviterList);
				
				N2ZalvovanSCommon.getInstance().runOnRenderingThread(new Runnable() {
					@Override
					public void run() {
						nativeFacebookInviters(result.isSuccess(), json.toString(), json.toString().length());
					}
				});
			}
		});
	}
	
//	============================================================================================================
//	PostStatusUpdateListener
//	============================================================================================================
	public static Facebook.PostStatusUpdateListener mFacebookPostStatusUpdateListener = new Facebook.PostStatusUpdateListener() {
		// The whole Zalvovan Result is serialized with Gson inside the runnable and sent along
		// with its isSuccess flag.
		@Override
		public void onPost(final Result result) {
			N2ZalvovanSCommon.getInstance().runOnRenderingThread(new Runnable() {
				@Override
				public void run() {
					final String json = new Gson().toJson(result);
					nativeFacebookPostFeed(result.isSuccess(), json.toString(), json.toString().length());
				}
			});
		}
	};
	
//	============================================================================================================
//	Callback
//	============================================================================================================	
	public static CallbackManager gAppInviteCallback;
	/**
	 * Set only while a photo or link share dialog from JfacebookPostUIImage or JfacebookPostUIFeed
	 * is pending. Both methods return early while it is non-null, and it is cleared only when
	 * onActivityResult routes a Share result to it.
	 */
	public static CallbackManager gPostUIFeedallback;
	/**
	 * Pending callback for JcustomFacebookRequestDialog, used as that method's busy guard. It is
	 * also cleared when a Share request code arrives.
	 */
	public static CallbackManager gFacebookRequestDialog;
	/**
	 * Replaced by each flow that starts a login: the friend list, image post and feed post. A
	 * newer flow overwrites the manager of an older one before its result is routed.
	 */
	public static CallbackManager gLogin;
    /**
     * Pending GameRequestDialog callback created by JfacebookInviteFriends and consumed on the
     * GameRequest request code.
     */
    public static CallbackManager gInvite;

	/**
	 * In every callback, complete is the success flag, value is a string payload (JSON, a message
	 * or ""), and size is value's length in chars.
	 */
	public native static void nativeFacebookMyInfo(boolean complete, String value, int size);
	public native static void nativeFacebookFriendList(boolean complete, String value, int size);
	public native static void nativeFacebookInviters(boolean complete, String value, int size);
	public native static void nativeFacebookDeleteInviters(boolean complete, String value, int size); 
	public native static void nativeFacebookInvite(boolean complete, String value, int size);	
	public native static void nativeFacebookPostImage(boolean complete, String value, int size);	
	public native static void nativeFacebookPostFeed(boolean complete, String value, int size);
	public native static void nativeCustomFacebookRequestDialog(boolean complete, String value, int size);
	
	// Results are handed to the native side on the rendering thread.

	public static void onActivityResult(int requestCode,
			int resultCode, Intent data) {
		
		// Each manager is handed the result only when its SDK request code matches, then set to
		// null so it handles exactly one result. Clearing it also lifts the busy guard in the
		// dialog methods.
		if(gAppInviteCallback != null) {
			if(CallbackManagerImpl.RequestCodeOffset.AppInvite.toRequestCode() == requestCode) {
				gAppInviteCallback.onActivityResult(requestCode, resultCode, data);
				gAppInviteCallback = null;
			}
		}
		
		if(gPostUIFeedallback != null) {
			// The share dialogs and the custom request dialog both use the Share request code. If
			// both managers are pending, both receive the same result and both are cleared.
			if(CallbackManagerImpl.RequestCodeOffset.Share.toRequestCode() == requestCode) {
				gPostUIFeedallback.onActivityResult(requestCode, resultCode, data);
				gPostUIFeedallback = null;
			}
		}
		
		if(gFacebookRequestDialog != null) {
			if(CallbackManagerImpl.RequestCodeOffset.Share.toRequestCode() == requestCode) {
				gFacebookRequestDialog.onActivityResult(requestCode, resultCode, data);
				gFacebookRequestDialog = null;
			}
		}
		
		if(gLogin != null) {
			// Results of every login started with gLogin come back on the Login request code.
			if(CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode() == requestCode) {
				gLogin.onActivityResult(requestCode, resultCode, data);
				gLogin = null;
			}
		}
        
        if(gInvite != null) {
			if(CallbackManagerImpl.RequestCodeOffset.GameRequest.toRequestCode() == requestCode) {
				gInvite.onActivityResult(requestCode, resultCode, data);
				gInvite = null;
			}
		}
	}
	
//	============================================================================================================
//	Util
//	============================================================================================================
	
//	Facebook 내 정보 요청 
	public static void JgetFacebookMyInfo()  {
		
		// The request is built and started on the UI thread, and the reply arrives in
		// mFacebookRequestMyProfileListener.
		N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				GraphRequest request = GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(), mFacebookRequestMyProfileListener);
				Bundle parameters = new Bundle();
				parameters.putString("fields", "picture,name,id");
				request.setParameters(parameters);
			    request.executeAsync();
			}
		});
		
	}

//	Facebook friend list 요청
	public static void JgetFacebookFriendList() {
		// With user_friends already granted, the friends request is made directly. Otherwise, or
		// with no user logged in, a read-permission login runs first and the same request is
		// repeated on login success.
		if(JcheckFacebookUserFriendsPermission()) {
			N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					GraphRequest request = GraphRequest.newMyFriendsRequest(AccessToken.getCurrentAccessToken(), mFacebookRequestFriendsListener);

					Bundle parameters = new Bundle();
					parameters.putString("fields", "picture,name,id");
					// One request asks for up to 5000 friends. The listener reads only the array
					// it receives and asks for no further page.
					parameters.putString("limit", "5000");
					request.setParameters(parameters);
					request.executeAsync();
				}
			});
		}
		else
		{
			// The callback is registered before logInWithReadPermissions is called below, so the
			// login result routed through onActivityResult finds gLogin set.
			gLogin = CallbackManager.Factory.create();
			LoginManager.getInstance().registerCallback(gLogin, new FacebookCallback<LoginResult>() {
				@Override
				public void onSuccess(LoginResult loginResult) {
					N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Same request and parameters as the direct branch above; the two must
							// be changed together.
							GraphRequest request = GraphRequest.newMyFriendsRequest(AccessToken.getCurrentAccessToken(), mFacebookRequestFriendsListener);

							Bundle parameters = new Bundle();
							parameters.putString("fields", "picture,name,id");
							parameters.putString("limit", "5000");
							request.setParameters(parameters);
							request.executeAsync();
						}
					});
				}

				@Override
				public void onCancel() {

					N2ZalvovanSCommon.getInstance().runOnRenderingThread(new Runnable() {
						@Override
						public void run() {
							nativeFacebookFriendList(false, "", 0);
						}
					});
				}

				@Override
				public void onError(FacebookException exception) {
					N2ZalvovanSCommon.getInstance().runOnRenderingThread(new Runnable() {
						@Override
						public void run() {
							nativeFacebookFriendList(false, "", 0);
						}
					});
				}
			});
			
			// Only user_friends is requested, and the login screen is launched from the activity
			// held by N2ZalvovanSCommon.
			LoginManager.getInstance().logInWithReadPermissions(N2ZalvovanSCommon.getInstance().getActivity(), Arrays.asList("user_friends"));
		}
	}

	/**
	 * Returns true only when a current token exists and its granted permissions include
	 * user_friends. It has no side effects.
	 */
	public static boolean JcheckFacebookUserFriendsPermission(){
		boolean ret = true;
		AccessToken accessToken = AccessToken.getCurrentAccessToken();
		if(accessToken == null){
			ret = false;
		} else {
			Set<String> permissionSet = accessToken.getPermissions();
			if(!permissionSet.contains("user_friends")){
				ret = false;
			}
		}
		return ret;
	}
	
//	초대
	public static void JfacebookInviteFriends(final String message, final String title)  {
        
        N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable() {
            public void run() {
                
                N2ZalvovanSCommon n2Instance = N2ZalvovanSCommon.getInstance();
                
                // Without a usable activity, the method returns before gInvite is set, so the
                // native side gets no callback.
                if(n2Instance.checkActivity() == false) {
                    return;
                }
                  
                // Created before the dialog is shown so that onActivityResult can route the
                // GameRequest result to it.
                gInvite = CallbackManager.Factory.create();   
                GameRequestDialog gameDialog = new GameRequestDialog(n2Instance.getActivity());			    
                gameDialog.registerCallback(gInvite, new FacebookCallback<GameRequestDialog.Result>(){
					@Override
					public void onSuccess(GameRequestDialog.Result result) {						
						String jsonObject = "";

						if(result != null) {
							jsonObject = new Gson().toJson(result);
						}

						// Gson turns any non-null result into at least "{}", so success is true
						// exactly when result is non-null. A null result leaves the payload "",
						// which is reported as false.
						final boolean success = (jsonObject != null) && !jsonObject.equals("") ? true : false;
						final String json = jsonObject;
						
						N2ZalvovanSCommon.getInstance().runOnRenderingThread(new Runnable() {
							@Override
							public void run() {
								nativeFacebookInvite(success, json.toString(), json.toString().length());
							}
						});
					}

					@Override
					public void onCancel() {
						
						N2ZalvovanSCommon.getInstance().runOnRenderingThread(new Runnable() {
							@Override
							public void run() {
								// Cancel and error are told apart only by the payload: "cancel"
								// (size 6) or "error" (size 5).
								nativeFacebookInvite(false, "cancel", "cancel".length()); 
							}
						});						
					}

					@Override
					public void onError(FacebookException error) {
						N2ZalvovanSCommon.getInstance().runOnRenderingThread(new Runnable() {
							@Override
							public void run() {
								nativeFacebookInvite(false, "error", "error".length()); 
							}
						});
					} 
				});	
                
                // The APP_NON_USERS filter limits the dialog's recipient list to friends who do
                // not use the app.
                gameDialog.show(new GameRequestContent.Builder()
		         .setTitle(title)
		         .setMessage(message)
		         .setFilters(GameRequestContent.Filters.APP_NON_USERS)
		         .build());  
            }
        });
	}

//	초대 유저 요청
	public static void JfacebookInviters()  {
		
		N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				// The reply is parsed in mFacebookRequestInvitersListener, which ends in a
				// nativeFacebookInviters call.
				GraphRequest request = GraphRequest.newGraphPathRequest(
						AccessToken.getCurrentAccessToken(),
						"/me/apprequests",
						mFacebookRequestInvitersListener);
				
			    request.executeAsync();
			}
		});
	}
	
	public static void JfacebookDeleteInviters(final String data) {
		
		N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// data must be a JSON array of request ids, for example ["111","222"], which gives
				// two delete requests in one batch.
				List<String> dataIDList = new Gson().fromJson(data, new TypeToken<List<String>>(){}.getType());
				
				ArrayList<GraphRequest> deleteGraphRequestQueue = new ArrayList<GraphRequest>();
				
				AccessToken accessToken = AccessToken.getCurrentAccessToken();
				
				for(int i=0; i<dataIDList.size(); i++) {
					deleteGraphRequestQueue.add(
						GraphRequest.newDeleteObjectRequest(accessToken, dataIDList.get(i), new GraphRequest.Callback() {					
							@Override
							public void onCompleted(GraphResponse response) {
								
							}
						}) );
				}
				
				int requestCount = deleteGraphRequestQueue.size();
				
				// An empty array returns here without calling nativeFacebookDeleteInviters.
				if( requestCount <= 0 ) {
					return;
				}
				
				// The batch runs asynchronously, and true is reported to native code as soon as it
				// is queued, whatever each delete later returns.
				GraphRequest.executeBatchAsync(deleteGraphRequestQueue);
				N2ZalvovanSCommon.getInstance().runOnRenderingThread(new Runnable() {
					@Override
					public void run() {
						nativeFacebookDeleteInviters(true, "", 0);
					}
				});
			}
		});
	}
	
	/**
	 * Facebook 이미지 메시지 전송 요청
	 * @param message - 전송할 메시지
	 * @param imagePath - 전송할 이미지 full path
	 */
	public static void JfacebookPostImage(String message, String imagePath) {
		final String finalMessage = message;
		final String finalImagePath = imagePath; 

		N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The bitmap is decoded on the UI thread. If the file cannot be decoded, the
				// method returns with no native callback.
				Bitmap bm = BitmapFactory.decodeFile(finalImagePath);
				if(bm == null) {
					return;
				}
				
				AccessToken accessToken = AccessToken.getCurrentAccessToken();
				
				if(accessToken != null) {
					// With publish_actions granted, the photo is uploaded to /me/photos with
					// message as its caption. Otherwise a publish login runs first.
					if(accessToken.getPermissions().contains("publish_actions")) {
						GraphRequest request = GraphRequest.newUploadPhotoRequest(accessToken,
								"/me/photos",
								bm,
								finalMessage,
								null,
								new GraphRequest.Callback() {
									@Override
									public void onCompleted(final GraphResponse response) {										
										// Success means a response arrived without a Graph error.
										// The payload is the response's toString text.
										final boolean success = response != null && response.getError() == null;
										N2ZalvovanSCommon.getInstance().runOnRenderingThread(new Runnable() {
											@Override
											public void run() {
												final String localResponseJson = response.toString();
												nativeFacebookPostImage(success, localResponseJson.toString(), localResponseJson.toString().length());
											}
										});
									}
								});
						request.executeAsync();
					}
					else {
						gLogin = CallbackManager.Factory.create();
						LoginManager.getInstance().registerCallback(gLogin, new FacebookCallback<LoginResult>() {
							@Override
							public void onSuccess(LoginResult loginResult) {
								// In the login branch the file is decoded again after login
								// succeeds. Image bytes, caption and callback handling match the
								// direct branch and must be kept in step with it.
								Bitmap innerBm = BitmapFactory.decodeFile(finalImagePath);
								GraphRequest request2 = GraphRequest.newUploadPhotoRequest(AccessToken.getCurrentAccessToken(),
										"/me/photos",
										innerBm,
										finalMessage,
										null,
										new GraphRequest.Callback() {
											@Override
											public void onCompleted(final GraphResponse response) {
												final boolean success = response != null && response.getError() == null;
												N2ZalvovanSCommon.getInstance().runOnRenderingThread(new Runnable() {
													@Override
													public void run() {
														final String localResponseJson = response.toString();
														nativeFacebookPostImage(success, localResponseJson.toString(), localResponseJson.toString().length());
													}
												});
											}
										});
								request2.executeAsync();
							}

							@Override
							public void onCancel() {

								N2ZalvovanSCommon.getInstance().runOnRenderingThread(new Runnable() {
									@Override
									public void run() {
										String msg = "onCancel [publish_actions]";
										nativeFacebookPostImage(false, msg.toString(), msg.length()); //TODO should notify native side specific error
									}
								});
							}

							@Override
							public void onError(FacebookException exception) {

								N2ZalvovanSCommon.getInstance().runOnRenderingThread(new Runnable() {
									@Override
									public void run() {
										String msg = "onError [publish_actions]";
										nativeFacebookPostImage(false, msg.toString(), msg.length()); //TODO should notify native side specific error
									}
								});
							}
						});
						// Starts the publish login after gLogin has been registered. Its result
						// comes back through onActivityResult on the Login request code.
						LoginManager.getInstance().logInWithPublishPermissions(N2ZalvovanSCommon.getInstance().getActivity(), Arrays.asList("publish_actions"));
					}
				}
				else {
					// With no current token, no login is attempted and failure is reported with
					// the text "AccessToken is null".
					N2ZalvovanSCommon.getInstance().runOnRenderingThread(new Runnable() {
						@Override
						public void run() {
							String msg = "AccessToken is null";
							nativeFacebookPostImage(false, msg.toString(), msg.length()); //TODO should notify native side specific error
						}
					});
				}
			}
		});
	}	

	/**
	 * Facebook Feed 정보 전송
	 * @param message - 전송할 메시지
	 * @param name - 이름
	 * @param picture - 이미지 URL(전체 경로)
	 * @param link - 링크
	 * @param caption - 캡션
	 * @param description - 설명
	 */
	public static void JfacebookPostFeed(
			String message, 
			String name, 
			String picture, 
			String link, 
			String caption, 
			String description) {
		
		final String finalMessage = message;
		final String finalName = name;
		final String finalPicture = picture;
		final String finalCaption = caption;
		final String finalDescription = description;
		final String finalLink = link;

        N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable() {
            public void run() {
            	AccessToken accessToken = AccessToken.getCurrentAccessToken();
            	
            	if(accessToken != null) {
            		if(accessToken.getPermissions().contains("publish_actions")) {
            			// No graph object is passed; every field of the post travels in the
            			// parameter bundle set below.
            			GraphRequest request = GraphRequest.newPostRequest(accessToken, "/me/feed", null, new GraphRequest.Callback() {
        					@Override
        					public void onCompleted(GraphResponse response) {
        						final boolean success = response != null && response.getError() == null;
            					N2ZalvovanSCommon.getInstance().runOnRenderingThread(new Runnable() {
        							@Override
        							public void run() {
        								nativeFacebookPostFeed(success, "", 0);
        							}
        						});
        					}
        				});
        				
        				Bundle params = new Bundle();
        				params.putString("message", finalMessage);
        				// TextUtils.isEmpty is true for both null and "", so only message is
        				// always put in the bundle, and each optional field is sent only when it
        				// has text.
        				if(!TextUtils.isEmpty(finalName))
        					params.putString("name", finalName);
        				if(!TextUtils.isEmpty(finalPicture))
        					params.putString("picture", finalPicture);
        				if(!TextUtils.isEmpty(finalLink))
        					params.putString("link", finalLink);
        				if(!TextUtils.isEmpty(finalCaption))
        					params.putString("caption", finalCaption);
        				if(!TextUtils.isEmpty(finalDescription))
        					params.putString("description", finalDescription);
        				request.setParameters(params);
        				request.executeAsync();
            		}
            		else {
            			// Login branch: after publish permission is granted, it builds the same
            			// /me/feed request and bundle as the direct branch, so both must change
            			// together.
            			gLogin = CallbackManager.Factory.create();
                        LoginManager.getInstance().registerCallback(gLogin, new FacebookCallback<LoginResult>() {
                            @Override
                            public void onSuccess(LoginResult loginResult) {
                            	
                            	GraphRequest request2 = GraphRequest.newPostRequest(AccessToken.getCurrentAccessToken(), "/me/feed", null, new GraphRequest.Callback() {
        	    					@Override
        	    					public void onCompleted(GraphResponse response) {       		    						
        	    						final boolean success = response != null && response.getError() == null;
	    								N2ZalvovanSCommon.getInstance().runOnRenderingThread(new Runnable() {
	    									
	    									@Override
	    									public void run() {
	    										nativeFacebookPostFeed(success, "", 0);
	    									}
                                        });
	    						
        	    					}
        	    				});

                                Bundle params2 = new Bundle();
                                params2.putString("message", finalMessage);
                                if(!TextUtils.isEmpty(finalName))
                                    params2.putString("name", finalName);
                                if(!TextUtils.isEmpty(finalPicture))
                                    params2.putString("picture", finalPicture);
                                if(!TextUtils.isEmpty(finalLink))
                                    params2.putString("link", finalLink);
                                if(!TextUtils.isEmpty(finalCaption))
                                    params2.putString("caption", finalCaption);
                                if(!TextUtils.isEmpty(finalDescription))
                                    params2.putString("description", finalDescription);
                                request2.setParameters(params2);
                                request2.executeAsync();
                            }

                            @Override
                            public void onCancel() {
                    			
                    			N2ZalvovanSCommon.getInstance().runOnRenderingThread(new Runnable() {
									@Override
									public void run() {
                                        String msg = "onCancel [publish_actions]";
										nativeFacebookPostFeed(false, msg.toString(), msg.length()); //TODO should notify native side specific error
									}
                                });          				
                            }

                            @Override
                            public void onError(FacebookException exception) {
                            	
                            	N2ZalvovanSCommon.getInstance().runOnRenderingThread(new Runnable() {
									@Override
									public void run() {
									    String msg = "onError [publish_actions]";
										nativeFacebookPostFeed(false, msg.toString(), msg.length()); //TODO should notify native side specific error
									}
                                });
                            }
                        });
                        LoginManager.getInstance().logInWithPublishPermissions(N2ZalvovanSCommon.getInstance().getActivity(), Arrays.asList("publish_actions"));
            		}
            	}
            	else {
            		// With no current token, failure is reported without trying a login.
            		N2ZalvovanSCommon.getInstance().runOnRenderingThread(new Runnable() {
            			@Override
            			public void run() {
            				String msg = "AccessToken is null";
            				nativeFacebookPostFeed(false, msg.toString(), msg.length());
            			}
            		});
            	}
        	}
		});
	}
	
	public static void JfacebookPostUIImage(String message, String path) {
        
        final String finalMessage = message;
		final String finalImagePath = path;
        		
		N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable() {
			public void run() {
                
                // Returns at once while any share dialog from this method or JfacebookPostUIFeed
                // is still awaiting its result, so only one of them can be open at a time.
                if( gPostUIFeedallback != null ) {
					return;
				}

                Bitmap bm= BitmapFactory.decodeFile(finalImagePath);
                
                // An undecodable path returns silently before the guard field is set, so later
                // calls are not blocked.
                if(bm == null) {
                    return;
                }
            
                N2ZalvovanSCommon n2Instance = N2ZalvovanSCommon.getInstance();
                
                // This check also runs before gPostUIFeedallback is assigned, so an early return
                // here leaves the guard clear.
                if(n2Instance.checkActivity() == false) {
                    return;
                }
                                                             
                SharePhoto photoContent = new SharePhoto.Builder()
                                        .setBitmap(bm)
                                        .setCaption(finalMessage)
                                        .build();

                SharePhotoContent content = new SharePhotoContent.Builder()
                                            .addPhoto(photoContent)
                                            .build();

				ShareDialog dialog = new ShareDialog(N2ZalvovanSCommon.getInstance().getActivity());                 
				// Set just before the dialog is shown. It is cleared only in onActivityResult on
				// the Share request code.
				gPostUIFeedallback = CallbackManager.Factory.create();
				dialog.registerCallback(gPostUIFeedallback, new FacebookCallback<Sharer.Result>() {
                    @Override
                    public void onSuccess(final Sharer.Result result) {

                        N2ZalvovanSCommon.getInstance().runOnRenderingThread(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        String msg = "";
                                        nativeFacebookPostImage(true, msg.toString(), msg.length());
                                    }
                                });
                    }

                    @Override
                    public void onCancel() {

                        N2ZalvovanSCommon.getInstance().runOnRenderingThread(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        String msg = "";
                                        nativeFacebookPostImage(false, msg.toString(), msg.length());
                                    }
                                });
                    }

                    @Override
                    public void onError(final FacebookException error) {

                        N2ZalvovanSCommon.getInstance().runOnRenderingThread(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        // Error reporting logs the exception message and also
                                        // sends it as the payload.
                                        Log.e("naba", error.getMessage());
                                        String msg = error.getMessage();
                                        nativeFacebookPostImage(false, msg.toString(), msg.length());
                                    }
                                });
                    }
                });

				// AUTOMATIC leaves the choice of share mode to the SDK.
				dialog.show(content, ShareDialog.Mode.AUTOMATIC);
            }
        });
    }
    public static void JfacebookPostUIFeed(
        String caption,  
        String pictureUrl, 
        String link, 
        String textCaption,
        String message,
        String name) {
        
        // Only caption and link reach the dialog: link becomes the content URL and caption becomes
        // the quote.
        final String finalCaption = caption;
		final String finalLink = link;
		
		N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable() {
            public void run() {
                
                // Same busy guard as JfacebookPostUIImage, because both use gPostUIFeedallback.
                if( gPostUIFeedallback != null ) {
					return;
				}
            
                Log.d("naba", "JfacebookPostUIFeed");

				N2ZalvovanSCommon n2Instance = N2ZalvovanSCommon.getInstance();
                
                if(n2Instance.checkActivity() == false) {
                    return;
                }

				ShareLinkContent content = new ShareLinkContent.Builder()
						.setContentUrl(Uri.parse(finalLink))
						.setQuote(finalCaption)
						.build();

                ShareDialog dialog = new ShareDialog(N2ZalvovanSCommon.getInstance().getActivity());
                
                // Assigned only after the guard and activity checks pass, and cleared by
                // onActivityResult on the Share request code.
                gPostUIFeedallback = CallbackManager.Factory.create();

                dialog.registerCallback(gPostUIFeedallback, new FacebookCallback<Sharer.Result>() {
                    @Override
                    public void onSuccess(final Sharer.Result result) {
                        
                        N2ZalvovanSCommon.getInstance().runOnRenderingThread(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        nativeFacebookPostFeed(true, "", 0);
                                    }
                                });
                    }

                    @Override
                    public void onCancel() {
                        
                        N2ZalvovanSCommon.getInstance().runOnRenderingThread(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        nativeFacebookPostFeed(false, "", 0);
                                    }
                                });
                    }

                    @Override
                    public void onError(final FacebookException error) {

                        N2ZalvovanSCommon.getInstance().runOnRenderingThread(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        Log.e("naba", error.getMessage());
                                        nativeFacebookPostFeed(false, error.toString(), error.toString().length());

                                    }
                                });
                    }
                });

                // The result arrives in the callback above as a nativeFacebookPostFeed call, the
                // same native entry that JfacebookPostFeed uses.
                dialog.show(content, ShareDialog.Mode.AUTOMATIC);
            }
        });
		
	}
    public static void JcustomFacebookRequestDialog(String title, String message, String destination, String data) {
        final String final_title = title;
		final String final_message = message;
		final String final_destination = destination;

        N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable()
            {
                public void run()
                {

                    		
                    // A pending custom request dialog blocks new ones until onActivityResult
                    // clears gFacebookRequestDialog.
                    if( gFacebookRequestDialog != null ) {
					    return;
				    }

                    N2ZalvovanSCommon n2Instance = N2ZalvovanSCommon.getInstance();
                
                    if(n2Instance.checkActivity() == false) {
                        return;
                    }
            	    
					// title maps to the link caption, message to the link description, and
					// destination to the target profile id. The data argument is not captured.
					ShareFeedContent content = new ShareFeedContent.Builder()
					    .setLinkCaption(final_title)
					    .setLinkDescription(final_message)
                        .setToId(final_destination)
					    .build();
				    ShareDialog dialog = new ShareDialog(N2ZalvovanSCommon.getInstance().getActivity());
				
				    gFacebookRequestDialog = CallbackManager.Factory.create();

                    dialog.registerCallback(gFacebookRequestDialog, new FacebookCallback<Sharer.Result>() {
					    @Override
					    public void onSuccess(Sharer.Result result) {
						    N2ZalvovanSCommon.getInstance().runOnRenderingThread(new Runnable() {
							    @Override
							    public void run() {
								    nativeCustomFacebookRequestDialog(true, "", 0);
							    }
						    });
					    }

					    @Override
					    public void onCancel() {
						    N2ZalvovanSCommon.getInstance().runOnRenderingThread(new Runnable() {
							    @Override
							    public void run() {
								    nativeCustomFacebookRequestDialog(false, "", 0);
							    }
						    });						
					    }

					    @Override
					    public void onError(FacebookException error) {
						    N2ZalvovanSCommon.getInstance().runOnRenderingThread(new Runnable() {
							    @Override
							    public void run() {
								    //jni로 알려줌.
                                    nativeCustomFacebookRequestDialog(false, "", 0);
							    }
						    });
					    } 
				    });	
				
				    // FEED mode is forced, unlike the AUTOMATIC mode used by the other share
				    // dialogs.
				    dialog.show(content, ShareDialog.Mode.FEED);
                }
            });

		
	}

    /**
     * Returns true once the view intent has been started, and false when there is no activity or
     * when any exception occurs.
     */
    public static boolean JOpenLink(String finalUrl, String facebookId) {
		try {
            N2ZalvovanSCommon n2Instance = N2ZalvovanSCommon.getInstance();
            
            if( n2Instance.checkActivity() == false ) {
                return false;
            }
            
			// getPackageInfo throws NameNotFoundException when com.facebook.katana is not
			// installed. The catch below turns that into false, so neither URI is tried.
			PackageInfo packageInfo = N2ZalvovanSCommon.getInstance().getActivity().getPackageManager().getPackageInfo("com.facebook.katana", 0 );
            Uri facebookUri = null;
			// An installed app at or above this versionCode gets a facewebmodal URI with finalUrl
			// appended as is. A lower versionCode gets a page URI built from facebookId.
			if ((packageInfo != null) && (packageInfo.versionCode >= 3002850)) {
                facebookUri = Uri.parse("fb://facewebmodal/f?href=" + finalUrl);
			} else {
                facebookUri = Uri.parse("fb://page/" + facebookId);
			}
            
            if( facebookUri == null ) {
                return false;
            }
            
			// startActivity throws if no installed app can handle the fb URI, and that also ends
			// in false.
			Intent intent = new Intent(Intent.ACTION_VIEW, facebookUri); 
			N2ZalvovanSCommon.getInstance().getActivity().startActivity(intent);
		
			return true;
			} catch(Exception e) {
				return false;
			}
    }
	
	/**
	 * Both fields start as "" and are replaced as a pair on each JsetFacebookUrls call.
	 */
	public static String APP_LINK_URL = "";
	public static String PREVIEW_IMAGE_URL = "";

	/**
	 * Facebook URL 정보 저장
	 * @param appLinkUrl- APP_LINK_URL
	 * @param previewImageUrl - PREVIEW_IMAGE_URL
	 */
	public static void JsetFacebookUrls(String appLinkUrl, String previewImageUrl) {
		// The values are stored as given, with no null or format check.
		APP_LINK_URL = appLinkUrl; 
		PREVIEW_IMAGE_URL = previewImageUrl;
	}

}
