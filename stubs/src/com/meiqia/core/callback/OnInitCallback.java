/*
 * Stand-in for Meiqia's OnInitCallback (com.meiqia:meiqiasdk, not served by Maven): the answer to
 * MQConfig.init.
 */
package com.meiqia.core.callback;

public interface OnInitCallback {
    void onSuccess(String clientId);

    void onFailure(int code, String message);
}
