/*
 * Shows a dialog-style list of servers and hands the chosen server's ip and name back to the
 * caller through setResult(RESULT_OK) before finishing. onCreate lays out the window, takes the
 * server list from BaseActivity and the last-used server name from SharedPreferences, then shows a
 * last-server button, a recommended-server button, or neither. A list row or either button stores
 * the name and ip under tLastServer and tLastServerIp and finishes, but a server in state
 * SERVER_CLOSE only shows its stateMessage in a message box. The two image buttons flip
 * listExpanded and swap which header views are visible.
 */
package com.alterio.common.activity;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alterio.autoupdate.AlertDialog;
import com.alterio.autoupdate.ResourceUtil;
import com.alterio.autoupdate.ServerBean;
import com.alterio.common.config.AppConfig;
import com.alterio.lovedance.commonlibrary.R;
import com.alterio.util.CommonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * As a ListActivity, getListView and setListAdapter work on the ListView that the inflated layouts
 * provide with the framework's list id.
 */
public class SelectServerActivity extends ListActivity {
	private ServerAdapter adapter = null;
	/**
	 * Read only by initServerList.
	 */
	private AppConfig appConfig = AppConfig.getInstance();
	/**
	 * Assigned in onCreate before the adapter is built; the adapter and every click handler index
	 * it by list position.
	 */
	private List<ServerBean> serverList = null;
	private SharedPreferences setting;
	private TextView mTextView;
	private TextView recommendTextView;
	private RelativeLayout mFirst_denglu;
	private RelativeLayout mSecondDenglu;
	private ImageView mBtn;
	private ImageView mSecondImage;
	/**
	 * Holds the stored last server name, or "" when none was saved; showRmdOrLastServer(true)
	 * replaces it with the recommended name, and finishSelectServer sends and saves it as
	 * serverName.
	 */
	private String lastServer;
	/**
	 * Assigned only in onCreate's no-last-server branch, so it stays null whenever a last server
	 * was stored.
	 */
	private ServerBean recommendServerBean;
	private SharedPreferences.Editor editor;
	private ListView mListview;
	/**
	 * State values 0 and 1 mean open and closed; any other state value marks a server as a
	 * recommendation candidate.
	 */
	private final int SERVER_OPEN = 0;
	private final int SERVER_CLOSE = 1;
	// 服务器列表是否处于展开状态
	private boolean listExpanded = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LayoutInflater inflater = getLayoutInflater();
		RelativeLayout rl, rl_list;

		// rl is the outer content view and rl_list is added into it as a child sized from the
		// screen below.
		rl = (RelativeLayout) inflater.inflate(R.layout.ddl_sel_ser_list_detail, null);
		rl_list = (RelativeLayout) inflater.inflate(R.layout.ddl_select_server_list, null);
		
		Window dialogwindow = this.getWindow();
        dialogwindow.setGravity(Gravity.LEFT | Gravity.TOP);
		DisplayMetrics dm = new DisplayMetrics();
        WindowManager windowManager = dialogwindow.getWindowManager();
        windowManager.getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;
        // For example, a 1080x1920 screen gives a list area of 810x1536 pixels, centered
        // horizontally in rl.
        int listWidth = screenWidth*3/4;
        int listHeight = screenHeight*4/5;
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(listWidth, listHeight);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        rl_list.setLayoutParams(layoutParams);
		rl.addView(rl_list);
		
		setContentView(rl);		
		
		serverList = BaseActivity.getServerList();
		
		// The argument is the preference key; an unsaved key yields "", which selects the else
		// branch below.
		lastServer = getTLastServer("tLastServer");
		
		mFirst_denglu = (RelativeLayout) findViewById(R.id.ddl_activity_lauout);
		mSecondDenglu = (RelativeLayout) findViewById(R.id.ddl_activity_two_denglu);
		mBtn = (ImageView) rl.findViewById(R.id.activity_images);
		mBtn.setOnClickListener(new ButtonClickListener());
		mSecondImage = (ImageView)rl.findViewById(R.id.ddl_activity_images);
		mSecondImage.setOnClickListener(new ButtonClickListener());
		mTextView = (TextView) findViewById(R.id.activity_select_service);
		mTextView.setOnClickListener(new ButtonClickListener());
		recommendTextView = (TextView) findViewById(R.id.tv_recommend_service);
		recommendTextView.setOnClickListener(new ButtonClickListener());

		mListview = getListView();
		mListview.setOnItemClickListener(new ServerItemClickListener());

		if (!CommonUtils.isEmpty(lastServer))
		{
			hideRecommendView();
			
			showRmdOrLastServer(false);

            // Greys the last-server button when the stored name matches a server that is now
            // closed; the first such match stops the search.
            for (ServerBean serverBean : serverList)
            {
                if (lastServer.equals(serverBean.name) && SERVER_CLOSE == serverBean.state)
                {
                    mTextView.setBackgroundResource(R.drawable.denglu_gray);
                    break;
                }
            }
		}
		else
        {
            // recommendId starts one above the highest state, so any candidate beats it; the
            // second loop keeps the candidate with the lowest state and, with the strict
            // comparison, the first of equal ones. Example: states 0, 1, 3, 2, 2 give recommendId
            // 4, then 3, then 2 at the fourth server, which is chosen. An empty list leaves
            // recommendServerBean null.
            int recommendId = 0;
            for (ServerBean bean : serverList)
            {
                if (recommendId <= bean.state)
                    recommendId = bean.state + 1;
            }
            for (ServerBean bean : serverList)
            {
                if (bean.state != SERVER_CLOSE && bean.state != SERVER_OPEN)
                {
                    if (recommendId > bean.state)
                    {
                        recommendId = bean.state;
                        recommendServerBean = bean;
                    }
                }
            }
            if (recommendServerBean == null)
            {
            	hideRecommendServer();
            }
            else
            {
            	showRecommendView();
            	showRmdOrLastServer(true);
            }
        }
        
		// Built after serverList is set, since getCount and getView read it directly.
		adapter = new ServerAdapter(this);
		setListAdapter(adapter);
	}

	//显示推荐服务器
	private void showRecommendView()
	{
		mTextView.setVisibility(View.GONE);
		mTextView.setEnabled(false);
		recommendTextView.setVisibility(View.VISIBLE);
		recommendTextView.setEnabled(true);

	}
	
	//隐藏推荐服务器
	private void hideRecommendView()
	{
		mTextView.setVisibility(View.VISIBLE);
		mTextView.setEnabled(true);
		recommendTextView.setVisibility(View.GONE);
		recommendTextView.setEnabled(false);

	}

	/**
	 * Switches to the second login layout; when isRecommend is true, recommendServerBean must be
	 * non-null, and lastServer is overwritten so later button clicks and finishSelectServer use
	 * the recommended name. The leading newline moves the name to the button's second text line.
	 */
	private void showRmdOrLastServer(boolean isRecommend)
	{
		mFirst_denglu.setVisibility(View.GONE);
		mSecondDenglu.setVisibility(View.VISIBLE);
		mBtn.setVisibility(View.GONE);
		mSecondImage.setVisibility(View.VISIBLE);
		if (isRecommend)
		{
			lastServer = recommendServerBean.name;
			recommendTextView.setText("\n" + lastServer);
		}
		else
		{
			mTextView.setText("\n" + lastServer);
		}	
	}
	
	private void hideRecommendServer() {
		mFirst_denglu.setVisibility(View.VISIBLE);
		mSecondDenglu.setVisibility(View.GONE);
		mBtn.setVisibility(View.VISIBLE);
		mSecondImage.setVisibility(View.GONE);
	}

	/**
	 * Builds serverList from config keys sectionname1..N, sectionip1..N and the other per-index
	 * keys, with N taken from "section". A missing "section" gives an empty list. A non-numeric
	 * count or state makes parseInt throw.
	 */
	private void initServerList()
	{
		int serverCount = 0;
		String section = appConfig.getPropertie("section");
		if( CommonUtils.isNotEmpty( section ) ){
			serverCount = Integer.parseInt( section );
		}
		serverList = new ArrayList<ServerBean>(serverCount);
		//先判断是否是维护状态
		String ismaintain = appConfig.getPropertie("ismaintain");
		String strmaintain = appConfig.getPropertie("strmaintain");
		for (int i = 0; i < serverCount; i++)
		{
			ServerBean serverBean = new ServerBean();
			int index = i+1;
			serverBean.name = appConfig.getPropertie("sectionname"+index);
			serverBean.ip = appConfig.getPropertie("sectionip"+index);
			serverBean.state = Integer.parseInt( appConfig.getPropertie( "sectionstate" + index ) );
			serverBean.stateMessage = appConfig.getPropertie("sectionstatestr"+index);
			// An ismaintain value of "1" forces every server to SERVER_CLOSE with the shared
			// strmaintain message, replacing the per-server state read above.
			if( "1".equals( ismaintain ) ){
				serverBean.state = SERVER_CLOSE;
				serverBean.stateMessage = strmaintain;
			}
			serverList.add(serverBean);
		}
	}

	//判断是否首次进入游戏  
	private void checkFirstRun() {
		//初始化SharedPreferences  
		SharedPreferences share = getSharedPreferences("share",  
		  Context.MODE_PRIVATE);  //私有数据  
		 //查看是否第一次运行  
		boolean isFirst = share.getBoolean("isFirstRun", true);  
		 //初始化编辑器  
		SharedPreferences.Editor edit = share.edit();  
		 //第一次为true，改变isFirst变量为false  
		if (isFirst) {  
			// On the first run the first layout is shown and the flag is cleared with commit, so
			// later calls take the else branch.
			mFirst_denglu.setVisibility(View.VISIBLE);
			mSecondDenglu.setVisibility(View.GONE);
		 edit.putBoolean("isFirstRun", false);  
		 edit.commit();
		} else {  
		 //已经运行过一次，isFirst为false
		 mFirst_denglu.setVisibility(View.GONE);
		 mSecondDenglu.setVisibility(View.VISIBLE);
		}  
	}
	

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Both keys go into the "com.alterio.lovedance" file in one commit, so name and ip are written
	 * together; onCreate and the last-server button read them back.
	 */
	public void saveTLastServer(String tLastServer,String tLastServerIp){
		setting = this.getSharedPreferences("com.alterio.lovedance", MODE_PRIVATE);
		editor=setting.edit();
		editor.putString("tLastServer",tLastServer);
		editor.putString("tLastServerIp",tLastServerIp);
		editor.commit();
	};

	/**
	 * The parameter is the key to read, not a value; a missing key returns "".
	 */
	public String getTLastServer(String tLastServer){
	    // 读取之前保存的
		setting = this.getSharedPreferences("com.alterio.lovedance",MODE_PRIVATE);
		return setting.getString(tLastServer, "");
	};

	public String getTLastServerIp(String tLastServerIp){
	    // 读取之前保存的
		setting = this.getSharedPreferences("com.alterio.lovedance",MODE_PRIVATE);
		return setting.getString(tLastServerIp, "");
	};
	
	/**
	 * Unlike the item click listener, this path does not check SERVER_CLOSE and does not call
	 * checkFirstRun().
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		adapter.setSelectedPosition(position);
		ServerBean serverBean = serverList.get(position);
		String ip = serverBean.ip;
		String name = serverBean.name;
		saveTLastServer(name, ip);
		Intent intent = new Intent();
		intent.setClass( this, BaseActivity.class );
		Bundle bundle = new Bundle();
		bundle.putString("serverIp", ip  );
		bundle.putString("serverName", name  );
		intent.putExtras( bundle );
		this.setResult( RESULT_OK, intent );
		this.finish();
	}
	
	public final class ViewHolder {
		public TextView title;
		public TextView info;
		public Button viewBtn;
		public LinearLayout layout;
	}

	public class ServerAdapter extends BaseAdapter {

		/**
		 * -1 means no row has been selected yet.
		 */
		private int selectedPosition = -1;// 选中的位置
		public ServerAdapter(Context context) {
		
		}

		public int getSelectedPosition() {
			return selectedPosition;
		}

		public void setSelectedPosition(int selectedPosition) {
			this.selectedPosition = selectedPosition;
		}

		public int getCount() {
			return serverList.size();
		}

		/**
		 * Item lookups return placeholders; callers read serverList by position instead.
		 */
		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		/**
		 * A new row is inflated on every call, so the gray background given to a closed server
		 * never carries over into another row's view.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ServerBean serverBean = serverList.get(position);
			// 加载布局为一个视图
			View view = LayoutInflater.from(SelectServerActivity.this).inflate(
					R.layout.ddl_select_server, null);
			TextView title = (TextView) view
					.findViewById(R.id.ddl_select_server_title);
			//设置服务器不可用时
			if(serverBean.state == SERVER_CLOSE){
				title.setBackgroundResource(R.drawable.ddl_sel_ser_listitem_bg_gray);
			}
			title.setText(serverBean.name);

			return view;
		}
	}
	
	class ServerItemClickListener implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
			ServerBean serverBean = serverList.get(position);
			String ip = serverBean.ip;
			String name = serverBean.name;
			
			// A closed server shows its message and leaves the activity open, with nothing saved
			// or returned.
			if( SERVER_CLOSE == serverBean.state){
				DDLMessageBox(serverBean.stateMessage);
				return ;
			}else{
				adapter.setSelectedPosition(position);
				// Runs before the result is set, so the first-run flag is cleared at the first
				// successful pick from the list.
				checkFirstRun();
				Intent intent = new Intent();
				intent.setClass(SelectServerActivity.this, BaseActivity.class );
				Bundle bundle = new Bundle();
				bundle.putString("serverIp", ip );
				bundle.putString("serverName", name );
				// Saved before finishing so the next onCreate finds this server through
				// getTLastServer.
				saveTLastServer(name,ip);
				intent.putExtras( bundle );
				SelectServerActivity.this.setResult( RESULT_OK, intent );
				SelectServerActivity.this.finish();
			}
		}


		
	}
	

	class ButtonClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			//点击显示服务器列表
			int id = v.getId();
			// listExpanded tracks whether the server list is expanded. Each image toggles it, with
			// mirrored visibility for the two images, and the last or recommended button is hidden
			// while the list is open.
			if (id == R.id.ddl_activity_images) {
				// When listExpanded is true this click collapses the list and shows the
				// recommended button if one exists, otherwise the last-server button; when false
				// it expands the list and hides both buttons.
				if (listExpanded) {
					mFirst_denglu.setVisibility(View.GONE);
					if (!lastServer.equals("")&& !lastServer.equals(null)) {
						if (recommendServerBean != null) {
							recommendTextView.setVisibility(View.VISIBLE);
						}else {
							mTextView.setVisibility(View.VISIBLE);
						}							
					}
				} else {
					mFirst_denglu.setVisibility(View.VISIBLE);
					if (!lastServer.equals("")&& !lastServer.equals(null)) {
						mTextView.setVisibility(View.GONE);
						recommendTextView.setVisibility(View.GONE);
					}	
				}				
				listExpanded = !listExpanded;
			} else if (id == R.id.activity_images) {
				//点击隐藏服务器列表
				if (listExpanded) {
					mFirst_denglu.setVisibility(View.VISIBLE);
					if (CommonUtils.isNotEmpty(lastServer)) 
					{
						if (recommendServerBean != null) {
							recommendTextView.setVisibility(View.VISIBLE);
						}else {
							mTextView.setVisibility(View.VISIBLE);
						}					
					}
				} else {
					mFirst_denglu.setVisibility(View.GONE);
					if (!lastServer.equals("")&& !lastServer.equals(null)) {
						
						recommendTextView.setVisibility(View.GONE);
						mTextView.setVisibility(View.GONE);
					}	
				}				
				listExpanded = !listExpanded;
			} else if (id == R.id.activity_select_service) {
				//上一次连接服务器
                for (ServerBean serverBean : serverList)
                {
                    // Refuses a closed last server with its message before any result is set.
                    if (lastServer.equals(serverBean.name) && SERVER_CLOSE == serverBean.state)
                    {
                        DDLMessageBox(serverBean.stateMessage);
                        return;
                    }
                }
                
				// The ip comes from preferences, so it is the one saved together with lastServer
				// rather than one looked up in serverList.
				String ip = getSharedPreferences("com.alterio.lovedance",MODE_PRIVATE).getString("tLastServerIp", "");
				finishSelectServer(ip);
			} else if (id == R.id.tv_recommend_service) {
                // Matches by name against lastServer, which holds the recommended name here. If no
                // name matches, matchingServer stays null and the ip lookup below throws.
                ServerBean matchingServer = null;
				for (ServerBean serverBean : serverList)
                {
					if (lastServer.equals(serverBean.name))
                    {
						matchingServer = serverBean;
                        if (SERVER_CLOSE == serverBean.state )
                        {
                        	DDLMessageBox(serverBean.stateMessage);
                            return;
                        }
                    }
                }
				finishSelectServer(matchingServer.ip);	
			}
		}	
	}
	
	/**
	 * Shows a one-button dialog; the title and button text are looked up by resource name through
	 * ResourceUtil, the No button is hidden, and Yes just closes the dialog.
	 */
	private void DDLMessageBox(String strMessage){
		final AlertDialog dialog = new AlertDialog( this );
		dialog.initDialog();
		dialog.setMessage( strMessage );
		dialog.setTitle( getResources().getString( ResourceUtil.getStringId( this , "l5_app_name" )) );
		Button yes = dialog.getButtonYes();
		yes.setText( getResources().getString( ResourceUtil.getStringId(this, "l5_confirm" )) );
		yes.setOnClickListener( new View.OnClickListener(){
			@Override
			public void onClick( View button ){
				dialog.myDialogCancel();
			}
		});
		dialog.getButtonNo().setVisibility( View.GONE );
		dialog.myDialogShow();
	}
	
	/**
	 * Sends lastServer as serverName together with the given ip, saves both as the new last
	 * server, and closes with RESULT_OK so the caller receives them as extras.
	 */
	private void finishSelectServer(String ip){
		Intent intent = new Intent();
		intent.setClass( this, BaseActivity.class );
		Bundle bundle = new Bundle();
		bundle.putString("serverIp", ip );
		bundle.putString("serverName", lastServer );
		saveTLastServer(lastServer,ip);
		intent.putExtras( bundle );
		this.setResult( RESULT_OK, intent );
		this.finish();
	}

	/**
	 * Returns a new ARGB_8888 bitmap of the same size in which only the parts of the source inside
	 * a rounded rectangle with corner radius pixels, in both x and y, are kept; the corners are
	 * left transparent and the input bitmap is only read.
	 */
	public static android.graphics.Bitmap toRoundCorner(android.graphics.Bitmap bitmap, int pixels) {
		android.graphics.Bitmap output = android.graphics.Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
				android.graphics.Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		final int color = 0xff424242;
		final Paint paint = new Paint();
		final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		final RectF rectF = new RectF(rect);
		final float roundPx = pixels;

		paint.setAntiAlias(true);
		// Clears the new bitmap to fully transparent so the areas outside the rounded rectangle
		// stay empty.
		canvas.drawARGB(0, 0, 0, 0);
		// Only this color's full alpha matters, because SRC_IN below keeps the source pixels
		// wherever the mask is opaque.
		paint.setColor(color);
		// 直接画出一个圆角的矩形
		canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
		// 设置两张图相交时的模式
		paint.setXfermode(new PorterDuffXfermode(android.graphics.PorterDuff.Mode.SRC_IN));
		// 把原来的bitmap画到现在的bitmap
		canvas.drawBitmap(bitmap, rect, rect, paint);

		return output;
	}
}
