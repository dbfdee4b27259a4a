/*
 * Takes GroundBase unchanged as the app's ground model, adding no members.
 */
package com.belratix.app.model;

import com.belratix.dolphin.model.GroundBase;

public class Ground extends GroundBase {
}
