/*
 * Shows modal alert dialogs and full-screen image dialogs, and keeps every dialog it shows in one
 * list so that a single dismiss() call closes them all at once. The image dialog routes both a tap
 * on its picture and its own dismiss event back to that shared dismiss(). As a result, closing the
 * image dialog in any way also closes every other dialog this helper has shown.
 */
package com.rendaro.hospitalandroid.helper;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.rendaro.hospitalandroid.MyApplication;
import com.rendaro.hospitalandroid.R;
import com.rendaro.hospitalandroid.net.BaseRequest;

import java.util.ArrayList;
import java.util.List;

public class DialogHelper {

    /**
     * Gains one entry for each dialog shown and is never emptied, so entries remain after their
     * dialogs are closed.
     */
    private List<Dialog> mDialogList = new ArrayList<>();

    public void showCommonDialog(final Context context, final String title, final String message,
                                 final String positiveStr, final String negativeStr,
                                 final DialogInterface.OnClickListener listenerPositive, final DialogInterface.OnClickListener listenerNegative) {
        Dialog dialog = new AlertDialog.Builder(context).setMessage(message).setPositiveButton(positiveStr, listenerPositive).setNegativeButton(negativeStr, listenerNegative).create();
        dialog.setTitle(title);
        // Neither the back key nor a touch outside closes this dialog, so the user has to press
        // one of its two buttons.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        mDialogList.add(dialog);
    }

    /**
     * 显示网络图片dialog
     *
     * @param context
     * @param url
     */
    public void showNetImageDialog(Context context, String url) {
        if (TextUtils.isEmpty(url) || !url.startsWith("http"))
            return;

        Dialog dialog = new Dialog(context, R.style.NoBackgroudDialog);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_image, null);
        ImageView iv_content = (ImageView) view.findViewById(R.id.iv_dialog_image);
        iv_content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        dialog.setContentView(view);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                dismiss();
            }
        });
        dialog.show();

        mDialogList.add(dialog);

        // The image request starts only after the dialog is visible, and it is given the
        // application context rather than the dialog's context.
        new BaseRequest().loadImageByVolley(MyApplication.getContext(), url, iv_content, 0, 0);

    }

    /**
     * 取消显示
     */
    public void dismiss() {
        // Calls dismiss on every tracked dialog, including ones that were already closed.
        for (Dialog dialog : mDialogList) {
            if (dialog != null) {
                dialog.dismiss();
            }
        }
    }

}
