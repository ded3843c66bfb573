/* Stand-in for Play Billing's QueryPurchasesParams: which owned purchases to ask for. */
package com.android.billingclient.api;

public class QueryPurchasesParams {
    private QueryPurchasesParams() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        /** The stand-in's store sells in-app products only, so every owned purchase is of the type asked for. */
        public Builder setProductType(String productType) {
            return this;
        }

        public QueryPurchasesParams build() {
            return new QueryPurchasesParams();
        }
    }
}
