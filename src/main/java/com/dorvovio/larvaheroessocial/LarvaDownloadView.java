/*
 * Runs the start-up sequence shown before the game: two timed logo screens, a server version
 * check, a notice fetch, a resource zip download and unpack, and a terms agreement screen, then
 * hands control to Natives.gameDisplay. The static mState drives everything. onDraw renders the
 * screen for the current state and advances the timed logo states. Each AsyncTask started by
 * onChangeState calls onChangeState again from onPostExecute to move to the next step. Drawing and
 * touch areas use an 800x480 (or 480x800) design space scaled to the real surface. Error and
 * new-version flags set by background tasks are checked on every later state change, which then
 * shows a dialog instead of moving on.
 */
package com.dorvovio.larvaheroessocial;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.dorvovio.larvaheroessocial.ui.GalaxyGestureRecognizer;
import com.dorvovio.larvaheroessocial.ui.GalaxyTouchMgr;
import com.dorvovio.larvaheroessocial.ui.GalaxyWebView;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Enumeration;
import java.util.Random;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * One instance is expected: the constructor stores itself in mSingleton, and the static helpers
 * such as checkNeedToDownload and processKeyBack act through that instance and the static
 * mActivity.
 */
public class LarvaDownloadView extends View {

	// Define Constant 
	private static final String TAG = LarvaDownloadView.class.getSimpleName();
	/**
	 * Overwritten in the constructor from ApplicationProperty.bShowDebugLog; it gates only the
	 * verbose Log.i calls.
	 */
	private static boolean DEBUG = false;
	private static final boolean USE_BUFFER = false;

	/**
	 * Design resolution for landscape; initializeScreen swaps it to 480x800 when the surface is
	 * taller than wide.
	 */
	public static final int SCREEN_RESOLUTION_WIDTH 	= 800;
	public static final int SCREEN_RESOLUTION_HEIGHT    = 480;
	public static final int LANDSCAPE                   = 0;
	public static final int PORTRAIT                    = 1;

	/**
	 * How long each logo screen stays up, measured in onDraw against mCurrentTime.
	 */
	private static final int LOG_SKIP_TIME_INTERVAL = 3000; // millisecond
	
	/**
	 * SharedPreferences file that holds the persisted agreement flag.
	 */
	private static final String PREF_NAME = "com.dorvovio.larvaheroessocial.agreement";
	
	/**
	 * Static so that static helpers can build dialogs, read preferences and post to the UI thread;
	 * set by the constructor.
	 */
	static Activity mActivity;
	private static FrameLayout mMainLayout;

	/**
	 * State values listed in the order the flow normally visits them; NONE and FINISH are the two
	 * states in which isWorking reports false.
	 */
	public static final int DOWNLOAD_STATE_NONE            = 0;
	public static final int DOWNLOAD_STATE_CHANNELING_LOGO = 1;
	public static final int DOWNLOAD_STATE_LOGO            = 2;
	public static final int DOWNLOAD_STATE_UPDATE_CHECK    = 3;
	public static final int DOWNLOAD_STATE_NOTICE_CHECK    = 4;
	public static final int DOWNLOAD_STATE_ZIP             = 5;
	public static final int DOWNLOAD_STATE_UNZIP           = 6;
	public static final int DOWNLOAD_STATE_AGREEMENT       = 7;
	public static final int DOWNLOAD_STATE_FINISH          = 8;
	
	/**
	 * Ids registered with the touch manager; only the two checkbox keys change anything in the key
	 * listener.
	 */
	public static final int DOWNLOAD_KEY_AGREE_CHECKED 	= 101;
	public static final int DOWNLOAD_KEY_PRIVATE_CHECKED 	= 102;
	public static final int DOWNLOAD_KEY_CHANNELING_LOGO 	= 103;
	public static final int DOWNLOAD_KEY_LOG 				= 104;
	

	// Define Variables
	private static int mState = DOWNLOAD_STATE_NONE;
	/**
	 * Start time of the current logo screen. It is set when the class loads and reset when a logo
	 * state is left, so the first channeling logo counts its 3000 ms from class load.
	 */
	private static long mCurrentTime = System.currentTimeMillis();
	
	private static LarvaDownloadView mSingleton = null;
	private static boolean mIsInitialized = false;

	private GalaxyGestureRecognizer mGestureRecognizer = null;
	private final GalaxyTouchMgr 	mTouchMgr;

	/**
	 * Reused for every scaled draw and reset before each use, so no scale carries over between
	 * calls.
	 */
	private final Matrix mMatrix = new Matrix();

	private Bitmap mBitmapBuffer;
	/**
	 * Holds the framework canvas only while onDraw runs; the draw and render helpers must not be
	 * called outside it.
	 */
	private Canvas mCanvasBuffer = null;
	
	private Bitmap bitmapChannelingLogo = null;
	private Bitmap bitmapLogo = null;
	private Bitmap bitmapBackground = null;
	
	private Bitmap bitmapAgreeCheck = null;
	private Bitmap bitmapPrivateCheck = null;
	/**
	 * Toggled by touches on the agreement screen; when both become true the flow moves to FINISH.
	 */
	private boolean mIsCheckedAgree = false;
	private boolean mIsCheckedPrivate = false;
	private GalaxyWebView mAgreeWebView = null;
	private GalaxyWebView mPrivateWebView = null;
	/**
	 * Cached copy of the persisted flag, refreshed from preferences on every isConfirmAgreement
	 * call.
	 */
	private boolean mConfirmAgreement = false;

	
	private Bitmap bitmapBack = null;
	private Bitmap bitmapDecompressTxt = null;
	private Bitmap bitmapCheckTxt = null;
	private Bitmap bitmapDownloadTxt = null;
	private Bitmap bitmapProgressBack = null;
	private Bitmap bitmapProgressBar = null;
    public int mWidth;
    public int mHeight;
	
	private int mAgreeFrameWidth;
	private int mAgreeFrameHeight;
	/**
	 * Size of the download background bitmap in design units; stays 0 until initializeCoordinate
	 * runs.
	 */
	private int mDownloadFrameWidth = 0;
	private int mDownloadFrameHeight = 0;
	
	public int mRotate = LANDSCAPE;

	/**
	 * Width and height of the design space that all layout offsets and touch rectangles are
	 * written in.
	 */
	public int mScreenWidth 	= SCREEN_RESOLUTION_WIDTH;
	public int mScreenHeight 	= SCREEN_RESOLUTION_HEIGHT;

	/**
	 * Device pixels per design unit on each axis; for example a 1280x720 surface gives 1.6 and
	 * 1.5.
	 */
	public float mScaleW = 1.0f;
	public float mScaleH = 1.0f;
	
	/**
	 * Fill of the progress bar as a percentage from 0 to 100; reset to 0 on every state change.
	 */
	public int mProgressBar = 0;
	
	/**
	 * Set by downloadError, which is called from background threads; the next onChangeState call
	 * sees it and shows the error dialog instead of changing state.
	 */
	public boolean mErrorHappened = false;
	public String mErrorMessage = "";
	
	public boolean mNewVersionHappened = false;
	
	/**
	 * When true, the logo screen skips the update check and download and goes straight to the
	 * agreement or finish.
	 */
	public boolean mIsSkipDownload = false;

	/**
	 * Filled from the server XML: notice URLs by NoticeCheckFileAsync, and the download URL and
	 * resource file name by UpdateCheckFileAsync. The download, rename and unzip steps all build
	 * paths from RES_FILENAME.
	 */
	public static Vector<String> vecNoticeUrl = new Vector<String>();
	public static String DOWNLOAD_URL = null;
	public static String RES_FILENAME = null;
	public static String RES_FOLDERNAME = null;
	
	Random mRandom = new Random();

	final int _1KB = 1024;
	final int _1MB = _1KB * _1KB;

	/**
	 * Progress counters shown under the bar: bytes done and total bytes in the ZIP state, entries
	 * done and total entries in the UNZIP state. Background tasks write them and renderDownload
	 * reads them.
	 */
	int ProgressTotalPosReal = 0;
	int DownloadLenSumReal = 0;

	long ProgressCurrentTime = 0;
	/**
	 * Start time of the current task, used to show the elapsed seconds.
	 */
	long ProgressEntryTime = 0;
	
	public AlertDialog mAlertDialog;
	
	
	///////////////////////////////// Function ///////////////////////////////
	public LarvaDownloadView(final Context context) {
		super(context);

		// Registered before anything else so Instance() and the static helpers can reach this
		// view.
		mSingleton = this;
		// The cast throws ClassCastException if the context is not an Activity.
		mActivity = (Activity) context;

		mGestureRecognizer = new GalaxyGestureRecognizer(mActivity,mMyGestureRecognizerListener);
		// Only taps and drags are used, so the pinch detector is turned off.
		mGestureRecognizer.setEnableScaleDetector(false);
		mTouchMgr = GalaxyTouchMgr.Instance();
		mTouchMgr.setKeyListener(mMyTouchMgrListener);
		mTouchMgr.setUseBuffer(USE_BUFFER);
        // The scale is 1.0 here; initializeScreen passes the real scale once the surface size is
        // known.
        mTouchMgr.setScale(mScaleW, mScaleH);
		
		this.setOnTouchListener(mOnTouchListener);
		
		// Debug 로그 표시 여부 설정
		DEBUG = ApplicationProperty.bShowDebugLog;
	}

	public static LarvaDownloadView Instance() {
		return mSingleton;
	}

	public static boolean isInitialized() {
		return mIsInitialized;
	}

	public static void setInitialized(boolean initialized) {
		LarvaDownloadView.mIsInitialized = initialized;
	}

	public void initialize(final FrameLayout mainLayout, final boolean isSkipDownload) {
		// The order below matters. The screen size must be known before scaling. Bitmaps must be
		// loaded before initializeCoordinate reads their sizes. The frame sizes must be set before
		// initializeWebView places the web views.
		mMainLayout = mainLayout;

		// Device pixel size reported by Natives, not by this view's measured size.
		mWidth = Natives.getWidth();
		mHeight = Natives.getHeight();
		mIsSkipDownload = isSkipDownload;

		initializeScreen();
		loadResources();
		
		initializeCoordinate();
		
		setupChannelingLogoStateTouch();
		
		// This view is added before the two web views, so in the FrameLayout the web views draw
		// above it.
		mainLayout.addView(this, GalaxyWebView.FRAMELAYOUT_FILL);
		initializeWebView();
		
		// Checked by processKeyBack, which ignores the back key until this is set.
		mIsInitialized = true;

		Log.i(TAG, "initialized!!");
	}

	public void onRelease() {
		// Drops references so the bitmaps can be collected; render code that runs afterwards would
		// fail on the nulls.
		bitmapChannelingLogo = null;
		bitmapLogo = null;
		bitmapBack = null;
		bitmapDecompressTxt = null;
		bitmapDownloadTxt = null;
		bitmapCheckTxt = null;
		bitmapProgressBack = null;
		bitmapProgressBar = null;

		System.gc();
	}
	
	public static boolean isWorking() {
		// True from the channeling logo through the agreement screen; processKeyBack uses it to
		// decide whether to take the back key.
		return !(mState == DOWNLOAD_STATE_NONE
				||	mState == DOWNLOAD_STATE_FINISH	); 
	}
	
	private void loadResources(){
		bitmapChannelingLogo = loadImage("download/kakao_channeling_logo.png");
		bitmapLogo = loadImage("download/developer_logo.jpg");
		bitmapBack = loadImage("download/download_bg.jpg");
		bitmapDecompressTxt = loadImage("download/decompress_text.png");
		bitmapDownloadTxt = loadImage("download/download_text.png");
		bitmapCheckTxt = loadImage("download/check_text.png");
		bitmapProgressBack = loadImage("download/progress_bg.png");
		bitmapProgressBar = loadImage("download/progress_bar.png");
		
		bitmapBackground			 		= loadImage("download/agree/landscape_bg.png");
		bitmapAgreeCheck 			    	= loadImage("download/agree/landscape_agree_btn.png");
		bitmapPrivateCheck	 				= loadImage("download/agree/landscape_private_btn.png");
	}
	
	private void initializeBuffer() {
	}
	
	private void initializeScreen() {
		// A surface wider than tall selects landscape; an equal width and height counts as
		// portrait.
		if ( mWidth > mHeight ) setLandscape( true ) ;
		else           			setLandscape( false );

		if ( !isLandscape() ) {
			final int deviceHeight = 800;
			final int deviceWidth  = 480;
			mScreenWidth  = deviceWidth;
			mScreenHeight = deviceHeight;
		}

		// For example, a portrait 720x1280 surface uses the 480x800 design space and gives a scale
		// of 1.5 by 1.6.
		mScaleW = (float)mWidth  / mScreenWidth;
		mScaleH = (float)mHeight / mScreenHeight;
		
		if(mTouchMgr != null)
		    mTouchMgr.setScale(mScaleW, mScaleH);

		initializeBuffer();
	}
	
	private void initializeCoordinate() {	
		// Frame sizes come from the bitmaps themselves, so a missing asset causes a
		// NullPointerException here.
		mAgreeFrameWidth        	 		= bitmapBackground.getWidth();
		mAgreeFrameHeight       	 		= bitmapBackground.getHeight();
		mDownloadFrameWidth       	 		= bitmapBack.getWidth();
		mDownloadFrameHeight      	 		= bitmapBack.getHeight();

	}
	
	public boolean isLandscape() {
		return  mRotate == LANDSCAPE;
	}

	public void setLandscape(boolean landscape) {
		if ( landscape ) mRotate = LANDSCAPE;
		else			 mRotate = PORTRAIT;
	}
	
	public void setAppPreferences(String key, boolean value) { 

	    SharedPreferences pref = mActivity.getSharedPreferences(PREF_NAME, Activity.MODE_PRIVATE);
	    SharedPreferences.Editor prefEditor = pref.edit();
	    prefEditor.putBoolean(key, value);
	    // commit writes synchronously and blocks until the preference file is saved.
	    prefEditor.commit();
	}


	public boolean getAppPreferences(String key, boolean defValue) {
		SharedPreferences pref = mActivity.getSharedPreferences(PREF_NAME, Activity.MODE_PRIVATE);
		try {
			// getBoolean throws ClassCastException when the key holds a non-boolean value, which
			// this catch turns into the default.
			return pref.getBoolean(key, defValue);
		} catch (Exception e) {
			return defValue;
		}
	}
	
	public void setConfirmAgreement(boolean confirm) {
		// Persisted at once, so the agreement screen is skipped on later launches.
		mConfirmAgreement = confirm;
		setAppPreferences("LarvaConfirmAgreement", mConfirmAgreement);
	}

	public boolean isConfirmAgreement() {
		// Always rereads the preference, so the field reflects the stored value rather than any
		// earlier in-memory state.
		mConfirmAgreement = getAppPreferences("LarvaConfirmAgreement", false);
		return mConfirmAgreement;
	}

	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Only logs; the scale stays the one initializeScreen computed from Natives sizes.
		Log.i(TAG, "onSizeChanged w: " + w + ", h: " + h + ", oldw: " + oldw + ", oldh: " + oldh );
	}


	public Bitmap loadImage( final String fileName ) {
		InputStream is = null;
		ByteArrayOutputStream bo = null;
		try {
			is = mActivity.getAssets().open(fileName);
			// Sizes the read buffer from available(); the loop then collects every chunk in the
			// ByteArrayOutputStream whatever that size was.
			byte[] b = new byte[is.available()];

			bo = new ByteArrayOutputStream();

			int readLen = 0;
			while ((readLen = is.read(b)) != -1) {
				bo.write(b, 0, readLen);
			}

			is.close();
			b = bo.toByteArray();
			bo.close();

			// Returns null if the bytes cannot be decoded; an IOException while reading also
			// returns null after both streams are closed.
			return BitmapFactory.decodeByteArray(b, 0, b.length);
		}
		catch ( IOException e ) {
			try { if ( is != null ) is.close(); } catch ( IOException e2 ) {}
			try { if ( bo != null ) bo.close(); } catch ( IOException e3 ) {}
			return null;
		}
	}
	
	public Rect getAgreeBoxClip() {
		// The frame is centred in design space. With a 720x400 frame on 800x480 the offsets are
		// 40,40 and the agree box is left 80, top 105, right 368, bottom 323.
		int offsetX = (mScreenWidth  - mAgreeFrameWidth)/2;
		int offsetY = (mScreenHeight - mAgreeFrameHeight)/2;
		
		Rect rect = new Rect();
		rect.left = offsetX+40; 
		rect.top = offsetY+65;
		rect.right = rect.left+288;
		rect.bottom = rect.top+218;
		
		return rect;
	}
	
	public Rect getPrivateBoxClip() {
		// Same size and top as the agree box, shifted 345 design units to the right.
		int offsetX = (mScreenWidth  - mAgreeFrameWidth)/2;
		int offsetY = (mScreenHeight - mAgreeFrameHeight)/2;
		
		Rect rect = new Rect();
		rect.left = offsetX+385;
		rect.top = offsetY+65;
		rect.right = rect.left+288;
		rect.bottom = rect.top+218;
		
		return rect;
	}
	
	public void setupChannelingLogoStateTouch() {
		mTouchMgr.clearAllTouchRect();
		// One rectangle covering the whole design space, so any tap on the logo reaches the key
		// listener.
		mTouchMgr.addTouchKeyRect(DOWNLOAD_KEY_CHANNELING_LOGO, 0, 0, mScreenWidth, mScreenHeight, null );
	}
	
	public void setupLogoStateTouch() {
		mTouchMgr.clearAllTouchRect();
		mTouchMgr.addTouchKeyRect(DOWNLOAD_KEY_LOG, 0, 0, mScreenWidth, mScreenHeight, null );
	}
	
	public void setupAgreeStateTouch() {
		// Checks start cleared each time the screen is entered. Touch rectangles are not cleared
		// here; onChangeState clears them before calling this.
		mIsCheckedAgree = false;
		mIsCheckedPrivate = false;
		
		int offsetX = (mScreenWidth  - mAgreeFrameWidth)/2;
		int offsetY = (mScreenHeight - mAgreeFrameHeight)/2;
		// Placed at the same offsets that renderAgreement uses for the checked overlays, so the
		// tap area matches the drawn box.
		mTouchMgr.addTouchKeyRect(DOWNLOAD_KEY_AGREE_CHECKED, offsetX+21, offsetY+307, bitmapAgreeCheck.getWidth(), bitmapAgreeCheck.getHeight(), bitmapAgreeCheck );
		mTouchMgr.addTouchKeyRect(DOWNLOAD_KEY_PRIVATE_CHECKED, offsetX+366, offsetY+307, bitmapPrivateCheck.getWidth(), bitmapPrivateCheck.getHeight(), bitmapPrivateCheck );
	}

	public void drawScaledBitmap( final Bitmap bitmap, final int x, final int y, final Paint paint ) {
		// Positions are in design units; the matrix scales them to device pixels. save and restore
		// keep that matrix from affecting later draws.
		mMatrix.reset();
		mMatrix.setScale( mScaleW, mScaleH );
		mCanvasBuffer.save();
		mCanvasBuffer.setMatrix( mMatrix );
		mCanvasBuffer.drawBitmap( bitmap, x, y, paint );
		mCanvasBuffer.restore();
	}
	
	public void drawScaledText(String text, final int x, final int y, final Paint paint) {
		mMatrix.reset();
		mMatrix.setScale( mScaleW, mScaleH );
		mCanvasBuffer.save();
		mCanvasBuffer.setMatrix( mMatrix );
		mCanvasBuffer.drawText( text, x, y, paint );
		mCanvasBuffer.restore();
	}
	
	public void renderChannelingLogo() {
		// Fills the whole surface in device pixels without the matrix, then centres the logo in
		// design space.
		Paint p = new Paint();
		p.setColor( Color.argb(255, 255, 235, 0) );
		p.setStyle(Paint.Style.FILL);
		mCanvasBuffer.drawRect(0, 0, mWidth, mHeight, p);
		
		drawScaledBitmap(bitmapChannelingLogo, (mScreenWidth - bitmapChannelingLogo.getWidth())/2, (mScreenHeight - bitmapChannelingLogo.getHeight())/2, null );
	}
	
	public void renderLogo() {
		Paint p = new Paint();
		p.setColor( Color.argb(255, 255, 255, 255) );
		p.setStyle(Paint.Style.FILL);
		mCanvasBuffer.drawRect(0, 0, mWidth, mHeight, p);
		
		drawScaledBitmap(bitmapLogo, (mScreenWidth - bitmapLogo.getWidth())/2, (mScreenHeight - bitmapLogo.getHeight())/2, null );
	}
	
	public void renderDownload() {
		// Centres the download frame; the text, bar and label offsets below are relative to its
		// corner.
		int offsetX = (mScreenWidth  - mDownloadFrameWidth)/2;
		int offsetY = (mScreenHeight -  mDownloadFrameHeight)/2;
		
		// background
		drawScaledBitmap(bitmapBack, offsetX, offsetY, null);
		
		// text		
		if ( mState == DOWNLOAD_STATE_ZIP )
			drawScaledBitmap(bitmapDownloadTxt, offsetX+345, offsetY+186, null);
		else if(mState == DOWNLOAD_STATE_UNZIP)
			drawScaledBitmap(bitmapDecompressTxt, offsetX+345, offsetY+186, null);
		else
			drawScaledBitmap(bitmapCheckTxt, offsetX+345, offsetY+186, null);
		
		// Progress
		drawScaledBitmap(bitmapProgressBack, offsetX+270, offsetY+210, null);

		// Save clip area
		mCanvasBuffer.save();


		// Fill width is a percentage of the bar width; for example 50 percent of a 200 unit bar
		// gives a clip 100 units wide.
		Rect clipRect = new Rect();
		clipRect.left = offsetX+270+6;
		clipRect.top = offsetY+210+5;
		clipRect.right = clipRect.left + ((mProgressBar*bitmapProgressBar.getWidth()) / 100);
		clipRect.bottom = clipRect.top + bitmapProgressBar.getHeight();
		// clipRect takes device pixels on the unscaled canvas, so the design coordinates are
		// multiplied by the scale by hand.
		mCanvasBuffer.clipRect((int)(clipRect.left*mScaleW), (int)(clipRect.top*mScaleH), (int)(clipRect.right*mScaleW), (int)(clipRect.bottom*mScaleH));
		drawScaledBitmap(bitmapProgressBar, offsetX+270+6, offsetY+210+5, null);

		mCanvasBuffer.restore();

		Paint paint = new Paint();
		paint.setTypeface(Typeface.create(Typeface.DEFAULT_BOLD, Typeface.NORMAL));
		paint.setAntiAlias(true);
		paint.setSubpixelText(true);

		int red   = 252;
		int green = 241;
		int blue  = 190;
		paint.setColor(Color.rgb(red, green, blue));
		paint.setTextSize(14);
		paint.setTextAlign(Paint.Align.RIGHT);
		
		String SizeString = "";
		ProgressCurrentTime = System.currentTimeMillis();

		// Whole seconds since the current task began; nothing is appended while it is still 0.
		long passedTime = (ProgressCurrentTime - ProgressEntryTime) / 1000;
		if(mState == DOWNLOAD_STATE_ZIP){
			// SizeString = "{CurrentSize} / {TotalSize} MB (passedTime SEC)"
			SizeString = "0/0 MB";

			if(0 < mProgressBar)
			{
				// Integer division truncates. For example, 3,500,000 of 10,485,760 bytes after 12
				// seconds shows "3/10 MB(12 SEC)".
				SizeString = "" + (ProgressTotalPosReal / (_1MB)) + "/" + (DownloadLenSumReal / (_1MB)) + " MB";
			}

			if(0 < passedTime)
				SizeString += "(" + passedTime + " SEC)";
		}
		else if(mState == DOWNLOAD_STATE_UNZIP){
			// SizeString = "{CurrentCount} / {TotalCount} FILES (passedTime SEC)"
			SizeString = "0/0 FILES";

			if(0 < mProgressBar)
			{
				// Here the counters hold zip entry counts, so they are shown as they are.
				SizeString = "" + ProgressTotalPosReal + "/" + DownloadLenSumReal + " FILES";
			}

			if(0 < passedTime)
				SizeString += "(" + passedTime + " SEC)";
		}
		// Text is right-aligned, so x marks the right edge, 10 units inside the end of the bar
		// background.
		this.drawScaledText( SizeString, offsetX+270+bitmapProgressBack.getWidth()-10, offsetY+210+bitmapProgressBack.getHeight()+15, paint );
	}
	
	public void renderAgreement() {
		// The download background is drawn first with its own centring, then the agreement frame
		// is centred over it using its own size.
		int offsetX = (mScreenWidth  - mDownloadFrameWidth)/2;
		int offsetY = (mScreenHeight -  mDownloadFrameHeight)/2;
		
		// background
		drawScaledBitmap(bitmapBack, offsetX, offsetY, null);
		
		offsetX = (mScreenWidth  - mAgreeFrameWidth)/2;
		offsetY = (mScreenHeight - mAgreeFrameHeight)/2;
		drawScaledBitmap(bitmapBackground, offsetX, offsetY, null);

		// button
		mTouchMgr.drawBtn(mCanvasBuffer, DOWNLOAD_KEY_AGREE_CHECKED);
		mTouchMgr.drawBtn(mCanvasBuffer, DOWNLOAD_KEY_PRIVATE_CHECKED);

		// checked box
		if ( mIsCheckedAgree ) drawScaledBitmap(bitmapAgreeCheck, offsetX+21, offsetY+307, null );
		if ( mIsCheckedPrivate) drawScaledBitmap(bitmapPrivateCheck, offsetX+366, offsetY+307, null );

	}
	
	public void onDraw(Canvas canvas) {
		mCanvasBuffer = canvas;
		// Clears the canvas with PorterDuff CLEAR before each frame, so nothing from the last
		// frame remains under the new one.
		mCanvasBuffer.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);


		switch ( mState ) {
		case DOWNLOAD_STATE_CHANNELING_LOGO:
			renderChannelingLogo();
			break;
		case DOWNLOAD_STATE_LOGO:
			renderLogo();
			break;
		case DOWNLOAD_STATE_UPDATE_CHECK:
		case DOWNLOAD_STATE_NOTICE_CHECK:
		case DOWNLOAD_STATE_ZIP:
		case DOWNLOAD_STATE_UNZIP:
			renderDownload();
			break;
		case DOWNLOAD_STATE_AGREEMENT:
			renderAgreement();
			break;
		}

		// Requesting another frame keeps onDraw running all the time; the logo timers below
		// advance only while frames keep coming.
		invalidate(); // Request Redraw
		
		switch( mState ) {
		case DOWNLOAD_STATE_CHANNELING_LOGO:
	    	// After 3000 ms the channeling logo always gives way to the developer logo; taps on it
	    	// do nothing.
	    	if ( System.currentTimeMillis() - mCurrentTime >= LOG_SKIP_TIME_INTERVAL ) {
	    		onChangeState(DOWNLOAD_STATE_LOGO);
	    	}
	    	break;
		case DOWNLOAD_STATE_LOGO:
	    	if ( System.currentTimeMillis() - mCurrentTime >= LOG_SKIP_TIME_INTERVAL ) {
	    		// In skip mode no network step runs, and the stored agreement decides between
	    		// finishing and showing the agreement.
	    		if ( mIsSkipDownload )
	    		{
	    			if ( isConfirmAgreement() )
	    				onChangeState(DOWNLOAD_STATE_FINISH);
	    			else
	    				onChangeState(DOWNLOAD_STATE_AGREEMENT);
	    		}
	    		else {
	    			onChangeState(DOWNLOAD_STATE_UPDATE_CHECK);
	    		}
	    	}
	    	break;
		default:
	    	break;
		}
		
	}
    
	////////////////////////// Error Check ////////////////////////////////////
	private void displayErrorDialog() {
		// Cannot be cancelled; its only button closes the activity, so an error always ends the
		// session.
		final AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		builder.setMessage(mErrorMessage)
		       .setCancelable(false)
		       .setPositiveButton(Natives.isLocaleKr()?"종료":"Exit", new DialogInterface.OnClickListener() {
		           public void onClick(final DialogInterface dialog, final int id) {
		        	   dialog.dismiss();
		        	   mActivity.finish();
		        		   
		           }
		       });
		mAlertDialog = builder.create();
		mAlertDialog.show();
	}
	
	private void displayNewVersionDialog() {
		// The Update button only dismisses the dialog and the Exit button finishes the activity;
		// neither advances mState.
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		builder.setTitle(Natives.isLocaleKr()?"업데이트":"Update");
		if(Natives.isLocaleKr())
			builder.setMessage("다음 버전으로 업데이트가 가능합니다");
		else
			builder.setMessage("The update is available (Most probably more cool features and content)!");
			
		builder.setPositiveButton(Natives.isLocaleKr()?"업데이트":"Update", new DialogInterface.OnClickListener() {
	           public void onClick(DialogInterface dialog, int id) {
	        	   
	        	   dialog.dismiss();
	        		   
	           }
	       });
		builder.setNegativeButton(Natives.isLocaleKr()?"종료":"Exit", new DialogInterface.OnClickListener() {
	           public void onClick(DialogInterface dialog, int id) {
	        	   dialog.dismiss();
	        	   mActivity.finish();
	           }
	       });
		mAlertDialog = builder.create();
		
		mAlertDialog.show();
	}
	
	public void onChangeState( final int state ) {
		// A call with the current state does nothing. Otherwise a pending error or new-version
		// flag shows its dialog and leaves mState unchanged, so the flow stops there.
		if ( mState != state ) {
			
			if(mErrorHappened)
			{
				displayErrorDialog();
			}
			else if(mNewVersionHappened)
			{
				displayNewVersionDialog();
			}
			else
			{
				// Cleanup for the state being left runs before mState changes.
				switch ( mState ) {
				case DOWNLOAD_STATE_CHANNELING_LOGO:
					// Resetting the timer when leaving a logo starts the next logo's 3000 ms from
					// now.
					mCurrentTime = System.currentTimeMillis();
					break;
				case DOWNLOAD_STATE_LOGO:
					mCurrentTime = System.currentTimeMillis();
					break;

				case DOWNLOAD_STATE_ZIP:
				{
					String storageLocation = Natives.getResourceDir();
					File preFile = new File( storageLocation + "/" + RES_FILENAME + ".tmp");
					File postFile = new File( storageLocation + "/" + RES_FILENAME );

					// The download writes RES_FILENAME plus ".tmp"; only when that state is left
					// does the file get its final name, which checkNeedToDownload and the unzip
					// step look for.
					if ( preFile.exists() ) preFile.renameTo(postFile);
					break;
				}
				case DOWNLOAD_STATE_UNZIP:
					// Records RES_FILENAME in the check file once unpacking has finished.
					updateCheckFile();
					break;
				case DOWNLOAD_STATE_AGREEMENT:
					// Leaving the agreement means both boxes were checked, so the consent is saved
					// and the web views are hidden.
					setConfirmAgreement(true);
					setAgreeWebViewVisible(false);
					break;
				default:
					break;
				}

				if ( DEBUG ) Log.i( TAG, "onChangeState preState: " + mState + ", curState: " + state );
				mState = state;

				// Clearing the touch rectangles stops the previous screen's keys from firing in
				// the new state.
				mProgressBar = 0;
				mTouchMgr.clearAllTouchRect();

				switch( mState ) {
				case DOWNLOAD_STATE_CHANNELING_LOGO:
					setupChannelingLogoStateTouch();
					break;
				case DOWNLOAD_STATE_LOGO:
					setupLogoStateTouch();
					break;
				case DOWNLOAD_STATE_UPDATE_CHECK:
				{
					// Relative to the web server domain; UpdateCheckFileAsync then moves the flow
					// to NOTICE_CHECK.
					final String updateCheckFile  = ApplicationProperty.ApplicationProperty_WebServer_Domain + "/res/resource.xml";
					new UpdateCheckFileAsync().execute( updateCheckFile );
					break;
				}
				case DOWNLOAD_STATE_NOTICE_CHECK:
				{
					final String noticeCheckFile  = ApplicationProperty.ApplicationProperty_WebServer_Domain + "/res/notice.xml";
					new NoticeCheckFileAsync().execute( noticeCheckFile );
					break;
				}

				case DOWNLOAD_STATE_ZIP:
				{
					// Both parts come from the server XML; the task takes the last path segment as
					// the local file name, which is RES_FILENAME.
					final String downloadFile = DOWNLOAD_URL + File.separator + RES_FILENAME;
					Log.i( TAG, "onChangeState downloadFile: " + downloadFile );
					new DownloadFileAsync().execute( downloadFile );
					break;
				}
				case DOWNLOAD_STATE_UNZIP:
				{
					String zipFile = Natives.getResourceDir() + "/" + RES_FILENAME;
					// The destination folder is deleted and rebuilt by UnzipFileTask.
					String unzipFile = Natives.getResourceDir() + ApplicationProperty.ApplicationProperty_Res_FolderName;

					Log.i( TAG, "onChangeState zipFile: " + zipFile + ", unzipFile: " + unzipFile );
					new UnzipFileTask().execute(zipFile, unzipFile);
					break;
				}
				case DOWNLOAD_STATE_AGREEMENT:
					setAgreeWebViewVisible(true);
					setupAgreeStateTouch();
					break;
				case DOWNLOAD_STATE_FINISH:
					// The end of the flow; isWorking is false from here on.
					Natives.gameDisplay();
					break;
				default:
					break;
				}
			}
		}
	}


	public static boolean deleteFolderRecursively(File file) {
		// Returns false for null, for a file that cannot be deleted, and as soon as any child
		// fails; children already removed stay removed.
		boolean rc = false;
		if (file != null) {
			if (file.isDirectory()) {
				String[] children = file.list();

				for (int i = 0; i < children.length; i++) {
					boolean success = deleteFolderRecursively(new File(file, children[i]));
					if (!success) {
						return false;
					}
				}
			}
			rc = file.delete();
		}
		return rc;
	}
	
	public void downloadError(String message)
	{
		// Only records the error; it takes effect when the next onChangeState call shows the
		// dialog.
		mErrorHappened = true;
		mErrorMessage = message;
	}
	
	public void downloadNewVersion()
	{
		mNewVersionHappened = true;
	}
	
	public static void updateCheckFile()
	{
		// The check file holds the resource file name as bytes in the platform default charset; an
		// existing copy is deleted first.
		final String checkFileLocation = Natives.getResourceDir() + "/" + ApplicationProperty.ApplicationProperty_Update_CheckFileName;
		final File file = new File(checkFileLocation);
		if ( file.exists() ) file.delete();
		
		try {
			FileOutputStream fos = new FileOutputStream(file);
			fos.write(RES_FILENAME.getBytes());
			fos.close();
		} catch (final FileNotFoundException e) {
			// Write failures are only printed, so the flow goes on without the check file.
			e.printStackTrace();
		} catch (final IOException e) {
			e.printStackTrace();
		}		
	}
	
	
	////////////////////////////// Back Key ///////////////////////////////////////
	public static boolean processKeyBack() {
		// Returning false lets the caller handle the key normally when the sequence is idle or
		// finished. Otherwise a confirmation dialog is posted to the UI thread and the key is
		// consumed.
		if ( !isInitialized() || !isWorking() ) return false;

		mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
            	final AlertDialog.Builder Alert = new AlertDialog.Builder(mActivity);
        		Alert.setCancelable( false );
        		Alert.setTitle(Natives.isLocaleKr()?"게임 종료":"Game Exit");
        		if(Natives.isLocaleKr())
        			Alert.setMessage("게임을 종료하시겠습니까?");
        		else
        			Alert.setMessage("Do you want to exit the game?");
    			Alert.setPositiveButton(Natives.isLocaleKr()?"종료":"Exit", new DialogInterface.OnClickListener() {
    				public void onClick(DialogInterface dialog, int id) {
    					dialog.dismiss();
        				mActivity.finish();
    				}
    			});
    			Alert.setNegativeButton(Natives.isLocaleKr()?"취소":"Cancel", new DialogInterface.OnClickListener() {
    				public void onClick(DialogInterface dialog, int id) {
    					dialog.dismiss();
    				}
    			});
    			Alert.show();
            }
        });
		return true;
	}	


	//////////////////// Notice ////////////////////
	public static void checkNoticeUrl() {
		// Copies the collected URLs into Natives.mNoticeUrl and calls native code only when there
		// is at least one; with none the array is set to null.
		final int noticeCount = vecNoticeUrl.size();

		if ( noticeCount > 0 ){
			Natives.mNoticeUrl = new String[noticeCount];
			
			for( int i = 0; i < noticeCount ; i++ ) {
				Natives.mNoticeUrl[i] = vecNoticeUrl.get(i);
			}
		}
		else
			Natives.mNoticeUrl = null;
		
		if(Natives.mNoticeUrl != null)
			Natives.nativeSetNotice(Natives.mNoticeUrl);
	}
	
	public static void checkNeedToDownload() {
		// Never set to false in this method, so the result always depends on whether the resource
		// zip is already on disk.
		boolean isNeedToDownload = true;

		final String coreFileLocation = Natives.getResourceDir() + "/" + RES_FILENAME;

		final String checkFileLocation = Natives.getResourceDir() + "/" + ApplicationProperty.ApplicationProperty_Update_CheckFileName;
		new File( checkFileLocation );

		if ( DEBUG ) {
			Log.i( TAG, "checkNeedToDownload getSystemStorageLocation(): " + Natives.getResourceDir() );
			Log.i( TAG, "checkNeedToDownload isNeedToDownload: " + isNeedToDownload );
		}

		if ( !isNeedToDownload ) {
    		if(mSingleton.isConfirmAgreement())
	    		mSingleton.onChangeState(DOWNLOAD_STATE_FINISH);
    		else
    			mSingleton.onChangeState(DOWNLOAD_STATE_AGREEMENT);
		} else {

			final File file = new File( coreFileLocation );
			// A zip left from an earlier run is unpacked without downloading again; otherwise a
			// download starts.
			if ( file.exists() ) mSingleton.onChangeState(DOWNLOAD_STATE_UNZIP);
			else				 mSingleton.onChangeState(DOWNLOAD_STATE_ZIP);
		}
	}

	private void initializeWebView() {
		// Each web view gets its box in design units plus the scale, so it lines up with the
		// agreement frame on any surface.
		Rect agreeClip = getAgreeBoxClip();
		mAgreeWebView = new GalaxyWebView(mActivity);
		mAgreeWebView.setScale(mScaleW, mScaleH);
		mAgreeWebView.initView(agreeClip.left, agreeClip.top, agreeClip.right - agreeClip.left, agreeClip.bottom - agreeClip.top);
		mAgreeWebView.calculateView();

		Rect privateClip = getPrivateBoxClip();
		mPrivateWebView = new GalaxyWebView(mActivity);
		mPrivateWebView.setScale(mScaleW, mScaleH);
		mPrivateWebView.initView(privateClip.left, privateClip.top, privateClip.right - privateClip.left, privateClip.bottom - privateClip.top);
		mPrivateWebView.calculateView();

		// Added after this view so they draw over it; they stay invisible until
		// setAgreeWebViewVisible(true).
		mMainLayout.addView(mAgreeWebView, GalaxyWebView.FRAMELAYOUT_FILL);
		mMainLayout.addView(mPrivateWebView, GalaxyWebView.FRAMELAYOUT_FILL);
	}

	public void releaseAgreeWebView() {
		// Posted to the UI thread because it changes views; closes both pages and hides them.
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mAgreeWebView.closeUrl();
				mAgreeWebView.setVisibility(View.INVISIBLE);
				mPrivateWebView.closeUrl();
				mPrivateWebView.setVisibility(View.INVISIBLE);
				mMainLayout.requestLayout();
			}
		});
	}

	public void setAgreeWebViewVisible(final boolean visible) {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if ( visible ) {
					// Each page is loaded once; later shows reuse what isLoaded reports as already
					// loaded.
					if ( !mAgreeWebView.isLoaded() ) mAgreeWebView.openUrl(ApplicationProperty.ApplicationProperty_Agreement_Url);
					if ( !mPrivateWebView.isLoaded() ) mPrivateWebView.openUrl(ApplicationProperty.ApplicationProperty_Private_Url);
				}
				mAgreeWebView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
				mPrivateWebView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
				mMainLayout.requestLayout();
			}
		});
	}
	
	
	// Touch Manager Key Listener
	private final GalaxyTouchMgr.KeyListener mMyTouchMgrListener = new GalaxyTouchMgr.KeyListener() {

		public void onPress( int key ) {
			
		}
		
		public void onRelease( int key ) {
			// Only the agreement screen reacts: each tap flips one box, and the flow finishes once
			// both are checked. A second tap unchecks a box.
			switch ( mState )
			{
			case DOWNLOAD_STATE_AGREEMENT:
				if ( key == DOWNLOAD_KEY_AGREE_CHECKED ) mIsCheckedAgree = !mIsCheckedAgree;
				else if ( key == DOWNLOAD_KEY_PRIVATE_CHECKED) mIsCheckedPrivate = !mIsCheckedPrivate;

				// 모두 체크를 하면
				if ( mIsCheckedAgree && mIsCheckedPrivate )
				{
					onChangeState(DOWNLOAD_STATE_FINISH);
				}
				break;

			case DOWNLOAD_STATE_CHANNELING_LOGO:
			{
				break;
			}
			case DOWNLOAD_STATE_LOGO:
				break;
			}

		}
	};
	

	// Gesture Recognizer Listener
	private final GalaxyGestureRecognizer.Listener mMyGestureRecognizerListener = new GalaxyGestureRecognizer.Listener() {

		public void onUp ( final int idx, final int x, final int y ) {
			Point p = new Point( x, y );
			// Maps device pixels to design units before hit-testing; for example x 640 on a 1280
			// pixel surface becomes 400. Multiplying first keeps integer precision.
			p.x = p.x * mScreenWidth / mWidth;
			p.y = p.y * mScreenHeight / mHeight;
			mTouchMgr.run( p, GalaxyTouchMgr.TOUCH_UP );
		}
		
		public boolean onScroll ( int idx, int dx, int dy, int lx, int ly ) {
			// Passes the last touch position as a move; returning false leaves the scroll
			// unhandled.
			Point p = new Point( lx, ly );
			p.x = p.x * mScreenWidth / mWidth;
			p.y = p.y * mScreenHeight / mHeight;
			mTouchMgr.run( p, GalaxyTouchMgr.TOUCH_MOVE );
			return false;
		}
		
		public boolean onScale ( float focusX, float focusY, float scale ) {
			return false;
		}
		
		public boolean onFling ( float velocityX, float velocityY ) {
			return false;
		}
		
		public void onDown (int idx, int x, int y) {
			Point p = new Point( x, y );
			p.x = p.x * mScreenWidth / mWidth;
			p.y = p.y * mScreenHeight / mHeight;
			mTouchMgr.run( p, GalaxyTouchMgr.TOUCH_DOWN );
		}
	};
	
	
	OnTouchListener mOnTouchListener = new OnTouchListener() {
		
		// Every event goes to the gesture recognizer, and returning true consumes it.
		public boolean onTouch(View v, MotionEvent event) {
	    	if(mGestureRecognizer != null)
	    		mGestureRecognizer.onTouchEvent(event);
			return true;
		}
		
	};
	
	
	//-----------------------------//
	// Download & Unzip
	//-----------------------------//
	class UnzipFileTask extends AsyncTask< String, Integer, Boolean > {
		/**
		 * Kept so onPostExecute can delete the zip after unpacking.
		 */
		private String mZipFile;
		private String mUnzipLocation;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// Runs on the UI thread before doInBackground, so the bar and counters start from
			// zero.
			mProgressBar = 0;
			ProgressTotalPosReal = 0;
			DownloadLenSumReal = 0;
			ProgressCurrentTime = System.currentTimeMillis();
			ProgressEntryTime   = System.currentTimeMillis();
		}

	    @Override
	    protected Boolean doInBackground(String... params) {
	    	// params[0] is the zip path and params[1] the destination folder; a trailing "/" is
	    	// added if missing.
	    	String src  = params[0];
	    	String dest = params[1];

	    	mZipFile       = src;
	    	mUnzipLocation = dest;
	    	if ( !mUnzipLocation.endsWith("/") ) mUnzipLocation = mUnzipLocation + "/";

	    	// Make Folder
	    	File f = new File(mUnzipLocation);
	    	// Any earlier unpack is removed first so files from an older package cannot remain.
	    	deleteFolderRecursively( f );

	    	if ( f.isDirectory() ) {
	    		f.mkdirs();
	    	}


	    	if ( DEBUG ) Log.i(TAG, "Unzip src: " + src + ", dest: " + dest);
	        try  {
	            ZipFile zipFile = new ZipFile(mZipFile);
	            // The canonical base path is used to check that every entry stays inside the
	            // destination.
	            final String unzipBasePath = new File(mUnzipLocation).getCanonicalPath();

	            Enumeration<? extends ZipEntry> entries = zipFile.entries();
                int totalEntryCount = zipFile.size();
	            if ( DEBUG ) Log.i( TAG, "Unzip totalEntryCount: " + totalEntryCount );

	            // In this state the total counter holds entries, not bytes.
	            DownloadLenSumReal = totalEntryCount;

	            int currentEntryCount = 0;
	            while(entries.hasMoreElements()) {
                    ZipEntry zipEntry = entries.nextElement();
	                String zipEntryName = zipEntry.getName();

                    File file = new File( mUnzipLocation, zipEntryName );
                    final String entryPath = file.getCanonicalPath();
                    // An entry whose canonical path is outside the destination, for example
                    // "../x", closes the zip and aborts the whole unpack.
                    if ( !entryPath.equals(unzipBasePath) && !entryPath.startsWith(unzipBasePath + File.separator) ) {
                    	zipFile.close();
                    	throw new Exception("Zip entry is outside of the unzip directory: " + zipEntryName);
                    }
                    // Parent folders are created on demand, so entries work in any order.
                    if ( file.getParentFile() != null )     {
                    	if ( !file.getParentFile().exists() ) {
        	                if ( !file.getParentFile().mkdirs() ) {
        	                	zipFile.close();
        	                	throw new Exception("Failed to make unzip file directories.");
        	                }
        	            }
                    }

                    // Directory entries write no data; their folders come from the parent creation
                    // above.
                    if ( !zipEntry.isDirectory() && !file.isDirectory() ) {
                    	byte[] buffer = new byte[4096];
                        BufferedInputStream inputStream = new BufferedInputStream( zipFile.getInputStream( zipEntry ) );
                        BufferedOutputStream outputStream = new BufferedOutputStream( new FileOutputStream( file ) );

                        int bytesRead = 0;
                        while ( true ) {
                        	bytesRead = inputStream.read( buffer );
                        	if ( bytesRead == -1 ) break;
                        	outputStream.write( buffer, 0, bytesRead );
                        }

                        inputStream.close();
                        outputStream.close();
                    }

                    ++currentEntryCount;

                    ProgressTotalPosReal = currentEntryCount;
	                // Percentage of entries done; for example 37 of 150 entries gives 24. An empty
	                // zip skips the loop, so there is no division by zero.
	                publishProgress( currentEntryCount * 100 / totalEntryCount );
	            }

	            zipFile.close();
	        }
	        catch ( final FileNotFoundException e ) {
				// Each failure records a localized error and returns false; the dialog appears
				// when onPostExecute calls onChangeState.
				e.printStackTrace();
				if(Natives.isLocaleKr())
					downloadError("리소스 압축해제중 오류가 발생하였습니다. 잠시후 다시 시도 바랍니다.");
				else
					downloadError("An error happened while unzipping the resources.");
				return false;
			}
	        catch ( final IOException e ) {
				e.printStackTrace();
				if(Natives.isLocaleKr())
					downloadError("리소스 압축해제중 오류가 발생하였습니다. 잠시후 다시 시도 바랍니다.");
				else
					downloadError("An error happened while unzipping the resources.");
				return false;
			}
	        catch ( final Exception e ) {
	        	e.printStackTrace();
				if(Natives.isLocaleKr())
					downloadError("리소스 압축해제중 오류가 발생하였습니다. 잠시후 다시 시도 바랍니다.");
				else
					downloadError("An error happened while unzipping the resources.");
				return false;
	        }
	        return true;		
	    }

	    @Override
	    protected void onProgressUpdate( final Integer... progress ) {
	    	// Runs on the UI thread; onDraw picks up the new value on its next frame.
	    	if ( mProgressBar != progress[0] ) mProgressBar = progress[0];
	    }

	    protected void onPostExecute( final Boolean result ) {
	    	
	    	// 리소스 다운로드된 파일 지우기
	    	File s = new File(mZipFile);
	    	// The zip is deleted whether or not unpacking succeeded, so a later launch downloads
	    	// it again.
	    	if(s.exists()) s.delete();
	    	
	    	// 다음 단계
			if(isConfirmAgreement())
				onChangeState(DOWNLOAD_STATE_FINISH);
			else
				onChangeState(DOWNLOAD_STATE_AGREEMENT);
	    }
	}

	///////////////////// Download File Async Task ///////////////////////////
	// usage: new DownloadFileAsync().execute( downloadUrl );
	// download location: Natives.getResourceDir() + "/" + DownloadFileName + ".tmp"
	class DownloadFileAsync extends AsyncTask< String, Integer, Long > {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Resets the bar, counters and timer so the download starts at 0 seconds.
			mProgressBar = 0;
			ProgressTotalPosReal = 0;
			DownloadLenSumReal = 0;
			ProgressCurrentTime = System.currentTimeMillis();
			ProgressEntryTime   = System.currentTimeMillis();
		}

		@Override
		protected Long doInBackground(final String... aurl) {
			long total = 0;
			try {
				final String storageLocation = Natives.getResourceDir() + "/";
				final File resDirectory = new File(storageLocation);
				if ( !resDirectory.exists() ) {
					// The resource folder is created if needed; failure aborts with the same error
					// message as a network failure.
					if ( !resDirectory.mkdirs() ) throw new Exception("Failed to initialize system and user directories.");
				}

				final URL url = new URL(aurl[0]);
				// The local name is the last path segment of the URL, so the .tmp file matches the
				// name onChangeState renames.
				final String filename = url.getPath().substring( url.getPath().lastIndexOf('/') + 1 );
				final URLConnection connection = url.openConnection();
				connection.connect();

				// this will be useful so that you can show a tipical 0-100% progress bar
				final int lengthOfFile = connection.getContentLength();
				// getContentLength returns -1 when the size is unknown; progress then stays at 0
				// and the total shows as 0 MB.
				DownloadLenSumReal = lengthOfFile;

				// download the file
				final InputStream input = new BufferedInputStream(url.openStream());

				final File outputFile = new File( resDirectory, filename + ".tmp" );
				if ( DEBUG ) Log.i( TAG, " Download zip file name: " + filename );

				final OutputStream output = new FileOutputStream( outputFile );
				final byte data[] = new byte[1024];

				while (true) {
					final int count = input.read(data);
					if ( count == -1 ) break;

					total += count;

					// For example 5,242,880 of 10,485,760 bytes publishes 50; the product is
					// computed in long so large files do not overflow.
					ProgressTotalPosReal = (int)total;

					// publishing the progress....
					publishProgress( lengthOfFile > 0 ? (int)( ( total * 100 ) / lengthOfFile ) : 0 );
					output.write(data, 0, count);
				}

				output.flush();
				output.close();
				input.close();

			}
			catch ( final Exception e ) {
				e.printStackTrace();
				if(Natives.isLocaleKr())
					downloadError("리소스 다운로드중 오류 발생가 발생하였습니다. 네트워크 오류 또는 단말기의 " + Natives.getResourceDir() + "에 저장할 수 없습니다. 단말기 확인 후 다시 시도 바랍니다.");
				else
					downloadError("An error happened while downloading the resources. It could be that our server is temporarily down, that your device is not connected to a network, or that we cannot write to " + Natives.getResourceDir() + ". Please check your phone settings and try again.");
			}

			// On failure the partial byte count is returned and the error flag is set.
			return total;
		}

		@Override
		protected void onProgressUpdate(final Integer... progress) {
			if ( progress[0] != mProgressBar ) mProgressBar = progress[0];
		}

		@Override
		protected void onPostExecute(final Long unused) {
			// Always requested; after a failure onChangeState shows the error dialog instead of
			// unpacking.
			onChangeState(DOWNLOAD_STATE_UNZIP);
		}
	}

	class UpdateCheckFileAsync extends AsyncTask< String, String, Boolean > {
        private static final String START_TAG = "package";
		private static final String PACKAGE = "name";
		private static final String VERSION = "version";
		private static final String RESOURCE_URL = "resource_url";
		private static final String RESOURCE = "resource";
		/**
		 * Set when the server lists a version other than ApplicationProperty_AppVersion for this
		 * package.
		 */
		private boolean mIsNewVersion = false;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The check screens show a full bar, since there is no measurable progress.
			mProgressBar = 100;
			ProgressTotalPosReal = 0;
			DownloadLenSumReal = 0;
		}

		@Override
		protected Boolean doInBackground(final String... aurl) {
			if ( DEBUG ) Log.i( TAG, "Start update resource parssing xml" );
			try {
			
				// Open the XML from the URL
				final URL xmlUrl = new URL(aurl[0]);
	
				final XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
				factory.setNamespaceAware(true);
	
				final XmlPullParser xpp = factory.newPullParser();
				final InputStream xmlInput = xmlUrl.openConnection().getInputStream();
				xpp.setInput(xmlInput, "UTF-8");
	
				int eventType = xpp.getEventType();
				// Walks the XML as a stream of events; only START_TAG events named "package" are
				// acted on.
				while (eventType != XmlPullParser.END_DOCUMENT) {
					if (eventType == XmlPullParser.START_DOCUMENT) {
						if ( DEBUG ) Log.i( TAG, "Start document" );
	
					} // Check for specific tags:
					else if (eventType == XmlPullParser.END_DOCUMENT) {
						if ( DEBUG ) Log.i( TAG, "End document" );
	
					} else if (eventType == XmlPullParser.START_TAG) {
						if ( DEBUG ) Log.i( TAG, "Start tag " + xpp.getName() );
						if ( xpp.getName().equals(START_TAG) ) {
	
							// 내 패키지 정보 검색
							boolean isCurrentPackage = false;
							int attCount = xpp.getAttributeCount();
							if ( DEBUG ) Log.i( TAG, "attCount " + attCount );
							// The first pass finds whether this element names the running app's
							// package, so the attributes below are read in any order.
							for (int i = 0; i < attCount; ++i) {
								if ( xpp.getAttributeName(i).equals(PACKAGE) ) {
									if ( DEBUG ) Log.i( TAG, "PACKAGE: " + xpp.getAttributeValue(i) );
									if ( xpp.getAttributeValue(i).equals(mActivity.getPackageName()) )
									{
										isCurrentPackage = true;
									}
								}
							}
	
							// 다운로드 정보 기억
							if ( isCurrentPackage ) {
								for ( int i = 0; i < attCount; ++i ) {
									if ( xpp.getAttributeName(i).equals(PACKAGE) ) {
										if ( DEBUG ) Log.i( TAG, "PACKAGE: " + xpp.getAttributeValue(i) );
									}
									else if (xpp.getAttributeName(i).equals(VERSION) ) {
										String currentVersion = ApplicationProperty.ApplicationProperty_AppVersion;
										if ( DEBUG ) Log.i( TAG, "VERSION: " + currentVersion );
										// Any difference counts as a new version; the strings are
										// not compared as version numbers.
										if ( !xpp.getAttributeValue(i).equals(currentVersion) ) {
											mIsNewVersion = true;
										}
									}
									else if (xpp.getAttributeName(i).equals(RESOURCE_URL) ) {
										// Later matching package elements overwrite these statics,
										// so the last match wins.
										DOWNLOAD_URL = xpp.getAttributeValue(i);
										if ( DEBUG ) Log.i( TAG, "DOWNLOAD_URL: " + DOWNLOAD_URL );
									}
									else if (xpp.getAttributeName(i).equals(RESOURCE) ) {
										RES_FILENAME = xpp.getAttributeValue(i);
										if ( DEBUG ) Log.i( TAG, "RES_FILENAME: " + RES_FILENAME );
									}
								}
							}
						}
	
					} else if (eventType == XmlPullParser.END_TAG) {
						if ( DEBUG ) Log.i( TAG, "End tag " + xpp.getName() );
	
					}
	
					eventType = xpp.next();
				}
				xmlInput.close();
			} catch (final XmlPullParserException e) {
				e.printStackTrace();
				if(Natives.isLocaleKr())
					downloadError("버전 정보 확인중 오류가 발생하였습니다. 네트웍 접속 확인 후 다시 시도 바랍니다.");
				else
					downloadError("An error happened while checking the update.");
					
			} catch (final IOException e) {
				e.printStackTrace();
				if(Natives.isLocaleKr())
					downloadError("버전 정보 확인중 오류가 발생하였습니다. 네트웍 접속 확인 후 다시 시도 바랍니다.");
				else
					downloadError("An error happened while checking the update.");
			}
			// Always returns true; failures are reported only through downloadError.
			return true;
		}
	
		protected void onProgressUpdate(final Integer... progress) {
			if (progress[0] != mProgressBar) mProgressBar = progress[0];
		}

		@Override
		protected void onPostExecute(final Boolean unused) {
			// The flag is raised before the state change, so onChangeState shows the update dialog
			// and does not start the notice check.
			if(mIsNewVersion)
				downloadNewVersion();
			onChangeState(DOWNLOAD_STATE_NOTICE_CHECK);
		}
	}
	
	class NoticeCheckFileAsync extends AsyncTask< String, String, Boolean > {
        private static final String START_TAG = "package";
		private static final String PACKAGE = "name";
		private static final String NOTICE_URL = "notice_url";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressBar = 100;
			ProgressTotalPosReal = 0;
			DownloadLenSumReal = 0;
		}

		@Override
		protected Boolean doInBackground(final String... aurl) {
			if ( DEBUG ) Log.i( TAG, "Start check notice parssing xml" );
			try {
			
				// Open the XML from the URL
				final URL xmlUrl = new URL(aurl[0]);
	
				final XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
				factory.setNamespaceAware(true);
	
				final XmlPullParser xpp = factory.newPullParser();
				final InputStream xmlInput = xmlUrl.openConnection().getInputStream();
				xpp.setInput(xmlInput, "UTF-8");
	
				int eventType = xpp.getEventType();
				while (eventType != XmlPullParser.END_DOCUMENT) {
					if (eventType == XmlPullParser.START_DOCUMENT) {
						if ( DEBUG ) Log.i( TAG, "Start document" );
	
					} // Check for specific tags:
					else if (eventType == XmlPullParser.END_DOCUMENT) {
						if ( DEBUG ) Log.i( TAG, "End document" );
	
					} else if (eventType == XmlPullParser.START_TAG) {
						if ( DEBUG ) Log.i( TAG, "Start tag " + xpp.getName() );
						if ( xpp.getName().equals(START_TAG) ) {

							// 내 패키지 정보 검색
							boolean isCurrentPackage = false;
							int attCount = xpp.getAttributeCount();
							if ( DEBUG ) Log.i( TAG, "attCount " + attCount );
							for (int i = 0; i < attCount; ++i) {
								if ( xpp.getAttributeName(i).equals(PACKAGE) ) {
									if ( DEBUG ) Log.i( TAG, "PACKAGE: " + xpp.getAttributeValue(i) );
									if ( xpp.getAttributeValue(i).equals(mActivity.getPackageName()) )
									{
										isCurrentPackage = true;
									}
								}
							}
	
							// 공지 정보 기억
							if ( isCurrentPackage ) {
								for ( int i = 0; i < attCount; ++i ) {
									if ( xpp.getAttributeName(i).equals(PACKAGE) ) {
										if ( DEBUG ) Log.i( TAG, "PACKAGE: " + xpp.getAttributeValue(i) );
									}
									else if (xpp.getAttributeName(i).equals(NOTICE_URL) ) {
										// Each matching attribute adds one URL to the static
										// vector, which keeps any entries already in it.
										vecNoticeUrl.add(xpp.getAttributeValue(i));
										if ( DEBUG ) Log.i( TAG, "NOTICE_URL: " + xpp.getAttributeValue(i) );
									}
								}
							}							
						}
	
					} else if (eventType == XmlPullParser.END_TAG) {
						if ( DEBUG ) Log.i( TAG, "End tag " + xpp.getName() );
	
					}
	
					eventType = xpp.next();
				}
				xmlInput.close();
			} catch (final XmlPullParserException e) {
				// Notice failures are only printed, so the flow goes on with whatever notices were
				// collected.
				e.printStackTrace();
			} catch (final IOException e) {
				e.printStackTrace();
			}
			return true;
		}
	
		protected void onProgressUpdate(final Integer... progress) {
			if (progress[0] != mProgressBar) mProgressBar = progress[0];
		}

		@Override
		protected void onPostExecute(final Boolean unused) {
			// Notices are handed to native code first; then the download decision starts, using
			// RES_FILENAME from the update check.
			checkNoticeUrl();
			checkNeedToDownload();			
		}
	}	
}
