/*
 * Settings screen that shows the signed-in user's email and nickname from the "user_info"
 * preferences, switches one button between login and logout, and sends each row tap to a
 * sub-screen, a mail chooser or a version check. Taps reach the injected click handler, which
 * dispatches on the view id. The version check posts to the server, and its callback reports back
 * by sending numbered messages to mHandler, which dismisses the loading bar and shows the matching
 * dialog or tip. progressVersion carries the response between the callback and the handler.
 */
package velravo.vision.imagazine;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import velravo.magazine.xiaorenshu.R;
import velravo.vision.imagazine.app.App;
import velravo.vision.imagazine.app.Constant;
import velravo.vision.imagazine.bean.ProgressVersion;
import velravo.vision.imagazine.util.AjaxCallBackJson;
import velravo.vision.imagazine.util.HttpUtil;
import velravo.vision.imagazine.util.NetWorkUtil;
import velravo.vision.imagazine.util.StringUtil;

import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxParams;

/**
 * 设置
 */
public class SettingActivity extends TopBarDialogActivity{
    /**
     * Fields marked click="click" send their taps to click(View), which tells them apart by id;
     * fields without it are only read or written by this class.
     */
    @ViewInject(click="click",id = R.id.btn_login)
    private TextView btn_login;
    
    @ViewInject(click="click",id = R.id.rl_nickname)
    private RelativeLayout rl_nickname;
    
    @ViewInject(click="click",id = R.id.rl_password)
    private RelativeLayout rl_password;
    
    @ViewInject(click="click",id = R.id.rl_share)
    private RelativeLayout rl_share;
    
    @ViewInject(click="click",id = R.id.rl_about)
    private RelativeLayout rl_about;
    
    @ViewInject(id = R.id.tv_about)
    private TextView tv_about;
    
    @ViewInject(id = R.id.tv_about_version)
    private TextView tv_about_version;
    
    @ViewInject(click="click",id = R.id.rl_share_to_friend)
    private RelativeLayout rl_share_to_friend;
    
    @ViewInject(click="click",id = R.id.rl_about_us)
    private RelativeLayout rl_about_us;
    
    @ViewInject(id = R.id.rl_email)
    private RelativeLayout rl_email;
    
    @ViewInject(id = R.id.ll_personal_info)
    private LinearLayout ll_personal_info;
    
    @ViewInject(id = R.id.tv_email)
    private TextView tv_email;
    
    @ViewInject(id = R.id.tv_nickname)
    private TextView tv_nickname;
    
    /**
     * Holds "email" and "nickname"; a blank email is treated as signed out, which drives both
     * refreshView and the login button branch.
     */
    private SharedPreferences sp;
    
    /**
     * Response of the latest version check, written by the network callback before it sends
     * message 1 or 4 and read by mHandler when it builds the update dialog.
     */
    private ProgressVersion progressVersion;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        showTitle("设置");
        if(!Constant.IS_NEW_VISION){
            rl_about_us.setVisibility(View.GONE);
        }
        
        showLeftButton(R.drawable.btn_home);
        btn_login.setBackgroundResource(R.drawable.btn_submit_selector);
        // Must be assigned before refreshView runs, which happens in onResume right after
        // onCreate.
        sp=getSharedPreferences("user_info", Context.MODE_PRIVATE);
        //设置版本号和关于我们
        tv_about_version.setText("v"+App.getIns().getVersionName());
        tv_about.setText("关于"+getString(R.string.app_name));
        // This overwrites the IS_NEW_VISION check above, so only PAGE_ABOUT decides the row's
        // final visibility; for example PAGE_ABOUT 1 shows the row even when IS_NEW_VISION is
        // false.
        rl_about_us.setVisibility(Constant.PAGE_ABOUT==1?View.VISIBLE:View.GONE);
    }
    
    @Override
    protected void onStart() {
        super.onStart();
    
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Refreshing on every resume picks up changes made on the login or nickname screens when
        // the user comes back here.
        refreshView();
    }

    /**
     * 刷新界面
     */
    private void refreshView(){
        // A blank stored email hides the personal-info block and labels the button as login; any
        // other value shows the block and labels it as logout.
        if(StringUtil.isBlank(sp.getString("email", ""))){
            ll_personal_info.setVisibility(View.GONE);
            btn_login.setText("登　录");
        }else{
            ll_personal_info.setVisibility(View.VISIBLE);
            btn_login.setText("注　销");
        }
        // Both text views are set in either state, so after logout they hold the empty ""
        // defaults.
        tv_email.setText(sp.getString("email", ""));
        tv_nickname.setText(sp.getString("nickname", ""));
    }

    /**
     * 发送邮件
     * @return
     */
    public int sendMailByIntent() {
        // ACTION_SENDTO with a bare "mailto:" URI limits the chooser to mail apps; the subject is
        // the app name plus "APP" and the body the description and download link. Any exception is
        // logged and swallowed, and the method returns 1 on every path.
        try {
            Intent mailIntent = new Intent(Intent.ACTION_SENDTO);
            mailIntent.setData(Uri.parse("mailto:"));
            mailIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name)+"APP");
            mailIntent.putExtra(Intent.EXTRA_TEXT, Constant.APP_DESC+"\r\n\r\n"+Constant.APP_URL+"\r\n\r\n");
            SettingActivity.this.startActivity(Intent.createChooser(mailIntent, "选择电子邮件客户端"));
        } catch (Exception e) {
            log.e("Exception = "+e.getMessage());
            e.printStackTrace();
        }
        return 1;
    }
    
    @Override
    public void click(View v){
        // iv_top_left is the top-bar left button set up in onCreate; tapping it closes this
        // screen.
        switch (v.getId()) {
            case R.id.btn_login:
                // The same blank-email test as refreshView picks the action, so the label and
                // behavior stay in step: signed out opens login, signed in asks to confirm logout.
                if(StringUtil.isBlank(sp.getString("email", ""))){
                    startActivity(new Intent(SettingActivity.this,LoginActivity.class));
                }else{
                    new AlertDialog.Builder(SettingActivity.this).setTitle("提示").setMessage("您确定要退出登录吗？")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Each key is removed in its own committed edit; once both
                                        // are gone refreshView reads blanks and switches the
                                        // screen to the signed-out state.
                                        sp.edit().remove("email").commit();
                                        sp.edit().remove("nickname").commit();
                                        refreshView();
                                    }
                                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }).show();
                }
                break;
            case R.id.rl_nickname:
                // Passes the current nickname to the edit screen; the new value shows here when
                // onResume calls refreshView on return.
                Intent intent=new Intent(this,NicknameModifyActivity.class);
                intent.putExtra("nickname", sp.getString("nickname", ""));
                startActivity(intent);
                break;
            case R.id.rl_password:
                startActivity(new Intent(this,PasswordModifyActivity.class));
                break;
            case R.id.rl_share:
                startActivity(new Intent(this,AuthorizePlatformActivity.class));
                break;
            case R.id.rl_about:
                getNewVersion();
                break;
            case R.id.rl_share_to_friend:
                sendMailByIntent();
                break;
            case R.id.rl_about_us:
                Intent aboutUsIntent=new Intent(this,WebActivity.class);
                // The about-us URL is built for the configured shop and handed to WebActivity with
                // a title and a back-button label.
                aboutUsIntent.putExtra("url", Constant.getUrlAboutUs(Constant.SHOP_ID));
                aboutUsIntent.putExtra("title","关于我们");
                aboutUsIntent.putExtra("back_text","设置");
                startActivity(aboutUsIntent);
                break;
            case R.id.iv_top_left:
                finish();
                break;
            default:
                break;
        }
    }
    
    @SuppressLint("HandlerLeak")
    private Handler mHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    dismissLoadingBar();
                    // Optional update: "update now" opens APP_URL in a viewer and closes the
                    // dialog, "later" only closes it; the text comes from progressVersion, set
                    // before message 1 is sent.
                    new AlertDialog.Builder(SettingActivity.this).setTitle("更新咯~")
                            .setMessage(progressVersion.getContent())
                            .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(Constant.APP_URL));
                                        startActivity(intent);
                                        dialog.dismiss();
                                    }
                                }).setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }).show();
                    break;
                case 2:
                    dismissLoadingBar();
                    // Sent both for an unrecognized result code and for a failed request.
                    showTips(Constant.NETWORK_BAD, TipStyle.Warning);
                    break;
                case 3:
                    dismissLoadingBar();
                    showTips(Constant.CHECK_NETCONNECTION, TipStyle.Warning);
                    break;
                case 4:
                    dismissLoadingBar();
                    // Forced update dialog: the positive button opens the app URL and, like
                    // cancelling the dialog with back or an outside touch, ends the whole program
                    // through finishProgram.
                    new AlertDialog.Builder(SettingActivity.this).setMessage("当前版本太低，请立即更新")
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(Constant.APP_URL));
                                        startActivity(intent);
                                        App.getIns().finishProgram();
                                    }
                                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                                    @Override
                                    public void onCancel(DialogInterface dialog) {
                                        App.getIns().finishProgram();
                                    }
                                }).show();
                    break;
                default:
                    break;
            }
        }
    };
    private void getNewVersion(){
        // Connectivity is checked before the loading bar appears, so the offline path only posts
        // message 3 and returns without a request.
        if(!NetWorkUtil.netWorkConnection(this)){
            mHandler.sendEmptyMessage(3);
            return;
        }
        showLoadingBar("检测中");
        // Posts model and the current version name to detectVersion; the server's result string
        // picks the branch below.
        String url_album=Constant.URL_BASE+"/index.php?m=Interface&a=detectVersion";
        AjaxParams params=new AjaxParams();
        params.put("model","2");
        params.put("version",App.getIns().getVersionName());
        HttpUtil.post(url_album, params, new AjaxCallBackJson<ProgressVersion>(ProgressVersion.class) {
            @Override
            public void onSucceed(ProgressVersion t) {
                super.onSucceed(t);
                // Stored before any message is sent, so the handler finds it when building the
                // dialog.
                progressVersion=t;
                //3：强制更新，2：有新版本，1：已是最新版本
                if("3".equals(t.getResult())){
                    mHandler.sendEmptyMessage(4);
                }else if("2".equals(t.getResult())){
                    mHandler.sendEmptyMessage(1);
                }else if("1".equals(t.getResult())){
                    // The up-to-date case shows its tip and dismisses the bar directly in the
                    // callback rather than through mHandler.
                    showTips("当前已是最新版本",TipStyle.OperateOK);
                    dismissLoadingBar();
                }else{
                    // Any other result, including null, falls through here, because each equals
                    // test is called on the literal.
                    mHandler.sendEmptyMessage(2);
                }
            }
            
            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                // A failed request shows the same bad-network tip as an unrecognized result.
                mHandler.sendEmptyMessage(2);
            }
        });
    }
}
