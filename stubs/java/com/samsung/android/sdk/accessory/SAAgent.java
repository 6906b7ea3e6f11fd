package com.samsung.android.sdk.accessory;

import android.app.Service;
import android.os.Handler;

import java.lang.reflect.Constructor;
import java.lang.reflect.Modifier;
import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the Samsung Accessory SDK's SAAgent (served by no registry): the service side of
 * the link to a watch app. The watch is not rebuilt: a test's own call to peerRequestsConnection
 * plays the watch asking for a connection; accepting it creates the agent's socket class, whose
 * traffic SASocket records and delivers.
 */
public abstract class SAAgent extends Service {

    static final String TAG = "SAAgent";

    private static final int CONNECTION_SUCCESS = 0;
    private static final int CONNECTION_ALREADY_EXIST = 1029;
    private static final int AUTHENTICATION_NONE = 1547;

    /**
     * Main-thread handler that peer-search answers are posted to; set in onCreate.
     */
    Handler handler;

    private final String mName;
    private final Class<? extends SASocket> mSocketClass;
    private final Set<SAPeerAgent> mConnectedPeers = new HashSet<SAPeerAgent>();

    protected SAAgent(String name, Class<? extends SASocket> socketClass) {
        mName = name;
        mSocketClass = socketClass;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        handler = new Handler();
    }

    protected abstract void onFindPeerAgentResponse(SAPeerAgent peerAgent, int result);

    protected abstract void onServiceConnectionResponse(SAPeerAgent peerAgent, SASocket socket, int result);

    protected void onServiceConnectionRequested(SAPeerAgent peerAgent) {
    }

    protected void onAuthenticationResponse(SAPeerAgent peerAgent, SAAuthenticationToken authToken, int error) {
    }

    protected void onPeerAgentUpdated(SAPeerAgent peerAgent, int result) {
    }

    /**
     * The stand-in watch presents no certificate, so the answer carries authentication type none.
     */
    protected void authenticatePeerAgent(SAPeerAgent peerAgent) {
        onAuthenticationResponse(peerAgent, new SAAuthenticationToken(AUTHENTICATION_NONE, null), 0);
    }

    /**
     * Opens a socket of the agent's socket class to the peer; a peer already connected gets
     * result 1029 and no new socket.
     */
    protected void acceptServiceConnectionRequest(SAPeerAgent peerAgent) {
        if (mConnectedPeers.contains(peerAgent)) {
            onServiceConnectionResponse(peerAgent, null, CONNECTION_ALREADY_EXIST);
            return;
        }
        SASocket socket = createSocket();
        socket.connect(this, peerAgent);
        mConnectedPeers.add(peerAgent);
        onServiceConnectionResponse(peerAgent, socket, CONNECTION_SUCCESS);
    }

    /**
     * Watch side: the peer asks this agent for a connection.
     */
    public void peerRequestsConnection(SAPeerAgent peerAgent) {
        onServiceConnectionRequested(peerAgent);
    }

    void onSocketClosed(SAPeerAgent peerAgent) {
        mConnectedPeers.remove(peerAgent);
    }

    /**
     * Called by SAAgentPeerListener before it passes a peer-search answer on. The stand-in agent
     * keeps no search state (the app starts no search), so there is nothing to end here.
     */
    static void access$6200(SAAgent agent) {
    }

    /**
     * The socket class may be an inner class of the agent, whose constructor takes the agent.
     */
    private SASocket createSocket() {
        try {
            Class<?> outer = mSocketClass.getEnclosingClass();
            Constructor<? extends SASocket> constructor;
            if (outer != null && !Modifier.isStatic(mSocketClass.getModifiers())) {
                constructor = mSocketClass.getDeclaredConstructor(outer);
                constructor.setAccessible(true);
                return constructor.newInstance(this);
            }
            constructor = mSocketClass.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (Exception e) {
            throw new IllegalStateException("cannot create socket " + mSocketClass + " for " + mName, e);
        }
    }
}
