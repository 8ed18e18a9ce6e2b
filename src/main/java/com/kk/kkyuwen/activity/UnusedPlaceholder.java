/*
 * Package-private class with no fields, constructors or methods declared.
 */
package com.kk.kkyuwen.activity;

class UnusedPlaceholder {
}
