/*
 * Models a school as a tree node: id and name go to ItemObj, and childList holds nested School
 * entries and is null until setChildList is called.
 */
package com.garvalio.xixilife.bean;

import java.util.List;

/**
 * 学校对象
 */
public class School extends ItemObj {
    private List<School> childList;

    public School(int id, String name) {
        super(id, name);
    }

    public List<School> getChildList() {
        return childList;
    }

    public void setChildList(List<School> childList) {
        this.childList = childList;
    }
}
