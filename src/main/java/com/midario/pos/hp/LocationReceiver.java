/*
 * Receives Baidu location fixes, logs a diagnostic summary and publishes coordinates and a joined
 * address into the shared ClientEngine values. Each fix builds a text report whose extra fields
 * depend on the fix type. It then joins the non-empty province, city, district, street and
 * street-number parts into a pipe-separated address. Latitude, longitude and address are stored
 * only when that address is non-empty, so a fix without address data leaves earlier stored values
 * in place.
 */
package com.midario.pos.hp;

import android.text.TextUtils;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.midario.framework.ClientEngine;
import com.midario.zztong.hp.config.ZZTConfig;
import com.midario.zztong.hp.log.Logger;

public class LocationReceiver implements BDLocationListener {

    final ZZTApplication application;

    public LocationReceiver(ZZTApplication application) {
        this.application = application;
    }

    @Override
    public void onReceiveLocation(BDLocation location) {

        // A null fix returns at once and leaves the stored values as they were.
        if (location == null) {
            return;
        }
        StringBuffer sb = new StringBuffer(256);
        sb.append("time : ");
        sb.append(location.getTime());
        sb.append("\nerror code : ");
        sb.append(location.getLocType());
        sb.append("\nlatitude : ");// 纬度
        sb.append(location.getLatitude());
        sb.append("\nlontitude : ");// 经度
        sb.append(location.getLongitude());
        sb.append("\nradius : ");// 半径
        sb.append(location.getRadius());
        // GPS fixes add speed and satellite count, and network fixes add the address string. Other
        // fix types get neither.
        if (location.getLocType() == BDLocation.TypeGpsLocation) {
            sb.append("\nspeed : ");// 速度 单位:公里每小时
            sb.append(location.getSpeed());
            sb.append("\nsatellite : ");// 卫星数目
            sb.append(location.getSatelliteNumber());
        } else if (location.getLocType() == BDLocation.TypeNetWorkLocation) {
            sb.append("\naddr : ");// 地址信息
            sb.append(location.getAddrStr());
        }
        double latitude = location.getLatitude();
        double longitude = location.getLongitude();
        Logger.error("Location", sb.toString());
        StringBuilder address = new StringBuilder(100);
        if (!TextUtils.isEmpty(location.getProvince())) {
            address.append(location.getProvince());
        }
        if (!TextUtils.isEmpty(location.getCity())) {
            // The separator goes before every part after the province, so an empty province gives
            // a leading pipe. For example, an empty province with city X yields "|X".
            address.append('|');
            address.append(location.getCity());
        }
        if (!TextUtils.isEmpty(location.getDistrict())) {
            address.append('|');
            address.append(location.getDistrict());
        }
        if (!TextUtils.isEmpty(location.getStreet())) {
            address.append('|');
            address.append(location.getStreet());
        }
        if (!TextUtils.isEmpty(location.getStreetNumber())) {
            address.append('|');
            address.append(location.getStreetNumber());
        }
        Logger.error("fdl", "address:" + address.toString());
        // The address alone decides whether anything is published, so a fix with valid coordinates
        // but no address parts stores nothing.
        if (!TextUtils.isEmpty(address.toString())) {
            Logger.error("fdl", "latitude:" + latitude + "longitude:" + longitude);
            ClientEngine.getInstance().putValue("latitude", Double.valueOf(latitude));
            // The longitude is stored under the key spelled "longtitude", and readers of
            // ClientEngine must use that exact key.
            ClientEngine.getInstance().putValue("longtitude", Double.valueOf(longitude));
            ClientEngine.getInstance().putValue("address", address.toString());
        } else {
            if (ZZTConfig.debugMode) {
            }
        }
    }
}
