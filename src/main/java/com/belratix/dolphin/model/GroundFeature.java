/*
 * Builds a Ground lazily from two serialized strings. The setters store the text and clear
 * isReady, and the next ground() or prepare() call parses it with
 * GroundBase.deserializeGroundTiles and attaches parentBoard.
 */
package com.belratix.dolphin.model;

import com.belratix.app.model.Board;
import com.belratix.app.model.Ground;

public class GroundFeature implements BoardFeature {

    private Board parentBoard;
    private Ground ground;
    private String serializedGroundTiles;
    private String serializedBlockExpandedGroundTiles;
    private boolean isReady;

    /**
     * Leaves parentBoard null, and that null is what a prepared ground receives as its parent.
     */
    public GroundFeature() {
    }

    public GroundFeature(Board parentBoard) {
        this.parentBoard = parentBoard;
    }

    public void clearAssociatedView() {
        if (ground() != null) {
            ground().clearAssociatedView();
        }
    }

    public Ground ground() {
        prepare();
        return ground;
    }

    public void prepare() {
        if (!isReady) {
            // The flag is set before parsing, so a null result, or an exception during parsing, is
            // not retried until a setter clears the flag again.
            isReady = true;
            ground = GroundBase.deserializeGroundTiles(serializedGroundTiles, serializedBlockExpandedGroundTiles);
            if (ground != null) {
                ground.setParentBoard(parentBoard);
            }
        }
    }

    public void refreshView() {
        if (ground() != null) {
            ground().refreshView();
        }
    }

    public void setSerializedBlockExpandedGroundTiles(String newSerializedBlockExpandedGroundTiles) {
        serializedBlockExpandedGroundTiles = newSerializedBlockExpandedGroundTiles;
        isReady = false;
    }

    public void setSerializedGroundTiles(String newSerializedGroundTiles) {
        serializedGroundTiles = newSerializedGroundTiles;
        isReady = false;
    }

}
