/*
 * Shows a poor-signal notice screen whose single button does nothing but close the activity,
 * returning the user to the screen beneath it in the back stack.
 */
package com.privator.baileys.activity.repair;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.privator.baileys.R;

public class PoorSignalActivity extends Activity {

    private Button poorSignalBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_poorsignal);
        poorSignalBtn = (Button)findViewById(R.id.poorSignalBtn);
        // Finishing is this button's only action; no result is set for the caller.
        poorSignalBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PoorSignalActivity.this.finish();
            }
        });
    }
}
