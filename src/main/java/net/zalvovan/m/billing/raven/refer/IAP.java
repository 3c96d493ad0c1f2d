/*
 * Acts as the single entry point that game code calls for in-app purchases, and routes the
 * asynchronous results back to that code. Each static request checks its arguments and whether the
 * shared instance is ready, reports failures straight to the caller's listener, and otherwise
 * saves the listener on the shared instance before handing the work to the store-specific IIAP
 * built by createIAP. The store implementation later calls the static on* receivers, which look up
 * the same instance through get() and forward to the saved listener. createIAP must therefore run
 * before purchase, consume, remain and subscription calls. Separately, onSignedSession caches a
 * SKU summary in preferences, and onDeepLink drives a purchase through an optional
 * terms-of-service purchase-limit exchange before deeplinkPurchase runs the pay flow, guarded by a
 * static in-progress flag.
 */
package net.zalvovan.m.billing.raven.refer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.zalvovan.cache.NetworkExtensionCache;
import com.zalvovan.core.ActivityManager;
import com.zalvovan.core.ConfigurationImpl;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.plugin.IDeepLink;
import com.zalvovan.plugin.IRequest;
import com.zalvovan.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.zalvovan.m.billing.raven.IIAP;
import net.zalvovan.m.billing.raven.Purchase;
import net.zalvovan.m.billing.raven.helper.PreferencesManager;
import net.zalvovan.m.billing.raven.helper.Utility;
import net.zalvovan.m.billing.raven.impl.factory.IAPFactory;
import net.zalvovan.m.billing.raven.internal.CacheManager;
import net.zalvovan.m.billing.raven.internal.LogManager;
import net.zalvovan.m.billing.raven.listener.OnConsumeItemsListener;
import net.zalvovan.m.billing.raven.listener.OnFraudListener;
import net.zalvovan.m.billing.raven.listener.OnGetRemainTransactionsListener;
import net.zalvovan.m.billing.raven.listener.OnGetSubscriptionStatusListener;
import net.zalvovan.m.billing.raven.listener.OnIabBroadcastListener;
import net.zalvovan.m.billing.raven.listener.OnPurchaseListener;
import net.zalvovan.m.billing.raven.listener.OnReplaceSubscriptionListener;
import net.zalvovan.m.billing.raven.listener.OnReplaceSubscriptionsListener;
import net.zalvovan.m.billing.raven.listener.OnRestoreSubscriptionsListener;
import net.zalvovan.m.billing.raven.listener.OnSkuCustomListener;
import net.zalvovan.m.billing.raven.listener.OnSkuListener;
import net.zalvovan.m.billing.raven.listener.OnStartPurchaseListener;
import net.zalvovan.m.billing.raven.pay.PayEnvironment;
import net.zalvovan.m.billing.raven.pay.PayTransaction;
import net.zalvovan.m.billing.raven.pay.callback.OnPayCallback;
import net.zalvovan.m.billing.raven.pay.deeplink.IAPDeepLinkManager;
import net.zalvovan.m.billing.raven.pay.proxy.FraudProxy;
import net.zalvovan.m.billing.raven.sku.SkuManager;
import net.zalvovan.m.billing.raven.sku.SkuManagerFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * IAP(In App Purchase)을 이용한 아이템 결제 기능 
 * @hide
 */
@SuppressWarnings("unchecked")
public class IAP implements IDeepLink, IRequest {
	/**
	 * Monitor for the lazy creation in get(), so that concurrent first calls build only one
	 * theInstance.
	 */
	static final Object lock = new Object();
	/**
	 * The object that every static request and receiver reaches through get(). It is created on
	 * first use and then holds the store implementation, the store type and the per-operation
	 * listeners for the rest of the process.
	 */
	static IAP theInstance = null;

    public static final String TAG = "IAP";
	/**
	 * Returned by getVersion; createIAP sends it in the module version log and the constructor
	 * prints it.
	 */
	private static final String VERSION = "4.4.1.4300.1";
	
	/**
	 * The store-specific implementation that createIAP assigns from IAPFactory. It stays null
	 * until then, and each request checks it before delegating, reporting INITIALIZE_FAIL or a
	 * "Not createIAP." code while it is missing.
	 */
	private IIAP iap = null;
	/**
	 * The storeType string exactly as it was passed to createIAP. getStoreType returns it, and
	 * registerGooglePromoListener compares it case-insensitively with the GooglePlay type. It is
	 * assigned before the factory call, so it can be set while iap is still null.
	 */
	private String type = null;
	/**
	 * This field and the listener fields after it each keep only the listener from the latest call
	 * of their request; a second call overwrites the first. The matching static receiver forwards
	 * each result to whichever listener is stored at the moment the result arrives.
	 */
	private OnPurchaseListener purchaseListener = null;
	private OnGetRemainTransactionsListener getRemainTransactionListener = null;
	private OnConsumeItemsListener consumeListener = null;
	private OnReplaceSubscriptionListener replaceSubscriptionListener = null;
	private OnReplaceSubscriptionsListener replaceSubscriptionsListener = null;
	private OnStartPurchaseListener startPurchaseListener = null;
	private OnRestoreSubscriptionsListener restoreSubscriptionsListener = null;
	private OnGetSubscriptionStatusListener getSubscriptionStatusListener = null;
	/**
	 * Non-null only after registerGooglePromoListener has succeeded, and cleared by a successful
	 * unregister. onResume uses it as the switch for querying promotions, and onQueryPromotions
	 * calls it.
	 */
	private OnIabBroadcastListener promoListener = null;

	// deeplink
	private static int DEEPLINK_PURCHASE_NOT_RECEIVE = 97; // 구입하지 않은 사용자
	private static int DEEPLINK_PURCHASE_MAX_NUMBER = 98;  // 보유 최대수량
	private static int DEEPLINK_PURCHASE_AMOUNT_LIMIT = 99;  // 구매 제한 금액
	private static int DEEPLINK_PURCHASE_INSPECTION = 100;   // 점검중
	private static int DEEPLINK_PURCHASE_UNAVAILABLE_TIME = 102;  // 구매 가능 시간이 아님
	private static int DEEPLINK_PURCHASE_MAX_NUMBER_PURCHASE = 103;  // 구매 가능 최대 횟수
	/**
	 * The blocking progress dialog for the single deep link purchase that may run at a time.
	 * flagStartProgress creates and shows it, and flagEndProgress dismisses it.
	 */
	private static ProgressDialog mLoading;
	/**
	 * True while a deep link purchase is running. It is read and written only inside the two
	 * synchronized static flag methods, so checking it and setting it happen as one step.
	 */
	private static boolean mInProgress = false;
 
    /**
     * Purchase 모듈의 Singleton 객체 반환 
     * @return IAP 객체 
     */
    public static IAP getInstance() {
    	// The instance is built when IAPImpl is first loaded, so it is created on the first call
    	// here rather than when IAP itself loads. The static entry points in this class use get()
    	// and do not come through this method.
    	return IAPImpl.instance;
    }

	/**
	 * IAP 생성자
	 */
	private IAP() {
		// Private, so instances come only from the IAPImpl holder and from get(). Each
		// construction prints the plugin version.
		super();
		Log.i(TAG, "[Plug-in Version] IAP : " + getVersion());
	}

	@Override
	public void onCreatedSession() { }

	@Override
	public void onUpdatedSession(int result) { }

	@Override
	public void onInitializedSession() { }

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) { }

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) { }

	@Override
	public void onStop() { }

	@Override
	public void onPause() { }

	@Override
	public void onResume() {
    	// Each time the activity resumes, promotions are queried again, but only when a promo
    	// listener is registered and the store was created. Results then arrive at
    	// onQueryPromotions.
    	Context context = ActivityManager.getInstance().getApplicationContext();
    	IAP pur = IAP.get(context);
    	
    	if(pur != null && pur.iap != null) {
			if (pur.promoListener != null) {
				pur.iap.queryPromotions(context);
			}
    	}
	}

	/**
	 * Query Promotions 리시버 반환
	 * @param result
	 * @param purchases
	 */
	public static void onQueryPromotions(IAPResult result, List<Purchase> purchases) {
		// Fires receivedBroadcast once for each purchase returned, not once per query. For
		// example, three purchases give three calls, while an empty list, a null list or a failed
		// result gives none. The purchases themselves are not passed on.
		if (result.isSuccess() && purchases != null && purchases.size() > 0) {
			for(Purchase purchase: purchases) {
        		IAP pur = IAP.get(ActivityManager.getInstance().getApplicationContext());
				pur.promoListener.receivedBroadcast();
			}
		}
	}

	@Override
	public void onDestroy() { }

	@Override
	public void onConfigurationChanged(Configuration newConfig) { }

	/**
	 * Runs after sign-in. It asks for the "ALL" SKU list of the configured market and keeps a
	 * product code to display amount summary in the "ZalvovanS.IAP" preferences under
	 * "NM_IAP_SKU_LIST", so later readers can use the list without querying again.
	 */
	@Override
	public void onSignedSession() {
		String storeType = ConfigurationImpl.getInstance().getMarket();
		String worldId = SessionImpl.getInstance().getWorld();
		String characterId = NetworkExtensionCache.getInstance().get("NMCharacterID");
		
		// Without a configured market nothing is requested, and the cached list keeps its earlier
		// value.
		if (TextUtils.isEmpty(storeType)) {
			com.zalvovan.Log.w(TAG, "onSignedSession skuList fail. storeType is null or empty");
			return;
		}
		
		// The world and character ids are added only when they are non-empty, so the query is
		// narrowed to them only when the session knows them.
		SkuData skuData = new SkuData(storeType);
			skuData.setKindType("ALL");
			
			if (!TextUtils.isEmpty(worldId)) {
				skuData.setWorldId(worldId);
			}
			
			if (!TextUtils.isEmpty(characterId)) {
				skuData.setCharacterId(characterId);
			}
			
			
		final Context context = ActivityManager.getInstance().getApplicationContext();
		if (context != null) {
			// Takes the manager stored under the "NM_IAP_SKU_LIST" key, not a new one. It is
			// released under the same key once the callback finishes, so a later sign-in gets a
			// fresh manager.
			SkuManager skuManager = SkuManagerFactory.getInstance(context, "NM_IAP_SKU_LIST");
			skuManager.querySkuList(skuData.toJSONString(), new OnSkuListener() {
	        	@Override
	            public void onSkuList(IAPResult result, List<IAPSku> skuList) {
	        		com.zalvovan.Log.d(TAG, "onSkuList-" + result.getResponse());

					if (skuList != null) {
                        com.zalvovan.Log.d(TAG, "skulist count-" + skuList.size());
					}

					// On success with at least one SKU, each item becomes {"productCode",
					// "dispAmount"}. For example, two SKUs A and B are stored as the string
					// [{"productCode":"A","dispAmount":...},{"productCode":"B","dispAmount":...}].
					if (result.isSuccess() && skuList != null && skuList.size() > 0) {
						// skulist 길이 0 이상일 경우 - 저장
						try {
							JSONArray jsonArray = new JSONArray();
							
							for (IAPSku sku : skuList) {
								JSONObject jsonobject = new JSONObject();
									jsonobject.put("productCode", sku.getItemId());
									jsonobject.put("dispAmount", sku.getDispAmount());
									
								jsonArray.put(jsonobject);
								
								com.zalvovan.Log.d(TAG, sku.getItemId() + " : " + sku.getDispAmount());
							}

							// NM_IAP_SKU_LIST 길이가 0 이상일 때만 캐시 업데이트
							if (jsonArray.length() > 0) {
								PreferencesManager.update(context, "ZalvovanS.IAP", "NM_IAP_SKU_LIST", jsonArray.toString());
								com.zalvovan.Log.d(TAG, "new >> skulist stored > NM_IAP_SKU_LIST : " + PreferencesManager.read(context, "ZalvovanS.IAP", "NM_IAP_SKU_LIST"));
							}
						} 
						catch (JSONException e) {
							e.printStackTrace();
							// On a JSON failure the cached value is left as it was and the keyed
							// manager is released. The release at the end of the callback then
							// runs a second time for the same key.
							SkuManagerFactory.release("NM_IAP_SKU_LIST");
						}
					}
					// NM_IAP_SKU_LIST 캐시 갱신을 위해- error || (길이 0일 경우) 공백으로 업데이트
					else {
						// skulist null 일 경우 - 공백 처리.
						if (result.getResponse() == 1000 || 
								(result.isSuccess() && (skuList == null || skuList.size() == 0))) {
							// The cache is cleared to an empty string only for response 1000, or
							// for a success that returned no items. Any other failure keeps the
							// previously cached list instead of wiping it.
							PreferencesManager.update(context, "ZalvovanS.IAP", "NM_IAP_SKU_LIST", "");
							com.zalvovan.Log.d(TAG, "new >> skulist stored > NM_IAP_SKU_LIST : " + PreferencesManager.read(context, "ZalvovanS.IAP", "NM_IAP_SKU_LIST"));
						}
	                }
					// Runs for every response, so the keyed manager never outlives one query.
					SkuManagerFactory.release("NM_IAP_SKU_LIST");
				}
			});
		}
		else {
			com.zalvovan.Log.i(TAG, "onSignedSession skuList : Context is null");
		}
	}
	
	/**
	 * 현재 접속한 서버의 Zone을 반환 
	 * @return Zone 정보 
	 */
	public static String getZone() {
		// Read from the shared configuration, not stored by this class.
		return ConfigurationImpl.getInstance().getZone();
	}
	
	/**
	 * 현재 접속한 서버의 Zone을 설정 
	 * @param zoneName Zone Name
	 * @return 항상 true
	 */
	@Deprecated
	public static boolean setZone(String zoneName) {
		// Ignores zoneName and changes nothing; it returns true on every call.
		return true;
	}
	
	/**
	 * skuList() 호출 시 버전 및 네트워크 오류 발생 시 alert 노출여부 결정
	 * skuList() 호출 시 버전 및 네트워크 오류 발생 시 자동으로 alert을 노출하게 되지만 Plugin Developer가 alert을 직접 노출하고 싶은 경우 사용
	 * @param useAlert alert 사용 유무
	 */
	public static void setUseSkuAlert(boolean useAlert) {
		// Sets a flag in SkuManager that controls whether SKU queries show their own alert on
		// version or network errors.
		SkuManager.setUseAlert(useAlert);
	}
	
	/**
	 * 구매 관련 API를 이용하기 전에 클라이언트에서 상점별 초기화 진행 
	 * @param storeType 상점 종류
	 * @param useSkuAlert this param is deprecated
	 * @return 생성 여부 
	 */
	@Deprecated
	public static boolean createIAP(String storeType, boolean useSkuAlert) {
		// useSkuAlert is ignored; the call behaves exactly like createIAP(storeType).
		return createIAP(storeType);
	}

	/**
	 * IAP 생성
	 * @param storeType 상점 종류
	 * @return 생성 결과
	 */
	public static boolean createIAP(String storeType) {
		// Returns false, without creating anything, when there is no application context, when
		// storeType is null or empty, or when the factory returns null for that store. On success
		// the store implementation is initialized last, after the version logs.
		String params = "Parameters\nstoreType : " + storeType;

		com.zalvovan.Log.APICalled("boolean createIAP(String storeType)", params);
    	Context context = ActivityManager.getInstance().getApplicationContext();
    	
    	if (context == null) return false;
    	
    	IAP pur = IAP.get(context);
	
    	if (pur == null) 
    		return false;
    	
    	if (TextUtils.isEmpty(storeType))
    		return false;
    	
		// Assigned before the factory result is known. If the factory fails, type stays set while
		// iap is null, and getStoreType still returns null because it checks iap first.
		pur.type = storeType;
    	pur.iap = IAPFactory.create(storeType);
    	
    	if (pur.iap == null) 
    		return false;
    	
    	// The version logs need an activity, so they are skipped when none exists. Two logs are
    	// sent: one for this module and one for the store SDK, tagged "IAP_" plus the
    	// implementation's store type.
    	Activity activity = ActivityManager.getInstance().getActivity();
    	if (activity != null){
    		LogManager.sendVersionLog(activity, "IAP", getVersion(), ConfigurationImpl.getInstance().getGameCode());
    		LogManager.sendVersionLog(activity, "IAP_"+pur.iap.getStoreType(), pur.iap.getIapSdkVersion(), ConfigurationImpl.getInstance().getGameCode());
    	}
    	
    	// Store initialization runs only after iap was assigned, so receivers fired during it
    	// already find the instance set up.
    	pur.iap.createIAP();
  
		return true;
	}
	
	/**
	 * 사용자의 Storetype을 반환 
	 * @return storeType 현재 사용자의 storeType 
	 */
	public static String getStoreType() {
    	// Returns null until createIAP has succeeded, and returns type unchanged otherwise.
    	// Callers such as antiFraud and deeplinkPurchase use a null result to mean that no store
    	// was created.
    	Context context = ActivityManager.getInstance().getApplicationContext();
    	
    	if(context == null) return null;
    	
    	IAP pur = IAP.get(context);
    	
    	if(pur.iap == null) return null;
    	
    	if (pur.type == null) return null;
    	
    	return pur.type;
	}

	/**
	 * 남은 거래 내역 조회 
	 * @param listener GetRemainTransction 이벤트 핸들러 
	 */
	@Deprecated
	public static void getRemainTransactions(Context context, OnGetRemainTransactionsListener listener) {
		// The context argument is ignored; the application context from ActivityManager is used
		// instead.
		getRemainTransactions(listener);
	}

	/**
	 * 남은 거래 내역 조회 
	 * @param listener GetRemainTransction 이벤트 핸들러
	 */
	public static int getRemainTransactions(OnGetRemainTransactionsListener listener) {
		// Checks run in order: listener, context, created store. A null listener is only logged
		// and gets no callback. The later failures call the listener at once with a null list. A
		// non-OK return value therefore means no store request was made.
		String params = "Parameters\nlistener : " + listener;

		String method = "int getRemainTransactions(OnGetRemainTransactionsListener listener)";
		
		com.zalvovan.Log.APICalled(method, params);
		
		if(listener == null) {
			com.zalvovan.Log.e(TAG, method + " not called");
			IAPResult result = new IAPResult(IAPResult.IAPResponse.PARAMETER_INVALIDATE.getResponse(),
					IAPResult.IAPResponse.PARAMETER_INVALIDATE.getMessage() + " - Listener is null.");
			com.zalvovan.Log.APICallback(method, result.toString());
			return IAPResult.IAPResponse.PARAMETER_INVALIDATE.getResponse();
		}
		
		Context context = ActivityManager.getInstance().getApplicationContext();

		if(context == null) {
			com.zalvovan.Log.e(TAG, method + " not called");
			IAPResult result = new IAPResult(IAPResult.IAPResponse.PARAMETER_INVALIDATE.getResponse(),
					IAPResult.IAPResponse.PARAMETER_INVALIDATE.getMessage() + " - Context is null.");
			com.zalvovan.Log.APICallback(method, result.toString());
			listener.onGetRemainTransactions(result, null);
			return IAPResult.IAPResponse.PARAMETER_INVALIDATE.getResponse();
		}
		
		IAP pur = IAP.get(context);
		
		if(pur == null || pur.iap == null) {
			com.zalvovan.Log.e(TAG, method + " not called");
			IAPResult result = new IAPResult(IAPResult.IAPResponse.INITIALIZE_FAIL.getResponse(), "Initialize failed");
			com.zalvovan.Log.APICallback(method, result.toString());
			listener.onGetRemainTransactions(result, null);
			return IAPResult.IAPResponse.PARAMETER_INVALIDATE.getResponse();
		}
		
		// Stored so that onGetRemainTransactions can forward the store's answer. The listener is
		// also passed to the implementation itself.
		pur.getRemainTransactionListener = listener;
		pur.iap.getRemainTransactions(context, listener);
		// RESPONSE_OK means only that the request was handed to the store. The outcome arrives
		// later through the listener.
		return IAPResult.IAPResponse.RESPONSE_OK.getResponse();
	}

	/**
	 * 상품을 구매하기 위한 API
	 * @param activity 현재 activity
	 * @param purchaseData 구매 데이터
	 * @param listener 구매 결과 핸들러
	 */
	@Deprecated
	public static void purchase(Activity activity, PurchaseData purchaseData, OnPurchaseListener listener) {
		// The activity argument is ignored; purchase looks up the current activity itself.
		purchase(purchaseData, listener);
	}
	
	/**
	 * 상품을 구매하기 위한 API
	 * @param purchaseData 구매 데이터
	 * @param listener 구매 결과 핸들러
	 */
	public static int purchase(PurchaseData purchaseData, OnPurchaseListener listener) {
		// Checks run in order: listener, created store, current activity, purchaseData, then the
		// result code inside purchaseData. Every failure after the listener check is reported to
		// the listener with a null purchase before the code is returned.
		String params = "Parameters\nlistener : " + listener;
		String method = "int purchase(Activity activity, PurchaseData purchaseData, OnPurchaseListener listener)";

		// The fallback result for a nonzero purchaseData result that none of the listed cases
		// matches. Such a code is reported with the generic invalid-parameter message.
		IAPResult result = new IAPResult(IAPResult.IAPResponse.PARAMETER_INVALIDATE);

		com.zalvovan.Log.APICalled(method, params);
		
		Activity activity = ActivityManager.getInstance().getActivity();
		// The activity may be null here. get() still returns the shared instance and only skips
		// the ADID step.
		IAP pur = IAP.get(activity);
		
		if(listener == null) {
			com.zalvovan.Log.e(TAG, method + " not called");
			IAPResult r = new IAPResult(IAPResult.IAPResponse.PARAMETER_INVALIDATE.getResponse(),
					IAPResult.IAPResponse.PARAMETER_INVALIDATE.getMessage() + " - Listener is null.");
			com.zalvovan.Log.APICallback(method, r.toString());
			return IAPResult.IAPResponse.PARAMETER_INVALIDATE.getResponse();
		}
		
		if (pur == null || pur.iap == null) {
			com.zalvovan.Log.e(TAG, method + " not called");
			IAPResult r = new IAPResult(IAPResult.IAPResponse.INITIALIZE_FAIL.getResponse(), "Initialize failed");
			com.zalvovan.Log.APICallback(method, r.toString());
			listener.onPurchase(r, null);
			return IAPResult.IAPResponse.INITIALIZE_FAIL.getResponse();
		}

		if (activity == null) {
			com.zalvovan.Log.e(TAG, method + " not called");
			IAPResult r = new IAPResult(IAPResult.IAPResponse.PARAMETER_INVALIDATE.getResponse(),
					IAPResult.IAPResponse.PARAMETER_INVALIDATE.getMessage() + " - Activity is null.");
			com.zalvovan.Log.APICallback(method, r.toString());
			listener.onPurchase(r, null);
			return IAPResult.IAPResponse.PARAMETER_INVALIDATE.getResponse();
		}

		if (purchaseData == null) {
			com.zalvovan.Log.e(TAG, method + " not called");
			IAPResult r = new IAPResult(IAPResult.IAPResponse.PARAMETER_INVALIDATE.getResponse(),
					IAPResult.IAPResponse.PARAMETER_INVALIDATE.getMessage() + " - PurchaseData is null.");
			com.zalvovan.Log.APICallback(method, r.toString());
			listener.onPurchase(r, null);
			return IAPResult.IAPResponse.PARAMETER_INVALIDATE.getResponse();
		}

		// Zero means purchaseData was built without problems. Each listed nonzero code gets its
		// own message; for example, -9005 is reported as "productId is invalid". The store is
		// never called in this branch.
		if (purchaseData.getResult() != 0) {		//예외처리
			com.zalvovan.Log.e(TAG, method + " not called");

			switch(purchaseData.getResult()) {
				case -9999 :
					result = new IAPResult(IAPResult.IAPResponse.PARAMETER_INVALIDATE.getResponse(), IAPResult.IAPResponse.PARAMETER_INVALIDATE.getMessage() + " - JSON Exception has occured (PurchaseData.serverResponse).");
					break;
				case -9000 : 
					result = new IAPResult(IAPResult.IAPResponse.PARAMETER_INVALIDATE.getResponse(), IAPResult.IAPResponse.PARAMETER_INVALIDATE.getMessage() + " - PurchaseData.serverResponse is null.");
					break;
				case -9001 :
					result = new IAPResult(IAPResult.IAPResponse.PARAMETER_INVALIDATE.getResponse(), IAPResult.IAPResponse.PARAMETER_INVALIDATE.getMessage() + " - resCode is null.");
					break;
				case -9003 :
					result = new IAPResult(IAPResult.IAPResponse.PARAMETER_INVALIDATE.getResponse(), IAPResult.IAPResponse.PARAMETER_INVALIDATE.getMessage() + " - applicationId is invalid.");
					break;
				case -9005 :
					result = new IAPResult(IAPResult.IAPResponse.PARAMETER_INVALIDATE.getResponse(), IAPResult.IAPResponse.PARAMETER_INVALIDATE.getMessage() + " - productId is invalid.");
					break;
				case -9006 :
					result = new IAPResult(IAPResult.IAPResponse.PARAMETER_INVALIDATE.getResponse(), IAPResult.IAPResponse.PARAMETER_INVALIDATE.getMessage() + " - productTypeCd is invalid.");
					break;
			}

			com.zalvovan.Log.APICallback(method, result.toString());
			listener.onPurchase(result, null);
			return IAPResult.IAPResponse.PARAMETER_INVALIDATE.getResponse();
		}

		// The request log is sent before the hand-off, so it is recorded even if the store fails
		// at once.
		LogManager.sendPurchaseRequestLog(ActivityManager.getInstance().getApplicationContext(), purchaseData);

    	com.zalvovan.Log.d(TAG, "purchase : " + purchaseData.toJSONString());
    	// Saved so that the onPurchase receiver can reach this caller. The store gets the JSON
    	// form of purchaseData and its transaction id.
    	pur.purchaseListener = listener;
    	pur.iap.purchase(activity, purchaseData.toJSONString(), purchaseData.getTransactionId(), listener);
    	return IAPResult.IAPResponse.RESPONSE_OK.getResponse();
	}


	/**
	 * 구매 완료한 상품의 정보를 이통사 결제의 경우 서버에 지급 완료한 이후 시점에 스토어에도 같이 알려주어서 다시 재구매가 가능 하도록 함 
	 * @param context 현재 context 
	 * @param consumeData 컨슘 데이터
	 * @param listener 컨슘 결과 핸들러
	 */
	@Deprecated
	public static void consumeItems(Context context, ConsumeData consumeData, OnConsumeItemsListener listener) {
		// The context argument is ignored; the application context is used instead.
		consumeItems(consumeData, listener);
	}
	
	/**
	 * 구매 완료한 상품의 정보를 이통사 결제의 경우 서버에 지급 완료한 이후 시점에 스토어에도 같이 알려주어서 다시 재구매가 가능 하도록 함 
	 * @param consumeData 컨슘 데이터
	 * @param listener 컨슘 결과 핸들러
	 */
	public static int consumeItems(ConsumeData consumeData, OnConsumeItemsListener listener) {
		// Checks run in order: listener, created store, context, consumeData, then the result
		// code. The created-store check comes before the context check, unlike in
		// getRemainTransactions.
		com.zalvovan.Log.APICalled("int consumeItems(ConsumeData consumeData, OnConsumeItemsListener listener)", "Parameters\nlistener : " + listener);
		Context context = ActivityManager.getInstance().getApplicationContext();
		IAP pur = IAP.get(context);
		// The fallback result for a nonzero consumeData result that no listed case matches.
		IAPResult result = new IAPResult(IAPResult.IAPResponse.PARAMETER_INVALIDATE.getResponse(),
										 IAPResult.IAPResponse.PARAMETER_INVALIDATE.getMessage());
		
		if(listener == null) {
			com.zalvovan.Log.e(TAG, "int consumeItems(ConsumeData consumeData, OnConsumeItemsListener listener)" + " not called");
			IAPResult r = new IAPResult(IAPResult.IAPResponse.PARAMETER_INVALIDATE.getResponse(),
										IAPResult.IAPResponse.PARAMETER_INVALIDATE.getMessage() + " - Listener is null.");
			com.zalvovan.Log.APICallback("int consumeItems(ConsumeData consumeData, OnConsumeItemsListener listener)", r.toString());
			return IAPResult.IAPResponse.PARAMETER_INVALIDATE.getResponse();
		}

		if (pur == null || pur.iap == null) {
			com.zalvovan.Log.e(TAG, "int consumeItems(ConsumeData consumeData, OnConsumeItemsListener listener)" + " not called");
			IAPResult r = new IAPResult(IAPResult.IAPResponse.INITIALIZE_FAIL.getResponse(), "Initialize failed");
			com.zalvovan.Log.APICallback("int consumeItems(ConsumeData consumeData, OnConsumeItemsListener listener)", r.toString());
			listener.onConsumeItems(r);
			return IAPResult.IAPResponse.INITIALIZE_FAIL.getResponse();
		}

		if (context == null) {
			com.zalvovan.Log.e(TAG, "int consumeItems(ConsumeData consumeData, OnConsumeItemsListener listener)" + " not called");
			IAPResult r = new IAPResult(IAPResult.IAPResponse.PARAMETER_INVALIDATE.getResponse(),
					IAPResult.IAPResponse.PARAMETER_INVALIDATE.getMessage() + " - Context is null.");
			com.zalvovan.Log.APICallback("int consumeItems(ConsumeData consumeData, OnConsumeItemsListener listener)", r.toString());
			listener.onConsumeItems(r);
			return IAPResult.IAPResponse.PARAMETER_INVALIDATE.getResponse();
		}

		if (consumeData == null) {
			com.zalvovan.Log.e(TAG, "int consumeItems(ConsumeData consumeData, OnConsumeItemsListener listener)" + " not called");
			IAPResult r = new IAPResult(IAPResult.IAPResponse.PARAMETER_INVALIDATE.getResponse(),
										IAPResult.IAPResponse.PARAMETER_INVALIDATE.getMessage() + " - ConsumeData is null.");
			com.zalvovan.Log.APICallback("int consumeItems(ConsumeData consumeData, OnConsumeItemsListener listener)", r.toString());
			listener.onConsumeItems(r);
			return IAPResult.IAPResponse.PARAMETER_INVALIDATE.getResponse();
		}

		// The result code is checked only when consumeData reports isPurchase(); otherwise it is
		// passed on as it is. Codes -8 and -7 both mean "Nothing to consume", and any unlisted
		// nonzero code gets the generic message.
		if (consumeData.isPurchase() && consumeData.getResult() != 0) {		//예외처리
			com.zalvovan.Log.e(TAG, "int consumeItems(ConsumeData consumeData, OnConsumeItemsListener listener)" + " not called");

			switch(consumeData.getResult()) {
				case -9999:
					result = new IAPResult(IAPResult.IAPResponse.PARAMETER_INVALIDATE.getResponse(),
							IAPResult.IAPResponse.PARAMETER_INVALIDATE.getMessage() + " - JSON Exception has occured (ConsumeData.serverResponse).");
					break;
				case -9000:
					result = new IAPResult(IAPResult.IAPResponse.PARAMETER_INVALIDATE.getResponse(),
							IAPResult.IAPResponse.PARAMETER_INVALIDATE.getMessage() + " - ConsumeData.serverResponse is null.");
					break;
				case -8:
				case -7:
					result = new IAPResult(IAPResult.IAPResponse.PARAMETER_INVALIDATE.getResponse(),
							IAPResult.IAPResponse.PARAMETER_INVALIDATE.getMessage() + " - Nothing to consume");
					break;
			}

			com.zalvovan.Log.APICallback("int consumeItems(ConsumeData consumeData, OnConsumeItemsListener listener)", result.toString());
			listener.onConsumeItems(result);
			return IAPResult.IAPResponse.PARAMETER_INVALIDATE.getResponse();
		}

    	// Saved so that onConsumeItems can forward the store's answer to this caller.
    	pur.consumeListener = listener;
    	com.zalvovan.Log.d(TAG, "consumeItems");
    	pur.iap.consumeItems(context, consumeData, listener);
		return IAPResult.IAPResponse.RESPONSE_OK.getResponse();
	}
	
	/**
	 * 현재 구매 가능한 상품의 리스트를 획득 
	 * @param context 현재 context
	 * @param skuData Sku 데이터
	 * @param listener SkuList 이벤트 핸들러
	 */
	@Deprecated
	public static void skuList(Context context, SkuData skuData, OnSkuListener listener) {
		// The context argument is ignored.
		skuList(skuData, listener);
	}
	
	/**
	 * 현재 구매 가능한 상품의 리스트를 획득 
	 * @param skuData Sku 데이터
	 * @param listener SkuList 이벤트 핸들러
	 */
	public static int skuList(SkuData skuData, OnSkuListener listener) {
		// Does not need createIAP. It needs only a listener, a context and skuData. A null
		// listener is only logged; the other failures call onSkuList with a null list.
		com.zalvovan.Log.APICalled("int skuList(SkuData skuData, OnSkuListener listener)", "Parameters\nlistener : " + listener);
		Context context = ActivityManager.getInstance().getApplicationContext();

		if(listener == null) {
			com.zalvovan.Log.e(TAG, "int skuList(SkuData skuData, OnSkuListener listener)" + " not called");
			IAPResult r = new IAPResult(IAPResult.IAPResponse.PARAMETER_INVALIDATE.getResponse(),
									    IAPResult.IAPResponse.PARAMETER_INVALIDATE.getMessage() + " - Listener is null.");
			com.zalvovan.Log.APICallback("int skuList(SkuData skuData, OnSkuListener listener)", r.toString());
			return IAPResult.IAPResponse.PARAMETER_INVALIDATE.getResponse();
		}

		if (context == null) {
			com.zalvovan.Log.e(TAG, "int skuList(SkuData skuData, OnSkuListener listener)" + " not called");
			IAPResult r = new IAPResult(IAPResult.IAPResponse.PARAMETER_INVALIDATE.getResponse(),
										IAPResult.IAPResponse.PARAMETER_INVALIDATE.getMessage() + " - Context is null.");
			com.zalvovan.Log.APICallback("int skuList(SkuData skuData, OnSkuListener listener)", r.toString());
			listener.onSkuList(r, null);
			return IAPResult.IAPResponse.PARAMETER_INVALIDATE.getResponse();
		}

		if (skuData == null) {
			com.zalvovan.Log.e(TAG, "int skuList(SkuData skuData, OnSkuListener listener)" + " not called");
			IAPResult r = new IAPResult(IAPResult.IAPResponse.PARAMETER_INVALIDATE.getResponse(),
					                    IAPResult.IAPResponse.PARAMETER_INVALIDATE.getMessage() + " - SkuData is null.");
			com.zalvovan.Log.APICallback("int skuList(SkuData skuData, OnSkuListener listener)", r.toString());
			listener.onSkuList(r, null);
			return IAPResult.IAPResponse.PARAMETER_INVALIDATE.getResponse();
		}

    	com.zalvovan.Log.d(TAG, "skuList :" + skuData.toJSONString());
    	// A new manager for each call, unlike the keyed one that onSignedSession shares and
    	// releases. Overlapping calls therefore do not share state.
    	SkuManager skuManager = SkuManagerFactory.newInstance(context);
    	skuManager.querySkuList(skuData.toJSONString(), listener);
    	return IAPResult.IAPResponse.RESPONSE_OK.getResponse();
	}

	/**
	 * 소비성 상품등의 구매기록으로 대표적으로 게임내 재화를 구매하고 사용할때 여러 결제 문제를 방지하기 위한 이상거래 탐지 방지
	 * @param activity 현재 activity
	 * @param transactionData 거래 데이터
	 * @param listener 이상거래 결과 핸들러
	 */
	@Deprecated
	public static void antiFraud(Activity activity, TransactionData transactionData, OnFraudListener listener) {
		// The activity argument is ignored; the current activity is looked up instead.
		antiFraud(transactionData, listener);
	}

	/**
	 * 소비성 상품등의 구매기록으로 대표적으로 게임내 재화를 구매하고 사용할때 여러 결제 문제를 방지하기 위한 이상거래 탐지 방지
	 * @param transactionData 거래 데이터
	 * @param listener 이상거래 결과 핸들러
	 */
	public static int antiFraud(TransactionData transactionData, OnFraudListener listener) {
		// Needs a listener and a current activity but not a created store. When transactionData is
		// null, a default one is built from the store type. The check fails only when both the
		// data and the store type are missing.
		String params = "Parameters\nlistener : " + listener;

		com.zalvovan.Log.APICalled("int antiFraud(TransactionData transactionData, OnFraudListener listener)", params);
		Activity activity = ActivityManager.getInstance().getActivity();
		
		if(listener == null) {
			com.zalvovan.Log.e(TAG, "int antiFraud(TransactionData transactionData, OnFraudListener listener)" + " not called");
			IAPResult r = new IAPResult(IAPResult.IAPResponse.PARAMETER_INVALIDATE.getResponse(),
										IAPResult.IAPResponse.PARAMETER_INVALIDATE.getMessage() + " - Listener is null.");
			com.zalvovan.Log.APICallback("int antiFraud(TransactionData transactionData, OnFraudListener listener)", r.toString());
			return IAPResult.IAPResponse.PARAMETER_INVALIDATE.getResponse();
		}
		
		if (activity == null) {
			com.zalvovan.Log.e(TAG, "int antiFraud(TransactionData transactionData, OnFraudListener listener)" + " not called");
			IAPResult r = new IAPResult(IAPResult.IAPResponse.PARAMETER_INVALIDATE.getResponse(),
										IAPResult.IAPResponse.PARAMETER_INVALIDATE.getMessage() + " - Activity is null.");
			com.zalvovan.Log.APICallback("int antiFraud(TransactionData transactionData, OnFraudListener listener)", r.toString());
			listener.onFraud(r);
			return IAPResult.IAPResponse.PARAMETER_INVALIDATE.getResponse();
		}
		
		if (getStoreType() == null && transactionData == null) {
			com.zalvovan.Log.e(TAG, "int antiFraud(TransactionData transactionData, OnFraudListener listener)" + " not called");
			IAPResult r = new IAPResult(IAPResult.IAPResponse.PARAMETER_INVALIDATE.getResponse(),
										IAPResult.IAPResponse.PARAMETER_INVALIDATE.getMessage() + " - TransactionData is null.");
			com.zalvovan.Log.APICallback("int antiFraud(TransactionData transactionData, OnFraudListener listener)", r.toString());
			listener.onFraud(r);
			return IAPResult.IAPResponse.PARAMETER_INVALIDATE.getResponse();
		}
		
		// For example, with createIAP("googleplay") done and a null argument, the request carries
		// a TransactionData whose only value is the market.
		if (getStoreType() != null && transactionData == null)
			transactionData = new TransactionData(getStoreType());
		
    	com.zalvovan.Log.d(TAG, "antiFraud :" + transactionData.toJSONString());
    	// The proxy opens the fraud-check view and reports to the listener. The return value only
    	// says that it was launched.
    	FraudProxy.newInstance().launchFraudView(activity, transactionData, listener);
		return IAPResult.IAPResponse.RESPONSE_OK.getResponse();
	}

    /**
     * Subs Replace API
     * @param activity
     * @param oldSubsItem
     * @param newSubsItem
     * @param listener
     */
	@Deprecated
    public static void replaceSubscription(Activity activity, String oldSubsItem, String newSubsItem, OnReplaceSubscriptionListener listener) {
		// Puts the two item ids under the "oldSku" and "newSku" keys that replaceSubscriptions
		// reads, then delegates to it.
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("oldSku", oldSubsItem);
		param.put("newSku", newSubsItem);
		replaceSubscriptions(param, null);
    }

	@Deprecated
	public static int replaceSubscription(String oldSubsItem, String newSubsItem, OnReplaceSubscriptionListener listener) {
		// Same map as the activity overload, and it returns whatever replaceSubscriptions returns.
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("oldSku", oldSubsItem);
		param.put("newSku", newSubsItem);
		return replaceSubscriptions(param, null);
	}

    /**
     * Subs Replace API
     * @param skus
     * @param listener
     * @return
     */
    public static int replaceSubscriptions(Map<String, Object> skus, OnReplaceSubscriptionsListener listener) {
    	// The caller passes item ids under "oldSku" and "newSku", plus an optional Integer
    	// "prorationMode". The ids are checked, translated to store product ids through the cached
    	// SKU lists, and sent to the store under both forms.
    	String params = "Parameters\nskus : " + skus + ", listener : " + listener;
    	String method = "int replaceSubscriptions(Map<String, Object> skus, OnReplaceSubscriptionsListener listener)";
		com.zalvovan.Log.APICalled(method, params);

		IAPResult result = new IAPResult(IAPResult.IAPResponse.PARAMETER_INVALIDATE);

		com.zalvovan.Log.APICalled(method, params);
		Activity activity = ActivityManager.getInstance().getActivity();
		IAP pur = IAP.get(activity);

		if(listener == null) {
			com.zalvovan.Log.e(TAG, method + " not called");
			IAPResult r = new IAPResult(IAPResult.IAPResponse.PARAMETER_INVALIDATE.getResponse(),
					IAPResult.IAPResponse.PARAMETER_INVALIDATE.getMessage() + " - Listener is null.");
			com.zalvovan.Log.APICallback(method, r.toString());
			return IAPResult.IAPResponse.PARAMETER_INVALIDATE.getResponse();
		}

		// Errors from here on reach the listener with an empty map. The specific codes are on the
		// result, while the return value is a coarser code.
		if (skus == null) {
			result = new IAPResult(-8623122, "skus is null.");
			com.zalvovan.Log.APICallback(method, result.toString());
			listener.onReplaceSubscriptions(result, new HashMap<String, Object>());
			return IAPResult.IAPResponse.PARAMETER_INVALIDATE.getResponse();
		}

		String oldItemId;
		String oldSku = null;
		// The value must be exactly of class String. A subclass or a CharSequence with the same
		// text is rejected with -8623123, as is a missing key.
		Object tmp = skus.get("oldSku");
		if (tmp != null) {
			oldItemId = tmp.toString();
	        if (tmp.getClass() != String.class) {
				result = new IAPResult(-8623123, "oldSku is invalid.");
				com.zalvovan.Log.APICallback(method, result.toString());
				listener.onReplaceSubscriptions(result, new HashMap<String, Object>());
				return IAPResult.IAPResponse.PARAMETER_INVALIDATE.getResponse();
	        }
		}
		else {
			result = new IAPResult(-8623123, "oldSku is invalid.");
			com.zalvovan.Log.APICallback(method, result.toString());
			listener.onReplaceSubscriptions(result, new HashMap<String, Object>());
			return IAPResult.IAPResponse.PARAMETER_INVALIDATE.getResponse();
		}

		String newItemId;
		String newSku = null;
		tmp = skus.get("newSku");
		if (tmp != null) {
			newItemId = tmp.toString();
			if (tmp.getClass() != String.class) {
				result = new IAPResult(-8623124, "newSku is invalid.");
				com.zalvovan.Log.APICallback(method, result.toString());
				listener.onReplaceSubscriptions(result, new HashMap<String, Object>());
				return IAPResult.IAPResponse.PARAMETER_INVALIDATE.getResponse();
			}
		}
		else {
			result = new IAPResult(-8623124, "newSku is invalid.");
			com.zalvovan.Log.APICallback(method, result.toString());
			listener.onReplaceSubscriptions(result, new HashMap<String, Object>());
			return IAPResult.IAPResponse.PARAMETER_INVALIDATE.getResponse();
		}

		// A missing activity, and a missing sign-in just below it, are reported to the listener,
		// but the return value is RESPONSE_OK.
		if (activity == null) {
			com.zalvovan.Log.e(TAG, method + " not called");
			IAPResult r = new IAPResult(-8623003,
					"Activity is null.");
			com.zalvovan.Log.APICallback(method, r.toString());
			listener.onReplaceSubscriptions(r, new HashMap<String, Object>());
			return IAPResult.IAPResponse.RESPONSE_OK.getResponse();
		}

		// An empty game token is treated as not signed in.
		if (TextUtils.isEmpty(SessionImpl.getInstance().getGameToken())) {
			com.zalvovan.Log.e(TAG, method + " not called");
			IAPResult r = new IAPResult(-8623001,
					"Not signed in.");
			com.zalvovan.Log.APICallback(method, r.toString());
			listener.onReplaceSubscriptions(r, new HashMap<String, Object>());
			return IAPResult.IAPResponse.RESPONSE_OK.getResponse();
		}

		if (pur == null || pur.iap == null) {
			com.zalvovan.Log.e(TAG, method + " not called");
			IAPResult r = new IAPResult(-8623121,
					"Not createIAP.");
			com.zalvovan.Log.APICallback(method, r.toString());
			listener.onReplaceSubscriptions(r, new HashMap<String, Object>());
			return IAPResult.IAPResponse.INITIALIZE_FAIL.getResponse();
		}

    	// Only the googleplay market is accepted, compared without regard to case. Any other
    	// created store gets NO_SUPPORTED_API.
    	if(!getStoreType().equalsIgnoreCase("googleplay")){
			com.zalvovan.Log.e(TAG, method + " not called");
    		IAPResult r = new IAPResult(-8623124, "This API is not supported in this market.");
			com.zalvovan.Log.APICallback(method, r.toString());
			listener.onReplaceSubscriptions(r, new HashMap<String, Object>());
    		return IAPResult.IAPResponse.NO_SUPPORTED_API.getResponse();
    	}

		// The "skulist" cache is searched first. If nothing is cached there, the call ends with
		// -8623130 and returns 0, without trying the sign-in cache.
		List<IAPSku> skuList = CacheManager.loadSkuList(activity.getApplicationContext(), "skulist", "googleplay");
		if (skuList == null) {
			com.zalvovan.Log.d(TAG, "IAP does not have sku information. - skuList is null");
			listener.onReplaceSubscriptions(new IAPResult(-8623130, "IAP does not have sku information."), new HashMap<String, Object>());
			return 0;
		}

		// Item ids match without regard to case. If several entries match, the last one's product
		// id wins.
		for (IAPSku iapSku : skuList) {
			if(iapSku.getItemId().equalsIgnoreCase(oldItemId)) {
				oldSku = iapSku.getProductId();
			}

			if(iapSku.getItemId().equalsIgnoreCase(newItemId)) {
				newSku = iapSku.getProductId();
			}
		}

		// When either product id is still empty, the "skulist_signIn" cache is searched too. Ids
		// already found are not reset, so an old id from the first list and a new id from the
		// second can be combined.
		if (TextUtils.isEmpty(oldSku) || TextUtils.isEmpty(newSku)) {
			skuList.clear();
			skuList = CacheManager.loadSkuList(activity.getApplicationContext(), 
					"skulist_signIn", "googleplay");
			if (skuList != null) {
				for (IAPSku iapSku : skuList) {
					if(iapSku.getItemId().equalsIgnoreCase(oldItemId)) {
						oldSku = iapSku.getProductId();
					}

					if(iapSku.getItemId().equalsIgnoreCase(newItemId)) {
						newSku = iapSku.getProductId();
					}
				}
			}

			// After both caches, a missing product id ends the call with -8623130 and a return of
			// 0.
			if (TextUtils.isEmpty(oldSku) || TextUtils.isEmpty(newSku)) {
				com.zalvovan.Log.d(TAG, "IAP does not have sku information.");
    			listener.onReplaceSubscriptions(new IAPResult(-8623130, "IAP does not have sku information."), new HashMap<String, Object>());
				return 0;
			}
		}

		Map<String, Object> sku = new HashMap<String, Object>();
		// Must be exactly of class Integer; for example, a Long 1L is rejected with -8623125. When
		// the key is absent, no proration mode is sent.
		if (skus.get("prorationMode") != null) {
	        if (skus.get("prorationMode").getClass() != Integer.class) {
				result = new IAPResult(-8623125, "prorationMode is invalid.");
				com.zalvovan.Log.APICallback(method, result.toString());
				listener.onReplaceSubscriptions(result, new HashMap<String, Object>());
				return IAPResult.IAPResponse.PARAMETER_INVALIDATE.getResponse();
	        }
			sku.put("prorationMode", skus.get("prorationMode"));
		}
		// The store receives the resolved product ids as oldSku and newSku, together with the
		// original item ids for its own reporting.
		sku.put("oldSku", oldSku);
		sku.put("newSku", newSku);
		sku.put("oldSkuItemId", oldItemId);
		sku.put("newSkuItemId", newItemId);
    	pur.replaceSubscriptionsListener = listener;
    	pur.iap.replaceSubscriptions(activity, sku, listener);
    	return IAPResult.IAPResponse.RESPONSE_OK.getResponse();
    }

	/**
	 * 게임 내 판매 중인 아이템 정보 + 게임사가 정의한 커스텀 정보를 각 상점에서 문서를 받은 형태로 사용할수 있습니다.
	 * @param context 현재 context
	 * @param skuData Sku 데이터
	 * @param listener SkuListCustom 이벤트 핸들러
	 */
	@Deprecated
	public static void skuListCustom(Context context, SkuData skuData, OnSkuCustomListener listener) {
		// Unlike skuList, a non-null context argument is used as given, and the application
		// context is only a fallback. It returns nothing, so every outcome arrives through the
		// listener.
		String params = "Parameters\nlistener : " + listener;
		String method = "void skuListCustom(Context context, SkuData skuData, OnSkuCustomListener listener)";

		com.zalvovan.Log.APICalled(method, params);
		
		if(listener == null) {
			com.zalvovan.Log.e(TAG, method + " not called");
			IAPResult r = new IAPResult(IAPResult.IAPResponse.PARAMETER_INVALIDATE.getResponse(),
										IAPResult.IAPResponse.PARAMETER_INVALIDATE.getMessage() + " - Listener is null.");
			com.zalvovan.Log.APICallback(method, r.toString());
			return;
		}

		if(context == null)
			context = ActivityManager.getInstance().getApplicationContext();
		
		if (context == null) {
			com.zalvovan.Log.e(TAG, method + " not called");
			IAPResult r = new IAPResult(IAPResult.IAPResponse.PARAMETER_INVALIDATE.getResponse(),
										IAPResult.IAPResponse.PARAMETER_INVALIDATE.getMessage() + " - Context is null.");
			com.zalvovan.Log.APICallback(method, r.toString());
			listener.onSkuListCustom(r, null);
			return;
		}
		
		if (skuData == null) {
			com.zalvovan.Log.e(TAG, method + " not called");
			IAPResult r = new IAPResult(IAPResult.IAPResponse.PARAMETER_INVALIDATE.getResponse(),
										IAPResult.IAPResponse.PARAMETER_INVALIDATE.getMessage() + " - SkuData is null.");
			com.zalvovan.Log.APICallback(method, r.toString());
			listener.onSkuListCustom(r, null);
			return;
		}
		
    	com.zalvovan.Log.d(TAG, "skuListCustom :" + skuData.toJSONString());

    	// A fresh manager is used, the same as in skuList, but the request is the custom query.
    	SkuManager skuManager = SkuManagerFactory.newInstance(context);
    	skuManager.querySkuListCustom(skuData.toJSONString(), listener);
	}

	@Deprecated
    public static boolean setStartPurchaseListener(OnStartPurchaseListener listener) {
    	// Returns false and keeps the previous listener when the new one is null. The stored
    	// listener is called from onStartPurchase.
    	IAP pur = IAP.get(ActivityManager.getInstance().getApplicationContext());
    	
    	if (listener == null || pur == null)
    		return false;
    	pur.startPurchaseListener = listener;
    	
    	return true;
    }


	@Deprecated
    public static boolean registerGooglePromoListener(Context context, OnIabBroadcastListener listener) {
        // The context argument is ignored.
        return registerGooglePromoListener(listener);
    }

    /**
     * Promotion 받은 결과 등록
     * @param listener Promotion 결과 핸들러
     */
    public static boolean registerGooglePromoListener(OnIabBroadcastListener listener) {
    	// Registers only after a store was created whose type is GooglePlay, compared without
    	// regard to case. The store implementation decides success, and only a success stores the
    	// listener. From then on onResume queries promotions.
    	Context context = ActivityManager.getInstance().getApplicationContext();
    	IAP pur = IAP.get(context);

		if (listener == null || pur == null || TextUtils.isEmpty(pur.type)
				|| !pur.type.equalsIgnoreCase(StoreType.GooglePlay.getType())) return false;
    	
    	boolean bResult = pur.iap.registerGooglePromoListener(listener);
    	if (bResult)
    		pur.promoListener = listener;
    	
        return bResult;
    }
    

    /**
     * Promotion Listener 해제
     * @param context 현재 activity
     */
	@Deprecated
    public static void unregisterGooglePromoListener(Context context) {
        unregisterGooglePromoListener();
    }

    /**
     * Promotion Listener 해제
     */
    public static boolean unregisterGooglePromoListener() {
    	// A successful unregister clears promoListener, which stops the promotion queries in
    	// onResume. On failure the old listener stays stored.
    	Context context = ActivityManager.getInstance().getApplicationContext();
    	IAP pur = IAP.get(context);
    	
		boolean bResult = pur.iap.unregisterGooglePromoListener();
		if (bResult)
			pur.promoListener = null;

        return bResult;
    }

	/**
	 * 구독서비스 복구
	 * @param listener RestoreSubscriptions 이벤트 핸들러
	 */
	public static int restoreSubscriptions(OnRestoreSubscriptionsListener listener) {
		// Same pattern as getSubscriptionStatus, with codes in the -8622xxx range. The activity
		// and sign-in failures call the listener with an empty list but return RESPONSE_OK, while
		// a missing store returns INITIALIZE_FAIL.
		String params = "Parameters\nlistener : " + listener;
		String method = "int restoreSubscriptions(OnRestoreSubscriptionsListener listener)";
		IAPResult result = new IAPResult(IAPResult.IAPResponse.PARAMETER_INVALIDATE);

		com.zalvovan.Log.APICalled(method, params);
		
		Activity activity = ActivityManager.getInstance().getActivity();
		IAP pur = IAP.get(activity);
		
		if(listener == null) {
			com.zalvovan.Log.e(TAG, method + " not called");
			IAPResult r = new IAPResult(IAPResult.IAPResponse.PARAMETER_INVALIDATE.getResponse(),
										IAPResult.IAPResponse.PARAMETER_INVALIDATE.getMessage() + " - Listener is null.");
			com.zalvovan.Log.APICallback(method, r.toString());
			return IAPResult.IAPResponse.PARAMETER_INVALIDATE.getResponse();
		}

		if (activity == null) {
			com.zalvovan.Log.e(TAG, method + " not called");
			IAPResult r = new IAPResult(-8622003,
					"Activity is null.");
			com.zalvovan.Log.APICallback(method, r.toString());
			listener.onRestoreSubscriptions(r, new ArrayList<Map<String, Object>>());
			return IAPResult.IAPResponse.RESPONSE_OK.getResponse();
		}

		if (TextUtils.isEmpty(SessionImpl.getInstance().getGameToken())) {
			com.zalvovan.Log.e(TAG, method + " not called");
			IAPResult r = new IAPResult(-8622001,
					"Not signed in.");
			com.zalvovan.Log.APICallback(method, r.toString());
			listener.onRestoreSubscriptions(r, new ArrayList<Map<String, Object>>());
			return IAPResult.IAPResponse.RESPONSE_OK.getResponse();
		}

		if (pur == null || pur.iap == null) {
			com.zalvovan.Log.e(TAG, method + " not called");
			IAPResult r = new IAPResult(-8622121,
					"Not createIAP.");
			com.zalvovan.Log.APICallback(method, r.toString());
			listener.onRestoreSubscriptions(r, new ArrayList<Map<String, Object>>());
			return IAPResult.IAPResponse.INITIALIZE_FAIL.getResponse();
		}

    	// Stored for onRestoreSubscriptions, and also handed to the store directly.
    	pur.restoreSubscriptionsListener = listener;
		pur.iap.restoreSubscriptions(listener);
		return IAPResult.IAPResponse.RESPONSE_OK.getResponse();
	}

	/**
	 * 구독서비스 상태 가져오기
	 * @param listener GetSubscriptionStatus 이벤트 핸들러
	 */
	public static int getSubscriptionStatus(OnGetSubscriptionStatusListener listener) {
		// Requires a current activity, a game token and a created store, in that order. Failures
		// use codes in the -8621xxx range and reach the listener with an empty list.
		String params = "Parameters\nlistener : " + listener;
		String method = "int getSubscriptionStatus(OnGetSubscriptionStatusListener listener)";
		IAPResult result = new IAPResult(IAPResult.IAPResponse.PARAMETER_INVALIDATE);

		com.zalvovan.Log.APICalled(method, params);
		
		Activity activity = ActivityManager.getInstance().getActivity();
		IAP pur = IAP.get(activity);
		
		if(listener == null) {
			com.zalvovan.Log.e(TAG, method + " not called");
			IAPResult r = new IAPResult(IAPResult.IAPResponse.PARAMETER_INVALIDATE.getResponse(),
										IAPResult.IAPResponse.PARAMETER_INVALIDATE.getMessage() + " - Listener is null.");
			com.zalvovan.Log.APICallback(method, r.toString());
			return IAPResult.IAPResponse.PARAMETER_INVALIDATE.getResponse();
		}

		if (activity == null) {
			com.zalvovan.Log.e(TAG, method + " not called");
			IAPResult r = new IAPResult(-8621003,
					"Activity is null.");
			com.zalvovan.Log.APICallback(method, r.toString());
			listener.onGetSubscriptionStatus(r, new ArrayList<Map<String, Object>>());
			return IAPResult.IAPResponse.RESPONSE_OK.getResponse();
		}

		if (TextUtils.isEmpty(SessionImpl.getInstance().getGameToken())) {
			com.zalvovan.Log.e(TAG, method + " not called");
			IAPResult r = new IAPResult(-8621001,
					"Not signed in.");
			com.zalvovan.Log.APICallback(method, r.toString());
			listener.onGetSubscriptionStatus(r, new ArrayList<Map<String, Object>>());
			return IAPResult.IAPResponse.RESPONSE_OK.getResponse();
		}

		if (pur == null || pur.iap == null) {
			com.zalvovan.Log.e(TAG, method + " not called");
			IAPResult r = new IAPResult(-8621121,
					"Not createIAP.");
			com.zalvovan.Log.APICallback(method, r.toString());
			listener.onGetSubscriptionStatus(r, new ArrayList<Map<String, Object>>());
			return IAPResult.IAPResponse.INITIALIZE_FAIL.getResponse();
		}

		// Stored so that onGetSubscriptionStatus can forward the store's answer.
		pur.getSubscriptionStatusListener = listener;
    	pur.iap.getSubscriptionStatus(listener);
    	return IAPResult.IAPResponse.RESPONSE_OK.getResponse();
	}

    /**
     * 상품 구매 결과
     * @param iapResult 구매 결과 데이터 
     * @param purchase 구매 거래 데이터
     */
	public static void onPurchase(IAPResult iapResult, Purchase purchase) {
		
		// The store implementation calls this receiver when a purchase finishes. The callback is
		// always logged, a response log is sent only when a purchase is present, and the result
		// goes to the listener from the latest purchase call, if there is one.
		com.zalvovan.Log.APICallback("int purchase(Activity activity, PurchaseData purchaseData, OnPurchaseListener listener)", iapResult != null ? iapResult.toString() : "");
		
    	Context context = ActivityManager.getInstance().getApplicationContext();
    	
    	IAP pur = IAP.get(context);

    	if(pur != null){
    		
			if (purchase != null)  {
				com.zalvovan.Log.i(TAG, Long.toString(purchase.getTransactionId()));
				LogManager.sendPurchaseResponseLog(context, iapResult,  purchase, null);
			}
				
    		if(pur.purchaseListener != null)
    			pur.purchaseListener.onPurchase(iapResult, purchase);
    	}
	}
	
    /**
     * 사용자가 구매한 기록을 복구
     * @param list 구매 기록
     * @param iapResult 구매 복원 결과 데이터
     */
    public static void onGetRemainTransactions(IAPResult iapResult, List<Purchase> list) {
    	
    	// The remain log is sent before the listener check, so it is recorded even when no caller
    	// is waiting.
    	com.zalvovan.Log.APICallback("int getRemainTransactions(OnGetRemainTransactionsListener listener)", iapResult != null ? iapResult.toString() : "");
    	
    	Context context = ActivityManager.getInstance().getApplicationContext();
    	
    	IAP pur = IAP.get(context);

    	LogManager.sendGetRemainLog(context, iapResult, list);
    	
    	if(pur == null || pur.getRemainTransactionListener == null) return;
    	
    	pur.getRemainTransactionListener.onGetRemainTransactions(iapResult, list);
	}

    /**
     * 상품 구매 결과 recon
	 * @param recon 구매 recon
     * @param iapResult 구매 복원 결과 데이터
     */
    public static void onConsumeItems(IAPResult iapResult, Object recon) {
    	// recon may be one Purchase or an ArrayList of them. Both are collected into tmp for the
    	// consume log, and any other type logs an empty list. The consume log is skipped entirely
    	// when recon is null.
    	com.zalvovan.Log.APICallback("int consumeItems(ConsumeData consumeData, OnConsumeItemsListener listener)", iapResult != null ? iapResult.toString() : "");

    	Context context = ActivityManager.getInstance().getApplicationContext();
    	IAP pur = IAP.get(context);
 
		if (recon != null) {
			List<Purchase> tmp = new ArrayList<Purchase>();
			
			if (recon instanceof Purchase) {
				tmp.add((Purchase) recon);
			} else if (recon instanceof ArrayList) {
				try {
					// The cast is unchecked, so the element types are not verified here.
					List<Purchase> reconArray = (ArrayList<Purchase>) recon;
					
					if (!reconArray.isEmpty()) {
						tmp.addAll(reconArray);
					}
					
				} catch (Exception e) {
					com.zalvovan.Log.d(TAG, "Exception : " + e.toString());
					com.zalvovan.Log.d(TAG, "Parse Error : " + recon.toString());

					if (pur != null && pur.consumeListener != null) {
						pur.consumeListener.onConsumeItems(iapResult);
					}
				}
			}
			LogManager.sendConsumeLog(context, iapResult, tmp);
		}

		if (pur != null && pur.consumeListener != null) {
			pur.consumeListener.onConsumeItems(iapResult);
		}
    }

    /**
	 * Subs Replace API receiver
	 * @param iapResult
     * @param purchase
     */
    public static void onReplaceSubscription(IAPResult iapResult, Purchase purchase) {
    	// Forwards only if replaceSubscriptionListener is set.
    	com.zalvovan.Log.APICallback("int replaceSubscription(String oldSubsItem, String newSubsItem, OnReplaceSubscriptionListener listener)", iapResult != null ? iapResult.toString() : "");
    	
    	Context context = ActivityManager.getInstance().getApplicationContext();
    	IAP pur = IAP.get(context);
    	
    	if(pur != null && pur.replaceSubscriptionListener != null){
    		pur.replaceSubscriptionListener.onReplaceSubscription(iapResult, purchase);
    	}   	
    }
    
    /**
	 * Subs Replace API receiver
	 * @param iapResult
     * @param list
     */
    public static void onReplaceSubscriptions(IAPResult iapResult, Map<String, Object> list) {
    	// Forwards the store's map to the listener stored by the latest replaceSubscriptions call.
    	com.zalvovan.Log.APICallback("int replaceSubscriptions(Map<String, String> skus, OnReplaceSubscriptionsListener listener)", iapResult != null ? iapResult.toString() : "");
    	
    	Context context = ActivityManager.getInstance().getApplicationContext();
    	IAP pur = IAP.get(context);
    	
    	if(pur != null && pur.replaceSubscriptionsListener != null){
    		pur.replaceSubscriptionsListener.onReplaceSubscriptions(iapResult, list);
    	}
    }

	/**
	 * 구독서비스 복구
	 * @param iapResult
	 * @param list
	 */
	public static void onRestoreSubscriptions(IAPResult iapResult, List<Map<String, Object>> list) {
		// Forwards the restored subscriptions to the latest restoreSubscriptions listener.
		com.zalvovan.Log.APICallback("int restoreSubscriptions(OnRestoreSubscriptionsListener listener)", iapResult != null ? iapResult.toString() : "");
		
		Context context = ActivityManager.getInstance().getApplicationContext();
		IAP pur = IAP.get(context);
		
		if(pur != null && pur.restoreSubscriptionsListener != null){
			pur.restoreSubscriptionsListener.onRestoreSubscriptions(iapResult, list);
		}
	}	

	/**
	 * 구독서비스 구독상태 가져오기
	 * @param iapResult
	 * @param list
	 */
	public static void onGetSubscriptionStatus(IAPResult iapResult, List<Map<String, Object>> list) {
		// Forwards the status list to the latest getSubscriptionStatus listener.
		com.zalvovan.Log.APICallback("int getSubscriptionStatus(OnGetSubscriptionStatusListener listener)", iapResult != null ? iapResult.toString() : "");
		
		Context context = ActivityManager.getInstance().getApplicationContext();
		IAP pur = IAP.get(context);
		
		if(pur != null && pur.getSubscriptionStatusListener != null){
			pur.getSubscriptionStatusListener.onGetSubscriptionStatus(iapResult, list);
		}
	}

    /**
	 * 상품 구매 시작
     * @param startData
     */
    public static void onStartPurchase(PurchaseStartData startData) {
		// Unlike the other receivers, this writes no API callback log. It forwards only to the
		// listener set through setStartPurchaseListener.
		Context context = ActivityManager.getInstance().getApplicationContext();
		IAP pur = IAP.get(context);
		
		if(pur != null && pur.startPurchaseListener != null) {
			com.zalvovan.Log.d(TAG, "start purchase listener");
			pur.startPurchaseListener.onStartPurchase(startData);
		}
    }
	
	/**
	 *  IAP 버전 반환 
	 * @return IAP 버전
	 */
	public static String getVersion() {
		return VERSION;
	}

    /**
     * Returns the single instance for the IAP object, guaranteed not to be null.
     * @param ctx A Context used to initialize the advertising id, may be null.
     * @return A single instance of IAP.
     */
	private static IAP get(Context ctx) {
		// Creates theInstance on first use under the lock and never returns null. Each call with a
		// non-null context also runs Utility.initADID, so every request and receiver that passes a
		// context triggers it again.
		synchronized(IAP.lock) {
			if(IAP.theInstance == null) IAP.theInstance = new IAP();
			if (ctx != null)
				Utility.initADID(ctx);
		}

		return IAP.theInstance;
	}
	
	@Override
	public void onDeepLink(Uri uri) {
		// Handles four paths. "/purchase" may hand off to the terms-of-service "buylimit/isshow"
		// step. "/buylimit/isshow" goes either to "buylimit/level" or straight to the purchase.
		// "/buylimit/level" goes to the notice, the purchase or a failure. "/showResult" comes
		// back from the notice. Each failure shows an alert and, when a purchaseResult target is
		// given, reports the failure back by deep link.
		com.zalvovan.Log.d(TAG, "onDeepLink: " + uri);

		if(uri == null) {
			com.zalvovan.Log.w(TAG, "onDeepLink: uri is null");
			return;
		}

		String path = uri.getPath();
		if (TextUtils.isEmpty(path)) {
			com.zalvovan.Log.w(TAG, "path is null or empty.");
			return;
		}

		Context context = ActivityManager.getInstance().getApplicationContext();
		if (context == null) {
			com.zalvovan.Log.w(TAG, "context is null");
			return;
		}

		switch (path) {
			case "/purchase":
			{
				// productCode names the item, "type" becomes the mode flag of the transaction, and
				// purchaseResult is the target for reporting the outcome.
				String productCode = uri.getQueryParameter("productCode");
				String purchaseResult = uri.getQueryParameter("purchaseResult");
				Activity activity = ActivityManager.getInstance().getActivity();
				String packageId = uri.getQueryParameter("type");

				if (activity == null) {
					com.zalvovan.Log.w(TAG, "deeplink purfchase fail. activity is null");
					return;
				}

				// Here the result is reported whenever purchaseResult is present, even with an
				// empty productCode. The later branches report only when both are present.
				if (TextUtils.isEmpty(productCode) || TextUtils.isEmpty(packageId)) {
					showPurchaseFailAlert(IAPResult.IAPResponse.PARAMETER_INVALIDATE.getResponse());

					if (!TextUtils.isEmpty(purchaseResult))
						IAPDeepLinkManager.startDeepLink(IAPDeepLinkManager.getPurchaseResultUri(purchaseResult, new IAPResult(IAPResult.IAPResponse.PARAMETER_INVALIDATE), productCode));
					return;
				}

				// check Tos state
				// if TosVersion is 2.0.0 or higher, send deeplink to tos
				// if not, start deeplinkPurchase
				String tosVersion = PreferencesManager.read(context, "ZalvovanS.Tos", "ZalvovanS.TosVersion");
				// Only the major part of the stored version string decides. For example, "2.1.0"
				// splits to "2", which is at least 2, so the query plus "host=iap" goes to the
				// terms-of-service "buylimit/isshow" step. "1.9.0" or no stored version purchases
				// directly.
				if (!TextUtils.isEmpty(tosVersion)) {
					com.zalvovan.Log.d(TAG, "TosVersion : " + tosVersion);

					String[] ver = tosVersion.split("\\.");

					if (ver != null) {
						if (Integer.parseInt(ver[0]) >= 2) {
							IAPDeepLinkManager
									.startDeepLink("termsofservice", "buylimit/isshow"
											, uri.getQuery() + "&host=iap",null);
							return;
						}

						com.zalvovan.Log.i(TAG, "TosVersion is less than 2.0.0.");
					}
				}

				deeplinkPurchase(context, uri);
				break;
			}
			case "/buylimit/isshow":
			{
				// from tos
				String result = uri.getQueryParameter("result");

				// A missing result fails with -8630001. The failure is logged, an alert is shown,
				// and it is reported back when productCode and purchaseResult are both present.
				if (TextUtils.isEmpty(result)) {
					com.zalvovan.Log.i(TAG, "[/buylimit/isshow] result is null or empty.");
					LogManager.sendCrashreportPlatformLog("deeplink", -8630001, "[/buylimit/isshow] result is null or empty.");
					showPurchaseFailAlert(-8630001);

					String productCode = uri.getQueryParameter("productCode");
					String purchaseResult = uri.getQueryParameter("purchaseResult");

					if (!TextUtils.isEmpty(productCode) && !TextUtils.isEmpty(purchaseResult))
						IAPDeepLinkManager.startDeepLink(IAPDeepLinkManager
								.getPurchaseResultUri(purchaseResult, new IAPResult(-8630001, "[/buylimit/isshow] result is null or empty."), productCode));

					return;
				}

				// isShow == true이면 안내문으로, 아니면 deeplinkPurchase()
				if (result.equalsIgnoreCase("true")) {
					String query = uri.getQuery();
					query = query + "&host=iap";

					Set<String> removeKey = new HashSet<>();
					removeKey.add("result");

					IAPDeepLinkManager.startDeepLink("termsofservice", "buylimit/level", query, removeKey);
				} else {
					com.zalvovan.Log.i(TAG, "[/buylimit/isshow] start deeplinkPurchase");
					deeplinkPurchase(context, uri);
				}
				break;
			}
			case "/buylimit/level":
			{
				// from tos
				String result = uri.getQueryParameter("result");

				if (TextUtils.isEmpty(result)) {
					com.zalvovan.Log.i(TAG, "[/buylimit/level] result is null or empty.");
					LogManager.sendCrashreportPlatformLog("deeplink", -8631001, "[/buylimit/level] result is null or empty.");
					showPurchaseFailAlert(-8631001);

					String productCode = uri.getQueryParameter("productCode");
					String purchaseResult = uri.getQueryParameter("purchaseResult");

					if (!TextUtils.isEmpty(productCode) && !TextUtils.isEmpty(purchaseResult))
						IAPDeepLinkManager.startDeepLink(IAPDeepLinkManager
								.getPurchaseResultUri(purchaseResult, new IAPResult(-8631001, "[/buylimit/level] result is null or empty."), productCode));

					return;
				}

				// Decision by value: -1 opens the notice with location=11004 and showResult=iap; 0
				// or more purchases at that level; any other value fails with -8631002.
				int callback = Integer.parseInt(result);

				// -1 : 안내문 표시, 0 이상 : 해당 level로 구매 진행, 그 외 : 실패
				if (callback == -1) {
					String query = uri.getQuery();
					query = query + "&location=11004&showResult=iap";

					Set<String> removeKey = new HashSet<>();
					removeKey.add("result");

					IAPDeepLinkManager.startDeepLink("termsofservice", "show"
							, query, removeKey);
				} else if (callback >= 0) {
					// Appends the original text as "level". For example, result "3" adds level=3,
					// which deeplinkPurchase sends as userLevel.
					Uri.Builder builder = uri.buildUpon();
					builder.appendQueryParameter("level", result);

					com.zalvovan.Log.i(TAG, "[/buylimit/level] start deeplinkPurchase");
					deeplinkPurchase(context, builder.build());
				} else {
					com.zalvovan.Log.i(TAG, "[/buylimit/level] result is invalid.");
					LogManager.sendCrashreportPlatformLog("deeplink", -8631002, "[/buylimit/level] result is invalid.");
					showPurchaseFailAlert(-8631002);

					String productCode = uri.getQueryParameter("productCode");
					String purchaseResult = uri.getQueryParameter("purchaseResult");

					if (!TextUtils.isEmpty(productCode) && !TextUtils.isEmpty(purchaseResult))
						IAPDeepLinkManager.startDeepLink(IAPDeepLinkManager
								.getPurchaseResultUri(purchaseResult, new IAPResult(-8631002, "[/buylimit/level] result is invalid."), productCode));
				}
				break;
			}
			case "/showResult":
			{
				// from tos
				String location = uri.getQueryParameter("location");
				if (TextUtils.isEmpty(location)) {
					com.zalvovan.Log.i(TAG, "[/showResult] location is null or empty.");
					LogManager.sendCrashreportPlatformLog("deeplink", -8632001, "[/showResult] location is null or empty.");
					showPurchaseFailAlert(-8632001);

					String productCode = uri.getQueryParameter("productCode");
					String purchaseResult = uri.getQueryParameter("purchaseResult");

					if (!TextUtils.isEmpty(productCode) && !TextUtils.isEmpty(purchaseResult))
						IAPDeepLinkManager.startDeepLink(IAPDeepLinkManager
								.getPurchaseResultUri(purchaseResult, new IAPResult(-8632001, "[/showResult] location is null or empty."), productCode));

					return;
				}

				boolean check = false;
				// Accepts only the location "11004", the value that the -1 case above attaches.
				if (location.hashCode() == "11004".hashCode() && location.equals("11004")) {
					check = true;
				}

				// An invalid location is logged and reported back but shows no alert. The break
				// ends handling the same way a return would.
				if (!check) {
					com.zalvovan.Log.i(TAG, "[showResult] location is invalid.");
					LogManager.sendCrashreportPlatformLog("deeplink", -8632005, "[showResult] location is invalid.");

					String productCode = uri.getQueryParameter("productCode");
					String purchaseResult = uri.getQueryParameter("purchaseResult");

					if (!TextUtils.isEmpty(productCode) && !TextUtils.isEmpty(purchaseResult))
						IAPDeepLinkManager.startDeepLink(IAPDeepLinkManager
								.getPurchaseResultUri(purchaseResult, new IAPResult(-8632005, "[showResult] location is invalid."), productCode));

					break;
				}

				String viewState = uri.getQueryParameter("viewState");
				if (TextUtils.isEmpty(viewState)) {
					com.zalvovan.Log.i(TAG, "[/showResult] viewState is null or empty.");
					LogManager.sendCrashreportPlatformLog("deeplink", -8632002, "[/showResult] viewState is null or empty.");
					showPurchaseFailAlert(-8632002);

					String productCode = uri.getQueryParameter("productCode");
					String purchaseResult = uri.getQueryParameter("purchaseResult");

					if (!TextUtils.isEmpty(productCode) && !TextUtils.isEmpty(purchaseResult))
						IAPDeepLinkManager.startDeepLink(IAPDeepLinkManager
								.getPurchaseResultUri(purchaseResult, new IAPResult(-8632002, "[/showResult] viewState is null or empty."), productCode));

					return;
				}

				// viewState "1" means the user confirmed, and then a level of 0 or more is
				// required to purchase with this URI. Any other viewState counts as closing and
				// reports -8632100.
				if (viewState.equalsIgnoreCase("1")) {
					// 확인함
					String level = uri.getQueryParameter("level");
					if (TextUtils.isEmpty(level)) {
						com.zalvovan.Log.i(TAG, "[/showResult] level is null or empty.");
						LogManager.sendCrashreportPlatformLog("deeplink", -8632003, "[/showResult] level is null or empty.");
						showPurchaseFailAlert(-8632003);

						String productCode = uri.getQueryParameter("productCode");
						String purchaseResult = uri.getQueryParameter("purchaseResult");

						if (!TextUtils.isEmpty(productCode) && !TextUtils.isEmpty(purchaseResult))
							IAPDeepLinkManager.startDeepLink(IAPDeepLinkManager
									.getPurchaseResultUri(purchaseResult, new IAPResult(-8632003, "[/showResult] level is null or empty."), productCode));

						return;
					}

					if (Integer.parseInt(level) >= 0) {
						com.zalvovan.Log.i(TAG, "[/showResult] start deeplinkPurchase");

						deeplinkPurchase(context, uri);
					} else {
						com.zalvovan.Log.i(TAG, "[/showResult] level is invalid.");
						LogManager.sendCrashreportPlatformLog("deeplink", -8632004, "[/showResult] level is invalid.");
						showPurchaseFailAlert(-8632004);

						String productCode = uri.getQueryParameter("productCode");
						String purchaseResult = uri.getQueryParameter("purchaseResult");

						if (!TextUtils.isEmpty(productCode) && !TextUtils.isEmpty(purchaseResult))
							IAPDeepLinkManager.startDeepLink(IAPDeepLinkManager
									.getPurchaseResultUri(purchaseResult, new IAPResult(-8632004, "[/showResult] level is invalid."), productCode));

						return;
					}
				} else {
					// 닫기
					String productCode = uri.getQueryParameter("productCode");
					String purchaseResult = uri.getQueryParameter("purchaseResult");

					if (!TextUtils.isEmpty(productCode) && !TextUtils.isEmpty(purchaseResult))
						IAPDeepLinkManager.startDeepLink(IAPDeepLinkManager
								.getPurchaseResultUri(purchaseResult, new IAPResult(-8632100, "User cancelled buylimit."), productCode));
				}
				break;
			}
			default:
				com.zalvovan.Log.w(TAG, "undefined path.");
				break;
		}
	}
	
	private void deeplinkPurchase(Context context, Uri uri) {
		// Builds the transaction from the deep link, claims the single-purchase guard, settles any
		// earlier unfinished payment through the remain flow, and then runs the pay flow. Every
		// path that passes the guard releases it.
		String productCode = uri.getQueryParameter("productCode");
		String packageId = uri.getQueryParameter("type");
		String purchaseResult = uri.getQueryParameter("purchaseResult");
		Set<String> queryName = uri.getQueryParameterNames();
		Activity activity = ActivityManager.getInstance().getActivity();
		String storeType = getStoreType();
		String level = uri.getQueryParameter("level");

		// Checked again here because the buylimit and showResult paths arrive without the check
		// done in "/purchase".
		if (TextUtils.isEmpty(productCode) || TextUtils.isEmpty(packageId)) {
			showPurchaseFailAlert(IAPResult.IAPResponse.PARAMETER_INVALIDATE.getResponse());

			if (!TextUtils.isEmpty(purchaseResult))
				IAPDeepLinkManager.startDeepLink(IAPDeepLinkManager
						.getPurchaseResultUri(purchaseResult, new IAPResult(IAPResult.IAPResponse.PARAMETER_INVALIDATE), productCode));
			return;
		}

		// When another deep link purchase is running, this one is refused with INITIALIZE_FAIL.
		// The running purchase is not disturbed.
		if (!flagStartProgress(activity)) {
			com.zalvovan.Log.w(TAG, "deeplink purfchase fail. still in progress some purchase request.");
			showPurchaseFailAlert(IAPResult.IAPResponse.INITIALIZE_FAIL.getResponse());

			if (!TextUtils.isEmpty(purchaseResult) && !TextUtils.isEmpty(productCode))
				IAPDeepLinkManager.startDeepLink(IAPDeepLinkManager
						.getPurchaseResultUri(purchaseResult, new IAPResult(IAPResult.IAPResponse.INITIALIZE_FAIL), productCode));

			return;
		}

		final String worldIdXNickName = SessionImpl.getInstance().getWorld();
		final String characterId = NetworkExtensionCache.getInstance().get("NMCharacterID");
		final String MARKET_GOOGLEPLAY = "googleplay";
		// Without a created store, the market defaults to "googleplay".
		final String marketCode = (TextUtils.isEmpty(storeType))? MARKET_GOOGLEPLAY : storeType;
		final TransactionData transactionData = new TransactionData(marketCode);
			transactionData.setItemId(productCode);
			transactionData.setModeFlag(packageId);

		// worldId 추가
		if (!TextUtils.isEmpty(worldIdXNickName)) {
			transactionData.setWorldId(worldIdXNickName);
		}

		// level 추가
		if (!TextUtils.isEmpty(level)) {
			transactionData.addParam("userLevel", level);
		}

		// characterId, reserved 추가
		Map<String, String> reserved = new HashMap<>();
		if (!TextUtils.isEmpty(characterId)) {
			reserved.put("NMCharacterID", characterId);
		}

		// Every query parameter of the deep link, for example productCode, type, purchaseResult
		// and level, is copied into "reserved". A query key named NMCharacterID overwrites the
		// session value. With no query parameters at all, "reserved" is not added even when a
		// character id exists.
		if (queryName != null && !queryName.isEmpty()) {
			for (String key : queryName) {
				String value = uri.getQueryParameter(key);
				reserved.put(key, value);
			}
			transactionData.addParam("reserved", Utility.mapToJsonString(reserved));
		}

		final String finalPurchaseResult = purchaseResult;
		// A new environment and transaction for each purchase, so nothing carries over between
		// deep links.
		final PayEnvironment env = (new PayEnvironment.Builder()).build(context);
		final PayTransaction payTransaction = PayTransaction.newInstance(env);

		try {
			// 이전 미처리 결제를 먼저 처리한 뒤 구매 진행
			payTransaction.startRemainFlow(activity, transactionData, '6', true, new OnPayCallback() {
				@Override
				public void onPay(IAPResult iapResult, int rspCode, final String token) {
					com.zalvovan.Log.d(TAG, "previous remain : " + iapResult.getResponse() + ", " + iapResult.getMessage());

					payTransaction.startPayFlow(activity, transactionData, new OnPayCallback() {
						@Override
						public void onPay(IAPResult payResult, int callback, String message) {
							// On success the guard is released, the result is reported when a
							// target exists, and the reward link is opened in every case.
							if (callback == IAPResult.IAPResponse.RESPONSE_OK.getResponse()) {        // 성공
								flagEndProgress();

								if (!TextUtils.isEmpty(finalPurchaseResult))
									IAPDeepLinkManager.startDeepLink(IAPDeepLinkManager.getPurchaseResultUri(finalPurchaseResult, payResult, productCode));
								IAPDeepLinkManager.startDeepLink(IAPDeepLinkManager.getRewardUri());

							} else if (callback == IAPResult.IAPResponse.BILL_VERIFY_ERROR.getResponse()) {
								// After a verification error the remain flow runs again to settle
								// the payment. If it succeeds, its own result and the reward link
								// are sent. If it fails, the alert and report use the original pay
								// result.
								payTransaction.startRemainFlow(activity, transactionData, '6', true, new OnPayCallback() {
									@Override
									public void onPay(IAPResult iapResult, int i, String s) {
										// The guard is released before branching, so both outcomes
										// free it.
										flagEndProgress();
										if(iapResult.isSuccess()) {
											if (!TextUtils.isEmpty(finalPurchaseResult))
												IAPDeepLinkManager.startDeepLink(IAPDeepLinkManager.getPurchaseResultUri(finalPurchaseResult, iapResult, productCode));
											IAPDeepLinkManager.startDeepLink(IAPDeepLinkManager.getRewardUri());
										} else {
											showPurchaseFailAlert(payResult.getResponse());

											if (!TextUtils.isEmpty(finalPurchaseResult))
												IAPDeepLinkManager.startDeepLink(IAPDeepLinkManager.getPurchaseResultUri(finalPurchaseResult, payResult, productCode));
										}
									}
								});
							} else {
								flagEndProgress();
								// The alert is skipped for callback 90113 or detail code 1, but
								// the result is still reported to the target.
								if(callback != 90113 && payResult.getDetailCode() != 1)
									showPurchaseFailAlert(callback);

								if (!TextUtils.isEmpty(finalPurchaseResult))
									IAPDeepLinkManager.startDeepLink(IAPDeepLinkManager.getPurchaseResultUri(finalPurchaseResult, payResult, productCode));
							}
						}
					});
				}
			});
		} catch (Exception e) {
			// Covers only exceptions thrown while the flows are being started. Failures inside the
			// callbacks are not caught here. The guard is released so that later deep links can
			// run.
			e.printStackTrace();
			flagEndProgress();
			showPurchaseFailAlert(IAPResult.IAPResponse.EXCEPTION_OCCURE.getResponse());

			if (!TextUtils.isEmpty(finalPurchaseResult))
				IAPDeepLinkManager.startDeepLink(IAPDeepLinkManager.getPurchaseResultUri(finalPurchaseResult, new IAPResult(IAPResult.IAPResponse.EXCEPTION_OCCURE), productCode));
		}
	}
	
	/**
	 * The message is the failure text followed by "(code)". The six deep link codes add a second
	 * line; for example, 98 adds the maximum-quantity text and 97 adds the not-purchased text. The
	 * dialog is built on the UI thread, so callers may be on any thread.
	 */
	private void showPurchaseFailAlert(int responseCode) {
		final Activity activity = ActivityManager.getInstance().getActivity();
		// Without an activity no alert is shown and nothing is queued.
		if (activity == null) return;

		String resultMessage = activity.getString(Utils.getStringId(activity, "nm_iap_deeplink_failed_to_purchase")) + "(" + responseCode + ")";
		StringBuilder builder = new StringBuilder(resultMessage);

		if (responseCode == DEEPLINK_PURCHASE_NOT_RECEIVE) {
			builder.append("\n").append(activity.getString(Utils.getStringId(activity, "nm_iap_deeplink_purchase_not_receive")));
		} else if (responseCode == DEEPLINK_PURCHASE_MAX_NUMBER) {
			builder.append("\n").append(activity.getString(Utils.getStringId(activity, "nm_iap_deeplink_purchase_max_number")));
		} else if (responseCode == DEEPLINK_PURCHASE_AMOUNT_LIMIT) {
			builder.append("\n").append(activity.getString(Utils.getStringId(activity, "nm_iap_deeplink_purchase_amount_limit")));
		} else if (responseCode == DEEPLINK_PURCHASE_INSPECTION) {
			builder.append("\n").append(activity.getString(Utils.getStringId(activity, "nm_iap_deeplink_purchase_inspection")));
		} else if (responseCode == DEEPLINK_PURCHASE_UNAVAILABLE_TIME) {
			builder.append("\n").append(activity.getString(Utils.getStringId(activity, "nm_iap_deeplink_purchase_unavailable_time")));
		} else if (responseCode == DEEPLINK_PURCHASE_MAX_NUMBER_PURCHASE) {
			builder.append("\n").append(activity.getString(Utils.getStringId(activity, "nm_iap_deeplink_purchase_max_number_purchase")));
		}

		final String message = builder.toString();

		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The single OK button only dismisses the dialog; it starts no further action.
				String buttonLabel = activity.getString(Utils.getStringId(activity, "nm_iap_deeplink_ok"));
				AlertDialog.Builder dlg = new AlertDialog.Builder(activity);
				dlg.setPositiveButton(buttonLabel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (dialog != null) dialog.dismiss();
					}
				});
				dlg.setMessage(message);
				dlg.show();
			}
		});
	}

	/**
	 * Synchronized on the class together with flagEndProgress, so the check and the set happen as
	 * one step. It returns false when a purchase is already running. If the dialog cannot be
	 * shown, the error is printed, the flag stays set and the method still returns true.
	 */
	private static synchronized boolean flagStartProgress(Activity activity) {
		if (mInProgress) {
			return false;
		}
		mInProgress = true;
		try {
			mLoading = new ProgressDialog(activity);
			mLoading.setTitle(null);
			mLoading.setMessage("Loading...");
			mLoading.setIndeterminate(true);
			mLoading.setCancelable(false);
			mLoading.show();
		} catch(Exception e) {
			e.printStackTrace();
		}

		return true;
	}

	/**
	 * Clears the flag whether or not a dialog was shown, and dismisses the dialog only when it is
	 * visible.
	 */
	private static synchronized void flagEndProgress() {
		mInProgress = false;
		if (mLoading != null && mLoading.isShowing()) {
			mLoading.dismiss();
		}
	}

	/**
	 * Holder class: the JVM builds instance the first time getInstance touches it, without
	 * explicit locking.
	 */
	private static class IAPImpl {
		static final IAP instance = new IAP();
	}
}
