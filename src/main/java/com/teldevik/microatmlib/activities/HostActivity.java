package com.teldevik.microatmlib.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.bvmpe.R;

public class HostActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_host);
    }

}
