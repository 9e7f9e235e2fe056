/*
 * Splash screen that copies the saved login state into the UserInfo singleton, reports device
 * details to the server in the background, and after a two-second fade-in opens JdscActivity and
 * finishes itself. The stored values are loaded before anything else so that later screens reading
 * UserInfo see them.
 */
package cn.jalsanor.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;

import cn.jpush.android.api.JPushInterface;
import cn.jalsanor.R;
import cn.jalsanor.util.PostConnection;
import cn.jalsanor.util.Tools;
import cn.jalsanor.util.domain.UserInfo;

import java.util.HashMap;
import java.util.Map;

public class LoadingActivity extends BaseActivity {
	LoadingActivity splashScreen;
	private SharedPreferences sp;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// On first launch the defaults apply: not logged in, and empty name, password and user id.
		sp = this.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
		
		UserInfo userinfo = UserInfo.getInstance();
		boolean isLogin = sp.getBoolean("isLogin", false);
		userinfo.setLogin(isLogin);
		String userName = sp.getString("userName", "");
		userinfo.setUserName(userName);
		String password = sp.getString("password", "");
		userinfo.setPassword(password);
		String userId = sp.getString("user_id","");
		userinfo.setUserId(userId);
		
		View view = View.inflate(this, R.layout.welcome, null);
		setContentView(view);
		
		// The upload runs on its own; the redirect is driven only by the animation and never waits
		// for the upload to finish.
		connectToServer();
		// Fades from 30% to full opacity over 2000 ms; the listener is attached within the same
		// onCreate call, before any frame is drawn, so onAnimationEnd still fires when the fade
		// completes.
		AlphaAnimation aa = new AlphaAnimation(0.3f, 1.0f);
		aa.setDuration(2000);
		view.startAnimation(aa);
		aa.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationEnd(Animation arg0) {
				redirectTo();
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationStart(Animation animation) {
			}

		});

		splashScreen = this;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		JPushInterface.onResume(this);
	}


	private void connectToServer() {
		String mDeviceID = Tools.getLocalDeviceId(mContext);
		Map<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("deviceid", mDeviceID);
		paramMap.put("sim_seria_no", Tools.getSimSeriaNo(mContext));
		paramMap.put("tel_no", Tools.getTelephone(mContext));
		// A bare Handler is passed, so nothing in this class reacts to the upload's result.
		PostConnection sendConnection = new PostConnection(
				new Handler(), paramMap,0);
		sendConnection.setApp("home");
		sendConnection.setAction("set_mobile_info");
		sendConnection.execute(new Void[] { null });
	}
	
	private void redirectTo() {
		
		
		
		Intent intent = new Intent(this, JdscActivity.class);
		startActivity(intent);
		// Finishing removes the splash from the back stack, so Back from JdscActivity does not
		// return here.
		finish();

	}
}
