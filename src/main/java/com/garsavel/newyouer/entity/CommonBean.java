package com.garsavel.newyouer.entity;

/** An id and a name from the platform's lists (grades, publishers). */
public class CommonBean {
    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
