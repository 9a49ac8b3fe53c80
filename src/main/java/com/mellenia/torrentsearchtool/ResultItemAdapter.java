/*
 * Binds search results to list rows, one row per ResultItem. setResults takes a list, may sort it
 * in place, numbers the items 1..n as their ids, keeps that list and tells the list view to
 * redraw. getView then builds each row from the item at its position: the title, an HTML stats
 * line, a source line, and an age line. formatSize relabels size units per source. The adapter
 * reads the "PREFS" file on every row so that the result-count switch applies on the next redraw.
 */
package com.mellenia.torrentsearchtool;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mellenia.torrentsearchtool.core.ResultItem;
import com.mellenia.torrentsearchtool.core.SortOrder;
import com.mellenia.torrentsearchtool.core.TorrentHelper;
import com.mellenia.torrentsearchtool.core.TorrentProviderType;
import com.mellenia.torrentsearchtool.util.DateUtil;
import com.mellenia.torrentsearchtool.util.Util;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.ocpsoft.prettytime.PrettyTime;

import unnamed.ResultRowHolder;

public class ResultItemAdapter extends BaseAdapter implements ListAdapter {

	/**
	 * The list handed to setResults itself, not a copy; null until the first call, and getCount
	 * treats null as empty.
	 */
	private List<ResultItem> results;
	private Context context;

	public ResultItemAdapter(Context context) {
		this.context = context;
	}

	/**
	 * Hands out a new list each time, so callers can reorder or trim it without touching the rows
	 * shown.
	 */
	public List<ResultItem> getResults() {
		return results == null ? new ArrayList<ResultItem>() : new ArrayList<ResultItem>(results);
	}

	@Override
	public int getCount() {
		return results == null ? 0 : results.size();
	}

	@Override
	public Object getItem(int position) {
		// Never called while results is null, because getCount reports 0 rows then.
		return results.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Returns the 1-based id that setResults gave the item, or 0 for an empty list or a null
		// entry.
		return Util.isNotEmpty(results) && results.get(position) != null ? results.get(position).getId() : 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		ResultRowHolder holder;
		// Recycled rows keep their looked-up child views in the tag, so findViewById runs only
		// when a row is first inflated.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.result_item, null);
			holder = new ResultRowHolder();

			holder.titleView = (TextView) convertView.findViewById(R.id.rowTitle);
			// The layout ids are used as they stand: rowDate carries the source line, rowSeeds the
			// stats and rowLeeches the age.
			holder.sourceView = (TextView) convertView.findViewById(R.id.rowDate);
			holder.statsView = (TextView) convertView.findViewById(R.id.rowSeeds);
			holder.ageView = (TextView) convertView.findViewById(R.id.rowLeeches);
			holder.progressBar = (ProgressBar) convertView.findViewById(R.id.progressBar);

			convertView.setTag(holder);
		} else {
			holder = (ResultRowHolder) convertView.getTag();
		}

		ResultItem resultItem = results.get(position);
		// The progress bar is hidden once the item has a non-blank magnet link.
		if (Util.isNotBlank(resultItem.getMagnetLink())) {
			holder.progressBar.setVisibility(View.GONE);
		}
		SharedPreferences prefs = context.getSharedPreferences("PREFS", Context.MODE_PRIVATE);

		if (prefs.getBoolean("PREF_COUNT_RESULTS", false)) {
			// A non-breaking space keeps the number with the title; position 0 with title "Foo"
			// shows "(1) Foo".
			holder.titleView.setText("(" + (position + 1) + ")\u00a0" + resultItem.getTitle());
		} else {
			holder.titleView.setText(resultItem.getTitle());
		}

		String stats = "Size: <b>" + formatSize(resultItem) + "</b>," +
				" Seed: <b><font color=\"#008f0d\">" + resultItem.getSeed() + "</font></b>," +
				" Leech: <b><font color=\"#b94309\">" + resultItem.getLeech() + "</font></b>";

		// For the BTDIGG source the seed count is shown as "Downloads", and the leech count is
		// replaced by the updated value.
		if (resultItem.getSource().equals(TorrentProviderType.BTDIGG.getPresentationValue())) {

			stats = "Size: <b>" + formatSize(resultItem) + "</b>," +
					" Downloads: <b><font color=\"#008f0d\">" + resultItem.getSeed() + "</font></b>," +
					" Updated: " + resultItem.getBtdiggUpdated();

		}

		// Appended after the source-specific choice, so any source can carry the check mark.
		if (resultItem.isVerified()) {
			stats += ", Verified: <b><font color=\"#008f0d\">" + "\u2713" + "</font></b>";
		}

		holder.statsView.setText(Html.fromHtml(stats));

		// These sources show no category
		boolean showCategory = false;
		// A category is shown for every source except X1337, EXTRATORRENT and BTDIGG.
		if (!resultItem.getSource().equals(TorrentProviderType.X1337.getPresentationValue())
				&& !resultItem.getSource().equals(TorrentProviderType.EXTRATORRENT.getPresentationValue())
				&& !resultItem.getSource().equals(TorrentProviderType.BTDIGG.getPresentationValue())) {
			showCategory = true;
		}

		String source = "Source: " + resultItem.getSource() + (showCategory ? " (" + resultItem.getCategory() + ") " : "");
		holder.sourceView.setText(source);

		Date now = new Date();
		String dateString = null;
		// The age is shown only for past dates less than 20 years old; future or very old dates
		// hide the age view.
		if (resultItem.getUploadDate().before(now) && DateUtil.elapsedYears(resultItem.getUploadDate(), now) < 20) {
			Date date = resultItem.getUploadDate();
			PrettyTime p = new PrettyTime();
			dateString = p.format(date);
			// PrettyTime's wording is trimmed: "3 days ago" becomes "3 days", and "moments ago"
			// becomes "few minutes".
			dateString = dateString.replace(" ago", "").replace(" from now", "").replace("moments", "few minutes");
		}

		if (dateString != null && dateString.length() > 0) {
			holder.ageView.setText("Age: " + dateString);
			holder.ageView.setVisibility(View.VISIBLE);
		} else {
			holder.ageView.setVisibility(View.GONE);
		}

		return convertView;
	}

	/**
	 * Null or empty input is stored as is; the adapter then shows no rows.
	 */
	public void setResults(List<ResultItem> results, SortOrder sortOrder, boolean sort) {
		if (Util.isNotEmpty(results)) {
			if (sort) {
				if (sortOrder != null) {
					// Sorting happens only when sort is true and an order is given, and it
					// reorders the caller's list in place.
					TorrentHelper.getInstance().sortResults(results, sortOrder);
				}
			}

			// Ids are assigned after sorting, so they follow display order, and a re-sort
			// renumbers them.
			for (int i = 0; i < results.size(); i++) {
				results.get(i).setId(i + 1);
			}
		}

		this.results = results;
		this.notifyDataSetChanged();
	}

	/**
	 * Changes only the unit labels of the raw size text for a few sources; other sources pass
	 * through unchanged.
	 */
	private static String formatSize(ResultItem resultItem) {
		String size = resultItem.getSize();
		if (resultItem.getSource().equals(TorrentProviderType.PBAY.getPresentationValue())) {
			// indexOf > 0 skips a unit at the very start. In each chain only the first unit found
			// is replaced: "1.4 GiB" becomes "1.4 GB".
			if (size.indexOf("GiB") > 0) {
				size = size.replace("GiB", "GB");
			} else if (size.indexOf("MiB") > 0) {
				size = size.replace("MiB", "MB");
			} else if (size.indexOf("KiB") > 0) {
				size = size.replace("KiB", "KB");
			}
		} else if (resultItem.getSource().equals(TorrentProviderType.KAT.getPresentationValue())) {
			if (size.indexOf("bytes") > 0) {
				size = size.replace("bytes", "B");
			}
		} else if (resultItem.getSource().equals(TorrentProviderType.TORLOCK.getPresentationValue())) {
			// The leading space in " b" stops it from matching the b inside "kB" or "MB"; "512 b"
			// becomes "512 B".
			if (size.indexOf(" b") > 0) {
				size = size.replace(" b", " B");
			} else if (size.indexOf("kB") > 0) {
				size = size.replace("kB", "KB");
			}

		} else if (resultItem.getSource().equals(TorrentProviderType.NYAA.getPresentationValue())) {
			if (size.indexOf("TiB") > 0) {
				size = size.replace("TiB", "TB");
			} else if (size.indexOf("GiB") > 0) {
				size = size.replace("GiB", "GB");
			} else if (size.indexOf("MiB") > 0) {
				size = size.replace("MiB", "MB");
			} else if (size.indexOf("KiB") > 0) {
				size = size.replace("KiB", "KB");
			}
		}

		return size;
	}
}
