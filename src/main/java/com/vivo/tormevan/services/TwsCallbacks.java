/*
 * Wraps the binder Stub for app code: a TwsStateCallback can be passed to setListener directly.
 */
package com.vivo.tormevan.services;

/**
 * Callbacks of the earbud (TWS) wakeup path.
 */
public class TwsCallbacks {
    /**
     * Listener handed to TransferAudioDataService; subclasses get the transfer state calls
     * without the RemoteException of the binder interface.
     */
    public abstract static class TwsStateCallback extends ITransferAudioDataListener.Stub {
        /**
         * Redeclared without throws RemoteException, so implementations cannot throw it and local
         * callers need not catch it.
         */
        @Override
        public abstract void onTwsConnecting();

        @Override
        public abstract void onTwsConnected();

        @Override
        public abstract void onTwsDisconnected();

        @Override
        public abstract void onAovStopRequested();
    }
}
