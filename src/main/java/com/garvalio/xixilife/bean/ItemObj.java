/*
 * Serves as the shared base of most beans here, giving them an id, a name, an untyped value and a
 * selection flag, with constructors that set different subsets of these.
 */
package com.garvalio.xixilife.bean;

import java.io.Serializable;

/**
 * 项目对象
 */
public class ItemObj implements Serializable {
    public int id;
    public String name;
    /**
     * Because the class is Serializable, any object stored here must also be serializable, or Java
     * serialization of the item throws NotSerializableException.
     */
    public Object value;
    /**
     * check starts false unless a constructor sets it; MessageFragment toggles it when an
     * order-message row is tapped.
     */
    public boolean check;


    /**
     * JSON-parsing subclasses reach this constructor implicitly, so id is 0 and name is null until
     * their parseJson runs.
     */
    public ItemObj() {
        super();
    }

    public ItemObj(String name) {
        super();
        this.name = name;
    }

    public ItemObj(int id, String name) {
        super();
        this.id = id;
        this.name = name;
    }

    public ItemObj(String name, Object value) {
        super();
        this.name = name;
        this.value = value;
    }

    public ItemObj(int id, String name, Object value) {
        super();
        this.id = id;
        this.name = name;
        this.value = value;
    }

    public ItemObj(int id, String name, Object value, boolean check) {
        super();
        this.id = id;
        this.name = name;
        this.value = value;
        this.check = check;
    }

    public ItemObj(int id, String name, boolean check) {
        super();
        this.id = id;
        this.name = name;
        this.check = check;
    }

    public ItemObj(int id, boolean check) {
        super();
        this.id = id;
        this.check = check;
    }
}
