/*
 * Persists billing state in one SharedPreferences file: a JSON array of pending purchase
 * transactions, a JSON array of subscription status objects, and, per user, a JSON object of
 * excluded subscription transactions keyed by transaction ID. The methods open the store through
 * createPreference, which reassigns the shared static preference field before any read or write.
 * Transaction edits follow a read-modify-write cycle. loadTransactions parses the whole array into
 * PurchaseImpl objects, the caller changes the list, and saveTransactions serializes all of it
 * back and commits synchronously. The DataManager class lock is held only around the preference
 * access itself, not around a whole read-modify-write cycle.
 */
package net.zalvovan.m.billing.raven.internal;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.zalvovan.m.billing.raven.Purchase;
import net.zalvovan.m.billing.raven.helper.PreferencesManager;
import net.zalvovan.m.billing.raven.impl.PurchaseImpl;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataManager {
    private static final String SETTING_FILENAME = "Preference";
    /**
     * Shared by all methods and reassigned by createPreference; loadSubscriptionStatus reuses it
     * when it is already set.
     */
    private static SharedPreferences preference;
    /**
     * Preference key holding the JSON array of saved transactions.
     */
    private static final String TRANSACTIONS = "transactions";

    /**
     * Key holding the JSON array written by saveSubscriptionStatus.
     */
    private static final String SUBSCRIPTIONS_STATUS = "subscriptionStatus";

    /**
     * Joined with a user ID to give each user a separate key; a null user ID becomes the text null
     * through string concatenation.
     */
    private static final String PREFIX_EXCLUDE_SUBSCRIPTIONS = "excludeSubsriptions_";

    /**
     * Opens the named store through PreferencesManager and keeps it in the static field that the
     * other methods then read.
     */
    private static void createPreference(Context aContext) {
        preference = PreferencesManager.create(aContext, SETTING_FILENAME);
    }

    /**
     * Appends one purchase to the stored list, starting a new list when nothing is stored or the
     * stored text cannot be parsed. No check is made for an existing transaction ID, so saving the
     * same purchase twice stores two entries.
     */
    public static void saveTransaction(Context aContext, Purchase aPurchase) {
        if(aContext == null) return;

        createPreference(aContext);

        List<Purchase> transactions = loadTransactions(aContext);
        if(transactions == null) {
            transactions = new ArrayList<Purchase>();
        }

        transactions.add(aPurchase);
        saveTransactions(aContext, transactions);
    }

    /**
     * Removes stored transactions whose numeric transaction ID matches one in aList and returns
     * copies of the removed entries, rebuilt through a JSON round trip. Returns null when nothing
     * is stored; a requested ID with no match is skipped. Example: stored IDs 1, 2, 3 and
     * requested IDs 2, 5 leave 1 and 3 saved and return one purchase with ID 2.
     */
    public static List<Purchase> removeTransactions(Context aContext, List<Purchase> aList) {
        if(aContext == null) return null;

        createPreference(aContext);

        List<Purchase> transactions= loadTransactions(aContext);
        if(transactions == null || transactions.size() == 0) return null;

        List<Purchase> removeList = new ArrayList<Purchase>();

        PurchaseImpl removedPurchase = null;
        for (Purchase purchase: aList) {
            long transactionId = purchase.getTransactionId();
            for (Purchase searchedPurchase : transactions) {
                // 일치하는 값이 있으면 삭제한다.
                if(searchedPurchase.getTransactionId() == transactionId) {
                    try {
                        removedPurchase = new PurchaseImpl(PurchaseImpl.getJSONObject(searchedPurchase));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    if(searchedPurchase != null) {
                        transactions.remove(searchedPurchase);
                        removeList.add(removedPurchase);
                    }

                    // The inner loop must stop right after remove, because continuing a for-each
                    // over a list that was just modified would throw
                    // ConcurrentModificationException. As a result, only the first stored entry is
                    // removed for each requested ID.
                    break;
                }
            }
        }
        // Saved even when nothing matched, which rewrites the same array.
        saveTransactions(aContext, transactions);

        return removeList;
    }

    /**
     * Single-item form of removeTransactions. It removes the first stored entry with the same
     * numeric transaction ID and returns a copy of it, or null when the store is empty or no entry
     * matches.
     */
    public static Purchase removeTransaction(Context aContext, Purchase aPurchas) {
        if(aContext == null) return null;

        createPreference(aContext);

        List<Purchase> transactions= loadTransactions(aContext);
        if(transactions == null || transactions.size() == 0) return null;

        long transactionId = aPurchas.getTransactionId();
        PurchaseImpl removedPurchase = null;
        for (Purchase searchedPurchase : transactions) {
            // 일치하는 값이 있으면 삭제한다.
            if(searchedPurchase.getTransactionId() == transactionId) {
                try {
                    removedPurchase = new PurchaseImpl(PurchaseImpl.getJSONObject(searchedPurchase));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                transactions.remove(searchedPurchase);
                // Leaves the loop at once because the list was just changed under the for-each
                // iterator.
                break;
            }
        }
        // Saved unconditionally, so a miss rewrites the unchanged list.
        saveTransactions(aContext, transactions);

        return removedPurchase;
    }

    /**
     * Matches on the store-side transaction ID, ignoring case, rather than the numeric one. The
     * result is an object freshly parsed by loadTransactions, so changing it does not change
     * storage unless the list is saved again.
     */
    public static Purchase findTransaction(Context aContext, String aTransactionIdInStore) {
        if(aContext == null) return null;

        createPreference(aContext);

        List<Purchase> transactions= loadTransactions(aContext);
        if(transactions == null || transactions.size() == 0) return null;

        for (Purchase searchedPurchase : transactions) {
            // 일치하는 값이 있으면 반환한다.
            if(searchedPurchase.getTransactionIdOnMarket().equalsIgnoreCase(aTransactionIdInStore)) {
                return searchedPurchase;
            }
        }

        return null;
    }

    /**
     * True only when a stored entry has this numeric transaction ID; false for a null context, an
     * empty store, or stored text that cannot be parsed.
     */
    public static boolean haveTransaction(Context aContext, long aTransactionId) {
        if(aContext == null) return false;

        createPreference(aContext);

        List<Purchase> transactions= loadTransactions(aContext);
        if(transactions == null || transactions.size() == 0) return false;

        for (Purchase searchedPurchase : transactions) {
            // 일치하는 값이 있으면 true를 반환한다.
            if(searchedPurchase.getTransactionId() == aTransactionId) {
                return true;
            }
        }

        return false;
    }

    /**
     * Replaces the whole stored array with aTransactions. A purchase that fails JSON conversion is
     * left out of what is written instead of aborting the save. An empty list writes an empty JSON
     * array, which loadTransactions reads back as an empty list rather than null.
     */
    public static void saveTransactions(Context aContext, List<Purchase> aTransactions) {
        if(aContext == null) return;
        if(aTransactions == null) return;

        JSONArray array = new JSONArray();
        for (Purchase purchase : aTransactions) {
            try {
                JSONObject o = PurchaseImpl.getJSONObject(purchase);
                array.put(o);
            } catch (JSONException e) {
                continue;
            }
        }
        // Serialized before taking the lock, so only the preference write is held under it.
        String text = array.toString();

        synchronized (DataManager.class) {
            createPreference(aContext);
            SharedPreferences.Editor editor = preference.edit();
            editor.putString(TRANSACTIONS, text);
            // commit writes synchronously, so a later loadTransactions on this thread sees the new
            // array.
            editor.commit();
        }
    }

    /**
     * Returns null both when nothing is stored and when the text is not valid JSON. One element
     * that fails to parse also discards the whole list, because the exception leaves the loop.
     * Callers treat null as an empty list.
     */
    public static List<Purchase> loadTransactions(Context aContext) {
        String text;
        synchronized (DataManager.class) {
            createPreference(aContext);
            text = preference.getString(TRANSACTIONS, ""); // 값이 없으면 빈문자.
        }

        if(text.length() == 0) {
            return null;
        }else {
            try {
                List<Purchase> transactions = new ArrayList<Purchase>();
                JSONArray array = new JSONArray(text);
                for (int i=0; i<array.length(); i++) {
                    JSONObject jsonObject = array.getJSONObject(i);
                    PurchaseImpl purchaseDate = new PurchaseImpl(jsonObject);
                    transactions.add(purchaseDate);
                }

                return transactions;
            } catch (JSONException e) {
                // ignore, returns null
                return null;
            }
        }
    }

    /*
     * 구독 상태 저장
     */
    public static void saveSubscriptionStatus(Context aContext, List<Map<String, Object>> aList) {
        // Replaces the stored subscription status with aList, writing one JSON object per map and
        // copying each entry by key. A map with an entry that JSONObject.put rejects, such as a
        // null key or a NaN double, is dropped, because array.put is skipped.
        if(aContext == null) return;

        JSONArray array = new JSONArray();
        JSONObject list = null;
        for (Map<String, Object> items : aList) {
            try {
                // A fresh object per map, so entries of one map never carry into the next.
                list = new JSONObject();
                for (Map.Entry<String, Object> entry : items.entrySet()) {
                    list.put(entry.getKey(),entry.getValue());
                }
                array.put(list);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        synchronized (DataManager.class) {
            createPreference(aContext);
            SharedPreferences.Editor editor = preference.edit();
            editor.putString(SUBSCRIPTIONS_STATUS, array.toString());
            editor.commit();
        }
    }

    /*
     * 구독 상태 리스트 반환
     */
    public static List<JSONObject> loadSubscriptionStatus(Context aContext) {
        // Returns the stored subscription objects in stored order and skips array elements that
        // are not objects. Returns null when nothing is stored, and an empty list when the stored
        // text is not a valid array.
        if(aContext == null){
            return null;
        } else {

            // This method reuses an already opened store instead of reopening it.
            if(preference == null ) {
                createPreference(aContext);
            }

            String content = preference.getString(SUBSCRIPTIONS_STATUS, ""); // 값이 없으면 빈문자.

            if( TextUtils.isEmpty(content) ){
               return null ;
            }

            List<JSONObject> subscriptions = new ArrayList<JSONObject>();

            try{
                JSONArray arrayItem = new JSONArray(content);
                for (int i=0; i<arrayItem.length(); i++) {
                    JSONObject jsonObject = arrayItem.optJSONObject(i);
                    if ( jsonObject != null ) {
                        subscriptions.add(jsonObject);
                    }
                }
            }catch ( JSONException e ){
                e.printStackTrace();
            }

            return subscriptions;
        }
    }

    /*
     * 상품 id 로 구독 정보 리스트 반환
     */
    public static List<JSONObject> getSubscriptionStatusWithProductId(Context aContext,  String aProductId) {
        // Keeps the stored subscription objects whose productId equals aProductId, ignoring case.
        // A missing productId reads as an empty string and never matches, because aProductId must
        // be non-empty. Returns null for a null context, an empty ID, nothing stored or a parse
        // error, and an empty list when nothing matches.
        if(aContext == null)
            return null;

        if(TextUtils.isEmpty(aProductId)){
            return null;
        }

        createPreference(aContext);
        String content = preference.getString(SUBSCRIPTIONS_STATUS, ""); // 값이 없으면 빈문자.

        if( TextUtils.isEmpty(content)){
            return null ;
        }

        try{
            JSONArray subscriptions = new JSONArray(content);
            int length = subscriptions.length() ;
            List<JSONObject> result = new ArrayList<JSONObject>();
            for(int index = 0 ; index < length; index++){
                JSONObject jsonObject  = (JSONObject)subscriptions.get(index);
                if( jsonObject.optString("productId").equalsIgnoreCase(aProductId) == true  ){
                   result.add(jsonObject);
                }
            }
            return result;
        }catch (JSONException e){
            e.printStackTrace();
        }

        return null;
    }

    /*
    * 아이템 id 로 구독 정보 리스트 반환
    */
    public static List<JSONObject> getSubscriptionStatusWithItemId(Context aContext,  String aItemId) {
        // Same filtering as getSubscriptionStatusWithProductId, but on the itemId field.
        if(aContext == null)
            return null;

        if(TextUtils.isEmpty(aItemId)){
            return null;
        }

        createPreference(aContext);
        String content = preference.getString(SUBSCRIPTIONS_STATUS, ""); // 값이 없으면 빈문자.

        if( TextUtils.isEmpty(content)){
            return null ;
        }

        try{
            JSONArray subscriptions = new JSONArray(content);
            int length = subscriptions.length() ;
            List<JSONObject> result = new ArrayList<JSONObject>();
            for(int index = 0 ; index < length; index++){
                JSONObject jsonObject  = (JSONObject)subscriptions.get(index);
                if( jsonObject.optString("itemId").equalsIgnoreCase(aItemId) == true  ){
                    result.add(jsonObject);
                }
            }
            return result;
        }catch (JSONException e){
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 제외할 구독 트랜잭션 보관 (기존 저장 값에 병합)
     *
     * @param context
     * @param aUserId
     * @param aList : Map<트랜잭션 ID, Purchase 정보>
     */
    public static void saveExcludeSubscriptions(Context context, String aUserId, Map<String, Purchase> aList) {
        if(context == null) return;

        createPreference(context);

        // One key per user, so one user's exclusions never overwrite another's.
        String preKey = PREFIX_EXCLUDE_SUBSCRIPTIONS + aUserId;
        String excludeSubscriptionsString = preference.getString(preKey, "");

        // rKey : TransactionID, rValue : Purchase 정보(JSON)
        JSONObject preObj = new JSONObject();
        // The stored object is parsed first so that new entries merge into it. If parsing fails,
        // preObj stays empty and the write below replaces the stored data with only the new
        // entries.
        if(excludeSubscriptionsString.length() > 0) {
            try {
                preObj = new JSONObject(excludeSubscriptionsString);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        Set<Map.Entry<String, Purchase>> entries = aList.entrySet();
        for (Map.Entry<String, Purchase> entry : entries) {
            try {
                // put overwrites an existing entry with the same transaction ID. Example: stored
                // {A, B} plus new {B, C} gives {A, B, C}, with B taken from aList.
                preObj.put(entry.getKey(), PurchaseImpl.getJSONObject(entry.getValue()));
            } catch(JSONException e) {
                e.printStackTrace();
            }
        }

        String data = preObj.toString();

        // Only the write is locked; the read and merge above run outside the lock.
        synchronized (DataManager.class) {
            SharedPreferences.Editor editor = preference.edit();
            editor.putString(preKey, data);
            editor.commit();
        }
    }

    /**
     * Rebuilds the map saved by saveExcludeSubscriptions for one user. Returns null when nothing
     * is stored, and an empty map when the stored text cannot be parsed.
     */
    public static Map<String, Purchase> loadExcludeSubscriptions(Context context, String aUserId) {
        if(context == null) return null;

        createPreference(context);

        String key = PREFIX_EXCLUDE_SUBSCRIPTIONS + aUserId;
        String text = preference.getString(key, ""); // 값이 없으면 빈문자.

        if( !TextUtils.isEmpty(text) ){

            JSONObject excludeSubscriptions = new JSONObject();

            try {
                excludeSubscriptions = new JSONObject(text);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            Map<String,Purchase> toReturn = new HashMap<String,Purchase>();

            Iterator<String> iter = excludeSubscriptions.keys();
            while(iter.hasNext()) {
                String TransactionId = iter.next();

                if(!TextUtils.isEmpty(TransactionId)) {
                    try {
                        // getString returns the nested object's JSON text, which is parsed again
                        // so that PurchaseImpl receives a JSONObject. An entry that fails to parse
                        // is skipped, and the rest are still returned.
                        JSONObject value = new JSONObject(excludeSubscriptions.getString(TransactionId));

                        Purchase purchase = new PurchaseImpl(value);
                        toReturn.put(TransactionId,purchase);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            return toReturn;

        } else {
            return null;
        }
    }
}
