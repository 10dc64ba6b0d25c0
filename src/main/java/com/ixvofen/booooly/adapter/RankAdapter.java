/*
 * Fills each leaderboard row from the NextRankLB at that list position. It reuses the recycled row
 * view when the ListView offers one, and inflates rank_row otherwise.
 */
package com.ixvofen.booooly.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ixvofen.booooly.xi.R;
import com.ixvofen.nextrank.NextRankLB;

import java.util.ArrayList;

/**
 * Leaderboard rows: rank (position + 1), member name and value, as " n | name | value".
 */
public class RankAdapter extends ArrayAdapter<NextRankLB> {
	public RankAdapter(Context context, ArrayList<NextRankLB> list) {
		super(context, R.layout.rank_row, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		if (row == null) {
			// Passing false leaves attaching the row to the ListView, which adds the returned view
			// itself.
			row = LayoutInflater.from(getContext()).inflate(R.layout.rank_row, parent, false);
		}
		// The rank comes from list order, not from the item, so the list given to the adapter must
		// already be in ranking order.
		NextRankLB item = getItem(position);
		((TextView) row.findViewById(R.id.rank_row_rank)).setText(String.format(" %d", position + 1));
		((TextView) row.findViewById(R.id.rank_row_name)).setText(String.format(" | %s", item.getMemberName()));
		((TextView) row.findViewById(R.id.rank_row_value)).setText(String.format("| %d", item.getValue()));
		return row;
	}
}
