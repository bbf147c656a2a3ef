/*
 * Groups an int key, string parameters and a send count in public mutable fields.
 */
package com.norbelor.pay;

import java.util.Map;

class PaymentData {

    public int key;
    public Map<String, String> params;
    public int sendCount;

    public PaymentData(int key, Map<String, String> params, int count) {
        this.key = key;
        this.params = params;
        this.sendCount = count;
    }
}
