package com.samsung.android.sdk.accessory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Samsung Accessory SDK's SASocket (served by no registry): a connection between
 * an SAAgent and a watch app. The watch is not rebuilt: what the app sends is recorded (see
 * takeSentMessages), and a test's own calls to peerSends and peerDisconnects play the watch.
 */
public abstract class SASocket {

    /**
     * One message the app sent towards the watch.
     */
    public static final class Message {
        public final SAPeerAgent peer;
        public final int channelId;
        public final byte[] data;

        Message(SAPeerAgent peer, int channelId, byte[] data) {
            this.peer = peer;
            this.channelId = channelId;
            this.data = data;
        }
    }

    private static final List<Message> sSentMessages = new ArrayList<Message>();

    private final String mName;
    private SAAgent mAgent;
    private SAPeerAgent mPeer;

    protected SASocket(String name) {
        mName = name;
    }

    public abstract void onError(int channelId, String errorMessage, int errorCode);

    public abstract void onReceive(int channelId, byte[] data);

    protected abstract void onServiceConnectionLost(int reason);

    synchronized void connect(SAAgent agent, SAPeerAgent peer) {
        mAgent = agent;
        mPeer = peer;
    }

    /**
     * Records the data as delivered to the connected watch.
     */
    public void send(int channelId, byte[] data) throws IOException {
        SAPeerAgent peer;
        synchronized (this) {
            peer = mPeer;
        }
        if (peer == null) {
            throw new IOException(mName + " is not connected");
        }
        synchronized (sSentMessages) {
            sSentMessages.add(new Message(peer, channelId, data.clone()));
        }
    }

    /**
     * Returns the messages sent to watches since the last call, oldest first, and forgets them.
     */
    public static List<Message> takeSentMessages() {
        synchronized (sSentMessages) {
            List<Message> messages = new ArrayList<Message>(sSentMessages);
            sSentMessages.clear();
            return messages;
        }
    }

    /**
     * Watch side: the peer sends data on a channel.
     */
    public void peerSends(int channelId, byte[] data) {
        onReceive(channelId, data);
    }

    /**
     * Watch side: the link to the peer is lost for the given reason.
     */
    public void peerDisconnects(int reason) {
        SAPeerAgent peer;
        synchronized (this) {
            peer = mPeer;
            mPeer = null;
        }
        if (peer != null) {
            mAgent.onSocketClosed(peer);
            onServiceConnectionLost(reason);
        }
    }
}
