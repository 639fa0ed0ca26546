package app.onboarding.callbacks;

import android.widget.TextView;
import android.view.View;

public final class TextSetTask implements Runnable {
    public final int kind;
    public final TextView view;
    public final String text;

    public TextSetTask(TextView textView, String string, int n) {
        this.kind = n;
        this.view = textView;
        this.text = string;
    }

    @Override
    public final void run() {
        int n = this.kind;
        TextView textView = this.view;
        String string = this.text;
        switch (n) {
            default: {
                if (string != null && !string.isEmpty()) {
                    // show at most the first three comma-separated entries
                    String[] stringArray = string.split(",");
                    StringBuilder stringBuilder = new StringBuilder();
                    int n2 = 0;
                    while (n2 < Math.min(3, stringArray.length)) {
                        if (n2 > 0) {
                            stringBuilder.append(", ");
                        }
                        stringBuilder.append(stringArray[n2].trim());
                        ++n2;
                    }
                    textView.setText(stringBuilder.toString());
                    textView.setVisibility(View.VISIBLE);
                    return;
                }
                // GONE rather than INVISIBLE, so an empty field takes no layout space.
                textView.setVisibility(View.GONE);
                return;
            }
            case 3: {
                if (string != null && !string.isEmpty()) {
                    textView.setText(string);
                    textView.setVisibility(View.VISIBLE);
                    return;
                }
                textView.setVisibility(View.GONE);
                return;
            }
            case 2: {
                if (string != null && !string.isEmpty()) {
                    textView.setText(string);
                    textView.setVisibility(View.VISIBLE);
                    return;
                }
                textView.setVisibility(View.GONE);
                return;
            }
            case 1: {
                // The text, even null or empty, is passed straight to setText, and the view's
                // visibility is left alone.
                textView.setText(string);
                return;
            }
            case 0: 
        }
        textView.setText(string);
    }

    public TextSetTask(String string, TextView textView, int n) {
        this.kind = n;
        this.text = string;
        this.view = textView;
    }
}
