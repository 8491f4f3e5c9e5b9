/*
 * Hosts the game on Android: onCreate sets window flags, registers this activity in the static
 * fields of AutoUpdate, UnityPlayer and SDKManager, starts the Gotye voice SDK only when audio
 * recording is allowed, and shows a layout holding a GL surface. StartGame later replaces that
 * layout with the Unity player view. getServers builds the server list from AppConfig properties
 * and serializes it, with the upload and download endpoints and the app version, into one JSON
 * string. onActivityResult hands a chosen server back to the waiting AutoUpdate, and subclasses
 * supply the SDK interface class.
 */
package com.alterio.common.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.alterio.autoupdate.AutoUpdate;
import com.alterio.autoupdate.ResourceUtil;
import com.alterio.autoupdate.ServerBean;
import com.alterio.common.annotations.CalledByU3D;
import com.alterio.common.config.AppConfig;
import com.alterio.common.inface.SDKInterface;
import com.alterio.common.inface.SDKManager;
import com.alterio.util.CommonUtils;
import com.gotye.Gotye;
import com.unity3d.player.UnityPlayer;

import alterio.phone.message.PhoneGLSurfaceView;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public abstract class BaseActivity extends Activity{
	protected UnityPlayer mUnityPlayer;
	/** The update that asked for a server choice (request code 0). */
	public AutoUpdate autoUpdate;
	private List<ServerBean> serverList;
	private AppConfig appConfig=AppConfig.getInstance();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The window feature must be requested before any content is set, so this precedes
		// super.onCreate and initGLSurfaceView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// Static reference through which AutoUpdate reaches this activity; a later-created
		// instance overwrites it.
		AutoUpdate.activity=this;
		this.getWindow().setFlags(
		               WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD,
		               WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		this.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		//权限检查
		if(CommonUtils.checkPermission(Manifest.permission.RECORD_AUDIO)){
			Properties p = new Properties();
			p.put("gotye.app.appkey", "my key");
			Gotye.getInstance().init(this, p);
		}else{
			Log.e("Unity", "have no Permission!!!!!");
		}
		// The statics are assigned before SDKManager.init, so they are already set when the SDK
		// interface class is passed in.
		initGLSurfaceView();
		UnityPlayer.currentActivity = this;
		SDKManager.currentActivity = this;
		SDKManager.init(getSDKInterface());
	}
	
	protected void initGLSurfaceView(){
		GLSurfaceView glView= new PhoneGLSurfaceView(this);
		// Layout and view ids are looked up by resource name at runtime, not through R constants.
		View v = LayoutInflater.from(this).inflate(ResourceUtil.getLayoutId(this, "main"), null);
		LinearLayout layout = (LinearLayout) v.findViewById(ResourceUtil.getId(this, "activity_layout"));
		layout.addView(glView);
		setContentView(v); 
	}
	
    public void StartGame() {
        // The player is created once and reused if StartGame runs again.
        if(mUnityPlayer == null)
            mUnityPlayer = new UnityPlayer(this);
        setTheme(android.R.style.Theme_NoTitleBar_Fullscreen);
        this.getWindow().setFormat(PixelFormat.RGB_565);
        // Fullscreen is applied unless the player's "hide_status_bar" setting is false; a missing
        // setting counts as true.
        if(mUnityPlayer.getSettings().getBoolean("hide_status_bar", true))
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        int glesMode = mUnityPlayer.getSettings().getInt("gles_mode", 1);
        boolean trueColor8888 = false;
        // Uses the "gles_mode" setting, default 1, and always requests a non-8888 color buffer.
        mUnityPlayer.init(glesMode, trueColor8888);
        View playerView = mUnityPlayer.getView();
        // Replaces the GL surface layout set in onCreate with the Unity view.
        setContentView(playerView);
        playerView.requestFocus();
    }
	
	/**
	 * 生日设置界面
	 */
	@CalledByU3D
	public void showBirthdaySet(){
		Intent intent=new Intent(this, BirthdayActivity.class);
		intent.putExtra("type", "create");
		startActivity(intent);
	}
	
	@CalledByU3D
	public void changeBirthdaySet(String birthday){
		Intent intent=new Intent(this, BirthdayActivity.class);
		intent.putExtra("type", "change");
		intent.putExtra("birthday", birthday);
		startActivity(intent);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 0 with RESULT_OK is handled, and only while an update is waiting; the
		// result's "serverIp" and "serverName" extras are forwarded.
		if (requestCode == 0 && resultCode == RESULT_OK && autoUpdate != null) {
			autoUpdate.selectServerSuccess(data.getStringExtra("serverIp"), data.getStringExtra("serverName"));
		}
	}
	/**
	 * 获取服务列表信息
	 */
	public String getServers(){
		// The list is cached in the field before serialization.
		serverList=getServerList();
		return getJson(serverList);
	}

	/**
	 * The servers named in the version file; during maintenance every one is closed.
	 */
	public static List<ServerBean> getServerList(){
		AppConfig appConfig=AppConfig.getInstance();
		// With an empty "section" property the count stays 0 and an empty list is returned; for
		// section "3" the keys sectionname1 to sectionname3 are read, since suffixes start at 1.
		int serverCount=0;
		String section=appConfig.getPropertie("section");
		if(CommonUtils.isNotEmpty(section)){
			serverCount=Integer.parseInt(section);
			Log.d("Unity", "========serverCount======="+serverCount);
		}
		List<ServerBean> serverList=new ArrayList<ServerBean>(serverCount);
		String ismaintain=appConfig.getPropertie("ismaintain");
		String strmaintain=appConfig.getPropertie("strmaintain");
		for (int i = 0; i < serverCount; i++) {
			ServerBean serverBean=new ServerBean();
			serverBean.name=appConfig.getPropertie("sectionname"+(i+1));
			serverBean.ip=appConfig.getPropertie("sectionip"+(i+1));
			serverBean.state=Integer.parseInt(appConfig.getPropertie("sectionstate"+(i+1)));
			serverBean.stateMessage=appConfig.getPropertie("sectionstatestr"+(i+1));
			serverBean.section=appConfig.getPropertie("sectionrecommend"+(i+1));
			serverBean.id=appConfig.getPropertie("sectionsortid"+(i+1));
			// When "ismaintain" is "1", each server's state becomes 1 and its message becomes
			// "strmaintain", overriding its own values.
			if("1".equals(ismaintain)){
				serverBean.state=1;
				serverBean.stateMessage=strmaintain;
			}
			serverList.add(serverBean);
		}
		return serverList;
		
	}
	/**
	 * 将服务器列表及上传、下载配置转为json
	 */
	private String getJson(List<ServerBean> list){
		// Any exception, including a JSON or package lookup failure, leaves the result empty and
		// shows a toast.
		String jsonresult="";
		JSONObject object=new JSONObject();
		try {
			JSONArray array=new JSONArray();
			for (ServerBean bean : list) {
				JSONObject jsonObject=new JSONObject();
				jsonObject.put("id", bean.id);
				jsonObject.put("name", bean.name);
				jsonObject.put("ip", bean.ip);
				// The numeric state is written as a string.
				jsonObject.put("state", String.valueOf(bean.state));
				jsonObject.put("str", bean.stateMessage);
				jsonObject.put("section", bean.section);
				array.put(jsonObject);
			}
			object.put("servers", array);
			// Upload and download are each written as a one-element array.
			JSONArray uploadArray=new JSONArray();
			JSONObject uploadObject=new JSONObject();
			uploadObject.put("ip",appConfig.getPropertie("uploadip"));
			uploadObject.put("port", appConfig.getPropertie("uploadport"));
			uploadArray.put(uploadObject);
			object.put("upload", uploadArray);
			JSONArray downloadArray=new JSONArray();
			JSONObject downloadObject=new JSONObject();
			downloadObject.put("ip", appConfig.getPropertie("downloadip"));
			downloadObject.put("port", appConfig.getPropertie("downloadport"));
			downloadArray.put(downloadObject);
			object.put("download", downloadArray);
			PackageManager manager=getPackageManager();
			PackageInfo info=manager.getPackageInfo(getPackageName(), 0);
			// The "versioncode" key holds versionName, not the numeric version code.
			object.put("versioncode", info.versionName);
			jsonresult=object.toString();
			Log.d("Unity", "======getJson======="+jsonresult);
		} catch (Exception e) {
			Toast.makeText(this, "json数据格式错误", Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}
		return jsonresult;
		
	}
	
	public static boolean isPause = false;
	
	/**
	 * The returned class is what onCreate passes to SDKManager.init.
	 */
	public abstract Class<? extends SDKInterface> getSDKInterface();

}
