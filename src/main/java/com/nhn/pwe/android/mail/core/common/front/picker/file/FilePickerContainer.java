/*
 * Shows a folder browser: a scrollable row of path items above a list of the current folder's
 * entries, configured from the fragment arguments. The order of calls matters.
 * onCreateContainerView inflates the layout and caches the views. onViewCreated then reads the
 * picker options and builds both adapters on those views. Taps on list items or path items, and
 * the back key, are posted as FilePickerEvent objects, which FilePickerPresenter subscribes to.
 * The presenter answers through onFilePathLoaded, which refreshes both adapters and remembers the
 * shown folder. The done action returns that folder's absolute path as the result and closes the
 * picker.
 */
package com.nhn.pwe.android.mail.core.common.front.picker.file;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.nhn.pwe.android.mail.core.R;
import com.nhn.pwe.android.mail.core.common.base.BaseContainer;
import com.nhn.pwe.android.mail.core.common.base.MailActionBar;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FilePickerContainer extends BaseContainer implements FilePickerContainerInterface, AdapterView.OnItemClickListener, FilePathViewAdapter.OnFilePathSelectedListener {

    /**
     * These defaults stay in effect when the arguments lack the matching key.
     */
    private FilePickerScheme.FilePickerType filePickerType = FilePickerScheme.FilePickerType.TYPE_FILE;
    private int titleResId = R.string.safe_string;
    private boolean supportMultiSelection = false;
    private CountDisplayable countDisplayable = new CountDisplayable();

    private HorizontalScrollView filePathScrollView;
    private LinearLayout filePathContainer;
    private ListView fileListView;
    private FileListAdapter fileListAdapter;
    private View folderEmptyView;
    /**
     * Null until the first load result arrives; actionDone does nothing while it is null.
     */
    private File currentFilePath = null;

    private FilePathViewAdapter filePathViewAdapter;
    
    @Override
    protected View onCreateContainerView(LayoutInflater inflater, ViewGroup contentViewContainer) {
        View view = inflater.inflate(R.layout.file_picker_fragment_layout, null);
        filePathScrollView = (HorizontalScrollView) view.findViewById(R.id.filePathScrollView);
        filePathContainer = (LinearLayout) view.findViewById(R.id.filePathContainer);
        fileListView = (ListView) view.findViewById(R.id.fileListView);
        // Item clicks are routed to onItemClick below.
        fileListView.setOnItemClickListener(this);
        folderEmptyView = view.findViewById(R.id.folderEmptyView);
        return view;
    }

    @Override
    public void onViewCreated() {
        super.onViewCreated();

        Bundle arguments = getArguments();

        // Each option overwrites its default only when its key is present.
        if (arguments.containsKey(FilePickerScheme.Request.KEY_PICKER_TYPE)) {
            filePickerType = FilePickerScheme.FilePickerType.ofId(arguments.getInt(FilePickerScheme.Request.KEY_PICKER_TYPE));
        }
        if (arguments.containsKey(FilePickerScheme.Request.KEY_PICKER_TITLE_RESOURCE_ID)) {
            titleResId = arguments.getInt(FilePickerScheme.Request.KEY_PICKER_TITLE_RESOURCE_ID);
        }

        // Bundle.getBoolean yields false when the key is absent, so no containsKey check is needed
        // here.
        supportMultiSelection = arguments.getBoolean(FilePickerScheme.Request.KEY_PICKER_SUPPORT_MULTI_SELECTION);

        if (arguments.containsKey(FilePickerScheme.Request.KEY_PICKER_COUNT_DISPLAYABLE)) {
            countDisplayable = arguments.getParcelable(FilePickerScheme.Request.KEY_PICKER_COUNT_DISPLAYABLE);
        }

        // Relies on filePathScrollView and filePathContainer, which onCreateContainerView has
        // already assigned.
        filePathViewAdapter = new FilePathViewAdapter(getActivityContext(),
                filePathScrollView, filePathContainer);
        filePathViewAdapter.setOnFilePathSelectedListener(this);

        // The list starts empty and is filled by onFilePathLoaded once the presenter finishes
        // loading.
        fileListAdapter = new FileListAdapter(getActivityContext(), 0, new ArrayList<FileItem>());
        fileListView.setAdapter(fileListAdapter);
    }

    @Override
    public void onResetActionBar() {
        super.onResetActionBar();
        getActionBar().showHomeAsUpButton(MailActionBar.HomeAsUpStyle.STYLE_PREV);
        getActionBar().setTitle(getString(titleResId));
    }

    @Override
    public void onViewDestroying() {
        // The action bar is checked for null first because teardown can run after it is gone.
        if (getActionBar() != null) {
            getActionBar().finishFakeActionMode();
        }
        super.onViewDestroying();
    }

    @Override
    public void onCreateOptionMenu(Menu menu, MenuInflater menuInflater) {
        menuInflater.inflate(
                R.menu.file_picker_menu
                , menu);

        MenuItem doneBtn = menu.findItem(R.id.actionDone);
        // The done button uses a custom action view, so its click handler is attached to that view
        // directly.
        doneBtn.getActionView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionDone();
            }
        });
    }

    @Override
    public void onFilePathSelected(FileItem selectedFileItem) {
        postEvent(new FilePickerEvent.LoadPathEvent(selectedFileItem));
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        FileItem fileItem = fileListAdapter.getItem(position);
        // In TYPE_FILE mode only directory rows navigate, and a plain file row does nothing here.
        // In TYPE_DIRECTORY mode every row opens, and that mode's filter lists folders only.
        switch (filePickerType) {
            case TYPE_FILE:
                if (fileItem.isDirectory()) {
                    postEvent(new FilePickerEvent.LoadPathEvent(fileItem));
                }
                break;
            case TYPE_DIRECTORY:
                postEvent(new FilePickerEvent.LoadPathEvent(fileItem));
                break;
        }
    }

    @Override
    public boolean onBackPressed() {
        // Always consumes back; the presenter decides whether to go up one level or finish.
        postEvent(new FilePickerEvent.BackToPreviousPathEvent());
        return true;
    }

    @Override
    public void onFilePathLoaded(File currentPath, List<FileItem> filePathList, List<FileItem> fileList) {
        currentFilePath = currentPath;
        filePathViewAdapter.swapFilePathList(filePathList);
        fileListAdapter.swapFileList(fileList);
        // An empty listing shows folderEmptyView in place of the list, and any entries hide it.
        folderEmptyView.setVisibility(fileList.size() > 0 ? View.GONE : View.VISIBLE);
    }

    /**
     * The result is the folder currently shown, not a clicked row.
     */
    private void actionDone() {
        if (currentFilePath != null) {
            Intent resultIntent = new Intent();
            resultIntent.putExtra(FilePickerScheme.Response.KEY_SELECTED_SINGLE_PATH, currentFilePath.getAbsolutePath());
            setCommonPickerResult(0, resultIntent);
            finish();
        }
    }
}
