/*
 * Connects native game code to an in-app billing library: native code uses the singleton to pick a
 * store and server zone, start a purchase, fetch unfinished transactions, request consumption and
 * run a fraud check. Each library call is posted to the UI thread, and the results come back
 * through the listener fields. The purchase and remaining-transaction listeners turn each Purchase
 * into a JSON object, including a store-specific purchaseDataOrigin, and pass the array text to
 * native code on the rendering thread. mStoreType, set by initialize, picks both the request
 * fields and the parsing branch, and mVerifyType, set by the listener that last succeeded, picks
 * the flag consumeItems passes to ConsumeData.
 */
package com.ralnomex.ModooMarbleKakao;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.List;

import kr.co.seltetro.utils.JNIGateway;

import net.zalvovan.m.billing.raven.Purchase;
import net.zalvovan.m.billing.raven.impl.google.googleplay.Base64;
import net.zalvovan.m.billing.raven.impl.google.googleplay.Base64DecoderException;
import net.zalvovan.m.billing.raven.listener.OnConsumeItemsListener;
import net.zalvovan.m.billing.raven.listener.OnFraudListener;
import net.zalvovan.m.billing.raven.listener.OnGetRemainTransactionsListener;
import net.zalvovan.m.billing.raven.listener.OnPurchaseListener;
import net.zalvovan.m.billing.raven.refer.ConsumeData;
import net.zalvovan.m.billing.raven.refer.IAP;
import net.zalvovan.m.billing.raven.refer.IAPResult;
import net.zalvovan.m.billing.raven.refer.PurchaseData;
import net.zalvovan.m.billing.raven.refer.StoreType;
import net.zalvovan.m.billing.raven.refer.TransactionData;
import net.zalvovan.m.platform.api.MobilePlatform;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZalvovanIAP {

	/**
	 * Application context taken from the activity in the constructor; used for the package name
	 * and for the consume and remaining-transaction calls.
	 */
	private Context context;
	/**
	 * Static switch that gates every log and printPurchase output in this class except complain;
	 * off by default.
	 */
	public static boolean isZalvovanIAPLogging = false;
	public final static String ZALVOVAN_IAP_TAG = "zalvovanIAP";
	/**
	 * Sent to nativePurchasesError together with its length whenever a purchase cannot be
	 * reported.
	 */
	public final static String ZALVOVAN_IAP_ERROR_STRING = "ERROR";
	/**
	 * Zone strings handed to IAP.setZone by setZoneByConfigFile and initialize.
	 */
	public final static String ZALVOVAN_IAP_ZONE_REAL = "real";   // 실서버 존 
	public final static String ZALVOVAN_IAP_ZONE_DEV = "dev";    // Dev 서버 존
	/**
	 * Static, so it is replaced each time a new instance is built; the listeners cast it to
	 * ModooMarbleKakao to reach runOnRenderingThread, so it must be that subclass.
	 */
	private static Activity activity;
	
	/**
	 * Stays GooglePlay until initialize reads the native IAP type; purchase and both parsing
	 * listeners branch on it.
	 */
	public static StoreType mStoreType = StoreType.GooglePlay;
	/**
	 * Records which listener produced the data being consumed: Purchase after a successful
	 * purchase callback, Remain after a remaining-transaction list arrives.
	 */
	public static enum VerifyType {
		Purchase, Remain
	}
	public static VerifyType mVerifyType = VerifyType.Purchase;
	
	private static ZalvovanIAP instance = null;
	/**
	 * Locks on ZalvovanSManager.class, so it serializes with any code that locks that same class.
	 */
	public static ZalvovanIAP getInstance(Activity activityFrom) {
		synchronized(ZalvovanSManager.class) {
			// A new instance, which also overwrites the static activity, is built when none exists
			// yet or when ModooMarbleKakao.mModooMarble differs from the activity stored by the
			// last construction.
			if(instance == null || ModooMarbleKakao.mModooMarble != activity ) {
				instance = new ZalvovanIAP(activityFrom);
			}
		}
		return instance;
	}
	
	private ZalvovanIAP(Activity activityFrom) {
		activity = activityFrom;
		context = activity.getApplicationContext();		
	}
	
    /**
     * The zone change is posted to the UI thread, so it may take effect only after this method
     * returns.
     */
    public void setZone(final String zone) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                IAP.setZone(zone);
            }
        });
    }
    
    public void setZoneByConfigFile() {
    	// config 파일에 따라 IAP zone 설정 
		if(JNIGateway.nativeCheckConfig() == false) {
			setZone(ZALVOVAN_IAP_ZONE_DEV);
			if( true == ZalvovanIAP.isZalvovanIAPLogging) Log.e(ZALVOVAN_IAP_TAG, "zalvovanIAP " + "setZoneByConfigFile dev zone");
		} else {
			setZone(ZALVOVAN_IAP_ZONE_REAL);
		}
    }
    
    public void initialize() {
    	if( true == ZalvovanIAP.isZalvovanIAPLogging) Log.d(ZALVOVAN_IAP_TAG, "zalvovanIAP " + "initialize()");
        final int iapType = JNIGateway.nativeGetIAPType();

        StoreType storeType = StoreType.GooglePlay;

        // Maps the native type: 0 to GooglePlay, 2 to KakaoMarket, 3 to TStore; any other value,
        // such as 1, keeps the GooglePlay default.
        switch (iapType) {
            case 0:
                storeType = StoreType.GooglePlay;
                break;
            case 2:
                storeType = StoreType.KakaoMarket;
                break;
            case 3:
                storeType = StoreType.TStore;
                break;
        }

        // Stored before the runnables are posted, because they read mStoreType when they run, not
        // when they are created.
        mStoreType = storeType;
   
		// The second createIAP argument follows the same config check as the zone: true with the
		// dev zone, false with the real one. createIAP is posted before setZone posts its own
		// runnable, and runOnUiThread keeps that order.
		if(JNIGateway.nativeCheckConfig() == false) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					 // Dev 일때 
					IAP.createIAP( mStoreType, true );
				}
			});
			setZone(ZALVOVAN_IAP_ZONE_DEV);
			if( true == ZalvovanIAP.isZalvovanIAPLogging) Log.e(ZALVOVAN_IAP_TAG, "zalvovanIAP " + "dev zone createIAP(storeType, true)");
		} else {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Dev 아닌 것은 실서버로 
					IAP.createIAP( mStoreType, false );
				}
			});
			setZone(ZALVOVAN_IAP_ZONE_REAL);
		}

		if( true == ZalvovanIAP.isZalvovanIAPLogging) Log.e("ModooMarble", "zalvovanIAP " + "iapType = " + iapType + storeType.toString() );
    }


    /**
     * Builds a JSON request, wraps it in PurchaseData with the user ID, the literal "kakao" and
     * the platform user token, and starts the purchase on the UI thread; the outcome arrives at
     * purchaseListener.
     */
    public void purchase(String transactionID, String itemID) {

		if( true == ZalvovanIAP.isZalvovanIAPLogging) {
			Log.e(ZALVOVAN_IAP_TAG, "zalvovanIAP " + "purchase() transactionID : " + " itemID : " + itemID);
		}
        JSONObject response = new JSONObject();
        try {
            // resCode and amount are always sent as 0; the product is identified only by itemID.
            response.put("resCode", 0);
            response.put("transactionId", transactionID); 
            // The application fields depend on the store: GooglePlay sends the package name,
            // KakaoMarket sends three values from C, TStore sends one, and any other store type
            // sends none.
            if(ZalvovanIAP.mStoreType == StoreType.GooglePlay) {
                response.put("applicationId", context.getPackageName());				
			} else if(ZalvovanIAP.mStoreType == StoreType.KakaoMarket) {
	            response.put("applicationId", C.CLIENT_ID);
	            response.put("applicationKey", C.CLIENT_SECRET);
	            response.put("urlInfo", C.CLIENT_REDIRECT_URI);
			} else if(ZalvovanIAP.mStoreType == StoreType.TStore) {
	            response.put("applicationId", C.TSTORE_APP_ID);
			} 
			
            response.put("productId", itemID); 
            response.put("amount", 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
		if( true == ZalvovanIAP.isZalvovanIAPLogging) {
			// applicationKey 는 로그에 남기지 않는다
			String loggedResponse = response.toString();
			// optString returns an empty string when the key is absent, as for GooglePlay and
			// TStore, so the replace only runs for KakaoMarket requests.
			String applicationKey = response.optString("applicationKey");
			if (!applicationKey.isEmpty()) {
				loggedResponse = loggedResponse.replace(applicationKey, "****");
			}
			Log.e(ZALVOVAN_IAP_TAG, "zalvovanIAP " + "purchase response.toString() : " + loggedResponse);
		}
		
		final PurchaseData purchaseData = new PurchaseData(ModooMarbleKakao.mstrKakaoID, "kakao", response.toString());
		purchaseData.setAccessToken(MobilePlatform.getUserToken());
        
        activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				IAP.purchase(activity, purchaseData, purchaseListener);
			}
		});
    }

    /**
     * @brief 지급하지 않은 항목을 지급 요청한다.
     * @param consumeResponse JSON format.
     */
    public void consumeItems(String consumeResponse) {
		if( true == ZalvovanIAP.isZalvovanIAPLogging) Log.e(ZALVOVAN_IAP_TAG, "zalvovanIAP " + "consumeItems() consumeResponse : " + consumeResponse);
		try {
			// The first argument is true only when the last successful callback was a purchase. A
			// parse failure of consumeResponse lands in the catch below, so malformed input sends
			// nothing.
			final ConsumeData consumeData = new ConsumeData( ZalvovanIAP.mVerifyType == VerifyType.Purchase ? true : false, consumeResponse);
			// An empty consume list returns without calling the library.
			if(consumeData == null || consumeData.getConsumeData().size() <= 0) {
				return;
			}
			
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					IAP.consumeItems(context, consumeData, consumeListener);
				}
			});
		}catch (Exception e) {
			e.printStackTrace();
		}
    }
    
    
    /**
     * @brief remain transaction 요청 
     */
    public void getRemainTransactions() {
		if( true == ZalvovanIAP.isZalvovanIAPLogging) Log.e(ZALVOVAN_IAP_TAG, "zalvovanIAP " + "getRemainTransactions()");
		
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Results arrive at remainListener, which forwards them to native code.
				IAP.getRemainTransactions(context, remainListener);
			}
		});
    }
    
    
    /**
     * @brief antiFraud
     */
    public void antiFraud() {
		if( true == ZalvovanIAP.isZalvovanIAPLogging) Log.e(ZALVOVAN_IAP_TAG, "zalvovanIAP " + "antiFraud()");
		
		// config 파일에 따라 IAP zone 설정 
		setZoneByConfigFile();
		
		
		final String storeType = IAP.getStoreType();
		final String gameCode = ZalvovanSManager.getInstance(activity).getServiceCodeNermarbleS();
		// Built from the library's current store type, the game code from ZalvovanSManager, the
		// user ID and the literal "kakao".
		final TransactionData transactionData = new TransactionData(storeType, gameCode, ModooMarbleKakao.mstrKakaoID, "kakao");
		
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// fraudListener notifies native code on every callback, whatever the result.
				IAP.antiFraud(activity, transactionData, fraudListener);
			}
		});

		if( true == ZalvovanIAP.isZalvovanIAPLogging) Log.e(ZALVOVAN_IAP_TAG, "zalvovanIAP " + "antiFraud storeType : " +  storeType + " gameCode : " + gameCode + " mstrKakaoID : " + ModooMarbleKakao.mstrKakaoID + " kakao");
    }
    
    
    ///////////////////////////////////////
    // Listener (Handlers)
    ///////////////////////////////////////
    
    private OnPurchaseListener purchaseListener = new OnPurchaseListener() {
		@Override
		public void onPurchase(IAPResult iapResult, Purchase purchase) {
			
			if( true == ZalvovanIAP.isZalvovanIAPLogging) {
				Log.e(ZALVOVAN_IAP_TAG, "zalvovanIAP " + "onPurchase() " + iapResult.getResponse());
				Log.e(ZALVOVAN_IAP_TAG, "zalvovanIAP " + "message: " + iapResult.getMessage());
				if( purchase != null ) {
					Log.e(ZALVOVAN_IAP_TAG, "zalvovanIAP " + "onPurchase purchase : " + purchase.toString() );
				}
			}
			
			// On failure complain logs even with logging off, the stored purchase array is
			// cleared, and native code receives the ERROR string instead of purchase data.
			if (!iapResult.isSuccess()) {
				complain("Error purchasing: " + iapResult);
				
				ZalvovanIAP.this.mJsonPurchasesList = null;
				((ModooMarbleKakao) activity).runOnRenderingThread( new Runnable() { 
					public void run() { 
						JNIGateway.nativePurchasesError(ZALVOVAN_IAP_ERROR_STRING, ZALVOVAN_IAP_ERROR_STRING.length());
					}
				});

				return;
			}
			
			// Set before parsing, so a following consumeItems call builds ConsumeData with true.
			ZalvovanIAP.mVerifyType = VerifyType.Purchase;

			// json object parsing
			JSONObject purchaseDataOrigin = null;
			
			try {
				if( ZalvovanIAP.mStoreType == StoreType.GooglePlay ) {
					// Base64 decoding -> json parsing
					String jsonStr = "";
					try {
						// If decoding fails, jsonStr stays empty, the JSONObject constructor
						// throws, and the catch below leaves purchaseDataOrigin null, so no
						// purchaseDataOrigin key is sent.
						jsonStr = new String(Base64.decode(purchase.getPurchaseData()));
					} catch (Base64DecoderException e) {
						e.printStackTrace();
					}
					purchaseDataOrigin = new JSONObject(jsonStr);					
				} else if( ZalvovanIAP.mStoreType == StoreType.KakaoMarket ) {
					// 여기서 parsing을 하고 해당 항목들을 추가하도록 한다.
					purchaseDataOrigin = new JSONObject(purchase.getPurchaseData());	 
					// The parsed object is already assigned, so if accountSeq or accessToken is
					// missing, get throws and the object is sent with only the fields added before
					// the failure. orderId comes from accountSeq, purchaseToken from accessToken,
					// and developerPayload is the library's transaction ID.
					purchaseDataOrigin.put("orderId", purchaseDataOrigin.get("accountSeq") );
					purchaseDataOrigin.put("packageName", context.getPackageName() );
					purchaseDataOrigin.put("purchaseTime", System.currentTimeMillis() );
					purchaseDataOrigin.put("purchaseState", 0);
					purchaseDataOrigin.put("developerPayload", String.valueOf(purchase.getTransactionId()));
					purchaseDataOrigin.put("purchaseToken", purchaseDataOrigin.get("accessToken") );
				} else if( ZalvovanIAP.mStoreType == StoreType.TStore ) {
					// TStore data is built from scratch; both developerPayload and purchaseToken
					// carry the library's transaction ID, and orderId carries the market's own ID.
					purchaseDataOrigin = new JSONObject();					
					purchaseDataOrigin.put("orderId", purchase.getTransactionIdOnMarket() );
					purchaseDataOrigin.put("packageName", context.getPackageName() );
					purchaseDataOrigin.put("productId", purchase.getProductId() );
					purchaseDataOrigin.put("purchaseTime", System.currentTimeMillis() );
					purchaseDataOrigin.put("purchaseState", 0);
					purchaseDataOrigin.put("developerPayload", String.valueOf(purchase.getTransactionId()));
					purchaseDataOrigin.put("purchaseToken", String.valueOf(purchase.getTransactionId()));
				} 
			} catch (JSONException e) {
				if( true == ZalvovanIAP.isZalvovanIAPLogging) Log.e(ZALVOVAN_IAP_TAG, "zalvovanIAP " + "onPurchase purchaseDataOrigin JSONException");
				e.printStackTrace();
			}

			if ( purchase != null ) {
				// A new one-element array replaces any earlier purchase array each time, so native
				// code only ever receives the latest purchase.
				ZalvovanIAP.this.mJsonPurchasesList = new JSONArray();
				
				printPurchase(purchase);
				
				JSONObject obj = new JSONObject();

				try {
					obj.put("transactionId", String.valueOf(purchase.getTransactionId()));
					obj.put("itemId", purchase.getItemId());
					obj.put("transactionIdOnMarket", purchase.getTransactionIdOnMarket());
					// purchaseData holds the whole Purchase as JSON text, and purchaseDataOrigin
					// is also stored as a string, so native code receives nested JSON text rather
					// than nested objects.
					obj.put("purchaseData", purchase.toJSONString());
					obj.put("signature",purchase.getSignature());
					if (purchaseDataOrigin != null) {
						obj.put("purchaseDataOrigin", purchaseDataOrigin.toString());
						if( true == ZalvovanIAP.isZalvovanIAPLogging) {
							Log.e(ZALVOVAN_IAP_TAG, "zalvovanIAP " + "onPurchase purchaseDataOrigin.toString() : " + purchaseDataOrigin.toString() );
						}
					}
				} catch (JSONException e) {
					if( true == ZalvovanIAP.isZalvovanIAPLogging) Log.e(ZALVOVAN_IAP_TAG, "zalvovanIAP " + "onPurchase JSONObject JSONException");
					e.printStackTrace();
				}
				if( true == ZalvovanIAP.isZalvovanIAPLogging) Log.e(ZALVOVAN_IAP_TAG, "zalvovanIAP " + "onPurchase object.toString() : " + obj.toString() );
				ZalvovanIAP.this.mJsonPurchasesList.put(obj);

				// 검증
				if(ZalvovanIAP.this.mJsonPurchasesList != null) {

					final String jsonStr = ZalvovanIAP.this.mJsonPurchasesList.toString();
					
					((ModooMarbleKakao) activity).runOnRenderingThread( new Runnable() { 
						public void run() { 
							// The length passed is String.length(), a count of UTF-16 chars rather
							// than bytes.
							JNIGateway.nativePurchases(jsonStr, jsonStr.length());
						}
					});
					
				} else {
					((ModooMarbleKakao) activity).runOnRenderingThread( new Runnable() { 
						public void run() { 
							JNIGateway.nativePurchasesError(ZALVOVAN_IAP_ERROR_STRING, ZALVOVAN_IAP_ERROR_STRING.length());
						}
					});
				}
			}
		}
	};
	
	private OnConsumeItemsListener consumeListener = new OnConsumeItemsListener() {
		@Override
		public void onConsumeItems(IAPResult iapResult) {
			if( true == ZalvovanIAP.isZalvovanIAPLogging) {
				Log.e(ZALVOVAN_IAP_TAG, "zalvovanIAP " + "onConsumeItems() " + iapResult.getResponse());
				Log.e(ZALVOVAN_IAP_TAG, "zalvovanIAP " + "message: " + iapResult.getMessage());
			}
		}
	};
	
	private OnGetRemainTransactionsListener remainListener = new OnGetRemainTransactionsListener() {
		@Override
		public void onGetRemainTransactions(IAPResult iapResult, List<Purchase> purchases) {
			if( true == ZalvovanIAP.isZalvovanIAPLogging) {
				Log.e(ZALVOVAN_IAP_TAG, "zalvovanIAP " + "onGetRemainTransactions() " + iapResult.getResponse());
				Log.e(ZALVOVAN_IAP_TAG, "zalvovanIAP " + "message: " + iapResult.getMessage());
			}

			// A failed query returns without telling native code, and a null list is ignored as
			// well.
			if (!iapResult.isSuccess()) {
				if( true == ZalvovanIAP.isZalvovanIAPLogging) Log.e(ZALVOVAN_IAP_TAG, "zalvovanIAP " + "onGetRemainTransactions fail");
				return;
			}
			
			if ( purchases != null ) {
				for(int i=0; i<purchases.size(); i++) {
					printPurchase(purchases.get(i));
				}

				// An empty but non-null list still switches mVerifyType to Remain and sends "[]"
				// to native code.
				ZalvovanIAP.mVerifyType = VerifyType.Remain;
				ZalvovanIAP.this.mJsonRemainTranactionsList = new JSONArray();
				
				// Each purchase is parsed the same way as in onPurchase, with the same fallbacks
				// when decoding or a field lookup fails.
				for(int i=0, iMax=purchases.size(); i<iMax; i++) {
					Purchase purchase = purchases.get(i);
					// json object parsing
					JSONObject purchaseDataOrigin = null;
					
					try {
						if( ZalvovanIAP.mStoreType == StoreType.GooglePlay ) {
							// Base64 decoding -> json parsing
							String jsonStr = "";
							try {
								jsonStr = new String(Base64.decode(purchase.getPurchaseData()));
							} catch (Base64DecoderException e) {
								e.printStackTrace();
							}
							purchaseDataOrigin = new JSONObject(jsonStr);					
						} else if( ZalvovanIAP.mStoreType == StoreType.KakaoMarket ) {
							// 여기서 parsing을 하고 해당 항목들을 추가하도록 한다.
							purchaseDataOrigin = new JSONObject(purchase.getPurchaseData());	 
							purchaseDataOrigin.put("orderId", purchaseDataOrigin.get("accountSeq") );
							purchaseDataOrigin.put("packageName", context.getPackageName() );
							purchaseDataOrigin.put("purchaseTime", System.currentTimeMillis() );
							purchaseDataOrigin.put("purchaseState", 0);
							purchaseDataOrigin.put("developerPayload", String.valueOf(purchase.getTransactionId()));
							purchaseDataOrigin.put("purchaseToken", purchaseDataOrigin.get("accessToken") );
						} else if( ZalvovanIAP.mStoreType == StoreType.TStore ) {
							purchaseDataOrigin = new JSONObject();					
							purchaseDataOrigin.put("orderId", purchase.getTransactionIdOnMarket() );
							purchaseDataOrigin.put("packageName", context.getPackageName() );
							purchaseDataOrigin.put("productId", purchase.getProductId() );
							purchaseDataOrigin.put("purchaseTime", System.currentTimeMillis() );
							purchaseDataOrigin.put("purchaseState", 0);
							purchaseDataOrigin.put("developerPayload", String.valueOf(purchase.getTransactionId()));
							purchaseDataOrigin.put("purchaseToken", String.valueOf(purchase.getTransactionId()));
						} 
					} catch (JSONException e) {
						if( true == ZalvovanIAP.isZalvovanIAPLogging) Log.e(ZALVOVAN_IAP_TAG, "zalvovanIAP " + "onPurchase purchaseDataOrigin JSONException");
						e.printStackTrace();
					}
					
					
					
					try {
						JSONObject obj = new JSONObject();
						obj.put("transactionId", String.valueOf(purchase.getTransactionId()));
						obj.put("itemId", purchase.getItemId());
						obj.put("transactionIdOnMarket", purchase.getTransactionIdOnMarket());
						obj.put("purchaseData", purchase.toJSONString());
						obj.put("signature",purchase.getSignature());
						// Unlike onPurchase, each entry here also carries the purchase's
						// applicationId.
						obj.put("applicationId",purchase.getApplicationId());
						
						
						if (purchaseDataOrigin != null) {
							obj.put("purchaseDataOrigin", purchaseDataOrigin.toString());
							if( true == ZalvovanIAP.isZalvovanIAPLogging) {
								Log.e(ZALVOVAN_IAP_TAG, "zalvovanIAP " + "onPurchase purchaseDataOrigin.toString() : " + purchaseDataOrigin.toString() );
							}
						}
						// Added inside the try, so a JSONException while building one entry drops
						// only that entry; for example, three purchases with one failure send an
						// array of two.
						ZalvovanIAP.this.mJsonRemainTranactionsList.put(obj);
					} catch (JSONException e) {
						if( true == ZalvovanIAP.isZalvovanIAPLogging) Log.e(ZALVOVAN_IAP_TAG, "zalvovanIAP " + "onPurchase JSONObject JSONException");
						e.printStackTrace();
					}
				}

				// 검증
				if(ZalvovanIAP.this.mJsonRemainTranactionsList != null) {
					
					final String jsonStr = ZalvovanIAP.this.mJsonRemainTranactionsList.toString();
					((ModooMarbleKakao) activity).runOnRenderingThread( new Runnable() { 
						public void run() { 
							// Sent with its UTF-16 length, as for purchases, but no error call is
							// made on this path.
							JNIGateway.nativeRemainTransactions(jsonStr, jsonStr.length());
						}
					});		
					
				}
			}
		}
	};
	
	private OnFraudListener fraudListener = new OnFraudListener() {
		@Override
		public void onFraud(IAPResult iapResult) {
			if( true == ZalvovanIAP.isZalvovanIAPLogging) {
				Log.e(ZALVOVAN_IAP_TAG, "zalvovanIAP " + "onFraud() " + iapResult.getResponse());
				Log.e(ZALVOVAN_IAP_TAG, "zalvovanIAP " + "message: " + iapResult.getMessage());
			}
			
			((ModooMarbleKakao) activity).runOnRenderingThread( new Runnable() { 
				public void run() { 
					JNIGateway.nativeOnFraud();
				}
			});
		}
	};
	
	/**
	 * Latest single-purchase array, set to null after a failed purchase; the remaining-transaction
	 * array below is rebuilt on each successful non-null list.
	 */
	private JSONArray mJsonPurchasesList;
	private JSONArray mJsonRemainTranactionsList;

	/**
	 * Writes to standard output rather than the Android log, and only when logging is on.
	 */
	private void printPurchase(Purchase p) {
		if( true == ZalvovanIAP.isZalvovanIAPLogging) {
			System.out.println("transactionId: " + p.getTransactionId());
			System.out.println("productId: " + p.getProductId());
			System.out.println("transactionIdOnMarket: " + p.getTransactionIdOnMarket());
			System.out.println("purchaseData: " + p.getPurchaseData());
			System.out.println("receipt: " + p.getReceipt());
			System.out.println("signature: " + p.getSignature());
			System.out.println("* Purchase : " + p.toJSONString());
		}
	}

	/**
	 * Logs regardless of isZalvovanIAPLogging.
	 */
	void complain(String message) {
		// Logs even when isZalvovanIAPLogging is false; only the purchase-failure path calls it.
		Log.e(ZALVOVAN_IAP_TAG, "****  Error: " + message);
	}
    
}
