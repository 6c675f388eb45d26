/*
 * An activity whose onCreate only calls the superclass; it sets no layout, and nothing assigns
 * fileName.
 */
package com.pelvovel.pdr.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

public class UpdateActivity extends AppCompatActivity
{
    String fileName;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }
}
