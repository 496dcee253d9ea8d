/*
 * Activity that shows one fixed layout, taken from the imported R class, as its content.
 */
package com.sylerex.BgtViewer;

import android.app.Activity;
import android.os.Bundle;

import com.google.ads.R;

public class BgtViewer extends Activity {
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.admob_layout_320_50_test);
    }
}
