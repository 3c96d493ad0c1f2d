/*
 * Bridges the game's native code to the Zalvovan billing library for purchases, consuming items,
 * remaining (unfinished) transactions, anti-fraud checks and SKU lists. Calls from native code
 * post the matching IAP request to the UI thread, and each result arrives at one of the listener
 * fields below. Purchase and remaining-transaction results are turned into JSON arrays and passed
 * back to native code on the rendering thread. The static activity, mStoreTypeString and
 * mVerifyType are shared by every instance, so initialize() should run before any purchase result
 * arrives, and consumeItems() depends on which verification path ran last.
 */
package kr.co.seltetro.momak;

import android.app.Activity;
import android.content.Context;
import android.util.Base64;
import android.util.Log;

import com.ralnomex.ModooMarbleKakao.ModooMarbleKakao;
import com.ralnomex.ModooMarbleKakao.ZalvovanSManager;
import com.zalvovan.core.ActivityManager;

import java.util.List;

import kr.co.seltetro.utils.JNIGateway;

import net.zalvovan.m.billing.raven.Purchase;
import net.zalvovan.m.billing.raven.listener.OnConsumeItemsListener;
import net.zalvovan.m.billing.raven.listener.OnFraudListener;
import net.zalvovan.m.billing.raven.listener.OnGetRemainTransactionsListener;
import net.zalvovan.m.billing.raven.listener.OnPurchaseListener;
import net.zalvovan.m.billing.raven.listener.OnSkuListener;
import net.zalvovan.m.billing.raven.refer.ConsumeData;
import net.zalvovan.m.billing.raven.refer.IAP;
import net.zalvovan.m.billing.raven.refer.IAPResult;
import net.zalvovan.m.billing.raven.refer.IAPSku;
import net.zalvovan.m.billing.raven.refer.PurchaseData;
import net.zalvovan.m.billing.raven.refer.SkuData;
import net.zalvovan.m.billing.raven.refer.TransactionData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZalvovanIAP
{
	/**
	 * Activity
	 */
	private static Activity 			activity = null;
	/**
	 * Application context of the current activity; only used here to read the package name into
	 * the rebuilt purchase JSON.
	 */
	private Context 					context	= null;
	private static ZalvovanIAP 					instance = null;
	/**
	 * Holds only the latest successful purchase; it is replaced on every success and set to null
	 * on failure.
	 */
	private JSONArray mJsonPurchasesList;
	private JSONArray mJsonRemainTranactionsList;
	public static final String ZALVOVAN_IAP_ZONE_REAL = "real";
	public static final String ZALVOVAN_IAP_ZONE_DEV = "dev";
	public static final String ZALVOVAN_IAP_TAG = "zalvovanIAP";

	/**
	 * ZalvovanIAP 인스턴스 생성
	 * Activity가 달라지거나 신규로 만들어졌을 경우 새로 생성한다.
	 * 
	 * @param mainActivity	현재 메인 Activity
	 * @return	ZalvovanIAP 인스턴스
	 */
	public static ZalvovanIAP getInstance(Activity mainActivity)
	{
		synchronized (ZalvovanSManager.class) {
			// A new instance is made when none exists or when ModooMarbleKakao.mModooMarble is no
			// longer the activity stored by the last construction. The constructor overwrites the
			// static activity, so every later callback uses the newest one.
			if(null == instance || ModooMarbleKakao.mModooMarble != activity)
			{
				instance = new ZalvovanIAP(mainActivity);
			}
		}
		return instance;
	}
	
	/**
	 * constructor
	 * 
	 * @param mainActivity
	 */
	private ZalvovanIAP(Activity mainActivity) {
		activity = mainActivity;
		context  = activity.getApplicationContext();
		ActivityManager.getInstance().setApplicationContext(mainActivity);
	}
	
	protected boolean 		mCreateIAP = false;
	/**
	 * Gates nearly all logging in this class; complain() and the SKU listener's console output
	 * ignore it.
	 */
	public static boolean 	isZalvovanIAPLogging = false;
	
	public void onDestroy() {
	}
	
	public void initialize() {
		if ( true == isZalvovanIAPLogging) Log.d(ZALVOVAN_IAP_TAG, "zalvovanIAP initialize()");
		
		// iap type reported by native code
		int iapType = JNIGateway.nativeGetIAPType();
		
		// Default store when the native type matches no case, e.g. 1 or 4 both stay "googleplay".
		mStoreTypeString = "googleplay";

		// 0: googleplay, 2: kakaomarket, 3: onestore, others: googleplay
		switch (iapType)
		{
			case 0 	: mStoreTypeString = "googleplay";	break;
			case 3 	: mStoreTypeString = "onestore";		break;
			case 2	: mStoreTypeString = "kakaomarket";	break;
		}
		if (!mCreateIAP) mCreateIAP = IAP.createIAP(mStoreTypeString);
		if ( true == isZalvovanIAPLogging) Log.e("ModooMarble", "zalvovanIAP iapType = "+iapType+mStoreTypeString.toString() );
	}

	/**
	 * Store type string for the billing API (googleplay, kakaomarket, onestore)
	 */
	public static String mStoreTypeString = "googleplay";
	
	public void purchase(final String transactionID, final String serverResponse)
	{
		if ( true == isZalvovanIAPLogging) Log.e(ZALVOVAN_IAP_TAG, "zalvovanIAP purchase() transactionID : "+transactionID);
		if ( true == isZalvovanIAPLogging) Log.e(ZALVOVAN_IAP_TAG, "zalvovanIAP purchase() serverResponse : "+serverResponse);
		
		// The PurchaseData is built on the calling thread; only the IAP.purchase call is posted to
		// the UI thread, and its result comes back through purchaseListener.
		final PurchaseData purchaseData	= new PurchaseData(serverResponse.toString());
		activity.runOnUiThread( new Runnable(){
			@Override
			public void run() {
				IAP.purchase(purchaseData, purchaseListener);
			}
		});
	}
	
	public void consumeItems(String consumeResponse)
	{
		if ( true == isZalvovanIAPLogging) Log.e(ZALVOVAN_IAP_TAG, "zalvovanIAP consumeItems() consumeResponse : "+consumeResponse);
		
		try {
			// The first argument is true only when the last verified batch came from a purchase
			// result, and false after a remaining-transactions result. Any exception while
			// building the data is printed and dropped, so native code gets no signal.
			final ConsumeData consumeData = new ConsumeData( (mVerifyType == VerifyType.Purchase) ? true :false, consumeResponse );
			// An empty consume list skips the request entirely, so consumeListener is not called.
			if (consumeData.getConsumeData().size() > 0){
				activity.runOnUiThread(new Runnable(){
					@Override
					public void run() {
						IAP.consumeItems(consumeData, consumeListener);		
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void getRemainTransactions()
	{
		if ( true == isZalvovanIAPLogging) Log.e(ZALVOVAN_IAP_TAG, "zalvovanIAP getRemainTransactions()");
		activity.runOnUiThread( new Runnable()
		{
			@Override public void run() {
				// The result arrives at remainListener, which forwards the pending purchases to
				// native code.
				IAP.getRemainTransactions(remainListener);
			}});
	}
	
	public void antiFraud()
	{
		if ( true == isZalvovanIAPLogging) Log.e(ZALVOVAN_IAP_TAG, "zalvovanIAP antiFraud()");
		
		setZoneByConfigFile();
		
		final String 			storeType 			= IAP.getStoreType();
		final String 			gameCode 			= ZalvovanSManager.getInstance().getServiceCodeNermarbleS();
		final TransactionData 	transactionData 	= new TransactionData(storeType);

		activity.runOnUiThread( new Runnable()
		{
			@Override public void run() {
				// Whatever the result, fraudListener notifies native code through nativeOnFraud.
				IAP.antiFraud(transactionData, fraudListener);
			}});
		if ( true == isZalvovanIAPLogging) Log.e(ZALVOVAN_IAP_TAG, "zalvovanIAP antiFraud storeType : " + storeType + " gameCode : " + gameCode + " mstrKakaoID : " + ModooMarbleKakao.mstrKakaoID + " kakao");
	}
	
	public void skuList(String data) {
		activity.runOnUiThread( new Runnable() {
			public void run() {
				// The SKU list is delivered to skuListener, which passes it to native code.
				IAP.skuList(new SkuData(mStoreTypeString), skuListener);
			}
		});
	}
	
	public void setZoneByConfigFile()
	{
	}

	/**
	 * Records which listener produced the transactions that native code will ask to consume next.
	 */
	public static enum VerifyType
	{
		Purchase,
		Remain
	};
	public static VerifyType mVerifyType = VerifyType.Purchase;
	/*
	 * Handles the result of a purchase request and passes it to native code.
	 */

	private OnPurchaseListener				purchaseListener	= new OnPurchaseListener()
	{	
		@Override
		public void onPurchase(IAPResult result, Purchase purchase)
		{
			if ( true == isZalvovanIAPLogging) Log.e(ZALVOVAN_IAP_TAG, "zalvovanIAP onPurchase() "+result.getResponse());
			if ( true == isZalvovanIAPLogging) Log.e(ZALVOVAN_IAP_TAG, "zalvovanIAP message: "+result.getMessage());

			if(purchase != null)
			{
				if ( true == isZalvovanIAPLogging) Log.e(ZALVOVAN_IAP_TAG, "zalvovanIAP onPurchase purchase : "+purchase.toJSONString());
			}
			// result.isSuccess()-> success ==true and fail == false
			if (!result.isSuccess())
			{
				complain("Error purchasing: " + result);
				
				mJsonPurchasesList 		= null;			
				((ModooMarbleKakao) activity).runOnRenderingThread( new Runnable() {
					@Override
					public void run() {
						JNIGateway.nativePurchasesError(ZalvovanIAP.ZALVOVAN_IAP_ERROR_STRING, 5);
					}
				});

				return;
			}
			
			// Set before any JSON work, so a later consumeItems() treats this batch as a purchase.
			mVerifyType	= VerifyType.Purchase;
			
			JSONObject purchaseDataOrigin = null;
			try 
			{
				if ( true == mStoreTypeString.equals("googleplay") )
				{
					String purchaseDataJson	= "";
					try {
						// Google Play purchase data is Base64 decoded before parsing; if decoding
						// throws, the empty string then makes the JSONObject constructor throw,
						// the catch below runs and purchaseDataOrigin stays null.
						purchaseDataJson	= new String(Base64.decode(purchase.getPurchaseData(), Base64.DEFAULT));
					} catch (IllegalArgumentException iae) {
						iae.printStackTrace();
					}
					
					purchaseDataOrigin		= new JSONObject(purchaseDataJson);
				}
				else if (true == mStoreTypeString.equals("kakaomarket") )
				{
					// Kakao market data is already JSON; its accountSeq is copied to orderId and
					// accessToken to purchaseToken, so the object carries the same field names as
					// the other stores.
					purchaseDataOrigin		= new JSONObject(purchase.getPurchaseData());
					
					purchaseDataOrigin.put( "orderId", purchaseDataOrigin.get("accountSeq") );
					purchaseDataOrigin.put( "packageName", context.getPackageName());
					purchaseDataOrigin.put( "purchaseTime", System.currentTimeMillis());
					purchaseDataOrigin.put( "purchaseState", 0);
					purchaseDataOrigin.put( "developerPayload", String.valueOf(purchase.getTransactionId()));
					purchaseDataOrigin.put( "purchaseToken", purchaseDataOrigin.get("accessToken"));
					
				}
				else if (true == mStoreTypeString.equals("onestore") )
				{
					// One store gives no usable purchase JSON, so the object is built from
					// scratch; purchaseTime is the device time when the result arrived, not the
					// store's purchase time.
					purchaseDataOrigin	= new JSONObject();
					purchaseDataOrigin.put( "orderId", purchase.getTransactionIdOnMarket() );
					purchaseDataOrigin.put( "packageName", context.getPackageName());
					purchaseDataOrigin.put( "productId", purchase.getProductId());
					purchaseDataOrigin.put( "purchaseTime", System.currentTimeMillis());
					purchaseDataOrigin.put( "purchaseState", 0);
					purchaseDataOrigin.put( "developerPayload", String.valueOf(purchase.getTransactionId()));
					purchaseDataOrigin.put( "purchaseToken", String.valueOf(purchase.getTransactionId()));
				}
			} catch (JSONException e) {
				if ( true == isZalvovanIAPLogging) Log.e(ZALVOVAN_IAP_TAG, "zalvovanIAP onPurchase purchaseDataOrigin JSONException");
				e.printStackTrace();
			}
			
			// save granted purchases
			if (purchase != null) {
				// A fresh array per purchase, so native code receives exactly one object, e.g.
				// [{"transactionId":"123","itemId":...}].
				mJsonPurchasesList		= new JSONArray();
				printPurchase(purchase);

				JSONObject 	object = new JSONObject();
				try {
					object.put("transactionId",	String.valueOf(purchase.getTransactionId()));
					object.put("itemId",		purchase.getProductId());	 // 실제 상품의 item Code값
					object.put("transactionIdOnMarket",	purchase.getTransactionIdOnMarket()); // 주문 id 마켓에서 부여받은 값(구글, 원스토어 등)
					object.put("purchaseData",	purchase.toJSONString());
					object.put("signature",		purchase.getSignature());
					
					// purchaseDataOrigin is omitted rather than sent as null when its parsing
					// failed above.
					if(purchaseDataOrigin != null) {
						object.put("purchaseDataOrigin",	purchaseDataOrigin.toString());
						if ( true == isZalvovanIAPLogging) Log.e(ZALVOVAN_IAP_TAG, "zalvovanIAP onPurchase purchaseDataOrigin.toString() : " +purchaseDataOrigin.toString() );

					}
				} catch (JSONException e) {
					if ( true == isZalvovanIAPLogging) Log.e(ZALVOVAN_IAP_TAG, "zalvovanIAP onPurchase JSONObject JSONException");
					e.printStackTrace();
				}


				if ( true == isZalvovanIAPLogging) Log.e(ZALVOVAN_IAP_TAG, "zalvovanIAP onPurchase object.toString() : " +object.toString() );
				
				mJsonPurchasesList.put(object);

				if(mJsonPurchasesList != null) {
					final String jsonStr;
					jsonStr		= mJsonPurchasesList.toString();

					
					((ModooMarbleKakao) activity).runOnRenderingThread( new Runnable() {
						@Override
						public void run() 
						{
							// The length passed is the Java string's character count, computed on
							// the rendering thread from the captured final string.
							JNIGateway.nativePurchases(jsonStr,jsonStr.length());
						}
					});
				}
				else
				{
					((ModooMarbleKakao) activity).runOnRenderingThread( new Runnable() {
						@Override
						public void run() {
							JNIGateway.nativePurchasesError(ZalvovanIAP.ZALVOVAN_IAP_ERROR_STRING, 5);
						}
					});
				}
			}
		}

	};
	/*
	 * Logs the result of a consume request.
	 */

	private OnConsumeItemsListener			consumeListener	= new OnConsumeItemsListener()
	{
		@Override
		public void onConsumeItems(IAPResult result)
		{
			if ( true == isZalvovanIAPLogging) Log.e(ZALVOVAN_IAP_TAG, "zalvovanIAP onConsumeItems() "+result.getResponse());
			if ( true == isZalvovanIAPLogging) Log.e(ZALVOVAN_IAP_TAG, "zalvovanIAP message: "+result.getMessage());
		}
		
	};
	
	/*
	 * Handles the remaining transactions and passes them to native code.
	 */
	
	private OnGetRemainTransactionsListener	remainListener	= new OnGetRemainTransactionsListener()
	{		
		@Override
		public void onGetRemainTransactions(IAPResult result, List<Purchase> purchases)
		{
			if ( true == isZalvovanIAPLogging) Log.e(ZALVOVAN_IAP_TAG, "zalvovanIAP onGetRemainTransactions() "+result.getResponse());
			if ( true == isZalvovanIAPLogging) Log.e(ZALVOVAN_IAP_TAG, "zalvovanIAP message: "+result.getMessage());

				
			// result.isSuccess()-> success ==true and fail == false
			if (!result.isSuccess())
			{
				if ( true == isZalvovanIAPLogging) Log.e(ZALVOVAN_IAP_TAG, "zalvovanIAP onGetRemainTransactions fail" );
				return;
			}

			if (purchases != null) {
				for(int i = 0; i < purchases.size(); i++) {
					printPurchase(purchases.get(i));
				}
			} else {
				return;
			}
			
			// Set only after a successful, non-null result, so consumeItems() then reports these
			// as remaining rather than purchased.
			mVerifyType	= VerifyType.Remain;
			mJsonRemainTranactionsList	= new JSONArray();
			for (int i = 0, count = purchases.size(); i < count; i++)
			{
				Purchase purchase = purchases.get(i);
				JSONObject purchaseDataOrigin = null;

				try 
				{
					if ( true == mStoreTypeString.equals("googleplay") )
					{
						String purchaseDataJson	= "";
						try {
							// Unlike the purchase path, Google Play data here starts from the
							// whole purchase JSON, and orderId and purchaseToken are both
							// overwritten with the billing transaction id.
							purchaseDataJson	= purchase.toJSONString();
						} catch (IllegalArgumentException iae) {
							iae.printStackTrace();
						}
						
						purchaseDataOrigin		= new JSONObject(purchaseDataJson);
						
						purchaseDataOrigin.put( "orderId", String.valueOf(purchase.getTransactionId()));
						purchaseDataOrigin.put( "packageName", context.getPackageName());
						purchaseDataOrigin.put( "productId", purchase.getProductId());
						purchaseDataOrigin.put( "purchaseTime", System.currentTimeMillis());
						purchaseDataOrigin.put( "purchaseState", 0);
						purchaseDataOrigin.put( "developerPayload", String.valueOf(purchase.getTransactionId()));
						purchaseDataOrigin.put( "purchaseToken", String.valueOf(purchase.getTransactionId()));

					}
					else if (true == mStoreTypeString.equals("kakaomarket") )
					{
						purchaseDataOrigin		= new JSONObject(purchase.getPurchaseData());
						
						purchaseDataOrigin.put( "orderId", purchaseDataOrigin.get("accountSeq") );
						purchaseDataOrigin.put( "packageName", context.getPackageName());
						purchaseDataOrigin.put( "purchaseTime", System.currentTimeMillis());
						purchaseDataOrigin.put( "purchaseState", 0);
						purchaseDataOrigin.put( "developerPayload", String.valueOf(purchase.getTransactionId()));
						purchaseDataOrigin.put( "purchaseToken", purchaseDataOrigin.get("accessToken"));
						
					}
					else if (true == mStoreTypeString.equals("onestore") )
					{
						purchaseDataOrigin	= new JSONObject();
						purchaseDataOrigin.put( "orderId", purchase.getTransactionIdOnMarket() );
						purchaseDataOrigin.put( "packageName", context.getPackageName());
						purchaseDataOrigin.put( "productId", purchase.getProductId());
						purchaseDataOrigin.put( "purchaseTime", System.currentTimeMillis());
						purchaseDataOrigin.put( "purchaseState", 0);
						purchaseDataOrigin.put( "developerPayload", String.valueOf(purchase.getTransactionId()));
						purchaseDataOrigin.put( "purchaseToken", String.valueOf(purchase.getTransactionId()));
					}
				} catch (JSONException e) {
					if ( true == isZalvovanIAPLogging) Log.e(ZALVOVAN_IAP_TAG, "zalvovanIAP onPurchase purchaseDataOrigin JSONException");
					e.printStackTrace();
				}
				
				// Each purchase has its own try block, so a JSON error drops only that entry; with
				// 3 purchases and one failure, native code receives an array of 2.
				try {
					JSONObject 	object = new JSONObject();
					object.put("transactionId",	String.valueOf(purchase.getTransactionId()));
					object.put("itemId",		purchase.getProductId());
					object.put("transactionIdOnMarket",	purchase.getTransactionIdOnMarket()); // 주문 id 마켓에서 부여받은 값(구글, 원스토어 등)
					object.put("purchaseData",	purchase.toJSONString());
					object.put("signature",		purchase.getSignature());
					// Only remaining transactions include applicationId.
					object.put("applicationId",	purchase.getApplicationId());
					
					if(purchaseDataOrigin != null) {
						object.put("purchaseDataOrigin",	purchaseDataOrigin.toString());
						if ( true == isZalvovanIAPLogging) Log.e(ZALVOVAN_IAP_TAG, "zalvovanIAP onPurchase purchaseDataOrigin.toString() : " +purchaseDataOrigin.toString() );
					}					
					
					mJsonRemainTranactionsList.put(object);
				} catch (JSONException e) {
					if ( true == isZalvovanIAPLogging) Log.e(ZALVOVAN_IAP_TAG, "zalvovanIAP onPurchase JSONObject JSONException");
					e.printStackTrace();
				}

			}

			// An empty but successful list still reaches native code as "[]".
			if(mJsonRemainTranactionsList != null) 
			{
				final String jsonStr;
				jsonStr		= mJsonRemainTranactionsList.toString();

				
				((ModooMarbleKakao) activity).runOnRenderingThread( new Runnable() {
					@Override
					public void run() 
					{
						JNIGateway.nativeRemainTransactions(jsonStr,jsonStr.length());
					}
				});
			}
		}
	};
	
	/**
	 * Signals native code unconditionally; the result's success is only logged.
	 */
	private OnFraudListener					fraudListener	= new OnFraudListener()
	{
		@Override
		public void onFraud(IAPResult result)
		{
			if ( true == isZalvovanIAPLogging) Log.e(ZALVOVAN_IAP_TAG, "zalvovanIAP onFraud() "+result.getResponse());
			if ( true == isZalvovanIAPLogging) Log.e(ZALVOVAN_IAP_TAG, "zalvovanIAP message: "+result.getMessage());
			
			((ModooMarbleKakao) activity).runOnRenderingThread( new Runnable() {
				@Override
				public void run() {
					JNIGateway.nativeOnFraud();
				}
			});
		}
	};
	
	public static final String ZALVOVAN_IAP_ERROR_STRING		= "ERROR";

	/**
	 * Logs the fields of a purchase when logging is enabled
	 */

	private void printPurchase(Purchase purchase)
	{
		// Writes to standard output rather than the Android log, only when logging is enabled.
		if (!isZalvovanIAPLogging ) return;

		System.out.println("transactionId: "+purchase.getTransactionId());
		System.out.println("productId: "+purchase.getProductId());
		System.out.println("transactionIdOnMarket: "+purchase.getTransactionIdOnMarket());
		System.out.println("purchaseData: "+purchase.getPurchaseData());
		System.out.println("receipt: "+purchase.getReceipt());
		System.out.println("signature: "+purchase.getSignature());
		System.out.println("* Purchase : "+purchase.toJSONString());
	}
	
	/**
	 * Builds {"skuList":[...]} with one object per SKU and passes it to native code.
	 */
	private OnSkuListener					skuListener	= new OnSkuListener()
	
	{
		@Override
		public void onSkuList(IAPResult result, List<IAPSku> skuArrayList)
		{
		    System.out.println("onSkuList: "+result.getResponse());
		    System.out.println("message: "+result.getMessage());

			// result.isSuccess()-> success ==true and fail == false
			if (!result.isSuccess())
			{
				// A failed or null SKU result sends nothing to native code.
				return;
			}
						
			if (skuArrayList != null) {
				JSONObject 	skuList = new JSONObject();
				
				JSONArray		skuItems	= null;
				
				try {
					skuItems	= new JSONArray();
					for (int i = 0, count = skuArrayList.size(); i < count; i++)
					{
						
						JSONObject skuItemObject = new JSONObject();
						skuItemObject.put("itemId",skuArrayList.get(i).getItemId());
						skuItemObject.put("productId",skuArrayList.get(i).getProductId());
						skuItemObject.put("amount", skuArrayList.get(i).getAmount());
						skuItemObject.put("currencyCd",skuArrayList.get(i).getCurrencyCd());
						skuItemObject.put("currencySymbol",skuArrayList.get(i).getCurrencySymbol());
						skuItemObject.put("dispName",skuArrayList.get(i).getDispName());
						skuItemObject.put("dispNote",skuArrayList.get(i).getDispNote());
						skuItemObject.put("source",skuArrayList.get(i).getSource());	
						skuItemObject.put("dispAmount",skuArrayList.get(i).getDispAmount());
						
						skuItems.put(skuItemObject);
					}
					
					// If a put throws inside the loop, this line is skipped and native code
					// receives "{}".
					skuList.put("skuList", skuItems);
				} catch (JSONException e) {
					Log.e(ZALVOVAN_IAP_TAG, "zalvovanIAP OnSkuListener JSONObject JSONException");
				}
				
				// Called directly on the listener's thread, unlike the other native callbacks,
				// which go through runOnRenderingThread.
				JNIGateway.nativeSkuList(skuList.toString());
				System.out.println("JsonSkuList: "+skuList.toString());
		    }
		}
	};

	void complain(String message)
	{
		// Always logs, regardless of isZalvovanIAPLogging.
		Log.e(ZALVOVAN_IAP_TAG, "****  Error: " + message);
	}
}
