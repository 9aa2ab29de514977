/*
 * Lists the About, Share and Rate entries of the More screen and acts on taps. About opens an
 * AboutDialog, Share asks for confirmation with a dialog whose YES handler sends the share intent,
 * and Rate opens the app's market page if some activity can take it. The activity context captured
 * in onCreateView is used by all three actions and by MoreListAdapter.
 */
package com.belvodex.fpxbgmusic.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.belvodex.fpxbgmusic.R;
import com.belvodex.fpxbgmusic.view.AboutDialog;

public class MoreFragment extends ListFragment {
	Context activity;

	private void rateApp() {

		Uri uri = Uri.parse("market://details?id=" + activity.getPackageName());
		Intent intent = new Intent(Intent.ACTION_VIEW, uri );

		// Checking for a handler first avoids the ActivityNotFoundException startActivity would
		// throw on a device with no market app; a toast is shown in that case instead.
		boolean isIntent = activity.getPackageManager().queryIntentActivities(intent, 0).size() > 0;

		if (isIntent) {
			startActivity(new Intent(Intent.ACTION_VIEW, uri ));
		} else {
			Toast.makeText(activity, "Could not connect the Play",Toast.LENGTH_SHORT).show();
		}

	}


		private void shareApp() {
			new AlertDialog.Builder(activity).setTitle("Share The App")
					.setMessage("Do you want to share the app？")
					.setPositiveButton("YES", new ShareConfirmListener(this))
					.setNegativeButton("NO", new ShareCancelListener(this))
					.create().show();
		}

	private void showAbout() {
		new AboutDialog(activity).show();
	} 

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.more_list, null);
		activity = this.getActivity();
		return view;
	}

	@Override 
	public void onResume() {
		super.onResume();
		
		// A fresh adapter on each resume rebuilds the rows from the resource arrays.
		getListView().setAdapter(new MoreListAdapter(this));
	}

	@Override
	public void onListItemClick(ListView listView, View itemView, int position, long id) {
		// Positions match the order of MoreListAdapter's titleIds.
		switch (position) {
		case 0:// About
			showAbout();
			break;
		case 1:// share
			shareApp();
			break;
		case 2:// rate App
			rateApp();
			break;
		default:
			break;
		}
	}
}
