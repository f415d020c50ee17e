/*
 * Hosts two tabs in one container, a conversation list and a contacts list, behind a custom action
 * bar whose two title views act as the tab buttons. The static loadType chooses the starting tab
 * and is reset to 1 in onCreate, so a later launch starts on messages unless it is set again. Each
 * title listener flips both selection flags, swaps the header backgrounds and calls
 * switchFragment. While resumed the activity is registered on the event bus, and a
 * ReloadConvFragmentEvent switches back to the messages tab. If a JS callback was found under the
 * intent's callbackKey, it receives a result when the screen is left.
 */
package com.minonix.iportal.msg;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragment;
import com.alibaba.fastjson.JSONObject;
import com.squareup.otto.Subscribe;
import com.minonix.iportal.R;
import com.minonix.iportal.SudyActivity;
import com.minonix.iportal.SudyFragment;
import com.minonix.iportal.events.BusProvider;
import com.minonix.iportal.events.ReloadConvFragmentEvent;
import com.minonix.iportal.msg.friend.MsgFriendsAddActivity;
import com.minonix.iportal.service.js.JsCall;
import com.minonix.iportal.service.js.WeakParameter;
import com.minonix.zxing.client.MipcaActivityCapture;

public class MsgMainActivity extends SudyActivity{
	/**
	 * Static, so it is shared by every instance: 1 starts on messages and 2 on contacts, and any
	 * other value loads no fragment.
	 */
	public static int loadType=1; 
	/**
	 * Exactly one of these is true; both tab listeners toggle the two flags together so they stay
	 * opposite.
	 */
	private boolean leftChose=true,rightChose=false;
	private LinearLayout leftll;
	private TextView centerTextView1;
	private TextView centerTextView2;
	
	private ImageView rightImageView1;
	private ImageView rightImageView2;
	

	private ConversationFragment msgFragment;
	private SudyFragment contactFragment;
	
	/**
	 * switchFragment compares the target with this field to skip switching to the tab already
	 * shown.
	 */
	private SherlockFragment currentFragment;
	
	private JsCall.Callback callback;
	
	public static MsgMainFragment newInstance() {
		return new MsgMainFragment();
	}
	

	@SuppressLint("InflateParams") @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.fragment_msg_temp);

		initActionBar();
		
		String callbackKey = getIntent().getStringExtra("callbackKey");
		// Looked up by the key from the intent; exitActivity sends a result only when this is
		// non-null.
		callback=(JsCall.Callback) WeakParameter.get(callbackKey);
		
		loadFragments();
		
		if(loadType==1){
			loadCurrentFragment(msgFragment);
		}else if(loadType==2){
			loadCurrentFragment(contactFragment);
			// The contacts fragment is already placed by loadCurrentFragment, so only the flags
			// and header backgrounds are changed here, without calling switchFragment.
			if(!rightChose){
				leftChose=!leftChose;
				rightChose=!rightChose;
				
				centerTextView2.setBackgroundResource(R.drawable.msg_header_bg2_right_pressed);
				centerTextView1.setBackgroundResource(R.drawable.msg_header_bg2_left_normal);
			}
		}
		loadType=1;
		
		// Listeners are attached only after the fragments exist, because the tab handlers switch
		// to msgFragment and contactFragment.
		initEvents();
	}
	private void initActionBar() {
		ActionBar actionBar = activity.getSupportActionBar();
        actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setDisplayUseLogoEnabled(false); 
		actionBar.setHomeButtonEnabled(false);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
        // The custom view replaces the standard home and title areas, and the lookups below must
        // come after this call because those views live inside it.
        actionBar.setCustomView(R.layout.actionbar_msg);
        
		leftll = (LinearLayout)activity.findViewById(R.id.left_actionbar_base_2);//左边回退按钮容器
		centerTextView1 = (TextView)activity.findViewById(R.id.title_actionbar_base_2);//标题 左
		centerTextView2 = (TextView)activity.findViewById(R.id.title_actionbar_icon_base_2);//标题 右
		rightImageView1 = (ImageView) activity.findViewById(R.id.rightFun_img_1);//右侧第一个图标
		rightImageView2 = (ImageView) activity.findViewById(R.id.rightFun_img_2);//右侧第二个图标
		
		centerTextView1.setText("消息");
		centerTextView1.setBackgroundResource(R.drawable.msg_header_bg2_left_pressed);
		centerTextView2.setText("联系人");
		centerTextView2.setBackgroundResource(R.drawable.msg_header_bg2_right_normal);
	}
	

	@Override
	public void onPause() {
		super.onPause();
		// The bus registration lasts only from onResume to onPause, so events posted while paused
		// are not delivered here.
		BusProvider.getInstance().unregister(this);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		BusProvider.getInstance().register(this);
	}
	
	@Subscribe
	public void onReciveEvent(ReloadConvFragmentEvent event) {
		// Reuses the messages-tab click logic with a null view, which the listener never reads; it
		// does nothing if messages is already selected.
		centerTextView1Listener.onClick(null);
	}

	
	private void loadFragments() {
		msgFragment = ConversationFragment.newInstance();
		contactFragment = ContactsFragment.newInstance();
		
	}
	
	/**
	 * Used only for the first fragment: replace clears the container, and later switches use hide
	 * and show so each fragment keeps its state.
	 */
	private void loadCurrentFragment(	SherlockFragment fragment) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.layout_for_replace, fragment);
		ft.commitAllowingStateLoss();
		currentFragment=fragment;
	}

	public void switchFragment(SherlockFragment from, SherlockFragment to) {
		if (currentFragment != to) {
			currentFragment = to;
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			// The first switch to a tab adds its fragment; after that it is only shown again,
			// while the previous one is hidden rather than removed.
			if (!to.isAdded()) { // 先判断是否被add过
				ft.hide(from).add(R.id.layout_for_replace, to).commit(); // 隐藏当前的fragment，add下一个到Activity中
			} else {
				ft.hide(from).show(to).commit(); // 隐藏当前的fragment，显示下一个
			}
		}
	}

	private void initEvents() {
		leftll.setOnClickListener(backListener);
		rightImageView1.setOnClickListener(rightListener1);
		rightImageView2.setOnClickListener(rightListener2);
		centerTextView1.setOnClickListener(centerTextView1Listener);
		centerTextView2.setOnClickListener(centerTextView2Listener);
		
	}
	
	private void exitActivity(){
		// Reports result code 1 with an empty JSON object before the activity finishes.
		if(callback!=null){
			JSONObject object=new JSONObject();
			JsCall.Result result=new JsCall.Result(1, "", object);
			callback.sendResult(result);
		}
		finish();
	}
	
	@Override
	public void onBackPressed() {
		// Runs first so the callback gets its result before the default back handling.
		exitActivity();
		super.onBackPressed();
	}

	private View.OnClickListener centerTextView1Listener=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(!leftChose){
				leftChose=!leftChose;
				rightChose=!rightChose;
				
				centerTextView1.setBackgroundResource(R.drawable.msg_header_bg2_left_pressed);
				centerTextView2.setBackgroundResource(R.drawable.msg_header_bg2_right_normal);
				
				switchFragment(currentFragment, msgFragment);
			}
		}};
		
	private View.OnClickListener centerTextView2Listener=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(!rightChose){
				leftChose=!leftChose;
				rightChose=!rightChose;
				
				centerTextView2.setBackgroundResource(R.drawable.msg_header_bg2_right_pressed);
				centerTextView1.setBackgroundResource(R.drawable.msg_header_bg2_left_normal);
				
				switchFragment(currentFragment, contactFragment);
			}
		}};
	
	private View.OnClickListener backListener=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			exitActivity();
		}};
	
	private View.OnClickListener rightListener1=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Opens the QR-code capture screen.
			Intent intent = new Intent(activity, MipcaActivityCapture.class);
			activity.startActivity(intent);
		}};
		
	private View.OnClickListener rightListener2=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(activity, MsgFriendsAddActivity.class);
			// Starts the add-friend screen with request code 5012.
			startActivityForResult(intent, 5012);
		}};
}
