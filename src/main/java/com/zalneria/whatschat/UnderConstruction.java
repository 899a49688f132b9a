/*
 * Shows a fixed placeholder layout and does nothing else. The chat's attach icon opens it.
 */
package com.zalneria.whatschat;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Plain screen for features that are not built yet.
 */
public class UnderConstruction extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_under_construction);
    }
}
