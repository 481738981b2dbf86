/*
 * Hosts a tabbed video catalogue: a row of radio buttons and a ViewPager stay in step, so checking
 * a button turns to its page and settling on a page checks its button. Startup first starts
 * platform signature verification, then either waits for a token check or builds the pager at
 * once, and only after that applies the launching intent's StartArgs to choose a tab. A broadcast
 * receiver registered in onCreate and removed in onDestroy watches connectivity and registration
 * results. On reconnect it restores the content view and re-applies the stored intent. On
 * registration success it logs in and restarts verification.
 */
package com.garsavel.newyouer.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.jht.engine.platsign.PlatSignatureWrapper;
import com.garsavel.filelist.utils.ImageVideoUtil;
import com.garsavel.filelist.utils.Util;
import com.garsavel.newyouer.adapter.MyFragmentPagerAdapter;
import com.garsavel.newyouer.db.ZDBUtil;
import com.garsavel.newyouer.video.BuildConfig;
import com.garsavel.newyouer.video.Constant;
import com.garsavel.newyouer.video.DemoApplication;
import com.garsavel.newyouer.video.DownManagerActivity;
import com.garsavel.newyouer.video.R;
import com.garsavel.newyouer.video.WIFI_Listener;
import com.garsavel.newyouer.video.util.CommonUtil;
import com.garsavel.newyouer.video.util.TokenUpdate;
import com.garsavel.newyouer.video.util.Logger;

import org.wlf.filedownloader.base.Log;

public class QualityActivity extends BaseFragmentActivity implements ViewPager.OnPageChangeListener{

	private ImageButton ib_back;
    private RadioGroup rg_tab_bar;
    private RadioButton rb_channe0,rb_channe1,rb_channe2,rb_channe3
                       ,rb_channe4,rb_channe5,rb_channe6,rb_channe7;
    
    /**
     * Array position is the pager page index, so the order matters: rb_channe7 sits third and maps
     * to page 2, while checking rb_channe2 (position 3) turns to page 3. Both the check listener
     * and onPageScrollStateChanged rely on this one mapping.
     */
    private int[] resRadioButton=new int[]{R.id.rb_channe0,
    		                               R.id.rb_channe1,
    		                               R.id.rb_channe7,
    		                               R.id.rb_channe2,
    		                               R.id.rb_channe3,
    		                               R.id.rb_channe4,
    		                               R.id.rb_channe5,
    		                               R.id.rb_channe6,};
    
    private ViewPager vpager; 
	  private MyFragmentPagerAdapter mAdapter; 
	  /**
	   * Created in initPlatformSignature and released and nulled in onDestroy. It is replaced
	   * without release when a registration broadcast starts verification again.
	   */
	  private PlatSignatureWrapper mPlatformSignature = null;
	  private RelativeLayout rl_data,rl_nonet;
	  /**
	   * Holds the latest launching intent so the network receiver can re-apply its StartArgs after
	   * reconnecting. It stays null until initView has run.
	   */
	  private Intent intentAll;
	  private Context mContext;
	  
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.activity_quality);
		if (BuildConfig.LAST_RECORD) {
			DemoApplication.lastRecordType="素质教育";
		}
		
		rl_data=(RelativeLayout) findViewById(R.id.rl_data);
		rl_nonet=(RelativeLayout) findViewById(R.id.rl_nonet);
		
		ib_back=(ImageButton)findViewById(R.id.ib_back);
		ib_back.setOnTouchListener(Util.pressTouchListener);
        rg_tab_bar=(RadioGroup)findViewById(R.id.rg_tab_bar);
        rb_channe0=(RadioButton)findViewById(R.id.rb_channe0);
        rb_channe1=(RadioButton)findViewById(R.id.rb_channe1);
        rb_channe2=(RadioButton)findViewById(R.id.rb_channe2);
        rb_channe3=(RadioButton)findViewById(R.id.rb_channe3);
        rb_channe4=(RadioButton)findViewById(R.id.rb_channe4);
        rb_channe5=(RadioButton)findViewById(R.id.rb_channe5);
        rb_channe6=(RadioButton)findViewById(R.id.rb_channe6);
        rb_channe7=(RadioButton)findViewById(R.id.rb_channe7);
        
        vpager = (ViewPager) findViewById(R.id.vpager);  
        IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        intentFilter.addAction(Constant.ACTION_REGISTER);
        // Registered here and unregistered in onDestroy. That pairing requires onDestroy to follow
        // a completed onCreate.
        registerReceiver(networkReceiver, intentFilter);
        
        

        //初始化SignatureWrapper
        initPlatformSignature();
        SharedPreferences preference =getSharedPreferences("preference", MODE_PRIVATE);
        boolean firstRun=preference.getBoolean("firstRun",true);
        // A missing token reads as "123". That value, like a first run, forces the token check
        // below before any view is built.
        DemoApplication.getInstance().mToken = getSharedPreferences("preference", MODE_PRIVATE).getString("tk", "123");
        if(firstRun||"123".equals(DemoApplication.getInstance().mToken)){
        	// The flag is cleared before the check runs, so a later launch that has a stored real
        	// token skips the check.
        	getSharedPreferences("preference", MODE_PRIVATE).edit().putBoolean("firstRun", false).apply();
            showNoNetUI(!WIFI_Listener.network(mContext));//有网,进入主页，否则提示没网
        	// initView and initDatas wait in this callback. Until it runs, the pager has no
        	// adapter and the tabs have no listener.
        	DemoApplication.getInstance().checkToekn(DemoApplication.getInstance().mToken,
          			   new Runnable() {

						@Override
						public void run() {
							initView();
							intentAll = getIntent();
							initDatas(intentAll);
						}}); 
        }else{
            initView();
            intentAll = getIntent();
            initDatas(intentAll);
        }
        
	}

	void initView(){
        mAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager());  
        vpager.setAdapter(mAdapter); 
        vpager.addOnPageChangeListener(this);
        // Only the bold state of the first tab is set here. Text size changes only after the first
        // check event.
        rb_channe0.getPaint().setFakeBoldText(true);
        // Each check event walks every tab. It enlarges and bolds the matching tab and moves the
        // pager to its position. Every other tab is reset to the smaller size and normal weight.
        rg_tab_bar.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
			     Log.d("dz", "click checkedId:" + checkedId);
	                int index = 0;
	                for (; index < resRadioButton.length; index++){
	                    if(checkedId == resRadioButton[index]) {
	                        Log.d("dz", "click resRadioButton:" + index);
	                        RadioButton rb=(RadioButton)findViewById(resRadioButton[index]);
		                    rb.setTextSize(CommonUtil.px2sp(mContext, mContext.getResources().getDimension(R.dimen.x50)));
		                    rb.getPaint().setFakeBoldText(true);
	                        vpager.setCurrentItem(index);
	                    } else {
	                        RadioButton rb=(RadioButton)findViewById(resRadioButton[index]);
	                        rb.setTextSize(CommonUtil.px2sp(mContext, mContext.getResources().getDimension(R.dimen.x40)));
		                    rb.getPaint().setFakeBoldText(false);
	                    }
	                }
				
			}

		});
	}
	
    /**
     * The callback's flag decides the outcome. When it is true, the custom ISBN and series are
     * saved to preferences and to DemoApplication statics, and the token is updated. When it is
     * false, a dialog is shown and confirming it closes the activity.
     */
    private void initPlatformSignature() {
        mPlatformSignature = new PlatSignatureWrapper(this);
        mPlatformSignature.start(new PlatSignatureWrapper.OnVerify() {
            @Override
            public void onError(boolean items) {
                if (items) {
                	String customISBN= mPlatformSignature.getCustomIsbn();
                	String Series= mPlatformSignature.getSeries();
                	getSharedPreferences("preference", MODE_PRIVATE).edit().putString("customISBN",customISBN).apply();
                	getSharedPreferences("preference", MODE_PRIVATE).edit().putString("Series",Series).apply();
                	DemoApplication.customISBN=customISBN;
                	DemoApplication.Series=Series;
                	// Two specific custom ISBN values hide the download manager entry.
                	if("znkhrsptv5".equals(DemoApplication.customISBN)||"zntblrptv5".equals(DemoApplication.customISBN)){
                        findViewById(R.id.ll_downloadmanager).setVisibility(View.GONE);
                    }
                    TokenUpdate.update(mContext);
                }else{

                    PlatSignatureWrapper.showDialog(QualityActivity.this, "提示", "系统未注册授权，请注册正版软件", "确定", new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    });
                }
            }
        });
    }
    
    /**
     * The null check lets this be called when verification was never started or was already
     * released.
     */
    private void releasePlatformSignature() {
        if (mPlatformSignature == null) {
            return;
        }
        mPlatformSignature.release();
        mPlatformSignature = null;
    }
    
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Storing the new intent keeps later reconnect handling working with the newest StartArgs.
        intentAll=intent;
        initDatas(intent);
    }
	/**
	 * The last-record jump runs even when the intent is null. The tab is chosen by matching
	 * StartArgs against each button's visible text. Checking that button fires the listener from
	 * initView, which turns the page. An empty or unmatched value leaves the current tab
	 * unchanged.
	 */
	void initDatas(Intent intent) {
		Log.d("dz", "intent:" + intent);
		if (BuildConfig.LAST_RECORD) {
			ImageVideoUtil.gotoLastRecord(mContext);
		}
		if(null==intent){
			return;
		}
		String channel = intent.getStringExtra("StartArgs");
		Log.d("dz", "StartArgs:" + channel);
		if (!TextUtils.isEmpty(channel)) {
			for (int i : resRadioButton) {
				RadioButton rb=(RadioButton)findViewById(i);
				if(channel.equals(rb.getText().toString())){
					((RadioButton)findViewById(i)).setChecked(true);
					// Only the first button whose text matches is checked.
					break;
				}
			}

		}
		 
	}
   /** 网络变化及注册结果监听 */
    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {

	        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {

	            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

	            Logger.getLogger().d("CONNECTIVITY_ACTION");

	            NetworkInfo networkInfo = manager.getActiveNetworkInfo();

	            // A null network info and a disconnected network are only logged. The no-network
	            // view stays as it is until a connected event arrives.
	            if (networkInfo != null) {
	                if (networkInfo.isConnected()) {
	                    if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
	                        Logger.getLogger().d("当前WiFi连接可用 ");
	                    } else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
	                        Logger.getLogger().d("当前移动网络连接可用 ");
	                    }
	                    
	                    showNoNetUI(false);
	                    // Re-applies the stored intent so the tab named in StartArgs is chosen
	                    // once content can load.
	                    initDatas(intentAll);
	                } else {
	                    Logger.getLogger().d("当前没有网络连接，请确保你已经打开网络 ");
	                }
	            } else {
	                Logger.getLogger().d("当前没有网络连接，请确保你已经打开网络 ");
	            }
	        } else if (Constant.ACTION_REGISTER.equals(intent.getAction())) {
				boolean isReg = intent.getBooleanExtra("isReg", false);
				boolean enable = intent.getBooleanExtra("enable", false);
				// Both extras must be true. A missing extra counts as false, so nothing happens.
				if (isReg && enable) {
					DemoApplication.getInstance().login(new Runnable() {

						@Override
						public void run() {
							showNoNetUI(false);
							// Verification restarts one second after login completes. This Handler
							// is bound to the thread running onReceive.
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									//初始化SignatureWrapper
									initPlatformSignature();
								}
							}, 1000);
						}});
				}
	        } 
		}
	};
	@Override  
	public void onResume() {  
	  
	    super.onResume();  
	    
	}
	

	
	@Override
	protected void onDestroy() {
		super.onDestroy();
        releasePlatformSignature();
        // Unregistering after releasing verification means no broadcast can restart it after
        // teardown.
        unregisterReceiver(networkReceiver);
	}
	@Override  
	protected void onPause() {  
	  
	    super.onPause();  
	    // Leaving the screen clears the stored last record for this screen's record type, which
	    // onCreate set when LAST_RECORD is on.
	    if(BuildConfig.LAST_RECORD){
        	ZDBUtil.clearLastRecord(DemoApplication.lastRecordType);
    	}
	} 
	
	
	
	@Override
	public void onPageScrollStateChanged(int state) {
	   // Syncing when settling, rather than in onPageSelected, checks the button for the page
	   // being settled on. Its listener then calls setCurrentItem with that same index, so no
	   // further page change follows. The range check guards against a page index beyond the
	   // button array.
	   if(state == ViewPager.SCROLL_STATE_SETTLING){
          int index = vpager.getCurrentItem();

          if (index >= 0 && index < resRadioButton.length) {
              RadioButton rb=(RadioButton)findViewById(resRadioButton[index]);
	    	   rb.setChecked(true);
          }
	   }
	}
	
	public void moveBack(View view){
		finish();
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}
	@Override
	public void onPageSelected(int position) {
	}
	/**
	 * 切换无网络提示界面
	 */
	public void showNoNetUI(boolean isShow) {

		// The two layouts are always shown one at a time: true shows the no-network view, false
		// shows content.
		rl_data.setVisibility(isShow?View.GONE:View.VISIBLE);
		rl_nonet.setVisibility(isShow?View.VISIBLE:View.GONE);
	}
	
	
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.bt_reload) {// 刷新
			// This re-reads the activity's current intent, which may differ from intentAll after
			// onNewIntent.
			initDatas(getIntent());
	
		} else if (id == R.id.bt_check) {// 设置
			// If the Wi-Fi settings screen cannot be started, any exception falls back to the
			// general settings screen.
			try {
				Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
				mContext.startActivity(intent);
			} catch (Exception e) {
				Intent intent = new Intent(Settings.ACTION_SETTINGS);
				mContext.startActivity(intent);
			}
		}
	}
	public void downManger(View view){
		// Opens the download manager screen. Its entry may have been hidden during verification.
		Intent downIntent = new Intent(this, DownManagerActivity.class);
		startActivity(downIntent);
	}
}
