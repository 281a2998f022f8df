package cn.melrevio.enterprise.activity;

import android.app.Activity;

// SKELETON: filled by its issue
public class UpgradeActivity extends Activity {
}
