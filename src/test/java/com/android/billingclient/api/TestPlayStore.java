package com.android.billingclient.api;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.Signature;

/** Test-only: switches the Play Billing stand-in to paid (a local Play store) and checks its signatures. */
public final class TestPlayStore {
    private TestPlayStore() {
    }

    /** Paid or unpaid from the next connection on; what the device owned is forgotten. */
    public static void setPaid(boolean paid) {
        synchronized (BillingClient.owned) {
            BillingClient.paid = paid;
            BillingClient.owned.clear();
        }
    }

    /** Whether signature is the store's signature of receipt. */
    public static boolean verifies(String receipt, String signature) throws Exception {
        Signature verifier = Signature.getInstance("SHA1withRSA");
        verifier.initVerify(BillingClient.signingKey().getPublic());
        verifier.update(receipt.getBytes(StandardCharsets.UTF_8));
        return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
    }
}
