/*
 * A Gallery with the two standard constructors, so it can be built in code or inflated from an XML
 * layout.
 */
package com.dornelor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/** The banner strip of the selected tab. */
public class GalleryFlow extends Gallery {

	public GalleryFlow(Context context) {
		super(context);
	}

	public GalleryFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
