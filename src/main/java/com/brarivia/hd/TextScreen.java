package com.brarivia.hd;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Shows a text: the title from the extra "title" and the text from the extra "content".
 */
public class TextScreen extends Activity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.text_screen);
        setTitle(getIntent().getStringExtra("title"));
        ((TextView) findViewById(R.id.Text)).setText(getIntent().getStringExtra("content"));
    }
}
