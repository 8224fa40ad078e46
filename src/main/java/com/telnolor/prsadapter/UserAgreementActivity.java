package com.telnolor.prsadapter;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * The layout, view_content and the back button are wired by the generated UserAgreementActivity_, so
 * start that class rather than this one.
 */
@EActivity(R.layout.activity_user_agreement)
public class UserAgreementActivity extends AppCompatActivity {

    @ViewById(R.id.view_content)
    TextView mTxViewContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @AfterViews
    void init(){
        mTxViewContent.setText(R.string.user_agreement_content);
    }

    @Click(R.id.btn_back)
    void back(){
        finish();
    }

}
