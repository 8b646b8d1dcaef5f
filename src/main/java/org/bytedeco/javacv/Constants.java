/*
 * Shared integer codes for three resolution levels, from low (0) to high (2).
 */
package org.bytedeco.javacv;

public interface Constants {
    int RESOLUTION_LOW_VALUE = 0;
    int RESOLUTION_MEDIUM_VALUE = 1;
    int RESOLUTION_HIGH_VALUE = 2;
}
