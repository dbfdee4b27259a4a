/*
 * Uses MessageCenterActivityBase as it stands, adding no members of its own.
 */
package com.belratix.app.activity;

import com.belratix.dolphin.activity.MessageCenterActivityBase;

public class MessageCenterActivity extends MessageCenterActivityBase {
}
