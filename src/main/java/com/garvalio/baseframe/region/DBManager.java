/*
 * Loads the region table from an asset file once, keeps each row as an array of strings, and
 * answers queries by scanning those rows: children of a parent id, or the rows that carry an
 * initial, sorted by it. Columns are read by index: 0 id, 1 parent id, 2 name, 3 initial.
 */
package com.garvalio.baseframe.region;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 地区数据，来自 assets/region.csv（id,parent_id,name,initial）
 */
public class DBManager {
    private static DBManager mInstance;
    /**
     * Filled only in the constructor and not changed afterwards, so every query sees the same
     * rows.
     */
    private final List<String[]> mRows = new ArrayList<>();

    private DBManager(Context context) {
        try (BufferedReader reader = new BufferedReader(
                new InputStreamReader(context.getAssets().open("region.csv"), "UTF-8"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (!line.startsWith("#")) {
                    // Limit -1 keeps trailing empty fields, so "5,1,Name," still yields four
                    // fields with an empty initial instead of three, and row[3] stays readable.
                    mRows.add(line.split(",", -1));
                }
            }
        } catch (IOException e) {
            // Thrown from the constructor, this leaves mInstance null, so a later getInstance call
            // reads the file again.
            throw new IllegalStateException("region.csv", e);
        }
    }

    public static synchronized DBManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new DBManager(context);
        }
        return mInstance;
    }

    /**
     * 所有城市，按首字母排序
     */
    public List<CityInfo> getCityByInitial() {
        List<CityInfo> list = new ArrayList<>();
        for (String[] row : mRows) {
            // Rows with an empty initial are left out of this list.
            if (!row[3].isEmpty()) {
                list.add(new CityInfo(row[0], row[2], row[3]));
            }
        }
        // Collections.sort is stable, so cities sharing an initial keep their file order.
        Collections.sort(list, new Comparator<CityInfo>() {
            @Override
            public int compare(CityInfo a, CityInfo b) {
                return a.getInitial().compareTo(b.getInitial());
            }
        });
        return list;
    }

    /**
     * 名称中含有 name 的城市，按首字母排序
     */
    public List<CityInfo> getCityByName(String name) {
        List<CityInfo> list = new ArrayList<>();
        for (CityInfo city : getCityByInitial()) {
            // Case-sensitive substring match; an empty name matches every city.
            if (city.getName().contains(name)) {
                list.add(city);
            }
        }
        return list;
    }

    public List<CityInfo> getProvinces() {
        // Parent id "0" marks the top level.
        return getChildren("0");
    }

    public List<CityInfo> getCitys(String provinceId) {
        return getChildren(provinceId);
    }

    public List<CityInfo> getArea(String cityId) {
        return getChildren(cityId);
    }

    private List<CityInfo> getChildren(String parentId) {
        List<CityInfo> list = new ArrayList<>();
        for (String[] row : mRows) {
            // Plain string comparison, so "01" and "1" are different parents.
            if (row[1].equals(parentId)) {
                list.add(new CityInfo(row[0], row[2], row[3]));
            }
        }
        return list;
    }
}
