package com.velreren.qyreact.utils;

/**
 * One downloadable item: its id, where to get it, a description and a name.
 */
public class PriorityItem {
    public String id;
    public String path;
    public String description;
    public String name;
}
