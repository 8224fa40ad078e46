/*
 * Launcher activity that is also the SDK's ChSdkCallback, registered in onCreate. The bound patch
 * is stored as Gson JSON in SharedHelper under KEY_PATCH; bindPatch scans and saves the result
 * clicked. startMeasure creates a MonitorBean record, connects a new ChEcgDeviceController and
 * schedules mStopMeasure for the chosen duration. Once connected, onConnectStatusChanged sends
 * startMonitor, and onStartCmdResult marks measuring and starts the ECG view; samples, battery and
 * RSSI then update the screen. stopMeasure closes the record and either asks the patch to stop,
 * releasing the controller in onStopCmdResult, or releases it at once.
 */
package com.telnolor.prsadapter;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.melnovio.cherosdk.ChBatteryData;
import com.melnovio.cherosdk.ChMonitorUserInfo;
import com.melnovio.cherosdk.ChSdkCallback;
import com.melnovio.cherosdk.ChSdkManager;
import com.melnovio.cherosdk.bluetooth.ChScanResult;
import com.melnovio.cherosdk.ecg.ChEcgDeviceController;
import com.telnolor.prsadapter.adapter.MeasuringTimeAdapter;
import com.telnolor.prsadapter.adapter.ScanResultAdapter;
import com.telnolor.prsadapter.component.GeneralDialog;
import com.telnolor.prsadapter.controller.PermissionController;
import com.telnolor.prsadapter.ecgview.ECGView;
import com.telnolor.prsadapter.repository.MonitorBean;
import com.telnolor.prsadapter.repository.MonitorDao;
import com.telnolor.prsadapter.resource.MeasuringTime;
import com.telnolor.prsadapter.util.SharedHelper;

import java.io.File;

/**
 * The launcher screen: the bound patch's number, the monitoring status and the ECG trace; binds a
 * patch, starts and stops monitoring, and leads into Settings.
 */
public class MainActivity extends AppCompatActivity implements ChSdkCallback {

    private static final String KEY_PATCH = "boundPatch";
    private static final int ECG_CHANNEL = 0;

    /**
     * Set in onCreate, so getInstance returns the most recently created activity.
     */
    private static MainActivity instance;

    public PackageInfo packageInfo;
    public boolean isMeasuring = false;
    public SharedHelper sharedHelper;
    public String storagePath;

    private TextView mTxPidStatus;
    private TextView mTxMeasureStatus;
    private TextView mTxDeviceInfo;
    private Button mBtnMeasure;
    private ECGView mEcgView;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * One Runnable instance, so removeCallbacks in stopMeasure cancels exactly the one posted in
     * startMeasure.
     */
    private final Runnable mStopMeasure = this::stopMeasure;
    private ScanResultAdapter mScanResultAdapter;
    private MonitorDao mMonitorDao;
    private ChEcgDeviceController mController;
    private MonitorBean mMonitorBean;
    /**
     * -1 means no reading yet; showDeviceInfo shows "--" for it.
     */
    private int mBattery = -1;
    private int mRssi;

    public static MainActivity getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        setContentView(R.layout.activity_main);
        try {
            // When the lookup throws, packageInfo stays null.
            packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        sharedHelper = new SharedHelper(this);
        File storage = new File(getFilesDir(), "storage");
        storage.mkdirs();
        storagePath = storage.getAbsolutePath();

        mTxPidStatus = findViewById(R.id.tx_pid_status);
        mTxMeasureStatus = findViewById(R.id.tx_measure_status);
        mTxDeviceInfo = findViewById(R.id.tx_device_info);
        mBtnMeasure = findViewById(R.id.btn_measure);
        mEcgView = findViewById(R.id.ecg_view);
        findViewById(R.id.btn_settings).setOnClickListener(v ->
                startActivity(new Intent(this, SettingsInfoActivity_.class)));
        findViewById(R.id.btn_bind).setOnClickListener(v -> bindPatch());
        mBtnMeasure.setOnClickListener(v -> onMeasureClicked());

        mMonitorDao = new MonitorDao(this);
        // From here on, every SDK event reaches this activity.
        ChSdkManager.getInstance().setCallback(this);
        ChScanResult patch = getBoundPatch();
        // "undo" is the no-patch marker that setTxPidStatus turns into the unbound label.
        setTxPidStatus(patch == null ? "undo" : patch.pid);
        setLayoutMeasureStatus("notConnected");
        ForgroundService_.intent(this).start();
    }

    private ChScanResult getBoundPatch() {
        // Gson's fromJson gives null for null or empty input, which callers read as no bound
        // patch.
        return new Gson().fromJson(sharedHelper.get(KEY_PATCH), ChScanResult.class);
    }

    /**
     * Lists the patches that the scan finds; the one clicked is kept as the bound patch.
     */
    private void bindPatch() {
        // When location services are off, the settings prompt is shown and nothing is scanned; the
        // user taps bind again afterwards.
        if (!PermissionController.isLocationEnable(this)) {
            PermissionController.setLocationService(this);
            return;
        }
        mScanResultAdapter = new ScanResultAdapter();
        new GeneralDialog.Builder(this)
                .setTitle("选择设备")
                .setContentList(mScanResultAdapter, (parent, view, position, id) -> {
                    ChSdkManager.getInstance().stopScan();
                    ChScanResult patch = mScanResultAdapter.getItem(position);
                    sharedHelper.put(KEY_PATCH, new Gson().toJson(patch));
                    setTxPidStatus(patch.pid);
                })
                .create()
                .show();
        // The dialog and its adapter exist before scanning starts, so onScanResult has an adapter
        // to fill.
        ChSdkManager.getInstance().startScan(this);
    }

    /**
     * Stops the running monitoring, or asks for a duration and starts one with the bound patch.
     */
    private void onMeasureClicked() {
        // A non-null mMonitorBean marks a running measurement, so the same button stops it.
        if (mMonitorBean != null) {
            stopMeasure();
            return;
        }
        ChScanResult patch = getBoundPatch();
        if (patch == null) {
            showToast(this, "请先绑定设备");
            return;
        }
        MeasuringTimeAdapter adapter = new MeasuringTimeAdapter();
        adapter.initItems();
        // A one-element array, so the item-click lambda can store the choice that the confirm
        // lambda reads.
        MeasuringTime[] chosen = new MeasuringTime[1];
        new GeneralDialog.Builder(this, true)
                .setTitle("选择监测时长")
                .setRadioGroup(adapter, null, (parent, view, position, id) -> chosen[0] = adapter.getItem(position),
                        v -> startMeasure(patch, chosen[0]))
                .create()
                .show();
    }

    private void startMeasure(ChScanResult patch, MeasuringTime time) {
        // Drops a controller left from an earlier run whose stop was never confirmed.
        releaseController();
        mMonitorBean = new MonitorBean();
        mMonitorBean.setSn(patch.pid);
        mMonitorBean.setStartTime(System.currentTimeMillis());
        // postDelayed below takes milliseconds, so the duration is in milliseconds: 3,600,000 puts
        // the planned end one hour after the start.
        mMonitorBean.setEndTime(mMonitorBean.getStartTime() + time.getDuration());
        mMonitorDao.create(mMonitorBean);
        mBtnMeasure.setText(R.string.stop_measure);
        mController = new ChEcgDeviceController(this, patch, ECG_CHANNEL);
        mController.connect();
        mHandler.postDelayed(mStopMeasure, time.getDuration());
    }

    /**
     * Ends the record now; the controller is released once the patch confirms the stop, or at
     * once when it is not connected.
     */
    private void stopMeasure() {
        // Cancels the timer, so a manual stop is not followed by a second one from the timer.
        mHandler.removeCallbacks(mStopMeasure);
        if (mController.isConnected()) {
            mController.stopMonitor();
        } else {
            releaseController();
        }
        // The planned end time is replaced by the actual stop time.
        mMonitorBean.setEndTime(System.currentTimeMillis());
        mMonitorDao.update(mMonitorBean);
        mMonitorBean = null;
        isMeasuring = false;
        mEcgView.stop();
        mBtnMeasure.setText(R.string.start_measure);
        setLayoutMeasureStatus("notConnected");
    }

    private void releaseController() {
        if (mController != null) {
            mController.release();
            mController = null;
        }
    }

    @Override
    public void onScanResult(ChScanResult result) {
        if (mScanResultAdapter != null) {
            mScanResultAdapter.onScanResult(result);
        }
    }

    @Override
    public void onConnectStatusChanged(ChScanResult device, boolean connected) {
        // A dropped link only clears the shown state; the record stays open, so a reconnect
        // continues the same measurement.
        if (!connected) {
            setLayoutMeasureStatus("notConnected");
            mBattery = -1;
            mTxDeviceInfo.setText("");
        } else if (mMonitorBean != null) {
            setLayoutMeasureStatus(isMeasuring ? "measuring" : "connected");
            mController.startMonitor(new ChMonitorUserInfo());
        }
    }

    @Override
    public void onEcgData(ChScanResult device, int[] samples) {
        mEcgView.setData(samples);
    }

    @Override
    public void onRssiData(ChScanResult device, int rssi) {
        mRssi = rssi;
        showDeviceInfo();
    }

    @Override
    public void onBatteryData(ChBatteryData data) {
        mBattery = data.battery;
        showDeviceInfo();
    }

    private void showDeviceInfo() {
        // Battery 80 and RSSI -60 show as "电量：80%  信号：-60dBm".
        mTxDeviceInfo.setText("电量：" + (mBattery < 0 ? "--" : mBattery + "%") + "  信号：" + mRssi + "dBm");
    }

    @Override
    public void onStartCmdResult(ChScanResult device, boolean success) {
        // A late success after stopMeasure is ignored, because mMonitorBean is null by then.
        if (success && mMonitorBean != null) {
            isMeasuring = true;
            setLayoutMeasureStatus("measuring");
            mEcgView.start();
        }
    }

    @Override
    public void onStopCmdResult(ChScanResult device, boolean success) {
        // The controller is released whether the stop succeeded or not.
        releaseController();
    }

    /**
     * "undo" means no patch is bound; anything else is the bound patch's number.
     */
    public void setTxPidStatus(String pid) {
        mTxPidStatus.setText("undo".equals(pid) ? "未绑定" : pid);
    }

    /**
     * status is one of "notConnected", "connected" and "measuring".
     */
    public void setLayoutMeasureStatus(String status) {
        if ("measuring".equals(status)) {
            mTxMeasureStatus.setText("监测中");
        } else if ("connected".equals(status)) {
            mTxMeasureStatus.setText("已连接");
        } else {
            mTxMeasureStatus.setText("未连接");
        }
    }

    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
