/*
 * Ssb_touchwiz overrides no icon getter, so it shows Theme's base images.
 */
package com.lanbetec.ssb.themes;

public class Ssb_touchwiz extends Theme {
}
