/*
 * Only forwards the context to KarmaRowViewBase; all behaviour comes from there.
 */
package com.belratix.app.view;

import android.content.Context;

import com.belratix.dolphin.view.KarmaRowViewBase;

public class KarmaRowView extends KarmaRowViewBase {

	public KarmaRowView(Context context) {
		super(context);
	}
}
