/*
 * Application that starts the location client at launch and records each reported fix into public
 * fields. Latitude and longitude are overwritten every time, while district keeps its last
 * non-null value. Until the first fix, lat and lng are 0 and district is empty.
 */
package zju.cst.nnkou.home;

import android.app.Application;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;

/**
 * Holds the location client and the last place it reported.
 */
public class BaseApplication extends Application {

	public LocationClient mLocClient;
	public double lat;
	public double lng;
	public String district = "";

	@Override
	public void onCreate() {
		super.onCreate();
		mLocClient = new LocationClient(this);
		mLocClient.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				lat = location.getLatitude();
				lng = location.getLongitude();
				if (location.getDistrict() != null) {
					district = location.getDistrict();
				}
			}
		});
		mLocClient.start();
	}
}
