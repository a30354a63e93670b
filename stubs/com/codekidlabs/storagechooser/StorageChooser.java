/*
 * Stand-in for the storage chooser library (com.codekidlabs.storagechooser), which no registry
 * here serves. It has only the members that the app calls: a dialog that lists the real folders
 * and files of the storage, filters files by extension, and hands back one path or several.
 */
package com.codekidlabs.storagechooser;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Browses the external storage root through a chain of system AlertDialogs: tapping ".." or a
 * folder builds and shows a fresh dialog for that folder, with sub-folders listed ahead of the
 * files that pass the extension filter. Chosen paths go to the static listeners, so each chooser's
 * setters replace those of any earlier chooser. In multi-select mode the ticked paths are kept on
 * the instance and survive folder changes until Done. The theme, memory bar, custom path and
 * session options change nothing here, though the library acts on them.
 */
public class StorageChooser {
    public static final String DIRECTORY_CHOOSER = "dir";
    public static final String FILE_PICKER = "file";

    /** The listeners of the chooser shown last; show() hands the chosen paths to these. */
    public static OnSelectListener onSelectListener;
    public static OnMultipleSelectListener onMultipleSelectListener;
    public static OnCancelListener onCancelListener;

    public interface OnSelectListener {
        void onSelect(String path);
    }

    public interface OnMultipleSelectListener {
        void onDone(ArrayList<String> selectedFilePaths);
    }

    public interface OnCancelListener {
        void onCancel();
    }

    /** File kinds that filter(FileType) lists, by extension. */
    public enum FileType {
        IMAGES("jpg", "jpeg", "png", "gif", "bmp", "webp"),
        VIDEO("mp4", "3gp", "mkv", "avi", "webm"),
        DOCS("pdf", "doc", "docx", "ppt", "pptx", "txt");

        final List<String> extensions;

        FileType(String... extensions) {
            this.extensions = Arrays.asList(extensions);
        }
    }

    /** The colour scheme that the app hands in; this dialog keeps the system dialog colours. */
    public static class Theme {
        public Theme(Context context) {
        }

        public void setScheme(int[] scheme) {
        }
    }

    private final Activity activity;
    private final String type;
    private final List<String> extensions;
    private final boolean multiSelect;
    private File folder;
    private final ArrayList<String> chosen = new ArrayList<>();

    private StorageChooser(Builder builder) {
        activity = builder.activity;
        type = builder.type;
        extensions = builder.extensions;
        multiSelect = builder.multiSelect;
        folder = Environment.getExternalStorageDirectory();
    }

    public void setOnSelectListener(OnSelectListener listener) {
        onSelectListener = listener;
    }

    public void setOnMultipleSelectListener(OnMultipleSelectListener listener) {
        onMultipleSelectListener = listener;
    }

    public void setOnCancelListener(OnCancelListener listener) {
        onCancelListener = listener;
    }

    /** Shows the current folder: its sub-folders first, then the files that pass the filter. */
    public void show() {
        final List<File> entries = list(folder);
        String[] names = new String[entries.size() + 1];
        boolean[] checked = new boolean[names.length];
        names[0] = "..";
        for (int i = 0; i < entries.size(); i++) {
            File entry = entries.get(i);
            names[i + 1] = entry.isDirectory() ? entry.getName() + "/" : entry.getName();
            checked[i + 1] = chosen.contains(entry.getAbsolutePath());
        }
        AlertDialog.Builder dialog = new AlertDialog.Builder(activity).setTitle(folder.getAbsolutePath());
        boolean picksFiles = FILE_PICKER.equals(type);
        if (picksFiles && multiSelect) {
            dialog.setMultiChoiceItems(names, checked, (d, which, isChecked) -> {
                if (which == 0 || entries.get(which - 1).isDirectory()) {
                    d.dismiss();
                    open(which, entries);
                    return;
                }
                String path = entries.get(which - 1).getAbsolutePath();
                if (isChecked) {
                    chosen.add(path);
                } else {
                    chosen.remove(path);
                }
            });
            dialog.setPositiveButton("Done", (d, w) -> {
                if (onMultipleSelectListener != null) {
                    onMultipleSelectListener.onDone(new ArrayList<>(chosen));
                }
            });
        } else {
            dialog.setItems(names, (d, which) -> {
                if (which > 0 && picksFiles && entries.get(which - 1).isFile()) {
                    if (onSelectListener != null) {
                        onSelectListener.onSelect(entries.get(which - 1).getAbsolutePath());
                    }
                } else {
                    open(which, entries);
                }
            });
            if (!picksFiles) {
                dialog.setPositiveButton("Select", (d, w) -> {
                    if (onSelectListener != null) {
                        onSelectListener.onSelect(folder.getAbsolutePath());
                    }
                });
            }
        }
        dialog.setNegativeButton("Cancel", (d, w) -> {
            if (onCancelListener != null) {
                onCancelListener.onCancel();
            }
        });
        dialog.show();
    }

    /** Goes up for "..", into a folder otherwise, and shows the chooser again. */
    private void open(int which, List<File> entries) {
        File parent = folder.getParentFile();
        folder = which == 0 ? (parent != null ? parent : folder) : entries.get(which - 1);
        show();
    }

    private List<File> list(File dir) {
        List<File> folders = new ArrayList<>();
        List<File> files = new ArrayList<>();
        File[] children = dir.listFiles();
        if (children != null) {
            Arrays.sort(children);
            for (File child : children) {
                if (child.isDirectory()) {
                    folders.add(child);
                } else if (FILE_PICKER.equals(type) && passes(child.getName())) {
                    files.add(child);
                }
            }
        }
        folders.addAll(files);
        return folders;
    }

    private boolean passes(String name) {
        if (extensions == null) {
            return true;
        }
        int dot = name.lastIndexOf('.');
        return dot >= 0 && extensions.contains(name.substring(dot + 1).toLowerCase(Locale.ROOT));
    }

    public static class Builder {
        private Activity activity;
        private String type = DIRECTORY_CHOOSER;
        private List<String> extensions;
        private boolean multiSelect = true;

        public Builder withActivity(Activity activity) {
            this.activity = activity;
            return this;
        }

        /** The dialog is an AlertDialog of the activity, so the fragment manager is not needed. */
        public Builder withFragmentManager(FragmentManager fragmentManager) {
            return this;
        }

        /** The dialog shows no memory bar. */
        public Builder withMemoryBar(boolean memoryBar) {
            return this;
        }

        /** The dialog always starts at the storage root and lets the user browse anywhere. */
        public Builder allowCustomPath(boolean allowCustomPath) {
            return this;
        }

        /** Each chooser starts at the storage root. */
        public Builder shouldResumeSession(boolean resume) {
            return this;
        }

        public Builder setType(String type) {
            this.type = type;
            return this;
        }

        /** Lists only files with these extensions (lower case, without the dot). */
        public Builder customFilter(List<String> extensions) {
            List<String> lower = new ArrayList<>();
            for (String extension : extensions) {
                lower.add(extension.toLowerCase(Locale.ROOT));
            }
            this.extensions = lower;
            return this;
        }

        public Builder filter(FileType fileType) {
            this.extensions = fileType.extensions;
            return this;
        }

        public Builder disableMultiSelect() {
            this.multiSelect = false;
            return this;
        }

        public Builder setTheme(Theme theme) {
            return this;
        }

        public StorageChooser build() {
            return new StorageChooser(this);
        }
    }
}
