/*
 * Settings screen that shows the version and lets the user clear cached data or open the
 * background, privacy and agreement screens. It takes the MainActivity instance in onCreate and
 * reads its package info, measuring flag, preferences helper and storage path. Clearing resets the
 * database, preferences and stored files, then puts MainActivity's status views back to their
 * starting state.
 */
package com.telnolor.prsadapter;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.telnolor.prsadapter.component.GeneralDialog;
import com.telnolor.prsadapter.util.DatabaseHelper;
import com.telnolor.prsadapter.util.FileUtils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_settings_info)
public class SettingsInfoActivity extends AppCompatActivity {
    private final String TAG ="SettingsInfoActivity";

    private MainActivity mainActivity;
    @ViewById(R.id.tx_version)
    TextView mTxVersion;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This is fetched in onCreate, and the subclass sets the layout only after super.onCreate
        // returns, so init() always finds it assigned.
        mainActivity = MainActivity.getInstance();
    }

    @AfterViews
    void init(){
        // For example, versionName "1.1.15" with versionCode 15 shows "1.1.15（15）".
        mTxVersion.setText(mainActivity.packageInfo.versionName+"（"+mainActivity.packageInfo.versionCode+"）");
    }

    @Click(R.id.btn_back)
    void back(){
        finish();
    }

    @Click(R.id.btn_reset_app)
    void btnResetAppClicked(){
        new GeneralDialog.Builder(this)
                .setTitle("清除缓存提示")
                .setContentText(mainActivity.isMeasuring?"您正在监测中，要清除缓存，请先停止监测！":"请确认是否要清除缓存？")
                .setContentTextCenter()
                .setBtnOk("确认",(v)->{
                    // The flag is checked again at click time, because measuring may have started
                    // after the dialog text was chosen.
                    if(mainActivity.isMeasuring){
                        return;
                    }
                    resetApp();
                })
                .setBtnCancel("取消",(v)->{
                })
                .create()
                .show();
    }

    /**
     * Data is cleared in the order database, preferences, files, and the status views are reset
     * only afterwards.
     */
    private void resetApp() {
        Log.e(TAG, "resetApp: " );
        DatabaseHelper.getInstance(this).resetDatabase();
        mainActivity.sharedHelper.clear();
        FileUtils.deleteAllFile(mainActivity.storagePath);
        mainActivity.setTxPidStatus("undo");
        mainActivity.setLayoutMeasureStatus("notConnected");
        MainActivity.showToast( this,"清除缓存成功");
    }

    @Click(R.id.btn_background_settings)
    void turnToBackgroundSettings(){
        // Opens the underscore subclass, because only it inflates the layout and wires the back
        // button.
        Intent intent = new Intent(this, BackgroundSettingsActivity_.class);
        startActivity(intent);
    }

    @Click(R.id.btn_privacy_policy)
    void turnToPrivacyPolicy(){
        Intent intent = new Intent(this, PrivacyPolicyActivity_.class);
        startActivity(intent);
    }

    @Click(R.id.btn_user_agreement)
    void turnToUserAgreement(){
        Intent intent = new Intent(this, UserAgreementActivity_.class);
        startActivity(intent);
    }

}
