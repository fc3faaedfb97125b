/*
 * Fills list rows for element types with the description and a round icon. The icon is the
 * drawable named by imageName, resized to 32 dp square and drawn by GraphicUtils on a circle of
 * the type's colour with 16 dp padding. When no drawable matches, the icon is made invisible, so
 * it still takes up its space.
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
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.midara.models.ElementType;
import com.midara.visit_cd_te.R;

import java.util.List;

public class ElementTypeAdapter extends ArrayAdapter<ElementType> {


	private List<ElementType> items;
	private Context mContext;
	private int scale;
	private int padding;

	public ElementTypeAdapter(Context context, int textViewResourceId, List<ElementType> items) {
		super(context, textViewResourceId, items);
		this.items = items;
		this.mContext = context;
		// 32 dp in pixels; on a display with density 2 this is 64.
		this.scale = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32, context.getResources().getDisplayMetrics());
		this.padding =  (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, context.getResources().getDisplayMetrics());
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		View view = v;
		if (view == null) {
			LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.element_type_item, null);
		}
		ElementType o = items.get(position);
		if (o != null) 
		{
			if(o.description != null) {
				TextView name = (TextView) view.findViewById(R.id.name);
				name.setText(o.description);
			}
			// Starts at -1, so a null imageName leaves the icon hidden.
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
				// INVISIBLE rather than GONE keeps the description lined up with rows that do have
				// an icon.
				view.findViewById(R.id.icon).setVisibility(View.INVISIBLE);
			}				
		}
		return view;
	}
}
