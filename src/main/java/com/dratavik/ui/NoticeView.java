/*
 * A TextView subclass with only the constructor used by layout inflation; it adds no behavior of
 * its own.
 */
package com.dratavik.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The one-line notice of the connect tab, with the config's notice text.
 */
public class NoticeView extends TextView {
    public NoticeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
