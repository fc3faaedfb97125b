/*
 * Shows one level of a tree of element types as a single always-expanded group: top-level parents
 * when no ID_TYPE extra is given, otherwise the children of that type, titled with its
 * description. Tapping an entry opens another MenuTypes one level down when it has children, or
 * else its link, a calendar or TripExplorer. The options menu opens Configuration for a result,
 * and a RESULT_OK reply, sent after a language change, rebuilds the list. At the top level the
 * back key asks for confirmation before closing.
 */
package com.midara.activity;

import android.app.AlertDialog;
import android.app.ExpandableListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import com.midara.database.DataBaseAdapter;
import com.midara.helper.ElementTypeExpandableAdapter;
import com.midara.helper.UtilsSigTur;
import com.midara.helper.WebParams;
import com.midara.models.ElementType;
import com.midara.models.HeaderElementType;
import com.midara.visit_cd_te.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MenuTypes extends ExpandableListActivity {
	/**
	 * Request code for Configuration, matched again in onActivityResult.
	 */
	protected static final int RESULT_CONFIGURATION = 1;
	
	protected List<ElementType> listTypes;
	protected ElementTypeExpandableAdapter elementTypeAdapter;
	/**
	 * -1 marks the top level; any other value is the type whose children are listed, taken from
	 * the ID_TYPE extra.
	 */
	protected int idType = -1;
	protected List<HeaderElementType> listHeaderElements;
	protected DataBaseAdapter dataBaseAdapter;
	protected AppApplication appApplication;
	
	public DataBaseAdapter getDataBaseAdapter() {
		if (dataBaseAdapter == null) {
			dataBaseAdapter = new DataBaseAdapter(this);
		}
		return dataBaseAdapter;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.expandable_list);
		
		Bundle bundle = getIntent().getExtras();
		appApplication = (AppApplication) getApplication();
		
		int errorId = -1;
		if (bundle != null) {
			errorId = bundle.getInt("ID_ERROR", -1);
		}
		// ID_ERROR carries a string resource id; only values above the NONE ordinal are shown, so
		// a missing extra (-1) or NONE gives no toast.
		if (errorId > WebParams.ERROR_CODES.NONE.ordinal()) {
			Toast.makeText(this, getString(errorId), Toast.LENGTH_LONG).show();
		}
		
		idType = (bundle != null ? bundle.getInt("ID_TYPE", -1) : -1);
		
		updateHeaderVisibility();
		
		initAdapter();
	}

	private void updateHeaderVisibility() {
		if (idType > -1) {
			ElementType elementType = UtilsSigTur.getElementType(idType, appApplication, getDataBaseAdapter());
			
			findViewById(R.id.ly_icon).setVisibility(View.GONE);
			findViewById(R.id.ly_title).setVisibility(View.VISIBLE);
			
			((TextView)findViewById(R.id.txtTitle)).setText(elementType.description);
		}else{
			findViewById(R.id.ly_icon).setVisibility(View.VISIBLE);
			findViewById(R.id.ly_title).setVisibility(View.GONE);
		}
	}

	private void initAdapter() {
		if (idType > -1) {
			listTypes = UtilsSigTur.getElementTypesChildOf(idType, appApplication,
					getDataBaseAdapter());
		} else {
			listTypes = UtilsSigTur.getElementTypesParents(appApplication,
					getDataBaseAdapter());
		}
		
		// When the lookup returns null no adapter is set and the list stays empty.
		if (listTypes != null) {
			// Sorting uses ElementType's natural ordering; cover images from images_portada are
			// passed only at the top level.
			Collections.sort(listTypes);
			
			String []images = null;
			
			if (idType == -1) {
				images = getResources().getStringArray(R.array.images_portada);
			}

			// All types go into one HeaderElementType, so the group position is always 0 and child
			// positions index listTypes directly.
			HeaderElementType hElement = new HeaderElementType(1, null, listTypes, images, 1);
			listHeaderElements = new ArrayList<HeaderElementType>();
			listHeaderElements.add(hElement);
			
			elementTypeAdapter = new ElementTypeExpandableAdapter(MenuTypes.this,
					R.layout.list, listHeaderElements);
			
			setListAdapter(elementTypeAdapter);
			getExpandableListView().setGroupIndicator(null);
			getExpandableListView().expandGroup(0);
			// Returning true consumes group clicks so the single group, with its indicator hidden,
			// cannot be collapsed.
			getExpandableListView().setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
				@Override
				public boolean onGroupClick(ExpandableListView parent, View v,
						int groupPosition, long id) {
					return true;
				}
			});
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		case R.id.configuration_menu:
			Intent intent = new Intent(MenuTypes.this,
					Configuration.class);
			startActivityForResult(intent,
					RESULT_CONFIGURATION);
			break;
		default:
			break;
		}
		return true;
	}
	
	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		super.onChildClick(parent, v, groupPosition, childPosition, id);

		ElementType elementType = listHeaderElements.get(groupPosition).elements.get(childPosition);

		List<ElementType> childs = UtilsSigTur.getElementTypesChildOf(
				elementType.id, appApplication, getDataBaseAdapter());
		
		Intent intent;
		// Children take precedence over a link, and a link over isCalendar; every target receives
		// ID_TYPE, which a nested MenuTypes uses as its parent.
		if (childs != null && childs.size() > 0) {
			intent = new Intent(MenuTypes.this, MenuTypes.class);
		} else {
			if (elementType.link != null) {
				intent = new Intent(Intent.ACTION_VIEW, Uri.parse(elementType.link));
			} else if (elementType.isCalendar) {
				intent = new Intent(MenuTypes.this, CalendarViewActivity.class);
			} else {
				intent = new Intent(MenuTypes.this, TripExplorer.class);
			}
		}
		intent.putExtra("ID_TYPE", elementType.id);
		startActivity(intent);
		
		return true;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the top level intercepts back; nested levels fall through to the default handling
		// and close normally.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (idType == -1)) {
			new AlertDialog.Builder(MenuTypes.this)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setTitle(R.string.EXIT)
					.setMessage(R.string.ARE_YOU_SURE_YOU_WANT_TO_EXIT)
					.setPositiveButton(R.string.YES,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									MenuTypes.this.finish();
								}
							}).setNegativeButton(R.string.NO, null).show();

			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	public void backButton(View view) {
		finish();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case RESULT_CONFIGURATION:
			// Configuration sets RESULT_OK only after a language change and reload, so the list is
			// rebuilt only in that case.
			if (resultCode == RESULT_OK) {
				initAdapter();
			}
			break;

		default:
			super.onActivityResult(requestCode, resultCode, data);
			break;
		}
	}
}
