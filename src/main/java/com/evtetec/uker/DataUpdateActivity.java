/*
 * Lets the user compare the local database version with the server's and replace the local
 * database with a downloaded one. Clicking the check button starts SoftwareUpdateThread, which
 * queries the server, stores the server version and URL in fields, and reports a result code to
 * myHandler; code 2 shows FindNewVersionDialog, whose confirm callback starts
 * DownloadDatabaseThread. That thread downloads to a temporary file, swaps it in for the existing
 * database file and records the new version, while a progress callback updates the bar inside the
 * download dialog. Worker threads never touch views directly: they send messages to myHandler or
 * use runOnUiThread, and the order of those messages decides when dialogs appear and close.
 */
package com.evtetec.uker;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evtetec.uker.jasonparse.WrapperInterFace;
import com.evtetec.uker.utils.DownloadCallBackInterface;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Function: 数据升级<br>
 */

public class DataUpdateActivity extends Activity implements View.OnClickListener
{

    /**
     * Message codes for myHandler's what field; each switch case below handles one of them, and
     * any other code falls to the default branch and is ignored.
     */
    private static final int REFRESH_VIEW                 = 1;
    private static final int SHOW_PROGRESS_DIALOG         = 2;
    private static final int DISMISS_PROGRESS_DIALOG      = 3;
    private static final int SOFTWARE_UPDATE              = 4;
    private static final int SHOW_CHECK_UPDATE_DIALOG     = 5;
    private static final int DISMISS_CHECK_UPDATE_DIALOG  = 6;
    private static final int SHOW_UPDATE_DIALOG           = 7;
    private static final int DISMISS_UPDATE_DIALOG        = 8;

    /**
     * 返回按钮
     */
    private ImageView        mImageViewBack;

    /**
     * 当前数据版本
     */
    private TextView         mTextViewCurrentSoftwareVersion;

    /**
     * 检测更新
     */
    private TextView         mTextViewCheckSoftwareUpdate;

    /**
     * Indeterminate, non-cancelable spinner; a new instance replaces the old one on each
     * SHOW_PROGRESS_DIALOG.
     */
    private ProgressDialog   mProgressDialog;

    /**
     * 检测更新Dialog
     */
    private CheckUpdateDialog mCheckUpdateDialog = null;

    /**
     * 发现新版本Dialog
     */
    private FindNewVersionDialog mFindNewVersionDialog = null;

    /**
     * 下载进度条
     */
    private ProgressBar  mProgressBarDownload;

    /**
     * 下载百分比
     */
    private TextView     mTextViewDownload;

    /**
     * Written by SoftwareUpdateThread and read later by DownloadDatabaseThread; the download
     * starts only from FindNewVersionDialog, which is shown only after a check that set both
     * fields.
     */
    private String serverDbVersion;
    private String serverDatabaseUrl;

    /**
     * Rebuilt on every SHOW_UPDATE_DIALOG; DISMISS_UPDATE_DIALOG closes the most recent one.
     */
    private AlertDialog alertDialogDownload;

    /**
     * Inflated once in initViews and reused as the body of each download dialog, so
     * mProgressBarDownload and mTextViewDownload point at the views actually shown.
     */
    private View      downloadProgressView;

    /**
     * 接收其他线程传来的消息
     */
    private Handler   myHandler = new Handler()
                                {
                                    // The Handler is created during construction on the UI thread
                                    // without a Looper argument, so handleMessage runs on the main
                                    // thread; worker threads post here instead of touching views,
                                    // and messages are handled in the order they were sent.
                                    @Override
                                    public void handleMessage(Message msg)
                                    {
                                        switch (msg.what)
                                        {
                                            // Any spinner still showing is dismissed and dropped
                                            // before a new one is built, so only one exists at a
                                            // time; msg.obj must be a String, as it is cast for
                                            // the message text.
                                            case SHOW_PROGRESS_DIALOG:
                                                if (mProgressDialog != null)
                                                {
                                                    if (mProgressDialog.isShowing())
                                                    {
                                                        mProgressDialog.dismiss();
                                                    }
                                                    mProgressDialog = null;
                                                }

                                                mProgressDialog = new ProgressDialog(DataUpdateActivity.this);
                                                mProgressDialog.setIndeterminate(true);
                                                mProgressDialog.setCancelable(false);
                                                mProgressDialog.setMessage((String) msg.obj);
                                                mProgressDialog.show();
                                                mProgressDialog.getWindow().setGravity(Gravity.CENTER);
                                                break;

                                            case DISMISS_PROGRESS_DIALOG:
                                                if (mProgressDialog != null)
                                                {
                                                    if (mProgressDialog.isShowing())
                                                    {
                                                        mProgressDialog.dismiss();
                                                    }
                                                }
                                                break;

                                            // arg1 carries the check result: 1 means no newer
                                            // version (toast), 2 means the server is newer (offer
                                            // download); 0, set when the check threw, hits default
                                            // so nothing is shown.
                                            case SOFTWARE_UPDATE:
                                                switch (msg.arg1)
                                                {
                                                    case 1:
                                                        Utils.showTostView(DataUpdateActivity.this, R.layout.is_newest_version);
                                                        break;

                                                    case 2:
                                                        // Relies on initViews having created this dialog in
                                                        // onCreate, which happens before the check button
                                                        // can start a thread.
                                                        mFindNewVersionDialog.show();
                                                        break;

                                                    default:
                                                        break;
                                                }

                                                break;

                                            case SHOW_CHECK_UPDATE_DIALOG:
                                                if (mCheckUpdateDialog != null)
                                                {
                                                    mCheckUpdateDialog.show();
                                                }
                                                break;

                                            case DISMISS_CHECK_UPDATE_DIALOG:
                                                if (mCheckUpdateDialog != null)
                                                {
                                                    if (mCheckUpdateDialog.isShowing())
                                                    {
                                                        mCheckUpdateDialog.dismiss();
                                                    }
                                                }
                                                break;

                                            // A fresh AlertDialog wraps the shared
                                            // downloadProgressView; it is not cancelable, so it
                                            // stays until DISMISS_UPDATE_DIALOG arrives when the
                                            // download thread ends. Exceptions while building or
                                            // showing are only printed.
                                            case SHOW_UPDATE_DIALOG:
                                                try
                                                {
                                                    alertDialogDownload = new AlertDialog.Builder(DataUpdateActivity.this).create();
                                                    alertDialogDownload.setTitle("数据下载中...");
                                                    alertDialogDownload.setView(downloadProgressView);
                                                    alertDialogDownload.setCancelable(false);
                                                    alertDialogDownload.show();
                                                } catch (Exception e)
                                                {
                                                    e.printStackTrace();
                                                }
                                                break;

                                            // Sent at the end of DownloadDatabaseThread whether
                                            // the download succeeded, failed or threw.
                                            case DISMISS_UPDATE_DIALOG:
                                                try
                                                {
                                                    if (alertDialogDownload != null)
                                                    {
                                                        alertDialogDownload.dismiss();
                                                    }
                                                } catch (Exception e)
                                                {
                                                    e.printStackTrace();
                                                }
                                                break;

                                            default:
                                                break;
                                        }
                                    }
                                };

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.data_update_activity);

        initViews();
    }

    /**
     * Looks up views, shows the stored database version, and builds both dialogs and the download
     * progress view once, so the handler and threads can use them later without creating views off
     * the UI thread.
     */
    private void initViews()
    {
        mTextViewCurrentSoftwareVersion = (TextView) findViewById(R.id.textview_current_software_version);
        mImageViewBack = (ImageView) findViewById(R.id.imageview_back);
        mTextViewCheckSoftwareUpdate = (TextView) findViewById(R.id.textview_check_software_update);

        mTextViewCheckSoftwareUpdate.setOnClickListener(this);

        mImageViewBack.setOnClickListener(this);

        // 显示当前数据库版本
        mTextViewCurrentSoftwareVersion.setText("当前版本: " + Utils.getDatabaseVersionCode(this));
        
        mCheckUpdateDialog = new CheckUpdateDialog(this);
        mFindNewVersionDialog = new FindNewVersionDialog(this);
        // Confirming the new-version dialog calls mDialogCallbackImpl.confirm, which starts the
        // download.
        mFindNewVersionDialog.setDialogCallback(mDialogCallbackImpl);

        // Inflated with a null parent so it can be attached later as an AlertDialog's content
        // view.
        downloadProgressView = LayoutInflater.from(this).inflate(R.layout.download_progressbar, null);

        mProgressBarDownload = (ProgressBar) downloadProgressView.findViewById(R.id.progressbar_download);
        mTextViewDownload = (TextView) downloadProgressView.findViewById(R.id.textview_download);
    }

    /**
     * Back finishes the activity; the check button starts a new SoftwareUpdateThread on each
     * click, and each thread sends its own result messages.
     */
    @Override
    public void onClick(View v)
    {
        Intent intent = new Intent();

        switch (v.getId())
        {
            case R.id.imageview_back:
                DataUpdateActivity.this.finish();
                break;

            case R.id.textview_check_software_update: // 检测更新
                new SoftwareUpdateThread().start();
                break;

            default:
                break;
        }
    }

    /**
     * Function: 检测服务器上的数据库版本<br>
     */
    private class SoftwareUpdateThread extends Thread
    {
        @Override
        public void run()
        {
            super.run();
            // Queued before the network call so the checking dialog shows while the request runs.
            myHandler.sendEmptyMessage(SHOW_CHECK_UPDATE_DIALOG);

            Message updateMsg = new Message();
            updateMsg.what = SOFTWARE_UPDATE;
            // Starts as 1 ("already newest") and is only raised to 2 when the comparison says the
            // server is newer, so a null response also yields the newest-version toast.
            updateMsg.arg1 = 1;

            try
            {
                String result = WrapperInterFace.getServeDatabaseVersion(DataUpdateActivity.this);

                // A null response skips parsing and keeps arg1 at 1.
                if (result != null)
                {
                    JSONArray jsonarray = new JSONArray(result);
                    // Only the first element of the returned array is read; it must have dbVersion
                    // and dbUrl, or getString throws and the catch sets arg1 to 0.
                    JSONObject jsonobject = (JSONObject) jsonarray.get(0);

                    serverDbVersion = jsonobject.getString("dbVersion");
                    serverDatabaseUrl = jsonobject.getString("dbUrl");

                    String currentDbVersionCode = Utils.getDatabaseVersionCode(DataUpdateActivity.this);

                    // A positive compareVersion result marks the server copy as newer; for
                    // example, if the server reports 1.3 against a local 1.2 and compareVersion
                    // returns a positive number, arg1 becomes 2 and the new-version dialog is
                    // offered.
                    if (Utils.compareVersion(serverDbVersion, currentDbVersionCode) > 0)
                    {
                        updateMsg.arg1 = 2;
                    }
                }

            } catch (Exception e)
            {
                e.printStackTrace();
                // Zero matches no case in the SOFTWARE_UPDATE switch, so a failed check shows
                // neither the toast nor the dialog.
                updateMsg.arg1 = 0; // 检查失败：不说已是最新
            }
            // Sent before the dismiss message, so the handler shows the toast or the new-version
            // dialog first and then closes the checking dialog.
            myHandler.sendMessage(updateMsg);

            myHandler.sendEmptyMessage(DISMISS_CHECK_UPDATE_DIALOG);
        }
    }

    /**
     * Registered on FindNewVersionDialog; confirm starts the download and cancel is left empty.
     */
    private DialogCallbackImpl mDialogCallbackImpl = new DialogCallbackImpl()
    {
        @Override
        public void confirm(String[] args)
        {
            new DownloadDatabaseThread().start();
        }

        @Override
        public void cancel()
        {
        }
    };

    /**
     * Downloads the server database into uker2.db in the app's databases directory, then deletes
     * uker.db and renames the new file into its place, so the old file is only removed after the
     * download reports success.
     */
    private class DownloadDatabaseThread extends Thread
    {
        @Override
        public void run()
        {
            super.run();

            // Shows the download dialog before the transfer begins; the handler uses its own fixed
            // title and does not read msg.obj.
            Message msg = new Message();
            msg.what = SHOW_UPDATE_DIALOG;
            msg.obj = "下载中...";
            myHandler.sendMessage(msg);

            try
            {
                // 先下载到临时文件，成功后替换旧数据库
                boolean isSuccess = Utils.downloadBIN(serverDatabaseUrl, "/data/data/" + getPackageName() + "/databases/", "uker2.db",
                        downloadCallBackInterface);

                // On a false result nothing is deleted or renamed and the stored version stays
                // unchanged.
                if (isSuccess)
                {
                    File file_old = new File("/data/data/" + getPackageName() + "/databases/uker.db");

                    if (file_old.exists())
                    {
                        // Removed first so the rename below has a free target name.
                        file_old.delete();
                    }

                    File file = new File("/data/data/" + getPackageName() + "/databases/uker2.db");

                    if (file.exists())
                    {
                        file.renameTo(new File("/data/data/" + getPackageName() + "/databases/uker.db"));
                    }

                    // Records the server version as the local one, so later checks compare against
                    // it and report arg1 1 until the server version rises again.
                    Utils.writeDatabaseVersionCode(DataUpdateActivity.this, serverDbVersion);
                }
            } catch (Exception e)
            {
                e.printStackTrace();
            }

            // Reached after success, failure or an exception, so the download dialog always
            // closes.
            myHandler.sendEmptyMessage(DISMISS_UPDATE_DIALOG);
        }
    }

    /**
     * Receives progress as byte counts (downloaded of total); since it may be called from the
     * download thread, view updates are posted to the UI thread.
     */
    private DownloadCallBackInterface downloadCallBackInterface = new DownloadCallBackInterface()
                                                                {
                                                                    @Override
                                                                    public void callBack(final long downloaded, final long total)
                                                                    {
                                                                        System.out.println("*********download call back--->" + downloaded + "/" + total);
                                                                        runOnUiThread(new Runnable()
                                                                        {

                                                                            @Override
                                                                            public void run()
                                                                            {
                                                                                // Multiplying by 100 before dividing keeps integer
                                                                                // precision, and long arithmetic holds large sizes;
                                                                                // e.g. 512000 of 2048000 bytes gives 51200000 /
                                                                                // 2048000 = 25, shown as 25%.
                                                                                mProgressBarDownload.setProgress((int) (downloaded * 100 / total));
                                                                                mTextViewDownload.setText((int) (downloaded * 100 / total) + "%");
                                                                            }
                                                                        });
                                                                    }
                                                                };
}
