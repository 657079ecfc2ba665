package com.lanbetec.ssb;

/**
 * The bar's background holder. StatusBarView keeps a field of it and uses no member.
 */
public class FixedSizeDrawable {
}
