package jsy.xxtstart.ui;

import android.app.Activity;

/**
 * 应用程序中所有界面的基类
 */
public class BaseActivity extends Activity {
}
