package com.draretra.bonfire.android;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.draretra.util.AppUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Lets the user pick a folder: lists the sub-folders of the current folder, goes into one on tap
 * and up with "..", and hands the current folder to the host activity (a {@link Listener}) on OK.
 */
public class FolderChooserDialog extends DialogFragment {

	/** Implemented by the host activity. */
	public interface Listener {
		void onFolderSelected(String path);

		void onFolderCancelled();
	}

	private static final String ARG_TAG = "tag";
	private static final String ARG_START_PATH = "startPath";
	private static final String PARENT = "..";

	private File current;
	private ArrayAdapter<String> adapter;
	private TextView pathView;

	/**
	 * @param tag the fragment tag the dialog is shown under when show() gets none
	 * @param startPath the folder to start in; null starts at the current save folder
	 */
	public static FolderChooserDialog create(String tag, String startPath) {
		FolderChooserDialog dialog = new FolderChooserDialog();
		Bundle args = new Bundle();
		args.putString(ARG_TAG, tag);
		args.putString(ARG_START_PATH, startPath);
		dialog.setArguments(args);
		return dialog;
	}

	@Override
	public void show(FragmentManager manager, String tag) {
		super.show(manager, tag != null ? tag : getArguments().getString(ARG_TAG));
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		String startPath = getArguments().getString(ARG_START_PATH);
		current = startPath != null ? new File(startPath) : AppUtils.getSavePath(getActivity());
		if (current == null) {
			current = Environment.getExternalStorageDirectory();
		}

		View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_folder_chooser, null);
		pathView = (TextView) view.findViewById(R.id.textFolderPath);
		ListView list = (ListView) view.findViewById(R.id.listFolders);
		adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1,
				new ArrayList<String>());
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View item, int position, long id) {
				String name = adapter.getItem(position);
				current = PARENT.equals(name) ? current.getParentFile() : new File(current, name);
				showFolder();
			}
		});
		showFolder();

		return new AlertDialog.Builder(getActivity())
				.setTitle(R.string.choose_folder)
				.setView(view)
				.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						((Listener) getActivity()).onFolderSelected(current.getAbsolutePath());
					}
				})
				.setNegativeButton(R.string.cancel_label, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						((Listener) getActivity()).onFolderCancelled();
					}
				})
				.create();
	}

	/** Back key or a touch outside the dialog. */
	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		((Listener) getActivity()).onFolderCancelled();
	}

	/** Shows the current folder's path and lists "..", when it has a parent, and its sub-folders. */
	private void showFolder() {
		pathView.setText(current.getAbsolutePath());
		List<String> names = new ArrayList<String>();
		File[] dirs = current.listFiles();
		if (dirs != null) {
			for (File dir : dirs) {
				if (dir.isDirectory()) {
					names.add(dir.getName());
				}
			}
		}
		Collections.sort(names, String.CASE_INSENSITIVE_ORDER);
		adapter.clear();
		if (current.getParentFile() != null) {
			adapter.add(PARENT);
		}
		adapter.addAll(names);
	}
}
