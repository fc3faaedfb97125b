/*
 * Backs a two-level list whose groups are headers, each holding a list of element types. A group
 * view is a full-width image switcher that fades through the header's named drawables, changing
 * every 4 seconds. Child rows are drawn like ElementTypeAdapter rows, with the description and a
 * round coloured icon. Every group and child id is 0, and hasStableIds reports false.
 */
package com.midara.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.midara.models.ElementType;
import com.midara.models.HeaderElementType;
import com.midara.visit_cd_te.R;

import java.util.List;

public class ElementTypeExpandableAdapter extends BaseExpandableListAdapter {

	private List<HeaderElementType> items;
	private Context mContext;
	private int scale;
	private int padding;

	public ElementTypeExpandableAdapter(Context context, int textViewResourceId, List<HeaderElementType> items) {
		super();
		this.items = items;
		this.mContext = context;
		this.scale = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32, context.getResources().getDisplayMetrics());
		this.padding =  (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, context.getResources().getDisplayMetrics());
	}

	public int getGroupCount(){
		return items.size();
	}

	public int getChildrenCount(int groupPosition){
		// A group's child count is the size of that header's elements list.
		return items.get(groupPosition).elements.size();
	}

	public Object getGroup(int groupPosition) {
		return items.get(groupPosition);
	}

	public Object getChild(int groupPosition, int childPosition) {
		return items.get(groupPosition).elements.get(childPosition);
	}

	/**
	 * Every id is 0, consistent with hasStableIds returning false.
	 */
	public long getGroupId(int groupPosition) { 
		return 0;
	}

	public long getChildId(int groupPosition, int childPosition) { 
		return 0;
	}

	public boolean hasStableIds() {
		return false;
	}


	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		View view = convertView;
		// A group view is built only when none is handed back; a recycled view is returned
		// unchanged.
		if (view == null) {
			LinearLayout listLayout = new LinearLayout(mContext);
			listLayout.setLayoutParams(new AbsListView.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)); 
			final HeaderElementType hElement =items.get(groupPosition);
			// A header without image names gets an empty layout.
			if(hElement!=null && hElement.imageNames != null){
				final ImageSwitcher imageSwitcher = new ImageSwitcher(mContext);
				imageSwitcher.setLayoutParams(new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)); 
				// The switcher calls this factory to create the image views it fades between.
				imageSwitcher.setFactory(new ViewSwitcher.ViewFactory() {
					public View makeView() {
						ImageView imageView = new ImageView(mContext);
						imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
						imageView.setLayoutParams(new FrameLayout.LayoutParams(
								ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)); 
						return imageView;
					}
				});						
				Animation in = AnimationUtils.loadAnimation(mContext, android.R.anim.fade_in);
				Animation out = AnimationUtils.loadAnimation(mContext, android.R.anim.fade_out);
				imageSwitcher.setInAnimation(in);
				imageSwitcher.setOutAnimation(out);
				// cycle through the header images every 4 seconds
				imageSwitcher.postDelayed(new Runnable() {
					// Index of the next name to show; it belongs to this one runnable, so each
					// group view cycles on its own.
					int i = 0;
					public void run() {
						// The first run comes 1 ms after posting; each run shows imageNames[i] and
						// posts itself again for 4000 ms later. With 3 names, the order is 0, 1,
						// 2, 0, and so on.
						int id = mContext.getResources().getIdentifier(hElement.imageNames[i],
								"drawable", mContext.getPackageName());
						// A name with no matching drawable is skipped, but the index still moves
						// on.
						if(id > 0){
							imageSwitcher.setImageResource(id);
						}
						i = (i + 1) % (hElement.imageNames.length);
						imageSwitcher.postDelayed(this, 4000);
					}
				}, 1);
				listLayout.addView(imageSwitcher);
			}
			view = listLayout;
		}
		return view;
		
	}

	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflated without a parent.
			view = inflater.inflate(R.layout.element_type_item, null);
		}
		ElementType o = items.get(groupPosition).elements.get(childPosition);
		if (o != null) 
		{
			if(o.description != null) {
				TextView name = (TextView) view.findViewById(R.id.name);
				name.setText(o.description);
			}
			int idImage = -1;
			if(o.imageName != null){
				idImage = mContext.getResources().getIdentifier(o.imageName, "drawable", mContext.getPackageName());
			}
			if(idImage > 0){
				// Color.parseColor throws IllegalArgumentException if the type's colour string is
				// not a colour it accepts.
				Bitmap img = BitmapFactory.decodeResource(mContext.getResources(), idImage);
				((ImageView) view.findViewById(R.id.icon))
				.setImageBitmap(GraphicUtils.createIconCircleWithImage(Color.parseColor(o.color), GraphicUtils.getResizedBitmap(img, scale, scale), padding));
				view.findViewById(R.id.icon).setVisibility(View.VISIBLE);
			}else{
				view.findViewById(R.id.icon).setVisibility(View.INVISIBLE);
			}
		}
		return view;
	}

	/**
	 * Every child row can be selected.
	 */
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
