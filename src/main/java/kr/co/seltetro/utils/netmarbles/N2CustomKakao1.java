/*
 * Extends the shared Kakao bridge to send game messages to friends and to report the local
 * player's profile, with results going back to native code. Requests are posted to the UI thread.
 * The receiver is looked up in the inherited friend list mKakaoAppBuddyList, template parameters
 * are built from a JSON string, and the Kakao game SDK is called asynchronously. Outcomes are
 * wrapped in a Result, serialized with Gson, and delivered through nativeKakaoSendMessage on the
 * rendering thread. The bitmap variant does its decoding, file writing and upload on a new
 * background thread.
 */
package kr.co.seltetro.utils.netmarbles;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.ralnomex.ModooMarbleKakao.ModooMarbleKakao;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.kakao.api.N2KakaoUtil;
import com.kakaogame.KGResult;
import com.kakaogame.KGResultCallback;
import com.zalvovan.Result;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.Map;

public class N2CustomKakao1 extends N2ZalvovanSKakao {
	
	public N2CustomKakao1() {
	}
	
	/**
	 * Cache removal is posted to the UI thread like the other SDK calls.
	 */
	public static void Jn2CustomKakao1RemoveCache() {
    	N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				N2KakaoUtil.removeCache();
			}
		});
    }

	@Override
	public void setKakaoReceiveMessage(){
		// Opens the message-permission settings view. On success the player info is requested
		// again through JgetKakaoMyInfo, so native code gets refreshed data; on failure nothing is
		// sent to native code.
		N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable() {

			@Override
			public void run() {

				com.kakaogame.KGKakaoTalkMessage.showAllowMessageSettingView(ModooMarbleKakao.mModooMarble, new KGResultCallback<Boolean>() {
					@Override
					public void onResult(KGResult<Boolean> result) {
						if (result.isSuccess()) {
							boolean agree = result.getContent();
							JgetKakaoMyInfo();
						} else {
							int code = result.getCode();
						}
					}
				});
			}
		});


	}
	
	/**
	 * Linear search of the friend list by Kakao player id. Returns null when the list is not
	 * loaded or no friend matches. receiverId must be non-null, because equals is called on it.
	 */
	private com.kakaogame.KGPlayer getKakaoFriendInfo(String receiverId) {
		if(mKakaoAppBuddyList == null)
			return null;
		
		for(com.kakaogame.KGPlayer friendInfo : mKakaoAppBuddyList) {
			com.kakaogame.KGKakaoProfile kakaoAppProfile = (com.kakaogame.KGKakaoProfile) friendInfo.getIdpProfile();
			// 연결된 친구의 kakaoId 를 가져옴
			String friendKakaoAppId = kakaoAppProfile.getPlayerId();
			
			if(receiverId.equals(friendKakaoAppId))
				return friendInfo;
		}
		
		return null;
	}

    /**
     * Serializes the whole Result with Gson and passes the JSON and its length to native code. The
     * call is queued on the rendering thread, or runs inline if no surface view is set.
     */
    private void sendKakaoMessageResult(Result result) {


        Gson gson = new Gson();
        String json = gson.toJson(result);
        final boolean isSuccess = result.isSuccess();

        N2ZalvovanSCommon.getInstance().runOnRenderingThread(new Runnable() {
            @Override
            public void run() {
                N2ZalvovanSKakao.nativeKakaoSendMessage(isSuccess, json.toString(), json.toString().length());
            }
        });
    }
	
	@Override
	public void sendKakaoMessage(final String receiverId, final String templateID, final String parameter, final String message) {
		N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable() {
			@Override
			public void run() {

				com.kakaogame.KGPlayer friendInfo = getKakaoFriendInfo(receiverId);
				if(friendInfo == null) {			
                    // Code -4 marks a receiver not found in the friend list, and no SDK call is
                    // made.
                    Result result = new Result("N2AUTH_DOMAIN", -4, "friendInfo is null");
                    sendKakaoMessageResult(result);
					return;
				}
				
				com.kakaogame.KGKakaoProfile kakaoAppProfile = (com.kakaogame.KGKakaoProfile) friendInfo.getIdpProfile();
				Gson gson = new Gson();

				// message must be a JSON object of string values. For example, {"title":"hi"}
				// becomes a map with key title, and executeURL is then added with parameter as its
				// value.
				Type mapType = new TypeToken<Map<String, String>>() {}.getType();
				Map<String, String> params = gson.fromJson(message, mapType);
				params.put("executeURL", parameter);
				
				com.kakaogame.KGKakaoTalkMessage.sendNewGameMessage(kakaoAppProfile, templateID, params, new com.kakaogame.KGResultCallback<Boolean>() {
					@Override
					public void onResult(com.kakaogame.KGResult<Boolean> gpResult) {
						// SDK success maps to code 0 in N2AUTH_DOMAIN. SDK failures keep the SDK's
						// own code and message under KAKAO_DOMAIN, so native code can tell the two
						// sources apart.
						if(gpResult.isSuccess()) {
                            Result result = new Result("N2AUTH_DOMAIN", 0, "Success");
                            sendKakaoMessageResult(result);
						} else {
                            Result result = new Result("KAKAO_DOMAIN", gpResult.getCode(), gpResult.getMessage());
                            sendKakaoMessageResult(result);
						}
					}
				});
			}
		});
	}

    /**
     * Same delivery as sendKakaoMessageResult, used by the bitmap path.
     */
    private void sendKakaoMessageWithBitmapResult(Result result) {


        Gson gson = new Gson();
        String json = gson.toJson(result);
        final boolean isSuccess = result.isSuccess();

        N2ZalvovanSCommon.getInstance().runOnRenderingThread(new Runnable() {
            @Override
            public void run() {
                N2ZalvovanSKakao.nativeKakaoSendMessage(isSuccess, json.toString(), json.toString().length());
            }
        });
    }
	
	@Override
	public void sendKakaoMessageWithBitmap(final String receiverId, final String templateID, final String imagePath, final String parameter, final String message) {
		N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable() {
			@Override
			public void run() {

				// Decoding, PNG writing and upload run on a separate thread so file I/O does not
				// block the UI thread.
				new Thread(new Runnable() {
					@Override
					public void run() {
						com.kakaogame.KGPlayer friendInfo = getKakaoFriendInfo(receiverId);
						if(friendInfo == null) {
                            Result result = new Result("N2AUTH_DOMAIN", -4, "friendInfo is null");
                            sendKakaoMessageWithBitmapResult(result);
							return;
						}
						
						com.kakaogame.KGKakaoProfile kakaoAppProfile = (com.kakaogame.KGKakaoProfile) friendInfo.getIdpProfile();					
						if(kakaoAppProfile.isAllowedMessage() != true) {
                            Result result = new Result("N2AUTH_DOMAIN", -8, "message is not allowed");
                            sendKakaoMessageWithBitmapResult(result);
							return;
						}
						
						// Failures of this path use distinct codes: -8 when the receiver does not
						// take game messages, -5 when the file cannot be decoded, -6 when the PNG
						// cannot be written, and -7 when the upload fails.
						Bitmap bmp = BitmapFactory.decodeFile(imagePath);
						if(null == bmp) {
                            Result result = new Result("N2AUTH_DOMAIN", -5, "bitmap is null");
                            sendKakaoMessageWithBitmapResult(result);
							return;
						}
	
						FileOutputStream fOut = null;
	
						File externalCacheDir = ModooMarbleKakao.getContext().getExternalCacheDir();
	
						// If a cache directory object is returned but its folder does not exist, a
						// temp folder under the external files directory is used instead. A null
						// cache directory is kept, and File then resolves the name without a
						// parent.
						if(externalCacheDir != null
								&& !externalCacheDir.exists()) {
							//external cache 사용 불가능 -> external file dir 사용
							externalCacheDir = ModooMarbleKakao.getContext().getExternalFilesDir("temp");
						}
	
						// A timestamped name keeps each temporary image from overwriting earlier
						// ones.
						String templateFileName = "temp" + System.currentTimeMillis() + ".png";
						File tempFile = new File(externalCacheDir, templateFileName);
	
						try {
							fOut = new FileOutputStream(tempFile);
							// Quality 100 has no effect on the output, because PNG compression is
							// lossless.
							bmp.compress(Bitmap.CompressFormat.PNG, 100, fOut);
							fOut.flush();
							fOut.close();
						} catch (IOException e) {
							e.printStackTrace();
	
							// The partly written file is deleted and its stream closed before the
							// failure is reported.
							try {
								tempFile.delete();
								fOut.close();
							} catch(Exception ex) {}
	
                            Result result = new Result("N2AUTH_DOMAIN", -6, "fOut fail");
                            sendKakaoMessageWithBitmapResult(result);
							return;
						}
						

						com.kakaogame.KGKakaoTalk.uploadGameImage(tempFile, new com.kakaogame.KGResultCallback<String>() {
							
							@Override
							public void onResult(com.kakaogame.KGResult<String> gpResult) {
								if(gpResult.isSuccess()) {
									// The upload answers later, so the message is sent from here, with
									// the URL it gives.
									Gson gson = new Gson();
						
									Type mapType = new TypeToken<Map<String, String>>() {}.getType();
									Map<String, String> params = gson.fromJson(message, mapType);
									// The sender's nickname and the uploaded image URL fill template
									// placeholders next to the caller's own parameters.
									com.kakaogame.KGKakaoProfile senderKakaoAppProfile = (com.kakaogame.KGKakaoProfile) com.kakaogame.KGLocalPlayer.getCurrentPlayer().getIdpProfile();
									params.put("${sender_name}", senderKakaoAppProfile.getNickname());
									params.put("${first_image}", gpResult.getContent());
									params.put("executeURL", parameter);
						
									com.kakaogame.KGKakaoTalkMessage.sendNewGameMessage(kakaoAppProfile, templateID, params, new com.kakaogame.KGResultCallback<Boolean>() {

										@Override
										public void onResult(com.kakaogame.KGResult<Boolean> gpResult) {

											if(gpResult.isSuccess()) {
                                                Result result = new Result("N2AUTH_DOMAIN", 0, "Success");
                                                sendKakaoMessageWithBitmapResult(result);
											} else {
                                                Result result = new Result("KAKAO_DOMAIN", gpResult.getCode(), gpResult.getMessage());
                                                sendKakaoMessageWithBitmapResult(result);
											}
										}
									});
								} else {
                                    Result result = new Result("N2AUTH_DOMAIN", -7, "GameAPI.requestGameImageUpload fail");
                                    sendKakaoMessageWithBitmapResult(result);
								}
							}
						});
					}
				}).start();
			}
		});
	}

	/**
	 * Called when the profile lacks a nickname or thumbnail. It refreshes the local profile and,
	 * on success, asks for the player info again. On failure, native code gets a false flag and
	 * the message with length 32, the character count of "requestUpdateProfile - onFailure".
	 */
	private void failMyProfile() {

		com.kakaogame.KGIdpProfile.refreshLocalIdpProfile(new com.kakaogame.KGResultCallback<com.kakaogame.KGIdpProfile>() {
			@Override
			public void onResult(com.kakaogame.KGResult<com.kakaogame.KGIdpProfile> result) {
				if (result.isSuccess()) {
					N2ZalvovanSCommon.getInstance().runOnRenderingThread(new Runnable() {
						@Override
						public void run() {
							N2ZalvovanSKakao.JgetKakaoMyInfo();
						}
					});
				} else {
					N2ZalvovanSCommon.getInstance().runOnRenderingThread(new Runnable() {
						@Override
						public void run() {
							N2ZalvovanSKakao.nativeKakaoMyInfo(false, "requestUpdateProfile - onFailure", 32);
						}
					});
				}
			}
		});
	}
	
	/**
	 * A missing or empty nickname or thumbnail URL counts as an incomplete profile and goes
	 * through failMyProfile. Otherwise a new N2KakaoRequestMyProfile is serialized to JSON on the
	 * rendering thread and sent with a true flag.
	 */
	public void KakaoRequestMyProfileListeneronReceived(com.kakaogame.KGPlayer player) {
		if(player == null) {
			failMyProfile();
			return;
		}
		com.kakaogame.KGKakaoProfile kakao1Info = (com.kakaogame.KGKakaoProfile)player.getIdpProfile();
		String nickName = kakao1Info.getNickname();
		String profileImagePath = kakao1Info.getThumbnailImageUrl();
		if(player == null || nickName == null || nickName.equals("") || profileImagePath == null || profileImagePath.equals("")) {
			failMyProfile();
		}
		else {
			N2ZalvovanSCommon.getInstance().runOnRenderingThread(new Runnable() {
				@Override
				public void run() {
					N2KakaoRequestMyProfile requestMyProfile = new N2KakaoRequestMyProfile();
					
					Gson gson = new Gson();
					String json = gson.toJson(requestMyProfile);
					N2ZalvovanSKakao.nativeKakaoMyInfo(true, json.toString(), json.toString().length());
				}
			});
		}
	}
}
