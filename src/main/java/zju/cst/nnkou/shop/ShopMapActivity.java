/*
 * Map screen for one store: bindUI titles the screen and passes the "lat" and "lng" float extras
 * to the map view.
 */
package zju.cst.nnkou.shop;

import android.os.Bundle;
import android.view.View;

import com.baidu.mapapi.map.MapView;

import zju.cst.nnkou.R;
import zju.cst.nnkou.home.BaseActivity;

/**
 * Shows a store on the map, from the float extras "lat" and "lng". Without extras the map shows
 * no place.
 */
public class ShopMapActivity extends BaseActivity {

	private MapView mapView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		useLayout(R.layout.activity_shop_map);
	}

	@Override
	public void populateUI() {
		super.populateUI();
		mapView = (MapView) findViewById(R.id.bmapView);
	}

	@Override
	public void bindUI() {
		super.bindUI();
		title.setText("门店地图");
		rl_left.setVisibility(View.VISIBLE);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// Bundle.getFloat returns 0 for a missing key, so extras lacking one coordinate pass 0
			// for it.
			mapView.setPlace(bundle.getFloat("lat"), bundle.getFloat("lng"));
		}
	}
}
