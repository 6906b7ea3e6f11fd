package com.samsung.accessory.api;

import com.samsung.android.sdk.accessory.SAPeerAgent;

import java.util.List;

/**
 * Stand-in for the Samsung Accessory SDK's SAAdapter (served by no registry), reduced to the
 * peer-listener callback that SAAgentPeerListener implements: a() answers a peer search with a
 * result code, b() reports peers becoming available (1) or unavailable (2).
 */
public class SAAdapter {

    public interface c {
        void a(int resultCode, List<SAPeerAgent> peers);

        void b(int status, List<SAPeerAgent> peers);
    }
}
