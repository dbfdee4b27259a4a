/*
 * Asks whether to sell a cell's item, showing its selling price in coins. Yes dismisses the dialog
 * and passes the cell to the game activity's confirmedSellCell; no only dismisses.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.app.model.Cell;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.base.view.DialogView;

public class ConfirmSellDialogView extends DialogView {

	TextView text;
	Cell cell;
	
	public ConfirmSellDialogView(Context context, Cell cell) {
		super(context);
		LayoutInflater inflater = S8LayoutInflater.getInflater(this.getContext());
		inflater.inflate(R.layout.confirm_sell_dialog_view, this, true);
		this.text = (TextView) this.findViewById(R.id.TextView01); 
		if (this.text != null){
			// The text is built from the constructor argument, since init has not yet stored cell
			// at this point.
			this.text.setText("Are you sure you want to sell this item for " + cell.getItem().sellingPrice + " coins?");
		}
		
		this.findViewById(R.id.yes_button).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				confirmYesButtonTapped();
			}
		});
		this.findViewById(R.id.no_button).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				confirmNoButtonTapped();
			}
		});
		
		// The field is set before any click can reach confirmYesButtonTapped.
		init(cell);
	}

	void confirmNoButtonTapped(){
		dismiss();
	}
	
	void confirmYesButtonTapped(){
		dismiss();
		
		CallCenter.getGameActivity().confirmedSellCell(cell);
	}
	
	public void init(Cell cell){
		this.cell = cell;
	}

}
