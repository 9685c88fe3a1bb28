/*
 * Abstract activity base that wraps each subclass layout in a shared toolbar frame. onCreate
 * removes the window title, locks portrait orientation and calls initPage, where a subclass is
 * expected to call setContentView. The overridden setContentView inflates activity_base first,
 * looks up the toolbar views and configures the support action bar. It then inflates the subclass
 * layout into base_layout and makes the left image and the left title finish the activity. The
 * title and show helpers only change those toolbar views, so they depend on setContentView having
 * run.
 */
package com.huawei.secoclient.base;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.StringRes;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.huawei.secoclient.R;

public abstract class BaseActivity extends AppCompatActivity {
    //基类布局
    private FrameLayout baseLayout;
    //toolbar对象
    private Toolbar toolbar;
    //标题栏左侧标题
    private TextView leftTitle;
    //工具栏右侧标题
    private TextView rightTitle;
    //标题栏标题
    private TextView title;
    //标题栏左侧图标
    private ImageView leftImage;
    //标题栏右侧图标
    private ImageView rightImage;

    /**
     * Does nothing when activity_base has no toolbar view; setSupportActionBar must run before
     * getSupportActionBar can return this toolbar's bar.
     */
    private void initToolbar() {
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            ActionBar appBar = getSupportActionBar();
            if (appBar != null) {
                //不显示默认的左边返回按钮
                appBar.setDisplayShowHomeEnabled(false);
                //不显示默认的标题
                appBar.setDisplayShowTitleEnabled(false);
                //去除toolbar下方阴影
                appBar.setElevation(0);
            }
        }
    }

    /**
     * Before setContentView, title is null and the call is ignored.
     */
    public void setToolbarTitle(@StringRes int redId) {
        if (title != null) {
            title.setText(redId);
        }
    }

    //初始化界面,需要获取数据及设置数据在此方法中完成
    protected abstract void initPage(Bundle savedInstanceState);

    public void navigateTo(Class<?> to) {
        startActivity(new Intent(this,to));
    }

    /**
     * The result comes back through onActivityResult, tagged with requestCode.
     */
    public void navigateForResult(Class<?> to, int requestCode) {
        startActivityForResult(new Intent(this,to),requestCode);
    }

    /**
     * leftImage is used without a null check, so a true showLeftImage assumes setContentView has already
     * run.
     */
    public void showLeftTitle(boolean showLeftImage, @StringRes int resId) {
        if (leftTitle != null) {
            leftTitle.setVisibility(View.VISIBLE);
            leftTitle.setText(resId);
        }
        if (showLeftImage) {
            leftImage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * String overload of showLeftTitle, with the same precondition on leftImage.
     */
    public void showLeftTitle(boolean showLeftImage, String txt) {
        if (leftTitle != null) {
            leftTitle.setVisibility(View.VISIBLE);
            leftTitle.setText(txt);
        }
        if (showLeftImage) {
            leftImage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The right title and the right image exclude each other: showing one hides the other. Only
     * rightTitle is null-checked, and rightImage is assumed to have been found with it.
     */
    public void showRightTitle(@StringRes int resId) {
        if (rightTitle != null) {
            rightTitle.setVisibility(View.VISIBLE);
            rightImage.setVisibility(View.GONE);
            rightTitle.setText(resId);
        }
    }

    /**
     * Mirror of showRightTitle: shows the image and hides the title.
     */
    public void showRightImage(@DrawableRes int resId) {
        if (rightImage != null) {
            rightImage.setVisibility(View.VISIBLE);
            rightTitle.setVisibility(View.GONE);
            rightImage.setImageResource(resId);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so this comes before
        // super.onCreate and initPage.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate, so the subclass can call setContentView and use the toolbar
        // helpers here.
        initPage(savedInstanceState);
    }

    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        // layoutResID never becomes the root: activity_base always does, and the requested layout
        // is added inside base_layout. Only this overload is overridden, so setContentView(View)
        // skips the frame and leaves the toolbar fields null.
        super.setContentView(R.layout.activity_base);
        baseLayout = (FrameLayout) this.findViewById(R.id.base_layout);
        toolbar = (Toolbar) this.findViewById(R.id.toolbar);
        rightTitle = (TextView) this.findViewById(R.id.toolbar_right_title);
        leftTitle = (TextView) this.findViewById(R.id.toolbar_left_title);
        rightImage = (ImageView)this.findViewById(R.id.toolbar_right_image);
        leftImage = (ImageView)this.findViewById(R.id.toolbar_left_image);
        title = (TextView) this.findViewById(R.id.toolbar_title);
        //初始化ToolBar
        initToolbar();
        //将子页面布局加载到基类布局中
        View.inflate(this, layoutResID, baseLayout);
        //关闭当前Activity
        leftImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseActivity.this.finish();
            }
        });
        // The left title also closes the activity, so a tap on either left-side view acts as back.
        leftTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseActivity.this.finish();
            }
        });
    }
}
