/*
 * Mutable pair of integer id and name; toString gives the name so list widgets display it.
 */
package com.garvalio.baseframe.region;

/**
 * 省、市、区
 */
public class RegionInfo {
    public int id;
    public String name;

    public RegionInfo(int id, String name) {
        this.id = id;
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
