/*
 * Collects the paths found during a file-tree walk, keeping files whose file name matches an
 * optional glob pattern and stopping the walk once a set number of matches is reached. State
 * builds up across the visitor callbacks: matches go to one list, entries that could not be
 * visited go to another, and a running match count is checked after each file. Directories are
 * always entered, and nothing is filtered or recorded for them.
 */
package com.elvolio.common.helper;

import java.io.IOException;
import java.nio.file.FileSystems;
import java.nio.file.FileVisitResult;
import java.nio.file.FileVisitor;
import java.nio.file.Path;
import java.nio.file.PathMatcher;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.List;

public class FileFinder implements FileVisitor<Path> {
    private final PathMatcher matcher;
    private List<Path> files = new ArrayList<Path>();
    private List<Path> failureFiles = new ArrayList<Path>();
    private final Integer resultFileLimit;
    private Integer resultFileCount = 0;

    public FileFinder() {
        matcher = null;
        resultFileLimit = Integer.MAX_VALUE;
    }

    public FileFinder(String pattern) {
        // The glob is matched against the file name alone in validateFile, so a pattern such as
        // "*.xml" matches report.xml in any directory.
        matcher = FileSystems.getDefault().getPathMatcher("glob:" + pattern);
        resultFileLimit = Integer.MAX_VALUE;
    }

    public FileFinder(Integer limitCount) {
        matcher = null;
        // With a limit of 0 the walk stops after the first visited file, which is still recorded
        // if it matches, because the count is checked only after validateFile runs.
        resultFileLimit = limitCount;
    }

    public FileFinder(String pattern, Integer limitCount) {
        matcher = FileSystems.getDefault().getPathMatcher("glob:" + pattern);
        resultFileLimit = limitCount;
    }

    public List<Path> getResultPaths() {
        return files == null ? new ArrayList<Path>() : files;
    }

    public List<Path> getFailurePaths() {
        return failureFiles == null ? new ArrayList<Path>() : failureFiles;
    }

    @Override
    public FileVisitResult preVisitDirectory(Path dir, BasicFileAttributes attrs) throws IOException {
        return FileVisitResult.CONTINUE;
    }

    @Override
    public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException {
        validateFile(file);
        // Example with a limit of 2: the second match raises the count to 2, and TERMINATE ends
        // the walk, so no third path is collected.
        return resultFileCount >= resultFileLimit ? FileVisitResult.TERMINATE : FileVisitResult.CONTINUE;
    }

    @Override
    public FileVisitResult visitFileFailed(Path file, IOException exc) throws IOException {
        // Entries that cannot be visited are recorded, and the walk continues instead of failing.
        failureFiles.add(file);
        return FileVisitResult.CONTINUE;
    }

    @Override
    public FileVisitResult postVisitDirectory(Path dir, IOException exc) throws IOException {
        return FileVisitResult.CONTINUE;
    }

    private void validateFile(Path file) throws IOException {
        boolean validate = true;
        if (matcher != null) {
            validate = matcher.matches(file.getFileName());
        }
        if (validate) {
            files.add(file);
            ++resultFileCount;
        }
    }
}
