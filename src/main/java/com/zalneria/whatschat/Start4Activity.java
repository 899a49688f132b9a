/*
 * Start screen whose one button opens the conversation list. It does not finish itself, so it
 * stays in the back stack under the list.
 */
package com.zalneria.whatschat;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

/**
 * Start screen shown after the splash. Its start button opens the conversation list.
 */
public class Start4Activity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start4);

        findViewById(R.id.startButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Start4Activity.this, MainActivity.class));
            }
        });
    }
}
