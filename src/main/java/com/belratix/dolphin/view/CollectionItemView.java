/*
 * An ensemble item cell that inflates its own collection layout and writes its stored count into
 * the inventory label.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.util.AttributeSet;

import com.belratix.base.util.ResourceHelper;

public class CollectionItemView extends EnsembleItemView{

    public CollectionItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CollectionItemView(Context context) {
        super(context);
    }

    public int getLayout(){
        return ResourceHelper.getLayout("collection_item_view");
    }

	public void setNumberInStorage(int anInt){
        super.setNumberInStorage(anInt);
        // The label shows the superclass's numberInStorage field after the super call, not the
        // argument itself.
        this.itemInventoryLabel.setText(Integer.toString(super.numberInStorage));
    }
}
