package com.android.support.exitpage;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Small replacement for the exit page library, which no registry reached here serves. An exit
 * screen built in code: Exit finishes with RESULT_EXIT, Rate with RESULT_RATE, and Stay (or back)
 * cancels, which leaves the caller open.
 */
public class ExitActivity extends Activity {
    public static final int RESULT_EXIT = 29999;
    public static final int RESULT_RATE = 39999;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        TextView question = new TextView(this);
        question.setText("Do you want to exit?");
        layout.addView(question);
        layout.addView(button("Exit", RESULT_EXIT));
        layout.addView(button("Rate", RESULT_RATE));
        layout.addView(button("Stay", RESULT_CANCELED));
        setContentView(layout);
    }

    private Button button(String text, final int result) {
        Button button = new Button(this);
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(result);
                finish();
            }
        });
        return button;
    }
}
