package com.samsung.accessory.api;

import com.samsung.android.sdk.accessory.SAPeerAgent;

import java.util.List;

/**
 * Stand-in for the Samsung Accessory SDK's SAAdapter (served by no registry), reduced to the
 * peer-listener callback that SAAgentPeerListener implements: onFindPeerResponse() answers a peer
 * search with a result code, onPeerStatusUpdate() reports peers becoming available (1) or
 * unavailable (2).
 */
public class SAAdapter {

    public interface PeerListener {
        void onFindPeerResponse(int resultCode, List<SAPeerAgent> peers);

        void onPeerStatusUpdate(int status, List<SAPeerAgent> peers);
    }
}
