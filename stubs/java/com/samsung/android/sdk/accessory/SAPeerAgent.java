package com.samsung.android.sdk.accessory;

/**
 * Stand-in for the Samsung Accessory SDK's SAPeerAgent (served by no registry): the app on a
 * watch. No watch is attached here; a test makes one and hands it to
 * SAAgent.peerRequestsConnection.
 */
public class SAPeerAgent {

    private final String mPeerId;

    public SAPeerAgent(String peerId) {
        mPeerId = peerId;
    }
}
