/*
 * Shows a warning dialog with an icon; the dialog is built once in onCreate and shown on every
 * onResume. Every outcome of the dialog finishes the activity. The "ignore" button also disables
 * this activity and the IntentReceiver component through PackageManager with DONT_KILL_APP, so
 * neither can be launched again until re-enabled. The two ComponentNames are kept in static fields
 * set in onCreate and read later by that button's listener.
 */
package com.ralneza.permissiondetection;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.ImageView;

public class MainActivity extends Activity {

    private final int DIALOG_ROOT_STATUS = 100;
    private static final String TAG = "PermissionDetection";
    private AlertDialog mRootDialog=null;
    private ImageView mRootIcon=null;
    private static ComponentName mainActivityComponent=null;
    private static ComponentName intentReceiverComponent=null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both components are set before the dialog exists, so the positive-button listener always
        // finds them non-null.
        mainActivityComponent = new ComponentName(MainActivity.this,com.ralneza.permissiondetection.MainActivity.class);
        intentReceiverComponent = new ComponentName(MainActivity.this,com.ralneza.permissiondetection.IntentReceiver.class);

        mRootIcon = new ImageView(this);
        mRootIcon.setImageResource(R.drawable.root);
        //Action to do when dialog was show up
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.warning_title));
        builder.setMessage(getString(R.string.warning_message));
        builder.setView(mRootIcon);
        // The button labelled ok_btn only closes the activity and leaves both components enabled.
        builder.setNegativeButton(R.string.ok_btn,new DialogInterface.OnClickListener(){

            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });

        builder.setPositiveButton(R.string.ignore_btn,new DialogInterface.OnClickListener(){

            @Override
            public void onClick(DialogInterface dialog, int which) {
                PackageManager pm = getPackageManager();
                pm.setComponentEnabledSetting(mainActivityComponent, pm.COMPONENT_ENABLED_STATE_DISABLED,
                        pm.DONT_KILL_APP);
                pm.setComponentEnabledSetting(intentReceiverComponent, pm.COMPONENT_ENABLED_STATE_DISABLED,
                        pm.DONT_KILL_APP);

                finish();
            }
        });

        // Because dismissal also calls finish, closing the dialog any other way, such as with the
        // back key, still ends the activity.
        builder.setOnDismissListener(new DialogInterface.OnDismissListener(){

            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        });
        mRootDialog = builder.create();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume(){
        super.onResume();
        // The same dialog instance from onCreate is shown again each time the activity resumes.
        mRootDialog.show();

    }
}
