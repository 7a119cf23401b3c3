/*
 * Named data holder: name and location default to empty, and data to null.
 */
package com.galsaza.model;

public class Payload {
    public String name = "";

    public String location = "";

    public byte[] data;
}
