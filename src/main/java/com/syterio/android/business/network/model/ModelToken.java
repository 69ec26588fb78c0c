/*
 * Serializable holder for a token string and its expires value; toString prints both.
 */
package com.syterio.android.business.network.model;

import java.io.Serializable;

public class ModelToken implements Serializable {

    public String token;
    public long expires;

    @Override
    public String toString() {
        return "ModelToken{" +
                "token='" + token + '\'' +
                ", expires=" + expires +
                '}';
    }
}
