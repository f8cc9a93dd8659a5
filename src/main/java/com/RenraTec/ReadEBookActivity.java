/*
 * Shows one book full screen as pages: BookPageFactory draws onto two shared bitmaps through
 * canvases, and PageWidget displays them and animates each turn. onCreate sets up the widget and a
 * banner ad, then initComponents sizes the page and builds the factory, bitmaps and preferences
 * that onResume needs. Each resume reopens the book, steps forward to the offset saved under the
 * book path and starts a one-second timer whose handler updates the clock fields and redraws the
 * current page. onPause and onDestroy save that offset and the day or night mode.
 */
package com.RenraTec;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.io.IOException;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

public class ReadEBookActivity extends Activity implements AdListener 
{
	private int mWidth = 0;
	private int mHeight = 0;
    
    private String mBookPath = null;
    private String mBookName = null;
    
    /**
     * Rewritten on each timer tick by the handler; Hour comes from Calendar.HOUR, so it runs 0 to
     * 11.
     */
    public static int Hour ;
    public static int Minute ;
    public static String showMinute = null;
    
    private int mCurPageBegin = 0;
    
    /**
     * True for day mode; read from the read_mode preference on resume and written back on pause
     * and destroy.
     */
    private boolean mIsDay = true;
    
    private Canvas mCurPageCanvas;
    private Canvas mNextPageCanvas;
    private PageWidget mPageWidget;

    /**
     * Static, so the bitmaps outlive this activity. Later instances reuse them while the measured
     * size stays the same, and make new ones when it has changed.
     */
    public static Bitmap mCurPageBitmap;
    public static Bitmap mNextPageBitmap;
    
    private SharedPreferences mSharedPreferences;
    private SharedPreferences.Editor mEditor;
    
    /**
     * Set to 0xffcae1ff in day mode or 0xff333333 in night mode just before the current page is
     * redrawn.
     */
    public static int m_backColor = 0; // 背景颜色
    
    private BookPageFactory pagefactory;

    private myTimerTask mTimerTask = null;
	private Timer mTimer = null;
	
    
    //底部加入admob广告
    private AdView adView;
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        //去掉程序标题
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        //全屏显示
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN ,
        		    WindowManager.LayoutParams.FLAG_FULLSCREEN);   
		
        {
        	
        	mPageWidget = new PageWidget(this);
            setContentView(mPageWidget);
            
        	 // 创建对Google广告请求视图
            adView = new AdView(this, AdSize.SMART_BANNER, BookConstVar.ADMOB_ID);
            adView.setAdListener(this);
            
            // 把广告放置View放在底部右侧位置
    		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
    				FrameLayout.LayoutParams.FILL_PARENT,
    				FrameLayout.LayoutParams.WRAP_CONTENT);
    		// getRootView reaches the window's top view only after setContentView has attached the
    		// widget, so the ad is added after that call, over the bottom edge of the page.
    		lp.gravity = Gravity.BOTTOM | Gravity.RIGHT;
    		((ViewGroup) mPageWidget.getRootView()).addView(adView, lp);
    		  
            // 加载广告，开始异步调用
            AdRequest request = new AdRequest();
            adView.loadAd(request);
        }
         
		//初始化控件
		initComponents();
    }

    //当获取焦点时重新启动时钟定时器，实时更新系统的时间
    @Override
    protected void onResume()
	{
		//调用父类的方法
		super.onResume();
		// One catch-all covers every step, so an exception early on, such as a null factory or
		// preferences after a failed initComponents, skips the timer and book load with no
		// message.
		try
		{
			mIsDay = mSharedPreferences.getBoolean("read_mode", true);
			System.out.println("onResume");
			 //初始化背景色
	        if(mIsDay)
	        {
	        m_backColor = 0xffcae1ff; // 背景颜色
	        // Each mode sets the colour, redraws the current page bitmap and invalidates the
	        // widget so the change shows at once.
	        pagefactory.onDraw(mCurPageCanvas);
	        mPageWidget.invalidate();
	        
	        }
	        else
	        {
	        
	    		m_backColor = 0xff333333;
	    		pagefactory.onDraw(mCurPageCanvas);
				mPageWidget.invalidate();
	        }
			
			//重新创建定时器
			mTimer = new Timer();
		    mTimerTask = new myTimerTask();
		    // Fires immediately, then every 1000 ms. A new Timer is created on every resume, and
		    // onPause cancels it.
		    mTimer.schedule(mTimerTask,0,1000);
			// Runs on every resume, not only the first, so the book is reopened and stepped
			// forward again to the offset onPause just saved.
			ReadEBook(mBookPath,mBookName);
		}
		catch(Exception e)
		{
			
		}
	}
    //成员函数，初始化各控件和位图，画布等
    private void initComponents()
    {
    	try
    	{
    		System.out.println("initComponents");
    		
    		Display display = getWindowManager().getDefaultDisplay();
	    	        
	    	  mWidth = display.getWidth();
	    	  // 78 pixels of height are held back; a 480 x 800 display gives a 480 x 722 page.
	    	  // getIntentData must run before the factory, which takes mBookName.
	    	  mHeight = display.getHeight() - 78;
	          getIntentData();
	    	  System.out.println(mWidth+":"+mHeight);
	    	  System.gc();
	    	  //得到页面辅助和画布
	        pagefactory = new BookPageFactory(mWidth, mHeight, mBookName);	        	        
		    if(mCurPageBitmap == null || mCurPageBitmap.getWidth() != mWidth || mCurPageBitmap.getHeight() != mHeight)
			{
		    	mCurPageBitmap = Bitmap.createBitmap(mWidth,mHeight,Bitmap.Config.ARGB_8888);
			}
		    if(mNextPageBitmap == null || mNextPageBitmap.getWidth() != mWidth || mNextPageBitmap.getHeight() != mHeight)
		    {
		    	mNextPageBitmap = Bitmap.createBitmap(mWidth,mHeight,Bitmap.Config.ARGB_8888);
		    }
	        mCurPageCanvas = new Canvas(mCurPageBitmap);
	        mNextPageCanvas = new Canvas(mNextPageBitmap);
			
			//读取配置信息，获取上次阅读的页数
			mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this.getBaseContext());
			// The preferences and editor made here are used by onResume, readBookMark, onPause and
			// onDestroy; a swallowed failure above leaves them null.
			mEditor = mSharedPreferences.edit();
    	}
    	catch(Exception e)
    	{
    	}
    }
    
    /**
     * Without a saved entry the book stays where openbook left it. Otherwise pages advance one by
     * one: with a saved offset of 5000, nextPage is called while m_mbBufBegin is below 5000,
     * stopping early on the last page; an IOException is printed and the loop goes on.
     */
    private void readBookMark()
    {
    	// 得到当前的位置
		if (mSharedPreferences.contains(mBookPath)) 
		{
			// The key is the book path. The value is what pagefactory.m_mbBufBegin held when the
			// reader was last paused or destroyed.
			mCurPageBegin = mSharedPreferences.getInt(mBookPath,-1);
			while(pagefactory.m_mbBufBegin < mCurPageBegin)
			{
				try 
				{
					pagefactory.nextPage();
				} 
				catch (IOException e) 
				{
					e.printStackTrace();
				}

				if (pagefactory.islastPage())
				{
					break;
				}
				
				//绘制到下一页画布
				pagefactory.onDraw(mNextPageCanvas);
			}	
			
			mPageWidget.setBitmaps(mCurPageBitmap, mNextPageBitmap);
		}
    }
    //获取Intent的所有参数
    private void getIntentData()
    {
    	 //从上一个Activity界面接收参数代码
       	 Intent intent_obj = getIntent();
         // Both are null when the launching intent lacks them; the path is also the bookmark key.
         mBookPath = intent_obj.getStringExtra("bookPath");
         mBookName = intent_obj.getStringExtra("bookName");
         
    }

    //加入菜单栏的函数
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) 
	{
	    super.onPrepareOptionsMenu(menu);
	    // Rebuilt on each opening, so day mode offers night (id 1) and night mode offers day (id
	    // 2); ids 0 to 2 match the cases in onOptionsItemSelected.
	    menu.clear();
	    if(mIsDay)
	    {
	    	menu.add(0, 0, 0, R.string.back).setIcon(R.drawable.lib_back);
	        menu.add(0, 1, 1, R.string.night).setIcon(R.drawable.menu_nightmode);
	    }
	    else
	    {
	    	menu.add(0, 0, 0, R.string.back).setIcon(R.drawable.lib_back);
			menu.add(0, 2, 2, R.string.day).setIcon(R.drawable.menu_daymode);
	    }
	    
	    return true;
	}
    
    //单击各按钮实现相应的功能
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
		// A mode change here is only drawn; it reaches the preferences when onPause runs.
		switch(item.getItemId())
		{
			case 0:
			{
				finish();		
			}
			break;
			case 1:
			{
				//夜间模式
				mIsDay = false;
				m_backColor = 0xff333333; // 背景颜色
		        pagefactory.onDraw(mCurPageCanvas);
				mPageWidget.invalidate();
			}break;
			case 2:
			{
				//日间模式
				mIsDay = true;
				m_backColor = 0xffcae1ff; // 背景颜色
		        pagefactory.onDraw(mCurPageCanvas);
				mPageWidget.invalidate();
			}break;
		}
	    
	    return super.onOptionsItemSelected(item);
	}
	
	/**
	 * If openbook throws, a no_ebook toast is shown and the bookmark and first draw are skipped,
	 * but the bitmaps and touch listener are still set.
	 */
	private void ReadEBook(String path, String book_name)
	{
        try 
        {
            pagefactory.openbook(path);
            readBookMark();
            pagefactory.onDraw(mCurPageCanvas);
        } 
        catch (IOException e1) 
        {
            e1.printStackTrace();
            ShowToast(getResources().getString(R.string.no_ebook));
        }

        mPageWidget.setBitmaps(mCurPageBitmap, mCurPageBitmap);
        //设置手指触摸事件的监听器
        mPageWidget.setOnTouchListener(new View.OnTouchListener() 
        {
            // Down and move events go straight to doTouchEvent; only the up event turns the page
            // first.
            public boolean onTouch(View v, MotionEvent e) 
            {
            	boolean ret=false;
            	if (v == mPageWidget) 
                {
                    if (e.getAction() == MotionEvent.ACTION_UP) 
                    {
                        mPageWidget.abortAnimation();
                        // calcCornerXY sets the corner from the lift point, which DragToRight
                        // reads to choose the direction; the current bitmap is redrawn before the
                        // factory moves.
                        mPageWidget.calcCornerXY(e.getX(), e.getY());
                        pagefactory.onDraw(mCurPageCanvas);
                        
                        if (mPageWidget.DragToRight()) 
                        {
                            try {
                                pagefactory.prePage();
                            } catch (IOException e1) {
                                e1.printStackTrace();
                            }
                            // When isfirstPage is true after prePage, false is returned and the
                            // widget never gets this up event, so no turn is animated; the
                            // last-page check below works the same way.
                            if (pagefactory.isfirstPage()) return ret;
                            pagefactory.onDraw(mNextPageCanvas);
                        } 
                        else 
                        {
                            try {
                                pagefactory.nextPage();
                            } catch (IOException e1) {
                                e1.printStackTrace();
                            }
                            
                            if (pagefactory.islastPage()) return ret;

                            pagefactory.onDraw(mNextPageCanvas);
                        }
                        mPageWidget.setBitmaps(mCurPageBitmap, mNextPageBitmap);
                    }
                    
                    ret = mPageWidget.doTouchEvent(e);
                    
                    return ret;
                }   
				return false;
            }

        });

	}
	
    //暂停时保存当前页数的位置和阅读模式，恢复时书签就在当前页，模式不变；并停止时钟
    @Override
    protected void onPause()
    {
    	super.onPause();
    	// commit writes synchronously; keying by book path gives each book its own bookmark.
    	mEditor.putInt(mBookPath, pagefactory.m_mbBufBegin);
    	mEditor.putBoolean("read_mode", mIsDay);
    	mEditor.commit();
    	//停止时钟定时器，恢复时重新创建
    	if(mTimer != null)
    	{
    		mTimer.cancel();
    	}
    }

    @Override
    protected void onDestroy()
    {
    	System.out.println("onDestroy");
    	//结束admob广告
    	// 销毁广告对象
    	if(adView != null)
    	adView.destroy();
    	System.gc();
    	super.onDestroy();
    	// Saves again after super.onDestroy; any exception, such as a factory never built, is
    	// swallowed.
    	try
    	{
    		//保存下当前页数的位置
        	mEditor.putInt(mBookPath, pagefactory.m_mbBufBegin);
    		mEditor.commit();
    		mEditor.putBoolean("read_mode", mIsDay);
    		mEditor.commit();
    		
    		//当退出Activity时停止定时器掉的函数处理
    		if(mTimer != null && mTimerTask != null)
    		{
    			mTimerTask.cancel();//退出定时调用的函数处理
    		
    		}
    	}
    	catch(Exception e)
    	{
    	}
    }

    private void ShowToast(String text)
    {
		Toast.makeText(this,
							 text, 
							 Toast.LENGTH_SHORT).show();
    }
    //打印函数
	private void print(String str)
	{
		Log.d("EBookActivity",str);
	}
	//底部加入admob广告
	public void onDismissScreen(Ad ad) {
		
	}
	public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode errorCode) {
		
	}
	public void onLeaveApplication(Ad ad) {
		
	}
	public void onPresentScreen(Ad ad) {
		
	}
	public void onReceiveAd(Ad ad) {
		
	}
    //每个一秒调用的函数，这里就是用来更新系统时钟显示
    class myTimerTask extends TimerTask
    {
    	@Override
		public void run()
		{
    		try
    		{
    			// Runs on the timer's own thread, so it only posts message 1 and leaves drawing to
    			// the handler. The sleep holds that thread a second per run; if it is interrupted,
    			// message 2 is sent and the handler cancels this task.
    			Message message = new Message();
        		message.what =1;
        		handler.sendMessage(message);
        		Thread.sleep(1000);
    		}
    		catch(Exception e)
    		{
    			Message message = new Message();
        		message.what =2;
        		handler.sendMessage(message);
        		e.printStackTrace();
    		}
		}
    }

    //用来更新时钟时间显示的函数，这样就不会阻塞主线程了
    private Handler handler = new Handler() 
	{  
		// Built with the activity on the main thread, so it may redraw the page and touch the
		// views.
		public void handleMessage(Message msg) 
		{
			super.handleMessage(msg);
			long time = System.currentTimeMillis();
			Calendar mCalendar = Calendar.getInstance();  
		    mCalendar.setTimeInMillis(time);
		    switch(msg.what)
		    {
		    	case 1:
		    	{
		    		Hour = mCalendar.get(Calendar.HOUR);
		    	    Minute = mCalendar.get(Calendar.MINUTE);
		    	    // Minute is padded to two digits: 7 becomes "07", 42 stays "42".
		    	    if(Minute >= 0 && Minute < 10)
		    	    	showMinute = "0"+Minute;
		    	    else
		    	    	showMinute = ""+Minute;
		    	    
		    	    pagefactory.onDraw(mCurPageCanvas);
		    	    mPageWidget.invalidate();
			    	 
		    	}
		    	 break;
		    	case 2:
		    	{
		    		// Message 2 cancels only the task; the Timer itself is cancelled in onPause.
		    		if(mTimer != null && mTimerTask != null)
			    		mTimerTask.cancel();
		    	}
		    }
		}
	}; 
}
