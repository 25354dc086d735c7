package com.brivarix.sdd.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

public class SddWebView extends WebView {
    public SddWebView(Context context) {
        super(context);
    }

    public SddWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SddWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Loading stops and the view detaches before the base destroy. A ListView header needs
     * removeHeaderView, since AdapterView rejects removeView. A view with no parent is only
     * destroyed. Any exception is swallowed.
     */
    @Override
    public void destroy() {

        try {
            stopLoading();
            ViewGroup parent = (ViewGroup) getParent();
            if (parent instanceof ListView) {
                ((ListView) parent).removeHeaderView(this);
            } else if (parent != null) {
                parent.removeView(this);
            }
            super.destroy();

        } catch (Exception e) {
        }
    }
}
