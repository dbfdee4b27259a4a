/*
 * Numeric keypad that builds a non-negative amount key by key, shows it formatted in a text field
 * and notifies registered listeners. Each digit key passes its tag to numberButtonPressed, which
 * appends the digit or, for tags of 10 and up, two zeros, then rejects results above maxAllowed.
 * The delete key drops the last digit. setAmount and reset change the amount and text without
 * notifying listeners.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.base.util.ResourceHelper;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.base.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class KeypadView extends FrameLayout {
	public interface KeypadValueChangedListener {
		void onValueChanged(long value);
	}
	
	protected TextView amountTextField;
	/**
	 * Listeners are called in order of registration after each accepted key press or delete, but
	 * not from setAmount or reset.
	 */
	protected List<KeypadValueChangedListener> valueChangeListeners = new ArrayList<KeypadValueChangedListener>();
	/**
	 * Upper bound for the amount; a key press that would exceed it is ignored.
	 */
	public long maxAllowed = 100000000000000L;
	public long amount;
	
	public void addValueChangeListener(KeypadValueChangedListener val) {
		valueChangeListeners.add(val);
	}
	
	public void deleteButtonPressed(View sender) {
		// Integer division drops the last digit, e.g. 1234 becomes 123, and 0 stays 0.
		amount /= 10;
		amountTextField.setText(StringUtil.stringWithAmount(amount));
		notifyValueChangeListener();
	}
	
	protected void init() {
		S8LayoutInflater.getInflater(getContext()).inflate(ResourceHelper.getLayout("keypad_view"), this, true);
		amountTextField = (TextView)findViewById(R.id.amount_text_field);
		
		OnClickListener onClickListener = new OnClickListener() {
			@Override
			public void onClick(View view) {
				KeypadView.this.numberButtonPressed(view);
			}
		};
		
		// Eleven keys are wired, and all of them share the same listener; the digit value comes
		// from each view's tag, not from its id.
		int[] numberKeys = new int[] {
			ResourceHelper.getId("button0"),
			ResourceHelper.getId("button1"),
			ResourceHelper.getId("button2"),
			ResourceHelper.getId("button3"),
			ResourceHelper.getId("button4"),
			ResourceHelper.getId("button5"),
			ResourceHelper.getId("button6"),
			ResourceHelper.getId("button7"),
			ResourceHelper.getId("button8"),
			ResourceHelper.getId("button9"),
			ResourceHelper.getId("button00")
		};
		for (int button : numberKeys) {
			View key = findViewById(button);
			key.setOnClickListener(onClickListener);
		}
		
		View backspaceButton = findViewById(R.id.delete_button);
		backspaceButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				KeypadView.this.deleteButtonPressed(view);
			}
		});
	}
	
	protected void notifyValueChangeListener() {
		for (KeypadValueChangedListener val : valueChangeListeners) {
			val.onValueChanged(amount);
		}
	}
	
	public void numberButtonPressed(View sender) {
		// The tag must parse as an integer or this throws. Values below 10 append one digit, and
		// values of 10 or more are handled as the double-zero key.
		int number = Integer.valueOf(sender.getTag().toString());
		// no leading zeros: neither "0" nor "00" may start the amount
		if (amount <= 0 && (number <= 0 || number >= 10)) return;
		
		// Example: amount 12 with digit 5 gives 125, while the double-zero key gives 12 × 10 × 10
		// = 1200.
		long newAmount = amount * 10;
		if (number < 10)
			newAmount += number;
		else
			newAmount *= 10;
		
		// A rejected press leaves the amount, the text and the listeners untouched. The negative
		// check catches a long overflow that wraps around.
		if (newAmount > maxAllowed || newAmount < 0)
			return;
		
		amount = newAmount;
		amountTextField.setText(StringUtil.stringWithAmount(amount));
		notifyValueChangeListener();
	}
	
	public void reset() {
		amount = 0;
		// Writes a literal "0" instead of the formatted amount and does not notify listeners.
		amountTextField.setText("0");
	}
	
	public void setAmount(long amount) {
		// Negative input is clamped to 0. There is no maxAllowed check here, and listeners are not
		// notified.
		if (amount < 0)
			amount = 0;
		this.amount = amount;
		amountTextField.setText(StringUtil.stringWithAmount(amount));
	}

	public KeypadView(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		// Both constructors run init, so the layout is inflated and the keys are wired before any
		// method that touches amountTextField.
		init();
	}
	
	public KeypadView(Context context) {
		super(context);
		init();
	}
}
