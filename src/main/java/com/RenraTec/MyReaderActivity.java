/*
 * Builds the app's main screen, a three-tab host covered at the bottom by a banner ad. Two tabs
 * start LocalFileListActivity with different intent actions, one for all books and one for books
 * already read, and the third starts WebDownload. onCreate creates the ad view, then
 * initComponents places it and builds the three indicator views, then each tab is added with its
 * view, then the tab sizes are set, then the first tab is chosen. That order matters because each
 * step uses what the one before created. If external storage is not mounted, a dialog is shown
 * whose OK button closes the screen.
 */
package com.RenraTec;

import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.util.Calendar;

public class MyReaderActivity extends TabActivity implements AdListener {
    /**
     * Tab indexes in the order the tabs are added; only FIRST_TAB is used to choose the opening
     * tab.
     */
    private final int FIRST_TAB = 0;
    private final int SECOND_TAB = 1;
    private final int THIRD_TAB = 2;
    private TabHost mTabHost;

    // 第一个标签
    private View mView1;
    private ImageView mTabOneImage;
    private TextView mTabOneText;

    // 第二个标签
    private View mView2;
    private ImageView mTabTwoImage;
    private TextView mTabTwoText;

    // 第三个标签
    private View mView3;
    private ImageView mTabThreeImage;
    private TextView mTabThreeText;

    private AdView adView;
    private LayoutInflater mInflater;

    private InitHRReaderActivity mInitMyReaderActivity;
    private MyReaderDatabases mMyReaderDatabases;
    /**
     * Written by the clock thread in showCurrentTime and copied into its messages.
     */
    private int mHour;
    private int mMinute;
    /**
     * The what value of messages that the clock thread posts to changeTimeHandler.
     */
    private static final int CHANGE_TIME = 1;
    private static final String LOG_TAG = "BannerSample";
    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features have to be requested before setContentView is called, which is why this
        // comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.tabactivity);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // 创建Admob Ad View
        adView = new AdView(this, AdSize.SMART_BANNER, BookConstVar.ADMOB_ID);
        adView.setAdListener(this);
        // initComponents adds adView to the tab host, so the ad view must be created first, as it
        // is above.
        initComponents();
        setTabLocalHost();
        setTabStarHost();
        setTabOnLineHost();
        setTabStyle();
        setCurrentTabContent();
        // Checked after the tabs are built, so the dialog appears over the tab screen and its OK
        // button finishes it.
        if (!sdcardExist()) {
            showDialogSdcardNoExist();
        }
    }

    @Override
    public void onDestroy() {
        // Releases the ad view when the screen is destroyed.
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * AdListener requires these callbacks; none of them acts on ad events here.
     */
    @Override
    public void onDismissScreen(Ad ad) {
    }

    @Override
    public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode errorCode) {
    }

    @Override
    public void onLeaveApplication(Ad ad) {
    }

    @Override
    public void onPresentScreen(Ad ad) {
    }

    @Override
    public void onReceiveAd(Ad ad) {
    }
    private void initComponents() {
        mTabHost = getTabHost();
        // The ad fills the width at its own height and is pinned to the bottom right of the tab
        // host's frame, so it overlays the tab content.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        mTabHost.addView(adView, params);
        AdRequest adRequest = new AdRequest();

        // Requests an ad with a default request that has no extra targeting set.
        adView.loadAd(adRequest);
        // These indicator views must exist before the setTab methods pass them to setIndicator.
        mView1 = getTabResources();
        mView2 = getTabTwoResources();
        mView3 = getTabThreeResources();
        mInitMyReaderActivity = new InitHRReaderActivity(MyReaderActivity.this);
    }

    /**
     * 添加本地图书标签内容
     * 
     */
    private View getTabResources() {
        // Inflates the tab layout but returns the inner tab1_layout view found by id, not the
        // inflated root.
        View view = LayoutInflater.from(this).inflate(R.layout.tab1widge_layout, null);
        LinearLayout tabOneLl = (LinearLayout) view.findViewById(R.id.tab1_layout);
        mTabOneImage = (ImageView) view.findViewById(R.id.tab1_image);
        mTabOneImage.setImageResource(R.drawable.shop_novel_button);
        mTabOneText = (TextView) view.findViewById(R.id.tab1_text);
        mTabOneText.setText(R.string.local_file);
        return tabOneLl;
    }

    /**
     * 判断sdcard是否存在
     */
    private boolean sdcardExist() {
        // Only the mounted, read-write state counts; read-only or removed storage makes this
        // return false.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * 显示sdcard不存在的对话框
     */
    private void showDialogSdcardNoExist() {
        AlertDialog.Builder builder = new AlertDialog.Builder(MyReaderActivity.this);
        builder.setIcon(R.drawable.shelf_delete_sel);
        builder.setTitle(R.string.sdcard_no_exist_dialog_title);
        builder.setMessage(R.string.sdcard_no_exist_dialog_msg);
        builder.setPositiveButton(android.R.string.ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Confirming the dialog closes the whole tab screen.
                        MyReaderActivity.this.finish();
                    }
                });
        builder.create().show();
    }

    /**
     * 添加收藏标签内容
     * 
     */
    private View getTabTwoResources() {
        View view = LayoutInflater.from(this).inflate(R.layout.tab2widge_layout, null);
        LinearLayout tabTwoLl = (LinearLayout) view.findViewById(R.id.tab2_layout);
        mTabTwoImage = (ImageView) view.findViewById(R.id.tab2_image);
        mTabTwoImage.setImageResource(R.drawable.shop_books_button);
        mTabTwoText = (TextView) view.findViewById(R.id.tab2_text);
        mTabTwoText.setText(R.string.collection);
        return tabTwoLl;
    }

    /**
     * Starts a thread that posts the current hour and minute once a second; the loop ends only
     * when an exception, such as an interrupt during sleep, is caught.
     */
    private void showCurrentTime() {
        new Thread(new Runnable() {
            Message msg = null;

            @Override
            public void run() {
                try {
                    while (true) {
                        long time = System.currentTimeMillis();
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTimeInMillis(time);
                        // Calendar.HOUR is the 12-hour field, so 15:07 gives hour 3 and minute 7.
                        mHour = calendar.get(Calendar.HOUR);
                        mMinute = calendar.get(Calendar.MINUTE);
                        msg = new Message();
                        msg.what = CHANGE_TIME;
                        msg.arg1 = mHour;
                        msg.arg2 = mMinute;
                        // Messages go through the handler so that they are handled on the thread
                        // that created it.
                        changeTimeHandler.sendMessage(msg);
                        Thread.sleep(1000);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
    /**
     * Created while the activity is constructed, so it is bound to the main thread's looper; a
     * CHANGE_TIME message is accepted without changing anything.
     */
    private Handler changeTimeHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case CHANGE_TIME:
                    break;
            }
        };
    };

    /**
     * 添加在线阅读标签内容
     */
    private View getTabThreeResources() {
        View view = LayoutInflater.from(this).inflate(R.layout.tab3widge_layout, null);
        LinearLayout tabThreeLl = (LinearLayout) view.findViewById(R.id.tab3_layout);
        mTabThreeImage = (ImageView) view.findViewById(R.id.tab3_image);
        mTabThreeImage.setImageResource(R.drawable.icon);
        mTabThreeText = (TextView) view.findViewById(R.id.tab3_text);
        mTabThreeText.setText(R.string.online_reading);
        return tabThreeLl;
    }

    /**
     * 设置第一个标签的内容
     * 
     */
    private void setTabLocalHost() {
        // The action string equals LOCAL_FILE in LocalFileListActivity, which makes this tab show
        // every book.
        Intent intent = new Intent("com.android.local_file");
        intent.setClass(MyReaderActivity.this, LocalFileListActivity.class);
        mTabHost.addTab(mTabHost.newTabSpec(getResources().getString(R.string.local_file))
                .setIndicator(mView1).setContent(intent));
    }
    /**
     * 设置第二个标签的内容
     * 
     */
    private void setTabStarHost() {
        // Same activity class as the first tab, but the FREQUENT_FILE action makes it show only
        // books with a read count above zero.
        Intent intent = new Intent("com.android.frequent_file");
        intent.setClass(MyReaderActivity.this, LocalFileListActivity.class);
        mTabHost.addTab(mTabHost.newTabSpec(getResources().getString(R.string.collection))
                .setIndicator(mView2).setContent(intent));
    }
    /**
     * 设置第三个标签内容
     */
    private void setTabOnLineHost() {
        // This tab needs no action; WebDownload is started by class alone.
        Intent intent = new Intent();
        intent.setClass(MyReaderActivity.this, WebDownload.class);
        mTabHost.addTab(mTabHost
                .newTabSpec(getResources().getString(R.string.online_reading))
                .setIndicator(mView3).setContent(intent));
    }

    /**
     * 设置标签样式
     * 
     */
    private void setTabStyle() {
        // 获得设备的屏幕宽、高
        DisplayMetrics dm = new DisplayMetrics();
        // Screen size in pixels decides the tab sizes, e.g. a 480x800 screen gives a minimum width
        // of 480/3+6 = 166 and a minimum height of 800/40 = 20.
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;
        int tabNum = mTabHost.getTabWidget().getChildCount();
        // Sizes are set only when at least three tabs exist, which holds after the three setTab
        // calls in onCreate.
        if (tabNum >= 3) {
            for (int i = 0; i < tabNum; i++) {
                mTabHost.getTabWidget().getChildAt(i).setMinimumWidth(screenWidth / 3 + 6);
                mTabHost.getTabWidget().getChildAt(i)
                        .setMinimumHeight(screenHeight / 40);
            }
        }
    }

    /**
     * 设置当前标签默认页
     * 
     */
    private void setCurrentTabContent() {
        // Opens on the all-books tab.
        mTabHost.setCurrentTab(FIRST_TAB);
    }
}
