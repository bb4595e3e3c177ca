/*
 * Counts the regular files under a DCIM folder on external storage, with the folder path built
 * from accountSuffix. countAll builds the path and calls countFiles, which walks the tree
 * recursively and adds up files at every depth. A path that is missing or is not a directory
 * counts as 0.
 */
package com.quanonix.calendar;

import android.content.Context;
import android.os.Environment;

import com.quanonix.data.FieldSet;
import com.quanonix.log.Logger;

import java.io.File;

public class FileCounter extends BaseSyncSource {

    public FileCounter(Context con) {
        super(con);
    }

    private int countFiles(String path){
        int count = 0;
        File dir = new File(path);
        if(dir != null && dir.exists() && dir.isDirectory()) {
            File[] fileSet = dir.listFiles();
            // listFiles returns null for a directory it cannot list, which counts as 0 files.
            if(fileSet != null) {
                for(int i=0;i<fileSet.length;i++) {
                    File file = fileSet[i];
                    if(file.isFile()) {
                        count++;
                    } else if(file.isDirectory()) {
                        // Subdirectories add their own recursive totals; for example, 2 files here
                        // plus 3 in one child give 5.
                        count += countFiles(path + "/" + file.getName());
                    }
                }
            }
        } else {
            Logger.info("G2File", path +" does not exist.");
        }
        return count;
    }

    @Override
    public int process(FieldSet fs, boolean added) {
        return 0;
    }

    @Override
    public int countAll() {
        int count = 0;
        // An empty suffix returns 0 without touching storage.
        if( accountSuffix.length() > 0 ) {
            // Commas are stripped from the suffix, and then all spaces are stripped from the whole
            // path; a suffix "a, b/" yields ".../ab/DCIM".
            String path = Environment.getExternalStorageDirectory().getPath()+"/"+ accountSuffix.replace(",", "")+"DCIM";
            path = path.replace(" ","");
            count = countFiles(path);
            Logger.info("[file query]", String.format("file count:%d", count));
        }
        return count;
    }

    @Override
    public int countChanges() {
        return 0;
    }

}
