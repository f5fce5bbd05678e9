/*
 * Stand-in for the vivo ad SDK, which no registry serves; this class is not one of the SDK's own:
 * the placeholder an ad view shows, a solid block with a "Close" control at its top right. It
 * reports a show when attached to a window, a click on the block and a close on the control,
 * until it is destroyed.
 */
package com.vivo.mobilead.unified.base;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

public abstract class StandInAdView extends FrameLayout {

    private boolean destroyed = false;

    protected StandInAdView(Context context, int widthDp, int heightDp, int color) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        setLayoutParams(new LayoutParams((int) (widthDp * density), (int) (heightDp * density)));
        setBackgroundColor(color);
        setOnClickListener(v -> {
            if (!destroyed) {
                reportClick();
            }
        });

        TextView close = new TextView(context);
        close.setText("Close");
        close.setTextColor(Color.WHITE);
        close.setBackgroundColor(0xFF212121);
        close.setOnClickListener(v -> {
            if (!destroyed) {
                reportClose();
            }
        });
        addView(close, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));

        addOnAttachStateChangeListener(new OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                if (!destroyed) {
                    reportShow();
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
    }

    public void destroy() {
        destroyed = true;
    }

    protected abstract void reportShow();

    protected abstract void reportClick();

    protected abstract void reportClose();
}
