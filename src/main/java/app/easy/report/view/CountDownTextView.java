/*
 * A countdown button: countDown() disables the view, fixes its width and starts a one-second
 * handler loop that shows the seconds left. At zero it restores the original text, the blue
 * background and clickability.
 */
package app.easy.report.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.TextView;

import app.easy.report.R;

public class CountDownTextView  extends TextView  {
    private final Handler mHandler = new Handler();
    private int countDown;

    /**
     * The count drops before the check, so the first tick after countDown() shows "119 s". After
     * uncountDown(), the next tick ends the loop.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            countDown--;
            if (countDown <= 0) {
                setClickable(true);
                CountDownTextView.this.setText(orginalText);
                CountDownTextView.this.setBackgroundColor(getResources().getColor(R.color.blue));
            } else {
                CountDownTextView.this.setText(countDown + " s");
                CountDownTextView.this.setBackgroundColor(getResources().getColor(R.color.login_bg));
                mHandler.postDelayed(this, 1000);
            }
        }
    };
    public CountDownTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }
    /**
     * This initializer runs after the TextView constructor, so it captures the text set from the
     * layout attributes.
     */
    private String orginalText = getText().toString();

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Removes pending ticks so the loop stops posting once the view leaves the window.
        mHandler.removeCallbacks(runnable);
    }

    public void countDown() {
        setClickable(false);
        countDown = 120;
        // keep the width fixed while the text changes
        ViewGroup.LayoutParams lay = getLayoutParams();
        lay.width = getWidth();
        setLayoutParams(lay);
        mHandler.post(runnable);
    }

    public void uncountDown() {
        countDown = 0;
    }

}
