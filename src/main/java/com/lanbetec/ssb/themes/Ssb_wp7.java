/*
 * Ssb_wp7 overrides no icon getter, so it shows Theme's base images.
 */
package com.lanbetec.ssb.themes;

public class Ssb_wp7 extends Theme {
}
