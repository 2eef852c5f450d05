/*
 * An empty constants interface; it declares no members.
 */
package com.torlarel.constants;

public interface AppConstants {
}
