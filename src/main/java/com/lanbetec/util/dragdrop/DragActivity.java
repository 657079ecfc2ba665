package com.lanbetec.util.dragdrop;

import com.lanbetec.ssb.options4.OptionsMixMyBar;

/**
 * The mix editor under the name the second "mix my bar" row of the advanced options opens.
 */
public class DragActivity extends OptionsMixMyBar {
}
