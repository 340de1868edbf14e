/*
 * Read-only holder for one region row: a string id, a display name and an optional initial used
 * for sorting.
 */
package com.garvalio.baseframe.region;

/**
 * 省、市、区
 */
public class CityInfo {
    private String id;
    private String name;
    private String initial;//城市拼音首字母

    public CityInfo(String id, String name) {
        // Leaves the initial null.
        this(id, name, null);
    }

    public CityInfo(String id, String name, String initial) {
        this.id = id;
        this.name = name;
        this.initial = initial;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getInitial() {
        return initial;
    }

    @Override
    public String toString() {
        // Returning the name lets list adapters that call toString show the region directly.
        return name;
    }
}
