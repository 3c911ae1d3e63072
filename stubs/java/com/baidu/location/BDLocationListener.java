// Stand-in for the Baidu location SDK's listener interface (com.baidu.location.BDLocationListener),
// which no registry serves as a jar; only the callback the app implements.
package com.baidu.location;

public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);
}
