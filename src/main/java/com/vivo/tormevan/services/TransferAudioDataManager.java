/*
 * Keeps a single process-wide connection to TransferAudioDataService and forwards listener,
 * write-request and audio-byte calls through it. Creating the instance starts the bind;
 * onServiceConnected stores the remote interface. Until then, each forwarding call starts a bind
 * if none is pending and drops its own request with a warning; requests are not queued. When the
 * service disconnects, the interface is cleared and a new bind is issued. isBinding blocks a
 * second bind request while one is pending.
 */
package com.vivo.tormevan.services;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.vivo.tormevan.app.TormeVanApp;

import app.util.TormeVanLog;

public class TransferAudioDataManager {
    /**
     * volatile makes a fully built instance visible to other threads under the double-checked
     * locking in getInstance.
     */
    private static volatile TransferAudioDataManager instance = null;
    private final String TAG = "TransferAudioDataManager";
    private ServiceConnection connection;
    /**
     * True from a bind request until onServiceConnected, or until unbindService clears it.
     */
    private boolean isBinding = false;
    /**
     * Null means not connected; isServiceBound reads only this field.
     */
    private ITransferAudioDataService service;
    /**
     * Reset to 0 on each new bind and raised only after a successful write; it limits the debug
     * log to one write in five.
     */
    private int writeCount = 0;

    private TransferAudioDataManager() {
        this.connection = new ServiceConnection() {
            public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                TormeVanLog.logDebug("TransferAudioDataManager", "onServiceConnected " + componentName);
                // A null binder leaves service null, but isBinding is still cleared, so the next
                // forwarding call issues a new bind.
                if (iBinder != null) {
                    TransferAudioDataManager.this.service = ITransferAudioDataService.Stub.asInterface(iBinder);
                }
                TransferAudioDataManager.this.isBinding = false;
            }

            public void onServiceDisconnected(ComponentName componentName) {
                TormeVanLog.logDebug("TransferAudioDataManager", "onServiceDisconnected " + componentName);
                TransferAudioDataManager.this.service = null;
                // unbindService acts only while isBinding is true, so bindService is what issues
                // the new bind request here.
                TransferAudioDataManager.this.unbindService(TormeVanApp.getAppContext());
                TransferAudioDataManager.this.bindService(TormeVanApp.getAppContext());
            }
        };
        bindService(TormeVanApp.getAppContext());
    }

    /**
     * The second null check inside the lock stops two threads that both saw null from creating two
     * instances.
     */
    public static TransferAudioDataManager getInstance() {
        if (instance == null) {
            synchronized (TransferAudioDataManager.class) {
                if (instance == null) {
                    instance = new TransferAudioDataManager();
                }
            }
        }
        return instance;
    }

    private void unbindService(Context context) {
        TormeVanLog.logDebug("TransferAudioDataManager", "unbindService " + this.service + ", isBinding " + this.isBinding);
        if (this.isBinding) {
            context.unbindService(this.connection);
            this.isBinding = false;
        }
    }

    public void bindService(Context context) {
        TormeVanLog.logDebug("TransferAudioDataManager", "bindService " + this.service + ", isBinding " + this.isBinding);
        // Returns early when already connected or while a bind is pending, so repeated calls send
        // only one bind request.
        if (isServiceBound() || this.isBinding) {
            return;
        }
        this.writeCount = 0;
        Intent intent = new Intent(TormeVanApp.getAppContext(), TransferAudioDataService.class);
        this.isBinding = true;
        // Flag 1 is Context.BIND_AUTO_CREATE, so the service is created if it is not running.
        context.bindService(intent, this.connection, 1);
    }

    public boolean isServiceBound() {
        return this.service != null;
    }

    /**
     * Returns false when not connected (after starting a bind) or when the remote call throws.
     */
    public boolean requestWriteData() {
        boolean z = false;
        if (isServiceBound()) {
            try {
                z = this.service.requestWriteData();
                TormeVanLog.logDebug("TransferAudioDataManager", "requestWriteData");
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            bindService(TormeVanApp.getAppContext());
            TormeVanLog.logWarn("TransferAudioDataManager", "not bound!");
        }
        return z;
    }

    public void setListener(ITransferAudioDataListener iTransferAudioDataListener) {
        if (isServiceBound()) {
            try {
                this.service.setListener(iTransferAudioDataListener);
                TormeVanLog.logDebug("TransferAudioDataManager", "setListener : " + iTransferAudioDataListener);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            bindService(TormeVanApp.getAppContext());
            TormeVanLog.logWarn("TransferAudioDataManager", "not bound!");
        }
    }

    public void writeData(byte[] bArr) {
        if (isServiceBound()) {
            try {
                this.service.writeData(bArr);
                // With writeCount at 0, 1, 2 and so on, the log fires for writes 0, 5, 10, so a
                // run of 10 successful writes logs twice.
                if (this.writeCount % 5 == 0) {
                    TormeVanLog.logDebug("TransferAudioDataManager", "writeData");
                }
                this.writeCount++;
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // The bytes passed to this call are dropped; only later calls reach the service once
            // it connects.
            bindService(TormeVanApp.getAppContext());
            TormeVanLog.logWarn("TransferAudioDataManager", "not bound!");
        }
    }
}
