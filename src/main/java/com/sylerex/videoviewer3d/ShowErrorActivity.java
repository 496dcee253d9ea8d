/*
 * Shows an error message in a dialog-style screen whose layout depends on the display size. show()
 * puts the message into the intent extras under KEY_MSG and starts this activity for a result.
 * onCreate inflates the layout, and onStart reads the message into the content view and keeps a
 * copy in mResultString. A configuration change inflates the layout again, so that saved copy is
 * what restores the text.
 */
package com.sylerex.videoviewer3d;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.sylerex.videoviewer3d.controller.VideoConstants;

public class ShowErrorActivity extends Activity {
    private static final String KEY_MSG = "error msg";
    private final String TAG = "ShowErrorActivity";
    private Button mLeaveButton = null;
    private String mResultString = null;
    private TextView mContent;

    private void initLayout() {
        // A 1280 side in either orientation picks the _ex layout; when neither side is 1024 the
        // _nor layout is used, so 1024x600 gets lvl_dialog while 800x480 gets lvl_dialog_nor.
        int width = getWindowManager().getDefaultDisplay().getWidth();
        int height = getWindowManager().getDefaultDisplay().getHeight();
        if (width == 1280 || height == 1280) {
            setContentView(R.layout.lvl_dialog_ex);
            Log.e("ShowErrorActivity", "1280X 800");
        } else if (width != 1024 && height != 1024) {
            setContentView(R.layout.lvl_dialog_nor);
            Log.e("ShowErrorActivity", "800 X 480");
        } else {
            setContentView(R.layout.lvl_dialog);
            Log.e("ShowErrorActivity", "1024X 600");
        }
        // These lookups must follow setContentView, since each call replaces the view tree and the
        // earlier button and text view are discarded along with it.
        this.mLeaveButton = (Button) findViewById(R.id.lvl_leave);
        this.mContent = (TextView) findViewById(R.id.content);
        this.mLeaveButton.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View v) {
                ShowErrorActivity.this.finish();
            }
        });
    }

    @Override // android.app.Activity
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // initLayout swaps in new views, so the text is set afterwards from the saved string
        // rather than read back from the discarded view.
        initLayout();
        this.mContent.setText(this.mResultString);
    }

    public static void show(Activity context, String title, String errMsg, boolean isShowOkButton) {
        Intent intent = new Intent(context, ShowErrorActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString(KEY_MSG, errMsg);
        intent.putExtras(bundle);
        // Request code ERROR_MESG_ACTIVITY is how the caller's onActivityResult recognises this screen.
        context.startActivityForResult(intent, VideoConstants.ERROR_MESG_ACTIVITY);
    }

    @Override // android.app.Activity
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initLayout();
    }

    @Override // android.app.Activity
    public void onStart() {
        super.onStart();
        // Runs after onCreate has inflated mContent, so the view exists by the time the text is
        // set here.
        String result = getIntent().getExtras().getString(KEY_MSG);
        this.mContent.setText(result);
        this.mResultString = result;
    }

    @Override // android.app.Activity
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back (KEYCODE_BACK) returns result RESULTCODE_CHAIN_CLOSE, while the leave button finishes without setting
        // a result.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Log.d("ShowErrorActivity", "chain close");
            setResult(VideoConstants.RESULTCODE_CHAIN_CLOSE);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
