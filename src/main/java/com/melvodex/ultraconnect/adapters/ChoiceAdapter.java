/*
 * Builds list rows for a list of Tabs. Each row is inflated from the choice_list layout and filled
 * with that tab's icon, text and tag. The ArrayAdapter superclass is given no items. Instead,
 * getCount reports the size of the held list, and getView reads from that list by position.
 */
package com.melvodex.ultraconnect.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvodex.cor.R;
import com.melvodex.ultraconnect.models.Tabs;

import java.util.ArrayList;

public class ChoiceAdapter extends ArrayAdapter<String> {
	private final Context context;
	private final ArrayList<Tabs> array;

	public ChoiceAdapter(Context context, ArrayList<Tabs> values) {
		// No items go to the superclass, so the row count must come from the getCount override
		// below. Without it, the list would show nothing.
		super(context, R.layout.choice_list);
		this.context = context;
		this.array = values;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rowView = inflater.inflate(R.layout.choice_list, parent, false);
		TextView textView = rowView.findViewById(R.id.label);
		ImageView imageView = rowView.findViewById(R.id.logo);
		TextView textTag = rowView.findViewById(R.id.tvTag);

		// getIdentifier returns 0 when no drawable has the given name. In that case an unknown
		// icon name falls back to the drawable named circle.
		int resID = getDrawable(array.get(position).getIcon());
		if (resID == 0) {
			resID = getDrawable("circle");
		}
		imageView.setImageResource(resID);
		textView.setText(array.get(position).getText());
		// String.valueOf turns the tag into text, so a numeric tag is not mistaken for a string
		// resource id.
		textTag.setText(String.valueOf(array.get(position).getTag()));

		return rowView;
	}

	@Override
	public int getCount() {
		return array.size();
	}

	private int getDrawable(String resource) {
		// Looks the name up among this app package's drawables and returns 0 if there is no match.
		return context.getResources().getIdentifier(resource, "drawable",
				context.getPackageName());
	}

}
