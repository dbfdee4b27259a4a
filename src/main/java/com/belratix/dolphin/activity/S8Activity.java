/*
 * Uses S8ActivityBase as it stands, adding no members of its own.
 */
package com.belratix.dolphin.activity;

import com.belratix.base.activity.S8ActivityBase;

public class S8Activity extends S8ActivityBase {
}
