/*
 * Serves the same region hierarchy with integer ids: each query forwards to the shared DBManager
 * and converts its CityInfo results to RegionInfo.
 */
package com.garvalio.baseframe.region;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * 地区数据（整数 id），读 DBManager 的同一份数据
 */
public class RegionDBManager {
    private static RegionDBManager mInstance;
    private final DBManager mDBManager;

    private RegionDBManager(Context context) {
        mDBManager = DBManager.getInstance(context);
    }

    public static synchronized RegionDBManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new RegionDBManager(context);
        }
        return mInstance;
    }

    public List<RegionInfo> getProvince() {
        return toRegions(mDBManager.getProvinces());
    }

    public List<RegionInfo> getCityByProvinceId(int provinceId) {
        // The id is turned back into text for the parent-id match, e.g. 11 becomes "11", so a
        // parent stored as "011" would not match.
        return toRegions(mDBManager.getCitys(String.valueOf(provinceId)));
    }

    public List<RegionInfo> getAreaByCityId(int cityId) {
        return toRegions(mDBManager.getArea(String.valueOf(cityId)));
    }

    private List<RegionInfo> toRegions(List<CityInfo> citys) {
        List<RegionInfo> list = new ArrayList<>();
        for (CityInfo city : citys) {
            // Integer.parseInt throws NumberFormatException for any id that is not a plain
            // integer.
            list.add(new RegionInfo(Integer.parseInt(city.getId()), city.getName()));
        }
        return list;
    }
}
