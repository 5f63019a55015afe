/*
 * Serializable holder for a company's Long id and name. Both are null after the no-argument
 * constructor and are set through the other constructor or the setters.
 */
package com.green.dao;

import java.io.Serializable;

/**
 * Company record (id and name).
 */
public class Company implements Serializable {

    private Long id;
    private String name;

    public Company() {
    }

    public Company(Long id, String name) {
        this.id = id;
        this.name = name;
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
}
