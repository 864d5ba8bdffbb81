/*
 * Joins several child adapters into one list, with a header row before each section. Each section
 * spans its child's count plus one positions. getItem, getItemViewType, getView and
 * removeImageView walk the sections, subtracting each section's span until the position falls
 * inside one. View type 0 is used for headers, and each child's types follow in consecutive
 * ranges; subclasses build header views through getHeaderView.
 */
package com.fenrodex.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;

import com.fenrodex.adapter.helper.TableSection;

import java.util.ArrayList;
import java.util.List;

public abstract class SectionedAdapter extends BaseAdapter {
	/**
	 * Children's view types are shifted to start at 1, so they never collide with this header
	 * type.
	 */
	private static int TYPE_SECTION_HEADER = 0;
	private List<TableSection> tableSections;

	public SectionedAdapter() {
		this.tableSections = new ArrayList<TableSection>(1);
	}

	public void addSection(String caption, Adapter adapter) {
		this.tableSections.add(new TableSection(caption, adapter));
	}

	@Override
	public Object getItem(int position) {
		// With sections of 2 and 3 items, positions 0–2 cover header A and its items, and
		// positions 3–6 cover header B and its items. Position 4 drops to 1 after subtracting 3,
		// which returns B's item 0. Positions past the end return null.
		for (TableSection tableSection : tableSections) {
			if (position == 0)
				return tableSection;
			int size = tableSection.getAdapter().getCount() + 1;
			if (position < size)
				return tableSection.getAdapter().getItem(position - 1);
			position -= size;
		}
		return null;
	}

	@Override
	public int getCount() {
		int total = 0;
		for (TableSection tableSection : tableSections)
			total += tableSection.getAdapter().getCount() + 1;
		return total;
	}

	@Override
	public int getViewTypeCount() {
		// One header type plus the sum of every child's type count; for children with 2 and 1
		// types, that gives 4.
		int total = 1;
		for (TableSection tableSection : tableSections)
			total += tableSection.getAdapter().getViewTypeCount();
		return total;
	}

	@Override
	public int getItemViewType(int position) {
		// For children with 2 and 1 types, the first child's types map to 1–2 and the second's to
		// 3.
		int type = 1;
		for (TableSection tableSection : tableSections) {
			if (position == 0)
				return TYPE_SECTION_HEADER;
			int size = tableSection.getAdapter().getCount() + 1;
			if (position < size)
				return type + tableSection.getAdapter().getItemViewType(position - 1);
			position -= size;
			type += tableSection.getAdapter().getViewTypeCount();
		}
		return -1;
	}

	public boolean areAllItemsSelectable() {
		return false;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return getItemViewType(position) != TYPE_SECTION_HEADER;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// sectionnum is the zero-based section index passed to getHeaderView along with the
		// caption.
		int sectionnum = 0;
		for (TableSection tableSection : tableSections) {
			if (position == 0)
				return getHeaderView(tableSection.getCaption(), sectionnum, convertView, parent);
			int size = tableSection.getAdapter().getCount() + 1;
			if (position < size)
				return tableSection.getAdapter().getView(position - 1, convertView, parent);
			position -= size;
			sectionnum++;
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public void removeImageView(int position, View view){
		// count holds the end position of the sections already passed; the first section whose end
		// exceeds position receives the view, but only if its child is a BaseModelAdapter.
		int count = 0;
		for (TableSection tableSection : tableSections) {
			int size = tableSection.getAdapter().getCount() + 1 + count;
			if (position < size){
				if (tableSection.getAdapter() instanceof BaseModelAdapter)
					((BaseModelAdapter) tableSection.getAdapter()).removeWebImageView(view);
				break;
			}
			count = size;
		}

	}
	
    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
		// Each child is also notified, which requires every child adapter to be a BaseAdapter for
		// this cast.
		for (TableSection tableSection : tableSections)
			((BaseAdapter)tableSection.getAdapter()).notifyDataSetChanged();
    }

	protected abstract View getHeaderView(String caption, int index, View convertView,ViewGroup parent);
}
