/*
 * A bean that a JSON reader binds the top-level relationships array to; the list is null until
 * setRelationships runs.
 */
package com.example.readfiles.controller;

import java.util.List;

/**
 * The dataset file of Test2: an object with a relationships array.
 */
public class Relationships {
    private List<Relationship> relationships;

    public List<Relationship> getRelationships() {
        return relationships;
    }

    public void setRelationships(List<Relationship> relationships) {
        this.relationships = relationships;
    }
}
