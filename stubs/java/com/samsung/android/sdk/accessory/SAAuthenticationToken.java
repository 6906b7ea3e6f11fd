package com.samsung.android.sdk.accessory;

/**
 * Stand-in for the Samsung Accessory SDK's SAAuthenticationToken (served by no registry): the
 * authentication type a peer presented (1548 certificate, 1547 none) and its key.
 */
public class SAAuthenticationToken {

    private final int mAuthenticationType;
    private final byte[] mKey;

    SAAuthenticationToken(int authenticationType, byte[] key) {
        mAuthenticationType = authenticationType;
        mKey = key;
    }

    public int getAuthenticationType() {
        return mAuthenticationType;
    }

    public byte[] getKey() {
        return mKey;
    }
}
