package cn.com.norvivel.oneyear.utils;

import android.content.Context;
import android.os.CountDownTimer;
import android.widget.Button;
import android.widget.TextView;

import cn.com.norvivel.oneyear.R;

/**
 * 倒计时工具类
 * @fileName CountdownUtil.java
 */
public class CountdownUtil extends CountDownTimer {
	private Button mButtonGetauthcode;  //获取验证码
	private TextView mTextAuthcodeTime; //获取倒计时
	private String captcha;             //验证码
	private Context mContext;
	/**
	 * @param millisInFuture    :总倒计时时间长度(ms)
	 * @param countDownInterval : 倒计时间隔(ms)
	 * @param context           : 上下文(用于获取String资源ID)
	 * @param buttonGetauthcode : 要操作的获取验证码按钮
	 * @param textAuthcodeTime  : 要操作的倒计时控件
	 * @see android.os.CountDownTimer
	 */
	public CountdownUtil(long millisInFuture, long countDownInterval, Context context, Button buttonGetauthcode, TextView textAuthcodeTime,String captcha) {
		// Both durations are in milliseconds.
		super(millisInFuture, countDownInterval);
		this.mButtonGetauthcode = buttonGetauthcode;
		this.mTextAuthcodeTime = textAuthcodeTime;
		this.captcha = captcha;
		this.mContext = context;

	}

	/**
	 * Re-enables the button and clears the text. The colour set in onTick is left unchanged.
	 */
	@Override
	public void onFinish() {
		// 重置验证码
		captcha = null;
		// 恢复可点击状态
		mButtonGetauthcode.setClickable(true);
		// 倒计时控件用于显示倒计时数字，因此完成的时候应该重置内容并显示
		mTextAuthcodeTime.setText("");
		

	}

	@Override
	public void onTick(long millisUntilFinished) {
		//不可重发状态的时候
		mTextAuthcodeTime.setTextColor(mContext.getResources().getColor(R.color.authcod_color));
		mButtonGetauthcode.setClickable(false);
		// Shows whole seconds, truncated. For example, 59,800 ms left shows 59.
		mTextAuthcodeTime.setText(millisUntilFinished / 1000 + mContext.getString(R.string.authcod_send_time));

	}
}
