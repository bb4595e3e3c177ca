/*
 * Contract for a processor that works on an ItemArray of records and returns a boolean result.
 */
package com.quanonix.atparser;

import com.quanonix.publicobj.ItemArray;

public interface CIRecsProcType {
	public boolean proc_records(ItemArray recs);
};
