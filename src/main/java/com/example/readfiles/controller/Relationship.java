/*
 * A map that keeps every key a JSON reader puts in it, in order; setSqlText adds the sqlText key,
 * or replaces its value if it is already there.
 */
package com.example.readfiles.controller;

import java.util.LinkedHashMap;

/**
 * One relationship of the dataset file; it keeps every field it is read with, in order.
 */
public class Relationship extends LinkedHashMap<String, Object> {
    public void setSqlText(String sqlText) {
        put("sqlText", sqlText);
    }
}
