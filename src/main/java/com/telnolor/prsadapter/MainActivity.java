package com.telnolor.prsadapter;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.telnolor.prsadapter.util.SharedHelper;

import java.io.File;

/**
 * The launcher screen: the bound patch's number, the monitoring status and the way into Settings.
 */
public class MainActivity extends AppCompatActivity {

    private static MainActivity instance;

    public PackageInfo packageInfo;
    public boolean isMeasuring = false;
    public SharedHelper sharedHelper;
    public String storagePath;

    private TextView mTxPidStatus;
    private TextView mTxMeasureStatus;

    public static MainActivity getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        setContentView(R.layout.activity_main);
        try {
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
        findViewById(R.id.btn_settings).setOnClickListener(v ->
                startActivity(new Intent(this, SettingsInfoActivity_.class)));

        setTxPidStatus("undo");
        setLayoutMeasureStatus("notConnected");
        ForgroundService_.intent(this).start();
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
