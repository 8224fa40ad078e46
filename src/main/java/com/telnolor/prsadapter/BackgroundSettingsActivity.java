/*
 * Settings screen whose only action closes it. Its subclass BackgroundSettingsActivity_ inflates
 * the annotated layout and routes the back button to back().
 */
package com.telnolor.prsadapter;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;

@EActivity(R.layout.activity_background_settings)
public class BackgroundSettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Click(R.id.btn_back)
    void back(){
        finish();
    }

}
