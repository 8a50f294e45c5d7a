// Stand-in for the Facebook SDK: here only a field type.
package com.facebook;

public abstract class ProfileTracker {
}
