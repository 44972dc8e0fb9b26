/*
 * Shows stored log entries as list rows, each with a date, a time, an action text, an alarm icon
 * and, when location data exists, a map icon. getView reuses row views through a ViewHolder kept
 * in the view's tag. It reformats the entry's day and hour strings and picks the alarm icon by
 * name prefix, checked against constants and the button names from the app config. It then decodes
 * the entry's JSON with Gson into a tracking or event packet whose coordinates open a MapDialog.
 * Rows themselves are disabled, so only the map icon reacts to taps.
 */
package com.renvatro.android.smartpanicsNG.features.log;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.GsonBuilder;
import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.domain.log.Log;
import com.renvatro.android.smartpanicsNG.features.view.MapDialog;
import com.renvatro.android.smartpanicsNG.service.connectivity.impl.EventPacket;
import com.renvatro.android.smartpanicsNG.service.connectivity.impl.TrackingPacket;
import com.renvatro.android.smartpanicsNG.utils.Constants;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class LogAdapter extends BaseAdapter {

	List<Log> list;
	Context context;

	public LogAdapter(Context context, List<Log> list) {
		this.list = list;
		this.context = context;
	}

	public int getCount() {
		// A null list gives zero rows instead of failing.
		return list != null ? list.size() : 0;
	}

	public Object getItem(int position) {

		return list.get(position);
	}

	public long getItemId(int position) {
		// The row position doubles as the id.
		return position;
	}

	static class ViewHolder {
		TextView labelDay;
		TextView labelHour;
		TextView labelAction;
		ImageView alarmIcon;
		ImageView mapIcon;
	}

	@Override
	public boolean isEnabled(int position) {
		// No row is ever selectable, so taps are handled only by the map icon's own click
		// listener.
		return false;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		LayoutInflater mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// A fresh row is inflated and its child views are looked up once and cached in the holder.
		// A recycled row keeps its previous icons and listener, which is why every branch below
		// sets visibility and listener explicitly.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_log, null);
			holder = new ViewHolder();
			holder.labelDay = (TextView) convertView.findViewById(R.id.labelDay);
			holder.labelHour = (TextView) convertView.findViewById(R.id.labelHour);
			holder.labelAction = (TextView) convertView.findViewById(R.id.labelAction);
			holder.alarmIcon = (ImageView) convertView.findViewById(R.id.alarmIcon);
			holder.mapIcon = (ImageView) convertView.findViewById(R.id.mapIcon);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		try {
			// The 8-digit day and 6-digit hour are joined into the 14-digit yyyyMMddHHmmss form
			// that sdsource parses, then split again into dd/MM/yyyy and HH:mm:ss.
			String mydate = list.get(position).getDay()
					+ list.get(position).getHour();
			SimpleDateFormat sdsource = new SimpleDateFormat("yyyyMMddHHmmss");

			SimpleDateFormat sdday = new SimpleDateFormat("dd/MM/yyyy");
			SimpleDateFormat sdhour = new SimpleDateFormat("HH:mm:ss");
			Date date;

			// A parse failure only skips the two labels, leaving whatever a recycled row showed
			// before, and the rest of the row is still filled.
			try {
				date = sdsource.parse(mydate);
				holder.labelDay.setText(sdday.format(date));
				holder.labelHour.setText(sdhour.format(date));

			} catch (Exception e) {
				e.printStackTrace();
			}
			String action = list.get(position).getAction();
			// An empty action falls back to the entry's name as the displayed text.
			if (action.equals(""))
				action = list.get(position).getName();

			holder.labelAction.setText(action);
			String name = list.get(position).getName();
			if (name.equals(""))
				holder.alarmIcon.setVisibility(View.GONE);
			else {
				holder.alarmIcon.setVisibility(View.VISIBLE);
				// The first matching prefix wins, so SOS_TIMER is tested before SOS and a name
				// matching both gets the delayed icon. Config button names are only tried when
				// non-null and non-empty, since startsWith("") would match every name.
				if (name.startsWith(Constants.FIRE))
					holder.alarmIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.fire));
				else if (RenvaTroApplication.getAppConfigData().getBtnHomeFuegoNombre() != null
						&& !RenvaTroApplication.getAppConfigData().getBtnHomeFuegoNombre().equals("")
						&& name.startsWith(RenvaTroApplication.getAppConfigData().getBtnHomeFuegoNombre()))
					holder.alarmIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.alert));
				else if (name.startsWith(Constants.ASSISTANCE)
						|| (RenvaTroApplication.getAppConfigData().getBtnHomeAsistenciaNombre() != null
						&& !RenvaTroApplication.getAppConfigData().getBtnHomeAsistenciaNombre().equals("")
						&& name.startsWith(RenvaTroApplication.getAppConfigData().getBtnHomeAsistenciaNombre())))
					holder.alarmIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.assistance));

				else if (name.startsWith(Constants.SOS_TIMER))
					holder.alarmIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.sos_demorado));
				else if (name.startsWith(Constants.SOS))
					holder.alarmIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.sos));
				else
					holder.alarmIcon.setVisibility(View.GONE);

			}

			// The map icon appears only for entries with non-empty JSON.
			if (list.get(position).getJson() != null
					&& !list.get(position).getJson().equals("")) {
				// TRACKER entries hold a TrackingPacket whose coordinates go straight to
				// MapDialog. Every other entry holds an EventPacket whose coordinate strings are
				// parsed only when the icon is clicked.
				if (name.startsWith("TRACKER")) {

					final TrackingPacket packet = new GsonBuilder()
							.excludeFieldsWithoutExposeAnnotation().create()
							.fromJson(list.get(position).getJson(), TrackingPacket.class);

					holder.mapIcon.setVisibility(View.VISIBLE);
					holder.mapIcon.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							MapDialog md = new MapDialog(context,
									packet.getLatitude(),
									packet.getLongitude(),
									packet.getAccuracy());
							md.show();
						}
					});
				} else {

					final EventPacket packet = new GsonBuilder()
							.excludeFieldsWithoutExposeAnnotation().create()
							.fromJson(list.get(position).getJson(), EventPacket.class);

					// A position source of "OFF" means the event carries no location, so the icon
					// is hidden and its listener cleared.
					if (!packet.getPositionSource().equals("OFF")) {

						holder.mapIcon.setVisibility(View.VISIBLE);
						holder.mapIcon.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								MapDialog md = new MapDialog(context,
										Double.parseDouble(packet.getLatitude()),
										Double.parseDouble(packet.getLongitude()),
										Float.parseFloat(packet.getAccuracy()));
								md.show();
							}
						});

					} else {
						holder.mapIcon.setVisibility(View.GONE);
						holder.mapIcon.setOnClickListener(null);
					}
				}
			} else {
				holder.mapIcon.setVisibility(View.GONE);
				holder.mapIcon.setOnClickListener(null);
			}

		} catch (Exception ignored) {
		}
		// Any exception in the block above, such as a null name or action, leaves the row partly
		// filled but it is still returned.
		return convertView;
	}

}
