/*
 * The binder methods share one lock that guards the buffer, the writing flag and the listener. A
 * transfer lasts from requestWriteData, which clears the buffer and opens writing, to reset, which
 * closes writing and clears the buffer again. Writes outside that window are ignored, so audio
 * that arrives after reset never mixes into the next transfer.
 */
package com.vivo.tormevan.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.solnetor.speechsdk.core.CircularBuffer;

import app.util.TormeVanLog;

/**
 * Hands the earbud audio that follows a wakeup to the agent. BluetoothWakeupService writes the
 * audio after requestWriteData opens a transfer; the agent drains it with readData and ends the
 * transfer with reset, which asks the earbud side, through the listener, to stop sending.
 * At most ten seconds of 16 kHz 16-bit audio wait to be read; older bytes are dropped.
 */
public class TransferAudioDataService extends Service {
    private static final String TAG = "TransferAudioDataService";

    private final Object lock = new Object();
    /**
     * Created once with the service and reused for every transfer; reset empties it rather than
     * replacing it.
     */
    private final CircularBuffer buffer = new CircularBuffer(10 * 1000, 16000);
    private boolean writing;
    private ITransferAudioDataListener listener;

    private final ITransferAudioDataService.Stub binder = new ITransferAudioDataService.Stub() {
        @Override
        public void setListener(ITransferAudioDataListener l) {
            synchronized (lock) {
                listener = l;
            }
            TormeVanLog.logDebug(TAG, "setListener " + l);
        }

        @Override
        public boolean requestWriteData() {
            synchronized (lock) {
                // Audio left from an earlier transfer is discarded before writing reopens.
                buffer.reset();
                writing = true;
            }
            TormeVanLog.logDebug(TAG, "requestWriteData");
            return true;
        }

        @Override
        public void writeData(byte[] data) {
            if (data == null) {
                return;
            }
            synchronized (lock) {
                if (!writing) {
                    return;
                }
                buffer.write(data, data.length);
            }
        }

        @Override
        public byte[] readData() {
            synchronized (lock) {
                // Drains everything buffered in one call. An empty buffer gives null, not an empty
                // array.
                return buffer.getSize() == 0 ? null : buffer.read(buffer.getSize());
            }
        }

        @Override
        public void reset() {
            ITransferAudioDataListener l;
            synchronized (lock) {
                writing = false;
                buffer.reset();
                l = listener;
            }
            TormeVanLog.logDebug(TAG, "reset, listener " + l);
            // The listener is called after the lock is released, so a slow binder call cannot hold
            // up writeData or readData.
            if (l != null) {
                try {
                    l.onAovStopRequested();
                } catch (RemoteException e) {
                    TormeVanLog.logErrorWithThrowable(TAG, "onAovStopRequested", e);
                }
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
