/*
 * Builds a version notice dialog from the version_dialog layout with a title, a text body, an ok
 * button and a close button. The Builder inflates and attaches the layout in its constructor, and
 * setters fill in text and store listeners. create() binds both buttons so a click dismisses the
 * dialog and then calls the listener stored at that moment.
 */
package com.telnolor.prsadapter.component;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.telnolor.prsadapter.R;

public class VersionDialog extends Dialog {

    public VersionDialog(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder {

        private VersionDialog mDialog;
        private View mLayout;

        private TextView title;                 // 标题

        private AdapterView.OnItemClickListener itemClickListener;

        private TextView content;                   // 文本内容
        private Button btnOk;           // 确认按钮
        private Button btnClose;                     // 取消按钮

        private View.OnClickListener btnCancelClickListener;
        private View.OnClickListener btnOkClickListener;

        public Builder(Context context) {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            mDialog = new VersionDialog(context, R.style.Theme_AppCompat_Dialog);
            mLayout = ((LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                    R.layout.version_dialog, null, false);

            // Minimum width is three quarters of the screen width, truncated to int; a 1080-pixel
            // screen gives 810.
            mLayout.setMinimumWidth((int) (dm.widthPixels * 0.75));

            mDialog.addContentView(mLayout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));

            title = mLayout.findViewById(R.id.version_title);
            content = mLayout.findViewById(R.id.version_content);
            btnOk = mLayout.findViewById(R.id.btn_got_it);
            btnClose = mLayout.findViewById(R.id.btn_close);

        }

        public Builder setTitle(String str) {
            title.setText(str);
            return this;
        }

        public Builder setContentText(String str) {
            content.setVisibility(View.VISIBLE);
            content.setText(str);
            return this;
        }

        public Builder setBtnOk(String str, View.OnClickListener onClickListener) {
            btnOk.setText(str);
            btnOk.setVisibility(View.VISIBLE);
            this.btnOkClickListener = onClickListener;
            return this;
        }

        /**
         * Only shows the button and stores the listener; the click handler is bound in create().
         */
        public Builder setBtnClose(View.OnClickListener onClickListener) {
            btnClose.setVisibility(View.VISIBLE);
            this.btnCancelClickListener = onClickListener;
            return this;
        }

        public VersionDialog create() {
            // The stored listeners are read at click time, so setters called after create() still
            // change what the buttons call.
            btnClose.setOnClickListener(view -> {
                mDialog.dismiss();
                this.btnCancelClickListener.onClick(view);
            });

            btnOk.setOnClickListener(view -> {
                mDialog.dismiss();
                this.btnOkClickListener.onClick(view);
            });

            mDialog.setContentView(mLayout);
            mDialog.setCancelable(true);
            // Back can cancel the dialog; touches outside it cannot.
            mDialog.setCanceledOnTouchOutside(false);
            return mDialog;
        }
    }


}
