/* Stand-in for Play Billing's Purchase: the product bought and the purchase's token. */
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

public class Purchase {
    final String productId;
    final String token;

    Purchase(String productId, String token) {
        this.productId = productId;
        this.token = token;
    }

    public String getPurchaseToken() {
        return token;
    }

    public List<String> getProducts() {
        return Collections.singletonList(productId);
    }
}
