package com.ralnomex.ModooMarbleKakao;

import android.content.Context;
import android.content.Intent;

import net.zalvovan.m.push.gcm.GCMIntentService;

public class GCMCustomIntentService extends GCMIntentService {
	/**
	 * GCM 푸시메시지를 받았을 때 호출된다. 푸시 메시지 정보의 내용이 담긴 intent 이다.
	 */
	@Override
	protected void onMessage(Context context, Intent intent) {
		super.onMessage(context, intent);
	}

	/**
	 * GCM 에 등록될 때 호출된다. 등록 ID 가 리턴된다.
	 *
	 * @param registrationId
	 *            GCM 등록 ID
	 */
	@Override
	protected void onRegistered(Context context, String registrationId) {
		super.onRegistered(context, registrationId);

		// The ID is forwarded only while the game activity's static instance exists. Otherwise
		// this callback does not pass it on.
		if (ModooMarbleKakao.mModooMarble != null) {
			ZalvovanSManager.getInstance(ModooMarbleKakao.mModooMarble).setRegistrationID(registrationId);
		}

	}

}
