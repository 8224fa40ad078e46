/*
 * Builds a configurable dialog from the general_custom_dialog layout, in which a title, a text
 * body, a list, a single-choice grid and ok/cancel buttons can each be shown. The Builder inflates
 * the layout and looks up every panel in its constructor. Setters make parts visible and store
 * callbacks, and create() binds the close, ok, cancel and list handlers. Each handler dismisses
 * the dialog, except the close button, and then calls the listener stored at that moment.
 */
package com.telnolor.prsadapter.component;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telnolor.prsadapter.R;

import java.util.Map;

public class GeneralDialog extends Dialog {

    public GeneralDialog(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder {

        private GeneralDialog mDialog;
        private View mLayout;

        private RelativeLayout titlePanel;              // 标题栏区域
        private LinearLayout contentPanel;              // 内容栏区域
        private LinearLayout footPanel;              // 底部栏区域

        private TextView title;                 // 标题
        private ImageButton btnClose;                 // 关闭按钮

        private TextView contentText;                   // 文本内容
        private ListView contentList;                   // 列表内容
        private AdapterView.OnItemClickListener _itemClickListener;

        private LinearLayout contentGridPanel;              // 内容栏区域
        private GridView contentGrid;                   // 栅格内容

        private Button btnGridOk;           // 栅格小确认按钮
        private Button btnOk;           // 确认按钮
        private Button btnCancel;                     // 取消按钮

        private View.OnClickListener _btnCancelClickListener;
        private View.OnClickListener _btnOkClickListener;

        public Builder(Context context) {
            this(context, false);
        }

        public Builder(Context context, boolean isBottom) {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            // isBottom picks the BottomDialog style, a rounded bottom background, bottom gravity
            // and a visible close button; otherwise the AppCompat dialog theme is used and the
            // close button keeps its layout visibility.
            mDialog = new GeneralDialog(context, isBottom ? R.style.BottomDialog : R.style.Theme_AppCompat_Dialog);
            mLayout = ((LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                    R.layout.general_custom_dialog, null, false);

            // Minimum width is the full screen width in pixels, so the content spans the window.
            mLayout.setMinimumWidth(dm.widthPixels);

            titlePanel = mLayout.findViewById(R.id.gcd_title_panel);
            contentPanel = mLayout.findViewById(R.id.gcd_content_panel);
            footPanel = mLayout.findViewById(R.id.gcd_foot_panel);

            title = mLayout.findViewById(R.id.gcd_title);
            btnClose = mLayout.findViewById(R.id.btn_close);

            contentText = mLayout.findViewById(R.id.gcd_text_content);
            contentList = mLayout.findViewById(R.id.gcd_list_content);

            contentGridPanel = mLayout.findViewById(R.id.gcd_grid_content);
            contentGrid = mLayout.findViewById(R.id.gcd_grid_content_main);
            btnGridOk = mLayout.findViewById(R.id.gcd_grid_bt_confirm);

            btnOk = mLayout.findViewById(R.id.btn_ok);
            btnCancel = mLayout.findViewById(R.id.btn_cancel);

            if (isBottom) {
                mLayout.setBackgroundResource(R.drawable.dialog_bg_bottom_r10_fff);
                mDialog.getWindow().setGravity(Gravity.BOTTOM);
                btnClose.setVisibility(View.VISIBLE);
            }

            // Attached at full width and wrapped height; create() later sets the same view as the
            // content again.
            mDialog.addContentView(mLayout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        public Builder setTitle(String str) {
            title.setText(str);
            return this;
        }

        public Builder setContentText(String str) {
            contentText.setVisibility(View.VISIBLE);
            contentText.setText(str);
            return this;
        }

        public Builder setContentTextCenter() {
            // Overwrites any layout params contentText had with wrap-content size and centred
            // gravity.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER | Gravity.CENTER_VERTICAL;
            contentText.setLayoutParams(layoutParams);
            return this;
        }

        public Builder setContentList(BaseAdapter adapter, AdapterView.OnItemClickListener onItemClickListener) {
            // The listener is only stored; create() attaches it to the list behind a handler that
            // dismisses the dialog first.
            contentList.setVisibility(View.VISIBLE);
            contentList.setAdapter(adapter);
            this._itemClickListener = onItemClickListener;
            return this;
        }

        public Builder setRadioGroup(BaseAdapter adapter, Map<String, Object> parameter, AdapterView.OnItemClickListener onItemClickListener,
                View.OnClickListener onClickListener) {
            // Showing the grid panel hides the footer, so the grid's own confirm button takes the
            // place of ok/cancel.
            contentGridPanel.setVisibility(View.VISIBLE);
            footPanel.setVisibility(View.GONE);

            int defaultNumColumnsCount = 1;
            String defaultOkT = "确定";
            int radioTextColorActiveDefault = R.color.C_8E4CAE;
            int radioBtnActiveDefault = R.drawable.radio_btn_active_8e4cae;
            int btnOkActiveDefault = R.drawable.radio_ok_btn_active_8e4cae;
            // Keys columnCount, okTextStr, radioTextColorActiveResource, radioBtnActiveResource
            // and btnOkActiveResource override the defaults when present; the int ones must hold
            // Integer values for the casts to succeed.
            if (parameter != null) {
                if (parameter.get("columnCount") != null) {
                    defaultNumColumnsCount = (int) parameter.get("columnCount");
                }
                if (parameter.get("okTextStr") != null) {
                    defaultOkT = (String) parameter.get("okTextStr");
                }
                if (parameter.get("radioTextColorActiveResource") != null) {
                    radioTextColorActiveDefault = (int) parameter.get("radioTextColorActiveResource");
                }
                if (parameter.get("radioBtnActiveResource") != null) {
                    radioBtnActiveDefault = (int) parameter.get("radioBtnActiveResource");
                }
                if (parameter.get("btnOkActiveResource") != null) {
                    btnOkActiveDefault = (int) parameter.get("btnOkActiveResource");
                }
            }
            contentGrid.setNumColumns(defaultNumColumnsCount);
            contentGrid.setAdapter(adapter);
            // Copied into effectively final locals so the click lambda can capture them.
            int finalRadioBtnActive = radioBtnActiveDefault;
            int finalRadioTextActive = radioTextColorActiveDefault;
            int finalBtnOkActiveDefault = btnOkActiveDefault;
            contentGrid.setOnItemClickListener((parent, view, position, id) -> {
                // Clears the highlight from every child before marking the tapped one, so only one
                // looks selected. Only the rows on screen have child views.
                for (int i = 0; i < parent.getChildCount(); i++) {
                    parent.getChildAt(i).setBackgroundResource(R.drawable.radio_btn_unactive);
                }
                view.setBackgroundResource(finalRadioBtnActive);
                TextView txt = view.findViewById(R.id.item_text);
                // the value is a color resource id, resolve it to an actual color
                txt.setTextColor(view.getContext().getColor(finalRadioTextActive));
                // The confirm button starts disabled and the first tap on any cell enables it, so
                // confirming needs a selection.
                btnGridOk.setEnabled(true);
                btnGridOk.setBackgroundResource(finalBtnOkActiveDefault);
                onItemClickListener.onItemClick(parent, view, position, id);
            });
            btnGridOk.setText(defaultOkT);
            btnGridOk.setEnabled(false);
            // Confirm dismisses and then calls onClickListener; which item was chosen reaches the
            // caller only through onItemClickListener.
            btnGridOk.setOnClickListener(v -> {
                mDialog.dismiss();
                onClickListener.onClick(v);
            });
            return this;
        }

        public Builder setBtnOk(String str, View.OnClickListener onClickListener) {
            btnOk.setText(str);
            btnOk.setVisibility(View.VISIBLE);
            this._btnOkClickListener = onClickListener;
            return this;
        }

        public Builder setBtnCancel(String str, View.OnClickListener onClickListener) {
            btnCancel.setText(str);
            btnCancel.setVisibility(View.VISIBLE);
            this._btnCancelClickListener = onClickListener;
            return this;
        }

        public GeneralDialog create() {
            btnClose.setOnClickListener(view -> mDialog.dismiss());
            // Listeners are read when a click happens, so setters called after create() still
            // change what the buttons call.
            btnCancel.setOnClickListener(view -> {
                mDialog.dismiss();
                this._btnCancelClickListener.onClick(view);
            });
            btnOk.setOnClickListener(view -> {
                mDialog.dismiss();
                this._btnOkClickListener.onClick(view);
            });
            contentList.setOnItemClickListener((parent, view, position, id) -> {
                mDialog.dismiss();
                this._itemClickListener.onItemClick(parent, view, position, id);
            });

            mDialog.setContentView(mLayout);
            mDialog.setCancelable(true);
            // Back can still cancel the dialog, but touches outside it do not.
            mDialog.setCanceledOnTouchOutside(false);
            return mDialog;
        }
    }


}
