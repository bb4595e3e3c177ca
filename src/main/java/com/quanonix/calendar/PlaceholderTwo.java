/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.quanonix.calendar;

class PlaceholderTwo {
}
