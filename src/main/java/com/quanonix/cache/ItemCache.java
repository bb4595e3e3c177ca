package com.quanonix.cache;

import java.util.ArrayList;

/** Records held in memory during one transfer; cleared before and after each task. */
public class ItemCache {
	public static ArrayList items = new ArrayList();
}
