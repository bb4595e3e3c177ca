/*
 * Pluggable filter: seeded through setBuffer, then filters input into output.
 */
package com.quanonix.atparser;

import java.util.ArrayList;

public abstract interface TextFilter
{

	public abstract void setBuffer(StringBuffer buffer);

	public abstract boolean filter(StringBuffer input, ArrayList output);
};
