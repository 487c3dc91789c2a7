package com.nhn.pwe.android.mail.core.common.front.picker.file;

import com.nhn.pwe.android.mail.core.common.utils.Utils;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * 주어진 경로에 대한 파일 모델 정보를 조회하는 비동기 작업.
 */
public class FilePathLoadTask extends FileAsyncTask<Void, Void, List<FileItem>> {

    private File rootFile;
    private File path;
    private FileFilter fileFilter;
    private List<FileItem> pathSegmentList = null;

    public FilePathLoadTask(StorageServiceCallbacks serviceCallbacks, File rootFile, File path, FileFilter fileFilter) {
        super(serviceCallbacks);
        this.rootFile = rootFile;
        this.path = path;
        this.fileFilter = fileFilter;
    }

    @Override
    protected List<FileItem> doInBackground(Void... params) {
        // Computed on the worker thread and kept in a field, so onPostExecute on the main thread
        // can deliver it with the file list.
        pathSegmentList = makePathItemList();
        List<FileItem> fileList = makeFileItemList();
        return fileList;
    }

    @Override
    protected void onPostExecute(List<FileItem> files) {
        // path : 현재 오픈된 파일 경로
        // pathSegmentList : 파일목록 조회 대상 폴더 경로에 대한 path컴포넌트
        // files : 파일목록 조회 대상 폴더에 대한 하위 파일목록
        getCallbacks().onFilePathLoaded(path, pathSegmentList, files);
    }

    /**
     * Input Path의 absPath를 기준으로 Root부터 해당 폴더까지 표시할 경로 FileItem들의 목록을 구한다.
     */
    private List<FileItem> makePathItemList() {
        ArrayList<FileItem> pathSegmentList = new ArrayList<FileItem>();

        String absPath = path.getAbsolutePath();
        // Removes the first occurrence of the root path; e.g. root "/sdcard", path
        // "/sdcard/Download/a.txt" gives "/Download/a.txt".
        String absPathWithoutRoot = StringUtils.replaceOnce(absPath, rootFile.getAbsolutePath(), "");

        // The root is always the first segment, even when path is the root itself.
        FileItem rootPathItem = new FileItem(new File(rootFile.getAbsolutePath()), rootFile);
        pathSegmentList.add(rootPathItem);

        // File.separator is used as a regex; "/Download/a.txt" splits into "", "Download",
        // "a.txt".
        String[] sepratedPathSegmentArray = absPathWithoutRoot.split(File.separator);
        /**
         * 목록에서 표시되는 경로 컴포넌트를 만든다.
         * 1. 구분자로 나타내어진 경로 문자열의 각 "폴더"가 별개의 아이템이 된다.
         * 2. Root 경로를 제거한 absPathWithoutRoot를 구분자로 잘라서, 표시해야 하는 경로 컴포넌트를 만든다.
         *    absPathWithoutRoot는 구분자로 시작하므로 첫 항목은 빈 문자열이며 건너뛴다.
         */
        if (!Utils.isEmpty(sepratedPathSegmentArray)) {

            int pathSegmentCount = sepratedPathSegmentArray.length;
            // For a file its own name is dropped, so the list ends at the containing folder: root,
            // then "/sdcard/Download".
            if (path.isFile()) {
                pathSegmentCount--;//파일인경우마지막은빼고.
            }

            String prevPath = rootFile.getAbsolutePath();
            for (int segIndex = 0 ; segIndex < pathSegmentCount ; segIndex++) {
                String dirSegment = sepratedPathSegmentArray[segIndex];
                // Skips the leading empty segment and any left by doubled separators.
                if(StringUtils.isEmpty(dirSegment)) continue;
                prevPath = prevPath + File.separator + dirSegment;
                FileItem fileItem = new FileItem(new File(prevPath), rootFile);
                pathSegmentList.add(fileItem);
            }
        }
        return pathSegmentList;
    }

    /**
     * 설정한 경로(path) 내부 폴더와 파일의 목록을 구한다.
     */
    private List<FileItem> makeFileItemList() {
        List<FileItem> fileList = new ArrayList<FileItem>();

        // listFiles returns null when path is not a readable directory; null and an empty array
        // both give an empty list.
        File[] files = path.listFiles(fileFilter);
        if (!ArrayUtils.isEmpty(files)) {
            for (File file : files) {
                fileList.add(new FileItem(file, rootFile));
            }
        }

        return fileList;
    }
}
