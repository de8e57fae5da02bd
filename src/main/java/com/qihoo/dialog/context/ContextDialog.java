/*
 * Shows a day- or night-themed context menu of icon-and-title items in six fixed slots, two rows
 * of three. Callers chain addItem and setListener, then call show, which binds items to slots,
 * reveals the second row when needed and applies theme colours. Each slot carries its own index as
 * a tag. ItemClickListener maps that index back to an item, reports it and dismisses the dialog. A
 * tap on the root view dismisses the dialog without any selection.
 */
package com.qihoo.dialog.context;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo360.reader.AppSettings;
import com.qihoo360.reader.R;

import java.util.ArrayList;

public class ContextDialog extends Dialog {
	public static String TAG = ContextDialog.class.getSimpleName();
	/**
	 * Matches the six slot views fetched in initViews. addItem does not limit the count, so
	 * callers must add at most six items.
	 */
	private static int MAX_ITEMS = 6;
	private Context context;
	/**
	 * Items in insertion order; ItemClickListener reads this list directly to resolve a click.
	 */
	ArrayList items = new ArrayList(MAX_ITEMS);
	ItemSelectListener listener;
	private View[] itemViews = new View[MAX_ITEMS];
	private View.OnClickListener itemClickListener = new ItemClickListener(this);

	public ContextDialog(Context context) {
		super(context, R.style.share_dialog);
		this.context = context;
		initViews();
	}

	private void bindItem(ItemData item, View convertView) {
		// An iconRes of -1 leaves the icon view untouched, giving a title-only item.
		if (-1 != item.iconRes)
			((ImageView) convertView.findViewById(R.id.icon))
					.setBackgroundResource(item.iconRes);
		((TextView) convertView.findViewById(R.id.title)).setText(item.titleRes);
		((TextView) convertView.findViewById(R.id.title))
				.setTextColor(AppSettings.isNightMode() ? R.color.rd_night_text
						: R.color.rd_black);
		// Only slots that receive an item are made visible here.
		convertView.setVisibility(View.VISIBLE);
	}

	private void initViews() {
		setCanceledOnTouchOutside(true);
		setContentView(R.layout.custom_context_dialog_new);

		itemViews[0] = findViewById(R.id.item0);
		itemViews[1] = findViewById(R.id.item1);
		itemViews[2] = findViewById(R.id.item2);
		itemViews[3] = findViewById(R.id.item3);
		itemViews[4] = findViewById(R.id.item4);
		itemViews[5] = findViewById(R.id.item5);

		for (int i = 0; i < itemViews.length; i++) {
			itemViews[i].setOnClickListener(itemClickListener);
			// The tag is the slot index, not the item index; the two differ when four or five
			// items skip slot 2.
			itemViews[i].setTag(Integer.valueOf(i));
		}

		final DismissClickListener listener = new DismissClickListener(this);
		// A tap on the root view closes the dialog without reporting a selection to the listener.
		findViewById(R.id.dialog_root).setOnClickListener(listener);
	}

	private void populateItems() {
		// with four or five items the third view of the first row stays empty
		if (4 == items.size()) {
			bindItem((ItemData) items.get(0), itemViews[0]);
			bindItem((ItemData) items.get(1), itemViews[1]);
			bindItem((ItemData) items.get(2), itemViews[3]);
			bindItem((ItemData) items.get(3), itemViews[4]);
		} else if (5 == items.size()) {
			bindItem((ItemData) items.get(0), itemViews[0]);
			bindItem((ItemData) items.get(1), itemViews[1]);
			bindItem((ItemData) items.get(2), itemViews[3]);
			bindItem((ItemData) items.get(3), itemViews[4]);
			bindItem((ItemData) items.get(4), itemViews[5]);
		} else {
			for (int i = 0; i < items.size(); i++)
				bindItem((ItemData) items.get(i), itemViews[i]);
		}
		// Example: with five items, slots 0, 1, 3, 4 and 5 are filled, so the second row and its
		// separator must be shown.
		if (items.size() > 3) {
			findViewById(R.id.seperator).setVisibility(View.VISIBLE);
			findViewById(R.id.row2).setVisibility(View.VISIBLE);
		}

		// Runs after binding, so the title colour set here replaces the one bindItem set.
		applyTheme();
	}

	public ContextDialog addItem(int titleRes, int iconRes, Object data) {
		ItemData item = new ItemData();
		item.titleRes = titleRes;
		item.iconRes = iconRes;
		item.data = data;
		items.add(item);

		return this;
	}

	public ContextDialog setListener(ItemSelectListener listener) {
		this.listener = listener;

		return this;
	}

	public void applyTheme() {
		View dialogMenu = findViewById(R.id.dialog_menu);
		if (dialogMenu != null) {
			final boolean isNightMode = AppSettings.isNightMode();
			final Resources res = this.context.getResources();
			final int bgColor = res.getColor(isNightMode ? R.color.rd_night_bg
					: R.color.rd_ivory);
			dialogMenu.setBackgroundColor(bgColor);

			if (itemViews != null && itemViews.length != 0) {
				final int textColor = res
						.getColor(isNightMode ? R.color.rd_article_cell_title_unread_night
								: R.color.rd_black);
				for (int i = 0; i < itemViews.length; i++) {
					final View title = itemViews[i].findViewById(R.id.title);
					if (title != null && title instanceof TextView) {
						((TextView) title).setTextColor(textColor);
					}
					itemViews[i]
							.setBackgroundResource(isNightMode ? R.drawable.rd_pressable_item_nightly
									: R.drawable.rd_pressable_item);
				}
			}
		}
	}

	@Override
	public void show() {
		// With no items, nothing is bound and the dialog stays hidden. populateItems runs on every
		// show, so items added between shows appear the next time.
		if (items.size() != 0) {
			populateItems();
			super.show();
		}
	}
}
