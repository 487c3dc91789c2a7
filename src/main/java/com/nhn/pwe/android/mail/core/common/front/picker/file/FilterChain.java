/*
 * Combines FileFilters with AND logic: a path is accepted only if every added filter accepts it,
 * and checking stops at the first rejection.
 */
package com.nhn.pwe.android.mail.core.common.front.picker.file;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.List;

public class FilterChain implements FileFilter {

    private List<FileFilter> fileFilterList;

    private FilterChain() {
        fileFilterList = new ArrayList<FileFilter>();
    }

    public static FilterChain create(FileFilter fileFilter) {
        final FilterChain filterChain = new FilterChain();
        filterChain.fileFilterList.add(fileFilter);
        return filterChain;
    }

    /**
     * Mutates this chain and returns it, so calls can be chained.
     */
    public FilterChain addFilter(FileFilter fileFilter) {
        this.fileFilterList.add(fileFilter);
        return this;
    }

    @Override
    public boolean accept(File pathname) {
        boolean result = false;
        // An empty list rejects everything, although create always adds one filter.
        if (fileFilterList.size() != 0) {
            for (FileFilter fileFilter : fileFilterList) {
                if (!fileFilter.accept(pathname)) {
                    return false;
                }
            }
            result = true;
        }
        return result;
    }
}
