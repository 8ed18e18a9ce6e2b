/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.kk.kkyuwen.activity;

class BookCatalogEmptyPlaceholder {
}
