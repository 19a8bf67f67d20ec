/*
 * Shows two 0/1 readouts taken from the same status file that CheckService reads. The file is
 * re-read on every onResume, so the values are current whenever the activity comes to the front.
 * Root Status is 1 when the ROOT_CRACK or RUNNING_PROCESS_CRACK bit is set in the first byte.
 * Image Status is 1 when the IMAGE_CRACK bit is set.
 */
package com.ralneza.permissiondetection;

import android.app.Activity;
import android.os.Bundle;
import android.os.SystemProperties;
import android.util.Log;
import android.widget.TextView;

import java.io.FileInputStream;
import java.io.IOException;

public class RootStatusActivity extends Activity {

    private static final String TAG = "permissiondetection.RootStatusActivity";
    private static String BBS_LOG_PATH= "";
    private static final int IMAGE_CRACK=0x01;
    private static final int ROOT_CRACK=0x02;
    private static final int RUNNING_PROCESS_CRACK=0x04;

    protected TextView mRootStatus;
    protected TextView mImageStatus;

    static {
        // Check treble product
        if(SystemProperties.get("ro.treble.enabled").equals("true"))
            BBS_LOG_PATH = "/vendor/BBSYS/status.cfg";
        else
            BBS_LOG_PATH = "/BBSYS/status.cfg";
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // root_status must contain the rootStatus and imageStatus views, or findViewById in
        // onResume returns null.
        setContentView(R.layout.root_status);

    }

    @Override
    public void onDestroy(){
        super.onDestroy();
    }

    @Override
    public void onPause(){
        super.onPause();
    }

    @Override
    public void onResume(){
        super.onResume();

        // Read current status
        byte[] BBSFlag = {0,0,0,0,0,0,0,0};
        // If the file cannot be read, the byte stays 0 and both readouts show 0.
        BBSFlag[0] = 0;
        try (FileInputStream fInputStream = new FileInputStream(BBS_LOG_PATH)) {
            fInputStream.read(BBSFlag, 0, BBSFlag.length);
        } catch (IOException e) {
            Log.e(TAG, "BBS Read IO error: " + e.toString());
        }
        Log.d( TAG, "BBS flag:" +BBSFlag[0]);

        // Show current status on display
        mRootStatus = findViewById(R.id.rootStatus);
        mImageStatus = findViewById(R.id.imageStatus);
        // Example: a byte of 0x04 matches the combined mask 0x06, so Root Status is 1; a byte of
        // 0x01 does not match it, so Root Status is 0.
        if((BBSFlag[0] & (ROOT_CRACK | RUNNING_PROCESS_CRACK))!=0){
            mRootStatus.setText("Root Status: 1");
        }
        else {
            mRootStatus.setText("Root Status: 0");
        }

        // Tested independently of the root bits, so 0x05 sets both readouts to 1.
        if((BBSFlag[0] & IMAGE_CRACK)!=0){
            mImageStatus.setText("Image Status: 1");
        }
        else {
            mImageStatus.setText("Image Status: 0");
        }
    }
}
