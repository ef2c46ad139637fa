/*
 * Exposes static entry points that Unity calls on the Android side: runtime permission prompts, a
 * few cached device values, dialogs, the clipboard, saving and picking photos, and account, event
 * and payment calls. Account, event and purchase calls go to one NtModuleImpl_YYTW held in
 * mModule, which OnSDKInitOver or GameEvent creates on first use; until then the other forwarders
 * return without effect. Each check method returns true only when its permissions are already
 * granted; otherwise it shows a dialog or starts a request and returns false. Retries and the
 * settings screen depend on the activity passing the permission result to
 * onRequestPermissionsResult, which maps the request code back to the right permission. Results go
 * back to Unity through UnitySendMessage.
 */
package com.solsavio;

import android.Manifest.permission;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.example.my_media.CopyManager;
import com.example.my_media.SelectorMediaEntity;
import com.example.my_media.SelectorMediaHolder;
import com.solsavio.jltx.R;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileNotFoundException;

public class NtModule
{
    /**
     * Request codes link each permission request to its branch in RequestPermission and
     * StartRequest, so they must stay distinct from each other and from the two values in
     * Get_WandR_code.
     */
    public static final int GET_RECODE_AUDIO = 10; // 参数同样只能是小于65536的整数
    public static final int GET_Camera = 13; // 参数同样只能是小于65536的整数
    public static final int Install_Package_Id = 14; // 参数同样只能是小于65536的整数
    public static final int Get_NetWork_Code = 15; // 参数同样只能是小于65536的整数
    public static final int Get_Image_Code = 16; // 参数同样只能是小于65536的整数

    // 写存储卡、读存储卡的请求码
    public static  final int [] Get_WandR_code = { 11, 12 };

    public static String[] PERMISSION_AUDIO  = { permission.RECORD_AUDIO };

    public static String[] PERMISSION_NetWork  = {permission.ACCESS_NETWORK_STATE,permission.INTERNET};
    /**
     * Camera requests send both entries, but RequestPermission looks only at index 0 when deciding
     * between a retry and the settings page.
     */
    public static String[] PERMISSION_Camera  = {permission.CAMERA,permission.READ_EXTERNAL_STORAGE};
    /**
     * Indexed in parallel with Get_WandR_code: entry 0 (write) pairs with code 11 and entry 1
     * (read) with code 12. showDialogTipUserRequestPermission and StartRequest rely on this
     * pairing.
     */
    public static String[] PERMISSION_WRITE_SD  = {permission.WRITE_EXTERNAL_STORAGE,permission.READ_EXTERNAL_STORAGE};
    /**
     * Used only from API 33 up, where READ_MEDIA_IMAGES takes the place of the storage read
     * permission for images.
     */
    public static String PERMISSION_IMAGE  = permission.READ_MEDIA_IMAGES;
    /**
     * Never cleared once created, so every forwarder below reaches the same instance from then on.
     */
    private static NtModuleImpl mModule = null;
    /**
     * Only logs and hands off to OnSDKInitOver; any Exception thrown during startup, including
     * from the module, is caught and printed so it never reaches the caller.
     */
    public static void AppStartup(String strJsonOrGid){
        Log.i("Unity", "AppStartup:"+strJsonOrGid);
    	try
		{
            Log.e("Unity", "Unity SDKInit ");
            OnSDKInitOver(strJsonOrGid);
    	}
		catch(Exception e)
		{
			e.printStackTrace();
		}
    }

    //公用函数
    public static void OnSDKInitOver(String strJsonOrGid) {
        // Creates the module only when none exists, so repeated calls reuse the instance but still
        // rerun its AppStartup each time.
        Log.i("Unity", "OnSDKInitOver");	
        if(mModule == null){
            mModule = new NtModuleImpl_YYTW();
        }
        mModule.AppStartup(strJsonOrGid);
    }
    /**
     * Like the other forwarders, this does nothing at all before the module exists.
     */
    public static void AuthLogin(String strJsonOrGid){
        if(mModule != null){
            mModule.AuthLogin(strJsonOrGid);
        }
    }

    public static void showExitDialog() {
        if(mModule != null){
            mModule.showExitDialog();
        }
    }


    public static boolean checkNetWorkPermission()
    {
        // The check runs only from API 30 (R) up; on earlier versions the method returns true.
        // When either permission is missing, a non-cancelable dialog is shown and false is
        // returned at once. The request itself, with Get_NetWork_Code, starts only when the user
        // taps the button.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R){
            int networkStateCheck = ActivityCompat.checkSelfPermission(UnityPlayer.currentActivity, PERMISSION_NetWork[0]);
            int networkCheck = ActivityCompat.checkSelfPermission(UnityPlayer.currentActivity, PERMISSION_NetWork[1]);
            // 判断网络权限是否开启
            if (networkStateCheck != PackageManager.PERMISSION_GRANTED || networkCheck != PackageManager.PERMISSION_GRANTED ) {
                //申请网络权限
                new AlertDialog.Builder(UnityPlayer.currentActivity).setTitle("\u8a2a\u554f\u7db2\u7d61\u6b0a\u9650").setMessage("\u9700\u8981\u958b\u5553\u7db2\u7d61\u6b0a\u9650\u4f86\u652f\u6301\u6e38\u6232\u529f\u80fd").setPositiveButton("下一步", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ActivityCompat.requestPermissions(UnityPlayer.currentActivity, PERMISSION_NetWork, Get_NetWork_Code);
                    }
                }).setCancelable(false).show();

                return  false;
            }
        }
        return true;

    }

    public static boolean checkPhotoPermission()
    {
        //检测图片读取的权限状态
        // API 33 and above asks for READ_MEDIA_IMAGES alone. Below that, write is checked before
        // read, and only the first missing one is requested per call, so full access can take two
        // calls.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
            int imageCheck = ActivityCompat.checkSelfPermission(UnityPlayer.currentActivity, PERMISSION_IMAGE);
            // Here the system prompt is requested directly with Get_Image_Code, with no
            // explanation dialog first.
            if(imageCheck != PackageManager.PERMISSION_GRANTED){
                // 检查图片读取权限
                ActivityCompat.requestPermissions(UnityPlayer.currentActivity, new String[] {PERMISSION_IMAGE},Get_Image_Code);
                return false;
            }
        }else{
            int writeCheck = ActivityCompat.checkSelfPermission(UnityPlayer.currentActivity, PERMISSION_WRITE_SD[0]);
            int ReadexternalStorageCheck = ActivityCompat.checkSelfPermission(UnityPlayer.currentActivity, PERMISSION_WRITE_SD[1]);
            // The index passed on selects both permission and code: 0 asks for write with code 11,
            // 1 asks for read with code 12.
            if (writeCheck != PackageManager.PERMISSION_GRANTED) {
                showDialogTipUserRequestPermission(0);
                return false;
            }
            else if (ReadexternalStorageCheck != PackageManager.PERMISSION_GRANTED)
            {
                showDialogTipUserRequestPermission(1);
                return false;
            }
        }
        return true;
    }

    /**
     * If the check throws, a toast is shown and audioCheck keeps its initial 0. That equals
     * PERMISSION_GRANTED, so the method then returns true without making a request.
     */
    public static boolean checkRecordAudioPermission(){
        int audioCheck = 0;
        try{
            audioCheck = ActivityCompat.checkSelfPermission(UnityPlayer.currentActivity, PERMISSION_AUDIO[0]);
        }catch (RuntimeException ex) {
            Toast.makeText(UnityPlayer.currentActivity, "please open this permission", Toast.LENGTH_SHORT).show();
            Log.e("Unity","RuntimeException:" + ex.getMessage());
        }

        // The request goes straight to the system prompt with GET_RECODE_AUDIO, with no
        // explanation dialog first.
        if (audioCheck != PackageManager.PERMISSION_GRANTED){
            //申请录音权限
            ActivityCompat.requestPermissions(UnityPlayer.currentActivity, PERMISSION_AUDIO,GET_RECODE_AUDIO);
            return false;
        }
        return true;
    }

    public static void AuthLogout(String strJsonOrGid) {
        if(mModule  == null)
            return;
        mModule.AuthLogout(strJsonOrGid);
    }

    /**
     * funcName is passed on unchanged; the module decides which names it acts on.
     */
    public static  void  callSpecailFunc(String funcName){
        if(mModule  == null)
            return;
        mModule.callSpecailFunc(funcName);
    }

    public static void SwitchAccount(String strJsonOrGid) {
        if(mModule  == null)
            return;
        mModule.SwitchAccount(strJsonOrGid);
    }

    /**
     * Fixed answer: no detection is done here.
     */
    public static boolean IsEmulator() {
        return false;
    }



    public static void InstallApk() {
    }
    /**
     * Both cached values are set from outside through the setters below; the getters return 0
     * until a setter has run.
     */
    private static float mBatteryLevel = 0.0f;
    public static float GetBatteryLevel(){
        return mBatteryLevel;
    }
    /**
     * Shared by setWifiLevel and setNetworkDataLevel, so GetSignalLevel returns whichever of the
     * two was called last.
     */
    private static float wifiLevel = 0.0f;
    public static float GetSignalLevel(){
        return wifiLevel;
    }
    public static void GameEvent(String strJsonOrGid){
        // Also creates the module on demand, so events sent before OnSDKInitOver still reach it,
        // although the module's AppStartup has not run in that case.
        if(mModule == null){
            mModule = new NtModuleImpl_YYTW();
        }
        if(mModule  == null)
            return;
        mModule.GameEvent(strJsonOrGid);
    }
    /**
     * 显示权限申请前的提示对话框，确认后申请对应的存储权限。
     */ 
    private static void showDialogTipUserRequestPermission(int index) {
    	
    	// index must be 0 or 1 and picks both the permission and its code; for example, 1 gives
    	// READ_EXTERNAL_STORAGE with code 12. A one-element array is built so only that permission
    	// is requested. nCode and the array are final so the click listener can capture them.
    	final int nCode = Get_WandR_code[index];
        String curPermission = PERMISSION_WRITE_SD[index];
        final String [] curPermissionArray = new String[1];
        curPermissionArray[0] = curPermission;
        new AlertDialog.Builder(UnityPlayer.currentActivity).setTitle("\u5b58\u5132\u6b0a\u9650")
        .setMessage("\u6e38\u6232\u5185\u9700\u8981\u958b\u5553\u5b58\u5132\u6b0a\u9650\u4f86\u652f\u6301\u6e38\u6232\u529f\u80fd")
        .setPositiveButton("下一步", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 申请存储权限
                ActivityCompat.requestPermissions(UnityPlayer.currentActivity, curPermissionArray, nCode);

            }
        }).setCancelable(false)
        .show();
    }

    /**
     * Camera is checked first. Its request also asks for read storage, so the separate read dialog
     * is only reached once camera is granted; from API 33, which never grants read storage, camera
     * alone is needed. As with audio, a check that throws leaves the value at 0, which counts as
     * granted.
     */
    public static boolean checkCameraPermission()
    {
        // check CAMERA
        int cameraCheck = 0;
        try{
            cameraCheck = ActivityCompat.checkSelfPermission(UnityPlayer.currentActivity, PERMISSION_Camera[0]);
        }catch (RuntimeException ex) {
            Toast.makeText(UnityPlayer.currentActivity, "please open this permission", Toast.LENGTH_SHORT).show();
            Log.e("Unity","RuntimeException:" + ex.getMessage());
        }

        //检测读取存储卡权限
        int ReadexternalStorageCheck = 0;
        try{
            // Read storage is checked on every API level but only acted on below API 33.
            ReadexternalStorageCheck = ActivityCompat.checkSelfPermission(UnityPlayer.currentActivity, PERMISSION_WRITE_SD[1]);
        }catch (RuntimeException ex) {
            Toast.makeText(UnityPlayer.currentActivity, "please open this permission", Toast.LENGTH_SHORT).show();
            Log.e("Unity","RuntimeException:" + ex.getMessage());
        }

        if (cameraCheck != PackageManager.PERMISSION_GRANTED) {
            // 检查相机权限
            showCameraPermissions();
            return false;
        }else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU && ReadexternalStorageCheck != PackageManager.PERMISSION_GRANTED)
        {
            showDialogTipUserRequestPermission(1);
            return false;
        }

        return true;
    }



    /**
     * Shows the custom camera_permission layout instead of a plain message. The layout is set
     * after show(), replacing the content AlertDialog builds when it is first shown.
     */
    public static void showCameraPermissions() {
    // 权限Dialog
        Dialog dialog = new AlertDialog.Builder(UnityPlayer.currentActivity).create();
        // 权限View布局
        View cameraPermissions = LayoutInflater.from(UnityPlayer.currentActivity).inflate(R.layout.camera_permission,null);
        dialog.show();
        //  添加View布局
        dialog.setContentView(cameraPermissions);
        // 下一步按钮
        Button nextBtn = cameraPermissions.findViewById(R.id.btn_Next);
        // Next requests camera and read storage together under GET_Camera, then closes the dialog.
        // There is no other button, but the dialog stays cancelable by default.
        nextBtn.setOnClickListener(new View.OnClickListener() {
            /**
             * 按下下一步出发事件
             */
            @Override
            public void onClick(View v) {
                Log.w("Unity", "PERMISSION_AUDIO:+"+GET_Camera);
                // 申请相机权限
                ActivityCompat.requestPermissions(UnityPlayer.currentActivity, PERMISSION_Camera, GET_Camera);
                dialog.dismiss();// 关闭Dialog
            }
        });
    }

    /**
     * 回调结果信息
     */
    public  static void onRequestPermissionsResult(final int requestCode, String[] permissions, int[] grantResult) {
        // Only the first entry of grantResult decides. For the two-permission requests that entry
        // is CAMERA or ACCESS_NETWORK_STATE. A null or empty permissions array is ignored.
        if (permissions!= null && permissions.length>0 && grantResult[0] == PackageManager.PERMISSION_DENIED){
            // A true rationale flag means the user denied without choosing not to be asked again,
            // so an explanation dialog leads back to the same request through StartRequest.
            // Otherwise the system will not prompt again, so the app's settings page is opened
            // instead.
            if(RequestPermission(requestCode) == true){
                new AlertDialog.Builder(UnityPlayer.currentActivity).setTitle("\u6b0a\u9650\u8aac\u660e").setMessage("\u62b1\u6b49\\n\u4f60\u5fc5\u9808\u540c\u610f\u6240\u9700\u6b0a\u9650\uff0c\u624d\u80fd\u7e7c\u7e8c\u6e38\u6232").setPositiveButton("下一步", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        StartRequest(requestCode);
                    }
                }).setCancelable(false).show();
            }else{
                ShowGoSettingDialog();
            }
        }
    }
    
    /**
     * Maps a request code to the single permission whose rationale flag is checked; for example,
     * code 12 maps to READ_EXTERNAL_STORAGE. GET_RECODE_AUDIO, through the empty first branch, and
     * any code matched by no branch both fall back to RECORD_AUDIO.
     */
    private static boolean RequestPermission(int requestCode){
        String curPermission = PERMISSION_AUDIO[0];
        if(requestCode == GET_RECODE_AUDIO){

        }else if(requestCode == Get_WandR_code[0]){
            curPermission = PERMISSION_WRITE_SD[0];
        }else if(requestCode == Get_WandR_code[1]){
            curPermission = PERMISSION_WRITE_SD[1];
        }else if(requestCode == GET_Camera){
            curPermission = PERMISSION_Camera[0];
        }else if(requestCode == Get_NetWork_Code){
            curPermission = PERMISSION_NetWork[0];
        }else if(requestCode == Get_Image_Code){
            curPermission = PERMISSION_IMAGE;
        }
        return UnityPlayer.currentActivity.shouldShowRequestPermissionRationale(curPermission);
    }

    /**
     * Repeats the original request with the same permission set and the same code, so its result
     * comes back through onRequestPermissionsResult again. Codes matched by no branch request
     * nothing.
     */
    private static void StartRequest(int requestCode){
        if(requestCode == GET_RECODE_AUDIO){
            ActivityCompat.requestPermissions(UnityPlayer.currentActivity, PERMISSION_AUDIO,GET_RECODE_AUDIO);
        }else if(requestCode == Get_WandR_code[0]){
            String  curPermission = PERMISSION_WRITE_SD[0];
            String [] curPermissionArray = new String[1];
            curPermissionArray[0] = curPermission;
            ActivityCompat.requestPermissions(UnityPlayer.currentActivity, curPermissionArray, Get_WandR_code[0]);
        }else if(requestCode == Get_WandR_code[1]){
            final String  curPermission = PERMISSION_WRITE_SD[1];
            final String [] curPermissionArray = new String[1];
            curPermissionArray[0] = curPermission;
            ActivityCompat.requestPermissions(UnityPlayer.currentActivity, curPermissionArray, Get_WandR_code[1]);
        }else if(requestCode == Get_NetWork_Code){
            ActivityCompat.requestPermissions(UnityPlayer.currentActivity, PERMISSION_NetWork, Get_NetWork_Code);
        }else if(requestCode == GET_Camera){
            ActivityCompat.requestPermissions(UnityPlayer.currentActivity, PERMISSION_Camera, GET_Camera);
        }else if(requestCode == Get_Image_Code){
            ActivityCompat.requestPermissions(UnityPlayer.currentActivity, new String[] {PERMISSION_IMAGE}, Get_Image_Code);
        }
    }
    /**
     * Opens this app's system details page, where permissions can be turned on by hand. The flags
     * keep that screen out of the back stack and the recents list. Nothing is reported back, so a
     * check method must be called again to see the new state.
     */
    private static void ShowGoSettingDialog(){
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setData(Uri.parse("package:"+ UnityPlayer.currentActivity.getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        UnityPlayer.currentActivity.startActivity(intent);
    }

    public static void noNetAndExit(){
        // The only button ends the process with System.exit(0). The dialog is cancelable, so
        // dismissing it leaves the app running.
        new AlertDialog.Builder(UnityPlayer.currentActivity)
                .setTitle("Prompt")
                .setMessage("OutLine and Exit")
                .setIcon(android.R.drawable.ic_dialog_info)
                .setPositiveButton("Go", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        System.exit(0);
                    }
                }).show();
    }
    public static void setBatteryLevel(float level)
    {
        mBatteryLevel = level;
    }
    public static void setWifiLevel(float level)
    {
        wifiLevel = level;
    }
    public static void setNetworkDataLevel(float level){
        wifiLevel = level;
    }
    
    public static void savePhoto(String photoName){

        Log.w("Unity", "savePhoto+"+photoName);
        File tempPhotoFile = new File(photoName);
        Activity activity = UnityPlayer.currentActivity;
        // photoName must be a full file path. The MediaStore title is the text between the last
        // '/' and the last '.'; for example, '/sdcard/Pictures/shot01.png' gives 'shot01'. A
        // missing file is only printed, and the scan broadcast below is sent either way.
        int begin = photoName.lastIndexOf("/");
        int last = photoName.lastIndexOf(".");
        try {
            MediaStore.Images.Media.insertImage(activity.getContentResolver(), tempPhotoFile.getAbsolutePath(),photoName.substring(begin+1,last), "");
        }catch (FileNotFoundException e){
            e.printStackTrace();
        }
        activity.sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.parse(photoName)));
    }

    /**
     * Both buttons are optional and report back to Unity: the left one sends "1" and the right one
     * sends "0" to callBackObjMethed on callBackObjName. An empty name leaves that button out. The
     * dialog stays cancelable, so closing it with back or an outside tap sends nothing.
     */
    public static void ShowDialog(String title,String msg,String leftName,String rightName,String callBackObjName,String callBackObjMethed){
        /**
         * 创建对话框
         */
        AlertDialog.Builder builder = new AlertDialog.Builder(UnityPlayer.currentActivity);
        builder.setTitle(title);
        builder.setMessage(msg);
        if(!leftName.isEmpty()) {
            builder .setPositiveButton(leftName, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    UnityPlayer.UnitySendMessage(callBackObjName, callBackObjMethed,"1");
                }
            });
        }
        if(!rightName.isEmpty()) {
            builder.setNegativeButton(rightName, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    UnityPlayer.UnitySendMessage(callBackObjName, callBackObjMethed,"0");
                }
            });
        }
        builder.create().show();
    }
    public static void OnDoCopy(String info)
    {  //获取剪贴板管理器：
        // Replaces the system clipboard's primary clip with info as plain text under a fixed
        // label.
        ClipboardManager cm = (ClipboardManager) UnityPlayer.currentActivity.getSystemService(Context.CLIPBOARD_SERVICE);
// 创建普通字符型ClipData
        ClipData mClipData = ClipData.newPlainText("官网账密", info);
// 将ClipData内容放到系统剪贴板里
        cm.setPrimaryClip(mClipData);
    }

    public static void SelectPhoto()
    {
        // Picking is asynchronous. On success the chosen image's path goes to
        // GameInit.onPhotoSelected; a failed pick or a null entity sends nothing, so Unity gets no
        // callback in that case.
        SelectorMediaHolder.getInstance()
                .startPickUpImage(
                        UnityPlayer.currentActivity,
                        new CopyManager.CopyCallback() {
                            @Override
                            public void onFinished(boolean success, SelectorMediaEntity entity) {
                                if (success && entity != null) {
                                    Log.d("Unity", "onFinished: 获取图片路径成功 " + entity.getPath());
                                    // 将图片路径传递给Unity
                                    UnityPlayer.UnitySendMessage("GameInit","onPhotoSelected", entity.getPath());
                                }
                            }
                        });
    }

    public static void GetProductData(String strJsonOrGid){
        if(mModule  == null)
            return;
        mModule.GetProductData(strJsonOrGid);
    }

    /// 申请购买
    public static void BuyProduct(String strJsonOrGid) {
        // Starts the purchase in the module. Unity is told of completion only when
        // OnBuyProductFinished is called.
        if(mModule  == null)
            return;
        mModule.BuyProduct(strJsonOrGid);
    }

    /// 购买完毕
    public static void OnBuyProductFinished() {
        if(mModule  == null)
            return;
        mModule.OnBuyProductFinished();
    }

    public static void DeleteAccount(String strJsonOrGid) {
        if(mModule  == null)
            return;
        mModule.DeleteAccount(strJsonOrGid);
    }

    public static void ShowUserInformation() {
        if(mModule  == null)
            return;
        mModule.ShowUserInformation();
    }
}
