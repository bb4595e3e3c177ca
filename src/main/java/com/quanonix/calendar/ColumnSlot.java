/*
 * Groups an index and a length with the PhonebookWriter that created it.
 */
package com.quanonix.calendar;

class ColumnSlot {

    final PhonebookWriter owner;
    int index;
    int length;

    ColumnSlot(PhonebookWriter phonebookWriter) {
        owner = phonebookWriter;
    }
}
