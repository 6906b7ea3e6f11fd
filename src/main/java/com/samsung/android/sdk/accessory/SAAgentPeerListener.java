/*
 * Relays peer events from the accessory adapter to an SAAgent. Status updates are forwarded per
 * peer with the same status code. Find-peer results are posted to the agent's handler and
 * delivered there.
 */
package com.samsung.android.sdk.accessory;

import android.util.Log;

import com.samsung.accessory.api.SAAdapter;

import java.util.List;

final class SAAgentPeerListener implements SAAdapter.PeerListener {
    final SAAgent agent;

    SAAgentPeerListener(SAAgent agent) {
        this.agent = agent;
    }

    @Override
    public final void onPeerStatusUpdate(final int status, final List<SAPeerAgent> peers) {
        // Only statuses 1 (available) and 2 (unavailable) are forwarded; any other status is
        // dropped.
        if (status == 1) {
            for (SAPeerAgent peer : peers) {
                Log.i(SAAgent.TAG, "onPeerAgentUpdated : PEER_AGENT_AVAILABLE for service " + this.getClass().getSimpleName());
                this.agent.onPeerAgentUpdated(peer, 1);
            }
        } else if (status == 2) {
            for (SAPeerAgent peer : peers) {
                Log.i(SAAgent.TAG, "onPeerAgentUpdated : PEER_AGENT_UNAVAILABLE for service " + this.getClass().getSimpleName());
                this.agent.onPeerAgentUpdated(peer, 2);
            }
        }
    }

    @Override
    public final void onFindPeerResponse(final int resultCode, final List<SAPeerAgent> peers) {
        // With no handler the find-peer response is silently lost.
        if (this.agent.handler != null) {
            this.agent.handler.post(new Runnable() {
                @Override
                public final void run() {
                    SAAgent.access$6200(SAAgentPeerListener.this.agent);
                    // Code 0 reports each peer separately, so two peers give two calls; any other
                    // code gives one call with a null peer and that code.
                    if (resultCode == 0) {
                        for (SAPeerAgent peer : peers) {
                            Log.i(SAAgent.TAG, "onFindPeerAgentResponse : PEER_AGENT_FOUND for service " + this.getClass().getSimpleName());
                            SAAgentPeerListener.this.agent.onFindPeerAgentResponse(peer, 0);
                        }
                        return;
                    }
                    Log.d(SAAgent.TAG, "no matching peers found  send  null  to indicate UI");
                    SAAgentPeerListener.this.agent.onFindPeerAgentResponse(null, resultCode);
                }
            });
        }
    }
}
