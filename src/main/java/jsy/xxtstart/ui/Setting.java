/*
 * Shows the preference screen from R.xml.preferences; values land in the default shared
 * preferences that xxtContext reads.
 */
package jsy.xxtstart.ui;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import jsy.xxtstart.R;

/**
 * 系统设置：左右滑动、提示声音、启动时检查更新（键值见 xxtContext 的 PROP_*）
 */
public class Setting extends PreferenceActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
	}
}
