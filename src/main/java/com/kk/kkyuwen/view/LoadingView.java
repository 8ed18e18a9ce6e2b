/*
 * Inflates the loading_view layout into itself. The attribute constructor also reads top and
 * bottom padding and a display string from the LoadingView styleable, and applies them to the
 * inner container and text.
 */
package com.kk.kkyuwen.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.kk.kkyuwen.R;

public class LoadingView extends RelativeLayout {
    private Context context;

    private RelativeLayout loadingContainer;
    private TextView requestingText;

    public LoadingView(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();

        TypedArray arr = context.obtainStyledAttributes(attrs,
                R.styleable.LoadingView, 0, 0);
        // Indices 0, 1 and 2 follow the attribute order of R.styleable.LoadingView; an unset
        // padding gives 0.
        int paddingTop = arr
                .getDimensionPixelSize(0, 0);
        int paddingBottom = arr.getDimensionPixelSize(
                1, 0);
        String displayString = arr
                .getString(2);

        // The container's left and right padding are set to 0.
        loadingContainer.setPadding(0, paddingTop, 0, paddingBottom);
        // An unset string passes null, which a TextView shows as empty text.
        requestingText.setText(displayString);

        // Returns the TypedArray for reuse, so it must not be read after this.
        arr.recycle();
    }

    private void initViews() {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.loading_view, this);
        loadingContainer = (RelativeLayout) findViewById(R.id.loading_view);
        requestingText = (TextView) findViewById(R.id.requesting_text);
    }
}
