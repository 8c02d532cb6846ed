/*
 * Declares one boolean method, onBackPressed, for classes to implement.
 */
package com.talletia.ai.speak.main.interf;

public interface BackInterface {
    public boolean onBackPressed();
}
