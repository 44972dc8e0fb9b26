/*
 * Selectable filter row. Each constructor inflates a layout into this RelativeLayout, then
 * initViews binds the title text and the check icon, so any layout passed in must contain both
 * view ids. Selection is kept in a local flag and shown only by the check icon being visible or
 * gone. filterId is a tag that callers read back to tell which filter the row stands for.
 */
package com.renvatro.android.smartpanicsNG.features.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvatro.android.smartpanicsNG.R;

@SuppressWarnings("ALL")
public class FilterOption extends RelativeLayout {
	ImageView checkedIcon;
	String title;
	boolean selected;
	TextView titleText;
	int filterId;

	public FilterOption(Context context, String title, int filterId) {
		super(context);
		this.filterId = filterId;

		inflate(getContext(), R.layout.filter_option, this);

		initViews(title);
	}

	/**
	 * Lets subclasses supply their own layout. It is inflated before initViews runs, so the views
	 * looked up there already exist.
	 */
	public FilterOption(Context context, String title, int filterId, int layoutResource) {
		super(context);
		this.filterId = filterId;

		inflate(getContext(), layoutResource, this);

		initViews(title);
	}

	private void initViews(String title) {
		this.title = title;

		titleText = (TextView) findViewById(R.id.frag_ubi_txt_filter);
		checkedIcon = (ImageView) findViewById(R.id.checked_icon);

		titleText.setText(title);
	}

	public int getFilterId() {
		return filterId;
	}

	public void setFilterId(int filterId) {
		this.filterId = filterId;
	}

	@Override
	public boolean isSelected() {
		return selected;
	}

	public String getTitle() {
		return title;
	}

	/**
	 * This does not call the View implementation, so the framework's own selected and drawable
	 * state stay unchanged; only the field and the icon change.
	 */
	@Override
	public void setSelected(boolean activated) {
		this.selected = activated;
		checkedIcon.setVisibility(selected ? View.VISIBLE : View.GONE);
	}

}
