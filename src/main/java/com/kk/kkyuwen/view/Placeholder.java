/*
 * An empty class with no members and no behavior.
 */
package com.kk.kkyuwen.view;

class Placeholder {
    
}
