/*
 * Checks a status file once a system scan property reports progress, and opens MainActivity as a
 * new task if the file's first byte has the CURRENT_ROOT_STATUS bit set. onCreate calls
 * startProcess, which checks sys.dev.imgScan_status; while it is empty or "0", waitForSomeTime
 * reposts startProcess every 10 seconds and increments checkCount. Once the property holds another
 * value, or checkCount exceeds checkCountLimit, checkBBSStatus reads the file and stops the
 * service. The static block chooses the file path from ro.treble.enabled before any instance runs.
 */
package com.ralneza.permissiondetection;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemProperties;
import android.util.Log;

import java.io.FileInputStream;
import java.io.IOException;

public class CheckService extends Service {

    private static final String TAG = "permissiondetection.CheckService";
    private static String BBS_LOG_PATH= "";
    private static final int IMAGE_CRACK=0x01;
    private static final int ROOT_CRACK=0x02;
    private static final int RUNNING_PROCESS_CRACK=0x04;
    private static final int CURRENT_ROOT_STATUS=0x20;

    /**
     * checkCount rises from 0 and the test is "> 10", so startProcess is rescheduled at most 11
     * times (about 110 seconds) before the file is read regardless of the property.
     */
    private static final int checkCountLimit = 10;
    private int checkCount = 0;

    static {
        // Check treble product
        if(SystemProperties.get("ro.treble.enabled").equals("true"))
            BBS_LOG_PATH = "/vendor/BBSYS/status.cfg";
        else
            BBS_LOG_PATH = "/BBSYS/status.cfg";
    }

    private void checkBBSStatus(){
        // Only index 0 is examined; if the file cannot be opened or read, it stays 0 and no dialog
        // is launched.
        byte[] BBSFlag = {0,0,0,0,0,0,0,0};
        BBSFlag[0] = 0;

        //1. get BBS flag
        try (FileInputStream fInputStream = new FileInputStream(BBS_LOG_PATH)) {
            fInputStream.read(BBSFlag, 0, BBSFlag.length);
        } catch (IOException e) {
            Log.e(TAG, "BBS Read IO error: " + e.toString());
        }

        Log.d( TAG, "IntentReceiver BBS flag:" +BBSFlag[0]);
        // Example: a first byte of 0x22 gives 0x22 & 0x20 = 0x20, which is non-zero, so the
        // activity starts; 0x02 gives 0 and nothing is shown.
        if((BBSFlag[0] & CURRENT_ROOT_STATUS)!=0){
            //show the Main activity dialog
            Intent nIntent = new Intent();
            nIntent.setAction(Intent.ACTION_MAIN);
            nIntent.setClass(this, MainActivity.class);
            // NEW_TASK is required because the activity is started from a Service context rather
            // than from an activity.
            nIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(nIntent);
        }
        // Reached on every path through this method, so the service ends after a single check.
        stopSelf();
    }

    private void startProcess(){
        String scanStatus = SystemProperties.get("sys.dev.imgScan_status");
        Log.d( TAG, "sys.dev.imgScan_status: " + SystemProperties.get("sys.dev.imgScan_status") );
        if (scanStatus == null || scanStatus.equals("") || scanStatus.equals("0"))
        {
            Log.d(TAG,"Wait for some time~");
            waitForSomeTime();
        }
        else{
            checkBBSStatus();
        }
    }

    private void waitForSomeTime(){
        if(checkCount > checkCountLimit){
            Log.d(TAG,"Stop waiting, check status directly");
            checkBBSStatus();
        }
        else {
            // A no-argument Handler binds to the calling thread's Looper; onCreate runs on the
            // main thread, so the delayed retry also runs there.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    startProcess();
                }
            }, 10000 /*10s*/);
            checkCount += 1;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service runs only as a started service.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        startProcess();
    }

    @Override
    public void onDestroy(){
        Log.d(TAG,"Destroy Service~~~");
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

}
