package com.dalrimex.top30.toronto;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

/**
 * Lists every sight from the database. Tapping an item opens SightInfoActivity for that row's _id.
 */
public class SightsListActivity extends Activity implements AdapterView.OnItemClickListener {
	static final boolean USE_IMG_URL = false;
	
	Typeface tf_SansitaOne;
	Typeface tf_OleoScript_Regular;
	Typeface tf_OleoScript_Bold;
	
	AssetManager assets;
	
	ListView sightsList;
	DbAdapter db;
	
	@Override
    protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sights_list);
		
		sightsList = (ListView) findViewById(R.id.sights_list);
		
		// Setup fonts
        tf_SansitaOne = Typeface.createFromAsset(getAssets(), "fonts/SansitaOne.ttf");

        // Open DB
        this.db = new DbAdapter(this);
        db.open();
        // Returns a Cursor over list of sights
    	Cursor sightsCursor = db.getSightsForList();
    	// The activity deactivates and requeries this cursor along with its own lifecycle.
    	startManagingCursor(sightsCursor);
    	// Fill the adapter
    	// The names of the columns that are to be mapped (binded to a View
    	String[] from = new String[] { "title", "snippet", "image_url", };
    	// And the corresponding views (the resource IDs of the views to which the name field of the columns specified in the from parameter should be bound).
    	int[] to = new int[] { R.id.sightTitle, R.id.sightSnippet, R.id.sightImage, };
    	// Create an array adapter
        SightsAdapter sightAdapter = new SightsAdapter(this, R.layout.sight_item, sightsCursor, from, to);
        sightsList.setAdapter(sightAdapter);
        sightsList.setOnItemClickListener(this);
	}

	@Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    	// A Cursor over a list of sights
    	Cursor cursor = db.getSightsForList();
		startManagingCursor(cursor);
		// Jump to the clicked item
		cursor.moveToPosition(position);
		// Get its unique row id
		int rowId = cursor.getInt(cursor.getColumnIndex("_id"));
		
		// Switch to sight info activity
		Intent intent = new Intent(this, SightInfoActivity.class);
		intent.putExtra("RowId", rowId);
		startActivity(intent);
    }

	@Override
	protected void onDestroy() {
		// Managed cursors are closed by the activity; this closes the adapter opened in onCreate.
		db.close();
		super.onDestroy();
	}

	// Helper class to create custom list item views
	private class SightsAdapter extends SimpleCursorAdapter {
		private Context context;
		private Cursor cursor;

		public SightsAdapter(final Context context,
				final int layout,
				final Cursor c,
				final String[] from,
				final int[] to) {
			super(context, layout, c, from, to);

			this.context = context;
			this.cursor = c;
		}

		@Override
		public View getView(final int position,
				final View cView,
				final ViewGroup parent) {
			// Views are recycled. When bmp is null, the reused ImageView keeps whatever it showed
			// before.
			View convertView = cView;

			// In case convertView is null a new one needs to be created
			if(convertView == null) {
				convertView = View.inflate(this.context, R.layout.sight_item, null);
			}

			// Get the cursor
			this.cursor.moveToPosition(position);
			
			
			
			TextView sightTitle = (TextView) convertView.findViewById(R.id.sightTitle);
			TextView sightSnippet = (TextView) convertView.findViewById(R.id.sightSnippet);
			// Set font style
			sightTitle.setTypeface(tf_SansitaOne);
			sightSnippet.setTypeface(tf_SansitaOne);
			// Fill the TextView
			sightTitle.setText(cursor.getString(cursor.getColumnIndex("title")));
			sightSnippet.setText(cursor.getString(cursor.getColumnIndex("snippet")));

			// Create Bitmap from asset
			// Change the name a little: *.jpg to *_t.jpg (the 'thumbnail' of the full sized image)
			String imageLocation = cursor.getString(cursor.getColumnIndex("image_asset")).replace(".jpg", "_t.jpg");
			Bitmap bmp = LittleHelper.getBitmapFromAsset(imageLocation, context);
			if(bmp != null) {
				ImageView image = (ImageView) convertView.findViewById(R.id.sightImage);
				image.setImageBitmap(bmp);
			}
			return convertView;
		}
	}


}
