/*
 * Wraps one patch's GATT connection for subclasses. The constructor starts a worker HandlerThread
 * and routes GattListener's events through a main-looper Handler into dispatch, which calls the
 * on* hooks. The base hooks report the connection state to the app callback held by ChSdkManager,
 * and read RSSI once services are found. Subclasses supply the monitoring commands and the data,
 * write, RSSI and MTU hooks. connect can follow disConnect(false) to reuse the kept gatt. release
 * disconnects, closes the gatt and quits the worker thread, after which work posted to
 * mWorkHandler is no longer run.
 */
package com.melnovio.cherosdk;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.ecgparser.healthcloud.ecgparser.BluePeripheral;
import com.melnovio.cherosdk.bluetooth.ChScanResult;
import com.melnovio.cherosdk.bluetooth.GattListener;

/**
 * The connection to one patch. GATT events arrive from listener as Messages on mHandler (main
 * looper); protocol work runs on mWorkHandler, a thread of the name given.
 */
public abstract class ChDeviceController implements BluePeripheral {

    protected final Context mContext;
    protected ChScanResult mScanResult;
    protected GattListener listener;
    protected Handler mHandler;
    protected Handler mWorkHandler;
    protected volatile boolean isServiceDiscovered = false;

    private final HandlerThread mWorkThread;

    public ChDeviceController(Context context, ChScanResult result, String threadName) {
        // Keeps the application context so the controller does not hold on to an Activity;
        // getSystemService and connectGatt use it.
        mContext = context.getApplicationContext();
        mScanResult = result;
        mWorkThread = new HandlerThread(threadName);
        // The thread has to be started before getLooper, which waits until the thread's looper
        // exists.
        mWorkThread.start();
        mWorkHandler = new Handler(mWorkThread.getLooper());
        // GATT callbacks arrive on a binder thread; posting them to the main looper makes every
        // on* hook run on the main thread, in the order the listener sent them.
        mHandler = new Handler(Looper.getMainLooper(), this::dispatch);
        listener = new GattListener(mHandler);
    }

    /**
     * Returns true for the seven MSG_ codes, so the Handler counts them as handled; any other code
     * returns false and falls through to the Handler's own handleMessage.
     */
    private boolean dispatch(Message msg) {
        switch (msg.what) {
            case GattListener.MSG_CONNECTED:
                onConnected();
                break;
            case GattListener.MSG_DISCONNECTED:
                onDisConnected();
                break;
            case GattListener.MSG_SERVICE_DISCOVERED:
                onServiceDiscovered(msg);
                break;
            case GattListener.MSG_DATA_COME:
                onDataCome(msg);
                break;
            case GattListener.MSG_WRITE_COMPLETED:
                onWriteCompleted(msg);
                break;
            case GattListener.MSG_RSSI:
                onRssi(msg);
                break;
            case GattListener.MSG_MTU_CHANGED:
                onMTUChanged(msg);
                break;
            default:
                return false;
        }
        return true;
    }

    public ChScanResult getScanResult() {
        return mScanResult;
    }

    /**
     * Runnables run on the worker thread one at a time, in the order posted.
     */
    public void postRunableInThread(Runnable runnable) {
        mWorkHandler.post(runnable);
    }

    public boolean isConnected() {
        // The flag is set in the listener's onConnectionStateChange, so it changes only once that
        // callback has arrived.
        return listener.isConnected();
    }

    /**
     * Opens a GATT connection to the patch, or reconnects the one kept.
     */
    public void connect() {
        // A gatt kept by disConnect(false) is reconnected in place; before the first connect or
        // after disConnect(true) there is none, and a new one is made below.
        BluetoothGatt gatt = listener.getGatt();
        if (gatt != null) {
            gatt.connect();
            return;
        }
        BluetoothManager manager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothDevice device = manager.getAdapter().getRemoteDevice(mScanResult.mac);
        // autoConnect false asks for a direct connection attempt; TRANSPORT_LE keeps a dual-mode
        // device on LE.
        listener.setGatt(device.connectGatt(mContext, false, listener, BluetoothDevice.TRANSPORT_LE));
    }

    /**
     * With isNeedRefreashCache the GATT is also closed, so the next connect discovers the
     * services anew.
     */
    public void disConnect(boolean isNeedRefreashCache) {
        BluetoothGatt gatt = listener.getGatt();
        if (gatt == null) {
            return;
        }
        gatt.disconnect();
        if (isNeedRefreashCache) {
            gatt.close();
            listener.setGatt(null);
        }
    }

    /**
     * Order matters: disconnect and close first, then drop queued work, then quit; quitSafely
     * still runs messages already due and drops later ones.
     */
    public void release() {
        disConnect(true);
        mWorkHandler.removeCallbacksAndMessages(null);
        mWorkThread.quitSafely();
    }

    protected void onConnected() {
        ChSdkManager.getInstance().getCallback().onConnectStatusChanged(mScanResult, true);
    }

    protected void onDisConnected() {
        // Cleared so subclasses see no services until the next discovery after a reconnect.
        isServiceDiscovered = false;
        ChSdkManager.getInstance().getCallback().onConnectStatusChanged(mScanResult, false);
    }

    public void onServiceDiscovered(Message msg) {
        isServiceDiscovered = true;
        // The RSSI result comes back as MSG_RSSI and reaches onRssi.
        listener.readRssi();
    }

    public abstract void startMonitor(ChMonitorUserInfo info);

    public abstract void reStart();

    public abstract void stopMonitor();

    public abstract boolean isMonitor();

    public abstract void changeToNormalHz();

    public abstract void changeToLowerHz();

    public abstract void clearAccCalibration();

    public abstract void resetAccCalibration(int x, int y, int z);

    protected abstract void onDataCome(Message message);

    public abstract void onWriteCompleted(Message msg);

    protected abstract void onRssi(Message message);

    protected abstract void onMTUChanged(Message msg);
}
