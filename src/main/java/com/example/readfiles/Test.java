/*
 * Declares a class whose main method takes arguments and does nothing.
 */
package com.example.readfiles;

public class Test {
    public static void main(String[] args) {
    }
}
