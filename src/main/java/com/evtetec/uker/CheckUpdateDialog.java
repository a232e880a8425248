/*
 * Shows a centred, untitled dialog with the check-update layout. It handles no clicks itself, so
 * whoever shows it is responsible for dismissing it.
 */
package com.evtetec.uker;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;

/**
 * Function: 正在检查更新的Dialog<br>
 */

public class CheckUpdateDialog extends Dialog
{
    public CheckUpdateDialog(Context context)
    {
        super(context, R.style.dialognowhiteframe);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Window theWindow = getWindow();
        theWindow.setGravity(Gravity.CENTER);
        // Must follow requestFeature, which the window accepts only before content is set.
        theWindow.requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.check_update_dialog);
    }
}
