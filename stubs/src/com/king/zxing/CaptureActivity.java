// Stand-in for zxing-lite's CaptureActivity (the QR scanner): its camera libraries (CameraX) are not
// served, and there is no camera here. It takes the call and, having scanned nothing, answers the
// way a scanner closed by the user does: RESULT_CANCELED, with no "SCAN_RESULT" extra.
package com.king.zxing;

import android.app.Activity;
import android.os.Bundle;

public class CaptureActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
