/*
 * Takes GroundFeatureManagerBase unchanged for this app, with no added members.
 */
package com.belratix.app.model;

import com.belratix.dolphin.model.GroundFeatureManagerBase;

public class GroundFeatureManager extends GroundFeatureManagerBase {
}
