// Stand-in for the UndoBar library: a bar at the bottom of the activity's content with the message and
// an Undo button (tag "undo"); Undo calls onUndo(token), the end of the duration calls onHide(token).
// Unlike the published library, the listener's onHide takes the token, as its caller implements it.
package com.jensdriller.libs.undobar;

import android.app.Activity;
import android.graphics.Color;
import android.os.Parcelable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class UndoBar {

    public interface Listener {
        void onHide(Parcelable token);

        void onUndo(Parcelable token);
    }

    public static class Builder {
        private final Activity activity;
        private CharSequence message;
        private Listener listener;
        private Parcelable token;
        private int duration = 5000;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        public Builder setListener(Listener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setUndoToken(Parcelable token) {
            this.token = token;
            return this;
        }

        public Builder setDuration(int duration) {
            this.duration = duration;
            return this;
        }

        public void show() {
            final ViewGroup content = activity.findViewById(android.R.id.content);
            for (int i = content.getChildCount() - 1; i >= 0; i--) {
                if (content.getChildAt(i).getTag() instanceof Hide) {
                    ((Hide) content.getChildAt(i).getTag()).run();
                }
            }
            final LinearLayout bar = new LinearLayout(activity);
            bar.setBackgroundColor(0xE0323232);
            bar.setGravity(Gravity.CENTER_VERTICAL);
            TextView text = new TextView(activity);
            text.setText(message);
            text.setTextColor(Color.WHITE);
            bar.addView(text, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            Button undo = new Button(activity);
            undo.setText("Undo");
            undo.setTag("undo");
            bar.addView(undo);
            final Hide hide = new Hide(content, bar, listener, token);
            bar.setTag(hide);
            undo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    bar.removeCallbacks(hide);
                    content.removeView(bar);
                    if (listener != null) {
                        listener.onUndo(token);
                    }
                }
            });
            content.addView(bar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
            bar.postDelayed(hide, duration);
        }
    }

    private static final class Hide implements Runnable {
        private final ViewGroup content;
        private final View bar;
        private final Listener listener;
        private final Parcelable token;

        Hide(ViewGroup content, View bar, Listener listener, Parcelable token) {
            this.content = content;
            this.bar = bar;
            this.listener = listener;
            this.token = token;
        }

        @Override
        public void run() {
            bar.removeCallbacks(this);
            if (bar.getParent() != null) {
                content.removeView(bar);
                if (listener != null) {
                    listener.onHide(token);
                }
            }
        }
    }

    private UndoBar() {
    }
}
