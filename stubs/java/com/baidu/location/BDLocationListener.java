// Stand-in for the location SDK's listener, which can't be had here: see README, stubs.
package com.baidu.location;

public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);
}
