/*
 * Shared network constants: the success result code and the timeouts in seconds.
 */
package com.syterio.android.network;

public interface ConstantsNet {

    int SUCCESS_CODE = 0;

    int HTTP_CONNECT_TIMEOUT = 30;
    int HTTP_READ_TIMEOUT = 15;

}
