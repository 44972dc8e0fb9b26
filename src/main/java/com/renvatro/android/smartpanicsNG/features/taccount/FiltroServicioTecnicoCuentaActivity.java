/*
 * Lets the user choose which technical-service filters are active and returns that choice to the
 * caller. The filter list arrives as a JSON array under STATES and is parsed with Gson, and each
 * entry's enabled flag seeds the adapter's selection. Pressing accept rewrites every enabled flag
 * from the adapter's selected indexes. It then sends the whole list back as JSON under
 * SELECTED_FILTERS with RESULT_OK.
 */
package com.renvatro.android.smartpanicsNG.features.taccount;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.appcompat.widget.AppCompatButton;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.domain.awcc.ServicioTecnicoFiltro;
import com.renvatro.android.smartpanicsNG.features.base.RenvaTroActivity;
import com.renvatro.android.smartpanicsNG.features.taccount.technicalservice.FiltroServicioTecnicoCuentaAdapter;

import java.lang.reflect.Type;
import java.util.List;

public class FiltroServicioTecnicoCuentaActivity extends RenvaTroActivity {
	static final String TAG = FiltroServicioTecnicoCuentaActivity.class.getSimpleName();
	public static final String STATES = "STATES";
	public static final String SELECTED_FILTERS = "SELECTED_FILTERS";

	RecyclerView listView;
	FiltroServicioTecnicoCuentaAdapter adapter;
	AppCompatButton filterButton;
	List<ServicioTecnicoFiltro> list;
	List<Integer> selected;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.filtro_awcc_servicio_tecnico);

		Log.d(TAG, "onCreate");

		setBackgroundImage();

		/* PARSE DATA */
		Type type = new TypeToken<List<ServicioTecnicoFiltro>>(){}.getType();
		// The TypeToken keeps the generic element type, so Gson builds ServicioTecnicoFiltro
		// objects rather than untyped maps.
		list = new Gson().fromJson(getIntent().getStringExtra(STATES), type);

		findAndInitViews();
	}

	@Override
	protected void findAndInitViews(){
		listView = findViewById(R.id.listFilters);
		RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);

		listView.setNestedScrollingEnabled(false);
		listView.setLayoutManager(layoutManager);
		adapter = new FiltroServicioTecnicoCuentaAdapter(this, list);

		// Every index gets an explicit selection state, and only an enabled value of exactly 1
		// starts selected.
		for(int i = 0; i < list.size(); i++){
			if(list.get(i).getEnabled() == 1){
				adapter.setSelectedIndex(i, true);
			} else {
				adapter.setSelectedIndex(i, false);
			}
		}
		listView.setAdapter(adapter);

		filterButton = findViewById(R.id.buttonAccept);
		filterButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Flags are cleared first and then set from the selection, so deselected entries
				// end at 0. With three filters and selected indexes 0 and 2, the result is 1, 0,
				// 1.
				if(adapter != null){
					/* DISABLE ALL FILTERS */
					for(int i = 0; i < list.size(); i++){
						list.get(i).setEnabled(0);
					}

					/* ENABLE SELECTED FILTERS */
					for(Integer index: adapter.getSelectedIndexes()){
						list.get(index).setEnabled(1);
					}

					Intent details = new Intent();
					details.putExtra(SELECTED_FILTERS, (new Gson()).toJson(list));
					// The caller reads SELECTED_FILTERS from the result intent; the list keeps its
					// original order and size.
					setResult(RESULT_OK, details);
					finish();
				}
			}
		});
	}
}
