/*
 * Drives navigation with a stack of FileItem entries whose top is the folder being shown.
 * onViewReady seeds the stack with the requested open path or the storage root, then loads it. A
 * LoadPathEvent pushes its item and loads it. A BackToPreviousPathEvent pops and reloads, or
 * finishes when only the first entry is left. Loads go through StorageService with a filter chosen
 * by picker type. A result reaches the container only when its path matches the current stack top.
 */
package com.nhn.pwe.android.mail.core.common.front.picker.file;

import android.os.Bundle;

import com.nhn.pwe.android.mail.core.common.base.BasePresenter;
import com.squareup.otto.Subscribe;

import java.io.File;
import java.io.FileFilter;
import java.util.List;
import java.util.Stack;

import org.apache.commons.lang3.StringUtils;

public class FilePickerPresenter extends BasePresenter implements StorageServiceCallbacks {

    private FilePickerScheme.FilePickerType filePickerType = FilePickerScheme.FilePickerType.TYPE_FILE;
    /**
     * Holds at least one item after onViewReady; peek on an empty stack would throw
     * EmptyStackException.
     */
    private Stack<FileItem> pathStack = new Stack<FileItem>();

    private FilePickerContainerInterface containerInterface;
    private StorageService storageService;


    public FilePickerPresenter(StorageService storageService) {
        this.storageService = storageService;
    }

    @Override
    public void attachContainerInterface(Object containerInterface) {
        if (containerInterface instanceof FilePickerContainerInterface) {
            this.containerInterface = (FilePickerContainerInterface) containerInterface;
        } else {
            // Fails fast when the view side does not implement FilePickerContainerInterface.
            throw new IllegalArgumentException(FilePickerPresenter.class.getCanonicalName()
                    + " does not support the interface : " + containerInterface);
        }
    }

    @Override
    public void detachContainerInterface() {
        // Installs the no-op interface in place of null, so a load that finishes after detach is
        // dropped silently.
        containerInterface = FilePickerContainerInterface.EMPTY;
    }

    @Override
    public void onViewReady(boolean isRecovered) {
        super.onViewReady(isRecovered);

        Bundle arguments = getArguments();
        
        if (arguments.containsKey(FilePickerScheme.Request.KEY_PICKER_TYPE)) {
            filePickerType = FilePickerScheme.FilePickerType.ofId(arguments.getInt(FilePickerScheme.Request.KEY_PICKER_TYPE));
        }

        String requestOpenPath = "";
        if (arguments.containsKey(FilePickerScheme.Request.KEY_PICKER_DEFAULT_OPEN_PATH)) {
            // The "" default covers a key that is present but holds null.
            requestOpenPath = arguments.getString(FilePickerScheme.Request.KEY_PICKER_DEFAULT_OPEN_PATH, "");
        }

        // Clearing prevents a repeated onViewReady from stacking a second starting folder.
        pathStack.clear();
        if (StringUtils.isNotEmpty(requestOpenPath)) {
            pathStack.push(new FileItem(new File(requestOpenPath), storageService.getRootFile()));
        } else {
            pathStack.push(new FileItem(storageService.getRootFile(), storageService.getRootFile()));
        }

        loadLastPath();
    }

    
    @Subscribe
    public void loadPath(FilePickerEvent.LoadPathEvent event) {
        pathStack.push(event.fileItem);
        loadLastPath();
    }

    @Subscribe
    public void backToPreviousPath(FilePickerEvent.BackToPreviousPathEvent event) {
        // A stack of one means the user is at the starting folder, so back closes the picker
        // instead of popping.
        if (pathStack.size() <= 1) {
            finish();
        } else {
            pathStack.pop();
            loadLastPath();
        }
    }

    private void loadLastPath() {
        final FileItem prevItem = pathStack.peek();
        storageService.loadPath(this, prevItem.getFile(), getFileFilter(filePickerType));
    }

    @Override
    public void onFilePathLoaded(File currentPath, List<FileItem> filePathList, List<FileItem> fileList) {
        // Drops stale results. For example, if folder A is opened and then B before A's load
        // returns, the top is B, so A's late result is ignored.
        if (StringUtils.equals(getCurrentPath().getFile().getAbsolutePath(),
                currentPath.getAbsolutePath())) {
            containerInterface.onFilePathLoaded(currentPath, filePathList, fileList);
        }
    }
    
    private FileItem getCurrentPath() {
        return pathStack.peek();
    }

    /**
     * TYPE_FILE hides dot-named entries. TYPE_DIRECTORY also hides regular files, leaving only
     * non-hidden folders. Other values fall back to the TYPE_FILE filter.
     */
    private FileFilter getFileFilter(FilePickerScheme.FilePickerType filePickerType) {
        FilterChain fileFilterChain = null;
        switch (filePickerType) {
            case TYPE_FILE: {
                fileFilterChain = FilterChain.create(FilterHidden.excluding());
                break;
            }
            case TYPE_DIRECTORY: {
                fileFilterChain = FilterChain.create(FilterHidden.excluding())
                        .addFilter(FilterFile.excluding());
                break;
            }
            default: {
                fileFilterChain = FilterChain.create(FilterHidden.excluding());
                break;
            }
        }

        return fileFilterChain;
    }
}
