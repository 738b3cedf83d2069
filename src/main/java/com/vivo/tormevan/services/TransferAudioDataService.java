package com.vivo.tormevan.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import java.io.ByteArrayOutputStream;

import app.util.TormeVanLog;

/**
 * Hands the earbud audio that follows a wakeup to the agent. BluetoothWakeupService writes the
 * audio after requestWriteData opens a transfer; the agent drains it with readData and ends the
 * transfer with reset, which asks the earbud side, through the listener, to stop sending.
 * At most MAX_BUFFERED bytes (ten seconds of 16 kHz 16-bit audio) wait to be read; older bytes
 * are dropped.
 */
public class TransferAudioDataService extends Service {
    private static final String TAG = "TransferAudioDataService";
    private static final int MAX_BUFFERED = 16000 * 2 * 10;

    private final Object lock = new Object();
    private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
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
                buffer.write(data, 0, data.length);
                if (buffer.size() > MAX_BUFFERED) {
                    byte[] all = buffer.toByteArray();
                    buffer.reset();
                    buffer.write(all, all.length - MAX_BUFFERED, MAX_BUFFERED);
                }
            }
        }

        @Override
        public byte[] readData() {
            synchronized (lock) {
                if (buffer.size() == 0) {
                    return null;
                }
                byte[] data = buffer.toByteArray();
                buffer.reset();
                return data;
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
