/*
 * Splash screen that first refuses to run on an unsupported device type, then prepares the push
 * device id, starts JPush and fetches the startup ad, moving on to AdActivity after five seconds.
 * The id comes from the "start_mode" preferences; an empty or unusable one is rebuilt from the
 * Wi-Fi MAC, the build serial and the current time, then registered with the server. It is stored
 * and set as the push alias only once the server answers "8". Network callbacks pass results to
 * mHandler as numbered messages: 1 leaves the splash, 2 saves the id, 3 caches the ad image and
 * records it in the "TRANSIT" preferences.
 */
package velravo.vision.imagazine;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import cn.jpush.android.api.JPushInterface;

import java.io.File;
import java.io.IOException;

import velravo.magazine.xiaorenshu.R;
import velravo.vision.imagazine.app.Constant;
import velravo.vision.imagazine.bean.AdInfo;
import velravo.vision.imagazine.bean.AppAdInfo;
import velravo.vision.imagazine.bean.BaseResponse;
import velravo.vision.imagazine.service.DownLoadService;
import velravo.vision.imagazine.util.AjaxCallBackJson;
import velravo.vision.imagazine.util.HttpUtil;
import velravo.vision.imagazine.util.NetWorkUtil;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * 启动页面（判断手机或平板，deviceId生成、广告信息）
 */
public class StartUpActivity extends BaseActivity {
    //推送用的设备标识
    private String deviceId;
    //存放deviceId的参数
    private SharedPreferences sp;
    /**
     * Latest ad response, set by the getAdInfo callback just before it sends message 3, which
     * reads it.
     */
    private AppAdInfo appAdInfo;
    
    @ViewInject(id = R.id.iv_start)
    private ImageView iv_start;
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start_up);
//        判断版本类型，是手机还是平板
        
        if(Constant.APP_SUPPORT==1&&Constant.IS_TABLET){
            // APP_SUPPORT 1 rejects tablets and 2 rejects phones; the dialog cannot be cancelled,
            // so its button finishing the activity is the only way out and none of the startup
            // work below runs.
            new AlertDialog.Builder(this).setTitle("提示").setCancelable(false).setMessage(getResources().getString(R.string.app_name)+"APP不支持在平板上运行") .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            }).show();
        }else if(Constant.APP_SUPPORT==2&&!Constant.IS_TABLET){
            new AlertDialog.Builder(this).setTitle("提示").setCancelable(false).setMessage(getResources().getString(R.string.app_name)+"APP不支持在手机上运行") .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            }).show();
        }else{
            // sp is assigned only in this branch; message 2 writes through it and is only sent
            // after updateDeviceId, which is also only called here.
            sp=getSharedPreferences("start_mode",Context.MODE_PRIVATE);
            // Schedules the move to AdActivity five seconds out whether or not the network calls
            // below have finished; onDestroy removes it if the splash closes first.
            mHandler.sendEmptyMessageDelayed(1, 5000);
            deviceId=sp.getString("deviceId", "");
            //更新当前用户的deviceId
            if(deviceId.equals("")||deviceId==null||deviceId.contains("-")||deviceId.length()>40){
                // Reached when the stored id is empty, contains "-" or is longer than 40
                // characters; otherwise the stored id is reused as the alias without contacting
                // the server.
                deviceId = getLocaldeviceId(getApplicationContext());
                // substring(0, 39) keeps 39 characters, so a 45-character id becomes its first 39,
                // while an id of exactly 40 stays whole.
                if(deviceId.length()>40){
                    deviceId = deviceId.substring(0, 39);
                }
                // Only a server reply of "8" sends message 2, which sets the alias and saves the
                // id; when offline or on failure nothing is saved, so the next start rebuilds a
                // new id.
                updateDeviceId();
            }else{
                JPushInterface.setAlias(this, deviceId, null);
            }
            log.e("deviceId = " + deviceId);
            iv_start.setImageResource(R.drawable.img_start_up);
            //推送部分所需代码
            JPushInterface.setDebugMode(true);
            JPushInterface.init(this);
            //广告：开启时获取广告信息，否则清空中转页信息
            if(Constant.AD_PAGE==1){
                getAdInfo();
            }else{
                // With the ad page off, the three TRANSIT keys are set to empty strings, so no
                // values from an earlier ad remain stored.
                SharedPreferences pref=getSharedPreferences("TRANSIT",Context.MODE_PRIVATE);
                pref.edit().putString("TRANSIT_ID", "").commit();
                pref.edit().putString("TRANSIT_PAGE", "").commit();
                pref.edit().putString("TRANSIT_LINK", "").commit();
            }
        }
    }
    
    @SuppressLint("HandlerLeak")
    private Handler mHandler=new Handler(){

        @Override
        public void handleMessage(Message msg) 
        {
            switch (msg.what) 
            {
                case 1:
                    // Message 1 comes only from the delayed send in onCreate.
                    startActivity(new Intent(StartUpActivity.this,AdActivity.class));
                    finish();
                    break;
                case 2:
                    // 调用JPush api
                    JPushInterface.setAlias(StartUpActivity.this, deviceId, null);
                    //更新当前用户的deviceId
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putString("deviceId", deviceId);
                    editor.commit();
                    break;    
                case 3:
                    // Continues only when the result is "8" and the list has at least one entry;
                    // only the first ad is used.
                    if("8".equals(appAdInfo.getResult())&&appAdInfo.getAd_list().size()>0){
                        final SharedPreferences pref=getSharedPreferences("TRANSIT",Context.MODE_PRIVATE);
                        final AdInfo adInfo=appAdInfo.getAd_list().get(0);
                        // The server's picture name is joined to the image directory, and
                        // isInsideDir rejects names that resolve outside it, such as ones
                        // containing "../"; in that case nothing is stored.
                        File file=new File(DownLoadService.IMAGE_FILE_DIR,adInfo.getAd_pic());
                        if(!isInsideDir(new File(DownLoadService.IMAGE_FILE_DIR,""),file)){
                            break;
                        }
                        // An image already on disk is recorded at once; otherwise it is downloaded
                        // to that path, and the three keys are written only when the download
                        // succeeds.
                        if(file.exists()){
                            pref.edit().putString("TRANSIT_ID", adInfo.getAd_id()).commit();
                            pref.edit().putString("TRANSIT_PAGE", adInfo.getAd_pic()).commit();
                            pref.edit().putString("TRANSIT_LINK", adInfo.getAd_link()).commit();
                        }else{
                            HttpUtil.download(Constant.getUrlRoll(Constant.SHOP_ID,adInfo.getAd_id(),adInfo.getAd_pic()), file.getAbsolutePath(),new AjaxCallBack<File>() {
                                @Override
                                public void onSuccess(File t) {
                                    pref.edit().putString("TRANSIT_ID", adInfo.getAd_id()).commit();
                                    pref.edit().putString("TRANSIT_PAGE", adInfo.getAd_pic()).commit();
                                    pref.edit().putString("TRANSIT_LINK", adInfo.getAd_link()).commit();
                                }
                                
                            });
                        }
                    }
                    break;
                default:
                    break;
            }
        };
    
    };

    /**
     * Canonical paths resolve ".", ".." and symbolic links. The base gets a trailing separator, so
     * ".../images2/x" does not match base ".../images", and the directory itself is rejected. Any
     * IOException counts as outside.
     */
    private static boolean isInsideDir(File dir, File file){
        try{
            String base=dir.getCanonicalPath();
            String path=file.getCanonicalPath();
            String prefix=base.endsWith(File.separator)?base:base+File.separator;
            return path.startsWith(prefix);
        }catch(IOException e){
            return false;
        }
    }

    //获取广告信息
    private void getAdInfo(){
        // Offline, nothing is requested and message 3 is never sent, so the TRANSIT keys keep
        // whatever an earlier run stored.
        if (!NetWorkUtil.netWorkConnection(this)){
        }else{
            String url_tips=Constant.URL_BASE+"/index.php?m=Interface&a=getAppAdInfo";
            AjaxParams params=new AjaxParams();
            params.put("model","2");
            params.put("ad_type","1");
            params.put("device_type",Constant.IS_TABLET?"2":"1");//1为手机应用，2为平板应用
            HttpUtil.post(url_tips, params, new AjaxCallBackJson<AppAdInfo>(AppAdInfo.class) {
                @Override
                public void onSucceed(AppAdInfo t) {
                    super.onSucceed(t);
                    appAdInfo=t;
                    mHandler.sendEmptyMessage(3);
                }
    
                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    // Failure only reaches the base class, so no message is sent and no ad data is
                    // stored.
                    super.onFailure(t, errorNo, strMsg);
                }
            });
        }
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // JPush session tracking is paired with the onPause call below.
        JPushInterface.onResume(this);
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        JPushInterface.onPause(this);
    }
    
    @Override
    protected void onDestroy() {
        // A splash left early, e.g. by back, drops its pending move to the ad page.
        mHandler.removeMessages(1);
        super.onDestroy();
    }
    
    /**
     *  
     * 获取deviceId
     */
    public String getLocaldeviceId(Context context) {
        // Builds "MAC_serial_millis". Colons are removed from the Wi-Fi MAC, and a MAC that is
        // null or not 12 characters afterwards becomes twelve zeros; a null or empty serial
        // becomes sixteen zeros. Example: 12 + 1 + 16 + 1 + a 13-digit time gives 43 characters,
        // cut to the first 39, which drops the last four time digits.
        String deviceId;
        WifiManager wifi = (WifiManager) context
        .getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi.getConnectionInfo();
        String wifiMac = info.getMacAddress();
        // 获取设备的序列号
        String SerialNumber = Build.SERIAL;
        // 获取手机当前时间
        String currentTimeMillis = String.valueOf(System.currentTimeMillis());
        // 去掉MAC地址中的冒号
        wifiMac=replace(wifiMac, ":", "");
        if(wifiMac!=null&&!wifiMac.equals("")&&wifiMac.length()==12){
            
        }else{
            wifiMac="000000000000";
        }
        if(SerialNumber!=null&&!SerialNumber.equals("")){
            
        }else{
            SerialNumber="0000000000000000";
        }
        // 拼接，用_隔开
        deviceId = wifiMac+"_"+SerialNumber+"_"+currentTimeMillis;
        if(deviceId.length()>40){
            deviceId = deviceId.substring(0, 39);
        }
        log.i("deviceId为"+deviceId);
        log.i("wifiMac为"+info.getMacAddress()+replace(wifiMac, ":", ""));
        log.i("SerialNumber为"+Build.SERIAL);
        log.i("currentTimeMillis为"+currentTimeMillis);
        log.i("Brand为"+Build.BRAND);
        log.i("Model为"+Build.MODEL);
        log.i("Device为"+Build.DEVICE);
        log.i("ID为"+Build.ID);
        return deviceId;
    }

    /**
     * Replaces each occurrence of strFrom with strTo. A null source returns null, and a source
     * with no match is returned as is. Example: "AA:BB:CC" with ":" and "" copies "AA", then "BB",
     * then the tail "CC", giving "AABBCC".
     */
    public String replace(String strSource, String strFrom, String strTo){
        if (strSource == null){
            return null;
        }
        int i = 0;
        if ((i = strSource.indexOf(strFrom, i)) >= 0){
            char[] cSrc = strSource.toCharArray();
            char[] cTo = strTo.toCharArray();
            int len = strFrom.length();
            StringBuffer buf = new StringBuffer(cSrc.length);
            buf.append(cSrc, 0, i).append(cTo);
            i += len;
            int j = i;
            // 继续查找
            while ((i = strSource.indexOf(strFrom, i)) > 0) {
                buf.append(cSrc, j, i - j).append(cTo);
                i += len;
                j = i;
            }
            buf.append(cSrc, j, cSrc.length - j);
            return buf.toString();
        }
        return strSource;
    }
    /**
     * 修改deviceId
     */
    public void updateDeviceId(){
        //更新当前用户的deviceId
        log.e("deviceId = " + deviceId);
        if(!NetWorkUtil.netWorkConnection(this)){
        }else{
            String url_tips=Constant.URL_BASE+"/index.php?m=Interface&a=pushRegister";
            AjaxParams params=new AjaxParams();
            params.put("model","2");
            // Sends Build.ID as udid, the generated id as token and the model name; a "8" result
            // triggers message 2.
            params.put("udid", Build.ID);
            params.put("token", deviceId);
            params.put("name",Build.MODEL);
            HttpUtil.post(url_tips, params, new AjaxCallBackJson<BaseResponse>(BaseResponse.class){
    
                @Override
                public void onSucceed(BaseResponse t) {
                    super.onSucceed(t);
                   if("8".equals(t.getResult())) {
                       mHandler.sendEmptyMessage(2);
                   }
                }
                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    super.onFailure(t, errorNo, strMsg);
                }
            });
        }
    }
}
