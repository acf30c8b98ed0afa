package com.zenverex.bigeyes.models.entitys;

import java.io.Serializable;

/**
 * One choice of a list filter; an empty id stands for "all".
 */
public class Filter implements Serializable {

    private String id;
    private String name;

    public Filter(String name) {
        this.name = name;
        this.id = "";
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
