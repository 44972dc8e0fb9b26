/*
 * Image button whose picture can come from a local PNG file or from a URL. setIconFormat builds a
 * file path under AppParams.PATH_EXTRA_BUTTONS from a name and clears the background. setIconPath
 * decodes the file on the calling thread, while setIconUrl hands loading to Picasso.
 */
package com.renvatro.android.smartpanicsNG.features.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageButton;

import com.renvatro.android.smartpanicsNG.utils.AppParams;
import com.squareup.picasso.Picasso;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;

public class IconButton extends AppCompatImageButton {

	private String iconPath;

	public IconButton(Context context) {
		super(context);
	}

	public IconButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public IconButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setIconFormat(String formatName) {
		setIconPath(AppParams.PATH_EXTRA_BUTTONS + formatName + ".png");
		// Colour 0 is fully transparent, so only the icon bitmap shows.
		setBackgroundColor(0);
	}

	public void setIconPath(String iconPath) {
		// The path is stored even when the file is missing or fails to decode, so getIconPath
		// reports what was requested, not what is shown.
		this.iconPath = iconPath;
		try {
			File f = new File(iconPath);
			if (f.exists()) {
				Bitmap bm = BitmapFactory.decodeStream(new BufferedInputStream(new FileInputStream(f)));
				setImageBitmap(bm);
			}
		} catch (Exception | OutOfMemoryError e) {}
	}

	public void setIconUrl(String iconUrl) {
		Picasso.with(getContext()).load(iconUrl).into(this);
	}

	public String getIconPath() {
		return iconPath;
	}
}
