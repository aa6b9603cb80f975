/*
 * Shows an alert that tells the user they are not logged in and cannot be dismissed by tapping
 * outside or pressing back. Its confirm button opens LoginActivity and its cancel button just
 * closes it. The message can be replaced through setMsg, which must be called before the dialog is
 * created because onCreateDialog reads Msg once.
 */
package com.lorlaren.granity.app.fragment.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.lorlaren.granity.app.activity.LoginActivity;

/**
 * 描述：登陆提示框
 */
public class LoginDialogFragment extends DialogFragment {
    /**
     * 提示信息
     */
    public String Msg = "亲，您还没有登录噢";

    public void setMsg(String msg) {
        Msg = msg;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_LIGHT);
        builder.setTitle("温馨提示").setMessage(Msg)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Unlike the menu's login launches, this one starts login with no request
                        // code and no flag extra, so no result comes back here.
                        Intent intent = new Intent(getActivity(), LoginActivity.class);
                        getActivity().startActivity(intent);
                    }
                })
                .setNegativeButton("取消", null).setCancelable(false);
        return builder.create();
    }
}
