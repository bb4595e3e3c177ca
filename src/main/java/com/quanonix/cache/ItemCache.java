package com.quanonix.cache;

import java.util.ArrayList;

/** Items kept while one module runs; DmiHandler empties it before and after each module. */
public class ItemCache {
    public static final ArrayList<Object> items = new ArrayList<Object>();
}
