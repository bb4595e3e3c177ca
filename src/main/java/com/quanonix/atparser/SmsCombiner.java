/*
 * Combiners rewrite a FieldSetList in place; interface field buffer is static and shared.
 */
package com.quanonix.atparser;

import java.util.ArrayList;

import com.quanonix.data.FieldSetList;

public interface SmsCombiner
{
	ArrayList buffer = new ArrayList();

	abstract boolean combine(FieldSetList itemList);


}
