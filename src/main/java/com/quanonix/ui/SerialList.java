/*
 * Set of unique strings that is serializable; it adds nothing to HashSet.
 */
package com.quanonix.ui;

import java.io.Serializable;
import java.util.HashSet;

class SerialList extends HashSet<String> implements Serializable {
}
