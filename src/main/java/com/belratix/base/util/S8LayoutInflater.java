/*
 * LayoutInflater wrapper whose cloned platform inflater carries a Factory. The factory builds a
 * fixed set of view classes itself, then applies background and src attributes from a custom
 * namespace through S8Bitmap. getInflater clones the system inflater, installs the shared factory
 * and wraps it, and inflate and cloneInContext delegate to that clone. Tags missing from the table
 * make the factory return null, so the platform inflater creates those views normally.
 */
package com.belratix.base.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.belratix.base.view.S8ImageButton;
import com.belratix.base.view.S8ImageView;

import java.lang.reflect.Constructor;
import java.util.HashMap;

public class S8LayoutInflater extends LayoutInflater {
	/**
	 * Namespace URI under which the custom background and src attributes are read.
	 */
	public static final String storm8ns = "http://schemas.belratix.com";
	public static final String backgroundAttr = "background";
	public static final String srcAttr = "src";

	public static S8LayoutInflater getInflater(Context context) {
		LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Cloned because a platform inflater accepts setFactory only once, and the system one is
		// shared.
		li = li.cloneInContext(context);
		li.setFactory(s8LayoutInflaterFactory);
		return new S8LayoutInflater(li);
	}

	/**
	 * Inflation is handed to the cloned platform inflater, which holds the factory.
	 */
	private final LayoutInflater inflater;

	private S8LayoutInflater(LayoutInflater inflater) {
		super(inflater, inflater.getContext());
		this.inflater = inflater;
	}

	@Override
	public LayoutInflater cloneInContext(Context newContext) {
		// Platform cloning copies the factory, so the new wrapper keeps the custom view handling.
		return new S8LayoutInflater(inflater.cloneInContext(newContext));
	}

	@Override
	public View inflate(int resource, ViewGroup root, boolean attachToRoot) {
		// Inflation goes to the wrapped clone, where the factory set in getInflater applies.
		return inflater.inflate(resource, root, attachToRoot);
	}

	static S8LayoutInflaterFactory s8LayoutInflaterFactory = new S8LayoutInflaterFactory(); 

	static class S8LayoutInflaterFactory implements LayoutInflater.Factory {
		/**
		 * Tag name to its (Context, AttributeSet) constructor. The custom views are listed under
		 * both full and short names, platform views under short names only. If one lookup throws,
		 * the entries after it are left out, and those tags fall back to default inflation.
		 */
		private static HashMap<String, Constructor<?>> viewConstructors = new HashMap<String, Constructor<?>>();
		static {
			Class<?>[] parametersTypes = {
				Context.class, 
				AttributeSet.class
			};

			try {
				viewConstructors.put("com.belratix.base.view.S8ImageView", S8ImageView.class.getConstructor(parametersTypes));				
				viewConstructors.put("S8ImageView", S8ImageView.class.getConstructor(parametersTypes));				
				viewConstructors.put("com.belratix.base.view.S8ImageButton", S8ImageButton.class.getConstructor(parametersTypes));				
				viewConstructors.put("S8ImageButton", S8ImageButton.class.getConstructor(parametersTypes));				
				viewConstructors.put("ImageView", ImageView.class.getConstructor(parametersTypes));				
				viewConstructors.put("ImageButton", ImageButton.class.getConstructor(parametersTypes));				
				viewConstructors.put("Button", Button.class.getConstructor(parametersTypes));				
				viewConstructors.put("RelativeLayout", RelativeLayout.class.getConstructor(parametersTypes));				
				viewConstructors.put("View", View.class.getConstructor(parametersTypes));				
			} catch (Exception e) {

			}		
		}
		@Override
		public View onCreateView(String name, Context context, AttributeSet attrs) {
			// An unlisted tag returns null so the platform inflater handles it.
			Constructor<?> cons = viewConstructors.get(name);

			if (cons == null) {
				return null;
			}

			View v = null;
			try {
				v = (View)cons.newInstance(context, attrs);
			} catch (Exception e) {
				// Nothing
			}

			if (v == null)
				return null;

			// 0 means the attribute is absent. This runs after the constructor, so it replaces any
			// background the standard attributes already set.
			int background = attrs.getAttributeResourceValue(storm8ns, backgroundAttr, 0);
			if (background != 0) {
				S8Bitmap.setBackgroundResource(v, background);
			}

			// src applies only to ImageView and its subclasses, such as ImageButton.
			if (v instanceof ImageView) {
				int src = attrs.getAttributeResourceValue(storm8ns, srcAttr, 0);
				if (src != 0) {
					S8Bitmap.setImageResource((ImageView)v, src);
				}					
			}

			return v;
		}
	}
}
