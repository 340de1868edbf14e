/*
 * Shows date and time pickers and list pickers from the pickerview library as dialogs. The static
 * methods each build a TimePickerView, TimeTwoPickerView or OptionsPickerView, set a default date
 * or selection, and show it at once; the listener receives the user's choice. The instance part
 * caches two three-level address trees loaded from databases. initAddress or initRegions must run
 * before the matching showAddress or showRegions, because those pass the cached lists straight to
 * the picker. In each tree, city list i belongs to province i and area list [i][j] belongs to city
 * j of province i.
 */
package com.garvalio.baseframe.picker;

import android.content.Context;

import com.bigkoo.pickerview.OptionsPickerView;
import com.bigkoo.pickerview.TimePickerView;
import com.garvalio.baseframe.region.CityInfo;
import com.garvalio.baseframe.region.DBManager;
import com.garvalio.baseframe.region.RegionDBManager;
import com.garvalio.baseframe.region.RegionInfo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class PickerTool {
    /**
     * 时间选择器
     *
     * @param context
     * @param timeSelectListener
     */
    public static void showYMDHMS(Context context, TimePickerView.OnTimeSelectListener timeSelectListener) {
        // Passing null makes the full overload start the picker at the current time.
        showYMDHMS(context, null, timeSelectListener);
    }

    /**
     * 时间选择器
     *
     * @param context
     * @param selectedDate 默认选中时间
     * @param timeSelectListener
     */
    public static void showYMDHMS(Context context, Calendar selectedDate, TimePickerView.OnTimeSelectListener timeSelectListener) {
        // setType is not called here, so the shown columns are whatever the builder uses by
        // default. The labels give month to second their Chinese units and leave the year column
        // unlabelled.
        new TimePickerView.Builder(context, timeSelectListener)
                .setLabel("", "月", "日", "时", "分", "秒")
                .setDate(selectedDate == null ? Calendar.getInstance() : selectedDate)
                .build().show();
    }

    /**
     * 时间选择器
     *
     * @param context
     * @param timeSelectListener
     */
    public static void showYMD(Context context, TimePickerView.OnTimeSelectListener timeSelectListener) {
        showYMD(context, null, timeSelectListener);
    }

    /**
     * 时间选择器
     *
     * @param context
     * @param selectedDate 默认选中时间
     * @param timeSelectListener
     */
    public static void showYMD(Context context, Calendar selectedDate, TimePickerView.OnTimeSelectListener timeSelectListener) {
        new TimePickerView.Builder(context, timeSelectListener)
                .setType(new boolean[]{true, true, true, false, false, false})
                .setDate(selectedDate == null ? Calendar.getInstance() : selectedDate)
                .build().show();
    }

    /**
     * 时间选择器
     *
     * @param context
     * @param timeSelectListener
     */
    public static void showYM(Context context, TimePickerView.OnTimeSelectListener timeSelectListener) {
        showYM(context, null, timeSelectListener);
    }

    /**
     * 时间选择器
     *
     * @param context
     * @param selectedDate 默认选中时间
     * @param timeSelectListener
     */
    public static void showYM(Context context, Calendar selectedDate, TimePickerView.OnTimeSelectListener timeSelectListener) {
        new TimePickerView.Builder(context, timeSelectListener)
                .setType(new boolean[]{true, true, false, false, false, false})
                .setDate(selectedDate == null ? Calendar.getInstance() : selectedDate)
                .build().show();
    }

    /**
     * 时间选择器
     *
     * @param context
     * @param timeSelectListener
     */
    public static void showY(Context context, TimePickerView.OnTimeSelectListener timeSelectListener) {
        showY(context, null, timeSelectListener);
    }

    /**
     * 时间选择器
     *
     * @param context
     * @param selectedDate 默认选中时间
     * @param timeSelectListener
     */
    public static void showY(Context context, Calendar selectedDate, TimePickerView.OnTimeSelectListener timeSelectListener) {
        new TimePickerView.Builder(context, timeSelectListener)
                .setType(new boolean[]{true, false, false, false, false, false})
                .setDate(selectedDate == null ? Calendar.getInstance() : selectedDate)
                .build().show();
    }

    /**
     * 时间选择器
     *
     * @param context
     * @param timeSelectListener
     */
    public static void showYMDRange(Context context, TimeTwoPickerView.OnTimeSelectListener timeSelectListener) {
        // Both bounds null, so start and end each default to the current time.
        showYMDRange(context, null, null, timeSelectListener);
    }

    /**
     * 时间选择器
     *
     * @param context
     * @param selectedStart 默认选中时间
     * @param selectedEnd 默认选中时间
     * @param timeSelectListener
     */
    public static void showYMDRange(Context context, Calendar selectedStart, Calendar selectedEnd, TimeTwoPickerView.OnTimeSelectListener timeSelectListener) {
        // Each null bound falls back to the current time on its own. A caller may give only a
        // start, and the end then begins at now.
        new TimeTwoPickerView.Builder(context, timeSelectListener)
                .setLabel("", "月", "日", "时", "分", "秒")
                .setType(new boolean[]{true, true, true, false, false, false})
                .setDate(
                        selectedStart == null ? Calendar.getInstance() : selectedStart,
                        selectedEnd == null ? Calendar.getInstance() : selectedEnd)
                .build().show();
    }

    /**
     * 时间选择器
     *
     * @param context
     * @param timeSelectListener
     */
    public static void showHMSRange(Context context, TimeTwoPickerView.OnTimeSelectListener timeSelectListener) {
        showHMSRange(context, null, null, timeSelectListener);
    }

    /**
     * 时间选择器
     *
     * @param context
     * @param selectedStart 默认选中时间
     * @param selectedEnd 默认选中时间
     * @param timeSelectListener
     */
    public static void showHMSRange(Context context, Calendar selectedStart, Calendar selectedEnd, TimeTwoPickerView.OnTimeSelectListener timeSelectListener) {
        new TimeTwoPickerView.Builder(context, timeSelectListener)
                .setType(new boolean[]{false, false, false, true, true, true})
                .setDate(
                        selectedStart == null ? Calendar.getInstance() : selectedStart,
                        selectedEnd == null ? Calendar.getInstance() : selectedEnd)
                .build().show();
    }

    /**
     * 条目选择器
     *
     * @param context
     * @param options1Items 展示数据
     * @param optionsSelectListener
     */
    public static void showItem(Context context, List<String> options1Items, OptionsPickerView.OnOptionsSelectListener optionsSelectListener) {
        // Preselects the first item, index 0.
        showItem(context, options1Items, 0, optionsSelectListener);
    }

    /**
     * 条目选择器
     *
     * @param context
     * @param options1Items 展示数据
     * @param options1 默认选中项
     * @param optionsSelectListener
     */
    public static void showItem(Context context, List<String> options1Items, int options1, OptionsPickerView.OnOptionsSelectListener optionsSelectListener) {
        OptionsPickerView pvOptions = new OptionsPickerView.Builder(context, optionsSelectListener)
                .setSelectOptions(options1)
                .build();
        // The items are set on the built view rather than on the builder; options1 is a row index
        // counted from 0.
        pvOptions.setPicker(options1Items);
        pvOptions.show();
    }

    /**
     * 条目选择器
     */
    private List<CityInfo> mProvinceItems;
    /**
     * mCityItems.get(i) holds the cities of province i, matching mProvinceItems by index.
     */
    private List<List<CityInfo>> mCityItems;
    /**
     * mAreaItems.get(i).get(j) holds the areas of city j of province i. All three lists stay null
     * until initAddress runs.
     */
    private List<List<List<CityInfo>>> mAreaItems;

    /**
     * 条目选择器初始化
     *
     * @param ctx
     */
    public void initAddress(Context ctx) {
        // Queries the provinces once, then the cities once per province, then the areas once per
        // city. With P provinces and C cities in total, that is 1 + P + C queries on the calling
        // thread.
        DBManager dbManager = DBManager.getInstance(ctx.getApplicationContext());
        // 省份
        mProvinceItems = dbManager.getProvinces();
        mCityItems = new ArrayList<>();
        mAreaItems = new ArrayList<>();
        for (int i = 0; i < mProvinceItems.size(); i++) {
            // 城市
            List<CityInfo> cityList = dbManager.getCitys(mProvinceItems.get(i).getId());
            if (cityList.size() == 0) {
                // A province with no cities gets one placeholder with id "-1" and an empty name,
                // so the city column has an entry at every province index. The area loop below
                // then runs getArea with "-1".
                cityList.add(new CityInfo("-1", ""));
            }
            mCityItems.add(cityList);
            List<List<CityInfo>> cityAreaList = new ArrayList<>();
            for (int j = 0; j < cityList.size(); j++) {
                // 地区
                List<CityInfo> areaList = dbManager.getArea(cityList.get(j).getId());
                if (areaList.size() == 0) {
                    // Same placeholder for a city with no areas, so every [i][j] slot has at least
                    // one entry for the third column.
                    areaList.add(new CityInfo("-1", ""));
                }
                cityAreaList.add(areaList);
            }
            // Appended in province order so index i here matches mProvinceItems and mCityItems.
            mAreaItems.add(cityAreaList);
        }
    }

    /**
     * 条目选择器
     *
     * @param context
     * @param optionsSelectListener
     */
    public void showAddress(Context context, OptionsPickerView.OnOptionsSelectListener optionsSelectListener) {
        showAddress(context, 0, 0, 0, optionsSelectListener);
    }

    /**
     * 条目选择器
     *
     * @param context
     * @param option1 默认选中项
     * @param option2 默认选中项
     * @param option3 默认选中项
     * @param optionsSelectListener
     */
    public void showAddress(Context context, int option1, int option2, int option3, OptionsPickerView.OnOptionsSelectListener optionsSelectListener) {
        // Uses the cached lists as they stand; without a prior initAddress call they are null.
        OptionsPickerView pvOptions = new OptionsPickerView.Builder(context, optionsSelectListener)
                .build();
        pvOptions.setPicker(mProvinceItems, mCityItems, mAreaItems);
        // Indexes are for the province, city and area columns, each counted from 0. The
        // no-selection overload passes 0, 0, 0.
        pvOptions.setSelectOptions(option1, option2, option3);
        pvOptions.show();
    }

    /**
     * @return 省份
     */
    public List<CityInfo> getProvinces() {
        // Returns the cached list itself, not a copy, so a caller's changes show up in later
        // pickers.
        return mProvinceItems;
    }

    /**
     * @return 城市
     */
    public List<List<CityInfo>> getCitys() {
        return mCityItems;
    }

    /**
     * @return 地区
     */
    public List<List<List<CityInfo>>> getArea() {
        return mAreaItems;
    }


    /**
     * 条目选择器
     */
    private List<RegionInfo> mProvinceRegions;
    /**
     * Same index layout as mCityItems, filled by initRegions.
     */
    private List<List<RegionInfo>> mCityRegions;
    private List<List<List<RegionInfo>>> mAreaRegions;

    /**
     * 条目选择器初始化
     *
     * @param ctx
     */
    public void initRegions(Context ctx) {
        // Builds the tree the same way as initAddress, but from RegionDBManager. Ids are ints read
        // from the id field, and the placeholder id is -1.
        RegionDBManager dbManager = RegionDBManager.getInstance(ctx.getApplicationContext());
        // 省份
        mProvinceRegions = dbManager.getProvince();
        mCityRegions = new ArrayList<>();
        mAreaRegions = new ArrayList<>();
        for (int i = 0; i < mProvinceRegions.size(); i++) {
            // 城市
            List<RegionInfo> cityList = dbManager.getCityByProvinceId(mProvinceRegions.get(i).id);
            if (cityList.size() == 0) {
                cityList.add(new RegionInfo(-1, ""));
            }
            mCityRegions.add(cityList);
            List<List<RegionInfo>> cityAreaList = new ArrayList<>();
            for (int j = 0; j < cityList.size(); j++) {
                // 地区
                List<RegionInfo> areaList = dbManager.getAreaByCityId(cityList.get(j).id);
                if (areaList.size() == 0) {
                    areaList.add(new RegionInfo(-1, ""));
                }
                cityAreaList.add(areaList);
            }
            mAreaRegions.add(cityAreaList);
        }
    }

    /**
     * 条目选择器
     *
     * @param context
     * @param optionsSelectListener
     */
    public void showRegions(Context context, OptionsPickerView.OnOptionsSelectListener optionsSelectListener) {
        showRegions(context, 0, 0, 0, optionsSelectListener);
    }

    /**
     * 条目选择器
     *
     * @param context
     * @param option1 默认选中项
     * @param option2 默认选中项
     * @param option3 默认选中项
     * @param optionsSelectListener
     */
    public void showRegions(Context context, int option1, int option2, int option3, OptionsPickerView.OnOptionsSelectListener optionsSelectListener) {
        OptionsPickerView pvOptions = new OptionsPickerView.Builder(context, optionsSelectListener)
                .build();
        // Passes the three cached lists as they are; they are null if initRegions has not run.
        pvOptions.setPicker(mProvinceRegions, mCityRegions, mAreaRegions);
        pvOptions.setSelectOptions(option1, option2, option3);
        pvOptions.show();
    }

    /**
     * @return 省份
     */
    public List<RegionInfo> getProvinceRegions() {
        return mProvinceRegions;
    }

    /**
     * @return 城市
     */
    public List<List<RegionInfo>> getCityRegions() {
        return mCityRegions;
    }

    /**
     * @return 地区
     */
    public List<List<List<RegionInfo>>> getAreaRegions() {
        // Returns the cached nested list itself, so it shares state with later showRegions calls.
        return mAreaRegions;
    }
}
