/*
 * TextView that sets its typeface from an asset font path given in the typeface XML attribute.
 */
package vintage.audio.tools.musicequalizer;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class TypefacedTextView extends TextView {

	public TypefacedTextView(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Layout previews skip the asset lookup and keep the default font.
		if (isInEditMode()) {
			return;
		}

		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.TypefacedTextView);

		// The typeface attribute is an asset path. When it is absent, the default typeface stays.
		final String customFont = a.getString(R.styleable.TypefacedTextView_typeface);

		// The path string is already read, so the attribute array can be recycled before the font
		// loads.
		a.recycle();

		if (customFont != null) {

			Typeface typeFace = Typeface.createFromAsset(context.getAssets(),
					customFont);

			setTypeface(typeFace);
		}
	}
}
