// Stand-in for Baidu Mobile Stat's StatActivity (an Activity that reports page visits); reports nothing.
package com.baidu.mobstat;

import android.app.Activity;

public class StatActivity extends Activity {
}
