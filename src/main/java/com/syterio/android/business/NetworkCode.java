/*
 * Groups login response codes; each constant's name repeats its numeric value.
 */
package com.syterio.android.business;

public interface NetworkCode {
    interface Login{
        int CODE_4001 = 4001;
        int CODE_4002 = 4002;
        int CODE_4003 = 4003;
        int CODE_4004 = 4004;
        int CODE_4005 = 4005;
        int CODE_4006 = 4006;
    }
}
