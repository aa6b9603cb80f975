/*
 * Indeterminate progress dialog shown while a request runs. The message is fixed when the dialog
 * is built. Both dismissal paths, the explicit call and the restore after a rebuild, tolerate
 * already-saved state.
 */
package com.lorlaren.granity.app.fragment.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.os.Bundle;

/**
 * 描述：加载中提示框
 */
public class LoadingDialogFragment extends DialogFragment {
    /**
     * 提示信息
     */
    private String Msg = "加载中...";

    /**
     * Msg is read only in onCreateDialog, so it must be set before the dialog is shown.
     */
    public void setMsg(String msg) {
        Msg = msg;
    }

    /**
     * 请求结束时关闭：界面已保存状态（如退到后台）时仍可关闭，界面已销毁（如旋转屏幕）时不再处理
     */
    @Override
    public void dismiss() {
        // isAdded is false once the fragment is no longer attached, so a late call does nothing
        // instead of acting on a fragment that is gone.
        if (isAdded()) {
            dismissAllowingStateLoss();
        }
    }

    /**
     * 界面重建（如旋转屏幕）时恢复出来的提示框没有请求再来关闭它，随即关闭
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            dismissAllowingStateLoss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The dialog is built against the hosting Activity, which is present while the fragment is
        // attached.
        ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setIndeterminate(true);
        dialog.setMessage(Msg);
        return dialog;
    }
}
