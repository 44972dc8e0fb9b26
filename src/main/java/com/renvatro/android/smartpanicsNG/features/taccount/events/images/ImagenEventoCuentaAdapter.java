/*
 * Shows each image event as one list row with its code and description, its date and a colour
 * swatch. Rows are reused: a holder kept in the view's tag saves repeated findViewById calls. The
 * fragment builds a new adapter over its list whenever that list is replaced.
 */
package com.renvatro.android.smartpanicsNG.features.taccount.events.images;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.domain.awcc.AwccImagenEvento;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class ImagenEventoCuentaAdapter extends ArrayAdapter<AwccImagenEvento> {

	/**
	 * The same list is passed to super. The overrides below read this field directly, so count,
	 * items and rows always come from it.
	 */
	List<AwccImagenEvento> list;
	Context context;
	/**
	 * One formatter is shared by every row. Locale.US keeps the digits Latin whatever the device
	 * locale is.
	 */
	SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.US);

	static class ImagenEventoViewHolder {
		TextView labelName;
		TextView labelFecha;
		View labelColor;
	}

	public ImagenEventoCuentaAdapter(Context context, List<AwccImagenEvento> list) {
		super(context, R.layout.item_imagen_evento_cuenta, list);
      this.list = list;
      this.context = context;
	}
	
	@Override
	public int getCount() {
		return list.size();
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public AwccImagenEvento getItem(int position) {
		return list.get(position);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImagenEventoViewHolder row = null;
		View res = convertView;
		
		// A null convertView means there is no recycled row, so a row is inflated and its holder
		// is stored in the tag. A recycled row already carries its holder.
		if (res == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		    res = inflater.inflate(R.layout.item_imagen_evento_cuenta, null, false);
		    row = new ImagenEventoViewHolder();
		    row.labelFecha = (TextView) res.findViewById(R.id.labelFecha);
		    row.labelName = (TextView) res.findViewById(R.id.labelName);
		    row.labelColor = (View) res.findViewById(R.id.layoutColor);
		    res.setTag(row);
	    } else {
	    	row = (ImagenEventoViewHolder) res.getTag();
	    }
			
		final AwccImagenEvento it = list.get(position);
		
		row.labelName.setText(String.format("%s - %s", it.getCodigo(), it.getDescripcion()));
		if (it.getFecha() != null)
			row.labelFecha.setText(format.format(it.getFecha()));
		
		// For a non-negative 0xRRGGBB value, the parse turns the hex string back into the same
		// number. Subtracting 0x1000000 then sets the alpha byte to FF. For example, 16711680
		// (0xFF0000) minus 16777216 gives -65536, which is 0xFFFF0000, opaque red.
		row.labelColor.setBackgroundColor(Integer.parseInt(Integer.toHexString(it.getBackgroundColor()), 16) - 16777216);
		
		return res;
	}
	
}
