/*
 * Opens the per-song action dialog when a recent-song row is long-pressed. It turns the row into a
 * data index and stores it in pager.selectedIndex. It then builds a new Dialog from song_dialog
 * into pager.songDialog, labels six buttons, and gives each a RecentItemActionListener bound to
 * that index.
 */
package com.belvodex.fpxbgmusic;

import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

class RecentItemLongClickListener implements AdapterView.OnItemLongClickListener {
	final RecentPager pager;

	RecentItemLongClickListener(RecentPager recentPager) {
		this.pager = recentPager;
	}

	/**
	 * Views of the latest dialog only; each long press overwrites them.
	 */
	private TextView titleView;
	private Button playButton;
	private Button addButton;
	private Button deleteButton;
	private Button setAsButton;
	private Button editButton;
	private Button shareButton;

	public boolean onItemLongClick(AdapterView adapterView, View view,
			int position, long id) {

		// The list shows the newest entry first, so the row is mirrored to a data index. With
		// songCount 10, row 0 gives index 9.
		pager.selectedIndex = pager.songCount - position - 1;
		LinearLayout dialogLayout = (LinearLayout) pager.getLayoutInflater()
				.inflate(R.layout.song_dialog, null);
		// Kept on the pager so RecentItemActionListener can cancel it after any button.
		pager.songDialog = new Dialog(pager.context, R.style.Mydialog);

		titleView = (TextView) dialogLayout.findViewById(R.id.title);
		playButton = (Button) dialogLayout.findViewById(R.id.button1);
		addButton = (Button) dialogLayout.findViewById(R.id.button2);
		deleteButton = (Button) dialogLayout.findViewById(R.id.button3);
		setAsButton = (Button) dialogLayout.findViewById(R.id.button4);
		editButton = (Button) dialogLayout.findViewById(R.id.button5);
		shareButton = (Button) dialogLayout.findViewById(R.id.button6);

		playButton.setText(R.string.play_now);
		// The second button's label follows the current favorite flag, reading add or remove.
		if (pager.favorites[pager.selectedIndex] == 0) {
			addButton.setText(R.string.dlg_btn_add_to_favorites);
		} else {
			addButton.setText(R.string.dlg_btn_remove_from_favorites);
		}
		deleteButton.setText(R.string.delete);
		setAsButton.setText(R.string.dlg_btn_set_as);

		editButton.setText(R.string.dlg_btn_edit_tags);

		shareButton.setText(R.string.menu_share);
		shareButton.setBackgroundResource(R.drawable.share_btn_dialog_button);

		// Add the buttons
		pager.songDialog.setContentView(dialogLayout);
		pager.songDialog.setCanceledOnTouchOutside(true);
		// Title and favorite label both use the mirrored index, matching what the row displays.
		titleView.setText(pager.songNames[pager.selectedIndex]);
		// add listener
		playButton.setOnClickListener(new RecentItemActionListener(this.pager,
				pager.selectedIndex));
		addButton.setOnClickListener(new RecentItemActionListener(this.pager,
				pager.selectedIndex));
		deleteButton.setOnClickListener(new RecentItemActionListener(
				this.pager, pager.selectedIndex));
		setAsButton.setOnClickListener(new RecentItemActionListener(this.pager,
				pager.selectedIndex));
		editButton.setOnClickListener(new RecentItemActionListener(this.pager,
				pager.selectedIndex));
		shareButton.setOnClickListener(new RecentItemActionListener(this.pager,
				pager.selectedIndex));
		pager.songDialog.show();
		// Returning true consumes the long press, so no ordinary item click follows.
		return true;
	}
}
