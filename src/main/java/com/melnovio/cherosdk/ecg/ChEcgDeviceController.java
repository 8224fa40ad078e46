/*
 * Drives one ECG patch over Bluetooth LE by registering its channel with the EcgLib parser,
 * subscribing GATT characteristics and passing incoming packets to a ChEcgProcessor. Two protocols
 * are handled, chosen by the scan result's systemVersion: version 3 uses its own service with an
 * indicated data channel, a command channel and battery notifications, while other versions use
 * the older service. Monitoring uses two flags: isMonitor records that the caller wants
 * monitoring, and isStartMonitor records that the start command was actually written. Connection
 * events clear only isStartMonitor, so a delayed check after service discovery restarts monitoring
 * on a new link. Most work runs on the worker handler, and failed subscriptions or commands are
 * retried on a timer while services stay discovered.
 */
package com.melnovio.cherosdk.ecg;

import android.content.Context;
import android.os.Message;

import com.melnovio.cherosdk.ChBatteryData;
import com.melnovio.cherosdk.ChDeviceController;
import com.melnovio.cherosdk.ChMonitorUserInfo;
import com.melnovio.cherosdk.ChSdkManager;
import com.melnovio.cherosdk.bluetooth.ChBleData;
import com.melnovio.cherosdk.bluetooth.ChBleStatus;
import com.melnovio.cherosdk.bluetooth.ChScanResult;
import com.melnovio.cherosdk.bluetooth.GattListener;
import com.melnovio.cherosdk.ecg.processor.ChEcgProcessor;
import com.melnovio.cherosdk.tool.CrLog;
import com.ecgparser.healthcloud.ecgparser.EcgLib;

import java.util.UUID;

public class ChEcgDeviceController extends ChDeviceController {

    /**
     * Older-protocol service: its characteristic is subscribed by notification, and the switcher
     * characteristic carries outgoing writes from sendData.
     */
    public final static UUID UUID_ECG_SERVICE = UUID.fromString("0783b03e-8535-b5a0-7140-a304d2495cb7");
    public final static UUID UUID_ECG_CHARACTERISTIC = UUID.fromString("0783b03e-8535-b5a0-7140-a304d2495cb8");
    public final static UUID UUID_ECG_DATA_SWITCHER = UUID.fromString("0783b03e-8535-b5a0-7140-a304d2495cb9");

    // ECG V3 UUID
    public final static UUID UUID_ECG_V3_SERVICE = UUID.fromString("554b0001-15e1-4af1-a6e3-588089f20b68");
    /**
     * Version 3 data channel, subscribed by indication rather than notification; its packets go to
     * processor.onDataCome.
     */
    public final static UUID UUID_ECG_V3_DATA_CHARACTER = UUID.fromString("554b0002-15e1-4af1-a6e3-588089f20b68");
    /**
     * Version 3 outgoing channel used by sendData; onWriteCompleted reads back writes to it to
     * detect start and stop acknowledgements.
     */
    public final static UUID UUID_ECG_V3_TX_CHARACTER = UUID.fromString("554b0003-15e1-4af1-a6e3-588089f20b68");
    /**
     * Version 3 command channel whose notifications go to processor.onCommandCome.
     */
    public final static UUID UUID_ECG_V3_COMMAND_CHARACTER = UUID.fromString("554b0004-15e1-4af1-a6e3-588089f20b68");

    /**
     * Channel index passed to every EcgLib call and to the processor, tying this controller to one
     * parser slot.
     */
    private int mChannelId;
    /**
     * Set by startMonitor and cleared only by stopMonitor, so it survives disconnects and lets
     * monitoring resume after a reconnect.
     */
    private boolean isMonitor = false;
    /**
     * True only after a start write succeeded; connect, onConnected, disConnect, onDisConnected
     * and stopMonitor all clear it, so each new link needs a fresh start command.
     */
    private boolean isStartMonitor = false;

    private ChEcgProcessor processor;
    /**
     * User info saved on the first startMonitor of a session and reused by the automatic restart
     * after service discovery.
     */
    private ChMonitorUserInfo mUserInfo;

    /**
     * Registers the channel and this controller with EcgLib before building the processor. For
     * version 3 the listener's own device-info read is turned off; device info is instead
     * requested through EcgLib.sendQueryDeviceInfo after service discovery.
     */
    public ChEcgDeviceController(Context context, ChScanResult result, int channel){
        super(context, result,"MelnovioEcgHandleThread");
        this.mChannelId = channel;

        EcgLib.loadChannelId(mChannelId,result.systemVersion);
        EcgLib.setBluePeripheral(mChannelId,this);

        initProcessor();

        if (result.systemVersion == 3){
            listener.setReadDeviceInfo(false);
        }
    }

    private void initProcessor(){
        processor = new ChEcgProcessor(mChannelId,mScanResult);
    }

    @Override
    public ChScanResult getScanResult() {
        return mScanResult;
    }

    /**
     * Tasks run on the worker handler, the same thread the retry timers post to, so monitor flag
     * changes happen in one order.
     */
    @Override
    public void postRunableInThread(Runnable runnable){
        CrLog.i("[SDK Manager] postRunableInThread..");
        mWorkHandler.post(runnable);
    }

    @Override
    public boolean isConnected() {
        return listener.isConnected();
    }

    /**
     * Clears only the started flag and keeps isMonitor, so a requested monitor can restart once
     * services are discovered.
     */
    @Override
    public void connect() {
        isStartMonitor = false;
        super.connect();
    }

    @Override
    public void disConnect(boolean isNeedRefreashCache) {
        isStartMonitor = false;
        super.disConnect(isNeedRefreashCache);
    }

    /**
     * Writes the start command only while connected and monitoring is requested. A failed write
     * retries every 1000 ms, rechecking both conditions each time, until one write succeeds and
     * sets isStartMonitor.
     */
    private void startDeviceMonitor(){
        if (listener.isConnected() && isMonitor){
            if (!writeStartCmd()){
                CrLog.e("[SDK Manager] write start cmd failed, retry..");
                mWorkHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startDeviceMonitor();
                    }
                },1000);
            }else {
                isStartMonitor = true;
            }
        }
    }

    /**
     * Does nothing when not connected, and returns early if already started. The processor is
     * started with the given info only when isMonitor was false, so later calls while monitoring
     * keep the earlier user info.
     */
    @Override
    public void startMonitor(ChMonitorUserInfo info) {
        CrLog.i("[SDK Manager] start monitor entry..");
        postRunableInThread(new Runnable() {
            @Override
            public void run() {
                if (listener.isConnected()){
                    if (isStartMonitor){
                        CrLog.i("[SDK Manager] has already start monitor..");
                        return;
                    }
                    if (!isMonitor){
                        mUserInfo = info;
                        processor.start(mUserInfo);
                    }
                    isMonitor = true;
                    CrLog.i("[SDK Manager] run start monitor listenr state:" +listener.isConnected() );
                    startDeviceMonitor();
                }
            }
        });
    }

    /**
     * Resets only the processor; command state and both flags are left unchanged.
     */
    @Override
    public void reStart() {
        processor.reset();
    }

    /**
     * The stop command is sent only when connected, but the processor is stopped and both flags
     * cleared in every case, so no automatic restart follows a reconnect.
     */
    @Override
    public void stopMonitor() {
        postRunableInThread(new Runnable() {
            @Override
            public void run() {
                if (listener.isConnected()){
                    writeStopCmd();
                }
                processor.stop();
                isMonitor = false;
                isStartMonitor = false;
            }
        });
    }

    @Override
    public boolean isMonitor() {
        return isMonitor;
    }

    private void writeStopCmd(){
        if (listener != null){
            EcgLib.sendPeripheralStop(mChannelId);
        }
    }

    /**
     * Returns false without a listener, otherwise EcgLib's send result, which startDeviceMonitor
     * uses to decide whether to retry.
     */
    private boolean writeStartCmd(){
        if (listener != null){
            boolean result = EcgLib.sendPeripheralStart(mChannelId);
            CrLog.i("[SDK Manager] write cmd result:" + result);
            return result;
        }

        return false;
    }

    @Override
    public void changeToNormalHz() {

    }

    @Override
    public void changeToLowerHz() {

    }

    /**
     * The target characteristic depends only on systemVersion: the V3 TX characteristic for
     * version 3, otherwise the older switcher. Returns false when there is no listener.
     */
    @Override
    public boolean sendData(int type, byte[] data) {
        if (listener != null){
            if (mScanResult.systemVersion == 3){
                return listener.writeCmd(UUID_ECG_V3_SERVICE,UUID_ECG_V3_TX_CHARACTER,data);
            }else {
                return listener.writeCmd(UUID_ECG_SERVICE,UUID_ECG_DATA_SWITCHER,data);
            }
        }
        return  false;
    }

    /**
     * The base release runs first, then the processor's own release.
     */
    @Override
    public void release() {
        super.release();
        if (processor != null){
            processor.release();
        }
    }

    /**
     * Accelerometer calibration is kept by the processor; this and resetAccCalibration only
     * forward to it.
     */
    @Override
    public void clearAccCalibration() {
        processor.clearAccCalibration();
    }

    @Override
    public void resetAccCalibration(int x, int y, int z) {
        processor.resetAccCalibration(x,y,z);
    }

    /**
     * After the base handling, subscriptions are set up on the worker thread in a fixed order: for
     * version 3, battery and command first, then data for all versions.
     */
    @Override
    public void onServiceDiscovered(Message msg) {
        super.onServiceDiscovered(msg);
        postRunableInThread(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {

                    if (mScanResult.systemVersion == 3){
                        // 监听电量
                        listenBattery();
                        // 监听命令通道
                        listenCommand();
                    }

                    // 监听数据
                    listenData();

                    // Version 3 queries device info and, 200 ms later, asks for an MTU of 0xFF
                    // (255); its battery read waits for onMTUChanged, while older devices read
                    // battery at once.
                    if (mScanResult.systemVersion == 3){
                        // 查询设备信息
                        queryDeviceInfo();
                        // extend MTU size
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                listener.requestMTU(0xFF);
                            }
                        },200);
                    }else {
                        // 读取一次电量数据
                        listener.readBattery();
                    }

                    // start monitor
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // isMonitor is checked when the 5000 ms timer fires, so a stopMonitor
                            // in the meantime cancels the automatic restart with the saved user
                            // info.
                            if (isMonitor){
                                CrLog.i("[SDK Manager] Auto Monitor...");
                                startMonitor(mUserInfo);
                            }
                        }
                    }, 5000);
                }
            }
        });
    }

    /**
     * In this class only the version 3 path requests an MTU change, so this is where version 3
     * gets its first battery read.
     */
    @Override
    protected void onMTUChanged(Message msg) {
        listener.readBattery();
    }

    /**
     * Retries every 500 ms until the battery notification is enabled; the loop ends once
     * isServiceDiscovered is false.
     */
    private void listenBattery(){
        if (!listener.notifyCharacteristic(GattListener.UUID_ECG_BATTERY_SERVICE,GattListener.UUID_ECG_BATTERY_CHARACTER,true)){
            mWorkHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isServiceDiscovered){
                        listenBattery();
                    }
                }
            },500);
        }
    }

    /**
     * A failed subscribe is retried every 500 ms while services stay discovered.
     */
    private void listenData(){

        boolean result = true;
        if (mScanResult.systemVersion == 3){
            result = listener.indicationCharacteristic(UUID_ECG_V3_SERVICE,UUID_ECG_V3_DATA_CHARACTER,true);
        }else {
            result = listener.notifyCharacteristic(UUID_ECG_SERVICE,UUID_ECG_CHARACTERISTIC,true);
        }
        if (!result){
            mWorkHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isServiceDiscovered){
                        listenData();
                    }
                }
            },500);
        }
    }

    /**
     * Only version 3 has a command channel; for other versions result stays true and nothing is
     * done.
     */
    private void listenCommand(){
        boolean result = true;
        if (mScanResult.systemVersion == 3){
            result = listener.notifyCharacteristic(UUID_ECG_V3_SERVICE,UUID_ECG_V3_COMMAND_CHARACTER,true);
        }
        if (!result){
            mWorkHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isServiceDiscovered){
                        listenCommand();
                    }
                }
            },500);
        }
    }

    /**
     * Uses the same retry pattern with a shorter 200 ms delay, and does nothing for non-version-3
     * devices.
     */
    private void queryDeviceInfo(){
        boolean result = true;
        if (mScanResult.systemVersion == 3){
            result = EcgLib.sendQueryDeviceInfo(mChannelId);
        }
        if (!result){
            mWorkHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isServiceDiscovered){
                        queryDeviceInfo();
                    }
                }
            },200);
        }
    }

    /**
     * Clears only the started flag; isMonitor stays set so the post-discovery timer can restart
     * monitoring after a reconnect.
     */
    @Override
    protected void onDisConnected() {
        isStartMonitor = false;
        super.onDisConnected();
        CrLog.i("[SDK Manager] onDisConnected.. BatteryData:" + processor.getBatteryData() + "%" );
    }

    /**
     * Forwards the RSSI from the status message to the SDK callback, tagged with this device's
     * scan result.
     */
    @Override
    protected void onRssi(Message message) {
        ChBleStatus status = (ChBleStatus) message.obj;
        ChSdkManager.getInstance().getCallback().onRssiData(mScanResult,status.rssi);
    }

    /**
     * Version 3 packets are routed by characteristic UUID, and packets from any other UUID are
     * dropped; older devices send everything to onDataCome. Nothing is delivered while the
     * processor is null.
     */
    @Override
    protected void onDataCome(Message message) {
        ChBleData data = (ChBleData) message.obj;
        if (processor != null){
            if (mScanResult.systemVersion == 3){
                if (data.characteristic.getUuid().equals(UUID_ECG_V3_DATA_CHARACTER)){
                    processor.onDataCome(data);
                }else if (data.characteristic.getUuid().equals(UUID_ECG_V3_COMMAND_CHARACTER)){
                    processor.onCommandCome(data);
                }else if (data.characteristic.getUuid().equals(GattListener.UUID_ECG_BATTERY_CHARACTER)){
                    if (data.values != null && data.values.length > 0){
                        // The first byte is passed on as the battery value; an empty or null
                        // payload produces no callback.
                        byte battery = data.values[0];
                        ChBatteryData batteryData = new ChBatteryData();
                        batteryData.battery = battery;
                        batteryData.device = mScanResult;
                        ChSdkManager.getInstance().getCallback().onBatteryData(batteryData);
                    }
                }
            }else {
                processor.onDataCome(data);
            }
        }
    }

    /**
     * Clears the started flag on every new connection, so the start command is sent again on that
     * link.
     */
    @Override
    protected void onConnected() {
        isStartMonitor = false;
        super.onConnected();
    }

    /**
     * Acknowledgements are read from the value just written. On the older switcher, a first byte
     * of 0x03 or 0x05 means start, 0x04 means stop, and others are ignored. On the V3 TX channel
     * the packet needs at least 5 bytes with 0xB1 at index 1; then 0x01 at index 4 means start and
     * any other value stop, e.g. {x, 0xB1, x, x, 0x00} reports a stop.
     */
    @Override
    public void onWriteCompleted(Message msg) {
        ChBleStatus status = (ChBleStatus) msg.obj;

        if (status.characteristic != null && status.characteristic.getUuid().equals(UUID_ECG_DATA_SWITCHER)){
            byte[] value = status.characteristic.getValue();
            if (value != null && value.length > 0){
                if (value[0] == 0x03 || value[0] == 0x05){
                    onStartCmdWritten();
                }else if (value[0] == 0x04){
                    onStopCmdWritten();
                }
            }
        } else if (status.characteristic != null && status.characteristic.getUuid().equals(UUID_ECG_V3_TX_CHARACTER)){
            byte[] value = status.characteristic.getValue();
            // bytes 1 and 4 are read below
            if (value != null && value.length > 4 && value[1] == (byte)0xB1){
                if (value[4] == 0x01){
                    onStartCmdWritten();
                }else {
                    onStopCmdWritten();
                }
            }
        }
    }

    /**
     * Reports success to the SDK callback, then resets the processor, the same call reStart makes.
     */
    private void onStartCmdWritten(){
        ChSdkManager.getInstance().getCallback().onStartCmdResult(mScanResult ,true);
        processor.reset();
    }

    /**
     * Reports the stop as successful; processor state is left as it is.
     */
    private void onStopCmdWritten(){
        ChSdkManager.getInstance().getCallback().onStopCmdResult(mScanResult, true);
    }
}
