/*
 * Empty package-private class with no members or behavior.
 */
package com.htc.lib1.cc.widget;

class QuickTips$1 {
}
