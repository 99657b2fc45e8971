/*
 * Plain mutable holder for a nullable id, name and count, filled either through the three-argument
 * constructor or through setters. Each field stays null until it is set.
 */
package com.lanrolin.db;

public class BaseRecord {
    private Long id;
    private String name;
    private Integer count;

    public BaseRecord() {
    }

    public BaseRecord(Long id, String name, Integer count) {
        this.id = id;
        this.name = name;
        this.count = count;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getCount() {
        return count;
    }

    public void setCount(Integer count) {
        this.count = count;
    }

}
