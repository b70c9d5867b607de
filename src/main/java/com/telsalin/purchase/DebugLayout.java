/*
 * Builds a debug overlay inside the activity returned by
 * AndroidPurchaseSystem.getParentsActivity(). setLayout stacks five full-width buttons at the
 * bottom of a full-window container, each forwarding its tap to one method of
 * PurchaseChannelListInterface. It then turns on component mode, which gates the on-screen part of
 * showSelfToast. All state is static and shared, and setLayout is the only code that builds it.
 */
package com.telsalin.purchase;

import android.graphics.Bitmap;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

public class DebugLayout {

    /**
     * Receives button taps from the overlay, one method per button, in the order setLayout adds
     * them.
     */
    public interface PurchaseChannelListInterface
    {
        void googleCallback();
        void tstoreCallback();
        void ollehCallback();
        void uplusCallback();
        void amazonCallback();
    }

    /**
     * Overlay container; null until the first setLayout call, then replaced by each later call.
     */
    private static LinearLayout mLinearLayout = null;

    private static TextView mTextView = null;

    /**
     * When false, showSelfToast only logs; setLayout switches it on.
     */
    private static boolean mIsComponentMode = false;

    private static int mLayoutType = 0;

    /**
     * Set only at the end of setLayout; tells a later setLayout call that an old container exists
     * and must be detached first.
     */
    private static boolean isInitialized = false;

    public static boolean isComponentMode() {
        return mIsComponentMode;
    }

    public static void setComponentMode(boolean status) {
        mIsComponentMode = status;
    }

    public static void setLayout(int layoutType, final PurchaseChannelListInterface event) {
        mLayoutType = layoutType;

        // Without this, each repeated call would stack a further overlay over the previous one.
        if (isInitialized) {
            ViewGroup viewGroup = (ViewGroup) mLinearLayout.getParent();
            viewGroup.removeView(mLinearLayout);
        }

        // MATCH_PARENT in both directions makes the container fill the window, so Gravity.BOTTOM
        // pushes the buttons to the lower edge.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        
        mLinearLayout = new LinearLayout(AndroidPurchaseSystem.getParentsActivity());
        mLinearLayout.setGravity(Gravity.BOTTOM);
        mLinearLayout.setOrientation(LinearLayout.VERTICAL);
    	// addContentView adds the container over the activity's existing content instead of
    	// replacing it. Like all view changes here it must run on the UI thread.
    	AndroidPurchaseSystem.getParentsActivity().addContentView(mLinearLayout, lp);
    
        mTextView = new TextView(AndroidPurchaseSystem.getParentsActivity());
        mTextView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        mTextView.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER);
        // Placeholder text; showSelfToast replaces it with each message.
        mTextView.setText("로그 텍스트 준비");

        Button btnGoogle;
        // Each anonymous listener captures the final event parameter, so taps go to the listener
        // given to the latest setLayout call that built the button.
        btnGoogle = DebugLayout.addButton("GOOGLE", View.VISIBLE, new android.view.View.OnClickListener() {
                    @Override public void onClick(View v) {
                        event.googleCallback();
                    }
                });

        // The order of addView calls sets the top-to-bottom order of the buttons.
        mLinearLayout.addView(btnGoogle);

        Button btnTstore;
        btnTstore = DebugLayout.addButton("T-STORE", View.VISIBLE, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                event.tstoreCallback();
            }
        });

        mLinearLayout.addView(btnTstore);

        Button btnOlleh;
        btnOlleh = DebugLayout.addButton("OLLEH", View.VISIBLE, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                event.ollehCallback();
            }
        });

        mLinearLayout.addView(btnOlleh);

        Button btnUplus;
        btnUplus = DebugLayout.addButton("U-PLUS", View.VISIBLE, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                event.uplusCallback();
            }
        });

        mLinearLayout.addView(btnUplus);

        Button btnAmazon;
        btnAmazon = DebugLayout.addButton("AMAZON", View.VISIBLE, new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        event.amazonCallback();
                    }
                });

        mLinearLayout.addView(btnAmazon);

        setComponentMode(true);


        isInitialized = true;
    }

    public static void updateViewState(final boolean isLogin) {

        if ( isComponentMode() ) {
            AndroidPurchaseSystem.getParentsActivity().runOnUiThread(new Runnable() {
                @Override public void run()
                {

                }
            });
        }
    }

    /**
     * Logs on every call, but touches the UI only in component mode, and then through
     * runOnUiThread, so it may be called from any thread.
     */
    public static void showSelfToast(final String tag, final String msg) {
        Log.i(tag, msg);
        if ( isComponentMode() ) {
            AndroidPurchaseSystem.getParentsActivity().runOnUiThread(new Runnable() {
                @Override public void run() {
                    // Component mode can be switched on through setComponentMode before setLayout
                    // has created the text view, so it may still be null here.
                    if ( mTextView != null )
                        mTextView.setText(msg);

                    Toast.makeText(AndroidPurchaseSystem.getParentsActivity(), msg, Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    /**
     * Returns a full-width, wrap-height button that is not yet attached; the caller must add it to
     * a LinearLayout for these layout params to apply.
     */
    public static Button addButton(String sText, int visibility, View.OnClickListener onClickListener)
    {
        Button button = new Button(AndroidPurchaseSystem.getParentsActivity());
        button.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        button.setVisibility(visibility);
        button.setText(sText);
        button.setOnClickListener(onClickListener);
        return button;
    }

    /**
     * The margins act as pixel offsets only when the button is added to a FrameLayout: with _x 20
     * and _y 40 it sits 20 px from the parent's left and 40 px from its top.
     */
    public static ImageButton addImageButton(Bitmap _bmp, int _x, int _y, int visibility, View.OnClickListener onClickListener)
    {
        ImageButton imageButton = new ImageButton(AndroidPurchaseSystem.getParentsActivity());

        FrameLayout.LayoutParams lParam = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lParam.leftMargin = _x;
        lParam.topMargin = _y;

        imageButton.setLayoutParams(lParam);
        imageButton.setVisibility(visibility);
        imageButton.setImageBitmap(_bmp);
        imageButton.setOnClickListener(onClickListener);
        return imageButton;
    }

}
