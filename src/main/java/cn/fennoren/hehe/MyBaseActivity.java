package cn.fennoren.hehe;

import com.zalrorio.capp.ui.activity.BaseActivity;

/**
 * The app's base screen.
 */
public abstract class MyBaseActivity extends BaseActivity {
}
