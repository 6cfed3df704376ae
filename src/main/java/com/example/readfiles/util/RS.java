/*
 * A one-field body that a JSON writer renders as {"result":"1"} or {"result":"0"}.
 */
package com.example.readfiles.util;

/**
 * Body of /save_alation: "1" when the row was saved, "0" when it was not.
 */
public class RS {
    private final String result;

    public RS(String result) {
        this.result = result;
    }

    public String getResult() {
        return result;
    }
}
